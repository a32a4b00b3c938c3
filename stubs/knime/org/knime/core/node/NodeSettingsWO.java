// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** Settings to write. */
public interface NodeSettingsWO {

    void addString(String key, String value);

    /** Stores the password encrypted with the encryption key, as it is written to the settings file. */
    void addPassword(String key, String encryptionKey, String value);
}
