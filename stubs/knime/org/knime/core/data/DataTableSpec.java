// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** The columns of a table. */
public final class DataTableSpec {

    private final DataColumnSpec[] columns;

    public DataTableSpec(final DataColumnSpec... columns) {
        this.columns = columns.clone();
    }

    /** @return the index of the column with this name, or -1 when there is none */
    public int findColumnIndex(final String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
