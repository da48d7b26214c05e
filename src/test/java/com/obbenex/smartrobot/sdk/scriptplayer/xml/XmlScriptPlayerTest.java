package com.obbenex.smartrobot.sdk.scriptplayer.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.nodecreator.EvaluateCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class XmlScriptPlayerTest {
	private static final String XSD = "test/script_player_xml.xsd";

	/** A script target that keeps what it is told. */
	public static class Recorder {
		final List<String> said = Collections.synchronizedList(new ArrayList<String>());

		public void speak(String text) {
			said.add(text);
		}

		public String threadName() {
			return Thread.currentThread().getName();
		}
	}

	private final Recorder recorder = new Recorder();
	private final List<Object> ends = new ArrayList<Object>();
	private final XmlScriptPlayerEventHandler handler = new XmlScriptPlayerEventHandler() {
		@Override
		public void onExecutionFinished(Exception exception) {
			ends.add(exception == null ? "no exception" : exception);
		}
	};
	private ConnectedRobots robots;
	private Map<String, Object> targets;

	@Before
	public void connectRobots() throws Exception {
		robots = new ConnectedRobots();
		targets = new HashMap<String, Object>();
		targets.put("benjamin", robots.connect("Benjamin", 1));
		targets.put("magicWand", robots.connect("MagicWand", 2));
		targets.put("tts", recorder);
		targets.put("recorder", recorder);
	}

	@After
	public void leavePlayerReady() throws InterruptedException {
		XmlScriptPlayer.requestStop();
		for (int i = 0; i < 200 && !XmlScriptPlayer.isReady(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void scriptStringOfCreatedNodesRunsOnItsThread() throws Exception {
		StringBuilder script = new StringBuilder("<script>");
		EvaluateCreator.createNodeOfJavaMethodWithConstants(script, "benjamin.setWheelsVelocity", new String[] {"3", "3"});
		EvaluateCreator.createNodeOfJavaMethodWithConstant(script, "recorder.speak", "hello");
		script.append("<evaluate type=\"javaMethod\" content=\"recorder.speak\">");
		EvaluateCreator.createNodeOfJavaMethodWithoutParameters(script, "recorder.threadName");
		script.append("</evaluate><setVariable variableName=\"v\">");
		EvaluateCreator.createNodeOfConstantType(script, "5");
		script.append("</setVariable><evaluate type=\"javaMethod\" content=\"benjamin.setRightWheelVelocity\">"
				+ "<evaluate type=\"variable\" content=\"v\"/></evaluate></script>");

		XmlScriptPlayer.runScript(handler, targets, script.toString());
		assertEquals("no exception", awaitEnd());
		assertEquals(List.of("hello", "XmlScriptPlayerThread"), recorder.said);
		assertEquals(2, robots.launcher.received(1, WheelRequestMessage.class).size());
	}

	@Test
	public void sampleValidatesAndRuns() throws Exception {
		XmlScriptPlayer.runScriptFileWithValidation(handler, targets, XSD, "test/script_player_xml_sample.xml");
		assertEquals("no exception", awaitEnd());
		// The wand has read no OID, so the else branch speaks.
		assertEquals(List.of("Hello, I am Benjamin.", "The wand reads nothing."), recorder.said);
		// Velocity 2 and 4 in the loop, then 0 to stop
		assertEquals(3, robots.launcher.received(1, WheelRequestMessage.class).size());
	}

	@Test
	public void fileBreakingTheSchemaFailsWithItsLine() throws Exception {
		File file = File.createTempFile("broken", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<script>\n  <wait time=\"10\"/>\n  <wait/>\n</script>\n");
		try {
			XmlScriptPlayer.runScriptFileWithValidation(handler, targets, XSD, file.getPath());
			fail();
		} catch (XmlScriptPlayerException e) {
			assertEquals("Failed to validate the script against schema! line number 3", e.getMessage());
		}
		assertTrue(XmlScriptPlayer.isReady());
	}

	@Test
	public void requestStopEndsALoopAndABusyPlayerRefuses() throws Exception {
		XmlScriptPlayer.runScript(handler, targets, "<script><repeat numberOfRepeats=\"0\">"
				+ say("constant", "again") + "<wait time=\"10\"/></repeat></script>");
		for (int i = 0; i < 200 && recorder.said.size() < 2; i++) {
			Thread.sleep(10);
		}
		try {
			XmlScriptPlayer.runScript(handler, targets, "<script/>");
			fail();
		} catch (XmlScriptPlayerNotReadyException e) {
			// the loop goes on
		}
		XmlScriptPlayer.requestStop();
		assertEquals("no exception", awaitEnd());
		assertTrue(XmlScriptPlayer.isReady());
	}

	private static String say(String type, String content) {
		return "<evaluate type=\"javaMethod\" content=\"recorder.speak\"><evaluate type=\"" + type + "\" content=\""
				+ content + "\"/></evaluate>";
	}

	/** Runs the main looper until the handler hears the end of the run. */
	private Object awaitEnd() throws InterruptedException {
		for (int i = 0; i < 500 && ends.isEmpty(); i++) {
			Thread.sleep(10);
			ConnectedRobots.idle();
		}
		assertEquals(1, ends.size());
		return ends.get(0);
	}
}
