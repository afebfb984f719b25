package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.relay.RelayStandIn;

/**
 * J13: the viewer's media request streams the recorder's audio to the relay until the viewer
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStreamTest {

	SessionStandIns s;
	/**
	 * Counts the bytes handed to the recorder, to show the stream really reads from the
	 * microphone.
	 */
	final AtomicLong recorded = new AtomicLong();

	@Before
	public void setUp() throws Exception {
		// The microphone: every read gives a full buffer of a 1 kHz-ish saw tooth.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes; i++) {
					// Fills each byte with i * 3, which wraps past 255 into a repeating ramp.
					audioData[offsetInBytes + i] = (byte) (i * 3);
				}
				recorded.addAndGet(sizeInBytes);
				try {
					// A 5 ms pause per read keeps the reader from spinning and paces the frames.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// Sets the interrupt flag again so the stream's thread can still see it and
					// stop.
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
		s = new SessionStandIns();
		s.startSession();
	}

	@After
	public void tearDown() {
		// Removes the source so later tests do not inherit the fake microphone.
		ShadowAudioRecord.clearSource();
		s.close();
	}

	private static boolean streamerRunning() {
		// Finds the streamer by its thread name among all live threads.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("StreamSession") && t.isAlive()) return true;
		}
		return false;
	}

	@Test
	public void mediaRequestStreamsFramesUntilTheViewerCloses() throws Exception {
		RelayStandIn.MediaStream media = s.relay.requestMedia(s.systemId, 1, 10000);

		assertTrue("frames reach the viewer", SessionStandIns.await(() -> media.getFrames() >= 5, 10000));
		assertTrue(media.getBytes() > 0);
		assertTrue(recorded.get() > 0);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(streamerRunning());

		media.close();

		assertTrue("stream stops", SessionStandIns.await(() -> !streamerRunning(), 10000));
		assertTrue("notice dismissed", SessionStandIns.await(() -> !notice.isShowing(), 5000));
		// The frame count must stay the same over 200 ms after the stream stops.
		int frames = media.getFrames();
		Thread.sleep(200);
		assertEquals(frames, media.getFrames());
	}

	@Test
	public void groupOtherThanAudioOrVoiceStillStreams() throws Exception {
		// Group 3 is neither audio nor voice: the notice shows no text and the stream goes on.
		RelayStandIn.MediaStream media = s.relay.requestMedia(s.systemId, 3, 10000);

		assertTrue("frames reach the viewer", SessionStandIns.await(() -> media.getFrames() >= 1, 10000));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		media.close();
	}
}
