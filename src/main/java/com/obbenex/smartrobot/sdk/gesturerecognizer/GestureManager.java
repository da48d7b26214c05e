package com.obbenex.smartrobot.sdk.gesturerecognizer;

import com.obbenex.smartrobot.utils.CommonUtil;
import com.obbenex.smartrobot.utils.FileUtil;
import com.obbenex.smartrobot.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects accelerometer and gyro samples over a timed window. Afterwards it either recognizes a
 * gesture or saves the samples as a template, depending on the template id.
 */
public class GestureManager {
	private static final String LOG_TAG = GestureManager.class.getSimpleName();

	// 제스처 데이터 셋 폴더
	private static final String DICTIONARY_FILE_PATH = "DictionarySets";

	// SD card 경로
	private static final String SD_CARD_PATH = FileUtil.getsdcardPath();

	// 제스처 인식 모드를 나타내는 기본 Template ID 값
	private static final int GESTURE_RECOGNITION_DEFAULT_TEMPLATE_ID = 9999;
	/**
	 * 9999 means recognition. Any other id makes the next capture get saved as a template file
	 * with that id.
	 */
	private int gestureRecognitionTemplateId = GESTURE_RECOGNITION_DEFAULT_TEMPLATE_ID;

	private Timer gestureTimer;

	// Dictionary set 경로
	private static String dictionarySetPath = "";

	// 제스처 Dictionary 생성 중 여부
	private boolean gestureRecognizerDictionaryConstructorOnReading = false;
	// 제스처 인식 중 여부
	private boolean gestureRecognizerOnReading = false;

	// 제스처 데이터 센서값 (문자형 형변환 시킨 값)
	private String accString = "";
	private String gyroString = "";

	// 마지막으로 인식된 제스처의 Template ID
	private int gestureValueId;

	private GestureRecognizerEventListener listener = null;

	public GestureManager(GestureRecognizerEventListener listener) {
		super();
		this.listener = listener;
	}

	public int getGestureValueId() {
		return gestureValueId;
	}

	/**
	 * Daemon timer, so it does not keep the process alive. Each call creates a new Timer and
	 * stores it in gestureTimer.
	 */
	private void gestureTimerRun(int durationInMilliSeconds) {
		GestureTimerTask task = new GestureTimerTask();
		gestureTimer = new Timer(true);

		// durationInMilliSeconds 경과 후 센서 읽기를 종료
		gestureTimer.schedule(task, durationInMilliSeconds);
	}

	/**
	 * 제스처 인식 또는 제스처 Dictionary 생성을 위해 센서 데이터를 읽어들이는 중인지 여부를 반환한다.
	 * @return 센서 데이터를 읽어들이는 중이면 true
	 */
	public boolean isSensing() {
		return gestureRecognizerOnReading || gestureRecognizerDictionaryConstructorOnReading;
	}

	/**
	 * Fires once after the duration. It clears both reading flags and asks the listener to stop
	 * the sensors. The collected strings are kept for gestureReadingEndSensorValueUse.
	 */
	private class GestureTimerTask extends TimerTask {
		public void run() {
			gestureRecognizerOnReading = false;
			gestureRecognizerDictionaryConstructorOnReading = false;
			gestureTimer.cancel();
			listener.deactivateGestureRecognizerSensors();
		}
	}
	
	/**
	 * The flag and template id are set before the timer starts, so samples that arrive at once are
	 * already kept.
	 */
	public void addGestureRecognizerDictionary(int durationInMilliSeconds, String pSetName, int gestureRecognitionTemplateId){
		gestureRecognizerDictionaryConstructorOnReading = true;
		this.gestureRecognitionTemplateId = gestureRecognitionTemplateId;
		dictionarySetPath = pSetName;
		gestureTimerRun(durationInMilliSeconds);
	}

	/**
	 * Throws NullPointerException if no capture was ever started, because gestureTimer is still
	 * null.
	 */
	public void stopGestureRecognition() {
		gestureRecognizerOnReading = false;
		gestureRecognizerDictionaryConstructorOnReading = false;
		listener.deactivateGestureRecognizerSensors();
		gestureTimer.cancel();
	}

	public void startGestureRecognition(int durationInMilliSeconds, String pSetName) {
		gestureRecognizerOnReading = true;
		dictionarySetPath = pSetName;
		gestureTimerRun(durationInMilliSeconds);
	}

	/**
	 * 하나의 모션 제스처를 Data로 읽어들일 때, 관련 값들을 수신하여 string 타입으로 저장한다.
	 * @param accelerometerValue 가속도 센서 측정값
	 * @param gyrometerValue 자이로 센서 측정값
	 */
	public void gestureOnReadingSensorValueToString(byte[] accelerometerValue, byte[] gyrometerValue) {
		// Samples that arrive outside a capture window are dropped.
		if (gestureRecognizerOnReading || gestureRecognizerDictionaryConstructorOnReading){
			accString += gestureSensorValueToString(accelerometerValue);
			gyroString += gestureSensorValueToString(gyrometerValue);
		}
	}

	/**
	 * 센서값의 X, Y, Z 값(각 2바이트)을 탭으로 구분된 문자열로 변환한다.
	 * @param byteBuffer 2바이트씩 X, Y, Z 값으로 이루어진 Byte 형식의 데이터값
	 * @return byteBuffer의 String 표현 형식
	 */
	String gestureSensorValueToString(byte[] byteBuffer) {
		// byteBuffer needs at least 6 bytes. Each pair is cast to short, so values come out
		// signed. The trailing tab keeps appended samples tab-separated.
		byte[] tmpX = new byte[2];
		byte[] tmpY = new byte[2];
		byte[] tmpZ = new byte[2];

		tmpX[0] = byteBuffer[0];
		tmpX[1] = byteBuffer[1];
		tmpY[0] = byteBuffer[2];
		tmpY[1] = byteBuffer[3];
		tmpZ[0] = byteBuffer[4];
		tmpZ[1] = byteBuffer[5];

		return ((short) CommonUtil.byteArrayToInt(tmpX)) + "\t" + ((short) CommonUtil.byteArrayToInt(tmpY)) + "\t" + ((short) CommonUtil.byteArrayToInt(tmpZ)) + "\t";
	}

	/**
	 * 센서 데이터 읽기가 끝난 후 최종 단계를 처리한다.<br>
	 * 센서 데이터를 읽는 중이거나 수집된 데이터가 없으면 아무것도 하지 않는다.<br>
	 * 기본 Template ID이면 제스처 인식을 수행하고, 아니면 해당 ID로 제스처 템플릿 파일을 생성한다.
	 * 
	 */
	public void gestureReadingEndSensorValueUse() throws IllegalArgumentException {
		// Does nothing while a capture is still running; the timer or stopGestureRecognition must
		// end it first.
		if (gestureRecognizerOnReading || gestureRecognizerDictionaryConstructorOnReading) return;
		if (accString == "") return;

		Logger.d(LOG_TAG, "gestureReadingEndSensorValueUse()");
		// 기본 Template ID이면 제스처 인식
		if (gestureRecognitionTemplateId == GESTURE_RECOGNITION_DEFAULT_TEMPLATE_ID) {
			Logger.d(LOG_TAG,
					"gestureReadingEndSensorValueUse() IN1! gestureRecognitionTemplateId="
							+ gestureRecognitionTemplateId
							+ ", dictionarySetPath=" + dictionarySetPath);
			// With no set path, both recognition and finishGestureRecognition are skipped.
			if(!dictionarySetPath.equals("")) {
				try {
					gestureValueId = GestureRecognizer.getInstance().gestureRecognize(
							SD_CARD_PATH + DICTIONARY_FILE_PATH + "/" + dictionarySetPath, accString, gyroString);
					Logger.d(LOG_TAG, "gestureReadingEndSensorValueUse() gestureValueId="
							+ gestureValueId);
				} catch (IllegalArgumentException iae) {
					// 제스처 인식 오류 출력
					Logger.e(LOG_TAG, "handleDeviceMessage() gestureRecognizerError", iae);
				} finally{
					// Runs on success and on IllegalArgumentException alike, so samples are
					// cleared and the listener is notified either way.
					finishGestureRecognition();
				}
			}
		} else {
			// Template File 생성
			Logger.d(LOG_TAG,
					"gestureReadingEndSensorValueUse() IN2! gestureRecognitionTemplateId="
							+ gestureRecognitionTemplateId);
			// Target is SD card path + "DictionarySets/" + set name. The file is named after the
			// template id; for example, id 3 gives "3.data".
			DictionaryConstructor.generateTemplateFile(SD_CARD_PATH
					+ DICTIONARY_FILE_PATH + "/" + dictionarySetPath, gestureRecognitionTemplateId
					+ "", accString, gyroString);

			// Returns to recognition mode after one template has been saved.
			gestureRecognitionTemplateId = GESTURE_RECOGNITION_DEFAULT_TEMPLATE_ID;
			accString = "";
			gyroString = "";
		}

		// The set path is cleared on every pass that reaches here, so each start call must supply
		// it again.
		dictionarySetPath = "";
	}

	// 인식 완료 후 수집된 센서 데이터를 초기화하고 리스너에 통지
	private void finishGestureRecognition() {
		Logger.d(LOG_TAG, "finishGestureRecognition()");

		accString = "";
		gyroString = "";
		listener.onFinishedGestureRecognition();
	}

}
