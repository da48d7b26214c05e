/*
 * Request that carries a list of packet ids, encoded as a count byte followed by one byte per id.
 * Ids are added through the constructors or addPacketId, and clear lets one instance be reused for
 * a new list. Unlike the notify request, decodePayload throws IllegalArgumentException on a
 * payload that is too short instead of logging.
 */
package com.obbenex.smartrobot.sdk.message;

import java.util.ArrayList;
import java.util.List;

public class QueryRequestMessage extends DeviceMessage {
    private List<Byte> packetIds = new ArrayList<>();

    public QueryRequestMessage() {}

    public QueryRequestMessage(byte packetId) {
        this.packetIds.add(packetId);
    }

    /**
     * Sets only the base source and destination ids; the list starts empty.
     */
    public QueryRequestMessage(int sourceId, int destinationId) {
        setSourceId(sourceId);
        setDestinationId(destinationId);
    }

    public void clear() {
        packetIds.clear();
    }

    public void addPacketId(byte packetId) {
        packetIds.add(packetId);
    }

    /**
     * Returns the live list, so edits made through it change the next encoding.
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
        // The count goes first, so three ids take 1 + 3 = 4 bytes, and the returned index points
        // just past them.
        messageBuffer[messageBufferIndex++] = (byte)packetIds.size();

        for (int i = 0; i < packetIds.size(); i++) {
            messageBuffer[messageBufferIndex++] = packetIds.get(i).byteValue();
        }

        return messageBufferIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadIndex) {
        // Cleared before the checks, so a decode that throws leaves the list empty.
        packetIds.clear();

        if (payload.length - payloadIndex < 1) {
            throw new IllegalArgumentException("Payload doesn't include enough data!");
        }
        int numberOfData = payload[payloadIndex];
        // The count must fit in the bytes after it, so a count of 2 needs at least 3 bytes from
        // payloadIndex.
        if (numberOfData > payload.length - payloadIndex - 1) {
            throw new IllegalArgumentException("Number of packet Id exceeds the payload! numberOfData=" + numberOfData);
        }
        for (int i = 0; i < numberOfData; i++) {
            packetIds.add(payload[payloadIndex + i + 1]);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof QueryRequestMessage)) return false;

        QueryRequestMessage rhs = (QueryRequestMessage)object;
        // Sizes are compared first, then the ids pairwise in order, then the base fields, so the
        // order of ids matters.
        if (this.packetIds.size() != rhs.packetIds.size()) {
            return false;
        }

        for (int i = 0; i < this.packetIds.size(); i++) {
            if (!this.packetIds.get(i).equals(rhs.packetIds.get(i))) return false;
        }

        return super.equals(object);
    }
}
