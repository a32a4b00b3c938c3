// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

import java.util.HashMap;
import java.util.Map;

/** A key to value store of a node's settings. */
public class NodeSettings implements NodeSettingsRO, NodeSettingsWO {

    private final Map<String, String> values = new HashMap<>();

    @Override
    public void addString(final String key, final String value) {
        values.put(key, value);
    }

    @Override
    public String getString(final String key) throws InvalidSettingsException {
        if (!values.containsKey(key)) {
            throw new InvalidSettingsException("No setting for key \"" + key + "\"");
        }
        return values.get(key);
    }

    @Override
    public boolean getBoolean(final String key) throws InvalidSettingsException {
        return Boolean.parseBoolean(getString(key));
    }

    @Override
    public int getInt(final String key) throws InvalidSettingsException {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            throw new InvalidSettingsException("Setting \"" + key + "\" is not a number");
        }
    }
}
