/*
 * Request that either starts or stops, with a duration in seconds attached only to a start.
 * encodePayload writes an action byte and, for a start, a two-byte duration; decodePayload reads
 * the same layout back into the two fields that equals and the description use.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.utils.CommonUtil;

public class MicrophoneRequestMessage extends DeviceMessage {
    /**
     * Action byte values; on decode any byte other than START is taken as a stop.
     */
    private static final byte START = 1;
    private static final byte STOP = 0;

    private boolean isStart = false;

    /**
     * Sent only when isStart is true; a stop keeps whatever value the field already held, which is
     * 0 after either shorter constructor.
     */
    private int timeDurationInSeconds = 0;

    /**
     Payload structure

     | Field          | byte                |
     |----------------|---------------------|
     | Start / Stop   | 1                   |
     | Time duration  | Start일 경우만 2, Stop일 경우 생략   |


     */
    public MicrophoneRequestMessage(boolean isStart, int timeDurationInSeconds) {
        this.isStart = isStart;
        this.timeDurationInSeconds = timeDurationInSeconds;
    }

    /**
     * The no-argument form builds a start with a 0-second duration; MessageParser creates message
     * classes through such a constructor before decoding.
     */
    public MicrophoneRequestMessage() {
        this(true, 0);
    }

    public MicrophoneRequestMessage(boolean startOrStop) {
        this(startOrStop, 0);
    }

    @Override
    protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
        if (isStart) {
            messageBuffer[messageBufferIndex++] = START;

            // The helper's result is laid into a fixed two-byte field: a single byte gets a
            // leading 0x00, and otherwise the first two bytes are used.
            byte[] bytes = CommonUtil.intToByteByteLength(timeDurationInSeconds);
            if (bytes.length == 1) {
                messageBuffer[messageBufferIndex++] = 0x00;
                messageBuffer[messageBufferIndex++] = bytes[0];
            } else {
                messageBuffer[messageBufferIndex++] = bytes[0];
                messageBuffer[messageBufferIndex++] = bytes[1];
            }

        } else {
            messageBuffer[messageBufferIndex++] = STOP;
        }

        return messageBufferIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadIndex) {
        if (payload.length - payloadIndex < 1) {
            throw new IllegalArgumentException("Payload doesn't include enough data!");
        }
        byte actionValue = payload[payloadIndex++];
        isStart = (actionValue == START);

        if (isStart) {
            // A start must be followed by the two duration bytes, while a stop payload may end
            // right after the action byte.
            if (payload.length - payloadIndex < 2) {
                throw new IllegalArgumentException("Payload doesn't include enough data!");
            }
            byte[] bytes = new byte[2];
            bytes[0] = payload[payloadIndex++];
            bytes[1] = payload[payloadIndex++];

            // The two bytes go to CommonUtil.byteArrayToInt in the order in which they were read.
            timeDurationInSeconds = CommonUtil.byteArrayToInt(bytes);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MicrophoneRequestMessage)) return false;

        MicrophoneRequestMessage rhs = (MicrophoneRequestMessage)object;
        // The duration is compared even for stops, where it is never sent.
        return super.equals(object)
                && this.isStart == rhs.isStart
                && this.timeDurationInSeconds == rhs.timeDurationInSeconds;
    }

    @Override
    protected String getDescriptionDetail() {
        return "isStart=" + isStart + (isStart ? (", timeDuration=" + timeDurationInSeconds) : "");
    }
}
