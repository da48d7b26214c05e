/*
 * Asks a device to identify itself with an empty payload in both directions, so the body is only
 * the message id, and equality is the base id comparison limited to this type.
 */
package com.obbenex.smartrobot.sdk.message;

public class IdentifyRequestMessage extends DeviceMessage {

	public IdentifyRequestMessage() {
	}

	public IdentifyRequestMessage(int sourceId, int destinationId) {
		super.setSourceId(sourceId);
		super.setDestinationId(destinationId);
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof IdentifyRequestMessage)
			return super.equals(object);
		else
			return false;
	}
}
