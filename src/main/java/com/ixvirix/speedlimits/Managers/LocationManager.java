package com.ixvirix.speedlimits.Managers;

import android.location.Location;

/**
 * The trip so far, from the fixes it is handed: distance covered and time since the first fix.
 */
public class LocationManager {
    private Location m_lastLocation = null;
    private long m_firstTime = 0;
    private float m_tripMeters = 0;

    public void onLocationChanged(Location location) {
        if(m_lastLocation == null) {
            m_firstTime = location.getTime();
        } else {
            m_tripMeters += m_lastLocation.distanceTo(location);
        }
        m_lastLocation = location;
    }

    public int getTripMeters() {
        return (int) m_tripMeters;
    }

    public int getTripSeconds() {
        return m_lastLocation == null ? 0 : (int) ((m_lastLocation.getTime() - m_firstTime) / 1000);
    }
}
