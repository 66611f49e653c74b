package com.mivorio.dev137436.app458906;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval milliseconds on the main thread while running is set. The owner
 * starts it by posting runnable on handler (and setting running), and stops it by removing
 * runnable and clearing running; runnable posts itself again after each run while running.
 */
public class BlinkTimer {
	final Handler handler = new Handler(Looper.getMainLooper());
	final long interval = 500L;
	boolean running;
	final Runnable runnable;

	public BlinkTimer(final Runnable task) {
		runnable = new Runnable() {
			@Override
			public void run() {
				task.run();
				// Checked after the task runs, so a stop made inside the task or before this run
				// ends the cycle without another post.
				if (running)
					handler.postDelayed(this, interval);
			}
		};
	}
}
