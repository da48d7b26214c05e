/*
 * Runs an XML script through XmlScriptPlayer with schema validation. One logging instance is
 * registered under three target names, so every scripted call ends in one of its methods.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayer;
import com.obbenex.smartrobot.sdk.scriptplayer.xml.XmlScriptPlayerException;
import com.obbenex.smartrobot.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class XmlScriptPlayerTester {
	private static final String LOG_TAG = XmlScriptPlayerTester.class.getSimpleName();
	
	private static final String XSD_FILE_PATH = "test/script_player_xml.xsd";
	
	public void speak(String script) {
		Logger.i(LOG_TAG, "speak() "+script);
	}
	
	public void setWheelsVelocity(int left, int right) {
		Logger.i(LOG_TAG, "setWheelsVelocity() "+left+", "+right);
	}
	
	public void setRightWheelVelocity(int value) {
		Logger.i(LOG_TAG, "setRightWheelVelocity() "+value);
	}
	
	public int getOidValueToInt() {
		// A new Random is made on each call; the value covers the whole int range, negatives
		// included.
		Random random = new Random();
		int value = random.nextInt();
		Logger.i(LOG_TAG, "getOidValueToInt() "+value);
		return value;
	}
	
	public static void main(String[] args) {
		Logger.setStandardOutput(true);
		
		String xmlFilePath = "test/script_player_xml_sample.xml";
		Logger.d(LOG_TAG, "Test started... xmlFilePath="+xmlFilePath);
		
		Map<String, Object> targets = new HashMap<String, Object>();
		XmlScriptPlayerTester instance = new XmlScriptPlayerTester();
		targets.put("tts", instance);
		targets.put("benjamin", instance);
		targets.put("magicWand", instance);
		
		try {
			// Only XmlScriptPlayerException is caught and logged here; the script and schema paths
			// are relative strings.
			XmlScriptPlayer.runScriptFileWithValidation(null, targets, XSD_FILE_PATH, xmlFilePath);
		} catch (XmlScriptPlayerException e) {
			Logger.e(LOG_TAG, "", e);
		}
	}
}
