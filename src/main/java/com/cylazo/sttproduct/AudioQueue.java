/*
 * Hands recorded PCM frames to one long-lived worker thread, which encodes them with a Vocoder and
 * passes each encoded frame to the registered slots under the tag "DATA". The recording side calls
 * put through a SynchronousQueue, so each put waits until the worker takes the frame. start opens
 * a session by clearing noMore. stop sets noMore and sends a one-byte marker that ends the
 * worker's inner loop; the worker then destroys the encoder, creates a fresh one and waits for the
 * next session. getInstance creates the single instance and its thread, and destroy interrupts
 * that thread and drops the instance.
 */
package com.cylazo.sttproduct;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;

public class AudioQueue implements IFrontendSignal, Runnable {

    private static AudioQueue uniqueInstance = null;
    /**
     * These frame counters feed log lines only and are reset when a session ends.
     */
    private volatile long frameCnt = 0;
    private volatile long inputCnt = 0;

    /**
     * The worker sets this to leave its inner loop when a session ends, then clears it for the
     * next session.
     */
    private volatile boolean isStop = false;
    /**
     * Set by stop and cleared by start; while it is set, put refuses frames and the worker
     * discards any it takes.
     */
    private volatile boolean noMore = false;		
    
    private Thread th = null;
    private boolean DEBUG = false;

    /**
     * Has no capacity, so put blocks until the worker's take receives the frame.
     */
    private BlockingQueue<byte[]> queue = new SynchronousQueue<byte[]>();

    private Vocoder vocoder;
    
    private AudioQueue() {
        isStop = false;
        vocoder = new Vocoder();
    }

    /**
     * Returns the shared instance, starting its worker thread on first use.
     *
     * @return the shared AudioQueue
     */
    public static synchronized AudioQueue getInstance() {
        if (null == uniqueInstance) {
            uniqueInstance = new AudioQueue();
            uniqueInstance.th = new Thread(uniqueInstance);
            uniqueInstance.th.start();
        }
        return uniqueInstance;
    }
    
    /**
     * Frames shorter than 9600 bytes are dropped without notice. The frame is copied so the caller
     * may reuse recordData, which must hold at least length bytes; the call blocks until the
     * worker takes the copy.
     */
    public void put(byte[] recordData, int length) {
    	if (noMore) return;
        if (length >= 9600) {
        	try {
        		byte[] audio = new byte[length];
        		System.arraycopy(recordData, 0, audio, 0, audio.length);
        		queue.put(audio);
        		AppLog.logString("AudioQueue put byte size: " + length + "["+(inputCnt++)+"]");
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * On a SynchronousQueue, poll returns a frame only while a put is blocked handing one over, so
     * this loop releases waiting producers and discards their frames.
     */
    public void start() throws InterruptedException {
    	noMore = false;		
    	while(queue.poll()!=null) {
    	    // drain pending frames
    	}
    }
    
    /**
     * noMore is set before the marker is queued so that frames the worker takes from here on are
     * discarded. The put blocks until the worker takes the marker. The marker's value is never
     * examined; it passes because its length of 1 fails the worker's length check.
     */
    public void stop() {
    	byte[] fin = new byte[1];
        fin[0] = 127;
        noMore = true;
    	try {
			queue.put(fin);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    public synchronized void destroy() {
        if (th != null && th.isAlive()) {
            th.interrupt();
        }
        // The next getInstance() makes a new queue with a live worker; observers are shared.
        uniqueInstance = null;
    }

    public void run() {
        AppLog.logString("AudioQueue Thread priority: " + Thread.currentThread().getPriority());

        try {

            // Each pass of this outer loop is one session with its own encoder; the loop ends when
            // destroy interrupts the thread, since take and sleep then throw.
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(5);

                vocoder.Vocoder_create_encoder();
                
                FileOutputStream fos = null;
                FileOutputStream pre = null;
                if (DEBUG) {
                    String filepath = Environment.getExternalStorageDirectory().getPath();
                    File preF = new File(filepath, "AudioRecorder/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis())) + ".pre");
                    pre = new FileOutputStream(preF);
                    File file = new File(filepath, "AudioRecorder/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis())) + ".spx");
                    fos = new FileOutputStream(file);
                }

                while (!isStop) {
                    byte[] bytes = queue.take();
                    // Skips the one-byte marker and any frame taken after stop.
                    if (bytes != null && bytes.length > 1 && !noMore) {                    	
                        AppLog.logString("AudioQueue take count: " + (frameCnt++) + "["+bytes.length+" bytes]");
                        // Decodes little-endian 16-bit samples: a 9600-byte frame gives 4800
                        // shorts, and an odd trailing byte is ignored.
                        short[] inData = new short[bytes.length / 2];
                        java.nio.ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(inData);
						try {
                            if (DEBUG) pre.write(bytes);
                            byte[] outData = vocoder.Vocoder_process_encoder(inData);
                            AppLog.logString("AudioQueue take Vocoder output: " + outData.length);
                            if (outData != null) {
                            	// Slots receive the encoder output on this worker thread.
                            	notifyObserver("DATA", outData, outData.length);
                                AppLog.logString("AudioQueue take Vocoder output: " + outData.length);
                                if (DEBUG) fos.write(outData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Ends the session once stop has run, even when the item just taken was a real
                    // frame.
                    if (noMore) {                    	
                    	AppLog.logString("AudioQueue take: null or 1 byte fin");
                    	frameCnt = 0;
                		inputCnt = 0;
                        isStop = true;
                        queue.clear();
                        while(queue.poll()!=null) {
                    	    // drain pending frames
                    	}
                        break;
                    }

                    Thread.sleep(1);
                }

                if (DEBUG) {
                    fos.close();
                        /* done with writing the encoded audio */
                    pre.close();
                }
                vocoder.Vocoder_destroy_encoder();
                
                // Cleared so the next outer pass can run a new session.
                isStop = false;                
            }
        } catch (InterruptedException e) {
        	// An interrupt or any other exception ends the thread, and the encoder is destroyed on
        	// these paths too.
        	vocoder.Vocoder_destroy_encoder();
            e.printStackTrace();
        } catch (Exception e) {
        	vocoder.Vocoder_destroy_encoder();
            e.printStackTrace();
        } finally {
            AppLog.logString("AudioQueue Thread finished");
        }
    }

    @Override
    public void registerObserver(IBackendSlot ob) {
        slots.add(ob);
    }

    @Override
    public void removeObserver(IBackendSlot ob) {
        // Removes the first matching registration only; an unregistered slot is ignored.
        int index = slots.indexOf(ob);
        if (index >= 0) {
            slots.remove(index);
        }
    }

    @Override
    public void notifyObserver(String tag, byte[] data, long size) {
        IBackendSlot slot;
        // Calls the slots in registration order on the calling thread, which for encoded audio is
        // the worker.
        for (int i = 0; i < slots.size(); i++) {
            slot = slots.get(i);
            slot.update(tag, data, size);
        }
    }

}
