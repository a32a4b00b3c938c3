// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

/** Edits a string setting. */
public class DialogComponentString extends DialogComponent {

    public DialogComponentString(final SettingsModelString model, final String label) {
        super(model, label);
    }
}
