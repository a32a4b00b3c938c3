/*
 * Sends one text request to an entry-point queue and waits for its reply on a reply queue, using a
 * session handed in by the caller. The executor runs as a Runnable: setRequest, then run, then
 * getResponse, with clear resetting both. sendSession, sender, receiver and replyToQueue are built
 * together by init and rebuilt by recreateReceiver after a timeout or a stray message. When run
 * catches a JMSException it flags the session as broken, and the next run first reconnects through
 * the factory with a new connection and session before sending.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import java.util.Enumeration;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.knime.core.node.NodeLogger;

public class JMSQueueExecutor implements Runnable {

    private static final NodeLogger logger = 
            NodeLogger.getLogger(JMSQueueExecutor.class);

    /**
     * Used both as the producer's time-to-live and as the receive wait, so a request expires after
     * the same span the caller waits for its reply.
     */
    private long timeout;

    /**
     * Gets a CONTINGENCY_ prefix after the first reconnect and appears in every log prefix.
     */
    private String id;

    private QueueSession sendSession;

    // the connection of a reconnect, closed with the session
    private QueueConnection connection;
        
    private Queue entryPointQueue;

    private Queue replyToQueue;

    private MessageProducer sender;

    private MessageConsumer receiver;

    private String request;
    
    private String response;
    
    private boolean checkCorrelID;
    
    private QueueConnectionFactory factory;
    
    /**
     * Set when run catches a JMSException; run clears it only once reconnect returns, and
     * reconnect returns only on success.
     */
    private boolean illegalState = false;


    public JMSQueueExecutor(String id, QueueSession sendSession,
            Queue entryPointQueue, Queue replyToQueue, long timeout,
            QueueConnectionFactory factory, boolean checkCorrelID,
            ClassLoader jarCl) throws JMSException {
        this.id=id;
        this.factory = factory;
        this.timeout = timeout;
        this.entryPointQueue = entryPointQueue;
        this.replyToQueue = replyToQueue;
        this.checkCorrelID=checkCorrelID;
        // A null loader leaves the thread unchanged; otherwise the constructing thread keeps the
        // jar loader as its context class loader after the constructor returns.
        if (jarCl != null) {Thread.currentThread().setContextClassLoader(jarCl);}
        this.init(sendSession);
        
       
    }

    private void init(QueueSession sendSession) throws JMSException {
        this.sendSession = sendSession;
        // Without a named reply queue, a temporary queue is created on this session;
        // recreateReceiver or closeStuff later deletes it.
        if (this.replyToQueue == null) { 
            this.replyToQueue = sendSession.createTemporaryQueue();
        }
        this.sender= sendSession.createProducer(this.entryPointQueue);
        this.sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        this.sender.setTimeToLive(timeout);

        this.receiver = sendSession.createConsumer(this.replyToQueue);
    }
    
    protected String sendAndReceive(String request) throws JMSException {
        
        String sResponse=null;

        // These become null when recreateReceiver fails; the resulting IllegalStateException is a
        // JMSException, so run marks the session broken and the next run reconnects.
        if (this.replyToQueue == null
                || this.sendSession == null
                || this.receiver == null) {
            throw new javax.jms.IllegalStateException(
                    "Some resources are not available...");
        }
        
        TextMessage jmsRequest = this.sendSession.createTextMessage(request);
       
        
        // Correlation IDs are the millisecond time plus a random 0-999 suffix, e.g. time 1000 and
        // random 0.4567 give 1000_456.
        jmsRequest.setJMSCorrelationID(this.getCorrelationId());
        jmsRequest.setJMSReplyTo(this.replyToQueue);

        if (logger.isDebugEnabled()) {
            logger.debug(this.getLogPrefix() + "Sending message. CorrelID: "
                    + jmsRequest.getJMSCorrelationID() + " Reply to: "
                    + this.replyToQueue.getQueueName());
        }
        // A 10 ms poll before sending catches one leftover message, such as a late reply to an
        // earlier timed-out request; the receiver is then rebuilt and the reply-to reset, because
        // a temporary queue is replaced by a new one.
        Message notExpectedResponse = this.receiver.receive(10L);
        
        if (notExpectedResponse != null) {
            String bsResponse = getMessageAsString(notExpectedResponse);
            logMessageInfo("An unexpected message was received, recreating the Queue...", bsResponse, notExpectedResponse);
            this.recreateReceiver();
            jmsRequest.setJMSReplyTo(this.replyToQueue);
        }
        this.sender.send(jmsRequest);
        
        // A null from receive means the wait ran out; the receiver is rebuilt, on a new queue when
        // temporary, before null is returned.
        Message jmsResponse = receiver.receive(this.timeout);
        if (jmsResponse != null) {
            sResponse = this.getMessageAsString(jmsResponse);
            if (this.checkCorrelID) {
                loginfo("request.JMSCorrelationID="
                        + jmsRequest.getJMSCorrelationID()
                        + " response.JMSCorrelationID="
                        + jmsResponse.getJMSCorrelationID());
                // A mismatched correlation ID gives a null response rather than an exception; a
                // non-text reply also yields null through getMessageAsString.
                if (!jmsResponse.getJMSCorrelationID().equals(jmsRequest.getJMSCorrelationID())) {
                    sResponse =  null;    
                }
            }
        }else {
            logwarn("Time out!");
            this.recreateReceiver();
        }
        
        return sResponse;
    }
    
	private String getMessageAsString(Message message) throws JMSException {
		String result = null;
		try {
			// The cast fails for non-text messages; the error is logged and null is returned
			// instead of thrown.
			result = ((TextMessage) message).getText();
		}catch (Exception e) {
			logger.error("Error getting message's body: " + message.getClass().getName());
		}
		return result;
	}

	private String getCorrelationId() {
        return String.valueOf(System.currentTimeMillis()) + "_"
                + String.valueOf((int)(Math.random() * 1000));
    }

    /**
     * Deletes the consumer and the TemporaryQueue causing the messages on the
     * queue to be removed, then recreates the consumer.
     */
    private void recreateReceiver() {
        try {
            // The consumer is closed first because JMS refuses to delete a temporary queue that
            // still has consumers.
            this.receiver.close();
            if (this.replyToQueue instanceof TemporaryQueue) {
                ((TemporaryQueue) this.replyToQueue).delete();
                this.replyToQueue = null;
            }
        } catch (Exception e) {
            logwarn("It was impossible to delete the temporary Queue ["
                    + e.getMessage() + "]");
        }
        // Recreation is tried even when deletion failed, and then the old temporary queue is
        // reused because replyToQueue was not cleared; if recreation fails, both fields are nulled
        // so sendAndReceive refuses to send.
        try {
            if (this.replyToQueue == null) {
                this.replyToQueue = this.sendSession.createTemporaryQueue();
            }
            this.receiver = this.sendSession.createConsumer(this.replyToQueue);
        } catch (Exception e) {
            this.replyToQueue = null;
            this.receiver = null;
        }
    }

    /**
     * Logs the stray message's body, its standard JMS headers and every property at error level.
     */
    private void logMessageInfo(String title, String bsResponse, Message bad_response)throws JMSException {
        StringBuffer sb = new StringBuffer(title);
        sb.append("\nContent =>").append(bsResponse);
        sb.append("\ngetJMSCorrelationID =>")
          .append(bad_response.getJMSCorrelationID());
        sb.append("\ngetJMSDeliveryMode =>")
          .append(bad_response.getJMSDeliveryMode());
        sb.append("\ngetJMSExpiration =>")
          .append(bad_response.getJMSExpiration());
        sb.append("\ngetJMSMessageID =>")
          .append(bad_response.getJMSMessageID());
        sb.append("\ngetJMSPriority =>").append(bad_response.getJMSPriority());
        sb.append("\ngetJMSTimestamp =>")
          .append(bad_response.getJMSTimestamp());
        sb.append("\ngetJMSType =>").append(bad_response.getJMSType());
        sb.append("\ngetJMSDestination =>")
          .append(bad_response.getJMSDestination());
        sb.append("\ngetJMSRedelivered =>")
          .append(bad_response.getJMSRedelivered());
        sb.append("\ngetJMSReplyTo =>")
          .append(bad_response.getJMSReplyTo());
        Enumeration<String> e = bad_response.getPropertyNames();
        while (e.hasMoreElements()) {
            String s = e.nextElement();
            sb.append("\n").append(s).append(" =>").append(bad_response.getObjectProperty(s));
        }
        this.logerror(sb);
    }
    
    public String getResponse() {
        return response;
    }
    
    /**
     * Must follow init, since it updates the sender's time-to-live as well as the receive wait.
     */
    public void setTimeout(long timeout) throws JMSException {
        this.timeout = timeout;
        this.sender.setTimeToLive(timeout);
    }

    public void setRequest(String request) {
        this.request = request;
    }
    
    @Override
    protected void finalize() throws Throwable {
        closeStuff();
        super.finalize();
    }

    /**
     * Closes in dependency order: consumer, temporary queue, producer, session, then the
     * connection only when reconnect created one; the first failure skips the remaining steps.
     */
    private void closeStuff() throws JMSException {
        if (this.receiver != null) {
            this.receiver.close();
        }
        if (this.replyToQueue != null && this.replyToQueue instanceof TemporaryQueue) {
            ((TemporaryQueue) this.replyToQueue).delete();
        }
        if (this.sender != null) {
            this.sender.close();
        }
        this.sendSession.close();
        if (this.connection != null) {
            this.connection.close();
        }
    }

    /**
     * After clear, run throws until setRequest is called again.
     */
    public void clear() {
        this.request = null;
        this.response = null;
    }

    @Override
    public void run() {
        if (this.request == null) {
            throw new RuntimeException("Request message cannot be null.");
        }
        // Clearing the response first means getResponse returns null after any failed run, not a
        // previous run's reply.
        this.response = null;
        try {
            if (this.illegalState) {
                this.illegalState = !reconnect();
            }
            this.response = sendAndReceive(this.request);
        } catch (JMSCorrelationException e) {
             this.recreateReceiver();
        } catch (JMSException e) {
            this.illegalState = true;
            logwarn("Session is in Illegal State [" + e.getMessage());
        } catch (Exception e) {
        	logerror("Error sending message.", e);
        }
    }

    private boolean reconnect() throws JMSException {
        try {
            this.closeStuff();
        } catch (JMSException e) {
            // a failed connection fails its closes too, and is left behind
            logwarn("Error closing the session [" + e.getMessage() + "]");
        }
        if (this.replyToQueue instanceof TemporaryQueue) {
            // a temporary queue belongs to the old connection: init creates another
            this.replyToQueue = null;
        }
        // The new connection is owned by this executor and closed by closeStuff on a later
        // reconnect or in finalize.
        this.connection = factory.createQueueConnection();
        // The prefix is added once, so repeated reconnects keep CONTINGENCY_ plus the first id.
        if (!this.id.startsWith("CONTINGENCY")) this.id="CONTINGENCY_"+this.id;
        this.init(this.connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
        // The connection is started after the consumer exists, since a JMS connection delivers no
        // messages to receive until it is started.
        this.connection.start();
        return true;
    }

    private void loginfo(String message) {
        loginfo(message, null);
    }

    private void loginfo(String message, Throwable t) {
        if (logger.isInfoEnabled()) {
            logger.info(this.getLogPrefix() + message, t);
        }
    }

    private void logwarn(String message) {
        logwarn(message, null);
    }

    private void logwarn(String message, Throwable t) {
        logger.warn(this.getLogPrefix() + message, t);
    }

    private void logerror(Object message) {
        logerror(message, null);
    }

    private void logerror(Object message, Throwable t) {
        logger.error(this.getLogPrefix() + message, t);
    }

    /**
     * Produces the format [thread name][id] followed by a space.
     */
    private String getLogPrefix() {
        return "[" + Thread.currentThread().getName() + "][" + this.id + "] ";
    }

    public String getId() {
        return id;
    }
}
