// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** An execution that the user canceled. */
public class CanceledExecutionException extends Exception {

    private static final long serialVersionUID = 1L;
}
