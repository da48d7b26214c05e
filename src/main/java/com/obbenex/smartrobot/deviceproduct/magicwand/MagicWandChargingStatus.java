/*
 * Charging states that MagicWand derives from the lowest bit of its charging-status value.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

public enum MagicWandChargingStatus {
	NOT_CHARGING, CHARGING
}
