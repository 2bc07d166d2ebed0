/*
 * Holds a float uniform of one to four components for a RenderNode: configure looks up the uniform
 * location by name through the node, and prepare uploads the stored values with the node setter
 * that matches the count. The set overloads only store values, so a change reaches GL on the
 * node's next draw.
 */
package com.velnenor.experienceflow.gles.nodes;

import com.velnenor.experienceflow.gles.geom.Color;

public class FloatData implements RenderPrepareStep {
    private int mLocation;
    private int mCount = 0;
    private String mName;

    private float mX,mY,mZ,mW;

    public FloatData(String name, int count) {
        mName = name;
        mCount = count;
    }

    public FloatData set(float x, float y, float z, float w) {
        assert(mCount == 4);
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        this.mW = w;
        return this;
    }

    /**
     * Fills only as many components as mCount uses, in r, g, b, a order; with a count of 3, alpha
     * is dropped.
     */
    public FloatData set(Color col) {
        if (mCount >= 4) {
            this.mW = col.a;
        }
        if (mCount >= 3) {
            this.mZ = col.b;
        }
        if (mCount >= 2) {
            this.mY = col.g;
        }
        this.mX = col.r;
        return this;
    }

    public FloatData set(float x, float y, float z) {
        assert(mCount == 3);
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        return this;
    }

    public FloatData set(float x, float y) {
        assert(mCount == 2);
        this.mX = x;
        this.mY = y;
        return this;
    }

    public FloatData set(float x) {
        assert(mCount == 1);
        this.mX = x;
        return this;
    }

    @Override
    public void configure(RenderNode render) {
        mLocation = render.getLoc(mName);
    }

    @Override
    public boolean prepare(RenderNode render) {
        // A missing location skips the upload but returns true, so the node's later steps still
        // run.
        if (mLocation == -1) return true;
        switch(mCount) {
            case 1: render.setFloat(mLocation, mX); break;
            case 2: render.setFloat2(mLocation, mX, mY); break;
            case 3: render.setFloat3(mLocation, mX, mY, mZ); break;
            case 4: render.setFloat4(mLocation, mX, mY, mZ, mW); break;
        }
        return true;
    }
}
