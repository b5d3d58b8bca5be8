/*
 * Robolectric tests for the app's entry screens: the splash hand-off, and activity_top together
 * with the background service it starts. start() mirrors a launch by building activity_top, taking
 * the service intent it queued, running service_main by hand and waiting for it to finish, so each
 * test then sees the files and texts the service produced. Tests set the backend through a
 * Fixtures Backend or reset(...), then check the displayed hours and status, the saved preference
 * files, the language dialog and the intents the buttons start.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.DeviceActivity.class)
public class StartScreenTest {

    /**
     * Shared shadow of the application. Its getNextStartedActivity and getNextStartedService calls
     * each take the oldest intent not yet taken, so assertions must read intents in launch order.
     */
    private final ShadowApplication host = shadowOf(app());

    @Before
    public void setUp() {
        // Passes null for both texts. Tests that need backend data open their own Backend or call
        // reset with their own texts.
        reset(null, null);
    }

    /** Starts the start screen as the launcher does and runs the service it started. */
    private activity_top start() throws InterruptedException {
        activity_top top = Robolectric.buildActivity(activity_top.class).setup().get();
        Intent service = host.getNextStartedService();
        assertEquals(service_main.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(service_main.class, service).create().startCommand(0, 1);
        // Waits at most 200 × 20 ms = 4 s for the service's static isRunning flag to clear, then
        // idles a simulated second so the activity can apply what the service wrote. A service
        // still running after 4 s does not fail the test here.
        for (int i = 0; i < 200 && service_main.isRunning; i++) {
            Thread.sleep(20);
        }
        idleFor(1000);
        return top;
    }

    private static String text(activity_top top, int id) {
        return ((TextView) top.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensTheStartScreenAndFinishes() {
        ActivityController<activity_splash> splash = Robolectric.buildActivity(activity_splash.class).setup();
        Intent next = host.getNextStartedActivity();
        assertEquals(activity_top.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void showsBothParksHoursAndStatusFromTheBackend() throws Exception {
        // the sea opens at midnight: a countdown to it
        String hours = "{\"openL\":\"00:00\",\"closeL\":\"24:00\",\"openS\":\"24:00\",\"closeS\":\"24:00\"}";
        try (Backend backend = new Backend(daily(hours), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()))) {
            activity_top top = start();
            assertEquals("Tokyo Disneyland", text(top, R.id.tdlName));
            assertEquals("00:00-24:00", text(top, R.id.tdlHours));
            assertEquals("Open", text(top, R.id.tdlStatus));
            assertEquals("24:00-24:00", text(top, R.id.tdsHours));
            // The sea status is only checked for its shape, such as "Opens in 03:12:45", because
            // the countdown depends on the clock when the test runs.
            assertTrue(text(top, R.id.tdsStatus), text(top, R.id.tdsStatus).matches("Opens in \\d\\d:\\d\\d:\\d\\d"));
            File saved = new File(app().getFilesDir(), app().getString(R.string.filenamerides));
            // The service saves the rides text it fetched, and the land part comes before the
            // first "QQQQQ" separator.
            assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith(LAND_RIDES + "QQQQQ"));
        }
    }

    @Test
    public void showsTheLastSavedHoursInJapaneseWhenTheBackendIsDown() throws Exception {
        // Replaces setUp's fixtures for this test only. The expected Japanese texts rely on the
        // preference file that is written before start() runs.
        reset(daily(NEVER), null);
        service_main.writeFile(app(), app().getString(R.string.filenamepref), "Japanese");
        activity_top top = start();
        assertEquals("東京ディズニーランド", text(top, R.id.tdlName));
        assertEquals("00:00-00:00", text(top, R.id.tdlHours));
        assertEquals("閉園", text(top, R.id.tdlStatus));
        assertEquals("閉園", text(top, R.id.tdsStatus));
    }

    @Test
    public void languageDialogSwitchesAndSavesTheLanguage() throws Exception {
        service_main.writeFile(app(), app().getString(R.string.filenamepref), "English");
        activity_top top = start();
        top.findViewById(R.id.preferences_button).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choice.getListView();
        // Position 1 of the choice list is the Japanese entry. Clicking it must save "Japanese",
        // relabel both park names and dismiss the dialog.
        assertEquals("日本語", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("Japanese", service_main.readFile(app(), app().getString(R.string.filenamepref)));
        assertEquals("東京ディズニーランド", text(top, R.id.tdlName));
        assertEquals("東京ディズニーシー", text(top, R.id.tdsName));
        assertFalse(choice.isShowing());
    }

    @Test
    public void parkButtonsOpenTheParkScreenWithThePreferences() throws Exception {
        service_main.writeFile(app(), app().getString(R.string.filenamepref), "Japanese");
        service_main.writeFile(app(), app().getString(R.string.filenamesmallpref), "on");
        service_main.writeFile(app(), app().getString(R.string.filenamenotificationpref), "off");
        activity_top top = start();
        top.findViewById(R.id.tdl_button).performClick();
        Intent land = host.getNextStartedActivity();
        assertEquals(activity_main.class.getName(), land.getComponent().getClassName());
        assertEquals("land", land.getStringExtra("landOrSea"));
        assertEquals("", land.getStringExtra("safetyString"));
        // Defaults opposite to the saved values are passed, so these asserts prove the extras were
        // set: the saved "off" arrives as false and "on" arrives as true.
        assertFalse(land.getBooleanExtra("prefNotification", true));
        assertTrue(land.getBooleanExtra("prefSmall", false));
        assertEquals("Japanese", land.getStringExtra("currentLanguage"));
        assertTrue(top.isFinishing());

        // Opening the land park finished the first start screen, so a second start() is needed for
        // the sea button. After the sea button, this start screen stays open.
        activity_top again = start();
        again.findViewById(R.id.tds_button).performClick();
        Intent sea = host.getNextStartedActivity();
        assertEquals("sea", sea.getStringExtra("landOrSea"));
        assertEquals(activity_main.class.getName(), sea.getComponent().getClassName());
        assertFalse(again.isFinishing());
    }

    @Test
    public void socialButtonsOpenTheirAddresses() throws Exception {
        activity_top top = start();
        int[] buttons = {R.id.instagram_button, R.id.twitter_button, R.id.youtube_button, R.id.website_button};
        String[] addresses = {"https://www.instagram.com/example_account/", "https://twitter.com/example_account/",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", "https://app.example"};
        // buttons and addresses are parallel arrays: the click at index i must start an
        // ACTION_VIEW intent for addresses[i].
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            Intent view = host.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }
    }

    @Test
    public void firstRunReportReachesTheBackendOnce() throws Exception {
        // The rides text carries 0 where the other tests pass the current time. The second start()
        // checks that the first-run report is not posted again once it has been sent.
        try (Backend backend = new Backend(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, 0))) {
            start();
            assertEquals(1, backend.posts().size());
            assertTrue(backend.posts().get(0).startsWith("/firstopen "));
            start();
            assertEquals(1, backend.posts().size());
        }
    }
}
