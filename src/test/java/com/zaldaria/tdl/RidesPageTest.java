/*
 * Exercises the park screen's rides list: rows and land headers, Japanese text, a ride without a
 * location, closed or old data, sorting, search, favourites, distance and the per-row buttons.
 * names and item read the adapter's Place items, while row scrolls the RecyclerView and returns
 * the bound view for a position. sortBy presses a sort button on the fragment and idles 100 ms for
 * the list to change. Positions count land headers: four rides in two lands give six items, with
 * headers at 0 and 3.
 */
package com.zaldaria.tdl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RidesPageTest {

    /**
     * One day in milliseconds, used below to stamp ride data three days back.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static List<String> names(activity_main park) {
        List<String> names = new ArrayList<>();
        for (Place place : park.ridesFragment.rideAdapter.getItems()) {
            names.add(place.name);
        }
        return names;
    }

    private static Place item(activity_main park, int position) {
        return park.ridesFragment.rideAdapter.getItems().get(position);
    }

    /** The shown row of an adapter position. */
    private static View row(activity_main park, int position) {
        RecyclerView list = park.ridesFragment.recyclerView;
        // A position only has a view holder once laid out and bound. The list is scrolled there
        // and idled first, or findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void sortBy(activity_main park, int button) {
        park.ridesFragment.getView().findViewById(button).performClick();
        idleFor(100);
    }

    @Test
    public void listsEachLandWithItsRidesWaitsStatusAndFastPass() {
        activity_main park = openPark("land", "English", false);
        // Two land headers plus four rides.
        assertEquals(6, park.ridesFragment.rideAdapter.getItemCount());
        View header = row(park, 0);
        assertEquals("Adventureland", text(header, R.id.attraction_land));
        View pirates = row(park, 2);
        assertEquals("Pirates Cruise", text(pirates, R.id.attraction_name));
        // Pirates Cruise shows a 45-minute wait, a temporarily closed status and an ended FastPass
        // together.
        assertEquals("45", text(pirates, R.id.attraction_wait));
        assertEquals("Temporarily closed", text(pirates, R.id.attraction_status));
        assertEquals("FastPass ended", text(pirates, R.id.attraction_fp));
        assertEquals("Westernland", text(row(park, 3), R.id.attraction_land));
        assertEquals("10:30-11:00", text(row(park, 4), R.id.attraction_fp));
        // Row 1 shows no status and Shooting Gallery at row 5 shows no wait. Both are INVISIBLE,
        // so their space is kept.
        assertEquals(View.INVISIBLE, row(park, 1).findViewById(R.id.attraction_status).getVisibility());
        assertEquals(View.INVISIBLE, row(park, 5).findViewById(R.id.attraction_wait).getVisibility());
        // wait icons by band: up to 29 blue, 30 to 59 yellow, 60 on red
        assertEquals(R.drawable.bluewait, item(park, 1).waitColor);
        assertEquals(R.drawable.yellowwait, item(park, 2).waitColor);
        assertEquals(R.drawable.redwait, item(park, 4).waitColor);
        // landColorName holds the land colour as a hex string; the comparison lowercases it.
        assertEquals("#ffef8f00", item(park, 4).landColorName.toLowerCase());
    }

    @Test
    public void japaneseKeepsJapaneseTextsAndCompactRowsUseWaitColours() {
        // With the last flag set, items carry waitBackgroundColor by band. Row 1's short wait and
        // Big Thunder Mountain's 80 get different colours, and Japanese names, statuses and
        // FastPass texts are kept.
        activity_main park = openPark("land", "Japanese", true);
        assertEquals("カリブの海賊", item(park, 2).name);
        assertEquals("一時運営中止", item(park, 2).status);
        assertEquals("発券終了", item(park, 2).fastPass);
        assertEquals("ビッグサンダー マウンテン", item(park, 4).name);
        assertEquals(0xFF00FFFF, item(park, 1).waitBackgroundColor);
        assertEquals(0xFFFF0000, item(park, 4).waitBackgroundColor);
        assertNotNull(row(park, 1).findViewById(R.id.attraction_wait));
        assertEquals("アドベンチャーランド", text(row(park, 0), R.id.attraction_land));
    }

    @Test
    public void aRideWithoutALocationIsListedWithoutMapLinkOrMarker() {
        // Jungle Cruise is built with no location and joined ahead of the land rides.
        String noLocation = ride("ジャングルクルーズ", "Jungle Cruise", "Adventureland", "アドベンチャーランド", "30", "", "", "");
        reset(null, rides(join(noLocation, LAND_RIDES), SEA_RIDES, System.currentTimeMillis()));
        activity_main park = openPark("land", "English", false);
        // Joined first, it sits right after the Adventureland header at position 1, pushing the
        // others down by one.
        assertEquals("Jungle Cruise", item(park, 1).name);
        // Its row hides the map link while the next ride's row keeps it visible.
        assertEquals(View.INVISIBLE, row(park, 1).findViewById(R.id.attraction_gpslink).getVisibility());
        assertEquals(View.VISIBLE, row(park, 2).findViewById(R.id.attraction_gpslink).getVisibility());

        park.tabLayout.getTabAt(1).select();
        idleFor(1000);
        List<String> titles = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker marker : park.attractionMap.googleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Western River Railroad"));
        // The map marks located rides only, so Jungle Cruise gets no marker.
        assertFalse(titles.toString(), titles.contains("Jungle Cruise"));
    }

    @Test
    public void ridesPageStartsAndStopsWithImageLoadingOff() {
        ActivityController<activity_main> screen = Robolectric.buildActivity(activity_main.class, parkIntent("land", "English", false));
        // The flag is written through the controller before setup, since setup runs onCreate and
        // later steps would be too late.
        screen.get().imageLoadingEnabled = false;
        activity_main park = screen.setup().get();
        idleFor(1000);
        assertEquals("Pirates Cruise", text(row(park, 2), R.id.attraction_name));
        // Pausing and stopping with the list shown checks that teardown also works with image
        // loading off.
        screen.pause().stop();
    }

    @Test
    public void waitsAreHiddenWhenTheParkIsClosedOrTheDataIsOld() {
        // With a schedule that never opens, each wait is set to 1000 and hidden, and statuses are
        // hidden too.
        reset(daily(NEVER), null);
        activity_main closed = openPark("land", "English", false);
        assertEquals("1000", item(closed, 1).wait);
        assertEquals(View.INVISIBLE, item(closed, 1).waitVisible);
        assertEquals(View.INVISIBLE, item(closed, 2).statusVisible);

        // Data stamped three days ago is not today's, so waits again read 1000 and FastPass is
        // hidden.
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis() - 3 * DAY));
        activity_main old = openPark("land", "English", false);
        assertEquals("1000", item(old, 2).wait);
        assertEquals(View.INVISIBLE, item(old, 2).fastPassVisible);
    }

    @Test
    public void sortButtonsReorderOrFilterAndSayHow() {
        activity_main park = openPark("land", "English", false);
        // Sorting by wait orders ascending and drops the headers. Shooting Gallery, which shows no
        // wait, comes last.
        sortBy(park, R.id.sortWaitB);
        assertEquals("Sorted by wait time", ShadowToast.getTextOfLatestToast());
        List<String> byWait = new ArrayList<>();
        byWait.add("Western River Railroad");
        byWait.add("Pirates Cruise");
        byWait.add("Big Thunder Mountain");
        byWait.add("Shooting Gallery");
        assertEquals(byWait, names(park));

        // FastPass only keeps the two rides with a FastPass, ordered by getFastPassMinutes.
        // 10:30-11:00 gives 10301100, while the digitless "FastPass ended" gives 100000000 and
        // sorts after it.
        sortBy(park, R.id.sortFPB);
        assertEquals("FastPass only", ShadowToast.getTextOfLatestToast());
        List<String> byFastPass = new ArrayList<>();
        byFastPass.add("Big Thunder Mountain");
        byFastPass.add("Pirates Cruise");
        assertEquals(byFastPass, names(park));

        // Sorting by area brings the land headers back, so all six items return.
        sortBy(park, R.id.sortLandB);
        assertEquals("Sorted by area", ShadowToast.getTextOfLatestToast());
        assertEquals(6, names(park).size());
    }

    @Test
    public void searchKeepsMatchingRidesAndClearingBringsAllBack() {
        activity_main park = openPark("land", "English", false);
        SearchView search = (SearchView) park.ridesFragment.getView().findViewById(R.id.searchvvv);
        // With submit false the query filters as typed. Lowercase "thunder" still matches Big
        // Thunder Mountain, so matching ignores case.
        search.setQuery("thunder", false);
        idle();
        assertEquals(1, names(park).size());
        assertEquals("Big Thunder Mountain", names(park).get(0));
        search.setQuery("", false);
        idle();
        assertEquals(6, names(park).size());
    }

    @Test
    public void starKeepsAFavouriteAcrossScreensAndTheFavouritesSortListsOnlyIt() {
        activity_main park = openPark("land", "English", false);
        assertEquals(R.drawable.staroff512, item(park, 1).favourite);
        row(park, 1).findViewById(R.id.attraction_fav).performClick();
        idle();
        assertEquals("Western River Railroad was added to favorites", ShadowToast.getTextOfLatestToast());
        // Favourites are stored in fav.tdr as each name followed by ']'.
        assertEquals("Western River Railroad]", service_main.readFile(app(), "fav.tdr"));

        // A second park screen reads the file back and shows the star on.
        activity_main again = openPark("land", "English", false);
        assertEquals(R.drawable.staron512, item(again, 1).favourite);
        sortBy(again, R.id.sortFavB);
        // The favourites sort lists only starred rides, without headers.
        assertEquals("[Western River Railroad]", names(again).toString());

        // In the favourites list row 0 is the starred ride itself, so tapping its star again
        // removes it and leaves the file empty.
        row(again, 0).findViewById(R.id.attraction_fav).performClick();
        idle();
        assertEquals("", service_main.readFile(app(), "fav.tdr"));
    }

    @Test
    public void distanceSortShowsEachRidesDistanceInOrderOrGpsOff() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Permissions and an enabled GPS provider must be in place before the screen opens and
        // distance sort is chosen.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity_main park = openPark("land", "English", false);
        sortBy(park, R.id.sortDistanceB);
        assertEquals("Sorted by distance", ShadowToast.getTextOfLatestToast());
        // however often distance is tapped, the list reloads once every 2.5 s
        sortBy(park, R.id.sortDistanceB);
        // counter counts list loads. Over 5000 ms of idle time it may rise by exactly two, despite
        // the double tap.
        int loads = park.ridesFragment.counter;
        idleFor(5000);
        assertEquals(loads + 2, park.ridesFragment.counter);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6340);
        fix.setLongitude(139.8790);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(fix);
        // 3000 ms covers at least one 2.5 s reload, so the simulated fix is used in the distances.
        idleFor(3000);
        List<String> texts = new ArrayList<>();
        int last = 0;
        for (Place place : park.ridesFragment.rideAdapter.getItems()) {
            texts.add(place.distanceText);
            // Under a kilometre a distance reads as whole metres, and the list must be ascending
            // by it.
            assertTrue(place.distanceText, place.distanceText.matches("\\d+m"));
            int metres = Integer.parseInt(place.distanceText.replace("m", ""));
            assertTrue(texts.toString(), metres >= last);
            last = metres;
        }
        // Four rides and no headers remain in distance order, and the nearest is 22 m from this
        // fix.
        assertEquals(4, texts.size());
        assertEquals("22m", texts.get(0));

        // Moving the fix south to latitude 35.6200 puts even the nearest ride over a kilometre
        // away, shown as km with two decimals.
        fix.setLatitude(35.6200);
        shadowOf(device).simulateLocation(fix);
        idleFor(3000);
        assertTrue(item(park, 0).distanceText, item(park, 0).distanceText.matches("1\\.\\d\\dkm"));

        // Switching the provider off makes the next reload label distances GPS Off.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idleFor(3000);
        assertEquals("GPS Off", item(park, 0).distanceText);
    }

    @Test
    public void mapButtonPinsTheRideAndInfoButtonOpensItsPage() {
        activity_main park = openPark("land", "English", false);
        View thunder = row(park, 4);
        // The info button opens the in-app browser on the ride's detail page, titled with its
        // name.
        thunder.findViewById(R.id.attraction_url).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(activity_webview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.tokyodisneyresort.jp/en/attraction/detail/str_id:20/", page.getStringExtra("url"));
        assertEquals("Big Thunder Mountain", page.getStringExtra("title"));

        // The map link switches to tab 1, sets mapOrigin to 1, centres the camera on the ride and
        // opens its info window with its wait.
        thunder.findViewById(R.id.attraction_gpslink).performClick();
        idleFor(1000);
        assertEquals(1, park.currentTab);
        assertEquals(1, park.mapOrigin);
        assertEquals(35.6346, park.attractionMap.googleMap.getCameraPosition().target.latitude, 1e-9);
        View info = park.attractionMap.googleMap.getInfoWindow();
        assertEquals("Big Thunder Mountain", ((TextView) info.findViewById(R.id.map_attraction_name)).getText().toString());
        assertEquals("80", ((TextView) info.findViewById(R.id.map_attraction_wait)).getText().toString());
    }
}
