package com.obbenex.smartrobot.deviceproduct.magicwand;

import android.util.Log;

import com.obbenex.smartrobot.sdk.device.DeviceEventListener;
import com.obbenex.smartrobot.sdk.device.DeviceImpl;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.gesturerecognizer.GestureManager;
import com.obbenex.smartrobot.sdk.gesturerecognizer.GestureRecognizer;
import com.obbenex.smartrobot.sdk.gesturerecognizer.GestureRecognizerEventListener;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.FirmwareVersionReplyMessage;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.MicrophoneRequestMessage;
import com.obbenex.smartrobot.sdk.message.MicrophoneStreamMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.message.StreamStopRequestMessage;
import com.obbenex.smartrobot.sdk.stt.SttEventHandler;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;
import com.obbenex.smartrobot.sdk.stt.SttManager;
import com.obbenex.smartrobot.utils.CommonUtil;
import com.obbenex.smartrobot.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device implementation for the magic wand. It keeps the latest raw bytes per module and fans
 * events out to MagicWandEventListener instances. Sensor streams feed gesture recognition and
 * microphone streams feed STT.
 */
public class MagicWand extends DeviceImpl {
	private static final String LOG_TAG = MagicWand.class.getSimpleName();
	
	/** The time interval for sensor gesture recognition is input. 20 ms is default. */
	private static final int GESTURE_RECOGNITION_SENSOR_INTERVAL = 20;
	
	/**
	 * The delay time to start microphone recording from when the message for microphone record start request is sent to
	 * the device in milliseconds unit.
	 * <p/>
	 * Our default delay time value is 20 ms.
	 */
	public static final int MICROPHONE_RECORDING_START_DELAY_TIME_IN_MILLISECONDS = 20;
	
	/** Default LED blink timing control values */
	private static final int LED_TIME_TO_MAX_DEFAULT = 20;
	private static final int LED_MAX_DURATION_DEFAULT = 20;
	private static final int LED_TIME_TO_MIN_DEFAULT = 20;
	private static final int LED_MIN_DURATION_DEFAULT = 20;

	/**
	 * Holds the latest raw payload per module, replaced whole on each sensor reply. A module that
	 * never reported reads back as a zero-filled array through getModuleValue.
	 */
	private Map<MagicWandModuleType, byte[]> moduleValueMap = new HashMap<MagicWandModuleType, byte[]>();
	// Copied on each change, so listeners may be added or removed, even from a callback, while
	// another thread dispatches to them.
	private List<MagicWandEventListener> listeners = new CopyOnWriteArrayList<MagicWandEventListener>();
	private boolean isSensorsActivated = false;
	/**
	 * True from the first microphone chunk that prepared SttManager until the chunk flagged EOF or
	 * stopVoiceRecognition.
	 * It decides whether the next chunk must prepare a new collection first.
	 */
	private boolean isCollectingPcmData = false;
	
	/**
	 * Stays "Unknown" until a FirmwareVersionReplyMessage arrives.
	 */
	private String firmwareVersion = "Unknown";

	/**
	 * Load a registered dictionary, to make it ready to start gesture recogniton.
	 * <p/>
	 * When the gesture recognition finishes, {@link MagicWandEventListener#onFinishedGestureRecognition(int)} 
	 * method of the {@link MagicWandEventListener} will be called.
	 * 
	 * @param recognitionTime
	 *            the recognition time
	 * @param dictionaryName
	 *            the dictionary to use for recognition
	 */
	public void startGestureRecognition(int recognitionTime, String dictionaryName) {
		// Sensors stream every 20 ms while recognizing. The gesture manager stops them through
		// deactivateGestureRecognizerSensors, which also turns microphone recording back on.
		gestureManager.startGestureRecognition(recognitionTime, dictionaryName);
		activateSensors(GESTURE_RECOGNITION_SENSOR_INTERVAL);
	}
	
	/**
	 * Stop gesture recognition
	 */
	public void stopGestureRecognition() {
		gestureManager.stopGestureRecognition();
	}
	
	/**
	 * Add gesture(s) to a registered dictionary. After this operation, magic wand is logging gestures as a set of
	 * accelerate data and gyro data. With these data, {@link GestureRecognizer} creates a template that is one of the
	 * basic components of gesture dictionary.
	 * 
	 * @param recognitionTime
	 *            ignored; a fixed recording time of 10000 is used
	 * @param dicName
	 *            dictionary to contain the gesture(s)
	 * @param templateId
	 *            gesture value ID to be attached to the gesture(s)
	 */
	public void addGestureRecognizerDictionary(int recognitionTime, String dicName, int templateId) {
		gestureManager.addGestureRecognizerDictionary(10000, dicName, templateId);
		activateSensors(GESTURE_RECOGNITION_SENSOR_INTERVAL);
	}
	
	/**
	 * Retrieve the latest gesture ID that is the result of gesture recognition.
	 * 
	 * @return the latest gesture ID
	 */
	public int getGestureValueId() {
		return gestureManager.getGestureValueId();
	}

	public void setDeviceEventListener(DeviceEventListener listener) {
		if (listener == null) {
			Log.e(LOG_TAG, "setDeviceEventListener() Device listener cannot be null!");
			return;
		}
		Log.w(LOG_TAG, "setDeviceEventListener() is deprecated! Do not use it!");
		addDeviceEventListener(listener);
	}

	@Override
	public void addDeviceEventListener(DeviceEventListener listener) {
		if (listener == null) {
			Log.e(LOG_TAG, "addDeviceEventListener() Device listener cannot be null!");
			return;
		}
		
		Log.e(LOG_TAG, "addDeviceEventListener() listener=" + listener);
		
		synchronized (listeners) {
			if (listeners.contains(listener) == false) {
				// Every listener passed in must implement MagicWandEventListener, or this cast
				// throws. A listener already in the list is not added twice.
				listeners.add((MagicWandEventListener) listener);
			}
		}	
	}

	@Override
	public void removeDeviceEventListener(DeviceEventListener listener) {
		listeners.remove(listener);
	}


	/**
	 * Activates accelerometer and gyroscope sensors. The sensors can be activated only after the device is connected.
	 * 
	 * @param intervalInMilliseconds
	 *            The interval time of stream data receiving in milliseconds unit.
	 */
	public void activateSensors(int intervalInMilliseconds) {
		// Set before the request is sent, so the flag reports the requested state, not one
		// confirmed by the device.
		isSensorsActivated = true;

		StreamStartRequestMessage message = new StreamStartRequestMessage(intervalInMilliseconds);
		// One stream request covers the gyro, accelerometer and OID modules.
		addPacketIds(message, new byte[] { MagicWandModuleType.GYRO_DATA.moduleId, MagicWandModuleType.ACCELEROMETER_DATA.moduleId, MagicWandModuleType.OID_DATA.moduleId });
		sendDeviceMessage(message);
	}

	private static StreamStartRequestMessage addPacketIds(StreamStartRequestMessage message,
			byte[] packetIds) {
		for (byte packetId : packetIds) {
			message.addPacketId(packetId);
		}
		return message;
	}

	/**
	 * Deactivates accelerometer and gyroscope sensors. The sensors can be activated only after the device is connected.
	 */
	public void deactivateSensors() {
		StreamStopRequestMessage message = new StreamStopRequestMessage();
		sendDeviceMessage(message);
		// Stopping the sensor stream always re-enables continuous microphone recording, including
		// when the gesture recognizer triggers it.
		isSensorsActivated = false;
		
		// start sending microphone stream
		turnOnMicrophoneRecording();
	}
	
	/**
	 * Flag of sensor activation state
	 * @return true if sensors are working on
	 */
	public boolean isSensorsActivated() {
		return isSensorsActivated;
	}

	/**
	 * Retrieves the module value of gyroscope and returns an int array.
	 * 
	 * @return An int array of gyroscope's module value. The order of value is x, y, z.
	 */
	public int[] getGyroValues() {
		byte[] gyroValues = getModuleValue(MagicWandModuleType.GYRO_DATA);
		// Each axis is two bytes at offset 0, 2 or 4 of the six-byte payload. The short cast
		// sign-extends, so bytes FF FF give -1 rather than 65535.
		int gyroX = (short) CommonUtil.byteArrayToInt(gyroValues, 0, 2);
		int gyroY = (short) CommonUtil.byteArrayToInt(gyroValues, 2, 2);
		int gyroZ = (short) CommonUtil.byteArrayToInt(gyroValues, 4, 2);
		return new int[] { gyroX, gyroY, gyroZ };
	}

	/**
	 * Retrieves the module value of accelerometer and returns an int array.
	 * 
	 * @return An int array of accelerometer's module value. The order of value is x, y, z.
	 */
	public int[] getAccelerometerValues() {
		byte[] accValues = getModuleValue(MagicWandModuleType.ACCELEROMETER_DATA);
		// Same layout and sign extension as getGyroValues.
		int accX = (short) CommonUtil.byteArrayToInt(accValues, 0, 2);
		int accY = (short) CommonUtil.byteArrayToInt(accValues, 2, 2);
		int accZ = (short) CommonUtil.byteArrayToInt(accValues, 4, 2);
		return new int[] { accX, accY, accZ };
	}
	
	public int getOidValueToInt(){
		// Combines the three-byte OID payload into one int. Gives zero when no OID data has
		// arrived.
		return CommonUtil.byteArrayToInt(getModuleValue(MagicWandModuleType.OID_DATA));
	}
	
	public boolean isOidValue(int value){
		return (getOidValueToInt() == value) ? true : false;
	}

	/**
	 * Retrieves the module value of button
	 * 
	 * @return A boolean value. If a button is pressed, the value is true, or not false.
	 */
	public boolean isButtonPressed() {
		// Only the exact value 0x01 counts as pressed. A missing value reads as zero, so it counts
		// as not pressed.
		return getModuleValue(MagicWandModuleType.BUTTON_PRESSED)[0] == 0x01;
	}

	/**
	 * Retrieves module value. If no module data, return default module value.
	 * 
	 * @param moduleType
	 *            The type of module used in MagicWand.
	 * @return An byte array of module value.
	 */
	private byte[] getModuleValue(MagicWandModuleType moduleType) {
		byte[] result = moduleValueMap.get(moduleType);
		if (result == null) {
			// Zero-filled and sized by the module type, e.g. 6 bytes for GYRO_DATA, so
			// fixed-offset reads never hit null. The array is not stored in the map.
			result = new byte[moduleType.getNumberOfDataBytes()];
			Arrays.fill(result, (byte) 0); // set all bytes to zero
		}
		return result;
	}

	private void setModuleValue(MagicWandModuleType moduleType, byte[] value) {
		boolean isButtonStatusChanged = false;
		// Compares with the previous first byte before it is overwritten. A first report of 0x00
		// fires nothing, because the default is also zero.
		if (moduleType == MagicWandModuleType.BUTTON_PRESSED
				&& getModuleValue(MagicWandModuleType.BUTTON_PRESSED)[0] != value[0]) {
			isButtonStatusChanged = true;
		}

		moduleValueMap.put(moduleType, value);

		if (isButtonStatusChanged) {
			// Listeners are notified after the map update, so isButtonPressed() inside a callback
			// sees the new state.
			onButtonStatusChanged(isButtonPressed());
		}
	}

	private void onButtonStatusChanged(boolean isButtonPressed) {
		Logger.d(LOG_TAG, "onButtonStatusChanged() isButtonPressed=" + isButtonPressed);
		for (MagicWandEventListener listener : listeners) {
			listener.onButtonStatusChanged(isButtonPressed);
		}
	}

	/**
	 * Return the detail result string of the latest gesture recognition.
	 * 
	 * @return the result of {@link GestureRecognizer#getDetailResult()}
	 */
	public String getGestureRecognizerDetailResult() {
		return GestureRecognizer.getInstance().getDetailResult();
	}

	/**
	 * Start voice recognition using STT(Speech-To-Text)
	 * 
	 * @param timeDurationInSeconds
	 *            The recording time in seconds
	 */
	@Deprecated
	public void startVoiceRecognition(int timeDurationInSeconds) {
		startVoiceRecognition(0, timeDurationInSeconds);
	}

	/**
	 * Start voice recognition using STT(Speech-To-Text)
	 * 
	 * @param taskId
	 *            Not used.
	 * @param timeDurationInSeconds
	 *            The recording time in seconds
	 */
	public void startVoiceRecognition(int taskId, int timeDurationInSeconds) {
		MicrophoneRequestMessage message = new MicrophoneRequestMessage(true, timeDurationInSeconds);
		sendDeviceMessage(message);
	}
	
	/**
	 * Turn on continuous microphone recording.
	 */
	public void turnOnMicrophoneRecording() {
		MicrophoneRequestMessage message = new MicrophoneRequestMessage(true, MICROPHONE_RECORDING_START_DELAY_TIME_IN_MILLISECONDS);
		sendDeviceMessage(message);
	}
	
	/**
	 * Turn off continuous microphone recording.
	 */
	public void turnOffMicrophoneRecording() {
		MicrophoneRequestMessage message = new MicrophoneRequestMessage(false);
		sendDeviceMessage(message);
	}

	/**
	 * Deactivate the process of voice recognition.
	 */
	public void stopVoiceRecognition() {
		SttManager.getInstance().stopRecognition();
		isCollectingPcmData = false;
	}

	/**
	 * Creates a message for controlling LED
	 * 
	 * @param ledIndex
	 *            index of the LED
	 * @return LED manipulation {@link DeviceMessage}
	 */
	private DeviceMessage createLedManipulationRequestMessage(int ledIndex, int red, int green, int blue, int timeToMax,
			int maxDuration, int timeToMin, int minDuration) {

		LedRequestMessage message = new LedRequestMessage();
		message.addLedData(ledIndex, red, green, blue, timeToMax, maxDuration, timeToMin,
				minDuration);
		return message;
	}

	/**
	 * Set RGB values for LED, using the default blink timing values.
	 * 
	 * @param red
	 *            red brightness
	 * @param green
	 *            green brightness
	 * @param blue
	 *            blue brightness
	 */
	public void setWandLed(int red, int green, int blue) {
		setWandLed(red, green, blue, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, LED_TIME_TO_MIN_DEFAULT,
				LED_MIN_DURATION_DEFAULT);
	}

	/**
	 * Set RGB values and blink timing for LED.
	 * 
	 * @param red
	 *            red brightness
	 * @param green
	 *            green brightness
	 * @param blue
	 *            blue brightness
	 * @param timeToMax
	 *            time to reach max brightness
	 * @param maxDuration
	 *            duration at max brightness
	 * @param timeToMin
	 *            time to reach min brightness
	 * @param minDuration
	 *            duration at min brightness
	 */
	public void setWandLed(int red, int green, int blue, int timeToMax, int maxDuration, int timeToMin, int minDuration) {
		// Always addresses LED index 0.
		DeviceMessage message = createLedManipulationRequestMessage(0, red, green, blue, timeToMax, maxDuration,
				timeToMin, minDuration);
		sendDeviceMessage(message);
	}
	
	/**
	 * Does nothing; only logs a message.
	 */
	public void requestBatteryLevel() {
		// Battery level is not available because of firmware issue
		Logger.d(LOG_TAG, "requestBatteryLevel() Does nothing because of firmware problem.");
	}

	/**
	 * Does nothing; only logs a message.
	 */
	public void requestChargingStatus() {
		// Charging status is not available because of firmware issue
		Logger.d(LOG_TAG, "requestChargingStatus() Does nothing because of firmware problem.");
	}
	
	/**
	 * @return The battery level.
	 */
	public int getBatteryLevel() {
		// Comes from the last BATTERY_LEVEL packet, or 0 if none arrived. requestBatteryLevel
		// sends no request.
		return CommonUtil.byteArrayToInt(getModuleValue(MagicWandModuleType.BATTERY_LEVEL));
	}
	
	/**
	 * @return The string format of current firmware version
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @return the charging status
	 */
	public MagicWandChargingStatus getChargingStatus() {
		int chargingStatusValue = CommonUtil.byteArrayToInt(getModuleValue(MagicWandModuleType.CHARGING_STATUS));
		
		// Only bit 0 is used: an odd value means charging, an even value means not charging.
		if ((chargingStatusValue&0x01) == 0) {
			return MagicWandChargingStatus.NOT_CHARGING;
		}
		else if ((chargingStatusValue&0x01) == 1) {
			return MagicWandChargingStatus.CHARGING;
		}
		
		
		return MagicWandChargingStatus.NOT_CHARGING;
	}

	/**
	 * Bridges recognizer events to the wand listeners. A stop request from the recognizer goes
	 * through deactivateSensors, which also turns microphone recording on.
	 */
	GestureRecognizerEventListener gestureRecognizerEventListener = new GestureRecognizerEventListener() {
		@Override
		public void onFinishedGestureRecognition() {
			for (MagicWandEventListener listener : listeners) {
				listener.onFinishedGestureRecognition(gestureManager.getGestureValueId());
			}
		}
		@Override
		public void deactivateGestureRecognizerSensors() {
			deactivateSensors();
		}
	};

	/**
	 * Must stay below gestureRecognizerEventListener. Field initializers run in textual order, so
	 * the listener would still be null if this line came first.
	 */
	private final GestureManager gestureManager = new GestureManager(gestureRecognizerEventListener);

	@Override
	public void handleDeviceMessage(DeviceMessage message) {
		Log.v(LOG_TAG, "handleDeviceMessage() messageClass=" + message.getClass().getSimpleName());
		if (message instanceof SensorReplyMessage) {
			SensorReplyMessage replyMessage = (SensorReplyMessage) message;
			DeviceModuleData[] packetDatas = replyMessage.getPacketDatas();
			for (DeviceModuleData packetData : packetDatas) {
				byte[] value = packetData.getDeviceModuleData();
				// An unknown module ID drops the rest of the message: later packets, the listener
				// callbacks and the gesture feeding are all skipped.
				MagicWandModuleType moduleType = MagicWandModuleType.getModuleType(packetData.getDeviceModuleId());
				if (moduleType == null) {
					Logger.e(LOG_TAG, "handleDeviceMessage() Unknown module type ID - " + packetData.getDeviceModuleId());
					return;
				}
				
				setModuleValue(moduleType, value);
			}

			// Now process received device states
			for (MagicWandEventListener listener : listeners) {
				listener.onSensorDataReceived(this);
			}
			if (gestureManager.isSensing()) {
				// Passes the raw map entries. Either one is null if that module has not reported
				// yet.
				gestureManager.gestureOnReadingSensorValueToString(moduleValueMap.get(MagicWandModuleType.ACCELEROMETER_DATA), moduleValueMap.get(MagicWandModuleType.GYRO_DATA));
			}
			// Called on every sensor reply, whether or not sensing is active.
			gestureManager.gestureReadingEndSensorValueUse();
		} else if (message instanceof MicrophoneStreamMessage) {
			processMicrophoneStreamMessage((MicrophoneStreamMessage) message);
		} else if (message instanceof FirmwareVersionReplyMessage) {
			firmwareVersion = ((FirmwareVersionReplyMessage) message).getFirmwareVersion();
			Log.d(LOG_TAG, "handleDeviceMessage() Firmware version received. '" + firmwareVersion + "'");
		}
	}

	private void processMicrophoneStreamMessage(MicrophoneStreamMessage message) {
		Logger.v(LOG_TAG,
				"processMicrophoneStreamMessage() EOF=" + message.isEof() + ", length=" + message.getPcmData().length);
		
		// The first chunk after idle or after EOF prepares a new STT collection. If preparation
		// fails, this chunk is dropped and the next chunk tries again.
		if (isCollectingPcmData == false) {
			boolean isPrepared = SttManager.getInstance().preparePcmDataCollecting();
			if (isPrepared) {
				isCollectingPcmData = true;
			}
			else {
				Logger.e(LOG_TAG, "processMicrophoneStreamMessage() SttManager failed to prepare voice recognition.");
				return;
			}
		}
		
		// Empty chunks are not collected. An EOF message with no PCM data still ends the
		// collection.
		if (message.getPcmData().length > 0) {
			SttManager.getInstance().collectPcmData(message.getPcmData());
		}
		if (message.isEof()) {
			// The handler forwards the result to every listener. Each call is caught separately so
			// one throwing listener does not stop the rest.
			SttManager.getInstance().finishPcmDataCollection(new SttEventHandler() {
				@Override
				protected void onFinishedRecognition(SttFinishStatus status, List<String> resultStrings) {
					Log.d(LOG_TAG, "SttEventHandler.onFinishedRecognition() event=" + status);
					for (MagicWandEventListener listener : listeners) {
						try {
							listener.onFinishedVoiceRecognition(status, resultStrings);
						} catch (Exception e) {
							Log.e(LOG_TAG, "", e);
						}
					}
				}
			});
			// Reset so the next stream message starts a new collection.
			isCollectingPcmData = false;
		}
	}
}
