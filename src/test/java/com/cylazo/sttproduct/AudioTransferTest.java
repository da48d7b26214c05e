/*
 * Tests AudioTransfer's connection and reply handling by collecting the "result" extra of every
 * "hci-event-name" broadcast. The shared singleton is saved before each test. It is restored
 * afterwards with its queue observer registered again, because tests destroy it or create extra
 * instances that register themselves as slots. eventsAfterAWhile polls up to 100 times, 20 ms
 * apart, idling the main looper each time until a broadcast arrives.
 */
package com.cylazo.sttproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testsupport.ConnectedRobots;

/** The socket side of recognition: connecting, replies from the server and the singleton's end. */
@RunWith(RobolectricTestRunner.class)
public class AudioTransferTest {
	private final List<Integer> events = new ArrayList<Integer>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			events.add(intent.getIntExtra("result", 0));
		}
	};
	private AudioTransfer shared;

	@Before
	public void listen() {
		AudioUtil.setDelegate(RuntimeEnvironment.getApplication());
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).registerReceiver(receiver, new IntentFilter("hci-event-name"));
		shared = AudioTransfer.getInstance();
	}

	/** The app's recognition keeps the first instance, so destroyed ones give way to it again. */
	@After
	public void restoreSharedInstance() {
		LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).unregisterReceiver(receiver);
		// Drops every AudioTransfer slot, including the ones the test created, before the saved
		// instance is put back.
		IFrontendSignal.slots.removeIf(slot -> slot instanceof AudioTransfer);
		// Sets the private static field by reflection, so getInstance returns the saved instance
		// again.
		ReflectionHelpers.setStaticField(AudioTransfer.class, "uniqueInstance", shared);
		AudioQueue.getInstance().registerObserver(shared);
	}

	private List<Integer> eventsAfterAWhile() throws InterruptedException {
		for (int i = 0; i < 100 && events.isEmpty(); i++) {
			Thread.sleep(20);
			ConnectedRobots.idle();
		}
		return events;
	}

	@Test
	public void aPortThatIsNoNumberIsReportedAsAFailedConnect() throws Exception {
		// "speech" is no port number, and this must come out as exactly one CANT_CONNECT_STATUS
		// broadcast.
		new AudioTransfer().Connects("127.0.0.1", "speech");
		assertEquals(List.of(Define.CANT_CONNECT_STATUS), eventsAfterAWhile());
	}

	@Test
	public void aShortResultReplyWithoutTheTagIsAFailedRecognition() throws Exception {
		AudioTransfer transfer = new AudioTransfer();
		transfer.setTag("RESULT");
		String body = "RECOG_FAIL";
		// The reply is a six-digit field, R, a space-padded ten-digit body length and the body;
		// since the body is not the RESULT tag, one FAIL_RECOG_STATUS must follow.
		transfer.parser(String.format("%06d R %10d %s", 1, body.length(), body).getBytes());
		assertEquals(List.of(Define.FAIL_RECOG_STATUS), eventsAfterAWhile());
	}

	@Test
	public void destroyClosesAnOpenConnection() throws Exception {
		// Port 0 lets the system pick a free loopback port, and the backlog is one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AudioTransfer transfer = new AudioTransfer();
			transfer.Connects("127.0.0.1", Integer.toString(server.getLocalPort()));
			Socket connection = server.accept();
			connection.setSoTimeout(5000);
			InputStream in = connection.getInputStream();
			Thread.sleep(300);
			transfer.destroy();
			// Reaching -1 needs destroy to have closed the socket; otherwise the 5-second read
			// timeout throws and fails the test.
			while (in.read() != -1) {
				// the channel-open request, then the end of the stream
			}
		}
	}

	@Test
	public void getInstanceAfterDestroyGivesAnInstanceThatHearsTheQueue() {
		shared.destroy();
		AudioTransfer next = AudioTransfer.getInstance();
		assertNotSame(shared, next);
		assertTrue(IFrontendSignal.slots.contains(next));
	}
}
