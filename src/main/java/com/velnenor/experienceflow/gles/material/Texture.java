/*
 * Texture uploads its bitmap to GL lazily, on the first bind after the constructor or setBitmap.
 * The upload deletes any earlier handle and makes a new one with linear filtering and
 * clamp-to-edge wrapping. Every bind writes the current handle into ip.texture_0, so bind must run
 * where a GL context is current.
 */
package com.velnenor.experienceflow.gles.material;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.experienceflow.renderer.PerInstanceProperties;

public class Texture{
    private Bitmap mBitmap;
    private boolean mNewBitmap = true;
    private final int[] mTextureHandle = new int[1];

    public Texture(Bitmap bm){
        setBitmap(bm);
    }


    public void setBitmap(Bitmap bm){
        mBitmap = bm;
        mNewBitmap = true;
    }

    private int loadTexture(Bitmap bitmap){
        GLES20.glGenTextures(1, mTextureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mNewBitmap = false;
        return mTextureHandle[0];
    }

    private void unloadTexture(){
        GLES20.glDeleteTextures(1, mTextureHandle, 0);
    }

    public void bind(PerInstanceProperties ip){
        // On the first upload the handle is still 0, and GL ignores a request to delete texture 0.
        if(mNewBitmap){
            unloadTexture();
            loadTexture(mBitmap);
            // The bitmap is dropped after upload, so only a new setBitmap can upload it again.
            mBitmap = null;
        }
        ip.texture_0 = mTextureHandle[0];
    }
}
