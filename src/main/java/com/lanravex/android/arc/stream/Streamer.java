/*
 * Captures microphone PCM and sends it over a TcpConnection's output stream, either raw or passed
 * through a MediaCodec encoder. A caller sets the audio config (and optionally the options), calls
 * open once to build the recorder, the encoder and the output stream, then calls pump repeatedly
 * with a buffer of the size open returned, and finally calls release. pump feeds each read into
 * the encoder in chunks, and drain empties every ready output buffer after each chunk, so encoded
 * frames go out as soon as the codec yields them. The frames counter counts every frame written,
 * raw or encoded.
 */
package com.lanravex.android.arc.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lanravex.android.arc.util.AppLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone with AudioRecord and writes what it gives to the connection, encoded by
 * MediaCodec when the audio type names a codec (240 AAC, 241 AMR-NB) and as 16-bit PCM otherwise.
 * Each piece goes out as one frame: a 4-byte big-endian length, then that many bytes.
 */
public class Streamer {
	static final String TAG = Streamer.class.getSimpleName();

	/** The audio settings; MediaTask adjusts bitRate and channelCount after setAudioConfig. */
	public static class Config {
		public int audioType;
		public int sampleRate;
		public int channelCount;
		public int bitRate;
	}

	final TcpConnection connection;

	/**
	 * Defaults to a fresh Options, so writeFrame can read options.verbose even if setOptions is
	 * never called.
	 */
	Options options = new Options();
	/**
	 * getConfig returns this same instance, so changes made through it are exactly what open
	 * reads.
	 */
	final Config config = new Config();

	int videoType;
	int videoWidth;
	int videoHeight;
	float frameRate;
	int videoBitRate;
	int iFrameInterval;

	private AudioRecord recorder;
	private MediaCodec codec;
	private DataOutputStream out;
	/**
	 * Reused by every dequeueOutputBuffer call in drain; it is only valid until the next call.
	 */
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	long frames;

	public Streamer(Context context, Handler handler, boolean ownsConnection, TcpConnection connection) {
		this.connection = connection;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public void setVideoConfig(int type, int width, int height, float frameRate, int bitRate, int iFrameInterval) {
		this.videoType = type;
		this.videoWidth = width;
		this.videoHeight = height;
		this.frameRate = frameRate;
		this.videoBitRate = bitRate;
		this.iFrameInterval = iFrameInterval;
	}

	public void setAudioConfig(int type, int sampleRate, int channelCount) {
		config.audioType = type;
		config.sampleRate = sampleRate;
		config.channelCount = channelCount;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Any type other than 240 and 241 maps to null, which open and pump treat as raw 16-bit PCM
	 * with no encoder.
	 */
	static String mimeOf(int audioType) {
		switch (audioType) {
		case 240:
			return MediaFormat.MIMETYPE_AUDIO_AAC;
		case 241:
			return MediaFormat.MIMETYPE_AUDIO_AMR_NB;
		default:
			return null;
		}
	}

	/**
	 * Starts the recorder and, for a coded type, the encoder. Returns the size of the PCM buffer
	 * that pump reads into.
	 */
	int open() throws IOException {
		AppLog.debug(TAG, "open " + options + " audio type:" + config.audioType + " " + config.sampleRate + "Hz x" + config.channelCount + " " + config.bitRate + "bps");
		// writeFrame writes through this stream, so pump must not be called before open.
		out = new DataOutputStream(connection.output);

		// Only a count of exactly 2 records stereo; 1, 0 or any other value records mono.
		int channelMask = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
		// The read size is at least 2048 bytes. For example, a minimum of 1280 gives 2048 and a
		// minimum of 3584 gives 3584. A negative error code from getMinBufferSize also yields
		// 2048.
		int size = Math.max(minSize, 2048);
		// The recorder's internal buffer is twice the read size, for example 4096 bytes for a
		// 2048-byte read.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			// Thrown before any codec exists; recorder stays assigned, so a later release still
			// frees it.
			throw new IOException("AudioRecord not initialized");
		}

		String mime = mimeOf(config.audioType);
		if (mime != null) {
			MediaFormat format = MediaFormat.createAudioFormat(mime, config.sampleRate, config.channelCount);
			// The bit rate is taken from config as it stands, including any change made after
			// setAudioConfig.
			format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
			if (config.audioType == 240) {
				format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			}
			codec = MediaCodec.createEncoderByType(mime);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// The encoder is started before recording begins, so it is ready for the first pump.
			codec.start();
		}

		recorder.startRecording();
		return size;
	}

	/**
	 * One read from the recorder; what it gives (or what the encoder makes of it) is written out.
	 */
	void pump(byte[] pcm) throws IOException {
		// n may be less than pcm.length; only the first n bytes are used. A negative n is the
		// recorder's error code.
		int n = recorder.read(pcm, 0, pcm.length);
		if (n < 0) {
			throw new IOException("AudioRecord read failed: " + n);
		}

		if (codec == null) {
			// Raw mode sends one frame per read; a read of 0 bytes still sends a frame whose
			// length is 0.
			writeFrame(pcm, 0, n);
			return;
		}

		int offset = 0;
		// Example: with n = 2048 and input buffers of 1024 bytes, two buffers are queued. When no
		// input buffer frees up within 10 ms, offset stays put, the loop drains and then tries
		// again. With n = 0 nothing is queued or drained.
		while (offset < n) {
			int in = codec.dequeueInputBuffer(10000);
			if (in >= 0) {
				ByteBuffer inBuf = codec.getInputBuffers()[in];
				inBuf.clear();
				int len = Math.min(n - offset, inBuf.remaining());
				inBuf.put(pcm, offset, len);
				// The presentation time is the current System.nanoTime converted to microseconds.
				codec.queueInputBuffer(in, 0, len, System.nanoTime() / 1000, 0);
				offset += len;
			}
			// Draining after every attempt hands output buffers back to the codec, which lets it
			// free input buffers for the next chunk.
			drain();
		}
	}

	private void drain() throws IOException {
		while (true) {
			// A timeout of 0 returns at once, so drain only takes output that is already waiting.
			int index = codec.dequeueOutputBuffer(info, 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return;
			}
			if (index < 0) {
				// the output format or buffers changed
				continue;
			}
			ByteBuffer outBuf = codec.getOutputBuffers()[index];
			// Every output buffer, whatever its flags, becomes a frame. The bytes are copied out
			// before releaseOutputBuffer returns the buffer to the codec.
			byte[] frame = new byte[info.size];
			outBuf.position(info.offset);
			outBuf.get(frame, 0, info.size);
			codec.releaseOutputBuffer(index, false);
			writeFrame(frame, 0, frame.length);
		}
	}

	private void writeFrame(byte[] data, int offset, int length) throws IOException {
		out.writeInt(length);
		out.write(data, offset, length);
		// Flushed after each frame, so every frame leaves as soon as it is written.
		out.flush();
		frames++;
		if (options.verbose) {
			AppLog.debug(TAG, "frame " + frames + " >> " + length);
		}
	}

	/** Stops and frees the recorder and the encoder; safe to call more than once. */
	synchronized void release() {
		if (recorder != null) {
			try {
				// stop throws IllegalStateException when recording never started; the exception is
				// swallowed so that release still runs.
				recorder.stop();
			} catch (IllegalStateException e) {
			}
			recorder.release();
			recorder = null;
		}
		if (codec != null) {
			try {
				codec.stop();
			} catch (IllegalStateException e) {
			}
			codec.release();
			// Nulling both fields makes a second call skip them. out and the connection's streams
			// are left open for their owner.
			codec = null;
		}
		AppLog.debug(TAG, "released after " + frames + " frames");
	}
}
