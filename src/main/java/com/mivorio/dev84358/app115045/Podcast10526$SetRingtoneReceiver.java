/*
 * Accepts the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the activity while it
 * is started, and takes no action on either of them.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10526$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The activity passed in at construction; onReceive does not use it.
	 */
	final Podcast10526 activity;

	public Podcast10526$SetRingtoneReceiver(Podcast10526 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do here
		} else if("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do here
		}
	}
}
