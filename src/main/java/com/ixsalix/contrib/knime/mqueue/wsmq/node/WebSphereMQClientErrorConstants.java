/*
 * String codes carried by WebSphereMQClientException, one for each failing step of an exchange,
 * plus a catch-all for anything else.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

public class WebSphereMQClientErrorConstants {
	public static final String SEND_ERROR = "SEND_ERROR";
	public static final String RECEIVE_ERROR = "RECEIVE_ERROR";
	public static final String CREATE_QUEUE_MANAGER_ERROR = "CREATE_QUEUE_MANAGER_ERROR";
	public static final String CREATE_RECEIVER_ERROR = "CREATE_RECEIVER_ERROR";
	public static final String UNEXPECTED_ERROR = "UNEXPECTED_ERROR";
}
