/*
 * Callbacks for the framerate controller's switches between requesting frames and stopping.
 */
package com.velnenor.experienceflow.renderer;

/**
 * Told when the framerate controller stops asking for frames and when it starts again.
 */
public interface RenderModeListener {
    void onStopRendering();

    void onStartRendering();
}
