package com.obbenex.smartrobot.sdk.device;

import com.obbenex.smartrobot.sdk.message.DeviceMessage;

/**
 * 하나의 안드로이드 디바이스에 접속되는 실제 디바이스 정의 인터페이스<br>
 * => {@link DeviceImpl}로 구현된다.<br> 
 * <br>
 */
public interface Device {
	/**
	 * {@link Device}의 이름을 얻을 수 있다.<br>
	 * <br>
	 * @return {@link Device}의 이름
	 */
	String getName();
	
	/**
	 * {@link Device}의 이름을 지정할 수 있다.<br>
	 * => {@link DeviceImpl}을 상속받은 클래스에서만 사용하도록 한다.<br>
	 * <br>
	 * @param name 갖고자 하는 {@link Device}의 이름
	 */
	void setName(String name);
	
	/**
	 * Launcher에서 확정한 {@link Device}의 Communication Id(communicationId) 값을 얻을 수 있다.<br>
	 * => communicationId 값을 지정하여 해당 ID에 해당하는 슬레이브 디바이스와 통신 처리할 수 있다.<br>
	 * <br>
	 * @return {@link Device}의 Communication Id(communicationId) 값
	 */
	int getCommunicationId();
	
	/**
	 * {@link DeviceImpl}을 상속받은 클래스에서만 사용하도록 한다.<br>
	 * <br>
	 * public이나, 사용자 영역에서 임의로 이 메서드를 호출하지 않도록 한다.<br>
	 * <br>
	 * @param communicationId {@link Device}의 Communication Id 값. 동일한 안드로이드 디바이스에
	 * 2대 이상의 {@link Device}가 접속된 경우 이 값을 통해 식별한다.
	 */
	void setCommunicationId(int communicationId);

	/**
	 * 전달된 {@link DeviceMessage}를 처리하도록 한다.<br>
	 * => SDK 내부에서만 사용하도록 한다.<br>
	 * <br>
	 * @param deviceMessage 처리하고자 하는 {@link DeviceMessage}
	 * @see com.obbenex.smartrobot.sdk.launcher.LauncherConnector
	 * @see DeviceMessage
	 */
	void handleDeviceMessage(DeviceMessage deviceMessage);
	
	/**
	 * {@link Device}로부터 갱신된 센서 데이터 이벤트를 전달받을 Listener 객체를 추가한다 (= Listener 등록).<br>
	 * => 동일한 Listener 객체를 2회 이상 등록하지 않도록 한다.<br>
	 * <br>
	 * @param deviceEventListener {@link DeviceEventListener} 객체
	 */
	void addDeviceEventListener(DeviceEventListener deviceEventListener);
	
	/**
	 * {@link Device}로부터 갱신된 센서 데이터 이벤트를 전달받을 Listener 객체를 삭제한다 (= Listener 등록 해제).<br>
	 * <br>
	 * @param deviceEventListener {@link DeviceEventListener} 객체
	 */
	void removeDeviceEventListener(DeviceEventListener deviceEventListener);
}
