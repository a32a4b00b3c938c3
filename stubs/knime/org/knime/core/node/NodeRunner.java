// A short runner doing KNIME Analytics Platform's part for one node, outside KNIME: it is no part of the plug-in.
package org.knime.core.node;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;

/**
 * Runs a node the way KNIME does: its dialog loads the settings and saves them, the model validates and
 * loads what the dialog saved, then executes on a table of one string column "message".
 * <p>
 * Usage: NodeRunner FACTORY_CLASS SETTINGS_FILE MESSAGES_FILE, where the settings file holds key=value
 * lines under the keys the node's dialog saves and the messages file one message a line.
 */
public final class NodeRunner {

    private NodeRunner() {
    }

    /** Hands the settings through the factory's dialog to the model. */
    public static void configure(final NodeFactory<?> factory, final NodeModel model, final Properties values)
            throws InvalidSettingsException {
        NodeSettings settings = new NodeSettings();
        for (String key : values.stringPropertyNames()) {
            settings.addString(key, values.getProperty(key));
        }
        NodeDialogPane dialog = factory.createNodeDialogPane();
        dialog.loadSettingsFrom(settings);
        NodeSettings saved = new NodeSettings();
        dialog.saveSettingsTo(saved);
        model.validateSettings(saved);
        model.loadValidatedSettingsFrom(saved);
    }

    /** Executes the model on a table of the messages, one a row. */
    public static BufferedDataTable execute(final NodeModel model, final List<String> messages) throws Exception {
        ExecutionContext exec = new ExecutionContext();
        BufferedDataContainer input = exec.createDataContainer(
                new DataTableSpec(new DataColumnSpecCreator("message", StringCell.TYPE).createSpec()));
        int i = 0;
        for (String message : messages) {
            input.addRowToTable(new DefaultRow(new RowKey("Row " + i++), new StringCell(message)));
        }
        input.close();
        return model.execute(new BufferedDataTable[]{input.getTable()}, exec)[0];
    }

    public static void main(final String[] args) {
        try {
            NodeFactory<?> factory = (NodeFactory<?>) Class.forName(args[0]).getDeclaredConstructor().newInstance();
            NodeModel model = factory.createNodeModel();
            Properties values = new Properties();
            try (Reader reader = Files.newBufferedReader(Path.of(args[1]))) {
                values.load(reader);
            }
            configure(factory, model, values);
            for (DataRow row : execute(model, Files.readAllLines(Path.of(args[2])))) {
                StringBuilder line = new StringBuilder(row.getKey().toString());
                for (int c = 0; c < row.getNumCells(); c++) {
                    line.append('\t').append(row.getCell(c));
                }
                System.out.println(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // the nodes keep their connections open until KNIME ends
        System.exit(0);
    }
}
