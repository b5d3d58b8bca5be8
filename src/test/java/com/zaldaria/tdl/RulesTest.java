/*
 * Runs Robolectric checks on the pieces beneath the pages. These are Place's numeric sort keys,
 * the JSON parsers and activity_top's open and close status text. They also cover favourite
 * toggling with the date check on saved data, PlaceDiffCallback payloads, the update dialog and
 * failure results. place builds a Place that varies only name, wait, FastPass and distance, with
 * every other argument fixed. Several tests open a park screen only to get a live fragment or
 * activity to call into.
 */
package com.zaldaria.tdl;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;

/** The rules that the pages rest on: sort keys, parsing, status, favourites, diffs, the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static Place place(String name, String wait, String fastPass, float distance) {
        return new Place(name, name, "Land", wait, "", "", fastPass, "", "1,2", 0, "", "", "", "Land", "ランド",
                distance, "", 0, "", 0, 0, 0, 0, 0, 0, 0, 0, "#ff102030", 0, 16, 0);
    }

    @Test
    public void sortKeysKeepDigitsAndSendMarksLast() {
        // getWaitMinutes keeps the digits, so "45 min" gives 45, text without digits gives 0, and
        // 1000 stays 1000.
        assertEquals(45, place("a", "45 min", "", 0).getWaitMinutes());
        assertEquals(0, place("a", "", "", 0).getWaitMinutes());
        assertEquals(1000, place("a", "1000", "", 0).getWaitMinutes());
        // getFastPassMinutes joins the window's digits, so 10:30-11:00 gives 10301100. Text with
        // no digits gives 100000000 and sorts after any window.
        assertEquals(10301100, place("a", "", "10:30-11:00", 0).getFastPassMinutes());
        assertEquals(100000000, place("a", "", "FastPass ended", 0).getFastPassMinutes());
        // getDistanceMeters truncates 150.7 to 150. A negative or zero distance becomes 20001, so
        // it sorts after every real one.
        assertEquals(150, place("a", "", "", 150.7f).getDistanceMeters());
        assertEquals(20001, place("a", "", "", -1001).getDistanceMeters());
        assertEquals(20001, place("a", "", "", 0).getDistanceMeters());
    }

    @Test
    public void parsersReadTheirColumnsAndRejectBrokenText() throws JSONException {
        // PlaceParser returns one row of string columns per ride. Column 1 is the English name, 6
        // the FastPass text and 8 "latitude,longitude".
        String[][] rides = PlaceParser.parse(LAND_RIDES);
        assertEquals(4, rides.length);
        assertEquals("Pirates Cruise", rides[1][1]);
        assertEquals("(10:30-11:00発券中)", rides[2][6]);
        assertEquals("35.6346,139.8778", rides[2][8]);
        // LegacyPlaceParser reads shows the same way; column 7 here holds a single space.
        String[][] shows = LegacyPlaceParser.parse(LAND_SHOWS);
        assertEquals("19:30", shows[1][6]);
        assertEquals(" ", shows[1][7]);
        try {
            // JSON lacking the ride keys must throw JSONException rather than yield a row.
            PlaceParser.parse("{\"name\":\"x\"}");
            fail("a ride without its keys");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void statusCountsDownPadsAndMarksTheBounds() {
        service_main.isRunning = false;
        activity_top top = Robolectric.buildActivity(activity_top.class).setup().get();
        // a sea countdown while land is open shows its own seconds, read at the given wall clock
        Calendar clock = Calendar.getInstance();
        clock.set(2026, Calendar.DECEMBER, 16, 21, 1, 13);
        top.openLandTime = "17:44";
        top.closeLandTime = top.closeSeaTime = "22:00";
        top.openSeaTime = "21:49";
        // From 21:01:13 to the sea opening at 21:49:00 is 47 min 47 s.
        top.updateDisplay(clock.getTimeInMillis());
        assertEquals("Open", ((TextView) top.findViewById(R.id.tdlStatus)).getText().toString());
        assertEquals("Opens in 00:47:47", ((TextView) top.findViewById(R.id.tdsStatus)).getText().toString());
        // an opening less than a minute away still counts down, and a closing then is still open
        clock.set(Calendar.SECOND, 29);
        top.openLandTime = top.closeSeaTime = "21:02";
        top.openSeaTime = "17:44";
        top.updateDisplay(clock.getTimeInMillis());
        // At 21:01:29 the land opening at 21:02 is 31 s away, and the sea closing at that time
        // still reads Open.
        assertEquals("Opens in 00:00:31", ((TextView) top.findViewById(R.id.tdlStatus)).getText().toString());
        assertEquals("Open", ((TextView) top.findViewById(R.id.tdsStatus)).getText().toString());
        // formatStatus takes opening, closing and the current time in seconds. 3725 s before
        // opening is 1 h 2 min 5 s.
        assertEquals("Opens in 01:02:05", top.formatStatus(10000, 20000, 10000 - 3725, false));
        // A time between opening and closing reads Open, and one after closing with the flag true
        // reads Closed.
        assertEquals("Open", top.formatStatus(100, 200, 150, false));
        assertEquals("Closed", top.formatStatus(100, 200, 250, true));
        // A time exactly at opening shows "...".
        assertEquals("...", top.formatStatus(100, 200, 100, false));
        assertEquals(0, top.parseOpenTime("", 1700000000000L));
        // a later land countdown whose seconds did not fall keeps the seconds it showed
        assertEquals("Opens in 00:00:05", top.formatStatus(100, 200, 90, false));
        top.language = "Japanese";
        // The closed text follows the language field.
        assertEquals("閉園", top.formatStatus(100, 200, 250, false));
    }

    @Test
    public void favouritesToggleEachIdAndOldDataIsNotToday() {
        activity_main park = openPark("land", "English", false);
        RideListFragment rides = park.ridesFragment;
        // toggleFavorite splits its id on ']' and flips each part. 3 and 7 are added, then 7 is
        // removed and 9 added, leaving 3]9].
        rides.toggleFavorite("3]7");
        rides.toggleFavorite("7]9");
        assertEquals("3]9]", service_main.readFile(app(), "fav.tdr"));
        // isToday reads the timestamp in savedData. Data stamped now counts, but two days back, a
        // year back or bare ride text not built by rides() does not.
        assertTrue(rides.isToday());
        rides.savedData = rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertFalse(rides.isToday());
        java.util.Calendar lastYear = java.util.Calendar.getInstance();
        lastYear.add(java.util.Calendar.YEAR, -1);
        rides.savedData = rides(LAND_RIDES, SEA_RIDES, lastYear.getTimeInMillis());
        assertFalse(rides.isToday());
        rides.savedData = LAND_RIDES;
        assertFalse(rides.isToday());
    }

    @Test
    public void diffReportsOnlyChangedFields() {
        List<Place> shown = Collections.singletonList(place("Ride", "30", "off", 0));
        List<Place> loaded = Collections.singletonList(place("Ride", "45", "off", 0));
        // The callback takes the loaded list, then the shown one. Only the wait differs, so the
        // payload Bundle holds just KEY_wait, and identical lists give no payload.
        PlaceDiffCallback diff = new PlaceDiffCallback(loaded, shown);
        assertTrue(diff.areItemsTheSame(0, 0));
        Bundle payload = (Bundle) diff.getChangePayload(0, 0);
        assertEquals("[KEY_wait]", new java.util.ArrayList<>(payload.keySet()).toString());
        assertNull(new PlaceDiffCallback(shown, shown).getChangePayload(0, 0));
    }

    @Test
    public void updateDialogListsOnlyChangedRidesAndOnlyWhenNotificationsAreOn() {
        activity_main park = openPark("land", "English", false);
        List<String> names = Arrays.asList("A", "B", "C");
        List<String> waits = Arrays.asList("10", "20", "30");
        List<String> fastPasses = Arrays.asList("off", "11:00-11:30", "off");
        // Arguments are the new names, names, waits and FastPasses, then the old four. Only B's
        // FastPass moved, so B alone is listed.
        park.showUpdateDialog(names, names, waits, fastPasses, names, names, waits, Arrays.asList("off", "10:30-11:00", "off"));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("B: 20 → 20, FP 10:30-11:00 → 11:00-11:30",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowDialog.reset();

        // a ride that was not there before is not a change
        park.showUpdateDialog(names, names, waits, fastPasses, Arrays.asList("A"), Arrays.asList("A"), Arrays.asList("10"), Arrays.asList("off"));
        // With notifications off even a change of every wait shows no dialog. The dialog shadow
        // was reset above, so it must stay empty through both calls.
        park.notificationsOn = false;
        park.showUpdateDialog(names, names, Arrays.asList("99", "99", "99"), fastPasses, names, names, waits, fastPasses);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void openHoursAndSendingFailSafely() throws Exception {
        activity_main park = openPark("land", "English", false);
        // isOpenNow reads dailyData; the NEVER schedule and an empty string both read closed.
        assertTrue(park.isOpenNow());
        park.dailyData = NEVER;
        assertFalse(park.isOpenNow());
        park.dailyData = "";
        assertFalse(park.isOpenNow());
        // NetworkTask reports failure as -1, both for a null URL and for the feedback URL with no
        // Backend running.
        assertEquals(Integer.valueOf(-1), new NetworkTask("x", null).doInBackground((URL) null));
        assertEquals(Integer.valueOf(-1), new NetworkTask("x", new URL(app().getString(R.string.urlfeedback))).doInBackground());
    }
}
