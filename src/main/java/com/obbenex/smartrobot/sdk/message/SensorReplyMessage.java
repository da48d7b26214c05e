/*
 * Carries a list of module data packets in a reply payload. encodePayload writes a count byte
 * followed by each packet's own encoding. decodePayload rebuilds the array from a count byte and
 * id/length/data groups, dropping any packet the buffer cannot hold in full. setPacketDatas stores
 * the caller's array and getPacketDatas returns that same reference.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.sdk.device.DeviceModuleData;

import java.util.Arrays;

public class SensorReplyMessage extends DeviceMessage {

	private DeviceModuleData[] packetDatas;

	public SensorReplyMessage() {}

	public SensorReplyMessage(int sourceId, int destinationId) {
		setSourceId(sourceId);
		setDestinationId(destinationId);
	}

	public void setPacketDatas(DeviceModuleData[] packetDatas) {
		this.packetDatas = packetDatas;
	}

	/**
	 * Requires packetDatas to have been set or decoded first, because the no-argument constructor
	 * leaves it null.
	 */
	public int getNumberOfPackets() {
		return this.packetDatas.length;
	}

	public DeviceModuleData[] getPacketDatas() {
		return this.packetDatas;
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		// The count is cast to one byte, so only arrays of up to 255 packets keep their true
		// count.
		messageBuffer[iNextOffset++] = (byte) this.packetDatas.length;

		// Each packet's encode returns the offset after its bytes, and that offset becomes the
		// start of the next packet.
		for (DeviceModuleData sensorPacketData : this.packetDatas)
			iNextOffset = sensorPacketData.encode(messageBuffer, iNextOffset);

		return iNextOffset;
	}

	@Override
	protected void decodePayload(byte[] payload, int currentOffset) {
		if (payload == null || currentOffset < 0 || currentOffset >= payload.length) {
			this.packetDatas = new DeviceModuleData[0];
			return;
		}

		int numberOfPackets = payload[currentOffset++] & 0xFF;

		this.packetDatas = new DeviceModuleData[numberOfPackets];

		for (int i = 0; i < numberOfPackets; i++) {
			// Truncated input keeps only the packets already read. With bytes [2, 5, 1, 9, 6, 3,
			// 0], the first packet (id 5, one data byte) is kept. The second packet claims three
			// bytes but only one remains, so the array is cut to length 1.
			if (payload.length - currentOffset < 2) {
				this.packetDatas = Arrays.copyOf(this.packetDatas, i);
				return;
			}

			byte packetId = payload[currentOffset++];

			int packetDataLength = payload[currentOffset++] & 0xFF;

			if (payload.length - currentOffset < packetDataLength) {
				this.packetDatas = Arrays.copyOf(this.packetDatas, i);
				return;
			}

			byte[] packetDataBytes = new byte[packetDataLength];

			System.arraycopy(payload, currentOffset, packetDataBytes, 0,
					packetDataLength);

			this.packetDatas[i] = new DeviceModuleData(packetId,
					packetDataBytes);

			currentOffset += packetDataLength;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SensorReplyMessage))
			return false;

		SensorReplyMessage rhs = (SensorReplyMessage) o;

		if (this.packetDatas.length != rhs.packetDatas.length)
			return false;

		if (!Arrays.equals(this.packetDatas, rhs.packetDatas))
			return false;

		return super.equals(o);
	}
}
