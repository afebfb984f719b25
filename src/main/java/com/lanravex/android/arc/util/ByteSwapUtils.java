/*
 * Reverses the byte order of 16-bit and 32-bit values, so 0x1234 becomes 0x3412.
 */
package com.lanravex.android.arc.util;

public class ByteSwapUtils {

	public static int reverseBytes(int value) {
		// Swaps the bytes in each half, then exchanges the halves: 0x11223344 becomes 0x44332211.
		// The mask keeps a negative low short from sign-filling the upper half.
		return (reverseBytes((short) value) << 16) | (reverseBytes((short) (value >> 16)) & 0xffff);
	}

	public static short reverseBytes(short value) {
		// The 0x00ff mask drops the sign bits that >> copies in for negative values.
		short firstByte = (short) (value >> 8 & 0x00ff);
		short lastByte = (short) (value << 8);
		return (short) (lastByte | firstByte);
	}
}
