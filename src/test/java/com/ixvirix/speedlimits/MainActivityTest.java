/*
 * Checks MainActivity's start screen: check boxes bound to Settings, starting and stopping the
 * overlay through ForegroundService, the location permission request with and without a rationale
 * dialog, and the detour to the system overlay-permission screen. setUp lets the app draw overlays
 * unless a test turns that off. tearDown removes any overlay, stops the service and drains the
 * main looper, so no overlay reachable through OverlayView's static calls carries over into the
 * next test.
 */
package com.ixvirix.speedlimits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.ixvirix.speedlimits.Sensors.SensorLocation;
import com.ixvirix.speedlimits.Views.OverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        OverlayView.remove(m_app);
        ForegroundService.stop();
        // Idling runs the work the two stops posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkBoxesShowAndWriteSettings() {
        // The value is stored before the activity is built, so the check box must pick it up when
        // the screen is created.
        Settings.setPlayRadarWarningSound(m_app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox radarSound = main.findViewById(R.id.checkBoxRadarWarningSound);
        assertTrue(radarSound.isChecked());
        // Nothing stored the international style, so its default reads as checked.
        assertTrue(((CheckBox) main.findViewById(R.id.checkBoxInternationalStyle)).isChecked());

        // Each click toggles one box and writes it to Settings: radar sound goes from true to
        // false, international style from its default true to false, and the four boxes that start
        // unchecked end true.
        radarSound.performClick();
        main.findViewById(R.id.checkBoxShowCurrentSpeed).performClick();
        main.findViewById(R.id.checkBoxShowSpeedLimit).performClick();
        main.findViewById(R.id.checkBoxShowRadar).performClick();
        main.findViewById(R.id.checkBoxInternationalStyle).performClick();
        main.findViewById(R.id.checkBoxWarningSound).performClick();
        assertFalse(Settings.getPlayRadarWarningSound(m_app));
        assertTrue(Settings.getShowOverlayCurrentSpeed(m_app));
        assertTrue(Settings.getShowOverlaySpeedLimit(m_app));
        assertTrue(Settings.getShowOverlayRadar(m_app));
        assertFalse(Settings.getInternationalStyle(m_app));
        assertTrue(Settings.getPlayWarningSound(m_app));
    }

    @Test
    public void startAndStopTheOverlay() {
        // Fine location is granted first, so the start button goes straight on to the service
        // instead of asking.
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.buttonStartOverlay).performClick();
        // Robolectric records a started service instead of running it, so the test builds the
        // service from the recorded intent and starts it itself with start id 1.
        Intent service = shadowOf(m_app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        ForegroundService started = Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        // The overlay appears only once the main looper has run the work the start posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(OverlayView.getVisibleInstance());
        // Its notification opens the start screen.
        Intent opens = shadowOf(shadowOf(started).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        main.findViewById(R.id.buttonStopOverlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(OverlayView.getVisibleInstance());
        // Stopping both removes the overlay and takes the service out of the foreground.
        assertTrue(shadowOf(started).isForegroundStopped());
    }

    @Test
    public void locationIsAskedForAndAGrantGoesOn() {
        // No permission is granted here, so the start click only asks for it, with
        // SensorLocation.LOCATION_REQUEST_CODE, and shows no overlay.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonStartOverlay).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(SensorLocation.LOCATION_REQUEST_CODE, request.requestCode);
        assertNull(OverlayView.getVisibleInstance());

        // Robolectric does not answer permission requests, so the test grants the permission and
        // then calls onRequestPermissionsResult itself, as Android would.
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(Looper.getMainLooper()).idle();
        // The grant resumes the start the click began, so the overlay now shows.
        assertNotNull(OverlayView.getVisibleInstance());
    }

    @Test
    public void rationaleFirstWhenAndroidSaysSo() {
        // With Android asking for a rationale, the HUD button shows a dialog first and requests
        // nothing yet.
        shadowOf(m_app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonHud).performClick();
        assertNull(shadowOf(main).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the dialog's positive button leads on to the actual permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SensorLocation.LOCATION_REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);

        main.onRequestPermissionsResult(SensorLocation.LOCATION_REQUEST_CODE, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
        // The grant, with the same request code, opens HudActivity, which is where the HUD button
        // was heading.
        assertEquals(HudActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionTheSystemScreenOpens() {
        // With overlays forbidden, the start button opens the system screen instead of starting
        // the service.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonStartOverlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The screen is opened for this app's own package, given as a package: data URI.
        assertEquals("package:com.ixvirix.speedlimits", next.getDataString());
        assertNull(shadowOf(m_app).getNextStartedService());
        assertNull(OverlayView.getVisibleInstance());
    }
}
