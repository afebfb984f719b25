package com.lanravex.android.arc.util;

/**
 * 바이트와 다른 자료형간의 변환을 위한 유틸리티 함수들.
 */
public final class ByteUtils {
	/** Converts a boolean to a byte. */
	public static byte toByte(boolean x) {
		return x ? (byte) 1 : (byte) 0;
	}

	/** Returns a byte from an array (does array bounds checking). */
	public static final byte byteAt(byte[] b, int off) {
		return b[off];
	}

	/** returns a hex-digit's value (does range checking). */
	public static int hexDigitValue(char c) {
		int x = 0;

		if (c >= '0' && c <= '9')
			x = c - '0';
		else if (c >= 'A' && c <= 'F')
			x = c - 'A' + 10;
		else if (c >= 'a' && c <= 'f')
			x = c - 'a' + 10;
		else
			throw new IllegalArgumentException("invalid hex digit '" + c + "'");

		return x;
	}

	final static public String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer(2 * b.length);
		for (int i = 0; i < b.length; i++) {
			// Pads single-digit values, e.g. {0x0f, 0xa0} gives "0fa0".
			if ((b[i] & 0xFF) < 16) {
				buffer.append("0");
			}
			buffer.append(Long.toString(b[i] & 0xFF, 16));
		}
		return buffer.toString();
	}

	/**
	 * Only the value 1 is true; 2 or -1 give false.
	 */
	public static boolean toBoolean(byte b) {
		if (b == 1)
			return true;
		else
			return false;
	}

	/** Converts hexadecimal digits to a byte array. */
	public static byte[] fromHexString(String s) {
		int numDigits = s.length();
		byte[] bytes = new byte[(numDigits + 1) / 2];

		int byteIndex = 0;
		int digitIndex = 0;

		// An odd-length string takes its first digit alone as the low nibble, e.g. "abc" gives
		// {0x0a, 0xbc}.
		if (numDigits % 2 == 1)
			bytes[byteIndex++] = (byte) hexDigitValue(s.charAt(digitIndex++));

		while (digitIndex < numDigits) {
			int highVal = hexDigitValue(s.charAt(digitIndex++));
			int lowVal = hexDigitValue(s.charAt(digitIndex++));
			bytes[byteIndex++] = (byte) ((highVal << 4) | lowVal);
		}

		return bytes;
	}

	public static final byte[] copyOfRange(byte[] data, int from, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, from, result, 0, length);
		return result;
	}

	// --- Integers --------------------

	// ---- int <-> bytes ----------

	public static final short readShort(byte[] data, int offset) {	
		// Big-endian; the result is signed, e.g. {0xff, 0xfe} gives -2.
		return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	/** Does byte array bounds checking. */
	public static final byte[] writeInt(final byte[] bytes, int offset,
			final int val) {

		// Big-endian, matching readInt, e.g. 0x01020304 is written as 01 02 03 04.
		bytes[offset] = (byte) ((val >>> 24) & 0xFF);
		bytes[offset + 1] = (byte) ((val >>> 16) & 0xFF);
		bytes[offset + 2] = (byte) ((val >>> 8) & 0xFF);
		bytes[offset + 3] = (byte) (val & 0xFF);

		return bytes;
	}

	/* A 4-byte array as network byteorder (big-endian). */
	public static final int readInt(final byte[] bytes, final int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8)
				| ((bytes[offset + 3] & 0xFF));
	}
}
