/*
 * Builds a request whose payload is two interval bytes, a count byte, then one byte per packet id,
 * and parses the same layout back. The interval defaults to 50, and ids accumulate through the
 * constructors and addPacketId until encoding.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.utils.CommonUtil;
import com.obbenex.smartrobot.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class StreamStartRequestMessage extends DeviceMessage {

	private static final String LOG_TAG = StreamStartRequestMessage.class.getSimpleName(); 
	
	private int intervalTime = 50;

	private List<Byte> packetIds = new ArrayList<Byte>();

	public StreamStartRequestMessage() {}

	public StreamStartRequestMessage(byte packetId) {
		this.packetIds.add(packetId);
	}

	public StreamStartRequestMessage(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public StreamStartRequestMessage(int intervalTime, byte packetId) {
		this.intervalTime = intervalTime;
		this.packetIds.add(packetId);
	}

	/**
	 * Two int arguments select this overload, so passing an interval with a packet id needs the id
	 * cast to byte to reach the (int, byte) constructor.
	 */
	public StreamStartRequestMessage(int sourceId, int destinationId) {
		setSourceId(sourceId);
		setDestinationId(destinationId);
	}

	@Deprecated
	public void clear() {
		this.packetIds.clear();
	}

	/**
	 * Returns the live list, so any changes the caller makes alter what is encoded.
	 */
	public List<Byte> getPacketIds() {
		return this.packetIds;
	}

	@Deprecated
	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void addPacketId(byte packetId) {
		this.packetIds.add(packetId);
	}

	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		byte[] intervalTimeBytes = CommonUtil.intToByteByteLength(this.intervalTime);

		// If the conversion yields more than two bytes, both interval bytes are written as -1. A
		// one-byte result is preceded by a zero byte, so the field always occupies two bytes.
		if (intervalTimeBytes.length > 2) {
			Logger.i(LOG_TAG, "the value of intervalTime overflows! original="+this.intervalTime+", actual=255");
			messageBuffer[iNextOffset++] = -1;
			messageBuffer[iNextOffset++] = -1;
		} else if (intervalTimeBytes.length == 1) {
			messageBuffer[iNextOffset++] = 0;
			messageBuffer[iNextOffset++] = intervalTimeBytes[0];
		} else {
			messageBuffer[iNextOffset++] = intervalTimeBytes[0];
			messageBuffer[iNextOffset++] = intervalTimeBytes[1];
		}

		int numberOfPacketIds = this.packetIds.size();

		// The count is cast to a byte, so a list of 256 ids would be sent with count 0 while all
		// 256 ids are still written.
		messageBuffer[iNextOffset++] = (byte) numberOfPacketIds;

		for (int i = 0; i < numberOfPacketIds; i++)
			messageBuffer[iNextOffset++] = this.packetIds.get(i)
					.byteValue();

		return iNextOffset;
	}

	protected void decodePayload(byte[] payload, int currentOffset) {
		// Clearing first keeps ids from an earlier decode out of the result. With fewer than three
		// bytes, the list stays empty and the interval keeps its previous value.
		this.packetIds.clear();

		if (payload == null || currentOffset < 0 || payload.length - currentOffset < 3) {
			Logger.i(LOG_TAG, "decodePayload() Payload doesn't include enough data!");
			return;
		}

		byte[] intervalTimeBytes = new byte[2];
		intervalTimeBytes[0] = payload[currentOffset++];
		intervalTimeBytes[1] = payload[currentOffset++];
		this.intervalTime = CommonUtil.byteArrayToInt(intervalTimeBytes);

		int numberOfPackets = payload[currentOffset++] & 0xFF;

		// Stops early at the end of the buffer, so a count of 4 with only two id bytes left yields
		// two ids.
		for (int i = 0; i < numberOfPackets && currentOffset < payload.length; i++) {
			this.packetIds.add(Byte.valueOf(payload[currentOffset++]));
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof StreamStartRequestMessage))
			return false;

		StreamStartRequestMessage rhs = (StreamStartRequestMessage) o;

		if (this.packetIds.size() != rhs.packetIds.size())
			return false;

		if (this.intervalTime != rhs.intervalTime) {
			return false;
		}

		for (int i = 0; i < this.packetIds.size(); i++) {
			if (!this.packetIds.get(i).equals(rhs.packetIds.get(i)))
				return false;
		}

		return super.equals(o);
	}
}
