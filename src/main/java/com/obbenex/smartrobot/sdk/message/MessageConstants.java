/*
 * Shared framing constants and a start-code check used when building and parsing device messages.
 * A frame is the three-byte start code, a source id byte, a destination id byte, a two-byte body
 * length and a type byte, eight header bytes in all, then a two-byte message id and the payload.
 */
package com.obbenex.smartrobot.sdk.message;

public class MessageConstants {
    public static final byte[] MESSAGE_START_CODE = new byte[] { (byte)0xFF, (byte)0x66, (byte)0xB1 };

    public static final int LENGTH_OF_MESSAGE_ID = 2;
    public static final int LENGTH_OF_MESSAGE_LENGTH_FIELD = 2;
    // start code, source id, destination id, body length field, message type
    public static final int LENGTH_OF_HEADER = MESSAGE_START_CODE.length + LENGTH_OF_MESSAGE_LENGTH_FIELD + 3;
    /**
     * Works out to 65536 + 8 + 10 = 65554 bytes.
     */
    public static final int MESSAGE_MAX_LENGTH = (1024 * 64) + LENGTH_OF_HEADER + 10;

    /**
     * Index 5, just after the three start-code bytes and the source and destination id bytes.
     */
    public static final int INDEX_OF_MESSAGE_LENGTH_FIELD = MESSAGE_START_CODE.length + 2;

    public static final int MESSAGE_TYPE_REQUEST = 0;
    public static final int MESSAGE_TYPE_REPLY = 1;
    public static final int MESSAGE_TYPE_ERROR = 2;
    public static final int MESSAGE_TYPE_NOTIFY = 3;
    public static final int MESSAGE_TYPE_STREAM = 4;

    public static boolean isStartingWithMessageStartCode(byte[] bytes) {
        return isStartingWithMessageStartCode(bytes, 0);
    }

    public static boolean isStartingWithMessageStartCode(byte[] bytes, int bufferStartIndex) {
        // Returns false instead of reading out of range when fewer than three bytes remain from
        // the start index.
        if (bytes.length - bufferStartIndex < MESSAGE_START_CODE.length) return false;

        for (int i = 0; i < MESSAGE_START_CODE.length; i++) {
            if (MESSAGE_START_CODE[i] != bytes[bufferStartIndex + i])
                return false;
        }
        return true;
    }
}
