/*
 * Shows a photo as a textured quad on the plane z = -planeZ, scaled and centred inside the visible
 * area at that depth. getBufferData first builds a full-screen quad of five-float vertices and
 * records the screen size at the plane. setPhoto stores the bitmap and, once per-instance
 * properties exist, overwrites the quad's x/y with the fitted rectangle and hands the bitmap to
 * the material's texture. init and reshape both call setPhoto again with the stored bitmap, so a
 * photo set early or a resized screen is applied later.
 */
package com.velnenor.experienceflow.renderer.mesh;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.camera.Camera;
import com.velnenor.experienceflow.gles.mesh.Mesh;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;
import com.velnenor.experienceflow.util.MathUtil;

import java.nio.FloatBuffer;

/**
 * A mesh for resized photos.
 */
public class PhotoMesh extends Mesh {

    private Camera mCamera;
    /**
     * Kept so that init and reshape can apply the photo again.
     */
    private Bitmap mPhotoBitmap;

    /**
     * Screen size at the plane, set by getBufferData and reshape; until then both are 0.
     */
    private float mScreenWidth;
    private float mScreenHeight;

    private PerInstanceProperties mPerInstanceProperties;
    private float planeZ = 5f;

    /**
     * Constructor of PhotoMesh.
     * @param camera The camera to be used for the mesh.
     */
    public PhotoMesh(Camera camera) {
        setCamera(camera);

        mDirty = true;
    }

    @Override
    protected void init() {
        super.init();
        // Applies a photo that setPhoto could only store because properties did not exist yet; a
        // null bitmap is ignored.
        setPhoto(mPhotoBitmap);
    }

    @Override
    protected float[] getBufferData() {
        float distanceFromCamera = planeZ + mCamera.getZ();
        float l = getCamera().getLeftAt(distanceFromCamera);
        float r = getCamera().getRightAt(distanceFromCamera);
        float b = getCamera().getBottomAt(distanceFromCamera);
        float t = getCamera().getTopAt(distanceFromCamera);

        // Screen size at the plane, used by setPhoto to fit the photo.
        mScreenWidth = getCamera().getWidthAt(distanceFromCamera);
        mScreenHeight = getCamera().getHeightAt(distanceFromCamera);

        // The same corner order and uv mapping as the background quad, so buffer indices 0/1, 5/6,
        // ... address vertex x/y.
        float[] verticesData = {
                l, b, -planeZ, 0, 1, //bl
                r, t, -planeZ, 1, 0, //tr
                l, t, -planeZ, 0, 0, //tl

                l, b, -planeZ, 0, 1, //bl
                r, b, -planeZ, 1, 1, //br
                r, t, -planeZ, 1, 0, //tr
        };

        mPerInstanceProperties = getPerInstanceProperties();
        mPerInstanceProperties.positionOffset = 0;
        mPerInstanceProperties.positionDataSize = 3;
        mPerInstanceProperties.uvOffset = 3;
        mPerInstanceProperties.uvDataSize = 2;
        mPerInstanceProperties.strideBytes = (mPerInstanceProperties.positionDataSize
                + mPerInstanceProperties.uvDataSize) * 4;
        mPerInstanceProperties.drawMode = GLES20.GL_TRIANGLES;
        mPerInstanceProperties.first = 0;
        mPerInstanceProperties.count = verticesData.length
                / (mPerInstanceProperties.positionDataSize
                + mPerInstanceProperties.uvDataSize);

        Matrix.setIdentityM(mPerInstanceProperties.modelMatrix, 0);

        // Fully opaque.
        mPerInstanceProperties.fade = 1.0f;

        return verticesData;
    }

    /**
     * getCamera returns the camera currently in use.
     * @return The current camera.
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Sets the camera to be used for viewing the mesh.
     * @param camera The camera to use.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * Sets the photo and fits the mesh to it.
     * @param photoBitmap The photo being used.
     */
    public void setPhoto(Bitmap photoBitmap) {
        // A null bitmap is ignored, so the previous photo stays.
        if (photoBitmap != null) {
            mPhotoBitmap = photoBitmap;

            // Before getBufferData has run the bitmap is only stored.
            if (mPerInstanceProperties != null) {
                // The fitted size is centred: with a screen width of 4, a left edge of -2 and a
                // fitted width of 3, l = -2 + 0.5 = -1.5 and r = 1.5.
                PointF dim = MathUtil.scaleToMatch(mPhotoBitmap.getWidth(),
                        mPhotoBitmap.getHeight(), mScreenWidth,
                        mScreenHeight);
                float distanceFromCamera = planeZ + mCamera.getZ();
                float l = mCamera.getLeftAt(distanceFromCamera)
                        + (mScreenWidth - dim.x) * 0.5f;
                float b = mCamera.getBottomAt(distanceFromCamera)
                        + (mScreenHeight - dim.y) * 0.5f;
                float r = l + dim.x;
                float t = b + dim.y;
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(0, l);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(1, b);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(5, r);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(6, t);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(10, l);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(11, t);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(15, l);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(16, b);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(20, r);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(21, b);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(25, r);
                ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(26, t);
                // The texture is replaced only when the geometry has also been refitted.
                getMaterial().getTexture().setBitmap(mPhotoBitmap);
            }
        }
    }

    @Override
    public void reshape(int width, int height) {
        // Screen size is re-read at the same plane depth, then the stored photo is refitted to it.
        if (mPerInstanceProperties != null) {
            mScreenWidth = getCamera().getWidthAt(planeZ + mCamera.getZ());
            mScreenHeight = getCamera().getHeightAt(planeZ + mCamera.getZ());
            setPhoto(mPhotoBitmap);
        }
    }
}
