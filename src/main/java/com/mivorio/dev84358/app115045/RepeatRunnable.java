/*
 * Runs the task's action, then reposts the task's repeater, this same runnable, after the
 * interval.
 */
package com.mivorio.dev84358.app115045;

final class RepeatRunnable implements Runnable {
	final RepeatingTask task;

	RepeatRunnable(RepeatingTask repeatingtask) {
		super();
		task = repeatingtask;
	}

	@Override
	public final void run() {
		if (task.action != null) {
			task.action.run();
			task.handler.postDelayed(task.repeater, task.intervalMillis);
		}
	}
}
