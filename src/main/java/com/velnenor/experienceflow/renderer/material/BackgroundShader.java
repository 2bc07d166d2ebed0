/*
 * Draws a background quad through a GLES 2.0 program built from the background shader assets.
 * bindHandles looks up the uniform and attribute locations. Each bind(PerInstanceProperties) then
 * points the position and UV attributes into the instance's interleaved vertex buffer and binds
 * its texture to unit 0. It also uploads projection × view × model, two corner colors, a light
 * color and the screen size. View, projection and screen size are read from the inherited
 * mPerFrameProperties, so that field must hold the current frame's values first.
 */
package com.velnenor.experienceflow.renderer.material;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.material.Shader;
import com.velnenor.experienceflow.renderer.PerFrameProperties;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;

public class BackgroundShader extends Shader {

    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mUVHandle;

    private int mColorTLHandle;
    private int mColorBRHandle;
    private int mBGLightHandle;
    private int mScreenWidthHandle;
    private int mScreenHeightHandle;

    /**
     * Scratch matrices reused on every bind. multiplyMM needs a result array distinct from its
     * inputs, so view × model goes into mMVMatrix first, and projection × that goes into
     * mMVPMatrix.
     */
    private float[] mMVPMatrix = new float[16];
    private float[] mMVMatrix = new float[16];


    public BackgroundShader() {
        super("assets/shader/background.opt.vert", "assets/shader/background.opt.frag");
    }

    @Override
    protected void bindHandles() {
        // Locations exist only for a linked program. A name that is not an active variable there
        // yields -1, and glUniform calls on -1 are ignored, so a missing uniform fails silently.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "u_MVPMatrix");

        mColorTLHandle = GLES20.glGetUniformLocation(getProgram(), "u_ColorTopLeft");
        mColorBRHandle = GLES20.glGetUniformLocation(getProgram(), "u_ColorBottomRight");
        mBGLightHandle = GLES20.glGetUniformLocation(getProgram(), "u_BGLight");
        mScreenWidthHandle = GLES20.glGetUniformLocation(getProgram(), "u_ScreenWidth");
        mScreenHeightHandle = GLES20.glGetUniformLocation(getProgram(), "u_ScreenHeight");


        mPositionHandle = GLES20.glGetAttribLocation(getProgram(), "a_Position");
        mUVHandle = GLES20.glGetAttribLocation(getProgram(), "a_TexCoordinate");
    }

    @Override
    public void bind(PerFrameProperties perFrameProperties) {
        super.bind(perFrameProperties);
    }

    @Override
    public void bind(PerInstanceProperties perInstanceProperties) {
        // vertex buffer
        perInstanceProperties.vertexBuffer.position(perInstanceProperties.positionOffset);
        // The Buffer overload reads from the buffer's current position, so position() is set to
        // the offset first; offsets count buffer elements while stride counts bytes. Interleaved
        // x,y,z,u,v floats give strideBytes 20 and uvOffset 3.
        GLES20.glVertexAttribPointer(mPositionHandle, perInstanceProperties.positionDataSize, GLES20.GL_FLOAT, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.uvOffset);
        GLES20.glVertexAttribPointer(mUVHandle, perInstanceProperties.uvDataSize, GLES20.GL_FLOAT, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mUVHandle);

        // texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // No sampler uniform is set here, so a sampler left at its link-time default of 0 reads
        // this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, perInstanceProperties.texture_0);

        // model view projection matrix buffer
        Matrix.multiplyMM(mMVMatrix, 0, mPerFrameProperties.viewMatrix, 0, perInstanceProperties.modelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mPerFrameProperties.projMatrix, 0, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // other uniforms
        Color tl = perInstanceProperties.colorTL;
        GLES20.glUniform4f(mColorTLHandle, tl.r, tl.g, tl.b, tl.a);

        Color br = perInstanceProperties.colorBR;
        GLES20.glUniform4f(mColorBRHandle, br.r, br.g, br.b, br.a);

        Color bl = perInstanceProperties.backgroundLight;
        GLES20.glUniform4f(mBGLightHandle, bl.r, bl.g, bl.b, bl.a);

        GLES20.glUniform1f(mScreenHeightHandle, mPerFrameProperties.screenHeight);
        GLES20.glUniform1f(mScreenWidthHandle, mPerFrameProperties.screenWidth);


    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    public int getUVHandle() {
        return mUVHandle;
    }

    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }
}
