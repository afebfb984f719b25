package com.lanravex.android.arc.core.protocol;

/**
 * A parsed 16-byte message header: the type and the length of the payload after it.
 */
public class MessageHeader {

    public final byte type;
    public final int dataLength;

    public MessageHeader(byte type, int dataLength) {
        this.type = type;
        this.dataLength = dataLength;
    }

    @Override
    public String toString() {
        return "MessageHeader[type=" + type + ", dataLength=" + dataLength + "]";
    }
}
