/*
 * Exercises the wallpaper from outside through Host. It covers the engine's life cycle, hiding and
 * showing, lockscreen state broadcasts, the photo provider and its cache, lockscreen pointer
 * commands, home-screen touches and taps, the broadcast-driven simulated clock, and the
 * screen-view log. Inputs arrive as broadcasts, engine commands and motion events. Results are
 * read from the renderer's getters, from private fields by reflection, from GPU's draws, from
 * files, and from Robolectric's shadows. PhotoProvider.picture is static, so noPicture clears it
 * after every test.
 */
package com.velnenor.experienceflow.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.velnenor.experienceflow.GPU;
import com.velnenor.experienceflow.Host;
import com.velnenor.experienceflow.PhotoProvider;
import com.velnenor.experienceflow.color.ColorHandler;
import com.velnenor.experienceflow.renderer.ProceduralCurveRenderer;
import com.velnenor.experienceflow.renderer.StateSwitcher;
import com.velnenor.experienceflow.renderer.mesh.ParticleMesh;
import com.velnenor.experienceflow.tagmanager.GaGtmUtils;
import com.velnenor.experienceflow.util.BroadcastControlledClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The wallpaper's jobs, started from the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @After
    public void noPicture() {
        PhotoProvider.picture = null;
    }

    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theEngineCreatesTheRendererAndDrawsUntilDestroyed() {
        Host host = new Host();
        assertNotNull(host.renderer);
        assertTrue(host.run(100) > 0);

        host.engine.onVisibilityChanged(false);
        host.renderer.accelerate(3000);
        // Once hidden, even a fresh acceleration must draw no frame.
        assertEquals("a hidden wallpaper draws nothing", 0, host.run(100));

        host.destroy();
        // Destroy must unregister every receiver the engine registered on the application.
        assertTrue(Shadows.shadowOf(app()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void hiddenAndShownWhileTheCurvesMoveTheWallpaperStillStopsWhenIdleEvenWithANewContext() {
        Host host = new Host();
        host.run(100);
        GLSurfaceView view = field(host.engine, "mGLSurfaceView");
        // Runs once keeping the EGL context across pauses and once losing it. Either way, 30 s of
        // idle must be followed by 3 s with no frame.
        for (boolean contextKept : new boolean[] {true, false}) {
            if (!contextKept) {
                // A context lost on pause makes the GL thread create the renderer's surface again.
                view.setPreserveEGLContextOnPause(false);
            }
            host.touch(MotionEvent.ACTION_DOWN, 800);
            host.touch(MotionEvent.ACTION_MOVE, 300);
            host.touch(MotionEvent.ACTION_UP, 200);
            host.run(300);
            host.engine.onVisibilityChanged(false);
            host.engine.onVisibilityChanged(true);
            host.run(30000);
            assertEquals(0, host.run(3000));
        }
    }

    @Test
    public void lockscreenBroadcastsSwitchTheState() {
        Host host = new Host();
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        assertEquals(StateSwitcher.STATE_LOCKSCREEN, host.renderer.getState());
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_UNLOCKING);
        assertEquals(StateSwitcher.STATE_UNLOCKING, host.renderer.getState());
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME);
        assertEquals(StateSwitcher.STATE_HOMESCREEN, host.renderer.getState());

        // After LOCKSCREEN, a broadcast with no state extra and one with only an unrelated extra
        // must both leave the state unchanged.
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        host.state(null);
        app().sendBroadcast(new Intent(
                LockscreenApiConstants.INTENT_ACTION_LOCKSCREEN_WALLPAPER_STATE_CHANGED)
                .putExtra("other", 1));
        host.run(10);
        assertEquals(StateSwitcher.STATE_LOCKSCREEN, host.renderer.getState());
    }

    @Test
    public void theLockscreenShowsTheProvidersPhotoAndCachesIt() throws Exception {
        Host host = new Host();
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        GPU.draws.clear();
        // A forced frame draws even while the animation is idle, so draws shows what this state
        // displays now.
        host.renderer.getFramerateController().forceSingleFrameRender();
        host.run(20);
        assertTrue("no picture: the animation", GPU.draws.contains(GPU.RIBBON));

        Host.servePicture(1600, 1200);
        host.run(50);
        // The provider's photo must be copied to wallpaper.png in the files directory once the
        // change has been handled.
        File cache = new File(app().getFilesDir(), "wallpaper.png");
        assertTrue(cache.exists());
        GPU.draws.clear();
        host.renderer.getFramerateController().forceSingleFrameRender();
        host.run(20);
        assertEquals("[" + GPU.QUAD + "]", GPU.draws.toString());
        Bitmap shown = field(field(host.renderer, "mPhotoMesh"), "mPhotoBitmap");
        // 1600 x 1200 must arrive 800 wide, halved.
        assertEquals("sampled down toward the display's size", 800, shown.getWidth());
        host.destroy();

        // The next start shows the cached photo before the provider answers.
        Host.servePicture(200, 100);
        Host next = new Host();
        Bitmap first = null;
        // Main-looper tasks run one at a time, with mPhotoBitmap checked after each, so the first
        // photo set is caught before a later one replaces it.
        while (first == null && !ShadowLooper.shadowMainLooper().isIdle()) {
            ShadowLooper.shadowMainLooper().runOneTask();
            first = field(next.renderer, "mPhotoBitmap");
        }
        assertEquals(800, first.getWidth());

        // The photo gone from the provider: the cache goes, and the animation comes back.
        PhotoProvider.picture = null;
        app().getContentResolver().notifyChange(PhotoProvider.WALLPAPER_URI, null);
        next.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        assertFalse(cache.exists());
        GPU.draws.clear();
        next.renderer.getFramerateController().forceSingleFrameRender();
        next.run(20);
        assertTrue(GPU.draws.contains(GPU.RIBBON));
    }

    @Test
    public void lockscreenPointerCommandsEmitParticlesAndMoveTheCurves() {
        Host host = new Host();
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        ProceduralCurveRenderer curves = field(host.renderer, "mProceduralCurveRenderer");
        ParticleMesh particles = field(host.renderer, "mParticleMesh");
        double left = curves.getLeftSum();

        host.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_DOWN, 700, 900);
        host.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_MOVE, 300, 800);
        host.run(100);
        assertTrue(particles.isActive() && particles.isAlive());
        assertTrue(curves.getLeftSum() > left);

        host.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_UP, 0, 0);
        // POINTER_UP must stop emission at once, without a run.
        assertFalse(particles.isActive());

        double rightAccel = field(curves, "mRightAccel");
        host.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_ACCELERATE, 50000, 0);
        // 50000 is capped at 10000, and the gain shrinks as the acceleration grows: from 0 it
        // would be 10 * 10000 / 1080 / 1, about 92.6.
        double capped = rightAccel + 10.0 * 10000 / Host.WIDTH / (rightAccel + 1);
        assertEquals(capped, (double) field(curves, "mRightAccel"), 1e-9);
    }

    @Test
    public void homeScreenSwipesAndTapsMoveTheCurvesAndSpeedTheColours() {
        Host host = new Host();
        host.run(100);
        ProceduralCurveRenderer curves = field(host.renderer, "mProceduralCurveRenderer");
        ColorHandler colors = field(host.renderer, "mColorHandler");
        double left = curves.getLeftSum();

        host.touch(MotionEvent.ACTION_DOWN, 800);
        host.touch(MotionEvent.ACTION_MOVE, 500);
        // A move during a touch sets the colour multiplier to 100 at once, and ACTION_UP sets it
        // back to 1.
        assertEquals(100f, colors.getMultiplier(), 0);
        host.run(200);
        assertTrue(curves.getLeftSum() > left);
        host.touch(MotionEvent.ACTION_UP, 400);
        assertEquals(1f, colors.getMultiplier(), 0);

        double leftAccel = field(curves, "mLeftAccel");
        host.command(WallpaperManager.COMMAND_TAP, 400, 900);
        // A tap adds exactly 1 to mLeftAccel.
        assertEquals(leftAccel + 1, (double) field(curves, "mLeftAccel"), 1e-9);

        // Touches on the lockscreen are the lockscreen's commands, not swipes.
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        host.touch(MotionEvent.ACTION_DOWN, 800);
        assertEquals(1f, colors.getMultiplier(), 0);
    }

    @Test
    public void theSimulatedClockDrivesTheColoursOnlyFromAPermittedSender() {
        Host host = new Host();
        host.run(100);
        // The real clock is well past the simulated one's start.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        host.renderer.getFramerateController().forceSingleFrameRender();
        host.run(10);
        ColorHandler colors = field(host.renderer, "mColorHandler");
        long progress = colors.getProgressInMillis();

        // Without the inject permission the broadcast must not hand the colours to the simulated
        // clock, so the ticks leave progress where it was.
        app().sendBroadcast(new Intent(LockscreenApiConstants.INTENT_FILTER_INJECT_DEPENDENCIES));
        tick(host, 500, false);
        tick(host, 500, false);
        assertEquals(progress, colors.getProgressInMillis());

        Shadows.shadowOf(app()).grantPermissions(
                LockscreenApiConstants.PERMISSION_INJECT_DEPENDENCIES);
        // With the permission granted, the same broadcast switches the handler over, and the run
        // delivers it before the first tick.
        app().sendBroadcast(new Intent(LockscreenApiConstants.INTENT_FILTER_INJECT_DEPENDENCIES));
        host.run(10);
        tick(host, 500, false);
        tick(host, 500, true);
        long simulated = colors.getProgressInMillis();
        assertTrue(simulated > progress);
        // A tick marked completed is the last; any tick after it must leave progress unchanged.
        tick(host, 500, false);
        assertEquals("completed: the clock stops", simulated, colors.getProgressInMillis());
    }

    /**
     * Sends one simulated-clock step of increment ms with its completed flag, then runs 10 ms so
     * the receiver handles it.
     */
    private static void tick(Host host, int increment, boolean completed) {
        app().sendBroadcast(new Intent(BroadcastControlledClock.INTENT_ACTION_SIMULATED_CLOCK)
                .putExtra(BroadcastControlledClock.INTENT_EXTRA_SIMULATED_TIME_INCREMENT, increment)
                .putExtra(BroadcastControlledClock.INTENT_EXTRA_SIMULATED_TIME_INCREMENT_COMPLETED,
                        completed));
        host.run(10);
    }

    @Test
    public void theFirstHomeStatePushesOneScreenViewExceptInAPreview() {
        Host host = new Host();
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME);
        host.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME);
        // Two HOME states must log one screen view; a preview Host then adds none, so the count
        // logged in this test stays 1.
        assertEquals(1, ShadowLog.getLogsForTag(GaGtmUtils.TAG).size());
        host.destroy();

        new Host(true).state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME);
        assertEquals(1, ShadowLog.getLogsForTag(GaGtmUtils.TAG).size());
    }
}
