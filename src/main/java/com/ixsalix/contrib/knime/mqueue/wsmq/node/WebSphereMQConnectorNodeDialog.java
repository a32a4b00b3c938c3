/*
 * Builds the node's settings dialog. A column chooser sits on the default tab, followed by three
 * tabs: connection and credential fields, messaging fields, and a classpath field. Each field is
 * bound to a settings model whose key and default come from WebSphereMQConnectorNodeModel's
 * constants, so KNIME can pass the values saved here to the model and back. The model's
 * validateSettings rejects an empty channel, destination, host, message column, reply queue or
 * classpath, so applying the dialog fails while any of these is blank.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentMultiLineString;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentPasswordField;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelPassword;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * The node dialog of the "WebSphereMQConnector" node.
 *
 * @see org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane
 */
public class WebSphereMQConnectorNodeDialog extends DefaultNodeSettingsPane {
	
	// Labels of all of the components in the UI
	
    private static final String MESSAGE_COL_NAME_LABEL = "Message Column";
    /**
     * Labels are display text only; the values are persisted under the model's CFGKEY constants,
     * not under these strings.
     */
    private static final String WSMQ_WQMANAGER_LABEL = "Queue Manager Name";
    private static final String WSMQ_HOSTNAME_LABEL = "Host Name";
    private static final String WSMQ_PORT_LABEL = "Port Number";
    private static final String WSMQ_CHANNEL_LABEL = "Channel";
    private static final String WSMQ_USERNAME_LABEL = "User Name";
    private static final String WSMQ_PASSWORD_LABEL = "Password";
    private static final String WSMQ_DESTINATION_LABEL = "Destination Queue";
    private static final String WSMQ_REPLY_TO_QUEUE_NAME_LABEL = "Reply to Queue";
    private static final String WSMQ_TIMEOT_LABEL = "Timeout (ms)";
    private static final String WSMQ_CLASSPATH_LABEL = "WebSphere MQ Client Classpath List (semmicolon separated values)";
	
    
    // Definition of the Settings objects and their keys
    
    private final SettingsModelString m_message_col_name = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_MESSAGE_COL_NAME, WebSphereMQConnectorNodeModel.DEFVAL_MESSAGE_COL_NAME);
    
    /**
     * Name of the queue that requests are put on; the model copies it into the client's sender
     * queue name.
     */
    private final SettingsModelString m_destination = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_DESTINATION, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_DESTINATION);
    
    /**
     * The default is null, so a new node has no classpath until the user enters the client JAR
     * list that the model loads the MQ classes from.
     */
    private final SettingsModelString m_classpath = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_CLASSPATH, null);
    
    /**
     * Queue that the client reads replies from; the client also sends this name as the request's
     * reply-to queue.
     */
    private SettingsModelString m_replyToQueue = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_REPLY_TO_QUEUE_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_REPLY_TO_QUEUE_NAME);
    
    private SettingsModelString m_wqManager = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_WQMANAGER_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_WQMANAGER_NAME);
    
    private SettingsModelString m_hostName = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_HOST_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_HOST_NAME);
    
    private SettingsModelString m_channelName = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_CHANNEL_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_CHANNEL_NAME);
    
    private SettingsModelInteger m_port = new SettingsModelInteger(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_PORT, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_PORT);
    
    /**
     * Milliseconds; the client waits this long for a reply and divides the value by 100 to get the
     * request expiry in tenths of a second, so 30000 gives 30 seconds.
     */
    private SettingsModelInteger m_timeout = new SettingsModelInteger(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_TIME_OUT,WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_TIME_OUT);
    
    private SettingsModelString m_userName = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_USER_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_USER_NAME);
    
    /**
     * The password model stores its value encrypted with the model's ENCRYPTION_KEY; the key and
     * encryption key must match the model's own field for both to read the same entry.
     */
    private SettingsModelString m_password = new SettingsModelPassword(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_PASSWORD, WebSphereMQConnectorNodeModel.ENCRYPTION_KEY, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_PASSWORD);
    
    
	/**
     * New pane for configuring node dialog.
     */
    @SuppressWarnings("unchecked")
	protected WebSphereMQConnectorNodeDialog() {
        // Components added before the first createNewTab go on the pane's default tab; the chooser
        // there lists only StringValue columns of input port 0.
        super();
    	
        // Adding the drop-down to select the message column
        addDialogComponent( new DialogComponentColumnNameSelection(
        		m_message_col_name, MESSAGE_COL_NAME_LABEL, 0, StringValue.class));
        
        // Each createNewTab starts a tab that receives every component added after it, until the
        // next tab is created.
        createNewTab("WebSphere MQ");
        
        createNewGroup("Connection");
        addDialogComponent(new DialogComponentString(m_wqManager, WSMQ_WQMANAGER_LABEL));
        addDialogComponent(new DialogComponentString(m_hostName, WSMQ_HOSTNAME_LABEL));
        // Horizontal placement is on only while the port field is added, then switched off so that
        // the following fields stack vertically again.
        setHorizontalPlacement(true);
        addDialogComponent(new DialogComponentNumber(m_port, WSMQ_PORT_LABEL, 1));
        setHorizontalPlacement(false);
        addDialogComponent(new DialogComponentString(m_channelName, WSMQ_CHANNEL_LABEL));
        
        createNewGroup("Credentials");
        addDialogComponent(new DialogComponentString(m_userName, WSMQ_USERNAME_LABEL));
        addDialogComponent(new DialogComponentPasswordField(m_password, WSMQ_PASSWORD_LABEL));
        
        createNewTab("Messaging");
        addDialogComponent(new DialogComponentString(m_destination, WSMQ_DESTINATION_LABEL));
        addDialogComponent(new DialogComponentString(m_replyToQueue, WSMQ_REPLY_TO_QUEUE_NAME_LABEL));
        // The timeout spinner steps by 10 ms, while the port spinner above steps by 1.
        addDialogComponent(new DialogComponentNumber(m_timeout, WSMQ_TIMEOT_LABEL, 10));

        createNewTab("Runtime");
        // Multi-line text of client JAR paths; the model turns it into a path list through
        // getClassPathArray and builds a JarClassLoader from it when the list is non-empty.
        addDialogComponent( new DialogComponentMultiLineString(m_classpath, WSMQ_CLASSPATH_LABEL));
    }
}
