/*
 * Buffers PCM bytes in a timestamp-named private file in the app's files directory, then reads the
 * whole file back into memory and deletes it. The constructor opens the file, putPcmData appends
 * chunks in call order, and finishCollection returns the bytes and tears the instance down. After
 * that, any putPcmData call throws IllegalStateException. If the file cannot be opened, chunks are
 * logged and dropped.
 */
package com.obbenex.smartrobot.deviceproduct.magicwand;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obbenex.smartrobot.sdk.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A helper class receiving PCM data and save it to a file temporarily for further processing. The file will be deleted
 * when {@link #finishCollection()} is called. Once {@link #finishCollection()} is called, this instance cannot be
 * reused.
 */
public class PcmDataCollector {
	private static final String LOG_TAG = PcmDataCollector.class.getSimpleName();

	private static final String FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/Atti/"
			+ "MagicWand_pcm";

	private FileOutputStream fos;
	private String pcmFileName;
	private boolean destroyed = false;

	public PcmDataCollector() {
		preparePcmFile();
	}

	private void preparePcmFile() {
		Log.d(LOG_TAG, "preparePcmFile()");
		// Closes any earlier stream before a new one is opened; from the constructor fos is still
		// null, so this is skipped.
		if (fos != null) {
			closeFileOutputStream();
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date());

		// the file is kept in the app's internal files directory
		try {
			File f = ContextHolder.getGlobalContext().getFilesDir();
			// pcmFileName must name the same file that openFileOutput creates, because the later
			// read and delete find it only by this path.
			pcmFileName = f.getAbsolutePath() + "/" + timeStamp + ".pcm";
			fos = ContextHolder.getGlobalContext().openFileOutput(timeStamp + ".pcm", Context.MODE_PRIVATE);
		} catch (IOException e) {
			Log.e(LOG_TAG, "", e);
			// Leaves fos null, which makes putPcmData log and skip each chunk.
			closeFileOutputStream();

			return;
		}
		Log.d(LOG_TAG, "preparePcmFile() Created PCM file '" + pcmFileName + "'");
	}

	public void putPcmData(byte[] pcmData) {
		if (destroyed) {
			throw new IllegalStateException("This " + PcmDataCollector.class.getSimpleName()
					+ " instance is already destroyed and not reusable!");
		}

		// Reached when the file could not be opened; data is dropped rather than thrown.
		if (fos == null) {
			Log.e(LOG_TAG, "putPcmData() Could not write a file for PCM data!");
			return;
		}

		try {
			fos.write(pcmData);
			Log.v(LOG_TAG, "putPcmData() Wrote " + pcmData.length + " bytes to file.");
		} catch (IOException e) {
			Log.e(LOG_TAG, "putPcmData()", e);
		}
	}

	public byte[] finishCollection() {
		// Must read before destroy, since destroy deletes the file.
		byte[] pcmData = extractPcmDataFromFile();
		destroy();
		return pcmData;
	}

	private byte[] extractPcmDataFromFile() {
		Log.d(LOG_TAG, "extractPcmDataFromFile()");

		byte[] pcmData = null;

		File file = new File(pcmFileName);
		FileInputStream inputStream = null;

		try {
			// The buffer is sized from the file length, so an empty file gives an empty array.
			int size = (int) file.length();
			pcmData = new byte[size];

			Log.d(LOG_TAG, "extractPcmDataFromFile() file length=" + size);

			inputStream = new FileInputStream(file);
			inputStream.read(pcmData);
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
			// On any failure, such as a missing file, callers get null rather than a partial
			// buffer.
			pcmData = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		}

		return pcmData;
	}

	private void destroy() {
		closeFileOutputStream();
		removePcmFile();

		destroyed = true;

		Log.d(LOG_TAG, "destroy() Destroyed.");
	}

	private void removePcmFile() {
		File f = new File(pcmFileName);
		boolean isDeleted = f.delete();

		if (isDeleted == false) {
			Log.d(LOG_TAG, "removePcmFile() Failed to delete the temporary PCM file.");
		}
	}

	private void closeFileOutputStream() {
		if (fos == null) {
			return;
		}
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "", e);
		}
		// Clearing fos makes later calls return early.
		fos = null;
	}

}
