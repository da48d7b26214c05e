package com.obbenex.smartrobot.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.launcher.LauncherEventHandler;
import com.obbenex.smartrobot.sdk.scheduledtask.ScheduledTask;
import com.obbenex.smartrobot.sdk.scheduledtask.ScheduledTaskManager;
import com.obbenex.smartrobot.sdk.tts.TtsManager;

/**
 * Base activity. It connects to the Launcher on create and calls onExecute on a timer between
 * onResume and onPause. It also forwards Launcher and device events to methods that subclasses can
 * override.
 */
public class SmartRobotActivity extends Activity {
	private static final String LOG_TAG = SmartRobotActivity.class.getSimpleName();
	
	// onExecute 메서드의 기본 호출 간격 (단위: 밀리초)
	private int intervalForOnExecuteInMilliseconds = 50;
	
	/**
	 * The previouslyConnected flags are dropped here, so subclasses only receive the plain connect
	 * and disconnect callbacks.
	 */
	private LauncherEventHandler launcherEventHandler = new LauncherEventHandler() {
		@Override
		public void onLauncherConnected(boolean previouslyConnected) {
			SmartRobotActivity.this.onLauncherConnected();
		}
		
		@Override
		public void onLauncherDisconnected() {
			SmartRobotActivity.this.onLauncherDisconnected();
		}
		
		@Override
		public void onDeviceConnected(Device connectedDevice, boolean previouslyConnected) {
			SmartRobotActivity.this.onDeviceConnected(connectedDevice);
		}
		
		@Override
		public void onDeviceDisconnected(Device disconnectedDevice) {
			SmartRobotActivity.this.onDeviceDisconnected(disconnectedDevice);
		}
	};
	
	/**
	 * One task instance is kept for the activity's life, so schedule, cancel and reset all address
	 * the same timer entry.
	 */
	private ScheduledTask scheduledTask = new ScheduledTask() {
		@Override
		public void onExecute(long elapsedTimeInMilliSeconds) {
			SmartRobotActivity.this.onExecute(elapsedTimeInMilliSeconds);
		}
	};
	
	/**
	 * 어플리케이션의 글로벌 Context를 반환한다.<br>
	 * => SDK 내부에서 Context가 필요한 경우 이 메서드를 통해 글로벌 Context를 얻는다.<br> 
	 * <br>
	 * '글로벌 Context'는 {@link ContextHolder#setGlobalContext(Context)}를 통해 설정되어야 한다.<br>
	 * <br>
	 * @return 어플리케이션의 글로벌 Context 객체
	 * @see ContextHolder#setGlobalContext(Context)
	 */
	public static Context getGlobalContext() {
		return ContextHolder.getGlobalContext();
	}
	
	/**
	 * Deprecated: 더 이상 아무 동작도 수행하지 않는다.<br>
	 * <br>
	 */
	@Deprecated
	public void setShouldNotDisconnectToLauncherOnDestroy(boolean shouldNotDisconnect) {
		
	}

	/**
	 * Uses the field's current value, which defaults to 50 ms.
	 */
	private void startTimerForOnExecute() {
		ScheduledTaskManager.scheduleRegularTask(scheduledTask, intervalForOnExecuteInMilliseconds);
	}
	
	private void stopTimerForOnExecute() {
		ScheduledTaskManager.cancelScheduledTask(scheduledTask);
	}
	
	/**
	 * 안드로이드 디바이스에서 {@link #onExecute(long)} 메서드의 호출 간격을 설정한다.<br>
	 * <br>
	 * @param intervalForOnExecuteInMilliseconds 타이머를 통해 {@link #onExecute(long)} 메서드가 호출되는 간격 (단위: 밀리초)
	 * @see #onExecute(long)
	 */
	public void setIntervalForOnExecute(int intervalForOnExecuteInMilliseconds) {
		this.intervalForOnExecuteInMilliseconds = intervalForOnExecuteInMilliseconds;
		ScheduledTaskManager.resetTimeInterval(scheduledTask, intervalForOnExecuteInMilliseconds);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate() is called!");
		
		super.onCreate(savedInstanceState);
		
		// This must come before any SDK call that reads getGlobalContext, or that call throws
		// IllegalStateException. The application context is stored rather than the activity, so
		// the static holder does not keep this activity alive.
		ContextHolder.setGlobalContext(getApplicationContext());

		// Launcher 접속 시도
		LauncherConnector.connect(launcherEventHandler);
	}

	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume() is called!");
		
		super.onResume();
		
		// onExecute 주기 호출 타이머 가동
		startTimerForOnExecute();
	}

	@Override
	protected void onPause() {
		Log.v(LOG_TAG, "onPause() is called!");
		
		// onExecute 주기 호출 타이머 종료
		stopTimerForOnExecute();
		
		// The timer is cancelled before super.onPause, so onExecute is not invoked once pausing
		// has begun.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy() is called!");
		
		// onExecute 주기 호출 타이머 종료
		stopTimerForOnExecute();
		
		// TTS 사용 중지
		TtsManager.getInstance().uninit();
		
		// The timer is cancelled again here as well as in onPause. TTS is released before the base
		// class tears down.
		super.onDestroy();
	}
	
	/**
	 * Launcher와의 접속이 정상적으로 이루어졌을 때 호출된다.<br>
	 * <br>
	 * @see #onExecute(long)
	 * @see #setIntervalForOnExecute(int)
	 */
	public void onLauncherConnected() {
		Log.v(LOG_TAG, "onLauncherConnected() is called!");
	}

	/**
	 * Launcher와의 접속이 끊어졌다면 이 메서드가 호출된다.<br>
	 */
	public void onLauncherDisconnected() {
		Log.v(LOG_TAG, "onLauncherDisconnected() is called!");
	}
	
	/**
	 * Launcher를 통해 장치와 접속이 이루어졌을 때 해당 장치 객체를 전달하며 이 메서드가 호출된다.<br>
	 * <br>
	 * @param device 접속된 장치 객체
	 */
	public void onDeviceConnected(Device device) {
		// device must not be null, because getClass would throw on it.
		Log.v(LOG_TAG, "onDeviceConnected() Device is connected! "
				+ "class=" + device.getClass().getName()
				+ ", name=" + device.getName()
				+ ", communicationId=" + device.getCommunicationId());
	}

	/**
	 * Launcher를 통해 접속된 장치와의 접속이 해제되었을 때 해당 장치 객체를 전달하며 이 메서드가 호출된다.<br>
	 * <br>
	 * @param device 접속이 해제된 장치 객체
	 */
	public void onDeviceDisconnected(Device device) {
		Log.v(LOG_TAG, "onDeviceDisconnected() Device is connected! "
				+ "class=" + device.getClass().getName()
				+ ", name=" + device.getName()
				+ ", communicationId=" + device.getCommunicationId());
	}
	
	/**
	 * onResume() 이후 onPause() 전까지 {@link #intervalForOnExecuteInMilliseconds} 밀리초마다 이 메서드가 호출된다.<br>
	 * <br>
	 * @param elapsedTimeInMilliseconds 경과 시간 (단위: 밀리초)
	 */
	protected void onExecute(long elapsedTimeInMilliseconds) {
		Log.v(LOG_TAG, "onExecute() elapsedTimeInMilliseconds=" + elapsedTimeInMilliseconds);
	}
}
