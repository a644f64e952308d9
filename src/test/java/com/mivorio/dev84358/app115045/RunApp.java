package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric: starts the manifest's launcher activity, prints the visible texts
 * of its screen (and a toast it shows) and writes target/screenshots/0-Dashboard_000.png. -Dsteps then acts as a user on
 * the screen in front, one step after another, each printed and shot the same way:
 *   cell:N         tap the dashboard's cell N          row:M          tap row M of the list
 *   tap:ID         click the view with that id         menu:ID        choose that options menu item
 *   context:P:G    choose the context menu item of group G on row (or track) P
 *   seek:MS        move the seek bar to MS and let go   wait:MS        let MS milliseconds pass
 *   back           press back
 * A screen a step opens comes to the front. Not a *Test, so only an explicit run starts it:
 *   mvn -q test -Dtest=RunApp -Dsteps="cell:0 row:1 tap:play wait:2000"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1500dp")
public class RunApp {
    private AppHost host;
    private ActivityController<? extends Activity> front;
    /** The screens under the front one, the last opened first. */
    private final Deque<ActivityController<? extends Activity>> behind = new ArrayDeque<>();
    private int shot;
    private int toasts;

    @Test
    public void run() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            System.out.println("> " + step);
            act(step.split(":"));
        }
    }

    private void act(String[] step) throws Exception {
        Activity a = front.get();
        switch (step[0]) {
            case "cell":
                GridView grid = (GridView) a.findViewById(R.id.gridview);
                grid.performItemClick(null, Integer.parseInt(step[1]), Integer.parseInt(step[1]));
                break;
            case "row":
                Shadows.shadowOf(((ListActivity) a).getListView()).performItemClick(Integer.parseInt(step[1]));
                break;
            case "tap":
                a.findViewById(id(step[1])).performClick();
                break;
            case "menu":
                Shadows.shadowOf(a).clickMenuItem(id(step[1]));
                break;
            case "context":
                RoboMenuItem item = new RoboMenuItem(Integer.parseInt(step[1]));
                item.setGroupId(Integer.parseInt(step[2]));
                a.onContextItemSelected(item);
                break;
            case "seek":
                SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
                SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
                drag.onStartTrackingTouch(bar);
                bar.setProgress(Integer.parseInt(step[1]));
                drag.onProgressChanged(bar, bar.getProgress(), true);
                drag.onStopTrackingTouch(bar);
                break;
            case "wait":
                // The clock of the screens and the player moves, and so does real time, for the work
                // that runs on its own threads (a download).
                for (long left = Long.parseLong(step[1]); left > 0; left -= 100) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                    Thread.sleep(Math.min(100, left));
                    host.run();
                }
                break;
            case "back":
                a.onBackPressed();
                if (a.isFinishing() && !behind.isEmpty()) {
                    front.pause().stop().destroy();
                    front = behind.pop();
                    front.restart().resume();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + String.join(":", step));
        }
        host.run();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (next != null) {
            System.out.println("started " + next + " " + next.getExtras());
            show();
        } else {
            show();
        }
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity of the intent and brings it to the front. */
    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (front != null) {
            front.pause().stop();
            behind.push(front);
        }
        front = Robolectric.buildActivity(cls, intent).setup();
        host.run();
        show();
    }

    /** Prints the visible texts of the front screen and writes its screenshot. */
    private void show() throws Exception {
        Activity a = front.get();
        System.out.println("screen " + a.getClass().getSimpleName());
        View root = a.getWindow().getDecorView();
        dump(root, 0);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + shot++ + "-" + a.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + out.getPath());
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
        } else if (v instanceof SeekBar) {
            SeekBar bar = (SeekBar) v;
            System.out.println("  ".repeat(depth) + "SeekBar: " + bar.getProgress() + " of " + bar.getMax());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
