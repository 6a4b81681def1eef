/*
 * Converts speeds, distances, altitudes and durations between metric and imperial units and
 * renders them as narrow-width strings for the default locale with ICU MeasureFormat. Speeds
 * arrive in meters per second, are turned into km/h, and then go through an optional km/h-to-mph
 * step. Distances can first be snapped to coarse steps by roundDistance. Every method is static
 * and stateless, and each call builds its own formatter.
 */
package com.ixvirix.speedlimits;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import java.util.Locale;

public class Format {

    public static float speedValue(boolean metric, float metersPerSecond) {
        float speedKmh = convertMetersPerSecondToKilometersPerHour(metersPerSecond);
        if(metric) {
            return speedKmh;
        }
        // Uses 1609 m per mile, so 10 m/s becomes 36 km/h and then 36000 / 1609 ≈ 22.37 mph.
        return speedKmh * 1000.0f / 1609.0f;
    }

    public static String speedString(boolean metric, float metersPerSecond, boolean unit) {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);

        float speedKmh = convertMetersPerSecondToKilometersPerHour(metersPerSecond);
        if(metric) {
            if(unit) {
                // The int cast truncates rather than rounds, so 13.8 m/s, which is 49.68 km/h, is
                // shown as 49.
                return measureFormat.formatMeasures(new Measure((int) speedKmh, MeasureUnit.KILOMETER_PER_HOUR));
            }
            return String.valueOf((int) speedKmh);
        }

        if(unit) {
            return measureFormat.formatMeasures(new Measure((int) (speedKmh * 1000.0f / 1609.0f), MeasureUnit.MILE_PER_HOUR));
        }
        return String.valueOf((int) (speedKmh * 1000.0f / 1609.0f));
    }

    public static String distance(boolean metric, int meters, boolean approximate) {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);
        if(metric) {
            if(approximate) {
                meters = roundDistance(meters);
            }
            // There are three bands: below 1000 m the value is shown in whole meters, below 10 km
            // as fractional kilometers (1500 gives 1.5 km), and beyond that integer division drops
            // the remainder (12345 gives 12 km).
            if(meters < 1000) {
                return measureFormat.formatMeasures(new Measure(meters, MeasureUnit.METER));
            }
            else if(meters < 10000) { // < 10km
                return measureFormat.formatMeasures(new Measure(meters / 1000.0, MeasureUnit.KILOMETER));
            }
            return measureFormat.formatMeasures(new Measure(meters / 1000, MeasureUnit.KILOMETER));
        }
        else {
            int feet;
            if(approximate) {
                // The meter thresholds of roundDistance are applied to feet here, so 100 m becomes
                // 328 ft and then 353 - 3 = 350 ft.
                feet = roundDistance((int)(meters * 3.28084f));
            }
            else {
                feet = (int)(meters * 3.28084f);
            }
            if(feet < 1000) {
                return measureFormat.formatMeasures(new Measure(feet,  MeasureUnit.FOOT));
            }
            else if(feet < 52800) { // < 10 mi
                // Miles are rounded to two decimals, so 6000 ft gives 1.13636 and then 1.14 mi.
                float miles = Math.round((feet / 5280.0f) * 100.0f) / 100.0f;
                return measureFormat.formatMeasures(new Measure(miles, MeasureUnit.MILE));
            }
            // At 10 mi and above integer division truncates, so 60000 ft gives 11 mi.
            return measureFormat.formatMeasures(new Measure(feet / 5280, MeasureUnit.MILE));
        }
    }

    /**
     * Adds half the step and then subtracts the remainder, which rounds half up to a step that
     * grows with distance: 5, 10, 50, 100 and finally 1000. For example 27 becomes 29 and then 25,
     * 28 becomes 30, and 9960 becomes 10010 and then 10000. Any value below 5, including a
     * negative one, returns 0.
     */
    public static int roundDistance(int meters) {
        if(meters < 5) {
            return 0;
        }
        else if(meters < 30) {
            meters += 2;
            return (meters) - (meters % 5);
        }
        else if(meters < 250) {
            meters += 5;
            return (meters) - (meters % 10);
        }
        else if(meters < 800) {
            meters += 25;
            return (meters) - (meters % 50);
        }
        else if(meters < 10000) {
            meters += 50;
            return (meters) - (meters % 100);
        }
        meters += 500;
        return (meters) - (meters % 1000);
    }

    public static int convertKmhToMph(int kmh) {
        // Truncates the result, so 100 km/h gives 62 mph.
        return (int)(kmh * 0.621371192);
    }

    public static int convertMphToKmh(int mph) {
        // Truncates the result, so 60 mph gives 96.56 and then 96 km/h.
        return (int)(mph * 1.609344);
    }

    public static float convertMetersPerSecondToKilometersPerHour(float mps) {
        return mps * 3.6f;
    }

    public static String altitude(boolean metric, float meters) {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);
        if (metric) {
            return measureFormat.formatMeasures(new Measure((int) meters, MeasureUnit.METER));
        } else {
            // 328084 / 100000 is 3.28084 ft per meter, so 100 m is shown as 328 ft.
            return measureFormat.formatMeasures(new Measure((int)(meters * 328084.0f / 100000.0f),  MeasureUnit.FOOT));
        }
    }

    public static String timeSpan(int seconds, boolean withSeconds) {

        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);

        int days;
        int hours;
        int minutes;
        String result = "";

        // A negative duration yields an empty string.
        if(seconds < 0) return "";

        // Splits the total into parts; for example 90061 s is 1 day, 1 hour, 1 minute and 1
        // second.
        days = seconds / (3600 * 24);
        int secs = seconds - (days * 3600 * 24);

        hours = secs / 3600;
        secs = secs - (hours * 3600);

        minutes = secs / 60;
        secs = secs - (minutes * 60);

        if (days > 0) {
            result = result + measureFormat.formatMeasures(new Measure(days, MeasureUnit.DAY));
        }
        if (hours > 0) {
            result += (result.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(hours, MeasureUnit.HOUR));
        }
        // Minutes appear when they are nonzero and there are no days, or when seconds are off and
        // there are no days, so 30 s without seconds still shows a zero-minute value.
        if (minutes > 0 && days <= 0 || (!withSeconds && minutes >= 0 && days <= 0)) {
            result += (result.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(minutes, MeasureUnit.MINUTE));
        }
        // Seconds appear only when they are requested and hours are zero, so 90061 s with seconds
        // shows just days and hours.
        if (secs >= 0 && hours <= 0 && withSeconds) {
            result += (result.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(secs, MeasureUnit.SECOND));
        }
        return result;
    }
}
