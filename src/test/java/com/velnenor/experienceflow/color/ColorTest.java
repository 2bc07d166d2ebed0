/*
 * Checks the colour classes directly: Color's two packings, InterpolateColor's wrapping cycle and
 * index lookups, and ClockColorHandler's rules for steps.
 */
package com.velnenor.experienceflow.color;

import static org.junit.Assert.assertEquals;

import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.geom.InterpolateColor;

import org.junit.Test;

public class ColorTest {

    @Test
    public void colorsReadRgbaOrArgbAndTheCycleWrapsToTheFirstStop() {
        Color argb = new Color(true, 0x80ff0000);
        Color rgba = new Color(0xff000080);
        assertEquals(1f, argb.r, 0);
        assertEquals(argb.r, rgba.r, 0);
        assertEquals(argb.a, rgba.a, 0);

        // Five stops with red 0, 0.2, 0.4, 0.6 and 0.8 (0x33/255 = 0.2). Progress 0.9 lands at 0.9
        // * 5 = 4.5, halfway from the last stop (0.8) back to the first (0), which gives 0.4.
        InterpolateColor cycle = new InterpolateColor(false,
                0x000000ff, 0x330000ff, 0x660000ff, 0x990000ff, 0xcc0000ff);
        cycle.setProgress(0.9f);
        assertEquals(0.4f, cycle.r, 1e-6);
        cycle.setColorByIndex(13);
        assertEquals("an index outside the palette keeps the colour", 0.4f, cycle.r, 1e-6);
        // The factor persists: index 4 has red 0.8 and reads back as 0.4, while alpha stays 1.
        cycle.multiply(0.5f);
        cycle.setColorByIndex(4);
        assertEquals(0.4f, cycle.r, 1e-6);
        assertEquals(1f, cycle.a, 0);
        cycle.setProgress(1f);
        assertEquals("the cycle ends on its first stop", 0f, cycle.r, 0);

        InterpolateColor three = new InterpolateColor(false, 0x000000ff, 0x330000ff, 0x660000ff);
        three.setProgress(0.5f);
        // With three stops, progress 0.5 is position 1.5, midway between 0.2 and 0.4, which gives
        // 0.3.
        assertEquals("the cycle spans every stop", 0.3f, three.r, 1e-6);
    }

    @Test
    public void theClockSkipsTheFirstUpdateAfterShowingAndCapsSteps() {
        ClockColorHandler handler = new ClockColorHandler();
        handler.setVisible(true);
        handler.update(1000);
        assertEquals(0, handler.getProgressInMillis());
        // The first update only restarts timing. The second, of 1000 ms, adds just 33, so a single
        // step is capped at 33 ms. With multiplier 100, a 20 ms step adds 2000.
        handler.update(1000);
        assertEquals(33, handler.getProgressInMillis());
        handler.setMultiplier(100);
        handler.update(20);
        assertEquals(2033, handler.getProgressInMillis());
        handler.setProgressInMillis(5400000);
        // 5 400 000 ms is an hour and a half and reads as 0.5, which puts the full cycle at three
        // hours.
        assertEquals(0.5f, handler.getColorValue(), 1e-6);
    }
}
