// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** A password setting, saved encrypted with the encryption key. */
public final class SettingsModelPassword extends SettingsModelString {

    private final String encryptionKey;

    public SettingsModelPassword(final String key, final String encryptionKey, final String defaultValue) {
        super(key, defaultValue);
        this.encryptionKey = encryptionKey;
    }

    @Override
    protected Object read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getPassword(getKey(), encryptionKey);
    }

    @Override
    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addPassword(getKey(), encryptionKey, getStringValue());
    }
}
