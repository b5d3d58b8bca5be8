// Stand-in for the device that hosts the app: Robolectric is the host here. This does only the
// host's part: it starts activity_splash, then the activity and the service that were started,
// idles the main looper (in real time, while the service fetches from the backend) and prints
// what the start screen shows. Run by stubs/start.sh, not by the test suite.
package com.zaldaria.tdl;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws InterruptedException {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(activity_splash.class).setup();
        Intent started = host.getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activity_top.class, started).setup().get();
        Intent service = host.getNextStartedService();
        Robolectric.buildService(service_main.class, service).create().startCommand(0, 1);

        TextView landHours = (TextView) screen.findViewById(R.id.tdlHours);
        for (int step = 0; step < 200 && landHours.getText().length() < 3; step++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println();
        System.out.println("Start screen (" + screen.getClass().getSimpleName() + "):");
        for (int[] park : new int[][]{{R.id.tdlName, R.id.tdlHours, R.id.tdlStatus}, {R.id.tdsName, R.id.tdsHours, R.id.tdsStatus}}) {
            System.out.println("  " + text(screen, park[0]) + "  " + text(screen, park[1]) + "  " + text(screen, park[2]));
        }
        System.out.println();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
