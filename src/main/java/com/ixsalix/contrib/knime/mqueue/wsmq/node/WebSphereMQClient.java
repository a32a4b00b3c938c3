/*
 * Performs one synchronous request-reply exchange with an IBM MQ queue manager on each
 * sendAndReceive call, using the settings in connectionProperties. Those settings must be supplied
 * first, through the two-argument constructor or setConnectionProperties. Each call opens its own
 * connection, puts the request on the sender queue, waits on the reply queue for the message that
 * answers it, and then closes the queue and disconnects. Failures are logged and rethrown as
 * WebSphereMQClientException, tagged with a WebSphereMQClientErrorConstants code. The toHex and
 * hex helpers format bytes as uppercase hexadecimal.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.CCSID;

import org.knime.core.node.NodeLogger;

/**
 * This class implements a native interface with the IBM WebSphere MQ
 *
 */
final class WebSphereMQClient implements IWebSphereMQClient {
	/*
	 *  Logger to use for all loggin purposes
	 */
	private static final NodeLogger logger = NodeLogger.getLogger(WebSphereMQClient.class);
	/*
	 * The connection properties to stabilish connectivity with IBM WebSphere MQ
	 */
	private WebSphereMQClientProperties connectionProperties;

	/**
	 * Sets the calling thread's context class loader to cl, so later code on this thread that
	 * resolves classes through the context loader uses cl.
	 */
	public WebSphereMQClient(ClassLoader cl, WebSphereMQClientProperties clientProperties) {
		Thread.currentThread().setContextClassLoader(cl);
		this.connectionProperties = clientProperties;
	}
	
	/**
	 * No-argument form for reflective creation with newInstance; connectionProperties stays null
	 * until setConnectionProperties is called.
	 */
	public WebSphereMQClient() {
		
	}

	private MQQueueManager createQueueManager(WebSphereMQClientProperties properties) throws WebSphereMQClientException {
		MQQueueManager queueManager = null;
		// MQEnvironment fields are static, so every call replaces process-wide settings that apply
		// to any queue manager created afterwards in this JVM.
		MQEnvironment.hostname = properties.getHost();
		MQEnvironment.port = properties.getPort();
		MQEnvironment.channel = properties.getChannelName();
		MQEnvironment.userID = properties.getUserName();
		MQEnvironment.password = properties.getPassword();
		MQEnvironment.properties.put("transport", properties.getTransportType());
		logger.debug( MQEnvironment.hostname + " | " +  MQEnvironment.port  + " | " +  MQEnvironment.channel  + " | " +   MQEnvironment.userID  + " | " +   properties.getTransportType());
		try {
			queueManager = new MQQueueManager(properties.getQueueManagerName());
		} catch (Exception e) {
			WebSphereMQClientException ex = new WebSphereMQClientException("Cannot create Queue Manager: " + e.getMessage(), e, WebSphereMQClientErrorConstants.CREATE_QUEUE_MANAGER_ERROR);
			logger.error(ex);
			throw ex;
		}
		return queueManager;
	}


	@Override
	public String sendAndReceive(String requestMessage) throws WebSphereMQClientException {
		// Created before the try block, so a connection failure goes straight to the caller and
		// the finally block does not run.
		MQQueueManager queueManager = createQueueManager(this.connectionProperties);
		MQQueue receiverQueue = null;
		String responseMessage = new String();
		try {
			MQMessage mqRequestMessage = new MQMessage();
			// String message format
			mqRequestMessage.format = MQConstants.MQFMT_STRING;
			// MQ expiry counts tenths of a second and timeout is in milliseconds, so dividing by
			// 100 converts them: 30000 ms becomes 300, which is 30 seconds.
			mqRequestMessage.expiry = this.connectionProperties.getTimeout() / 100;
			mqRequestMessage.replyToQueueName = this.connectionProperties.getQueueReceiverName();
			mqRequestMessage.replyToQueueManagerName = this.connectionProperties.getQueueManagerName();
			mqRequestMessage.write(requestMessage.getBytes());
			MQPutMessageOptions putMessageOptions = new MQPutMessageOptions();
			if( logger.isDebugEnabled() ) {
				logger.debug("Sending request (host: " + this.connectionProperties.getHost() + ", port: " +this.connectionProperties.getPort() + ", queueManager: " + this.connectionProperties.getQueueManagerName() + ")\n" + requestMessage);

			}
			try {
				// Putting by queue name opens and closes the destination inside the call;
				// afterwards messageId holds the id MQ assigned, which the reply match relies on.
				queueManager
				.put(this.connectionProperties.getQueueSenderName(),
						mqRequestMessage,
						putMessageOptions);
			} catch(MQException e) {
				WebSphereMQClientException ex = new WebSphereMQClientException("An error happened sending a message", e, WebSphereMQClientErrorConstants.SEND_ERROR);
				logger.error(ex);
				throw ex;
				
			}

			try {
				receiverQueue = queueManager
						.accessQueue(this.connectionProperties.getQueueReceiverName(),
								MQConstants.MQOO_INPUT_AS_Q_DEF, null, null, null);
			} catch(MQException e) {
				WebSphereMQClientException ex = new WebSphereMQClientException("An error happened creating the MQ Receiver", e, WebSphereMQClientErrorConstants.CREATE_RECEIVER_ERROR);
				logger.error(ex);
				throw ex;
				
			}
			MQMessage mqResponseMessage = new MQMessage();
			MQGetMessageOptions getMessageOptions = new MQGetMessageOptions();
			// A correlationId on the empty message, combined with MQMO_MATCH_CORREL_ID, selects
			// only the reply whose correlation id equals the request's message id.
			mqResponseMessage.correlationId = mqRequestMessage.messageId;

			// Match the reply by correlation id and wait up to the timeout
			getMessageOptions.matchOptions = MQConstants.MQMO_MATCH_CORREL_ID;
			getMessageOptions.options = MQConstants.MQGMO_WAIT;
			// waitInterval is in milliseconds, so the same timeout bounds the wait; when no match
			// arrives in time, get throws and the error is reported as RECEIVE_ERROR.
			getMessageOptions.waitInterval = this.connectionProperties.getTimeout();
			try {
				receiverQueue.get(mqResponseMessage, getMessageOptions);
				int strLen = mqResponseMessage.getDataLength();
				byte[] strData = new byte[strLen];
				mqResponseMessage.readFully(strData, 0, strLen);
				// CCSID maps the message's character set id to a Java charset, so the reply is
				// decoded in the sender's encoding rather than the platform default.
				responseMessage +=  new String(strData, CCSID.getDecoder(mqResponseMessage.characterSet).charset().name());
				if( logger.isDebugEnabled() ) {
					logger.debug("Received response:" + responseMessage);

				}
			} catch(MQException e) {
				WebSphereMQClientException ex = new WebSphereMQClientException("An error happened receiving a message", e, WebSphereMQClientErrorConstants.RECEIVE_ERROR);
				logger.error(ex);
				throw ex;
			}
		} catch (WebSphereMQClientException e) {
			// Errors already wrapped by the inner blocks are logged again here and rethrown
			// unchanged, so they keep their error code.
			logger.error(e);
			throw e;
		} catch(Exception e) {
			WebSphereMQClientException ex = new WebSphereMQClientException("Unexpected error talking with MQ", e, WebSphereMQClientErrorConstants.UNEXPECTED_ERROR);
			logger.error(ex);
			throw ex;
		} finally {
			// Runs after both success and failure; an MQException while closing is only logged, so
			// it never replaces the response or the original exception.
			try {

				if (receiverQueue != null) {
					receiverQueue.close();
					if( logger.isDebugEnabled() ) {
						logger.debug("MQNativeTalk: Closed the receiver");

					}


				}
				if (queueManager != null) {
					queueManager.disconnect();
					if( logger.isDebugEnabled() ) {
						logger.debug("MQNativeTalk: Queue Manager disconnected");
					}
				}
			} catch(MQException e) {
				logger.error(e);
			}
		}

		return responseMessage;
	}

	public static String toHex(byte[] buf) {
		String x = "";
		for (int j = 0; j < buf.length; j++) {
			x += WebSphereMQClient.hex(buf[j]) + " ";
		}
		return x;
	}

	public static String hex(byte b) {
		String digits = "0123456789ABCDEF";
		int x = b;
		// Java bytes are signed, so negative values are shifted into the range 0..255: -1 becomes
		// 255, which gives 255/16 = 15 and 255%16 = 15, producing "FF".
		if (b < 0)
			x = 256 + b;
		return digits.substring(x / 16, x / 16 + 1)
				+ digits.substring(x % 16, x % 16 + 1);
	}

	@Override
	public void setConnectionProperties(WebSphereMQClientProperties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}
}
