package com.obbenex.smartrobot.sdk.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class LauncherConnectorTest {
	private ConnectedRobots robots;
	private final List<String> heard = new ArrayList<String>();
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
		assertEquals(List.of("launcher connected true", "connected Benjamin-1 true", "connected MagicWand-2 true"), heard);
	}

	@Test
	public void deviceMessageGoesToItsDeviceByCommunicationIdAndUnknownIdIsDropped() throws Exception {
		Benjamin benjamin = (Benjamin) robots.devices.get(1);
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

	private static DeviceMessage firmwareReply(int major, int minor, int revision) throws Exception {
		// Start code, source, destination, body length 5 (id and three version bytes), type reply.
		return MessageParser.parseMessage(new byte[] { (byte) 0xFF, 0x66, (byte) 0xB1, 0, 0, 0, 5, 1, 0x00, 0x02,
				(byte) major, (byte) minor, (byte) revision });
	}
}
