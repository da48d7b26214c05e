package com.cylazo.sttproduct;

/**
 * A growable byte array, used like a StringBuilder of bytes: AudioPacketizer appends what the
 * server sends and takes whole packets off the front.
 */
public class ByteBuffer {
    private byte[] data;
    private int length = 0;

    public ByteBuffer(int capacity) {
        data = new byte[capacity];
    }

    public void append(byte[] bytes) {
        if (length + bytes.length > data.length) {
            byte[] larger = new byte[Math.max(data.length * 2, length + bytes.length)];
            System.arraycopy(data, 0, larger, 0, length);
            data = larger;
        }
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    public int length() {
        return length;
    }

    /**
     * Copies the bytes from srcBegin up to srcEnd (exclusive) into dst at dstBegin.
     */
    public void getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin) {
        if (srcBegin < 0 || srcEnd > length || srcBegin > srcEnd) {
            throw new IndexOutOfBoundsException("srcBegin=" + srcBegin + ", srcEnd=" + srcEnd + ", length=" + length);
        }
        System.arraycopy(data, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }

    /**
     * Removes the bytes from start up to end (exclusive); an end past the length stops there.
     */
    public void delete(int start, int end) {
        end = Math.min(end, length);
        if (start < 0 || start > end) {
            throw new IndexOutOfBoundsException("start=" + start + ", end=" + end + ", length=" + length);
        }
        System.arraycopy(data, end, data, start, length - end);
        length -= end - start;
    }
}
