/*
 * Tests the WebSphere MQ connector node against an embedded ActiveMQ broker, started once for the
 * class, whose responder answers requests on MQ.REQUESTS with the text in upper case, as the
 * assertions expect. Each test configures a fresh model through NodeRunner, so the settings pass
 * through the dialog first, then executes it on a table of messages. The MQ client classes are
 * loaded from target/test-classes through the classpath setting.
 */
package com.ixsalix.contrib.knime.mqueue.wsmq.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.xeustechnologies.jcl.JarClassLoader;

import com.ibm.mq.MQEnvironment;
import com.ixsalix.contrib.knime.mqueue.NodeTests;

import responder.Responder;

class WebSphereMQConnectorNodeModelTest {

    /**
     * Only the factory is shared; each test creates its own model from it.
     */
    private static final WebSphereMQConnectorNodeFactory FACTORY = new WebSphereMQConnectorNodeFactory();

    private static int port;

    private static BrokerService broker;

    @BeforeAll
    static void startResponder() throws Exception {
        port = NodeTests.freePort();
        broker = Responder.start(port, "MQ.REQUESTS");
    }

    @AfterAll
    static void stopResponder() throws Exception {
        broker.stop();
    }

    private static Properties settings() {
        Properties settings = new Properties();
        settings.setProperty("mq.host", "127.0.0.1");
        settings.setProperty("mq.port", String.valueOf(port));
        settings.setProperty("mq.destination", "MQ.REQUESTS");
        settings.setProperty("mq.replyto.queue", "MQ.REPLIES");
        settings.setProperty("mq.clasapath", "target/test-classes");
        return settings;
    }

    private static WebSphereMQConnectorNodeModel configured(Properties settings) throws InvalidSettingsException {
        WebSphereMQConnectorNodeModel model = FACTORY.createNodeModel();
        NodeRunner.configure(FACTORY, model, settings);
        return model;
    }

    @Test
    void eachMessageGetsItsReply() throws Exception {
        WebSphereMQConnectorNodeModel model = configured(settings());
        assertEquals(List.of("first=FIRST", "second=SECOND"), NodeTests.execute(model, "first", "second"));
        // MQQueueManager must have come through the JarClassLoader built from the classpath
        // setting.
        assertTrue(((JarClassLoader) Thread.currentThread().getContextClassLoader()).getLoadedResources()
                .containsKey("com/ibm/mq/MQQueueManager.class"));
    }

    @Test
    void passwordIsSavedEncryptedAndReachesTheClientOnceLoadedAgain() throws Exception {
        Properties settings = settings();
        settings.setProperty("mq.password", "s3cret");
        NodeSettings saved = new NodeSettings();
        // The password is read back from the saved settings, where it must not appear in plain
        // text.
        configured(settings).saveSettingsTo(saved);
        assertFalse(saved.getString("mq.password").contains("s3cret"));
        WebSphereMQConnectorNodeModel model = FACTORY.createNodeModel();
        model.validateSettings(saved);
        model.loadValidatedSettingsFrom(saved);
        NodeTests.execute(model, "x");
        // MQEnvironment.password is static, so the loaded password reaches the client only once
        // the model executes.
        assertEquals("s3cret", MQEnvironment.password);
    }

    @Test
    void settingsLoadedLaterAreUsedOnTheNextExecution() throws Exception {
        Properties wrongPort = settings();
        // Nobody listens on a freshly freed port; the execution still returns one row per message,
        // with an empty response for each.
        wrongPort.setProperty("mq.port", String.valueOf(NodeTests.freePort()));
        WebSphereMQConnectorNodeModel model = configured(wrongPort);
        assertEquals(List.of("a=", "b="), NodeTests.execute(model, "a", "b"));
        // Configuring the same model again must replace its settings, so the next execution
        // reaches the broker.
        NodeRunner.configure(FACTORY, model, settings());
        assertEquals(List.of("a=A", "b=B"), NodeTests.execute(model, "a", "b"));
    }

    @Test
    void unansweredMessageGivesEmptyResponseWithinTheTimeout() throws Exception {
        Properties settings = settings();
        settings.setProperty("mq.destination", "MQ.NOBODY");
        // Timeout in milliseconds; an unanswered message then gives an empty response instead of
        // failing the run.
        settings.setProperty("mq.timeout", "700");
        WebSphereMQConnectorNodeModel model = configured(settings);
        long start = System.currentTimeMillis();
        assertEquals(List.of("anyone?="), NodeTests.execute(model, "anyone?"));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed >= 700 && elapsed < 5000, "waited " + elapsed + " ms");
    }

    @Test
    void missingMessageColumnFailsTheExecution() throws Exception {
        Properties settings = settings();
        settings.setProperty("message_col_name", "text");
        WebSphereMQConnectorNodeModel model = configured(settings);
        // Configuring with the missing column succeeds; only the execution, which looks the column
        // up in the input table, throws.
        assertThrows(InvalidSettingsException.class, () -> NodeTests.execute(model, "x"));
    }

    @Test
    void emptyChannelIsRefused() {
        Properties settings = settings();
        settings.setProperty("mq.channel", "");
        // An empty channel is refused while the settings are configured.
        assertThrows(InvalidSettingsException.class, () -> configured(settings));
    }
}
