package com.velnenor.experienceflow.renderer;

/**
 * Used for specifying the speed at which the renderer is supposed to
 * be invoked and determines if further invocations are needed.
 */
public interface FramerateProvider {

    /**
     * Should return the time in milliseconds to wait before requesting next frame.
     * <p/>
     * @return time to wait before requesting next frame.
     */
    double getMsPerFrame();

    /**
     * @return false if animations are no longer being rendered.
     */
    boolean isAlive();
}
