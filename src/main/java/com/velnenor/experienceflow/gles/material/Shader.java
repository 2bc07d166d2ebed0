/*
 * Compiles and links a GL program from two shader sources read off the class path, then lets
 * subclasses fetch their uniform and attribute handles once the program exists. Any failure along
 * the way, from an unreadable file to a link error, ends in the constructor throwing.
 * bind(PerFrameProperties) makes the program current and keeps the frame's properties for the
 * subclass's bind(PerInstanceProperties), so it has to be called first.
 */
package com.velnenor.experienceflow.gles.material;

import android.opengl.GLES20;
import android.util.Log;

import com.velnenor.experienceflow.renderer.PerFrameProperties;
import com.velnenor.experienceflow.renderer.PerInstanceProperties;
import com.velnenor.experienceflow.util.Constants;
import com.velnenor.experienceflow.util.FileUtil;

/**
 * A GL program built from a vertex and a fragment shader file. Subclasses look up their handles
 * in bindHandles and upload per-instance values in bind.
 */
public abstract class Shader {
    private final int mProgram;
    /**
     * Null until the first bind(PerFrameProperties).
     */
    protected PerFrameProperties mPerFrameProperties;

    /**
     * Needs a current GL context.
     */
    public Shader(String vertexPath, String fragmentPath) {
        // A file that cannot be read gives null, which loadShader turns into 0 and createProgram
        // into -1.
        mProgram = createProgram(FileUtil.readStringFromFile(vertexPath),
                FileUtil.readStringFromFile(fragmentPath));
        if (mProgram == -1) {
            throw new RuntimeException("Could not create shader " + vertexPath);
        }
        // Runs before any subclass field initializers, so a subclass field with an initializer
        // would overwrite a handle stored here.
        bindHandles();
    }

    protected abstract void bindHandles();

    public abstract void bind(PerInstanceProperties perInstanceProperties);

    public int getProgram() {
        return mProgram;
    }

    public void bind(PerFrameProperties perFrameProperties) {
        GLES20.glUseProgram(mProgram);
        mPerFrameProperties = perFrameProperties;
    }

    /**
     * @return the linked program, or -1 when a source is missing or compiling or linking fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // 0 marks failure, as GL never names a shader 0.
        if (vertexShader == 0 || fragmentShader == 0) {
            return -1;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(Constants.TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(Constants.TAG, "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
