/*
 * Carries a device identifier and a list of feature records. The payload is an identifier length
 * byte, the identifier bytes and a feature count byte. Each feature then has an id byte, a data
 * length byte and that many data bytes. decodePayload reads the same layout back into new
 * DeviceFeatureData objects. setTestData fills the fields used for encoding, and equality adds the
 * identifier and feature array to the base id check.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.sdk.device.DeviceFeatureData;
import com.obbenex.smartrobot.utils.CommonUtil;

import java.util.Arrays;

public class IdentifyReplyMessage extends DeviceMessage {
	private String smartRobotIdentifier;
	private DeviceFeatureData[] featureDatas;

	public void setTestData(String smartRobotIdentifier, DeviceFeatureData[] featureDatas) {
		this.smartRobotIdentifier = smartRobotIdentifier;
		this.featureDatas = featureDatas;
	}

	public IdentifyReplyMessage() {
	}

	public IdentifyReplyMessage(int sourceId, int destinationId) {
		super.setSourceId(sourceId);
		super.setDestinationId(destinationId);
	}

	public String getIdentifier() {
		return smartRobotIdentifier;
	}

	public DeviceFeatureData[] getFeatureDatas() {
		return featureDatas;
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		// Identifier Length, in the bytes written below
		messageBuffer[messageBufferIndex++] = (byte) smartRobotIdentifier.getBytes().length;

		// Device Id
		byte[] bytes = smartRobotIdentifier.getBytes();
		System.arraycopy(bytes, 0, messageBuffer, messageBufferIndex, bytes.length);
		messageBufferIndex += bytes.length;

		// Feature Data
		int features = featureDatas.length;
		// Without setTestData both fields are null, so encoding fails and encode returns its empty
		// result.
		messageBuffer[messageBufferIndex++] = (byte) features;

		for (int i = 0; i < features; i++) {
			messageBuffer[messageBufferIndex++] = featureDatas[i].getDeviceFeatureType().getFeatureId();
			int dataLength = featureDatas[i].getDeviceFeatureDataLength();
			messageBuffer[messageBufferIndex++] = (byte) dataLength;
			// Zero-length feature data writes only the id and length bytes, e.g. one such feature
			// adds 2 bytes.
			if (dataLength != 0) {
				System.arraycopy(featureDatas[i].getDeviceFeatureData(), 0, messageBuffer, messageBufferIndex, dataLength);
				messageBufferIndex += dataLength;
			}
		}
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
		// Counts and lengths are single unsigned bytes, 0..255, as encodePayload writes them.
		int identifierLength = messageBuffer[bufferIndex++] & 0xFF;
		String id = "";
		for (int i = 0; i < identifierLength; i++) {
			// Each byte is turned into text one at a time by CommonUtil.byteToString; the read
			// index is advanced once after the loop.
			id += CommonUtil.byteToString(messageBuffer[bufferIndex + i]);
		}
		bufferIndex += identifierLength;

		this.smartRobotIdentifier = id;

		int numberOfFeatures = messageBuffer[bufferIndex++] & 0xFF;

		// A count of 0 yields an empty array, not null.
		this.featureDatas = new DeviceFeatureData[numberOfFeatures];

		for (int i = 0; i < numberOfFeatures; i++) {
			byte deviceFeatureId = messageBuffer[bufferIndex++];

			int deviceFeatureDataLen = messageBuffer[bufferIndex++] & 0xFF;

			byte[] deviceFeatureData = new byte[deviceFeatureDataLen];

			for (int j = 0; j < deviceFeatureDataLen; j++) {
				deviceFeatureData[j] = messageBuffer[bufferIndex++];
			}

			featureDatas[i] = new DeviceFeatureData(deviceFeatureId, deviceFeatureData);
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof IdentifyReplyMessage) {
			IdentifyReplyMessage rhs = ((IdentifyReplyMessage) object);
			// Feature arrays are compared element by element through DeviceFeatureData.equals;
			// this message's identifier must be non-null.
			return super.equals(object) && this.smartRobotIdentifier.equals(rhs.smartRobotIdentifier) && Arrays.equals(this.featureDatas, rhs.featureDatas);
		} else
			return false;
	}
}
