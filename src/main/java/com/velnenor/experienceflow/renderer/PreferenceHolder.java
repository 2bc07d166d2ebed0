/*
 * Saves and reloads the two curve sums and a colour time; save and load return the holder.
 */
package com.velnenor.experienceflow.renderer;

public interface PreferenceHolder {
    PreferenceHolder save(float rightSum, float leftSum, long colorTime);

    PreferenceHolder load();

    float getRightSum();

    float getLeftSum();

    long getColorTime();
}
