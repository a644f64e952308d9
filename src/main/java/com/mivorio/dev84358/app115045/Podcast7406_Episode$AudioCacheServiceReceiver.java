/*
 * Reacts to broadcasts from the audio cache service on behalf of one Podcast7406_Episode screen,
 * which creates it in onStart with a filter for these actions and unregisters it in onStop. Apart
 * from LOADED and STATUS_CHANGE, each branch reads the FROM_URI extra and acts only when it is
 * non-empty and equal to the screen's current track URI, so events for other episodes leave the
 * screen untouched. Matching events become status text, download-progress visibility and menu
 * refreshes through the screen's bridge methods. A finished download flagged AUTOPLAY also starts
 * playback through the audio service.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

//Broadcast Receiver for AudioCache Service
public class Podcast7406_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen that every branch updates; it is set once in the constructor and used until
	 * onStop unregisters this receiver.
	 */
	final Podcast7406_Episode episode;

	public Podcast7406_Episode$AudioCacheServiceReceiver(Podcast7406_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String fileExtra = "com.mivorio.dev84358.app115045.extra.FILENAME";
		String filename;
		String action = intent.getAction();
		// LOADED compares the FILENAME extra with "Podcast7406_cache.dat", the same name onStop
		// passes when it asks the cache to save, so only a load of this screen's cache file
		// refreshes the menu.
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			filename = intent.getStringExtra(fileExtra);
			if (filename != null) {
				if (filename.equals("Podcast7406_cache.dat")) {
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

			if (uri != null) {
				// getCurrentUri returns an empty string when there is no playlist or track, so
				// this length check keeps an empty extra from matching that empty URI.
				if (uri.length() > 0) {
					if (uri.equals(episode.getCurrentUri())) {
						episode.updateDownloadMenu();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// DOWNLOADED and ALREADY_IN_CACHE are handled alike: either way the file is now local.
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null) {
				if (uri.length() > 0) {
					if (uri.equals(episode.getCurrentUri())) {
						// The download is over, so the progress bar that FileDownloader PROGRESS
						// broadcasts kept visible is hidden before the menu is recomputed.
						Podcast7406_Episode.hideDownloadProgress(episode);
						episode.updateDownloadMenu();

						// The screen's context-menu item 11 sends AUTOPLAY true when it has to
						// start the download through an intent; a missing extra counts as false.
						if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
							// Carries the same TRACK_INDEX and PLAYER_TYPE 2 extras that
							// playWithMode sends, so the audio service sees the same request as a
							// tap on play; player type 2 is also the only type whose state
							// broadcasts this screen treats as its own.
							Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

							CacheStatus status = CacheStatus.PLAYING;

							Podcast7406_Episode.showStatus(episode, status);
							// Writes the status to the cache, and also the playback position when
							// the audio service is bound.
							Podcast7406_Episode.saveCacheStatus(episode, uri, status);

							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrackIndex);

							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							Podcast7406_Episode.launchAudioService(episode, playIntent);

						} else {
							CacheStatus status;
							// Without autoplay the track is only marked DOWNLOADED, both on screen
							// and in the cache.
							status = CacheStatus.DOWNLOADED;

							Podcast7406_Episode.showStatus(episode, status);
							Podcast7406_Episode.saveCacheStatus(episode, uri, status);
						}
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null) {
				if (uri.length() > 0) {
					if (uri.equals(episode.getCurrentUri())) {
						episode.setStatusText(context.getString(R.string.status_deleted));
						if (episode.handler != null) {
							// Runs CacheReceiverRunnable 4500 ms (4.5 s) later on the screen's
							// handler, while the deleted-status text and the toast below are shown
							// right away.
							episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500);
						}

						String text = context.getString(R.string.downloaded_file_deleted);
						Toast.makeText(episode, text, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			String cancelledUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (cancelledUri != null) {
				if (cancelledUri.length() > 0) {
					if (cancelledUri.equals(episode.getCurrentUri())) {
						Podcast7406_Episode.showStatus(episode, CacheStatus.CANCELLED);
						episode.updateDownloadMenu();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null) {
				if (uri.length() > 0) {
					if (uri.equals(episode.getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

						// A non-empty message is put into the error_message string; a null or
						// empty one falls back to the generic ERROR label.
						if (errorMessage != null && errorMessage.length() > 0) {
							String message = context.getString(R.string.error_message, errorMessage);
							episode.setStatusText(message);
						} else {
							Podcast7406_Episode.showStatus(episode, CacheStatus.ERROR);
						}
						episode.updateDownloadMenu();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the track in the FILE extra rather than FROM_URI, but it is
			// compared with the current URI in the same way.
			String filepath = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
			if (filepath != null && filepath.length() > 0) {
				if (filepath.equals(episode.getCurrentUri())) {
					String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
					if (statusString != null) {
						// Enum.valueOf throws IllegalArgumentException for any string that is not
						// an exact CacheStatus constant name, so the sender must put the
						// constant's name in STATUS.
						CacheStatus status = CacheStatus.valueOf(statusString);
						Podcast7406_Episode.showStatus(episode, status);
						episode.updateDownloadMenu();
					}

				}
			}
		}
	}
}
