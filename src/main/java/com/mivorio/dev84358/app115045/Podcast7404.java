/*
 * Shows a podcast's episodes as a list and drives playback and downloads through two bound
 * services. The audio service plays tracks; the audio cache service downloads, deletes and
 * remembers playback positions. A plain playlist is built from resource arrays at once; an
 * expandable one is loaded or expanded by the playlist manager service, whose broadcasts the
 * playlist receiver turns into the shared playlist field. onStart binds both services and
 * registers four receivers, and onStop undoes this. Row taps open the episode screen; long presses
 * offer actions chosen by menu group number.
 */
package com.mivorio.dev84358.app115045;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast7404 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Set true by the static initializer; it gates the download entries in the context menu.
	 */
	static boolean downloadEnabled;
	/**
	 * True when the track resource arrays describe a playlist the manager must expand. It decides
	 * whether the playlist is loaded in onCreate, saved in onStop and reloaded in onRestart, and
	 * it is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, updateListAdapter starts track 0 once both a playlist and the audio service exist,
	 * then clears it. onCreate resets it to false.
	 */
	boolean pendingResume;
	/**
	 * Set when the activity hands over state for a configuration change and cleared again in
	 * onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null until the options menu is built and whenever needRefreshAction is
	 * false. While it is null, spinner requests are deferred through progressShowing.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Means a refresh spinner is owed but the menu item did not exist yet; onCreateOptionsMenu
	 * shows it once the item is found. Saved as StartProgressWhenActionReady.
	 */
	private boolean progressShowing;
	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * -1 until onCreate asks ActionBarHelper for the activity index. It is used for theming and
	 * for the share text's fallback title.
	 */
	int themeId = -1;

	// Current playlist
	Playlist playlist;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayMode repeatMode = PlayMode.STREAM;
	/**
	 * One Toast reused by setRepeatMode, so successive repeat-mode changes update a single
	 * message.
	 */
	private Toast toast = null;

	/**
	 * Saved and restored with the other trackInfo fields. When set, onPrepareDialog fills the info
	 * dialog from the strings below, and onCreate passes 0 as the playlist's maximum age.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched. The track-info context action sets it before showing
	 * dialog 3; onDestroy clears it, as does a failure to open the asset.
	 */
	AudioItem trackInfoItem;
	/**
	 * Task fetching info for trackInfoItem; cancelled in onDestroy.
	 */
	Cancellable trackInfoLoader;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, saved with the instance state.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	boolean pendingDownload;

	/**
	 * Added to each list position to get a playlist index, both when building and when handling
	 * the context menu and on row clicks.
	 */
	private int playlistOffset;

	/**
	 * Cleared in onStop. While it is null, position broadcasts neither move a bar nor update the
	 * time view.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	/**
	 * Cached track_title view. playTrack and onStop clear it, so the next setStatusText looks it
	 * up again.
	 */
	private TextView trackTitleView;
	/**
	 * Last status text, saved across recreation and reapplied in onCreate.
	 */
	private String statusText;
	private ImageView albumArtView;

	/**
	 * Cache refresh task started by the cache receiver when the cache file loads; cancelled in
	 * onStop.
	 */
	CacheRefreshTask3 trackInfoTask;
	AudioCacheMap playlistTask;

	/**
	 * Checked before nearly every playback action; onDestroy sets it to null.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Marks a bind request in flight so startAudioService does not bind twice. onStop unbinds if
	 * either this or serviceBound is set.
	 */
	private boolean serviceBinding = false;
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, the options menu removes the share item instead of attaching a share provider.
	 */
	private boolean shareActionEnabled = false;
	
	/**
	 * Created with the activity on the main thread; used to post track-info errors so they run
	 * after the dialog appears.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * Used for download state, file paths and saved positions. When it is null, download and
	 * delete requests start the cache service with an intent instead.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private Podcast7404$AudioServiceReceiver audioServiceReceiver;
	private Podcast7404$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast7404$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast7404$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Each connection object is created once and reused for every bind and its matching unbind, as
	 * unbindService requires the same instance.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	private boolean cacheServiceBinding;
	private RepeatingTask playbackObserver = new RepeatingTask(new BlinkRunnable4(this));

	Runnable updateRunnable = new ProgressUpdater2(this);

	static {
		downloadEnabled = true;
	}

	/**
	 * Builds the share text for a track: the title, then in parentheses whichever of artist, album
	 * and date are non-empty, joined by commas, then the URI. Example: title T, artist A, no
	 * album, date formatted as d and URI u give "T (A, d) u" wrapped in listening_to. Without a
	 * title the text is the URI alone. With neither, the empty string comes back unformatted and
	 * callers substitute the activity title.
	 */
	private String formatTrackDescription(AudioItem track) {
		String description = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasDate = false;
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getDate();
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (year != null && year.length() > 0) {
					hasDate = true;
				}
				if (hasArtist || hasAlbum || hasDate) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasDate) {
							// The date string is parsed and reformatted as an abbreviated date in
							// the device's locale.
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						title += album;
						if (hasDate) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				description = title + track.getUri();
			} else {
				String fileName = track.getUri();
				if (fileName != null && fileName.length() > 0) {
					description = track.getUri();
				}
			}
		}
		// An empty result is returned as-is so callers can detect the no-track case.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : description;
	}
	
	/**
	 * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm
	 * sound. It needs mounted external storage, a playlist, a valid index and a track that is not
	 * a live stream; each failure shows its own toast instead.
	 */
	private void setAsSound(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					// Live streams can't be set as sounds
					if (track.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Ringtones can't be set on devices without a phone radio
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// True when the device has a phone radio or no telephony manager is
						// returned. Ringtones require it; notification and alarm sounds are sent
						// either way.
						boolean connectedViaCellular = manager == null
								|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (connectedViaCellular || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							// The service receives the track itself, the playlist's folder and the
							// sound type.
							serviceIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", track);
							serviceIntent
									.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(serviceIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra; callers pass 86400000 (one day) or 0. The result arrives later as a
	 * broadcast handled by the playlist receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.LOAD", null, this,
				Podcast7404_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7404_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use; afterwards it only swaps in the current playlist
	 * and cache map, then restores the saved scroll position. It also completes a pending resume.
	 * If both playlist and service exist, track 0 starts when the service is idle or paused on
	 * another playlist, and the flag clears. Otherwise the flag stays for a later call. A null
	 * list view makes the call a no-op.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast7404));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						// A null cache service leaves the adapter's existing cache map in place;
						// onStop is what clears it.
						adapter.setCacheMap(audioCacheService);
					}
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// listIndex and listTop come from savePlaybackState; both default to 0, the top of
				// the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingResume) {
				if (playlist != null && audioService != null) {
					boolean playingThisPlaylist = playlist.isSameSource(audioService.getPlaylist());

					if (audioService.isIdle() || (audioService.isPaused() && !playingThisPlaylist)) {
						playTrack(0);
					}
					pendingResume = false;
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected
	final void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The service's playlist is compared with the activity's old playlist. If they are
				// identical, only the player state is copied. If not, the current track is carried
				// over only when the service shares the new playlist's source; any other source
				// returns without touching the service.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSameSource(newPlaylist)) {
						return;
					}
					// If the service's own index does not point at the item it is playing, the
					// index is found again in the new playlist, first by item and then by URI.
					// Example: the service plays X, which the new playlist holds at 4, so 4
					// becomes current. A miss gives -1, which is not applied.
					int selectedTrack = servicePlaylist.getCurrentIndex();
					if (selectedTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(selectedTrack),
							audioService.getCurrentItem())) {
						AudioItem selectedTrackItem = audioService.getCurrentItem();
						if (selectedTrackItem != null) {
							selectedTrack = newPlaylist.indexOfItem(selectedTrackItem);
							if (selectedTrack == -1) {
								selectedTrack = newPlaylist.indexOfUri(selectedTrackItem.getUri());
							}
						} else {
							selectedTrack = -1;
						}
					}

					if (newPlaylist.isValidIndex(selectedTrack)) {
						newPlaylist.setCurrentIndex(selectedTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service had no playlist yet; it then simply adopts the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}
	
	/**
	 * Applies the repeat mode to the service and playlist when present and persists its enum name
	 * under REPEAT_MODE in the named preferences file. A non-empty message is shown through the
	 * reused toast; the options menu passes null to stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * The text is remembered for state saving even when the title view cannot be found.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Run when either service connects: the rows and the options menu then show the services' state.
	 */
	static void updatePlayerViews(Podcast7404 podcast) {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		podcast.invalidateOptionsMenu();
	}

	/**
	 * Shows a playback position, already formatted, in the time_current view.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	final boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a list position: marks it current in the playlist, hands the playlist to the service
	 * under manual control and sends the service's play action with TRACK_INDEX. A saved position
	 * of 0 or more from the cache service is added as SEEK_TO. With no adapter item at that
	 * position or no bound service, only the playlist index changes.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setManualControl(true);

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					int seekTo = audioCacheService.getProgress(item.getUri());
					if (seekTo >= 0) {
						serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
					}
				}
				startService(serviceIntent);

				// Forces setStatusText to look the title view up again.
				trackTitleView = null;

				// Binds with the same intent only when not yet bound. serviceBinding is raised so
				// onStop knows to unbind.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws, so callers must
	 * pass one of the three types.
	 */
	private String soundTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Builds a playlist without loading resources (name, manual updates, play order, repeat off,
	 * episode screen) and publishes it as the manager's current playlist. It then asks the manager
	 * to expand it from the four track resource arrays and save the result. The result returns as
	 * PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast appears and the list is
	 * refreshed with the old playlist.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast7404_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
				.setName("Podcast7404/podcast_playlist_115045_84358_7404")
				.setUpdateMode(UpdateMode.MANUAL)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7404_Episode")
				.build();

		if (newPlaylist != null) {
			Podcast7404_PlaylistManager.setCurrentPlaylist(newPlaylist);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast7404_track_files);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast7404_track_titles);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast7404_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast7404_track_types);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME",
					"Podcast7404_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			
			// Shows the spinner now or, before the refresh item exists, defers it through
			// progressShowing; the playlist receiver hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset, which updateListAdapter uses to restore
	 * scrolling. It also stores the playlist's player state name and current index, all in the
	 * activity's private preferences. Example: with row 7 first and scrolled 12 px above the top,
	 * it writes listIndex 7 and listTop -12.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the bound service holds a playlist from the same source as this activity's;
	 * whether audio is actually sounding is not checked.
	 */
	final boolean isPlaylistPlaying() {
		return this.audioService != null && playlist != null
				&& playlist.isSameSource(this.audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. While the service is active it uses the now-playing
	 * text, unless that is the no_track placeholder, plus the current item's URI. Otherwise it
	 * describes the playlist's current track through formatTrackDescription. With nothing found,
	 * the text falls back to listening_to with the activity title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (this.audioService != null && this.audioService.isActive()) {
			String text = this.audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, text);
			}
			AudioItem track = this.audioService.getCurrentItem();
			if (track != null) {
				if (description.length() > 0) {
					description += " ";
				}
				description += track.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				description = formatTrackDescription(track);
			}
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ActionBarHelper.getActivityTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}
	
	/**
	 * With the refresh item present, this swaps in the indeterminate progress view and clears the
	 * deferred flag. Before the menu exists it only sets progressShowing, which
	 * onCreateOptionsMenu later turns into the spinner.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request, so a stale request cannot bring the
	 * spinner back when the menu is rebuilt.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * The playlist is published as the manager's current playlist before SAVE is sent, because the
	 * intent carries only the file name; swapping the order would save whatever the manager held
	 * before.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.SAVE", null, this,
				Podcast7404_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7404_playlist.json");
		Podcast7404_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Binds with the START action and player type 2 unless a binding exists or is in flight; the
	 * binding completes asynchronously through audioServiceConnection.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play pushes the playlist to the service and plays its current
	 * index, or 0 without a playlist; pause and stop send the service's actions. Previous and next
	 * go to the service only when it holds this playlist. Otherwise they move the playlist's own
	 * cursor and redraw the rows, changing the selection without playing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(playlist);
					this.audioService.applyPlaylist();

					Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					startService(serviceIntent);
					Analytics.trackEvent("Podcast", "Play",
							"Podcast7404");
				}
			} else if (viewId == R.id.pause) {
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this,
							this.audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(this.audioService.getPreviousAction(), null, this,
							this.audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(this.audioService.getNextAction(), null, this,
							this.audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					PlayOrder shuffleMode = PlayOrder.SHUFFLE;
				} else {
					PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles the stored repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// announcing each step.
				RepeatMode newRepeatMode = RepeatMode.stored(this);
				switch (newRepeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Each menu item's id holds the list position; adding playlistOffset gives the playlist index,
	 * and the group id picks the action. The group numbers must match those added in
	 * onCreateContextMenu. Unknown groups and items with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int groupId = item.getGroupId();
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			menuItemIndex += playlistOffset;
			Intent intent = null;
			switch (groupId) {
				case 1:
				// Ringtone
				if (ringtoneMenuEnabled) {
					setAsSound(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
					break;
				case 2:
				// Notification sound
				if (notificationMenuEnabled) {
					setAsSound(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
					break;
				case 3:
				// Alarm sound
				if (alarmMenuEnabled) {
					setAsSound(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
					break;
				case 4:
				// Share
				if (shareMenuEnabled) {
					// Shares the pressed track; an empty description falls back to the activity
					// title, as in createShareIntent.
					if (playlist != null) {
						AudioItem track = playlist.getItem(menuItemIndex);
						if (track != null) {
							String description = formatTrackDescription(track);
							if (description.length() == 0) {
								description = getString(R.string.listening_to,
										ActionBarHelper.getActivityTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
					break;
				case 6:
				// Track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null) {
						track.getTrackType().isLiveStream();
						// Dialog 3 is the progress dialog, and its onPrepareDialog step starts the
						// loader for trackInfoItem.
						trackInfoItem = track;
						showDialog(3);
					}
				}
					break;
				case 11:
				// Download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(menuItemIndex);
					// Only remote tracks that are not live streams are downloaded. A bound cache
					// service is called directly. Otherwise a DOWNLOAD intent with AUTOPLAY true
					// starts the service, and its DOWNLOADED broadcast later plays the track
					// through the cache receiver.
					if (track != null && track.isRemote()) {
						if (!track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent serviceIntent = new Intent(
										"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								serviceIntent.putExtra(
										"com.mivorio.dev84358.app115045.extra.FROM_URI",
										track.getUri());
								serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
							Analytics.trackEvent("Podcast", "Play",
									"Podcast7404");
						}
					}
				}
					break;
				case 12:
				// Download
				if (playlist != null) {
					// Same as download and play, except the intent fallback sends AUTOPLAY false.
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null && track.isRemote()) {
						if (!track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent serviceIntent = new Intent(
										"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								serviceIntent.putExtra(
										"com.mivorio.dev84358.app115045.extra.FROM_URI",
										track.getUri());
								serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
				}
					break;
				case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null) {
						// Cancelling needs the bound cache service; there is no intent fallback.
						audioCacheService.cancelDownload(track.getUri());
					}
				}
					break;
				// Stream and Play both go through playTrack; they differ only in which rows
				// receive them in onCreateContextMenu.
				case 14:
				// Stream
				playTrack(menuItemIndex);
				Analytics.trackEvent("Podcast", "Play",
						"Podcast7404");
					break;
				case 15:
				// Play
				playTrack(menuItemIndex);
				Analytics.trackEvent("Podcast", "Play",
						"Podcast7404");
					break;
				case 16:
				// Pause
				if (this.audioService != null) {
					// Pause and stop act only when the pressed row is the current track of the
					// playlist the service holds; other rows are ignored.
					boolean playlistPlaying = playlist != null
							&& playlist.isSameSource(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex);
					if (playlistPlaying) {
						this.audioService.applyPlaylist();
						this.audioService.setManualControl(true);

						Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this,
								this.audioService.getClass());
						startService(serviceIntent);
					}
				}
					break;
				case 17:
				// Stop
				if (this.audioService != null) {
					boolean playlistPlaying = playlist != null
							&& playlist.isSameSource(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex);
					if (playlistPlaying) {
						this.audioService.applyPlaylist();
						this.audioService.setManualControl(true);

						Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this,
								this.audioService.getClass());
						startService(serviceIntent);
					}
				}
					break;
				case 18:
				// Rewind
				if (this.audioService != null && playlist != null) {
					// On the playing row, rewind seeks the service to 0. The cache service's saved
					// position for the row is also reset to 0, so the next playTrack sends SEEK_TO
					// 0. The rows are then redrawn.
					boolean playlistPlaying = playlist.isSameSource(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex);
					if (playlistPlaying) {
						this.audioService.applyPlaylist();
						this.audioService.setManualControl(true);

						this.audioService.seekTo(0);
					}

					if (playlistPlaying || audioCacheService != null) {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(menuItemIndex), 0);
						}

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
					break;
				case 19:
				// Delete downloaded file
				if (playlist != null) {
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null) {
						// Deletion goes to the bound cache service directly or, when unbound,
						// through a DELETE intent; the DELETED broadcast then shows a toast for
						// playlist files.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",
									track.getUri());
							startService(serviceIntent);
						}
					}
				}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the list screen, restores track-info and progress state from the bundle, then
	 * obtains a playlist. If the manager is idle, an expandable playlist is loaded asynchronously,
	 * while a plain one is built from the resource arrays and shown at once. While the manager is
	 * busy, nothing is started and only the refresh flags and spinner are restored. Service
	 * binding and receivers are left to onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getActivityIndex(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeButton(bar, false, themeHelper.getDrawableId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		pendingResume = false;
		boolean savedDescriptionExists = false;
		// The keys read here are the ones onSaveInstanceState writes.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				savedDescriptionExists = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		if (!Podcast7404_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Podcast7404_track_types, R.array.Podcast7404_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Passes 0 as the maximum age when track info was being shown or fetched, and one
				// day (86400000 ms) otherwise.
				loadPlaylist(showingTrackInfo || savedDescriptionExists ? 0 : 86400000L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setName("Podcast7404/podcast_playlist_115045_84358_7404")
						.loadResources(this, R.array.Podcast7404_track_files,
								R.array.Podcast7404_track_titles,
								R.array.Podcast7404_track_descriptions,
								R.array.Podcast7404_track_types)
						.setUpdateMode(UpdateMode.MANUAL)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7404_Episode")
						.build();

				updateListAdapter(listView);
			}
		} else {
			// On first creation during a manager run, expandability is recomputed; after
			// recreation the saved flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Podcast7404_track_types, R.array.Podcast7404_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast7404_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdHelper.init(this);
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}

	/**
	 * Builds the long-press menu for a row. Each item carries the list position as its id and an
	 * action group number. Nothing is added for positions outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int offsetIndex = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(offsetIndex)) {
			AudioItem track = playlist.getItem(offsetIndex);

			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache service, only the share entry can appear.
			if (audioCacheService != null) {
				// A remote track not in the cache is offered download, cancel, stream, pause, stop
				// and rewind. Local or cached tracks are offered play, pause, stop, rewind and
				// delete.
				if (track != null && track.isRemote() && !track.isLocal()
						&& !audioCacheService.isCached(track.getUri())) {
					if (downloadEnabled) {
						String uri = track.getUri();
						boolean showDownload = audioCacheService != null;
						if (showDownload) {
							// Download is hidden while the track is queued, downloading,
							// downloaded or playing, and download-and-play is also hidden while
							// streaming. Example: status STREAMING shows Download but not Download
							// and play.
							CacheStatus status = audioCacheService.getStatus(uri);
							showDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (showDownload) {
							if (audioCacheService.getStatus(track.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = track.getUri();
					boolean showCancelDownload = audioCacheService != null;
					if (showCancelDownload) {
						showCancelDownload = audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
					}
					if (showCancelDownload) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String uri1 = track.getUri();

					// Stream is hidden in the same states as download, except that STREAMING
					// replaces QUEUED.
					boolean showStream = audioCacheService != null;
					if (showStream) {
						CacheStatus status = audioCacheService.getStatus(uri1);
						showStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (showStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean playlistPlaying = this.audioService != null
							&& playlist.isSameSource(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(offsetIndex);
					// For remote rows, pause and stop follow the service's own playing and paused
					// flags. Rewind needs a position above 0 on the playing row, or a saved cache
					// progress above 0 on any other row.
					if (playlistPlaying && this.audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (playlistPlaying
							&& (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getProgress(track.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean playlistPlaying = this.audioService != null
							&& playlist.isSameSource(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(offsetIndex);
					// Local rows use the playlist's recorded player state instead: Play unless
					// this row is current and playing, Pause while playing or preparing, Stop
					// unless stopped.
					PlaybackState playlistState = playlist.getPlayerState();
					if (!playlistPlaying || playlistState != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playlistPlaying) {
						if (playlistState == PlaybackState.Playing
								|| playlistState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playlistState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getProgress(track.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for tracks the cache service reports as cached.
					if (track != null && audioCacheService.isCached(track.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// Share option
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 comes from DialogFactory; 2 is the track info dialog, whose view is kept in
	 * trackInfoView for onPrepareDialog to fill; 3 is the cancellable progress dialog shown while
	 * info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new CancelClickListener(
								this))
						.setOnCancelListener(new DismissListener(this));
				dialog = builder.create();
				break;
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener2(
						this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Inflates the options menu, keeps or removes share and refresh, and shows a deferred refresh
	 * spinner once the refresh item exists. refreshMenuItem is reset each time the menu is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info loader, drops the service and item references, and clears the album
	 * art images.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();

		AudioService savedAudioService = this.audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped row. The intent carries only the index, so the
	 * playlist travels through the manager's static current playlist, set just before launch. The
	 * launch itself goes through LifecycleTracker.execute.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int offsetPosition = position + playlistOffset;
		if (offsetPosition >= 0) {
			// Open the episode activity
			Intent intent = new Intent(this, Podcast7404_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", offsetPosition);
			Podcast7404_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(this, new StartActivityTask(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left unhandled here are offered to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			case R.id.refresh:
				// Refresh saves scroll and player state first, then starts an expansion that will
				// replace the playlist.
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh",
						"Podcast7404");
				Analytics.trackEvent("Podcast", "Refresh",
						null);
				break;
			case R.id.share:
				intent = createShareIntent();
				startActivity(intent);
				break;
			case R.id.shuffle_mode_on: {
				PlayOrder shuffleMode = PlayOrder.SHUFFLE;
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
				handled = false;
				break;
			}
			// Repeat items need a playlist; without one they count as unhandled.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				// Uses the same test as onPrepareOptionsMenu: the service must hold this playlist
				// and the playlist must have a current index.
				if (playlist != null && this.audioService != null) {
					boolean playlistPlaying = playlist.isSameSource(this.audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();

					if (playlistPlaying && currentTrack != -1) {
						intent = new Intent(this, Podcast7404_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						Podcast7404_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				handled = false;
				break;
		}

		handled = handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Saves scroll and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * Dialog 2 is refilled from the trackInfo strings each time it opens. The title falls back to
	 * track_has_no_title, and each other field's heading, divider and text show only when its
	 * string is non-empty. Dialog 3 starts the loader that fetches those strings.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting queues the runnable to run later on the main thread rather
							// than during dialog preparation.
							scrollView.post(new ScrollRunnable2(this,
									scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem track = trackInfoItem;
			if (track != null) {
				// Live streams use StreamInfoTask on the URI, assets are opened from the playlist
				// folder for IconMetadataTask, and other tracks use FileInfoTask on the URI. Each
				// running task is kept in trackInfoLoader so onDestroy can cancel it.
				if (track.getTrackType().isLiveStream()) {
					trackInfoItem = track;
					TrackInfoCallback2 streamCallback = new TrackInfoCallback2(this, track);
					StreamInfoTask task = new StreamInfoTask(streamCallback);
					trackInfoLoader = task;
					task.execute(track.getUri());
				} else {
					trackInfoItem = track;
					MetadataCallback3 callback = new MetadataCallback3(this, track);
					if (track.isAsset()) {
						IconMetadataTask task = new IconMetadataTask(callback);
						trackInfoLoader = task;

						try {
							String fileName = track.getUri();

							String audioFolder = playlist.getFolder();
							if (audioFolder != null && !"".equals(audioFolder)) {
								// Example: folder "sounds" and URI "a.mp3" open asset
								// "sounds/a.mp3"; a null or empty folder uses the URI alone.
								fileName = audioFolder + "/" + fileName;
							}
							AssetFileDescriptor assetInfo = getAssets().openFd(fileName);
							task.execute(assetInfo);
						} catch (IOException error) {
							error.printStackTrace();
							// A missing asset clears both the loader and the item.
							trackInfoLoader = null;
							trackInfoItem = null;
							// Report the error once the dialog has been shown
							if (handler != null) {
								handler.post(new ErrorTrackInfoRunnable(this, track));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoLoader = task;
						task.execute(track.getUri());
					}
				}
			} else {
				// Report the error once the dialog has been shown
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Shows go-to-current-track only when the service holds this playlist and a current index
	 * exists.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			boolean enabled;
			if (playlist != null && this.audioService != null) {
				boolean playlistPlaying = playlist.isSameSource(this.audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();

				enabled = playlistPlaying && currentTrack != -1;
			} else {
				enabled = false;
			}
			menuItem.setVisible(enabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, acts on the manager's last recorded state: after an expansion it
	 * expands again, and after a save it reloads with a one-day maximum age. Other states do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			DataState savedState = Podcast7404_PlaylistManager.getStatus(this);
			if (savedState == DataState.EXPANDED) {
				expandPlaylist();
			} else if (savedState == DataState.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume to apply to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back, plus the list state and, while the info dialog shows,
	 * its scroll offset.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services unless they are already bound or binding, and registers
	 * the four receivers with their action sets. Each receiver field is null-checked, so a
	 * repeated onStart without onStop does not register twice. onStop unregisters the receivers
	 * and sets the fields to null.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		repeatMode = PodcastPreferences.getPlayMode(this);

		startAudioService();

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;

			Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(serviceIntent, cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast7404$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast7404$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast7404$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast7404$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		Analytics.startSession(this,
				"Podcast");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache refresh task and unbinds both services. It also detaches the
	 * adapter's cache map and unregisters every receiver. audioService itself is not cleared here.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast7404_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(this.audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap((AudioCacheMap) null);
		}

		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(this.cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		// Also drops any deferred spinner request, so it is not replayed when the menu is rebuilt.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
