/*
 * Request with an empty payload: encoding adds no bytes, decoding reads none, and equality is left
 * entirely to DeviceMessage.
 */
package com.obbenex.smartrobot.sdk.message;

public class StreamStopRequestMessage extends DeviceMessage {
	public StreamStopRequestMessage() {}

	public StreamStopRequestMessage(int sourceId, int destinationId) {
		setSourceId(sourceId);
		setDestinationId(destinationId);
	}

	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		return iNextOffset;
	}

	protected void decodePayload(byte[] payload, int currentOffset) {
	}

	public boolean equals(Object o) {
		return super.equals(o);
	}
}
