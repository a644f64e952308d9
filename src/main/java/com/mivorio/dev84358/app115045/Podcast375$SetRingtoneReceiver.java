/*
 * Listens on behalf of the list activity, which registers it in onStart and unregisters it in
 * onStop, for the two broadcasts the ringtone service sends when a tone is set or setting it
 * fails.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast375$SetRingtoneReceiver extends BroadcastReceiver {
  final Podcast375 activity;

  public Podcast375$SetRingtoneReceiver(Podcast375 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    // Both broadcasts are received but not acted upon
    if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
