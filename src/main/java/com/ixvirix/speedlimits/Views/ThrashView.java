package com.ixvirix.speedlimits.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvirix.speedlimits.R;

/**
 * The trash target at the bottom of the screen while the overlay is dragged. It turns red while
 * the overlay's centre lies on it, where a drop hides the overlay.
 */
public class ThrashView extends ImageView {

    public ThrashView(Context context) {
        super(context);
        setImageResource(R.drawable.ic_thrash);
    }

    /**
     * Neither focusable nor touchable, so the drag keeps reaching the overlay under the finger.
     */
    public static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    public boolean checkThrash(OverlayView overlayView) {
        int[] overlay = new int[2];
        overlayView.getLocationOnScreen(overlay);
        int centerX = overlay[0] + overlayView.getWidth() / 2;
        int centerY = overlay[1] + overlayView.getHeight() / 2;

        int[] thrash = new int[2];
        getLocationOnScreen(thrash);
        boolean onThrash = centerX >= thrash[0] && centerX < thrash[0] + getWidth()
                && centerY >= thrash[1] && centerY < thrash[1] + getHeight();

        if(onThrash) {
            setColorFilter(Color.RED);
        } else {
            clearColorFilter();
        }
        return onThrash;
    }
}
