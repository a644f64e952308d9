/*
 * Receives the ringtone service's result broadcasts for Podcast376 while the activity is started.
 * It accepts both the success action and the error action, and neither one changes anything on
 * screen.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast376$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast376 activity;
	
	public Podcast376$SetRingtoneReceiver(Podcast376 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
        }			
    }
}
