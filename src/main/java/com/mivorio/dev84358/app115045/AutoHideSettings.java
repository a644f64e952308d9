package com.mivorio.dev84358.app115045;

import android.app.Activity;

/**
 * Part of the ad stand-in (ads are not part of this build): whether a panel slides out after a
 * while. Off, as ads are.
 */
public final class AutoHideSettings {
    private AutoHideSettings() {
    }

    public static boolean isEnabled(Activity activity) {
        return AdFlags.isEnabled();
    }
}
