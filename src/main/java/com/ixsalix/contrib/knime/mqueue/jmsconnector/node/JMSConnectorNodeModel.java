/*
 * Sends each row's chosen message column value over JMS and returns a table that pairs every
 * message with its text reply. Settings live in KNIME settings models that are saved, loaded and
 * validated by key. At execute time they are copied into a JMSConnectorProperties, which builds a
 * JMSConnector; both are cached across executions. Saving settings disposes that connector and
 * drops both caches, so the next execute rebuilds them from the current values. Rows are sent one
 * at a time, and a failed send or missing reply gives an empty response rather than stopping the
 * run.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelPassword;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * The node model of the "JMSConnector" node.
 * Sends/Receives messages to/from a JMS service
 */
public class JMSConnectorNodeModel extends NodeModel {
    
    /**
     * Keys name where each value is stored in the node settings; the JNDI keys below also serve,
     * unchanged, as the JNDI environment property names that getJMSConnectorProperties passes on.
     */
    static final String CFGKEY_MESSAGE_COL_NAME = "message_col_name";
    static final String DEFVAL_MESSAGE_COL_NAME = "message";
    //--JNDI Parameters
    static final String CFGKEY_JNDI_FACTORY_INITIAL = "java.naming.factory.initial";
    /**
     * Defaults are placeholder texts, not working values; validateSettings only rejects empty
     * strings, so an unchanged placeholder still passes validation.
     */
    static final String DEFVAL_JNDI_FACTORY_INITIAL = "fully.qualified.class.name";
    static final String CFGKEY_JNDI_SECURITY_PRINCIPAL = "java.naming.security.principal";
    static final String DEFVAL_JNDI_SECURITY_PRINCIPAL ="User Name";
    static final String CFGKEY_JNDI_SECURITY_CREDENTIALS = "java.naming.security.credentials";
    /**
     * An empty default credential fails validateSettings, so a password has to be entered before
     * the settings are accepted.
     */
    static final String DEFVAL_JNDI_SECURITY_CREDENTIALS = "";
    // the credentials are saved encrypted with this key
    static final String ENCRYPTION_KEY = "com.ixsalix.contrib.knime.mqueue.jmsconnector";
    static final String CFGKEY_JNDI_PROVIDER_URL = "java.naming.provider.url";
    static final String DEFVAL_JNDI_PROVIDER_URL = "[protocol]://[IP or Hostname]:[port]/[parameters]";
    //--JMS Parameters
    static final String CFGKEY_JMS_DESTINATION = "jms.destination";
    static final String DEFVAL_JMS_DESTINATION = "Queue or Topic Name";
    static final String CFGKEY_JMS_REPLY_TO_QUEUE_NAME = "jms.replyto.queue";
    /**
     * An empty reply-to name is allowed, since validateSettings does not test this key for
     * emptiness.
     */
    static final String DEFVAL_JMS_REPLY_TO_QUEUE_NAME = "";
    static final String CFGKEY_JMS_CONNECTION_FACTORY = "jms.connection.factory";
    static final String DEFVAL_JMS_CONNECTION_FACTORY = "ConnectionFactory";
    static final String CFGKEY_JMS_CHECK_CORREL_ID = "jms.check.correlid";
    static final String CFGKEY_JMS_CLASSPATH = "jms.clasapath";
    static final String CFGKEY_JMS_SYSTEM_PARMS = "jms.sys.parms";
    /**
     * The default holds only comment lines, which Properties.load skips, so it adds no system
     * properties.
     */
    static final String DEFVAL_JMS_SYSTEM_PARMS = "# Additional System Parameters\n# Key=Value pairs like in standard properties files.\n";
    
    
    private final SettingsModelString m_message_col_name = new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_MESSAGE_COL_NAME,JMSConnectorNodeModel.DEFVAL_MESSAGE_COL_NAME);
    // JNDI Specific variables
    private final SettingsModelString m_factory_initial = new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JNDI_FACTORY_INITIAL, JMSConnectorNodeModel.DEFVAL_JNDI_FACTORY_INITIAL);
    private final SettingsModelString m_security_principal = new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JNDI_SECURITY_PRINCIPAL,JMSConnectorNodeModel.DEFVAL_JNDI_SECURITY_PRINCIPAL);
    /**
     * A password model stores the credential encrypted with ENCRYPTION_KEY, and validateSettings
     * reads it back with the same key to test it for emptiness.
     */
    private final SettingsModelString m_security_credentials= new SettingsModelPassword(
            JMSConnectorNodeModel.CFGKEY_JNDI_SECURITY_CREDENTIALS,JMSConnectorNodeModel.ENCRYPTION_KEY,JMSConnectorNodeModel.DEFVAL_JNDI_SECURITY_CREDENTIALS);
    private final SettingsModelString m_provider_url= new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JNDI_PROVIDER_URL,JMSConnectorNodeModel.DEFVAL_JNDI_PROVIDER_URL);
    // JMS Specific variables
    private final SettingsModelString m_destination= new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JMS_DESTINATION,JMSConnectorNodeModel.DEFVAL_JMS_DESTINATION);
    /**
     * No default, so the classpath stays null until loaded;
     * JMSConnectorProperties.getClassPathArray then returns null rather than an empty array.
     */
    private final SettingsModelString m_classpath= new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JMS_CLASSPATH, null);
    private SettingsModelString m_system_parms= new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JMS_SYSTEM_PARMS, DEFVAL_JMS_SYSTEM_PARMS);
    private final SettingsModelString m_connectionFactory= new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JMS_CONNECTION_FACTORY,JMSConnectorNodeModel.DEFVAL_JMS_CONNECTION_FACTORY);
    private final SettingsModelBoolean m_checkCorrelID= new SettingsModelBoolean(
            JMSConnectorNodeModel.CFGKEY_JMS_CHECK_CORREL_ID,false);
    private SettingsModelString m_replyToQueue = new SettingsModelString(
            JMSConnectorNodeModel.CFGKEY_JMS_REPLY_TO_QUEUE_NAME,JMSConnectorNodeModel.DEFVAL_JMS_REPLY_TO_QUEUE_NAME);

    /**
     * Built lazily on the first execute and kept, together with jmsConnector, until saveSettingsTo
     * sets both back to null.
     */
    private JMSConnectorProperties properties;
    /**
     * One connector serves every row and every later execute; it is disposed by saveSettingsTo or
     * finalize.
     */
    private JMSConnector jmsConnector;
    /**
     * Constructor for the node model.
     */
    protected JMSConnectorNodeModel() {
        // One input table supplies the messages and one output table carries the replies.
        super(1, 1);
    }
    
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData,
            final ExecutionContext exec) throws Exception {
        DataCell thisMessageCell;
        // The message column is looked up by name in the input spec; a name no longer present
        // gives -1 and aborts execution before any connection is made.
        int messageColIndex =  inData[0].getDataTableSpec().findColumnIndex(
                this.m_message_col_name.getStringValue());
        if (messageColIndex == -1) {
            throw new InvalidSettingsException("Invalid message column chosen.");
        }
        // Properties are built from the settings only once; later executes reuse them until
        // saveSettingsTo clears them.
        if (this.properties == null) this.properties=this.getJMSConnectorProperties();
        // JMSConnector initializing
        if (this.jmsConnector == null) {
            this.jmsConnector = new JMSConnector(this.properties);
            // The timeout is fixed here when the connector is created and is not taken from the
            // settings.
            this.jmsConnector.setTimeout(30000L);
        }
        DataTableSpec outputSpec = this.createDataTableSpec();
        BufferedDataContainer container = exec.createDataContainer(outputSpec);
        // The row count feeds only the progress text and fraction; with zero rows the loop body
        // never runs, so the division below is never reached.
        int rowCount = inData[0].getRowCount();
        int i = 0;
        for (DataRow currentRow : inData[0]) {
            thisMessageCell = currentRow.getCell(messageColIndex);
            exec.setMessage("Sending Message " + (i + 1) + " of " + rowCount);
            String response = null;
            try {
                // The cell's toString text is what gets sent.
                response = this.jmsConnector.sendMsg(thisMessageCell.toString());
            } catch (JMSMessagingException e) {
                // a failed send yields an empty response
            }
            // Output rows get new keys Row 0, Row 1 and so on in input order, not the input row
            // keys.
            RowKey key = new RowKey("Row "+i);
            DataCell[] cells = new DataCell[2];
            // The input cell is copied unchanged into the message column.
            cells[0] = thisMessageCell;
            // Null from either the caught failure or the connector itself becomes an empty
            // StringCell, so the Response cell is never missing.
            if (response == null) response="";
            cells[1] = new StringCell(response);
            DataRow row = new DefaultRow(key, cells);
            container.addRowToTable(row);
            // check if the execution monitor was canceled
            exec.checkCanceled();
            // Progress uses the index before it is incremented: with 4 rows it reports 0, 0.25,
            // 0.5 and 0.75.
            exec.setProgress(i / (double)rowCount, "Adding Respose " + i);
            i++;
        }
        // The container has to be closed before getTable can hand back the finished table.
        container.close();
        BufferedDataTable out = container.getTable();
        return new BufferedDataTable[]{out};
    }

    private DataTableSpec createDataTableSpec() {
        // Message column and response column
        DataColumnSpec[] allColSpecs = new DataColumnSpec[2];
        // The output message column reuses the configured input column name, followed by a fixed
        // Response column.
        allColSpecs[0] = new DataColumnSpecCreator(
                m_message_col_name.getStringValue(), StringCell.TYPE).createSpec();
        allColSpecs[1] = new DataColumnSpecCreator(
                "Response", StringCell.TYPE).createSpec();
        DataTableSpec outputSpec = new DataTableSpec(allColSpecs);
        return outputSpec;
    }

    /**
    *
    * @return The properties to be used for the 
    * jms connections
    * @throws Exception 
    */

    private JMSConnectorProperties getJMSConnectorProperties() throws Exception {
        // A fresh properties object is built on each call; the settings keys double as JNDI
        // property names, e.g. java.naming.provider.url carries the provider URL value.
        JMSConnectorProperties properties = new JMSConnectorProperties();
        properties.addJNDIProperty(this.m_factory_initial.getKey(),this.m_factory_initial.getStringValue());
        properties.addJNDIProperty(this.m_security_principal.getKey(),this.m_security_principal.getStringValue());
        // getStringValue on the password model gives the plain credential, which goes into the
        // JNDI environment.
        properties.addJNDIProperty(this.m_security_credentials.getKey(),this.m_security_credentials.getStringValue());
        properties.addJNDIProperty(this.m_provider_url.getKey(), this.m_provider_url.getStringValue());
        try {
            // The system parameters text is parsed as a properties file, one key=value per line;
            // any parse error surfaces as an Exception whose message begins with Error loading
            // System Parameters.
            properties.loadSystemProperties(this.m_system_parms.getStringValue());
        }catch (Exception e) {
            throw new Exception("Error loading System Parameters: " + e.getMessage());
        }
        // The destination is stored as the queue name; reply-to and classpath are passed through
        // as they are, so they may be empty or null.
        properties.setDestinationQueueName(this.m_destination.getStringValue());
        properties.setFactoryName(this.m_connectionFactory.getStringValue());
        properties.setCheckCorrelID(this.m_checkCorrelID.getBooleanValue());
        properties.setReplyToQueueName(this.m_replyToQueue.getStringValue());
        properties.setClassPath(this.m_classpath.getStringValue());
        return(properties);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs)
            throws InvalidSettingsException {

        // Returning a null spec leaves the output columns unknown until execute builds them with
        // createDataTableSpec.
        return new DataTableSpec[]{null};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
      // Each model writes under its own key, so the order of these calls does not matter.
      m_message_col_name.saveSettingsTo(settings);
      m_factory_initial.saveSettingsTo(settings);
      m_security_principal.saveSettingsTo(settings);
      m_security_credentials.saveSettingsTo(settings);
      m_provider_url.saveSettingsTo(settings);
      m_destination.saveSettingsTo(settings);
      m_classpath.saveSettingsTo(settings);
      m_connectionFactory.saveSettingsTo(settings);
      m_replyToQueue.saveSettingsTo(settings);
      m_system_parms.saveSettingsTo(settings);
      this.m_checkCorrelID.saveSettingsTo(settings);
      // Saving is where the cached connector is disposed and both caches are dropped, so the next
      // execute reconnects with what was just saved.
      if (this.jmsConnector != null) {
          this.jmsConnector.dispose();
      }
      this.jmsConnector = null;
      this.properties = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Loading leaves the cached connector alone; only saveSettingsTo resets it.
        m_message_col_name.loadSettingsFrom(settings);
        m_factory_initial.loadSettingsFrom(settings);
        m_security_principal.loadSettingsFrom(settings);
        m_security_credentials.loadSettingsFrom(settings);
        m_provider_url.loadSettingsFrom(settings);
        m_destination.loadSettingsFrom(settings);
        m_classpath.loadSettingsFrom(settings);
        m_connectionFactory.loadSettingsFrom(settings);
        this.m_checkCorrelID.loadSettingsFrom(settings);
        m_replyToQueue.loadSettingsFrom(settings);
        m_system_parms.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Seven values must be non-empty: factory class, principal, credentials, provider URL,
        // message column, destination and connection factory. Reply-to, classpath and system
        // parameters may be empty. getString throws InvalidSettingsException when a key is absent,
        // so missing keys are rejected here as well.
        if (settings.getString(this.m_factory_initial.getKey()).equals("")||
                settings.getString(this.m_security_principal.getKey()).equals("")||
                settings.getPassword(this.m_security_credentials.getKey(),ENCRYPTION_KEY).equals("")||
                settings.getString(this.m_provider_url.getKey()).equals("")||
                settings.getString(this.m_message_col_name.getKey()).equals("")||
                settings.getString(this.m_destination.getKey()).equals("")||
                settings.getString(this.m_connectionFactory.getKey()).equals("")){
            
                throw new InvalidSettingsException("Some values have not been"+
                        " provided, please check the JMSConnector Node Documentation...");
            }   
        // After the emptiness test, each model checks its own entry in the incoming settings.
        this.m_message_col_name.validateSettings(settings);
        this.m_factory_initial.validateSettings(settings);
        this.m_security_principal.validateSettings(settings);
        this.m_security_credentials.validateSettings(settings);
        this.m_provider_url.validateSettings(settings);
        this.m_destination.validateSettings(settings);
        this.m_connectionFactory.validateSettings(settings);
        this.m_system_parms.validateSettings(settings);
        this.m_replyToQueue.validateSettings(settings);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Disposes a connector still cached when the model is garbage collected; saveSettingsTo
        // normally does this earlier.
        if (this.jmsConnector != null) {
            this.jmsConnector.dispose();
        }
    }
}
