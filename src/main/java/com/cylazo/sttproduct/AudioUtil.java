/*
 * Holds a static Context and turns status codes into local broadcasts. The Context set with
 * setDelegate is the one LocalBroadcastManager uses here and in AudioRecorder. messageEvent takes
 * a Define code as its first argument and, for OK_RECOG_STATUS, the recognised text as its second.
 * Each intent has the action "hci-event-name" with "message" and "result" extras. A code with no
 * matching branch, such as START_RECORD_STATUS or noErr, is still broadcast, but with neither
 * extra.
 */
package com.cylazo.sttproduct;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AudioUtil {
	/**
	 * Must be set before any broadcast, since every event looks up its LocalBroadcastManager
	 * through this Context.
	 */
	private static Context delegate = null;
	
	public static Context getDelegate() {
		return delegate;
	}

	public static void setDelegate(Context delegate) {
		AudioUtil.delegate = delegate;
	}
	
	public static void messageEvent(Object... objects) {
		// With no arguments, nothing is broadcast; the call is only logged.
		if (objects.length < 1) AppLog.logString("messageEvent: no parameter");
		else {
			final Intent intent = new Intent("hci-event-name");						

			// Codes arrive autoboxed as Integer, so messageEvent(Define.READY_STATUS) boxes 5 and
			// matches here; a Long or String with the same value never matches.
			if (objects[0].equals(Define.BROKEN_CONNECT_STATUS)) {
				intent.putExtra("message", "This is broken connect!");
				intent.putExtra("result", Define.BROKEN_CONNECT_STATUS);				
			} 
			else if (objects[0].equals(Define.CANT_CONNECT_STATUS)) {
				intent.putExtra("message", "This is failed connect!");
				intent.putExtra("result", Define.CANT_CONNECT_STATUS);				
			}
			else if (objects[0].equals(Define.READY_STATUS)) {
				intent.putExtra("message", "This is ready service!");
				intent.putExtra("result", Define.READY_STATUS);				
			}
			else if (objects[0].equals(Define.NONE_DATA_RECOG_STATUS)) {
				intent.putExtra("message", "This is no data!");
				intent.putExtra("result", Define.NONE_DATA_RECOG_STATUS);				
			}
			else if (objects[0].equals(Define.CANT_OPEN_CHANNEL_STATUS)) {
				intent.putExtra("message", "This is can't open channel!");
				intent.putExtra("result", Define.CANT_OPEN_CHANNEL_STATUS);				
			}
			else if (objects[0].equals(Define.SECTION_FAIL_STATUS)) {
				intent.putExtra("message", "This is can't open section!");
				intent.putExtra("result", Define.SECTION_FAIL_STATUS);				
			}
			else if (objects[0].equals(Define.WRONG_PACKET_STATUS)) {
				intent.putExtra("message", "This is problem!");
				intent.putExtra("result", Define.WRONG_PACKET_STATUS);				
			}
			else if (objects[0].equals(Define.STATE_RECORD_STATUS)) {
				intent.putExtra("message", "This is recording state & front processing");
				intent.putExtra("result", Define.STATE_RECORD_STATUS);				
			}
			else if (objects[0].equals(Define.TIMEOUT_RECORD_STATUS)) {
				intent.putExtra("message", "This is timeout from engine");
				intent.putExtra("result", Define.TIMEOUT_RECORD_STATUS);				
			}
			else if (objects[0].equals(Define.END_EPD_RECORD_STATUS)) {
				intent.putExtra("message", "This is start to recognition proccess!");
				intent.putExtra("result", Define.END_EPD_RECORD_STATUS);				
			}
			else if (objects[0].equals(Define.NOEPD_RECORD_STATUS)) {
				intent.putExtra("message", "This is timeout to receive proccess!");
				intent.putExtra("result", Define.NOEPD_RECORD_STATUS);				
			}
			else if (objects[0].equals(Define.OK_RECOG_STATUS)) {
				// The second argument must be present and non-null, since its toString becomes the
				// message.
				intent.putExtra("message", objects[1].toString());
				intent.putExtra("result", Define.OK_RECOG_STATUS);				
			}
			else if (objects[0].equals(Define.FAIL_RECOG_STATUS)) {
				intent.putExtra("message", "This is no recognition!");
				intent.putExtra("result", Define.FAIL_RECOG_STATUS);				
			}

			// Asynchronous, unlike AudioRecorder's start and end events, which use
			// sendBroadcastSync.
			LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcast(intent);			
		}	
	}	
}
