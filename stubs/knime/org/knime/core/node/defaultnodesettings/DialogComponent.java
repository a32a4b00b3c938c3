// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

/** A component of a dialog: the setting it edits, under its label. Nothing is drawn here. */
public abstract class DialogComponent {

    private final SettingsModel model;

    private final String label;

    protected DialogComponent(final SettingsModel model, final String label) {
        this.model = model;
        this.label = label;
    }

    public SettingsModel getModel() {
        return model;
    }
}
