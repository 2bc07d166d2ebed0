/*
 * Runs the live wallpaper: each engine owns a GLSurfaceView that draws on the engine's own
 * surface, and an ExperienceFlowStatesRenderer that is drawn only on request. onCreate builds and
 * wires everything: it registers broadcast receivers for lockscreen state and for swapping in a
 * broadcast-driven clock, plus a loader that delivers the wallpaper photo. onDestroy undoes each
 * registration. Visibility pauses and resumes the GL thread, home-screen touches become swipes,
 * and lockscreen commands set the particle origin, stop the particles, accelerate or poke the
 * renderer.
 */
package com.velnenor.experienceflow.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.experienceflow.color.ClockColorHandler;
import com.velnenor.experienceflow.renderer.ExperienceFlowStatesRenderer;
import com.velnenor.experienceflow.renderer.PreferenceHolderImpl;
import com.velnenor.experienceflow.renderer.StateSwitcher;
import com.velnenor.experienceflow.util.BroadcastControlledClock;
import com.velnenor.experienceflow.util.ElapsedRealtimeClock;
import com.velnenor.experienceflow.wallpaper.loader.WallpaperLoader;

/**
 * The live wallpaper: each engine draws the renderer on its surface with GLES 2 and feeds it the
 * lockscreen's states, commands and photo and the home screen's touches.
 */
public class ExperienceFlowService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ExperienceFlowEngine();
    }

    class ExperienceFlowEngine extends Engine implements Refreshable,
            WallpaperLoader.WallpaperLoaderListener {
        /**
         * Posts work to the main thread; see photoUpdated.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private WallpaperGLSurfaceView mGLSurfaceView;
        private ExperienceFlowStatesRenderer mRenderer;
        private LockscreenState mLockscreenState;
        private WallpaperLoader mWallpaperLoader;
        /**
         * Null until the first inject-dependencies broadcast.
         */
        private BroadcastControlledClock mBroadcastControlledClock;

        /**
         * Swaps the renderer's clock for one whose time SIMULATED_CLOCK broadcasts move.
         */
        private final BroadcastReceiver mInjectDependenciesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The old clock stops listening before a new one replaces it, so at most one clock
                // receiver is registered.
                if (mBroadcastControlledClock != null) {
                    mBroadcastControlledClock.unregisterReceiver(ExperienceFlowService.this);
                }
                // The engine, which is a Refreshable whose refresh draws a single frame, is handed
                // to the clock.
                mBroadcastControlledClock = new BroadcastControlledClock(
                        ExperienceFlowService.this, ExperienceFlowEngine.this);
                mRenderer.setClock(mBroadcastControlledClock);
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, onTouchEvent gets no events.
            setTouchEventsEnabled(true);
            Context context = ExperienceFlowService.this;

            mGLSurfaceView = new WallpaperGLSurfaceView(context);
            // GLSurfaceView requires the client version to be set before setRenderer.
            mGLSurfaceView.setEGLContextClientVersion(2);
            // The renderer's surface is created once, so the curves and particles in motion
            // carry on after a pause.
            mGLSurfaceView.setPreserveEGLContextOnPause(true);
            mRenderer = new ExperienceFlowStatesRenderer(context, mGLSurfaceView,
                    new PreferenceHolderImpl(context), new ClockColorHandler());
            // The default clock, until an inject-dependencies broadcast replaces it.
            mRenderer.setClock(new ElapsedRealtimeClock());
            mRenderer.setColorPicker(new ColorPicker(context));
            // setRenderMode below must follow this call, since GLSurfaceView only accepts it once
            // setRenderer has started its GL thread.
            mGLSurfaceView.setRenderer(mRenderer);
            // Frames are drawn when the renderer's framerate controller asks for them.
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            mLockscreenState = new LockscreenState(mRenderer, this);
            registerReceiver(mLockscreenState, new IntentFilter(
                    LockscreenApiConstants.INTENT_ACTION_LOCKSCREEN_WALLPAPER_STATE_CHANGED));
            // Only senders holding PERMISSION_INJECT_DEPENDENCIES can reach this receiver; the
            // null handler runs it on the main thread.
            registerReceiver(mInjectDependenciesReceiver,
                    new IntentFilter(LockscreenApiConstants.INTENT_FILTER_INJECT_DEPENDENCIES),
                    LockscreenApiConstants.PERMISSION_INJECT_DEPENDENCIES, null);

            mWallpaperLoader = new WallpaperLoader(context);
            mWallpaperLoader.register();
            mWallpaperLoader.addWallpaperLoaderListener(this);
        }

        @Override
        public void onDestroy() {
            // Each registration made in onCreate is undone here, so the receivers and the loader
            // do not outlive the engine.
            unregisterReceiver(mLockscreenState);
            unregisterReceiver(mInjectDependenciesReceiver);
            if (mBroadcastControlledClock != null) {
                mBroadcastControlledClock.unregisterReceiver(ExperienceFlowService.this);
            }
            mWallpaperLoader.removeWallpaperLoaderListener(this);
            mWallpaperLoader.unregister();
            // Stops the GL thread before the base engine is torn down.
            mGLSurfaceView.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // onPause stops the GL thread while the wallpaper is hidden, so no frames are drawn
            // until it is visible again.
            if (visible) {
                mGLSurfaceView.onResume();
            } else {
                mGLSurfaceView.onPause();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Touches count only on the home screen. Only the x position is passed, and any action
            // other than ACTION_UP, cancel included, counts as the swipe going on.
            if (mRenderer.getState() == StateSwitcher.STATE_HOMESCREEN) {
                mRenderer.handleSwipe(new SwipeData(event.getX(),
                        event.getAction() == MotionEvent.ACTION_UP));
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                boolean resultRequested) {
            // Down and move both place the particle origin at the pointer's x and y.
            if (LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_DOWN.equals(action)
                    || LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_MOVE
                    .equals(action)) {
                mRenderer.setParticleOrigin(x, y);
            } else if (LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_UP
                    .equals(action)) {
                mRenderer.stopParticles();
            } else if (LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_ACCELERATE
                    .equals(action)) {
                // The value comes as x.
                mRenderer.accelerate(Math.min(x,
                        LockscreenApiConstants.LOCKSCREEN_WALLPAPER_MAX_ACCELERATE_VALUE));
            } else if (WallpaperManager.COMMAND_TAP.equals(action)) {
                // COMMAND_TAP is the system's command for a tap on the wallpaper.
                mRenderer.poke();
            }
            // Every command, handled or not, reaches the base engine, whose result is returned.
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void refresh() {
            // Draws one frame without restarting continuous rendering, because
            // forceSingleFrameRender leaves the render mode alone.
            mRenderer.getFramerateController().forceSingleFrameRender();
        }

        @Override
        public void onWallpaperUpdated(Bitmap b) {
            mRenderer.setPhoto(b);
            // The pending flag is read back from the loader rather than cleared, since another
            // photo may be on its way.
            mRenderer.photoIsPending(mWallpaperLoader.isPhotoPending());
        }

        @Override
        public void photoIsPending(boolean isPending) {
            mRenderer.photoIsPending(isPending);
        }

        @Override
        public void photoUpdated() {
            // Comes on a binder thread; the loader starts its tasks on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWallpaperLoader.triggerImageJob();
                }
            });
        }

        /**
         * A GLSurfaceView that draws on the engine's surface: it takes the engine's holder, whose
         * surface callbacks then reach it.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView registers its surface callbacks on getHolder(), so they go to the
                // engine's holder instead of a window of its own.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Stops the GL thread, as leaving a window would.
                super.onDetachedFromWindow();
            }
        }
    }
}
