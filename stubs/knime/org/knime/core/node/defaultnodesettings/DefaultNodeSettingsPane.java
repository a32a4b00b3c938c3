// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** A dialog of components in the order they were added; tabs, groups and placement are layout only. */
public class DefaultNodeSettingsPane extends NodeDialogPane {

    private final List<DialogComponent> components = new ArrayList<>();

    public void addDialogComponent(final DialogComponent component) {
        components.add(component);
    }

    public void createNewTab(final String title) {
    }

    public void createNewGroup(final String title) {
    }

    public void setHorizontalPlacement(final boolean horizontal) {
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings) {
        for (DialogComponent component : components) {
            try {
                component.getModel().loadSettingsFrom(settings);
            } catch (InvalidSettingsException e) {
                // a setting that is not there keeps the dialog's value, as in KNIME
            }
        }
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        for (DialogComponent component : components) {
            component.getModel().saveSettingsTo(settings);
        }
    }
}
