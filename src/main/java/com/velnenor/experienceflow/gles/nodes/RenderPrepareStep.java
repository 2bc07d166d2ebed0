/*
 * Per-node hook: configure resolves locations, and prepare runs each draw, where returning false
 * stops it.
 */
package com.velnenor.experienceflow.gles.nodes;

public interface RenderPrepareStep {
    void configure(RenderNode node);
    boolean prepare(RenderNode node);
}
