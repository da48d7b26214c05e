/*
 * Builds and parses a request that carries a list of LED entries. Each entry holds an index, red,
 * green and blue brightness at a maximum and at a minimum, timing and duration values, and a
 * repeat count. Callers fill the list through addLedData, which clamps every brightness to 0..100,
 * and clear empties it. encodePayload writes a count byte followed by twelve bytes per entry in
 * list order, and decodePayload reads the same layout back into the list. The list is the only
 * state shared by the encoder, the decoder and equals, so its order is the order on the wire and
 * it decides equality.
 */
package com.obbenex.smartrobot.sdk.message;

import java.util.ArrayList;
import java.util.List;

public class LedRequestMessage extends DeviceMessage {
    /**
     * Bounds applied by clampBrightness to all six brightness values of an entry; values outside
     * the range are pinned to the nearest bound rather than rejected.
     */
    private static final int MIN_BRIGHTNESS = 0;
    private static final int MAX_BRIGHTNESS = 100;
    /**
     * Bytes per entry on the wire, matching the twelve writes in encodePayload's loop;
     * decodePayload uses it to check that the declared count fits in the remaining payload.
     */
    private static final int LENGTH_OF_LED_DATA = 12;

    /**
     * One LED entry; every field is an int but is sent as a single byte, so encodePayload keeps
     * only the low eight bits of any value outside 0 to 255, for example 300 is sent as 44.
     */
    private class LedData {
        private int ledIndex = 0;

        private int redBrightnessMax = 0;
        private int greenBrightnessMax = 0;
        private int blueBrightnessMax = 0;
        private int timeToMax = 0;
        private int maxDuration = 0;

        private int redBrightnessMin = 0;
        private int greenBrightnessMin = 0;
        private int blueBrightnessMin = 0;
        private int timeToMin = 0;
        private int minDuration = 0;
        private int numberOfRepeats = 0;

        /**
         * Compares all twelve fields one by one; the outer equals relies on it to compare the two
         * lists entry by entry.
         */
        @Override
        public boolean equals(Object object) {
            LedData rhsLedData = (LedData)object;
            return (this.ledIndex == rhsLedData.ledIndex
                && this.redBrightnessMax == rhsLedData.redBrightnessMax
                && this.greenBrightnessMax == rhsLedData.greenBrightnessMax
                && this.blueBrightnessMax == rhsLedData.blueBrightnessMax
                && this.timeToMax == rhsLedData.timeToMax
                && this.maxDuration == rhsLedData.maxDuration
                && this.redBrightnessMin == rhsLedData.redBrightnessMin
                && this.greenBrightnessMin == rhsLedData.greenBrightnessMin
                && this.blueBrightnessMin == rhsLedData.blueBrightnessMin
                && this.timeToMin == rhsLedData.timeToMin
                && this.minDuration == rhsLedData.minDuration
                && this.numberOfRepeats == rhsLedData.numberOfRepeats);
        }
    }

    /**
     * Entries in insertion order; encodePayload writes them in this order and equals compares them
     * pairwise, so two messages with the same entries in a different order are unequal.
     */
    private List<LedData> ledDatas = new ArrayList<>();

    /**
     * Empties the list so the message can be refilled; encoding right after this writes only a
     * count byte of 0.
     */
    public void clear() {
        ledDatas.clear();
    }

    /**
     * Shorter form that sets the minimum brightness of all three channels and the repeat count to
     * 0, then passes the call to the full overload, which does the clamping.
     */
    public void addLedData(int ledIndex, int redBrightnessMax, int greenBrightnessMax, int blueBrightnessMax,
                           int timeToMax, int maxDuration, int timeToMin, int minDuration) {
        addLedData(ledIndex,
                redBrightnessMax, greenBrightnessMax, blueBrightnessMax, timeToMax, maxDuration,
                0, 0, 0, timeToMin, minDuration,
                0);
    }

    public void addLedData(int ledIndex, int redBrightnessMax, int greenBrightnessMax, int blueBrightnessMax,
                           int timeToMax, int maxDuration, int redBrightnessMin, int greenBrightnessMin,
                           int blueBrightnessMin, int timeToMin, int minDuration, int numberOfRepeats) {
        // Each call appends a new entry; an index that is already present is not replaced, so the
        // same index can be sent twice.
        LedData ledData = new LedData();
        ledData.ledIndex = ledIndex;
        // Only the six brightness values pass through clampBrightness; the index, timings,
        // durations and repeat count are stored exactly as given.
        ledData.redBrightnessMax = clampBrightness(redBrightnessMax);
        ledData.greenBrightnessMax = clampBrightness(greenBrightnessMax);
        ledData.blueBrightnessMax = clampBrightness(blueBrightnessMax);
        ledData.timeToMax = timeToMax;
        ledData.maxDuration = maxDuration;
        ledData.redBrightnessMin = clampBrightness(redBrightnessMin);
        ledData.greenBrightnessMin = clampBrightness(greenBrightnessMin);
        ledData.blueBrightnessMin = clampBrightness(blueBrightnessMin);
        ledData.timeToMin = timeToMin;
        ledData.minDuration = minDuration;
        ledData.numberOfRepeats = numberOfRepeats;

        ledDatas.add(ledData);
    }

    /**
     * Pins the value into MIN_BRIGHTNESS..MAX_BRIGHTNESS: 150 becomes 100, -5 becomes 0, and 42
     * stays 42.
     */
    private static int clampBrightness(int value) {
        if (MAX_BRIGHTNESS < value) value = MAX_BRIGHTNESS;
        else if (value < MIN_BRIGHTNESS) value = MIN_BRIGHTNESS;
        return value;
    }

    /**
     Payload structure

     | Field                  | byte                |
     |------------------------|---------------------|
     | Number of LED datas    | 1                   |
     |  Array of LED datas    |                     |
     |   LED data             |                     |
     |    LED Index           | 1                   |
     |    RED Brightness max  | 1                   |
     |    GREEN Brightness max| 1                   |
     |    BLUE Brightness max | 1                   |
     |    Time to max         | 1                   |
     |    Max duration        | 1                   |
     |    RED Brightness min  | 1                   |
     |    GREEN Brightness min| 1                   |
     |    BLUE Brightness min | 1                   |
     |    Time to min         | 1                   |
     |    Min duration        | 1                   |
     |    Number of repeats   | 1                   |

     */
    @Override
    protected int encodePayload(byte[] messageBuffer, int messageBufferIndex) {
        // The count goes in one byte ahead of the entries, so two entries take 1 + 2 * 12 = 25
        // bytes; the method returns the index just past the last byte written so the caller can
        // continue from there.
        int numberOfLedData = ledDatas.size();
        messageBuffer[messageBufferIndex++] = (byte)numberOfLedData;

        for (int i = 0; i < numberOfLedData; i++) {
            LedData ledData = ledDatas.get(i);
            messageBuffer[messageBufferIndex++] = (byte)ledData.ledIndex;
            messageBuffer[messageBufferIndex++] = (byte)ledData.redBrightnessMax;
            messageBuffer[messageBufferIndex++] = (byte)ledData.greenBrightnessMax;
            messageBuffer[messageBufferIndex++] = (byte)ledData.blueBrightnessMax;
            messageBuffer[messageBufferIndex++] = (byte)ledData.timeToMax;
            messageBuffer[messageBufferIndex++] = (byte)ledData.maxDuration;
            messageBuffer[messageBufferIndex++] = (byte)ledData.redBrightnessMin;
            messageBuffer[messageBufferIndex++] = (byte)ledData.greenBrightnessMin;
            messageBuffer[messageBufferIndex++] = (byte)ledData.blueBrightnessMin;
            messageBuffer[messageBufferIndex++] = (byte)ledData.timeToMin;
            messageBuffer[messageBufferIndex++] = (byte)ledData.minDuration;
            messageBuffer[messageBufferIndex++] = (byte)ledData.numberOfRepeats;
        }

        return messageBufferIndex;
    }

    @Override
    protected void decodePayload(byte[] payload, int payloadIndex) {
        // The count byte must be present, or the read below would run past the end of the array.
        if (payload.length - payloadIndex < 1) {
            throw new IllegalArgumentException("Payload doesn't include enough data!");
        }
        // The count is an unsigned byte, as encodePayload writes it, so 0x80 to 0xFF are 128 to 255.
        int numberOfLedData = payload[payloadIndex++] & 0xFF;
        // A count of 0 needs no entry bytes; otherwise count * 12 must fit in what is left, so a
        // count of 2 with 20 bytes remaining is rejected because 24 are needed.
        if (numberOfLedData > 0 && numberOfLedData * LENGTH_OF_LED_DATA > payload.length - payloadIndex) {
            throw new IllegalArgumentException("Number of LED datas exceeds the payload! numberOfLedData=" + numberOfLedData);
        }
        for (int i = 0; i < numberOfLedData; i++) {
            LedData ledData = new LedData();
            // Fields are read in the same order in which encodePayload writes them.
            ledData.ledIndex = payload[payloadIndex++];
            ledData.redBrightnessMax = payload[payloadIndex++];
            ledData.greenBrightnessMax = payload[payloadIndex++];
            ledData.blueBrightnessMax = payload[payloadIndex++];
            ledData.timeToMax = payload[payloadIndex++];
            ledData.maxDuration = payload[payloadIndex++];
            ledData.redBrightnessMin = payload[payloadIndex++];
            ledData.greenBrightnessMin = payload[payloadIndex++];
            ledData.blueBrightnessMin = payload[payloadIndex++];
            ledData.timeToMin = payload[payloadIndex++];
            ledData.minDuration = payload[payloadIndex++];
            ledData.numberOfRepeats = payload[payloadIndex++];

            ledDatas.add(ledData);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Anything that is not a LedRequestMessage, null included, is unequal before the cast is
        // reached.
        if (!(object instanceof  LedRequestMessage)) return false;

        LedRequestMessage rhs = (LedRequestMessage)object;
        // Sizes are checked first so the pairwise loop below never indexes past the end of the
        // shorter list.
        if (this.ledDatas.size() != rhs.ledDatas.size()) {
            System.out.println("this.ledDatas.size()" + this.ledDatas.size() + " rhs.ledDatas.size()" + rhs.ledDatas.size());
            return false;
        }

        for (int i = 0; i < this.ledDatas.size(); i++) {
            if (!this.ledDatas.get(i).equals(rhs.ledDatas.get(i))) return false;
        }

        // Base-class fields are compared last, only after every entry has matched.
        return super.equals(object);
    }
}
