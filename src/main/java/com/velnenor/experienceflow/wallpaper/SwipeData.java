/*
 * Carries one home-screen touch to the renderer: its x coordinate and whether it ended the swipe.
 */
package com.velnenor.experienceflow.wallpaper;

/**
 * One touch event of a swipe on the home screen.
 */
public class SwipeData {
    private final float mX;
    /**
     * false for down, move and cancel alike.
     */
    private final boolean mActionUp;

    public SwipeData(float x, boolean actionUp) {
        mX = x;
        mActionUp = actionUp;
    }

    public float getX() {
        return mX;
    }

    /**
     * @return true when the finger went up.
     */
    public boolean getActionUp() {
        return mActionUp;
    }
}
