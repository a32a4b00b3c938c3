// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/** A message: its descriptor fields and its data, written and then read in order. */
public class MQMessage {

    public String format;

    public int expiry = -1;

    public String replyToQueueName;

    public String replyToQueueManagerName;

    public byte[] messageId;

    public byte[] correlationId;

    public int characterSet;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private byte[] data;

    private int position;

    public void write(final byte[] bytes) throws IOException {
        written.write(bytes);
    }

    /** @return the bytes of data still to be read */
    public int getDataLength() throws IOException {
        return data().length - position;
    }

    public void readFully(final byte[] bytes, final int offset, final int length) throws IOException {
        if (length > getDataLength()) {
            throw new EOFException();
        }
        System.arraycopy(data(), position, bytes, offset, length);
        position += length;
    }

    byte[] data() {
        return data != null ? data : written.toByteArray();
    }

    void setData(final byte[] bytes) {
        data = bytes;
        position = 0;
    }
}
