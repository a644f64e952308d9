/*
 * Receives the two result broadcasts of SetRingtoneService, success and error, for Podcast723,
 * which registers it in onStart and unregisters it in onStop. Both actions are matched, but no
 * branch does anything and the stored activity reference is never read.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    private final Podcast723 podcast;

    public SetRingtoneReceiver(Podcast723 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ringtone results are received but need no handling here
        if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
