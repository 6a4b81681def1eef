/*
 * setUp grants location, installs a new WarningManager, turns on all three overlay parts, sets
 * metric units, and starts ForegroundService as Android would. Fixes then go through Host.deliver
 * to the service's location callback and on to the overlay that addOverlay shows. The tests read
 * the overlay's texts, the tones played and released, and the touch handling. Dragging shows a
 * trash view held in OverlayView's static m_instanceThrash; a drop on it hides the overlay, and a
 * drop elsewhere stores the position in the "overlayview" preferences. tearDown removes the
 * overlay and stops the service so neither reaches the next test.
 */
package com.ixvirix.speedlimits;

import static com.ixvirix.speedlimits.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvirix.speedlimits.Managers.WarningManager;
import com.ixvirix.speedlimits.Views.OverlayView;
import com.ixvirix.speedlimits.Views.ThrashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The overlay fed by ForegroundService, started as Android would, with the map server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private Application m_app;
    private ForegroundService m_service;

    @Before
    public void setUp() throws Exception {
        m_app = RuntimeEnvironment.getApplication();
        Host.useMapServerStandIn(m_app);
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings.warningManager is static, so a new one per test starts each test with no
        // warnings given yet.
        Settings.warningManager = new WarningManager();
        Settings.setShowOverlayCurrentSpeed(m_app, true);
        Settings.setShowOverlaySpeedLimit(m_app, true);
        Settings.setShowOverlayRadar(m_app, true);
        Settings.setUnits(m_app, 1);
        // Runs create and then startCommand with start id 1, the order in which Android starts a
        // service.
        m_service = Robolectric.buildService(ForegroundService.class, new Intent(m_app, ForegroundService.class)).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        OverlayView.remove(m_app);
        ForegroundService.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OverlayView addOverlay() {
        // A drop on the trash keeps add from showing the overlay for a while; resetting that time
        // first means add shows it here.
        OverlayView.resetThrashingTime(m_app);
        OverlayView.add(m_app);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if add showed nothing.
        return OverlayView.getVisibleInstance();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event is built with the given action and coordinates and a zero meta state; idling
        // afterwards runs whatever the event posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Gives the view's centre in screen coordinates: its top-left corner on screen plus half
        // its width and height.
        return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
    }

    /** Counts the tone generators given back, as each holds a native audio track. */
    @Implements(ToneGenerator.class)
    public static class ReleasedToneGenerator extends ShadowToneGenerator {
        /**
         * The count is static, so the test that installs this shadow resets it before use.
         */
        static int released;

        @Implementation
        protected void release() {
            // The call only counts and does not reach the shadow's own release.
            released++;
        }
    }

    @Test
    @Config(shadows = ReleasedToneGenerator.class)
    public void fixesShowSpeedLimitCameraAndWarnings() throws Exception {
        ReleasedToneGenerator.released = 0;
        Settings.setPlayWarningSound(m_app, true);
        Settings.setPlayRadarWarningSound(m_app, true);
        Settings.setSpeedingColor(m_app, Color.RED);
        OverlayView overlay = addOverlay();

        // 15 m/s is 54 km/h, on Main Street (50) and 74 m from a camera.
        Host.deliver(m_service, Host.fix(48.1000, 11.5070, 15, 0));
        assertEquals("50", Host.waitForChange(overlay, R.id.textViewSpeedLimitEU, ""));
        // The camera 74 m away shows as "70m".
        assertEquals("70m", Host.waitForChange(overlay, R.id.textViewRadarDistance, ""));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.radar_layout).getVisibility());
        assertEquals("54", text(overlay, R.id.textViewCurrentSpeed));
        assertEquals(54, Host.field(overlay.findViewById(R.id.current_speed_view), "speed"));
        // The limit was not known yet when the speed was shown.
        assertEquals(Color.WHITE, ((TextView) overlay.findViewById(R.id.textViewCurrentSpeed)).getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of main-looper time, three tones have been played for the first fix.
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());

        // Over the limit: the speeding colour and one beep; the camera is still close, so no more radar beeps.
        Host.deliver(m_service, Host.fix(48.1000, 11.5070, 15, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, ((TextView) overlay.findViewById(R.id.textViewCurrentSpeed)).getCurrentTextColor());
        assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
        // Four generators have been released, one for each of the four tones played.
        assertEquals(4, ReleasedToneGenerator.released);

        // Units 2 show miles per hour: 50 km/h / 1.609 is 31.07, shown as 31, and 15 m/s × 2.237
        // is 33.55, shown as 33, so the fraction is cut off, not rounded.
        Settings.setUnits(m_app, 2);
        Host.deliver(m_service, Host.fix(48.1000, 11.5070, 15, 2000));
        assertEquals("31", Host.waitForChange(overlay, R.id.textViewSpeedLimitEU, "50"));
        assertEquals("33", text(overlay, R.id.textViewCurrentSpeed));

        // Far from any camera the radar hides.
        Host.deliver(m_service, Host.fix(48.1100, 11.5070, 15, 3000));
        Host.waitForChange(overlay, R.id.textViewSpeedLimitEU, "31");
        // The camera answer comes apart from the limit's.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overlay.findViewById(R.id.radar_layout).getVisibility() == View.GONE;
            }
        }));
    }

    @Test
    public void usStyleShowsTheUsSign() throws Exception {
        Settings.setInternationalStyle(m_app, false);
        OverlayView overlay = addOverlay();
        // US style shows only the US sign, from the moment the overlay is created.
        assertEquals(View.GONE, overlay.findViewById(R.id.speedLimitLayoutEU).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.speedLimitLayoutUS).getVisibility());

        Host.deliver(m_service, Host.fix(48.1000, 11.5070, 15, 0));
        // The US sign shows the same metric value, 50, that the EU sign shows.
        assertEquals("50", Host.waitForChange(overlay, R.id.textViewSpeedLimitUS, ""));
    }

    @Test
    public void dropOnTheTrashHidesTheOverlayForAMinute() throws Exception {
        OverlayView overlay = addOverlay();
        // The speed limit layout is the part the drag starts from.
        View handle = overlay.findViewById(R.id.speedlimit_layout);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving 100 px after the down starts a drag, and the trash appears.
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);

        Field thrashField = OverlayView.class.getDeclaredField("m_instanceThrash");
        thrashField.setAccessible(true);
        // The trash field is static, so it is read with a null owner.
        ThrashView thrash = (ThrashView) thrashField.get(null);
        // No colour filter is set while the overlay is away from the trash.
        assertNull(thrash.getColorFilter());

        // Moves the overlay's centre onto the trash's centre.
        int[] thrashCentre = centre(thrash);
        int[] overlayCentre = centre(overlay);
        // Offsets are from the down point: the overlay already moved by 100, so adding the centre
        // distance puts its centre on the trash's; for example, a trash centre 300 px right of the
        // overlay's gives x = 400.
        int x = 100 + thrashCentre[0] - overlayCentre[0];
        int y = 100 + thrashCentre[1] - overlayCentre[1];
        // The trash checks where the window stood at the last move, as it is laid out after it.
        touch(handle, MotionEvent.ACTION_MOVE, x, y);
        touch(handle, MotionEvent.ACTION_MOVE, x, y);
        // A colour filter marks the overlay as lying over the trash.
        assertNotNull(thrash.getColorFilter());
        touch(handle, MotionEvent.ACTION_UP, x, y);
        // Lifting over the trash removes the overlay.
        assertNull(OverlayView.getVisibleInstance());

        OverlayView.add(m_app);
        shadowOf(Looper.getMainLooper()).idle();
        // An add within the minute shows nothing; addOverlay resets that time and shows the
        // overlay again.
        assertNull(OverlayView.getVisibleInstance());
        assertNotNull(addOverlay());
    }

    @Test
    public void aDragEndedWithoutALiftLeavesNoDragBehind() throws Exception {
        View handle = addOverlay().findViewById(R.id.speedlimit_layout);
        Field thrashField = OverlayView.class.getDeclaredField("m_instanceThrash");
        thrashField.setAccessible(true);
        // The system cancels the gesture: the trash goes and the touch ends.
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        // A cancel ends the drag as a lift would: the trash field is cleared and touching is over.
        touch(handle, MotionEvent.ACTION_CANCEL, 100, 100);
        assertNull(thrashField.get(null));
        assertFalse(OverlayView.isTouching());

        // The overlay is removed mid-drag: a tap on the next one is still a tap.
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        // The removal falls between the move and the lift, so no lift ever reaches the old
        // overlay.
        OverlayView.remove(m_app);
        handle = addOverlay().findViewById(R.id.speedlimit_layout);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // A down and a lift with no move leave the new overlay showing.
        touch(handle, MotionEvent.ACTION_UP, 0, 0);
        assertNotNull(OverlayView.getVisibleInstance());
    }

    @Test
    public void dragStoresThePositionAndTapOpensTheApp() {
        OverlayView overlay = addOverlay();
        int[] before = new int[2];
        overlay.getLocationOnScreen(before);
        View handle = overlay.findViewById(R.id.speedlimit_layout);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 60, 120);
        touch(handle, MotionEvent.ACTION_UP, 60, 120);
        assertNotNull(OverlayView.getVisibleInstance());
        // The stored position is the screen position from before the drag plus the drag distance
        // of 60 and 120.
        assertEquals(before[0] + 60, m_app.getSharedPreferences("overlayview", 0).getInt("portraitX", -1));
        assertEquals(before[1] + 120, m_app.getSharedPreferences("overlayview", 0).getInt("portraitY", -1));

        // A click on the handle starts MainActivity through the application.
        handle.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
    }
}
