// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** The name and type of a column. */
public final class DataColumnSpec {

    private final String name;

    private final DataType type;

    DataColumnSpec(final String name, final DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}
