/*
 * Builds the node's configuration dialog from KNIME settings models, one per option. The default
 * tab holds the choice of input column, a "JNDI" tab holds the naming-context settings, and a "JMS
 * Provider" tab holds the factory name plus "Messaging" and "Runtime" groups. Each model's key
 * names where its value is stored in the node settings, and the JNDI keys are the standard
 * javax.naming.Context property names. A change listener ties the reply-to queue field to the
 * temporary-queue checkbox.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import javax.naming.Context;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentMultiLineString;
import org.knime.core.node.defaultnodesettings.DialogComponentPasswordField;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelPassword;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <code>NodeDialog</code> for the "JMSConnector" Node.
 */
public class JMSConnectorNodeDialog extends DefaultNodeSettingsPane {
    private static final String MESSAGE_COL_NAME_LABEL = "Message Column";
    private static final String JNDI_FACTORY_INITIAL_LABEL = "Factory Initial";
    private static final String JNDI_SECURITY_PRINCIPAL_LABEL = "Security Principal";
    private static final String JNDI_SECURITY_CREDENTIALS_LABEL = "Security Credentials";
    private static final String JNDI_PROVIDER_URL_LABEL = "Provider URL";
    private static final String JMS_DESTINATION_LABEL = "JMS Destination";
    private static final String JMS_CONNECTION_FACTORY_LABEL = "Connection Factory";
    private static final String JMS_CHECK_CORRELID_LABEL = "Check Reponse's message Correlation ID";
    private static final String JMS_CLASSPATH_LABEL = "JMS Client Classpath List (semmicolon separated values)";
    private static final String JMS_SYSTEM_PARAMETERS_LABEL = "System Parameters Properties";
    private static final String JMS_REPLY_TO_TEMP_QUEUE_LABEL = "Reply to a Temporary Queue";
    private static final String JMS_REPLY_TO_QUEUE_NAME_LABEL = "Reply to Queue";
    
    private SettingsModelString		m_message_col_name		= new SettingsModelString("message_col_name","message");
  
	/**
	 * These keys are Context constants such as java.naming.factory.initial, so the stored values
	 * line up with JNDI environment property names; the defaults are hints to the user, not
	 * working values.
	 */
	private SettingsModelString     m_factory_initial		= new SettingsModelString(Context.INITIAL_CONTEXT_FACTORY,"fully.qualified.class.name");
	private SettingsModelString     m_security_principal    = new SettingsModelString(Context.SECURITY_PRINCIPAL,"User Name");
	/**
	 * A password model, so the credential is stored encrypted with the node model's
	 * ENCRYPTION_KEY; it starts empty.
	 */
	private SettingsModelString     m_security_credentials  = new SettingsModelPassword(Context.SECURITY_CREDENTIALS,JMSConnectorNodeModel.ENCRYPTION_KEY,"");
	private SettingsModelString     m_provider_url			= new SettingsModelString(Context.PROVIDER_URL,"[protocol]://[IP or Hostname]:[port]/[parameters]");

	private SettingsModelString     m_destination           = new SettingsModelString("jms.destination","Queue or Topic Name");
	/**
	 * Has no default; the label asks for entries separated by semicolons.
	 */
	private SettingsModelString     m_classpath             = new SettingsModelString("jms.clasapath",null);
	/**
	 * The default text holds only properties-file comment lines, giving the user a template that
	 * has no key/value pairs yet.
	 */
	private SettingsModelString     m_system_parms          = new SettingsModelString("jms.sys.parms","# Additional System Parameters\n"+
																									  "# Key=Value pairs like in standard properties files.\n");

	private SettingsModelString		m_connectionFactory      = new SettingsModelString("jms.connection.factory","ConnectionFactory");
	/**
	 * Off by default.
	 */
	private SettingsModelBoolean	m_checkCorrelID			= new SettingsModelBoolean("jms.check.correlid",false);

	private SettingsModelBoolean	m_replyToTempQueue 		= new SettingsModelBoolean("jms.replyto.tempqueue",false);
	private SettingsModelString		m_replyToQueue			= new SettingsModelString("jms.replyto.queue","");


    /**
     * New pane for configuring JMSConnector node dialog.
     */
    protected JMSConnectorNodeDialog() {
        super();   

        // Offers the columns of input port 0, restricted to those holding StringValue data.
        addDialogComponent(new DialogComponentColumnNameSelection(m_message_col_name, MESSAGE_COL_NAME_LABEL, 0, StringValue.class));

        createNewTab("JNDI");
        addDialogComponent(new DialogComponentString(m_factory_initial, JNDI_FACTORY_INITIAL_LABEL));
        addDialogComponent(new DialogComponentString(m_security_principal, JNDI_SECURITY_PRINCIPAL_LABEL));
        addDialogComponent(new DialogComponentPasswordField(m_security_credentials, JNDI_SECURITY_CREDENTIALS_LABEL));
        addDialogComponent(new DialogComponentString(m_provider_url, JNDI_PROVIDER_URL_LABEL));

        createNewTab("JMS Provider");
        addDialogComponent(new DialogComponentString(m_connectionFactory, JMS_CONNECTION_FACTORY_LABEL));
        createNewGroup("Messaging");
        addDialogComponent(new DialogComponentString(m_destination, JMS_DESTINATION_LABEL));
        // Horizontal placement puts the temporary-queue checkbox and the queue-name field on one
        // row, and it is switched off again right after.
        setHorizontalPlacement(true);
        addDialogComponent(new DialogComponentBoolean(m_replyToTempQueue, JMS_REPLY_TO_TEMP_QUEUE_LABEL));
        addDialogComponent(new DialogComponentString(m_replyToQueue, JMS_REPLY_TO_QUEUE_NAME_LABEL));

        m_replyToTempQueue.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Any toggle clears the name, and the field is enabled only while the box is
				// unchecked, so a temporary queue and a named reply queue are never both set.
				m_replyToQueue.setStringValue("");
				m_replyToQueue.setEnabled(!m_replyToTempQueue.getBooleanValue());
			}        	
        });
        setHorizontalPlacement(false);
        addDialogComponent(new DialogComponentBoolean(m_checkCorrelID, JMS_CHECK_CORRELID_LABEL));

        createNewGroup("Runtime");
        // Both runtime settings use multi-line fields, because they hold a list of entries and a
        // block of key=value lines.
        addDialogComponent(new DialogComponentMultiLineString(m_classpath, JMS_CLASSPATH_LABEL));
        addDialogComponent(new DialogComponentMultiLineString(m_system_parms, JMS_SYSTEM_PARAMETERS_LABEL));

    } 

}
