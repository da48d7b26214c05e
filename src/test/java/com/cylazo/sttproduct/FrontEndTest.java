/*
 * Feeds PCM through FrontEnd in 3200-byte chunks, 0.1 s of 16 kHz 16-bit audio. Each test checks
 * the answer to every chunk and the status broadcasts sent under "hci-event-name". The tests
 * expect 0 while listening, 1 where an end point is found and -1 when a run fails.
 */
package com.cylazo.sttproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ConnectedRobots;
import testsupport.Speech;

/** The front end finds the end of speech, or times out on silence. */
@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {
	private final List<Integer> broadcasts = new ArrayList<Integer>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcasts.add(intent.getIntExtra("result", 0));
		}
	};

	@Before
	public void listen() {
		AudioUtil.setDelegate(RuntimeEnvironment.getApplication());
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).registerReceiver(receiver, new IntentFilter("hci-event-name"));
	}

	@After
	public void stopListening() {
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).unregisterReceiver(receiver);
	}

	@Test
	public void speechThenSilenceReachesTheEndPoint() throws Exception {
		byte[] speech = Speech.pcm("move-forward.pcm");
		// 32000 zero bytes add one second of silence after the speech, in which the end point must
		// be found.
		List<Long> answers = addInChunks(new FrontEnd(16000, 5, 10, 10, 1, 1, 0, 1),
				Arrays.copyOf(speech, speech.length + 32000));
		int complete = answers.indexOf(1L);
		// Each answer stands for 3200 bytes, so index × 3200 gives how far into the wave the end
		// point came; that must be at least half the speech.
		assertTrue("an end point after the speech", complete * 3200 >= speech.length / 2);
		for (long answer : answers.subList(0, complete)) {
			assertEquals(0L, answer);
		}
		assertEquals(Arrays.asList(Define.END_EPD_RECORD_STATUS), broadcasts);
	}

	@Test
	public void silenceRunsIntoTheTimeOut() throws Exception {
		// 64000 zero bytes, two seconds without speech, must end in -1 and a single timeout
		// broadcast.
		List<Long> answers = addInChunks(new FrontEnd(16000, 1, 10, 10, 1, 1, 0, 1), new byte[64000]);
		assertEquals(0L, (long) answers.get(0));
		assertEquals(-1L, (long) answers.get(answers.size() - 1));
		assertEquals(Arrays.asList(Define.TIMEOUT_RECORD_STATUS), broadcasts);
	}

	@Test
	public void theEndPointHoldsUntilInitWaveAndTooLongSpeechFails() throws Exception {
		// The third argument is 1 instead of 10. A steady tone then ends in -1 and
		// NOEPD_RECORD_STATUS. The same FrontEnd, started again through addInChunks, must still
		// find an end point in real speech.
		FrontEnd frontEnd = new FrontEnd(16000, 5, 1, 10, 1, 1, 0, 1);
		List<Long> answers = addInChunks(frontEnd, Speech.tone(64000));
		assertEquals(Arrays.asList(Define.NOEPD_RECORD_STATUS), broadcasts);
		assertEquals(-1L, (long) answers.get(answers.size() - 1));

		byte[] speech = Speech.pcm("move-forward.pcm");
		answers = addInChunks(frontEnd, Arrays.copyOf(speech, speech.length + 32000));
		assertTrue(answers.contains(1L));
		assertEquals(Arrays.asList(Define.NOEPD_RECORD_STATUS, Define.END_EPD_RECORD_STATUS), broadcasts);
	}

	/** FrontEnd_New, FrontEnd_InitWave, then the wave in 0.1 s chunks; the answers in order. */
	private List<Long> addInChunks(FrontEnd frontEnd, byte[] wave) {
		frontEnd.FrontEnd_New();
		frontEnd.FrontEnd_InitWave();
		List<Long> answers = new ArrayList<Long>();
		byte[] features = new byte[4096];
		long[] featureLength = new long[1];
		// Only whole chunks are fed, and a tail shorter than 3200 bytes is dropped; 1600 is the
		// chunk's count of 16-bit samples.
		for (int at = 0; at + 3200 <= wave.length; at += 3200) {
			answers.add(frontEnd.FrontEnd_Process(Arrays.copyOfRange(wave, at, at + 3200), 1600, features, featureLength));
		}
		frontEnd.FrontEnd_Free();
		// LocalBroadcastManager delivers through the main looper, so idling here lets queued
		// broadcasts arrive before the caller checks them.
		ConnectedRobots.idle();
		return answers;
	}
}
