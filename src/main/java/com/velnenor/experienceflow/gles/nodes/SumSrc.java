/*
 * Supplies one float value on demand through get.
 */
package com.velnenor.experienceflow.gles.nodes;

public interface SumSrc {
    public float get();
}
