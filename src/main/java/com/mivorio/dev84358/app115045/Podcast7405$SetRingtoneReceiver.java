/*
 * Listens, for the podcast list screen, for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; the screen registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7405$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast7405 activity;

    public Podcast7405$SetRingtoneReceiver(Podcast7405 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action);
        }
    }
}
