// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;

/** A failed MQ call, with its completion and reason codes. */
public class MQException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int completionCode;

    public final int reasonCode;

    /**
     * The source argument is dropped in this stub; IBM MQ keeps it.
     */
    public MQException(final int completionCode, final int reasonCode, final Object source) {
        super("Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }

    static MQException failed(final int reasonCode, final Exception cause) {
        MQException e = new MQException(MQConstants.MQCC_FAILED, reasonCode, null);
        e.initCause(cause);
        return e;
    }
}
