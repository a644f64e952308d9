/*
 * Reacts to the cache service's broadcasts for the activity it was built with, and reads and
 * writes that activity's package-level fields directly. A status change redraws the list rows. A
 * DELETED notice for a URI in the current playlist shows a toast. A LOADED notice for the cache
 * state file restarts the activity's cache-state task and redraws the rows, and an ERROR shows its
 * message. DOWNLOADED and ALREADY_IN_CACHE share one branch that can start the fetched track and
 * bind the audio service. The activity registers the receiver in onStart and unregisters it in
 * onStop, so it runs only while the activity is started.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast378$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The activity whose playlist, services, cache-state task and list adapter the branches below
   * read or replace.
   */
  final Podcast378 activity;
  
  public Podcast378$AudioCacheServiceReceiver(Podcast378 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ((!"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)) && (!"com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
    {
      // Only a deleted file that belongs to the playlist on screen is reported; a URI the playlist
      // lacks, or a null playlist, gives no toast.
      if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action))
      {
        String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && (this.activity.playlist != null) && (this.activity.playlist.indexOfUri(uri) != -1)) {
          Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
        // Other LOADED broadcasts are ignored, so only the cache state file named here restarts
        // the task.
        if ((filename != null) && (filename.equals("Podcast378_cache.dat")))
        {
          // Any earlier task is cancelled before the field is replaced, so at most one task
          // started here stays referenced; onStop cancels and clears the same field.
          if (this.activity.cacheLoadTask != null) {
            this.activity.cacheLoadTask.cancel(true);
          }
          this.activity.cacheLoadTask = new CacheStateTask(this.activity);
          if (this.activity.cacheLoadTask != null) {
            this.activity.cacheLoadTask.execute(new Void[0]);
          }
          BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      else if ((!"com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) && ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)))
      {
        // CANCELLED ends up here with no action, and only ERROR with a non-empty message shows a
        // toast.
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
        if ((errorMessage != null) && (errorMessage.length() > 0))
        {
          Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
        }
      }
    }
    else
    {
      // Reached only for DOWNLOADED and ALREADY_IN_CACHE, because the test above excludes exactly
      // those two actions; both need a non-empty FROM_URI extra to do anything.
      String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0))
      {
        int trackIndex;
        if (this.activity.playlist != null) {
          trackIndex = this.activity.playlist.indexOfUri(uri);
        } else {
          trackIndex = -1;
        }
        // Playback starts only when the URI is in the loaded playlist and the sender set AUTOPLAY;
        // the DOWNLOAD intents the activity sends carry true for download-and-play and false for
        // plain download.
        if ((trackIndex != -1) && (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)))
        {
          // The service is pointed at the activity's playlist first, so the TRACK_INDEX sent below
          // indexes the same list.
          if (this.activity.audioService != null)
          {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.applyPlaylist();
            this.activity.audioService.setManualControl(true);
          }
          Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.activity, AudioService.class);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          this.activity.startService(playIntent);
          // bindAudioService does nothing while a bind is done or pending, so calling it after
          // every autoplay is harmless.
          this.activity.bindAudioService();
        }
      }
    }
  }
}
