/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the
 * Podcast7411 activity, which creates and registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7411$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast7411 activity;
    
    public Podcast7411$SetRingtoneReceiver(final Podcast7411 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent i) {
        String intentAction = i.getAction();
        if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            
        } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(intentAction)) {
            
        }
    }
}
