// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

import java.nio.charset.StandardCharsets;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import com.ibm.mq.constants.MQConstants;

/** A connection to the broker at MQEnvironment's host and port. */
public class MQQueueManager {

    private final Connection connection;

    private final Session session;

    /**
     * The queue manager name and MQEnvironment.channel are ignored here; IBM MQ uses both to
     * connect.
     */
    public MQQueueManager(final String queueManagerName) throws MQException {
        try {
            connection = new ActiveMQConnectionFactory(MQEnvironment.userID, MQEnvironment.password,
                    "tcp://" + MQEnvironment.hostname + ":" + MQEnvironment.port).createConnection();
            connection.start();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_Q_MGR_NOT_AVAILABLE, e);
        }
    }

    /** Sends the message's data to the queue and sets its messageId. */
    public synchronized void put(final String queueName, final MQMessage message, final MQPutMessageOptions options)
            throws MQException {
        try (MessageProducer producer = session.createProducer(session.createQueue(queueName))) {
            BytesMessage request = session.createBytesMessage();
            request.writeBytes(message.data());
            request.setJMSReplyTo(session.createQueue(message.replyToQueueName));
            producer.setTimeToLive(Math.max(0, message.expiry) * 100L);
            producer.send(request);
            message.messageId = request.getJMSMessageID().getBytes(StandardCharsets.UTF_8);
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_CONNECTION_BROKEN, e);
        }
    }

    /**
     * Open options and the other names are ignored in this stub, unlike IBM MQ.
     */
    public synchronized MQQueue accessQueue(final String queueName, final int openOptions,
            final String queueManagerName, final String dynamicQueueName, final String alternateUserId)
            throws MQException {
        try {
            return new MQQueue(connection.createSession(false, Session.AUTO_ACKNOWLEDGE), queueName);
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_CONNECTION_BROKEN, e);
        }
    }

    public void disconnect() throws MQException {
        try {
            connection.close();
        } catch (JMSException e) {
            throw MQException.failed(MQConstants.MQRC_CONNECTION_BROKEN, e);
        }
    }
}
