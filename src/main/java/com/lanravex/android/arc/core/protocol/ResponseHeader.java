package com.lanravex.android.arc.core.protocol;

/**
 * A parsed 10-byte header of the relay's reply to a registration: the type and the length of the
 * payload after it.
 */
public class ResponseHeader {

    public final byte type;
    public final int dataLength;

    public ResponseHeader(byte type, int dataLength) {
        this.type = type;
        this.dataLength = dataLength;
    }

    @Override
    public String toString() {
        return "ResponseHeader[type=" + type + ", dataLength=" + dataLength + "]";
    }
}
