package com.ixsalix.contrib.knime.mqueue.wsmq.node;

/**
 * 
 * For errors talking with WebSphere MQ,
 * tagged with a code of WebSphereMQClientErrorConstants
 *
 */
public class WebSphereMQClientException extends Exception {

    private static final long serialVersionUID = 4218736014329187263L;

    public WebSphereMQClientException(String message, Exception e, String errorCode) {
        super("[" + errorCode + "] " + message, e);
    }
}
