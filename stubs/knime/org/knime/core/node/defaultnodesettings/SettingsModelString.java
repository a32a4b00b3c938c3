// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;

/** A string setting. */
public class SettingsModelString extends SettingsModel {

    public SettingsModelString(final String key, final String defaultValue) {
        super(key, defaultValue);
    }

    public String getStringValue() {
        return (String) getValue();
    }

    public void setStringValue(final String value) {
        setValue(value);
    }

    @Override
    protected Object read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getString(getKey());
    }
}
