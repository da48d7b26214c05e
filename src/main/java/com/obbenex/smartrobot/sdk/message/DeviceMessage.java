/*
 * Frames device messages as byte arrays and carries them across Android parcels. encode writes a
 * header into one shared static buffer, then the mapped message id, then the subclass payload via
 * encodePayload. It then back-fills the body length and copies out the used prefix. The header
 * holds the start code, source and destination ids, an empty length field and the message type.
 * The buffer is only used under its own lock, so concurrent encode calls run one at a time. A
 * parcel carries the bytes from encode, and its creator rebuilds the message with
 * MessageParser.parseMessage.
 */
package com.obbenex.smartrobot.sdk.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbenex.smartrobot.utils.CommonUtil;
import com.obbenex.smartrobot.utils.Logger;

public abstract class DeviceMessage extends MessageConstants implements Parcelable {

	private static final String LOG_TAG = DeviceMessage.class.getSimpleName();

	/**
	 * Shared by every instance and thread and only touched inside the synchronized block in
	 * encode; a message longer than MESSAGE_MAX_LENGTH overruns it, and encode then returns an
	 * empty array.
	 */
	private static byte[] messageBufferForEncoding = new byte[MESSAGE_MAX_LENGTH];

	private int sourceId = 0;
	private int destinationId = 0;

	/**
	 * -1 means not yet known; the setter is package-private, so only this package can set it.
	 */
	private int messageLength = -1;

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(int destinationId) {
		this.destinationId = destinationId;
	}

	public int getMessageLength() {
		// With no positive length set, this encodes the whole message just to measure it, so it
		// reports the full frame size including the header; an encode failure gives 0.
		return messageLength > 0 ? messageLength : encode().length;
	}

	void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	/**
	 * Writes the body length big-endian into the length field that encodeHeader skips, e.g. 300
	 * becomes 0x01, 0x2C.
	 */
	private static void embedMessageLength(byte[] encodedMessage, short messageBodyLength) {
		int index = INDEX_OF_MESSAGE_LENGTH_FIELD;
		encodedMessage[index++] = (byte) (messageBodyLength >> 8);
		encodedMessage[index++] = (byte) (messageBodyLength);
	}

	/**
	 * Returns LENGTH_OF_HEADER rather than the index it reached, so the payload start depends on
	 * that constant matching the start code, two id bytes, the length field and one type byte.
	 */
	private int encodeHeader(byte[] messageBuffer) {
		int messageHeaderIndex = 0;
		System.arraycopy(MESSAGE_START_CODE, 0, messageBuffer, messageHeaderIndex, MESSAGE_START_CODE.length);
		messageHeaderIndex += MESSAGE_START_CODE.length;
		// Ids keep only their low 8 bits, e.g. 260 goes out as 4.
		messageBuffer[messageHeaderIndex++] = (byte) this.sourceId;
		messageBuffer[messageHeaderIndex++] = (byte) this.destinationId;
		// Skipping # of message length
		messageHeaderIndex += LENGTH_OF_MESSAGE_LENGTH_FIELD;
		messageBuffer[messageHeaderIndex] = (byte) MessageClassMapper.getMessageMapper(this.getClass()).getMessageType();
		return LENGTH_OF_HEADER;
	}

	protected abstract int encodePayload(byte[] messageBuffer, int messageBufferIndex);

	public byte[] encode() {
		byte[] encodedMessage;

		synchronized (messageBufferForEncoding) {
			try {
				int bufferIndex = encodeHeader(messageBufferForEncoding);
				byte[] encodedMessageId = MessageClassMapper.getMessageMapper(this.getClass()).getMessageId();
				System.arraycopy(encodedMessageId, 0, messageBufferForEncoding, bufferIndex, encodedMessageId.length);
				// The stored body length is message id plus payload, e.g. a 2-byte id and a 3-byte
				// payload give 5.
				int bufferIndexOfPayloadStart = bufferIndex += encodedMessageId.length;
				// Build message payload for each subclass
				bufferIndex = encodePayload(messageBufferForEncoding, bufferIndex);
				// Embed message length to message
				embedMessageLength(messageBufferForEncoding, (short) (encodedMessageId.length + (bufferIndex - bufferIndexOfPayloadStart)));

				// Copies only the bytes written, so the caller's array is not overwritten by later
				// encodes into the shared buffer.
				encodedMessage = new byte[bufferIndex];
				System.arraycopy(messageBufferForEncoding, 0, encodedMessage, 0, encodedMessage.length);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "", e);
				// Any exception during encoding is logged and turned into an empty array instead
				// of propagating.
				encodedMessage = new byte[0];
			}
		}
		return encodedMessage;
	}

	protected abstract void decodePayload(byte[] messageBuffer, int bufferIndex);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByteArray(encode());
	}

	public static final Parcelable.Creator<DeviceMessage> CREATOR = new Parcelable.Creator<DeviceMessage>() {

		@Override
		public DeviceMessage createFromParcel(Parcel in) {
			byte[] messageByte = in.createByteArray();
			DeviceMessage message = null;

			try {
				// On a parse failure the creator returns null, so code reading this parcel must
				// expect a null message.
				message = MessageParser.parseMessage(messageByte);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "Parcelable.Creator<DeviceMessage>.createFromParcel() Failed to parse message! data="
						+ CommonUtil.byteArrayToHex(messageByte), e);
			}
			return message;
		}

		@Override
		public DeviceMessage[] newArray(int size) {
			return new DeviceMessage[size];
		}
	};

	@Override
	public boolean equals(Object object) {
		if (object instanceof DeviceMessage) {
			DeviceMessage rhs = (DeviceMessage) object;
			// Base equality compares only the two ids; subclasses add their payload fields on top.
			return this.sourceId == rhs.sourceId && this.destinationId == rhs.destinationId;
		} else {
			return false;
		}
	}

	public String getDescription() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName());
		result.append("(srcId=").append(sourceId);
		result.append(",dstId=").append(destinationId);
		// getMessageLength may encode the whole message, so building a description can take the
		// shared buffer lock.
		result.append(",len=").append(getMessageLength());
		String descriptionDetail = getDescriptionDetail();

		// An empty detail adds nothing, giving output like ClassName(srcId=1,dstId=2,len=9).
		if (!descriptionDetail.equals("")) {
			result.append(", ").append(descriptionDetail);
		}
		result.append(")");
		return result.toString();
	}

	/**
	 * Subclasses override this to append their payload fields after a comma.
	 */
	protected String getDescriptionDetail() {
		return "";
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
