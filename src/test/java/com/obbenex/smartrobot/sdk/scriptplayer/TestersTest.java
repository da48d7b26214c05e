/*
 * Runs the main methods of the two command-line script testers with System.out redirected into a
 * buffer. run polls the buffer until the tester's closing text appears or a deadline passes, and
 * the tests check the order and count of the printed calls. restoreConsole puts the original
 * stream back and turns Logger's standard output off. No Robolectric runner is used here.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenex.smartrobot.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/** The two command-line testers, run as the README runs them: on a plain JVM, from the root. */
public class TestersTest {
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@After
	public void restoreConsole() {
		System.setOut(console);
		Logger.setStandardOutput(false);
	}

	@Test
	public void xmlTesterValidatesTheSampleThenPrintsItsCalls() throws Exception {
		String output = run(() -> XmlScriptPlayerTester.main(new String[0]), "Script execution finished", 10000);
		assertTrue(output, output.contains("speak() Hello, I am Benjamin."));
		assertTrue(output, output.contains("setWheelsVelocity() 2, 2"));
		assertTrue(output, output.contains("getOidValueToInt()"));
		// The wheels are set to 0, 0 only after the OID value has been read.
		assertTrue(output, output.indexOf("setWheelsVelocity() 0, 0") > output.indexOf("getOidValueToInt()"));
	}

	@Test
	public void lineTesterPrintsItsTimedCallsAroundThePause() throws Exception {
		String output = run(() -> ScriptPlayerTester.main(new String[0]), "Test finished", 20000);
		assertTrue(output, output.indexOf("Paused!") > output.indexOf("setWheelsVelocity() is called"));
		assertTrue(output, output.indexOf("Resumed!") > output.indexOf("Paused!"));
		// The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
		// of markers even when the output ends with one; that number must be 3.
		assertEquals(output, 3, output.split("setWheelsVelocity\\(\\) is called", -1).length - 1);
		// Stops the shared ScriptPlayer so the tests that follow find it stopped.
		ScriptPlayer.getInstance().stop();
	}

	/** Runs a tester with the console captured until its output shows the given end. */
	private String run(Runnable tester, String end, long timeoutMillis) throws InterruptedException {
		// Autoflush passes each println into the buffer at once, so the polling below sees it.
		System.setOut(new PrintStream(printed, true));
		tester.run();
		long deadline = System.currentTimeMillis() + timeoutMillis;
		// On timeout the loop returns whatever was printed, and the assertions that fail show that
		// output as their message.
		while (!printed.toString().contains(end) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		return printed.toString();
	}
}
