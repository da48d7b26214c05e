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
}
