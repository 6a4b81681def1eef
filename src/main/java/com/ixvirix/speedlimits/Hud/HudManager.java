/*
 * Swaps the chosen HUD layout into the main layout and pushes each location fix through the
 * speed-limit, radar and warning managers to that layout's views. selectHud must run before
 * setMirrorMode or onLocation, because both use the HudLayout it creates. The mirror flag is kept
 * here so that a newly selected layout takes it over. The limit and camera lookups answer later on
 * the main looper, while the speed, trip infos and gauge are set during the call.
 */
package com.ixvirix.speedlimits.Hud;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.ixvirix.speedlimits.Format;
import com.ixvirix.speedlimits.Managers.RadarManager;
import com.ixvirix.speedlimits.Managers.SpeedLimitManager;
import com.ixvirix.speedlimits.R;
import com.ixvirix.speedlimits.Settings;

import java.util.List;

/**
 * Shows the HUD layout that Settings.getLayout names inside the HUD's main layout and feeds it
 * each fix.
 */
public class HudManager {
    private final Activity m_activity;
    private final HudLayout.Listener m_listener;
    private final ViewGroup m_mainLayout;
    private HudLayout m_hudLayout;
    /**
     * Remembered apart from the layout so that selectHud can apply it again after replacing the
     * views.
     */
    private boolean m_mirrorMode = false;

    public HudManager(Activity activity, HudLayout.Listener listener, View mainLayout) {
        m_activity = activity;
        m_listener = listener;
        m_mainLayout = (ViewGroup) mainLayout;
    }

    /**
     * Layout 1 adds the gauge; any other value gives layout 0.
     */
    public void selectHud(Context context) {
        int layoutId = Settings.getLayout(context) == 1 ? R.layout.layout_hud_1 : R.layout.layout_hud_0;
        // Clearing first leaves only one HUD layout in the parent. Inflating with attachToRoot
        // false still uses the parent's layout params, and the view is then added by hand.
        m_mainLayout.removeAllViews();
        View layout = m_activity.getLayoutInflater().inflate(layoutId, m_mainLayout, false);
        m_mainLayout.addView(layout);
        m_hudLayout = new HudLayout(context, layout, m_listener);
        m_hudLayout.setMirrorMode(m_mirrorMode);
    }

    public void setMirrorMode(boolean mirror) {
        m_mirrorMode = mirror;
        // Needs m_hudLayout, so selectHud must have run at least once.
        m_hudLayout.setMirrorMode(mirror);
    }

    public void onLocation(final Context context, Location location) {
        // Held in a final local so that limit and camera answers for this fix update the layout
        // they were asked for, even if selectHud swaps the layout before they arrive.
        final HudLayout hudLayout = m_hudLayout;

        Settings.speedLimitManager.onLocationChanged(context, location, new SpeedLimitManager.Listener() {
            @Override
            public void onCurrentStreetInfo(int roadMaxSpeedKph, String roadName) {
                Settings.warningManager.onSpeedLimit(context, roadMaxSpeedKph, hudLayout.m_speedLimitLayout);
                hudLayout.m_streetName.setText(roadName);
            }
        });

        Settings.radarManager.onLocationChanged(context, location, new RadarManager.Listener() {
            @Override
            public void onCurrentRadarInfo(List<RadarManager.RadarInfo> radares) {
                // RadarManager sorts nearest first, so index 0 is the closest camera. An empty
                // list passes null, which hides the radar view.
                RadarManager.RadarInfo closestRadar = radares.isEmpty() ? null : radares.get(0);
                Settings.warningManager.onRadar(context, closestRadar, hudLayout.m_radarLayout);
            }
        });

        // The speed is truncated in the user's units: 10 m/s gives 36 in metric and 22 in mph.
        Settings.warningManager.onSpeed(context, (int) Format.speedValue(Settings.isMetricFormat(context), location.getSpeed()), hudLayout.m_currentSpeed);

        // The trip must be updated first, or showInfos would print the time and distance up to the
        // previous fix.
        Settings.locationManager.onLocationChanged(location);
        hudLayout.showInfos(context, location);

        // As on the overlay, the gauge always takes km/h.
        if(hudLayout.m_speedView != null) {
            hudLayout.m_speedView.setSpeed((int) Format.speedValue(true, location.getSpeed()));
        }
    }
}
