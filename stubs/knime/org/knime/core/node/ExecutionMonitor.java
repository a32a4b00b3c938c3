// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** Progress of an execution; nothing shows it and nothing cancels it here. */
public class ExecutionMonitor {

    public void setMessage(final String message) {
    }

    public void setProgress(final double progress, final String message) {
    }

    public void checkCanceled() throws CanceledExecutionException {
    }
}
