/*
 * Numbers the player's lifecycle events so they can travel as Message.what values. getEvent maps a
 * number back, logging and returning null for unknown values such as 0.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import android.util.Log;

public enum ScriptPlayerEvent {
	STARTED(1), PAUSED(2), RESUMED(3), STOPPED(4), FINISHED(5);
	
	public final int value;
			
	private ScriptPlayerEvent(int value) {
		this.value = value;
	}
	
	public static ScriptPlayerEvent getEvent(int value) {
		for (ScriptPlayerEvent event : ScriptPlayerEvent.values()) {
			if (event.value == value) {
				return event;
			}
		}
		Log.e(ScriptPlayerEvent.class.getSimpleName(), "getEvent() Undefined event value! \'"+value+"\'");
		
		return null;
	}
}
