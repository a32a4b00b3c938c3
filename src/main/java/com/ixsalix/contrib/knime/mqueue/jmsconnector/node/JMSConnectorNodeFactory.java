/*
 * Registers the node with KNIME: it creates a new JMSConnectorNodeModel on request, supplies
 * JMSConnectorNodeDialog as the configuration dialog, and declares no views.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "JMSConnector" Node.
 * Sends messages to JMS Queue and reads responses
 */
public class JMSConnectorNodeFactory 
        extends NodeFactory<JMSConnectorNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public JMSConnectorNodeModel createNodeModel() {
        return new JMSConnectorNodeModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNrNodeViews() {
        // Declaring zero views means createNodeView is not asked for a view, which is why it
        // returns null.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<JMSConnectorNodeModel> createNodeView(final int viewIndex,
            final JMSConnectorNodeModel nodeModel) {
        return null;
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
        return new JMSConnectorNodeDialog();
    }

}
