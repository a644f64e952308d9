/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the Podcast377 activity,
 * which registers it in onStart and unregisters it in onStop. Both actions are accepted, and no
 * branch changes any state.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast377$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast377 podcast;

    public Podcast377$SetRingtoneReceiver(Podcast377 podcast)
    {
        super();
        
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }
}
