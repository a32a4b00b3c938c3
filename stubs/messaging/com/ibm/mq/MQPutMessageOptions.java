// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

/** Options of a put; the defaults are all that is used. */
public class MQPutMessageOptions {
}
