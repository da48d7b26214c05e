/*
 * Pairs a feature type, looked up from its one-byte id, with raw bytes and encodes them as id,
 * length, then data. Two instances are equal when the types match and the byte contents match.
 */
package com.obbenex.smartrobot.sdk.device;

import java.util.Arrays;

/**
 * 하나의 {@link Device}에 존재하는 부가기능들 (예: A2DP 지원 여부, 시리얼 번호)의 데이터
 * <br>
 */
public class DeviceFeatureData {
	private DeviceFeatureType deviceFeatureType;
	private byte[] deviceFeatureData;
	
	public DeviceFeatureData(byte deviceFeatureId, byte[] deviceFeatureData) {
		this.deviceFeatureType = DeviceFeatureType.getFeatureType(deviceFeatureId);
		// The array is kept as given, so later changes made by the caller show through this
		// object.
		this.deviceFeatureData = deviceFeatureData;
	}
	
	/**
	 * {@link DeviceFeatureData}의 타입을 반환한다.<br>
	 * <br>
	 * @return {@link DeviceFeatureData}의 타입
	 * @see DeviceFeatureType
	 */
	public DeviceFeatureType getDeviceFeatureType() {
		return deviceFeatureType;
	}
	
	public int getDeviceFeatureDataLength() {
		return deviceFeatureData.length;
	}
	
	public byte[] getDeviceFeatureData() {
		return deviceFeatureData;
	}

	public byte[] encode() {
		// Two header bytes come before the data, so 3 data bytes give a 5-byte result: id, 3, d0,
		// d1, d2.
		byte[] encodedBytes = new byte[deviceFeatureData.length + 2];
		encodedBytes[0] = deviceFeatureType.getFeatureId();
		// Only the low 8 bits of the length are kept, so 300 bytes would be recorded as 44.
		encodedBytes[1] = (byte) deviceFeatureData.length;
		System.arraycopy(deviceFeatureData, 0, encodedBytes, 2, deviceFeatureData.length);
		
		return encodedBytes;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(o instanceof DeviceFeatureData) {
			DeviceFeatureData rhs = (DeviceFeatureData) o;
			isEqual = (deviceFeatureType == rhs.deviceFeatureType
					&& Arrays.equals(deviceFeatureData, rhs.deviceFeatureData));
		}
		
		return isEqual;
	}
}
