// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A key to value store of a node's settings, each value as the settings file holds it: a password encrypted. */
public class NodeSettings implements NodeSettingsRO, NodeSettingsWO {

    private static final int IV_LENGTH = 12;

    private final Map<String, String> values = new HashMap<>();

    /** the keys whose values are encrypted passwords */
    private final Set<String> passwords = new HashSet<>();

    @Override
    public void addString(final String key, final String value) {
        values.put(key, value);
        passwords.remove(key);
    }

    @Override
    public void addPassword(final String key, final String encryptionKey, final String value) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, encryptionKey, iv)
                    .doFinal(value.getBytes(StandardCharsets.UTF_8));
            values.put(key, Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        passwords.add(key);
    }

    @Override
    public String getString(final String key) throws InvalidSettingsException {
        if (!values.containsKey(key)) {
            throw new InvalidSettingsException("No setting for key \"" + key + "\"");
        }
        return values.get(key);
    }

    @Override
    public String getPassword(final String key, final String encryptionKey) throws InvalidSettingsException {
        String value = getString(key);
        if (!passwords.contains(key)) {
            // a string entry: typed in, or saved before the setting was a password
            return value;
        }
        byte[] data = Base64.getDecoder().decode(value);
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, encryptionKey, Arrays.copyOf(data, IV_LENGTH))
                    .doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new InvalidSettingsException("Password \"" + key + "\" cannot be decrypted");
        }
    }

    @Override
    public boolean getBoolean(final String key) throws InvalidSettingsException {
        // Every value here is a string, so any value other than "true", ignoring case, reads as
        // false; KNIME's settings keep typed entries and refuse to read a string entry as a
        // boolean.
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

    /** AES-GCM with a key of the SHA-256 digest of the encryption key */
    private static Cipher cipher(final int mode, final String encryptionKey, final byte[] iv)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
