/*
 * Full-screen head-up display that feeds location fixes to a HudManager, which selects and updates
 * the displayed layout. While the activity is in front it overrides the window brightness with the
 * configured value and streams location, and onPause restores the user's brightness and stops the
 * updates. Tapping the layout toggles mirror mode: it locks the orientation to the current
 * rotation, plays a flip animation and tells the HudManager. A second tap reverses all three. The
 * layout's settings callback relaunches the app's launcher activity and closes this one.
 */
package com.ixvirix.speedlimits;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvirix.speedlimits.Hud.HudLayout;
import com.ixvirix.speedlimits.Hud.HudManager;
import com.ixvirix.speedlimits.Sensors.SensorLocation;

public class HudActivity extends AppCompatActivity {

    private float m_userScreenBrightness;
    private View m_mainLayout;
    /**
     * True while mirror mode is on; only onFlip changes it.
     */
    private boolean m_rotated = false;
    SensorLocation sensorLocation;
    HudManager hudManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hud);
        m_mainLayout = findViewById(R.id.layout_activity_hud);

        // One sensor serves the whole activity lifetime; updates start in onResume and
        // onActivityResult and stop in onPause.
        sensorLocation = new SensorLocation(this);

        hudManager = new HudManager(this, new HudLayout.Listener() {
            @Override
            public void onSettings() {
                // Opens the package's launch entry and then finishes, so the HUD does not remain
                // in the back stack.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
            }
        }, m_mainLayout);

        m_mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFlip();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the HUD is selected again each time the activity comes back to
        // the front.
        refreshUI();

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        // Save the user current screen brightness
        m_userScreenBrightness = layoutParams.screenBrightness;

        // Set the screen brightness with the application config
        layoutParams.screenBrightness = Settings.getBrightness(this);

        // Changes to the attributes object take effect only once they are set back on the window.
        this.getWindow().setAttributes(layoutParams);

        startLocationUpdates();
    }

    void refreshUI() {
        hudManager.selectHud(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        // Restore the user screen brightness
        layoutParams.screenBrightness = m_userScreenBrightness;
        this.getWindow().setAttributes(layoutParams);

        // Updates run only while the activity is in front, paired with the start in onResume.
        sensorLocation.stopLocationUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts location updates again when a launched activity returns, whatever its request or
        // result code.
        startLocationUpdates();
    }

    void onFlip() {
        if (m_rotated) {
            // Restore to default orientation when user flip.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            flipToNormal(m_mainLayout);
            m_rotated = false;
            hudManager.setMirrorMode(false);
        }
        else {
            // Locks the current rotation so turning the device does not re-lay out the mirrored
            // screen; ROTATION_90 maps to LANDSCAPE and ROTATION_270 to REVERSE_LANDSCAPE.
            int currOri = getWindowManager().getDefaultDisplay().getRotation();

            switch (currOri) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            flipToMirror(m_mainLayout);
            m_rotated = true;
            hudManager.setMirrorMode(true);
        }
    }

    void flipToMirror(View view) {
        if (view != null) {
            // A new animator is loaded on each flip and aimed at the main layout; a null view is
            // skipped.
            Animator objectAnimator = AnimatorInflater.loadAnimator(this, R.animator.flip_mirror);
            objectAnimator.setTarget(view);
            objectAnimator.start();
        }
    }

    void flipToNormal(View view) {
        if (view != null) {
            Animator objectAnimator = AnimatorInflater.loadAnimator(this, R.animator.flip_normal);
            objectAnimator.setTarget(view);
            objectAnimator.start();
        }
    }


    /**
     * Both onResume and onActivityResult route through here, and each non-null fix goes to
     * hudManager with this activity as its context.
     */
    private void startLocationUpdates() {
        sensorLocation.startLocationUpdates(this, new SensorLocation.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    hudManager.onLocation(HudActivity.this, location);
                }
            }
        });
    }
}
