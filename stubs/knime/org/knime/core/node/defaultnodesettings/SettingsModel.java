// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** One setting under its key: its value, an enabled flag, and listeners told of each change. */
public abstract class SettingsModel {

    private final String key;

    private Object value;

    private boolean enabled = true;

    private final List<ChangeListener> listeners = new ArrayList<>();

    protected SettingsModel(final String key, final Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    protected Object getValue() {
        return value;
    }

    protected void setValue(final Object newValue) {
        if (Objects.equals(value, newValue)) {
            return;
        }
        value = newValue;
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    /** @return the value stored under the key in these settings */
    protected abstract Object read(NodeSettingsRO settings) throws InvalidSettingsException;

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void addChangeListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(key, value == null ? null : value.toString());
    }

    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        setValue(read(settings));
    }

    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        read(settings);
    }
}
