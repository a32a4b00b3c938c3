// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** A view of a node's model; nothing is drawn here. */
public abstract class NodeView<T extends NodeModel> {

    /**
     * The model is dropped here; KNIME keeps it for getNodeModel().
     */
    protected NodeView(final T nodeModel) {
    }

    protected abstract void modelChanged();

    protected abstract void onClose();

    protected abstract void onOpen();
}
