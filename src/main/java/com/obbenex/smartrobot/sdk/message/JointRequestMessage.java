/*
 * Commands one or more joints, each entry holding a joint index, speed and position. Entries
 * accumulate in order through the constructor or addJointAngleData until clear empties them.
 * encodePayload writes a count byte and then three bytes per entry. decodePayload appends the
 * entries it reads to the same list. Equality requires the same entries in the same order plus
 * equal ids.
 */
package com.obbenex.smartrobot.sdk.message;

import java.util.ArrayList;
import java.util.List;

public class JointRequestMessage extends DeviceMessage {

	/**
	 * Decoding appends to this list, so an instance that already holds entries keeps them ahead of
	 * the decoded ones.
	 */
	private List<JointData> jointDatas = new ArrayList<JointRequestMessage.JointData>();

	private class JointData {
		private int jointIndex = 0;
		private int speed = 0;
		private int position = 0;

		@Override
		public boolean equals(Object object) {
			// Only reached from equals below, which always passes another message's JointData.
			JointData rhs = (JointData) object;
			return this.jointIndex == rhs.jointIndex && this.speed == rhs.speed && this.position == rhs.position;
		}
	}

	public JointRequestMessage() {
	}

	public JointRequestMessage(int jointIndex, int speed, int position) {
		JointData jointData = new JointData();
		jointData.jointIndex = jointIndex;
		jointData.speed = speed;
		jointData.position = position;
		jointDatas.add(jointData);
	}

	public void clear() {
		jointDatas.clear();
	}

	public void addJointAngleData(int jointIndex, int speed, int position) {
		JointData jointData = new JointData();
		jointData.jointIndex = jointIndex;
		jointData.speed = speed;
		jointData.position = position;
		jointDatas.add(jointData);
	}

	@Override
	protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
		int numberOfAngleData = jointDatas.size();
		// The count and each field are one byte and keep only their low 8 bits; two entries encode
		// to 1 + 2 * 3 = 7 payload bytes.
		messageBuffer[messageBufferIndex++] = (byte) numberOfAngleData;

		for (int i = 0; i < numberOfAngleData; i++) {
			JointData angleData = jointDatas.get(i);
			messageBuffer[messageBufferIndex++] = (byte) angleData.jointIndex;
			messageBuffer[messageBufferIndex++] = (byte) angleData.speed;
			messageBuffer[messageBufferIndex++] = (byte) angleData.position;
		}
		return messageBufferIndex;
	}

	@Override
	protected void decodePayload(byte[] messageBuffer, int bufferIndex) {
		// Bytes are read signed here, so a position sent as 200 decodes as -56, and a count byte
		// above 127 is negative, so the loop adds nothing.
		int numberOfAngleData = messageBuffer[bufferIndex++];
		for (int i = 0; i < numberOfAngleData; i++) {
			JointData angleData = new JointData();
			angleData.jointIndex = messageBuffer[bufferIndex++];
			angleData.speed = messageBuffer[bufferIndex++];
			angleData.position = messageBuffer[bufferIndex++];
			jointDatas.add(angleData);
		}
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof JointRequestMessage))
			return false;
		JointRequestMessage rhs = (JointRequestMessage) object;

		if (this.jointDatas.size() != rhs.jointDatas.size())
			return false;

		for (int i = 0; i < this.jointDatas.size(); i++) {
			if (!this.jointDatas.get(i).equals(rhs.jointDatas.get(i)))
				return false;
		}

		return super.equals(object);
	}
}
