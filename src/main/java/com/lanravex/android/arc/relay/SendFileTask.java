package com.lanravex.android.arc.relay;

import android.os.Message;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.core.protocol.MessageHeader;
import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.core.protocol.ResponseHeader;
import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Relay session that sends one file from savePath once the peer's type 16 info message is agreed
 * to.
 */
public class SendFileTask extends RelaySession {
	
	FileInputStream inputStream;
	String savePath;
	
	public SendFileTask(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params, String savePath) {
		super(app, parent, guid, params);
		
		this.savePath = savePath;
	}
	
	private void sendFile(MessageHeader header) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(readBuffer);
		((Buffer) buf).position(PacketCodec.MESSAGE_HEADER_SIZE);
		byte rdataBInherit = buf.get();
		byte rdataBUpload = buf.get();
		byte rdataBCompress = buf.get();
		// Same layout as on receive: three flag bytes at offset 16, then a 520-byte name field.
		byte[] rdataSzFileName = new byte[520];
		buf.get(rdataSzFileName);
		String fileName = new String(rdataSzFileName).trim();
		
		AppLog.debug(tag, ">>>>>>>>>>>>>>> read rdataBInherit:" + rdataBInherit);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> read rdataBUpload:" + rdataBUpload);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> read rdataBCompress:" + rdataBCompress);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> read rdataSzFileName:" + fileName);
		
		// Unlike receiving, the user is told before the info is echoed back and before the file is
		// opened.
		if (waitForAgreement(hashCode(), 5, fileName)) {
			Message msg = app.getHandler().obtainMessage(8);
            ParcelMessage newMsg = new ParcelMessage();
			newMsg.setOutgoing(false);
			newMsg.setMessageId(String.format(app.getString(StringResources.transfer_send_file_name), fileName));
			newMsg.setSenderName(newMsg.getMessageId());
			newMsg.setBody(String.format(app.getString(StringResources.transfer_send_file_location), savePath + File.separator + fileName));
			msg.obj = newMsg;
			msg.sendToTarget();
			
			loadWriteBuffer();
			((Buffer) writeBuffer).position(PacketCodec.MESSAGE_HEADER_SIZE);
			writeBuffer.put(rdataBInherit);
			writeBuffer.put(rdataBUpload);
			writeBuffer.put(rdataBCompress);
			writeBuffer.put(rdataSzFileName);
			int _length = writeBuffer.position();
			byte[] _buffer = writeBuffer.array();
			
			// Echoes the 539-byte info message unchanged as type 16.
			PacketCodec.writeHeader(writeBuffer, _buffer, _length, (byte) 16);
			output.write(_buffer, 0, _length);
			
			input.readFully(readBuffer, 0, PacketCodec.MESSAGE_HEADER_SIZE);
			MessageHeader fh = PacketCodec.parseMessageHeader(readBuffer);
			AppLog.debug(tag, ">>>>>>>>>>>>>>> relay read " + fh.toString());
			
			if (fh.dataLength > 0) input.readFully(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, fh.dataLength);
			
			byte[] buffer = new byte[8192];
			// The name comes from the peer, so resolveInBase keeps the source inside savePath.
			inputStream = new FileInputStream(resolveInBase(savePath, fileName));
			int sentLength;
			// Raw file bytes follow with no length prefix, so the peer must treat end of stream as
			// end of file.
			while ((sentLength = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, sentLength);
			}
		} else {
			AppLog.debug(tag, "file agrement failed!! closing...");
		}
	}
	
	/**
	 * Same containment rule as on receive: the canonical target must start with the canonical base
	 * plus a separator.
	 */
	private static File resolveInBase(String base, String name) throws IOException {
		String basePath = new File(base + File.separator).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File target = new File(base + File.separator + name).getCanonicalFile();
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("file name outside of source directory: " + name);
		}
		return target;
	}
	
	private void readRegistration() throws IOException {
		input.readFully(readBuffer, 0, PacketCodec.RESPONSE_HEADER_SIZE);
		ResponseHeader res = PacketCodec.parseResponseHeader(readBuffer);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> readRegInfo read " + res.toString());
		if (res.dataLength > 0) input.readFully(readBuffer, PacketCodec.RESPONSE_HEADER_SIZE, res.dataLength);
	}
	
	@Override
	public void close() {
		super.close();
		
		try {
			// Closes the file that sendFile may have left open when it returned or threw.
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
		}
	}
	
	@Override
	protected void serve() {
		try {
			sendRegistration();
			readRegistration();
			input.readFully(readBuffer, 0, PacketCodec.MESSAGE_HEADER_SIZE);
			MessageHeader header = PacketCodec.parseMessageHeader(readBuffer);
			AppLog.debug(tag, ">>>>>>>>>>>>>>> relay read " + header.toString());
			if (header.dataLength > 0) input.readFully(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, header.dataLength);
			
			switch(header.type) {
			case 16:
				AppLog.debug(tag, ">>>>>>>>>>>>>>> commandFtcFileTransInfo");
				sendFile(header);
				break;
			}
			
		} catch (Exception e) {
			AppLog.error(tag, e);
		}
	}
	
	protected void sendRegistration() throws IOException {
		loadWriteBuffer();
		
		((Buffer) writeBuffer).position(PacketCodec.RESPONSE_HEADER_SIZE);
		writeBuffer.put(PacketCodec.encode(guid.toUpperCase().replaceAll("-", "").getBytes()));
		int _length = writeBuffer.position();
		byte[] _buffer = writeBuffer.array();
		
		PacketCodec.writeHeader(writeBuffer, _buffer, _length, (byte) -15);
		output.write(_buffer, 0, _length);
	}
}
