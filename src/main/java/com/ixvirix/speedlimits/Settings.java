/*
 * Keeps every user preference in one private SharedPreferences file named after the app's package,
 * with a getter that supplies a default and a setter that writes through apply() for each key.
 * Reads see a write at once in memory, while the disk write happens in the background. setPremium
 * ties the keys together: turning premium off first removes the overlay, sound, layout, info-slot
 * and color keys, so their getters fall back to defaults. Around the stored values sit helpers for
 * speed tolerance and distance checks, tone playback posted through Handlers, seasonal teaser
 * text, view screenshots into the cache directory, dp conversion and install checks. The four
 * static manager fields are shared by every caller of this class.
 */
package com.ixvirix.speedlimits;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.util.ArrayUtils;
import com.ixvirix.speedlimits.Hud.HudLayout;
import com.ixvirix.speedlimits.Managers.LocationManager;
import com.ixvirix.speedlimits.Managers.RadarManager;
import com.ixvirix.speedlimits.Managers.SpeedLimitManager;
import com.ixvirix.speedlimits.Managers.WarningManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Settings {
    /**
     * Preference keys. Renaming one leaves the old stored value unreachable, and reads then return
     * the getter's default.
     */
    private static final String UNITS = "units";
    private static final String SPEED_LIMIT_STYLE = "speed_limit_style";

    private static final String BRIGHTNESS = "brightness";
    private static final String PLAY_TTS = "play_tts";
    private static final String SHOW_OVERLAY_SPEED_LIMIT = "show_overlay_speed_limit";
    private static final String SHOW_OVERLAY_RADAR = "show_overlay_radar";
    private static final String SHOW_OVERLAY_CURRENT_SPEED = "show_overlay_current_speed";
    private static final String LAYOUT = "layout";
    private static final String PLAY_WARNING_SOUND = "play_warning_sound";
    private static final String PLAY_RADAR_WARNING_SOUND = "play_radar_warning_sound";
    /**
     * Used as a prefix, not a full key. setInfo and getInfo append the slot number, so slot 0 is
     * stored under "info10" and slot 2 under "info12".
     */
    private static final String INFO = "info1";
    private static final String COLOR_SPEEDING = "color_speeding";
    private static final String COLOR_SPEED = "color_speed";
    private static final String COLOR_INFO1 = "color_info1";
    private static final String COLOR_INFO2 = "color_info2";
    private static final String COLOR_STREET_NAME = "color_street_name";
    private static final String COLOR_RADAR = "color_radar";
    private static final String LAUNCHED_ACCESSIBILITY_SETTINGS = "launched_accessibility_settings";
    private static final String PREMIUM = "premium";
    private static final String MAP_SERVER = "map_server";

    /**
     * Counter raised by addUsage and tested by askForRating.
     */
    private static final String USAGE_COUNTER = "usage_counter";

    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    public static final String CHARGING_STATIONS_PACKAGE = "com.ixvirix.chargingstations";
    public static final String NAVIGATION_HUD_PACKAGE = "com.ixvirix.demo";
    public static final String NAVIGATION_WEAR_PACKAGE = "com.ixvirix.navigationwear";

    /**
     * These instances are created when the class is first loaded and are shared process-wide. The
     * fields are not final, so code that reassigns one changes what every later reader gets.
     */
    public static LocationManager locationManager = new LocationManager();
    public static SpeedLimitManager speedLimitManager = new SpeedLimitManager();
    public static RadarManager radarManager = new RadarManager();
    public static WarningManager warningManager = new WarningManager();

    /**
     * Stores the current count plus one. For example, a stored 3 becomes 4, which is the first
     * value at which askForRating returns true.
     */
    public static void addUsage(Context context) {
        int value = getUsage(context);
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(USAGE_COUNTER, value + 1);
        editor.apply();
    }

    /**
     * Every country counts as metric except the four codes compared here. The code comes from the
     * default locale at call time, so a locale change alters the result without any stored setting
     * changing.
     */
    private static boolean isMetricCountry() {
        String countryCode = Locale.getDefault().getCountry().toUpperCase();
        return !countryCode.equals("US") && !countryCode.equals("GB") && !countryCode.equals("MM") && !countryCode.equals("LR");
    }
    /**
     * A units value of 1 forces metric and 0 follows the locale. Any other value, such as 2,
     * yields non-metric. The preference is read twice, and both reads return the same value unless
     * a write lands between them.
     */
    public static boolean isMetricFormat(Context context) {
        return Settings.getUnits(context) == 1 || (Settings.getUnits(context) == 0 && isMetricCountry());
    }

    /**
     * Default 0 means the unit choice follows the locale, as resolved in isMetricFormat.
     */
    public static int getUnits(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(UNITS, 0);
    }

    public static void setUnits(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UNITS, value);
        editor.apply();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getInternationalStyle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(SPEED_LIMIT_STYLE, true);
    }

    public static void setInternationalStyle(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SPEED_LIMIT_STYLE, value);
        editor.apply();
    }

    /**
     * Defaults to full brightness (1.0). setBrightness stores whatever float it is given without
     * clamping.
     */
    public static float getBrightness(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getFloat(BRIGHTNESS, 1.0f);
    }

    public static void setBrightness(Context context, float value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(BRIGHTNESS, value);
        editor.apply();
    }

    public static boolean getPlayTTS(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(PLAY_TTS, false);
    }

    public static void setPlayTTS(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PLAY_TTS, value);
        editor.apply();
    }

    public static boolean getShowOverlaySpeedLimit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_OVERLAY_SPEED_LIMIT, false);
    }

    public static void setShowOverlaySpeedLimit(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_OVERLAY_SPEED_LIMIT, value);
        editor.apply();
    }
    public static boolean getShowOverlayRadar(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_OVERLAY_RADAR, false);
    }

    public static void setShowOverlayRadar(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_OVERLAY_RADAR, value);
        editor.apply();
    }
    public static boolean getShowOverlayCurrentSpeed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_OVERLAY_CURRENT_SPEED, false);
    }

    public static void setShowOverlayCurrentSpeed(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_OVERLAY_CURRENT_SPEED, value);
        editor.apply();
    }

    public static void setLayout(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LAYOUT, value);
        editor.apply();
    }

    /**
     * Defaults to 0. resetPremiumSettings removes this key, so losing premium returns the layout
     * to 0.
     */
    public static int getLayout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(LAYOUT, 0);
    }

    public static boolean getPlayWarningSound(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(PLAY_WARNING_SOUND, false);
    }

    public static void setPlayWarningSound(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PLAY_WARNING_SOUND, value);
        editor.apply();
    }

    public static boolean getPlayRadarWarningSound(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(PLAY_RADAR_WARNING_SOUND, false);
    }

    public static void setPlayRadarWarningSound(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PLAY_RADAR_WARNING_SOUND, value);
        editor.apply();
    }

    /**
     * The key is written inline rather than as a constant, and it is not among the keys
     * resetPremiumSettings removes. The default of 0 means the limit is used without any added
     * margin.
     */
    public static int getTolerancePercent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("tolerance_percent", 0);
    }

    public static void setTolerancePercent(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tolerance_percent", value);
        editor.apply();
    }

    /**
     * Defaults to 1000 and is compared in isTooClose against whatever distance the caller passes,
     * in that caller's units. Like tolerance, it survives the premium reset.
     */
    public static int getDistanceThreshold(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("distance_threshold", 1000);
    }

    public static void setDistanceThreshold(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("distance_threshold", value);
        editor.apply();
    }

    /**
     * No range check on infoNumber. Only slots matching a HudLayout.InfoNumber ordinal are cleared
     * by resetPremiumSettings, so a value stored under a larger number would outlive the reset.
     */
    public static void setInfo(Context context, int infoNumber, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INFO + infoNumber, value);
        editor.apply();
    }

    /**
     * Unset slots read as 0.
     */
    public static int getInfo(Context context, int infoNumber) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(INFO + infoNumber, 0);
    }

    public static int getStreetNameColor(Context context) {
        return getColor(context, COLOR_STREET_NAME);
    }
    public static void setStreetNameColor(Context context, int value) {
        setColor(context, COLOR_STREET_NAME, value);
    }

    public static int getRadarColor(Context context) {
        return getColor(context, COLOR_RADAR);
    }
    public static void setRadarColor(Context context, int value) {
        setColor(context, COLOR_RADAR, value);
    }

    public static int getInfo1Color(Context context) {
        return getColor(context, COLOR_INFO1);
    }

    public static void setInfo1Color(Context context, int value) {
        setColor(context, COLOR_INFO1, value);
    }

    public static int getInfo2Color(Context context) {
        return getColor(context, COLOR_INFO2);
    }
    public static void setInfo2Color(Context context, int value) {
        setColor(context, COLOR_INFO2, value);
    }

    public static int getSpeedColor(Context context) {
        return getColor(context, COLOR_SPEED);
    }
    public static void setSpeedColor(Context context, int value) {
        setColor(context, COLOR_SPEED, value);
    }

    public static int getSpeedingColor(Context context) {
        return getColor(context, COLOR_SPEEDING);
    }
    public static void setSpeedingColor(Context context, int value) {
        setColor(context, COLOR_SPEEDING, value);
    }

    /**
     * All six color getters go through here. A key that was never set, or was removed by the
     * premium reset, reads as the app's white color resource, looked up on each call.
     */
    public static int getColor(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(key, context.getResources().getColor(R.color.white, null));
    }

    public static void setColor(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Package-private. Outside code changes the count only through addUsage.
     */
    static int getUsage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(USAGE_COUNTER, 0);
    }

    /**
     * Strictly greater than 3. After three addUsage calls the count is 3 and this is false; after
     * the fourth it is 4 and this becomes true.
     */
    static boolean askForRating(Context context) {
        return getUsage(context) > 3;
    }

    /**
     * The Overpass API interpreter that the speed limit and radar lookups ask.
     */
    public static String getMapServer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(MAP_SERVER, "https://overpass-api.de/api/interpreter");
    }

    /**
     * The string is stored as given, with no check that it is a reachable URL. getMapServer
     * returns it in place of its built-in default.
     */
    public static void setMapServer(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAP_SERVER, value);
        editor.apply();
    }

    /**
     * Defaults to false. This flag is not touched by the premium reset.
     */
    public static boolean getLaunchedAccessibilitySettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(LAUNCHED_ACCESSIBILITY_SETTINGS, false);
    }

    public static void setLaunchedAccessibilitySettings(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LAUNCHED_ACCESSIBILITY_SETTINGS, value);
        editor.apply();
    }

    /**
     * When premium is turned off, the premium-only keys are cleared before false is recorded. The
     * two edits are applied separately, so a reader in between can see cleared keys while premium
     * still reads true. Turning premium on leaves the other keys untouched.
     */
    public static void setPremium(Context context, boolean value) {
        if (!value) {
            resetPremiumSettings(context);
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREMIUM, value);
        editor.apply();
    }

    public static boolean isPremium(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(PREMIUM, false);
    }

    /**
     * Removing keys, rather than writing values, lets each getter fall back to its own default.
     * Units, speed limit style, brightness, tolerance, distance threshold, map server, usage count
     * and the accessibility flag are not in this list and are kept. A new premium-only preference
     * needs its key added here.
     */
    static void resetPremiumSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SHOW_OVERLAY_RADAR);
        editor.remove(SHOW_OVERLAY_SPEED_LIMIT);
        editor.remove(SHOW_OVERLAY_CURRENT_SPEED);
        editor.remove(PLAY_WARNING_SOUND);
        editor.remove(PLAY_RADAR_WARNING_SOUND);
        editor.remove(PLAY_TTS);
        // One removal per InfoNumber constant, using its ordinal so the key matches what setInfo
        // wrote for that slot.
        for (HudLayout.InfoNumber infoNumber: HudLayout.InfoNumber.values()) {
            editor.remove(INFO + infoNumber.ordinal());
        }
        editor.remove(LAYOUT);
        editor.remove(COLOR_RADAR);
        editor.remove(COLOR_INFO1);
        editor.remove(COLOR_INFO2);
        editor.remove(COLOR_STREET_NAME);
        editor.remove(COLOR_SPEED);
        editor.remove(COLOR_SPEEDING);
        editor.apply();
    }

    /**
     * A limit of -1 means no known limit, so any speed counts as within tolerance. Otherwise the
     * limit is raised by the tolerance percent and truncated: 30 with 5% gives 31.5, which becomes
     * 31, so 31 passes and 31.4 does not.
     */
    public static boolean isInTolerance(Context context, float speed, int speedLimit) {
        if (speedLimit == -1) {
            return true;
        }

        // Dividing by 100.0f keeps this in floating point; integer division would turn 5/100 into
        // 0 and drop the tolerance. The cast then truncates toward zero.
        int speedLimitWithTolerance = (int) (speedLimit * (getTolerancePercent(context) / 100.0f + 1));
        return speed <= speedLimitWithTolerance;
    }

    /**
     * A distance of -1 means unknown and is never too close. With the default threshold of 1000, a
     * distance of 999 is too close and exactly 1000 is not.
     */
    public static boolean isTooClose(Context context, float distance) {
        return distance != -1 && distance < getDistanceThreshold(context);
    }

    /**
     * A single tone; playRadarBeeps gives radar warnings a three-tone pattern instead.
     */
    public static void playBeeps() {
        playTone();
    }

    /**
     * Plays three tones: one at once, one after 300 ms and one 300 ms after that. new Handler()
     * binds to the calling thread's Looper and throws on a thread without one, so this must run on
     * a looper thread such as the main thread.
     */
    public static void playRadarBeeps() {
        playTone();
        // Each delay is posted only from inside the previous runnable, so the gaps chain rather
        // than all counting from the first call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playTone();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playTone();
                    }
                }, 300);
            }
        }, 300);
    }

    /**
     * A new generator is created for every tone, at full volume for a 100 ms tone, and released
     * once the tone has played. If creating or starting it throws, that beep is silently skipped.
     */
    private static void playTone() {
        try {
            // A generator constructor can throw a RuntimeException when the audio system refuses
            // it. The catch below turns that case into a skipped beep.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 100);
            // Release is posted to the main Looper, so this part works from any thread. The 200 ms
            // delay is twice the 100 ms tone, so the tone can finish before the generator is
            // freed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 200);
        } catch (RuntimeException exception) {
        }
    }

    /**
     * Seasons are chosen by calendar month in the device's default time zone. March to May gives
     * spring, June to August summer and September to November autumn. December, January and
     * February fall through to winter; for example, January gives MONTH 0, which becomes 1 and
     * matches none of the arrays.
     */
    public static String getCurrentTeaserText(Context context) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int month = cal.get(Calendar.MONTH) + 1; // month starts from zero

        int[] spring = new int[]{3, 4, 5};
        int[] summer = new int[]{6, 7, 8};
        int[] autumn = new int[]{9, 10, 11};

        if (ArrayUtils.contains(spring, month)) {
            return context.getString(R.string.teaser_buy_spring);
        }
        if (ArrayUtils.contains(summer, month)) {
            return context.getString(R.string.teaser_buy_summer);
        }

        if (ArrayUtils.contains(autumn, month)) {
            return context.getString(R.string.teaser_buy_autumn);
        }

        return context.getString(R.string.teaser_buy_winter);

    }

    /**
     * Writes the view's current drawing to cacheDir/<layout>.png, overwriting any earlier file of
     * that name. Any exception, including one from a view with no drawing cache, is caught and
     * only printed, so callers get no signal of failure.
     */
    public static void takeScreenshot(Context context, View view, String layout) {
        try {
            view.setDrawingCacheEnabled(true);
            // A copy is taken because the cache bitmap belongs to the view and may be discarded
            // once the cache is disabled on the next line.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // The layout string becomes the file name directly, so a value containing a slash
            // would point into a subdirectory.
            String filePath = context.getCacheDir() + "/" + layout + ".png";

            File imageFile = new File(filePath);
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                // PNG is lossless, so Android ignores the quality argument for this format.
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                outputStream.flush();
            }
        } catch (Exception ex) {
            System.out.println("shit");
        }
    }

    /**
     * Uses the system display metrics, so no Context is needed. The result is truncated: 10 dp at
     * density 2.625 gives 26.25, which becomes 26.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns true only for a package that is both found and enabled. A missing package throws
     * inside getApplicationInfo, and that or any other exception yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            return ai.enabled;
        }
        catch(Exception e) {}
        return false;
    }
}
