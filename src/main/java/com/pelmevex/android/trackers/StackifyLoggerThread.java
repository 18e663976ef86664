/*
 * A single background consumer sends queued log strings to SMBlog.sendToStackify in arrival order,
 * using a bounded queue of 100 and a sentinel string that stops the loop.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.workflow.SMBlog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class StackifyLoggerThread extends Thread {
	private BlockingQueue<String> itemsToLog = new ArrayBlockingQueue<String>(
			BLOCKING_QUEUE_SIZE);
	private static final String SHUTDOWN_REQ = "SHUTDOWN";
	private static StackifyLoggerThread instance = new StackifyLoggerThread();
	private volatile boolean loggerTerminated;
	private volatile boolean shuttingDown;
	static final int BLOCKING_QUEUE_SIZE = 100;

	StackifyLoggerThread() {
	}

	public static StackifyLoggerThread getLogger() {
		return instance;
	}

	@Override
	public void run() {
		try {
			while (true) {
				String item = itemsToLog.take();
				// A reference comparison works because shutDown enqueues this same constant
				// object; a caller passing an equal but distinct string is sent as a log line.
				if (item == SHUTDOWN_REQ) {
					return;
				}
				SMBlog.sendToStackify(item);
			}
		} catch (InterruptedException e) {
			// Ignore this case.
		} finally {
			loggerTerminated = true;
		}
	}

	public synchronized void log(String item) {
		if (shuttingDown || loggerTerminated) {

			return;
		}
		// When 100 items are already waiting, the new item is dropped instead of blocking the
		// caller.
		if (itemsToLog.size() < BLOCKING_QUEUE_SIZE) {
			try {
				itemsToLog.put(item);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException("Unexpected interruption");
			}
		}
	}

	public void shutDown() throws InterruptedException {
		shuttingDown = true;
		itemsToLog.put(SHUTDOWN_REQ);
	}
}
