/*
 * Tests ScheduledTaskManager with a task created on a HandlerThread. The tests check that its runs
 * land on that thread, keep to their interval, stop when cancelled, drop ticks already queued, and
 * follow resetTimeInterval. onExecute records the elapsed time and the calling thread under one
 * lock, because the test thread reads them while the task thread writes. onTaskThread serves both
 * to run code on the task thread and as a barrier: an empty runnable returns only after every
 * message queued before it has been handled. tearDown cancels the task and quits the thread.
 */
package com.obbenex.smartrobot.sdk.scheduledtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tasks live on a thread of their own, where the timer's messages reach them as on a device. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTaskManagerTest {

	private final HandlerThread thread = new HandlerThread("task thread");
	private final List<Long> elapsedTimes = new ArrayList<Long>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private ScheduledTask task;

	/**
	 * A HandlerThread can be started only once, so each test calls this exactly once. The task is
	 * built inside onTaskThread, so it is created on that thread.
	 */
	private void createTask() throws Exception {
		thread.start();
		onTaskThread(new Runnable() {
			@Override
			public void run() {
				task = new ScheduledTask() {
					@Override
					public void onExecute(long elapsedTimeInMilliSeconds) {
						// The same lock guards both lists and runs(), so a count never falls
						// between the two adds.
						synchronized (elapsedTimes) {
							elapsedTimes.add(elapsedTimeInMilliSeconds);
							threads.add(Thread.currentThread());
						}
					}
				};
			}
		});
	}

	/** Runs on the task's thread and waits until that thread has handled everything before. */
	private void onTaskThread(final Runnable runnable) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(thread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				done.countDown();
			}
		});
		// If the thread is blocked for five seconds, the test fails instead of hanging.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private int runs() {
		synchronized (elapsedTimes) {
			return elapsedTimes.size();
		}
	}

	@After
	public void tearDown() {
		if (task != null) {
			ScheduledTaskManager.cancelScheduledTask(task);
		}
		thread.quit();
	}

	@Test
	public void taskRunsOnItsThreadAtItsIntervalUntilCancelled() throws Exception {
		createTask();
		long start = System.currentTimeMillis();
		ScheduledTaskManager.scheduleRegularTask(task, 100);
		Thread.sleep(1000);
		ScheduledTaskManager.cancelScheduledTask(task);
		// The empty runnable drains any tick queued before the cancel, so the counts below are
		// final.
		onTaskThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		long span = System.currentTimeMillis() - start;
		int runs = runs();
		// 1000 ms at 100 ms gives about ten runs. The bounds allow for a slow machine and one tick
		// at the boundary.
		assertTrue("runs: " + runs, runs >= 4 && runs <= 11);
		// The first run measures from the scheduling; the timer keeps at least 100 ms between
		// runs, so the elapsed times add up to at least that much.
		assertTrue("elapsed: " + elapsedTimes, elapsedTimes.get(0) < 100);
		long sum = 0;
		for (long elapsed : elapsedTimes) {
			assertTrue("elapsed: " + elapsedTimes, elapsed >= 0);
			sum += elapsed;
		}
		// Every run after the first comes at least 100 ms after the one before. For 10 runs the
		// sum is therefore at least 900 - 5 = 895 ms, and it cannot exceed the wall time measured
		// from before scheduling.
		assertTrue("elapsed: " + elapsedTimes, sum >= (runs - 1) * 100 - 5 && sum <= span);
		for (Thread t : threads) {
			assertSame(thread, t);
		}
		// Waiting three more intervals with an unchanged count shows that no run comes after the
		// cancel.
		Thread.sleep(300);
		assertEquals(runs, runs());
	}

	@Test
	public void ticksPostedBeforeTheCancelDoNotRunOnceTheLooperIsFree() throws Exception {
		createTask();
		// This runnable blocks the looper, so for 200 ms the 20 ms ticks can only queue up. After
		// the release, none of them may reach onExecute, because the cancel came first.
		final CountDownLatch release = new CountDownLatch(1);
		new Handler(thread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		ScheduledTaskManager.scheduleRegularTask(task, 20);
		Thread.sleep(200);
		ScheduledTaskManager.cancelScheduledTask(task);
		release.countDown();
		onTaskThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		assertEquals(0, runs());
	}

	@Test
	public void resetTimeIntervalRestartsAnEnabledTaskAndOnlyStoresADisabledOne() throws Exception {
		createTask();
		// The task was never scheduled, so the reset only stores 40 ms: there are no runs, but the
		// interval field changes.
		ScheduledTaskManager.resetTimeInterval(task, 40);
		Thread.sleep(300);
		assertEquals(0, runs());
		assertEquals(40, task.intervalTime);

		// With 5000 ms, exactly one run comes within 300 ms, which shows the first run follows the
		// scheduling almost at once. Resetting to 50 ms then restarts the enabled task at the new
		// rate.
		ScheduledTaskManager.scheduleRegularTask(task, 5000);
		Thread.sleep(300);
		assertEquals(1, runs());
		ScheduledTaskManager.resetTimeInterval(task, 50);
		Thread.sleep(500);
		assertTrue("runs: " + runs(), runs() >= 4);
	}
}
