/*
 * Android Handler that passes each message's obj to onExecutionFinished as an Exception, which is
 * null when execution ended without error.
 */
package com.obbenex.smartrobot.sdk.scriptplayer.xml;

import android.os.Handler;
import android.os.Message;

public abstract class XmlScriptPlayerEventHandler extends Handler{

    public abstract void onExecutionFinished(Exception exception);

    @Override
    public final void handleMessage(Message msg) { 
        onExecutionFinished( (Exception) msg.obj );
    }
}
