/*
 * Drives the renderer the service creates, through Host, and checks each of its jobs by their
 * effects. The effects read are GPU's recorded draws, the curve sums, colour progress, particle
 * vertex data, photo mesh corners, frame counts and the preferences saved once motion stops.
 * Private members are reached by name through ReflectionHelpers, so renaming one of the renderer's
 * fields breaks these tests only when they run. Every test builds a fresh Host, which clears GPU's
 * lists.
 */
package com.velnenor.experienceflow.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import com.velnenor.experienceflow.GPU;
import com.velnenor.experienceflow.Host;
import com.velnenor.experienceflow.color.ColorHandler;
import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.renderer.mesh.ParticleMesh;
import com.velnenor.experienceflow.renderer.mesh.PhotoMesh;
import com.velnenor.experienceflow.util.BitmapUtil;
import com.velnenor.experienceflow.util.Constants;
import com.velnenor.experienceflow.wallpaper.ColorInfo;
import com.velnenor.experienceflow.wallpaper.ColorPicker;
import com.velnenor.experienceflow.wallpaper.SwipeData;
import com.velnenor.experienceflow2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The renderer's jobs, with the renderer as the wallpaper service creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    /**
     * The cast to T is unchecked, so a wrong target type fails only at the assignment.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static ProceduralCurveRenderer curves(Host host) {
        return field(host.renderer, "mProceduralCurveRenderer");
    }

    private static ColorHandler colorHandler(Host host) {
        return field(host.renderer, "mColorHandler");
    }

    @Test
    public void aFrameIsDrawnWithTheShadersAndResources() {
        Host host = new Host();
        assertTrue(host.run(100) > 0);
        // Background quad, two background and two foreground ribbons.
        assertEquals(GPU.QUAD, GPU.draws.get(0));
        assertEquals(4, GPU.draws.stream().filter(GPU.RIBBON::equals).count());
        assertEquals("every name the Java binds is declared", "[]", GPU.undeclared.toString());
        // The first broadcast the application sends must be the surface-created action, so nothing
        // may be broadcast earlier.
        assertEquals(Constants.INTENT_ACTION_SURFACE_CREATED, shadowOf().getBroadcastIntents()
                .get(0).getAction());
    }

    private static org.robolectric.shadows.ShadowApplication shadowOf() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void curvesMoveOnSwipePokeAndAccelerateThenSettle() {
        Host host = new Host();
        host.run(100);
        ProceduralCurveRenderer curves = curves(host);

        double left = curves.getLeftSum();
        double right = curves.getRightSum();
        // Two swipes with the flag false, 600 then 400, must raise the left sum by more than 0.01
        // within 200 ms.
        host.renderer.handleSwipe(new SwipeData(600, false));
        host.renderer.handleSwipe(new SwipeData(400, false));
        host.run(200);
        assertTrue("a leftward swipe grows the left sum", curves.getLeftSum() > left + 0.01);

        right = curves.getRightSum();
        // A swipe with the flag true plus accelerate(5000) must pull the right sum down by more
        // than 0.1.
        host.renderer.handleSwipe(new SwipeData(400, true));
        host.renderer.accelerate(5000);
        host.run(200);
        assertTrue("accelerate drives the right sum down", curves.getRightSum() < right - 0.1);

        host.run(20000);
        left = curves.getLeftSum();
        // After 20 s the curves are at rest, so 2 s more draws nothing; poke together with
        // continueFrame must then move the left sum again.
        assertEquals("the motion settles", 0, host.run(2000));
        host.renderer.poke();
        host.renderer.getFramerateController().continueFrame();
        host.run(200);
        assertTrue(curves.getLeftSum() > left + 0.1);
    }

    @Test
    public void xperiaCyclesFasterWhileTouchedAndAFixedColourIsItsPaletteRow() {
        Host host = new Host();
        host.run(100);
        ColorHandler handler = colorHandler(host);
        Color background = field(field(host.renderer, "mColorControl"), "mBackgroundColour0");

        host.renderer.handleSwipe(new SwipeData(540, true));
        // The swipe starts the colour clock, and the 40 ms run lets it pass its first, skipped,
        // update before start is taken.
        host.run(40);
        long start = handler.getProgressInMillis();
        float red = background.r;
        host.run(300);
        long untouched = handler.getProgressInMillis() - start;
        assertTrue(untouched > 0);
        assertNotEquals("the colour follows the clock", red, background.r, 0f);

        // A particle origin counts as a touch: over the same 300 ms the clock must advance more
        // than 50 times as far, in line with the multiplier of 100 seen in ServiceTest.
        host.renderer.setParticleOrigin(500, 500);
        start = handler.getProgressInMillis();
        host.run(300);
        assertTrue(handler.getProgressInMillis() - start > 50 * untouched);

        // Each palette row is one colour, read as ARGB at x 0. After a colour index is chosen, a
        // forced frame must set the background to exactly that row.
        Bitmap palette = BitmapUtil.getUnscaledBitmap(RuntimeEnvironment.getApplication(),
                R.drawable.colors2a);
        for (ColorInfo info : new ColorInfo[] {ColorInfo.Heat, ColorInfo.SeaGreen}) {
            new ColorPicker(RuntimeEnvironment.getApplication()).setCurrentColorIndex(info.index);
            host.renderer.getFramerateController().forceSingleFrameRender();
            host.run(20);
            Color row = new Color(true, palette.getPixel(0, info.index));
            assertEquals(row.r, background.r, 1e-6);
            assertEquals(row.g, background.g, 1e-6);
            assertEquals(row.b, background.b, 1e-6);
        }
    }

    @Test
    public void particlesEmitIntoTheVertexBufferAndDie() {
        // Each extension string picks the vertex buffer type: a ShortBuffer of half floats when
        // half floats are offered, otherwise a FloatBuffer. GPU.extensions is static, so GPU.reset
        // restores it at the end.
        for (String extensions : new String[] {"GL_OES_vertex_half_float", "GL_OES_texture_npot"}) {
            GPU.extensions = extensions;
            Host host = new Host();
            host.run(100);
            ParticleMesh particles = field(host.renderer, "mParticleMesh");
            boolean half = extensions.contains("half");

            host.renderer.setParticleOrigin(540, 960);
            host.renderer.setParticleOrigin(600, 900);
            host.run(100);
            assertTrue(particles.isAlive());
            java.nio.Buffer buffer = particles.getPerInstanceProperties().vertexBuffer;
            assertEquals(half, buffer instanceof ShortBuffer);
            // Particle 0's life span, written when it was emitted.
            float life = get(buffer, 9);
            assertTrue(life >= 0.5f && life <= 1f);
            // Each frame emits 25 particles along the touch, then 10 at random places, whose x
            // velocity goes either way.
            boolean right = false;
            // Each particle takes 15 values, and value 6 is its x velocity. i % 35 >= 25 picks the
            // random particles among 25 to 69, which are 25 to 34 and 60 to 69.
            for (int i = 25; i < 70; i++) {
                right |= i % 35 >= 25 && get(buffer, i * 15 + 6) > 0;
            }
            assertTrue("random particles drift right too", right);

            host.renderer.triggerUnLockParticles();
            host.run(100);
            // Value 5 of particle 0 is its z acceleration.
            float accelerationZ = get(buffer, 5);
            assertTrue("the unlock burst pushes particles in z", accelerationZ > 0);

            // Emission stops at once, but particles live up to 1 s, so 3 s are allowed for all of
            // them to die.
            host.renderer.stopParticles();
            assertFalse(particles.isActive());
            host.run(3000);
            assertFalse("particles die as time passes", particles.isAlive());
        }
        GPU.reset();
    }

    /**
     * Reads value i from either layout, turning half floats back into float so both layouts
     * compare alike.
     */
    private static float get(java.nio.Buffer buffer, int i) {
        return buffer instanceof ShortBuffer ? halfToFloat(((ShortBuffer) buffer).get(i))
                : ((FloatBuffer) buffer).get(i);
    }

    /**
     * IEEE 754 half: 5 exponent bits biased by 15 and 10 mantissa bits, with exponent 0 scaled by
     * 2^-14 and no implicit 1. For example, 0x3c00 has exponent 15 and mantissa 0, giving 1.0.
     */
    private static float halfToFloat(short half) {
        int exponent = (half >> 10) & 0x1f;
        float value = exponent == 0 ? (half & 0x3ff) / 1024f * (float) Math.pow(2, -14)
                : (1 + (half & 0x3ff) / 1024f) * (float) Math.pow(2, exponent - 15);
        return (half & 0x8000) != 0 ? -value : value;
    }

    @Test
    public void theLockscreenStateShowsThePhotoFittedAndOtherStatesTheAnimation() {
        Host host = new Host();
        host.run(100);
        host.renderer.setState(StateSwitcher.STATE_LOCKSCREEN);
        host.renderer.setPhoto(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        GPU.draws.clear();
        host.run(50);
        // A 400 x 300 photo in the lockscreen state must be drawn as the single quad, with no
        // ribbons.
        assertEquals("[" + GPU.QUAD + "]", GPU.draws.toString());

        PhotoMesh photo = field(host.renderer, "mPhotoMesh");
        FloatBuffer vertices = (FloatBuffer) photo.getPerInstanceProperties().vertexBuffer;
        com.velnenor.experienceflow.gles.camera.Camera camera = field(host.renderer, "mCamera");
        // Values 0–1 and 5–6 are taken as the x and y of opposite corners, so their differences
        // give the photo's width and height.
        PointF fit = new PointF(Math.abs(vertices.get(5) - vertices.get(0)),
                Math.abs(vertices.get(6) - vertices.get(1)));
        // The 4:3 photo fills the camera's width at depth 5, and its height is three quarters of
        // that width.
        assertEquals(camera.getWidthAt(5f), fit.x, 1e-4);
        assertEquals(camera.getWidthAt(5f) * 3 / 4, fit.y, 1e-4);

        for (int state : new int[] {StateSwitcher.STATE_HOMESCREEN, StateSwitcher.STATE_UNLOCKING}) {
            host.renderer.setState(state);
            GPU.draws.clear();
            host.run(50);
            assertTrue(GPU.draws.contains(GPU.RIBBON));
        }
    }

    @Test
    public void framesComeAtMost30ASecondAndStopWithTheStateSaved() {
        Host host = new Host();
        host.run(100);
        host.renderer.accelerate(2000);
        int frames = host.run(1000);
        // accelerate keeps frames coming for the whole second; at most 30 a second, plus one for
        // the 10 ms steps, and at least 20.
        assertTrue(frames + " frames", frames >= 20 && frames <= 31);

        host.run(20000);
        assertEquals(0, host.run(1000));
        ProceduralCurveRenderer curves = curves(host);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        // Once motion stops, the left sum must already be in default preferences, stored as a
        // float, along with a colour time.
        assertEquals((float) curves.getLeftSum(), prefs.getFloat(PreferenceHolderImpl.CURVE_L_SUM, 0), 0);
        long colorTime = prefs.getLong(PreferenceHolderImpl.COLOR_TIME, 0);
        assertTrue(colorTime > 0);

        host.destroy();
        // The next Host must restore both sums within 1e-3, and the colour time exactly, within
        // its first 20 ms.
        Host next = new Host();
        next.run(20);
        assertEquals(curves.getLeftSum(), curves(next).getLeftSum(), 1e-3);
        assertEquals(curves.getRightSum(), curves(next).getRightSum(), 1e-3);
        assertEquals(colorTime, colorHandler(next).getProgressInMillis());
    }
}
