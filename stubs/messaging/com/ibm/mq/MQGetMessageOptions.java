// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

/** Options of a get. */
public class MQGetMessageOptions {

    public int options;

    public int waitInterval;

    /**
     * All zero in this stub; IBM MQ defaults to matching message and correlation ID.
     */
    public int matchOptions;
}
