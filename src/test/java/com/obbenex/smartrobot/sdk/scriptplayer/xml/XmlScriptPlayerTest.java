/*
 * Tests XmlScriptPlayer with scripts built as strings or read from files. The targets are two
 * connected robots and one Recorder registered under two names, and the handler records a single
 * end per run. The tests cover the node creators, schema validation of files, stopping an endless
 * loop, refusing a second run, the operators and control nodes, how division is formatted, and the
 * match between run-time errors and schema rejections. After each test, leavePlayerReady requests
 * a stop and waits up to 2 s for the player to become ready.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.nodecreator.EvaluateCreator;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.util.XmlValidator;

import java.io.ByteArrayInputStream;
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
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class XmlScriptPlayerTest {
	/**
	 * A relative path, so the schema is resolved from the working directory.
	 */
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

	/**
	 * Registered as both "tts" and "recorder", so text spoken through either name lands in one
	 * list.
	 */
	private final Recorder recorder = new Recorder();
	private final List<Object> ends = new ArrayList<Object>();
	private final XmlScriptPlayerEventHandler handler = new XmlScriptPlayerEventHandler() {
		@Override
		public void onExecutionFinished(Exception exception) {
			// A run without error is stored as a string, so a test can compare it directly with
			// assertEquals.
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
		// The script sets both wheels to 3, speaks "hello", speaks the player thread's name
		// through a nested evaluate, sets v to 5, and passes v to setRightWheelVelocity. That
		// gives two wheel requests in all, and "XmlScriptPlayerThread" shows that calls run on the
		// player's thread.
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
		// numberOfRepeats="0" repeats without end, so the loop keeps going until requestStop. The
		// test waits for two sayings to be sure it is looping, and a stopped loop still ends with
		// no exception.
		XmlScriptPlayer.runScript(handler, targets, "<script><repeat numberOfRepeats=\"0\">"
				+ say(c("again")) + "<wait time=\"10\"/></repeat></script>");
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

	@Test
	public void conditionsOperatorsAndControlNodes() throws Exception {
		String n = "<evaluate type=\"variable\" content=\"n\"/>";
		// Traced: 7/2 gives "3.5", round(2.5) gives "3", 7 mod 3 gives "1", and two repeats add 1
		// to n for "2". The repeatUntil condition already holds, so its body never runs, which
		// also shows that 2 equals 2.0. false or not false is true, so "or" is spoken. The
		// three-child condition comes out false, so "and" is spoken. waitUntil passes at once, and
		// stop type="all" skips the last saying. Each "never" is absent from the list.
		XmlScriptPlayer.runScript(handler, targets, "<script>" + say(op("divide", c("7"), c("2")))
				+ say(op("round", c("2.5"))) + say(op("modulus", c("7"), c("3")))
				+ "<setVariable variableName=\"n\">" + c("0") + "</setVariable><repeat numberOfRepeats=\"2\">"
				+ "<setVariable variableName=\"n\">" + op("add", n, c("1")) + "</setVariable></repeat>" + say(n)
				+ "<repeatUntil><condition>" + op("equalTo", n, c("2.0")) + "</condition>" + say(c("never")) + "</repeatUntil>"
				+ "<if><condition logicalOperator=\"or\">" + c("false") + "<condition negateResult=\"true\">" + c("false")
				+ "</condition></condition><thenDo>" + say(c("or")) + "</thenDo><elseDo>" + say(c("never")) + "</elseDo></if>"
				+ "<if><condition>" + c("TRUE") + c("false") + say(c("never")) + "</condition><thenDo/><elseDo>"
				+ say(c("and")) + "</elseDo></if>"
				+ "<waitUntil><condition>" + op("lessThan", c("1"), c("2")) + "</condition></waitUntil>"
				+ "<stop type=\"all\"/>" + say(c("never")) + "</script>");
		assertEquals("no exception", awaitEnd());
		assertEquals(List.of("3.5", "3", "1", "2", "or", "and"), recorder.said);
	}

	@Test
	public void divideCutsTheQuotientAtTwoDecimalPlaces() throws Exception {
		// 10/3 is cut to "3.33". 100000000/1 prints in full, with no exponent and no decimals.
		XmlScriptPlayer.runScript(handler, targets, "<script>" + say(op("divide", c("10"), c("3")))
				+ say(op("divide", c("100000000"), c("1"))) + "</script>");
		assertEquals("no exception", awaitEnd());
		assertEquals(List.of("3.33", "100000000"), recorder.said);
	}

	@Test
	public void whatTheNodesRefuseTheSchemaRefusesToo() throws Exception {
		// The first seven scripts fail the schema as well as the run. The last two pass the schema
		// and fail only when run: a missing variable, and speak with no argument.
		String[][] cases = {
				{"<stop type=\"some\"/>", "Undefined stop type! 'some'"},
				{"<repeat numberOfRepeats=\"-1\"/>", "The repeat counter should be zero or positive integer! '-1'"},
				{"<if><thenDo/></if>", "Condition node should be prior to 'thenDo' node!"},
				{"<if><condition logicalOperator=\"xor\"/><thenDo/></if>", "Undefined logical operator! 'xor'"},
				{"<evaluate type=\"method\" content=\"x\"/>", "Undefined evaluate type! 'method'"},
				{"<wait time=\"soon\"/>", "'time' should be digits! 'soon'"},
				{"<condition/>", "The node is not executable node! 'condition'"},
				{"<evaluate type=\"variable\" content=\"v\"/>", "Variable 'v' does not exist!"},
				{"<evaluate type=\"javaMethod\" content=\"recorder.speak\"/>", "No matching method in 'recorder.speak'!"}};
		for (int i = 0; i < cases.length; i++) {
			String script = "<script>" + cases[i][0] + "</script>";
			ends.clear();
			XmlScriptPlayer.runScript(handler, targets, script);
			assertEquals(cases[i][1], ((Exception) awaitEnd()).getMessage());
			try {
				XmlValidator.validateXmlAgainstXsd(XSD, new ByteArrayInputStream(script.getBytes("UTF-8")));
				assertTrue(script, i >= 7);
			} catch (SAXException e) {
				assertTrue(script, i < 7);
			}
		}
		try {
			// An unclosed tag makes runScript throw the parse error to its caller, and the player
			// stays ready.
			XmlScriptPlayer.runScript(handler, targets, "<script>");
			fail();
		} catch (SAXParseException e) {
			assertTrue(XmlScriptPlayer.isReady());
		}
	}

	private static String say(String evaluate) {
		return "<evaluate type=\"javaMethod\" content=\"recorder.speak\">" + evaluate + "</evaluate>";
	}

	private static String c(String constant) {
		return "<evaluate type=\"constant\" content=\"" + constant + "\"/>";
	}

	private static String op(String operator, String... operands) {
		return "<evaluate type=\"operator\" content=\"" + operator + "\">" + String.join("", operands) + "</evaluate>";
	}

	/** Runs the main looper until the handler hears the end of the run. */
	private Object awaitEnd() throws InterruptedException {
		// Polls for up to 500 × 10 ms = 5 s, then requires exactly one end, so a run reported
		// twice fails.
		for (int i = 0; i < 500 && ends.isEmpty(); i++) {
			Thread.sleep(10);
			ConnectedRobots.idle();
		}
		assertEquals(1, ends.size());
		return ends.get(0);
	}
}
