/*
 * Drives the park screen's information tab, the feedback form, the dining and Instagram tabs and
 * the in-app browser under Robolectric. Each result is checked through the Intent the action
 * started or the URL its WebView last loaded. Every test starts from reset with an all-day
 * schedule and ride data stamped at the current time. openInfo and click are the common path: open
 * a park in a language, select page 0 and idle, then press an info-fragment button and take the
 * next activity the application was asked to start.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.zaldaria.tdl.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Before
    public void setUp() {
        reset(daily(ALL_DAY), rides(LAND_RIDES, SEA_RIDES, System.currentTimeMillis()));
    }

    private static activity_main openInfo(String landOrSea, String language) {
        activity_main park = openPark(landOrSea, language, false);
        // Page 0 is the information page, the one eachTabShowsItsPage pairs with page_info. The
        // page fills its layout only once shown, so the second of idle time lets the buttons exist
        // before click looks them up.
        park.selectPage(0);
        idleFor(1000);
        return park;
    }

    private static Intent click(activity_main park, int button) {
        park.infoFragment.getView().findViewById(button).performClick();
        // getNextStartedActivity removes the Intent it returns. Each click's Intent must therefore
        // be read right after that click, or a later read would return an older, unread one.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void informationButtonsOpenTheParksPagesInTheBrowser() {
        activity_main land = openInfo("land", "English");
        Intent shops = click(land, R.id.info_shop);
        // The browser gets url, title and color as extras. color travels as a string that
        // Color.parseColor must turn back into the park's theme colour.
        assertEquals(activity_webview.class.getName(), shops.getComponent().getClassName());
        assertEquals("http://www.tokyodisneyresort.jp/en/shop/lists/park:tdl", shops.getStringExtra("url"));
        assertEquals("Shops", shops.getStringExtra("title"));
        assertEquals(land.getThemeColor(), android.graphics.Color.parseColor(shops.getStringExtra("color")));
        assertEquals("http://info.tokyodisneyresort.jp/en/calendar/", click(land, R.id.info_calender).getStringExtra("url"));
        assertEquals("http://www.tokyodisneyresort.jp/en/access/", click(land, R.id.info_access).getStringExtra("url"));
        assertEquals("http://www.tokyodisneyresort.jp/en/ticket/", click(land, R.id.info_ticket).getStringExtra("url"));
        assertEquals("http://www.tokyodisneyresort.jp/en/guide/", click(land, R.id.info_info).getStringExtra("url"));

        // Under Japanese and the sea park the same buttons give other addresses, and titles come
        // back in Japanese.
        activity_main sea = openInfo("sea", "Japanese");
        Intent characters = click(sea, R.id.info_char);
        assertEquals("http://www.tokyodisneyresort.jp/tds/greeting.html", characters.getStringExtra("url"));
        assertEquals("キャラクター", characters.getStringExtra("title"));
        assertEquals("http://www.tokyodisneyresort.jp/tds/shop.html", click(sea, R.id.info_shop).getStringExtra("url"));
        assertEquals("http://www.tokyodisneyresort.jp/ticket/", click(sea, R.id.info_ticket).getStringExtra("url"));
    }

    @Test
    public void feedbackReachesTheBackendAndTheFormCloses() throws Exception {
        activity_main park = openInfo("sea", "English");
        Intent form = click(park, R.id.info_feedback);
        assertEquals("sea", form.getStringExtra("landOrSea"));
        assertEquals("English", form.getStringExtra("currentLanguage"));
        // The form Intent is fed straight into a new activity_feedback, so the park and language
        // extras asserted above are what the form starts with.
        activity_feedback feedback = Robolectric.buildActivity(activity_feedback.class, form).setup().get();
        // The submit must happen inside this block for the Backend to record it. The Backend is
        // closed before the toast and finishing checks run.
        try (Backend backend = new Backend("", "")) {
            ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("More benches, please");
            feedback.findViewById(R.id.feedback_submit).performClick();
            // posts() lists each request as its path then its body, here one post to /feedback
            // carrying the typed text.
            assertEquals("[/feedback More benches, please]", backend.posts().toString());
        }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The form does not finish at once after submitting; it must be finishing once 1200 ms of
        // idle time have passed.
        idleFor(1200);
        assertTrue(feedback.isFinishing());

        // A second form built from the same Intent checks that cancel alone also finishes the
        // activity.
        activity_feedback other = Robolectric.buildActivity(activity_feedback.class, form).setup().get();
        other.findViewById(R.id.feedback_cancel).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void diningAndInstagramLoadTheirAddressWhenShown() {
        activity_main park = openPark("sea", "Japanese", false);
        WebView dining = (WebView) park.foodFragment.getView().findViewById(R.id.tabwebview);
        // The dining WebView loads nothing until its page is selected. Page 4 is the food page,
        // and selecting it triggers the load.
        assertNull(shadowOf(dining).getLastLoadedUrl());
        park.selectPage(4);
        assertEquals("http://www.tokyodisneyresort.jp/sp/restaurant/lists/park:tds", shadowOf(dining).getLastLoadedUrl());

        // Going back to page 0 shows the Instagram fragment, whose address carries the Japanese
        // language query.
        park.selectPage(0);
        WebView instagram = (WebView) park.instagramFragment.getView().findViewById(R.id.tabwebview);
        assertEquals("https://www.instagram.com/example_account/?hl=ja", shadowOf(instagram).getLastLoadedUrl());
        // a link off Instagram's hosts goes to the in-app browser
        shadowOf(instagram).getWebViewClient().shouldOverrideUrlLoading(instagram, "https://example.org/post");
        assertEquals("https://example.org/post", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void browserKeepsAllowedLinksAndHandsOthersToTheSystem() {
        // Builds the browser's Intent by hand with the same three extras the information buttons
        // send.
        Intent intent = new Intent(app(), activity_webview.class)
                .putExtra("url", "http://www.tokyodisneyresort.jp/en/ticket/")
                .putExtra("title", "Tickets")
                .putExtra("color", "#ff0d47a1");
        ActivityController<activity_webview> controller = Robolectric.buildActivity(activity_webview.class, intent).setup();
        activity_webview browser = controller.get();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) browser.findViewById(R.id.main_menu_web);
        assertEquals("Tickets", toolbar.getTitle());
        android.widget.RelativeLayout container = (android.widget.RelativeLayout) browser.findViewById(R.id.full_webview_l);
        // The test relies on the WebView being the container's last child rather than finding it
        // by id.
        WebView page = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("http://www.tokyodisneyresort.jp/en/ticket/", shadowOf(page).getLastLoadedUrl());

        // false keeps a link to the resort's calendar site inside the WebView. true means the
        // client took the link and handed it to the system.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://info.tokyodisneyresort.jp/en/calendar/"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://maps.example.org/route"));
        // The handed-off link arrives as an ACTION_VIEW Intent whose data is the same URI.
        Intent outside = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://maps.example.org/route"), outside.getData());

        // a return reloads the page last opened; back closes the browser, and once it has been
        // paused, the start screen opens first
        controller.pause().resume();
        // The calendar link was only passed to the client, never loaded by the test. Yet the
        // reload after pause and resume uses it, so the client remembers the last URL it let
        // through, not the starting one.
        assertEquals("http://info.tokyodisneyresort.jp/en/calendar/", shadowOf(page).getLastLoadedUrl());
        // The toolbar's child at index 1 is used as its back control.
        toolbar.getChildAt(1).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(activity_top.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
