/*
 * Checks that PcmDataCollector spools chunks to one file under the application's files directory,
 * returns them joined on finishCollection, deletes that file, and then refuses further data.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ConnectedRobots;
import testsupport.Speech;

/** The collector gives back what was put in, leaves no file and is not reusable. */
@RunWith(RobolectricTestRunner.class)
public class PcmDataCollectorTest {

	@Test
	public void chunksComeBackWholeAndTheFileIsGone() throws Exception {
		ConnectedRobots.freshLauncher();
		Application application = RuntimeEnvironment.getApplication();
		byte[] speech = Speech.pcm("move-forward.pcm");
		PcmDataCollector collector = new PcmDataCollector();
		// The recording is split at byte 20000 into two chunks, which must come back joined in the
		// same order.
		collector.putPcmData(Arrays.copyOfRange(speech, 0, 20000));
		collector.putPcmData(Arrays.copyOfRange(speech, 20000, speech.length));
		// Exactly one file is expected while collecting, so the files directory is assumed empty
		// beforehand.
		assertEquals(1, application.getFilesDir().list().length);

		assertArrayEquals(speech, collector.finishCollection());
		assertEquals(0, application.getFilesDir().list().length);
		// After finishing, putPcmData is expected to throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> collector.putPcmData(new byte[2]));
	}
}
