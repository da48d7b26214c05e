package com.obbenex.smartrobot.sdk.gesturerecognizer;

import android.util.Log;

import com.obbenex.smartrobot.utils.FileUtil;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Singleton that compares captured samples against stored templates through the native gesture_lib
 * library.
 */
public class GestureRecognizer {
	private static final String LOG_TAG = GestureRecognizer.class.getSimpleName();

	// 모션 인식 정확도 임계치 기본값
	static float threshold = 0.95f;
	private static String detailResult = "";
	
	// 제스처 인식 Instance
	private static GestureRecognizer instance = new GestureRecognizer();
	private boolean messageOnReading = false;

	static {
    	// Runs when the class is initialized. If the library cannot be loaded, loading fails with
    	// UnsatisfiedLinkError.
    	System.loadLibrary ( "gesture_lib" );
    }
	
	private GestureRecognizer() {
		
	}
	
	/**
	 * 제스처 인식 객체(싱글톤)를 얻는다.
	 */
	public static GestureRecognizer getInstance() {
		return instance;
	}

	/**
	 * 제스처 인식 받는 문턱값을 지정한다.
	 */
	public void setThreshold(float mThreshold) {
		// threshold is static, so the change applies to every later recognition, and to both
		// sensors.
		threshold = mThreshold;
	}

	/**
	 * 모션 인식 과정의 상세 정보를 보여준다
	 * - Template별 가속도/자이로 비교 값
	 */
	public String getDetailResult() {
		return detailResult;
	}

	/**
	 * String 형태의 데이터를 integer 형태로 변환한다.
	 * @param str 숫자 형태의 값이 들어 있는 문자형 데이터
	 * @return integer Array 값
	 */
	private static int[] stringValueToIntArray(String str) {
		// Newlines become separators, so a two-line input yields one flat array. Any parse failure
		// returns null instead of throwing.
		try {
			str = str.replace("\n", "\t");
			StringTokenizer strTokenizer = new StringTokenizer(str, "\t");
			int[] value = new int[strTokenizer.countTokens()];

			String tmp;
			for (int i = 0; i < value.length; i++) {
				tmp = strTokenizer.nextToken();
				if (!tmp.equals("") && tmp != null && !(tmp.equals("\n"))) {
					value[i] = Integer.parseInt(tmp);
				}
			}

			return value;
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "array Error", e);
			return null;
		}
	}

	/**
	 * Gesture 동작이 끝난 후 동작 패턴과 가장 가까운 Template을 검출한다
	 * @param pSetName 제스처 데이터 셋의 이름 또는 파일 주소
	 * @param strAccData 센서에서 읽혀진 Acceleration 데이터들
	 * @param strGyrData 센서에서 읽혀진 Gyro 데이터들
	 * @return 가장 가까운 Template ID. 임계치 조건에 따라 -1을 반환
	 * @throws IllegalArgumentException 거리 계산 결과 오류가 있을 경우
	 */
	public int gestureRecognize(String pSetName, String strAccData,String strGyrData) throws IllegalArgumentException{
		// detail Result 값 초기화
		detailResult = "Template별 비교 값 \n";

		// 데이터 셋 폴더의 파일 목록을 읽어 배열에 저장
		String[] fileList = new File(pSetName).exists() ? new File(pSetName).list() : new String[0];
		
		// Every file in the set must be named "<integer>.data", or parseInt throws
		// NumberFormatException.
		RecognizerValue[] value = new RecognizerValue[fileList.length];
		
		// 현재 받은 데이터값에 대한 integer 배열로 이루어진 값 
		int[] recAccData = stringValueToIntArray(strAccData);
		int[] recGyrData = stringValueToIntArray(strGyrData);
		
		for(int i= 0 ; i < fileList.length ;i++){
			String templateNum = fileList[i];
			// .data 부분을 제거한다.
			templateNum = templateNum.replace(".data", "");
			
			value[i] = new RecognizerValue();
			
			value[i].templateId = Integer.parseInt(templateNum);
			// 템플릿 파일: 첫 줄은 가속도 값, 둘째 줄은 자이로 값
			String templateText = FileUtil.readFile(pSetName + "/" + templateNum + ".data");
			// A template needs two lines, acceleration first and gyro second; otherwise nextToken
			// throws NoSuchElementException.
			StringTokenizer templateLines = new StringTokenizer(templateText, "\n");
			
			// 가지고 있는 문자열 값들을 integer 값으로 변경해서 배열에 넣음 
			int[] templateAccData = stringValueToIntArray(templateLines.nextToken());
			int[] templateGyrData = stringValueToIntArray(templateLines.nextToken());
	
			// Argument order is template acceleration, template gyro, captured acceleration,
			// captured gyro.
			int[] distances = calculateDistance(templateAccData, templateGyrData, recAccData, recGyrData);

			value[i].accValue = distances[0];
			value[i].gyroValue = distances[1];
						
			// A negative acceleration distance is a native error code. The first failing template
			// aborts the whole recognition.
			if (value[i].accValue < 0){
				String errStr = "";				
				switch(value[i].accValue){
					case -1 :		errStr = "gesture recognizer error : invalid template value";
									break;
					case -2 :		errStr = "gesture recognizer error : sensor value list is too long";
									break;
					case -3 :		errStr = "gesture recognizer error : invalid sensor value";
									break;
					default :		errStr = "gesture recognizer error : unkown";
				}
				throw new IllegalArgumentException(errStr);
			}		
		}

		return getApproximateValue(value, threshold, threshold);
	}

	/**
	 * Gesture 동작 데이터 값과 템플릿 비교 정보가 담긴 배열과 각각의 데이터 값의 임계치를 두어<br>
	 * 비교하여 가장 가까운 템플릿의 ID를 반환함
	 * @param value 템플릿별 비교 정보 배열
	 * @param gAccThreshold 가속도 임계치
	 * @param gGyroThreshold 자이로 임계치
	 * 
	 * @return 가장 가까운 템플릿 ID. 어느 템플릿이든 비율이 두 임계치를 모두 넘으면 -1
	 */
	private int getApproximateValue(RecognizerValue[] value, float gAccThreshold, float gGyroThreshold) {
		// Starting minimums. With an empty template list, retVal stays -1.
		int minAccDistance = 9999999;
		int minGyroDistance = 9999999;
		int retVal = -1;
		
		// 가속도 또는 자이로 거리의 최소값을 갱신한 템플릿을 선택
		for(int i= 0 ; i < value.length ; i++){
			// A template is chosen when it lowers either minimum. Example: (acc, gyro) distances
			// (10, 50) then (20, 40) pick the second, since 40 < 50.
			if(value[i].accValue < minAccDistance || value[i].gyroValue < minGyroDistance){
				if(value[i].accValue < minAccDistance){
					minAccDistance = value[i].accValue;
				}
				if(value[i].gyroValue < minGyroDistance){
					minGyroDistance = value[i].gyroValue;
				}
				retVal = value[i].templateId;
			}			
		}
		
		float accRatio = 0.0f;
		float gyroRatio = 0.0f;
		for(int i= 0 ; i < value.length ; i++){
			accRatio = 0.0f;
			gyroRatio = 0.0f;
			
			// Ratio is the minimum divided by this template's distance, so it is at most 1.0;
			// example: 40/50 = 0.8. Values equal to the minimum are skipped. This also avoids
			// dividing by zero, since a zero distance is always the minimum.
			if (minAccDistance != value[i].accValue && accRatio < (float)minAccDistance / (float)value[i].accValue){
				accRatio = (float)minAccDistance / (float)value[i].accValue;
			}
			if (minGyroDistance != value[i].gyroValue && gyroRatio < (float)minGyroDistance / (float)value[i].gyroValue){
				gyroRatio = (float)minGyroDistance / (float)value[i].gyroValue;
			}
			
			detailResult += value[i].templateId + " : " + String.format("%.8f", (accRatio != 0) ? accRatio : 1.0f) + "///" 
							+ String.format("%.8f", (gyroRatio != 0) ? gyroRatio : 1.0f) + "\n";
		
			// A template nearly as close as the best in both distances makes the match ambiguous.
			if (accRatio > gAccThreshold && gyroRatio > gGyroThreshold){
				retVal = -1;
			}
		}
		
		return retVal;
	}

	/**
	 * 제스처 데이터 셋 폴더를 비운다.
	 * @param pSetName 제스처 데이터 셋의 이름 또는 파일 주소
	 */
	public void clearRecognizerDictionary(String pSetName) {
		// Empties the set folder through FileUtil.clearDir.
		FileUtil.clearDir(pSetName);

	}

	/**
	 * 템플릿 데이터와 수집된 센서 데이터 간의 거리를 Native C에서 계산한다
	 * @return [0]: 가속도 거리 값, [1]: 자이로 거리 값. 오류 시 [0]에 음수값
	 */
	private native int[] calculateDistance(int[] templateAcc, int[] templateGyro, int[] capturedAcc, int[] capturedGyro);
	
	// 얻은 값들을 받아올 class 정의
	class RecognizerValue{
		/**
		 * Holds one template's id and its acceleration and gyro distances from calculateDistance.
		 */
		public int templateId;
		public int accValue;
		public int gyroValue;
	}

}
