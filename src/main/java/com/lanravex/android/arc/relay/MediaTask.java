package com.lanravex.android.arc.relay;

import android.app.AlertDialog;
import android.os.Build;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.lanravex.android.arc.BasePixelCalculator;
import com.lanravex.android.arc.DrawableResourceIds;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.core.protocol.ResponseHeader;
import com.lanravex.android.arc.stream.Options;
import com.lanravex.android.arc.stream.StreamSession;
import com.lanravex.android.arc.stream.Streamer;
import com.lanravex.android.arc.stream.TcpConnection;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.ByteUtils;

import java.io.IOException;
import java.nio.Buffer;

/**
 * Relay session that streams media over its own socket, using a Streamer built on the session's
 * streams.
 */
public class MediaTask extends RelaySession {
	
    private Streamer encoder;
    AlertDialog dialog;
    private volatile StreamSession mediaPump;

	public MediaTask(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params) {
		super(app, parent, guid, params);
	}
	
	/**
	 * Runs on the app's handler thread, posted by serve through MediaStartTask, because it
	 * creates and shows a dialog.
	 */
	void startMedia(final byte groupOpt) {
        AppLog.debug(tag, "media begin >>>>>>>>>>>>>>>>>>>>> " + groupOpt);
        
        int icon = 0;
        String title = null;
        String message = null;
        
        // groupOpt 1 is audio and 2 is voice. Any other value leaves icon 0 and the title and
        // message null, so the dialog shows neither.
        if (groupOpt == 1) {
        	icon = DrawableResourceIds.ic_media_audio;
        	title = this.app.getString(StringResources.media_audio_title);
        	message = this.app.getString(StringResources.media_audio_message);
        } else if (groupOpt == 2) { // 음성원격을 위한 소리보내주기
        	icon = DrawableResourceIds.ic_media_voice;
        	title = this.app.getString(StringResources.media_voice_title);
            message = this.app.getString(StringResources.media_voice_message);
        }
        
        // Only one dialog is shown at a time.
        if (dialog != null) {
        	dialog.dismiss();
        	dialog = null;
        }

        this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this.app, android.R.style.Theme_Holo_Light))
        	.setIcon(icon)
        	.setTitle(title)
        	.setMessage(message == null ? null : Html.fromHtml(message))
        	.setPositiveButton(android.R.string.ok, null)
        	.setCancelable(false)
        	.create();
        
        // The context is the application rather than an activity, so the dialog needs a system alert
        // window type to appear at all.
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.dialog.show();
        
        // The streamer writes straight onto this relay socket.
        TcpConnection conn = new TcpConnection();
        conn.input = this.input;
        conn.output = this.output;

		this.encoder = new Streamer(this.app, this.app.getHandler(), false, conn);
		Options opts = new Options();
		opts.videoEnabled = true;
		opts.audioEnabled = false;
		if (groupOpt == 2) opts.verbose = true;
		opts.keepAlive = false;
		this.encoder.setOptions(opts);
		
		int audioType = 0;
		// videoEnabled is always true here, so audioType is always 240 on SDK 16 and above, and 243 below
		// it.
		if (opts.videoEnabled || opts.verbose) {
			audioType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 240 : 243;
		}
		
		// video type is fixed to 0, so no video configuration is applied
		int videoType = 0;
		switch (videoType) {
		case 0:
			break;
		case 250:
			BasePixelCalculator pixelCal = new BasePixelCalculator(this.app);
			pixelCal.calculateBasePixel();
			this.encoder.setVideoConfig(0, 360, 540, 30f, 800000, 10);
			break;
		default:
			throw new IllegalArgumentException("video encode type is only avc.");
		}
		
		switch (audioType) {
		case 240:
			// 240 means 44100 Hz stereo at 16000 bit/s. Every other value gets 8000 Hz mono.
			this.encoder.setAudioConfig(audioType, 44100, 2);
			this.encoder.getConfig().bitRate = 16000;
			this.encoder.getConfig().channelCount = 2;
			break;
		default:
			this.encoder.setAudioConfig(audioType, 8000, 1);
			if (audioType == 241) {
				this.encoder.getConfig().bitRate = 12000;
			}
			break;
		}
		
		// serve polls this pump; when it stops running, serve ends and closes the session.
		this.mediaPump = new StreamSession(this.encoder);
		this.mediaPump.start();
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
			if (this.mediaPump != null) this.mediaPump.stop();
		} catch (Exception e) {
			AppLog.error(tag, "[" + this + "]" + e, e);
		}
		
		AppLog.debug(tag, "close >> " + this);
		// The dialog is dismissed on the handler thread that created it, since close runs on the
		// session thread.
		this.app.getHandler().post(new DismissDialogTask(this));
	}
	
	@Override
	public void serve() {
		try {
			sendRegistration();
			readRegistration();
			
			// 0 disables the read timeout, so a long stream with quiet gaps is not cut off.
			socket.setSoTimeout(0);
			
			// One byte out, one byte back; the reply selects the media group.
			output.write(99);
			input.readFully(readBuffer, 0, 1);
			final byte groupOpt = ByteUtils.byteAt(readBuffer, 0);
			AppLog.debug(tag, "receive >>>>>>>>>>>>>>>>>>>>>>>>>>>> " + groupOpt);
			
			this.app.getHandler().post(new MediaStartTask(this, groupOpt));
			// Waits until the handler has run startMedia, however long it is busy.
			while (this.mediaPump == null) {
				sleep(1000);
			}

			while (this.mediaPump.isRunning()) {
	        	AppLog.debug(tag, "loop");
	        	sleep(1000);
	        }
			AppLog.debug(tag, "[" + this + "] end loop");
		} catch (Exception e) {
			AppLog.error(tag, "[" + this + "]" + e, e);
		} finally {
			close();
		}
	}
	
	protected void sendRegistration() throws IOException {
		AppLog.debug(tag, ">>>>>>>>>>>>>>> sendRegInfo");
		
		loadWriteBuffer();
		
		((Buffer) writeBuffer).position(PacketCodec.RESPONSE_HEADER_SIZE);
		writeBuffer.put(PacketCodec.encode(guid.toUpperCase().replaceAll("-", "").getBytes()));
		int _length = writeBuffer.position();
		byte[] _buffer = writeBuffer.array();
		
		PacketCodec.writeHeader(writeBuffer, _buffer, _length, (byte) -12);
		output.write(_buffer, 0, _length);
	}
}
