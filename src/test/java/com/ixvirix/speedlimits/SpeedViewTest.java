package com.ixvirix.speedlimits;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvirix.speedlimits.Views.SpeedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class SpeedViewTest {

    /** The colour of each of the 14 segments drawn at this speed. */
    private static int[] segmentColours(SpeedView view, int speed) {
        view.setSpeed(speed);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        int[] colours = new int[shadow.getPathPaintHistoryCount()];
        for(int i = 0; i < colours.length; i++) {
            colours[i] = shadow.getDrawnPathPaint(i).getColor();
        }
        return colours;
    }

    @Test
    public void aSegmentIsColouredOnceTheSpeedExceedsItsStep() {
        SpeedView view = new SpeedView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);

        int[] at20 = segmentColours(view, 20);
        assertEquals(14, at20.length);
        assertEquals(0xFF69B34C, at20[0]);
        assertEquals(Color.GRAY, at20[1]);

        int[] at21 = segmentColours(view, 21);
        assertEquals(0xFF69B34C, at21[1]);
        assertEquals(Color.GRAY, at21[2]);
    }
}
