/*
 * Lists the selectable colours, each with its palette index and the string and drawable resource
 * ids that the settings list shows.
 */
package com.velnenor.experienceflow.wallpaper;

import com.velnenor.experienceflow2.R;

/**
 * The colours a user can choose. Xperia cycles through the palette over time; each other colour
 * is fixed to the palette row of its index.
 */
public enum ColorInfo {
    /**
     * -1 is no palette row; it is also ColorPicker's default, so Xperia is chosen until the user
     * picks another colour.
     */
    Xperia(-1, R.string.xperia_title, R.drawable.xperia),
    Air(0, R.string.air_title, R.drawable.air),
    Silk(1, R.string.silk_title, R.drawable.silk),
    Heat(2, R.string.heat_title, R.drawable.heat),
    Sunny(3, R.string.sunny_title, R.drawable.sunny),
    Earth(4, R.string.earth_title, R.drawable.earth),
    Day(5, R.string.day_title, R.drawable.day),
    Black(6, R.string.black_title, R.drawable.black),
    Copper(7, R.string.copper_title, R.drawable.copper),
    SilverGreen(8, R.string.silver_green_title, R.drawable.silvergreen),
    Lime(9, R.string.lime_title, R.drawable.lime),
    Flamingo(10, R.string.flamingo_title, R.drawable.flamingo),
    Mandarin(11, R.string.mandarin_title, R.drawable.mandarin),
    SeaGreen(12, R.string.sea_green_title, R.drawable.seagreen);

    /**
     * This is stored in preferences instead of the ordinal; each ordinal is index + 1, so the two
     * must not be mixed.
     */
    public final int index;
    public final int titleId;
    public final int iconId;

    ColorInfo(int index, int titleId, int iconId) {
        this.index = index;
        this.titleId = titleId;
        this.iconId = iconId;
    }
}
