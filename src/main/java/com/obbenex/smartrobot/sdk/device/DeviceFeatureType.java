package com.obbenex.smartrobot.sdk.device;

public enum DeviceFeatureType {
	/**
	 * A2DP 지원 여부를 기록한 {@link DeviceFeatureData}
	 */
	SUPPORT_A2DP(1),
	SERIAL_NUMBER(2);
	
	private byte featureId;
	
	/**
	 * {@link #featureId}에 해당하는 {@link DeviceFeatureType}을 반환한다.<br>
	 * <br>
	 * @param featureId {@link DeviceFeatureType} 객체의 featureId 값
	 * @return {@link #featureId}에 해당하는 {@link DeviceFeatureType}. 해당 id에 대응되는
	 * {@link DeviceFeatureType}이 존재하지 않는 경우 null이 반환된다.
	 */
	public static DeviceFeatureType getFeatureType(int featureId) {
		// Linear scan over values(). Any id that no constant declares, including negative bytes,
		// returns null. Example: getFeatureType(2) gives SERIAL_NUMBER.
		DeviceFeatureType featureType = null;
		for(DeviceFeatureType deviceFeatureType : values()) {
			if(deviceFeatureType.featureId == featureId) {
				featureType = deviceFeatureType;
				break;
			}
		}
		
		return featureType;
	}
	
	/**
	 * The id is stored as one byte, matching the single id byte that DeviceFeatureData.encode
	 * writes.
	 */
	DeviceFeatureType(int featureId) {
		this.featureId = (byte) featureId;
	}
	
	public byte getFeatureId() {
		return featureId;
	}
}
