/*
 * Drives the GL rendering. onSurfaceCreated builds the camera, the color curves, the curve
 * renderer and the background, particle and photo meshes, and registers them with a lazily created
 * frame-rate controller. onSurfaceChanged resizes them. onDrawFrame advances the color state and
 * draws either the photo or the background plus curves, then the particles on top. Public setters
 * feed touch, swipe, photo and clock input into shared fields and wake the controller with
 * continueFrame. Setup must come before drawing, and a color picker must be set before the first
 * frame, since onDrawFrame reads it without a check.
 */
package com.velnenor.experienceflow.renderer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.velnenor.experienceflow2.R;
import com.velnenor.experienceflow.color.ColorHandler;
import com.velnenor.experienceflow.gles.camera.Camera;
import com.velnenor.experienceflow.gles.material.Material;
import com.velnenor.experienceflow.gles.material.Texture;
import com.velnenor.experienceflow.gles.mesh.Mesh;
import com.velnenor.experienceflow.renderer.material.BackgroundShader;
import com.velnenor.experienceflow.renderer.material.ParticleShader;
import com.velnenor.experienceflow.renderer.material.TextureShader;
import com.velnenor.experienceflow.renderer.mesh.BackgroundMesh;
import com.velnenor.experienceflow.renderer.mesh.ParticleMesh;
import com.velnenor.experienceflow.renderer.mesh.PhotoMesh;
import com.velnenor.experienceflow.util.BitmapUtil;
import com.velnenor.experienceflow.util.Clock;
import com.velnenor.experienceflow.util.Constants;
import com.velnenor.experienceflow.wallpaper.ColorInfo;
import com.velnenor.experienceflow.wallpaper.ColorPicker;
import com.velnenor.experienceflow.wallpaper.SwipeData;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExperienceFlowRenderer implements GLSurfaceView.Renderer {

    protected static final double COLOR_GRANULARITY = 30.0;
    private final Context mContext;
    private final GLSurfaceView mSurfaceView;
    private final PreferenceHolder mPreferenceHolder;
    private final ColorHandler mColorHandler;
    private int mWidth;
    private int mHeight;
    protected boolean mPhotoEnabled;
    private Camera mCamera;
    private Bitmap mPhotoBitmap;
    private ParticleMesh mParticleMesh;
    private ProceduralCurveRenderer mProceduralCurveRenderer;
    private ColorControl mColorControl;
    /**
     * mPhotoIsPending selects the photo branch in onDrawFrame while mPhotoEnabled is set.
     * mSetPhoto stays false until setPhoto has been called, and until then that branch only clears
     * to black.
     */
    private boolean mPhotoIsPending = false;
    private boolean mSetPhoto = false;
    private BackgroundMesh mBGMesh;
    private PhotoMesh mPhotoMesh;
    private Clock mClock;
    /**
     * -1 marks that no clock time has been read yet, so the first frame on a clock uses a delta of
     * 0.
     */
    private long mLastTime = -1;
    private ColorPicker mColorPicker;
    private PerFrameProperties mPerFrameProperties;
    private long mDeltaTime;
    private FramerateControllerBase mFramerateController;

    /**
     * Last particle origin; -1 means there is no previous point, so the next setParticleOrigin
     * applies a zero velocity change.
     */
    float px = -1;
    float py = -1;
    private Capabilities mCapabilities;

    public ExperienceFlowRenderer(Context context, GLSurfaceView surfaceView,
            PreferenceHolder preferenceHolder, ColorHandler colorHandler) {
        mContext = context;
        mSurfaceView = surfaceView;
        mPreferenceHolder = preferenceHolder;
        mColorHandler = colorHandler;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Preferences are loaded first because the color time and the left and right sums read
        // below come from them.
        mPreferenceHolder.load();

        mCamera = new Camera();
        mCamera.setFov(180.0f);
        mCamera.clear();

        // Reads the GL extension string, so it needs the GL context that is current during this
        // callback.
        mCapabilities = getCapabilities();

        mColorHandler.setProgressInMillis(mPreferenceHolder.getColorTime());
        // A surface created again gets a new controller, so only this surface's renderers drive it.
        mFramerateController = null;
        // When rendering stops, the color handler is hidden and the curve sums and color progress
        // are saved, so a later onSurfaceCreated can restore them.
        getFramerateController().addRenderModeListener(new RenderModeListener() {

            @Override
            public void onStopRendering() {
                mColorHandler.setVisible(false);
                mPreferenceHolder.save((float) mProceduralCurveRenderer.getRightSum(),
                        (float) mProceduralCurveRenderer.getLeftSum(),
                        mColorHandler.getProgressInMillis());
            }

            @Override
            public void onStartRendering() {
                mColorHandler.setVisible(true);
            }
        });

        mPerFrameProperties = new PerFrameProperties();
        // The same color-cycle bitmap feeds both the color curves and the background texture.
        Bitmap colorCycleBitmap = BitmapUtil.getUnscaledBitmap(mContext, R.drawable.colors2a);
        Bitmap particleBitmap = BitmapUtil.getUnscaledBitmap(mContext, R.drawable.particle);
        mColorControl = new ColorControl(colorCycleBitmap);

        mProceduralCurveRenderer = new ProceduralCurveRenderer(mContext);
        // The restored sums and the color control are set before the curve renderer's own
        // onSurfaceCreated runs.
        mProceduralCurveRenderer.setLeftSum(mPreferenceHolder.getLeftSum());
        mProceduralCurveRenderer.setRightSum(mPreferenceHolder.getRightSum());
        mProceduralCurveRenderer.setColorControl(mColorControl);
        mProceduralCurveRenderer.onSurfaceCreated();
        getFramerateController().addFramerateProvider(mProceduralCurveRenderer);

        Material backgroundMaterial = new Material(new BackgroundShader(),
                new Texture(colorCycleBitmap));
        mBGMesh = new BackgroundMesh(mCamera, mColorControl);
        mBGMesh.setMaterial(backgroundMaterial);

        mParticleMesh = new ParticleMesh(mCamera, mCapabilities.hasVertexHalfFloat(), mColorControl);
        Material particleMtrl = new Material(new ParticleShader(mCapabilities
                .hasVertexHalfFloat()), new Texture(particleBitmap));
        particleMtrl.enableBlend(true);
        // Source alpha with GL_ONE adds particle color onto whatever is already in the frame.
        particleMtrl.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        mParticleMesh.setMaterial(particleMtrl);
        getFramerateController().addFramerateProvider(mParticleMesh);

        // The photo mesh is built in a local and only published to mPhotoMesh once its material
        // and photo are set. A bitmap passed to setPhoto before the surface existed is handed over
        // here, and the field is then cleared.
        PhotoMesh tmpPhotoMesh = new PhotoMesh(mCamera);
        Material photoMtrl = new Material(new TextureShader(), new Texture(
                BitmapUtil.create(0xff)));
        photoMtrl.enableBlend(false);
        tmpPhotoMesh.setMaterial(photoMtrl);
        tmpPhotoMesh.setPhoto(mPhotoBitmap);
        mPhotoBitmap = null;
        mPhotoMesh = tmpPhotoMesh;

        // Announces by broadcast that the surface is ready.
        mContext.sendBroadcast(new Intent(Constants.INTENT_ACTION_SURFACE_CREATED));

    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        mWidth = width;
        mHeight = height;
        // The camera and every mesh take the new size before the next frame draws.
        mCamera.setup(width, height);

        mProceduralCurveRenderer.onSurfaceChanged(width, height);
        mBGMesh.reshape(width, height);
        mParticleMesh.reshape(width, height);
        mPhotoMesh.reshape(width, height);
        //make sure we have at least one frame showing
        getFramerateController().continueFrame();
        setCapFrameRate(true);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {

        mProceduralCurveRenderer.setEnabled(true);

        // The controller's onFrame supplies the delta used for mesh and curve updates; the clock
        // delta below only drives the color handler.
        mDeltaTime = getFramerateController().onFrame();

        // Without a clock the time stays 0, so the delta is 0 and the color cycle does not
        // advance.
        long current = 0;
        if (mClock != null) {
            current = mClock.getCurrentTime();
        }

        long delta = 0;
        if (mLastTime >= 0) {
            delta = current - mLastTime;
        }
        mLastTime = current;

        // The Xperia entry animates colors over time through the color handler; any other index
        // pins every curve to that fixed palette entry.
        if (mColorPicker.getCurrentColorIndex() == ColorInfo.Xperia.index) {
            mColorHandler.update(delta);
            mColorControl.setProgress(mColorHandler.getColorValue());
        } else {
            mColorControl.setColorByIndex(mColorPicker.getCurrentColorIndex());
        }

        // Only these six scene colors go into the per-frame properties; the meshes that were given
        // the color control can read the others from it.
        mPerFrameProperties.backgroundColour0 = mColorControl.getBackgroundColour0();
        mPerFrameProperties.backgroundColour1 = mColorControl.getBackgroundColour1();
        mPerFrameProperties.backgroundLightColour = mColorControl.getBackgroundLightColour();
        mPerFrameProperties.reflectionColour = mColorControl.getReflectionColour();
        mPerFrameProperties.environmentMapColour = mColorControl.getEnvironmentMapColour();
        mPerFrameProperties.edgeColour = mColorControl.getEdgeColour();

        mCamera.clear();
        mCamera.update(mPerFrameProperties);

        // While a photo is shown, the curves are neither updated nor drawn; until setPhoto has
        // run, the screen is cleared to black instead.
        if (mPhotoEnabled && mPhotoIsPending) {
            if (!mSetPhoto || mPhotoMesh == null) {
                // We must wait for the photo to actually be set.
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                drawMesh(mPhotoMesh);
            }
        } else {
            // Draw the background first.
            drawMesh(mBGMesh);

            mProceduralCurveRenderer.update(mDeltaTime);
            mProceduralCurveRenderer.onDrawFrame();
        }

        // Draw particles last, since they use alpha blending.
        if (mParticleMesh.isActive() || mParticleMesh.isAlive()) {
            drawMesh(mParticleMesh);
        }

    }

    public void setClock(Clock clock) {
        mClock = clock;
        // The next frame starts the count on the new clock.
        mLastTime = -1;
    }

    public void setColorPicker(ColorPicker colorPicker) {
        mColorPicker = colorPicker;
    }

    public void setCapFrameRate(boolean cap) {
        getFramerateController().setCapFrameRate(cap);
    }

    /**
     * Binds the shared per-frame properties, lets the mesh update with the frame delta, then binds
     * its per-instance properties so they reflect that update before drawing.
     */
    private void drawMesh(Mesh mesh) {

        if (mesh == null) {
            return;
        }

        Material mtrl = mesh.getMaterial();
        mtrl.bind(mPerFrameProperties);
        mesh.update(mDeltaTime);
        mtrl.bind(mesh.getPerInstanceProperties());
        mesh.draw();
    }

    public void setFade(float fade) {
        getFramerateController().continueFrame();
    }

    /**
     * Forces a single frame render so the changed pending state gets drawn.
     */
    public void photoIsPending(boolean pendingPhoto) {
        mPhotoIsPending = pendingPhoto;
        getFramerateController().forceSingleFrameRender();
    }

    /**
     * If the photo mesh does not exist yet, the bitmap is kept for onSurfaceCreated; otherwise it
     * goes straight to the mesh and marks the photo as pending. Either way, mSetPhoto lets
     * onDrawFrame stop clearing to black.
     */
    public void setPhoto(Bitmap bitmap) {
        mPhotoBitmap = bitmap;

        if (mPhotoMesh != null && mPhotoBitmap != null) {
            mPhotoMesh.setPhoto(mPhotoBitmap);
            mPhotoIsPending = true;
            mPhotoBitmap = null;
        }

        mSetPhoto = true;

        getFramerateController().continueFrame();
    }

    /**
     * Resetting the last origin makes the next touch start with no velocity kick, and the color
     * cycle drops back to normal speed.
     */
    public void stopParticles() {
        px = -1;
        py = -1;
        if (mProceduralCurveRenderer != null) {
            mProceduralCurveRenderer.stopParticles();
        }
        if (mParticleMesh != null) {
            mParticleMesh.setActive(false);
        }

        mColorHandler.setMultiplier(1f);
        getFramerateController().continueFrame();
    }


    public void triggerUnLockParticles() {
        if (mParticleMesh != null) {
            mParticleMesh.setUnlock(true);
        }

        mColorHandler.setMultiplier(1f);
        getFramerateController().continueFrame();
    }

    /**
     * The velocity change is the movement since the last point, scaled by 100 over the surface
     * height, with y negated. At height 1000, moving from (200,300) to (250,320) adds (5, -2); the
     * first point after a reset adds zero.
     */
    public void setParticleOrigin(float x, float y) {
        if (mParticleMesh != null) {
            mParticleMesh.setOrigin(x, y);
            mParticleMesh.setActive(true);
            mParticleMesh.setUnlock(false);
            mParticleMesh.modifyVelocity(px >= 0.0 ? (x - px) * 100f / mHeight : 0.0f, py >= 0.0 ? (y - py)
                    * -100.0f / mHeight : 0.0f);
            px = x;
            py = y;
        }
        // The curves follow the touch only when no photo is showing.
        if (!mPhotoEnabled || !mPhotoIsPending) {
            if (mProceduralCurveRenderer != null) {
                mProceduralCurveRenderer.setParticleOrigin(x, y);
            }
        }
        // Touching speeds the color cycle by COLOR_CYCLE_MULTIPLIER until a stop, an unlock or a
        // swipe release resets it to 1.
        mColorHandler.setMultiplier(CurveSettings.COLOR_CYCLE_MULTIPLIER);
        getFramerateController().continueFrame();
    }

    public Capabilities getCapabilities() {
        Capabilities c = new Capabilities();
        // glGetString needs a current GL context; the space-separated extension list is split into
        // an array for the capabilities object.
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        StringTokenizer st = new StringTokenizer(extensions);
        int length = st.countTokens();
        String[] extArray = new String[length];
        for (int i = 0; i < length; i++) {
            extArray[i] = st.nextToken();
        }
        c.setExtensions(extArray);
        return c;
    }

    public void poke() {
        if (mProceduralCurveRenderer != null) {
            mProceduralCurveRenderer.poke(1.0);
        }
    }

    /**
     * The curve renderer gets the swipe x and whether the finger is still down; a release resets
     * the color cycle speed, while a held swipe speeds it up.
     */
    public void handleSwipe(SwipeData swipeData) {

        if (mProceduralCurveRenderer != null) {
            mProceduralCurveRenderer.onTouchEvent(swipeData.getX(), !swipeData.getActionUp());
        }

        if (swipeData.getActionUp()) {
            mColorHandler.setMultiplier(1f);
        } else {
            mColorHandler.setMultiplier(CurveSettings.COLOR_CYCLE_MULTIPLIER);
        }
        getFramerateController().continueFrame();
    }

    public void accelerate(float value) {
        // Needs onSurfaceCreated to have created the curve renderer first.
        mProceduralCurveRenderer.accelerate(value);
        getFramerateController().continueFrame();
    }

    /**
     * Created lazily so every listener and provider registered in one onSurfaceCreated goes to
     * one instance.
     */
    public FramerateControllerBase getFramerateController() {
        // After onSurfaceCreated nulls the field, the next call here creates a fresh controller
        // capped at MAX_FPS.
        if (mFramerateController == null) {
            mFramerateController = new DynamicFramerateController(
                    CurveSettings.MAX_FPS, mSurfaceView);
        }
        return mFramerateController;
    }

}
