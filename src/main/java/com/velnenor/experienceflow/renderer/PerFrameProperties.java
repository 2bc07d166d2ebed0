/*
 * Plain mutable holder for values that are shared by every draw in one frame: projection and view
 * matrices, time, scene colours and screen size.
 */
package com.velnenor.experienceflow.renderer;

import com.velnenor.experienceflow.gles.geom.Color;

public class PerFrameProperties {
    public float[] projMatrix;
    public float[] viewMatrix;
    public float time;
    public Color edgeColour;
    public Color environmentMapColour;
    public Color reflectionColour;
    public Color backgroundColour0;
    public Color backgroundColour1;
    public Color backgroundLightColour;
    public int screenWidth;
    public int screenHeight;
}
