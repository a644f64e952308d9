/*
 * Receives the ringtone service's result broadcasts for the activity; the success and error
 * actions are both matched here and change nothing on screen.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10527$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Kept from the constructor; the activity registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Podcast10527 activity;

    public Podcast10527$SetRingtoneReceiver(Podcast10527 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown once the ringtone is set.
        }
        else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
            // Errors are ignored here.
        }
    }
}
