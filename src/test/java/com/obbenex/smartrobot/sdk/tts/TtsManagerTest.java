package com.obbenex.smartrobot.sdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		assertTrue(errors().toString(), errors().get(0).matches(".*(Invalid license code!|errorCode=-105)"));

		tts.setEventHandler(new TtsEventHandler() {
			@Override
			protected void onPhonemeArrived(List<PowerTTS_Visemes> visemes, short status) {
				handled.add(status);
			}
		});
		tts.speak("hello");
		ConnectedRobots.idle();

		assertFalse(TtsManager.getInstance().isInitialized());
		assertTrue(errors().contains("speak() TTS manager is not initialized!"));
		assertEquals(0, handled.size());
	}
}
