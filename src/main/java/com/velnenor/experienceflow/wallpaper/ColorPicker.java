/*
 * Reads and writes the chosen colour's ColorInfo index in the default shared preferences, under
 * one key.
 */
package com.velnenor.experienceflow.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The chosen colour, kept in the default shared preferences.
 */
public class ColorPicker {
    public static final String COLOR_INDEX = "color_index";

    private final SharedPreferences mSharedPreferences;

    public ColorPicker(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return the index of the chosen ColorInfo, Xperia's until one is chosen.
     */
    public int getCurrentColorIndex() {
        return mSharedPreferences.getInt(COLOR_INDEX, ColorInfo.Xperia.index);
    }

    public void setCurrentColorIndex(int index) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this sees the new index.
        mSharedPreferences.edit().putInt(COLOR_INDEX, index).apply();
    }
}
