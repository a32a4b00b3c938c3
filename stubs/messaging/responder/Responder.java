// Stand-in for the service that answers the nodes' requests: an embedded, non-persistent ActiveMQ broker
// on 127.0.0.1 and a responder on the request queues. It is no part of the plug-in.
package responder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * Answers each request to its JMSReplyTo with the request's text upper-cased, a TextMessage for a
 * TextMessage and a BytesMessage for a BytesMessage, correlated by the request's JMSCorrelationID or, where
 * that is empty, by its JMSMessageID.
 * <p>
 * Usage: Responder PORT QUEUE...
 */
public final class Responder {

    private Responder() {
    }

    /** Starts the broker on 127.0.0.1 at the port and a responder on each queue; stopping the broker ends all. */
    public static BrokerService start(final int port, final String... queues) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("standin" + port);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:" + port);
        broker.start();
        Connection connection = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
        for (String queue : queues) {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(null);
            session.createConsumer(session.createQueue(queue)).setMessageListener(request -> {
                try {
                    producer.send(request.getJMSReplyTo(), answer(session, request));
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            });
        }
        connection.start();
        return broker;
    }

    private static Message answer(final Session session, final Message request) throws JMSException {
        Message reply;
        if (request instanceof TextMessage) {
            reply = session.createTextMessage(((TextMessage) request).getText().toUpperCase());
        } else {
            BytesMessage bytes = (BytesMessage) request;
            byte[] data = new byte[(int) bytes.getBodyLength()];
            bytes.readBytes(data);
            BytesMessage answer = session.createBytesMessage();
            answer.writeBytes(new String(data, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
            reply = answer;
        }
        String correlationId = request.getJMSCorrelationID();
        reply.setJMSCorrelationID(correlationId == null || correlationId.isEmpty()
                ? request.getJMSMessageID() : correlationId);
        return reply;
    }

    public static void main(final String[] args) throws Exception {
        String[] queues = Arrays.copyOfRange(args, 1, args.length);
        BrokerService broker = start(Integer.parseInt(args[0]), queues);
        System.out.println("Answering on " + String.join(", ", queues) + " at tcp://127.0.0.1:" + args[0]);
        broker.waitUntilStopped();
    }
}
