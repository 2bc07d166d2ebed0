/*
 * Adds a screen state on top of the renderer. setState records the state, switches between photo
 * and animation and resets the particles, then forces one frame so the change is drawn.
 */
package com.velnenor.experienceflow.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.velnenor.experienceflow.color.ColorHandler;

public class ExperienceFlowStatesRenderer extends ExperienceFlowRenderer implements StateSwitcher {

    private static final boolean DEBUG = false;
    private int mCurrentState;

    public ExperienceFlowStatesRenderer(Context context, GLSurfaceView surfaceView,
            PreferenceHolder preferenceHolder, ColorHandler colorHandler) {
        super(context, surfaceView, preferenceHolder, colorHandler);
        mCurrentState = STATE_HOMESCREEN;
    }

    public void setState(int state) {
        mCurrentState = state;
        // Home turns the photo off, lock only turns it on, and unlocking leaves it as it is. Home
        // and unlocking both set unlock on the particles and then stop them, which also resets the
        // color speed. Any other value only records the state.
        switch (mCurrentState) {
            case STATE_HOMESCREEN:
                // show animation
                mPhotoEnabled = false;
                triggerUnLockParticles();
                stopParticles();
                break;
            case STATE_LOCKSCREEN:
                // show photo
                mPhotoEnabled = true;
                break;
            case STATE_UNLOCKING:
                // show scramble
                triggerUnLockParticles();
                stopParticles();
                break;
            default:
                break;
        }
        getFramerateController().forceSingleFrameRender();
    }

    public int getState() {
        return mCurrentState;
    }
}
