/*
 * Matches the ringtone service's set and error broadcasts for the activity it holds; the activity
 * registers it in onStart and unregisters it in onStop, and neither action changes anything here.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast380$SetRingtoneReceiver extends BroadcastReceiver {
    private final Podcast380 podcast;

    public Podcast380$SetRingtoneReceiver(Podcast380 podcast) {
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
