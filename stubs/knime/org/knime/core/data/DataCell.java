// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** One cell of a row; its string form is its value. */
public abstract class DataCell {

    @Override
    public abstract String toString();
}
