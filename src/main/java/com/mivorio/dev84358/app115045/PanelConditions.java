package com.mivorio.dev84358.app115045;

import android.app.Activity;

/**
 * Part of the ad stand-in (ads are not part of this build): whether a panel may be shown now.
 * Only while ads are enabled, and AdFlags.isEnabled() is false.
 */
public final class PanelConditions {
    private PanelConditions() {
    }

    public static boolean canShow(Activity activity) {
        return AdFlags.isEnabled();
    }
}
