/*
 * Charging states that identifyChargingStatus derives from the charging-status bits.
 */
package com.obbenex.smartrobot.deviceproduct.benjamin;

public enum BenjaminChargingStatus {
    ADAPTER_DISCONNECTED,
    ADAPTER_CONNECTED,
    CHARGING,
    CHARGING_ERROR,
}
