// Stand-in for IBM MQ classes for Java (only the members the WebSphere MQ Connector calls), handing the
// queueing on to the ActiveMQ broker of the messaging stand-in. No part of the plug-in.
package com.ibm.mq.headers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

/** Character sets by their coded character set ID; the stand-in hands out only 1208, UTF-8. */
public final class CCSID {

    private CCSID() {
    }

    public static CharsetDecoder getDecoder(final int ccsid) throws UnsupportedEncodingException {
        if (ccsid != 1208) {
            throw new UnsupportedEncodingException("CCSID " + ccsid);
        }
        return StandardCharsets.UTF_8.newDecoder();
    }
}
