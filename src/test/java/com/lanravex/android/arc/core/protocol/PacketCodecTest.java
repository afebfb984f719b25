package com.lanravex.android.arc.core.protocol;

import static org.junit.Assert.assertEquals;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	/** A registration as the tasks write it: the encoded guid after the 10-byte header. */
	@Test
	public void registrationRoundTripsInBothByteOrders() {
		for (ByteOrder order : new ByteOrder[] {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN}) {
			ByteBuffer writeBuffer = ByteBuffer.allocate(1024).order(order);
			byte[] ebl = PacketCodec.encode("AB12CD".getBytes());
			((Buffer) writeBuffer).position(10);
			writeBuffer.put(ebl);
			int length = writeBuffer.position();
			PacketCodec.writeHeader(writeBuffer, writeBuffer.array(), length, (byte) -15);

			ResponseHeader h = PacketCodec.parseResponseHeader(writeBuffer.array());
			assertEquals(-15, h.type);
			assertEquals(7, h.dataLength);
			assertEquals(length, 10 + h.dataLength);
			assertEquals("AB12CD", PacketCodec.decode(writeBuffer.array(), 10, 10 + h.dataLength));
		}
	}

	/** The file-info message: three flags at 16, the 520-byte name after them, 539 in all. */
	@Test
	public void fileInfoMessageKeepsTheTaskOffsets() {
		ByteBuffer writeBuffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) writeBuffer).position(16);
		writeBuffer.put((byte) 0).put((byte) 1).put((byte) 0);
		byte[] name = new byte[520];
		System.arraycopy("report.txt".getBytes(), 0, name, 0, 10);
		writeBuffer.put(name);
		int length = writeBuffer.position();
		PacketCodec.writeHeader(writeBuffer, writeBuffer.array(), length, (byte) 16);

		MessageHeader h = PacketCodec.parseMessageHeader(writeBuffer.array());
		assertEquals(539, length);
		assertEquals(16, h.type);
		assertEquals(523, h.dataLength);
		assertEquals(1, writeBuffer.array()[17]);
		assertEquals("report.txt", new String(writeBuffer.array(), 19, 520).trim());
	}

	@Test
	public void headerSaysItsByteOrder() {
		byte[] packet = new byte[16 + 4];
		ByteBuffer big = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN);
		big.putInt(16, 1000);
		PacketCodec.writeHeader(big, packet, packet.length, (byte) 31);

		assertEquals(ByteOrder.BIG_ENDIAN, PacketCodec.orderOf(packet));
		assertEquals(4, PacketCodec.parseMessageHeader(packet).dataLength);
		assertEquals(1000, ByteBuffer.wrap(packet).order(PacketCodec.orderOf(packet)).getInt(16));
	}
}
