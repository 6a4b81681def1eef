/*
 * Exercises Settings' static reads and writes directly on the Robolectric application, with no
 * activity. The tests cover units by stored value and then by default locale, speed tolerance, the
 * too-close distance, what a premium downgrade clears, the seasonal teaser, and the usage count
 * that decides when to ask for a rating.
 */
package com.ixvirix.speedlimits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.ixvirix.speedlimits.Hud.HudLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application m_app = RuntimeEnvironment.getApplication();

    @Test
    public void unitsByStoredValueThenLocale() {
        // Locale.setDefault changes the whole JVM, so the test sets US back at its end.
        Locale.setDefault(Locale.US);
        assertFalse(Settings.isMetricFormat(m_app));
        Settings.setUnits(m_app, 1);
        assertTrue(Settings.isMetricFormat(m_app));
        Settings.setUnits(m_app, 2);
        assertFalse(Settings.isMetricFormat(m_app));

        // Units 0 leaves the choice to the locale, so Germany reads as metric.
        Settings.setUnits(m_app, 0);
        Locale.setDefault(Locale.GERMANY);
        assertTrue(Settings.isMetricFormat(m_app));
        Locale.setDefault(Locale.US);
    }

    @Test
    public void toleranceAndTooClose() {
        // A limit of -1 counts as within tolerance for any speed, even 500.
        assertTrue(Settings.isInTolerance(m_app, 500, -1));
        assertTrue(Settings.isInTolerance(m_app, 30, 30));
        assertFalse(Settings.isInTolerance(m_app, 31, 30));
        // 30 with 5% is 31.5, truncated to 31.
        Settings.setTolerancePercent(m_app, 5);
        assertTrue(Settings.isInTolerance(m_app, 31, 30));
        // 31.4 is above the truncated 31: the speed keeps its fraction, while the limit plus
        // tolerance does not.
        assertFalse(Settings.isInTolerance(m_app, 31.4f, 30));

        assertFalse(Settings.isTooClose(m_app, -1));
        // With the default threshold, the line falls between 999 and 1000: 999 is too close, 1000
        // is not, and -1 never is.
        assertTrue(Settings.isTooClose(m_app, 999));
        assertFalse(Settings.isTooClose(m_app, 1000));
    }

    @Test
    public void premiumDowngradeClearsOnlyThePremiumKeys() {
        Settings.setPremium(m_app, true);
        Settings.setShowOverlayRadar(m_app, true);
        Settings.setPlayWarningSound(m_app, true);
        Settings.setLayout(m_app, 1);
        Settings.setInfo(m_app, HudLayout.InfoNumber.INFO1.ordinal(), 2);
        Settings.setSpeedColor(m_app, Color.GREEN);
        Settings.setUnits(m_app, 1);
        Settings.setBrightness(m_app, 0.5f);
        Settings.setDistanceThreshold(m_app, 500);

        Settings.setPremium(m_app, false);
        assertFalse(Settings.isPremium(m_app));
        assertFalse(Settings.getShowOverlayRadar(m_app));
        assertFalse(Settings.getPlayWarningSound(m_app));
        assertEquals(0, Settings.getLayout(m_app));
        assertEquals(0, Settings.getInfo(m_app, HudLayout.InfoNumber.INFO1.ordinal()));
        // A colour that is not set reads as the white resource.
        assertEquals(Color.WHITE, Settings.getSpeedColor(m_app));
        // Units, brightness and distance threshold survive the downgrade.
        assertEquals(1, Settings.getUnits(m_app));
        assertEquals(0.5f, Settings.getBrightness(m_app), 0);
        assertEquals(500, Settings.getDistanceThreshold(m_app));
    }

    @Test
    public void teaserFollowsTheSeason() {
        // Calendar months count from 0 for January, so December, January and February map to
        // winter.
        int[] seasons = { R.string.teaser_buy_winter, R.string.teaser_buy_winter, R.string.teaser_buy_spring,
                R.string.teaser_buy_spring, R.string.teaser_buy_spring, R.string.teaser_buy_summer,
                R.string.teaser_buy_summer, R.string.teaser_buy_summer, R.string.teaser_buy_autumn,
                R.string.teaser_buy_autumn, R.string.teaser_buy_autumn, R.string.teaser_buy_winter };
        assertEquals(m_app.getString(seasons[Calendar.getInstance().get(Calendar.MONTH)]), Settings.getCurrentTeaserText(m_app));
    }

    @Test
    public void ratingIsAskedForFromTheFourthUsage() {
        // Three usages are not enough to ask for a rating; the fourth one is.
        for(int i = 0; i < 3; i++) {
            Settings.addUsage(m_app);
        }
        assertFalse(Settings.askForRating(m_app));
        Settings.addUsage(m_app);
        assertTrue(Settings.askForRating(m_app));
    }
}
