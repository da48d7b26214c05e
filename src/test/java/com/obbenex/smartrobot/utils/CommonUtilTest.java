/*
 * Checks CommonUtil's byte helpers: reading a whole array or a slice as an unsigned big-endian
 * number, turning an int into the shortest big-endian array, and showing bytes as hex and as
 * characters.
 */
package com.obbenex.smartrobot.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void bytesReadAsUnsignedBigEndian() {
		assertEquals(65535, CommonUtil.byteArrayToInt(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		// The int result is 65535 because the bytes are not sign-extended, so only the cast to
		// short gives -1.
		assertEquals(-1, (short) CommonUtil.byteArrayToInt(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		// Offset 1 and length 2 read 0x01 and 0x2C and skip both 9s: 1 * 256 + 44 = 300.
		assertEquals(0x012C, CommonUtil.byteArrayToInt(new byte[] { 9, 0x01, 0x2C, 9 }, 1, 2));
		assertEquals(0, CommonUtil.byteArrayToInt(new byte[0]));
	}

	@Test
	public void intBecomesShortestBigEndianArray() {
		assertArrayEquals(new byte[] { 0 }, CommonUtil.intToByteByteLength(0));
		assertArrayEquals(new byte[] { (byte) 0xFF }, CommonUtil.intToByteByteLength(255));
		assertArrayEquals(new byte[] { 0x01, 0x2C }, CommonUtil.intToByteByteLength(300));
		assertArrayEquals(new byte[] { 0x01, 0x11, 0x70 }, CommonUtil.intToByteByteLength(70000));
	}

	@Test
	public void bytesShowAsHexAndCharacters() {
		assertEquals("FF 66 B1", CommonUtil.byteArrayToHex(new byte[] { (byte) 0xFF, 0x66, (byte) 0xB1 }));
		assertEquals("A", CommonUtil.byteToString((byte) 0x41));
	}
}
