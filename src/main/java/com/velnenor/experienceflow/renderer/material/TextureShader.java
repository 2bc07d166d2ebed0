package com.velnenor.experienceflow.renderer.material;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.material.Shader;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;

/**
 * The texture shader class is responsible for all matters related to rendering textures
 * using the GLES framework.
 *
 */
public class TextureShader extends Shader {

    private int mMVPMatrixHandle;

    private int mPositionHandle;

    private int mUVHandle;

    private int mTextureHandle;

    private float[] mMVPMatrix = new float[16];
    private float[] mMVMatrix = new float[16];

    /**
     * The constructor for the TextureShader class.
     */
    public TextureShader() {
        super("assets/shader/texture.opt.vert", "assets/shader/texture.opt.frag");
    }

    @Override
    protected void bindHandles() {
        // These names must match the texture shader sources. A missing or unused uniform yields
        // -1, and GL then ignores uploads to it.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "u_MVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(getProgram(), "a_Position");
        mUVHandle = GLES20.glGetAttribLocation(getProgram(), "a_TexCoordinate");
        mTextureHandle = GLES20.glGetUniformLocation(getProgram(), "u_Texture");
    }

    @Override
    public void bind(PerInstanceProperties perInstanceProperties) {

        // vertex buffer
        perInstanceProperties.vertexBuffer.position(perInstanceProperties.positionOffset);
        // The pointer is taken from the buffer's current position, so the position is set to each
        // offset first. Offsets count elements and the stride counts bytes.
        GLES20.glVertexAttribPointer(mPositionHandle, perInstanceProperties.positionDataSize, GLES20.GL_FLOAT, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.uvOffset);
        GLES20.glVertexAttribPointer(mUVHandle, perInstanceProperties.uvDataSize, GLES20.GL_FLOAT, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mUVHandle);

        // texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture goes to unit 0, which is the unit index sent for u_Texture below.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, perInstanceProperties.texture_0);

        // model view projection matrix buffer
        Matrix.multiplyMM(mMVMatrix, 0, mPerFrameProperties.viewMatrix, 0, perInstanceProperties.modelMatrix, 0);
        // The result is projection × (view × model), built in the reused mMVMatrix and mMVPMatrix
        // arrays so that no array is allocated per bind.
        Matrix.multiplyMM(mMVPMatrix, 0, mPerFrameProperties.projMatrix, 0, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniform1i(mTextureHandle, 0);
    }

    /**
     * Return a handle to the Position parameter.
     *
     * @return the handle to Position.
     */
    public int getPositionHandle() {
        return mPositionHandle;
    }

    /**
     * Return a handle to the UV parameter.
     *
     * @return the handle to UV.
     */
    public int getUVHandle() {
        return mUVHandle;
    }

    /**
     * Returns the handle to the Model View Projection Matrix.
     *
     * @return the handle to Model View Projection matrix.
     */
    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }
}
