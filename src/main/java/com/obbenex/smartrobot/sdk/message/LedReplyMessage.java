/*
 * Reports whether an LED command succeeded as one payload byte, 1 for success and -1 for failure.
 * Decoding treats any byte other than 1 as failure, and equality adds this flag to the base id
 * check.
 */
package com.obbenex.smartrobot.sdk.message;

public class LedReplyMessage extends DeviceMessage {

	// Payload
	private boolean succeeded = false;

	public LedReplyMessage() {
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public void setTestData(boolean succeeded) {
		this.succeeded = succeeded;
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		messageBuffer[messageBufferIndex++] = (byte) (succeeded ? 1 : -1);
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
		succeeded = (messageBuffer[bufferIndex] == 1);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof LedReplyMessage))
			return false;
		LedReplyMessage rhs = (LedReplyMessage) object;
		return super.equals(object) && this.succeeded == rhs.succeeded;
	}
}
