package com.velnenor.experienceflow.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.velnenor.experienceflow.util.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the first bitmap as PNG to temp.png, then renames it onto the target name. The target is
 * replaced only after compression has succeeded.
 */
public class SaveImageToLocalCacheAsyncTask extends AsyncTask<Bitmap, Void, Void> {

    /**
     * Set DEBUG on to print log for debugging
     */
    public static final boolean DEBUG = false;

    /**
     * Temp file for holding image before moving to the final location.
     */
    private static final String LOCAL_TMP_FILE_NAME = "temp.png";

    /**
     * Application context.
     */
    private final Context mContext;

    /**
     * Name of the file in the application's files directory.
     */
    private String mLocalFileName;

    /**
     * Constructor.
     *
     * @param context the context required for using resources
     * @param localFileName the name of the file to save the image to
     */
    public SaveImageToLocalCacheAsyncTask(Context context, String localFileName) {
        mContext = context;
        mLocalFileName = localFileName;

    }

    @Override
    protected Void doInBackground(Bitmap... params) {
        // An empty call does nothing. Only params[0] is written and any further bitmaps are
        // ignored.
        if ((isCancelled()) || (params.length == 0)) {
            return null;
        }
        Bitmap bitmap = params[0];
        File tempFile = null;
        boolean saveBitmapSuccess = false;
        try {
            tempFile = new File(mContext.getFilesDir(), LOCAL_TMP_FILE_NAME);
            FileOutputStream out = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value 100 has no effect.
            saveBitmapSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!saveBitmapSuccess) {
                Log.w(Constants.TAG, "Failed to compress wallpaper image");
            }
            out.close();
        } catch (Exception e) {
            Log.w(Constants.TAG, "Error writing to file. ", e);
        }
        File toFile = new File(mContext.getFilesDir(), mLocalFileName);
        // Move the temp file into place, or remove it if that is not possible.
        if (tempFile != null) {
            // If compression or the rename fails, the temp file is removed and any existing target
            // file is left as it was.
            if (!saveBitmapSuccess || !tempFile.renameTo(toFile)) {
                tempFile.delete();
            }
        }
        return null;
    }
}
