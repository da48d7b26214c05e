/*
 * Holds an optional Benjamin and forwards sensor calls to it; with none set, activateSensors does
 * nothing and isAnyTouchSensorTouched reports false, so callers can use it before a robot is
 * attached.
 */
package com.obbenex.smartrobot.sdk.javascript;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;

public class BenjaminReference
{
	private Benjamin benjamin = null;
	
	public BenjaminReference() {
	}
	
	public void setBenjamin(Benjamin benjamin)
	{
		this.benjamin = benjamin;
	}
	
	Benjamin getBenjamin()
	{
		return benjamin;
	}
	
	public void activateSensors(int sensorTransferInterval)
	{
		if (benjamin != null) {
			benjamin.activateSensors(sensorTransferInterval);
		}
	}
	
	public boolean isAnyTouchSensorTouched()
	{
		if (benjamin != null) {
			return benjamin.isAnyTouchSensorTouched();
		} else {
			return false;
		}
	}
}
