/*
 * A static counter shared by the whole process, which starts again at 1 in each new process.
 */
package com.ixlerel.dev6618.app54804;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new request code for each PendingIntent, so that no two share their extras.
 */
public final class RequestCodeSource {

	private static final AtomicInteger next = new AtomicInteger(1);

	private RequestCodeSource() {
	}

	public static int next() {
		// The increment is atomic, so concurrent callers never get the same code until the int
		// wraps.
		return next.getAndIncrement();
	}
}
