/*
 * Builds an Overpass query for speed_camera nodes within Settings.getDistanceThreshold metres of a
 * fix, and turns each node in the answer into a RadarInfo measured from that same fix.
 * OverpassQuery skips a query while another is running, so some fixes never reach the listener. An
 * answer with no nodes still calls it, with an empty list.
 */
package com.ixvirix.speedlimits.Managers;

import android.content.Context;
import android.location.Location;

import com.ixvirix.speedlimits.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the speed cameras within the distance threshold of a fix on the map server and hands them
 * on nearest first.
 */
public class RadarManager {
    public static class RadarInfo {
        public double latitude;
        public double longitude;
        /** Metres from the fix the camera was found for. */
        public float distance;
    }

    public interface Listener {
        void onCurrentRadarInfo(List<RadarInfo> radares);
    }

    private final OverpassQuery m_query = new OverpassQuery();

    public void onLocationChanged(Context context, final Location location, final Listener listener) {
        // For example, a threshold of 500 at 48.1, 11.5 gives
        // "[out:json];node(around:500,48.100000,11.500000)[highway=speed_camera];out;".
        String query = "[out:json];node" + OverpassQuery.around(Settings.getDistanceThreshold(context), location) + "[highway=speed_camera];out;";
        m_query.run(context, query, new OverpassQuery.Callback() {
            @Override
            public void onElements(JSONArray elements) {
                List<RadarInfo> radares = new ArrayList<>();
                // One array is reused for every node; distanceBetween writes the distance in
                // metres into results[0].
                float[] results = new float[1];
                for(int i = 0; i < elements.length(); i++) {
                    JSONObject node = elements.optJSONObject(i);
                    RadarInfo radar = new RadarInfo();
                    radar.latitude = node.optDouble("lat");
                    radar.longitude = node.optDouble("lon");
                    // Distances are measured from the fix the query was asked for, not from any
                    // fix that arrived while the query ran.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), radar.latitude, radar.longitude, results);
                    radar.distance = results[0];
                    radares.add(radar);
                }

                // Callers take the first entry as the closest camera.
                Collections.sort(radares, new Comparator<RadarInfo>() {
                    @Override
                    public int compare(RadarInfo a, RadarInfo b) {
                        // Ascending by distance, so the nearest camera comes first.
                        return Float.compare(a.distance, b.distance);
                    }
                });
                listener.onCurrentRadarInfo(radares);
            }
        });
    }
}
