/*
 * Feeds particle data to a GLES 2.0 program built from the particle shader assets. Every
 * per-particle value, including origin, acceleration, velocity, life span, age, time and color,
 * arrives as a vertex attribute from one interleaved buffer. bindHandles resolves the matrix
 * uniform and seven attribute locations. bind(PerInstanceProperties) binds the instance texture,
 * aims each attribute at its offset using one shared component type, then uploads projection ×
 * view × model, with view and projection taken from the inherited mPerFrameProperties.
 */
package com.velnenor.experienceflow.renderer.material;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.material.Shader;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;

/**
 * The particle shader class is responsible for all matters related to rendering particles
 * using the GLES framework.
 */
public class ParticleShader extends Shader {

    // GL_HALF_FLOAT_OES
    private static final int GL_HALF_FLOAT_OES = 36193;

    private int mMVPMatrixHandle;

    private int mOriginHandle;
    private int mAccelerationHandle;
    private int mVelocityHandle;
    private int mLifeSpanHandle;
    private int mAgeHandle;
    private int mColorHandle;
    private int mTimeHandle;

    /**
     * Scratch arrays for the two-step matrix product, kept as fields so bind allocates nothing;
     * multiplyMM needs a result array distinct from its inputs.
     */
    private float[] mMVPMatrix = new float[16];
    private float[] mMVMatrix = new float[16];
    /**
     * This is the component type shared by every particle attribute, so all of them must be stored
     * in this one format in the vertex buffer. The no-argument constructor keeps GL_FLOAT.
     */
    private int mVertexType = GLES20.GL_FLOAT;

    /**
     * Constructor for the ParticleShader class.
     */
    public ParticleShader() {
        super("assets/shader/particle.opt.vert", "assets/shader/particle.opt.frag");
    }

    public ParticleShader(boolean useHalfFloat) {
        // Runs the asset-loading constructor first, then replaces the default GL_FLOAT. With half
        // floats every attribute is read as 2-byte components, so the buffer's offsets and
        // strideBytes must describe that packed layout. For example, 16 components per particle
        // take 32 bytes instead of 64.
        this();
        mVertexType = useHalfFloat ? GL_HALF_FLOAT_OES : GLES20.GL_FLOAT;
    }

    @Override
    protected void bindHandles() {
        // Time is looked up as a per-vertex attribute, not a uniform, so it must be written into
        // each particle's vertex data like the other fields.
        mTimeHandle = GLES20.glGetAttribLocation(getProgram(), "a_Time");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "u_MVPMatrix");
        mOriginHandle = GLES20.glGetAttribLocation(getProgram(), "a_Origin");
        mAccelerationHandle = GLES20.glGetAttribLocation(getProgram(), "a_Acceleration");
        mVelocityHandle = GLES20.glGetAttribLocation(getProgram(), "a_Velocity");
        mLifeSpanHandle = GLES20.glGetAttribLocation(getProgram(), "a_LifeSpan");
        mAgeHandle = GLES20.glGetAttribLocation(getProgram(), "a_Age");
        mColorHandle = GLES20.glGetAttribLocation(getProgram(), "a_Color");
    }

    @Override
    public void bind(PerInstanceProperties perInstanceProperties) {

        // No glActiveTexture call comes before this, so the texture goes to whichever unit is
        // active at that moment.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, perInstanceProperties.texture_0);

        // Each attribute repeats one pattern. Set the buffer's position to the attribute's offset,
        // since the Buffer overload of glVertexAttribPointer starts reading there. Then pass size,
        // the shared type and the byte stride, and enable the array. Offsets count buffer
        // elements; the stride counts bytes.
        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleOriginOffset);
        GLES20.glVertexAttribPointer(mOriginHandle, perInstanceProperties.particleOriginDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mOriginHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleAccelerationOffset);
        GLES20.glVertexAttribPointer(mAccelerationHandle, perInstanceProperties.particleAccelerationDataSize, mVertexType,
                false, perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mAccelerationHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleVelocityOffset);
        GLES20.glVertexAttribPointer(mVelocityHandle, perInstanceProperties.particleVelocityDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mVelocityHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleLifeOffset);
        GLES20.glVertexAttribPointer(mLifeSpanHandle, perInstanceProperties.particleLifeDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mLifeSpanHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleAgeOffset);
        GLES20.glVertexAttribPointer(mAgeHandle, perInstanceProperties.particleAgeDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mAgeHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleTimeOffset);
        GLES20.glVertexAttribPointer(mTimeHandle, perInstanceProperties.particleTimeDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTimeHandle);

        perInstanceProperties.vertexBuffer.position(perInstanceProperties.particleColorOffset);
        GLES20.glVertexAttribPointer(mColorHandle, perInstanceProperties.particleColorDataSize, mVertexType, false,
                perInstanceProperties.strideBytes, perInstanceProperties.vertexBuffer);
        GLES20.glEnableVertexAttribArray(mColorHandle);


        // model view projection matrix buffer
        Matrix.multiplyMM(mMVMatrix, 0, mPerFrameProperties.viewMatrix, 0, perInstanceProperties.modelMatrix, 0);
        // Projection is applied last: a model-space vertex v ends up as proj × (view × (model ×
        // v)), uploaded column-major without transpose.
        Matrix.multiplyMM(mMVPMatrix, 0, mPerFrameProperties.projMatrix, 0, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
    }

    /**
     * Returns the handle to the Model View Projection Matrix.
     *
     * @return the handle to Model View Projection matrix.
     */
    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }

    public int getAgeHandle() {
        return mAgeHandle;
    }

    public int getLifeSpanHandle() {
        return mLifeSpanHandle;
    }

    public int getTimeHandle() {
        return mTimeHandle;
    }

    public int getAccelerationHandle() {
        return mAccelerationHandle;
    }

    public int getVelocityHandle() {
        return mVelocityHandle;
    }

    public int getOriginHandle() {
        return mOriginHandle;
    }

}
