/*
 * Records the audio of one speech-recognition session to a local PCM file, then sends it to a
 * speech server and turns the server's status broadcasts into a single result message. A session
 * must run in this order: preparePcmDataCollecting opens a timestamped file, collectPcmData
 * appends chunks, and finishPcmDataCollection closes the file and connects. When the receiver sees
 * READY_STATUS it starts a PcmTransferThread on that file, and onFinishedTransferring arms a
 * result timeout. Each failure, timeout or recognized text goes through onRecognitionFinished,
 * which ends the session once and posts the status to the caller's handler. The steps share the
 * session flags, the open stream and the file name.
 */
package com.obbenex.smartrobot.sdk.stt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cylazo.sttproduct.AudioQueue;
import com.cylazo.sttproduct.AudioTransfer;
import com.cylazo.sttproduct.AudioUtil;
import com.cylazo.sttproduct.Define;
import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SttManager {
	private static final String LOG_TAG = SttManager.class.getSimpleName();
	public static final String STT_SERVER_ADDRESS = "speech-server.example";
	public static final String STT_SERVER_PORT = "9000";

	/**
	 * Sent to the server as the "timeout" value, and also the base of the local result timer: (5 +
	 * 10) * 1000 = 15000 ms.
	 */
	public static final int RECOGNITION_TIMEOUT = 5;
	
	/**
	 * Built eagerly when the class loads, so ContextHolder must already hold the global context
	 * before getInstance is first called; the receiver is registered once, in this constructor.
	 */
	private static final SttManager instance = new SttManager();
	/**
	 * True from a successful preparePcmDataCollecting until stopRecognition; it blocks a second
	 * session and turns late events and timer runs into no-ops.
	 */
	private boolean isInProgress = false;
	/**
	 * Sticky: set when the file cannot be opened or written, and cleared only by stopRecognition.
	 */
	private boolean isFailedToWritePcmFile = false;

	private Timer timerForSttResultTimeout = null;

	private SttEventHandler eventHandler = null;
	private PcmTransferThread pcmTransferThread = null;
	
	private AudioTransfer audioTransfer;
	private FileOutputStream fos;
	private String pcmFileName;
	
	/**
	 * Passed to the server as the "id" value, so set it with setTaskId before
	 * finishPcmDataCollection.
	 */
	private int taskId;
	
	public static SttManager getInstance() {
		return instance;
	}
	
	private SttManager() {
		AudioQueue.getInstance();
		initSetting();
	}
	
	private void initSetting() {
		// Listens on the same action this class broadcasts itself, so its own start and end events
		// pass through the receiver's switch like server events.
		LocalBroadcastManager.getInstance(ContextHolder.getGlobalContext()).registerReceiver(mMessageReceiver, new IntentFilter("hci-event-name"));
		AudioUtil.setDelegate(ContextHolder.getGlobalContext());
		audioTransfer = AudioTransfer.getInstance();
	}
	
	/**
	 * Returns false without touching the file while a session runs. The session is marked in
	 * progress even if the file could not be opened; that failure surfaces later through
	 * isFailedToWritePcmFile.
	 */
	public boolean preparePcmDataCollecting() {
		boolean result = false;

		if (isInProgress) {
			Logger.e(LOG_TAG, "preparePcmDataCollecting() Voice recognition is already in progress!");
		} else {
			preparePcmFile();
			isInProgress = true;
			result = true;
		}

		return result;
	}
	
	/**
	 * Chunks are appended in call order. After the first IOException, later chunks are dropped,
	 * and finishPcmDataCollection reports the failure. A null stream is only logged.
	 */
	public void collectPcmData(byte[] data) {
		if (!isFailedToWritePcmFile) {
			if (fos == null) {
				Logger.e(LOG_TAG, "collectPcmData() fos is null");
			} else {
				try {
					fos.write(data);
					Logger.v(LOG_TAG, "collectPcmData() Wrote " + data.length + " bytes to file.");
				} catch (IOException e) {
					isFailedToWritePcmFile = true;
					Logger.e(LOG_TAG, "collectPcmData()", e);
				}
			}
		}
	}

	public void finishPcmDataCollection(SttEventHandler handler) {
		Logger.v(LOG_TAG, "finishPcmDataCollection() is called.");

		// Stored first so that onRecognitionFinished can deliver the result on either branch.
		eventHandler = handler;

		// If the PCM file could not be opened or written, fail at once without contacting the server.
		if (isFailedToWritePcmFile) {
			onRecognitionFinished(SttFinishStatus.FAILED_TO_WRITE_LOCAL_PCM_FILE, new ArrayList<String>());
		} else {
			try {
				if (fos == null) {
					Logger.v(LOG_TAG, "finishPcmDataCollection() fos is null!");
				} else {
					// The file must be complete and closed before connecting, because the transfer
					// thread started on READY_STATUS reads it by name.
					fos.flush();
					fos.close();
					fos = null;
				}
			} catch (IOException e) {
				Logger.e(LOG_TAG, "", e);
			}

			Logger.d(LOG_TAG, "finishPcmDataCollection() Request to connect to STT server...");

			// Sets the id and timeout before Connects opens the connection.
			audioTransfer.Ready("id", getTaskId(), "timeout", RECOGNITION_TIMEOUT);
			audioTransfer.Connects(STT_SERVER_ADDRESS, STT_SERVER_PORT);

			// Simulate STT event
			Intent intent = new Intent("hci-event-name");
			intent.putExtra("message", "This is start recording!");
			intent.putExtra("result", Define.START_RECORD_STATUS);
			// The synchronous send runs mMessageReceiver before returning; START_RECORD_STATUS is
			// one of its no-op cases, so it is only logged.
			LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcastSync(intent);
		}
	}

	public void setTaskId(int tId) {
		taskId = tId;
	}
	
	public int getTaskId() {
		return taskId;
	}

	public void startRecognition(SttEventHandler handler, int taskId) {
		// Ignores both arguments and only logs an error.
		Logger.e(LOG_TAG, "startRecognition() is deprecated! DO NOT CALL THIS FUNCTION!");
	}
	
	@SuppressLint("WorldWriteableFiles")
	private void preparePcmFile() {
		// Close previous stream
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
				fos = null;
			} catch (IOException e) {
				Logger.e(LOG_TAG, "", e);
			}
		}

		// If the directory cannot be made, createNewFile below throws and the catch falls back to
		// the plain files directory.
		final String FILE_PATH = ContextHolder.getGlobalContext().getFilesDir().getAbsolutePath() + "/MagicWand_pcm"; 
		// Make directory to store PCM file
		File directory = new File(FILE_PATH);

		if (!directory.exists()) {
			directory.mkdirs();
		}

		// The name has millisecond precision; Locale.US keeps the digits ASCII. The stream is
		// opened without append, so an existing file with the same name is overwritten.
		String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());

		pcmFileName = FILE_PATH + "/" + timeStamp + ".pcm";
		File file = new File(pcmFileName);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			try {
				// The FileOutputStream constructor's failure is caught here, so it sets the
				// failure flag rather than taking the fallback below.
				fos = new FileOutputStream(file);
			} catch (IOException e) {
				isFailedToWritePcmFile = true;
				Logger.e(LOG_TAG, "", e);
			}
		} catch (IOException e) {
			// If we can't use the PCM directory, use the files directory itself.
			try {
				// pcmFileName is updated to match where openFileOutput writes, so the transfer
				// thread reads the same file.
				File localDir = ContextHolder.getGlobalContext().getFilesDir();
				pcmFileName = localDir.getAbsolutePath() + "/" + timeStamp + ".pcm";

				fos = ContextHolder.getGlobalContext().openFileOutput(timeStamp + ".pcm", Context.MODE_PRIVATE);
			} catch (IOException e1) {
				isFailedToWritePcmFile = true;
				Logger.e(LOG_TAG, "", e1);
				// Returning skips the success log; the session still starts with the failure flag
				// set.
				return;
			}
		}

		Logger.d(LOG_TAG, "Created PCM file '" + pcmFileName + "'");
	}

	public void cancelRecognition() {
		stopRecognition();
	}

	/**
	 * Tears down without notifying the handler: disconnect, cancel the result timer, clear both
	 * flags so the next session may write again, then cancel the transfer thread.
	 */
	public void stopRecognition() {
		if (!isInProgress) {
			Logger.e(LOG_TAG, "stopRecognition() Voice recognition is not processing.");
		} else {
			// Stop AudioTransfer thread
			disconnectServer();
			stopTimeoutTimer();

			isInProgress = false;
			isFailedToWritePcmFile = false;
			
			stopPcmTransferThread();
		}
	}

	private void disconnectServer() {
		AudioQueue.getInstance().stop();
		audioTransfer.Disconnects();
	}
	
	void onFinishedTransferring() {
		Logger.d(LOG_TAG, "onFinishedTransferring()");
		// A transfer that ends after the session was stopped or finished does nothing.
		if (!isInProgress) {
			Logger.d(LOG_TAG, "onFinishedTransferring() The recognition progress is already done.");
		} else {
			// Simulate STT event
			Intent intent = new Intent("hci-event-name");
			intent.putExtra("message", "This is finished recording!");
			intent.putExtra("result", Define.END_RECORD_STATUS);
			LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcastSync(intent);


			// Create timer, because we will cancel STT session if STT result doesn't arrive in few seconds
			stopTimeoutTimer();
			timerForSttResultTimeout = new Timer();
			timerForSttResultTimeout.schedule(new TimerTask() {
				@Override
				public void run() {
					Logger.d(LOG_TAG, "timerForSttResultTimeout.run() Timed out!");
					if (isInProgress) {
						onRecognitionFinished(SttFinishStatus.FAILED_BY_TIME_OUT, new ArrayList<String>());
					}
				}
			}, (RECOGNITION_TIMEOUT + 10) * 1000);
		}
	}

	private void stopTimeoutTimer() {
		if (timerForSttResultTimeout != null) {
			timerForSttResultTimeout.cancel();
			timerForSttResultTimeout.purge();
			timerForSttResultTimeout = null;
		}
	}

	private void stopPcmTransferThread() {
		if (pcmTransferThread != null) {
			pcmTransferThread.cancel();
			pcmTransferThread = null;
		}
	}

	private synchronized void onRecognitionFinished(SttFinishStatus status, List<String> recognizedStrings) {
		Logger.d(LOG_TAG, "onRecognitionFinished()");
		// The result timer and the server's replies come on different threads; only the first
		// result of a session is passed on.
		if (!isInProgress) {
			return;
		}
		// Session state is reset before the message is posted.
		stopRecognition();

		if (eventHandler != null) {
			// The message's what is the status value and its obj is the string list, which is
			// empty on every failure.
			eventHandler.obtainMessage(status.getValue(), recognizedStrings).sendToTarget();
		}
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without the extra yields 0 and is handled by whichever case matches 0, or
			// by the default.
			int receivedEvent = intent.getIntExtra("result", 0);
			Log.d(LOG_TAG, "onReceive() receivedEvent=" + getEventName(receivedEvent));

			SttFinishStatus status = null;
			List<String> recognizedStrings = new ArrayList<String>();

			switch (receivedEvent) {
			case Define.noErr:
			case Define.STATE_RECORD_STATUS:
			case Define.END_RECORD_STATUS:
			case Define.START_RECORD_STATUS:
			case Define.END_EPD_RECORD_STATUS:
				// Do nothing
				break;
			case Define.WRONG_PACKET_STATUS:
				status = SttFinishStatus.FAILED_TO_RECOGNIZE;
				break;
			case Define.CANT_CONNECT_STATUS:
				status = SttFinishStatus.FAILED_TO_CONNECT_TO_SERVER;
				break;
			case Define.CANT_OPEN_CHANNEL_STATUS:
				status = SttFinishStatus.FAILED_TO_CONNECT_TO_SERVER;
				break;
			case Define.READY_STATUS:
				Log.d(LOG_TAG, "onReceive() READY_STATUS - connection established!");
				// Starts one transfer thread per session; stopPcmTransferThread clears the field,
				// so the next session can start another.
				if (pcmTransferThread == null) {
					pcmTransferThread = new PcmTransferThread(SttManager.this, pcmFileName);
					pcmTransferThread.start();
				} else {
					Log.d(LOG_TAG, "onReceive() pcmTransferThread is not null!");
				}
				break;
			case Define.SECTION_FAIL_STATUS:
				status = SttFinishStatus.FAILED_TO_CONNECT_TO_SERVER;
				break;
			case Define.TIMEOUT_RECORD_STATUS:
				status = SttFinishStatus.FAILED_BY_TIME_OUT;
				break;
			case Define.NOEPD_RECORD_STATUS:
				status = SttFinishStatus.FAILED_BY_TIME_OUT;
				break;
			case Define.BROKEN_CONNECT_STATUS:
				status = SttFinishStatus.FAILED_BY_DISCONNECTED;
				break;
			case Define.FAIL_RECOG_STATUS:
				status = SttFinishStatus.FAILED_TO_RECOGNIZE;
				break;
			case Define.NONE_DATA_RECOG_STATUS:
				status = SttFinishStatus.FAILED_TO_RECOGNIZE;
				break;
			case Define.OK_RECOG_STATUS:
				String result = intent.getStringExtra("message");
				Log.d(LOG_TAG, "onReceive() Recognized strings='" + result + "'");
				if (!result.equals("")) {
					status = SttFinishStatus.SUCCESS;
					// For example, "lights on//lights off" becomes ["lights on", "lights off"];
					// Arrays.asList gives a fixed-size list.
					String[] parsingResult = result.split("//");
					recognizedStrings = Arrays.asList(parsingResult);
				} else {
					// An empty message is treated as nothing recognized.
					status = SttFinishStatus.FAILED_TO_RECOGNIZE;
				}
				break;
			default:
				Log.e(LOG_TAG, "onReceive() - undefined event!");
				break;
			}

			// Progress events, READY_STATUS and unknown events leave status null and keep the
			// session open.
			if (status != null) {
				onRecognitionFinished(status, recognizedStrings);
			}
		}
	};
	
	/**
	 * Used only for logging; an unknown id gives "UNDEFINED_EVENT".
	 */
	private String getEventName(int eventId) {
		String eventName = "";

		switch (eventId) {
		case Define.noErr: eventName = "noErr"; break;
		case Define.WRONG_PACKET_STATUS: eventName = "WRONG_PACKET_STATUS"; break;
		case Define.CANT_CONNECT_STATUS: eventName = "CANT_CONNECT_STATUS"; break;
		case Define.BROKEN_CONNECT_STATUS: eventName = "BROKEN_CONNECT_STATUS"; break;
		case Define.CANT_OPEN_CHANNEL_STATUS: eventName = "CANT_OPEN_CHANNEL_STATUS"; break;
		case Define.READY_STATUS: eventName = "READY_STATUS"; break;
		case Define.SECTION_FAIL_STATUS: eventName = "SECTION_FAIL_STATUS"; break;
		case Define.AUDIO_FAIL_STATUS: eventName = "AUDIO_FAIL_STATUS"; break;
		case Define.START_RECORD_STATUS: eventName = "START_RECORD_STATUS"; break;
		case Define.STATE_RECORD_STATUS: eventName = "STATE_RECORD_STATUS"; break;
		case Define.END_RECORD_STATUS: eventName = "END_RECORD_STATUS"; break;
		case Define.TIMEOUT_RECORD_STATUS: eventName = "TIMEOUT_RECORD_STATUS"; break;
		case Define.NOEPD_RECORD_STATUS: eventName = "NOEPD_RECORD_STATUS"; break;
		case Define.END_EPD_RECORD_STATUS: eventName = "END_EPD_RECORD_STATUS"; break;
		case Define.FAIL_RECOG_STATUS: eventName = "FAIL_RECOG_STATUS"; break;
		case Define.OK_RECOG_STATUS: eventName = "OK_RECOG_STATUS"; break;
		case Define.NONE_DATA_RECOG_STATUS: eventName = "NONE_DATA_RECOG_STATUS"; break;
		default: eventName = "UNDEFINED_EVENT"; break;
		}

		return eventName;
	}
}
