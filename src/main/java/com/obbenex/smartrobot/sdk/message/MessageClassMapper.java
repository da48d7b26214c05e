/*
 * Builds a table once, when the class loads, that pairs each DeviceMessage class with a message
 * type and a two-byte message ID. The table is looked up both ways: by class through
 * getMessageMapper when a message is sent, and by type and ID through getMessageClass when bytes
 * arrive. Request and reply classes share an ID and differ only by type, so both keys are needed
 * to tell them apart.
 */
package com.obbenex.smartrobot.sdk.message;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one table that gives each message class its message type and 2-byte message ID on the wire.
 */
public class MessageClassMapper {

	/**
	 * Insertion order is kept, so getMessageClass scans entries in the order of the static block
	 * below; adding the same class twice replaces its earlier entry.
	 */
	private static final Map<Class<? extends DeviceMessage>, MessageClassMapper> mappers =
			new LinkedHashMap<Class<? extends DeviceMessage>, MessageClassMapper>();

	static {
		int request = MessageConstants.MESSAGE_TYPE_REQUEST;
		int reply = MessageConstants.MESSAGE_TYPE_REPLY;
		add(IdentifyRequestMessage.class, request, 0x0001);
		add(IdentifyReplyMessage.class, reply, 0x0001);
		add(FirmwareVersionRequestMessage.class, request, 0x0002);
		add(FirmwareVersionReplyMessage.class, reply, 0x0002);
		add(QueryRequestMessage.class, request, 0x0010);
		add(QueryReplyMessage.class, reply, 0x0010);
		add(NotifyRequestMessage.class, request, 0x0011);
		add(NotifyReplyMessage.class, reply, 0x0011);
		// NotifyMessage shares ID 0x0011 with the notify request and reply, but its own notify
		// type keeps all three distinct.
		add(NotifyMessage.class, MessageConstants.MESSAGE_TYPE_NOTIFY, 0x0011);
		add(StreamStartRequestMessage.class, request, 0x0020);
		add(StreamReplyMessage.class, MessageConstants.MESSAGE_TYPE_STREAM, 0x0020);
		add(StreamStopRequestMessage.class, request, 0x0021);
		add(StreamStopReplyMessage.class, reply, 0x0021);
		add(SensorReplyMessage.class, reply, 0x0030);
		add(WheelRequestMessage.class, request, 0x0101);
		add(WheelReplyMessage.class, reply, 0x0101);
		add(JointRequestMessage.class, request, 0x0102);
		add(JointReplyMessage.class, reply, 0x0102);
		add(LedRequestMessage.class, request, 0x0103);
		add(LedReplyMessage.class, reply, 0x0103);
		add(MicrophoneRequestMessage.class, request, 0x0104);
		add(MicrophoneStreamMessage.class, MessageConstants.MESSAGE_TYPE_STREAM, 0x0104);
	}

	private final Class<? extends DeviceMessage> messageClass;
	private final int messageType;
	private final byte[] messageId;

	private MessageClassMapper(Class<? extends DeviceMessage> messageClass, int messageType, int messageId) {
		this.messageClass = messageClass;
		this.messageType = messageType;
		// Splits the ID into its high byte and then its low byte, e.g. 0x0102 becomes 01 02; any
		// bits above 16 are dropped.
		this.messageId = new byte[] { (byte) (messageId >> 8), (byte) messageId };
	}

	private static void add(Class<? extends DeviceMessage> messageClass, int messageType, int messageId) {
		mappers.put(messageClass, new MessageClassMapper(messageClass, messageType, messageId));
	}

	public static MessageClassMapper getMessageMapper(Class<?> messageClass) {
		return mappers.get(messageClass);
	}

	/**
	 * @return the class of the given type and ID, or null for a pair that no class has
	 */
	public static Class<? extends DeviceMessage> getMessageClass(int messageType, byte[] messageId) {
		// A linear scan over every entry; Arrays.equals returns false for a null or wrong-length
		// ID, so such a lookup falls through to null.
		for (MessageClassMapper mapper : mappers.values()) {
			if (mapper.messageType == messageType && Arrays.equals(mapper.messageId, messageId)) {
				return mapper.messageClass;
			}
		}
		return null;
	}

	public int getMessageType() {
		return messageType;
	}

	public byte[] getMessageId() {
		// Hands out a copy, so changes to the returned array never reach the stored ID.
		return messageId.clone();
	}
}
