/*
 * Supplies Clock time from SystemClock.elapsedRealtime(): milliseconds since boot, including deep
 * sleep.
 */
package com.velnenor.experienceflow.util;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {

    @Override
    public long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

}
