package com.obbenex.smartrobot.sdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.co.hcilab.powertts.PowerTTS_Visemes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

	/**
	 * Collects the messages of the ERROR entries logged under the tag TtsManager, in the order
	 * ShadowLog holds them; other levels and tags are skipped.
	 */
	private static List<String> errors() {
		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TtsManager")) {
			if (item.type == Log.ERROR) {
				errors.add(item.msg);
			}
		}
		return errors;
	}

	@Test
	public void refusedLicenceLeavesTtsUninitialisedAndSpeakSendsNothing() {
		final List<Short> handled = new ArrayList<Short>();
		TtsManager tts = TtsManager.getInstance();
		assertFalse(tts.isInitialized());
		// The pattern checks only the end of the message, so either the licence text or the -105
		// code passes as the first error.
		assertTrue(errors().toString(), errors().get(0).matches(".*(Invalid license code!|errorCode=-105)"));

		tts.setEventHandler(new TtsEventHandler() {
			@Override
			protected void onPhonemeArrived(List<PowerTTS_Visemes> visemes, short status) {
				handled.add(status);
			}
		});
		tts.speak("hello");
		// Runs what speak posted to the main looper, so an empty handled list below means nothing
		// was delivered, not that delivery was still pending.
		ConnectedRobots.idle();

		assertFalse(TtsManager.getInstance().isInitialized());
		assertTrue(errors().contains("speak() TTS manager is not initialized!"));
		assertEquals(0, handled.size());
	}

	@Test
	public void reportsQueuedForAReplacedHandlerStillReachItWithoutItsTrack() {
		final List<Short> handled = new ArrayList<Short>();
		TtsEventHandler first = new TtsEventHandler() {
			@Override
			protected void onPhonemeArrived(List<PowerTTS_Visemes> visemes, short status) {
				handled.add(status);
			}
		};
		TtsManager.getInstance().setEventHandler(first);
		// The message targets first itself, so installing another handler below does not redirect
		// it; it runs only at the idle call.
		Message report = first.obtainMessage(0, new ArrayList<PowerTTS_Visemes>());
		report.getData().putShort("STATUS", (short) 1);
		report.getData().putShortArray("SPEECH_DATA", new short[160]);
		report.getData().putInt("SPEECH_DATA_LENGTH", 160);
		report.sendToTarget();
		TtsManager.getInstance().setEventHandler(new TtsEventHandler() {
			@Override
			protected void onPhonemeArrived(List<PowerTTS_Visemes> visemes, short status) {
			}
		});
		ConnectedRobots.idle();
		assertEquals(List.of((short) 1), handled);
		first.unload();
	}
}
