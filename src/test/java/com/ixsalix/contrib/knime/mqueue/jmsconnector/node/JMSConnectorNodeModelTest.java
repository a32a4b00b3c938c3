/*
 * Tests the JMS connector node against an embedded ActiveMQ broker, started once for the class,
 * whose responder answers requests on REQUESTS with the text in upper case, as the assertions
 * expect. Some tests run the whole node through NodeRunner, with settings keyed as the dialog
 * saves them. Others build a JMSConnector directly from JMSConnectorProperties to check batch
 * order, timeouts, interrupts and reconnection. All tests share the one broker and port set up
 * before them.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnection;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.xeustechnologies.jcl.JarClassLoader;

import com.ixsalix.contrib.knime.mqueue.NodeTests;

import responder.Responder;

class JMSConnectorNodeModelTest {

    // as typed in the dialog's multi-line field: the line break is no part of a path
    private static final String CLIENT_JARS = "target/jms-client/activemq-client.jar;\ntarget/jms-client/hawtbuf.jar";

    private static int port;

    private static BrokerService broker;

    @BeforeAll
    static void startResponder() throws Exception {
        // The broker listens on this port for the whole class, so every settings and properties
        // URL below is built from it.
        port = NodeTests.freePort();
        broker = Responder.start(port, "REQUESTS");
    }

    @AfterAll
    static void stopResponder() throws Exception {
        broker.stop();
    }

    /**
     * Keys are those the node's dialog saves; NodeRunner.configure passes them through the dialog
     * before the model validates them.
     */
    private static Properties settings() {
        Properties settings = new Properties();
        settings.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        settings.setProperty("java.naming.security.principal", "knime");
        settings.setProperty("java.naming.security.credentials", "secret");
        settings.setProperty("java.naming.provider.url", "tcp://127.0.0.1:" + port);
        // The dynamicQueues/ prefix makes ActiveMQ's JNDI context create the queue named after it,
        // here REQUESTS, without a jndi.properties entry.
        settings.setProperty("jms.destination", "dynamicQueues/REQUESTS");
        settings.setProperty("jms.clasapath", CLIENT_JARS);
        return settings;
    }

    /**
     * Configures a fresh model from the settings, then executes it on one row per message and
     * returns the rows as "message=response".
     */
    private static List<String> run(Properties settings, String... messages) throws Exception {
        JMSConnectorNodeFactory factory = new JMSConnectorNodeFactory();
        JMSConnectorNodeModel model = factory.createNodeModel();
        NodeRunner.configure(factory, model, settings);
        return NodeTests.execute(model, messages);
    }

    /**
     * Builds the connector's properties without the node or its dialog; "ConnectionFactory" is the
     * name under which ActiveMQ's JNDI context binds its connection factory.
     */
    private static JMSConnectorProperties properties(String destination) {
        JMSConnectorProperties properties = new JMSConnectorProperties();
        properties.addJNDIProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        properties.addJNDIProperty("java.naming.provider.url", "tcp://127.0.0.1:" + port);
        properties.setFactoryName("ConnectionFactory");
        properties.setDestinationQueueName(destination);
        properties.setClassPath(CLIENT_JARS);
        return properties;
    }

    @Test
    void eachMessageGetsItsReplyWithCorrelationChecked() throws Exception {
        Properties settings = settings();
        settings.setProperty("jms.check.correlid", "true");
        assertEquals(List.of("one=ONE", "two=TWO", "three=THREE"), run(settings, "one", "two", "three"));
        // the client jars of the classpath setting, both of them, through the JarClassLoader
        Map<String, byte[]> loaded = ((JarClassLoader) Thread.currentThread().getContextClassLoader()).getLoadedResources();
        // The cast holds only while the node leaves a JarClassLoader as the thread's context class
        // loader; one class from each jar proves both paths of CLIENT_JARS were split and loaded.
        assertTrue(loaded.containsKey("org/apache/activemq/ActiveMQConnectionFactory.class"));
        assertTrue(loaded.containsKey("org/fusesource/hawtbuf/Buffer.class"));
    }

    @Test
    void repliesComeBackOnTheNamedReplyQueue() throws Exception {
        Properties settings = settings();
        // A prefetch of zero makes ActiveMQ consumers take a message from the broker only when
        // they receive, not ahead of time.
        settings.setProperty("java.naming.provider.url", "tcp://127.0.0.1:" + port + "?jms.prefetchPolicy.all=0");
        settings.setProperty("jms.replyto.queue", "dynamicQueues/REPLIES");
        assertEquals(List.of("a=A", "b=B"), run(settings, "a", "b"));
        // Two messages sent give two enqueues on REPLIES, so each reply went to the named queue
        // and not to a temporary one.
        assertEquals(2, broker.getDestination(new ActiveMQQueue("REPLIES")).getDestinationStatistics()
                .getEnqueues().getCount());
    }

    @Test
    void anUnexpectedReplyIsLoggedWithOnePrefixAndTheRequestStillAnswered() throws Exception {
        // A stray message is placed on STRAYS over the broker's in-VM connector before the node
        // runs, so the first message read from the reply queue answers no request.
        Connection connection = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createProducer(session.createQueue("STRAYS")).send(session.createTextMessage("stray"));
        connection.close();
        Properties settings = settings();
        settings.setProperty("java.naming.provider.url", "tcp://127.0.0.1:" + port + "?jms.prefetchPolicy.all=0");
        settings.setProperty("jms.replyto.queue", "dynamicQueues/STRAYS");
        // System.err is swapped for a buffer to capture the log and restored in finally, even when
        // the assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(List.of("x=X"), run(settings, "x"));
        } finally {
            System.setErr(err);
        }
        String line = log.toString().lines().filter(l -> l.contains("An unexpected message")).findFirst().orElseThrow();
        // The first and last "][" are at the same index only when it appears at most once: "[A][B]
        // text" passes, while "[A][A][B] text" fails.
        assertEquals(line.indexOf("]["), line.lastIndexOf("]["), line);
    }

    @Test
    void aModelNeverExecutedIsFinalizedCleanly() {
        JMSConnectorNodeModel model = new JMSConnectorNodeFactory().createNodeModel();
        // Finalizing a model whose connector was never created must not throw.
        assertDoesNotThrow(model::finalize);
    }

    @Test
    void systemParametersAreSetWhenTheNodeRuns() throws Exception {
        Properties settings = settings();
        // The value holds key=value lines; after the run the property must be visible to the whole
        // JVM.
        settings.setProperty("jms.sys.parms", "knime.jms.test.parameter=set by the node\n");
        run(settings, "x");
        assertEquals("set by the node", System.getProperty("knime.jms.test.parameter"));
    }

    @Test
    void credentialsAreSavedEncryptedAndLoadedAgain() throws Exception {
        JMSConnectorNodeFactory factory = new JMSConnectorNodeFactory();
        JMSConnectorNodeModel model = factory.createNodeModel();
        NodeRunner.configure(factory, model, settings());
        NodeSettings saved = new NodeSettings();
        model.saveSettingsTo(saved);
        // The saved value must not hold the plain credential; loading it into a new model and
        // getting a reply shows it decrypts again.
        assertFalse(saved.getString("java.naming.security.credentials").contains("secret"));
        model = factory.createNodeModel();
        model.validateSettings(saved);
        model.loadValidatedSettingsFrom(saved);
        assertEquals(List.of("x=X"), NodeTests.execute(model, "x"));
    }

    @Test
    void emptyCredentialsAreRefused() {
        Properties settings = settings();
        // An empty credential is refused while the settings are configured, before any execution.
        settings.setProperty("java.naming.security.credentials", "");
        JMSConnectorNodeFactory factory = new JMSConnectorNodeFactory();
        assertThrows(InvalidSettingsException.class,
                () -> NodeRunner.configure(factory, factory.createNodeModel(), settings));
    }

    @Test
    void missingMessageColumnFailsTheExecution() {
        Properties settings = settings();
        // NodeRunner's table has only a column named "message", so a column named "text" cannot be
        // found.
        settings.setProperty("message_col_name", "text");
        assertThrows(InvalidSettingsException.class, () -> run(settings, "x"));
    }

    @Test
    void unreachableBrokerFailsTheConnector() throws Exception {
        JMSConnectorProperties properties = properties("dynamicQueues/REQUESTS");
        // Re-adds the provider URL with a freshly freed port, so the constructor's connection
        // attempt fails with JMSInitializationException.
        properties.addJNDIProperty("java.naming.provider.url", "tcp://127.0.0.1:" + NodeTests.freePort());
        assertThrows(JMSInitializationException.class, () -> new JMSConnector(properties));
    }

    @Test
    void batchRepliesKeepTheirPlaces() throws Exception {
        JMSConnector connector = new JMSConnector(properties("dynamicQueues/REQUESTS"));
        // Timeout in milliseconds for each reply.
        connector.setTimeout(10000L);
        assertEquals("0 ms", connector.getMessageAverageTime()); // nothing sent yet
        // Replies come back in the order of the requests, even though executors handle them in
        // parallel.
        assertArrayEquals(new String[] {"W", "X", "Y", "Z"}, connector.sendMsg(new String[] {"w", "x", "y", "z"}));
        // more messages than the four executors
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E", "F"},
                connector.sendMsg(new String[] {"a", "b", "c", "d", "e", "f"}));
        connector.dispose();
    }

    @Test
    @Timeout(20)
    void unansweredSendGivesNullWithinTheTimeout() throws Exception {
        // No consumer reads NOBODY, so no request sent to it is ever answered.
        JMSConnector connector = new JMSConnector(properties("dynamicQueues/NOBODY"));
        connector.setTimeout(500L);
        // every executor times out once and renews its temporary reply queue, then waits on it again
        connector.sendMsg(new String[] {"a", "b", "c", "d"});
        // Only the single send after the warm-up batch is timed; it must take at least the 500 ms
        // timeout, and the 5000 ms bound catches a wait far past it.
        long start = System.currentTimeMillis();
        assertNull(connector.sendMsg("anyone?"));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed >= 500 && elapsed < 5000, "waited " + elapsed + " ms");
        connector.dispose();
    }

    @Test
    @Timeout(20)
    void anInterruptedWaitGivesTheExecutorsBack() throws Exception {
        JMSConnector connector = new JMSConnector(properties("dynamicQueues/NOBODY"));
        connector.setTimeout(2000L);
        Thread caller = Thread.currentThread();
        // Interrupts the calling thread after 300 ms, well inside the 2000 ms timeout, so sendMsg
        // is cut off while it waits.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // interrupts the caller all the same
            }
            caller.interrupt();
        }).start();
        assertThrows(JMSMessagingException.class, () -> connector.sendMsg("anyone?"));
        // After the interrupted send, all four executors must be back in the pool.
        assertEquals(4, connector.getAvailableQueueExecutors());
        connector.dispose();
    }

    @Test
    @Timeout(30)
    void executorsReconnectAfterTheBrokerDropsTheirConnections() throws Exception {
        JMSConnector connector = new JMSConnector(properties("dynamicQueues/REQUESTS"));
        connector.setTimeout(2000L);
        // Stopping the server side of each connection on the first transport connector drops every
        // connection the executors hold.
        for (TransportConnection connection : broker.getTransportConnectors().get(0).getConnections()) {
            connection.stop();
        }
        // Gives the drop half a second before the next send.
        Thread.sleep(500);
        // every executor finds its session closed, then opens a connection of its own on the next send
        connector.sendMsg(new String[] {"a", "b", "c", "d"});
        assertArrayEquals(new String[] {"A", "B", "C", "D"}, connector.sendMsg(new String[] {"a", "b", "c", "d"}));
        connector.dispose();
    }
}
