/*
 * Shows a single draggable floating window over other apps holding the current speed gauge, speed
 * limit sign and radar warning, each shown or hidden according to Settings. Static add and remove
 * post work to the main thread, where AddOverlayHandler and RemoveOverlayHandler create or tear
 * down the one shared m_instance, and add is ignored for a minute after the user drops the overlay
 * on the trash. The touch listener moves the window, shows a ThrashView while dragging, and on
 * release either removes the overlay or saves its position per orientation in shared preferences.
 * onLocation feeds each fix to the speed limit, radar and warning managers and updates the gauge.
 */
package com.ixvirix.speedlimits.Views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixvirix.speedlimits.Format;
import com.ixvirix.speedlimits.Managers.RadarManager;
import com.ixvirix.speedlimits.Managers.SpeedLimitManager;
import com.ixvirix.speedlimits.R;
import com.ixvirix.speedlimits.Settings;

import java.util.List;

public class OverlayView extends RelativeLayout {
    /**
     * The only overlay added to the window manager, null while none is shown; kept static so the
     * static handlers and the touch listener reach the same view.
     */
    private static OverlayView m_instance;
    private static boolean m_isDragging;
    /**
     * Wall-clock time in ms of the last drop on the trash; it starts at 0, which lets the first
     * add through.
     */
    private static long m_trashedTime;
    /**
     * True from a finger going down on the sign until its release or cancel; read through
     * isTouching.
     */
    private static boolean m_touchingView = false;
    /**
     * Trash target that exists only while a drag is in progress; null otherwise.
     */
    static private ThrashView m_instanceThrash;
    /**
     * Window position and flags of this overlay; dragging and loadPosition change x and y in
     * place, then updateViewLayout pushes them to the window.
     */
    private WindowManager.LayoutParams m_params;

    public OverlayView(Context context) {
        this(context, null);
    }
    public OverlayView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //Inflate the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_overlay, this, true);

        View speedLimitLayoutEU = findViewById(R.id.speedLimitLayoutEU);
        View speedLimitLayoutUS = findViewById(R.id.speedLimitLayoutUS);
        View speedView = findViewById(R.id.current_speed_view);
        View currentSpeedTextView = findViewById(R.id.textViewCurrentSpeed);
        View radarLayout = findViewById(R.id.radar_layout);

        if(Settings.getShowOverlayCurrentSpeed(context)) {
            speedView.setVisibility(VISIBLE);
            currentSpeedTextView.setVisibility(VISIBLE);
        } else {
            speedView.setVisibility(GONE);
            currentSpeedTextView.setVisibility(GONE);
        }

        if(Settings.getShowOverlayRadar(context)) {
            radarLayout.setVisibility(VISIBLE);
        } else {
            radarLayout.setVisibility(GONE);
        }

        // Only one of the two sign styles is shown; its top margin leaves room for the current
        // speed gauge when that is visible and is 0 otherwise.
        if(Settings.getInternationalStyle(context)) {
            ((ViewGroup.MarginLayoutParams)speedLimitLayoutEU.getLayoutParams() ).setMargins(0, Settings.getShowOverlayCurrentSpeed(context) ? 
                    (int)getResources().getDimension(R.dimen.speed_limit_margin) : 0, 0, 0);
            speedLimitLayoutEU.setVisibility(Settings.getShowOverlaySpeedLimit(context) ? VISIBLE : GONE);
            speedLimitLayoutUS.setVisibility(GONE);
        } else {
            ((ViewGroup.MarginLayoutParams)speedLimitLayoutUS.getLayoutParams() ).setMargins(0, Settings.getShowOverlayCurrentSpeed(context) ? 
                    (int)getResources().getDimension(R.dimen.speed_limit_margin) : 0, 0, 0);
            speedLimitLayoutEU.setVisibility(GONE);
            speedLimitLayoutUS.setVisibility(Settings.getShowOverlaySpeedLimit(context) ? VISIBLE : GONE);
        }

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        m_params = createLayoutParams();
        // Must follow createLayoutParams, since it writes the saved position into m_params.
        loadPosition(context);

        //This component contains all views needed to draw the speed limit/warning information
        View speedLimitView = findViewById(R.id.speedlimit_layout);

        speedLimitView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // Tapping the sign opens this app's own launcher activity; any failure, such
                    // as a missing launch intent, is ignored.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(intent);
                } catch(Exception e) {
                    //Do nothing
                }
            }
        });

        speedLimitView.setOnTouchListener(new OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_touchingView = true;

                        // The window and finger start positions are kept so each move can be
                        // computed as an offset from them; returning false leaves the gesture to
                        // the click listener too.
                        initialX = m_params.x;
                        initialY = m_params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return false;

                    case MotionEvent.ACTION_UP:
                        //If we were dragging we must release the item, otherwise we keep dragging it
                        m_touchingView = false;
                        // Only a drag counts as a drop; returning true below consumes the release
                        // so the click listener does not also fire.
                        if(m_isDragging) {
                            m_isDragging = false;

                            // Dropped on the trash: the time is recorded so add is ignored for the
                            // next minute, and removal is posted rather than done here.
                            if(m_instanceThrash.checkThrash(m_instance)) {
                                m_trashedTime = System.currentTimeMillis();
                                remove(context);
                            } else {
                                storePosition(context);
                            }

                            // The trash view is removed here at once, so the posted removal later
                            // finds it already null.
                            if(m_instanceThrash != null) {
                                windowManager.removeViewImmediate(m_instanceThrash);
                                m_instanceThrash = null;
                            }
                        } else {
                            //If we were not dragging it is a click, so we leave the event to the click listener
                            return false;
                        }

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate new position with the delta movement
                        int dX = (int) (event.getRawX() - initialTouchX);
                        // The window follows the finger even below the drag threshold; e.g. window
                        // at (0,960), finger down at (100,400) and moved to (130,440) places the
                        // window at (30,1000).
                        int dY = (int) (event.getRawY() - initialTouchY);
                        m_params.x = initialX + dX;
                        m_params.y = initialY + dY;
                        windowManager.updateViewLayout(m_instance, m_params);

                        // More than 50 px in either axis turns the gesture into a drag; the
                        // example's offsets of 30 and 40 still count as a tap. Once set, it stays
                        // set until release, cancel or removal.
                        if(Math.abs(dX) > 50 || Math.abs(dY) > 50) {
                           m_isDragging = true;
                        }

                        //If we are dragging, we show the thrash icon
                        if(m_isDragging) {
                            // The trash is added on the first dragging move and then checked
                            // against the overlay on every move after that.
                            if(m_instanceThrash == null) {
                                m_instanceThrash = new ThrashView(context);
                                windowManager.addView(m_instanceThrash, ThrashView.createLayoutParams());
                            }

                            m_instanceThrash.checkThrash(m_instance);
                        }

                        return false;

                    // A gesture the system cancels ends the touch and the drag without a drop.
                    case MotionEvent.ACTION_CANCEL:
                        m_touchingView = false;
                        m_isDragging = false;
                        if(m_instanceThrash != null) {
                            windowManager.removeViewImmediate(m_instanceThrash);
                            m_instanceThrash = null;
                        }
                        return false;
                }

                return false;
            }
        });
    }

    //Static functions to manage the single instance of the overlay view
    public static OverlayView getVisibleInstance() {
        return m_instance;
    }

    public static boolean isTouching() {
        return m_touchingView;
    }

    //Functions
    public void onLocation(Context context, Location location) {
        SpeedView speedView = findViewById(R.id.current_speed_view);

        // Speed limit and radar lookups answer through listeners; each answer goes to the warning
        // manager together with the view it updates.
        Settings.speedLimitManager.onLocationChanged(context, location, new SpeedLimitManager.Listener() {
            @Override
            public void onCurrentStreetInfo(int roadMaxSpeedKph, String roadName) {
                Settings.warningManager.onSpeedLimit(context, roadMaxSpeedKph, findViewById(R.id.speedlimit_layout));
            }
        });

        Settings.radarManager.onLocationChanged(context, location, new RadarManager.Listener() {
            @Override
            public void onCurrentRadarInfo(List<RadarManager.RadarInfo> radares) {
                // The first radar in the list is taken as the closest; a null or empty list passes
                // null.
                RadarManager.RadarInfo closestRadar = (radares != null && !radares.isEmpty()) ? radares.get(0) : null;
                Settings.warningManager.onRadar(context, closestRadar, findViewById(R.id.radar_layout));
            }
        });

        // The warning value uses the unit chosen by isMetricFormat and is truncated to an int,
        // e.g. 88.9 becomes 88.
        Settings.warningManager.onSpeed(context, (int)Format.speedValue(Settings.isMetricFormat(context), location.getSpeed()), findViewById(R.id.textViewCurrentSpeed));

        // The gauge gets the truncated Format.speedValue computed with true as its first argument.
        speedView.setSpeed((int)Format.speedValue(true, location.getSpeed()));
    }

    private WindowManager.LayoutParams getParams() {
        return m_params;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        //Set the default position
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TYPE_APPLICATION_OVERLAY draws above other apps, FLAG_NOT_FOCUSABLE keeps key input
        // going to the app underneath, and left-top gravity makes x and y offsets from the
        // screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    public static void resetThrashingTime(Context context) {
        // Setting 0 lifts the one-minute block, so the next add shows the overlay at once.
        m_trashedTime = 0;
    }

    public static void add(Context context) {
        //Avoid showing the component if it was trashed less than a minute ago
        if(System.currentTimeMillis() - m_trashedTime < 60000)
            return;

        // Window manager calls belong on the view's thread; posting both add and remove to the
        // main looper also runs them in call order. E.g. trashed at T, an add at T+30000 gives
        // 30000 < 60000 and returns above, while one at T+60000 gets here.
        new Handler(Looper.getMainLooper()).post(new AddOverlayHandler(context));
    }

    public static void remove(Context context) {
        new Handler(Looper.getMainLooper()).post(new RemoveOverlayHandler(context));
    }

    private static class AddOverlayHandler implements Runnable {
        private Context m_context;

        public AddOverlayHandler(Context context) {
            m_context = context;
        }

        public void run() {
            // A second add while one is shown does nothing, so there is never more than one
            // overlay.
            if(m_instance != null) {
                //If the speed limit component was already added, we simply return
                return;
            }

            //Add the speed limit component
            m_instance = new OverlayView(m_context);
            WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(m_instance, m_instance.getParams());
        }
    }

    private static class RemoveOverlayHandler implements Runnable {
        private Context m_context;

        public RemoveOverlayHandler(Context context) {
            m_context = context;
        }

        public void run() {
            if(m_instance != null) {
                WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(m_instance);
                m_instance = null;
            }

            // A drag in progress ends with the overlay, or the next overlay's tap would be taken
            // for a drop on a trash that is gone.
            m_isDragging = false;

            if(m_instanceThrash != null) {
                //Remove the thrash icon if it is still shown
                WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(m_instanceThrash);
                m_instanceThrash = null;
            }
        }
    }

    private void loadPosition(Context context) {
        SharedPreferences storage = context.getSharedPreferences("overlayview", Context.MODE_PRIVATE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        // Portrait and landscape keep separate saved positions; the default is the left edge at
        // half the screen height, e.g. y 960 on a 1920 px tall display.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_params.x = storage.getInt("portraitX", 0);
            m_params.y = storage.getInt("portraitY", screenSize.y / 2);
        } else {
            m_params.x = storage.getInt("landscapeX", 0);
            m_params.y = storage.getInt("landscapeY", screenSize.y / 2);
        }
    }

    private void storePosition(Context context) {
        SharedPreferences storage = context.getSharedPreferences("overlayview", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            editor.putInt("portraitX", m_params.x);
            editor.putInt("portraitY", m_params.y);
        } else {
            editor.putInt("landscapeX", m_params.x);
            editor.putInt("landscapeY", m_params.y);
        }

        // apply writes to disk in the background, but the new values are in memory for the next
        // loadPosition right away.
        editor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation the position saved for the new orientation is reloaded and applied to
        // the shown overlay.
        loadPosition(getContext());

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(m_instance, m_params);
    }
}
