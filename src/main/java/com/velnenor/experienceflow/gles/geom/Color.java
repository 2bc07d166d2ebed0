/*
 * Holds a colour as four float channels and fills them from a packed 32-bit integer: red in the
 * top byte, or alpha in the top byte when argb is set.
 */
package com.velnenor.experienceflow.gles.geom;

/**
 * A colour with float channels in 0-1, read from a 32-bit integer in 0xrrggbbaa or 0xaarrggbb
 * format.
 */
public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    public Color() {
    }

    /**
     * @param rgba integer color value in 0xrrggbbaa format.
     */
    public Color(int rgba) {
        this(false, rgba);
    }

    /**
     * @param argb whether the color value is given in 0xaarrggbb format.
     * @param color integer color value in 0xrrggbbaa format or 0xaarrggbb format.
     */
    public Color(boolean argb, int color) {
        if (argb) {
            // Rotating left by 8 bits turns 0xaarrggbb into 0xrrggbbaa, so one path below reads
            // both formats: 0x80ff0000 becomes 0xff000080.
            color = (color << 8) | (color >>> 24);
        }
        r = ((color >>> 24) & 0xff) / 255f;
        g = ((color >>> 16) & 0xff) / 255f;
        b = ((color >>> 8) & 0xff) / 255f;
        a = (color & 0xff) / 255f;
    }

    /**
     * Scales the red, green and blue channels; alpha is kept.
     */
    public void multiply(float scalar) {
        r *= scalar;
        g *= scalar;
        b *= scalar;
    }
}
