/*
 * Exercises ScriptPlayer from a plain main method. An instance whose methods only log is
 * registered as the single target, and an inline script is run, paused, resumed and later run
 * again. Every method takes only int arguments, the kind the interpreter converts.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import com.obbenex.smartrobot.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ScriptPlayerTester {
	private static final String LOG_TAG = ScriptPlayer.class.getSimpleName();
	
	public void setWheelsVelocity(int velocity) {
		Logger.d(LOG_TAG, "setWheelsVelocity() is called");
	}
	
	public void setMouthLed(int red, int green, int blue) {
		Logger.d(LOG_TAG, "setMouthLed() is called");
	}
	
	public void setWaistStatus(int angle, int speed) {
		Logger.d(LOG_TAG, "setWaistStatus() is called");
	}
	
	public void setWingLed(int red, int green, int blue) {
		Logger.d(LOG_TAG, "setWingLed() is called");
	}
	
	public static void main(String[] args) {
		Logger.setStandardOutput(true);
		Logger.d(LOG_TAG, "Test started... currentTimestamp="+System.currentTimeMillis());
		
		// Start times add up to 2000, 2000, 2000, 5000, 8000, 8000 and 8000 ms; the "//" lines and
		// blank lines create no tasks.
		String script = "// 실행 2초 후 바퀴속도를 4로 설정하여 로봇을 앞으로 이동시킨다.\n" +
				"2000 benjamin.setWheelsVelocity(4)\n" +
				"0 benjamin.setMouthLed(100, 100, 100)\n" +
				"0 benjamin.setWaistStatus(15, 5)\n" +
				"\n" +
				"// 3초 후 바퀴속도를 -4로 설정하여 로봇을 뒤로 이동시킨다.\n" +
				"3000 benjamin.setWheelsVelocity(-4)\n" +
				"\n" +
				"// 다시 3초 후 로봇을 멈춘다.\n" +
				"3000 benjamin.setWheelsVelocity(0)\n" +
				"0 benjamin.setWaistStatus(0, 5)\n" +
				"0 benjamin.setWingLed(100, 100, 100)\n";
		
		Map<String, Object> targets = new HashMap<String, Object>();
		targets.put("benjamin", new ScriptPlayerTester());
		
		try {
			Logger.d(LOG_TAG, "\nRun script! "+System.currentTimeMillis());
			ScriptPlayer.getInstance().runScript(targets, script);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "", e);
		}
		
		try {
			// Pauses at about 2500 ms of play time, after the three 2000 ms tasks. Resume resets
			// the last-checked timestamp, so the 1000 ms pause is not counted.
			Thread.sleep(2500);
			
			ScriptPlayer.getInstance().pause();
			Logger.d(LOG_TAG, "Paused! "+System.currentTimeMillis());
			
			Thread.sleep(1000);
			
			ScriptPlayer.getInstance().resume();
			Logger.d(LOG_TAG, "Resumed! "+System.currentTimeMillis());
			
			Thread.sleep(1000);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "", e);
		}
		
		try {
			Thread.sleep(5000);
			Logger.d(LOG_TAG, "\nRun script! "+System.currentTimeMillis());
			// Play time is now past 8000 ms, so the last tasks have run and the player is back to
			// READY, and this second run is accepted.
			ScriptPlayer.getInstance().runScript(targets, script);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "", e);
		}
		
		Logger.d(LOG_TAG, "Test finished...");
	}
}
