// Stand-in: Google Tag Manager is not served by any registry here, so this plain stand-in of the
// one member the wallpaper calls only logs each data layer push.
package com.velnenor.experienceflow.tagmanager;

import android.content.Context;
import android.util.Log;

public class GaGtmUtils {
    public static final String TAG = "GaGtmUtils";

    /**
     * Pushes an openScreen event with the screen name to the data layer.
     */
    public static void pushAppView(Context context, String screenName) {
        Log.i(TAG, "push event=openScreen screenName=" + screenName);
    }
}
