// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

import java.util.Hashtable;

/** Where and as whom the next queue manager connects. */
public final class MQEnvironment {

    public static String hostname;

    public static int port;

    public static String channel;

    public static String userID;

    public static String password;

    public static Hashtable<String, Object> properties = new Hashtable<>();

    private MQEnvironment() {
    }
}
