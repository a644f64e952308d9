/*
 * Receiver that Podcast379 registers in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts and unregisters in onStop; it keeps the activity that created it.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast379$SetRingtoneReceiver
extends BroadcastReceiver
{
  final Podcast379 podcast;

  public Podcast379$SetRingtoneReceiver(Podcast379 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action);
    }
  }
}
