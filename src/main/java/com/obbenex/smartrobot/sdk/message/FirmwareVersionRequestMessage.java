/*
 * Requests the firmware version with an empty payload, so its encoded body is only the message id;
 * it is sent but not read, and decoding it only logs an error.
 */
package com.obbenex.smartrobot.sdk.message;

import android.util.Log;

public class FirmwareVersionRequestMessage extends DeviceMessage {

	private static final String LOG_TAG = FirmwareVersionRequestMessage.class.getSimpleName();

	public FirmwareVersionRequestMessage() {
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
		Log.e(LOG_TAG, "This message is not supposed to be decoded!");
	}
}
