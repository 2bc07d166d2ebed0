/*
 * Shared string keys for the lockscreen wallpaper protocol: a broadcast action, the extra that
 * carries the wallpaper state and its three possible values, pointer and accelerate command names,
 * and the action and permission for dependency injection.
 */
package com.velnenor.experienceflow.wallpaper;

public class LockscreenApiConstants {

    public static final String INTENT_ACTION_LOCKSCREEN_WALLPAPER_STATE_CHANGED =
            "com.velnenor.lockscreen.intent.action.WALLPAPER_STATE_CHANGED";
    /**
     * Key of the string extra that LockscreenState reads; its value is expected to be one of the
     * three constants below, matched by exact string equality.
     */
    public static final String INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE =
            "com.velnenor.lockscreen.intent.extra.WALLPAPER_STATE";
    public static final String INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN =
            "com.velnenor.lockscreen.intent.extra.WALLPAPER_STATE_LOCKSCREEN";
    public static final String INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_UNLOCKING =
            "com.velnenor.lockscreen.intent.extra.WALLPAPER_STATE_UNLOCKING";
    public static final String INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME =
            "com.velnenor.lockscreen.intent.extra.WALLPAPER_STATE_HOME";

    /**
     * Command names sharing one prefix: three pointer events and an accelerate command.
     */
    public static final String LOCKSCREEN_WALLPAPER_COMMAND_POINTER_DOWN =
            "com.velnenor.lockscreen.wallpaper.command.POINTER_DOWN";
    public static final String LOCKSCREEN_WALLPAPER_COMMAND_POINTER_UP =
            "com.velnenor.lockscreen.wallpaper.command.POINTER_UP";
    public static final String LOCKSCREEN_WALLPAPER_COMMAND_POINTER_MOVE =
            "com.velnenor.lockscreen.wallpaper.command.POINTER_MOVE";
    public static final String LOCKSCREEN_WALLPAPER_COMMAND_ACCELERATE =
            "com.velnenor.lockscreen.wallpaper.command.ACCELERATE";

    /**
     * Upper limit named for the accelerate command's value.
     */
    public static final int LOCKSCREEN_WALLPAPER_MAX_ACCELERATE_VALUE = 10000;

    public static final String INTENT_FILTER_INJECT_DEPENDENCIES
            = "com.velnenor.experienceflow2.intent.action.INJECT_DEPENDENCIES";
    public static final String PERMISSION_INJECT_DEPENDENCIES
            = "com.velnenor.experienceflow2.permission.INJECT_DEPENDENCIES";

}
