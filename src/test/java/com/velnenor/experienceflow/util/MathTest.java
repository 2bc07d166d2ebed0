/*
 * Checks FastMath's float-to-half packing at exact values, at rounding, at the largest finite
 * half, on overflow to infinity and on underflow through subnormals. It also checks that
 * MathUtil.scaleToMatch fits a photo whole inside a screen.
 */
package com.velnenor.experienceflow.util;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathTest {

    @Test
    public void halfFloatsRoundOverflowAndUnderflow() {
        assertEquals(0x3c00, FastMath.convertFloatToHalf(1f));
        assertEquals((short) 0xc000, FastMath.convertFloatToHalf(-2f));
        assertEquals(0x3555, FastMath.convertFloatToHalf(1 / 3f));
        assertEquals(0x7bff, FastMath.convertFloatToHalf(65504f));
        assertEquals(0x7c00, FastMath.convertFloatToHalf(1e6f));
        assertEquals(0x0001, FastMath.convertFloatToHalf(6e-8f));
        assertEquals(0x0000, FastMath.convertFloatToHalf(1e-9f));
    }

    @Test
    public void aPhotoIsScaledWholeIntoTheScreen() {
        // 4 x 3 in 4 x 6 stays 4 x 3, limited by width; 2 x 3 in 8 x 6 doubles to 4 x 6, limited
        // by height.
        PointF tall = MathUtil.scaleToMatch(4, 3, 4, 6);
        assertEquals(4, tall.x, 0);
        assertEquals(3, tall.y, 0);
        PointF wide = MathUtil.scaleToMatch(2, 3, 8, 6);
        assertEquals(4, wide.x, 0);
        assertEquals(6, wide.y, 0);
    }
}
