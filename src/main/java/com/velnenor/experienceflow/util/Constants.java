/*
 * Holds shared string constants naming the Android package, the wallpaper service class, a
 * surface-created action and a tag.
 */
package com.velnenor.experienceflow.util;

public class Constants {

    public static final String ANDROID_PACKAGE = "com.velnenor.experienceflow2";

    /**
     * Uses the Java package prefix, which differs from the ANDROID_PACKAGE value.
     */
    public static final String WALLPAPER_SERVICE_NAME =
            "com.velnenor.experienceflow.wallpaper.ExperienceFlowService";

    public static final String INTENT_ACTION_SURFACE_CREATED =
            "com.velnenor.experienceflow2.intent.action.SURFACE_CREATED";

    public static final String TAG = "ExperienceFlow2";

}
