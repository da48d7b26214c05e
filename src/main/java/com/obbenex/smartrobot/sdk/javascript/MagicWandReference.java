/*
 * Holds the currently connected magic wand, or null, and is exposed to the page as a JavaScript
 * object; the activity sets and clears it on connection events. Each method that reaches the wand
 * checks for null first, and without a wand it does nothing or returns false or -1.
 */
package com.obbenex.smartrobot.sdk.javascript;

import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWand;

public class MagicWandReference
{
	/**
	 * Replaced by setMagicWand when a wand connects and reset to null when it disconnects.
	 */
	private MagicWand magicWand = null;
	
	public MagicWandReference() {
	}
	
	public void setMagicWand(MagicWand magicWand)
	{
		this.magicWand = magicWand;
	}
	
	MagicWand getMagicWand()
	{
		return magicWand;
	}
	
	public boolean isConnected()
	{
		return (magicWand != null);
	}
	
	public boolean isSensorsActivated()
	{
		if (magicWand != null) {
			return magicWand.isSensorsActivated();
		} else {
			return false;
		}
	}
	
	public void activateSensors(int sensorTransferInterval)
	{
		if (magicWand != null) {
			magicWand.activateSensors(sensorTransferInterval);
		}
	}
	
	public void deactivateSensors()
	{
		if (magicWand != null) {
			magicWand.deactivateSensors();
		}
	}
	
	/**
	 * Returns -1 when no wand is connected or when axis falls outside the array; for example, axis
	 * 3 on a three-value array gives -1.
	 */
	public int getGyroValue(int axis)
	{
		if (magicWand != null) {
			int[] gyroValues = magicWand.getGyroValues();
			if (0<=axis && axis<gyroValues.length) {
				return gyroValues[axis];
			}
		}
		return -1;
	}
	
	/**
	 * Follows the same rules as getGyroValue, but reads the accelerometer array.
	 */
	public int getAccelerometerValue(int axis)
	{
		if (magicWand != null) {
			int[] accelerometerValues = magicWand.getAccelerometerValues();
			if (0<=axis && axis<accelerometerValues.length) {
				return accelerometerValues[axis];
			}
		}
		return -1;
	}
	
	/**
	 * Returns -1 without a wand; otherwise returns the wand's own integer conversion of its value.
	 */
	public int getOidValue()
	{
		if (magicWand != null) {
			return magicWand.getOidValueToInt();
		} else {
			return -1;
		}
	}
	
	public void setWandLed(int red, int green, int blue)
	{
		if (magicWand != null) {
			magicWand.setWandLed(red, green, blue);
		}
	}
	
	public void setWandLed(int red, int green, int blue, int fadeTime, int maxLightDuration, int fadeOutTime, int offLightDuration)
	{
		if (magicWand != null) {
			magicWand.setWandLed(red, green, blue, fadeTime, maxLightDuration, fadeOutTime, offLightDuration);
		}
	}
	
	public boolean isButtonPressed()
	{
		if (magicWand != null) {
			return magicWand.isButtonPressed();
		} else {
			return false;
		}
	}
}
