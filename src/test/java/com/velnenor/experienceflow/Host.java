/*
 * Builds a complete wallpaper run under Robolectric and drives it from the test's side. The
 * constructor first clears GPU's recorded state and makes background tasks run inline. It then
 * registers PhotoProvider, creates the service and engine, and fakes the system's attach. Finally
 * it feeds the engine the surface create, surface change and visibility calls in the order Android
 * would. GLPlayer.current is read straight after onCreate, so gl and renderer belong to the engine
 * just created. After that, run advances the main looper and the GL thread together, while state,
 * command and touch inject what a launcher or lockscreen would send.
 */
package com.velnenor.experienceflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;
import com.velnenor.experienceflow.renderer.ExperienceFlowStatesRenderer;
import com.velnenor.experienceflow.wallpaper.ExperienceFlowService;
import com.velnenor.experienceflow.wallpaper.LockscreenApiConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Does Android's part for the wallpaper under Robolectric: creates the service and its engine,
 * attaches the engine, gives it a surface, makes it visible, and plays the GL thread as time
 * passes on the main looper.
 */
public class Host {
    /**
     * The surface size given to onSurfaceChanged; touch also uses HEIGHT / 2f = 960 as every
     * event's y, and tests scale by WIDTH.
     */
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    public final WallpaperService service;
    public final WallpaperService.Engine engine;
    public final GLPlayer gl;
    public final ExperienceFlowStatesRenderer renderer;

    public Host() {
        this(false);
    }

    /**
     * preview is handed to attach, so the engine reports itself as a preview; ServiceTest relies
     * on this to check that a preview pushes no screen view.
     */
    public Host(boolean preview) {
        // GPU's lists are static and shared by every Host, so they are cleared here so that one
        // Host's draws and undeclared names do not leak into the next.
        GPU.draws.clear();
        GPU.undeclared.clear();
        // Background tasks run at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before the service exists, so any query the service makes while starting
        // reaches PhotoProvider.
        Robolectric.setupContentProvider(PhotoProvider.class, PhotoProvider.AUTHORITY);
        service = Robolectric.buildService(ExperienceFlowService.class).create().get();
        engine = service.onCreateEngine();
        // attach must come before onCreate, because it sets the wrapper the engine reads to learn
        // whether it is a preview.
        attach(preview);
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        engine.onCreate(holder);
        gl = GLPlayer.current;
        renderer = (ExperienceFlowStatesRenderer) gl.renderer;
        // For both create and change, the engine's own hook runs first and then every callback
        // registered on the holder, which is how a view inside the engine hears of the surface.
        engine.onSurfaceCreated(holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        }
        // Visibility comes last, once the surface has its size.
        engine.onVisibilityChanged(true);
    }

    /**
     * The system's attach, of which the engine reads only whether it is a preview.
     */
    private void attach(boolean preview) {
        // sun.misc.Unsafe.allocateInstance makes the nested IWallpaperEngineWrapper without
        // running any constructor, so none of its fields are set except mIsPreview, which is
        // filled in before the wrapper is placed in the engine's mIWallpaperEngine.
        try {
            Class<?> wrapperClass = Class.forName(
                    WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, wrapperClass);
            ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
            ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets ms pass, playing the GL thread every 10 ms.
     *
     * @return the frames drawn.
     */
    public int run(long ms) {
        // Time moves in 10 ms steps, and the GL thread is played once per step, so run(100) gives
        // ten chances to draw. A duration that is not a multiple of 10 is rounded up: run(15)
        // idles 20 ms. A duration of 0 or less idles nothing and returns 0.
        int frames = 0;
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // A step counts as a frame only when play reports a draw.
            if (gl.play()) {
                frames++;
            }
        }
        return frames;
    }

    public void state(String state) {
        Intent intent = new Intent(
                LockscreenApiConstants.INTENT_ACTION_LOCKSCREEN_WALLPAPER_STATE_CHANGED);
        // A null state sends the intent with no extra at all, which ServiceTest uses to check that
        // such a broadcast changes nothing.
        if (state != null) {
            intent.putExtra(LockscreenApiConstants.INTENT_EXTRA_LOCKSCREEN_WALLPAPER_STATE, state);
        }
        service.sendBroadcast(intent);
        // One 10 ms step lets the looper deliver the broadcast and the GL thread react to it.
        run(10);
    }

    public void command(String action, int x, int y) {
        // The z, extras and resultRequested arguments are fixed at 0, null and false.
        engine.onCommand(action, x, y, 0, null, false);
    }

    public void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is mid-screen and meta state is 0, so only
        // action and x differ between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, HEIGHT / 2f, 0);
        engine.onTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once onTouchEvent is done, so the engine
        // must not keep it.
        event.recycle();
    }

    /**
     * Puts a picture of w x h at the provider and tells its observers.
     */
    public static void servePicture(int w, int h) throws Exception {
        // Static so it can run with no Host at all, as ServiceTest does to prepare a picture
        // before the next start. The bitmap is one solid colour of w x h pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        // The same file name is used every time, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lockscreen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoProvider.picture = file;
        // notifyChange on WALLPAPER_URI is what tells the service's observer that a new photo is
        // waiting.
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(PhotoProvider.WALLPAPER_URI, null);
    }

    public void destroy() {
        // Only the engine is destroyed; the service, PhotoProvider.picture and GPU's lists stay as
        // they are.
        engine.onDestroy();
    }
}
