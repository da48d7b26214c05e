package com.obbenex.smartrobot.sdk.ipc;

import com.obbenex.smartrobot.sdk.device.DeviceInformation;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;

/** What the launcher calls in the application. */
interface ApplicationMethodsStub {
	void sendDeviceMessage(in DeviceMessage deviceMessage);
	void onDeviceConnected(in DeviceInformation deviceInformation);
	void onDeviceDisconnected(in DeviceInformation deviceInformation);
}
