package com.obbenex.smartrobot.sdk.device;

/**
 * {@link Device} 객체로부터 모니터링 정보(각종 센서 데이터)를 전달받을 Listener 인터페이스
 * <br>
 */
public interface DeviceEventListener {
	/**
	 * {@link Device}로부터 모니터링 정보(각종 센서 데이터)가 전달되었을 때 이 메서드가 호출된다.<br>
	 * <br>
	 * @param device 모니터링 정보를 전송한 {@link Device} 객체
	 */
	void onSensorDataReceived(Device device);
}
