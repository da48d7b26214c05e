/*
 * Drives a MagicWand connected under id 2 through the test-support launcher and checks both the
 * requests it sends and how it reads sensor replies. Expected requests get destination 2 from
 * toWand and are compared by equals with what the launcher recorded. Sensor replies are built from
 * raw module ids and byte arrays, delivered, and followed by ConnectedRobots.idle() so callbacks
 * have run before assertions. The connect listener logs button changes as Boolean and sensor
 * notices as "sensors" into events.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.FirmwareVersionReplyMessage;
import com.obbenex.smartrobot.sdk.message.LedRequestMessage;
import com.obbenex.smartrobot.sdk.message.MessageParser;
import com.obbenex.smartrobot.sdk.message.MicrophoneRequestMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.sdk.message.StreamStartRequestMessage;
import com.obbenex.smartrobot.sdk.message.StreamStopRequestMessage;
import com.obbenex.smartrobot.sdk.stt.SttFinishStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ConnectedRobots;

@RunWith(RobolectricTestRunner.class)
public class MagicWandTest {
	private ConnectedRobots robots;
	private MagicWand wand;
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void connect() throws Exception {
		robots = new ConnectedRobots();
		wand = robots.connect("MagicWand", 2);
		wand.addDeviceEventListener(new MagicWandEventListener() {
			public void onFinishedGestureRecognition(int gestureValueId) {
			}

			public void onFinishedVoiceRecognition(SttFinishStatus event, List<String> resultStrings) {
			}

			public void onButtonStatusChanged(boolean isButtonPressed) {
				events.add(isButtonPressed);
			}

			public void onSensorDataReceived(Device device) {
				events.add("sensors");
			}
		});
	}

	private static <T extends DeviceMessage> T toWand(T message) {
		message.setDestinationId(2);
		return message;
	}

	/** A sensor reply from the wand: pairs of module id and its raw bytes. */
	private void report(Object... idBytesPairs) throws Exception {
		DeviceModuleData[] datas = new DeviceModuleData[idBytesPairs.length / 2];
		for (int i = 0; i < datas.length; i++) {
			// Ids arrive as Integer so callers can write plain int literals; byteValue narrows
			// them back to the module id byte.
			datas[i] = new DeviceModuleData(((Integer) idBytesPairs[2 * i]).byteValue(), (byte[]) idBytesPairs[2 * i + 1]);
		}
		SensorReplyMessage reply = new SensorReplyMessage();
		reply.setPacketDatas(datas);
		robots.launcher.deliver(2, reply);
		ConnectedRobots.idle();
	}

	/**
	 * Each int keeps only its low eight bits, so 0xFF becomes byte -1.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	@Test
	public void aListenerRemovingItselfInItsCallbackLeavesTheOthersTheirCalls() throws Exception {
		wand.addDeviceEventListener(new MagicWandEventListener() {
			public void onFinishedGestureRecognition(int gestureValueId) {
			}

			public void onFinishedVoiceRecognition(SttFinishStatus event, List<String> resultStrings) {
			}

			public void onButtonStatusChanged(boolean isButtonPressed) {
			}

			public void onSensorDataReceived(Device device) {
				wand.removeDeviceEventListener(this);
				events.add("once");
			}
		});
		wand.addDeviceEventListener(new MagicWandEventListener() {
			public void onFinishedGestureRecognition(int gestureValueId) {
			}

			public void onFinishedVoiceRecognition(SttFinishStatus event, List<String> resultStrings) {
			}

			public void onButtonStatusChanged(boolean isButtonPressed) {
			}

			public void onSensorDataReceived(Device device) {
				events.add("last");
			}
		});
		// Masking with 0xFF gives a 0..255 int that report can box and narrow back to the same
		// byte.
		report(MagicWandModuleType.GYRO_DATA.getModuleId() & 0xFF, bytes(0, 0, 0, 0, 0, 0));
		report(MagicWandModuleType.GYRO_DATA.getModuleId() & 0xFF, bytes(0, 1, 0, 0, 0, 0));
		// Same rule as for Benjamin: a listener that removes itself still gets the current call,
		// the one after it also runs, and on the next reply only the remaining two listeners are
		// called.
		assertEquals(Arrays.asList("sensors", "once", "last", "sensors", "last"), events);
	}

	@Test
	public void sensorsOnStreamGyroAccelerometerOidAndOffTurnsMicrophoneOn() {
		wand.activateSensors(500);
		assertEquals(true, wand.isSensorsActivated());
		wand.deactivateSensors();
		assertEquals(false, wand.isSensorsActivated());

		// The stream start names module ids 1, 2 and 3, the ids that
		// sensorReplyGivesSignedAxesOidAndButton uses for gyro, accelerometer and OID.
		StreamStartRequestMessage start = toWand(new StreamStartRequestMessage(500));
		start.addPacketId((byte) 1);
		start.addPacketId((byte) 2);
		start.addPacketId((byte) 3);
		// Deactivating is expected to send a stream stop followed by a microphone-on request with
		// 20; received(2) covers every message type in sending order.
		assertEquals(Arrays.asList(start, toWand(new StreamStopRequestMessage()), toWand(new MicrophoneRequestMessage(true, 20))),
				robots.launcher.received(2));
	}

	@Test
	public void sensorReplyGivesSignedAxesOidAndButton() throws Exception {
		// Id 0x18 carries the button byte, and the other ids carry the axes and OID bytes that the
		// assertions below decode.
		report(1, bytes(0xFF, 0xFF, 0x00, 0x01, 0x80, 0x00), 2, bytes(0x7F, 0xFF, 0xFF, 0x38, 0x01, 0x00), 3,
				bytes(1, 2, 3), 0x18, bytes(1));

		// Axes are signed 16-bit big-endian: FF FF is -1, 00 01 is 1 and 80 00 is -32768.
		assertArrayEquals(new int[] { -1, 1, -32768 }, wand.getGyroValues());
		// 7F FF is 32767, FF 38 is 0xFF38 - 0x10000 = -200, and 01 00 is 256.
		assertArrayEquals(new int[] { 32767, -200, 256 }, wand.getAccelerometerValues());
		// The three OID bytes join big-endian: 0x010203, which is 66051.
		assertEquals(0x010203, wand.getOidValueToInt());
		assertEquals(true, wand.isOidValue(0x010203));
		assertEquals(true, wand.isButtonPressed());
		// The button change is reported before the sensor notice.
		assertEquals(Arrays.<Object> asList(true, "sensors"), events);
	}

	@Test
	public void buttonListenerFiresOnlyOnChange() throws Exception {
		// Only the changes from 0 to 1 and back fire; the repeated 1 does not.
		for (int state : new int[] { 0, 1, 1, 0 }) {
			report(0x18, bytes(state));
		}
		events.removeAll(Arrays.asList("sensors"));

		assertEquals(Arrays.<Object> asList(true, false), events);
	}

	@Test
	public void unknownModuleEndsReplyWithoutNotifying() throws Exception {
		// The OID before unknown id 5 is applied; the button byte after it is not, and no callback
		// fires.
		report(3, bytes(0, 0, 7), 5, bytes(1), 0x18, bytes(1));

		assertEquals(7, wand.getOidValueToInt());
		assertEquals(false, wand.isButtonPressed());
		assertEquals(Arrays.asList(), events);
	}

	@Test
	public void wandLedWithAndWithoutTimingsReachesWand() {
		// 150 is expected clamped to 100 and -5 to 0, while 40 passes; LED index is 0 and default
		// timings 20, 20 fill slots 4–5 and 9–10.
		wand.setWandLed(150, 40, -5);
		wand.setWandLed(10, 20, 30, 1, 2, 3, 4);

		LedRequestMessage defaults = toWand(new LedRequestMessage());
		defaults.addLedData(0, 100, 40, 0, 20, 20, 0, 0, 0, 20, 20, 0);
		LedRequestMessage timed = toWand(new LedRequestMessage());
		// The four timing values go to slots 4, 5, 9 and 10, leaving the rest 0.
		timed.addLedData(0, 10, 20, 30, 1, 2, 0, 0, 0, 3, 4, 0);
		assertEquals(Arrays.asList(defaults, timed), robots.launcher.received(2, LedRequestMessage.class));
	}

	@Test
	public void microphoneOnOffAndTimedStartReachWand() {
		wand.turnOnMicrophoneRecording();
		wand.turnOffMicrophoneRecording();
		wand.startVoiceRecognition(0, 5);

		// Turning the microphone on uses 20 by default, and startVoiceRecognition passes its
		// second argument, 5, into the same request.
		assertEquals(Arrays.asList(toWand(new MicrophoneRequestMessage(true, 20)), toWand(new MicrophoneRequestMessage(false)),
				toWand(new MicrophoneRequestMessage(true, 5))), robots.launcher.received(2, MicrophoneRequestMessage.class));
	}

	@Test
	public void chargingFromBitZeroAndBatteryFromLastReports() throws Exception {
		assertEquals(MagicWandChargingStatus.NOT_CHARGING, wand.getChargingStatus());
		assertEquals(0, wand.getBatteryLevel());

		// Id 6 gives charging from its bit 0, so 3 reads as CHARGING and 2 as NOT_CHARGING; id 0
		// gives the battery level.
		report(6, bytes(3), 0, bytes(75));
		assertEquals(MagicWandChargingStatus.CHARGING, wand.getChargingStatus());
		assertEquals(75, wand.getBatteryLevel());

		report(6, bytes(2));
		assertEquals(MagicWandChargingStatus.NOT_CHARGING, wand.getChargingStatus());
	}

	@Test
	public void firmwareReplySetsVersion() throws Exception {
		assertEquals("Unknown", wand.getFirmwareVersion());
		byte[] frame = new FirmwareVersionReplyMessage().encode();
		// The last three frame bytes are expected to read back as version 2.0.7.
		frame[frame.length - 3] = 2;
		frame[frame.length - 2] = 0;
		frame[frame.length - 1] = 7;
		robots.launcher.deliver(2, MessageParser.parseMessage(frame));
		ConnectedRobots.idle();

		assertEquals("2.0.7", wand.getFirmwareVersion());
	}
}
