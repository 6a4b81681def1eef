package com.ixvirix.speedlimits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.ixvirix.speedlimits.Managers.RadarManager;
import com.ixvirix.speedlimits.Managers.SpeedLimitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The lookups as OverlayView calls them, against the map server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private Application m_app;
    /**
     * Holds the street answers in call order, each as its limit in km/h and its road name; both
     * streetInfo and the skip test read it.
     */
    private final List<Object[]> m_streetInfos = new ArrayList<>();
    private final SpeedLimitManager.Listener m_streetListener = new SpeedLimitManager.Listener() {
        @Override
        public void onCurrentStreetInfo(int roadMaxSpeedKph, String roadName) {
            m_streetInfos.add(new Object[] { roadMaxSpeedKph, roadName });
        }
    };

    @Before
    public void setUp() throws Exception {
        m_app = RuntimeEnvironment.getApplication();
        Host.useMapServerStandIn(m_app);
    }

    private Object[] streetInfo(Location location) throws Exception {
        // Clearing first means that index 0 holds only this call's answer.
        m_streetInfos.clear();
        new SpeedLimitManager().onLocationChanged(m_app, location, m_streetListener);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !m_streetInfos.isEmpty();
            }
        });
        // If the wait ran out with no answer, get(0) throws and the test fails there.
        return m_streetInfos.get(0);
    }

    /** The cameras handed on, or null when the listener was not called within the wait. */
    private List<RadarManager.RadarInfo> radars(Location location, int waitMillis) throws Exception {
        // The anonymous listener can only write into an effectively final local, hence a list.
        final List<List<RadarManager.RadarInfo>> answers = new ArrayList<>();
        new RadarManager().onLocationChanged(m_app, location, new RadarManager.Listener() {
            @Override
            public void onCurrentRadarInfo(List<RadarManager.RadarInfo> radares) {
                answers.add(radares);
            }
        });
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        }, waitMillis);
        // null tells "listener never called" apart from "called with no cameras", which
        // aFailedRequestCallsNoListener needs.
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void speedLimitAndNameOfTheRoadAtTheFix() throws Exception {
        Object[] mainStreet = streetInfo(Host.fix(48.1001, 11.5050, 10, 0));
        assertEquals(50, mainStreet[0]);
        assertEquals("Main Street", mainStreet[1]);

        // "30 mph" is 48 km/h.
        Object[] harbourRoad = streetInfo(Host.fix(48.1050, 11.5050, 10, 0));
        assertEquals(48, harbourRoad[0]);
        assertEquals("Harbour Road", harbourRoad[1]);

        // Mill Lane has no maxspeed, so no road with a limit is found there.
        Object[] millLane = streetInfo(Host.fix(48.1100, 11.5050, 10, 0));
        // The listener gets -1 and an empty name when no road with a limit is found.
        assertEquals(-1, millLane[0]);
        assertEquals("", millLane[1]);
    }

    @Test
    public void aFixWhileALookupRunsIsSkipped() throws Exception {
        SpeedLimitManager manager = new SpeedLimitManager();
        manager.onLocationChanged(m_app, Host.fix(48.1001, 11.5050, 10, 0), m_streetListener);
        // The second fix reaches the same manager while the first lookup still runs; two seconds
        // pass with still only one answer, so it was dropped, not queued.
        manager.onLocationChanged(m_app, Host.fix(48.1050, 11.5050, 10, 0), m_streetListener);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return m_streetInfos.size() > 1;
            }
        }, 2000);
        assertEquals(1, m_streetInfos.size());
        assertEquals("Main Street", m_streetInfos.get(0)[1]);
    }

    @Test
    public void camerasWithinTheThresholdNearestFirst() throws Exception {
        // The cameras stand at 11.5030 and 11.5060 on Main Street: about 297 m and 74 m away.
        List<RadarManager.RadarInfo> radars = radars(Host.fix(48.1000, 11.5070, 10, 0), 10000);
        // Both cameras pass the default threshold, and they come nearest first: 74 m before 297 m.
        assertEquals(2, radars.size());
        assertEquals(11.5060, radars.get(0).longitude, 1e-9);
        assertEquals(74, radars.get(0).distance, 2);
        assertEquals(297, radars.get(1).distance, 2);

        // A threshold of 200 m keeps only the camera 74 m away.
        Settings.setDistanceThreshold(m_app, 200);
        assertEquals(1, radars(Host.fix(48.1000, 11.5070, 10, 0), 10000).size());

        // Far from the cameras the listener is still called, with an empty list; a null here would
        // throw on isEmpty.
        assertTrue(radars(Host.fix(48.2000, 11.6000, 10, 0), 10000).isEmpty());
    }

    @Test
    public void aFailedRequestCallsNoListener() throws Exception {
        Settings.setMapServer(m_app, Settings.getMapServer(m_app).replace("/api/interpreter", "/api/missing"));
        assertNull(radars(Host.fix(48.1000, 11.5070, 10, 0), 2000));
    }
}
