// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.data.DataValue;

/** Selects a column of an input table by name. */
public class DialogComponentColumnNameSelection extends DialogComponent {

    @SafeVarargs
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
            final int specIndex, final Class<? extends DataValue>... classFilter) {
        super(model, label);
    }
}
