/*
 * Pins Format's outputs with fixed examples: speeds from m/s in km/h or mph, distances in metric
 * and imperial bands with and without rounding, the edges of roundDistance's bands, altitudes, and
 * time spans.
 */
package com.ixvirix.speedlimits;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Android's ICU formats the units, in the en-US locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class FormatTest {

    @Test
    public void speedInKmhAndMphIsTruncated() {
        // 10 m/s times 3.6 is 36 km/h.
        assertEquals(36f, Format.speedValue(true, 10f), 0.001);
        // 10 m/s is about 22.37 mph.
        assertEquals(22.37f, Format.speedValue(false, 10f), 0.01);
        assertEquals("36km/h", Format.speedString(true, 10f, true));
        // 10.2 m/s is 22.8 mph.
        assertEquals("22mph", Format.speedString(false, 10.2f, true));
        assertEquals("22", Format.speedString(false, 10.2f, false));
    }

    @Test
    public void distanceBands() {
        assertEquals("999m", Format.distance(true, 999, false));
        assertEquals("1.5km", Format.distance(true, 1500, false));
        assertEquals("15km", Format.distance(true, 15700, false));
        assertEquals("1km", Format.distance(true, 998, true));

        // 304 m divided by 0.3048 is 997.4 ft, shown as 997′.
        assertEquals("997′", Format.distance(false, 304, false));
        // 1000 m is 3280 ft, rounded to 3300 ft.
        assertEquals("0.63mi", Format.distance(false, 1000, true));
        // 20000 m is 12.43 mi, shown as 12mi.
        assertEquals("12mi", Format.distance(false, 20000, false));
    }

    @Test
    public void roundDistanceBandEdges() {
        // 27 goes to 25 and 28 to 30, the nearest multiple of 5 in this band; 12500 goes to 13000,
        // so a half rounds up.
        assertEquals(0, Format.roundDistance(4));
        assertEquals(25, Format.roundDistance(27));
        assertEquals(30, Format.roundDistance(28));
        assertEquals(250, Format.roundDistance(249));
        assertEquals(250, Format.roundDistance(250));
        assertEquals(800, Format.roundDistance(799));
        assertEquals(10000, Format.roundDistance(9999));
        assertEquals(13000, Format.roundDistance(12500));
    }

    @Test
    public void altitudeAndTimeSpan() {
        assertEquals("520m", Format.altitude(true, 520.7f));
        assertEquals("328′", Format.altitude(false, 100f));

        // 90061 s is 1 d 1 h 1 m 1 s, and only the two largest units are shown.
        assertEquals("1d 1h", Format.timeSpan(90061, true));
        assertEquals("1h 2m", Format.timeSpan(3725, true));
        assertEquals("1m 5s", Format.timeSpan(65, true));
        // With false, seconds are dropped, so 30 s shows as 0m.
        assertEquals("0m", Format.timeSpan(30, false));
        assertEquals("", Format.timeSpan(-1, true));
    }
}
