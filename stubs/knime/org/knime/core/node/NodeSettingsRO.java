// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** Settings to read; a missing key throws InvalidSettingsException. */
public interface NodeSettingsRO {

    String getString(String key) throws InvalidSettingsException;

    boolean getBoolean(String key) throws InvalidSettingsException;

    int getInt(String key) throws InvalidSettingsException;

    /** @return the password under the key, decrypted with the encryption key it was saved with */
    String getPassword(String key, String encryptionKey) throws InvalidSettingsException;
}
