package com.lanravex.android.arc.core.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The relay's packet framing. Every packet starts with a header that holds, in its first six
 * bytes, a byte-order mark ('L' little-endian or 'B' big-endian), the type, and the total length
 * of the packet (header included) as an int in that byte order. The rest of the header is zero.
 * Registration packets (negative types) and the relay's replies to them have a 10-byte header;
 * every other message has a 16-byte header, so its payload starts at offset 16.
 */
public final class PacketCodec {

    public static final int RESPONSE_HEADER_SIZE = 10;
    public static final int MESSAGE_HEADER_SIZE = 16;

    static final byte ORDER_LITTLE = 'L';
    static final byte ORDER_BIG = 'B';

    private PacketCodec() {
    }

    /**
     * Writes the header for a packet of length bytes (header included) into the front of array,
     * in the byte order of buf.
     */
    public static void writeHeader(ByteBuffer buf, byte[] array, int length, byte type) {
        ByteBuffer header = ByteBuffer.wrap(array).order(buf.order());
        header.put(0, buf.order() == ByteOrder.LITTLE_ENDIAN ? ORDER_LITTLE : ORDER_BIG);
        header.put(1, type);
        header.putInt(2, length);
    }

    /** The byte order a header was written in, from its mark. */
    public static ByteOrder orderOf(byte[] header) {
        return header[0] == ORDER_BIG ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    /** The total packet length a header holds. */
    public static int totalLength(byte[] header) {
        return ByteBuffer.wrap(header).order(orderOf(header)).getInt(2);
    }

    public static MessageHeader parseMessageHeader(byte[] header) {
        return new MessageHeader(header[1], totalLength(header) - MESSAGE_HEADER_SIZE);
    }

    public static ResponseHeader parseResponseHeader(byte[] header) {
        return new ResponseHeader(header[1], totalLength(header) - RESPONSE_HEADER_SIZE);
    }

    /**
     * A text field on the wire: its bytes followed by one NUL byte.
     */
    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length + 1];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }

    /**
     * The text of a field written by encode, starting at offset and ending at its NUL or at end.
     */
    public static String decode(byte[] data, int offset, int end) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = offset; i < end && data[i] != 0; i++) {
            out.write(data[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
