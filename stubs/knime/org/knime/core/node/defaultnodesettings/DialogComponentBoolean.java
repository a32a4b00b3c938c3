// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

/** Edits a boolean setting. */
public class DialogComponentBoolean extends DialogComponent {

    public DialogComponentBoolean(final SettingsModelBoolean model, final String label) {
        super(model, label);
    }
}
