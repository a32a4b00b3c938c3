// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** The type of a column: the class of its cells. */
public final class DataType {

    private final Class<? extends DataCell> cellClass;

    private DataType(final Class<? extends DataCell> cellClass) {
        this.cellClass = cellClass;
    }

    /**
     * A new, unequal instance each call here; KNIME gives equal types for one cell class.
     */
    public static DataType getType(final Class<? extends DataCell> cellClass) {
        return new DataType(cellClass);
    }
}
