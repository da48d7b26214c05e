/*
 * Stream message that carries a chunk of PCM bytes and an end-of-file flag. setTestData fills both
 * fields for sending. encodePayload writes a flag byte, a two-byte length and the bytes.
 * decodePayload reads them back after checking the declared length against the payload, and the
 * getters then expose the decoded values.
 */
package com.obbenex.smartrobot.sdk.message;

import com.obbenex.smartrobot.utils.CommonUtil;

import java.util.Arrays;

public class MicrophoneStreamMessage extends DeviceMessage {
    private boolean eof;
    private byte[] pcmData;

    /**
     * Stores the given array itself, not a copy, so later changes the caller makes to it show up
     * in what is encoded.
     */
    public void setTestData(boolean eof, byte[] pcmData) {
        this.eof = eof;
        this.pcmData = pcmData;
    }

    public boolean isEof() {
        return eof;
    }

    /**
     * Returns the held array itself; it stays null until setTestData or decodePayload assigns it.
     */
    public byte[] getPcmData() {
        return pcmData;
    }

    /**
     Payload structure

     | Field                  | byte                |
     |------------------------|---------------------|
     | End of File            | 1                   |
     | PCM data length        | 2                   |
     | PCM data               | Variable length     |

     */
    @Override
    protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
        // The flag is written as 1 or 0, and decode accepts any nonzero byte as true.
        messageBuffer[messageBufferIndex++] = (eof? (byte)0x01 : (byte)0x00);

        // The length goes into a two-byte field, and a single-byte helper result is padded with a
        // leading 0x00.
        byte[] bytes = CommonUtil.intToByteByteLength(pcmData.length);
        if (bytes.length == 1) {
            messageBuffer[messageBufferIndex++] = 0x00;
            messageBuffer[messageBufferIndex++] = bytes[0];
        } else if (bytes.length == 2) {
            messageBuffer[messageBufferIndex++] = bytes[0];
            messageBuffer[messageBufferIndex++] = bytes[1];
        }

        System.arraycopy(pcmData, 0, messageBuffer, messageBufferIndex, pcmData.length);
        messageBufferIndex += pcmData.length;

        return messageBufferIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadIndex) {
        // Three bytes are the minimum, the flag plus the two length bytes, which makes a
        // zero-length chunk valid.
        if (payload.length - payloadIndex < 3) {
            throw new IllegalArgumentException("Payload doesn't include enough data!");
        }
        eof = payload[payloadIndex++] != 0;

        byte[] pcmDataLengthBytes = new byte[2];
        pcmDataLengthBytes[0] = payload[payloadIndex++];
        pcmDataLengthBytes[1] = payload[payloadIndex++];
        int pcmDataLength = CommonUtil.byteArrayToInt(pcmDataLengthBytes);
        // The declared length must fit in what remains, so 6 declared with 5 bytes left is
        // rejected; any bytes after the chunk are ignored.
        if (pcmDataLength < 0 || pcmDataLength > payload.length - payloadIndex) {
            throw new IllegalArgumentException("PCM data length exceeds the payload! pcmDataLength=" + pcmDataLength);
        }

        pcmData = new byte[pcmDataLength];
        System.arraycopy(payload, payloadIndex, pcmData, 0, pcmDataLength);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MicrophoneStreamMessage)) return false;

        MicrophoneStreamMessage rhs = (MicrophoneStreamMessage)object;
        // Arrays.equals compares contents and treats two null arrays as equal.
        return super.equals(object)
                && rhs.eof == this.eof
                && Arrays.equals(rhs.pcmData, this.pcmData);
    }

    /**
     * Shows the flag and the whole chunk in hex through CommonUtil.byteArrayToHex.
     */
    @Override
    public String toString() {
        StringBuilder returnString = new StringBuilder();
        returnString.append("MicrophoneStreamMessage Class : eof - ");

        if (this.eof)
            returnString.append("true");
        else
            returnString.append("false");

        returnString.append(" | pcmDatas - ").append(CommonUtil.byteArrayToHex(pcmData));

        return returnString.toString();
    }

    @Override
    protected String getDescriptionDetail() {
        return "eof=" + eof + ",pcmDataLength=" + pcmData.length;
    }
}
