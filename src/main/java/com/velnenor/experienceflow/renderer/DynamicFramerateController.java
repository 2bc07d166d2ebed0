/*
 * Picks the frame delay as the shortest milliseconds-per-frame asked for by any live registered
 * provider, floored at the period of the maximum frame rate.
 */
package com.velnenor.experienceflow.renderer;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

public class DynamicFramerateController extends FramerateControllerBase {

    ArrayList<FramerateProvider> mFramerateProviders = new ArrayList<FramerateProvider>();

    public DynamicFramerateController(int maxFPS, GLSurfaceView surfaceView) {
        super(maxFPS, surfaceView);
    }

    @Override
    protected int getFrameDelay(long deltaTime) {
        // Starts at Integer.MAX_VALUE, so with no live provider the returned delay stays at that
        // value.
        double msPerFrame = Integer.MAX_VALUE;
        int numFramerateProviders = mFramerateProviders.size();
        for (int i = 0; i < numFramerateProviders; i++) {
            FramerateProvider f = mFramerateProviders.get(i);
            if (f.isAlive()) {
                msPerFrame = Math.min(f.getMsPerFrame(), msPerFrame);
            }
        }

        // With a maximum of 30 fps the floor is 33.33 ms, so a provider asking for 20 ms gets 33.
        if (msPerFrame < 1000f / getMaxFps()) {
            msPerFrame = 1000f / getMaxFps();
        }

        return (int) msPerFrame;
    }

    @Override
    public void addFramerateProvider(FramerateProvider framerateProvider) {
        mFramerateProviders.add(framerateProvider);
    }
}
