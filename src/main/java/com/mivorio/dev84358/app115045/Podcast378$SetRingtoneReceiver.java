/*
 * Receives the two ringtone-service result broadcasts that onStart registers; onReceive only reads
 * the action and compares it, so neither result changes the activity.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast378$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Podcast378 activity;
  
  public Podcast378$SetRingtoneReceiver(Podcast378 activity)
  {
    this.activity = activity;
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
