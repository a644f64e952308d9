package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The hooks every screen forwards its lifecycle to. They are where a banner would be added to a
 * screen's content layout and where a launch would wait for an interstitial. Ads are off in this
 * build (AdFlags.isEnabled() is false): a task handed to execute runs at once, the content layout
 * goes to the disabled panel, which shows nothing, and the other hooks do nothing.
 */
public final class LifecycleTracker {
    private LifecycleTracker() {
    }

    /** Before a launch. */
    public static void prepare() {
    }

    /** Runs a task, such as a StartActivityTask, on behalf of the activity. */
    public static void execute(Activity activity, Runnable task) {
        task.run();
    }

    /** A list screen's onCreate, with the layout an ad banner would go into. */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        new DisabledAdHandler().showInGroup(activity, contentLayout, AdContainer.DOWN);
    }

    /** An episode screen's onCreate. */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }
}
