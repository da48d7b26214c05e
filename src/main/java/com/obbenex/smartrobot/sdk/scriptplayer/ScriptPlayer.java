package com.obbenex.smartrobot.sdk.scriptplayer;

import android.content.res.AssetManager;

import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.sdk.scriptplayer.ScriptLineInterpreter.ScriptTask;
import com.obbenex.smartrobot.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Make robot perform text defined animation
 */
public class ScriptPlayer {
	private static final String LOG_TAG = ScriptPlayer.class.getSimpleName();
	/**
	 * Single shared player: one script at a time, moving READY to PLAYING, PLAYING and PAUSED back
	 * and forth, and back to READY.
	 */
	private static ScriptPlayer instance = new ScriptPlayer();
	private Timer timer;
	private ScriptPlayerEventHandler handler;
	private Status status = Status.READY;
	// in millisecond
	private static final long TIME_INTERVAL_IN_MILLISECONDS = 10;
	private long elapsedTimeInMilliseconds = 0;
	private List<ScriptTask> taskList = new ArrayList<ScriptTask>();
	private long timestampWhenLastTimeChecked = 0;
	private enum Status {READY, PLAYING, PAUSED}
	
	public static ScriptPlayer getInstance() {
		return instance;
	}
	
	private ScriptPlayer() {
	}
	
	private void startTimer() {
		if (timer != null) {
			stopTimer();
		}
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				elapseTime();
			}
		}, 0, TIME_INTERVAL_IN_MILLISECONDS);
	}
	
	private void stopTimer() {
		if (timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	public boolean isReady() {
		return status == Status.READY;
	}
	
	public boolean isPlaying() {
		return status == Status.PLAYING;
	}
	
	public boolean isPaused() {
		return status == Status.PAUSED;
	}
			
	/**
	 * Synchronized with the timer's tick, so a tick never runs while the script is being stopped.
	 */
	public synchronized void stop() {
		if (status == Status.PLAYING || status == Status.PAUSED) {
			stopTimer();
			synchronized (taskList) {
				taskList.clear();
			}
			status = Status.READY;
			if (handler != null) {
				handler.obtainMessage(ScriptPlayerEvent.STOPPED.value).sendToTarget();
			}
			Logger.d(LOG_TAG, "stop() Stopped!");
		}
	}
	
	public synchronized void pause() {
		if (status == Status.PLAYING) {
			stopTimer();
			status = Status.PAUSED;
			if (handler != null) {
				handler.obtainMessage(ScriptPlayerEvent.PAUSED.value).sendToTarget();
			}
			Logger.d(LOG_TAG, "pause() Paused!");
		}
	}
	
	public void resume() {
		if (status == Status.PAUSED) {
			// Resetting the baseline to now keeps the paused span out of the script clock.
			timestampWhenLastTimeChecked = System.currentTimeMillis();
			status = Status.PLAYING;
			if (handler != null) {
				handler.obtainMessage(ScriptPlayerEvent.RESUMED.value).sendToTarget();
			}
			startTimer();
			Logger.d(LOG_TAG, "resume() Resumed!");
		}
	}
	
	/**
	 * Wait script player for specified time (It doesn't wait other tasks!)
	 * 
	 * @param waitTimeInMilliseconds In milliseconds
	 */
	public void wait(int waitTimeInMilliseconds) {
		try {
			// Called from a script, this sleeps the timer thread, so no other task runs during the
			// wait.
			Thread.sleep(waitTimeInMilliseconds);
		} catch (InterruptedException e) {
			Logger.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Set event handler
	 * 
	 * @param eventHandler Event handler
	 */
	public void setEventHandler(ScriptPlayerEventHandler eventHandler) {
		handler = eventHandler;
	}
	
	/**
	 * Run script in text file stored in assets folder
	 * 
	 * @param scriptFilePath Script file's path in assets folder
	 * @param targets Target instances which will be performed scripted action
	 * 
	 * @throws ScriptPlayerException
	 */
	public void runScriptFile(Map<String, Object> targets, String scriptFilePath) throws ScriptPlayerException {
		if (status != Status.READY) {
			throw new ScriptPlayerException("ScriptPlayer is already playing a script!");
		} else {
			AssetManager assetManager = ContextHolder.getGlobalContext().getAssets();
			// The stream is closed also when a line fails to parse.
			try (InputStream is = assetManager.open(scriptFilePath)) {
				runScript(targets, is);
			} catch (Exception e) {
				if (e instanceof ScriptPlayerException) {
					throw (ScriptPlayerException)e;
				} else {
					throw new ScriptPlayerException("Failed to run script file!", e);
				}
			}
		}
	}
	
	/**
	 * Run script provided from the second parameter
	 * 
	 * @param script Script string
	 * @param targets Target instances which will be performed scripted action
	 * 
	 * @throws ScriptPlayerException
	 */
	public void runScript(Map<String, Object> targets, String script) throws ScriptPlayerException {
		if (status != Status.READY) {
			throw new ScriptPlayerException("ScriptPlayer is already playing a script!");
		}
		
		// Lets scripts call the player itself, e.g. "0 scriptPlayer.pause()". This adds to the
		// caller's map.
		targets.put("scriptPlayer", this);
		
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(script.getBytes("UTF-8"));
			
			runScript(targets, is);
			is.close();
		} catch (Exception e) {
			if (e instanceof ScriptPlayerException) {
				throw (ScriptPlayerException)e;
			} else {
				throw new ScriptPlayerException("Failed to run script!", e);
			}
		}
	}

	private void runScript(Map<String, Object> targets, InputStream is) throws Exception {
		Scanner scanner = new Scanner(is);
		int lineNumber = 0;
		long timestamp = 0;
		// Empty input only logs: the status stays READY and no STARTED event is sent.
		if (scanner.hasNextLine()) {
			List<ScriptTask> taskList = new ArrayList<ScriptTask>();
			while (scanner.hasNextLine()) {
				lineNumber++;
				String currentLine = scanner.nextLine();
				// Every line is parsed before anything is queued, so one bad line throws and
				// nothing plays.
				timestamp = ScriptLineInterpreter.interpretLineAndCreateTask(taskList, timestamp,
						lineNumber, currentLine, targets);
			}
			
			for (ScriptTask task : taskList) {
				synchronized (this.taskList) {
					this.taskList.add(task);
				}
			}
			status = Status.PLAYING;
			// 0 tells the first tick to take its own baseline.
			timestampWhenLastTimeChecked = 0;
			elapsedTimeInMilliseconds = 0;
			if (handler != null) {
				handler.obtainMessage(ScriptPlayerEvent.STARTED.value).sendToTarget();
			}
			startTimer();
		} else {
			Logger.e(LOG_TAG, "runScript() The script file is empty!");
		}
	}
	
	private void runTask(ScriptTask task) throws ScriptPlayerException {
		try {
			Logger.d(LOG_TAG, "runTask() "+System.currentTimeMillis()
					+", timestamp="+task.startTime+", targetMethod="+task.targetMethod);
			task.targetMethod.invoke(task.targetInstance, task.parameters);
		} catch (Exception e) {
			throw new ScriptPlayerException("Failed to run a task! target="+
		task.targetInstance+", method="+task.targetMethod, e);
		}
	}
	
	/**
	 * Runs on the timer thread. The clock adds wall-clock gaps between ticks, e.g. ticks at 1000
	 * and 1012 add 12. Due tasks run in list order, which is start-time order.
	 */
	private synchronized void elapseTime() {
		if (status == Status.PLAYING) {
			if (timestampWhenLastTimeChecked == 0) {
				timestampWhenLastTimeChecked = System.currentTimeMillis();
				elapsedTimeInMilliseconds = 0;
			} else {
				long currentTimestamp = System.currentTimeMillis();
				long elapsedTimestamp = currentTimestamp - timestampWhenLastTimeChecked;
				timestampWhenLastTimeChecked = currentTimestamp;
				elapsedTimeInMilliseconds += elapsedTimestamp;
			}
			
			Iterator<ScriptTask> iterator = taskList.iterator();
			while (status == Status.PLAYING) {
				ScriptTask task;
				
				synchronized (taskList) {
					if (iterator.hasNext()) {
						task = iterator.next();
					} else {
						break;
					}
				}
				
				try {
					if (task.startTime <= elapsedTimeInMilliseconds) {
						runTask(task);
						synchronized (taskList) {
							iterator.remove();
						}
					} else {
						// Tasks are in start time order, so the rest are not due yet
						break;
					}
				} catch (Exception e) {
					// iterator.remove() throws this when the list was cleared during the task,
					// e.g. by stop() called from the script.
					if (e instanceof ConcurrentModificationException) {
						// Normal case
						break;
					} else {
						Logger.e(LOG_TAG, "Exception in elapseTime()", e);
						if (handler != null) {
							// what=0 with the exception as obj goes to handleException. The failed
							// task stays queued and is tried again on every later tick.
							handler.obtainMessage(0, e).sendToTarget();
						}
					}
				}
			}
			
			synchronized (taskList) {
				// Once all tasks have run, the timer stops, the status returns to READY and
				// FINISHED is sent. A task that stopped or paused the player leaves it as it is.
				if (status == Status.PLAYING && taskList.size() == 0) {
					stopTimer();
					status = Status.READY;
					if (handler != null) {
						handler.obtainMessage(ScriptPlayerEvent.FINISHED.value).sendToTarget();
					}
				}
			}
		}
	}

}
