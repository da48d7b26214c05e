/*
 * Callbacks from Benjamin: battery and charging events fire only on change, and sensor data fires
 * after a sensor reply is stored.
 */
package com.obbenex.smartrobot.deviceproduct.benjamin;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceEventListener;

public interface BenjaminEventListener extends DeviceEventListener {

    public void onBatteryLevelChanged(int batteryLevel);

    public void onChargingStatusChanged(BenjaminChargingStatus chargingStatus);

    @Override
    public void onSensorDataReceived(Device device);
}
