package com.zaldaria.tdl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the daily text (hours and shows) and the rides text from the backend off the main
 * thread, and keeps each in its private file. activity_top polls isRunning and reads serviceData,
 * the daily text; activity_main calls fetch itself while the park screen is shown.
 */
public class service_main extends Service {

    static volatile String serviceData = "";
    /**
     * True from the start: activity_top starts the service just before it polls this, and waits
     * for the first fetch to end.
     */
    static volatile boolean isRunning = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(service_main.this);
                isRunning = false;
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Saves each text that arrives in its file and puts the daily text in serviceData; when the
     * backend can't be reached, serviceData gets the last saved daily text instead. Returns
     * whether both texts arrived.
     */
    static boolean fetch(Context context) {
        String daily = download(context.getString(R.string.urldaily));
        String rides = download(context.getString(R.string.urlrides));
        if (daily != null) {
            writeFile(context, context.getString(R.string.filenamedaily), daily);
        }
        if (rides != null) {
            writeFile(context, context.getString(R.string.filenamerides), rides);
        }
        serviceData = daily != null ? daily : readFile(context, context.getString(R.string.filenamedaily));
        return daily != null && rides != null;
    }

    /** The body of a GET, or null when the address can't be reached or answers with an error. */
    static String download(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String body = read(connection.getInputStream());
            connection.disconnect();
            return body;
        } catch (IOException e) {
            return null;
        }
    }

    /** A private file's text, or "" when it does not exist. */
    static String readFile(Context context, String name) {
        try {
            return read(new FileInputStream(context.getFileStreamPath(name)));
        } catch (IOException e) {
            return "";
        }
    }

    static void writeFile(Context context, String name, String text) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
