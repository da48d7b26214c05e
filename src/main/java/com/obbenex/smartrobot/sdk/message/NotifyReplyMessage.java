/*
 * Reply that carries a single success flag as a one-byte payload, written by encodePayload and
 * read back by decodePayload.
 */
package com.obbenex.smartrobot.sdk.message;

public class NotifyReplyMessage extends DeviceMessage {
    private boolean succeeded = false;

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    /**
     Payload structure

     | Field                   | byte               |
     |-------------------------|--------------------|
     | The state value of the success | 1            |


     */
    @Override
    protected int encodePayload(byte[] messageBuffer, int messageBufferStartIndex) {
        // Success is sent as 0x01 and failure as 0xFF.
        messageBuffer[messageBufferStartIndex++] = (succeeded ? (byte)0x01 : (byte)0xFF);
        return messageBufferStartIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadStartIndex) {
        // Only 0x01 reads as success; every other byte, 0xFF included, gives false.
        succeeded = (payload[payloadStartIndex] == 0x01);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NotifyReplyMessage)) return false;

        NotifyReplyMessage rhs = (NotifyReplyMessage)object;
        // The base fields and the flag must both match.
        return super.equals(object) && this.succeeded == rhs.succeeded;
    }
}
