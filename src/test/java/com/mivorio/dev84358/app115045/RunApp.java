package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric: starts the manifest's launcher activity, prints the visible texts
 * of its screen (and a toast it shows) and writes target/screenshots/Dashboard_000.png. With -Dcell=N
 * it then taps the dashboard's cell N and prints and shoots the screen that opens; with -Drow=M as well it taps row M of
 * that screen's list and does the same for the screen that opens then.
 * Not a *Test, so only an explicit run starts it: mvn -q test -Dtest=RunApp [-Dcell=N [-Drow=M]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1500dp")
public class RunApp {
    @Test
    public void run() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity dashboard = show(launch, host);
        String cell = System.getProperty("cell");
        if (cell == null || cell.isEmpty()) {
            return;
        }
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        int position = Integer.parseInt(cell);
        System.out.println("tap cell " + position);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        Intent next = Shadows.shadowOf(dashboard).getNextStartedActivity();
        if (next == null) {
            System.out.println("nothing opened: that screen is not in the build");
            return;
        }
        Activity screen = show(next, host);
        String row = System.getProperty("row");
        if (row == null || row.isEmpty() || !(screen instanceof ListActivity)) {
            return;
        }
        ListView list = ((ListActivity) screen).getListView();
        System.out.println("tap row " + row);
        Shadows.shadowOf(list).performItemClick(Integer.parseInt(row));
        next = Shadows.shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            show(next, host);
        }
    }

    private static int toasts;

    /** Starts the activity of the intent, prints its visible texts and new toast and writes its screenshot. */
    static Activity show(Intent intent, AppHost host) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        host.run();
        System.out.println("screen " + cls.getSimpleName() + " title=" + a.getTitle());
        View root = a.getWindow().getDecorView();
        dump(root, 0);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + out.getAbsolutePath());
        return a;
    }

    static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
