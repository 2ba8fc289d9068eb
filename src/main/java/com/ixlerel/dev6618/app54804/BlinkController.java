/*
 * Posts the tick to the main looper, where it runs the toggle at once and then reposts itself
 * every 500 ms; stop clears the flag and removes the pending tick, which ends the chain.
 */
package com.ixlerel.dev6618.app54804;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a toggle twice a second while started: the player screens blink the time of a paused track.
 */
public class BlinkController {

	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable toggle;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			toggle.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public BlinkController(Runnable toggle) {
		this.toggle = toggle;
	}

	public void start() {
		// The running guard stops a second start from posting another chain of ticks, which would
		// double the blink rate.
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
