/*
 * Node drawing hook: configure gets the program id, and draw issues the draw calls.
 */
package com.velnenor.experienceflow.gles.nodes;

public interface RenderStep {
    void configure(int shader);
    void draw(RenderNode node);
}
