/*
 * Plays one scripted session from start to end and prints a line per phase instead of asserting.
 * The phases are home-screen touches and a tap, the lockscreen without a photo and with pointer
 * commands, a photo arriving, unlocking, and a long idle home screen, followed by destroy. Each
 * phase first injects its input through Host. report then lets the phase's time pass and reads the
 * renderer's private state by reflection.
 */
package com.velnenor.experienceflow;

import android.app.WallpaperManager;
import android.view.MotionEvent;

import com.velnenor.experienceflow.color.ColorHandler;
import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.renderer.ProceduralCurveRenderer;
import com.velnenor.experienceflow.renderer.mesh.ParticleMesh;
import com.velnenor.experienceflow.wallpaper.LockscreenApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the wallpaper service as Android would, through Host, and prints what it does.
 * The lockscreen's photo provider, another program, is played by PhotoProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {
    private Host mHost;

    @Test
    public void run() throws Exception {
        mHost = new Host();
        report("started", 500);

        mHost.touch(MotionEvent.ACTION_DOWN, 800);
        mHost.touch(MotionEvent.ACTION_MOVE, 400);
        mHost.touch(MotionEvent.ACTION_UP, 300);
        mHost.command(WallpaperManager.COMMAND_TAP, 300, 900);
        report("home screen swipe and tap", 1000);

        mHost.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_LOCKSCREEN);
        report("lockscreen, no photo at the provider", 100);
        mHost.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_DOWN, 500, 1200);
        mHost.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_MOVE, 560, 1000);
        report("lockscreen pointer down and move", 300);
        mHost.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_POINTER_UP, 0, 0);
        mHost.command(LockscreenApiConstants.LOCKSCREEN_WALLPAPER_COMMAND_ACCELERATE, 4000, 0);
        report("lockscreen pointer up, accelerate", 300);

        Host.servePicture(1200, 1600);
        report("photo at the provider", 300);
        mHost.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_UNLOCKING);
        report("unlocking", 300);
        mHost.state(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE_HOME);
        // Twenty seconds is the span after which the other tests find the motion settled.
        report("home screen, idle", 20000);
        mHost.destroy();
        System.out.println("destroyed");
    }

    private void report(String what, long ms) {
        // draws is cleared first so the shown check covers only this phase's draw calls.
        GPU.draws.clear();
        int frames = mHost.run(ms);
        Object renderer = mHost.renderer;
        ProceduralCurveRenderer curves = ReflectionHelpers.getField(renderer, "mProceduralCurveRenderer");
        ColorHandler colors = ReflectionHelpers.getField(renderer, "mColorHandler");
        Color background = ReflectionHelpers.getField(
                ReflectionHelpers.getField(renderer, "mColorControl"), "mBackgroundColour0");
        ParticleMesh particles = ReflectionHelpers.getField(renderer, "mParticleMesh");
        // Only the size of mLiveParticles is used, so the field is read as a plain List.
        int live = ((java.util.List<?>) ReflectionHelpers.getField(particles, "mLiveParticles")).size();
        // Any recorded draw starting with "elements" marks the phase as animated. Frames drawn
        // without one are reported as the photo, and no frames at all as "no frame".
        String shown = frames == 0 ? "no frame" : GPU.draws.stream().anyMatch(d -> d.startsWith("elements"))
                ? "animation shown" : "photo shown";
        System.out.printf("%-40s state %d, %3d frames in %5d ms, curve sums %8.3f %8.3f, colour %.3f %.3f %.3f"
                        + " (cycle %.4f), %4d live particles, %s%n",
                what, mHost.renderer.getState(), frames, ms, curves.getLeftSum(),
                curves.getRightSum(), background.r, background.g, background.b,
                colors.getColorValue(), live, shown);
    }
}
