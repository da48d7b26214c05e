/*
 * Tests the line-based ScriptPlayer against a robot connected through ConnectedRobots and a plain
 * Target object. Each script line gives a delay and a call on a named target. The tests advance
 * script time with scriptTime and poll the wheel requests the launcher receives, to show that
 * delays add up, that pause freezes the clock, that stop drops the remaining lines, that bad
 * scripts are refused with their messages, and that arguments choose the overload. Events and
 * exceptions from the handler land in one list in arrival order. The player is a singleton, so
 * leavePlayerReady returns it to the ready state for the next test.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;
import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedRobots;

/**
 * The player's clock reads System.currentTimeMillis, which Robolectric answers from its own clock
 * in instrumented packages, so each test moves script time by hand; the timer thread still ticks
 * every 10 ms of real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obbenex.smartrobot.sdk.scriptplayer")
public class ScriptPlayerTest {
	/**
	 * getInstance hands every test the same player, so state from one test carries over unless
	 * leavePlayerReady resets it.
	 */
	private final ScriptPlayer player = ScriptPlayer.getInstance();
	/**
	 * Holds events and exceptions together, so tests compare event order and then pick an
	 * exception out by its index.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	private ConnectedRobots robots;
	private Map<String, Object> targets;

	@Before
	public void connectBenjamin() throws Exception {
		robots = new ConnectedRobots();
		// The robot is connected with id 1, the same number later passed to received(1, ...) to
		// count its wheel requests.
		Benjamin benjamin = robots.connect("Benjamin", 1);
		targets = new HashMap<String, Object>();
		targets.put("benjamin", benjamin);
		player.setEventHandler(new ScriptPlayerEventHandler() {
			@Override
			public void handleException(Exception e) {
				heard.add(e);
			}

			@Override
			public void onEventOccurred(ScriptPlayerEvent event) {
				heard.add(event);
			}
		});
	}

	@After
	public void leavePlayerReady() {
		// Resume followed by stop brings the player back to ready from playing, paused or
		// finished.
		player.resume();
		player.stop();
	}

	@Test
	public void requestsGoAtSummedScriptTimesAndPauseHoldsTheClock() throws Exception {
		// The comment line and the blank line are accepted and run nothing. Delays add up: the
		// calls fall at script times 0, 2000 and 3000 ms.
		player.runScript(targets, "0 benjamin.setWheelsVelocity(1)\n"
				+ "// two seconds later\n\n"
				+ "2000 benjamin.setWheelsVelocity(2)\n"
				+ "1000 benjamin.setWheelsVelocity(3, 4)\n");
		awaitWheelRequests(1);
		// At 1999 ms the second line is still 1 ms short; one more millisecond sends it.
		scriptTime(1999);
		awaitWheelRequests(1);
		scriptTime(1);
		awaitWheelRequests(2);

		player.pause();
		// While paused, 5000 ms of clock time does not count. After resuming, the third line needs
		// the remaining 1000 ms: 999 is not enough, 1000 is.
		scriptTime(5000);
		awaitWheelRequests(2);
		player.resume();
		scriptTime(999);
		awaitWheelRequests(2);
		scriptTime(1);
		awaitWheelRequests(3);
		awaitHeard(4);
		assertEquals(List.of(ScriptPlayerEvent.STARTED, ScriptPlayerEvent.PAUSED, ScriptPlayerEvent.RESUMED,
				ScriptPlayerEvent.FINISHED), heard);
		assertTrue(player.isReady());
	}

	@Test
	public void stopClearsTheScript() throws Exception {
		// The second line would fall at 1000 ms. After stop, even 2000 ms of script time sends
		// nothing more.
		player.runScript(targets, "0 benjamin.setWheelsVelocity(1)\n1000 benjamin.setWheelsVelocity(2)\n");
		awaitWheelRequests(1);
		player.stop();
		scriptTime(2000);
		awaitWheelRequests(1);
		ConnectedRobots.idle();
		assertEquals(List.of(ScriptPlayerEvent.STARTED, ScriptPlayerEvent.STOPPED), heard);
		assertTrue(player.isReady());
	}

	@Test
	public void badScriptsAndBusyPlayerAreRefused() throws Exception {
		// The second line has no delay, so it is refused with its 1-based line number. The next
		// two lines are refused for an unknown target and for a string argument that matches no
		// overload.
		assertRefused("0 benjamin.setWheelsVelocity(1)\nbenjamin.setWheelsVelocity(1)",
				"Failed to interpret 'benjamin.setWheelsVelocity(1)' line number 2");
		assertRefused("0 robot.setWheelsVelocity(1)", "The target 'robot' is not existing or null!");
		assertRefused("0 benjamin.setWheelsVelocity('fast')",
				"No matching method in 'benjamin.setWheelsVelocity('fast')'!");
		assertTrue(player.isReady());
		try {
			// A missing file comes back as a ScriptPlayerException whose cause is the IOException.
			player.runScriptFile(targets, "no_such_script.txt");
			fail();
		} catch (ScriptPlayerException e) {
			assertEquals("Failed to run script file!", e.getMessage());
			assertTrue(e.getCause() instanceof java.io.IOException);
		}

		// The clock is not moved, so this script stays playing on its 1000 ms line and a second
		// runScript is refused as busy. The final count of zero also shows that none of the
		// refused scripts sent anything.
		player.runScript(targets, "1000 benjamin.setWheelsVelocity(1)");
		assertRefused("0 benjamin.setWheelsVelocity(2)", "ScriptPlayer is already playing a script!");
		assertTrue(player.isPlaying());
		assertEquals(0, robots.launcher.received(1, WheelRequestMessage.class).size());
	}

	@Test
	public void argumentsPickTheOverloadAndScriptsCallThePlayer() throws Exception {
		Target t = new Target();
		targets.put("t", t);
		// An empty script returns the player to ready at once.
		player.runScript(targets, "");
		assertTrue(player.isReady());

		// The arguments pick the overload: 7 selects int, 'seven' selects String, and 1.5 with 'x'
		// selects float with String. scriptPlayer is not in targets, yet the pause call runs on
		// the player, and t.put(8) waits until resume.
		player.runScript(targets, "0 t.put(7)\n0 t.put('seven')\n0 t.put(1.5, 'x')\n0 scriptPlayer.pause()\n0 t.put(8)");
		await(player::isPaused);
		assertEquals(List.of("int 7", "String seven", "float 1.5 x"), t.calls);
		player.resume();
		awaitHeard(4);
		assertEquals("int 8", t.calls.get(3));

		// The throw inside t.fail reaches the handler after STARTED, at index 5, as an exception
		// with a "Failed to run a task!" message.
		player.runScript(targets, "0 t.fail()");
		awaitHeard(6);
		assertEquals(List.of(ScriptPlayerEvent.STARTED, ScriptPlayerEvent.PAUSED, ScriptPlayerEvent.RESUMED,
				ScriptPlayerEvent.FINISHED, ScriptPlayerEvent.STARTED), heard.subList(0, 5));
		assertTrue(((Exception) heard.get(5)).getMessage().startsWith("Failed to run a task! target="));
	}

	@Test
	public void scriptsThatStopOrPauseThePlayerAreNotReportedFinished() throws Exception {
		// A script whose last call stops the player is reported STOPPED and never FINISHED.
		player.runScript(targets, "0 benjamin.setWheelsVelocity(1)\n0 scriptPlayer.stop()");
		awaitWheelRequests(1);
		Thread.sleep(100);
		ConnectedRobots.idle();
		assertEquals(List.of(ScriptPlayerEvent.STARTED, ScriptPlayerEvent.STOPPED), heard);

		heard.clear();
		// When pause is the last task, the player stays paused and is not reported finished. A
		// stop from the paused state then makes it ready.
		player.runScript(targets, "0 scriptPlayer.pause()");
		await(player::isPaused);
		Thread.sleep(100);
		assertTrue("paused on its last task", player.isPaused());
		player.stop();
		assertTrue("a paused player stops", player.isReady());
		ConnectedRobots.idle();
		assertEquals(List.of(ScriptPlayerEvent.STARTED, ScriptPlayerEvent.PAUSED, ScriptPlayerEvent.STOPPED), heard);
	}

	/** A script target with overloads; fail() throws. */
	public static class Target {
		/**
		 * Synchronized because the player's tasks write to it while the test thread reads it.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void put(int number) {
			calls.add("int " + number);
		}

		public void put(String text) {
			calls.add("String " + text);
		}

		public void put(float number, String text) {
			calls.add("float " + number + " " + text);
		}

		public void fail() {
			calls.add("fail");
			throw new IllegalStateException();
		}
	}

	private void assertRefused(String script, String message) {
		try {
			player.runScript(targets, script);
			fail();
		} catch (ScriptPlayerException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private void scriptTime(long milliseconds) {
		// Advancing the main looper's clock also runs the tasks that come due on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/** Waits for the timer thread's ticks, then checks that exactly this many requests went out. */
	private void awaitWheelRequests(int count) throws InterruptedException {
		await(() -> robots.launcher.received(1, WheelRequestMessage.class).size() >= count);
		// The wait ends once the count is reached, so this exact check catches extra requests. It
		// also fails the test if await gave up.
		assertEquals(count, robots.launcher.received(1, WheelRequestMessage.class).size());
	}

	/** Runs the main looper until the handler has heard this many events or exceptions. */
	private void awaitHeard(int count) throws InterruptedException {
		await(() -> {
			ConnectedRobots.idle();
			return heard.size() >= count;
		});
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The first 50 ms sleep comes before any check. When a call expects an unchanged count,
		// this gives a wrongly sent request time to arrive. After that, await polls for at most
		// 200 × 10 ms = 2 s and returns without failing, so callers assert afterwards.
		Thread.sleep(50);
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}
}
