package com.obbenex.smartrobot.sdk.gesturerecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWand;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandEventListener;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.StreamReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStopRequestMessage;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;
import com.obbenex.smartrobot.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class GestureRecognitionTest {
	/**
	 * Selects the waveform that stream generates.
	 */
	private static final int SWING = 0, CIRCLE = 1;

	private ConnectedRobots robots;
	private MagicWand wand;
	/**
	 * Every id passed to onFinishedGestureRecognition, in arrival order.
	 */
	private final List<Integer> told = new ArrayList<Integer>();

	@Test
	public void recordedGesturesAreRecognised() throws Exception {
		connectWand();
		// Records into set "demo"; the last argument becomes the template's file name, so this
		// writes 1.data and the circle below writes 2.data.
		wand.addGestureRecognizerDictionary(0, "demo", 1);
		stream(SWING, 25, 0);
		awaitWindowEnd(1);
		wand.addGestureRecognizerDictionary(0, "demo", 2);
		stream(CIRCLE, 25, 0);
		awaitWindowEnd(2);
		String set = recordedSet();
		assertTrue(new File(set, "1.data").isFile() && new File(set, "2.data").isFile());

		// Recognises against "demo" for a 1000 ms window.
		wand.startGestureRecognition(1000, "demo");
		// A circle with 32 samples, shifted by 150 on every axis, must still be closest to the
		// 25-sample circle template.
		stream(CIRCLE, 32, 150);
		awaitWindowEnd(3);
		assertEquals(List.of(2), told);
		assertEquals(2, wand.getGestureValueId());
		String detail = wand.getGestureRecognizerDetailResult();
		// The detail result has one line per template, starting with its id.
		assertTrue(detail, detail.contains("\n1 : ") && detail.contains("\n2 : "));

		// Each row of 3.data holds four values, not whole three-value samples. Recognition logs
		// the template error under GestureManager, yet the listener still hears 2.
		FileUtil.writeFileIO(set + "/3.data", "1\t2\t3\t4\t\n5\t6\t7\t8\t".getBytes());
		wand.startGestureRecognition(1000, "demo");
		stream(CIRCLE, 25, 0);
		awaitWindowEnd(4);
		assertEquals(List.of(2, 2), told);
		assertTrue(logged("gesture recognizer error : invalid template value"));
	}

	@Test
	public void stopEndsCaptureEarlyAndClearEmptiesTheSet() throws Exception {
		connectWand();
		wand.addGestureRecognizerDictionary(0, "stopped", 1);
		stream(SWING, 10, 0);
		// Stops before any window runs out; this is the first stop request of the test.
		stopNow(1);
		String set = recordedSet();

		// A 60 s window never ends during the test, so only stopNow ends this capture.
		wand.startGestureRecognition(60000, "stopped");
		stream(SWING, 10, 40);
		stopNow(2);
		assertEquals(List.of(1), told);

		// With the set emptied, recognition has no template to match and reports -1.
		GestureRecognizer.getInstance().clearRecognizerDictionary(set);
		assertFalse(new File(set, "1.data").exists());
		wand.startGestureRecognition(60000, "stopped");
		stream(SWING, 10, 0);
		stopNow(3);
		assertEquals(List.of(1, -1), told);
	}

	@Test
	public void gestureLibRules() throws Exception {
		// One template, its acceleration and gyro rows each of one three-value sample, matched by
		// captures of the same shape, gives id 1.
		assertEquals("1", recognize("1\t2\t3\t\n4\t5\t6\t", "1\t2\t3\t", "4\t5\t6\t"));
		// invalid templates: not whole samples, unlike counts, not numbers, too long
		String invalidTemplate = "gesture recognizer error : invalid template value";
		// Two values per row is not a whole number of samples.
		assertEquals(invalidTemplate, recognize("1\t2\t\n4\t5\t", "1\t2\t3\t", "4\t5\t6\t"));
		// Six values in the acceleration row against three in the gyro row: unlike counts.
		assertEquals(invalidTemplate, recognize("1\t2\t3\t1\t2\t3\t\n4\t5\t6\t", "1\t2\t3\t", "4\t5\t6\t"));
		assertEquals(invalidTemplate, recognize("1\tx\t3\t\n4\t5\t6\t", "1\t2\t3\t", "4\t5\t6\t"));
		// 1001 samples per row is over the 1000-sample limit for templates.
		assertEquals(invalidTemplate, recognize(samples(1001) + "\n" + samples(1001), "1\t2\t3\t", "4\t5\t6\t"));
		// captures: up to 1000 samples, whole samples of like counts
		assertEquals("1", recognize("1\t2\t3\t\n4\t5\t6\t", samples(1000), samples(1000)));
		String tooLong = "gesture recognizer error : sensor value list is too long";
		// A capture is rejected above 1000 samples with its own message, not the invalid-value
		// one.
		assertEquals(tooLong, recognize("1\t2\t3\t\n4\t5\t6\t", samples(1001), samples(1001)));
		String invalidCapture = "gesture recognizer error : invalid sensor value";
		// Empty captures, a four-value capture and captures of one and two samples are all invalid
		// sensor values.
		assertEquals(invalidCapture, recognize("1\t2\t3\t\n4\t5\t6\t", "", ""));
		assertEquals(invalidCapture, recognize("1\t2\t3\t\n4\t5\t6\t", "1\t2\t3\t4\t", "4\t5\t6\t"));
		assertEquals(invalidCapture, recognize("1\t2\t3\t\n4\t5\t6\t", "1\t2\t3\t", samples(2)));
	}

	@Test
	public void distancesWarpInTimeAndKeepAccelerationAndGyroApart() throws Exception {
		// the capture against itself at half speed (cost 60 over 3 + 6 samples: 7), and against
		// a still series that is nearer sample by sample (cost 200 over 3 + 6 samples: 22)
		String capture = xSeries(10, 110, 210);
		String halfSpeed = xSeries(0, 0, 100, 100, 200, 200);
		String still = xSeries(110, 110, 110, 110, 110, 110);
		// Robolectric's temporary directory keeps each test's set folder apart.
		File set = RuntimeEnvironment.getTempDirectory().createIfNotExists("warp").toFile();
		DictionaryConstructor.generateTemplateFile(set.getPath(), "1", halfSpeed, still);
		// Swapping the series makes template 2 win on gyro the way template 1 wins on
		// acceleration, so the two scores of each line must stay apart.
		DictionaryConstructor.generateTemplateFile(set.getPath(), "2", still, halfSpeed);
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		recognizer.gestureRecognize(set.getPath(), capture, capture);
		String detail = recognizer.getDetailResult();
		// Each score appears to be the best distance for that sensor divided by this template's
		// distance: 7 / 7 = 1 and 7 / 22 = 0.3181818.
		assertTrue(detail, detail.contains("1 : 1.00000000///0.31818181"));
		assertTrue(detail, detail.contains("2 : 0.31818181///1.00000000"));
	}

	/**
	 * Templates 1 and 2 sit 100 and 102 from the capture on every x, so the best match has a
	 * runner-up almost as close and the result is -1. Without 2.data the runner-up is template 3,
	 * about 1000 away, and 1 wins.
	 */
	@Test
	public void aTemplateNearlyAsCloseAsTheBestMakesTheMatchAmbiguous() throws Exception {
		String capture = xSeries(1000, 2000, 3000);
		File set = RuntimeEnvironment.getTempDirectory().createIfNotExists("ambiguous").toFile();
		String[] templates = { xSeries(1100, 2100, 3100), xSeries(1102, 2102, 3102), xSeries(2000, 3000, 4000),
				xSeries(2500, 3500, 4500) };
		for (int i = 0; i < templates.length; i++) {
			DictionaryConstructor.generateTemplateFile(set.getPath(), "" + (i + 1), templates[i], templates[i]);
		}
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		// The detail result is the failure message, so a wrong outcome shows every template's
		// scores.
		assertEquals(recognizer.getDetailResult(), -1, recognizer.gestureRecognize(set.getPath(), capture, capture));
		new File(set, "2.data").delete();
		assertEquals(recognizer.getDetailResult(), 1, recognizer.gestureRecognize(set.getPath(), capture, capture));
	}

	/**
	 * Builds samples that move only on x, e.g. xSeries(10, 110) gives "10\t0\t0\t110\t0\t0\t",
	 * each value followed by a tab.
	 */
	private static String xSeries(int... xs) {
		String series = "";
		for (int x : xs) {
			series += x + "\t0\t0\t";
		}
		return series;
	}

	/**
	 * Writes the given text as the only template, 1.data, in folder "set". It returns the
	 * recognised id as text, or the IllegalArgumentException message. The finally block empties
	 * the folder so the next call starts clean.
	 */
	private String recognize(String template, String acc, String gyro) throws Exception {
		File set = RuntimeEnvironment.getTempDirectory().createIfNotExists("set").toFile();
		FileUtil.writeFileIO(set + "/1.data", template.getBytes());
		try {
			return "" + GestureRecognizer.getInstance().gestureRecognize(set.getPath(), acc, gyro);
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		} finally {
			FileUtil.clearDir(set.getPath());
		}
	}

	/**
	 * Builds count samples whose x cycles 0 to 49, with y 1 and z 2, so any count gives whole
	 * samples.
	 */
	private static String samples(int count) {
		StringBuilder samples = new StringBuilder();
		for (int i = 0; i < count; i++) {
			samples.append(i % 50).append("\t1\t2\t");
		}
		return samples.toString();
	}

	private void connectWand() throws Exception {
		robots = new ConnectedRobots();
		// The wand gets communication id 2, the id that reply and stopRequests use.
		wand = robots.connect("MagicWand", 2);
		wand.addDeviceEventListener(new MagicWandEventListener() {
			public void onFinishedGestureRecognition(int gestureValueId) {
				told.add(gestureValueId);
			}

			public void onFinishedVoiceRecognition(SttFinishStatus event, List<String> resultStrings) {
			}

			public void onButtonStatusChanged(boolean isButtonPressed) {
			}

			public void onSensorDataReceived(Device device) {
			}
		});
	}

	/** The wand streams a gesture of count samples; offset shifts every axis. */
	private void stream(int gesture, int count, int offset) throws Exception {
		for (int i = 0; i < count; i++) {
			// Gives one full turn over count samples, used only by CIRCLE.
			double angle = 2 * Math.PI * i / count;
			int[] acc, gyro;
			if (gesture == SWING) {
				// SWING ramps acceleration x as 4000 * i / count; for 25 samples that is 0, 160 …
				// 3840, with a constant z and a constant gyro z.
				acc = new int[] { 4000 * i / count, 0, 1000 };
				gyro = new int[] { 0, 0, 3000 };
			} else {
				// CIRCLE traces a radius of 1000 on acceleration x and y, and a radius of 2000 on
				// gyro with sin and cos swapped.
				acc = new int[] { (int) (1000 * Math.cos(angle)), (int) (1000 * Math.sin(angle)), 1000 };
				gyro = new int[] { (int) (2000 * Math.sin(angle)), (int) (2000 * Math.cos(angle)), 0 };
			}
			reply(acc, gyro, offset);
		}
	}

	private void reply(int[] acc, int[] gyro, int offset) throws Exception {
		StreamReplyMessage reply = new StreamReplyMessage();
		// Module 0x02 carries the acceleration triple and 0x01 the gyro triple.
		reply.setPacketDatas(new DeviceModuleData[] { new DeviceModuleData((byte) 0x02, shorts(acc, offset)),
				new DeviceModuleData((byte) 0x01, shorts(gyro, offset)) });
		robots.launcher.deliver(2, reply);
		// Idles after each reply so the wand handles samples one by one, in order.
		ConnectedRobots.idle();
	}

	/**
	 * Packs each value plus offset as a big-endian 16-bit pair, e.g. 1000 + 150 = 1150 becomes
	 * 0x04, 0x7E. Negative values keep their low 16 bits in two's complement.
	 */
	private static byte[] shorts(int[] values, int offset) {
		byte[] bytes = new byte[6];
		for (int i = 0; i < 3; i++) {
			bytes[2 * i] = (byte) ((values[i] + offset) >> 8);
			bytes[2 * i + 1] = (byte) (values[i] + offset);
		}
		return bytes;
	}

	/** Waits for the window's end to stop the sensors, then the reply still in flight arrives. */
	private void awaitWindowEnd(int stops) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		// Polls every 20 ms until the stop request count reaches stops and the sensors are off;
		// the 15 s deadline turns a hang into a failure.
		while (stopRequests() < stops || wand.isSensorsActivated()) {
			if (System.currentTimeMillis() > deadline) {
				fail("the window's end did not stop the sensors");
			}
			Thread.sleep(20);
		}
		// Exactly stops requests, so the window's end sent only one.
		assertEquals(stops, stopRequests());
		reply(new int[3], new int[3], 0);
	}

	/** stopGestureRecognition ends the capture at once; the reply in flight then arrives. */
	private void stopNow(int stops) throws Exception {
		wand.stopGestureRecognition();
		// The stop request goes out during the call, with no waiting needed.
		assertEquals(stops, stopRequests());
		assertFalse(wand.isSensorsActivated());
		reply(new int[3], new int[3], 0);
	}

	private int stopRequests() {
		// Counts every stop request sent to id 2 since the wand connected; this is why callers
		// pass a growing total.
		return robots.launcher.received(2, StreamStopRequestMessage.class).size();
	}

	/** The set folder the recording wrote its template into, as FileUtil logged it. */
	private static String recordedSet() {
		// Takes the first logged write of a .data file; the text after the prefix is the file
		// path, and its parent is the set folder.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("FILE IO write : ") && item.msg.endsWith(".data")) {
				return new File(item.msg.substring("FILE IO write : ".length())).getParent();
			}
		}
		throw new AssertionError("no template was written");
	}

	private static boolean logged(String error) {
		// Matches only a throwable logged under the GestureManager tag whose message equals the
		// text exactly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GestureManager")) {
			if (item.throwable != null && error.equals(item.throwable.getMessage())) {
				return true;
			}
		}
		return false;
	}
}
