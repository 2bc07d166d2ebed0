/*
 * Builds a tree of draw nodes, each with an optional GL program, an optional RenderStep and a list
 * of prepare steps that set uniforms. draw walks the tree depth first. A node makes its own
 * program current, or adopts the last program recorded in the shared RenderNodeCache by an earlier
 * node. It then runs its prepare steps in order, draws its step, and finally draws its children.
 * Uniform locations must be looked up outside the prepare phase, and uniform values set only
 * inside it, as the asserts on mPreparing track.
 */
package com.velnenor.experienceflow.gles.nodes;

import android.opengl.GLES20;

import java.util.ArrayList;

public class RenderNode {
    private final ArrayList<RenderPrepareStep> mPrepare = new ArrayList<>();
    private final ArrayList<RenderNode> mChildren = new ArrayList<>();
    /**
     * A value of zero or less means the node has no program of its own yet.
     */
    private int mProgram = -1;
    private boolean mPreparing = false;
    /**
     * Texture units handed out by nextTexSlot, counted from zero at each draw.
     */
    private int mTexSlot = 0;
    public final RenderStep mRenderStep;
    private RenderNodeCache mRenderNodeCache;

    /**
     * Shared by the nodes of one tree to pass the current program on to nodes without one;
     * preRender clears both values.
     */
    public static class RenderNodeCache {
        private int mProgram = -1;
        private Object mRenderStep = null;

        public void preRender() {
            setProgram(-1);
            setRenderStep(null);
        }

        public int getProgram() {
            return mProgram;
        }

        public void setProgram(int program) {
            mProgram = program;
        }

        public Object getRenderStep() {
            return mRenderStep;
        }

        public void setRenderStep(Object renderStep) {
            mRenderStep = renderStep;
        }
    }

    /**
     * A positive program is made current and the step is configured at once; otherwise
     * configuration waits until draw adopts a program from the cache.
     */
    public RenderNode(int program, RenderStep step, RenderNodeCache renderNodeCache) {
        mRenderStep = step;
        mProgram = program;
        mRenderNodeCache = renderNodeCache;
        if (mProgram > 0) {
            GLES20.glUseProgram(mProgram);
        }
        if (step != null && mProgram > 0) {
            step.configure(mProgram);
        }
    }

    public RenderNode(int program, RenderNodeCache renderNodeCache) {
        this(program, null, renderNodeCache);
    }

    public RenderNode(RenderStep step, RenderNodeCache renderNodeCache) {
        this(-1, step, renderNodeCache);
    }

    public RenderNode(RenderNodeCache renderNodeCache) {
        this(-1, renderNodeCache);
    }

    public int nextTexSlot() {
        assert(mPreparing);
        return mTexSlot++;
    }

    private void draw() {
        mTexSlot = 0;
        if (mProgram > 0) {
            GLES20.glUseProgram(mProgram);
            mRenderNodeCache.setProgram(mProgram);
        } else if (mProgram <= 0 && mRenderNodeCache.getProgram() > 0) {
            mProgram = mRenderNodeCache.getProgram();
            if (mRenderStep != null) {
                mRenderStep.configure(mProgram);
            }
            for (RenderPrepareStep rpp : mPrepare) {
                rpp.configure(this);
            }
        }

        mPreparing = true;
        int numPrepareSteps = mPrepare.size();
        int i;
        for (i=0; i< numPrepareSteps; ++i) {
            // A step returning false ends this node's draw, skipping its render step and all its
            // children.
            if (!mPrepare.get(i).prepare(this)) {
                return;
            }
        }
        mPreparing = false;

        if (mRenderStep != null && mProgram > 0) {
            mRenderStep.draw(this);
        }

        int numChildren = mChildren.size();
        for (i=0; i< numChildren; ++i) {
            mChildren.get(i).draw();
        }
    }

    public int getProgram() {
        return mProgram;
    }

    public void addChild(RenderNode node) {
        mChildren.add(node);
    }

    /**
     * Steps added before a program is known are configured when draw adopts one.
     */
    public void addPreparePass(RenderPrepareStep node) {
        if (mProgram > 0) {
            node.configure(this);
        }
        mPrepare.add(node);
    }

    // Internal query functions for passes
    public int getLoc(String name) {
        // Returns -1 when no program is set, which FloatData and IntData treat as a skip.
        assert(!mPreparing);
        return mProgram <= 0 ? -1 : GLES20.glGetUniformLocation(mProgram, name);
    }

    public void setInt(int loc, int x) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform1i(loc, x);
        }
    }

    public void setInt2(int loc, int x, int y) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform2i(loc, x, y);
        }
    }

    public void setInt3(int loc, int x, int y, int z) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform3i(loc, x, y, z);
        }
    }

    public void setInt4(int loc, int x, int y, int z, int w) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform4i(loc, x, y, z, w);
        }
    }

    public void setFloat(int loc, float x) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform1f(loc, x);
        }
    }

    public void setFloat2(int loc, float x, float y) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform2f(loc, x, y);
        }
    }

    public void setFloat3(int loc, float x, float y, float z) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform3f(loc, x, y, z);
        }
    }

    public void setFloat4(int loc, float x, float y, float z, float w) {
        assert(mPreparing);
        if (mProgram > 0) {
            GLES20.glUniform4f(loc, x, y, z, w);
        }
    }

    public static void draw(RenderNode rootNode) {
        if (rootNode != null) {
            rootNode.draw();
        }
    }

    public RenderNodeCache getRenderNodeCache() {
        return mRenderNodeCache;
    }
}
