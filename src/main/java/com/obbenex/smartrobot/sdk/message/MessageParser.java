/*
 * Turns one complete frame of bytes into a typed DeviceMessage. parseMessage checks the start code
 * and the minimum size, takes the type byte and the two-byte message id that follows the header,
 * asks MessageClassMapper for the matching class and creates it through its no-argument
 * constructor. It then copies the source and destination ids from the header and requires the
 * array length to equal the header plus the declared body length. Only then does it let the
 * message decode its own payload, starting just past the id, and record the total length.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.utils.CommonUtil;

public class MessageParser {
    public static DeviceMessage parseMessage(byte[] messageByte) throws Exception {
        if (!MessageConstants.isStartingWithMessageStartCode(messageByte))
            throw new IllegalArgumentException("A message bytes must start with predefined start code!");
        // Eight header bytes plus two id bytes gives a minimum of 10, which keeps the id copy
        // below inside the array.
        if (messageByte.length < MessageConstants.LENGTH_OF_HEADER + MessageConstants.LENGTH_OF_MESSAGE_ID)
            throw new IllegalArgumentException("A message bytes is shorter than the header and message ID!");

        // Byte 7 is the last header byte, after the start code, the two id bytes and the two
        // length bytes.
        int messageType = messageByte[7];

        byte[] messageId = new byte[MessageConstants.LENGTH_OF_MESSAGE_ID];
        System.arraycopy(messageByte, MessageConstants.LENGTH_OF_HEADER, messageId, 0, messageId.length);

        Class<?> messageClass = MessageClassMapper.getMessageClass(messageType, messageId);
        if (messageClass == null)
            throw new IllegalArgumentException("Undefined message ID! '" + CommonUtil.byteArrayToHex(messageId) + "'");

        DeviceMessage message;
        try {
            // Class.newInstance calls the no-argument constructor, so every mapped class needs
            // one; any failure is rethrown with the type and the id in hex.
            message = (DeviceMessage) messageClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to instantiate a message class from message bytes!"
                    + " messageType=" + messageType + ", messageId=" + CommonUtil.byteArrayToHex(messageId), e);
        }

        parseHeaderAndSet(messageByte,message);

        int messageBodyLength = getMessageBodyLength(messageByte);
        // The body covers the message id and the payload, so a body length of 14 means the array
        // must be exactly 22 bytes; the check runs before decodePayload so payload decoders see
        // the whole frame.
        if (messageByte.length != MessageConstants.LENGTH_OF_HEADER + messageBodyLength) {
            throw new IllegalArgumentException("The message length doesn't match to the header's information!");
        }

        message.decodePayload(messageByte, MessageConstants.LENGTH_OF_HEADER + MessageConstants.LENGTH_OF_MESSAGE_ID);

        message.setMessageLength(MessageConstants.LENGTH_OF_HEADER + messageBodyLength);

        return message;
    }

    public static int getMessageBodyLength(byte[] messageBytes) {
        // The high byte is at index 5 and the low byte at index 6; the low byte is masked so its
        // sign is not applied. For example, 0x01 and 0x2C give 256 + 44 = 300, which is then
        // narrowed to short.
        return (short)((messageBytes[MessageConstants.INDEX_OF_MESSAGE_LENGTH_FIELD] << 8) + (messageBytes[7 - 1] & 0xFF));
    }

    /**
     * The source id sits right after the start code at index 3, and the destination id at index 4.
     */
    private static void parseHeaderAndSet(byte[] messageBytes, DeviceMessage targetMessage) {
        int messageHeaderIndex = MessageConstants.MESSAGE_START_CODE.length;
        targetMessage.setSourceId(messageBytes[messageHeaderIndex++]);
        targetMessage.setDestinationId(messageBytes[messageHeaderIndex]);
    }
}
