package com.velnenor.experienceflow.renderer;

/**
 * Interface containing values for Curve drawing.
 */
public interface CurveSettings {

    float CURVE_DAMP = 0.08f;
    float MAX_SPEED = 5;
    float SPEED_SCALAR = 0.06f;
    float COLOR_CYCLE_MULTIPLIER = 100f;

    /**
     * Upper frame rate: DynamicFramerateController never returns a delay shorter than 1000 / this
     * in ms.
     */
    int MAX_FPS = 30;

}
