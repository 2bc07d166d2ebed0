/*
 * Keeps the extension names of the GL context and answers whether half-float vertex data is
 * supported.
 */
package com.velnenor.experienceflow.renderer;

import java.util.Arrays;
import java.util.List;

/**
 * The GL extensions of the current context.
 */
public class Capabilities {
    private static final String GL_OES_VERTEX_HALF_FLOAT = "GL_OES_vertex_half_float";

    /**
     * Empty until setExtensions is called, so every check is false before then.
     */
    private List<String> mExtensions = Arrays.asList();

    public void setExtensions(String[] extensions) {
        mExtensions = Arrays.asList(extensions);
    }

    public boolean hasVertexHalfFloat() {
        return mExtensions.contains(GL_OES_VERTEX_HALF_FLOAT);
    }
}
