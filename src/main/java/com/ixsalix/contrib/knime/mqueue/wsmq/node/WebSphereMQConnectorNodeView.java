package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import org.knime.core.node.NodeView;

/**
 * <code>NodeView</code> for the "WebSphereMQConnector" Node.
 * 
 *
 * @see NodeView
 */
public class WebSphereMQConnectorNodeView extends NodeView<WebSphereMQConnectorNodeModel> {

    /**
     * Creates a new view.
     * 
     * @param nodeModel The model (class: {@link WebSphereMQConnectorNodeModel})
     */
    protected WebSphereMQConnectorNodeView(final WebSphereMQConnectorNodeModel nodeModel) {
        // The view holds no state; opening, closing and model changes do nothing.
        super(nodeModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void modelChanged() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onClose() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onOpen() {
    }

}
