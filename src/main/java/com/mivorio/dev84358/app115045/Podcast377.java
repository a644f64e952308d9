/*
 * An episode-list screen that shows a playlist and starts, pauses, stops and rewinds tracks
 * through AudioService. It downloads and deletes episodes through AudioCacheService and offers
 * share, ringtone and track-info actions from the context and options menus. onStart binds both
 * services and registers four broadcast receivers; onStop saves the playlist, unbinds and
 * unregisters, so the receivers only run between the two. The playlist is either built at once
 * from resource arrays or requested from Podcast377_PlaylistManager, whose broadcasts replace the
 * playlist field. Before a play request, the playlist goes to the service with setPlaylist and
 * then applyPlaylist.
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

public class Podcast377 extends SherlockListActivity implements View.OnClickListener {
    // == Constants ==
    private static final String REPEAT_MODE_KEY             = "REPEAT_MODE";
    /**
     * Id of the indeterminate "getting track info" dialog; showing it makes onPrepareDialog start
     * the lookup task. Id 2 is the filled-in track-info dialog and id 0 the DialogFactory dialog.
     */
    private static final int PROGRESS_DIALOG_ID             = 3;
    /**
     * Static, so it applies to every instance of the screen. When false, the context menu offers
     * no download entries, while cancel, stream and rewind are still decided on their own.
     */
    static boolean cacheEnabled                             = true;
    
    // == Shared instances ==
    AudioService audioService;
    boolean audioServiceBound                               = false;
    /**
     * audioServiceBinding marks a bindService call that is not yet known to have connected.
     * Together with audioServiceBound, it keeps bindAudioService and playTrack from binding twice.
     * onStop unbinds when either flag is set and then clears both.
     */
    private boolean audioServiceBinding                     = false;

    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    /**
     * Same scheme for the cache service: onStart sets audioCacheBindPending before calling
     * bindService, and onStop unbinds when either flag is set.
     */
    private boolean audioCacheBindPending;
    
    private static ThemeHelper themeResources = new ThemeHelper();
    /**
     * onCreate replaces -1 with ActionBarHelper.getActivityIndex; the value picks the action bar
     * theme and the title used in share text.
     */
    int themeStyle = -1; // Default to an invalid value

    // == Data Items ==
    
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected; with an offset of 0, list row 5 is playlist
     * item 5.
     */
    private int playlistOffset;
    /**
     * Whether the track resources can be expanded by Podcast377_PlaylistManager. It picks the
     * loading path in onCreate, gates saving in onStop and reloading in onRestart, and survives
     * rotation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * A one-shot request for updateListAdapter to start track 0. onCreate clears it, and
     * updateListAdapter clears it once it runs with both a playlist and a service.
     */
    boolean needsPlaylistReload;
    
    // Track Info
    boolean showingTrackInfo;
    /**
     * Item whose info the progress dialog is fetching. It is set by the track-info menu entry,
     * saved across rotation while non-null, and cleared on a failed asset lookup and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup task, kept so onDestroy can cancel it.
     */
    Cancellable trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info description, saved only while that dialog is open.
     */
    int trackInfoScrollY;
    
    // Start Audio UI data
    private PlayMode playbackType = PlayMode.STREAM;
    /**
     * Last text put on the track title line; it is saved in the instance state and shown again by
     * onCreate.
     */
    private String statusText;
    // End Audio UI data
    
    // Dialogs
    private View trackInfoView;
    /**
     * Created lazily and reused, so each repeat toggle sets new text on the same toast.
     */
    private Toast statusToast                               = null;
    
    // Options menu
    private boolean ringtoneMenuEnabled                     = false;
    /**
     * The ringtone, notification and alarm flags are checked when their context-menu entry is
     * chosen; shareMenuEnabled also decides whether the share entry is added at all.
     */
    private boolean notificationMenuEnabled                 = false;
    private boolean alarmMenuEnabled                        = false;
    private boolean shareMenuEnabled                        = true;
    
    /**
     * Chooses between wiring the options menu's share item to a ShareActionProvider and removing
     * that item.
     */
    private boolean shareOptionEnabled                      = false;
    
    boolean streamingEnabled                                = false;
    
    // ActionBar
    private boolean refreshInProgress;
    /**
     * needRefreshAction keeps the refresh item in the options menu. refreshInProgress, declared
     * above, records a spinner that was requested before that item existed.
     */
    private boolean needRefreshAction;
    /**
     * Null until the menu is built with a refresh item, and null again when the item is removed;
     * showRefreshProgress then only records the request.
     */
    private MenuItem refreshMenuItem;
	
	AudioCacheMap audioServiceBinder;
	
	// Receivers
	private Podcast377$AudioServiceReceiver audioServiceReceiver;
    private Podcast377$SetRingtoneReceiver ringtoneReceiver;
    private Podcast377$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast377$AudioCacheServiceReceiver audioCacheReceiver;

	// Handlers
	private final Handler handler = new Handler();
	Runnable refreshRunnable = new RefreshRunnable(this);
	
	// Extras
	private boolean configChanging;

    /**
     * List scroll state, written by onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    
    // UI stuff
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Stays -1 unless onCreate gets a display to read the rotation from.
     */
    private int displayRotation                             = -1;

	private ImageView backgroundImage;
	
	/**
	 * At most one refresh task is kept: the cache receiver cancels the old one before creating
	 * another, and onStop cancels it and drops it.
	 */
	CacheStateRefreshTask cacheLoadTask;

	/**
	 * Each connection object is reused for its bind and the matching unbind, since unbindService
	 * takes the same connection that was bound.
	 */
	private ServiceConnection audioServiceConnection = new Podcast377ServiceConnection(this);
    
    private ServiceConnection audioCacheConnection = new Podcast377CacheConnection(this);

	private RepeatingTask playlistLoader = new RepeatingTask(new PlaylistCallback(this));
	
	// === Shared methods ===

    static void applyPlaylistToService(Podcast377 activity, Playlist playlist) {
        // Hands a playlist to the bound service while leaving the service's own list alone when it
        // comes from another source. Nothing happens without a bound service or a playlist; when
        // the service holds no list, the new one goes straight over.
        if (activity.audioService != null && playlist != null) {
            Playlist oldList = activity.audioService.getPlaylist();

            if (oldList != null) {
                Playlist.prepareComparison();

                // The identity test uses the activity's playlist field, not the parameter; every
                // caller here passes that field, so both are the same list. An identical list
                // skips the track matching but still copies the player state.
                if (!oldList.isIdenticalTo(activity.playlist)) {
                    if (!oldList.isSameSource(playlist)) {
                        // A list from a different source stays in the service untouched, and the
                        // new playlist is not handed over.
                        return;
                    }

                    // Try to keep the service's current track selected in the new list
                    int oldTrackPosition = oldList.getCurrentIndex();
                    
                    // The old index is kept only while the old list's item there is still the
                    // service's current item. Otherwise, the service's current item is searched
                    // for in the new list, first as an item and then by uri. If it now sits at
                    // index 4, the index becomes 4; with no current item, it becomes -1.
                    if (oldTrackPosition == -1
                            || !AudioItem.isSame(oldList.getItem(oldTrackPosition), activity.audioService.getCurrentItem())) {
                        // After the old position failed, try to find the same item again
                        AudioItem oldItem = activity.audioService.getCurrentItem();

                        if (oldItem != null) {
                            oldTrackPosition = playlist.indexOfItem(oldItem);

                            if (oldTrackPosition == -1) {
                                oldTrackPosition = playlist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            oldTrackPosition = -1;
                        }
                    }

                    // -1, or an index past the end of the new list, leaves the new list's current
                    // index as it was.
                    if (playlist.isValidIndex(oldTrackPosition)) {
                        playlist.setCurrentIndex(oldTrackPosition);
                    }
                }

                // The new list takes the service's player state, so both report the same playback
                // state.
                playlist.setPlayerState(activity.audioService.getPlayerState());
            }

            // Reached when the service had no list, an identical list, or one from the same
            // source; the list is set first and then applied.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.applyPlaylist();
        }
    }

    /**
     * True only with the cache service bound, a non-empty uri and a file at the cache path for
     * that uri. An unbound cache service gives false even when the file is on disk.
     */
    boolean cachedFileExists(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // === Utility methods ===

	private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to their display strings. Any other value throws
        // IllegalArgumentException, so callers pass only those three constants.
        String ringtoneName;
        
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            ringtoneName = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneName = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return ringtoneName;
    }
    
    /**
     * Builds share text from an item. Example: title "Ep", artist "12", album "30:00" and a
     * published date give "Ep (12, 30:00, <short date>) <uri>". Blank parts drop out along with
     * their comma, and no parentheses appear when all three are blank.
     */
    private String getItemDescription(AudioItem item) {
        String itemDescription = "";
        String tempStr;

        if (item != null) {
            String itemTitle = item.getTitle();

            // Without a title, the text is only the uri, or empty when the uri is null or empty.
            if (itemTitle != null && itemTitle.length() > 0) {
                // Build the itemDescription from the title
                String numberStr = item.getArtist();
                String timeStr = item.getAlbum();
                String displayNameStr = item.getDate();
                boolean blankNumber = numberStr == null || numberStr.length() == 0;
                boolean blankTime = timeStr == null || timeStr.length() == 0;
                boolean blankDisplayName = displayNameStr == null || displayNameStr.length() == 0;

                itemDescription = itemTitle;

                if (!blankNumber || !blankTime || !blankDisplayName) {
                    itemDescription += " (";

                    if (!blankNumber) {
                        itemDescription += numberStr;

                        if (!blankTime) {
                            itemDescription += ", " + timeStr;
                        }

                        if (!blankDisplayName) {
                            // The date string goes through DateParser and is shown as an
                            // abbreviated date without a time; the same formatting runs in each of
                            // the three branches where a date is present.
                            itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(displayNameStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (!blankTime) {
                        itemDescription += timeStr;

                        if (!blankDisplayName) {
                            itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(displayNameStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (!blankDisplayName) {
                        itemDescription += DateUtils.formatDateTime(this, DateParser.parse(displayNameStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    itemDescription += ")";
                }

                if (itemDescription.length() > 0) {
                    itemDescription += " ";
                }

                itemDescription += item.getUri();
            } else {
                itemDescription = item.getUri();

                if (itemDescription == null || itemDescription.length() == 0) {
                    itemDescription = "";
                } else {
                    itemDescription = item.getUri();
                }
            }
        }

        // An empty description, or a null item, gives an empty string so callers can fall back.
        tempStr = (itemDescription.length() > 0) ? getString(R.string.listening_to, itemDescription) : itemDescription;
        // Non-empty text is wrapped in the listening_to format, so the result is that formatted
        // sentence rather than the bare description.
        itemDescription = tempStr;

        return itemDescription;
    }
	
	// Hands the selected item to SetRingtoneService to set it as the given sound type.
    private void setAsSoundType(int uiPosition, int ringtoneType) {
        // External storage must be mounted; otherwise a toast names the sound type and no service
        // is started.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // uiPosition is already a playlist index. An index outside the list gives a null
                // item and the "could not get selected item" toast.
                AudioItem item = playlist.isValidIndex(uiPosition)? playlist.getItem(uiPosition) : null;

                if (item != null) {
                    // A live stream cannot be set as any sound type; the toast names the requested
                    // type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; PHONE_TYPE_NONE marks a
                        // device without a voice radio.
                        boolean phoneIsGSM = telephonyManager == null? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        
                        // Notification and alarm sounds can still be set on
                        // tablets which have no phone connection type
                        if (!phoneIsGSM && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService gets the item, the playlist folder and the type.
                            // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
                            // broadcasts.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
	
	// === Data Item loaders ===
    
    private void loadPlaylist(long maxAge) {
        // Asks Podcast377_PlaylistManager to load the saved JSON playlist, passing maxAge through
        // as MAX_AGE_MILLISECS. The playlist receiver installs the list on PLAYLIST_LOADED and
        // calls expandPlaylist on PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.LOAD", null, this, Podcast377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast377_playlist.json");
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    void updateListAdapter(ListView listView) {
        // A null list view skips everything, including the scroll restore and the autoplay check.
        if (listView != null) {
            // The first call creates the adapter. Later calls swap in the playlist, and the cache
            // map when the cache service is bound, so the ListView keeps a single adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast377));
            } else {
                PlaylistAdapter itemAdapter = (PlaylistAdapter)getListAdapter();

                if (itemAdapter != null) {
                    itemAdapter.setPlaylist(playlist);

                    if (audioCacheService != null) {
                        itemAdapter.setCacheMap(audioCacheService);
                    }

                }
            }
            
            // Restores what savePlayerState stored: listIndex is the first visible row and listTop
            // its pixel offset, so 7 and -12 put row 7 twelve pixels above the top edge. The view
            // is fetched again, so the argument only serves as the null check.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                
                listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }

            // The one-shot autoplay starts track 0 only when the service is idle, or when it is
            // paused on a playlist from another source; a service paused on this list is not
            // restarted. The flag is cleared either way, so each request fires at most once.
            if (needsPlaylistReload && playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSameSource(audioService.getPlaylist());
            
                if (audioService.isIdle() || ((audioService.isPaused() && !playlistActive))) {
                    playTrack(0);
                }
                
                needsPlaylistReload = false;
            }
        }
    }
	
	// === Audio control methods ===

    private void setRepeatMode(RepeatMode mode, String displayText) {
        // Pushes the mode to the service and the playlist when each is present. It then stores the
        // enum name under REPEAT_MODE in the shared preference file, and commit writes it
        // synchronously.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        // Only non-empty text shows a toast. The options-menu entries pass null and change the
        // mode silently, while the repeat button passes a message.
        if (displayText != null && displayText.length() > 0) {
            if (displayText != null && displayText.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (statusToast != null) {
                    statusToast.setText(displayText);
                    statusToast.show();
                }
            }
        }
    }
	
	void setStatusText(String text) {
        // The field keeps the text for the saved state even when the view is missing. The view
        // lookup is cached; playTrack and onStop set the cache to null so the next call finds the
        // view again.
        statusText = text;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Starts playback of the track at the given index, starting the service
     * before binding to it.
     * @param index
     */
	final void playTrack(int index) {
        // index is used both as a playlist index and as an adapter position. The current index is
        // set even when nothing ends up playing.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The list adapter must already be set, since getListAdapter() is dereferenced without a
        // check. With no item or no bound service, nothing is played or bound.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            // The service takes this playlist and switches to manual control before the play
            // intent, so TRACK_INDEX refers to this list.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);

        	Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);

	        if (audioCacheService != null) {
	        	// A saved cache progress of 0 or more goes out as SEEK_TO, so a saved 90000 is
	        	// sent as SEEK_TO 90000; a negative value sends no seek.
	        	int resumeTo = audioCacheService.getProgress(item.getUri());

	        	if (resumeTo >= 0) {
			        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", resumeTo);
	        	}
	        }

			startService(playIntent);
	        
            trackTitleView = null;

	        // Binds with the same play intent when no bind exists yet; the binding flag blocks a
	        // second bind until onStop clears it.
	        if (!audioServiceBound) {
	            audioServiceBinding = true;
	            bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
	        }
	    }
	}

	// === Playlist management methods ===
	
	final void expandPlaylist() {
        // Builds an empty playlist with this screen's name, manual updates, the current play
        // order, repeat off and the episode activity, and publishes it as the manager's current
        // playlist. The intent names the four resource arrays and the JSON file and asks for a
        // save after expanding. The local playlist shadows the field, which keeps the old list
        // until the playlist receiver replaces it.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast377_PlaylistManager.class);
        PlayOrder listOrder = getPlaylistOrder();
        Playlist playlist = new PlaylistExpander(this).setName("Podcast377/podcast_playlist_115045_84358_377").setUpdateMode(UpdateMode.MANUAL).setPlayOrder(listOrder).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast377_Episode").build();
        
        if (playlist != null) {
            Podcast377_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast377_track_files);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast377_track_titles);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast377_track_descriptions);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast377_track_types);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast377_playlist.json");
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the playlist receiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // When no playlist could be built, the list is refreshed with the playlist it already
            // has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlayOrder getPlaylistOrder() {
        // prefsOrder starts as SEQUENTIAL, so that is the order returned to onCreate,
        // expandPlaylist, the playlist receiver and the shuffle indicator.
        PlayOrder prefsOrder = PlayOrder.SEQUENTIAL;
        
        if (prefsOrder == null) {
            if (playlist != null) {
                prefsOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                prefsOrder = audioService.getPlayOrder();
            } else {
                prefsOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return prefsOrder;
    }
	
	private void savePlayerState() {
		// Stores the first visible row and the pixel offset of its top, which updateListAdapter
		// reads back, plus the playlist's player state name and current index. An empty list has
		// no child, so the offset becomes 0. Runs in onPause and before a refresh.
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);

				if (playlist != null) {
				    ed.putString("playerState", playlist.getPlayerState().name());
				    ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	// === PUBLIC methods ===
	
	final boolean isPlaylistActive() {
	    // True only when a service is bound, a playlist is loaded and the service's playlist has
	    // the same source. Previous and next use it to choose between service actions and local
	    // moves, and the audio service receiver drops broadcasts while it is false.
	    boolean playlistActive = audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	    
	    return playlistActive;
	}
	
	private Intent createShareIntent() {
        // Text is chosen in order. While the service is active, it is the now-playing text plus
        // the current item's uri. Otherwise, it is the description of the playlist's current item.
        // Failing both, it is the listening_to sentence with the activity title. For example,
        // now-playing "Ep 3" with uri u gives the listening_to sentence for "Ep 3", a space and u.
        String actionString = "";
        
        if (audioService != null && audioService.isActive())
        {
            String trackName = audioService.getNowPlayingText();
            
            // The no_track placeholder is never shared as a title, though the uri may still be
            // added.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
            {
                actionString = getString(R.string.listening_to, trackName);
            }
            
            AudioItem playingItem = audioService.getCurrentItem();
            
            if (playingItem != null)
            {
                if (actionString.length() > 0)
                    actionString += " ";

                actionString += playingItem.getUri();
            }
        }
        else if (playlist != null)
        {
            int index = playlist.getCurrentIndex();
            
            if (index != -1)
            {
                AudioItem playingItem = playlist.getCurrentItem();
                actionString = getItemDescription(playingItem);
            }
        }
        
        if (actionString.length() == 0) {
            actionString = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, actionString);
        
        return shareIntent;
    }
    
    private void showRefreshProgress()
    {
        // With the refresh item present, the spinner replaces it and nothing stays pending.
        // Without the item, refreshInProgress records the request, and onCreateOptionsMenu shows
        // the spinner once the item exists.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }
    
    final void hideRefreshProgress()
    {
        // Restores the item's normal view and drops any pending spinner request.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        
        refreshInProgress = false;
    }
    
    final void savePlaylist() {
        // The intent carries only the filename, so the playlist reaches the manager through
        // setCurrentPlaylist before the service starts.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.SAVE", null, this, Podcast377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast377_playlist.json");
        Podcast377_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    final void bindAudioService() {
        // Binds once with a START intent until onStop clears the flags; a call while a bind is
        // pending does nothing. Called from onStart and by the cache receiver after an autoplay
        // start.
        if (!audioServiceBound) {
        	if (!audioServiceBinding) {
        		audioServiceBinding = true;

        		Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
        		startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        		bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        	}
        }
    }
	
	// === Overrides ===

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A null view does nothing. Play hands the playlist to the service and plays its current
        // index, or 0 without a playlist; pause and stop act only with a bound service.
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    
                    Analytics.trackEvent("Podcast", "Play", "Podcast377");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, previous and next go to the service.
                // Otherwise, only the playlist's current entry moves and the list is redrawn, and
                // without a playlist a toast is shown.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Just go to the previous playlist entry, and don't bother checking for an active service
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Just go to the next playlist entry, and don't bother checking for an active service
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder order = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder order = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // This is a repeat button toggle.

                RepeatMode mode = RepeatMode.stored(this);

                // The stored mode steps from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Each
                // step is saved and announced with a toast by setRepeatMode.
                switch (mode)
                {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    String message = getString(R.string.repeating_current_song);
                    setRepeatMode(mode, message);
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(mode, message);
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(mode, message);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent actionIntent;
	    String actionString;
        boolean handledSelection = false;

        // The item id carries the list row set in onCreateContextMenu, and the group id names the
        // action; playlistOffset is added here once to get the playlist index.
        int selectedPosition = item.getItemId();
        
        // -1 marks an item that carries no row, and it goes to the superclass.
        if (selectedPosition != -1) {
            // Adjust for any scrolling
            selectedPosition += playlistOffset;

            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    // The sound-type entries act only when their flag is on; setAsSoundType then
                    // checks storage, the index and the phone type.
                    if (ringtoneMenuEnabled) {
                        setAsSoundType(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationMenuEnabled) {
                        setAsSoundType(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmMenuEnabled) {
                        setAsSoundType(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareMenuEnabled) {
                        actionIntent = null;

                        // Share text comes from getItemDescription, with the activity title as the
                        // fallback, and is sent with ACTION_SEND. A missing item or playlist gives
                        // a toast instead.
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(selectedPosition);

                            if (item1 != null) {
                                actionString = getItemDescription(item1);

                                if (actionString.length() == 0) {
                                    actionString = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
                                }

                                actionIntent = new Intent(Intent.ACTION_SEND);
                                actionIntent.setType("text/plain");
                                actionIntent.putExtra(Intent.EXTRA_TEXT, actionString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (actionIntent != null) {
                            startActivity(actionIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(selectedPosition);

                        if (item1 != null) {
                            item1.getTrackType().isLiveStream();
                            trackInfoItem = item1;
                            // Showing the progress dialog makes onPrepareDialog start the lookup
                            // for trackInfoItem.
                            showDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(selectedPosition);

                        // Only remote items that are not live streams are downloaded. With the
                        // cache service bound, it is called directly. Otherwise, the service is
                        // started with the uri and AUTOPLAY true, and the cache receiver plays the
                        // item when a DOWNLOADED or ALREADY_IN_CACHE broadcast carries that flag.
                        if (item1 != null && item1.isRemote() && !item1.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, true);
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", item1.getUri());
                                serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        
                            Analytics.trackEvent("Podcast", "Play", "Podcast377");
                        }
                    }
                    break;
                case 12: // download
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(selectedPosition);

                        // Same as download and play, except AUTOPLAY is false, so the cache
                        // receiver starts nothing.
                        if (item1 != null && item1.isRemote() && !item1.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, false);
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", item1.getUri());
                                serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; without it, the entry does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(selectedPosition);

                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                case 14: // stream
                    // Stream and play both go through playTrack, which resumes from saved cache
                    // progress when there is any.
                    playTrack(selectedPosition);
                    
                    Analytics.trackEvent("Podcast", "Play", "Podcast377");
                    break;
                case 15: // play
                    playTrack(selectedPosition);
                    
                    Analytics.trackEvent("Podcast", "Play", "Podcast377");
                    break;
                case 16: // pause
                    // Pause and stop act only on the item the service is currently playing from
                    // this list; any other row does nothing.
                    if (audioService != null) {
                        boolean playlistActive = playlist != null && playlist.isSameSource(audioService.getPlaylist());
                        boolean itemIsActive = playlistActive && playlist.isCurrentIndex(selectedPosition);

                        if (playlistActive && itemIsActive) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null) {
                        boolean playlistActive = playlist != null && playlist.isSameSource(audioService.getPlaylist());
                        boolean itemIsActive = playlistActive && playlist.isCurrentIndex(selectedPosition);

                        if (playlistActive && itemIsActive) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // rewind
                    // Rewinding the playing item seeks the service to 0 and clears its saved
                    // progress. Any other item only has its saved progress set to 0, which needs
                    // the cache service. The list is redrawn after either path so the rows reflect
                    // the reset.
                    boolean rerenderList;
                    
                    if (audioService != null && playlist != null) {
                        boolean playlistActive = playlist.isSameSource(audioService.getPlaylist());
                        boolean itemIsActive = playlistActive && playlist.isCurrentIndex(selectedPosition);

                        if (playlistActive && itemIsActive) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
                            }

                            rerenderList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
                            rerenderList = true;
                        } else {
                            rerenderList = false;
                        }

                        if (rerenderList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    
                    break;
                case 19: // delete download
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(selectedPosition);

                        // Deletion calls the bound cache service, or otherwise starts it with a
                        // DELETE intent for the uri. The cache receiver shows a toast for DELETED
                        // broadcasts about uris in this list.
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item1.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", item1.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups return the superclass result directly.
                default:
                    return super.onContextItemSelected(item);
            }

            // Every known group counts as handled, even when a flag or null check skipped its
            // action.
            handledSelection = true;
        } else {
            // If we didn't recognize the ID, pass it to super
            handledSelection = super.onContextItemSelected(item);
        }

	    return handledSelection;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
		
        Analytics.init(this);
        
        // Resolved only once per instance, since -1 marks it as unset.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeButton(actionBar, false, themeResources.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        boolean trackInfoPending = false;
        ListView list = this.getListView();
        // The list's long-press menu is built by onCreateContextMenu.
        this.registerForContextMenu(list);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
		// After a rotation, the track-info state comes back. trackInfoPending is true when a
		// lookup was running or the dialog was showing, and it removes the age limit from the
		// playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			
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

			// A spinner that was pending before the rotation is restored, to be shown when the
			// menu is built.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// No autoplay request is carried into a new instance.
		needsPlaylistReload = false;
		
        // Check to see whether Podcast377_PlaylistManager is already loading
        if (Podcast377_PlaylistManager.isLoadingOrExpanding(this)) {
            // While the manager is busy, no new request is sent; its broadcast reaches the
            // receiver registered in onStart. Only a fresh start recomputes the expandable flag;
            // after a rotation, the saved values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast377_track_types, R.array.Podcast377_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            // The spinner is shown only while expanding, not during a plain load.
            if (Podcast377_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        else {
            // An expandable playlist is loaded through the manager, and the refresh action is kept
            // in the menu.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast377_track_types, R.array.Podcast377_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;

                // Skip the age check while track info is being shown or restored
                long maxAge = !showingTrackInfo && !trackInfoPending? 86400000L : 0;
                // maxAge is 86400000 ms, which is 24 hours, on a normal start, and 0 while track
                // info is showing or pending.
                loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built directly from the four resource
                // arrays and shown at once, with no manager round trip.
                playlist = new PlaylistExpander(this).setName("Podcast377/podcast_playlist_115045_84358_377").loadResources(this, R.array.Podcast377_track_files, R.array.Podcast377_track_titles, R.array.Podcast377_track_descriptions, R.array.Podcast377_track_types).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast377_Episode").build();
                updateListAdapter(list);
            }
        }
        
        // Set the media stream to the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleTracker.onCreate(this, contentLayout);
        AdHelper.init(this);
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        // The rotation is stored only when a display is returned.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean playlistActive;
        
        super.onCreateContextMenu(menu, v, menuInfo);

        // menuInfo is cast to AdapterContextMenuInfo, so this expects menus raised by the
        // registered list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the row, so with an offset of 0, row 3 is playlist item 3. Menu items
		// keep the unadjusted row as their id, because onContextItemSelected adds the offset
		// itself.
		int selectedPosition = info.position;
		
		// Adjust for any scrolling
		selectedPosition += playlistOffset;
		
		// The user may have previously selected, then scrolled until the item at this position
		// isn't on-screen anymore. We can't get a valid item in this case.
		if (playlist != null && playlist.isValidIndex(selectedPosition)) {
			AudioItem item = playlist.getItem(selectedPosition);
			
			if (item != null)
			    menu.setHeaderTitle(item.getTitle());
			else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

			// Without a bound cache service, only the header and the share entry are added.
			if (audioCacheService != null) {
			    // Remote, non-local items that are not yet cached get download, cancel, stream,
			    // pause, stop and rewind entries. Every other item gets play, pause, stop, rewind
			    // and delete entries, decided from the playlist's state.
			    if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.getUri())) {
			        if (cacheEnabled) {
			            String itemUri = item.getUri();
			            CacheStatus status;
                        // Download entries are hidden while the item is queued, downloading,
                        // downloaded or playing, and download-and-play is also hidden while it
                        // streams.
                        boolean showDownloadOption = audioCacheService != null && (status = audioCacheService.getStatus(itemUri)) != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;

                        if (showDownloadOption) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
			            }
			        }

			        // Properly handle the display of the cancel option
                    String itemUri = item.getUri();
                    // Cancel is offered only while the item is downloading.
                    boolean displayCancelOption = audioCacheService != null && audioCacheService.getStatus(itemUri) == CacheStatus.DOWNLOADING;

                    if (displayCancelOption) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String itemUri2 = item.getUri();
                    CacheStatus status;
                    // Stream is hidden while the item is streaming, downloading, downloaded or
                    // playing.
                    boolean showStreamOption = audioCacheService != null && (status = audioCacheService.getStatus(itemUri2)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;

                    if (showStreamOption) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // For the service's current item in this list, pause is offered while it
                    // plays, and stop while it plays or is paused, with rewind when the position
                    // is past 0. Other items get rewind when the cache holds progress above 0.
                    playlistActive = audioService != null && playlist.isSameSource(audioService.getPlaylist());
                    boolean itemIsActive = playlistActive && playlist.isCurrentIndex(selectedPosition);

                    if (playlistActive && itemIsActive && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (playlistActive && itemIsActive && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
			    } else {
                    playlistActive = audioService != null && playlist.isSameSource(audioService.getPlaylist());
                    boolean itemIsActive = playlistActive && playlist.isCurrentIndex(selectedPosition);
                    // This branch reads the playlist's player state rather than asking the
                    // service.
                    PlaybackState playlistState = playlist.getPlayerState();

                    // Play is offered unless this exact item is the one playing.
                    if (!playlistActive || !itemIsActive || playlistState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (playlistActive && itemIsActive) {
                        // Pause appears while Playing or Preparing, stop unless Stopped, and
                        // rewind when the service position is past 0.
                        if (playlistState == PlaybackState.Playing || playlistState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playlistState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

					// Delete appears only for items held in the cache.
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
			    }
			}
        	
            // Share is added for any valid item, whether or not the cache service is bound.
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;
        LayoutInflater inflater;
        
        // Only the dialogs and their listeners are built here. The content is filled each time a
        // dialog is shown, in onPrepareDialog.
        switch (id) {
            case PROGRESS_DIALOG_ID:
                progress = new ProgressDialog(this);
                dialog = progress;
                
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new ProgressCancelListener(this));
                break;
            case 2: // track info
                inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = inflater.inflate(com.mivorio.dev84358.app115045.R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
                break;
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(com.mivorio.dev84358.app115045.R.menu.podcast_list_options_menu, menu);
        
        // With sharing on, the share item uses a ShareActionProvider whose intent is built now; it
        // reflects playback at menu creation until invalidateOptionsMenu rebuilds the menu.
        // Otherwise, the item is removed.
        if (shareOptionEnabled) {
            // Get the ShareActionProvider
            MenuItem menuItem = menu.findItem(com.mivorio.dev84358.app115045.R.id.share);

            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();

                // Give the ShareActionProvider its history file and intent
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(com.mivorio.dev84358.app115045.R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        
        // The refresh item stays only when a refresh action is needed, and a spinner requested
        // earlier is shown now that the item exists. Removing the item sets refreshMenuItem to
        // null, so later requests are only recorded.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev84358.app115045.R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev84358.app115045.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        
        super.onDestroy();

        AudioService audioService = this.audioService;
        
        // A running track-info lookup is cancelled, and the service reference is dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        this.audioService = null;

        // The background image's drawables are released before the reference is dropped.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap opens the episode screen for the playlist index, after setting this playlist as
        // the manager's current one. CLEAR_TOP closes any screens above an existing episode
        // screen, and the launch runs through LifecycleTracker.execute.
        int actualPosition = position + playlistOffset;
        
        if (actualPosition >= 0) {
            Intent intent = new Intent(this, Podcast377_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", actualPosition);
            Podcast377_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.execute(this, new StartActivityTask(this, intent));
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledSelection;
        int selectedItemId = item.getItemId();

        switch (selectedItemId) {
            case com.mivorio.dev84358.app115045.R.id.shuffle_mode_off:
                {
                    PlayOrder order = PlayOrder.SEQUENTIAL;
                    handledSelection = false;
                    break;
                }
            case com.mivorio.dev84358.app115045.R.id.shuffle_mode_on:
                {
                    PlayOrder order = PlayOrder.SHUFFLE;
                    handledSelection = false;
                    break;
                }
            // The repeat entries pass null text, so they change the mode silently, and they act
            // only when a playlist is loaded; otherwise they fall through to the other handlers.
            case com.mivorio.dev84358.app115045.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handledSelection = true;
                } else {
                    handledSelection = false;
                }
                break;
            case com.mivorio.dev84358.app115045.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handledSelection = true;
                } else {
                    handledSelection = false;
                }
                break;
            case com.mivorio.dev84358.app115045.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handledSelection = true;
                } else {
                    handledSelection = false;
                }
                break;
            case com.mivorio.dev84358.app115045.R.id.goto_current_track:
                // Opens the episode screen on the current track only when the service plays this
                // list and a track is current; both failure cases show the same toast.
                if (playlist != null && audioService != null) {
                    boolean playlistActive = playlist.isSameSource(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();

                    if (playlistActive && trackIndex != -1) {
                        Intent intent = new Intent(this, Podcast377_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast377_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                
                handledSelection = true;
                break;
            case com.mivorio.dev84358.app115045.R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handledSelection = true;
                break;
            case com.mivorio.dev84358.app115045.R.id.refresh:
                // The scroll position is saved first so the expanded list can restore it.
                savePlayerState();
                expandPlaylist();

                Analytics.trackEvent("Podcast", "Refresh", "Podcast377");
                Analytics.trackEvent("Podcast", "Refresh", null);
                
                handledSelection = true;
                break;
            case com.mivorio.dev84358.app115045.R.id.share:
                startActivity(createShareIntent());
                handledSelection = true;
                break;
            case com.mivorio.dev84358.app115045.R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handledSelection = true;
                break;
            default:
                handledSelection = false;
                break;
        }

        // Items not handled here go to ActionBarHelper and then to the superclass.
        return handledSelection || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        // Saving here keeps the list position and player state for the next updateListAdapter.
        // configChanging is reset until onRetainNonConfigurationInstance sets it again.
        savePlayerState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        
        // Fills the track-info dialog from the trackInfo fields. A missing title shows
        // track_has_no_title. Artist, album, year, stream info and description each show with
        // their heading and divider only when non-empty, and are set to GONE otherwise.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View label = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    
                    if (line != null)
                        line.setVisibility(View.GONE);
                    
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    
                    if (line != null)
                        line.setVisibility(View.GONE);
                    
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    
                    if (line != null)
                        line.setVisibility(View.GONE);
                    
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    
                    if (line != null)
                        line.setVisibility(View.GONE);
                    
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        
                        // The scroll is posted so it runs after the new description text is laid
                        // out.
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    
                    if (line != null)
                        line.setVisibility(View.GONE);
                    
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == PROGRESS_DIALOG_ID)
        {
            // The lookup task depends on the item: live streams use StreamInfoTask on the uri,
            // assets use IconMetadataTask on an opened asset descriptor, and anything else uses
            // FileInfoTask on the uri. Each task is stored in trackInfoTask so onDestroy can
            // cancel it.
            AudioItem item = trackInfoItem;
            
            if (item != null)
            {
                AssetFileDescriptor assetDescriptor;
                
                if (item.getTrackType().isLiveStream())
                {
                    trackInfoItem = item;
                    Podcast377StreamInfoCallback callback = new Podcast377StreamInfoCallback(this, item);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                    this.trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(item.getUri());
                }
                else
                {
                    trackInfoItem = item;
                    Podcast377MetadataCallback callback = new Podcast377MetadataCallback(this, item);
                    
                    if (item.isAsset())
                    {
                        IconMetadataTask assetInfoTask;
                        assetInfoTask = new IconMetadataTask(callback);
                        this.trackInfoTask = assetInfoTask;
                        
                        try
                        {
                            String filename = item.getUri();
                            String playlistPath = playlist.getFolder();
                            String assetPath;
                            
                            // The asset path is the file name under the playlist folder: folder
                            // pod and file a.mp3 give pod/a.mp3, while a null or empty folder
                            // gives a.mp3.
                            assetPath = (playlistPath == null || "".equals(playlistPath))?
                                        filename : playlistPath + "/" + filename;
                            
                            assetDescriptor = getAssets().openFd(assetPath);
                            assetInfoTask.execute(assetDescriptor);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the lookup state is cleared and the
                            // error is posted through the handler, so it runs after
                            // onPrepareDialog returns.
                            e.printStackTrace();

                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            
                            if (handler != null)
                            {
                                handler.post(new Podcast377TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        FileInfoTask remoteInfoTask = new FileInfoTask(callback);
                        this.trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no item, the error is also posted, and the failure is recorded as an
                // analytics event.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
                
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackItem = menu.findItem(com.mivorio.dev84358.app115045.R.id.goto_current_track);
        
        if (currentTrackItem != null) {
            boolean hideCurrentTrackItem;
            
            // The go-to-current item is hidden unless the service plays this list and the list has
            // a current index.
            if (playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSameSource(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                boolean disableCurrentTrackItem = !playlistActive || trackIndex == -1;
                hideCurrentTrackItem = disableCurrentTrackItem;
            } else {
                hideCurrentTrackItem = true;
            }

            currentTrackItem.setVisible(!hideCurrentTrackItem);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist is refreshed on return. An EXPANDED status expands again, a
        // SAVED status reloads with the 24-hour limit, and any other status leaves the list as it
        // is.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            DataState playlistStatus = Podcast377_PlaylistManager.readStatus(this);
            if (playlistStatus == DataState.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == DataState.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The saved scroll state is applied once and then dropped.
        if (listState != null)
        {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well. onCreate and onRestoreInstanceState read
        // these same keys back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // trackInfoItem is saved only while a lookup is running, which lets onCreate treat track
        // info as pending.
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is saved only while the track-info dialog is open.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum",  trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear",   trackInfoYear);
        outState.putString("TrackInfoShoutcast",   trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.onStart(this);
        
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeStyle);
        
        // Read the current preference for the type of player
        playbackType = PodcastPreferences.getPlayMode(this);
        
        // Binding is requested on every start and undone in onStop; the flags prevent a second
        // bind while one is pending.
        bindAudioService();
        
        // The cache service is bound the same way, with a START intent.
        if (!audioCacheBound && !audioCacheBindPending) {
        	audioCacheBindPending = true;

        	Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(serviceIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and sets the field to null, so each start registers one of each.
        if (this.audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new Podcast377$AudioCacheServiceReceiver(this);

            if (this.audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast377$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Podcast377$SetRingtoneReceiver(this);

            if (this.ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Podcast377$PlaylistManagerReceiver(this);

            if (this.playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast377_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // A running cache refresh task is cancelled and dropped.
        if (this.cacheLoadTask != null)
        {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        
        // Unbinding happens when bound or when a bind is still pending, using the connection
        // passed to bindService, and both flags are cleared.
        if (audioServiceBound || audioServiceBinding)
        {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        
        // The adapter drops its cache map before the cache service is unbound.
        if (adapter != null)
            adapter.setCacheMap(null);
        
        if (this.audioCacheBound || audioCacheBindPending) {
        	unbindService(audioCacheConnection);
        	audioCacheBound = false;
        	audioCacheBindPending = false;
        }
        
        // Each receiver is unregistered and its field set to null, so the next onStart registers a
        // fresh one.
        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped. setStatusText finds the title view again, and the position
        // receiver skips updates while seekBar is null.
        this.trackTitleView = null;
        this.seekBar = null;
        
        // Hiding the spinner also clears any pending spinner request.
        this.hideRefreshProgress();
        
        LifecycleTracker.onStop(this);
        
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
