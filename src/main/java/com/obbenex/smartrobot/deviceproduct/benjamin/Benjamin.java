/*
 * Drives one Benjamin robot by turning wheel, waist and LED calls into request messages passed to
 * sendDeviceMessage, and keeps the values the robot reports. Incoming messages reach
 * handleDeviceMessage, where each SensorReplyMessage packet is decoded to an int and stored
 * through setModuleValue. setModuleValue fires battery and charging events when a value changes,
 * and every listener then gets onSensorDataReceived. The getters only read that stored map and
 * return 0 for modules not yet reported. Listeners must implement BenjaminEventListener, because
 * addDeviceEventListener casts to it.
 */
package com.obbenex.smartrobot.deviceproduct.benjamin;

import android.util.Log;

import com.obbenex.smartrobot.sdk.device.DeviceEventListener;
import com.obbenex.smartrobot.sdk.device.DeviceImpl;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.FirmwareVersionReplyMessage;
import com.obbenex.smartrobot.sdk.message.JointRequestMessage;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.NotifyRequestMessage;
import com.obbenex.smartrobot.sdk.message.QueryRequestMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.message.StreamStopRequestMessage;
import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;
import com.obbenex.smartrobot.utils.CommonUtil;
import com.obbenex.smartrobot.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Benjamin extends DeviceImpl {

    private static final String LOG_TAG = Benjamin.class.getSimpleName();

    /**
     * Registered listeners; addDeviceEventListener keeps duplicates out, and every change event
     * and sensor-data callback iterates over this list.
     */
    private List<BenjaminEventListener> listeners;
    /**
     * Latest raw value per module, written only by setModuleValue from sensor replies; a missing
     * key reads as 0 through getModuleValue.
     */
    private Map<BenjaminModuleType, Integer> moduleValueMap;
    /**
     * Records only which of activateSensors or deactivateSensors ran last; no reply from the robot
     * updates it.
     */
    private boolean isSensorsActivated;
    /**
     * Replaced by handleDeviceMessage when a FirmwareVersionReplyMessage arrives; until then
     * getFirmwareVersion returns the initializer's placeholder text.
     */
    private String firmwareVersion;

    /**
     * Wheel slots written into WheelRequestMessage; one message can carry both, as
     * setWheelsVelocityWithDuration does.
     */
    private final static int WHEEL_INDEX_LEFT = 0;
    private final static int WHEEL_INDEX_RIGHT = 1;
    /**
     * The waist is the only joint addressed; setWaistStatusPositionZeroToFour always sends to this
     * slot.
     */
    private final static int JOINT_INDEX_WAIST = 0;

    /**
     * Timing defaults used only by the deprecated LED overloads, which take no timing arguments of
     * their own.
     */
    private final static int LED_TIME_TO_MAX_DEFAULT = 20;
    private final static int LED_MAX_DURATION_DEFAULT = 20;
    private final static int LED_TIME_TO_MIN_DEFAULT = 20;
    private final static int LED_MIN_DURATION_DEFAULT = 20;

    /**
     * Passed as ledIndex to createLedManipulationRequestMessage, one index per LED setter family.
     */
    private final static int LED_INDEX_MOUTH = 1;
    private final static int LED_INDEX_CHEEKS = 2;
    private final static int LED_INDEX_WING = 3;


    {
        // Copied on each change, so listeners may be added or removed, even from a callback,
        // while another thread dispatches to them.
        listeners = new CopyOnWriteArrayList<BenjaminEventListener>();
        moduleValueMap = new HashMap<BenjaminModuleType, Integer>();
        isSensorsActivated = false;
        firmwareVersion = "Unknown";
    }

    public void setDeviceEventListener(DeviceEventListener deviceListener) {
        // A null listener is logged and ignored; a non-null one is added rather than replacing
        // anything, so earlier listeners stay registered.
        if (deviceListener == null) {
            Log.e(LOG_TAG, "setDeviceEventListener() Device listener cannot be null!");
            return;
        }
        Log.w(LOG_TAG, "setDeviceEventListener() is deprecated! Do not use it!");
        addDeviceEventListener(deviceListener);
    }

    @Override
    public void addDeviceEventListener(DeviceEventListener deviceListener) {
        if (deviceListener == null) {
            Log.e(LOG_TAG, "addDeviceEventListener() Device listener cannot be null!");
            return;
        }
        // The lock makes contains and add one step, so two threads adding the same listener can't
        // both pass the check; the cast throws ClassCastException for a listener that isn't a
        // BenjaminEventListener.
        synchronized (listeners) {
            if (listeners.contains(deviceListener) == false) {
                listeners.add((BenjaminEventListener) deviceListener);
            }
        }
    }

    @Override
    public void removeDeviceEventListener(DeviceEventListener deviceListener) {
        // Removing an unregistered or null listener leaves the list unchanged;
        // CopyOnWriteArrayList.remove is atomic on its own, so no lock is taken here.
        listeners.remove(deviceListener);
    }

    public void setWheelsVelocity(int velocity) {
        // Both wheels get the same velocity, e.g. 50 becomes (50, 50).
        setWheelsVelocity(velocity, velocity);
    }

    public void setWheelsVelocity(int leftWheelVelocity, int rightWheelVelocity) {
        // Duration 0 is what every duration-less wheel setter sends.
        setWheelsVelocityWithDuration(leftWheelVelocity, rightWheelVelocity, 0);
    }

    public void setWheelsVelocityWithDuration(int leftWheelVelocity, int rightWheelVelocity, int durationInSeconds) {

        WheelRequestMessage message = new WheelRequestMessage();
        // Both wheels go in one message, so they share the same duration and need only a single
        // send.
        message.addWheelData(WHEEL_INDEX_LEFT, leftWheelVelocity, durationInSeconds);
        message.addWheelData(WHEEL_INDEX_RIGHT, rightWheelVelocity, durationInSeconds);
        sendDeviceMessage(message);
    }

    public void setLeftWheelVelocity(int velocity) {
        WheelRequestMessage message = new WheelRequestMessage();
        message.addWheelData(WHEEL_INDEX_LEFT, velocity, 0);
        sendDeviceMessage(message);
    }

    /**
     * @param velocity wheel velocity
     * @param time     time of wheel operation in seconds
     */
    public void setLeftWheelVelocityWithDuration(int velocity, int time) {
        WheelRequestMessage message = new WheelRequestMessage();
        message.addWheelData(WHEEL_INDEX_LEFT, velocity, time);
        sendDeviceMessage(message);
    }

    public void setRightWheelVelocity(int velocity) {
        WheelRequestMessage message = new WheelRequestMessage();
        message.addWheelData(WHEEL_INDEX_RIGHT, velocity, 0);
        sendDeviceMessage(message);
    }


    /**
     * @param velocity wheel velocity
     * @param time     time of wheel operation in seconds
     */
    public void setRightWheelVelocityWithDuration(int velocity, int time) {
        WheelRequestMessage message = new WheelRequestMessage();
        message.addWheelData(WHEEL_INDEX_RIGHT, velocity, time);
        sendDeviceMessage(message);
    }

    /**
     * @param angle -15 ~ +15 , 위치 결정하는 돌림 각도
     *              -15~-11: 위치0, -10~-1: 위치1, 0:위치2, 1~10:위치3, 11~15: 위치4
     *              범위 밖의 값은 그대로 위치로 전달됨
     * @param speed waist motor speed
     */
    public void setWaistStatus(int angle, int speed) {

        // Example: angle -12 becomes position 0, -5 becomes 1 and 7 becomes 3; 20 matches no
        // branch and is sent unchanged as position 20.
        if (angle >= -15 && angle <= -11) {
            angle = 0;
        } else if (angle >= -10 && angle <= -1) {
            angle = 1;
        } else if (angle == 0) {
            angle = 2;
        } else if (angle >= 1 && angle <= 10) {
            angle = 3;
        } else if (angle >= 11 && angle <= 15) {
            angle = 4;
        }

        setWaistStatusPositionZeroToFour(angle, speed);
    }

    /**
     * @param position 0~4, 위치 결정
     * @param speed    waist motor speed
     */
    public void setWaistStatusPositionZeroToFour(int position, int speed) {
        // The constructor takes speed before position, the reverse of this method's parameter
        // order.
        JointRequestMessage message = new JointRequestMessage(JOINT_INDEX_WAIST, speed, position);
        sendDeviceMessage(message);
    }

    private DeviceMessage createLedManipulationRequestMessage(int ledIndex,
                                                              int redBrightnessMax,
                                                              int greenBrightnessMax,
                                                              int blueBrightnessMax,
                                                              int timeToMax,
                                                              int maxDuration,
                                                              int redBrightnessMin,
                                                              int greenBrightnessMin,
                                                              int blueBrightnessMin,
                                                              int timeToMin,
                                                              int minDuration,
                                                              int numberOfRepeats) {

        // Each call builds a message with a single LED entry. The arguments pass through in the
        // same order: max colour and its timing, then min colour and its timing, then the repeat
        // count.
        LedRequestMessage message = new LedRequestMessage();
        message.addLedData(ledIndex,
                redBrightnessMax, greenBrightnessMax, blueBrightnessMax,
                timeToMax, maxDuration,
                redBrightnessMin, greenBrightnessMin, blueBrightnessMin,
                timeToMin, minDuration,
                numberOfRepeats);

        return message;
    }

    /**
     * deprecated method.<br>
     * Use setMouthLed(int brightnessMax, int timeToMax, int maxDuration, int brightnessMin, int timeToMin, int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setMouthLed(int redBrightness) {
        // Uses the default timings, with minimum brightness 0 and repeat count 0.
        setMouthLed(redBrightness, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 0);
    }

    /**
     * deprecated method.<br>
     * Use setMouthLed(int brightnessMax, int timeToMax, int maxDuration, int brightnessMin, int timeToMin, int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setMouthLed(int redBrightness, int greenBrightness, int blueBrightness) {
        // Forwards only redBrightness, with the same defaults as the one-argument form.
        setMouthLed(redBrightness, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 0);
    }

    /**
     * deprecated method.<br>
     * Use setMouthLed(int brightnessMax, int timeToMax, int maxDuration, int brightnessMin, int timeToMin, int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setMouthLed(int redBrightness, int timeToMax, int maxDuration, int timeToMin, int minDuration) {
        // Minimum brightness and repeat count are both fixed at 0.
        setMouthLed(redBrightness, timeToMax, maxDuration, 0, timeToMin, minDuration, 0);
    }

    public void setMouthLed(int brightnessMax,
                            int timeToMax,
                            int maxDuration,
                            int brightnessMin,
                            int timeToMin,
                            int minDuration,
                            int numberOfRepeats) {

        // The mouth entry always sends 0 for green and blue, so brightnessMax and brightnessMin
        // set the red channel only.
        DeviceMessage message = createLedManipulationRequestMessage(LED_INDEX_MOUTH,
                brightnessMax, 0, 0, timeToMax, maxDuration,
                brightnessMin, 0, 0, timeToMin, minDuration,
                numberOfRepeats);

        sendDeviceMessage(message);
    }

    /**
     * deprecated method.<br>
     * Use setCheeksLed(int redBrightnessMax, int greenBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int greenBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setCheeksLed(int red, int green) {

        // Unlike the six-argument overload, this passes 1 as numberOfRepeats; both minimum
        // brightnesses are 0 and the timings are the defaults.
        setCheeksLed(red, green, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 1);
    }

    /**
     * deprecated method.<br>
     * Use setCheeksLed(int redBrightnessMax, int greenBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int greenBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setCheeksLed(int red, int green, int blue) {
        // Forwards red and green with the same defaults as the two-argument form, including repeat
        // count 1.
        setCheeksLed(red, green, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 1);
    }

    /**
     * deprecated method.<br>
     * Use setCheeksLed(int redBrightnessMax, int greenBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int greenBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setCheeksLed(int redBrightness, int greenBrightness, int timeToMax, int maxDuration, int timeToMin, int minDuration) {

        // Both minimum brightnesses and the repeat count are 0.
        setCheeksLed(redBrightness, greenBrightness, timeToMax, maxDuration, 0, 0, timeToMin, minDuration, 0);
    }

    public void setCheeksLed(int redBrightnessMax,
                             int greenBrightnessMax,
                             int timeToMax,
                             int maxDuration,
                             int redBrightnessMin,
                             int greenBrightnessMin,
                             int timeToMin,
                             int minDuration,
                             int numberOfRepeats) {


        // Blue is always 0 for the cheeks; red and green fill the message's first two colour
        // slots.
        DeviceMessage message = createLedManipulationRequestMessage(LED_INDEX_CHEEKS,
                redBrightnessMax, greenBrightnessMax, 0, timeToMax, maxDuration,
                redBrightnessMin, greenBrightnessMin, 0, timeToMin, minDuration,
                numberOfRepeats);

        sendDeviceMessage(message);
    }


    /**
     * deprecated method.<br>
     * Use setWingLed(int redBrightnessMax, int whiteBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int whiteBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setWingLed(int red, int green) {
        // Uses default timings, minimum brightnesses 0 and repeat count 0; green is forwarded as
        // the white brightness.
        setWingLed(red, green, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 0);
    }

    /**
     * deprecated method.<br>
     * Use setWingLed(int redBrightnessMax, int whiteBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int whiteBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setWingLed(int red, int green, int blue) {
        // Same as the two-argument form: red and green are forwarded and blue is not.
        setWingLed(red, green, LED_TIME_TO_MAX_DEFAULT, LED_MAX_DURATION_DEFAULT, 0, 0, LED_TIME_TO_MIN_DEFAULT, LED_MIN_DURATION_DEFAULT, 0);
    }

    /**
     * deprecated method.<br>
     * Use setWingLed(int redBrightnessMax, int whiteBrightnessMax, int timeToMax,
     * int maxDuration, int redBrightnessMin, int whiteBrightnessMin, int timeToMin,
     * int minDuration, int numberOfRepeats) instead.
     */
    @Deprecated
    public void setWingLed(int redBrightness, int greenBrightness, int timeToMax, int maxDuration, int timeToMin, int minDuration) {
        setWingLed(redBrightness, greenBrightness, timeToMax, maxDuration, 0, 0, timeToMin, minDuration, 0);
    }

    public void setWingLed(int redBrightnessMax,
                           int whiteBrightnessMax,
                           int timeToMax,
                           int maxDuration,
                           int redBrightnessMin,
                           int whiteBrightnessMin,
                           int timeToMin,
                           int minDuration,
                           int numberOfRepeats) {


        // The wing's white brightness travels in the message's green slot, and blue is always 0.
        DeviceMessage message = createLedManipulationRequestMessage(LED_INDEX_WING,
                redBrightnessMax, whiteBrightnessMax, 0, timeToMax, maxDuration,
                redBrightnessMin, whiteBrightnessMin, 0, timeToMin, minDuration,
                numberOfRepeats);

        sendDeviceMessage(message);
    }


    public void activateSensors(int intervalInMilliseconds) {

        // Requests a periodic stream of the six modules added below. Battery level and charging
        // status are not requested here, so this stream does not cover getBatteryLevel or
        // getChargingStatus.
        StreamStartRequestMessage message = new StreamStartRequestMessage(intervalInMilliseconds);
        message.addPacketId(BenjaminModuleType.PROXIMITY_LEFT_STATUS.getModuleId());
        message.addPacketId(BenjaminModuleType.PROXIMITY_RIGHT_STATUS.getModuleId());
        message.addPacketId(BenjaminModuleType.TOUCH_SENSOR_STATUS.getModuleId());

        message.addPacketId(BenjaminModuleType.OID_MOUTH_SENSOR_INDEX.getModuleId());
        message.addPacketId(BenjaminModuleType.OID_LEFT_FOOT_SENSOR_INDEX.getModuleId());
        message.addPacketId(BenjaminModuleType.OID_RIGHT_FOOT_SENSOR_INDEX.getModuleId());

        sendDeviceMessage(message);

        // Set right after sending, whether or not the robot accepts the request.
        isSensorsActivated = true;
    }

    public void deactivateSensors() {
        StreamStopRequestMessage message = new StreamStopRequestMessage();
        sendDeviceMessage(message);

        isSensorsActivated = false;
    }

    public boolean isSensorsActivated() {
        return isSensorsActivated;
    }

    private int getModuleValue(BenjaminModuleType moduleType) {

        // Modules never reported read as 0; before any reply, for example, getBatteryLevel is 0
        // and getChargingStatus is ADAPTER_DISCONNECTED.
        return (moduleValueMap.get(moduleType) != null) ? moduleValueMap.get(moduleType) : 0;
    }


    public int getLeftProximitySensorValue() {
        return getModuleValue(BenjaminModuleType.PROXIMITY_LEFT_STATUS);
    }

    public int getRightProximitySensorValue() {
        return getModuleValue(BenjaminModuleType.PROXIMITY_RIGHT_STATUS);
    }

    public boolean isLeftProximityDetected() {
        // Only a raw value of exactly 1 counts as detected; any other value returns false,
        // including 0 before data arrives.
        return (getModuleValue(BenjaminModuleType.PROXIMITY_LEFT_STATUS) == 1) ? true : false;
    }

    public boolean isRightProximityDetected() {
        return (getModuleValue(BenjaminModuleType.PROXIMITY_RIGHT_STATUS) == 1) ? true : false;
    }

    public boolean isLeftTouchSensorTouched() {
        int value = getModuleValue(BenjaminModuleType.TOUCH_SENSOR_STATUS);

        // The touch value is a bitmask with bit 0 for left and bit 1 for right, so 3 means both
        // and makes this and isRightTouchSensorTouched true.
        return (value == 1 || value == 3) ? true : false;
    }

    public boolean isRightTouchSensorTouched() {
        int value = getModuleValue(BenjaminModuleType.TOUCH_SENSOR_STATUS);

        return (value == 2 || value == 3) ? true : false;
    }

    public boolean isAnyTouchSensorTouched() {

        return isLeftTouchSensorTouched() || isRightTouchSensorTouched();
    }

    public int getMouthOidSensorValue() {
        return getModuleValue(BenjaminModuleType.OID_MOUTH_SENSOR_INDEX);
    }

    public boolean isMouthOidSensorValue(int value) {
        // Before any mouth OID value arrives, this is true only for value 0.
        return (getMouthOidSensorValue() == value);
    }

    public int getLeftOidSensorValue() {
        return getModuleValue(BenjaminModuleType.OID_LEFT_FOOT_SENSOR_INDEX);
    }

    public int getRightOidSensorValue() {
        return getModuleValue(BenjaminModuleType.OID_RIGHT_FOOT_SENSOR_INDEX);
    }

    public int getBatteryLevel() {
        return getModuleValue(BenjaminModuleType.BATTERY_LEVEL);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public BenjaminChargingStatus getChargingStatus() {
        int value = getModuleValue(BenjaminModuleType.CHARGING_STATUS);

        return identifyChargingStatus(value);
    }

    private BenjaminChargingStatus identifyChargingStatus(int chargingStatusValue) {
        // Bit 0 is checked first, so a value with it clear is ADAPTER_DISCONNECTED whatever the
        // other bits say: 10 (binary 1010) gives ADAPTER_DISCONNECTED.
        if ((chargingStatusValue & 0x1) == 0) { // D0: adapter connected

            return BenjaminChargingStatus.ADAPTER_DISCONNECTED;
        } else {
            // An error outranks charging: 11 (binary 1011) gives CHARGING_ERROR, 3 or 5 give
            // CHARGING, and 1 gives ADAPTER_CONNECTED.
            if (((chargingStatusValue >> 3) & 0x1) == 1) { // D3: Charging error
                return BenjaminChargingStatus.CHARGING_ERROR;
            } else if ((((chargingStatusValue >> 1) & 0x1) == 1) || (((chargingStatusValue >> 2) & 0x1) == 1)) { // D1,2: charging
                return BenjaminChargingStatus.CHARGING;
            }
            return BenjaminChargingStatus.ADAPTER_CONNECTED;
        }
    }

    public void requestBatteryLevel() {
        // Queries a single module; the cached level changes only when handleDeviceMessage stores a
        // BATTERY_LEVEL packet from a SensorReplyMessage.
        DeviceMessage message = new QueryRequestMessage(BenjaminModuleType.BATTERY_LEVEL.getModuleId());
        sendDeviceMessage(message);
    }

    public void requestChargingStatus() {

        // Sends a NotifyRequestMessage rather than a query like requestBatteryLevel; the cached
        // status likewise changes only through handleDeviceMessage.
        DeviceMessage message = new NotifyRequestMessage(BenjaminModuleType.CHARGING_STATUS.getModuleId());
        sendDeviceMessage(message);
    }

    @Override
    public void handleDeviceMessage(DeviceMessage deviceMessage) {

        // Only sensor and firmware replies are acted on; other message types are ignored.
        if (deviceMessage instanceof SensorReplyMessage) {
            SensorReplyMessage message = (SensorReplyMessage) deviceMessage;
            DeviceModuleData[] packetDatas = message.getPacketDatas();
            for (DeviceModuleData data : packetDatas) {
                // Each packet's bytes become one int before lookup, so the map holds raw values as
                // decoded by CommonUtil.byteArrayToInt.
                int value = CommonUtil.byteArrayToInt(data.getDeviceModuleData());
                BenjaminModuleType moduleType = BenjaminModuleType.getModuleType(data.getDeviceModuleId());
                if (moduleType == null) {
                    Logger.e(LOG_TAG, "handleDeviceMessage() Unknown module type ID - " + data.getDeviceModuleId());
                    // Returning here drops the remaining packets and skips onSensorDataReceived.
                    // Packets before it are already stored, and their change events already sent.
                    return;
                }
                setModuleValue(moduleType, value);
            }

            // Fires once per message after all its packets are stored, so listeners reading the
            // getters see the whole update.
            for (BenjaminEventListener deviceListener : listeners) {
                deviceListener.onSensorDataReceived(this);
            }
        } else if (deviceMessage instanceof FirmwareVersionReplyMessage) {
            this.firmwareVersion = ((FirmwareVersionReplyMessage) deviceMessage).getFirmwareVersion();

            Logger.d(LOG_TAG, "handleDeviceMessage() Firmware version received. '" + firmwareVersion + "'");
        }
    }

    private void setModuleValue(BenjaminModuleType moduleType, int value) {

        // Old values must be read before the put below, because change detection compares the
        // stored value with the new one.
        boolean isChargingStatusChanged = false;
        BenjaminChargingStatus newStatus = null;

        if (moduleType == BenjaminModuleType.CHARGING_STATUS) {

            BenjaminChargingStatus curStatus = identifyChargingStatus(getModuleValue(BenjaminModuleType.CHARGING_STATUS));
            // Statuses are compared, not raw values: going from 3 to 5 stays CHARGING and fires
            // nothing, while going from 3 to 9 reaches CHARGING_ERROR and fires.
            newStatus = identifyChargingStatus(value);
            if (curStatus != newStatus) {
                isChargingStatusChanged = true;
            }
        }

        boolean isBatteryLevelChanged = false;
        if (moduleType == BenjaminModuleType.BATTERY_LEVEL) {
            // Raw levels are compared, and a missing value counts as 0, so a first reading of 0
            // fires no event while any other first reading does.
            if (getModuleValue(BenjaminModuleType.BATTERY_LEVEL) != value) {
                isBatteryLevelChanged = true;
            }
        }

        // Stored before events fire, so a listener that calls getBatteryLevel or getChargingStatus
        // inside its callback sees the new value.
        moduleValueMap.put(moduleType, value);

        if (isChargingStatusChanged) {
            for (BenjaminEventListener deviceListener : listeners) {
                deviceListener.onChargingStatusChanged(newStatus);
            }
        }

        if (isBatteryLevelChanged) {
            for (BenjaminEventListener deviceListener : listeners) {
                deviceListener.onBatteryLevelChanged(getBatteryLevel());
            }
        }
    }
}
