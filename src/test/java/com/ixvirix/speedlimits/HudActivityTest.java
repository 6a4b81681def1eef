package com.ixvirix.speedlimits;

import static com.ixvirix.speedlimits.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ixvirix.speedlimits.Hud.HudLayout;
import com.ixvirix.speedlimits.Managers.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HudActivityTest {
    private Application m_app;

    @Before
    public void setUp() throws Exception {
        m_app = RuntimeEnvironment.getApplication();
        Host.useMapServerStandIn(m_app);
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings.locationManager is reached through the class, so it is static; a new one per
        // test keeps the tests from sharing it.
        Settings.locationManager = new LocationManager();
        Settings.setUnits(m_app, 1);
    }

    @Test
    public void showsSpeedLimitStreetAndInfos() throws Exception {
        // The asserts below expect info slot 1 to show the altitude (520.7 shown as 520m) and slot
        // 2 the 37 m between the two fixes.
        Settings.setInfo(m_app, HudLayout.InfoNumber.INFO1.ordinal(), 1);
        Settings.setInfo(m_app, HudLayout.InfoNumber.INFO2.ordinal(), 3);
        HudActivity hud = Robolectric.buildActivity(HudActivity.class).setup().get();
        View layout = hud.findViewById(R.id.layout_activity_hud);
        // The default layout carries no gauge view; layoutOneCarriesTheGauge shows that layout 1
        // does.
        assertNull(layout.findViewById(R.id.current_speed_view));

        // The first fix is at time 0 and the second comes four seconds later, 37 m further east.
        Host.deliver(hud, Host.fix(48.1000, 11.5000, 10, 0));
        // 0.0005 degrees of longitude here are 37 m.
        Location second = Host.fix(48.1000, 11.5005, 10, 4000);
        second.setAltitude(520.7);
        Host.deliver(hud, second);

        // The street lookup answers later on the main looper, so the test waits for the name to
        // leave its empty start text.
        assertEquals("Main Street", Host.waitForChange(layout, R.id.textViewStreetName, ""));
        assertEquals("50", text(layout, R.id.textViewSpeedLimitEU));
        // 10 m/s times 3.6 is 36 km/h.
        assertEquals("36", text(layout, R.id.textViewCurrentSpeed));
        assertEquals("520m", text(layout, R.id.textViewInfo1));
        assertEquals("37m", text(layout, R.id.textViewInfo2));
    }

    @Test
    public void layoutOneCarriesTheGauge() throws Exception {
        Settings.setLayout(m_app, 1);
        HudActivity hud = Robolectric.buildActivity(HudActivity.class).setup().get();
        assertNotNull(hud.findViewById(R.id.current_speed_view));

        Host.deliver(hud, Host.fix(48.1000, 11.5000, 10, 0));
        // Host.field reads the gauge's speed field by reflection; assertEquals boxes 36 to an
        // Integer, so the field must hold the int 36.
        assertEquals(36, Host.field(hud.findViewById(R.id.current_speed_view), "speed"));
    }

    @Test
    public void brightnessOnlyWhileInFront() {
        Settings.setBrightness(m_app, 0.3f);
        ActivityController<HudActivity> controller = Robolectric.buildActivity(HudActivity.class).setup();
        WindowManager.LayoutParams attributes = controller.get().getWindow().getAttributes();
        assertEquals(0.3f, attributes.screenBrightness, 0);

        // The brightness applies only while resumed; on pause the window goes back to
        // BRIGHTNESS_OVERRIDE_NONE.
        controller.pause();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, controller.get().getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void tapMirrorsAndSettingsOpensTheStartScreen() {
        HudActivity hud = Robolectric.buildActivity(HudActivity.class).setup().get();
        View layout = hud.findViewById(R.id.layout_activity_hud);

        layout.performClick();
        // idleFor runs the work posted for up to one second before the view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap mirrors the layout horizontally and hides the settings button.
        assertEquals(-1f, layout.getScaleX(), 0);
        assertEquals(View.GONE, hud.findViewById(R.id.buttonSettings).getVisibility());

        // A second tap undoes both.
        layout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, layout.getScaleX(), 0);
        assertEquals(View.VISIBLE, hud.findViewById(R.id.buttonSettings).getVisibility());

        // The settings button starts MainActivity and finishes the HUD.
        hud.findViewById(R.id.buttonSettings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(hud).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hud.isFinishing());
    }
}
