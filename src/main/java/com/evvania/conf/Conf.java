/*
 * Holds two text scripts as public static strings, one for when text-to-speech starts and one for
 * when it stops. Each script is a newline-separated list of lines, and each line is an integer
 * followed by a call on benjamin with numeric arguments. The fields are neither final nor guarded,
 * so any code may replace a script at runtime, and readers see whatever was last assigned. Nothing
 * here parses or runs the scripts.
 */
package com.evvania.conf;

/**
 * Only static state; there are no methods and nothing to construct.
 */
public class Conf {
	/**
	 * Both lines lead with 0, and their waist values of -15 and 4 differ from the start script's
	 * closing line of -15 and 1.
	 */
	public static String ttsStopScript = "0 benjamin.setWaistStatus(-15, 4)\n0 benjamin.setMouthLed(0, 0, 0, 0, 0, 0, 1)"; /* resets waist and mouth LED when TTS stops */
	/**
	 * After the setMouthLed line, every line leads with 200 and the waist value alternates between
	 * 3 and -3, then the last line moves to -15. Lines are joined by "\n" with no trailing
	 * newline, so a new line must be preceded by "\n". Without it, "...(-3, 1)" and "200 ..."
	 * would fuse into one line.
	 */
	public static String ttsStartScript = "0 benjamin.setMouthLed(100, 0, 1, 20, 0, 1, 50)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-3, 1)\n" +
			"200 benjamin.setWaistStatus(3, 1)\n" +
			"200 benjamin.setWaistStatus(-15, 1)"; /* mouth LED and waist sway while TTS speaks */
}
