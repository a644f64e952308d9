package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast settings screen, opened from the screens' "preferences" menu item. It holds the play
 * mode: whether a remote episode that is not cached yet is streamed or downloaded first.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    /** The key of the play mode in the default SharedPreferences; its value is a PlayMode name. */
    private static final String KEY_PLAY_MODE = "play_mode";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The chosen play mode; STREAM when none is chosen or the stored value is unknown. */
    public static PlayMode getPlayMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name = preferences.getString(KEY_PLAY_MODE, null);
        if (name != null) {
            try {
                return PlayMode.valueOf(name);
            } catch (IllegalArgumentException e) {
                // An unknown value falls back to the default.
            }
        }
        return PlayMode.STREAM;
    }
}
