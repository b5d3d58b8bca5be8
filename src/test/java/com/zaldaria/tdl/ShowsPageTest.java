/*
 * Robolectric tests for the park screen's shows page. Each test opens activity_main for one park
 * and language through the Fixtures helpers, switches to page 3 and reads the rows that the shows
 * RecyclerView has laid out. The first test checks each row's text, image, link and link
 * visibility. The second swaps the backend's daily text and idles through the rides and shows
 * intervals until the new name appears. setUp resets the shared fixtures before every test, so
 * each one starts from the same daily and rides texts.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowsPageTest {

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static activity_main openShows(String landOrSea, String language) {
        activity_main park = openPark(landOrSea, language, false);
        park.selectPage(3);
        // Gives the page one simulated second to load and bind its rows. text() reads rows through
        // findViewHolderForAdapterPosition, which returns null for a row that is not laid out, so
        // reading too early fails with a NullPointerException.
        idleFor(1000);
        return park;
    }

    private static String text(activity_main park, int position, int id) {
        RecyclerView list = park.showsFragment.recyclerView;
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachParkListsItsShowsInTheChosenLanguage() {
        activity_main land = openShows("land", "English");
        assertEquals(2, land.showsFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Parade", text(land, 0, R.id.show_name));
        assertEquals("Parade Route", text(land, 0, R.id.show_stage));
        assertEquals("11:00, 15:00", text(land, 0, R.id.show_time));
        View row = land.showsFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(R.drawable.tdl_show_0def, shadowOf(((android.widget.ImageView) row.findViewById(R.id.show_image)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.show_link).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("http://www.tokyodisneyresort.jp/en/tdl/show/detail/str_id:901/", page.getStringExtra("url"));
        // The second land show has no link, so its link view is hidden but keeps its space in the
        // row.
        assertEquals(View.INVISIBLE, land.showsFragment.recyclerView.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.show_link).getVisibility());

        activity_main sea = openShows("sea", "Japanese");
        assertEquals(1, sea.showsFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("ハーバーライツ", text(sea, 0, R.id.show_name));
        assertEquals("ハーバー", text(sea, 0, R.id.show_stage));
    }

    @Test
    public void aChangedDailyTextIsShownAtTheNextRefresh() throws Exception {
        activity_main land = openShows("land", "English");
        // Only the exact name value changes. "Parade\"" matches the closing quote of "Parade",
        // while "Parade Route" is followed by a space and stays as it is.
        String changed = ALL_DAY + "%%%" + LAND_SHOWS.replace("Parade\"", "Night Parade\"") + "%%%" + SEA_SHOWS;
        try (Backend backend = new Backend(changed, rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()))) {
            // The changed backend serves only while one rides interval is idled. It is closed
            // before the shows refresh is idled, so the new name must come from text fetched in
            // that window.
            idleFor(land.ridesFragment.defaultInterval);
        }
        idleFor(land.showsFragment.refreshInterval);
        assertEquals("Night Parade", text(land, 0, R.id.show_name));
    }
}
