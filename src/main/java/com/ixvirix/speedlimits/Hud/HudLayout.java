package com.ixvirix.speedlimits.Hud;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.ixvirix.speedlimits.Format;
import com.ixvirix.speedlimits.R;
import com.ixvirix.speedlimits.Settings;
import com.ixvirix.speedlimits.Views.SpeedView;

/**
 * The views of one HUD layout, in the user's colours and sign style. The sign and radar ids are
 * the overlay's, so WarningManager serves both.
 */
public class HudLayout {
    public interface Listener {
        void onSettings();
    }

    /**
     * The two info slots; Settings.getInfo and setInfo take the ordinal.
     */
    public enum InfoNumber {
        INFO1,
        INFO2
    }

    final TextView m_currentSpeed;
    final View m_speedLimitLayout;
    final TextView m_streetName;
    final View m_radarLayout;
    /** Only layouts with a gauge have one; null otherwise. */
    final SpeedView m_speedView;
    private final TextView[] m_infos;
    private final View m_settingsButton;

    public HudLayout(Context context, View layout, final Listener listener) {
        m_currentSpeed = layout.findViewById(R.id.textViewCurrentSpeed);
        m_speedLimitLayout = layout.findViewById(R.id.speedlimit_layout);
        m_streetName = layout.findViewById(R.id.textViewStreetName);
        m_radarLayout = layout.findViewById(R.id.radar_layout);
        m_speedView = layout.findViewById(R.id.current_speed_view);
        m_infos = new TextView[] { layout.findViewById(R.id.textViewInfo1), layout.findViewById(R.id.textViewInfo2) };
        m_settingsButton = layout.findViewById(R.id.buttonSettings);

        m_settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSettings();
            }
        });

        m_currentSpeed.setTextColor(Settings.getSpeedColor(context));
        m_streetName.setTextColor(Settings.getStreetNameColor(context));
        ((TextView) layout.findViewById(R.id.textViewRadarDistance)).setTextColor(Settings.getRadarColor(context));
        m_infos[InfoNumber.INFO1.ordinal()].setTextColor(Settings.getInfo1Color(context));
        m_infos[InfoNumber.INFO2.ordinal()].setTextColor(Settings.getInfo2Color(context));

        boolean international = Settings.getInternationalStyle(context);
        layout.findViewById(R.id.speedLimitLayoutEU).setVisibility(international ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.speedLimitLayoutUS).setVisibility(international ? View.GONE : View.VISIBLE);

        // The radar shows once a camera comes close.
        m_radarLayout.setVisibility(View.GONE);
    }

    /**
     * The settings button is hidden while mirrored, since it would read backwards.
     */
    void setMirrorMode(boolean mirror) {
        m_settingsButton.setVisibility(mirror ? View.GONE : View.VISIBLE);
    }

    /**
     * Call after Settings.locationManager has the fix, so the trip values include it.
     */
    void showInfos(Context context, Location location) {
        boolean metric = Settings.isMetricFormat(context);
        for(InfoNumber infoNumber : InfoNumber.values()) {
            TextView info = m_infos[infoNumber.ordinal()];
            switch(Settings.getInfo(context, infoNumber.ordinal())) {
                case 1:
                    info.setText(Format.altitude(metric, (float) location.getAltitude()));
                    break;
                case 2:
                    info.setText(Format.timeSpan(Settings.locationManager.getTripSeconds(), false));
                    break;
                case 3:
                    info.setText(Format.distance(metric, Settings.locationManager.getTripMeters(), false));
                    break;
                default:
                    info.setText("");
            }
        }
    }
}
