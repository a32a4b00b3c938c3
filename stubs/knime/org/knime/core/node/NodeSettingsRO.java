// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** Settings to read; a missing key throws InvalidSettingsException. */
public interface NodeSettingsRO {

    String getString(String key) throws InvalidSettingsException;

    boolean getBoolean(String key) throws InvalidSettingsException;

    int getInt(String key) throws InvalidSettingsException;
}
