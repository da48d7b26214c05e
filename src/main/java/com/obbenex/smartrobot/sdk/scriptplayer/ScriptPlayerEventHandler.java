/*
 * Dispatches player messages on the handler's thread. A message whose obj holds an Exception goes
 * to handleException; otherwise what is mapped to an event, and unknown values are dropped.
 */
package com.obbenex.smartrobot.sdk.scriptplayer;

import android.os.Handler;
import android.os.Message;

public abstract class ScriptPlayerEventHandler extends Handler {
	public abstract void handleException(Exception e);
	public abstract void onEventOccurred(ScriptPlayerEvent event);
	
	@Override
	public final void handleMessage(Message msg) {
		Exception exception = (Exception)(msg.obj);
		if (exception != null) {
			handleException(exception);
		} else{
			ScriptPlayerEvent event = ScriptPlayerEvent.getEvent(msg.what);
			if (event != null) {
				onEventOccurred(event);
			}
		}
	}
}
