/*
 * Robolectric test that choosing an entry in the wallpaper settings list changes the renderer's
 * background colour. The helper opens SettingsActivity, checks the list has one row per ColorInfo
 * with the right title, then clicks the row and expects the activity to finish. The test steps a
 * Host renderer and reads its private colour state by reflection. Copper must give a fixed palette
 * colour, while Xperia must keep changing it over time.
 */
package com.velnenor.experienceflow.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.experienceflow.Host;
import com.velnenor.experienceflow.color.ColorHandler;
import com.velnenor.experienceflow.gles.geom.Color;
import com.velnenor.experienceflow.util.BitmapUtil;
import com.velnenor.experienceflow2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The row position is the enum ordinal, so the list must keep ColorInfo declaration order.
     */
    private static void choose(ColorInfo info) {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = activity.getListView();
        // Builds the list's rows so the count and item click below have views to act on.
        Shadows.shadowOf(list).populateItems();
        assertEquals(ColorInfo.values().length, list.getCount());
        int position = info.ordinal();
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(activity.getString(info.titleId),
                ((TextView) row.findViewById(R.id.itemText)).getText().toString());
        Shadows.shadowOf(list).performItemClick(position);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAColourGivesTheWallpaperItsPaletteRowAndXperiaTheCycle() {
        Host host = new Host();
        host.run(100);
        // The test keeps this one Color instance and relies on the renderer updating it in place;
        // a replaced object would keep stale values.
        Color background = ReflectionHelpers.getField(
                ReflectionHelpers.getField(host.renderer, "mColorControl"), "mBackgroundColour0");
        ColorHandler colors = ReflectionHelpers.getField(host.renderer, "mColorHandler");

        choose(ColorInfo.Copper);
        host.renderer.accelerate(3000);
        host.run(200);
        Bitmap palette = BitmapUtil.getUnscaledBitmap(RuntimeEnvironment.getApplication(),
                R.drawable.colors2a);
        // The expected colour is the palette bitmap pixel at column 0, row Copper.index; only the
        // red channel is compared, within 1e-6.
        assertEquals(new Color(true, palette.getPixel(0, ColorInfo.Copper.index)).r,
                background.r, 1e-6);

        choose(ColorInfo.Xperia);
        host.renderer.accelerate(3000);
        // Progress and red are saved before stepping, so both can be checked for change
        // afterwards.
        long progress = colors.getProgressInMillis();
        float red = background.r;
        host.run(200);
        assertTrue(colors.getProgressInMillis() > progress);
        assertNotEquals(red, background.r, 0f);
    }
}
