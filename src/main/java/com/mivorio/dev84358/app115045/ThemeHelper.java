package com.mivorio.dev84358.app115045;

import android.content.Context;

/**
 * Looks up the app's drawables by name, such as the "button_grid" home icon of the screens.
 */
public final class ThemeHelper {

    /** The drawable's resource id in the app package, or 0 when there is none by that name. */
    public int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
