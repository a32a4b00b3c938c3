package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

/**
 * 
 * For messages sent/received by JMS
 * with any Application Level Error
 *
 */
public class JMSMessagingException extends Exception {
    
    private static final long serialVersionUID = -2090356591284902816L;
    
    /**
     * The node model catches this for each row and records an empty response.
     */
    public JMSMessagingException(String message) {
            super(message);
        }
    
     public JMSMessagingException(Exception e, String message) {
        super(message, e);
    }
}
