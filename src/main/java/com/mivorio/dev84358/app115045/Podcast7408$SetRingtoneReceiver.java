/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity;
 * onStart registers it and onStop unregisters it with the other receivers, and neither branch
 * changes the screen.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7408$SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast7408 podcast;

		public Podcast7408$SetRingtoneReceiver(Podcast7408 audioListActivity) {
			super();
			podcast = audioListActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do for this broadcast
			}
			else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do for this broadcast
			}
		}
	}
