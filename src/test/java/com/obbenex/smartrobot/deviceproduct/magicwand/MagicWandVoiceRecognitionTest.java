/*
 * Streams PCM audio as a wand's microphone messages and checks what the speech server reports back
 * to the wand's listeners. Each test that needs recognition starts a SpeechServer, feeds audio
 * through stream, and waits in awaitResult until a listener has recorded a status. Two identical
 * listeners share the statuses and words lists, so every result is recorded twice and a single
 * result shows up as two entries. Teardown stops recognition and closes any server so one test's
 * session does not carry into the next.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.cylazo.sttproduct.AudioUtil;
import com.cylazo.sttproduct.Define;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.message.MicrophoneStreamMessage;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import speechserver.SpeechServer;
import testsupport.ConnectedRobots;
import testsupport.Speech;

/** A wand's microphone stream recognised by the speech server. */
@RunWith(RobolectricTestRunner.class)
public class MagicWandVoiceRecognitionTest {
	private ConnectedRobots robots;
	private MagicWand wand;
	private SpeechServer server;
	private final List<SttFinishStatus> statuses = new ArrayList<SttFinishStatus>();
	private final List<List<String>> words = new ArrayList<List<String>>();

	/** Each listener adds what it hears to statuses and words. */
	private MagicWandEventListener listener() {
		return new MagicWandEventListener() {
			public void onFinishedVoiceRecognition(SttFinishStatus status, List<String> resultStrings) {
				statuses.add(status);
				words.add(resultStrings);
			}

			public void onFinishedGestureRecognition(int gestureValueId) {
			}

			public void onButtonStatusChanged(boolean isButtonPressed) {
			}

			public void onSensorDataReceived(Device device) {
			}
		};
	}

	@Before
	public void connectWand() throws Exception {
		robots = new ConnectedRobots();
		wand = robots.connect("MagicWand", 2);
		wand.addDeviceEventListener(listener());
		// Two listeners, so the recorded lists get one entry per listener per result.
		wand.addDeviceEventListener(listener());
	}

	@After
	public void stop() throws Exception {
		wand.stopVoiceRecognition();
		// server stays null in tests that run without a speech server.
		if (server != null) {
			server.close();
		}
		// Late replies of the ended session reach this test's listeners, not the next test's.
		Thread.sleep(300);
		ConnectedRobots.idle();
	}

	@Test
	public void speechComesBackAsWordsToEveryListener() throws Exception {
		server = SpeechServer.start();
		stream(Speech.pcm("move-forward.pcm"), true);
		awaitResult();
		// Both listeners get SUCCESS, and words.get(1) is the second listener's copy of the
		// recognised words.
		assertEquals(Arrays.asList(SttFinishStatus.SUCCESS, SttFinishStatus.SUCCESS), statuses);
		assertEquals(Arrays.asList("move forward"), words.get(1));
		// A recording time-out raised after the result must not add a third status.
		AudioUtil.messageEvent(Define.TIMEOUT_RECORD_STATUS);
		ConnectedRobots.idle();
		assertEquals("a time-out after the result is not passed on", 2, statuses.size());
	}

	@Test
	public void withNoServerListenersHearOfTheFailedConnection() throws Exception {
		stream(Speech.pcm("move-forward.pcm"), true);
		// No server was started, so the expected status is the connection failure.
		assertEquals(SttFinishStatus.FAILED_TO_CONNECT_TO_SERVER, awaitResult());
	}

	@Test
	public void silenceIsNotRecognised() throws Exception {
		server = SpeechServer.start();
		// 32000 zero bytes go as ten chunks; any non-null status other than SUCCESS passes.
		stream(new byte[32000], true);
		SttFinishStatus status = awaitResult();
		assertNotNull(status);
		assertNotEquals(SttFinishStatus.SUCCESS, status);
	}

	@Test
	public void aToneIsHeardButNotRecognised() throws Exception {
		server = SpeechServer.start();
		stream(Speech.tone(32000), true);
		assertEquals(SttFinishStatus.FAILED_TO_RECOGNIZE, awaitResult());
	}

	@Test
	public void stopVoiceRecognitionEndsTheSessionSoTheNextStreamStartsANewOne() throws Exception {
		server = SpeechServer.start();
		// No end-of-stream marker is sent here, so the first session is still open when
		// stopVoiceRecognition ends it.
		stream(Speech.pcm("hello.pcm"), false);
		wand.stopVoiceRecognition();
		stream(Speech.pcm("move-forward.pcm"), true);
		assertEquals(SttFinishStatus.SUCCESS, awaitResult());
		// words.get(0) holding "move forward" shows that the first result came from the second
		// stream and none from the stopped one.
		assertEquals(Arrays.asList("move forward"), words.get(0));
	}

	@Test
	public void aStreamDuringASessionIsIgnored() throws Exception {
		server = SpeechServer.start();
		stream(Speech.pcm("move-forward.pcm"), true);
		// This second stream arrives while the first session is still running and is expected to
		// produce no result.
		stream(Speech.pcm("hello.pcm"), true);
		assertEquals(SttFinishStatus.SUCCESS, awaitResult());
		// Leaves time for any late result of the ignored stream to arrive before the count is
		// checked.
		Thread.sleep(1000);
		ConnectedRobots.idle();
		assertEquals(Arrays.asList(SttFinishStatus.SUCCESS, SttFinishStatus.SUCCESS), statuses);
		assertEquals(Arrays.asList("move forward"), words.get(0));
	}

	private void stream(byte[] pcm, boolean eof) throws Exception {
		// Splits the audio into 3200-byte chunks, each delivered as its own message; a 32000-byte
		// input makes ten chunks, and the last chunk may be shorter.
		for (int at = 0; at < pcm.length; at += 3200) {
			MicrophoneStreamMessage chunk = new MicrophoneStreamMessage();
			chunk.setTestData(false, Arrays.copyOfRange(pcm, at, Math.min(pcm.length, at + 3200)));
			robots.launcher.deliver(2, chunk);
		}
		if (eof) {
			// The end of the stream is marked by a message flagged true with no audio bytes.
			MicrophoneStreamMessage end = new MicrophoneStreamMessage();
			end.setTestData(true, new byte[0]);
			robots.launcher.deliver(2, end);
		}
		ConnectedRobots.idle();
	}

	private SttFinishStatus awaitResult() throws Exception {
		// Polls up to 600 times at 50 ms, about 30 seconds, and runs queued callbacks on each pass
		// so listener calls can land.
		for (int i = 0; i < 600 && statuses.isEmpty(); i++) {
			Thread.sleep(50);
			ConnectedRobots.idle();
		}
		// Returns null on time-out so callers can tell no result from a failure status.
		return statuses.isEmpty() ? null : statuses.get(0);
	}
}
