package com.evvania.attijoystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;

import launcherstub.LauncherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void connectedBenjaminGetsSensorStreamRequest() throws Exception {
		LauncherStandIn launcher = LauncherStandIn.bindTo(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		launcher.connectDevice("Benjamin", "benjamin-1", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(MainActivity.benjamin);
		assertEquals(1, launcher.received(1, StreamStartRequestMessage.class).size());
		System.out.println(launcher.received(1).get(0).getDescription());
	}
}
