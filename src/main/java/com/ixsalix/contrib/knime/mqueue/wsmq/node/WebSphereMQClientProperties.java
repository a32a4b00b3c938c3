/*
 * Carries the settings for one queue manager connection as a plain mutable bean. Each setter
 * stores its argument as given, with no checks, so unset strings stay null and unset numbers stay
 * 0. Only the classpath is derived: it is kept as one string and split into entries when read.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

/**
 * Properties for connecting to the Queue Manager and
 * Additional Classpath configurations
 * 
 */
public class WebSphereMQClientProperties {

	private String channelName;
	private String host;
	private String userName;
	private String password;
	private int port;
	private String queueManagerName;
	private String queueReceiverName;
	private String queueSenderName;
	private int timeout;
	private String transportType;
	private String classPath;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public String getQueueReceiverName() {
		return queueReceiverName;
	}

	public void setQueueReceiverName(String queueReceiverName) {
		this.queueReceiverName = queueReceiverName;
	}

	public String getQueueSenderName() {
		return queueSenderName;
	}

	public void setQueueSenderName(String queueSenderName) {
		this.queueSenderName = queueSenderName;
	}

	/**
	 * Timeout in Milliseconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Timeout in Milliseconds
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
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
	 * Returns null when no classpath was set. Otherwise it drops every line feed and splits on
	 * ';', so "a.jar;\nb.jar;" gives {"a.jar", "b.jar"}, because split discards trailing empty
	 * strings.
	 */
	public String[] getClassPathArray() {
	    if (this.classPath == null) return null;
	    String result = this.classPath.replace("\n", ""); 
	    // Spaces and carriage returns stay in the entries, and an empty classpath string gives one
	    // empty entry rather than none.
	    return result.split(";");
	}
}
