package speechserver;

import com.cylazo.sttproduct.Vocoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the speech recognition server that AudioTransfer talks to (port 9000). It answers
 * AudioPacketizer's text protocol: every packet is a 20-byte header (6-digit channel, type,
 * 10-digit body length) and a body. OPEN gets OPEN_OK; each DATA packet's speex audio is decoded
 * with the app's own Vocoder and gets RECEIV_OK, until frame energy shows speech followed by
 * silence (or 30 s of speech), which gets EPD_FOUND (later data is dropped); SEND_RESULT runs
 * Debian's pocketsphinx (en-us model, the command grammar beside this file) over the utterance and
 * answers the words it heard (alternatives joined by "//") or, when it heard none, a result with
 * none; CLOSE gets CLOSE_OK. When no packet comes for the OPEN's time-out, it answers
 * READY_TIMEOUT (no data yet) or DATA_TIMEOUT. One connection is served at a time; it listens on
 * loopback only.
 */
public class SpeechServer implements Runnable {
	public static final int PORT = 9000;
	public static final String GRAMMAR = "stubs/launcher/speechserver/robot-commands.gram";
	private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";

	private static final int RATE = 16000;
	private static final int FRAME = RATE / 100;
	private static final double SPEECH_ENERGY = 90000.0;
	private static final int START_FRAMES = 5;
	private static final int END_FRAMES = 50;
	private static final int PAD_FRAMES = 30;
	private static final int MAX_SECONDS = 30;

	private final ServerSocket serverSocket;
	private final Thread thread;
	private volatile Socket client;

	/** Starts listening on loopback port 9000. */
	public static SpeechServer start() throws IOException {
		return new SpeechServer();
	}

	private SpeechServer() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		thread = new Thread(this, "SpeechServer");
		thread.start();
	}

	/** Stops listening and drops the connection being served. */
	public void close() throws Exception {
		serverSocket.close();
		Socket s = client;
		if (s != null) {
			s.close();
		}
		thread.join(5000);
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket s = serverSocket.accept()) {
				client = s;
				new Session(s).serve();
			} catch (IOException | RuntimeException closedDroppedOrMalformed) {
				// the next connection starts afresh
			} finally {
				client = null;
			}
		}
	}

	/** One connection: a channel's packets in order. */
	private static class Session {
		private final Socket socket;
		private final InputStream in;
		private final OutputStream out;
		private final Vocoder vocoder = new Vocoder();
		private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
		private String channel = "000000";
		private boolean streaming = false;
		private boolean gotData = false;
		private boolean endFound = false;
		private int frames = 0;
		private int speechRun = 0;
		private int quietRun = 0;
		private int speechStart = -1;
		private int speechEnd = -1;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
		}

		void serve() throws IOException {
			vocoder.Vocoder_create_decoder();
			try {
				while (true) {
					byte[] header = read(20);
					if (header == null) {
						return;
					}
					String head = new String(header, StandardCharsets.US_ASCII);
					channel = head.substring(0, 6);
					char type = head.charAt(7);
					byte[] body = read(Integer.parseInt(head.substring(9, 19).trim()));
					if (body == null) {
						return;
					}
					if (type == 'D') {
						onData(body);
					} else {
						String request = new String(body, StandardCharsets.US_ASCII);
						if (request.startsWith("OPEN")) {
							// "OPEN iiii tttt": the time-out in seconds bounds the wait for a packet.
							socket.setSoTimeout(1000 * Integer.parseInt(request.substring(10, 14).trim()));
							streaming = true;
							reply('C', "OPEN_OK");
						} else if (request.equals("SEND_RESULT")) {
							replyResult(endFound ? recognize() : new ArrayList<String>());
						} else if (request.equals("CLOSE")) {
							reply('C', "CLOSE_OK");
							return;
						}
					}
				}
			} finally {
				vocoder.Vocoder_destroy_decoder();
			}
		}

		/** Reads n bytes; null at the end of the stream. A time-out between packets is answered. */
		private byte[] read(int n) throws IOException {
			byte[] bytes = new byte[n];
			int got = 0;
			while (got < n) {
				int r;
				try {
					r = in.read(bytes, got, n - got);
				} catch (SocketTimeoutException e) {
					if (got == 0 && streaming && !endFound) {
						streaming = false;
						reply('D', gotData ? "DATA_TIMEOUT" : "READY_TIMEOUT");
					}
					continue;
				}
				if (r < 0) {
					return null;
				}
				got += r;
			}
			return bytes;
		}

		/** " D <10-digit length> MSG_SPEECH_DATA:" and two flag bytes, then the speex data. */
		private void onData(byte[] body) throws IOException {
			if (!streaming || endFound) {
				return;
			}
			gotData = true;
			byte[] speex = java.util.Arrays.copyOfRange(body, 32, body.length);
			short[] samples = vocoder.Vocoder_process_decoder(speex);
			ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			pcm.asShortBuffer().put(samples);
			audio.write(pcm.array(), 0, pcm.capacity());
			byte[] all = audio.toByteArray();
			while (!endFound && (frames + 1) * FRAME * 2 <= all.length) {
				findEndOfSpeech(all, frames++);
			}
			reply('D', endFound ? "EPD_FOUND" : "RECEIV_OK");
		}

		private void findEndOfSpeech(byte[] pcm, int frame) {
			ByteBuffer samples = ByteBuffer.wrap(pcm, frame * FRAME * 2, FRAME * 2).order(ByteOrder.LITTLE_ENDIAN);
			double energy = 0;
			for (int i = 0; i < FRAME; i++) {
				short s = samples.getShort();
				energy += (double) s * s;
			}
			boolean speech = energy / FRAME > SPEECH_ENERGY;
			speechRun = speech ? speechRun + 1 : 0;
			quietRun = speech ? 0 : quietRun + 1;
			if (speechStart < 0 && speechRun == START_FRAMES) {
				speechStart = frame - START_FRAMES + 1;
			}
			if (speechStart >= 0 && (quietRun == END_FRAMES || frame - speechStart == MAX_SECONDS * 100)) {
				speechEnd = frame - quietRun + 1;
				endFound = true;
			}
		}

		/** pocketsphinx over the utterance with some silence around it; one line per hypothesis. */
		private List<String> recognize() throws IOException {
			byte[] pcm = audio.toByteArray();
			int from = Math.max(0, speechStart - PAD_FRAMES) * FRAME * 2;
			int to = Math.min(pcm.length, (speechEnd + PAD_FRAMES) * FRAME * 2);
			File wav = File.createTempFile("utterance", ".wav");
			List<String> words = new ArrayList<String>();
			try {
				try (FileOutputStream f = new FileOutputStream(wav)) {
					f.write(waveHeader(to - from));
					f.write(pcm, from, to - from);
				}
				Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
						"-hmm", MODEL + "en-us", "-dict", MODEL + "cmudict-en-us.dict",
						"-jsgf", GRAMMAR, "-logfn", "/dev/null").redirectErrorStream(true).start();
				String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				p.waitFor(30, TimeUnit.SECONDS);
				StringBuilder heard = new StringBuilder();
				for (String line : text.split("\n")) {
					if (!line.trim().isEmpty()) {
						heard.append(heard.length() > 0 ? " " : "").append(line.trim());
					}
				}
				if (heard.length() > 0) {
					words.add(heard.toString());
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				wav.delete();
			}
			return words;
		}

		private static byte[] waveHeader(int dataBytes) {
			ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes);
			h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
			h.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
			h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
			return h.array();
		}

		/**
		 * " R <10-digit length> ASR_RESULT_INFO:<2-digit count><words>", the length counting the
		 * tag, the count and the words. With no words the tag is ASR_RESULT_NONE: and the count 00.
		 */
		private void replyResult(List<String> alternatives) throws IOException {
			String text = String.join("//", alternatives);
			String tag = alternatives.isEmpty() ? "ASR_RESULT_NONE:" : "ASR_RESULT_INFO:";
			int length = tag.length() + 2 + text.getBytes(StandardCharsets.UTF_8).length;
			reply('R', String.format(" R %10d %s%02d%s", length, tag, alternatives.size(), text));
		}

		private void reply(char type, String body) throws IOException {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			String header = String.format("%s %c %10d ", channel, type, bytes.length);
			out.write(header.getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
		}
	}
}
