/*
 * A JMSException carrying only a message; the queue executor's run rebuilds its receiver when it
 * catches one.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import javax.jms.JMSException;

public class JMSCorrelationException extends JMSException{
	private static final long serialVersionUID = -3322138262227759530L;

	public JMSCorrelationException(String message) {
		super(message);
	}
}
