/*
 * Test helpers for the park screen. They supply fixed hours, rides and shows texts in the formats
 * the app parses, plus builders that join them into full rides and daily texts. reset makes
 * AsyncTasks run on the calling thread and writes the texts to the files a fetch would save.
 * openPark starts activity_main with the extras from parkIntent and runs one second of main-looper
 * time. Backend serves both texts over HTTP and records POSTs, and DeviceActivity makes
 * startActivityIfNeeded actually start activities.
 */
package com.zaldaria.tdl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Data, a backend on the app's configured address, and the park screen, for the tests. */
final class Fixtures {

    /** Open all day, Japan time. */
    static final String ALL_DAY = "{\"openL\":\"00:00\",\"closeL\":\"24:00\",\"openS\":\"00:00\",\"closeS\":\"24:00\"}";
    /**
     * Opening and closing are both 00:00, so now >= open and now < close can never hold together:
     * closed at every time.
     */
    static final String NEVER = "{\"openL\":\"00:00\",\"closeL\":\"00:00\",\"openS\":\"00:00\",\"closeS\":\"00:00\"}";

    /**
     * Four land rides: one with only a wait, one with a status and a FastPass text, one with a
     * FastPass time window, and one whose wait, status and FastPass are all empty.
     */
    static final String LAND_RIDES = join(
            ride("ウエスタンリバー鉄道", "Western River Railroad", "Adventureland", "アドベンチャーランド", "25", "", "", "35.6338,139.8790"),
            ride("カリブの海賊", "Pirates Cruise", "Adventureland", "アドベンチャーランド", "45", "一時運営中止", "発券終了", "35.6332,139.8786"),
            ride("ビッグサンダー・マウンテン", "Big Thunder Mountain", "Westernland", "ウエスタンランド", "80", "", "(10:30-11:00発券中)", "35.6346,139.8778"),
            ride("シューティング", "Shooting Gallery", "Westernland", "ウエスタンランド", "", "", "", "35.6342,139.8781"));
    /**
     * Two sea rides for the sea park's list, one of them with a FastPass time window.
     */
    static final String SEA_RIDES = join(
            ride("アクアトピア", "Aquatopia", "Port Discovery", "ポートディスカバリー", "15", "", "", "35.6247,139.8860"),
            ride("タワー・オブ・テラー", "Tower of Terror", "American Waterfront", "アメリカンウォーターフロント", "90", "", "(11:10-11:40発券中)", "35.6255,139.8871"));
    /**
     * Two land shows joined by ';'; the second has an empty URL, for a row without a link.
     */
    static final String LAND_SHOWS = "{\"nameE\":\"Parade\",\"nameJ\":\"パレード\",\"landE\":\"Parade Route\",\"landJ\":\"パレードルート\",\"GPS\":\"\",\"image\":\"\",\"time\":\"11:00, 15:00\",\"URL\":\"http://www.tokyodisneyresort.jp/en/tdl/show/detail/str_id_901/\"};"
            + "{\"nameE\":\"Castle Show\",\"nameJ\":\"キャッスルショー\",\"landE\":\"Castle\",\"landJ\":\"シンデレラ城\",\"GPS\":\"\",\"image\":\"\",\"time\":\"19:30\",\"URL\":\"\"}";
    static final String SEA_SHOWS = "{\"nameE\":\"Harbor Lights\",\"nameJ\":\"ハーバーライツ\",\"landE\":\"Harbor\",\"landJ\":\"ハーバー\",\"GPS\":\"\",\"image\":\"\",\"time\":\"20:00\",\"URL\":\"\"}";

    /**
     * One ride object in the rides text's JSON shape, every value a string. Values go in
     * unescaped, so they must not contain quotes or backslashes. The URL's id is the English
     * name's length, e.g. "Aquatopia" gives str_id:9.
     */
    static String ride(String name, String nameEng, String landE, String landJ, String wait, String status, String fastPass, String gps) {
        return "{\"name\":\"" + name + "\",\"nameEng\":\"" + nameEng + "\",\"land\":\"" + landJ + "\",\"wait\":\"" + wait
                + "\",\"ophours\":\"09:00-22:00\",\"status\":\"" + status + "\",\"fp\":\"" + fastPass + "\",\"updated\":\"10:00\",\"gps\":\""
                + gps + "\",\"image\":\"\",\"fpinfo\":\"\",\"rain\":\"\",\"landE\":\"" + landE + "\",\"landJ\":\"" + landJ
                + "\",\"URL\":\"http://www.tokyodisneyresort.jp/attraction/detail/str_id:" + nameEng.length() + "/\"}";
    }

    static String join(String... parts) {
        return String.join(";", parts);
    }

    /**
     * A rides text: land rides, five Q's, sea rides, ten Q's, then the time, e.g. rides("a", "b",
     * 7) is "aQQQQQbQQQQQQQQQQ7".
     */
    static String rides(String land, String sea, long time) {
        return land + "QQQQQ" + sea + "QQQQQQQQQQ" + time;
    }

    /**
     * A daily text: hours, land shows and sea shows joined by %%%; isOpenNow reads part 0.
     */
    static String daily(String hours) {
        return hours + "%%%" + LAND_SHOWS + "%%%" + SEA_SHOWS;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh static state, AsyncTasks run on the calling thread, and the files a fetch would save. */
    static void reset(String dailyText, String ridesText) {
        // doInBackground then runs on the thread that calls execute, while onPostExecute is still
        // posted to the main looper, which idle or idleFor must run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Restores the values a fresh process starts with, since static fields outlive a single
        // test.
        service_main.isRunning = true;
        service_main.serviceData = "";
        // A null text writes no file for that part.
        if (dailyText != null) {
            service_main.writeFile(app(), app().getString(R.string.filenamedaily), dailyText);
        }
        if (ridesText != null) {
            service_main.writeFile(app(), app().getString(R.string.filenamerides), ridesText);
        }
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs what falls due meanwhile, such as a
        // fetchRunnable posted for a time within the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent that activity_top's buttons start the park screen with. */
    static Intent parkIntent(String landOrSea, String language, boolean small) {
        // Carries every extra activity_main reads in onCreate, so none of them falls back to null.
        return new Intent(app(), activity_main.class)
                .putExtra("landOrSea", landOrSea)
                .putExtra("currentLanguage", language)
                .putExtra("safetyString", "")
                .putExtra("prefNotification", true)
                .putExtra("prefSmall", small);
    }

    /** The park screen as activity_top's buttons start it. */
    static activity_main openPark(String landOrSea, String language, boolean small) {
        // setup takes the activity through create, start and resume, so onResume has already
        // posted the first fetch.
        activity_main park = Robolectric.buildActivity(activity_main.class, parkIntent(landOrSea, language, small)).setup().get();
        // One second of looper time runs the work posted during start-up.
        idleFor(1000);
        return park;
    }

    /**
     * The host's part of Activity.startActivityIfNeeded: a device starts the activity when it is
     * not already on top, and Robolectric does not, so this starts it as startActivity does.
     */
    @Implements(Activity.class)
    public static class DeviceActivity extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            realActivity.startActivity(intent, options);
            return true;
        }
    }

    /** A backend on the port of the app's addresses: serves daily and rides, keeps POSTed bodies. */
    static final class Backend implements AutoCloseable {
        /**
         * volatile so a test can swap the texts while the server thread reads them for later
         * requests.
         */
        volatile String daily;
        volatile String rides;
        /**
         * Guarded by its own lock, since the server thread adds entries while the test thread
         * reads them through posts().
         */
        final List<String> posts = new ArrayList<>();
        private final HttpServer server;

        Backend(String daily, String rides) throws IOException {
            this.daily = daily;
            this.rides = rides;
            int port = new URL(app().getString(R.string.urldaily)).getPort();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Each POST is kept as path, a space, then the body, e.g. "/msg hi" for a body
                // "hi" sent to /msg.
                if (exchange.getRequestMethod().equals("POST")) {
                    synchronized (posts) {
                        posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                // Only the path is matched: /daily and /rides get the current texts, any other
                // path, POSTs included, gets "ok", and every answer is 200, which download
                // accepts.
                byte[] body = (path.equals("/daily") ? this.daily : path.equals("/rides") ? this.rides : "ok")
                        .getBytes(StandardCharsets.UTF_8);
                // The exact length is sent before the body; closing the body stream ends the
                // exchange.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }

        List<String> posts() {
            synchronized (posts) {
                // Returns a copy, so the caller can iterate while the server keeps adding.
                return new ArrayList<>(posts);
            }
        }

        @Override
        public void close() {
            // A delay of 0 stops the server at once and frees the port for the next Backend.
            server.stop(0);
        }
    }
}
