package com.evvania.attijoystick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandModuleType;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.JointRequestMessage;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayer;
import com.obbenex.smartrobot.sdk.tts.TtsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcherstub.LauncherStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int BENJAMIN = 1;
	private static final int WAND = 2;

	private LauncherStandIn launcher;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void startApp() {
		// The script player, MainActivity's static robot fields and its targets map outlive an
		// activity, so each test starts them empty before a new activity is built.
		ScriptPlayer.getInstance().stop();
		MainActivity.benjamin = null;
		MainActivity.magicWand = null;
		MainActivity.targets.clear();
		launcher = ConnectedRobots.freshLauncher();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ConnectedRobots.idle();
	}

	@Test
	public void joinsLauncherAndStartsSensorsOfEachConnectedRobot() throws Exception {
		assertTrue(LauncherConnector.isConnected());
		launcher.connectDevice("Benjamin", "benjamin", BENJAMIN);
		launcher.connectDevice("MagicWand", "wand", WAND);
		ConnectedRobots.idle();

		StreamStartRequestMessage benjaminStream = launcher.received(BENJAMIN, StreamStartRequestMessage.class).get(0);
		// The stream request payload starts with a big-endian two-byte value, 0 50 for Benjamin
		// and 500 for the wand, read as (high << 8) + low; Benjamin's request lists six packet
		// IDs.
		assertArrayEquals(new byte[] { 0, 50 }, Arrays.copyOfRange(payload(benjaminStream), 0, 2));
		assertEquals(6, benjaminStream.getPacketIds().size());
		StreamStartRequestMessage wandStream = launcher.received(WAND, StreamStartRequestMessage.class).get(0);
		assertEquals(500, ((payload(wandStream)[0] & 0xFF) << 8) + (payload(wandStream)[1] & 0xFF));
		assertSame(MainActivity.benjamin, MainActivity.targets.get("benjamin"));
		assertSame(MainActivity.magicWand, MainActivity.targets.get("magicWand"));
		// Reflection reads each robot's private listeners list, which must hold the activity's own
		// listener field.
		assertTrue(listeners(MainActivity.benjamin).contains(ReflectionHelpers.getField(activity, "benjaminEventListener")));
		assertTrue(listeners(MainActivity.magicWand).contains(ReflectionHelpers.getField(activity, "magicWandEventListener")));

		Benjamin first = MainActivity.benjamin;
		// Connecting Benjamin again replaces the static instance with a new one, and the targets
		// map follows it.
		launcher.connectDevice("Benjamin", "benjamin", BENJAMIN);
		ConnectedRobots.idle();
		assertNotSame(first, MainActivity.benjamin);
		assertSame(MainActivity.benjamin, MainActivity.targets.get("benjamin"));
	}

	@Test
	public void ledButtonsCycleThroughFourStatesOnlyWhileBenjaminIsConnected() throws Exception {
		// Runs the same steps for both LED buttons. A tap before Benjamin connects must send
		// nothing. Five taps after it must send five requests whose first four differ pairwise and
		// whose fifth repeats the first, a cycle of four states.
		for (int button : new int[] { R.id.btn_wingsLed, R.id.btn_cheeksLed }) {
			launcher.clearReceived();
			tap(button);
			connectBenjamin();
			for (int i = 0; i < 5; i++) {
				tap(button);
			}
			List<LedRequestMessage> leds = launcher.received(BENJAMIN, LedRequestMessage.class);
			assertEquals(5, leds.size());
			assertEquals(leds.get(0), leds.get(4));
			for (int i = 0; i < 4; i++) {
				for (int j = i + 1; j < 4; j++) {
					assertNotEquals(leds.get(i), leds.get(j));
				}
			}
			// Cleared so that the next button's first tap again finds no Benjamin.
			MainActivity.benjamin = null;
		}
	}

	@Test
	public void waistFoldAndUnfoldSendPositionsFourAndZero() throws Exception {
		connectBenjamin();
		tap(R.id.btn_waistFold);
		tap(R.id.btn_waistUnFold);
		List<JointRequestMessage> joints = launcher.received(BENJAMIN, JointRequestMessage.class);
		assertEquals(2, joints.size());
		// Byte 3 of the joint payload carries the waist position: 4 after fold, 0 after unfold.
		assertEquals(4, payload(joints.get(0))[3]);
		assertEquals(0, payload(joints.get(1))[3]);
	}

	@Test
	public void joystickDragDrivesWheelsAndStickFollowsFingerInsidePad() throws Exception {
		connectBenjamin();
		touch(MotionEvent.ACTION_MOVE, 15, 15);
		assertTrue("no wheels outside joystick mode", launcher.received(BENJAMIN, WheelRequestMessage.class).isEmpty());

		tap(R.id.btn_joyStickModStart);
		// Starting joystick mode sends one stopped wheel request and two waist requests, position
		// 127 and then 0.
		assertEquals(Arrays.asList(0, 0), wheels().get(0));
		assertEquals(Arrays.asList(127, 0), waists());
		View pad = activity.findViewById(R.id.joyPadLayout);
		View stick = activity.findViewById(R.id.joyStick);
		float homeX = stick.getLeft();
		float homeY = stick.getTop();
		// The pad is read in tenths of its height; a touch at the middle of a tenth, e.g. tenth /
		// 2, falls clearly inside that band.
		int tenth = pad.getHeight() / 10;

		touch(MotionEvent.ACTION_DOWN, pad.getWidth() / 2, tenth / 2);
		touch(MotionEvent.ACTION_MOVE, pad.getWidth() / 2, tenth / 2);
		assertEquals("straight above the centre, on the rim", 0, stick.getY(), 0.01);
		// The down and both moves at the top centre add no request beyond the single (5, 5)
		// checked below.
		touch(MotionEvent.ACTION_MOVE, pad.getWidth() / 2, tenth / 2);
		touch(MotionEvent.ACTION_MOVE, tenth / 2, tenth / 2);
		float middle = pad.getHeight() / 2;
		float stickRadius = stick.getHeight() / 2;
		// The distance of the stick's centre from the pad's centre, measured with the pad's half
		// height on both axes, which treats the pad as square.
		double fromMiddle = Math.hypot(stick.getX() + stickRadius - middle, stick.getY() + stickRadius - middle);
		assertEquals("the stick stays on the pad's rim", middle - stickRadius, fromMiddle, 1.0);
		touch(MotionEvent.ACTION_MOVE, 7 * tenth + tenth / 2, 9 * tenth + tenth / 2);
		touch(MotionEvent.ACTION_UP, 7 * tenth + tenth / 2, 9 * tenth + tenth / 2);

		// Top band (5, 5) sent once; the leftmost tenth widens it to (4, 6), clamped to (4, 5);
		// the bottom band (-5, -5) with the eighth tenth swaps and widens to (-6, -1), clamped to
		// (-5, -1); release stops.
		assertEquals(Arrays.asList(Arrays.asList(0, 0), Arrays.asList(5, 5), Arrays.asList(4, 5),
				Arrays.asList(-5, -1), Arrays.asList(0, 0)), wheels());
		// On release the stick returns to the position layout gave it.
		assertEquals(homeX, stick.getX(), 0.01);
		assertEquals(homeY, stick.getY(), 0.01);
		launcher.clearReceived();
		touch(MotionEvent.ACTION_DOWN, 7 * tenth + tenth / 2, 9 * tenth + tenth / 2);
		assertEquals("the band held before the release drives again", Arrays.asList(Arrays.asList(-5, -1)), wheels());
		touch(MotionEvent.ACTION_UP, 7 * tenth + tenth / 2, 9 * tenth + tenth / 2);

		// A second tap leaves joystick mode, after which moves send no wheel requests.
		tap(R.id.btn_joyStickModStart);
		launcher.clearReceived();
		touch(MotionEvent.ACTION_MOVE, tenth / 2, tenth / 2);
		assertTrue(wheels().isEmpty());
	}

	@Test
	public void wandTiltDrivesBenjaminOncePerTenRunsUntilTheModeEnds() throws Exception {
		// Wand mode is tapped once with no robot and once with only Benjamin; neither tap may send
		// anything to Benjamin.
		tap(R.id.btn_magicWandModStart);
		connectBenjamin();
		tap(R.id.btn_magicWandModStart);
		assertTrue("no wand mode without a wand", launcher.received(BENJAMIN).isEmpty());

		launcher.connectDevice("MagicWand", "wand", WAND);
		ConnectedRobots.idle();
		// The tilt arrives before the mode starts. Nothing goes out in the first 500 ms, and by
		// 1500 ms exactly one (1, 1) wheel request and waist position 4 have been sent.
		tilt(0, 0, 700);
		tap(R.id.btn_magicWandModStart);
		launcher.clearReceived();
		runFor(500);
		assertTrue("a tilt acts on the tenth run", wheels().isEmpty());
		runFor(1000);
		assertEquals(Arrays.asList(Arrays.asList(1, 1)), wheels());
		assertEquals(Arrays.asList(4), waists());

		launcher.clearReceived();
		// Raising y to 950 turns the next command into a stop with waist position 2.
		tilt(0, 950, 700);
		runFor(1000);
		assertEquals(Arrays.asList(Arrays.asList(0, 0)), wheels());
		assertEquals(Arrays.asList(2), waists());

		// A third tap ends wand mode, so even a new tilt sends nothing over 1.2 s.
		tap(R.id.btn_magicWandModStart);
		tilt(800, 0, 0);
		launcher.clearReceived();
		runFor(1200);
		assertTrue("the button again stops the task", wheels().isEmpty());

		// Restarting wand mode and then starting joystick mode must leave the wand task silent.
		tap(R.id.btn_magicWandModStart);
		tap(R.id.btn_joyStickModStart);
		launcher.clearReceived();
		runFor(1200);
		assertTrue("joystick mode cancels the task", wheels().isEmpty());
	}

	@Test
	public void speakButtonPlaysTheSwayScriptAndTextEndPlaysTheStopScript() throws Exception {
		connectBenjamin();
		((EditText) activity.findViewById(R.id.tts_textbox)).setText("hello");
		tap(R.id.tts_btn);
		// The TTS engine is not initialised, yet the sway script still plays, and its first step
		// sends an LED request.
		assertFalse("the licence is refused", TtsManager.getInstance().isInitialized());
		assertTrue(ScriptPlayer.getInstance().isPlaying());
		runFor(100);
		assertEquals(1, launcher.received(BENJAMIN, LedRequestMessage.class).size());

		launcher.clearReceived();
		// Status 2 makes the activity play its stop script; a last waist position of 0 and a ready
		// player show that the stop script took over from the sway.
		ttsReport(2);
		runFor(200);
		List<Integer> waists = waists();
		assertEquals("the stop script's -15 degree waist is position 0", 0, (int) waists.get(waists.size() - 1));
		assertTrue("the stop script ended the sway", ScriptPlayer.getInstance().isReady());
	}

	@Test
	public void ttsReportsWithOnlyTheWandConnectedPlayTheStopScriptWithoutAMouth() throws Exception {
		launcher.connectDevice("MagicWand", "wand", WAND);
		ConnectedRobots.idle();
		// With no Benjamin connected, statuses 0 and 2 must go through without error, and the
		// player must end up ready.
		ttsReport(0);
		ttsReport(2);
		assertTrue(ScriptPlayer.getInstance().isReady());
	}

	@Test
	public void pausedAppLeavesNoListenerOnTheRobotsUntilItResumes() throws Exception {
		connectBenjamin();
		launcher.connectDevice("MagicWand", "wand", WAND);
		ConnectedRobots.idle();
		// Pausing removes both robots' listeners, and resuming puts back exactly one on each.
		controller.pause();
		assertEquals(0, listeners(MainActivity.benjamin).size() + listeners(MainActivity.magicWand).size());
		controller.resume();
		ConnectedRobots.idle();
		assertEquals(1, listeners(MainActivity.benjamin).size());
		assertEquals(1, listeners(MainActivity.magicWand).size());
	}

	@Test
	public void backKeyRemovesLauncherHandlerAndCancelsWandTaskBeforeExit() throws Exception {
		connectBenjamin();
		launcher.connectDevice("MagicWand", "wand", WAND);
		ConnectedRobots.idle();
		tilt(0, 0, 700);
		tap(R.id.btn_magicWandModStart);
		// Turns System.exit into a SecurityException carrying its status, so the back key's exit
		// can be checked without ending the test run. checkPermission allows everything else,
		// including putting the original manager back in finally.
		SecurityManager original = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("back ends the process");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(original);
		}
		// After the exit attempt, the wand task must send nothing, and a reconnect must leave
		// MainActivity.benjamin unchanged.
		launcher.clearReceived();
		runFor(1200);
		assertTrue(wheels().isEmpty());
		Benjamin before = MainActivity.benjamin;
		launcher.connectDevice("Benjamin", "benjamin", BENJAMIN);
		ConnectedRobots.idle();
		assertSame("the app no longer hears the launcher", before, MainActivity.benjamin);
	}

	private void connectBenjamin() throws Exception {
		launcher.connectDevice("Benjamin", "benjamin", BENJAMIN);
		ConnectedRobots.idle();
		// Drops what the connection itself sent, so each test counts only requests caused by its
		// own actions.
		launcher.clearReceived();
	}

	/** The TTS engine's report with this status, as its handler gets it. */
	private void ttsReport(int status) {
		// Builds the report as the TTS handler reads it: a short STATUS, an empty SPEECH_DATA
		// array and an empty list in obj. The report is passed straight to the activity's private
		// handler, bypassing the message queue.
		Message report = Message.obtain();
		Bundle data = new Bundle();
		data.putShort("STATUS", (short) status);
		data.putShortArray("SPEECH_DATA", new short[0]);
		report.setData(data);
		report.obj = new ArrayList<Object>();
		((Handler) ReflectionHelpers.getField(activity, "ttsEventHandler")).handleMessage(report);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		ConnectedRobots.idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at pad-local coordinates, dispatched directly to the pad and
		// recycled once handled.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.findViewById(R.id.joyPadLayout).dispatchTouchEvent(event);
		event.recycle();
		ConnectedRobots.idle();
	}

	private void tilt(int x, int y, int z) throws Exception {
		// Each axis is written as a big-endian two-byte value, e.g. 700 becomes 02 BC; the six
		// bytes go out as one accelerometer record, as if the wand had sent them.
		byte[] axes = { (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, (byte) (z >> 8), (byte) z };
		SensorReplyMessage report = new SensorReplyMessage();
		report.setPacketDatas(new DeviceModuleData[] { new DeviceModuleData(MagicWandModuleType.ACCELEROMETER_DATA.getModuleId(), axes) });
		launcher.deliver(WAND, report);
		ConnectedRobots.idle();
	}

	/** The wand task and the script player run on real timers that post to the main looper. */
	private static void runFor(long milliseconds) throws InterruptedException {
		// A wall-clock loop that sleeps so real timer threads can fire, then idles the looper
		// every 10 ms to run what they posted.
		long end = System.currentTimeMillis() + milliseconds;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			ConnectedRobots.idle();
		}
	}

	/** Left and right speed of each wheel request Benjamin received. */
	private List<List<Integer>> wheels() {
		List<List<Integer>> speeds = new ArrayList<List<Integer>>();
		for (WheelRequestMessage wheel : launcher.received(BENJAMIN, WheelRequestMessage.class)) {
			// Payload bytes 2 and 5 are kept signed, so a reverse speed such as -5 comes through
			// as negative.
			speeds.add(Arrays.asList((int) payload(wheel)[2], (int) payload(wheel)[5]));
		}
		return speeds;
	}

	/** The position of each waist request Benjamin received. */
	private List<Integer> waists() {
		List<Integer> positions = new ArrayList<Integer>();
		for (JointRequestMessage joint : launcher.received(BENJAMIN, JointRequestMessage.class)) {
			// Masked to 0–255, so positions above 127 are not read as negative.
			positions.add(payload(joint)[3] & 0xFF);
		}
		return positions;
	}

	private static List<?> listeners(Object device) {
		return ReflectionHelpers.getField(device, "listeners");
	}

	private static byte[] payload(DeviceMessage message) {
		byte[] wire = message.encode();
		// Cuts the header and message ID off the encoded bytes, so index 0 is the payload's first
		// byte.
		return Arrays.copyOfRange(wire, DeviceMessage.LENGTH_OF_HEADER + DeviceMessage.LENGTH_OF_MESSAGE_ID, wire.length);
	}
}
