package com.obbenex.smartrobot.utils;

/**
 * Byte and number conversions shared by the device drivers and the message classes. Multi-byte
 * values are big-endian.
 */
public class CommonUtil {

	/**
	 * Reads the whole array as one unsigned big-endian number, e.g. FF FF gives 65535.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		return byteArrayToInt(bytes, 0, bytes.length);
	}

	/**
	 * Reads length bytes from offset as one unsigned big-endian number.
	 */
	public static int byteArrayToInt(byte[] bytes, int offset, int length) {
		int value = 0;
		for (int i = offset; i < offset + length; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * Returns the shortest big-endian byte array that holds the value, e.g. 50 gives one byte and
	 * 300 gives 0x01, 0x2C.
	 */
	public static byte[] intToByteByteLength(int value) {
		int length = 1;
		while (length < 4 && (value >>> (8 * length)) != 0) {
			length++;
		}
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >>> (8 * (length - 1 - i)));
		}
		return bytes;
	}

	/**
	 * Two upper-case hex digits a byte, separated by spaces, e.g. "FF 66 B1".
	 */
	public static String byteArrayToHex(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				hex.append(' ');
			}
			hex.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * The byte as one character, e.g. 0x41 gives "A".
	 */
	public static String byteToString(byte value) {
		return String.valueOf((char) (value & 0xFF));
	}
}
