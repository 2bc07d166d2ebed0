/*
 * Keeps the two curve sums and a colour time in the app's default SharedPreferences, and mirrors
 * them in fields that the getters read. The getters return only what the last save or load set.
 * Before either call they return 0.
 */
package com.velnenor.experienceflow.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHolderImpl implements PreferenceHolder {
    /**
     * Preference keys; renaming one leaves any value already stored under the old key unread.
     */
    public static final String COLOR_TIME = "color_time";

    public static final String CURVE_R_SUM = "curve_r_sum";
    public static final String CURVE_L_SUM = "curve_l_sum";
    /**
     * Returned by load when no sum has been stored yet.
     */
    private static final float DEFAULT_RIGHT_SUM = -419.3F;
    private static final float DEFAULT_LEFT_SUM = 767.7F;

    private SharedPreferences mSharedPreferences;
    private float mRightSum;
    private float mLeftSum;
    private long mColorTime;

    public PreferenceHolderImpl(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public PreferenceHolder save(float rightSum, float leftSum, long colorTime) {
        // The fields are assigned before the write, so the getters see the new values at once,
        // whatever happens on disk.
        mRightSum = rightSum;
        mLeftSum = leftSum;
        mColorTime = colorTime;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(PreferenceHolderImpl.CURVE_R_SUM, rightSum);
        editor.putFloat(PreferenceHolderImpl.CURVE_L_SUM, leftSum);
        editor.putLong(PreferenceHolderImpl.COLOR_TIME, colorTime);
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, without reporting failure.
        editor.apply();
        return this;
    }

    @Override
    public PreferenceHolder load() {
        // Replaces every cached value, so unsaved values passed to an earlier save are lost only
        // if that write never landed; colour time falls back to 0.
        mRightSum = mSharedPreferences.getFloat(CURVE_R_SUM, DEFAULT_RIGHT_SUM);
        mLeftSum = mSharedPreferences.getFloat(CURVE_L_SUM, DEFAULT_LEFT_SUM);
        mColorTime = mSharedPreferences.getLong(COLOR_TIME, 0);
        return this;
    }

    @Override
    public float getRightSum() {
        return mRightSum;
    }

    @Override
    public float getLeftSum() {
        return mLeftSum;
    }

    @Override
    public long getColorTime() {
        return mColorTime;
    }
}
