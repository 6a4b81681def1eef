package com.ixvirix.speedlimits.Managers;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ixvirix.speedlimits.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the map server (an Overpass API interpreter, Settings.getMapServer) one query at a time,
 * off the main thread. The elements of the JSON answer reach the callback on the main looper; a
 * query asked while another runs is skipped, and a failed one calls nothing.
 */
class OverpassQuery {
    interface Callback {
        void onElements(JSONArray elements);
    }

    private final AtomicBoolean m_running = new AtomicBoolean(false);

    /**
     * The Overpass QL filter for everything within radius metres of the fix. Fixed decimals keep
     * small coordinates out of scientific notation, which Overpass does not read.
     */
    static String around(int radius, Location location) {
        return String.format(Locale.US, "(around:%d,%.6f,%.6f)", radius, location.getLatitude(), location.getLongitude());
    }

    void run(Context context, final String query, final Callback callback) {
        if(!m_running.compareAndSet(false, true)) {
            return;
        }

        final String server = Settings.getMapServer(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray elements = null;
                try {
                    elements = new JSONObject(fetch(server, query)).getJSONArray("elements");
                } catch (Exception e) {
                    // Nothing is shown for this fix; the next one asks again.
                }

                // Freed before the answer is posted, so a fix handed on after it is not skipped.
                m_running.set(false);
                if(elements != null) {
                    final JSONArray answer = elements;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onElements(answer);
                        }
                    });
                }
            }
        }).start();
    }

    private static String fetch(String server, String query) throws IOException {
        URL url = new URL(server + "?data=" + URLEncoder.encode(query, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Map server answered " + connection.getResponseCode());
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
