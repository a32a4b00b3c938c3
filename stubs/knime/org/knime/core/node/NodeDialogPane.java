// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** The dialog of a node: it loads the node's settings and saves what the user set. */
public abstract class NodeDialogPane {

    /**
     * KNIME's takes the input specs too and may throw NotConfigurableException.
     */
    protected abstract void loadSettingsFrom(NodeSettingsRO settings);

    protected abstract void saveSettingsTo(NodeSettingsWO settings);
}
