package com.velnenor.experienceflow.color;

/**
 * A class for handling the color for a set of objects in the browser.
 */
public class ClockColorHandler implements ColorHandler {
    /**
     * One full color cycle lasts an hour of handler time, so getColorValue wraps back to 0 every
     * 3,600,000 ms of progress.
     */
    private static final float COLOR_CYCLE_IN_MS = 60 * 60 * 1000;
    private long mCurrentTime = 0;
    private float mMultiplier = 1.f;
    private boolean mJustBecameVisible;


    @Override
    public float getColorValue() {
        // The fractional part of progress over the cycle length is the position in the cycle. For
        // example, 5,400,000 ms gives 1.5, which returns 0.5.
        float value = mCurrentTime / COLOR_CYCLE_IN_MS;
        return (float)(value - Math.floor(value));
    }



    @Override
    public float getColorCycleDurationInMillis() {
        return COLOR_CYCLE_IN_MS;
    }


    @Override
    public void setVisible(boolean visible) {
        if(visible){
            mJustBecameVisible = true;
        }
    }


    @Override
    public void update(long dtInMillis) {
        if(mJustBecameVisible){
            // Dropping this delta keeps time from before the object became visible out of the
            // cycle.
            mJustBecameVisible = false; // Skip the first update after becoming visible
            return;
        }

        // Cap the time step to at most 33 ms per update
        dtInMillis = Math.min(dtInMillis, 33);

        // The long += float assignment drops any fraction. For example, 33 ms at multiplier 0.5
        // adds about 16.
        mCurrentTime += dtInMillis * mMultiplier;
    }



    @Override
    public long getProgressInMillis() {
        return mCurrentTime;
    }



    @Override
    public void setProgressInMillis(long timeMS) {
        mCurrentTime = timeMS;
    }



    @Override
    public float getMultiplier() {
        return mMultiplier;
    }



    @Override
    public void setMultiplier(float multiplier) {
        mMultiplier = multiplier;
    }
}
