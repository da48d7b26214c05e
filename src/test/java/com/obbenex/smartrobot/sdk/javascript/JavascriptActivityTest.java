package com.obbenex.smartrobot.sdk.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandModuleType;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayer;
import com.obbenex.smartrobot.sdk.tts.TtsManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import launcherstub.LauncherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import testsupport.ConnectedRobots;

/**
 * Robolectric runs no JavaScript, so the test plays the page: it reads the page's calls from the
 * web view and calls the bridges as the page's functions do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JavascriptActivityTest.PageCalls.class)
public class JavascriptActivityTest {

	/** Keeps every URL the activity loads, so each call into the page is seen. */
	@Implements(WebView.class)
	public static class PageCalls extends ShadowWebView {
		/**
		 * Static, because shadows are made per WebView; every test clears it first.
		 */
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			// Calling super keeps ShadowWebView's last-loaded URL, which pageLoaded passes back.
			super.loadUrl(url);
		}
	}

	private static List<String> pageCalls() {
		// Idles first so loads that were posted get recorded. The list is copied and then cleared,
		// so each call returns only what arrived since the last one.
		ConnectedRobots.idle();
		List<String> calls = new ArrayList<String>(PageCalls.urls);
		PageCalls.urls.clear();
		return calls;
	}

	private static SensorReplyMessage report(byte moduleId, byte... data) {
		SensorReplyMessage message = new SensorReplyMessage();
		// One module entry; report((byte) 5, (byte) 1) is the report the tests read as a touch on
		// Benjamin.
		message.setPacketDatas(new DeviceModuleData[] { new DeviceModuleData(moduleId, data) });
		return message;
	}

	/** The page has loaded, as the web view tells its client. */
	private static ShadowWebView pageLoaded(ActivityController<JavascriptActivity> controller) {
		WebView view = (WebView) controller.get().findViewById(R.id.web_view);
		ShadowWebView webView = shadowOf(view);
		// Robolectric never fires onPageFinished itself. Until this call the activity sends no
		// events, as the next test shows: only the page URL is seen before it.
		webView.getWebViewClient().onPageFinished(view, webView.getLastLoadedUrl());
		return webView;
	}

	@Test
	public void defaultPageDefinesEveryCallbackAndRunsTypedScripts() throws Exception {
		PageCalls.urls.clear();
		ConnectedRobots.freshLauncher();
		// setup runs create, start, resume and visible.
		JavascriptActivity activity = Robolectric.buildActivity(JavascriptActivity.class).setup().get();
		assertEquals("[file:///android_asset/htdocs/index.html]", pageCalls().toString());
		InputStream in = activity.getAssets().open("htdocs/index.html");
		// The "\A" delimiter makes the whole stream one token, so this reads the page as a single
		// string.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Every public constant whose name starts with CALLBACK_ must have a matching function
		// definition in the page; field.get(null) reads the static value.
		for (Field field : JsIdentifiers.class.getFields()) {
			if (field.getName().startsWith("CALLBACK_")) {
				assertTrue(field.getName(), page.contains("function " + field.get(null) + "("));
			}
		}
		assertTrue(page.contains("activity.runScriptPlayer(document.getElementById(\"script\").value)"));
	}

	@Test
	public void pageGetsEventsAndItsBridgesReachTheRobots() throws Exception {
		PageCalls.urls.clear();
		LauncherStandIn launcher = ConnectedRobots.freshLauncher();
		ActivityController<JavascriptActivity> controller = Robolectric.buildActivity(JavascriptActivity.class).setup();
		launcher.connectDevice("Benjamin", "benjamin-1", 1);
		assertEquals("[file:///android_asset/htdocs/index.html]", pageCalls().toString());

		ShadowWebView webView = pageLoaded(controller);
		// Both connections happened before the page loaded and arrive flagged "true"; the wand,
		// connected later, arrives with "false".
		assertEquals("[javascript:onLauncherConnected(\"true\"), javascript:onDeviceConnected(\"benjamin\", \"true\")]",
				pageCalls().toString());
		BenjaminReference benjamin = (BenjaminReference) webView.getJavascriptInterface("benjamin");
		// The bridge sends one stream start request to Benjamin's id 1.
		benjamin.activateSensors(100);
		assertEquals(1, launcher.received(1, StreamStartRequestMessage.class).size());
		launcher.deliver(1, report((byte) 5, (byte) 1));
		assertEquals("[javascript:onBenjaminSensorDataReceived()]", pageCalls().toString());
		// The module 5 report with value 1 is what makes this true.
		assertTrue(benjamin.isAnyTouchSensorTouched());

		launcher.connectDevice("MagicWand", "wand-2", 2);
		assertEquals("[javascript:onDeviceConnected(\"magicWand\", \"false\")]", pageCalls().toString());
		MagicWandReference magicWand = (MagicWandReference) webView.getJavascriptInterface("magicWand");
		magicWand.activateSensors(100);
		assertEquals(1, launcher.received(2, StreamStartRequestMessage.class).size());
		launcher.deliver(2, report(MagicWandModuleType.BUTTON_PRESSED.getModuleId(), (byte) 1));
		// A button report gives two calls, in this order: the button status first, then the
		// general sensor event.
		assertEquals("[javascript:onMagicWandButtonStatusChanged(\"true\"), javascript:onMagicWandSensorDataReceived()]",
				pageCalls().toString());
		// Six bytes are three big-endian shorts; bytes 3 and 4 are 0x00, 0x07, so axis 1 reads 7.
		launcher.deliver(2, report(MagicWandModuleType.GYRO_DATA.getModuleId(), (byte) 0, (byte) 0, (byte) 0, (byte) 7, (byte) 0, (byte) 0));
		pageCalls();
		assertEquals(7, magicWand.getGyroValue(1));

		// The tts bridge is the TtsManager singleton itself.
		assertSame(TtsManager.getInstance(), webView.getJavascriptInterface("tts"));
		JavascriptActivity activity = (JavascriptActivity) webView.getJavascriptInterface("activity");
		// Three script lines, each a number and then a bridge call. The two LED calls must each
		// send one LedRequestMessage to their own robot.
		activity.runScriptPlayer("0 benjamin.setMouthLed(100)\n0 tts.speak('Hello')\n0 magicWand.setWandLed(0, 0, 255)");
		long deadline = System.currentTimeMillis() + 5000;
		// The script runs off the test thread; polls for up to 5 s until the player is ready
		// again.
		while (!ScriptPlayer.getInstance().isReady() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals("[javascript:onScriptPlayerEvent(\"STARTED\"), javascript:onScriptPlayerEvent(\"FINISHED\")]",
				pageCalls().toString());
		assertEquals(1, launcher.received(1, LedRequestMessage.class).size());
		assertEquals(1, launcher.received(2, LedRequestMessage.class).size());
		activity.runScriptPlayer("0 benjamin.dance()");
		List<String> calls = pageCalls();
		assertEquals(calls.toString(), 1, calls.size());
		// A method the bridge lacks gives exactly one exception event, and its text names the
		// method.
		assertTrue(calls.get(0), calls.get(0).startsWith("javascript:onScriptPlayerException(\"") && calls.get(0).contains("dance"));
		activity.runScriptPlayer("x\\y");
		calls = pageCalls();
		// The single backslash in x\y appears doubled inside single quotes in the URL, so the page
		// reads it back as one.
		assertTrue("the backslash reaches the page as written: " + calls, calls.get(0).contains("'x\\\\y'"));

		launcher.disconnectDevice(1);
		assertEquals("[javascript:onDeviceDisconnected(\"benjamin\")]", pageCalls().toString());
		benjamin.activateSensors(100);
		// After Benjamin disconnects, its old bridge sends nothing: the count of start requests
		// stays at 1.
		assertEquals(1, launcher.received(1, StreamStartRequestMessage.class).size());
		launcher.goAway();
		// goAway reports the remaining device first, then the launcher.
		assertEquals("[javascript:onDeviceDisconnected(\"magicWand\"), javascript:onLauncherDisconnected()]",
				pageCalls().toString());
	}

	@Test
	public void intentsPageReplacesTheDefaultAndGetsEventsOnlyWhileResumed() throws Exception {
		PageCalls.urls.clear();
		// Another part of the app joined first, so its handler hands reports to the devices.
		LauncherStandIn launcher = new ConnectedRobots().launcher;
		Intent intent = new Intent().putExtra(JavascriptActivity.INTENT_WEB_PAGE_URI, "file:///android_asset/htdocs/other.html");
		ActivityController<JavascriptActivity> controller = Robolectric.buildActivity(JavascriptActivity.class, intent).setup();
		// The intent's URI replaces the default index page.
		assertEquals("[file:///android_asset/htdocs/other.html]", pageCalls().toString());
		pageLoaded(controller);
		pageCalls();
		controller.pause();
		launcher.connectDevice("Benjamin", "benjamin-1", 1);
		// While paused the page gets nothing; on resume the current state is sent as calls flagged
		// "true".
		assertEquals("[]", pageCalls().toString());
		controller.resume();
		assertEquals("[javascript:onLauncherConnected(\"true\"), javascript:onDeviceConnected(\"benjamin\", \"true\")]",
				pageCalls().toString());

		controller.pause();
		launcher.deliver(1, report((byte) 5, (byte) 1));
		assertEquals("[]", pageCalls().toString());
		controller.resume();
		// Drops whatever resume sent, so the next assertion sees only the call caused by the fresh
		// report.
		pageCalls();
		launcher.deliver(1, report((byte) 5, (byte) 1));
		assertEquals("[javascript:onBenjaminSensorDataReceived()]", pageCalls().toString());
	}
}
