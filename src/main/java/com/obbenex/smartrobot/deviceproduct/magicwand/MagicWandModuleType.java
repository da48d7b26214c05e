/*
 * Maps each wand data module to a one-byte ID and the byte length of its data; MagicWand uses the
 * ID to route incoming sensor packets and the length to build zero-filled defaults.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

/**
 * Define modules of MagicWand.
 */
public enum MagicWandModuleType {
	BATTERY_LEVEL(0x00, 1), GYRO_DATA(0x01, 6), ACCELEROMETER_DATA(0x02, 6), OID_DATA(0x03, 3), VOICE_DATA(0x04, 3000), CHARGING_STATUS(
			0x06, 1), BUTTON_PRESSED(0x18, 1);

	byte moduleId;
	int numberOfDataBytes;

	/**
	 * Linear scan over all constants; an ID that matches none, such as 0x05, returns null.
	 */
	public static MagicWandModuleType getModuleType(int moduleId) {
		for (MagicWandModuleType moduleType : MagicWandModuleType.values()) {
			if (moduleType.moduleId == moduleId) {
				return moduleType;
			}
		}
		return null;
	}

	MagicWandModuleType(int moduleId, int numberOfDataBytes) {
		this.moduleId = (byte) moduleId;
		this.numberOfDataBytes = numberOfDataBytes;
	}

	public byte getModuleId() {
		return moduleId;
	}

	public int getNumberOfDataBytes() {
		return numberOfDataBytes;
	}
}
