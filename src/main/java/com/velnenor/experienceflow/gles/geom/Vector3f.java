/*
 * A mutable 3D float vector whose setters and operations change it in place and return it, so
 * calls can be chained.
 */
package com.velnenor.experienceflow.gles.geom;

public class Vector3f {
    public float x;
    public float y;
    public float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f set(Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Moves this vector toward v: t = 0 keeps it, t = 1 gives v.
     */
    public Vector3f interpolate(Vector3f v, float t) {
        // Example: x = 2, v.x = 6 and t = 0.25 give 2 + 4 * 0.25 = 3.
        return set(x + (v.x - x) * t, y + (v.y - y) * t, z + (v.z - z) * t);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero vector stays zero.
     */
    public Vector3f normalize() {
        float length = length();
        // Skipping length 0 avoids dividing by zero, which would give NaN.
        if (length > 0) {
            set(x / length, y / length, z / length);
        }
        return this;
    }
}
