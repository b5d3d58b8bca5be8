/*
 * Covers the park screen as a whole: opening it from the start screen, switching tabs, the
 * periodic ride fetch with its update dialog, and the offline line after a failed fetch. It runs
 * with Fixtures.DeviceActivity as an extra Robolectric shadow. openFromStartScreen clears the
 * running flag and saves the language, builds activity_top and presses a park button. It then
 * builds activity_main from the Intent that button started.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.DeviceActivity.class)
public class ParkScreenTest {

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static activity_main openFromStartScreen(int button, String language) {
        // isRunning is static and outlives a single test, so it is cleared before activity_top is
        // built.
        service_main.isRunning = false;
        // The language is written to the file named by R.string.filenamepref before the start
        // screen reads it.
        service_main.writeFile(app(), app().getString(R.string.filenamepref), language);
        activity_top top = Robolectric.buildActivity(activity_top.class).setup().get();
        top.findViewById(button).performClick();
        Intent park = shadowOf(app()).getNextStartedActivity();
        activity_main main = Robolectric.buildActivity(activity_main.class, park).setup().get();
        idleFor(1000);
        return main;
    }

    @Test
    public void parkButtonsOpenTheParkScreenForThatParkAndLanguage() {
        activity_main land = openFromStartScreen(R.id.tdl_button, "English");
        assertEquals("Tokyo Disneyland", land.getSupportActionBar().getTitle());
        // The park screen opens on tab 2, the rides page.
        assertEquals(2, land.currentTab);
        assertEquals("land", land.ridesFragment.viewMode);
        assertEquals("Pirates Cruise", land.ridesFragment.allRides.get(2).name);
        land.selectPage(3);
        idleFor(1000);
        // The shows page (tab 3) must have bound its first row once selected and idled.
        assertEquals("Parade", ((TextView) land.showsFragment.recyclerView.getChildAt(0).findViewById(R.id.show_name)).getText().toString());

        activity_main sea = openFromStartScreen(R.id.tds_button, "Japanese");
        assertEquals("東京ディズニーシー", sea.getSupportActionBar().getTitle());
        assertEquals("Japanese", sea.ridesFragment.language);
        assertEquals("アクアトピア", sea.ridesFragment.allRides.get(0).name);
        // Tab labels follow the saved language as well as the rides and title.
        assertEquals("マップ", sea.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void eachTabShowsItsPage() {
        activity_main park = openPark("land", "English", false);
        // Tab indexes match this array's order: info, map, rides, shows, food.
        int[] pages = {R.id.page_info, R.id.page_map, R.id.page_rides, R.id.page_shows, R.id.page_food};
        for (int tab = 0; tab < pages.length; tab++) {
            park.tabLayout.getTabAt(tab).select();
            idleFor(1000);
            assertEquals(tab, park.currentTab);
            for (int page = 0; page < pages.length; page++) {
                // For each selected tab exactly its page is shown and the other four are not.
                assertEquals(page == tab, park.findViewById(pages[page]).isShown());
            }
        }
        // the information page fills its layout once it is the shown page
        park.tabLayout.getTabAt(0).select();
        idleFor(1000);
        assertNotNull(park.infoFragment.getView().findViewById(R.id.info_shop));
    }

    @Test
    public void fetchWithChangedWaitsShowsTheUpdateDialog() throws Exception {
        activity_main park = openPark("land", "English", false);
        // A copy of the land rides with Big Thunder Mountain's wait raised from 80 to 95.
        String changed = rides(LAND_RIDES.replace("\"wait\":\"80\"", "\"wait\":\"95\""), SEA_RIDES, System.currentTimeMillis());
        // The Backend first serves the same data the screen opened with, so one fetch interval
        // passes without a dialog.
        try (Backend backend = new Backend(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()))) {
            idleFor(park.ridesFragment.defaultInterval);
            assertNull(ShadowDialog.getLatestDialog());

            // Swapping the served rides makes the next fetch differ, and after one more interval
            // the dialog lists the change.
            backend.rides = changed;
            idleFor(park.ridesFragment.defaultInterval);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // A changed ride is reported with both its wait and its FastPass as old → new, even
            // though only the wait moved.
            assertEquals("Big Thunder Mountain: 80 → 95, FP 10:30-11:00 → 10:30-11:00", message.getText().toString());
        }
    }

    @Test
    public void failedFetchShowsTheOfflineLine() {
        activity_main park = openPark("land", "English", false);
        // No Backend is opened in this test, so the fetch after one interval fails, setting
        // offline and the Offline text.
        idleFor(park.ridesFragment.defaultInterval);
        assertTrue(park.offline);
        assertEquals("Offline", park.ridesFragment.updatedText.getText().toString());
    }
}
