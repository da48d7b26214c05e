/*
 * Streams recorded audio to a server over a naga NIOSocket through one shared instance.
 * getInstance registers it as an AudioQueue observer, and update passes each chunk to
 * request_send_data, while Writes puts bytes on the socket's write queue. Connects opens the
 * socket in a background ConnectionThread, which then starts a worker thread running run(). That
 * thread listens on the socket, starts AudioQueue once the connection opens, and reports a failed
 * or broken connection. isStop and isCon are volatile because the worker and the calling threads
 * both use them.
 */
package com.cylazo.sttproduct;

import android.os.AsyncTask;

import java.io.IOException;

import naga.NIOService;
import naga.NIOSocket;
import naga.SocketObserver;

public class AudioTransfer extends AudioPacketizer implements IBackendSlot, Runnable {
	public String host = null;
	public String port = null;

	private static AudioTransfer uniqueInstance = null;
	private NIOService service = null;
	private NIOSocket socket = null;
	/**
	 * Set by connectionBroken to end the select loop, and reset in run's finally so the next
	 * worker loops again.
	 */
	private volatile boolean isStop = false;	
	private Thread th = null;	
	/**
	 * Stays false until connectionOpened runs, so connectionBroken can tell a failed connect from
	 * a dropped one.
	 */
	private volatile boolean isCon = false;
	private boolean DEBUG = false;	
	
	/**
	 * constructor
	 */
	public AudioTransfer() {
		isStop = false;
		
		try {
			service = new NIOService();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * get single instance 
	 * @return singleton instance
	 */
	public synchronized static AudioTransfer getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new AudioTransfer();
			AudioQueue.getInstance().registerObserver(uniqueInstance);
		}
		
		return uniqueInstance;
	}	
	
	/**
	 * destroy single instance 
	 */
	public synchronized void destroy() {
		if (th != null && th.isAlive()) {
			th.interrupt();
		}		
		AudioQueue.getInstance().removeObserver(uniqueInstance);
		// The next getInstance() makes a new instance, registered with the queue again.
		uniqueInstance = null;
	}
	
	@Override
	public void update(String tag, byte[] data, long readSize) {
		request_send_data(tag, data, readSize);	
	}

	@Override
	public void Writes(String tag, byte[] data, long length) {
		// Before the socket exists or once it is closed, the data is dropped without any log.
		if (socket != null && socket.isOpen()) {
			boolean result = socket.write(data, setTag(tag));
			// A false result means the packet was not queued; it is not retried, only logged when
			// DEBUG is true.
			if (!result)
			{
				if (true == DEBUG)
				{
					AppLog.logString("AudioTransfer[WARN]: socket write queue full");
				}
			}
			else
			{
				if (true == DEBUG)
				{
					AppLog.logString("AudioTransfer: sent to socket queue["+length+"]");
				}
			}
		}
	}
	
	@Override
	public void Ready(Object... param) {
		int paramMAx = param.length;
		
		// Arguments are read as key/value pairs, so Ready("a", 1, "b", 2) calls setParameter
		// twice; callers must pass an even count.
		for (int i=0; i < paramMAx; i += 2) {
			setParameter(param[i], param[i+1]);		
		}
	}
	
	@Override
	public void Connects(String ip, String port) {
		// Reset so that a break before this attempt opens is reported as a failed connect.
		isCon = false;
		host = ip;
		this.port = port;		
		
		// The socket is opened off the calling thread, with this instance passed as arg[0].
		new ConnectionThread().execute(this, null, null);
	}
	
	@Override
	public void Disconnects() {
		if (socket != null && socket.isOpen()) {
			socket.close();
		}
	}

	@Override
	public void run() {
		try {
			// Until a socket is assigned, the loop sleeps 1 ms, logs and checks again; an
			// interrupt during the sleep lands in the InterruptedException handler.
			while (!Thread.currentThread().isInterrupted()) {
				Thread.sleep(1);
				if (null != socket) {
					AppLog.logString("AudioTransfer: start to socket handler");
					socket.listen(new SocketObserver() {
						public void connectionOpened(NIOSocket nioSocket) {
							AppLog.logString("AudioTransfer: Connection success...");
							isCon = true;
							try {
								// AudioQueue is started only once the connection is open.
								AudioQueue.getInstance().start();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							request_channel_open();
						}
						public void packetSent(NIOSocket socket, Object tag) {
							AppLog.logString("AudioTransfer: Packet sent: " + tag);
						}
						public void packetReceived(NIOSocket socket, byte[] packet) {
							AppLog.logString("AudioTransfer: Packet received " + packet.length);
							try {
								parser(packet);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
						public void connectionBroken(NIOSocket nioSocket, Exception exception) {
							isStop = true;
							// isCon is still false only when connectionOpened never ran, so the
							// connect itself failed.
							if (!isCon) {
								AppLog.logString("AudioTransfer: Connection failed.");
								failed_channel_open();
							} else {
								AppLog.logString("AudioTransfer: Connection broken.");
								AudioQueue.getInstance().stop();
								broken_channel_open();
							}
						}
					});
					
					while (!isStop) {
						// Socket callbacks run on this thread inside selectBlocking until
						// connectionBroken sets isStop. An interrupt from destroy() closes the
						// socket; the next select runs the close, which calls connectionBroken.
						if (Thread.interrupted()) {
							Disconnects();
						}
						service.selectBlocking();
					}
					// Leaves the outer loop, so each worker thread serves one socket; a new
					// Connects starts a new thread.
					break;
				} else {
					AppLog.logString("AudioTransfer: not allocation socket handle");
				}
			}
		} catch (InterruptedException e) { 	
			e.printStackTrace();
			Disconnects();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppLog.logString("AudioTransfer Thread finished");			
			isStop = false;
		}
	}
	
	/**
	 * Opens the socket on a background thread, stores it in the outer instance, and starts the
	 * worker; on any failure no worker starts.
	 */
	private class ConnectionThread extends AsyncTask<AudioTransfer, Void, Void> {
		@Override
		protected Void doInBackground(AudioTransfer... arg) {
			AudioTransfer at = arg[0];
			
			try {
				// A non-numeric port throws NumberFormatException and an unknown host IOException:
				// either is broadcast as a failed connect, and no thread starts.
				socket = service.openSocket(at.host, Integer.parseInt(at.port));
				// The thread is kept in th so destroy can interrupt it.
				at.th = new Thread(at);
				at.th.start();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				at.failed_channel_open();
			} catch (IOException e) {
				e.printStackTrace();
				at.failed_channel_open();
			}
			return null;
		}
	}
}
