/*
 * Streams a PCM file and then a bundled silence resource into the AudioQueue singleton in
 * fixed-size chunks on its own thread, then reports completion to the SttManager. cancel may be
 * called from another thread; it stops reading at the next chunk boundary, but the completion
 * callback still runs.
 */
package com.obbenex.smartrobot.sdk.stt;

import com.cylazo.sttproduct.AudioQueue;
import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PcmTransferThread extends Thread {

	private static final String LOG_TAG = PcmTransferThread.class.getSimpleName();

	/**
	 * 19200 / 2 gives 9600 bytes per read.
	 */
	private static final int PCM_CHUNK_SIZE = 19200 / 2;

	private String pcmFilePath;
	private SttManager sttManager;

	// cancel() is called from another thread than the transfer loop.
	private volatile boolean isCanceled = false;

	public PcmTransferThread(SttManager sttManager, String pcmFilePath) {
		Logger.d(LOG_TAG, "PcmTransferThread() Thread is created.");

		this.sttManager = sttManager;
		this.pcmFilePath = pcmFilePath;
	}

	public void cancel() {
		Logger.d(LOG_TAG, "PcmTransferThread.cancel() is called.");

		isCanceled = true;
	}

	@Override
	public void run() {
		this.setName(this.getClass().getSimpleName());
		Logger.d(LOG_TAG, "PcmTransferThread.run() is started.");

		try {
			Logger.d(LOG_TAG, "PcmTransferThread.run() Before AudioQueue.getInstance().start()");
			AudioQueue.getInstance().start();
			Logger.d(LOG_TAG, "PcmTransferThread.run() After AudioQueue.getInstance().start()");
		}
		catch (InterruptedException e1) {
			Logger.e(LOG_TAG, "", e1);
		}

		// Pass 0 reads the file at pcmFilePath, and pass 1 reads the silence raw resource.
		for (int i = 0; i < 2; i++) {

			InputStream pcmStream;
			try {
				// 1. PCM
				if (i == 0) {
					pcmStream = new FileInputStream(new File(pcmFilePath));
				}
				else {
					// 2. 1800ms 유휴 패킷
					Logger.d(LOG_TAG, "PcmTransferThread.run() blank 1800ms pcm data send");
					pcmStream = ContextHolder.getGlobalContext().getResources().openRawResource(R.raw.silence);
				}
			}
			catch (IOException e) {
				Logger.e(LOG_TAG, "", e);
				return;
			}

			byte[] pcmChunk = new byte[PCM_CHUNK_SIZE];

			int numBytesRead;
			while (true) {

				// After cancel, the current pass stops before its next read; pass 1 then opens the
				// silence stream, breaks at once and closes it, and onFinishedTransferring is
				// still called.
				if (isCanceled) {
					break;
				}

				try {
					numBytesRead = pcmStream.read(pcmChunk);

					if (numBytesRead == -1) {
						break;
					}

					// The byte count is passed along because the last read can fill only part of
					// the reused buffer.
					AudioQueue.getInstance().put(pcmChunk, numBytesRead);
					Logger.d(LOG_TAG, "" + getClass().getSimpleName() + ".run() Wrote " + numBytesRead
							+ " bytes to AudioQueue.");

					sleep(5);
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "", e);
				}
			}
			try {
				pcmStream.close();
			}
			catch (IOException e) {
				Logger.e(LOG_TAG, "", e);
			}
		}
		sttManager.onFinishedTransferring();
	}
}
