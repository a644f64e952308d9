/*
 * Podcast376 is a list screen for one podcast playlist. It plays tracks through a bound
 * AudioService and downloads them through a bound AudioCacheService. onCreate either builds the
 * playlist directly from bundled resource arrays or, for an expandable playlist, asks
 * Podcast376_PlaylistManager to load or expand it. The manager's results come back as broadcasts
 * to the receiver classes, which write this activity's package-visible fields. onStart binds both
 * services and registers the receivers, and onStop saves the playlist, unbinds and unregisters.
 * Playback commands reach the service as intents built from its action getters, and a list row
 * becomes a playlist index by adding playlistOffset.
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

public class Podcast376  extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Dialog ids for showDialog. Showing DIALOG_PROGRESS starts the metadata lookup in
     * onPrepareDialog, and DIALOG_TRACK_INFO draws the trackInfo fields.
     */
    private static final int DIALOG_COMMON = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Shared by all instances. onCreate uses it to resolve the home-button drawable by name.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    static boolean cacheEnabled = true; // Enables the download menu items
    
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it is then passed to
     * theming and to screen-title lookups.
     */
    int themeIndex = -1; // The theme actually used
   
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	
	/**
	 * One toast is created lazily and reused, so quick repeat-mode taps replace its text instead
	 * of queueing separate toasts.
	 */
	private Toast statusToast = null;
	/**
	 * Last text given to setTrackTitle. It is saved in the instance state and shown again in
	 * onCreate.
	 */
	private String statusText;
	
    /**
     * Null until the connection delivers it, and cleared in onDestroy. serviceBinding marks a bind
     * in flight, so startAudioService and playTrack do not bind twice.
     */
    AudioService service;
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean playlistExpandable;

    /**
     * Null until the cache connection delivers it. Most cache commands fall back to sending an
     * intent to AudioCacheService while it is null.
     */
    AudioCacheService cache;
    boolean cacheBound;
    private boolean cacheBinding;

    private final Handler handler = new Handler();
    Runnable updateRunnable = new PodcastProgressUpdateRunnable(this);
    /**
     * Track whose metadata is being fetched or shown. It is saved as a parcelable, so a lookup can
     * resume after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The trackInfo strings below are what the info dialog draws. They travel through the saved
     * instance state, so the dialog can be refilled after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Saved from the dialog's scroll view only while the dialog is showing, and 0 when restored
     * without it.
     */
    int trackInfoScrollY;
    AudioCacheMap adapterListener;
    /**
     * Running metadata lookup. onDestroy cancels it.
     */
    Cancellable trackInfoTask;
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info views only while this is true. It survives recreation through
     * the bundle.
     */
    boolean showingTrackInfo;
    /**
     * Replaced on each LOADED broadcast for this screen's cache file, and cancelled in onStop.
     */
    CacheLoadTask cacheLoadTask;
    /**
     * Added to a list row position to get the playlist index, both in the context menu and on row
     * clicks.
     */
    private int playlistOffset;
    /**
     * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * Keeps the refresh action in the options menu. It is true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner once the menu is built.
     */
    private boolean refreshProgressShown;
    /**
     * Refresh action item, or null when the menu was built without it.
     */
    private MenuItem refreshItem;

    /**
     * Gates for the ringtone, notification, alarm and share context commands.
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;

    /**
     * When true, the share menu item gets a ShareActionProvider with a prepared intent. Otherwise
     * the item is removed from the options menu.
     */
    private boolean shareActionEnabled = false;
    /**
     * When set, the next updateListView may start track 0, and then clears the flag.
     */
    boolean pendingScrollToCurrent;
    boolean unusedFlag = false;
    
    /**
     * Display rotation captured once in onCreate, or -1 if no display was returned.
     */
    private int displayRotation = -1; // Rotation at creation
    /**
     * Connection through which the cache service binder arrives, created together with the
     * activity.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    private RepeatingTask callbackHandler = new RepeatingTask(new PodcastBlinkRunnable(this));

    /**
     * Builds the "listening to" share text for one track. Artist, album and date go in parentheses
     * only if at least one of them is present. For example, title "Ep 1" with only album "Show"
     * gives "Ep 1 (Show) " followed by the url. A null track, or one with no title and no url,
     * gives an empty string.
     */
    private String describeTrack(AudioItem track) {
        String text = "";
        if (track != null) {
            String title = track.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String date = track.getDate();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasDate = (date != null) && (date.length() > 0);
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) title += ", " + album;
                        // The stored date string goes through DateParser and is formatted as an
                        // abbreviated date in the device's locale.
                        if (hasDate) title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else {
                        if (hasDate) title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);                        
                    }
                    title += ")";
                }
                // title is non-empty on this path, so a space always separates it from the url.
                text = ((title.length() > 0) ? title + " " : title) + track.getUri();
            } else {
                String url = track.getUri();
                if ((url != null) && (url.length() > 0)) {
                    text = track.getUri();
                }
            }
        }
        // With no text, an empty string is returned so callers can fall back.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : text;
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
     * Handles the transport buttons and the repeat indicator. Play and pause require a bound
     * service, while prev and next work on the local playlist when the service is elsewhere.
     */
    @Override
    public void onClick(View view) {
    	if (view != null) {
    		int id = view.getId();
    		if (id == R.id.play) {
    			if (service != null) {
    				// Play always hands this playlist to the service first, so TRACK_INDEX refers
    				// to this playlist. Without a playlist the index sent is 0.
    				service.setPlaylist(playlist);
    				service.applyPlaylist();
    				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
    				intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast376");
    			}
    		} else if (id == R.id.pause) {
    			if (service != null) {
    				Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    startService(intent);
    			}
    		} else if (id == R.id.stop) {
    			if (service != null) {
    				Intent intent = new Intent(service.getStopAction(), null, this, service.getClass()); 
                    startService(intent);
    			}
    		} else if (id == R.id.prev) {
    			// When the service is not playing this playlist, prev and next only move this
    			// playlist's cursor and redraw the rows, without starting playback.
    			if (isPlaylistActive()) {
    				Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass()); 
                    startService(intent);
    			} else {
    				if (playlist != null) {
    					// If no playlist exists, a toast is shown instead.
    					playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.next) {
    			if (isPlaylistActive()) {
    				Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
                    startService(intent);
    			} else {
    				if (playlist != null) {
    					playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.indicator_shuffle_box) {
    			PlayOrder order = getPlaybackOrder();
    			if (order == PlayOrder.SEQUENTIAL) {
    				order = PlayOrder.SHUFFLE;
    			} else {
    				order = PlayOrder.SEQUENTIAL;
    			}
    		} else if (id == R.id.indicator_repeat_box) {
    			// Cycles from the stored mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF. For
    			// example, a stored ONE_TRACK becomes ALL_TRACKS with the "repeating all songs"
    			// toast.
    			RepeatMode mode = RepeatMode.stored(this);
    			switch (mode) {
    			case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
    		}
    	}    	
    }
    
    /**
     * Each menu item's id is the list row it was created for, and its group id names the command,
     * matching the numbers used in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean processed = true;
    	int index = item.getItemId();
    	// Items without an id go straight to the superclass.
    	if (index != -1) { 
    		// For example, row 3 with an offset of 0 addresses playlist index 3.
    		index += playlistOffset; // Offset from list row to playlist index
    		switch (item.getGroupId()) {
    		case 1: // Ringtone command
    			if (ringtoneMenuEnabled) {
    				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
    			}
    			break; 
    		case 2: // Notification sound
    			if (notificationMenuEnabled) {
    				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);   				
    			}
    			break; 
    		case 3: // Alarm sound
    			if (alarmMenuEnabled) {
    				setRingtone(index, RingtoneManager.TYPE_ALARM);
    			}
    			break; 
    		case 4: // Share command
    			if (shareMenuEnabled) {
	      			Intent intent = null;
	   	   			if (playlist != null) {
	   	   				AudioItem track = playlist.getItem(index);
	   	   				if (track != null) {
	   	   					String text = describeTrack(track);
	   	   	   				// When describeTrack yields an empty string, the share text falls back
	   	   	   				// to the screen title.
	   	   	   				if (text.length() == 0) text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
	   	   	   				intent = new Intent(Intent.ACTION_SEND);
	   	   	   				intent.setType("text/plain");
	   	   	   			    intent.putExtra(Intent.EXTRA_TEXT, text);
	   	   				} else {
	   	   					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	   	   				}
	   	   			} else {
	   	   				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	   	   			}
		      		if (intent != null) {
		      			startActivity(intent);
		      		}
     			}
      			break;
    		case 6: // Show Track Info
    			if (playlist != null) {
    				AudioItem track = playlist.getItem(index);
    				if (track != null) {
    					track.getTrackType().isLiveStream();
    					trackInfoItem = track;
    					// showDialog runs onPrepareDialog, which starts the metadata task for
    					// trackInfoItem. The item must therefore be set first.
    					showDialog(DIALOG_PROGRESS);            					
    				}
    			}
    			break;
      		case 11: // Download and play
    			if (playlist != null) {
    				AudioItem track = playlist.getItem(index);
    				// Live streams and tracks that are not remote are skipped, so only
    				// downloadable remote files reach the cache.
    				if ((track != null) && (track.isRemote()) && (!track.getTrackType().isLiveStream())) {
	                    if (cache != null) {
	                        // The bound cache is called directly. Otherwise the same request goes
	                        // out as a DOWNLOAD intent with AUTOPLAY true, the flag the cache
	                        // receiver checks on DOWNLOADED broadcasts.
	                        cache.download(track.getUri(), false, true);
	                    } else {
	                    	Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                    	intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
	                    	intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
	                        startService(intent);
	                    }
						Analytics.trackEvent("Podcast", "Play", "Podcast376");
    				}
    			}
      			break;
     		case 12: // Download track
    			if (playlist != null) {
    				AudioItem track = playlist.getItem(index);
    				if ((track != null) && (track.isRemote()) && (!track.getTrackType().isLiveStream())) {
	                    if (cache != null) {
	                        // Same as download-and-play, but with AUTOPLAY false, so a finished
	                        // download does not start playback.
	                        cache.download(track.getUri(), false, false);
	                    } else {
	                    	Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                    	intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
	                    	intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
	                        startService(intent);
	                    }
    				}
    			}
      			break;
      		case 13: // Cancel download
    			if (playlist != null) {
    				// Cancelling needs a bound cache. There is no intent fallback, so without one
    				// nothing happens.
    				if (cache != null) {
	    				AudioItem track = playlist.getItem(index);
	    				if (track != null) {
	                        cache.cancelDownload(track.getUri());
	    				}
    				}
    			}
      			break;
    		// Stream and play both go through playTrack. They differ only in which menu conditions
    		// offered them.
    		case 14: // Stream track
    			playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast376");
    			break;
     		case 15: // Play track
    			playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast376");
    			break;
    		case 16: // Pause
    			if (service != null) {
	    			// Pause and stop act only on the row that is the current index of the playlist
	    			// the service is playing. Other rows are ignored.
	    			boolean active = (playlist != null) && playlist.isSameSource(service.getPlaylist()) && (playlist != null) && playlist.isCurrentIndex(index);
	    			if (active) {
	    				service.applyPlaylist();
	    				service.setManualControl(true);
	    				Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
	                    startService(intent);
	    			}
    			}
    			break;
    		case 17: // Stop
     			if (service != null) {
    				boolean active = (playlist != null) && playlist.isSameSource(service.getPlaylist()) && (playlist != null) && playlist.isCurrentIndex(index);
    				if (active) {
	    				service.applyPlaylist();
	    				service.setManualControl(true);
	    				Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
	                    startService(intent);
    				}
    			}
       			break;
    		case 18: // Rewind
    			if ((service != null) && (playlist != null)) {
	    			boolean done = false;
	    			// Rewinding the active row seeks the player to 0 and also clears the saved
	    			// progress. For any other row it only clears the saved progress, which needs a
	    			// bound cache, and the rows redraw only when something changed.
	    			boolean active = playlist.isSameSource(service.getPlaylist()) && playlist.isCurrentIndex(index);
	    			if (active) {
	    				service.applyPlaylist();
	    				service.setManualControl(true);
	    				service.seekTo(0);					
	    				done = true;
	    				if (cache != null) {
	    					cache.setProgress(playlist.getUriAt(index), 0);
	    				}
	    			} else {
	                    if (cache != null) {
	                        cache.setProgress(playlist.getUriAt(index), 0);
	                        done = true;
	                    }
					}
					if (done) {
	                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	                    if (listAdapter != null) {
	                        listAdapter.notifyDataSetChanged();
	                    }
					}
    			}
    			break;
    		// The bound cache deletes directly, or a DELETE intent is sent. The DELETED broadcast
    		// later shows a toast if the url is in this playlist.
    		case 19: // Delete
    			if (playlist != null) {
    				AudioItem track = playlist.getItem(index);
    				if (track != null) {
	                    if (cache != null) {
	                        cache.deleteItem(track.getUri());
	                    } else {
		                    Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		                    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
		                    startService(intent);    		                    	
	                    } 
    				}
    			}
      			break;
    		default:
    			processed = super.onContextItemSelected(item);
    			break;
    		}
    		
    	} else {
    		processed = super.onContextItemSelected(item);
    	}
    	return processed;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.audio_list);
        
        Analytics.init((Context) this);

		if (themeIndex == -1) themeIndex = ActionBarHelper.getActivityIndex((Context) this);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView); // Create a context menu for each view (item)
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7F333333);
        
        // Restores the track-info, status and refresh state that onSaveInstanceState wrote under
        // the same keys.
        if (b != null) {
            showingTrackInfo = b.getBoolean("ShowingTrackInfo");
            trackInfoItem = b.getParcelable("GettingTrackInfo");
            
            trackInfoTitle = b.getString("TrackInfoTitle");
            trackInfoAlbum = b.getString("TrackInfoAlbum");
            trackInfoArtist = b.getString("TrackInfoArtist");
            trackInfoYear = b.getString("TrackInfoYear");
            trackInfoShoutcast = b.getString("TrackInfoShoutcast");
            trackInfoDescription = b.getString("TrackInfoDescription");
            trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
            
            statusText = b.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            refreshProgressShown = b.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = b.getBoolean("NeedRefreshAction");
            playlistExpandable = b.getBoolean("PlaylistIsExpandable");
        }
        
        pendingScrollToCurrent = false;
        // With the manager idle, an expandable playlist is loaded from its saved JSON through a
        // broadcast round trip. Any other playlist is built here, synchronously, from the resource
        // arrays.
        if (!Podcast376_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast376_track_types, R.array.Podcast376_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000*60*60*24 is 86,400,000 ms, one day. When a track-info dialog is being
                // restored, the age passed is 0.
                loadPlaylistIfStale((!showingTrackInfo && (trackInfoItem == null)) ? 1000 * 60 * 60 * 24 : 0);
            } else {
            	// This playlist is built from the bundled files, titles, descriptions and types
            	// arrays and is shown right away, with repeat OFF.
            	playlist = new PlaylistExpander(this)
            		.setName("Podcast376/podcast_playlist_115045_84358_376")
            		.loadResources(this, R.array.Podcast376_track_files, R.array.Podcast376_track_titles, R.array.Podcast376_track_descriptions, R.array.Podcast376_track_types)
            		.setUpdateMode(UpdateMode.MANUAL)
            		.setPlayOrder(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
            		.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast376_Episode")
            		.build();
            	updateListView(listView);
            }
        } else {
            // With the manager busy, only a fresh start recomputes expandability, while a restore
            // keeps the saved value. The spinner is shown for expansion only, not for a plain
            // load.
            if (b == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast376_track_types, R.array.Podcast376_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast376_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }        	
        }

        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        AdHelper.init(this);
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) displayRotation = display.getRotation();
    }   
    
    /**
     * Builds the per-row commands. Without a bound cache, only the share item can be added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Converts the row to a playlist index the same way onContextItemSelected does, so
        // validity and state checks use the same index.
        int position = info.position + playlistOffset; // Offset from list row to playlist index
        if (playlist != null) {
        	if (playlist.isValidIndex(position)) {
	        	AudioItem track = playlist.getItem(position);

		        if (track != null) {
		        	menu.setHeaderTitle(track.getTitle());
		        } else {
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);
		        }
	        
		        if (cache != null) {
		        	boolean live = (track != null) && (track.isLiveStream());
		            boolean cached = (track != null) && (cache.isCached(track.getUri()));
		            boolean remote = (track != null) && (track.isRemote());
		            // Remote, non-live tracks that are not yet cached get download, cancel, stream
		            // and transport commands. All other tracks get play, pause, stop, rewind and
		            // delete, decided from the playlist's player state.
		            if (remote && !live && !cached) {
		                if (cacheEnabled) {
		                    boolean downloadable = true;
		                    String url = track.getUri();
		                    if (cache != null) {
		                        CacheStatus status = cache.getStatus(url);
		                        // A url that is queued, downloading, downloaded or playing is not
		                        // offered for download again. Download-and-play is also hidden
		                        // while the url is streaming.
		                        if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING) || (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
		                            downloadable = false;
		                        }
		                    }
		                    if (downloadable) {
		                        if (cache.getStatus(track.getUri()) != CacheStatus.STREAMING) {
		                            menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		                        }
		                        menu.add(12, info.position, 0, R.string.audio_context_menu_download);                    	
		                    }
		                }
		                
		                // Cancel download:
		                boolean downloading = false;
		                String url = track.getUri();
		                if (cache != null) {
		                    if (cache.getStatus(url) == CacheStatus.DOWNLOADING) {
		                        downloading = true;
		                    }
		                }
		                if (downloading) {
		                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		                }            
		                
		                // Stream:
		                boolean streamable = true;
		                url = track.getUri();
		                if (cache != null) {
		                    CacheStatus status = cache.getStatus(url);
		                    // Streaming is offered only while the url is in none of these cache
		                    // states.
		                    if ((status == CacheStatus.STREAMING) || (status == CacheStatus.DOWNLOADING) || (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
		                        streamable = false;
		                    }
		                }
		                if (streamable) {
		                    menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
		                }    	            
		                
		                // True when the service is on this playlist and this row is its current
		                // index.
		                boolean selected = (service != null) && playlist.isSameSource(service.getPlaylist()) && (playlist != null) && playlist.isCurrentIndex(position);
		                if (selected && service.isPlaying()) {
		                    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		                }
		                if (selected && (service.isPlaying() || service.isPaused())) {
		                    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		                    // Rewind appears for the selected row only once the player position is
		                    // past 0. For other rows it appears when the cache holds saved
		                    // progress above 0.
		                    if ((service != null) && (service.getPosition() > 0)) {
		                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);    		                	
		                    }
		                } else {
		                    if (cache.getProgress(track.getUri()) > 0) {
		                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		                    }                		
		                }
		            } else {
		                boolean selected = (service != null) && playlist.isSameSource(service.getPlaylist()) && (playlist != null) && playlist.isCurrentIndex(position);
		                PlaybackState state = playlist.getPlayerState();
		                // Play is hidden only for the selected row while it is Playing.
		                if ((!selected) || (state != PlaybackState.Playing)) {
		                    menu.add(15, info.position, 0, R.string.audio_context_menu_play);
		                }
		                if (selected) {
		                	if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
		                		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		                	}
		                	// For example, a selected row in the Paused state gets play and stop,
		                	// and also rewind when the position is past 0.
		                	if (state != PlaybackState.Stopped) {
		                		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		                	}
		                	if ((service != null) && (service.getPosition() > 0)) {
		                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		                	}
		                } else {
		                	if (cache.getProgress(track.getUri()) > 0) {
		                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);                    	
		                	}
		                }
		                // Delete is offered only for tracks the cache already holds.
		                if ((track != null) && (cache.isCached(track.getUri()))) {
		                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
		                }
		            }
		        }
	            if (shareMenuEnabled) {
	            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	            }
        	}
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    		case DIALOG_COMMON: {
    			dialog = DialogFactory.createDialog(this);
    			break;
    		}
    		case DIALOG_TRACK_INFO: {
    			// The inflated view is kept, so onPrepareDialog and onSaveInstanceState can reach
    			// its child views.
    			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    			AlertDialog.Builder builder = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new Podcast376TrackInfoOkListener(this))
    				.setOnCancelListener(new Podcast376TrackInfoCancelListener(this));
    			dialog = builder.create();
    			break;
    		}
    		case DIALOG_PROGRESS: {
    	        // An indeterminate spinner. Cancelling it goes to
    	        // Podcast376ProgressCancelListener.
    	        ProgressDialog progress =  new ProgressDialog(this);
    	        dialog = progress;
    	        progress.setMessage(getString(R.string.getting_track_info));
    	        progress.setIndeterminate(true);
    	        // Cancelling the spinner goes to Podcast376ProgressCancelListener.
    	        progress.setOnCancelListener(new Podcast376ProgressCancelListener(this));
    			break;
    		}
    		default: {
    			dialog = super.onCreateDialog(id);
    			break;
    		}
    	}
        return dialog;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built when the menu is created, so it describes the track
                // playing at that moment.
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(inflater, menu);
        
        // The refresh item is kept only when needed. A spinner requested before the menu existed
        // is applied here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgressShown) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        
        super.onDestroy();
        
        AudioService current = service;
        // The pending metadata lookup is cancelled, and the track and service references are
        // dropped along with it.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        service = null;
        
        if (frostingView != null) {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Opens the episode screen for the tapped row. The playlist travels through the manager's
    	// static current playlist, and only the index goes in the intent.
    	int index = position + playlistOffset;
    	if (index >= 0) {
	    	Intent intent = new Intent(this,Podcast376_Episode.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("TRACK_INDEX", index);
	        Podcast376_PlaylistManager.setCurrentPlaylist(playlist);
	        LifecycleTracker.execute(this,new StartActivityTask(this, intent));        
    	}
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // Items not handled below go to ActionBarHelper first and then to the superclass.
        if (itemId == R.id.stop) {
        	if (service != null) {
	            Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
	            startService(intent);
        	}
        } else if (itemId == R.id.preferences) {
            Intent settingsActivity = new Intent(this, PodcastPreferences.class);
            startActivity(settingsActivity);
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first, so updateListView can restore it when the
            // expanded playlist arrives.
            saveListPosition();
        	expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast376");
            Analytics.trackEvent("Podcast", "Refresh", null);
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
        } else if (itemId == R.id.shuffle_mode_on) {
        	PlayOrder order = PlayOrder.SHUFFLE;
        	// handled stays false here, so these two items pass on to ActionBarHelper and the
        	// superclass.
        	handled = false;
        } else if (itemId == R.id.shuffle_mode_off) {
        	PlayOrder order = PlayOrder.SEQUENTIAL;
        	handled = false;
        } else if (itemId == R.id.repeat_mode_off) {
        	if (playlist != null) {
        		RepeatMode mode = RepeatMode.OFF;
	        	setRepeatMode(mode, null); // No toast on menu item selection
        	} else {
        		handled = false;
        	}
        } else if (itemId == R.id.repeat_mode_single) {
        	if (playlist != null) {
        		RepeatMode mode = RepeatMode.ONE_TRACK;
        		setRepeatMode(mode, null); 
        	} else {
        		handled = false;
        	}
        } else if (itemId == R.id.repeat_mode_all) {
        	if (playlist != null) {
        		RepeatMode mode = RepeatMode.ALL_TRACKS;
        		setRepeatMode(mode, null); 
        	} else {
        		handled = false;
        	}
        } else if (itemId == R.id.goto_current_track) {
        	if ((playlist != null) && (service != null)) {
	        	// Uses the same test that onPrepareOptionsMenu uses for this item's visibility:
	        	// the service must be on this playlist, and the playlist must have a current
	        	// index.
	        	boolean activated = playlist.isSameSource(service.getPlaylist());
	        	int position = playlist.getCurrentIndex();
	        	if (activated && (position != -1)) {
			    	Intent intent = new Intent(this, Podcast376_Episode.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtra("TRACK_INDEX", position);
			        Podcast376_PlaylistManager.setCurrentPlaylist(playlist);
			        startActivity(intent);
	        	} else {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();            		
	        	}	        	
        	} else {
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();            		        		
        	}
        } else {
            handled = false;
        }
        if (!handled) {
        	handled = ActionBarHelper.handleMenuItem(this, item);
        } 
        if (!handled) {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        
        super.onPause();
        // Stores the first visible row, its pixel offset and the player state in the activity's
        // private preferences. updateListView reads the row and offset back.
        saveListPosition();
        configChanging = false;
    }
    
    /**
     * For the info dialog, each optional field shows its heading, divider and text only when it is
     * non-empty. Otherwise all three are set to GONE.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {  
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        // An empty title shows a placeholder string instead of being hidden like
                        // the other fields.
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artist != null) artist.setVisibility(View.GONE);
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (album != null) album.setVisibility(View.GONE);
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (year != null) year.setVisibility(View.GONE);
                }                
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                }                
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                        	// The restore is posted, so it runs on a later pass of the UI thread,
                        	// after the new description text has been laid out.
                        	scrollView.post(new Podcast376ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (description != null) description.setVisibility(View.GONE);
                }                                
            }
        } else if (id == DIALOG_PROGRESS) {
    		AudioItem item = trackInfoItem;
    		if (item != null){
    			// Live streams are queried through StreamInfoTask, bundled assets through
    			// IconMetadataTask, and any other url through FileInfoTask.
    			if (item.getTrackType().isLiveStream()) {
    				trackInfoItem = item;
    				PodcastShowTrackInfoListener listener = new PodcastShowTrackInfoListener(this, item);
    				StreamInfoTask task = new StreamInfoTask(listener);
    				trackInfoTask = task;
	                task.execute(item.getUri());
    			} else { 
        			trackInfoItem = item;
   					PodcastTrackInfoListener listener = new PodcastTrackInfoListener(this, item);
   					// Local file:
   					if (item.isAsset()) { 	    					
   						IconMetadataTask task = new IconMetadataTask(listener);
   						trackInfoTask = task;
   						try {
		    				String file = item.getUri();
	   						// The asset path gets the playlist folder as a prefix when one is set.
	   						// For example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
	   						String folder = playlist.getFolder();
	   						if ((folder != null) && !"".equals(folder)) {
	   							file = folder + "/" + file;
	   						}
		    				task.execute(getAssets().openFd(file));
   						} catch (IOException e) {
							// On failure the task and the item are cleared, and an error runnable
							// is posted in place of results.
							e.printStackTrace();
    	                    trackInfoTask = null;
    	                    trackInfoItem = null;
    	                    if (handler != null) {
    	                    	handler.post(new PodcastShowTrackInfoErrorRunnable(this, item));
    	                    }
	   					}
   					} else {
   						FileInfoTask task = new FileInfoTask(listener);
   						trackInfoTask = task;
   						task.execute(item.getUri());
   					}
	  			}
    		} else {
    			// With no item, for example one lost before restore, an error runnable is posted
    			// and an analytics event records the case.
    			if (handler != null) {
    				handler.post(new TrackInfoNullRunnable(this));
    			}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");    			
    		}
        } else if (id == DIALOG_COMMON) {
        	DialogFactory.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
    	if (gotoCurrent != null) {
    		// The item is visible only when the service plays this playlist and the playlist has a
    		// current index.
    		if ((playlist != null) && (service != null)) {
	    		boolean activated = playlist.isSameSource(service.getPlaylist());
	        	int position = playlist.getCurrentIndex();
	        	gotoCurrent.setVisible(activated && (position != -1));
    		} else {
    			gotoCurrent.setVisible(false);
    		}
    	}    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Returning from the stopped state expands the playlist again if the last saved status was
    	// EXPANDED, or reloads it if the status was SAVED and the saved copy is older than a day.
    	if (playlistExpandable) {
    		LifecycleTracker.onRestart();
	        DataState lastState = Podcast376_PlaylistManager.readStatus(this);
	        if (lastState == DataState.EXPANDED) {
	        	expandPlaylist();
	        } else if (lastState == DataState.SAVED) {
	        	loadPlaylistIfStale(1000 * 60 * 60 * 24);
	        }    		
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here. onResume applies it once the list exists.
        listState = state.getParcelable("listState");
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
    	// Marks a configuration change in progress. onPause clears the flag.
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        b.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            b.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        b.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll offset is captured only while the info dialog is showing. Otherwise
                // the key is absent, and onCreate restores 0.
                trackInfoScrollY = view.getScrollY();
                b.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        b.putString("TrackInfoTitle", trackInfoTitle);
        b.putString("TrackInfoAlbum", trackInfoAlbum);
        b.putString("TrackInfoArtist", trackInfoArtist);
        b.putString("TrackInfoYear", trackInfoYear);
        b.putString("TrackInfoShoutcast", trackInfoShoutcast);
        b.putString("TrackInfoDescription", trackInfoDescription);
        // True means a spinner was requested while no menu existed.
        b.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
        b.putBoolean("NeedRefreshAction", needRefreshAction);
        b.putBoolean("PlaylistIsExpandable", playlistExpandable);
        b.putString("StatusText", statusText);
     }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    	// Re-read on every start, so a change made in the preferences screen takes effect on
    	// return.
    	playerType = PodcastPreferences.getPlayMode(this);    	
        startAudioService();
        
        if (!cacheBound && !cacheBinding) {
            Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
            // Set before bindService, so a repeated start before the connection arrives does not
            // bind again.
            cacheBinding = true;
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so at most one instance of each is registered.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast376$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Podcast376$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast376$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast376$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved unless the manager is already saving or expanding. Expansion saves by itself
        // because of SAVE_AFTER_EXPANDING.
        if (playlistExpandable && !Podcast376_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) { 
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // Unbinds even while a bind is still in flight, then resets both flags, so the next
        // onStart binds afresh.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            // The adapter drops the cache map before the cache is unbound, so the rows stop
            // querying the cache.
            playlistAdapter.setCacheMap(null);
        }
        if (cacheBound || cacheBinding) {
            unbindService(audioCacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Views are dropped and looked up again lazily after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService current = service;
    }
    
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // The top of the first visible child in pixels, or 0 when the list has no rows.
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
	        SharedPreferences.Editor editor = pref.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);
	            if (playlist != null) {
	                // Player state and current index are stored too, under the playerState and
	                // currentTrack keys.
	                editor.putString("playerState", playlist.getPlayerState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
	        }
        }
    }
    
    final boolean isPlaylistActive() {
        // True when the service's playlist has the same source as this screen's. It decides where
        // prev and next go and whether service broadcasts update this screen.
        return (service != null) && (playlist != null) && playlist.isSameSource(service.getPlaylist());
    }

    /**
     * Run when either service connects: the rows and the options menu then show the services' state.
     */
    static void updateMenuItems(Podcast376 podcast) {
        // Run when either service connects, so the rows and the options menu then show the
        // services' state.
        BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        podcast.invalidateOptionsMenu();
    }

    /**
     * Shows a playback position, already formatted, in the time_current view.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    // True if the given url has a downloaded copy in the cache
    boolean isDownloaded(String url) {
        // False without a bound cache or with an empty url. Otherwise it checks that the file
        // exists at cache.getFilePath(url).
        return (cache != null) && (url != null) && (url.length() > 0) && new File(cache.getFilePath(url)).exists();
    }
    
    void setTrackTitle(String title) {
    	statusText = title;
        // The view is looked up once and kept until onStop clears it.
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }
    
    /**
     * With an active service, the text is the formatted "listening to" string followed by a space
     * and the current url. For example, now-playing "Ep 1" with url u gives listening_to("Ep 1") +
     * " " + u. Otherwise the playlist's current track goes through describeTrack, and an empty
     * result falls back to the screen title.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((service != null) && service.isActive()) {
            text = service.getNowPlayingText();
            // The service's no_track placeholder counts as no text, so the share text then holds
            // only the url.
            if ((text == null) || (text.length() == 0) || (text.equals(getString(R.string.no_track)))) {
                text = "";
            } else {
                text = getString(R.string.listening_to, text);
            }
            AudioItem track = service.getCurrentItem();
            if (track != null) {
                String url = track.getUri();
                if (text.length() > 0) {
                    text += " ";
                }
                text += url;
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem track = playlist.getCurrentItem();
            text = describeTrack(track);
        }
        if (text.length() == 0) text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
        Intent intent = new Intent(Intent.ACTION_SEND);
        
        intent.setType("text/plain"); 
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Hands the manager a playlist built only with name, modes and episode activity, not with
     * loadResources, and sends the resource ids in the intent instead. The manager expands and
     * saves it, then answers with PLAYLIST_EXPANDED or ERROR, both of which stop the spinner.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast376_PlaylistManager.class);
		Playlist lastPlaylist = new PlaylistExpander(this)
			.setName("Podcast376/podcast_playlist_115045_84358_376")
			.setUpdateMode(UpdateMode.MANUAL)
    		.setPlayOrder(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
     		.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast376_Episode")
        	.build();		
		if (lastPlaylist != null) { 
			Podcast376_PlaylistManager.setCurrentPlaylist(lastPlaylist);
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast376_track_files);
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast376_track_titles);
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast376_track_descriptions);
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast376_track_types);
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast376_playlist.json");
	    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
			showRefreshProgress();		
		} else {
			// If no playlist could be built, a toast is shown and the list is redrawn with the
			// playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();			        
			updateListView(getListView());
		}
    }
    
   	final PlayOrder getPlaybackOrder() {
   		PlayOrder order = PlayOrder.SEQUENTIAL;
   		if (order == null) { // Fall back to the playlist's order, or the service's while it initializes:
   			if (playlist != null) {
   				order = playlist.getPlayOrder();
   			} else if (service != null) {
   				order = service.getPlayOrder();
   			} else {
   				order = PlayOrder.SEQUENTIAL;
   			}
   		}
   		return order;
   	}

 	void updateListView(ListView view) {
		if (view != null) {
	        // The adapter is created on the first call. Later calls swap the current playlist and,
	        // when bound, the cache into the existing adapter.
	        if (getListAdapter() == null) {
		        PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, cache, R.layout.podcast_list_row_podcast376);
		        setListAdapter(listAdapter);
	        } else {
	        	PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
	        	if (listAdapter != null) {
	        		listAdapter.setPlaylist(playlist);
		            if (cache != null) {
		            	listAdapter.setCacheMap(cache);
		            }	        		
	        	}
	        }
	        
	        SharedPreferences pref = getPreferences(MODE_PRIVATE);
	        if (pref != null) {
	            int index = pref.getInt("listIndex", 0);
	            int top = pref.getInt("listTop", 0);
	            // Restores the scroll position that saveListPosition stored, with 0 and 0 as
	            // defaults.
	            getListView().setSelectionFromTop(index, top);
	        }
	        
	        if (pendingScrollToCurrent && (playlist != null) && (service != null)) {
	            boolean active = playlist.isSameSource(service.getPlaylist());
	            // A pending scroll starts track 0 when the service is idle, or when it is paused
	            // on another playlist.
	            if ((service.isIdle()) || (((service.isPaused() && !active)))) {
	                playTrack(0);
	            }
	            pendingScrollToCurrent = false;
	        }
        }
	}
 	
 	/**
 	 * Accepts only the three RingtoneManager types. Any other value throws
 	 * IllegalArgumentException.
 	 */
 	private String getRingtoneTypeName(int type) {
 		String name;
 		switch (type) {
		case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone);
			break;
 		default:
 			throw new IllegalArgumentException("Invalid type: " + type);
 		}
 		return name;
 	}
 	
    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * playlist receiver expand instead.
     */
    private void loadPlaylistIfStale(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.action.LOAD", null, this, Podcast376_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast376_playlist.json");
    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }

    private void setRingtone(int index, int type) {
    	// Requires mounted external storage. A missing or invalid item, or a missing playlist,
    	// shows a toast instead.
    	if ("mounted".equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem track = null;
				if (playlist.isValidIndex(index)) {
					track = playlist.getItem(index);
				}
    			if (track != null) {
    				if (track.getTrackType().isLiveStream()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    				} else {
    					// A ringtone needs a phone; devices without one cannot take it
    					TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    					// On a device whose phone type is NONE, only the ringtone type is refused.
    					// Notification and alarm sounds still go to SetRingtoneService.
    					boolean noPhone = (telephony != null) && (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    					if (noPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
    						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    					} else {
		                    Intent intent = new Intent(this, SetRingtoneService.class);
		    	    		// The service gets the track, the playlist folder and the ringtone
		    	    		// type. Its result broadcasts reach Podcast376$SetRingtoneReceiver.
		    	    		intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", track);  	    					
		    	    		intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	    		intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }

	private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Updates the service and the playlist when present, and persists the mode under
        // REPEAT_MODE in a named preferences file.
        if (service != null) service.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", Context.MODE_PRIVATE);
		if (pref != null) {
		    SharedPreferences.Editor editor = pref.edit();
		    if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
        // A null or empty message means no toast, which is how the options menu calls this.
        if ((message != null) && (message.length() > 0)) {
	        if (message != null && message.length() > 0) {
	            if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	            if (statusToast != null) {
	                statusToast.setText(message);
	                statusToast.show();
	            }
	        }
        }
	}
	
	final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
        // The adapter item at the same position is taken as the track.
        AudioItem track = (AudioItem) listAdapter.getItem(position);
        if ((track != null) && (service != null)) {
            service.setPlaylist(playlist);
            service.applyPlaylist();
            service.setManualControl(true);           
            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);
            if (cache != null) {
	            int progress = cache.getProgress(track.getUri());
	            // SEEK_TO is added only when the cache reports progress of 0 or more, so playback
	            // resumes from the saved position.
	            if (progress >= 0) intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
            }
            startService(intent);
            trackTitleView = null;
            // If the service is not bound yet, this binds with the same play intent, and
            // serviceBinding is set first.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }        
        }
    }     
    
    final void startAudioService() {
    	if (!serviceBound && !serviceBinding) {
	        serviceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
	        // Player type 2 is sent with the start intent, as with the play requests from the
	        // receiver and from onClick.
	        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    }
 
    final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.action.SAVE", null, this, Podcast376_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast376_playlist.json");
        // The playlist is handed over through the manager's static. The manager writes it to
        // Podcast376_playlist.json.
        Podcast376_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    /**
     * If the service's playlist differs from this one but has the same source, the current index
     * is carried over. When the service's index is -1 or points at another item, the service's
     * current track is searched in destPlaylist by item, then by url. For example, a service item
     * with url u at index 4 of destPlaylist makes 4 current. Unrelated sources return without
     * touching the service. Otherwise the player state is copied and destPlaylist is handed to the
     * service, and with no service playlist it is handed over directly.
     */
    final void syncPlaylist(Playlist destPlaylist) {
    	if (service != null) {
    		if (destPlaylist != null) {
		        Playlist src =  service.getPlaylist();
		        if (src != null) {
		            Playlist.prepareComparison();
		            if (!src.isIdenticalTo(playlist)) {
		                if (src.isSameSource(destPlaylist)) {
		                    int index = src.getCurrentIndex();
		                    if ((index == -1) || !AudioItem.isSame(src.getItem(index), service.getCurrentItem())) {
		                        AudioItem track = service.getCurrentItem();
		                        if (track != null) {
		                            index = destPlaylist.indexOfItem(track);
		                            if (index == -1) {
		                            	// Fall back to comparing urls:
		                                index = destPlaylist.indexOfUri(track.getUri());
		                            }
		                        } else {
		                            index = -1;
		                        }
		                    }
		                    if (destPlaylist.isValidIndex(index)) destPlaylist.setCurrentIndex(index);
		                } else {
		                    // Playlists are unrelated, so the service is left alone.
		                    return; // Playlists are unrelated, so leave the service alone
		                }
		            }
		            // Copies the service's player state into destPlaylist.
		            destPlaylist.setPlayerState(service.getPlayerState()); 
		        }
		        service.setPlaylist(destPlaylist);
		        service.applyPlaylist();
    		}
    	}
    }
    
    private void showRefreshProgress() {
        if (refreshItem != null) {
            // The spinner is shown as the item's action view. Without the item, the request is
            // remembered for onCreateOptionsMenu.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressShown = false;
        } else {
            refreshProgressShown = true;
        }
    }
    
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgressShown = false;
    }

    /**
     * Connection that delivers the AudioService binder. onStop unbinds it.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);

    // Used to update the list view:
    Playlist playlist;

    /**
     * Cleared in onStop. The service receiver skips position updates while it is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    private TextView trackTitleView;
    private ImageView frostingView;
    
    /**
     * Non-null only between onStart and onStop, when each receiver is registered.
     */
    private Podcast376$AudioCacheServiceReceiver cacheReceiver; 
    private Podcast376$PlaylistManagerReceiver playlistReceiver; 
    private Podcast376$AudioServiceReceiver serviceReceiver;
    private Podcast376$SetRingtoneReceiver ringtoneReceiver;

}
