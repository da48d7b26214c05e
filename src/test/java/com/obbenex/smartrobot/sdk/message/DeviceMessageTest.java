/*
 * Checks that device messages survive two round trips unchanged: byte encoding through
 * MessageParser, and an Android Parcel through DeviceMessage.CREATOR. everyMessage builds one
 * instance of each message class with non-default content and shifted source and destination ids.
 * The first test encodes every instance, rebuilds it both ways, and compares class, equality,
 * re-encoded bytes and reported length. The other tests cover counts and part values above 127, a
 * non-ASCII identifier, the A2DP flag of DeviceInformation, and the exact errors the parser raises
 * for damaged frames; Robolectric supplies the real Parcel.
 */
package com.obbenex.smartrobot.sdk.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.obbenex.smartrobot.sdk.device.DeviceFeatureData;
import com.obbenex.smartrobot.sdk.device.DeviceInformation;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessageTest {

	/**
	 * Returns a new array on each call, so no two messages share one. The second module's bytes
	 * include 0xFF and 0x80, which are negative as Java bytes, so any signed or unsigned mix-up in
	 * the encoder or parser changes the result.
	 */
	private static DeviceModuleData[] modules() {
		return new DeviceModuleData[] { new DeviceModuleData((byte) 3, new byte[] { 75 }),
				new DeviceModuleData((byte) 1, new byte[] { (byte) 0xFF, 0x00, 0x01, 0x02, 0x03, (byte) 0x80 }) };
	}

	/**
	 * Generic so that any SensorReplyMessage subclass comes back with its own type and can be
	 * placed inline in the list in everyMessage.
	 */
	private static <T extends SensorReplyMessage> T withModules(T message) {
		message.setPacketDatas(modules());
		return message;
	}

	/** One message of each of the 22 classes, each with a payload that is not the default. */
	private static List<DeviceMessage> everyMessage() throws Exception {
		IdentifyReplyMessage identify = new IdentifyReplyMessage(1, 0);
		identify.setTestData("Benjamin", new DeviceFeatureData[] { new DeviceFeatureData((byte) 1, new byte[] { 1 }),
				new DeviceFeatureData((byte) 2, new byte[0]) });
		// No setter is used for the firmware version. A default reply is encoded, its last byte is
		// overwritten, and the frame is parsed, so the list holds a reply with a non-default
		// version; the 200 case below shows that this byte is the last version part.
		byte[] firmwareFrame = new FirmwareVersionReplyMessage().encode();
		firmwareFrame[firmwareFrame.length - 1] = 9;
		QueryRequestMessage query = new QueryRequestMessage((byte) 3);
		query.addPacketId((byte) 1);
		NotifyReplyMessage notifyReply = new NotifyReplyMessage();
		notifyReply.setSucceeded(true);
		StreamStartRequestMessage streamStart = new StreamStartRequestMessage(300, (byte) 12);
		streamStart.addPacketId((byte) 15);
		StreamStopReplyMessage streamStopReply = new StreamStopReplyMessage(2, 0);
		streamStopReply.setSucceeded(true);
		WheelRequestMessage wheels = new WheelRequestMessage();
		wheels.addWheelData(0, -20, 3);
		wheels.addWheelData(1, 20, 3);
		WheelReplyMessage wheelReply = new WheelReplyMessage();
		wheelReply.setTestData(true);
		JointRequestMessage joint = new JointRequestMessage(0, 9, 4);
		joint.addJointAngleData(1, 2, 3);
		JointReplyMessage jointReply = new JointReplyMessage();
		jointReply.setTestData(true);
		LedRequestMessage led = new LedRequestMessage();
		led.addLedData(1, 100, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		led.addLedData(3, 1, 2, 3, 4, 5, 6, 7);
		LedReplyMessage ledReply = new LedReplyMessage();
		ledReply.setTestData(true);
		MicrophoneStreamMessage pcm = new MicrophoneStreamMessage();
		pcm.setTestData(true, new byte[300]);
		pcm.getPcmData()[299] = 5;

		// Twenty-two entries, mostly in request/reply pairs; the first test asserts this count, so
		// adding a message class means adding it here and raising that number.
		List<DeviceMessage> messages = Arrays.asList(new IdentifyRequestMessage(0, 1), identify,
				new FirmwareVersionRequestMessage(), MessageParser.parseMessage(firmwareFrame), query,
				withModules(new QueryReplyMessage()), new NotifyRequestMessage((byte) 1), notifyReply,
				withModules(new NotifyMessage()), streamStart, withModules(new StreamReplyMessage()),
				new StreamStopRequestMessage(0, 2), streamStopReply, withModules(new SensorReplyMessage(1, 0)), wheels,
				wheelReply, joint, jointReply, led, ledReply, new MicrophoneRequestMessage(true, 300), pcm);
		// Adding 4 and 5 moves both ids away from the values each constructor set, so a parser or
		// Parcel path that drops or swaps the source and destination fails equality.
		for (DeviceMessage message : messages) {
			message.setSourceId(message.getSourceId() + 4);
			message.setDestinationId(message.getDestinationId() + 5);
		}
		return messages;
	}

	private static DeviceMessage throughParcel(DeviceMessage message) {
		Parcel parcel = Parcel.obtain();
		message.writeToParcel(parcel, 0);
		// The write leaves the position at the end; without rewinding to 0, createFromParcel would
		// read nothing.
		parcel.setDataPosition(0);
		DeviceMessage result = DeviceMessage.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return result;
	}

	@Test
	public void everyMessageClassComesBackEqualThroughParserAndParcel() throws Exception {
		List<DeviceMessage> messages = everyMessage();
		assertEquals(22, messages.size());
		for (DeviceMessage message : messages) {
			byte[] frame = message.encode();
			// Each message is checked twice: once rebuilt from its frame and once copied through a
			// Parcel.
			for (DeviceMessage back : new DeviceMessage[] { MessageParser.parseMessage(frame), throughParcel(message) }) {
				String name = message.getClass().getSimpleName();
				// assertSame on the class makes sure the parser picked the exact subclass, not
				// just one whose contents compare equal.
				assertSame(name, message.getClass(), back.getClass());
				assertEquals(name, message, back);
				assertArrayEquals(name, frame, back.encode());
				assertEquals(name, frame.length, back.getMessageLength());
			}
		}
	}

	@Test
	public void countsLengthsAndPartsAbove127AndMultiByteIdentifiersDecodeAsWritten() throws Exception {
		byte[] firmwareFrame = new FirmwareVersionReplyMessage().encode();
		// As a signed byte, 200 would be -56; the expected "0.0.200" shows that version parts are
		// read as unsigned values.
		firmwareFrame[firmwareFrame.length - 1] = (byte) 200;
		assertEquals("0.0.200", ((FirmwareVersionReplyMessage) MessageParser.parseMessage(firmwareFrame)).getFirmwareVersion());

		LedRequestMessage led = new LedRequestMessage();
		// 130 entries push the count past 127, the largest positive signed byte; i % 4 cycles the
		// LED ids through 0 to 3.
		for (int i = 0; i < 130; i++) {
			led.addLedData(i % 4, 50, 0, 0, 10, 20, 10, 20);
		}
		assertEquals(led, MessageParser.parseMessage(led.encode()));

		byte[] serial = new byte[130];
		serial[129] = 7;
		DeviceFeatureData feature = new DeviceFeatureData((byte) 2, serial);
		// The feature encodes to two bytes more than its 130 data bytes. This places a length
		// above 127 inside the identify reply.
		assertEquals(132, feature.encode().length);
		IdentifyReplyMessage identify = new IdentifyReplyMessage(1, 0);
		// The identifier carries a non-ASCII letter. The assertion then checks that the feature
		// still decodes intact after that identifier.
		identify.setTestData("Bénjamin", new DeviceFeatureData[] { feature });
		IdentifyReplyMessage back = (IdentifyReplyMessage) MessageParser.parseMessage(identify.encode());
		assertArrayEquals(new DeviceFeatureData[] { feature }, back.getFeatureDatas());
	}

	@Test
	public void deviceInformationKeepsItsA2dpFlagThroughAParcel() {
		DeviceInformation information = new DeviceInformation("Benjamin", "benjamin", 3);
		information.setSupportingA2dp(true);
		Parcel parcel = Parcel.obtain();
		information.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DeviceInformation back = DeviceInformation.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Joining all four getters into one string makes a single assertion cover every field,
		// including the flag set after construction.
		assertEquals("Benjamin benjamin 3 true", back.getIdentifier() + " " + back.getName() + " "
				+ back.getCommunicationId() + " " + back.isSupportingA2dp());
	}

	/**
	 * fail() throws an AssertionError, which is an Error and not an Exception, so a frame that
	 * parses does not fall into the catch and fails the test. assertSame on the class rejects
	 * subclasses of IllegalArgumentException.
	 */
	private static void assertRefused(byte[] frame, String expectedMessage) {
		try {
			MessageParser.parseMessage(frame);
			fail("parsed " + Arrays.toString(frame));
		} catch (Exception e) {
			assertSame(IllegalArgumentException.class, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().startsWith(expectedMessage));
		}
	}

	@Test
	public void malformedFramesFailAsParserSays() {
		// A default wheel reply is the valid base; each case clones it and damages one thing, so
		// only that check can trip.
		byte[] good = new WheelReplyMessage().encode();

		byte[] wrongStart = good.clone();
		wrongStart[1] = 0x67;
		assertRefused(wrongStart, "A message bytes must start with predefined start code!");
		// Nine bytes are too short for the header plus the message ID.
		assertRefused(Arrays.copyOf(good, 9), "A message bytes is shorter than the header and message ID!");
		byte[] unknownId = good.clone();
		// Byte 9 is the second byte of the message ID; the parser reports the whole ID as '01 77'.
		unknownId[9] = 0x77;
		assertRefused(unknownId, "Undefined message ID! '01 77'");
		byte[] wrongLength = good.clone();
		// Byte 6 holds length information in the header, so incrementing it makes the header
		// disagree with the real frame size.
		wrongLength[6]++;
		assertRefused(wrongLength, "The message length doesn't match to the header's information!");

		// A Parcel holding only the damaged frame as a byte array makes CREATOR return null
		// instead of throwing as the parser does.
		Parcel parcel = Parcel.obtain();
		parcel.writeByteArray(wrongLength);
		parcel.setDataPosition(0);
		assertNull(DeviceMessage.CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}
}
