/*
 * Fits a size inside a screen while keeping its aspect ratio.
 */
package com.velnenor.experienceflow.util;

import android.graphics.PointF;

public class MathUtil {

    /**
     * Scales width x height by one factor so that it fits whole inside the screen. A 4x3 photo on
     * a 4x6 screen gives 4x3; on an 8x3 screen it gives 4x3 too.
     */
    public static PointF scaleToMatch(float width, float height, float screenWidth,
            float screenHeight) {
        // The smaller ratio wins: 2x1 on a 6x6 screen gives min(3, 6) = 3, so 6x3.
        float scale = Math.min(screenWidth / width, screenHeight / height);
        return new PointF(width * scale, height * scale);
    }
}
