/*
 * Drives AudioRecorder against Robolectric's shadow AudioRecord. The shadow is fed a sine-wave
 * source that also copies every byte it returns into a stream. Each test then reads back the WAV
 * file written under external storage and checks its 44-byte header and its data against what the
 * source produced. A counting slot on AudioQueue checks that recorded audio also reaches the
 * queue. After each test, every .wav in the folder is deleted, so the next test finds exactly one.
 */
package com.cylazo.sttproduct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** A recording from Robolectric's audio source becomes a WAV file and reaches the queue. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
	private final AtomicInteger encodedChunks = new AtomicInteger();
	private final IBackendSlot counter = (tag, data, size) -> encodedChunks.incrementAndGet();

	@After
	public void forget() {
		AudioQueue.getInstance().removeObserver(counter);
		ShadowAudioRecord.clearSource();
		// listFiles returns null when the folder does not exist, for instance when no recording
		// was made.
		for (File wave : waves() == null ? new File[0] : waves()) {
			wave.delete();
		}
	}

	/** Robolectric's audio source plays a sine wave, each read giving sizeInBytes / divisor bytes. */
	private static ByteArrayOutputStream sineSource(int divisor) {
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int sample;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// A divisor above 1 makes each read fill only part of what was asked, e.g. a third
				// with 3, to exercise short reads.
				sizeInBytes /= divisor;
				// Writes 16-bit little-endian samples; the i + 1 bound skips a trailing odd byte.
				for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
					short value = (short) (8000 * Math.sin(sample++ / 10.0));
					audioData[i] = (byte) value;
					audioData[i + 1] = (byte) (value >> 8);
				}
				synchronized (heard) {
					heard.write(audioData, offsetInBytes, sizeInBytes);
				}
				try {
					// Spaces the reads 20 ms apart, so the test's sleep covers several reads.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
		return heard;
	}

	private static File[] waves() {
		return new File(Environment.getExternalStorageDirectory(), "AudioRecorder").listFiles((dir, name) -> name.endsWith(".wav"));
	}

	@Test
	public void recordingGivesAWaveFileAndQueuedChunks() throws Exception {
		ByteArrayOutputStream heard = sineSource(1);
		AudioUtil.setDelegate(RuntimeEnvironment.getApplication());
		AudioQueue.getInstance().registerObserver(counter);
		AudioQueue.getInstance().start();

		AudioRecorder recorder = AudioRecorder.getInstance(16000);
		recorder.startRecording(5000);
		Thread.sleep(300);
		recorder.stopRecording(true);

		File[] waves = waves();
		assertEquals(1, waves.length);
		byte[] wave = Files.readAllBytes(waves[0].toPath());
		ByteBuffer header = ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size at offset 4 is the file length minus its first 8 bytes. Then come format 1
		// (PCM), 16000 Hz, a byte rate of 32000 = 16000 × 2, a block align of 2 and 16 bits: mono,
		// 16-bit.
		assertEquals(wave.length - 8, header.getInt(4));
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(24));
		assertEquals(32000, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		// The data chunk size at offset 40 covers everything after the 44-byte header.
		assertEquals(wave.length - 44, header.getInt(40));
		byte[] data = Arrays.copyOfRange(wave, 44, wave.length);
		synchronized (heard) {
			// The source may have been read once more after the data was written, so only the
			// prefix of heard with the data's length is compared.
			assertArrayEquals(data, Arrays.copyOf(heard.toByteArray(), data.length));
		}
		assertTrue(encodedChunks.get() > 0);
	}

	@Test
	public void shortReadsGoIntoTheWaveAsReadAndStopWaitsForTheLastOne() throws Exception {
		ByteArrayOutputStream heard = sineSource(3);
		AudioUtil.setDelegate(RuntimeEnvironment.getApplication());
		AudioRecorder recorder = AudioRecorder.getInstance(16000);
		recorder.startRecording(5000);
		Thread.sleep(200);
		recorder.stopRecording(true);
		byte[] wave = Files.readAllBytes(waves()[0].toPath());
		synchronized (heard) {
			// Here all of heard must equal the data, showing that stopRecording waited for the
			// last short read to be written.
			assertArrayEquals(heard.toByteArray(), Arrays.copyOfRange(wave, 44, wave.length));
		}
	}

	@Test
	public void aTempFileThatCannotBeOpenedEndsTheRecording() throws Exception {
		sineSource(1);
		AudioUtil.setDelegate(RuntimeEnvironment.getApplication());
		// A directory at the temp file's path makes opening that path as a file fail, and the
		// recorder must then end the recording by itself.
		File blocked = new File(Environment.getExternalStorageDirectory(), "AudioRecorder/record_temp.raw");
		assertTrue(blocked.mkdirs());
		AudioRecorder recorder = AudioRecorder.getInstance(16000);
		recorder.startRecording(5000);
		Thread.sleep(200);
		assertFalse(recorder.isRecording());
		recorder.stopRecording(false);
	}
}
