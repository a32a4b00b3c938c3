// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;

/** A boolean setting. */
public class SettingsModelBoolean extends SettingsModel {

    public SettingsModelBoolean(final String key, final boolean defaultValue) {
        super(key, defaultValue);
    }

    public boolean getBooleanValue() {
        return (Boolean) getValue();
    }

    @Override
    protected Object read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getBoolean(getKey());
    }
}
