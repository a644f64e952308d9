/*
 * Matches the two broadcasts of SetRingtoneService, success and error, which the activity
 * registers it for between onStart and onStop; neither branch changes any state or shows anything.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7407$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast7407 podcast;

	public Podcast7407$SetRingtoneReceiver(Podcast7407 paramPodcast) {
		this.podcast = paramPodcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
