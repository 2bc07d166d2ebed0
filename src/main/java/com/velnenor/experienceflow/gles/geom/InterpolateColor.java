package com.velnenor.experienceflow.gles.geom;

/**
 * Implementation of a class with the purpose to interpolate
 * smoothly between several different colors when updating the
 * color of an object.
 */
public class InterpolateColor extends Color{
    /**
     * The varargs constructor stores the caller's array itself, so changes the caller makes to it
     * show up here.
     */
    private final Color[] mColors;

    /**
     * Create an InterpolateColor holding a single color.
     * @param c a 32-bit color.
     */
    public InterpolateColor(int c){
        this(false, c);
    }

    /**
     * Unlike the int constructors, this one does not copy any stop into the current components.
     */
    public InterpolateColor(Color...colors){
        mColors = colors;
    }

    /**
     * An InterpolateColor is a class that interpolates between several
     * different colors; index 0 to 1 is interpolated and 1 to 2, and so on.
     * @param argb whether the color values are given in 0xaarrggbb format.
     * @param rgba integer color value in 0xrrggbbaa format or 0xaarrggbb format.
     */
    public InterpolateColor(boolean argb, int... rgba){
        mColors = new Color[rgba.length];
        for(int i = 0; i < rgba.length; i++){
            mColors[i] = new Color(argb, rgba[i]);
        }
        setColorByIndex(0);
    }



    /**
     * The stops are scaled as well, so a later setProgress or setColorByIndex keeps the scaling.
     */
    @Override
    public void multiply(float scalar){
        for(int i = 0; i < mColors.length; i++){
            mColors[i].multiply(scalar);
        }
        super.multiply(scalar);
    }

    public void setProgress(float progress){
        progress = Math.max(0, Math.min(1, progress));

        // Progress is spread over one segment per stop. For example, with five stops 0.5 gives
        // f = 2.5, which blends stops 2 and 3 halfway, and 0.9 gives f = 4.5, which blends stop 4
        // toward stop 0.
        float f = progress*mColors.length;
        int startIndex = (int)Math.floor(f);
        int endIndex = (int)Math.ceil(f);

        // Wrap around to the first color at the end of the cycle
        if(endIndex == mColors.length){
            endIndex = 0;
        }

        // Progress 1 ends the cycle on the first stop, as progress 0 starts it.
        Color start = mColors[startIndex % mColors.length];
        Color end = mColors[endIndex];

        // At whole-number f, start and end are the same stop and colProgress is 0.
        float colProgress = f-startIndex;

        r = start.r + (end.r-start.r)*colProgress;
        g = start.g + (end.g-start.g)*colProgress;
        b = start.b + (end.b-start.b)*colProgress;
        a = start.a + (end.a-start.a)*colProgress;
    }

    public void setColorByIndex(int index){
        // An out-of-range index leaves the current color unchanged.
        if(index >= 0 && index < mColors.length) {
            Color color = mColors[index];

            r = color.r;
            g = color.g;
            b = color.b;
            a = color.a;
        }
    }

    public double getColorCount(){
        return mColors.length;
    }
}
