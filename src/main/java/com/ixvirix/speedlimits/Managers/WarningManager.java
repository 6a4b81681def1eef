package com.ixvirix.speedlimits.Managers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvirix.speedlimits.Format;
import com.ixvirix.speedlimits.R;
import com.ixvirix.speedlimits.Settings;

/**
 * Keeps the current road's limit and whether the driver is speeding or near a camera, and shows
 * them. Beeps sound only when a warning starts, not on every fix while it lasts.
 */
public class WarningManager {
    private int m_roadMaxSpeedKph = -1;
    private boolean m_speeding = false;
    private boolean m_radarClose = false;

    public void onSpeedLimit(Context context, int roadMaxSpeedKph, View speedLimitLayout) {
        m_roadMaxSpeedKph = roadMaxSpeedKph;

        int speedLimit = speedLimitInUnits(context);
        String text = speedLimit == -1 ? "" : String.valueOf(speedLimit);
        ((TextView) speedLimitLayout.findViewById(R.id.textViewSpeedLimitEU)).setText(text);
        ((TextView) speedLimitLayout.findViewById(R.id.textViewSpeedLimitUS)).setText(text);
    }

    /**
     * The speed is already in the user's units, so the limit is compared in those units too.
     */
    public void onSpeed(Context context, int speed, TextView speedTextView) {
        boolean speeding = !Settings.isInTolerance(context, speed, speedLimitInUnits(context));

        speedTextView.setText(String.valueOf(speed));
        speedTextView.setTextColor(speeding ? Settings.getSpeedingColor(context) : Settings.getSpeedColor(context));

        if(speeding && !m_speeding && Settings.getPlayWarningSound(context)) {
            Settings.playBeeps();
        }
        m_speeding = speeding;
    }

    public void onRadar(Context context, RadarManager.RadarInfo closest, View radarLayout) {
        boolean close = closest != null && Settings.isTooClose(context, closest.distance) && Settings.getShowOverlayRadar(context);

        if(close) {
            ((TextView) radarLayout.findViewById(R.id.textViewRadarDistance)).setText(Format.distance(Settings.isMetricFormat(context), (int) closest.distance, true));
            radarLayout.setVisibility(View.VISIBLE);
        } else {
            radarLayout.setVisibility(View.GONE);
        }

        if(close && !m_radarClose && Settings.getPlayRadarWarningSound(context)) {
            Settings.playRadarBeeps();
        }
        m_radarClose = close;
    }

    /**
     * -1 stays -1 (no known limit) in either unit.
     */
    private int speedLimitInUnits(Context context) {
        if(m_roadMaxSpeedKph == -1 || Settings.isMetricFormat(context)) {
            return m_roadMaxSpeedKph;
        }
        return Format.convertKmhToMph(m_roadMaxSpeedKph);
    }
}
