/*
 * Paces rendering for a GLSurfaceView that draws on request. Each frame calls onFrame, which
 * measures the time since the last frame, asks the subclass for the next delay and posts a render
 * request on the main thread. A delay of Integer.MAX_VALUE stops the loop and tells the listeners,
 * and continueFrame starts it again. Only one request is ever waiting, because each onFrame
 * removes the previous one first.
 */
package com.velnenor.experienceflow.renderer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Asks the surface view for each frame, after the delay that getFrameDelay gives, and stops asking
 * when getFrameDelay gives Integer.MAX_VALUE, that is when no provider is alive.
 */
public abstract class FramerateControllerBase {
    private final int mMaxFps;
    private final GLSurfaceView mSurfaceView;
    /**
     * Requests are posted to the main looper, whichever thread calls onFrame.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<RenderModeListener> mRenderModeListeners = new ArrayList<>();
    private final Runnable mRequestRender = new Runnable() {
        @Override
        public void run() {
            mSurfaceView.requestRender();
        }
    };
    private boolean mRendering;
    private boolean mCapFrameRate = true;
    /**
     * -1 means there is no frame to measure from, so the next delta is 0.
     */
    private long mLastFrameTime = -1;

    public FramerateControllerBase(int maxFps, GLSurfaceView surfaceView) {
        mMaxFps = maxFps;
        mSurfaceView = surfaceView;
    }

    public int getMaxFps() {
        return mMaxFps;
    }

    /**
     * deltaTime is in ms; the result is the ms to wait before the next frame, or Integer.MAX_VALUE
     * to stop.
     */
    protected abstract int getFrameDelay(long deltaTime);

    public abstract void addFramerateProvider(FramerateProvider framerateProvider);

    public void addRenderModeListener(RenderModeListener listener) {
        mRenderModeListeners.add(listener);
    }

    /**
     * Called at the start of each frame.
     *
     * @return the ms since the last frame, 0 for the first frame after rendering started and for
     *         a frame while stopped.
     */
    public long onFrame() {
        long now = SystemClock.uptimeMillis();
        // Example: a last frame at 1000 ms and now at 1016 ms give 16.
        long deltaTime = mLastFrameTime < 0 ? 0 : now - mLastFrameTime;
        // A single frame asked for while stopped starts no count.
        mLastFrameTime = mRendering ? now : -1;

        int delay = getFrameDelay(deltaTime);
        mHandler.removeCallbacks(mRequestRender);
        if (delay == Integer.MAX_VALUE) {
            if (mRendering) {
                mRendering = false;
                // This makes the first frame after continueFrame measure 0, not the whole pause.
                mLastFrameTime = -1;
                for (RenderModeListener listener : mRenderModeListeners) {
                    listener.onStopRendering();
                }
            }
        } else {
            // Without the cap the next frame is asked for at once.
            mHandler.postDelayed(mRequestRender, mCapFrameRate ? delay : 0);
        }
        return deltaTime;
    }

    /**
     * Starts rendering again if it had stopped, and asks for a frame.
     */
    public void continueFrame() {
        if (!mRendering) {
            mRendering = true;
            for (RenderModeListener listener : mRenderModeListeners) {
                listener.onStartRendering();
            }
        }
        mSurfaceView.requestRender();
    }

    /**
     * Asks for one frame without starting rendering again.
     */
    public void forceSingleFrameRender() {
        // Leaves mRendering as it is, so while stopped this frame's onFrame gives 0 and no
        // listener is told.
        mSurfaceView.requestRender();
    }

    public void setCapFrameRate(boolean cap) {
        mCapFrameRate = cap;
    }
}
