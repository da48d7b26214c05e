/*
 * Reply with a one-byte success flag, written as 1 or -1, whose only setter is setTestData.
 */
package com.obbenex.smartrobot.sdk.message;

public class WheelReplyMessage extends DeviceMessage {

	private boolean succeeded = false;

	public boolean isSucceeded() {
		return this.succeeded;
	}

	public void setTestData(boolean succeeded) {
		this.succeeded = succeeded;
	}

	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		messageBuffer[(iNextOffset++)] = (this.succeeded ? (byte) 1 : (byte) -1);

		return iNextOffset;
	}

	protected void decodePayload(byte[] payload, int currentOffset) {
		// A missing byte leaves the flag unchanged; otherwise only the value 1 decodes as success.
		if (payload == null || currentOffset < 0 || payload.length - currentOffset < 1) {
			return;
		}

		this.succeeded = (payload[currentOffset++] == 1);
	}

	public boolean equals(Object o) {
		if (!(o instanceof WheelReplyMessage))
			return false;

		WheelReplyMessage rhs = (WheelReplyMessage) o;

		return (super.equals(o)) && (this.succeeded == rhs.succeeded);
	}
}
