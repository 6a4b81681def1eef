/*
 * Binds six checkboxes to their stored Settings values, and one shared listener writes each change
 * back by view id. The Start overlay and HUD buttons both go through withLocationPermission. It
 * runs the action at once if fine location is already held; otherwise it parks the action in
 * m_pendingAction, asks for the permission, and onRequestPermissionsResult runs it if the
 * permission is granted. Stop overlay removes the overlay and stops the foreground service with no
 * permission check.
 */
package com.ixvirix.speedlimits;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvirix.speedlimits.Sensors.SensorLocation;
import com.ixvirix.speedlimits.Views.OverlayView;

/**
 * The start screen: the user's settings, and the buttons that start and stop the overlay and open
 * the HUD. Both need fine location first; the overlay also needs the draw-over-other-apps
 * permission.
 */
public class MainActivity extends AppCompatActivity {

    /** What to do once fine location is granted. */
    private Runnable m_pendingAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindCheckBox(R.id.checkBoxShowCurrentSpeed, Settings.getShowOverlayCurrentSpeed(this));
        bindCheckBox(R.id.checkBoxShowSpeedLimit, Settings.getShowOverlaySpeedLimit(this));
        bindCheckBox(R.id.checkBoxShowRadar, Settings.getShowOverlayRadar(this));
        bindCheckBox(R.id.checkBoxInternationalStyle, Settings.getInternationalStyle(this));
        bindCheckBox(R.id.checkBoxWarningSound, Settings.getPlayWarningSound(this));
        bindCheckBox(R.id.checkBoxRadarWarningSound, Settings.getPlayRadarWarningSound(this));

        findViewById(R.id.buttonStartOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withLocationPermission(new Runnable() {
                    @Override
                    public void run() {
                        startOverlay();
                    }
                });
            }
        });

        findViewById(R.id.buttonStopOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the application context, the same one startOverlay passes to
                // OverlayView.add.
                OverlayView.remove(getApplicationContext());
                ForegroundService.stop();
            }
        });

        findViewById(R.id.buttonHud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withLocationPermission(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, HudActivity.class));
                    }
                });
            }
        });
    }

    private void bindCheckBox(int id, boolean checked) {
        CheckBox checkBox = findViewById(id);
        // The stored value is set before the listener is attached, so showing it does not write
        // the same value back to Settings.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(m_checkBoxListener);
    }

    /**
     * Instance initialisers run in the constructor, before onCreate, so bindCheckBox never
     * attaches a null listener.
     */
    private final CompoundButton.OnCheckedChangeListener m_checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            // Boxes are told apart only by view id; an id not listed here is ignored.
            int id = checkBox.getId();
            if(id == R.id.checkBoxShowCurrentSpeed) {
                Settings.setShowOverlayCurrentSpeed(MainActivity.this, checked);
            } else if(id == R.id.checkBoxShowSpeedLimit) {
                Settings.setShowOverlaySpeedLimit(MainActivity.this, checked);
            } else if(id == R.id.checkBoxShowRadar) {
                Settings.setShowOverlayRadar(MainActivity.this, checked);
            } else if(id == R.id.checkBoxInternationalStyle) {
                Settings.setInternationalStyle(MainActivity.this, checked);
            } else if(id == R.id.checkBoxWarningSound) {
                Settings.setPlayWarningSound(MainActivity.this, checked);
            } else if(id == R.id.checkBoxRadarWarningSound) {
                Settings.setPlayRadarWarningSound(MainActivity.this, checked);
            }
        }
    };

    private void withLocationPermission(Runnable action) {
        // With the permission already held, the action runs at once and nothing is parked.
        if(SensorLocation.hasLocationPermission(this)) {
            action.run();
            return;
        }

        // Only one action can wait. A second press before the answer replaces the first, so only
        // the latest action runs.
        m_pendingAction = action;
        SensorLocation.checkPermissions(this, new SensorLocation.RationaleListener() {
            @Override
            public void onPermissionRationale() {
                // The request is made only from this dialog's OK button; closing the dialog any
                // other way asks nothing and leaves the action parked.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.location_rationale)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorLocation.requestPermissions(MainActivity.this);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array or a denial leaves m_pendingAction as it is, to be replaced by the
        // next press.
        if(requestCode == SensorLocation.LOCATION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && m_pendingAction != null) {
            // Cleared before running, so a later result for the same request code cannot run the
            // action a second time.
            Runnable action = m_pendingAction;
            m_pendingAction = null;
            action.run();
        }
    }

    /**
     * Without the draw-over-other-apps permission this opens the system's screen for it, and the
     * user presses Start overlay again once it is granted.
     */
    private void startOverlay() {
        // Without the permission the service is not started, so no service runs without an
        // overlay.
        if(!android.provider.Settings.canDrawOverlays(this)) {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }

        ForegroundService.start(this);
        OverlayView.resetThrashingTime(this);
        // The overlay outlives this screen, so it gets the application's context.
        OverlayView.add(getApplicationContext());
    }
}
