/*
 * Copies float arrays into direct, native-order buffers that GL can read, either as 32-bit floats
 * or as 16-bit half floats.
 */
package com.velnenor.experienceflow.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct, native-order buffers for GL, positioned at 0.
 */
public class BufferUtil {

    public static FloatBuffer createFloatBuffer(float[] data) {
        // Each float takes 4 bytes here and each half float 2 bytes below.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 lets GL read from the first value.
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Stores each float as a half float.
     */
    public static ShortBuffer createShortBuffer(float[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        for (float value : data) {
            buffer.put(FastMath.convertFloatToHalf(value));
        }
        buffer.position(0);
        return buffer;
    }
}
