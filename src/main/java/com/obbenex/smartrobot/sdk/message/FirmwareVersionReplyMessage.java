/*
 * Carries a three-part firmware version as three single-byte payload fields, written and read in
 * major, minor, revision order, and joins them into a dotted string such as 1.2.3.
 */
package com.obbenex.smartrobot.sdk.message;

public class FirmwareVersionReplyMessage extends DeviceMessage {

	private int majorVersion;
	private int minorVersion;
	private int revisionVersion;

	public FirmwareVersionReplyMessage() {
	}

	/**
	 * Parts start at 0, so a message that was never decoded reports 0.0.0.
	 */
	public String getFirmwareVersion() {
		StringBuilder result = new StringBuilder();
		result.append(majorVersion).append(".").append(minorVersion).append(".").append(revisionVersion);
		return result.toString();
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		// Only the low 8 bits of each part survive, so 256 would be sent as 0.
		messageBuffer[messageBufferIndex++] = (byte) (majorVersion & 0xFF);
		messageBuffer[messageBufferIndex++] = (byte) (minorVersion & 0xFF);
		messageBuffer[messageBufferIndex++] = (byte) (revisionVersion & 0xFF);
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
		// Each part is an unsigned byte, as encodePayload writes it, so 200 comes back as 200.
		majorVersion = messageBuffer[bufferIndex++] & 0xFF;
		minorVersion = messageBuffer[bufferIndex++] & 0xFF;
		revisionVersion = messageBuffer[bufferIndex++] & 0xFF;
	}
}
