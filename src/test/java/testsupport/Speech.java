package testsupport;

import java.io.InputStream;

/** Test speech: 16 kHz 16-bit mono PCM made with espeak-ng, read from the test resources. */
public class Speech {
	public static byte[] pcm(String name) throws Exception {
		try (InputStream in = Speech.class.getResourceAsStream("/" + name)) {
			return in.readAllBytes();
		}
	}
}
