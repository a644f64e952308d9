/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the list activity is
 * started. It holds that activity, and matching either action runs no further code.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7404$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast7404 podcast;

	public Podcast7404$SetRingtoneReceiver(Podcast7404 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
