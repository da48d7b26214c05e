package com.cylazo.sttproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that records mono 16-bit PCM on its own thread, hands each chunk to AudioQueue and
 * writes it to a raw temp file; stopRecording can wrap that file in a WAV header.
 */
public class AudioRecorder {
	/**
	 * Not final: the constructor overwrites it, so the rate passed to the first getInstance call
	 * is used for every later recording.
	 */
	private static int RECORDER_SAMPLERATE = 16000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;	
	private static final int RECORDER_BPP = 16;
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";	
	private static final int RECORDER_BIT = 2;
	/**
	 * The minimum buffer size is RECORDER_SAMPLERATE / 10 times this.
	 */
	private static final int RECORDER_PERIOD = 6;
	private static AudioRecorder uniqueInstance = null;
	private AudioRecord recorder = null;
	private int bufferSize = 0;
	private Thread recordingThread = null;
	private volatile boolean isRecording = false;
	private volatile long frameCnt = 0;
	private long expire = 0;
	private final long POP_DELAY = 0;
	private Timer timer = null;
	                                       
	/**
	 * private constructor
	 */
	private AudioRecorder(int SampleRate) {
		AudioQueue.getInstance();
	    RECORDER_SAMPLERATE = SampleRate;		
		
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		// The buffer is at least rate/10*6 bytes, divided first in integers; at 16000 Hz that is
		// 1600*6 = 9600 bytes, 0.3 s of 16-bit mono audio.
		if (bufferSize < RECORDER_SAMPLERATE / 10 * RECORDER_PERIOD) {
			bufferSize = RECORDER_SAMPLERATE / 10 * RECORDER_PERIOD;
		}
	}
	
	/**
	 * get single instance 
	 * @return singleton instance
	 */
	public synchronized static AudioRecorder getInstance(int SampleRate) {
		// Only the first call constructs, so a different SampleRate on a later call is ignored.
		if (uniqueInstance == null) {
			uniqueInstance = new AudioRecorder(SampleRate);
		}
		
		return uniqueInstance;
	}
	
	/**
	 * return file name for recording data
	 * @return file name
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);		
		
		if (!file.exists()) file.mkdirs();
		
		return (file.getAbsolutePath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis())) + AUDIO_RECORDER_FILE_EXT_WAV);
	}
										   
	/**
	 * return file name for store temporary data
	 * @return file name
	 */
	private String getTempFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);		
		
		if (!file.exists()) file.mkdirs();
		
		File tempFile = new File(filepath, AUDIO_RECORDER_TEMP_FILE);

		if (tempFile.exists()) tempFile.delete();
		
		// The returned path is inside AUDIO_RECORDER_FOLDER.
		return (file.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE);
	}
	
	/**
	 * check recording
	 * @return isRecording status
	 */
	public boolean isRecording() {
		return isRecording;
	}
	
	/**
	 * start audio recording 
	 * @param timeout
	 */
	public void startRecording(long timeout) {
		// message
		final Intent intent = new Intent("hci-event-name");						

		intent.putExtra("message", "This is start recording!");
		intent.putExtra("result", Define.START_RECORD_STATUS);
		// Synchronous broadcast: receivers run on the calling thread before the AudioRecord is
		// created.
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcastSync(intent);		
		
		// prepare
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, bufferSize);
		
		// start recording
		recorder.startRecording();
		// Set before the worker starts so its loop sees true on the first check.
		isRecording = true;
		frameCnt = 0;		
		
		// Timeouts below 5000 ms are raised to 5000; e.g. 2000 becomes 5000, 8000 stays 8000.
		expire = timeout < 5000 ? 5000 : timeout;
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				AppLog.logString("AudioRecorder timeout");
				Intent intent = new Intent("hci-event-name");						

				intent.putExtra("message", "This is a recording timeout!");
				intent.putExtra("result", Define.TIMEOUT_RECORD_STATUS);
				LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcast(intent);
			}
			
		};
		timer = new Timer();
		// Fixed-rate repeat: the timeout broadcast fires every expire ms until stopRecording
		// cancels the timer, not just once.
		timer.scheduleAtFixedRate(task, expire, expire);
	}
	
	/**
	 * write audio data to file
	 */
	private void writeAudioDataToFile() {
		byte data[] = new byte[bufferSize];
		String filename = getTempFilename();
		FileOutputStream os = null;
		
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isRecording = false;
			if (AudioQueue.getInstance() != null) AudioQueue.getInstance().stop();
		}
		
		AppLog.logString("AudioRecord Thread priority: " + Thread.currentThread().getPriority());
		// If the temp file cannot be opened the thread ends at once: recording is over, nothing
		// is read and AudioQueue is stopped above.
		if (os != null) {
			while (isRecording) {
				int bufferRead = recorder.read(data, 0, bufferSize);
				
				AppLog.logString("bufferRead: " + bufferRead + ", frame: " + frameCnt);
				
				frameCnt++;
				
				// These read errors are counted in frameCnt but skipped, and the loop reads again.
				if (AudioRecord.ERROR_INVALID_OPERATION == bufferRead || AudioRecord.ERROR_BAD_VALUE == bufferRead) {
					AppLog.logString("bufferRead: " + bufferRead + ", failed ");
					continue;
				}
				
				try {
					// The queue and the file get only the bytes this read reported.
					if (AudioQueue.getInstance() != null && frameCnt > 0) AudioQueue.getInstance().put(data, bufferRead);
					os.write(data, 0, Math.max(bufferRead, 0));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Runs after isRecording turns false, telling queue consumers the stream has ended.
			if (AudioQueue.getInstance() != null) AudioQueue.getInstance().stop();
			
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * stop recording audio
	 * @param createWave create wav file
	 */
	public void stopRecording(boolean createWave) {
		// With no active recorder only the WAV and temp-file handling and the end broadcast run.
		if (null != recorder) {
			if (null != timer) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			// Clearing the flag ends the worker loop at its next check. The worker is joined
			// before the recorder is released and before the WAV copy reads its temp file.
			isRecording = false;
			
			recorder.stop();
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
		
		// The WAV copy must come before deleteTempFile, which removes its source.
		if (createWave) copyWaveFile(getTempFilename(), getFilename());
		deleteTempFile();
		
		// message
		final Intent intent = new Intent("hci-event-name");						

		intent.putExtra("message", "This is finished recording!");
		intent.putExtra("result", Define.END_RECORD_STATUS);
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcastSync(intent);
	}
	
	/**
	 * delete temporary file
	 */
	private void deleteTempFile() {
		File file = new File(getTempFilename());
		
		file.delete();
	}
	
	/**
	 * copy wave file from raw file
	 * @param inFileName input PCM file
	 * @param outFileName output wave file
	 */
	private void copyWaveFile(String inFileName, String outFileName) {
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = RECORDER_SAMPLERATE;
		int channels = 1;
		// 16 bits * 16000 Hz * 1 channel / 8 = 32000 bytes per second.
		long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;
		
		byte[] data = new byte[bufferSize];
		
		try {
			FileInputStream in = new FileInputStream(inFileName);
			FileOutputStream out = new FileOutputStream(outFileName);
			totalAudioLen = in.getChannel().size();
			// RIFF size counts everything after its own 8 bytes: 44-byte header minus 8 is 36, so
			// 9600 bytes of PCM give 9636.
			totalDataLen = totalAudioLen + 36; 
			
			AppLog.logString("File size: " + totalDataLen);
			
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			// Only the bytes each read gives are copied, so the data matches the header's length.
			int read;
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
			
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * write wave file header to saving wave data
	 * @param out output stream
	 * @param totalAudioLen total audio length
	 * @param totalDataLen total data length
	 * @param longSampleRate sample rate
	 * @param channels channels
	 * @param byteRate byte rate
	 * @throws IOException
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
			 					long longSampleRate, int channels, long byteRate) throws IOException {
		// Canonical 44-byte WAV header; multi-byte fields are little-endian, low byte first.
		byte[] header = new byte[44];
		
		header [ 0 ] = 'R' ;          // RIFF/WAVE header
		header [ 1 ] = 'I' ;
		header [ 2 ] = 'F' ;
		header [ 3 ] = 'F' ;
		// Only the low 32 bits are stored, so lengths above 4 GiB wrap.
		header [ 4 ] = ( byte )( totalDataLen & 0xff);
		header [ 5 ] = ( byte )((totalDataLen >> 8 ) & 0xff);
		header [ 6 ] = ( byte )((totalDataLen >> 16 ) & 0xff) ;
		header [ 7 ] = ( byte )((totalDataLen >> 24 ) & 0xff) ;
		header [ 8 ] = 'W';
		header [ 9 ] = 'A';
		header [ 10 ] = 'V';
		header [ 11 ] = 'E';
		header [ 12 ] = 'f' ;              // 'fmt ' chunk
		header [ 13 ] = 'm' ;
		header [ 14 ] = 't' ;
		header [ 15 ] = ' ' ;
		header [ 16 ] = 16 ;               // 4 bytes: size of 'fmt' chunk
		header [ 17 ] = 0 ;
		header [ 18 ] = 0 ;
		header [ 19 ] = 0 ;
		header [ 20 ] = 1 ;               // format = 1
		header [ 21 ] = 0 ;
		header [ 22 ] = ( byte ) channels;
		header [ 23 ] = 0 ;
		header [ 24 ] = ( byte )( longSampleRate & 0xff);
		header [ 25 ] = ( byte )((longSampleRate >> 8 ) & 0xff);
		header [ 26 ] = ( byte )((longSampleRate >> 16 ) & 0xff);
		header [ 27 ] = ( byte )((longSampleRate >> 24 ) & 0xff); 		
		header [ 28 ] = ( byte )( byteRate & 0xff);
		header [ 29 ] = ( byte )((byteRate >> 8 ) & 0xff);
		header [ 30 ] = ( byte )((byteRate >> 16 ) & 0xff);
		header [ 31 ] = ( byte )((byteRate >> 24 ) & 0xff) ;
		header [ 32 ] = ( byte )(channels * RECORDER_BPP / 8);             // block align
		header [ 33 ] = 0 ;
		header [ 34 ] = RECORDER_BPP ;         // bits per sample
		header [ 35 ] = 0 ;		
		header [ 36 ] = 'd' ;
		header [ 37 ] = 'a' ;
		header [ 38 ] = 't' ;
		header [ 39 ] = 'a' ;		
		header [ 40 ] = ( byte )( totalAudioLen & 0xff);
		header [ 41 ] = ( byte )((totalAudioLen >> 8 ) & 0xff);
		header [ 42 ] = ( byte )((totalAudioLen >> 16 ) & 0xff);
		header [ 43 ] = ( byte )((totalAudioLen >> 24 ) & 0xff);		
		
		out.write(header, 0, 44);
	}
	
	/**
	 * test function for recording audio
	 * @param start start recording status
	 */
	private void onRecord(boolean start) {
		// Test helper: starts with the 5000 ms minimum timeout and saves a WAV on stop.
		if (start) {
			startRecording(5000);			
		} else {
			stopRecording(true);
		}
	}
	
	/**
	 * Test button; the first click starts recording and each click flips between start and stop.
	 */
	class RecordButton extends Button {
		   boolean mStartRecording = true;

		   OnClickListener clicker = new OnClickListener() {
		     public void onClick(View v) {
		         onRecord(mStartRecording);
		         if (mStartRecording) {
		           setText("Stop recording");
		         } else {
		           setText("Start recording");
		         }
		         mStartRecording = !mStartRecording;
		     }
		   };
		   
		   public RecordButton(Context ctx) {
		     super(ctx);
		     setText("Start recording");
		     setOnClickListener(clicker);
		   }
	}

	
	/**
	 * test function for recording audio
	 */
	public void AudioRecordTest() {
		LinearLayout ll = new LinearLayout(AudioUtil.getDelegate());
		RecordButton mRecordButton = new RecordButton(AudioUtil.getDelegate());
		ll.addView(mRecordButton,
			      new LinearLayout.LayoutParams(
			          ViewGroup.LayoutParams.WRAP_CONTENT,
			          ViewGroup.LayoutParams.WRAP_CONTENT,
			          0));
		((Activity) AudioUtil.getDelegate()).setContentView(ll);
	}
}
