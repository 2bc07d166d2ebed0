/*
 * Material bundles a shader, an optional texture and fixed-function GL state for drawing. The
 * per-frame bind only forwards frame data to the shader. The per-instance bind sets culling, depth
 * testing and blending, each either enabled with its stored parameter or explicitly disabled, so
 * no state lingers from the previous draw. It then fills in the texture, if there is one, and
 * binds the shader.
 */
package com.velnenor.experienceflow.gles.material;

import android.opengl.GLES20;

import com.velnenor.experienceflow.renderer.PerFrameProperties;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;

public class Material{
    private Shader mShader;
    private Texture mTexture;
    private boolean mEnableDepthTest;
    private boolean mEnableBlend;
    private boolean mEnableCullFace;
    /**
     * These three stay 0 until their setters are called, and they only reach GL while the matching
     * flag is enabled.
     */
    private int mDepthFunc;
    private int mSFactor;
    private int mDFactor;
    private int mFrontFace = GLES20.GL_CCW;

    public Material(Shader shader, Texture texture){
        mShader = shader;
        mTexture = texture;
    }

    public Material(Shader shader){
        this(shader, null);
    }

    public void bind(PerFrameProperties fp){
        mShader.bind(fp);
    }

    public void bind(PerInstanceProperties ip){
        if(mEnableCullFace) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glFrontFace(mFrontFace);
        }else{
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }

        if(mEnableDepthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(mDepthFunc);
        }else{
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }

        if(mEnableBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(mSFactor, mDFactor);
        }else{
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // The texture bind writes its handle into ip before the shader gets ip.
        if(mTexture != null){
            mTexture.bind(ip);
        }

        mShader.bind(ip);
    }

    public void enableCullFace(boolean enabled){
        mEnableCullFace = enabled;
    }

    public void setFrontFace(int mode){
        mFrontFace = mode;
    }



    public void enableDepthTest(boolean enabled){
        mEnableDepthTest = enabled;
    }

    public void setDepthFunction(int func){
        mDepthFunc = func;
    }



    public void enableBlend(boolean enabled){
        mEnableBlend = enabled;
    }

    public void setBlendFunction(int sfactor, int dfactor){
        mSFactor = sfactor;
        mDFactor = dfactor;
    }

    public Texture getTexture(){
        return mTexture;
    }
}
