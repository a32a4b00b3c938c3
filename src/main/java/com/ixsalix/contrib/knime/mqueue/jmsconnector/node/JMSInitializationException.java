/*
 * Checked exception built from either a wrapped cause or a bare message string.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

public class JMSInitializationException extends Exception {

    private static final long serialVersionUID = -4751757798062756981L;

    public JMSInitializationException(Exception e) {
        super(e);
    }

    public JMSInitializationException(String msg) {
        super(msg);
    }
}
