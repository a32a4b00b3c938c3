package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelPassword;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.xeustechnologies.jcl.JarClassLoader;

/**
 * The {@link NodeModel} of the WebSphereMQConnector Node. 
 */
public class WebSphereMQConnectorNodeModel extends NodeModel {

	// Definition of all the settings keys that must be save so KNIME allows to persist them
	static final String CFGKEY_MESSAGE_COL_NAME = "message_col_name";
	/**
	 * The default column name is only a starting value; execute fails if the input has no column
	 * of this name.
	 */
	static final String DEFVAL_MESSAGE_COL_NAME = "message";
	
	/**
	 * The keys below are what the workflow persists; renaming one loses the value already saved
	 * under it.
	 */
	static final String CFGKEY_WSMQ_WQMANAGER_NAME = "mq.queueManager";
	static final String DEFVAL_WSMQ_WQMANAGER_NAME = "QMANAGER";
	
	static final String CFGKEY_WSMQ_HOST_NAME = "mq.host";
	static final String DEFVAL_WSMQ_HOST_NAME = "localhost";
	
	static final String CFGKEY_WSMQ_CHANNEL_NAME = "mq.channel";
	static final String DEFVAL_WSMQ_CHANNEL_NAME = "CHANNEL";
	
	static final String CFGKEY_WSMQ_PORT = "mq.port";
	/**
	 * Default port used until the user sets one.
	 */
	static final Integer DEFVAL_WSMQ_PORT = 999;
	
	static final String CFGKEY_WSMQ_TIME_OUT = "mq.timeout";
	/**
	 * Default timeout in ms, used both as the reply wait and, in tenths of a second, as the
	 * request expiry.
	 */
	static final Integer DEFVAL_WSMQ_TIME_OUT = 30000;
	
	static final String CFGKEY_WSMQ_USER_NAME = "mq.username";
	static final String DEFVAL_WSMQ_USER_NAME = "user";
	
	static final String CFGKEY_WSMQ_PASSWORD = "mq.password";
	static final String DEFVAL_WSMQ_PASSWORD = "";
	// The password is saved encrypted with this key
	static final String ENCRYPTION_KEY = "com.ixsalix.contrib.knime.mqueue.wsmq";
	
	static final String CFGKEY_WSMQ_DESTINATION = "mq.destination";
	static final String DEFVAL_WSMQ_DESTINATION = "Queue or Topic Name";
	
	static final String CFGKEY_WSMQ_REPLY_TO_QUEUE_NAME = "mq.replyto.queue";
	static final String DEFVAL_WSMQ_REPLY_TO_QUEUE_NAME = "Queue or Topic Name";
	
	/**
	 * This exact key string is what saved workflows contain, so it must stay as written.
	 */
	static final String CFGKEY_WSMQ_CLASSPATH = "mq.clasapath";
	private final SettingsModelString m_message_col_name = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_MESSAGE_COL_NAME, WebSphereMQConnectorNodeModel.DEFVAL_MESSAGE_COL_NAME);
    
    private final SettingsModelString m_destination = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_DESTINATION, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_DESTINATION);
    
    private final SettingsModelString m_classpath = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_CLASSPATH, null);
    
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
    
    private SettingsModelInteger m_timeout = new SettingsModelInteger(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_TIME_OUT,WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_TIME_OUT);
    
    private SettingsModelString m_userName = new SettingsModelString(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_USER_NAME, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_USER_NAME);
    
    private SettingsModelString m_password = new SettingsModelPassword(
    		WebSphereMQConnectorNodeModel.CFGKEY_WSMQ_PASSWORD, WebSphereMQConnectorNodeModel.ENCRYPTION_KEY, WebSphereMQConnectorNodeModel.DEFVAL_WSMQ_PASSWORD);
    
    // This is the transport type to be used by WebSphere MQ
    static final String TRANSPORT_TYPE = "MQSeries";
   
    
    // All of the necessary objects to dynamically load the IBM MQ JAR files
    private WebSphereMQClientProperties properties;
    /**
     * Rebuilt on every execute from the class loader below.
     */
    private IWebSphereMQClient wbmqClient;
    /**
     * Stays null until getWebSphereMQClientProperties sees a non-empty classpath list.
     */
    private ClassLoader jarCl = null;
	
    /**
     * Constructor for the node model.
     */
    protected WebSphereMQConnectorNodeModel() {
    
        // 1 in port and 1 for the out port
        super(1, 1);
    }

    /**
     *  Main method of the node model, actually see methods:
     *  
     *  	createDataTableSpec
     *  	getWebSphereMQClientProperties
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData,
            final ExecutionContext exec) throws Exception {

    	// Getting the index of the message column from the input DataTable's spec.
        int messageColIndex = inData[0].getDataTableSpec().findColumnIndex(m_message_col_name.getStringValue());
    	// findColumnIndex returns -1 when the chosen column is not in the input table.
    	if( messageColIndex == -1 ) {
    		throw new InvalidSettingsException("Invalid message column chosen.");
    	}
    	
    	// Getting all of the necessary properties using the dialog settings
    	if (properties == null) {
			properties = getWebSphereMQClientProperties();
		}
    	
    	// Injecting the dynamically loaded classes JARs
		Thread.currentThread().setContextClassLoader(jarCl);
		// A fresh client is created for each execution, bound to the current properties.
		this.wbmqClient = (WebSphereMQClient) jarCl.loadClass("com.ixsalix.contrib.knime.mqueue.wsmq.node.WebSphereMQClient").newInstance();
		this.wbmqClient.setConnectionProperties(properties);
		
		// Preparing the output
		DataTableSpec outputSpec = createDataTableSpec();
        BufferedDataContainer container = exec.createDataContainer(outputSpec);

        // Only used for the progress text and fraction.
        int rowCount = inData[0].getRowCount();

        // Going through all of the rows in the input table
		int i = 0;
		for(DataRow currentRow : inData[0]) {
			// Fetching the message cell
		    DataCell thisMessageCell = currentRow.getCell(messageColIndex);
		    // This is just to tell the user what is going on...
			exec.setMessage("Sending Message " + (i + 1) + " of " + rowCount);
			// Stays null when the exchange fails, which ends up as an empty response cell.
			String response = null;
			// At this time, we just throw the message over there (using the wsmq-client) and we get the response out of there, if any
			try {
				response = wbmqClient.sendAndReceive(thisMessageCell.toString());
			} catch(WebSphereMQClientException e){
				// A failed exchange leaves the response of this row empty
			}
			// Creating the output row
			RowKey key = new RowKey("Row " + i);
			DataCell[] cells = new DataCell[2];
		    cells[0] = thisMessageCell;
		    // A failed exchange gives an empty string rather than a missing cell.
		    cells[1] = new StringCell( (response==null?"":response));
			DataRow row = new DefaultRow(key, cells);
			
			// The just add the row to the output table
			container.addRowToTable(row);
			// Informing the used about our progress
			exec.checkCanceled();
            // Progress is set before counting the row, e.g. with 4 rows it goes 0.0, 0.25, 0.5,
            // 0.75.
            exec.setProgress(i / (double) rowCount, "Adding Respose " + i);
            i += 1;
		}

		// Once out table is ready we pass it along to the rtest of the nods in the execution chain
		container.close();
        BufferedDataTable out = container.getTable();
		return new BufferedDataTable[]{out};
    }

    /**
     * Creates the output table structure
     * 
     * @return	The spec with the message column and the response column
     */
    private DataTableSpec createDataTableSpec() {
    	DataColumnSpec[] allColSpecs = new DataColumnSpec[2];
        allColSpecs[0] = new DataColumnSpecCreator(m_message_col_name.getStringValue(), StringCell.TYPE).createSpec();
        allColSpecs[1] = new DataColumnSpecCreator("Response", StringCell.TYPE).createSpec();
        DataTableSpec outputSpec = new DataTableSpec(allColSpecs);
		return outputSpec;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // Nothing happens in here
    }

    /**
     * Copy the settings to a <tt>WebSphereMQClientProperties</tt> object to use IBM MQ client API
     * 
     * @return	The copy of the settings in a non-KNIME object
     */
	private WebSphereMQClientProperties getWebSphereMQClientProperties() throws Exception {
		WebSphereMQClientProperties properties = new WebSphereMQClientProperties();
		properties.setChannelName(m_channelName.getStringValue());
		properties.setHost(m_hostName.getStringValue());
		properties.setUserName(m_userName.getStringValue());
		properties.setPassword(m_password.getStringValue());
		properties.setPort( m_port.getIntValue() );
		properties.setQueueManagerName(m_wqManager.getStringValue());
		properties.setQueueReceiverName(m_replyToQueue.getStringValue());
		properties.setQueueSenderName(m_destination.getStringValue());
		properties.setTimeout(m_timeout.getIntValue());
		properties.setTransportType( TRANSPORT_TYPE );
		properties.setClassPath(m_classpath.getStringValue());
		
		// Loading the IBM MQ client JAR files so we can have a runtime class load
		// the user has his/her own WebSphere MQ Client install and pretty much any version can be loaded
		// this works somehow like the Java functionality os using URLClassLoader to fetch a JAR at runtime
		if( properties.getClassPathArray().length > 0 ) {
			String[] strArray = properties.getClassPathArray();
			List<String> resources = new ArrayList<String>();
			for(String res : strArray) {
				resources.add(res);
			}
			jarCl = new  JarClassLoader(resources);
		}
		return properties;
	}


    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {        
    	// Returns one entry with no spec, so downstream nodes only learn the output columns after
    	// execution.
    	return new DataTableSpec[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

		// Every settings model must be saved here, or its value is lost when the workflow is
		// saved.
		this.m_channelName.saveSettingsTo(settings);
		this.m_classpath.saveSettingsTo(settings);
		this.m_destination.saveSettingsTo(settings);
		this.m_hostName.saveSettingsTo(settings);
		this.m_message_col_name.saveSettingsTo(settings);
		this.m_password.saveSettingsTo(settings);
		this.m_port.saveSettingsTo(settings);
		this.m_replyToQueue.saveSettingsTo(settings);
		this.m_timeout.saveSettingsTo(settings);
		this.m_userName.saveSettingsTo(settings);
		this.m_wqManager.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

    	// Each key read here must have been written by saveSettingsTo.
    	this.m_channelName.loadSettingsFrom(settings);
		this.m_classpath.loadSettingsFrom(settings);
		this.m_destination.loadSettingsFrom(settings);
		this.m_hostName.loadSettingsFrom(settings);
		this.m_message_col_name.loadSettingsFrom(settings);
		this.m_password.loadSettingsFrom(settings);
		this.m_port.loadSettingsFrom(settings);
		this.m_replyToQueue.loadSettingsFrom(settings);
		this.m_timeout.loadSettingsFrom(settings);
		this.m_userName.loadSettingsFrom(settings);
		this.m_wqManager.loadSettingsFrom(settings);
		// Clearing the cached properties makes the next execute rebuild them and the class loader
		// from the new settings.
		this.properties = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        	// getString throws InvalidSettingsException when a key is missing; port, timeout, user
        	// name, password and queue manager name are not checked here.
        	if( 
        		settings.getString(this.m_channelName.getKey()).equals("") 			||
        		settings.getString(this.m_destination.getKey()).equals("")			||
        		settings.getString(this.m_hostName.getKey()).equals("")				||
        		settings.getString(this.m_message_col_name.getKey()).equals("")		||
        		settings.getString(this.m_destination.getKey()).equals("")			||
        		settings.getString(this.m_replyToQueue.getKey()).equals("") 
        	) 
        		throw new InvalidSettingsException(
        				"Some values have not been provided, please check the WebSphereMQConnector Node Documentation...");
        	// Checked separately so the user gets a message specific to the missing client JARs.
        	if( settings.getString(this.m_classpath.getKey()).equals("") )
        		throw new InvalidSettingsException(
        				"IBM MQ Client JARs have not been provided, please check your IBM WebSphere MQ installation "
        				+ "to get the Client JARs.");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	// Nothing
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	// Nothing
    }
}
