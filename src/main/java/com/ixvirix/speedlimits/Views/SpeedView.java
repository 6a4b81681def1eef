/*
 * Draws a gauge of 14 arc segments spanning 275 degrees, open at the bottom, and colors every
 * segment whose threshold the current speed exceeds while leaving the rest gray. setSpeed stores
 * the value and asks for a redraw; onDraw builds the arc paths and stroke widths once, from the
 * view's size at the first draw, then rotates the canvas and picks a paint for each segment.
 * Thresholds run from 0 to 260 in steps of 20, and colors go from green to red, two segments per
 * color.
 */
package com.ixvirix.speedlimits.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge whose segments light up according to the current speed.
 */
public class SpeedView extends View {
    /**
     * Value compared against the thresholds; its unit is whatever the caller passes.
     */
    int speed = 0;

    /**
     * Gray paint for segments the speed has not reached; its stroke is half as wide as the colored
     * ones.
     */
    private final Paint m_paint = new Paint();
    /**
     * One paint per segment, named by its threshold; neighbors share a color two by two, from
     * green at 0 and 20 up to red at 240 and 260.
     */
    final private Paint m_paint0 = new Paint();
    final private Paint m_paint20 = new Paint();
    final private Paint m_paint40 = new Paint();
    final private Paint m_paint60 = new Paint();
    final private Paint m_paint80 = new Paint();
    final private Paint m_paint100 = new Paint();
    final private Paint m_paint120 = new Paint();
    final private Paint m_paint140 = new Paint();
    final private Paint m_paint160 = new Paint();
    final private Paint m_paint180 = new Paint();
    final private Paint m_paint200 = new Paint();
    final private Paint m_paint220 = new Paint();
    final private Paint m_paint240 = new Paint();
    final private Paint m_paint260 = new Paint();

    /**
     * One arc per segment, named by its threshold and filled in on the first draw.
     */
    final private Path m_arcPath0 = new Path();
    final private Path m_arcPath20 = new Path();
    final private Path m_arcPath40 = new Path();
    final private Path m_arcPath60 = new Path();
    final private Path m_arcPath80 = new Path();
    final private Path m_arcPath100 = new Path();
    final private Path m_arcPath120 = new Path();
    final private Path m_arcPath140 = new Path();
    final private Path m_arcPath160 = new Path();
    final private Path m_arcPath180 = new Path();
    final private Path m_arcPath200 = new Path();
    final private Path m_arcPath220 = new Path();
    final private Path m_arcPath240 = new Path();
    final private Path m_arcPath260 = new Path();

    /**
     * True until the first draw has built the paths; they are not rebuilt afterwards, so a later
     * size change keeps the first geometry.
     */
    boolean computePaths = true;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(Color.GRAY);

        m_paint0.setAntiAlias(true);
        m_paint0.setStyle(Paint.Style.STROKE);
        m_paint0.setColor(0xFF69B34C); //Green

        m_paint20.setAntiAlias(true);
        m_paint20.setStyle(Paint.Style.STROKE);
        m_paint20.setColor(0xFF69B34C); //Green

        m_paint40.setAntiAlias(true);
        m_paint40.setStyle(Paint.Style.STROKE);
        m_paint40.setColor(0xFFACB334); //Yellow green

        m_paint60.setAntiAlias(true);
        m_paint60.setStyle(Paint.Style.STROKE);
        m_paint60.setColor(0xFFACB334); //Yellow green

        m_paint80.setAntiAlias(true);
        m_paint80.setStyle(Paint.Style.STROKE);
        m_paint80.setColor(0xFFFAB733); //Yellow

        m_paint100.setAntiAlias(true);
        m_paint100.setStyle(Paint.Style.STROKE);
        m_paint100.setColor(0xFFFAB733); //Yellow

        m_paint120.setAntiAlias(true);
        m_paint120.setStyle(Paint.Style.STROKE);
        m_paint120.setColor(0xFFFF8E15);  //Orange

        m_paint140.setAntiAlias(true);
        m_paint140.setStyle(Paint.Style.STROKE);
        m_paint140.setColor(0xFFFF8E15);  //Orange

        m_paint160.setAntiAlias(true);
        m_paint160.setStyle(Paint.Style.STROKE);
        m_paint160.setColor(0xFFFF4E11);  //Red orange

        m_paint180.setAntiAlias(true);
        m_paint180.setStyle(Paint.Style.STROKE);
        m_paint180.setColor(0xFFFF4E11);  //Red orange

        m_paint200.setAntiAlias(true);
        m_paint200.setStyle(Paint.Style.STROKE);
        m_paint200.setColor(0xFFFF2D2D);  //Light red

        m_paint220.setAntiAlias(true);
        m_paint220.setStyle(Paint.Style.STROKE);
        m_paint220.setColor(0xFFFF2D2D);  //Light red

        m_paint240.setAntiAlias(true);
        m_paint240.setStyle(Paint.Style.STROKE);
        m_paint240.setColor(0xFFFF0000);  //Red

        m_paint260.setAntiAlias(true);
        m_paint260.setStyle(Paint.Style.STROKE);
        m_paint260.setColor(0xFFFF0000);  //Red
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The gauge lives in the square of the shorter side at the top-left corner; e.g. a 200x300
        // view gives shortestSize 200 and thickness 20.
        float shortestSize = Math.min(width, height);
        float thickness = shortestSize/10F;

        if(computePaths) {
            computePaths = false;

            // The oval is inset by half the stroke so the stroke, centred on the path, ends at the
            // square's edges: with thickness 20 the oval runs from 10 to 190 and the stroke covers
            // 0 to 200. Each arc sweeps 15 degrees and starts 20 degrees after the previous one,
            // leaving 5 degree gaps; the first starts at -2.5 so it is centred on 5 degrees, and
            // the last ends at 272.5.
            m_arcPath0.addArc(       thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, -2.5F, 15);
            m_arcPath20.addArc(      thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 17.5F, 15);
            m_arcPath40.addArc(      thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 37.5F, 15);
            m_arcPath60.addArc(      thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 57.5F, 15);
            m_arcPath80.addArc(      thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 77.5F, 15);
            m_arcPath100.addArc(      thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 97.5F, 15);
            m_arcPath120.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 117.5F, 15);
            m_arcPath140.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 137.5F, 15);
            m_arcPath160.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 157.5F, 15);
            m_arcPath180.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 177.5F, 15);
            m_arcPath200.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 197.5F, 15);
            m_arcPath220.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 217.5F, 15);
            m_arcPath240.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 237.5F, 15);
            m_arcPath260.addArc(    thickness/2, thickness/2, shortestSize-thickness/2, shortestSize-thickness/2, 257.5F, 15);

            // Half-width gray stroke makes unreached segments look thinner than lit ones.
            m_paint.setStrokeWidth(thickness/2);
            m_paint0.setStrokeWidth(thickness);
            m_paint20.setStrokeWidth(thickness);
            m_paint40.setStrokeWidth(thickness);
            m_paint60.setStrokeWidth(thickness);
            m_paint80.setStrokeWidth(thickness);
            m_paint100.setStrokeWidth(thickness);
            m_paint120.setStrokeWidth(thickness);
            m_paint140.setStrokeWidth(thickness);
            m_paint160.setStrokeWidth(thickness);
            m_paint180.setStrokeWidth(thickness);
            m_paint200.setStrokeWidth(thickness);
            m_paint220.setStrokeWidth(thickness);
            m_paint240.setStrokeWidth(thickness);
            m_paint260.setStrokeWidth(thickness);
        }

        // Canvas angles run clockwise from 3 o'clock; turning 135 degrees about the square's
        // centre moves the gauge's start to 132.5 degrees at lower left and its end to 407.5, that
        // is 47.5, at lower right, leaving the bottom open.
        canvas.rotate(135f, shortestSize / 2F, shortestSize / 2F);

        //Each segment is colored once the speed exceeds its threshold, otherwise it is drawn gray
        canvas.drawPath(m_arcPath0,     speed >   0    ? m_paint0      : m_paint);
        canvas.drawPath(m_arcPath20,    speed > 20     ? m_paint20     : m_paint);
        canvas.drawPath(m_arcPath40,    speed > 40     ? m_paint40     : m_paint);
        canvas.drawPath(m_arcPath60,    speed > 60     ? m_paint60     : m_paint);
        canvas.drawPath(m_arcPath80,    speed > 80     ? m_paint80     : m_paint);
        canvas.drawPath(m_arcPath100,    speed > 100   ? m_paint100    : m_paint);
        canvas.drawPath(m_arcPath120,   speed > 120    ? m_paint120    : m_paint);
        canvas.drawPath(m_arcPath140,   speed > 140    ? m_paint140    : m_paint);
        canvas.drawPath(m_arcPath160,   speed > 160    ? m_paint160    : m_paint);
        canvas.drawPath(m_arcPath180,   speed > 180    ? m_paint180    : m_paint);
        canvas.drawPath(m_arcPath200,   speed > 200    ? m_paint200    : m_paint);
        canvas.drawPath(m_arcPath220,   speed > 220    ? m_paint220    : m_paint);
        canvas.drawPath(m_arcPath240,   speed > 240    ? m_paint240    : m_paint);
        canvas.drawPath(m_arcPath260,   speed > 260    ? m_paint260    : m_paint);
    }

    public void setSpeed(int currentSpeed) {
        speed = currentSpeed;
        // invalidate schedules onDraw, which reads the new speed when it runs.
        this.invalidate();
    }
}
