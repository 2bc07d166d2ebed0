package com.velnenor.experienceflow.color;

/**
 * A color that cycles over time for one object. The color value follows progress in milliseconds,
 * which update advances by the elapsed delta scaled by the multiplier. Objects show the same color
 * only when they share the same cycle duration, progress and multiplier. For that reason,
 * restoring code copies progress across with setProgressInMillis rather than relying on each
 * handler's own updates.
 */
public interface ColorHandler {

    /**
     * @return The current color value of the object.
     * This value has a range between 0.f and 1.f
     * where the color cycle start and ends in the extreme ends.
     */
    float getColorValue();

    /**
     * <p>Gets the duration for the color value to go from 0 to 1.</p>
     * <p>Observe that if you want the same speed for all objects you need to
     * make sure all objects have the same value here.</p>
     *
     * @return
     *      The length in millisecond of an entire color cycle.
     */
    float getColorCycleDurationInMillis();

    /**
     * Called from browser to notify the state of the visibility.
     *
     * @param visible
     *      True if the associated object is visible to the user.
     *      False if the associated object is not visible to the user.
     */
    void setVisible(boolean visible);

    /**
     * Updates the current color.
     *
     * @param dtInMillis
     *      The time in milliseconds that have passed since last update call.
     */
    void update(long dtInMillis);

    /**
     * Gets the progress of the color cycle in millisecond.
     *
     * @return
     *      The progress of the color cycle in milliseconds.
     */
    long getProgressInMillis();

    /**
     * Sets the progress for the color cycle in millisecond.
     * <p>Use this method when restoring the color handler to get it synced
     * between objects so all of them have the same color.</p>
     *
     * @param timeMS
     *      The progress of the color cycle in milliseconds.
     */
    void setProgressInMillis(long timeMS);

    /**
     * Gets the speed multiplier for the color.
     * This value controls how fast the color value across a color cycle.
     * @return
     *      The current speed multiplier for the color.
     */
    float getMultiplier();

    /**
     * Sets the speed multiplier for the color.
     * This value controls how fast the color value across a color cycle.
     * @param multiplier
     *      The speed of the color.
     *      1.f is normal speed.
     */
    void setMultiplier(float multiplier);
}
