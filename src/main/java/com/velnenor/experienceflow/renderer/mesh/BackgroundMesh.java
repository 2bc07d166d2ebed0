/*
 * Draws a screen-filling gradient backdrop as a flat quad of two triangles on a plane at z =
 * -planeZ, sized to the camera's visible edges at that depth. getBufferData builds six vertices of
 * five floats each (x, y, z, u, v) and fills in the per-instance layout and draw settings. update
 * copies the three colours taken from ColorControl into the per-instance properties each time it
 * runs, and caches those properties in mPerInstanceProperties. reshape rewrites only the x and y
 * values in the vertex buffer, and it does nothing until update has run at least once.
 */
package com.velnenor.experienceflow.renderer.mesh;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.camera.Camera;
import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.mesh.Mesh;
import com.velnenor.experienceflow.renderer.ColorControl;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;

import java.nio.FloatBuffer;

/**
 * Class describing a faded gradient background.
 */
public class BackgroundMesh extends Mesh {

    private Camera mCamera;
    private PerInstanceProperties mPerInstanceProperties;
    private float mTop;
    private float mLeft;
    private float mRight;
    private float mBottom;

    /**
     * Depth of the quad: vertices sit at z = -planeZ, and the distance passed to the camera edge
     * queries is planeZ plus the camera's z.
     */
    private float planeZ = 5f;

    /**
     * Read once from ColorControl in the constructor and pushed into the per-instance properties
     * on every update.
     */
    private Color mTopLeft, mBottomRight, mBackgroundLight;

    /**
     * Constructor for the BackgroundMesh class.
     * @param camera The camera to be used for the mesh.
     * @param colorControl The colors of the mesh.
     */
    public BackgroundMesh(Camera camera, ColorControl colorControl) {
        setCamera(camera);

        mDirty = true;
        mTopLeft = colorControl.getBackgroundColour0();
        mBottomRight = colorControl.getBackgroundColour1();
        mBackgroundLight = colorControl.getBackgroundLightColour();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float[] getBufferData() {
        // With the camera at z = 0 this is 5, which matches the plane at z = -5, so the quad's
        // edges coincide with the visible frustum at that depth.
        float distanceFromCamera = planeZ + mCamera.getZ();
        mLeft = getCamera().getLeftAt(distanceFromCamera);
        mRight = getCamera().getRightAt(distanceFromCamera);
        mBottom = getCamera().getBottomAt(distanceFromCamera);
        mTop = getCamera().getTopAt(distanceFromCamera);

        // Triangles bl-tr-tl and bl-br-tr; v is 0 at the top and 1 at the bottom, and u runs 0 to
        // 1 from left to right.
        float[] verticesData = {
                mLeft, mBottom, -planeZ, 0, 1,
                mRight, mTop, -planeZ, 1, 0,
                mLeft, mTop, -planeZ, 0, 0,

                mLeft, mBottom, -planeZ, 0, 1,
                mRight, mBottom, -planeZ, 1, 1,
                mRight, mTop, -planeZ, 1, 0
        };

        PerInstanceProperties perInstanceProperties = getPerInstanceProperties();
        perInstanceProperties.positionOffset = 0;
        perInstanceProperties.positionDataSize = 3;
        perInstanceProperties.uvOffset = 3;
        perInstanceProperties.uvDataSize = 2;
        // Five floats per vertex at 4 bytes each gives a 20-byte stride.
        perInstanceProperties.strideBytes = (perInstanceProperties.positionDataSize
                + perInstanceProperties.uvDataSize) * 4;
        perInstanceProperties.drawMode = GLES20.GL_TRIANGLES;
        perInstanceProperties.first = 0;
        // 30 floats / 5 per vertex = 6 vertices.
        perInstanceProperties.count = verticesData.length / (perInstanceProperties.positionDataSize
                + perInstanceProperties.uvDataSize);

        // The vertices are already in final position, so no model transform is applied.
        Matrix.setIdentityM(perInstanceProperties.modelMatrix, 0);

        return verticesData;
    }

    @Override
    public void update(long deltaMS) {
        // Cached here so reshape can tell whether update has run and has properties to write into.
        mPerInstanceProperties = getPerInstanceProperties();
        mPerInstanceProperties.colorTL = mTopLeft;
        mPerInstanceProperties.colorBR = mBottomRight;
        mPerInstanceProperties.backgroundLight = mBackgroundLight;
        super.update(deltaMS);
    }

    /**
     * Returns the camera currently in use.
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

    @Override
    public void reshape(int width, int height) {
        // Before the first update this field is null, so a reshape that early changes nothing.
        if (mPerInstanceProperties != null) {
            float distFromCamera = planeZ + mCamera.getZ();
            // Buffer index is vertex * 5 + component, so the pairs 0/1, 5/6, 10/11, 15/16, 20/21
            // and 25/26 are the x/y of the six vertices in getBufferData's order; z and uv are
            // left as they are.
            float l = mCamera.getLeftAt(distFromCamera);
            float b = mCamera.getBottomAt(distFromCamera);
            float r = mCamera.getRightAt(distFromCamera);
            float t = mCamera.getTopAt(distFromCamera);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(0 , l);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(1 , b);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(5 , r);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(6 , t);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(10, l);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(11, t);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(15, l);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(16, b);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(20, r);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(21, b);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(25, r);
            ((FloatBuffer) mPerInstanceProperties.vertexBuffer).put(26, t);
        }
    }
}
