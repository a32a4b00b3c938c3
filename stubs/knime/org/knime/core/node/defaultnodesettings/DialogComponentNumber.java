// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

/** Edits a number setting. */
public class DialogComponentNumber extends DialogComponent {

    /**
     * The step size is ignored here; KNIME steps the spinner by it.
     */
    public DialogComponentNumber(final SettingsModelInteger model, final String label, final Number stepSize) {
        super(model, label);
    }
}
