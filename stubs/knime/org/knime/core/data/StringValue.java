// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.data;

/** A cell holding a string. */
public interface StringValue extends DataValue {

    String getStringValue();
}
