/*
 * Runs a fixed pool of 1500 point particles, each owning a fixed 15-float slot in a vertex buffer
 * that can hold floats or half floats. setOrigin maps a screen point onto the plane z = -4 and
 * derives mLength from how far the point moved, and modifyVelocity blends in a drift vector that
 * decays on every update. While the mesh is active, each update takes up to 25 particles from the
 * dead list and spreads them along the path from the previous origin to the current one, then
 * takes up to 10 more at random positions. Every live particle advances its time; once it reaches
 * 1 its slot is zeroed and it returns to the dead list. When unlocked, the z acceleration of live
 * particles also grows on each update.
 */
package com.velnenor.experienceflow.renderer.mesh;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.experienceflow.gles.camera.Camera;
import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.gles.geom.Vector3f;
import com.velnenor.experienceflow.gles.mesh.Mesh;
import com.velnenor.experienceflow.renderer.ColorControl;
import com.velnenor.experienceflow.renderer.FramerateProvider;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;
import com.velnenor.experienceflow.util.FastMath;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * A mesh for particles.
 */
public class ParticleMesh extends Mesh implements FramerateProvider {

    /**
     * Also the number of vertex slots: the particle with index i owns floats i*15 to i*15+14.
     */
    private static final int NUMBER_OF_PARTICLES = 1500;
    /**
     * Slot layout: origin 0-2, acceleration 3-5, velocity 6-8, life 9, age 10, time 11, colour
     * 12-14.
     */
    private static final int VERTEX_ARRAY_PARTICLE_SIZE = 15;

    /**
     * Range that Particle.reset clamps the velocity's z component into.
     */
    private static final float PARTICLE_THICKNESS_MIN = 5f;
    private static final float PARTICLE_THICKNESS_MAX = 15f;
    private static final float PARTICLE_Z_ACCELERATION = 10f;

    /**
     * Depth at which screen points are converted to world positions; emitted particles sit at z =
     * -4.
     */
    private static final float RENDER_AT_Z = 4f;
    /**
     * Scales how far reset pushes a new particle from its emit point along its direction.
     */
    private static final float DISTANCE_FROM_ORIGIN = 1.75f;

    /**
     * How many particles each active update tries to emit along the origin path and at random
     * spots; emission stops early when the dead list runs out.
     */
    private static final int NUMBER_OF_EMIT_ORIGIN = 25;
    private static final int NUMBER_OF_EMIT_RANDOM = 10;

    /**
     * Static, so all ParticleMesh instances share it; it is only scratch space while an emission
     * is set up.
     */
    private static final Vector3f sRandomVelocity = new Vector3f(0, 0, 0);

    private final Vector3f mOrigin = new Vector3f();
    private final Vector3f mPrevOrigin = new Vector3f();
    private final Vector3f mRandomOrigin = new Vector3f();
    private final Camera mCamera;

    /**
     * mLastX == -1 marks that there is no previous point yet; mLength is read by Particle.reset
     * when it offsets new particles.
     */
    private float mLastX = -1, mLastY = -1, mLength = 0;
    private Vector3f mTmpVector = new Vector3f();

    private final ArrayList<Particle> mLiveParticles;
    private final ArrayList<Particle> mDeadParticles;
    private final Color mColor;
    private final Vector3f mVelocity = new Vector3f(0, 0, 0);

    /**
     * Read by Particle.update to decide whether the z acceleration grows.
     */
    private boolean mUnLock;
    private boolean mActive;

    /**
     * Constructor for the ParticleMesh class. Initializes particles.
     * @param camera The camera to view the particles.
     * @param useHalfFloats Whether to use half-size floats.
     * @param colorControl The colors of the particles.
     */
    public ParticleMesh(Camera camera, boolean useHalfFloats, ColorControl colorControl) {

        mCamera = camera;

        // Init particles
        mLiveParticles = new ArrayList<>();
        mDeadParticles = new ArrayList<>();
        // Every particle starts on the dead list, and its index fixes its buffer slot for its
        // whole life.
        for (int i = 0; i < NUMBER_OF_PARTICLES; i++) {
            mDeadParticles.add(new Particle(i));
        }

        mHalfFloat = useHalfFloats;
        mColor = colorControl.getReflectionColour();
    }

    /**
     * Sets whether the particles are active.
     * @param active Whether the particles should be active.
     */
    public void setActive(boolean active) {
        // On activation the trail start snaps to the current origin, so the first burst does not
        // stretch back to (0,0,0) or to an old point.
        if (active && !mActive) {
            mPrevOrigin.set(mOrigin);
        }
        mActive = active;
        if (!mActive) {
            mPrevOrigin.set(0, 0, 0);
        }
    }

    /**
     * Checks whether particles are active.
     * @return True if particles are active, false if not.
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Set the unlocked state of the particles.
     * @param unlock Whether the particles should be unlocked.
     */
    public void setUnlock(boolean unlock) {
        mUnLock = unlock;
    }

    /**
     * Sets the origin of the particles.
     * @param screenX The x coordinate of the screen for the origin.
     * @param screenY The y coordinate of the screen for the origin.
     */
    public void setOrigin(float screenX, float screenY) {
        // Screen coordinates become world x/y on the plane RENDER_AT_Z in front of the camera.
        mOrigin.set(mCamera.getXAt(screenX, RENDER_AT_Z),
                mCamera.getYAt(screenY, RENDER_AT_Z),
                -RENDER_AT_Z);

        // The first point has no previous point to compare with, so it gets the lowest value, 0.5
        // after the remap below.
        if (mLastX == -1) {
            mLength = 0;
        } else {
            float diffX = mLastX - screenX;
            float diffY = mLastY - screenY;

            // The squared screen distance moved goes through FastMath.sqr and is capped at
            // 500*500; the next line turns that into 1 minus its fraction of the cap, so a result
            // of 0 gives 1 and a result of 250000 or more gives 0.
            mLength = Math.min(FastMath.sqr(diffX * diffX + diffY * diffY), 500 * 500);

            mLength = 1 - mLength / (500 * 500);
        }

        // Maps [0, 1] into [0.5, 1], for example 0 becomes 0.5 and 1 stays 1.
        mLength = mLength * 0.5f + 0.5f;

        mLastX = screenX;
        mLastY = screenY;
    }

    @Override
    protected float[] getBufferData() {

        // 1500 * 15 = 22500 floats. Only particles on the dead list are written, so slots of
        // particles that are live at rebuild time stay zero.
        float[] verticesData = new float[NUMBER_OF_PARTICLES * VERTEX_ARRAY_PARTICLE_SIZE];

        // Place all particles at origin
        int length = mDeadParticles.size();
        for (int i = 0; i < length; i++) {

            Particle p = mDeadParticles.get(i);

            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 0] = p.mOriginP.x;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 1] = p.mOriginP.y;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 2] = p.mOriginP.z;

            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 3] = p.mAccelerationP.x;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 4] = p.mAccelerationP.y;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 5] = p.mAccelerationP.z;

            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 6] = p.mVelocityP.x;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 7] = p.mVelocityP.y;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 8] = p.mVelocityP.z;

            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 9] = 0;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 10] = 0;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 11] = 0;

            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 12] = p.mColorP.x;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 13] = p.mColorP.y;
            verticesData[p.mIndexP * VERTEX_ARRAY_PARTICLE_SIZE + 14] = p.mColorP.z;
        }

        PerInstanceProperties perInstanceProperties = getPerInstanceProperties();
        perInstanceProperties.particleOriginOffset = 0;
        perInstanceProperties.particleOriginDataSize = 3;

        perInstanceProperties.particleAccelerationOffset = 3;
        perInstanceProperties.particleAccelerationDataSize = 3;

        perInstanceProperties.particleVelocityOffset = 6;
        perInstanceProperties.particleVelocityDataSize = 3;
        perInstanceProperties.particleLifeOffset = 9;
        perInstanceProperties.particleLifeDataSize = 1;
        perInstanceProperties.particleAgeOffset = 10;
        perInstanceProperties.particleAgeDataSize = 1;
        perInstanceProperties.particleTimeOffset = 11;
        perInstanceProperties.particleTimeDataSize = 1;

        perInstanceProperties.particleColorOffset = 12;
        perInstanceProperties.particleColorDataSize = 3;

        // Half floats take 2 bytes, floats 4 bytes
        if (mHalfFloat) {
            perInstanceProperties.strideBytes =
                    VERTEX_ARRAY_PARTICLE_SIZE * 2;
        } else {
            perInstanceProperties.strideBytes = VERTEX_ARRAY_PARTICLE_SIZE * 4;
        }

        perInstanceProperties.drawMode = GLES20.GL_POINTS;
        perInstanceProperties.first = 0;
        // 22500 / 15 = 1500 points, one per particle, whether it is live or dead.
        perInstanceProperties.count = verticesData.length / VERTEX_ARRAY_PARTICLE_SIZE;

        Matrix.setIdentityM(perInstanceProperties.modelMatrix, 0);

        return verticesData;
    }

    @Override
    public void update(long time) {

        PerInstanceProperties perInstanceProperties = getPerInstanceProperties();

        // The drift decays by 1.5% on every update, even while inactive; for example 10 becomes
        // 9.85.
        mVelocity.x *= 0.985f;
        mVelocity.y *= 0.985f;

        // There is no buffer to write into yet, so no particle is emitted or advanced;
        // super.update still runs.
        if (perInstanceProperties.vertexBuffer != null) {

            if (mActive) {
                for (int i = 0; i < NUMBER_OF_EMIT_ORIGIN; i++) {

                    if (mDeadParticles.size() > 0) {

                        // t steps 0, 1/24, ..., 1 (i = 12 gives 0.5) and serves as the
                        // interpolation factor between mPrevOrigin and mOrigin, which spaces the
                        // 25 particles along the movement.
                        float t = i / (float) (NUMBER_OF_EMIT_ORIGIN - 1);
                        Particle particle = mDeadParticles.remove(0);

                        mTmpVector.set(mPrevOrigin);
                        mTmpVector.interpolate(mOrigin, t);

                        // Half the drift plus random jitter whose size grows with the drift's
                        // length; with zero drift the jitter scale is 0.05.
                        sRandomVelocity.x = mVelocity.x * 0.5f + (FastMath.nextRandomFloat() * 2 - 1)
                                * (mVelocity.length() * 0.25f + 0.05f);
                        sRandomVelocity.y = mVelocity.y * 0.5f + (FastMath.nextRandomFloat() * 2 - 1)
                                * (mVelocity.length() * 0.25f + 0.05f);
                        sRandomVelocity.z = 0.1f + FastMath.nextRandomFloat();
                        // Normalised so that reset's scale factors act on a unit direction.
                        sRandomVelocity.normalize();

                        particle.reset(mTmpVector, sRandomVelocity);
                        particle.setColor(mColor.r, mColor.g, mColor.b);

                        mLiveParticles.add(particle);
                    }
                }

                // The next burst starts where this one ended, so consecutive trails join up.
                mPrevOrigin.set(mOrigin);

                // These particles reuse sRandomVelocity with only x and y reassigned; z keeps the
                // value from the last write to the shared vector, and the vector is not normalised
                // here.
                for (int i = 0; i < NUMBER_OF_EMIT_RANDOM; i++) {
                    mRandomOrigin.set(
                            getRandomX(),
                            getRandomY(),
                            -RENDER_AT_Z);

                    if (mDeadParticles.size() > 0) {
                        Particle particle = mDeadParticles.remove(0);

                        sRandomVelocity.x = (FastMath.nextRandomFloat() * 2 - 1) * 0.25f;
                        sRandomVelocity.y = (FastMath.nextRandomFloat() * 2 - 1) * 0.25f;

                        particle.reset(mRandomOrigin, sRandomVelocity);
                        particle.setColor(mColor.r, mColor.g, mColor.b);

                        mLiveParticles.add(particle);
                    }
                }
            }

            // Walks backwards so that remove(i) does not shift particles that have not been
            // visited yet.
            for (int i = mLiveParticles.size() - 1; i >= 0; i--) {
                Particle particle = mLiveParticles.get(i);
                particle.update(time, perInstanceProperties);

                // isDead also zeroes the particle's life, age and time in the buffer before it is
                // pooled again.
                if (particle.isDead(perInstanceProperties)) {
                    mLiveParticles.remove(i);
                    mDeadParticles.add(particle);
                }
            }
        }

        super.update(time);
    }

    private float getRandomX() {
        // A random sign times a random magnitude times the visible width at RENDER_AT_Z.
        float sign = FastMath.nextRandomFloat() < 0.5 ? -1.0f : 1.0f;
        float random = FastMath.nextRandomFloat();
        return sign * random * mCamera.getWidthAt(RENDER_AT_Z);
    }

    private float getRandomY() {
        float sign = FastMath.nextRandomFloat() < 0.5 ? -1.0f : 1.0f;
        float random = FastMath.nextRandomFloat();
        return sign * random * mCamera.getHeightAt(RENDER_AT_Z);
    }

    @Override
    public double getMsPerFrame() {
        // Fixed at 1000 / 30 ≈ 33.3 ms, that is 30 frames per second.
        return 1000 / 30.0;
    }

    /**
     * Particle positions are not refitted when the viewport changes.
     */
    @Override
    public void reshape(int width, int height) {
    }

    /**
     * Checks whether any particles are alive.
     * @return True if any particles are alive, false if not.
     */
    @Override
    public boolean isAlive() {
        // Stays true after deactivation until every remaining particle has expired.
        return mLiveParticles.size() > 0;
    }

    /**
     * Modifies the velocity of the particles.
     * @param velocityX The velocity of the particles in the x coordinate.
     * @param velocityY The velocity of the particles in the y coordinate.
     */
    public void modifyVelocity(float velocityX, float velocityY) {

        // A moving average that gives the new input 20% weight: from 0 with input 10 this gives 2,
        // then 3.6 on a second call.
        mVelocity.x = mVelocity.x * 0.8f + velocityX * 0.2f;
        mVelocity.y = mVelocity.y * 0.8f + velocityY * 0.2f;
    }

    /**
     * Class describing a single particle.
     */
    class Particle {

        private Vector3f mOriginP = new Vector3f();
        private Vector3f mVelocityP = new Vector3f();
        private Vector3f mAccelerationP = new Vector3f();
        private Vector3f mColorP = new Vector3f(1, 1, 1);
        private final int mIndexP;
        private float mLifespanP = 0;
        private float mAgeP = 0;
        private float mTimeP = 0;
        /**
         * False until the whole slot has been written after a reset; after that, only time (and z
         * acceleration when unlocked) are rewritten.
         */
        private boolean mUpdated = false;

        /**
         * Constructor for the Particle class.
         * @param index The index of the particle in the vertex buffer.
         */
        public Particle(int index) {
            mIndexP = index;
        }

        /**
         * Resets the particle to a new origin and velocity.
         * @param srcOrigin The new position of the particle.
         * @param velocity The new velocity of the particle.
         */
        public void reset(Vector3f srcOrigin, Vector3f velocity) {
            mOriginP.set(srcOrigin);

            // Acceleration and velocity x/y are 5 times the direction. The origin moves by
            // direction * 1.75 * mLength * 0.5, so a unit x direction with mLength 1 shifts it
            // 0.875.
            mAccelerationP.set(velocity.x * 5, velocity.y * 5, 0);
            mOriginP.x += velocity.x * DISTANCE_FROM_ORIGIN * mLength * 0.5f;
            mOriginP.y += velocity.y * DISTANCE_FROM_ORIGIN * mLength * 0.5f;

            // Velocity z is random * |direction| * 15, clamped into [5, 15].
            mVelocityP.set(velocity.x * 5, velocity.y * 5,
                    FastMath.clamp(FastMath.nextRandomFloat() * velocity.length()
                            * PARTICLE_THICKNESS_MAX, PARTICLE_THICKNESS_MIN,
                            PARTICLE_THICKNESS_MAX));

            // rnd gives lifespan in 0.5-1 and age in 0.01-0.1. Colour is reset to white here, and
            // the emit loops then override it with setColor.
            mLifespanP = rnd(0.5f, 1.0f);
            mAgeP = rnd(0.01f, 0.1f);
            mColorP.set(1.0f, 1.0f, 1.0f);

            // Forces the next update to write the whole slot with these new values.
            mUpdated = false;
        }

        /**
         * Updates the particle's data in the vertex buffer.
         * @param currentTimeSec The time value passed to the mesh update.
         * @param perInstanceProperties The current properties per instance.
         */
        public void update(float currentTimeSec, PerInstanceProperties perInstanceProperties) {
            // The mesh's update value scaled by 0.0007; with 16 per update a particle's time
            // reaches 1 after about 90 updates.
            float timeUpdate = 0.0007f * currentTimeSec;
            mTimeP += timeUpdate;

            if (mUnLock) {
                // Adds 100 * timeUpdate, or 1.12 per update at 16. It is written separately only
                // once the slot is fully written; otherwise the full write below covers it.
                mAccelerationP.z += (PARTICLE_Z_ACCELERATION * timeUpdate * 10d);
                if (mUpdated) {
                    updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                    * VERTEX_ARRAY_PARTICLE_SIZE
                                    + perInstanceProperties.particleAccelerationOffset + 2,
                            mAccelerationP.z);
                }
            }

            // The full slot is written once per reset, on the first update after it.
            if (!mUpdated) {
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleOriginOffset + 0, mOriginP.x);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleOriginOffset + 1, mOriginP.y);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleOriginOffset + 2, mOriginP.z);

                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleAccelerationOffset + 0,
                        mAccelerationP.x);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleAccelerationOffset + 1,
                        mAccelerationP.y);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleAccelerationOffset + 2,
                        mAccelerationP.z);

                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleVelocityOffset + 0, mVelocityP.x);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleVelocityOffset + 1, mVelocityP.y);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleVelocityOffset + 2, mVelocityP.z);

                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleLifeOffset, mLifespanP);

                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleAgeOffset, mAgeP);

                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleColorOffset + 0, mColorP.x);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleColorOffset + 1, mColorP.y);
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                                * VERTEX_ARRAY_PARTICLE_SIZE
                                + perInstanceProperties.particleColorOffset + 2, mColorP.z);
                mUpdated = true;
            }

            // Time is the only value written on every update.
            updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                            * VERTEX_ARRAY_PARTICLE_SIZE
                            + perInstanceProperties.particleTimeOffset,
                    mTimeP);
        }

        /**
         * Checks whether the particle is dead.
         * @param perInstanceProperties The particle's properties per instance.
         * @return True if the particle is dead, false if not.
         */
        public boolean isDead(PerInstanceProperties perInstanceProperties) {
            // Expiry depends only on accumulated time reaching 1, not on lifespan or age.
            boolean dead = mTimeP >= 1.0f;

            if (dead) {

                mLifespanP = 0;
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                        * VERTEX_ARRAY_PARTICLE_SIZE + perInstanceProperties.particleLifeOffset,
                        mLifespanP);

                mAgeP = 0;
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                        * VERTEX_ARRAY_PARTICLE_SIZE + perInstanceProperties.particleAgeOffset,
                        mAgeP);

                // Resetting time here lets a reused particle count up from 0 again, since reset
                // does not touch mTimeP.
                mTimeP = 0;
                updateVertexBufferPos(perInstanceProperties, (mIndexP % NUMBER_OF_PARTICLES)
                        * VERTEX_ARRAY_PARTICLE_SIZE + perInstanceProperties.particleTimeOffset,
                        mTimeP);
            }

            return dead;
        }

        /**
         * Set the particle's color.
         * @param r Red value of the color.
         * @param g Green value of the color.
         * @param b Blue value of the color.
         */
        public void setColor(float r, float g, float b) {
            mColorP.set(r, g, b);
        }

        /**
         * Update a value in the particle's vertex buffer.
         * @param perInstanceProperties The particle's properties per instance.
         * @param pos The position in the buffer.
         * @param value The value to write.
         */
        public void updateVertexBufferPos(PerInstanceProperties perInstanceProperties,
                                          int pos, float value) {

            // pos is an element index, not a byte offset. The buffer must be a ShortBuffer when
            // mHalfFloat is set and a FloatBuffer otherwise, or the cast fails.
            if (mHalfFloat) {
                ((ShortBuffer) perInstanceProperties.vertexBuffer).put(pos,
                        FastMath.convertFloatToHalf(value));
            } else {
                ((FloatBuffer) perInstanceProperties.vertexBuffer).put(pos, value);
            }
        }

        private float rnd(float min, float max) {
            // Scales the random value by (max - min) and adds min; for example 0.5 with 0.5 to 1
            // gives 0.75.
            return (max - min) * FastMath.nextRandomFloat() + min;
        }
    }
}
