/*
 * Sets the host state first: the map server, fine location granted and overlay drawing allowed.
 * With that in place, the Start overlay and HUD buttons run straight through without dialogs or
 * settings screens. The test then hands three fixes to the overlay's service and three to the HUD,
 * and prints what the views show after each fix.
 */
package com.ixvirix.speedlimits;

import static com.ixvirix.speedlimits.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvirix.speedlimits.Views.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The README's start command: runs the app from its start screen as a user would, with
 * Robolectric as the Android host. Only the host's part is played here: permissions, starting the
 * service from its intent, and handing fixes along Main Street of the map server stand-in.
 * Run: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.useMapServerStandIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click toggles its box, and the shared listener saves the new value to Settings.
        main.findViewById(R.id.checkBoxShowCurrentSpeed).performClick();
        main.findViewById(R.id.checkBoxShowSpeedLimit).performClick();
        main.findViewById(R.id.checkBoxShowRadar).performClick();
        main.findViewById(R.id.buttonStartOverlay).performClick();

        // ForegroundService.start only queued an intent here, so the service is built and started
        // by hand from that intent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ForegroundService service = Robolectric.buildService(ForegroundService.class, serviceIntent).create().startCommand(0, 1).get();
        // Runs the work posted to the main looper so that the overlay exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Overlay");
        View overlay = OverlayView.getVisibleInstance();
        for(int i = 0; i < 3; i++) {
            // Each fix moves 0.0005 degrees of longitude, about 37 m at latitude 48.1, and the
            // last argument grows by 1000 per fix.
            Host.deliver(service, Host.fix(48.1000, 11.5000 + i * 0.0005, 12 + i * 2, 1000L * i));
            // The map answer comes from a worker thread through the main looper, so the test waits
            // for the camera text to change before it reads the views.
            Host.waitForChange(overlay, R.id.textViewRadarDistance, text(overlay, R.id.textViewRadarDistance));
            System.out.println("fix " + (i + 1) + ": speed " + text(overlay, R.id.textViewCurrentSpeed)
                    + ", limit " + text(overlay, R.id.textViewSpeedLimitEU)
                    + ", camera " + text(overlay, R.id.textViewRadarDistance));
        }

        main.findViewById(R.id.buttonHud).performClick();
        // The HUD is built from the intent that the HUD button started, after the permission check
        // passed.
        HudActivity hud = Robolectric.buildActivity(HudActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View hudView = hud.findViewById(R.id.layout_activity_hud);

        System.out.println("== HUD");
        for(int i = 0; i < 3; i++) {
            // These fixes continue east of the overlay's last fix at 11.5010, with times from 3000
            // onward.
            Host.deliver(hud, Host.fix(48.1000, 11.5015 + i * 0.0005, 16, 3000L + 1000L * i));
            Host.waitForChange(hudView, R.id.textViewRadarDistance, text(hudView, R.id.textViewRadarDistance));
            System.out.println("fix " + (i + 1) + ": speed " + text(hudView, R.id.textViewCurrentSpeed)
                    + ", limit " + text(hudView, R.id.textViewSpeedLimitEU)
                    + ", street " + text(hudView, R.id.textViewStreetName)
                    + ", camera " + text(hudView, R.id.textViewRadarDistance));
        }
    }
}
