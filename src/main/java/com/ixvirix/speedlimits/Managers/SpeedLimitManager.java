package com.ixvirix.speedlimits.Managers;

import android.content.Context;
import android.location.Location;

import com.ixvirix.speedlimits.Format;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the road at a fix on the map server and hands on its speed limit in km/h and its name.
 */
public class SpeedLimitManager {
    public interface Listener {
        void onCurrentStreetInfo(int roadMaxSpeedKph, String roadName);
    }

    private final OverpassQuery m_query = new OverpassQuery();

    public void onLocationChanged(Context context, Location location, final Listener listener) {
        String query = "[out:json];way" + OverpassQuery.around(25, location) + "[highway][maxspeed];out tags;";
        m_query.run(context, query, new OverpassQuery.Callback() {
            @Override
            public void onElements(JSONArray elements) {
                // No road with a limit here: unknown limit and no name.
                JSONObject tags = elements.length() > 0 ? elements.optJSONObject(0).optJSONObject("tags") : null;
                if(tags == null) {
                    listener.onCurrentStreetInfo(-1, "");
                    return;
                }
                listener.onCurrentStreetInfo(parseMaxSpeed(tags.optString("maxspeed")), tags.optString("name"));
            }
        });
    }

    /**
     * "50" is km/h and "30 mph" is converted; anything else, such as "none" or "signals", gives -1.
     */
    private static int parseMaxSpeed(String maxspeed) {
        try {
            if(maxspeed.endsWith(" mph")) {
                return Format.convertMphToKmh(Integer.parseInt(maxspeed.substring(0, maxspeed.length() - 4)));
            }
            return Integer.parseInt(maxspeed);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
