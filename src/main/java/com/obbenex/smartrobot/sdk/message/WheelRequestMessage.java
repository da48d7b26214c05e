package com.obbenex.smartrobot.sdk.message;

import java.util.ArrayList;
import java.util.List;

public class WheelRequestMessage extends DeviceMessage {

	private List<WheelData> wheelDatas = new ArrayList<WheelData>();

	public void clear() {
		this.wheelDatas.clear();
	}

	public void addWheelData(int wheelIndex, int speed, int duration) {
		WheelData d = new WheelData();
		d.wheelIndex = wheelIndex;
		d.speed = speed;
		d.duration = duration;
		this.wheelDatas.add(d);
	}

	/**
	 * Layout: a count byte, then three bytes per entry: index, speed, duration. Each value keeps
	 * only its low 8 bits.
	 */
	protected int encodePayload(byte[] messageBuffer, int iNextOffset) {
		messageBuffer[(iNextOffset++)] = (byte) this.wheelDatas.size();
		for (int i = 0; i < this.wheelDatas.size(); i++) {
			WheelData d = (WheelData) this.wheelDatas.get(i);
			messageBuffer[(iNextOffset++)] = (byte) d.wheelIndex;
			messageBuffer[(iNextOffset++)] = (byte) d.speed;
			messageBuffer[(iNextOffset++)] = (byte) d.duration;
		}

		return iNextOffset;
	}

	/**
	 * Entries are appended to the current list without clearing it first.
	 */
	protected void decodePayload(byte[] payload, int currentOffset) {
		if (payload == null || currentOffset < 0 || currentOffset >= payload.length) {
			return;
		}
		int numberOfLeds = payload[(currentOffset++)] & 0xFF;
		for (int i = 0; i < numberOfLeds; i++) {
			// An incomplete trailing triple ends decoding and keeps the entries already read.
			if (payload.length - currentOffset < 3) {
				break;
			}
			WheelData d = new WheelData();
			// Bytes come back signed (-128..127), so a speed of 200 decodes as -56.
			d.wheelIndex = payload[(currentOffset++)];
			d.speed = payload[(currentOffset++)];
			d.duration = payload[(currentOffset++)];
			this.wheelDatas.add(d);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof WheelRequestMessage)) {
			return false;
		}
		WheelRequestMessage m = (WheelRequestMessage) o;

		if (this.wheelDatas.size() == m.wheelDatas.size()) {

			// Comparison is order-sensitive, entry by entry.
			for (int i = 0; i < this.wheelDatas.size(); i++) {
				WheelData a = (WheelData) this.wheelDatas.get(i);
				WheelData b = (WheelData) m.wheelDatas.get(i);

				if (!a.equals(b)) {
					return false;
				}

			}

		} else {
			return false;
		}

		return super.equals(o);
	}

	private class WheelData {
		private int wheelIndex = 0;

		private int speed = 0;

		private int duration = 0;

		private WheelData() {}

		public boolean equals(Object o) {
			WheelData m = (WheelData) o;
			return (this.wheelIndex == m.wheelIndex) && (this.speed == m.speed)
					&& (this.duration == m.duration);
		}
	}
}
