// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** A row of a table: its key and its cells. */
public interface DataRow {

    RowKey getKey();

    int getNumCells();

    DataCell getCell(int index);
}
