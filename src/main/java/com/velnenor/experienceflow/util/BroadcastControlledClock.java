package com.velnenor.experienceflow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velnenor.experienceflow.wallpaper.Refreshable;

/**
 * Implementation of Clock interface whose time is controlled from outside using Android Broadcast.
 */
public class BroadcastControlledClock implements Clock {
    
    public static final String INTENT_ACTION_SIMULATED_CLOCK =
            "com.velnenor.experienceflow2.intent.action.SIMULATED_CLOCK";
    public static final String INTENT_EXTRA_SIMULATED_TIME_INCREMENT =
            "com.velnenor.experienceflow2.intent.extra.SIMULATED_TIME_INCREMENT";
    public static final String INTENT_EXTRA_SIMULATED_TIME_INCREMENT_COMPLETED =
            "com.velnenor.experienceflow2.intent.extra.SIMULATED_TIME_INCREMENT_COMPLETED";
    
    /**
     * Starts at zero and changes only by the increments received, so it is unrelated to wall-clock
     * time.
     */
    private long mTime;
    private BroadcastReceiver mReceiver;
    
    /**
     * Creates a new clock by registering a broadcast receiver which increments the value 
     * every time a new broadcast is received.
     * Refresh is triggered using refreshable.
     * 
     * @param context - the context to use for registering BroadcastReceiver.
     * @param refreshable - Refreshable interface which may be null.
     */
    public BroadcastControlledClock(final Context context, final Refreshable refreshable) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Broadcasts are ignored unless a refreshable was given, so with null the time
                // stays at zero.
                if (refreshable != null && intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing increment extra reads as 0, so such a broadcast only
                        // refreshes; increments of 500 then 1500 give 2000.
                        mTime += extras.getInt(INTENT_EXTRA_SIMULATED_TIME_INCREMENT);
                        refreshable.refresh();

                        // This broadcast's increment is applied before stopping. Clearing the
                        // field keeps unregisterReceiver from unregistering twice, which would
                        // throw.
                        if (extras.getBoolean(INTENT_EXTRA_SIMULATED_TIME_INCREMENT_COMPLETED)) {
                            context.unregisterReceiver(mReceiver);
                            mReceiver = null;
                        }
                    }
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(INTENT_ACTION_SIMULATED_CLOCK));
    }
    
    /**
     * This should be unregistered when Clock is no longer needed.
     * @param context - the context to use for unregistering BroadcastReceiver
     */
    public void unregisterReceiver(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
    }
    
    @Override
    public long getCurrentTime() {
        return mTime;
    }
}
