/*
 * Names shared by the Java side and the page. The device names serve both as the page's global
 * object names and as the script-player target keys. Each callback name is a global JavaScript
 * function that JavascriptActivity calls with string arguments.
 */
package com.obbenex.smartrobot.sdk.javascript;

public class JsIdentifiers {

	// device identifiers
	public static final String BENJAMIN_NAME = "benjamin";
	public static final String MAGIC_WAND_NAME = "magicWand";
	
	// callback function names
	public static final String CALLBACK_LAUNCHER_CONNECTED = "onLauncherConnected";
	public static final String CALLBACK_LAUNCHER_DISCONNECTED = "onLauncherDisconnected";
	public static final String CALLBACK_DEVICE_CONNECTED = "onDeviceConnected";
	public static final String CALLBACK_DEVICE_DISCONNECTED = "onDeviceDisconnected";
	
	public static final String CALLBACK_BENJAMIN_SENSOR_DATA_RECEIVED = "onBenjaminSensorDataReceived";
	
	public static final String CALLBACK_MAGIC_WAND_SENSOR_DATA_RECEIVED = "onMagicWandSensorDataReceived";
	public static final String CALLBACK_MAGIC_WAND_STT_FINISHED = "onMagicWandFinishedVoiceRecognition";
	public static final String CALLBACK_MAGIC_WAND_BUTTON_CHANGED = "onMagicWandButtonStatusChanged";
	
	/**
	 * Each of these receives one string: the text of the event or the exception.
	 */
	public static final String CALLBACK_SCRIPT_PLAYER_EVENT = "onScriptPlayerEvent";
	public static final String CALLBACK_SCRIPT_PLAYER_EXCEPTION = "onScriptPlayerException";
	
}
