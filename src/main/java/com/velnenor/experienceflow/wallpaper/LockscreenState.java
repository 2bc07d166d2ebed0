/*
 * Turns lockscreen wallpaper state broadcasts into renderer states on the shared StateSwitcher,
 * and callers may also pass intents straight to handleIntent. The last mapped state is kept across
 * calls. The first home state seen by a non-preview engine also pushes one analytics screen view.
 */
package com.velnenor.experienceflow.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import com.velnenor.experienceflow.renderer.StateSwitcher;
import com.velnenor.experienceflow.tagmanager.GaGtmUtils;

public class LockscreenState extends BroadcastReceiver {
    private final StateSwitcher mStateSwitcher;
    private WallpaperService.Engine mEngine;

    /**
     * Starts as home, so an intent whose state is missing or unrecognized re-applies this stored
     * value, which is home until another state arrives.
     */
    private int mWallpaperState = StateSwitcher.STATE_HOMESCREEN;
    /**
     * Cleared after the first report, so each instance pushes the view at most once; a preview
     * engine never clears it.
     */
    private boolean mFirstStateHome = true;

    private static final String SCREEN_NAME = "Experience Flow Home Screen";

    public LockscreenState(StateSwitcher stateSwitcher, WallpaperService.Engine engine) {
        mStateSwitcher = stateSwitcher;
        mEngine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    public void handleIntent(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String state =
                    extras.getString(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE);

                // The flag is tested first, so the engine is only queried until the view has been
                // pushed.
                if (mFirstStateHome
                        && LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME.equals(state)
                        && !mEngine.isPreview()) {
                    GaGtmUtils.pushAppView(context, SCREEN_NAME);
                    mFirstStateHome = false;
                }

                // Renderer states: 0 = home, 1 = lockscreen, 2 = unlocking
                if (LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN
                        .equals(state)) {
                    mWallpaperState = StateSwitcher.STATE_LOCKSCREEN;
                } else if (LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_UNLOCKING
                        .equals(state)) {
                    mWallpaperState = StateSwitcher.STATE_UNLOCKING;
                } else if (LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME
                        .equals(state)) {
                    mWallpaperState = StateSwitcher.STATE_HOMESCREEN;
                }
                // Runs for every intent with extras, even when the state did not change.
                mStateSwitcher.setState(mWallpaperState);
            }
        }
    }

}
