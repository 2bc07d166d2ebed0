/*
 * Robolectric shadow of GLES20 that stands in for a GPU in tests. A test sets the extension
 * string, then reads the recorded draws, the clear colour and the names the code looked up without
 * a declaration. Shader sources are remembered per shader and joined per program on attach, so
 * uniform and attribute lookups succeed only when a matching declaration appears in that text. All
 * state is static and is reset between tests.
 */
package com.velnenor.experienceflow;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Plays the GPU for the host's GL thread: gives the extension list, finds a uniform or attribute
 * only where the program's sources declare it, and records the draws and the clear colour.
 */
@Implements(GLES20.class)
public class GPU extends ShadowGLES20 {
    /** A ribbon of the curve renderer's 40x30 grid, drawn as one triangle strip. */
    public static final String RIBBON = "elements " + GLES20.GL_TRIANGLE_STRIP + " 2518";
    /** A background or photo quad: two triangles. */
    public static final String QUAD = "arrays " + GLES20.GL_TRIANGLES + " 6";
    /**
     * Tests may change this before the renderer reads it, to take a capability away.
     */
    public static String extensions = "GL_OES_vertex_half_float GL_OES_texture_npot";
    /**
     * Each entry holds the call kind, the mode and the count, as in RIBBON and QUAD.
     */
    public static final List<String> draws = new ArrayList<>();
    /** Names the Java looked up that the program's sources do not declare. */
    public static final List<String> undeclared = new ArrayList<>();
    /**
     * null until glClearColor is called.
     */
    public static float[] clearColor;
    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, StringBuilder> programs = new HashMap<>();

    @Resetter
    public static void reset() {
        extensions = "GL_OES_vertex_half_float GL_OES_texture_npot";
        draws.clear();
        undeclared.clear();
        clearColor = null;
        sources.clear();
        programs.clear();
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? extensions : null;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // A shader that was never given a source appends "null".
        programs.computeIfAbsent(program, p -> new StringBuilder()).append(sources.get(shader));
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return find(program, "uniform", name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return find(program, "attribute", name);
    }

    private static int find(int program, String kind, String name) {
        // An unknown program becomes the text "null", so every lookup on it fails.
        String source = String.valueOf(programs.get(program));
        // Matches the kind, one type word, then the name and a semicolon, as in "uniform vec4
        // uColor;".
        if (Pattern.compile(kind + "\\s+\\w+\\s+" + name + "\\s*;").matcher(source).find()) {
            // Gives a value from 1 to 1000, never -1; different names may share a location.
            return 1 + Math.abs(name.hashCode() % 1000);
        }
        undeclared.add(kind + " " + name);
        // -1 is what GL returns for a name it cannot find.
        return -1;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add("arrays " + mode + " " + count);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draws.add("elements " + mode + " " + count);
    }

    @Implementation
    protected static void glClearColor(float r, float g, float b, float a) {
        clearColor = new float[] {r, g, b, a};
    }
}
