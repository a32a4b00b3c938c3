// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** The key of a row. */
public final class RowKey {

    /**
     * No equals here; KNIME keys of one string are equal.
     */
    private final String key;

    public RowKey(final String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
