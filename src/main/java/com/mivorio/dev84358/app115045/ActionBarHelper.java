package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The ActionBar parts every screen shares: its title from the dashboard's lists, the home icon
 * that leads back to the dashboard, and the app-wide menu items.
 *
 * A screen's index is its position in R.array.activity_000_classes, which runs parallel to
 * R.array.activity_000_titles. A negative index means the screen is not on the dashboard.
 */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The dashboard index of the screen context is, or -1. */
    public static int getActivityIndex(Context context) {
        return getActivityIndex(context, context.getClass().getName());
    }

    /** The dashboard index of the screen with this full class name, or -1. */
    public static int getActivityIndex(Context context, String className) {
        if (className == null) {
            return -1;
        }
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        String prefix = context.getPackageName() + '.';
        for (int i = 0; i < classNames.length; i++) {
            if (className.equals(prefix + classNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The dashboard title at index, or the app name for an index that is not on the dashboard. */
    public static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        if (index >= 0 && index < titles.length) {
            return titles[index];
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Shows iconId (0 keeps the app icon) as a tappable home icon; homeAsUp adds the "up" caret.
     * A tap arrives as android.R.id.home at handleMenuItem.
     */
    public static void setHomeButton(ActionBar actionBar, boolean homeAsUp, int iconId) {
        if (actionBar == null) {
            return;
        }
        if (iconId != 0) {
            actionBar.setIcon(iconId);
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Gives a list screen the look of its dashboard cell: its title. */
    public static void applyTheme(Context context, ActionBar actionBar, int index) {
        setTitle(actionBar, getActivityTitle(context, index));
    }

    /**
     * Called from a list screen's onStart, where a custom ActionBar background per dashboard cell
     * would be set. This build has no such backgrounds, so the theme's own background stays.
     */
    public static void updateTheme(ActionBar actionBar, int index) {
    }

    /**
     * Adds the app-wide items after a screen's own menu. This build has none: the screens'
     * menus already hold every item they handle.
     */
    public static void addMenuItems(MenuInflater inflater, Menu menu) {
    }

    /**
     * Handles the items every screen shares. The home icon goes back to the dashboard, clearing
     * the screens above it. Returns whether the item was handled.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(activity, Dashboard_000.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.start(activity, intent);
            return true;
        }
        return false;
    }
}
