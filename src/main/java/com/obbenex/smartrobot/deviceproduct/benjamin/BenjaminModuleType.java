package com.obbenex.smartrobot.deviceproduct.benjamin;

import android.util.Log;

/**
 * Module ids used in requests and in sensor replies; the second number is the byte width of the
 * module's value.
 */
public enum BenjaminModuleType {

    ROBOT_STATUS(0, 2),

    CHARGING_STATUS(1, 1),
    POWER_CONTROL(2, 1),
    BATTERY_LEVEL(3, 1),
    SENSOR_LEVEL(4, 2),

    TOUCH_SENSOR_STATUS(5, 1),

    OID_LEFT_FOOT_STATUS(6, 1),
    OID_LEFT_FOOT_SENSOR_INDEX(7, 4),
    OID_RIGHT_FOOT_STATUS(8, 1),
    OID_RIGHT_FOOT_SENSOR_INDEX(9, 4),
    OID_MOUTH_STATUS(10, 1),
    OID_MOUTH_SENSOR_INDEX(11, 4),

    PROXIMITY_LEFT_STATUS(12, 1),
    PROXIMITY_LEFT_DISTANCE(13, 1),
    PROXIMITY_LEFT_THRESHOLD(14, 1),
    PROXIMITY_RIGHT_STATUS(15, 1),
    PROXIMITY_RIGHT_DISTANCE(16, 1),
    PROXIMITY_RIGHT_THRESHOLD(17, 1),

    WAIST_MOTOR_STATUS(18, 1),
    WAIST_MOTOR_SPEED(19, 1),
    WAIST_MOTOR_COMMAND_POSITION(20, 1),
    WAIST_MOTOR_CURRENT_POSITION(21, 1),
    FOOT_MOTOR_STATUS(22, 1),
    LEFT_FOOT_MOTOR_SPEED(23, 1),
    RIGHT_FOOT_MOTOR_SPEED(24, 1),

    MOUTH_LED_CONTROL(25, 1),
    MOUTH_LED_BRIGHTNESS_1(26, 1),
    MOUTH_LED_INTERVAL_1(27, 1), // Interval: time between led index up and led index down.
    MOUTH_LED_IDLE_1(28, 1), // Idle: time to wait after completion of interval_1.
    MOUTH_LED_BRIGHTNESS_2(29, 1),
    MOUTH_LED_INTERVAL_2(30, 1), // Interval: time between led index up and led index down.
    MOUTH_LED_IDLE_2(31, 1), // Idle: time to wait after completion of interval_2.
    MOUTH_LED_REPEAT(32, 1),

    CHEEK_LED_CONTROL(33, 1),
    CHEEK_LED0_BRIGHTNESS_1(34, 1),
    CHEEK_LED1_BRIGHTNESS_1(35, 1),
    CHEEK_LED_INTERVAL_1(36, 1), // Interval: time between led index up and led index down.
    CHEEK_LED_IDLE_1(37, 1), // Idle: time to wait after completion of interval_1.
    CHEEK_LED0_BRIGHTNESS_2(38, 1),
    CHEEK_LED1_BRIGHTNESS_2(39, 1),
    CHEEK_LED_INTERVAL_2(40, 1), // Interval: time between led index up and led index down.
    CHEEK_LED_IDLE_2(41, 1), // Idle: time to wait after completion of interval_2.
    CHEEK_LED_REPEAT(42, 1),

    WING_LED_CONTROL(43, 1),
    WING_LED0_BRIGHTNESS_1(44, 1),
    WING_LED1_BRIGHTNESS_1(45, 1),
    WING_LED_INTERVAL_1(46, 1), // Interval: time between led index up and led index down.
    WING_LED_IDLE_1(47, 1), // Idle: time to wait after completion of interval_1.
    WING_LED0_BRIGHTNESS_2(48, 1),
    WING_LED1_BRIGHTNESS_2(49, 1),
    WING_LED_INTERVAL_2(50, 1), // Interval: time between led index up and led index down.
    WING_LED_IDLE_2(51, 1),  // Idle: time to wait after completion of interval_2.
    WING_LED_REPEAT(52, 1),

    VOLUME_STATUS(53, 1),
    VOLUME_LEVEL(54, 1),
    BLUETOOTH_STATUS(55, 1),
    WAIST_POSITION_ADC(56, 2),

    BATTERY_LEVEL_ADC(57, 2)

    ;

    private static final String LOG_TAG = BenjaminModuleType.class.getSimpleName();

    /**
     * Stored as a byte, so ids must stay within 0..127. Larger ids would turn negative and would
     * never match the int comparison in getModuleType.
     */
    byte moduleId;
    int numberOfDataBytes;

    /**
     * Linear scan over all constants. An unknown id is logged and returns null, and callers must
     * handle that null.
     */
    public static BenjaminModuleType getModuleType(int moduleId) {
        for (BenjaminModuleType moduleType : BenjaminModuleType.values()) {
            if (moduleType.moduleId == moduleId) {
                return moduleType;
            }
        }

        Log.e(LOG_TAG, "Undefined module ID! moduleId=" + moduleId);

        return null;
    }

    /**
     * The int id is narrowed to a byte here; the current ids 0..57 fit unchanged.
     */
    private BenjaminModuleType(int moduleId, int dataByteCount) {
        this.moduleId = (byte) moduleId;
        this.numberOfDataBytes = dataByteCount;
    }

    public byte getModuleId() {
        return moduleId;
    }

    public int getNumberOfDataBytes() {
        return numberOfDataBytes;
    }

}
