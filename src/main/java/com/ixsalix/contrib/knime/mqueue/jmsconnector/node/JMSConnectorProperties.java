/*
 * Holds the JNDI environment, extra system properties and the JMS names and flags gathered from
 * the node settings. The node model fills one instance through the setters and
 * loadSystemProperties. Apart from splitting the classpath and parsing the properties text, values
 * are only stored and handed back.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import java.io.StringReader;
import java.util.Properties;

/**
 * Properties for building Context and
 * Additional Classpath configurations
 * 
 */
public class JMSConnectorProperties {

	/**
	 * Both Properties objects are created in the constructor and returned directly by their
	 * getters, so callers share them and can change them.
	 */
	private Properties jndiProperties = null;
    private Properties systemProperties = null;
	private String factoryName;
	private String destinationQueueName;
	private Long sendTimeout;
	private Long connectionTimeout;
	private String classPath;
	private String replyToQueueName;
	private boolean checkCorrelID;
	
	public JMSConnectorProperties() {
		this.jndiProperties = new Properties();
        this.systemProperties = new Properties();
	}
	
	public void addJNDIProperty(String key, String value) {
		this.jndiProperties.put(key, value);
	}
	public void addSystemProperty(String key, String value) {
		this.systemProperties.put(key, value);
	}

	public Properties getJndiProperties() {
		return jndiProperties;
	}

	/**
	 * Returns the same object that addSystemProperty and loadSystemProperties fill.
	 */
	public Properties getJmsClientProperties() {
		return systemProperties;
	}

	public Long getSendTimeout() {
		return sendTimeout;
	}

	public void setSendTimeout(Long sendTimeout) {
		this.sendTimeout = sendTimeout;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getDestinationQueueName() {
		return destinationQueueName;
	}

	public void setDestinationQueueName(String destinationQueueName) {
		this.destinationQueueName = destinationQueueName;
	}

	
	/**
	 * Connection TimeOut in Milliseconds
	 */
	public Long getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Connection TimeOut in Milliseconds
	 * @param connectionTimeout
	 */
	public void setConnectionTimeout(Long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * It returns the entire classpath separated by ;
	 */
	public String getClassPath() {
		return classPath;
	}
	/**
	 * Sets the Jars which determine the entire classpath 
	 * separated by ;
	 * @param classPath
	 */
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
	
	/**
	 * Only newline characters are removed before splitting on semicolons, and String.split drops
	 * trailing empty entries, so a.jar;\nb.jar; gives [a.jar, b.jar]; a null classpath gives null.
	 */
	public String[] getClassPathArray() {
	    if (this.classPath == null) return null;
	    String result = this.classPath.replace("\n", ""); 
	    return result.split(";");
	}

	public boolean isCheckCorrelID() {
		return checkCorrelID;
	}

	public void setCheckCorrelID(boolean checkCorrelID) {
		this.checkCorrelID = checkCorrelID;
	}

	public String getReplyToQueueName() {
		return replyToQueueName;
	}

	public void setReplyToQueueName(String replyToQueueName) {
		this.replyToQueueName = replyToQueueName;
	}

	public void loadSystemProperties(String parms) throws Exception {
	    // Properties.load merges the parsed key=value lines into the existing system properties
	    // and skips # comment lines; a later duplicate key overwrites an earlier one, and a null
	    // string throws from the StringReader.
	    this.systemProperties.load(new StringReader(parms));

	}
	
}
