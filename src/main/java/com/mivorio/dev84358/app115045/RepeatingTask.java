/*
 * Repeats an action on a Handler every intervalMillis, 500 by default. start posts the repeater
 * once, the repeater reschedules itself after each run, and stop removes pending posts.
 */
package com.mivorio.dev84358.app115045;

import android.os.Handler;

public final class RepeatingTask
{

	public RepeatingTask(Runnable runnable)
	{
		running = false;
		intervalMillis = 500;
		if(runnable != null)
		{
			action = runnable;
			repeater = new RepeatRunnable(this);
		}
		// new Handler() binds to the constructing thread's Looper, so the action runs on that
		// thread.
		handler = new Handler();
	}

	public final void start()
	{
		if(!running)
		{
			handler.postDelayed(repeater, intervalMillis);
			running = true;
		}
	}

	public final void stop()
	{
		handler.removeCallbacks(repeater);
		running = false;
	}

	Runnable action;
	Runnable repeater;
	Handler handler;
	int intervalMillis;
	private boolean running;
}
