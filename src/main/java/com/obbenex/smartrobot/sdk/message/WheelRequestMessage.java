/*
 * Collects per-wheel commands and sends them as a count byte followed by three bytes per wheel:
 * index, speed and duration. Decoding reads the same layout into the list, and equality compares
 * entries in order.
 */
package com.obbenex.smartrobot.sdk.message;

import java.util.ArrayList;
import java.util.List;

public class WheelRequestMessage extends DeviceMessage {

	private List<WheelData> wheelDatas = new ArrayList<WheelData>();

	public void clear() {
		this.wheelDatas.clear();
	}

	public void addWheelData(int wheelIndex, int speed, int duration) {
		WheelData wheelData = new WheelData();
		wheelData.wheelIndex = wheelIndex;
		wheelData.speed = speed;
		wheelData.duration = duration;
		this.wheelDatas.add(wheelData);
	}

	/**
	 * Every value is cast to one byte, keeping only its low eight bits, so a speed of 300 is sent
	 * as 44.
	 */
	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		messageBuffer[(iNextOffset++)] = (byte) this.wheelDatas.size();
		for (int i = 0; i < this.wheelDatas.size(); i++) {
			WheelData wheelData = this.wheelDatas.get(i);
			messageBuffer[(iNextOffset++)] = (byte) wheelData.wheelIndex;
			messageBuffer[(iNextOffset++)] = (byte) wheelData.speed;
			messageBuffer[(iNextOffset++)] = (byte) wheelData.duration;
		}

		return iNextOffset;
	}

	/**
	 * Entries are appended to the current list without clearing it. Each byte is read as signed,
	 * so a sent speed of 200 comes back as -56.
	 */
	protected void decodePayload(byte[] payload, int currentOffset) {
		if (payload == null || currentOffset < 0 || currentOffset >= payload.length) {
			return;
		}
		int numberOfWheelDatas = payload[(currentOffset++)] & 0xFF;
		for (int i = 0; i < numberOfWheelDatas; i++) {
			// Stops at the first entry that lacks all three bytes; entries read before it are
			// kept.
			if (payload.length - currentOffset < 3) {
				break;
			}
			WheelData wheelData = new WheelData();
			wheelData.wheelIndex = payload[(currentOffset++)];
			wheelData.speed = payload[(currentOffset++)];
			wheelData.duration = payload[(currentOffset++)];
			this.wheelDatas.add(wheelData);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof WheelRequestMessage)) {
			return false;
		}
		WheelRequestMessage rhs = (WheelRequestMessage) o;

		if (this.wheelDatas.size() == rhs.wheelDatas.size()) {

			for (int i = 0; i < this.wheelDatas.size(); i++) {
				WheelData wheelData = this.wheelDatas.get(i);
				WheelData rhsWheelData = rhs.wheelDatas.get(i);

				if (!wheelData.equals(rhsWheelData)) {
					return false;
				}

			}

		} else {
			return false;
		}

		return super.equals(o);
	}

	/**
	 * Holds one wheel command; equality compares index, speed and duration.
	 */
	private class WheelData {
		private int wheelIndex = 0;

		private int speed = 0;

		private int duration = 0;

		private WheelData() {}

		public boolean equals(Object o) {
			WheelData rhs = (WheelData) o;
			return (this.wheelIndex == rhs.wheelIndex) && (this.speed == rhs.speed)
					&& (this.duration == rhs.duration);
		}
	}
}
