/*
 * Drives a Benjamin robot connected through the test-support launcher under id 1, checking its
 * message traffic in both directions. Calls on the Benjamin object are checked by comparing the
 * messages the launcher recorded for id 1 with messages built here by toRobot, wheels and led,
 * which must match field for field. Incoming sensor and firmware replies are built here and
 * delivered through the launcher, then ConnectedRobots.idle() runs so queued callbacks happen
 * before any assertion. The listener added in connect records each callback into events, and
 * several tests compare that list in order.
 */
package com.obbenex.smartrobot.deviceproduct.benjamin;

import static org.junit.Assert.assertEquals;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.FirmwareVersionReplyMessage;
import com.obbenex.smartrobot.sdk.message.JointRequestMessage;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.MessageParser;
import com.obbenex.smartrobot.sdk.message.NotifyRequestMessage;
import com.obbenex.smartrobot.sdk.message.QueryRequestMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.message.StreamStopRequestMessage;
import com.obbenex.smartrobot.sdk.message.WheelRequestMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class BenjaminTest {
	private ConnectedRobots robots;
	private Benjamin benjamin;
	/**
	 * Holds battery levels as Integer, charging statuses as enum values and the string "sensors",
	 * in the order the callbacks arrive, so one assertEquals checks both which events fired and
	 * their order.
	 */
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void connect() throws Exception {
		robots = new ConnectedRobots();
		// The id 1 given here is the destination every expected message gets in toRobot, and the
		// id report delivers replies from.
		benjamin = robots.connect("Benjamin", 1);
		benjamin.addDeviceEventListener(new BenjaminEventListener() {
			public void onBatteryLevelChanged(int batteryLevel) {
				events.add(batteryLevel);
			}

			public void onChargingStatusChanged(BenjaminChargingStatus chargingStatus) {
				events.add(chargingStatus);
			}

			public void onSensorDataReceived(Device device) {
				events.add("sensors");
			}
		});
	}

	/**
	 * Without the destination id, an expected message would not equal the one the robot object
	 * sent, because both are compared with equals.
	 */
	private static <T extends DeviceMessage> T toRobot(T message) {
		message.setDestinationId(1);
		return message;
	}

	/**
	 * Takes flat triples of wheel index, speed and duration; wheels(0, 30, 0, 1, 30, 0) adds two
	 * wheel entries, and a length that is not a multiple of three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static WheelRequestMessage wheels(int... indexSpeedDuration) {
		WheelRequestMessage message = toRobot(new WheelRequestMessage());
		for (int i = 0; i < indexSpeedDuration.length; i += 3) {
			message.addWheelData(indexSpeedDuration[i], indexSpeedDuration[i + 1], indexSpeedDuration[i + 2]);
		}
		return message;
	}

	/**
	 * Needs at least twelve values, which go in order into one LED entry; extra values are
	 * ignored.
	 */
	private static LedRequestMessage led(int... entry) {
		LedRequestMessage message = toRobot(new LedRequestMessage());
		message.addLedData(entry[0], entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[7], entry[8],
				entry[9], entry[10], entry[11]);
		return message;
	}

	/** A sensor reply from the robot: pairs of module (or raw id) and value, in the module's width. */
	private void report(Object... moduleValuePairs) throws Exception {
		// Each module value becomes big-endian bytes of the module's own width, or one byte for a
		// raw integer id; for example, 300 at width 2 gives 0x01 then 0x2C, and an odd trailing
		// argument is dropped by the halving.
		DeviceModuleData[] datas = new DeviceModuleData[moduleValuePairs.length / 2];
		for (int i = 0; i < datas.length; i++) {
			Object module = moduleValuePairs[2 * i];
			int value = (Integer) moduleValuePairs[2 * i + 1];
			// A raw integer stands for an id that BenjaminModuleType may not know, which is how
			// unknownModuleEndsReplyWithoutNotifying injects id 99.
			int id = module instanceof BenjaminModuleType ? ((BenjaminModuleType) module).getModuleId() : (Integer) module;
			int width = module instanceof BenjaminModuleType ? ((BenjaminModuleType) module).getNumberOfDataBytes() : 1;
			byte[] bytes = new byte[width];
			for (int b = 0; b < width; b++) {
				bytes[b] = (byte) (value >> (8 * (width - 1 - b)));
			}
			datas[i] = new DeviceModuleData((byte) id, bytes);
		}
		SensorReplyMessage reply = new SensorReplyMessage();
		reply.setPacketDatas(datas);
		robots.launcher.deliver(1, reply);
		// Lets the callbacks the delivery queued run, so the asserts that follow see updated
		// values and events.
		ConnectedRobots.idle();
	}

	/**
	 * The expected list shows that, on the first reply, the listener that removes itself still
	 * runs and the listener after it also runs, and that on the second reply only the connect
	 * listener and the "last" one remain.
	 */
	@Test
	public void aListenerRemovingItselfInItsCallbackLeavesTheOthersTheirCalls() throws Exception {
		benjamin.addDeviceEventListener(new BenjaminEventListener() {
			public void onBatteryLevelChanged(int batteryLevel) {
			}

			public void onChargingStatusChanged(BenjaminChargingStatus chargingStatus) {
			}

			public void onSensorDataReceived(Device device) {
				benjamin.removeDeviceEventListener(this);
				events.add("once");
			}
		});
		benjamin.addDeviceEventListener(new BenjaminEventListener() {
			public void onBatteryLevelChanged(int batteryLevel) {
			}

			public void onChargingStatusChanged(BenjaminChargingStatus chargingStatus) {
			}

			public void onSensorDataReceived(Device device) {
				events.add("last");
			}
		});
		report(BenjaminModuleType.TOUCH_SENSOR_STATUS, 1);
		report(BenjaminModuleType.TOUCH_SENSOR_STATUS, 0);
		assertEquals(Arrays.asList("sensors", "once", "last", "sensors", "last"), events);
	}

	@Test
	public void wheelCallsReachRobot() {
		benjamin.setWheelsVelocity(30);
		benjamin.setWheelsVelocity(10, -20);
		benjamin.setWheelsVelocityWithDuration(10, 20, 3);
		benjamin.setLeftWheelVelocity(5);
		benjamin.setLeftWheelVelocityWithDuration(6, 2);
		benjamin.setRightWheelVelocity(7);
		benjamin.setRightWheelVelocityWithDuration(8, 4);

		// A single speed drives both wheel 0 and wheel 1 with duration 0; a left-only call touches
		// index 0 and a right-only call touches index 1.
		assertEquals(Arrays.asList(wheels(0, 30, 0, 1, 30, 0), wheels(0, 10, 0, 1, -20, 0), wheels(0, 10, 3, 1, 20, 3),
				wheels(0, 5, 0), wheels(0, 6, 2), wheels(1, 7, 0), wheels(1, 8, 4)),
				robots.launcher.received(1, WheelRequestMessage.class));
	}

	@Test
	public void waistAnglesFallIntoFivePositionsAndPositionsPassThrough() {
		// The pairs fix the bands: -15 and -11 give 0, -10 and -1 give 1, 0 gives 2, 1 and 10 give
		// 3, 11 and 15 give 4, and 20 is expected unchanged as 20.
		int[] angles = { -15, -11, -10, -1, 0, 1, 10, 11, 15, 20 };
		int[] positions = { 0, 0, 1, 1, 2, 3, 3, 4, 4, 20 };
		List<JointRequestMessage> expected = new ArrayList<JointRequestMessage>();
		for (int i = 0; i < angles.length; i++) {
			benjamin.setWaistStatus(angles[i], 9);
			// The second argument of setWaistStatus, 9, lands in the middle slot of the expected
			// JointRequestMessage, and the joint index is 0.
			expected.add(toRobot(new JointRequestMessage(0, 9, positions[i])));
		}
		benjamin.setWaistStatusPositionZeroToFour(2, 5);
		expected.add(toRobot(new JointRequestMessage(0, 5, 2)));

		assertEquals(expected, robots.launcher.received(1, JointRequestMessage.class));
	}

	@Test
	public void ledCallsReachRobotWithBrightnessClamped() {
		benjamin.setMouthLed(150);
		benjamin.setMouthLed(40, 50, 60);
		benjamin.setMouthLed(-5, 1, 2, 3, 4);
		benjamin.setMouthLed(90, 1, 2, 10, 3, 4, 5);
		benjamin.setCheeksLed(150, -5);
		benjamin.setCheeksLed(40, 50, 60);
		benjamin.setCheeksLed(40, 50, 1, 2, 3, 4);
		benjamin.setCheeksLed(40, 50, 1, 2, 101, 30, 3, 4, 5);
		benjamin.setWingLed(150, -5);
		benjamin.setWingLed(40, 50, 60);
		benjamin.setWingLed(40, 50, 1, 2, 3, 4);
		benjamin.setWingLed(40, 50, 1, 2, 101, 30, 3, 4, 5);

		// Brightness is expected clamped to 0..100: 150 and 101 become 100, and -5 becomes 0.
		// Mouth uses LED index 1, cheeks 2 and wing 3. When no timings are given, 20, 20 fill
		// slots 4–5 and 9–10.
		assertEquals(Arrays.asList(
				led(1, 100, 0, 0, 20, 20, 0, 0, 0, 20, 20, 0),
				led(1, 40, 0, 0, 20, 20, 0, 0, 0, 20, 20, 0),
				led(1, 0, 0, 0, 1, 2, 0, 0, 0, 3, 4, 0),
				led(1, 90, 0, 0, 1, 2, 10, 0, 0, 3, 4, 5),
				led(2, 100, 0, 0, 20, 20, 0, 0, 0, 20, 20, 1),
				led(2, 40, 50, 0, 20, 20, 0, 0, 0, 20, 20, 1),
				led(2, 40, 50, 0, 1, 2, 0, 0, 0, 3, 4, 0),
				led(2, 40, 50, 0, 1, 2, 100, 30, 0, 3, 4, 5),
				led(3, 100, 0, 0, 20, 20, 0, 0, 0, 20, 20, 0),
				led(3, 40, 50, 0, 20, 20, 0, 0, 0, 20, 20, 0),
				led(3, 40, 50, 0, 1, 2, 0, 0, 0, 3, 4, 0),
				led(3, 40, 50, 0, 1, 2, 100, 30, 0, 3, 4, 5)),
				robots.launcher.received(1, LedRequestMessage.class));
	}

	@Test
	public void sensorsOnStreamSixModulesAndOffStops() {
		benjamin.activateSensors(100);
		assertEquals(true, benjamin.isSensorsActivated());
		benjamin.deactivateSensors();
		assertEquals(false, benjamin.isSensorsActivated());

		// activateSensors(100) is expected to ask for these six module ids in exactly this order,
		// at the given interval.
		StreamStartRequestMessage start = toRobot(new StreamStartRequestMessage(100));
		for (int id : new int[] { 12, 15, 5, 11, 7, 9 }) {
			start.addPacketId((byte) id);
		}
		assertEquals(Arrays.asList(start), robots.launcher.received(1, StreamStartRequestMessage.class));
		assertEquals(Arrays.asList(toRobot(new StreamStopRequestMessage())),
				robots.launcher.received(1, StreamStopRequestMessage.class));
	}

	@Test
	public void sensorReplyUpdatesValuesAndNotifiesOnce() throws Exception {
		// The eight modules come in one reply, and each value is encoded at that module's width by
		// report.
		report(BenjaminModuleType.PROXIMITY_LEFT_STATUS, 1, BenjaminModuleType.PROXIMITY_RIGHT_STATUS, 0,
				BenjaminModuleType.TOUCH_SENSOR_STATUS, 3, BenjaminModuleType.OID_MOUTH_SENSOR_INDEX, 70000,
				BenjaminModuleType.OID_LEFT_FOOT_SENSOR_INDEX, 300, BenjaminModuleType.OID_RIGHT_FOOT_SENSOR_INDEX, 9,
				BenjaminModuleType.BATTERY_LEVEL, 80, BenjaminModuleType.CHARGING_STATUS, 3);

		// The test expects one battery event, one charging event and a single "sensors" notice for
		// the whole reply, with "sensors" last.
		assertEquals(Arrays.<Object> asList(80, BenjaminChargingStatus.CHARGING, "sensors"), events);
		assertEquals(1, benjamin.getLeftProximitySensorValue());
		assertEquals(true, benjamin.isLeftProximityDetected());
		assertEquals(false, benjamin.isRightProximityDetected());
		assertEquals(true, benjamin.isAnyTouchSensorTouched());
		assertEquals(70000, benjamin.getMouthOidSensorValue());
		assertEquals(true, benjamin.isMouthOidSensorValue(70000));
		assertEquals(300, benjamin.getLeftOidSensorValue());
		assertEquals(9, benjamin.getRightOidSensorValue());
		assertEquals(80, benjamin.getBatteryLevel());
		assertEquals(BenjaminChargingStatus.CHARGING, benjamin.getChargingStatus());
	}

	@Test
	public void touchBitsAndProximityStatusRules() throws Exception {
		// Index is the touch value: bit 0 reads as left and bit 1 as right for 0..3, while 4 and 5
		// are expected to show neither side.
		String[] expected = { "--", "L-", "-R", "LR", "--", "--" };
		for (int touch = 0; touch < expected.length; touch++) {
			report(BenjaminModuleType.TOUCH_SENSOR_STATUS, touch, BenjaminModuleType.PROXIMITY_RIGHT_STATUS, touch);
			String seen = (benjamin.isLeftTouchSensorTouched() ? "L" : "-") + (benjamin.isRightTouchSensorTouched() ? "R" : "-");
			assertEquals("touch " + touch, expected[touch], seen);
			assertEquals("touch " + touch, !seen.equals("--"), benjamin.isAnyTouchSensorTouched());
			// The same value sent as right proximity counts as detected only when it equals 1.
			assertEquals("proximity " + touch, touch == 1, benjamin.isRightProximityDetected());
		}
	}

	@Test
	public void chargingAndBatteryListenersFireOnlyOnChange() throws Exception {
		// The status before any report is ADAPTER_DISCONNECTED, so the first report of 0 produces
		// no event.
		assertEquals(BenjaminChargingStatus.ADAPTER_DISCONNECTED, benjamin.getChargingStatus());
		// Nine reports yield only four charging events, so a report that leaves the derived status
		// unchanged fires nothing.
		for (int value : new int[] { 0, 1, 3, 5, 7, 11, 15, 6, 0 }) {
			report(BenjaminModuleType.CHARGING_STATUS, value);
		}
		// The repeated 50 gives no second event, and the leading 0 gives none either, so the
		// expected battery events are just 50 and 40.
		for (int level : new int[] { 0, 50, 50, 40 }) {
			report(BenjaminModuleType.BATTERY_LEVEL, level);
		}
		// Each report also adds "sensors", which would otherwise interleave with the events this
		// test checks.
		events.removeAll(Arrays.asList("sensors"));

		assertEquals(Arrays.<Object> asList(BenjaminChargingStatus.ADAPTER_CONNECTED, BenjaminChargingStatus.CHARGING,
				BenjaminChargingStatus.CHARGING_ERROR, BenjaminChargingStatus.ADAPTER_DISCONNECTED, 50, 40), events);
	}

	@Test
	public void unknownModuleEndsReplyWithoutNotifying() throws Exception {
		// The touch value before id 99 is applied, the left proximity after it is not, and no
		// callback fires at all, not even "sensors".
		report(BenjaminModuleType.TOUCH_SENSOR_STATUS, 1, 99, 0, BenjaminModuleType.PROXIMITY_LEFT_STATUS, 1);

		assertEquals(true, benjamin.isLeftTouchSensorTouched());
		assertEquals(false, benjamin.isLeftProximityDetected());
		assertEquals(Arrays.asList(), events);
	}

	@Test
	public void batteryAndChargingRequestsReachRobot() {
		benjamin.requestBatteryLevel();
		benjamin.requestChargingStatus();

		// The query carries byte 3 and the notify request carries byte 1; one message of each type
		// is expected.
		assertEquals(Arrays.asList(toRobot(new QueryRequestMessage((byte) 3))),
				robots.launcher.received(1, QueryRequestMessage.class));
		assertEquals(Arrays.asList(toRobot(new NotifyRequestMessage((byte) 1))),
				robots.launcher.received(1, NotifyRequestMessage.class));
	}

	@Test
	public void firmwareReplySetsVersion() throws Exception {
		assertEquals("Unknown", benjamin.getFirmwareVersion());
		// Building the frame with the library's own encoder and then parsing it sends the reply
		// through the same parser that real frames use.
		byte[] frame = new FirmwareVersionReplyMessage().encode();
		// The last three bytes of the frame are expected to become the dotted version 1.2.10.
		frame[frame.length - 3] = 1;
		frame[frame.length - 2] = 2;
		frame[frame.length - 1] = 10;
		robots.launcher.deliver(1, MessageParser.parseMessage(frame));
		ConnectedRobots.idle();

		assertEquals("1.2.10", benjamin.getFirmwareVersion());
	}
}
