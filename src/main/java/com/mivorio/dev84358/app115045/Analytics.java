package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reported to, which is not part of this build: every
 * call is only written to the debug log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** In onCreate. */
    public static void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    /** A screen comes into view, in onStart. */
    public static void startSession(Activity activity, String screenName) {
        Log.d(TAG, "start " + screenName);
    }

    /** A screen leaves the view, in onStop. */
    public static void endSession(Activity activity) {
        Log.d(TAG, "end " + activity.getClass().getSimpleName());
    }

    /** An event; the label may be null. */
    public static void trackEvent(String category, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label);
    }

    /** An event named by a title only. */
    public static void trackEvent(String title) {
        Log.d(TAG, title);
    }
}
