package com.velnenor.experienceflow.renderer;

import android.graphics.Bitmap;

import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.geom.InterpolateColor;

/**
 * This class is used to store 0-1 sampled curve of color.
 */
public class ColorControl {
    /**
     * Number of samples per curve, read from rows 0-12, so the lookup bitmap must be at least 13
     * pixels tall.
     */
    private static final int COLOR_COUNT = 13;

    private InterpolateColor mBackgroundColour0;
    private InterpolateColor mBackgroundColour1;
    private InterpolateColor mBackgroundLightColour;
    private InterpolateColor mReflectionColour;
    private InterpolateColor mEnvironmentMapColour;
    private InterpolateColor mEdgeColour;
    private InterpolateColor mBoxColour0;
    private InterpolateColor mBoxColour1;
    private InterpolateColor mBoxColour2;
    private InterpolateColor mGrdColour0;
    private InterpolateColor mGrdColour1;
    private InterpolateColor mXtraColour;

    /**
     * Builds the interpolated colors from a lookup bitmap.
     *
     * @param lookupBitmap The color look up bitmap
     */
    public ColorControl(Bitmap lookupBitmap) {
        // Curves come from the even columns 0, 2, ... 22, so the bitmap must be at least 23 pixels
        // wide; odd columns are never read.
        mBackgroundColour0 = genInterpolateColor(true, 0, COLOR_COUNT, lookupBitmap);
        mBackgroundColour1 = genInterpolateColor(true, 2, COLOR_COUNT, lookupBitmap);
        mBackgroundLightColour = genInterpolateColor(true, 4, COLOR_COUNT, lookupBitmap);
        mReflectionColour = genInterpolateColor(true, 6, COLOR_COUNT, lookupBitmap);
        // Scaled once at build time, so every later setProgress or setColorByIndex works on the
        // scaled curve.
        mReflectionColour.multiply(0.7f);
        mEnvironmentMapColour = genInterpolateColor(true, 8, COLOR_COUNT, lookupBitmap);
        mEdgeColour = genInterpolateColor(true, 10, COLOR_COUNT, lookupBitmap);

        mBoxColour0 = genInterpolateColor(true, 12, COLOR_COUNT, lookupBitmap);
        // The three box curves get different gains (25, 10, 4) applied once here.
        mBoxColour0.multiply(25.0f);
        mBoxColour1 = genInterpolateColor(true, 14, COLOR_COUNT, lookupBitmap);
        mBoxColour1.multiply(10.0f);
        mBoxColour2 = genInterpolateColor(true, 16, COLOR_COUNT, lookupBitmap);
        mBoxColour2.multiply(4.0f);

        mGrdColour0 = genInterpolateColor(true, 18, COLOR_COUNT, lookupBitmap);
        mGrdColour1 = genInterpolateColor(true, 20, COLOR_COUNT, lookupBitmap);
        mXtraColour = genInterpolateColor(true, 22, COLOR_COUNT, lookupBitmap);
    }

    /**
     * Set the color value in 0-1
     *
     * @param colorValue range [0f,1f]
     */
    public void setProgress(float colorValue) {
        // Every curve gets the same value, which keeps all twelve colours in step.
        mBackgroundColour0.setProgress(colorValue);
        mBackgroundColour1.setProgress(colorValue);
        mBackgroundLightColour.setProgress(colorValue);
        mReflectionColour.setProgress(colorValue);
        mEnvironmentMapColour.setProgress(colorValue);
        mEdgeColour.setProgress(colorValue);
        mBoxColour0.setProgress(colorValue);
        mBoxColour1.setProgress(colorValue);
        mBoxColour2.setProgress(colorValue);
        mGrdColour0.setProgress(colorValue);
        mGrdColour1.setProgress(colorValue);
        mXtraColour.setProgress(colorValue);

    }

    /**
     * Set the color by index
     *
     * @param colorIndex the color index
     */
    public void setColorByIndex(int colorIndex) {
        // Same index for every curve; each curve holds COLOR_COUNT samples.
        mBackgroundColour0.setColorByIndex(colorIndex);
        mBackgroundColour1.setColorByIndex(colorIndex);
        mBackgroundLightColour.setColorByIndex(colorIndex);
        mReflectionColour.setColorByIndex(colorIndex);
        mEnvironmentMapColour.setColorByIndex(colorIndex);
        mEdgeColour.setColorByIndex(colorIndex);
        mBoxColour0.setColorByIndex(colorIndex);
        mBoxColour1.setColorByIndex(colorIndex);
        mBoxColour2.setColorByIndex(colorIndex);
        mGrdColour0.setColorByIndex(colorIndex);
        mGrdColour1.setColorByIndex(colorIndex);
        mXtraColour.setColorByIndex(colorIndex);
    }

    /**
     * Get the background color
     *
     * @return the background color0
     */
    public Color getBackgroundColour0() {
        // The getters return the live InterpolateColor, so a caller's reference follows later
        // setProgress and setColorByIndex calls.
        return mBackgroundColour0;
    }

    /**
     * Get the background color
     *
     * @return the background color1
     */
    public Color getBackgroundColour1() {
        return mBackgroundColour1;
    }

    /**
     * Get the background light color
     *
     * @return the background light color
     */
    public Color getBackgroundLightColour() {
        return mBackgroundLightColour;
    }

    /**
     * Get the reflection color
     *
     * @return the reflection color
     */
    public Color getReflectionColour() {
        return mReflectionColour;
    }

    /**
     * Get the environment map color
     *
     * @return the environment map color
     */
    public Color getEnvironmentMapColour() {
        return mEnvironmentMapColour;
    }

    /**
     * Get the ribbon edge color
     *
     * @return the edge color
     */
    public Color getEdgeColour() {
        return mEdgeColour;
    }

    /**
     * Reading the count from one curve is enough because every curve is built with COLOR_COUNT
     * samples.
     */
    public double getColorCount() {
        return mEdgeColour.getColorCount();
    }

    /**
     * Get the box color
     *
     * @return box color0
     */
    public Color getBoxColor0() {
        return mBoxColour0;
    }

    /**
     * Get the box color
     *
     * @return box color1
     */
    public Color getBoxColor1() {
        return mBoxColour1;
    }

    /**
     * Get the box color
     *
     * @return box color2
     */
    public Color getBoxColor2() {
        return mBoxColour2;
    }

    /**
     * Get the gradient color
     *
     * @return gradient color0
     */
    public Color getGradientColor0() {
        return mGrdColour0;
    }

    /**
     * Get the gradient color
     *
     * @return gradient color1
     */
    public Color getGradientColor1() {
        return mGrdColour1;
    }

    /**
     * Get the xtra color
     *
     * @return xtra color
     */
    public Color getXtraColor() {
        return mXtraColour;
    }

    /**
     * Builds one curve from column x: row i becomes sample i, read top to bottom, and argb is
     * passed through to each Color.
     */
    private InterpolateColor genInterpolateColor(boolean argb, int x, int count,
            Bitmap lookupBitmap) {
        Color[] colors = new Color[count];
        for (int i = 0; i < count; ++i) {
            colors[i] = new Color(argb, lookupBitmap.getPixel(x, i));
        }
        return new InterpolateColor(colors);
    }
}
