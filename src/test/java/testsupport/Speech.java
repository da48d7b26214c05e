package testsupport;

import java.io.InputStream;

/**
 * Test speech in the test resources: 16 kHz 16-bit mono little-endian PCM, made with espeak-ng 1.51
 * ("move forward", "hello") and sox (22050 Hz to 16 kHz).
 */
public class Speech {
	public static byte[] pcm(String name) throws Exception {
		try (InputStream in = Speech.class.getResourceAsStream("/" + name)) {
			return in.readAllBytes();
		}
	}

	/** A loud 300 Hz tone of this many bytes, in the same format. */
	public static byte[] tone(int bytes) {
		byte[] pcm = new byte[bytes];
		for (int i = 0; i < bytes / 2; i++) {
			short value = (short) (10000 * Math.sin(2 * Math.PI * 300 * i / 16000));
			pcm[2 * i] = (byte) value;
			pcm[2 * i + 1] = (byte) (value >> 8);
		}
		return pcm;
	}
}
