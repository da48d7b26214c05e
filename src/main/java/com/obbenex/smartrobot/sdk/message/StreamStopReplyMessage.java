/*
 * Reply with a one-byte success flag: encodePayload writes 1 for success and -1 otherwise, and
 * decodePayload sets the flag from that byte.
 */
package com.obbenex.smartrobot.sdk.message;

import android.util.Log;

public class StreamStopReplyMessage extends DeviceMessage {

	private static final String LOG_TAG = StreamStopReplyMessage.class.getSimpleName(); 
	
	private boolean succeeded = false;

	public StreamStopReplyMessage() {}

	public StreamStopReplyMessage(int sourceId, int destinationId) {
		setSourceId(sourceId);
		setDestinationId(destinationId);
	}

	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}

	public boolean isSucceeded() {
		return this.succeeded;
	}

	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		messageBuffer[(iNextOffset++)] = (this.succeeded ? (byte) 1 : (byte) -1);

		return iNextOffset;
	}

	protected void decodePayload(byte[] payload, int currentOffset) {
		if (payload.length - currentOffset < 1) {
			Log.e(LOG_TAG, "decodePayload() Payload doesn't include enough data!");
			return;
		}

		// Only the value 1 counts as success, so -1, 0 or any other byte decodes as false. An
		// empty payload logs an error and keeps the previous value.
		this.succeeded = (payload[currentOffset++] == 1);
	}

	public boolean equals(Object o) {
		if (!(o instanceof StreamStopReplyMessage))
			return false;

		StreamStopReplyMessage rhs = (StreamStopReplyMessage) o;

		return (super.equals(o)) && (this.succeeded == rhs.succeeded);
	}
}
