/*
 * Helpers for the node tests: a free local port for a test broker, and a node run whose output
 * rows are flattened to one string each.
 */
package com.ixsalix.contrib.knime.mqueue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeRunner;

/** What the node tests share. */
public final class NodeTests {

    private NodeTests() {
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; try-with-resources closes the socket before
        // returning, so a broker can then bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** @return "message=Response" for each row the model outputs */
    public static List<String> execute(NodeModel model, String... messages) throws Exception {
        List<String> rows = new ArrayList<>();
        for (DataRow row : NodeRunner.execute(model, List.of(messages))) {
            // Cell 0 holds the message and cell 1 the response, so an empty response reads as
            // "a=".
            rows.add(row.getCell(0) + "=" + row.getCell(1));
        }
        return rows;
    }
}
