/*
 * Turns the audio cache service's broadcasts into updates on the Podcast379 screen, which
 * registers this receiver in onStart and unregisters it in onStop. STATUS_CHANGE, and a LOADED
 * broadcast for Podcast379_cache.dat, redraw the list rows. DELETED and ERROR raise a long toast,
 * and DOWNLOADED or ALREADY_IN_CACHE can start playback. The activity's playlist, audioService and
 * adapter are read directly and tested for null first, since they may not be set yet.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast379$AudioCacheServiceReceiver
extends BroadcastReceiver
{
  final Podcast379 podcast;

  public Podcast379$AudioCacheServiceReceiver(Podcast379 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
    else if (!"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
        && !"com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
    {
      // Reached for every action except STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE; the last
      // two go to the final else.
      if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action))
      {
        String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        // The toast appears only for a URI found in the current playlist; a missing or empty
        // extra, or no playlist yet, ends quietly.
        if ((uri != null) && (uri.length() > 0) && (this.podcast.playlist != null) && (this.podcast.playlist.indexOfUri(uri) != -1))
        {
          Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
        if ((filename != null) && (filename.equals("Podcast379_cache.dat")))
        {
          // Any running check task is cancelled and a new one started before the rows are redrawn.
          this.podcast.startCacheCheck();
          BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
          if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        }
      }
      else if (!"com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)
          && "com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action))
      {
        // Only ERROR reaches here; CANCELLED and unknown actions have no effect, and an empty
        // message shows no toast.
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
        if ((errorMessage != null) && (errorMessage.length() > 0))
        {
          Toast.makeText(this.podcast, errorMessage, Toast.LENGTH_LONG).show();
        }
      }
    }
    else
    {
      String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0))
      {
        int index = -1;
        if (this.podcast.playlist != null)
          index = this.podcast.playlist.indexOfUri(uri);
        // Playback needs a playlist match and AUTOPLAY true, which the download-and-play context
        // item sets; index stays -1 without a playlist.
        if ((index != -1) && (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)))
        {
          // The service gets the playlist first so TRACK_INDEX refers to the same list; if it is
          // unbound, the PLAY intent still starts it.
          if (this.podcast.audioService != null)
          {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.applyPlaylist();
            this.podcast.audioService.setManualControl(true);
          }
          Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.podcast, AudioService.class);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          this.podcast.startService(playIntent);
          this.podcast.startAudioService();
        }
      }
    }
  }
}
