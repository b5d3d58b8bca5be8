package com.zaldaria.tdl;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a message to the backend as the body of a POST, off the main thread. The result is the
 * HTTP status, or -1 when the address is missing or can't be reached.
 */
public class NetworkTask extends AsyncTask<URL, Void, Integer> {

    private final String message;
    private final URL url;

    public NetworkTask(String message, URL url) {
        this.message = message;
        this.url = url;
    }

    @Override
    protected Integer doInBackground(URL... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream body = connection.getOutputStream();
            body.write(message.getBytes("UTF-8"));
            body.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
