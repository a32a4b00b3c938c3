// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.RowKey;

/** A row holding its cells in an array. */
public final class DefaultRow implements DataRow {

    private final RowKey key;

    private final DataCell[] cells;

    public DefaultRow(final RowKey key, final DataCell... cells) {
        this.key = key;
        this.cells = cells.clone();
    }

    @Override
    public RowKey getKey() {
        return key;
    }

    @Override
    public int getNumCells() {
        return cells.length;
    }

    @Override
    public DataCell getCell(final int index) {
        return cells[index];
    }
}
