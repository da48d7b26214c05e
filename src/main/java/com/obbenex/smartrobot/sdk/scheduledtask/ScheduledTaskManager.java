/*
 * Runs each ScheduledTask on its own Timer. The timer thread only posts an empty message to the
 * task each period, so onExecute runs on the task's Handler thread. A static map from task to
 * Timer lets a later call cancel or replace that timer. Scheduling a task that is already
 * scheduled cancels its old timer first.
 */
package com.obbenex.smartrobot.sdk.scheduledtask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduledTaskManager {
	private static ScheduledTaskManager instance = new ScheduledTaskManager();
	private Map<ScheduledTask, Timer> scheduledTasks = new HashMap<ScheduledTask, Timer>();
	
	private static class CustomizedTimerTask extends TimerTask {
		private ScheduledTask scheduledTask;
		
		public CustomizedTimerTask(ScheduledTask scheduledTask) {
			this.scheduledTask = scheduledTask;
		}
		
		@Override
		public void run() {
			scheduledTask.obtainMessage().sendToTarget();
		}
	}
	
	public static void scheduleRegularTask(final ScheduledTask scheduledTask, long intervalTimeInMilliSeconds) {
		Timer timer = instance.scheduledTasks.get(scheduledTask);
		if (timer != null) {
			cancelScheduledTask(scheduledTask);
		}
		
		scheduledTask.isEnabled = true;
		scheduledTask.intervalTime = intervalTimeInMilliSeconds;
		scheduledTask.previousOnExecuteTime = System.currentTimeMillis();
		timer = new Timer();
		// The first tick fires at once; the interval must be positive or Timer throws
		// IllegalArgumentException.
		timer.schedule(new CustomizedTimerTask(scheduledTask), 0, intervalTimeInMilliSeconds);
		
		instance.scheduledTasks.put(scheduledTask, timer);
	}
	
	public static void cancelScheduledTask(ScheduledTask scheduledTask) {
		// Cleared before the timer is cancelled, so ticks already queued are dropped by
		// handleMessage.
		scheduledTask.isEnabled = false;
		
		Timer timer = instance.scheduledTasks.get(scheduledTask);
		if (timer != null) {
			timer.cancel();
			timer.purge();
			instance.scheduledTasks.remove(scheduledTask);
		}
	}
	
	public static void resetTimeInterval(ScheduledTask scheduledTask, long timeInMilliseconds) {
		scheduledTask.intervalTime = timeInMilliseconds;
		
		// A disabled task only keeps the new interval for a later schedule.
		if (scheduledTask.isEnabled) {
			cancelScheduledTask(scheduledTask);
			scheduleRegularTask(scheduledTask, timeInMilliseconds);
		}
	}
	
	private ScheduledTaskManager() {
	}
}
