/*
 * Checks that ByteBuffer grows past its first capacity, that getBytes followed by delete takes
 * bytes off the front, and that reading past the length throws.
 */
package com.cylazo.sttproduct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteBufferTest {

	@Test
	public void growsPastFirstSizeAndTakesBytesOffTheFront() {
		// Three bytes into capacity 2 grow it to max(4, 3) = 4; the next two bytes give 5 > 4, so
		// it grows to max(8, 5) = 8.
		ByteBuffer buffer = new ByteBuffer(2);
		buffer.append(new byte[] { 1, 2, 3 });
		buffer.append(new byte[] { 4, 5 });
		assertEquals(5, buffer.length());

		byte[] front = new byte[2];
		buffer.getBytes(0, 2, front, 0);
		assertArrayEquals(new byte[] { 1, 2 }, front);
		buffer.delete(0, 2);
		byte[] rest = new byte[3];
		buffer.getBytes(0, 3, rest, 0);
		assertArrayEquals(new byte[] { 3, 4, 5 }, rest);

		buffer.delete(0, buffer.length());
		assertEquals(0, buffer.length());
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void readingPastTheEndFails() {
		ByteBuffer buffer = new ByteBuffer(4);
		buffer.append(new byte[] { 1 });
		buffer.getBytes(0, 2, new byte[2], 0);
	}
}
