/*
 * Checks the land park's map tab in English. Each ride must become a marker whose info window
 * shows its wait, wait band and FastPass, and a GPS fix from the shadow LocationManager must reach
 * the map fragment. openMap selects tab 1 and idles a second so the GoogleMap and its markers are
 * built. marker finds one by title, and badge reads back the drawable resource behind the info
 * window's wait background.
 */
package com.zaldaria.tdl;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static activity_main openMap() {
        activity_main park = openPark("land", "English", false);
        park.tabLayout.getTabAt(1).select();
        idleFor(1000);
        return park;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        // Throwing here, rather than returning null, makes a missing marker fail with its title
        // instead of a later NullPointerException.
        throw new AssertionError("no marker " + title);
    }

    private static int badge(View info) {
        // getCreatedFromResId gives the resource id the drawable was made from, which is how the
        // wait band is compared.
        return shadowOf(((ImageView) info.findViewById(R.id.map_attraction_waitback)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mapPageMarksEveryRideAndItsInfoWindowShowsWaitAndFastPass() {
        activity_main park = openMap();
        GoogleMap map = park.attractionMap.googleMap;
        // A TreeSet sorts the titles, so the comparison does not depend on the order the map
        // returns markers in.
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            assertNotNull(marker.getIcon());
        }
        // Four rides give four markers, and each marker checked above must carry an icon.
        assertEquals("[Big Thunder Mountain, Pirates Cruise, Shooting Gallery, Western River Railroad]", titles.toString());
        assertEquals(35.632928, map.getCameraPosition().target.latitude, 1e-9);

        marker(map, "Big Thunder Mountain").showInfoWindow();
        View info = map.getInfoWindow();
        // Big Thunder Mountain waits 80 minutes, which falls in the red band (60 and over). Its
        // FastPass window is shown as VISIBLE.
        assertEquals("80", ((TextView) info.findViewById(R.id.map_attraction_wait)).getText().toString());
        assertEquals(R.drawable.redwait, badge(info));
        assertEquals("10:30-11:00", ((TextView) info.findViewById(R.id.map_attraction_fp)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.map_attraction_fp).getVisibility());

        marker(map, "Pirates Cruise").showInfoWindow();
        // Pirates Cruise falls in the yellow band and Western River Railroad in the blue one. The
        // railroad has no FastPass, so that field is INVISIBLE and keeps its space.
        assertEquals(R.drawable.yellowwait, badge(map.getInfoWindow()));
        marker(map, "Western River Railroad").showInfoWindow();
        assertEquals(R.drawable.bluewait, badge(map.getInfoWindow()));
        assertEquals(View.INVISIBLE, map.getInfoWindow().findViewById(R.id.map_attraction_fp).getVisibility());
        marker(map, "Shooting Gallery").showInfoWindow();
        // Shooting Gallery shows no wait, and here the wait field is GONE rather than INVISIBLE.
        assertEquals(View.GONE, map.getInfoWindow().findViewById(R.id.map_attraction_wait).getVisibility());
    }

    @Test
    public void aLocationFixReachesTheMapPage() {
        // The permission is granted before openMap so it is already in place when the map page
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity_main park = openMap();
        // Before any fix arrives the fragment's last latitude is 0.
        assertEquals(0, park.attractionMap.getLastLatitude(), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6331);
        fix.setLongitude(139.8801);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // idle runs the main looper so the location listener delivers the simulated fix.
        idle();
        assertEquals(35.6331, park.attractionMap.getLastLatitude(), 1e-9);
        assertEquals(139.8801, park.attractionMap.getLastLongitude(), 1e-9);
        // The fix must reach the GoogleMap's my-location as well as the fragment's own latitude
        // and longitude.
        assertEquals(35.6331, park.attractionMap.googleMap.getMyLocation().getLatitude(), 1e-9);
    }
}
