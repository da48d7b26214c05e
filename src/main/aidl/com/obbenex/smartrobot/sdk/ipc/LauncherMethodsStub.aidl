package com.obbenex.smartrobot.sdk.ipc;

import com.obbenex.smartrobot.sdk.device.DeviceInformation;
import com.obbenex.smartrobot.sdk.ipc.ApplicationMethodsStub;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;

/** What the application calls in the launcher. */
interface LauncherMethodsStub {
	void setApplicationMethodsStub(ApplicationMethodsStub applicationMethodsStub);
	List<DeviceInformation> getConnectedDevices();
	void sendDeviceMessages(in List<DeviceMessage> deviceMessages);
	void disconnect();
}
