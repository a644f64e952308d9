package com.mivorio.dev84358.app115045;

import android.app.Activity;

/**
 * A stand-in for ads, which are not part of this build: the hook each list screen calls once in
 * onCreate, where an ad would be loaded. Ads are off (AdFlags.isEnabled() is false), so it does
 * nothing.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void init(Activity activity) {
    }
}
