package com.ixvirix.speedlimits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ixvirix.speedlimits.Sensors.SensorLocation;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.OverpassStub;

/**
 * The host's part for the example and the tests: the map server stand-in, and fixes handed to the
 * callback a SensorLocation registered, as Play services would.
 */
public class Host {
    private static String s_mapServer;

    /** Starts the stand-in once per run and points the app at it. */
    public static void useMapServerStandIn(Context context) throws Exception {
        if(s_mapServer == null) {
            int port = OverpassStub.start("stubs/streets.osm", 0).getAddress().getPort();
            s_mapServer = "http://127.0.0.1:" + port + "/api/interpreter";
        }
        Settings.setMapServer(context, s_mapServer);
    }

    public static Location fix(double latitude, double longitude, float metersPerSecond, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metersPerSecond);
        location.setTime(time);
        return location;
    }

    /** Hands a fix to the location callback of owner's field sensorLocation. */
    public static void deliver(Object owner, Location location) throws Exception {
        SensorLocation sensorLocation = (SensorLocation) field(owner, "sensorLocation");
        LocationCallback callback = (LocationCallback) field(sensorLocation, "locationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the text of view id in parent is no longer before, for up to ten seconds. */
    public static String waitForChange(final View parent, final int id, final String before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(parent, id).equals(before);
            }
        });
        return text(parent, id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 10000);
    }

    public static boolean waitFor(Callable<Boolean> condition, int timeoutMillis) throws Exception {
        for(int i = 0; i < timeoutMillis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if(condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
