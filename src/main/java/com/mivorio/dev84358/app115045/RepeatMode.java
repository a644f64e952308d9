package com.mivorio.dev84358.app115045;

import android.content.Context;

/**
 * ONE_TRACK repeats a single track and ALL_TRACKS the whole list.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;

    /** The mode the screens' setRepeatMode last stored, by its name; OFF when none is. */
    static RepeatMode stored(Context context) {
        return valueOf(context.getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", OFF.name()));
    }
}
