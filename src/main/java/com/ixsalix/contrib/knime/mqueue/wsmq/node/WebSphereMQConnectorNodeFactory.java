/*
 * Tells KNIME how to build the WebSphere MQ connector node: a new model on each request, a
 * settings dialog, and one view bound to the model.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class WebSphereMQConnectorNodeFactory 
        extends NodeFactory<WebSphereMQConnectorNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public WebSphereMQConnectorNodeModel createNodeModel() {
        return new WebSphereMQConnectorNodeModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNrNodeViews() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<WebSphereMQConnectorNodeModel> createNodeView(final int viewIndex,
            final WebSphereMQConnectorNodeModel nodeModel) {
        // viewIndex is ignored because getNrNodeViews reports a single view; that view's callbacks
        // do nothing.
        return new WebSphereMQConnectorNodeView(nodeModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new WebSphereMQConnectorNodeDialog();
    }

}
