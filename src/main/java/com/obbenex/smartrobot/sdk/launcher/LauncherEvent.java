/*
 * Names the events LauncherConnector posts to handlers, each with an int code carried as
 * Message.what; getEvent maps a code back to its constant.
 */
package com.obbenex.smartrobot.sdk.launcher;

import android.util.Log;

import com.obbenex.smartrobot.sdk.scriptplayer.ScriptPlayerEvent;

/**
 * The type of the events that LauncherConnector can raise.
 * 
 */
public enum LauncherEvent {
	LAUNCHER_CONNECTED(0),
	LAUNCHER_DISCONNECTED(1),
	DEVICE_CONNECTED(2),
	DEVICE_DISCONNECTED(3), 
	MESSAGE_ARRIVED_FROM_DEVICE(4);
	
	public final int value;
	
	private LauncherEvent(int value) {
		this.value = value;
	}
	
	public static LauncherEvent getEvent(int value) {
		// Linear scan over values(), so codes must stay distinct; an undefined code such as 7
		// matches nothing and yields null.
		for (LauncherEvent launcherEvent : LauncherEvent.values()) {
			if (launcherEvent.value == value) {
				return launcherEvent;
			}
		}
		Log.e(ScriptPlayerEvent.class.getSimpleName(), 
				"getEvent() Undefined event value! '" + value + "'");
		return null;
	}
}
