/*
 * Draws indexed geometry from named vertex attributes. Each VertexData uploads its vertex floats
 * and 16-bit indices into two GL buffer objects the first time it is configured, then drops the
 * client-side buffers. configure(shader) resolves each attribute location in the given program.
 * draw binds every attribute's buffers, records itself in the node's cache, issues one
 * glDrawElements and unbinds both buffer targets.
 */
package com.velnenor.experienceflow.gles.nodes;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class StaticRenderStep implements RenderStep {
    private static class VertexAttribute {
        protected VertexData mData;
        protected String mAttrName;
        protected int mAttrHandle;

        public VertexAttribute(String name, VertexData data) {
            mAttrName = name;
            mData = data;
        }

        public void configure(int shader) {
            mAttrHandle = GLES20.glGetAttribLocation(shader, mAttrName);
            mData.configure();
        }

        public void prepare() {
            mData.prepare(mAttrHandle);
        }

        public void restore() {
            mData.restore();
        }
    }

    public static class VertexData {
        protected FloatBuffer mVertexBuffer;
        protected int mVertexBufferHandle;
        protected int mIndexBufferHandle;
        protected ShortBuffer mIndexBuffer;
        protected int mElemsPerVert;
        /**
         * Set on the first configure, so a VertexData shared by several attributes or steps is
         * uploaded only once.
         */
        protected boolean mConfigured;

        public VertexData(FloatBuffer vertexBuffer, ShortBuffer indexBuffer,
                          int elemsPerVert) {
            mVertexBuffer = vertexBuffer;
            mIndexBuffer = indexBuffer;
            mElemsPerVert = elemsPerVert;
        }

        public void configure() {
            if (!mConfigured) {
                mConfigured = true;
                int [] buffers = new int[2];
                GLES20.glGenBuffers (buffers.length, buffers, 0);
                mVertexBufferHandle = buffers[0];
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferHandle);
                // The byte size is the element count times 4, so 12 floats give 48 bytes.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * Float.SIZE / Byte.SIZE, mVertexBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                // Dropped after upload; from here on only the GL buffer handles are used.
                mVertexBuffer = null;
                mIndexBufferHandle = buffers[1];
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferHandle);
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer.capacity() * Short.SIZE / Byte.SIZE, mIndexBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                mIndexBuffer = null;
            }
        }

        public void prepare(int attrHandle) {
            GLES20.glEnableVertexAttribArray(attrHandle);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferHandle);
            // Vertices are tightly packed: with 3 elements per vertex the stride is 3 * 32 / 8 =
            // 12 bytes, starting at offset 0.
            GLES20.glVertexAttribPointer(
                    attrHandle,
                    mElemsPerVert,
                    GLES20.GL_FLOAT,
                    false, mElemsPerVert * Float.SIZE / Byte.SIZE, 0);
            // Left bound for the draw call; with several attributes, the element buffer of the
            // last one prepared is the one glDrawElements reads.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferHandle);
        }

        public void restore() {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    public static VertexData createVertexData(FloatBuffer v,
                                              ShortBuffer i,
                                              int elemsPerVert) {
        return new VertexData(v, i, elemsPerVert);
    }


    /**
     * Default primitive; setDrawType changes it.
     */
    private int mDrawType = GLES20.GL_TRIANGLE_STRIP;
    private ArrayList<VertexAttribute> mVertexAttributes = new ArrayList<>();
    private int mIndexCount;

    public StaticRenderStep addAttribute(String name, VertexData data) {
        mVertexAttributes.add(new VertexAttribute(name, data));
        // Reads the index count before configure nulls the index buffer, so the VertexData must
        // not have been configured yet; the last attribute added sets the count.
        mIndexCount = data.mIndexBuffer.capacity();
        return this;
    }

    @Override
    public void draw(RenderNode node) {
        int numDatas = mVertexAttributes.size();
        int i;
        for (i=0; i < numDatas; ++i) {
            mVertexAttributes.get(i).prepare();
        }

        node.getRenderNodeCache().setRenderStep(this);
        // With no attributes nothing is bound, so the draw call is skipped.
        if (mVertexAttributes.size() > 0) {
            // Offset 0 reads indices from the start of the bound element buffer.
            GLES20.glDrawElements(mDrawType, mIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        }

        for (i=0; i < numDatas; ++i) {
            mVertexAttributes.get(i).restore();
        }
    }

    @Override
    public void configure(int shader) {
        for (VertexAttribute d : mVertexAttributes) {
            d.configure(shader);
        }
    }

    public StaticRenderStep setDrawType(int drawType) {
        mDrawType = drawType;
        return this;
    }
}
