package com.obbenex.smartrobot.deviceproduct.magicwand;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceEventListener;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;

import java.util.List;

/**
 * Registered through MagicWand.addDeviceEventListener, which casts to this type.
 * onButtonStatusChanged fires only when the first button byte differs from the previous value.
 */
public interface MagicWandEventListener extends DeviceEventListener {

	/**
	 * Called when gesture recognition finishes.
	 */
	void onFinishedGestureRecognition(int gestureValueId);

	/**
	 * The actions of voice recognition Finished
	 * 
	 * @param status An {@link SttFinishStatus}
	 * @param resultStrings The list of result strings
	 */
	void onFinishedVoiceRecognition(SttFinishStatus status, List<String> resultStrings);

	/**
	 * When a button status is changed, facility should inherit this method.
	 * 
	 * @param isButtonPressed
	 */
	void onButtonStatusChanged(boolean isButtonPressed);

	@Override
	void onSensorDataReceived(Device device);

}
