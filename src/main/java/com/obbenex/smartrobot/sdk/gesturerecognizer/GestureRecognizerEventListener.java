package com.obbenex.smartrobot.sdk.gesturerecognizer;

/**
 * GestureManager calls onFinishedGestureRecognition after a recognition pass. It calls
 * deactivateGestureRecognizerSensors when a capture times out or is stopped.
 */
public interface GestureRecognizerEventListener {	
	void onFinishedGestureRecognition();
	
	// 제스처 인식용 센서 데이터 수신을 중지
	void deactivateGestureRecognizerSensors();	
}
