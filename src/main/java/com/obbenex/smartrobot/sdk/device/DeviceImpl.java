package com.obbenex.smartrobot.sdk.device;

import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;

import java.util.List;

/**
 * Base for concrete devices. name starts null and communicationId starts at 0 until the setters
 * are called.
 */
public abstract class DeviceImpl implements Device {
	private String name = null;
	private int communicationId = 0;
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public int getCommunicationId() {
		return communicationId;
	}
	
	@Override
	public void setCommunicationId(int communicationId) {
		this.communicationId = communicationId;
	}
	
	/**
	 * 이 {@link Device}의 communicationId를 목적지로 지정하여 {@link DeviceMessage}를 Launcher를 통해 전송한다.<br>
	 * <br>
	 * @param deviceMessage 전송할 {@link DeviceMessage} 객체
	 */
	public void sendDeviceMessage(DeviceMessage deviceMessage) {
		// Overwrites any destination already set on the message with this device's
		// communicationId.
		deviceMessage.setDestinationId(getCommunicationId());
		LauncherConnector.sendDeviceMessage(deviceMessage);
	}
	
	/**
	 * 이 {@link Device}의 communicationId를 목적지로 지정하여 여러 개의 {@link DeviceMessage}를<br> 
	 * Launcher를 통해 한 번에 전송한다.<br>
	 * <br>
	 * @param deviceMessages 전송할 {@link DeviceMessage}의 {@link List}
	 */
	public void sendDeviceMessages(List<DeviceMessage> deviceMessages) {
		// Every message in the list is retargeted before the single batch send. The caller's
		// message objects are modified in place.
		for(DeviceMessage deviceMessage : deviceMessages) {
			deviceMessage.setDestinationId(getCommunicationId());	
		}
		
		LauncherConnector.sendDeviceMessages(deviceMessages);
	}
}
