/*
 * Checks the launcher screen under Robolectric. The package's launch intent must name
 * Dashboard_000, and its grid must hold one cell per title. Tapping a cell must start the class
 * named at the same position of the class-names array, with FLAG_ACTIVITY_CLEAR_TOP set, or start
 * nothing when no Activity of that name loads. A second test calls ActivityLauncher.launch
 * directly with a name that has no package. Both tests build the dashboard through startLauncher.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The launch intent comes from the package manager rather than being built by hand, so the
     * test fails if the manifest's launcher entry stops naming Dashboard_000. Idling the main
     * looper runs the work posted during setup before anything is checked.
     */
    private static Activity startLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Dashboard_000.class.getName(), launch.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    @Test
    public void launcherShowsTheTitlesAndATapStartsTheCellsScreen() throws Exception {
        Activity dashboard = startLauncher();
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        // These names carry no package; the loop below prefixes the package name to each one
        // before loading it.
        String[] classes = ((ClassNamesProvider) dashboard).getClassNamesArray(dashboard);
        // Twenty-four cells are expected, and the class-name array must match the titles one for
        // one: position i of one names the screen for title i of the other.
        assertEquals(24, titles.length);
        assertEquals(titles.length, classes.length);
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        assertEquals(titles.length, grid.getCount());
        View first = grid.getChildAt(0);
        assertEquals(titles[0], ((TextView) first.findViewById(R.id.dashboard_title)).getText().toString());

        ShadowActivity shadow = Shadows.shadowOf(dashboard);
        for (int position = 0; position < titles.length; position++) {
            // performItemClick returns true only when an item click listener is set, so this also
            // asserts that the grid has one. getNextStartedActivity then takes the intent that
            // this tap started, or null.
            assertTrue(grid.performItemClick(null, position, position));
            Intent started = shadow.getNextStartedActivity();
            String name = dashboard.getPackageName() + "." + classes[position];
            boolean built;
            // A cell counts as built only when a class of that name loads and extends Activity. A
            // name that fails to load, or a class that is not an Activity, means the tap must
            // start nothing.
            try {
                built = Activity.class.isAssignableFrom(Class.forName(name));
            } catch (ClassNotFoundException e) {
                built = false;
            }
            if (built) {
                assertEquals(name, started.getComponent().getClassName());
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                // The class name is the assertion's message, so a failure names the cell whose tap
                // unexpectedly started an activity.
                assertNull(classes[position], started);
            }
        }
    }

    @Test
    public void launchStartsAnActivityByItsRelativeName() {
        Activity dashboard = startLauncher();
        // The dashboard launches itself by its bare class name, and the intent must carry the same
        // CLEAR_TOP flag that a grid tap sets.
        ActivityLauncher.launch(dashboard, "Dashboard_000", "Home");
        Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
