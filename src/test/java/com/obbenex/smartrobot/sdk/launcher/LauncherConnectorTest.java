package com.obbenex.smartrobot.sdk.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.MessageParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class LauncherConnectorTest {
	/**
	 * The action the connector binds to, which it also listens for as a broadcast.
	 */
	private static final String SERVICE_ACTION = "com.obbenex.smartrobot.launcher.action.SERVICE";
	private ConnectedRobots robots;
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Records each callback as a string; the boolean distinguishes a replay (true) from a live
	 * event (false).
	 */
	private final LauncherEventHandler recorder = new LauncherEventHandler() {
		@Override
		public void onLauncherConnected(boolean previouslyConnected) {
			heard.add("launcher connected " + previouslyConnected);
		}

		@Override
		public void onLauncherDisconnected() {
			heard.add("launcher disconnected");
		}

		@Override
		public void onDeviceConnected(Device device, boolean previouslyConnected) {
			heard.add("connected " + device.getName() + " " + previouslyConnected);
		}

		@Override
		public void onDeviceDisconnected(Device device) {
			heard.add("disconnected " + device.getName());
		}
	};

	@Before
	public void joinLauncherWithTwoRobots() throws Exception {
		robots = new ConnectedRobots();
		robots.connect("Benjamin", 1);
		robots.connect("MagicWand", 2);
	}

	@Test
	public void handlerAddedLateGetsConnectionAndDevicesReplayed() {
		LauncherConnector.addHandler(recorder);
		ConnectedRobots.idle();
		// Replays the launcher first, then each device in the order it joined, all flagged true.
		assertEquals(List.of("launcher connected true", "connected Benjamin-1 true", "connected MagicWand-2 true"), heard);
	}

	@Test
	public void deviceMessageGoesToItsDeviceByCommunicationIdAndUnknownIdIsDropped() throws Exception {
		Benjamin benjamin = (Benjamin) robots.devices.get(1);
		// No device has id 9, so the reply is dropped and the version stays "Unknown".
		robots.launcher.deliver(9, firmwareReply(1, 2, 3));
		ConnectedRobots.idle();
		assertEquals("Unknown", benjamin.getFirmwareVersion());
		robots.launcher.deliver(1, firmwareReply(1, 2, 3));
		ConnectedRobots.idle();
		assertEquals("1.2.3", benjamin.getFirmwareVersion());
	}

	@Test
	public void launcherGoingAwayReportsEachDeviceThenItselfAndRemovedHandlerHearsNothing() throws Exception {
		LauncherConnector.addHandler(recorder);
		ConnectedRobots.idle();
		heard.clear();
		robots.launcher.goAway();
		ConnectedRobots.idle();
		assertEquals(List.of("disconnected Benjamin-1", "disconnected MagicWand-2", "launcher disconnected"), heard);
		assertTrue(!LauncherConnector.isConnected());

		// A new launcher joins; once removed, the handler must hear neither the new device nor the
		// later disconnects.
		robots = new ConnectedRobots();
		LauncherConnector.addHandler(recorder);
		ConnectedRobots.idle();
		LauncherConnector.removeHandler(recorder);
		heard.clear();
		robots.connect("Benjamin", 3);
		robots.launcher.goAway();
		ConnectedRobots.idle();
		assertEquals(List.of(), heard);
	}

	@Test
	public void launcherServiceBroadcastWhileConnectedKeepsTheHandlers() throws Exception {
		LauncherConnector.addHandler(recorder);
		ConnectedRobots.idle();
		heard.clear();
		// Sent while already connected; the handler still gets the next device, as a live event
		// flagged false.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SERVICE_ACTION));
		ConnectedRobots.idle();
		robots.connect("Benjamin", 3);
		assertEquals(List.of("connected Benjamin-3 false"), heard);
	}

	@Test
	public void disconnectBeforeTheLauncherRunsReleasesTheWaitingBindingAndReceiver() {
		// Drops the connection made in the @Before method so connect starts fresh.
		LauncherConnector.disconnect();
		ConnectedRobots.idle();
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// The service cannot be bound, as when no launcher is running. The connector still keeps
		// one waiting binding and a receiver for the service action.
		application.declareActionUnbindable(SERVICE_ACTION);
		LauncherConnector.connect();
		ConnectedRobots.idle();
		assertEquals(1, application.getBoundServiceConnections().size());
		assertTrue(application.hasReceiverForIntent(new Intent(SERVICE_ACTION)));

		LauncherConnector.disconnect();
		// Disconnecting releases both the waiting binding and the receiver at once, with no idle
		// needed.
		assertEquals(0, application.getBoundServiceConnections().size());
		assertFalse(application.hasReceiverForIntent(new Intent(SERVICE_ACTION)));
	}

	/**
	 * Builds the reply through the real parser, so routing sees the message type a launcher sends;
	 * firmwareReply(1, 2, 3) reads back as "1.2.3".
	 */
	private static DeviceMessage firmwareReply(int major, int minor, int revision) throws Exception {
		// Start code, source, destination, body length 5 (id and three version bytes), type reply.
		return MessageParser.parseMessage(new byte[] { (byte) 0xFF, 0x66, (byte) 0xB1, 0, 0, 0, 5, 1, 0x00, 0x02,
				(byte) major, (byte) minor, (byte) revision });
	}
}
