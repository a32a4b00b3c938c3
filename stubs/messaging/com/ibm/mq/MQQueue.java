// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

import java.nio.charset.StandardCharsets;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;

import com.ibm.mq.constants.MQConstants;

/** A queue opened for getting messages, on a session of its own. */
public class MQQueue {

    private final Session session;

    private final Queue queue;

    MQQueue(final Session session, final String queueName) throws JMSException {
        this.session = session;
        this.queue = session.createQueue(queueName);
    }

    /**
     * Gets the next message, only the one whose JMSCorrelationID is the message's correlationId under
     * MQMO_MATCH_CORREL_ID, waiting up to waitInterval ms under MQGMO_WAIT.
     */
    public void get(final MQMessage message, final MQGetMessageOptions options) throws MQException {
        String selector = (options.matchOptions & MQConstants.MQMO_MATCH_CORREL_ID) == 0 ? null
                : "JMSCorrelationID = '" + new String(message.correlationId, StandardCharsets.UTF_8) + "'";
        try (MessageConsumer consumer = session.createConsumer(queue, selector)) {
            // A wait of MQWI_UNLIMITED does not wait here, unlike IBM MQ, which waits
            // indefinitely.
            BytesMessage reply = (BytesMessage) ((options.options & MQConstants.MQGMO_WAIT) != 0
                    && options.waitInterval > 0 ? consumer.receive(options.waitInterval) : consumer.receiveNoWait());
            if (reply == null) {
                throw new MQException(MQConstants.MQCC_FAILED, MQConstants.MQRC_NO_MSG_AVAILABLE, this);
            }
            byte[] data = new byte[(int) reply.getBodyLength()];
            reply.readBytes(data);
            message.setData(data);
            message.messageId = reply.getJMSMessageID().getBytes(StandardCharsets.UTF_8);
            message.correlationId = reply.getJMSCorrelationID().getBytes(StandardCharsets.UTF_8);
            // Fixed here whatever the sender wrote; IBM MQ reports the message's own character
            // set.
            message.characterSet = 1208;
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_CONNECTION_BROKEN, e);
        }
    }

    public synchronized void close() throws MQException {
        try {
            session.close();
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_CONNECTION_BROKEN, e);
        }
    }
}
