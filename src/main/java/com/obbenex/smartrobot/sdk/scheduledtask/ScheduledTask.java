package com.obbenex.smartrobot.sdk.scheduledtask;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler, so onExecute runs on the looper thread the task was created on, never on the timer
 * thread.
 */
public abstract class ScheduledTask extends Handler {
	volatile boolean isEnabled = false;
	long intervalTime = 100;
	
	long previousOnExecuteTime = 0;
	
	@Override
	public final void handleMessage(Message msg) {
		// Ticks the timer posted before a cancel are dropped.
		if (!isEnabled)
			return;
		long currentTime = System.currentTimeMillis();
		// The first call measures from the baseline set when the task was scheduled.
		onExecute(currentTime - previousOnExecuteTime);
		previousOnExecuteTime = currentTime;
	}
	
	/**
	 * This method will be called by ScheduledTaskManager
	 * 
	 * @param elapsedTimeInMilliseconds
	 *            Elapsed time since previous execution
	 */
	public abstract void onExecute(long elapsedTimeInMilliseconds);
}
