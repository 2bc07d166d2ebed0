/*
 * Integer counterpart of the float uniform holder: values stored by the set overloads are uploaded
 * at each node draw through setInt to setInt4, chosen by the component count given at
 * construction.
 */
package com.velnenor.experienceflow.gles.nodes;

public class IntData implements RenderPrepareStep {
    private int mLocation;
    private int mCount;
    private String mName;

    private int mX,mY,mZ,mW;

    public IntData(String name, int count) {
        mName = name;
        this.mCount = count;
    }

    public IntData set(int x, int y, int z, int w) {
        // The assert checks the count only when assertions are enabled.
        assert(mCount == 4);
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        this.mW = w;
        return this;
    }
    public IntData set(int x, int y, int z) {
        assert(mCount == 3);
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        return this;
    }
    public IntData set(int x, int y) {
        assert(mCount == 2);
        this.mX = x;
        this.mY = y;
        return this;
    }
    public IntData set(int x) {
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
        // A location of -1 means there is no program or the name is unknown; returning true keeps
        // the node's draw going.
        if (mLocation == -1) return true;
        // Counts outside 1 to 4 upload nothing.
        switch(mCount) {
            case 1: render.setInt(mLocation, mX); break;
            case 2: render.setInt2(mLocation, mX, mY); break;
            case 3: render.setInt3(mLocation, mX, mY, mZ); break;
            case 4: render.setInt4(mLocation, mX, mY, mZ, mW); break;
        }
        return true;
    }
}
