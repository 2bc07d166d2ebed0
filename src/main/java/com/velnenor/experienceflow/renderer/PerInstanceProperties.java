/*
 * Plain mutable holder that describes how one draw call reads its vertex buffer: an offset and a
 * component count per attribute, the stride, primitive mode and vertex range. It also carries
 * per-instance fade, colours, a texture id and a model matrix.
 */
package com.velnenor.experienceflow.renderer;

import com.velnenor.experienceflow.gles.geom.Color;

import java.nio.Buffer;

public class PerInstanceProperties {
    public Buffer vertexBuffer;
    public int positionOffset = 0;
    public int positionDataSize = 3;
    /**
     * Starts at 3 because it copies positionDataSize when the object is built; assigning
     * positionDataSize later does not move colorOffset.
     */
    public int colorOffset = positionDataSize;
    public int colorDataSize = 4;
    public int normalOffset;
    public int normalDataSize;
    public int uvOffset;
    public int uvDataSize;
    public int particleOriginOffset;
    public int particleOriginDataSize;
    public int particleVelocityOffset;
    public int particleVelocityDataSize;
    public int particleAccelerationOffset;
    public int particleAccelerationDataSize;
    public int particleColorOffset;
    public int particleColorDataSize;
    public int particleTimeOffset;
    public int particleTimeDataSize;
    public int particleAgeOffset;
    public int particleAgeDataSize;
    public int particleLifeOffset;
    public int particleLifeDataSize;

    public int drawMode;
    public int strideBytes;
    public int first;
    public int count;
    public float fade;
    public Color backgroundLight;
    /**
     * 16 floats hold a 4x4 matrix, and each instance gets its own array.
     */
    public float[] modelMatrix = new float[16];
    public Color colorTL;
    public Color colorTR;
    public Color colorBR;
    public int texture_0;
}
