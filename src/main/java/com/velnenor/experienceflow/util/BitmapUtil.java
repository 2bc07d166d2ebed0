/*
 * Decodes and creates Android bitmaps: resources without scaling, one-colour 1x1 bitmaps, and
 * sample-size options for large streams.
 */
package com.velnenor.experienceflow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtil {

    /**
     * Decodes a resource at its stored pixel size, without density scaling.
     */
    public static Bitmap getUnscaledBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Creates a 1x1 bitmap of one colour.
     *
     * @param rgba integer color value in 0xrrggbbaa format, as Color reads it.
     */
    public static Bitmap create(int rgba) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Bitmap colours are 0xaarrggbb, so the rgba value is rotated right by 8 bits: 0xff000080
        // becomes 0x80ff0000.
        bitmap.eraseColor((rgba >>> 8) | (rgba << 24));
        return bitmap;
    }

    /**
     * Reads the image bounds from the stream and gives decode options whose sample size, a power
     * of two, keeps the image at least reqWidth x reqHeight where it is larger.
     */
    public static BitmapFactory.Options getOption(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads from the stream, so decoding with these options needs the stream to be
        // reset or opened again.
        BitmapFactory.decodeStream(is, null, options);
        int sampleSize = 1;
        // Example: for a 4000x3000 image with 1000x700 asked for, the size doubles to 4
        // (1000x750); 8 would give 500x375, which is too small.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }
}
