/*
 * Holds one module id with its raw bytes and writes them into a caller's buffer as id, length,
 * then data. Equality compares the id and the byte contents.
 */
package com.obbenex.smartrobot.sdk.device;

import java.util.Arrays;

/**
 * 하나의 Device에 존재하는, 하나의 센서 데이터 또는 입력 장치의 상태를 담음.
 */
public class DeviceModuleData {
	private byte deviceModuleId;
	private byte[] deviceModuleData;
	
	public DeviceModuleData(byte deviceModuleId, byte[] deviceModuleData) {
		this.deviceModuleId = deviceModuleId;
		this.deviceModuleData = deviceModuleData;
	}
	
	public byte getDeviceModuleId() {
		return deviceModuleId;
	}
	
	public byte[] getDeviceModuleData() {
		return deviceModuleData;
	}
	
	/**
	 * Returns the index just past the written bytes, so several modules can be packed one after
	 * another. For example, starting at 10 with 4 data bytes writes 6 bytes and returns 16.
	 */
	public int encode(byte[] buffer, int bufferStartIndex) {
		int index = bufferStartIndex;
		buffer[index++] = deviceModuleId;
		buffer[index++] = (byte) deviceModuleData.length;
		System.arraycopy(deviceModuleData, 0, buffer, index, deviceModuleData.length);
		index += deviceModuleData.length;
		
		return index;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(o instanceof DeviceModuleData) {
			DeviceModuleData rhs = (DeviceModuleData) o;
			isEqual = (deviceModuleId == rhs.deviceModuleId
					&& Arrays.equals(deviceModuleData, rhs.deviceModuleData));
		}
		
		return isEqual;
	}
}
