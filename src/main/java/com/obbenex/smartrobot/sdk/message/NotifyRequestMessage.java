/*
 * Request that carries a list of packet ids, sent as a count byte followed by one byte per id. Ids
 * come in through the constructors or addPacketId and are read back through getPacketIds, which
 * returns the live list. On decode the list is cleared first, and a payload too short for its
 * count is logged and leaves the list empty instead of throwing.
 */
package com.obbenex.smartrobot.sdk.message;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NotifyRequestMessage extends DeviceMessage {
    private List<Byte> packetIds = new ArrayList<>();

    private static final String LOG_TAG = NotifyRequestMessage.class.getSimpleName();

    public NotifyRequestMessage() {}

    public NotifyRequestMessage(byte packetId) {
        this.packetIds.add(packetId);
    }

    /**
     * Sets only the source and destination ids on the base message; the id list starts empty.
     */
    public NotifyRequestMessage(int sourceId, int destinationId) {
        setSourceId(sourceId);
        setDestinationId(destinationId);
    }

    public void addPacketId(byte packetId) {
        packetIds.add(packetId);
    }

    /**
     * Returns the list itself, so changes made through it alter what encodePayload writes.
     */
    public List<Byte> getPacketIds() {
        return packetIds;
    }

    /**
     Payload structure

     | Field          | byte                |
     |----------------|---------------------|
     | Number of packet Id    |   1                |
     | Array of packet Id     |   Variable length  |


     */
    @Override
    protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
        messageBuffer[messageBufferIndex++] = (byte)packetIds.size();

        for (int i = 0; i < packetIds.size(); i++) {
            messageBuffer[messageBufferIndex++] = packetIds.get(i).byteValue();
        }

        return messageBufferIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadIndex) {
        // Cleared before any check, so a rejected payload never leaves ids behind from an earlier
        // decode.
        packetIds.clear();

        if ((payload.length - payloadIndex) < 1) {
            Log.e(LOG_TAG, "decodePayload() Payload doesn't include enough data!");
            return;
        }

        // The count byte is at payloadIndex and the ids follow from payloadIndex + 1. For example,
        // 02 0A 0B gives ids 0x0A and 0x0B, while a count of 3 with only two bytes after it is
        // logged and ignored.
        int numberOfData = payload[payloadIndex];
        if (numberOfData > payload.length - payloadIndex - 1) {
            Log.e(LOG_TAG, "decodePayload() Payload doesn't include enough data!");
            return;
        }
        for (int i = 0; i < numberOfData; i++) {
            packetIds.add(payload[payloadIndex + i + 1]);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NotifyRequestMessage)) return false;

        NotifyRequestMessage rhs = (NotifyRequestMessage)object;
        // List.equals compares ids in order, so the same ids in another order are unequal.
        return super.equals(object) && this.packetIds.equals(rhs.packetIds);
    }
}
