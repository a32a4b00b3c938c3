// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;

/** An integer setting. */
public class SettingsModelInteger extends SettingsModel {

    public SettingsModelInteger(final String key, final int defaultValue) {
        super(key, defaultValue);
    }

    public int getIntValue() {
        return (Integer) getValue();
    }

    @Override
    protected Object read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getInt(getKey());
    }
}
