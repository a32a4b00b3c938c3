// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** The kind of value a cell holds. */
public interface DataValue {
}
