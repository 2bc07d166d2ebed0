/*
 * Robolectric shadow of GLSurfaceView that keeps the renderer and the surface state itself, and
 * lets a test drive the GL thread one turn at a time with play(). The surface callbacks, onPause,
 * onResume and requestRender only set flags. play() reads those flags in the thread's order:
 * create, size change, draw.
 */
package com.velnenor.experienceflow;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Plays GLSurfaceView's GL thread, which cannot start under Robolectric: it keeps the renderer,
 * the surface and the frames asked for, and play() makes the renderer's calls as the thread
 * would. As there, a pause drops the GL context unless the view preserves it.
 */
@Implements(GLSurfaceView.class)
public class GLPlayer extends ShadowGLSurfaceView {
    /**
     * Set by setRenderer so a test can reach the view it built.
     */
    public static GLPlayer current;
    @RealObject
    private GLSurfaceView mView;
    public GLSurfaceView.Renderer renderer;
    private boolean mSurface;
    /**
     * Whether onSurfaceCreated has run for the current context.
     */
    private boolean mCreated;
    private boolean mSizeChanged;
    /**
     * Starts paused, so nothing is drawn before onResume.
     */
    private boolean mPaused = true;
    private boolean mRequested;
    private int mWidth;
    private int mHeight;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        current = this;
    }

    /**
     * Ignored: play() draws only on request, as in RENDERMODE_WHEN_DIRTY.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        mRequested = true;
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        mSurface = true;
        // A new surface needs onSurfaceCreated again on the next play().
        mCreated = false;
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mWidth = w;
        mHeight = h;
        mSizeChanged = true;
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        mSurface = false;
    }

    @Override
    @Implementation
    protected void onPause() {
        mPaused = true;
        if (!mView.getPreserveEGLContextOnPause()) {
            mCreated = false;
        }
    }

    @Override
    @Implementation
    protected void onResume() {
        mPaused = false;
        mRequested = true;
    }

    /**
     * One turn of the GL thread.
     *
     * @return whether a frame was drawn.
     */
    public boolean play() {
        if (!mSurface || mPaused) {
            return false;
        }
        if (!mCreated) {
            renderer.onSurfaceCreated(null, null);
            mCreated = true;
            mSizeChanged = true;
        }
        // A size change always draws a frame, even when none was asked for.
        if (mSizeChanged) {
            renderer.onSurfaceChanged(null, mWidth, mHeight);
            mSizeChanged = false;
            mRequested = true;
        }
        // Example: after surfaceCreated, surfaceChanged to 1080x1920 and onResume, play() creates,
        // sizes and draws, and returns true; the next play() gives false until requestRender.
        if (!mRequested) {
            return false;
        }
        mRequested = false;
        renderer.onDrawFrame(null);
        return true;
    }
}
