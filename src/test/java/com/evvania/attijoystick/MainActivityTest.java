package com.evvania.attijoystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;

import launcherstub.LauncherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void connectedBenjaminGetsSensorStreamRequest() throws Exception {
		LauncherStandIn launcher = ConnectedRobots.freshLauncher();
		Robolectric.buildActivity(MainActivity.class).setup();
		ConnectedRobots.idle();
		launcher.connectDevice("Benjamin", "benjamin-1", 1);
		ConnectedRobots.idle();
		assertNotNull(MainActivity.benjamin);
		assertEquals(1, launcher.received(1, StreamStartRequestMessage.class).size());
	}
}
