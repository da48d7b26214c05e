/*
 * Tests the AudioQueue singleton by registering a slot that records the size of each frame it is
 * handed, feeding arrays through put, and counting the results. The queue delivers on another
 * thread, so every check sleeps 200 ms and then reads the list under its lock.
 */
package com.cylazo.sttproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queue encodes whole 9600-byte frames only, and none between stop() and start(). */
@RunWith(RobolectricTestRunner.class)
public class AudioQueueTest {
	private final List<Long> encoded = new ArrayList<Long>();
	private final IBackendSlot slot = (tag, data, size) -> {
		synchronized (encoded) {
			encoded.add(size);
		}
	};

	@After
	public void forget() {
		// The queue is a process-wide singleton, so a slot left registered would keep counting
		// during later tests.
		AudioQueue.getInstance().removeObserver(slot);
	}

	@Test
	public void shortFramesAndFramesAfterStopAreDropped() throws Exception {
		AudioQueue queue = AudioQueue.getInstance();
		queue.registerObserver(slot);
		queue.start();
		// 9598 bytes is two short of a 9600-byte frame, so only the following put may produce a
		// frame.
		queue.put(new byte[9598], 9598);
		queue.put(new byte[9600], 9600);
		assertEquals(1, encodedAfterAWhile());

		queue.stop();
		queue.put(new byte[9600], 9600);
		assertEquals(1, encodedAfterAWhile());

		queue.start();
		queue.put(new byte[9600], 9600);
		assertEquals(2, encodedAfterAWhile());
	}

	@Test(timeout = 10000)
	public void getInstanceAfterDestroyGivesAQueueThatEncodesAgain() throws Exception {
		// The sleep gives the destroyed queue's thread time to end before a new instance is
		// requested.
		AudioQueue.getInstance().destroy();
		Thread.sleep(100);
		AudioQueue queue = AudioQueue.getInstance();
		queue.registerObserver(slot);
		queue.start();
		queue.put(new byte[9600], 9600);
		assertEquals(1, encodedAfterAWhile());
	}

	@Test
	public void completingTheEncoderEncodesTheSamplesShortOfAFrame() {
		AudioQueue.getInstance();
		Vocoder vocoder = new Vocoder();
		vocoder.Vocoder_create_encoder();
		vocoder.Vocoder_process_encoder(new short[100]);
		byte[] tail = new byte[1024];
		long[] length = new long[1];
		int written = vocoder.Vocoder_complete_encoder(tail, length);
		assertTrue(written > 0);
		assertEquals(written, length[0]);
	}

	private int encodedAfterAWhile() throws InterruptedException {
		Thread.sleep(200);
		synchronized (encoded) {
			return encoded.size();
		}
	}
}
