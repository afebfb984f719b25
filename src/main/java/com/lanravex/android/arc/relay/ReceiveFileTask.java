package com.lanravex.android.arc.relay;

import android.os.Environment;
import android.os.Message;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.core.protocol.MessageHeader;
import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.core.protocol.ResponseHeader;
import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Relay session that receives one file: it registers, reads a type 16 info message, waits for
 * agreement, echoes the info back, then writes every remaining byte of the stream into a file.
 */
public class ReceiveFileTask extends RelaySession {
	
	FileOutputStream outputStream;
	String savePath;
	
	public ReceiveFileTask(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params, String savePath) {
		super(app, parent, guid, params);
		
		this.savePath = savePath;
	}
	
	private void receiveFile(MessageHeader header) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(readBuffer);
		((Buffer) buf).position(PacketCodec.MESSAGE_HEADER_SIZE);
		byte rdataBInherit = buf.get();
		byte rdataBUpload = buf.get();
		byte rdataBCompress = buf.get();
		byte[] rdataSzFileName = new byte[520];
		buf.get(rdataSzFileName);
		// trim() drops the padding around the name, because it strips every char up to U+0020,
		// which includes NUL.
		String fileName = new String(rdataSzFileName).trim();
		
		AppLog.debug(tag, ">>>>>>>>>>>>>>> relay rdataBInherit:" + rdataBInherit);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> relay rdataBUpload:" + rdataBUpload);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> relay rdataBCompress:" + rdataBCompress);
		AppLog.debug(tag, ">>>>>>>>>>>>>>> relay rdataSzFileName:" + fileName);
		
		// On false nothing is sent back and no file is created.
		if (waitForAgreement(hashCode(), 4, fileName)) {
			loadWriteBuffer();
			((Buffer) writeBuffer).position(PacketCodec.MESSAGE_HEADER_SIZE);
			writeBuffer.put(rdataBInherit);
			writeBuffer.put(rdataBUpload);
			writeBuffer.put(rdataBCompress);
			writeBuffer.put(rdataSzFileName);
			// This is 16 + 3 + 520 = 539, the total length that writeHeader puts into the header.
			int _length = writeBuffer.position();
			byte[] _buffer = writeBuffer.array();
			
			PacketCodec.writeHeader(writeBuffer, _buffer, _length, (byte) 16);
			output.write(_buffer, 0, _length);
			
			input.readFully(readBuffer, 0, PacketCodec.MESSAGE_HEADER_SIZE);
			MessageHeader fh = PacketCodec.parseMessageHeader(readBuffer);
			AppLog.debug(tag, ">>>>>>>>>>>>>>> relay read " + fh.toString());
			
			if (fh.dataLength > 0) input.readFully(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, fh.dataLength);
			
            int receivedLength = 0;
            byte[] buffer = new byte[8192];
            String localPath = savePath;
            // paths starting with "DesktopDir" are mapped into the public downloads directory
            if (savePath.startsWith("DesktopDir")) {
            	File downPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            	if (!downPath.exists()) {
            		downPath.mkdirs();
            	}
            	// For example, "DesktopDir/photos" becomes "<downloads>/photos". Plain
            	// "DesktopDir" maps to the downloads directory itself, which already exists, so no
            	// second mkdirs is needed.
            	localPath = downPath.getPath() + localPath.substring("DesktopDir".length(), localPath.length());
            	if (!savePath.equals("DesktopDir")) {
            		File newDownPath = new File(localPath);
                	if (!newDownPath.exists()) {
                		newDownPath.mkdirs();
                	}
            	}
            	// resolveInBase refuses names like "../x" that would land outside localPath.
            	outputStream = new FileOutputStream(resolveInBase(localPath, fileName));
            } else {
            	outputStream = new FileOutputStream(resolveInBase(localPath, fileName));
            }
            // The file ends only when the peer closes the stream, and no byte count is checked.
            while ((receivedLength = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, receivedLength);
            }
            
            AppLog.debug(tag, "path[" + localPath + "]");
            Message msg = app.getHandler().obtainMessage(8);
            ParcelMessage newMsg = new ParcelMessage();
            if (savePath.startsWith("DesktopDir")) {
            	newMsg.setPeerName(localPath + File.separator + fileName);
            }
            // The stream is closed before the message is sent, so the file is complete when the
            // handler sees it. Nulling the field keeps close() from closing it a second time.
            if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			newMsg.setOutgoing(true);
			newMsg.setMessageId(String.format(app.getString(StringResources.transfer_receive_file_name), fileName));
			newMsg.setSenderName(newMsg.getMessageId());
			newMsg.setBody(String.format(app.getString(StringResources.transfer_receive_file_location), localPath + File.separator + fileName));
			msg.obj = newMsg;
			msg.sendToTarget();
		} else {
			AppLog.debug(tag, "file agrement failed!! closing...");
		}
	}
	
	/**
	 * Both paths are made canonical and the target must lie strictly inside base. For example,
	 * base "/sdcard/Download" with name "../x" resolves to "/sdcard/x" and is rejected. A name
	 * that resolves to base itself also fails, because the prefix ends with a separator.
	 */
	private static File resolveInBase(String base, String name) throws IOException {
		String basePath = new File(base + File.separator).getCanonicalPath();
		// A root base such as "/" already ends with a separator and must not get a second one.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File target = new File(base + File.separator + name).getCanonicalFile();
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("file name outside of target directory: " + name);
		}
		return target;
	}
	
	/**
	 * A 10-byte response header, then its payload, which is read only to consume it.
	 */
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
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
		}
	}
	
	@Override
	protected void serve() {
		// The order is fixed: register, read the reply, then read one message. Only type 16 does
		// anything, and any exception ends the session with just a log entry.
		try {
			sendRegistration();
			readRegistration();
			input.readFully(readBuffer, 0, PacketCodec.MESSAGE_HEADER_SIZE);
			MessageHeader header = PacketCodec.parseMessageHeader(readBuffer);
			AppLog.debug(tag, ">>>>>>>>>>>>>>> relay read " + header.toString());
			if (header.dataLength > 0) input.readFully(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, header.dataLength);
			
			switch(header.type) {
			case 16:
				AppLog.debug(tag, ">>>>>>>>>>>>>>> commandFileTransInfo");
				receiveFile(header);
				break;
			}
			
		} catch (Exception e) {
			AppLog.error(tag, e);
		}
	}
	
	protected void sendRegistration() throws IOException {
		loadWriteBuffer();
		
		// For example, "ab-cd" becomes "ABCD" before encoding; the result goes after the 10-byte
		// header.
		((Buffer) writeBuffer).position(PacketCodec.RESPONSE_HEADER_SIZE);
		writeBuffer.put(PacketCodec.encode(guid.toUpperCase().replaceAll("-", "").getBytes()));
		int _length = writeBuffer.position();
		byte[] _buffer = writeBuffer.array();
		
		PacketCodec.writeHeader(writeBuffer, _buffer, _length, (byte) -15);
		output.write(_buffer, 0, _length);
	}
}
