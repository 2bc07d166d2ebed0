/*
 * Owns one GL texture used as a sampler uniform by a RenderNode. The constructor generates and
 * binds the texture, so it needs a current GL context. A set overload uploads RGBA byte data,
 * either six cube faces or one 2D image, and builds mipmaps. Each draw, prepare activates the
 * fixed texture unit mSlot, binds the texture there and points the sampler uniform at that unit.
 */
package com.velnenor.experienceflow.gles.nodes;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;

public class TextureData implements RenderPrepareStep {
    private int mLocation;
    /**
     * Fixed texture unit chosen by the caller; two textures on one node need different slots so
     * that one does not bind over the other.
     */
    private int mSlot;
    private int mType;
    private String mName;

    private int mId;

    private int mW, mH;

    public TextureData(String name, int type, int slot) {
        mName = name;
        mType = type;
        mSlot = slot;
        int [] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        mId = id[0];
        GLES20.glBindTexture(type, id[0]);
    }

    /**
     * All faces share one size, w by h, and must be RGBA with one byte per channel.
     */
    public TextureData set(Buffer negx, Buffer negy, Buffer negz,
                           Buffer posx, Buffer posy, Buffer posz, int w, int h) {
        assert(mType == GLES20.GL_TEXTURE_CUBE_MAP);
        mW = w;
        mH = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, negx);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, negy);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, negz);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, posx);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, posy);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, posz);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_CUBE_MAP);
        return this;
    }

    public TextureData set(Buffer tex, int w, int h) {
        assert(mType == GLES20.GL_TEXTURE_2D);
        mW = w;
        mH = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mW, mH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, tex);
        // The mipmap min filter needs the levels built by glGenerateMipmap below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        return this;
    }

    @Override
    public void configure(RenderNode render) {
        mLocation = render.getLoc(mName);
        // Logs the name and the resolved location under the tag Shader.
        Log.d("Shader", mName + " " + mLocation);
    }

    @Override
    public boolean prepare(RenderNode render) {
        // With slot 2 this selects GL_TEXTURE0 + 2, and the sampler is then set to 2 so it reads
        // from that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mSlot);
        GLES20.glBindTexture(mType, mId);
        render.setInt(mLocation, mSlot);
        return true;
    }
}
