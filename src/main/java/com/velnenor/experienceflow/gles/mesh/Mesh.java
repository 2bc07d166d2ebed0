/*
 * Base class for meshes: a subclass supplies raw vertex floats through getBufferData, and update
 * copies them into the vertex buffer of the mesh's PerInstanceProperties, rebuilding only while
 * mDirty is set. draw issues a non-indexed glDrawArrays using the draw mode, first vertex and
 * count held in those same properties, which init does not set.
 */
package com.velnenor.experienceflow.gles.mesh;

import android.opengl.GLES20;

import com.velnenor.experienceflow.gles.material.Material;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;
import com.velnenor.experienceflow.util.BufferUtil;

/**
 * Abstract class for all meshes.
 *
 */
public abstract class Mesh {
    /**
     * Starts true so the first update builds the buffer; a subclass sets it again to force a
     * rebuild.
     */
    protected  boolean mDirty = true;
    protected boolean mHalfFloat = false;

    protected abstract float[] getBufferData();
    public abstract void reshape(int width, int height);

    private PerInstanceProperties mPerInstanceProperties =  new PerInstanceProperties();
    private Material mMaterial;

    protected void init() {
        float[] bufferData = getBufferData();
        if (mHalfFloat) {
        mPerInstanceProperties.vertexBuffer = BufferUtil.createShortBuffer(bufferData);
        } else {
        mPerInstanceProperties.vertexBuffer = BufferUtil.createFloatBuffer(bufferData);
        }
    }

    /**
     * updateTime is ignored here, and the flag is cleared only after init returns.
     */
    public void update(long updateTime) {
        if (mDirty) {
            init();
            mDirty = false;
        }
    }

    public void draw() {
        GLES20.glDrawArrays(mPerInstanceProperties.drawMode, mPerInstanceProperties.first, mPerInstanceProperties.count);
    }

    public PerInstanceProperties getPerInstanceProperties() {
        return mPerInstanceProperties;
    }

    public void setMaterial(Material mtrl) {
        mMaterial = mtrl;
    }

    public Material getMaterial() {
        return mMaterial;
    }
}
