// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/** Collects rows; once closed it gives them as a table. */
public class BufferedDataContainer {

    private final DataTableSpec spec;

    private final List<DataRow> rows = new ArrayList<>();

    private BufferedDataTable table;

    BufferedDataContainer(final DataTableSpec spec) {
        this.spec = spec;
    }

    public void addRowToTable(final DataRow row) {
        rows.add(row);
    }

    public void close() {
        table = new BufferedDataTable(spec, rows);
    }

    public BufferedDataTable getTable() {
        return table;
    }
}
