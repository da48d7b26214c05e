package com.obbenex.smartrobot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenex.smartrobot.sdk.device.Device;

import java.util.ArrayList;
import java.util.List;

import launcherstub.LauncherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class SmartRobotActivityTest {

	/** An app's activity that notes what reaches it. */
	public static class RobotActivity extends SmartRobotActivity {
		/**
		 * Each callback adds one string, so the whole list can be compared against the expected
		 * order in a single assertion.
		 */
		final List<String> events = new ArrayList<String>();
		/**
		 * Only onExecute increments this; executionsOver reads it before and after a wait.
		 */
		int executions;

		@Override
		public void onLauncherConnected() {
			events.add("launcher connected");
		}

		@Override
		public void onLauncherDisconnected() {
			events.add("launcher disconnected");
		}

		@Override
		public void onDeviceConnected(Device device) {
			// The class's simple name plus the communication id. For connectDevice("Benjamin",
			// "benjamin-3", 3) this gives "Benjamin 3 connected", as the expected list shows.
			events.add(device.getClass().getSimpleName() + " " + device.getCommunicationId() + " connected");
		}

		@Override
		public void onDeviceDisconnected(Device device) {
			events.add(device.getClass().getSimpleName() + " " + device.getCommunicationId() + " disconnected");
		}

		@Override
		protected void onExecute(long elapsedTimeInMilliseconds) {
			executions++;
		}
	}

	@Test
	public void launcherAndDeviceEventsReachTheActivity() throws Exception {
		LauncherStandIn launcher = ConnectedRobots.freshLauncher();
		// Under Robolectric, unbinding the last test's launcher posts onServiceDisconnected (Android
		// does not); it is run off before the activity joins.
		ConnectedRobots.idle();
		ActivityController<RobotActivity> controller = Robolectric.buildActivity(RobotActivity.class).create();
		// Runs the launcher connection through so "launcher connected" is recorded before any
		// device joins.
		ConnectedRobots.idle();
		RobotActivity activity = controller.get();
		// Id 3 is the communication id that the device callbacks print.
		launcher.connectDevice("Benjamin", "benjamin-3", 3);
		ConnectedRobots.idle();
		launcher.disconnectDevice(3);
		ConnectedRobots.idle();
		launcher.goAway();
		ConnectedRobots.idle();
		assertEquals("[launcher connected, Benjamin 3 connected, Benjamin 3 disconnected, launcher disconnected]",
				activity.events.toString());
		// TTS never initialises here (the engine refuses every licence key), so its release
		// can only run through.
		controller.pause().stop().destroy();
	}

	/** Counts onExecute calls over a while; the timer keeps at least its interval between them. */
	private static int executionsOver(RobotActivity activity, long milliseconds) throws Exception {
		// Idles first so executions already posted are counted before the window opens, not inside
		// it.
		ConnectedRobots.idle();
		int before = activity.executions;
		Thread.sleep(milliseconds);
		ConnectedRobots.idle();
		return activity.executions - before;
	}

	@Test
	public void onExecuteRunsAtItsIntervalBetweenResumeAndPause() throws Exception {
		ConnectedRobots.freshLauncher();
		ActivityController<RobotActivity> controller = Robolectric.buildActivity(RobotActivity.class).create();
		RobotActivity activity = controller.get();
		// Created but never started or resumed, so 200 ms must pass with no execution.
		assertEquals(0, executionsOver(activity, 200));
		controller.start().resume();
		int executions = executionsOver(activity, 1000);
		// At 50 ms, one second holds about 1000 / 50 = 20 calls; the 8 to 22 range leaves room for
		// scheduler slack.
		assertTrue("every 50 ms: " + executions, executions >= 8 && executions <= 22);
		activity.setIntervalForOnExecute(250);
		executions = executionsOver(activity, 1000);
		// At 250 ms, one second holds about 1000 / 250 = 4 calls, so 2 to 6 is accepted.
		assertTrue("every 250 ms: " + executions, executions >= 2 && executions <= 6);
		controller.pause();
		// Pausing must stop the timer fully: zero calls over 300 ms.
		assertEquals(0, executionsOver(activity, 300));
		controller.resume();
		executions = executionsOver(activity, 1000);
		// The 250 ms interval set before the pause still holds after resume.
		assertTrue("every 250 ms after resume: " + executions, executions >= 2 && executions <= 6);
	}
}
