/*
 * Decodes an image file from the app's internal files directory on a background thread at full
 * size, then hands the result to a listener on the UI thread: the bitmap on success, or a
 * not-available callback when decoding yields null.
 */
package com.velnenor.experienceflow.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

public class LoadImageFromLocalCacheAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final Context mContext;
    private final String mInternalFilePath;
    private final LoadImageFromLocalCacheRunnableListener mListener;

    /**
     * Only the listener is checked up front, so onPostExecute can call it without a null check.
     */
    public LoadImageFromLocalCacheAsyncTask(Context context, String internalFilePath, LoadImageFromLocalCacheRunnableListener listener) {
        if (listener == null) {
            throw new NullPointerException("LoadImageFromLocalCacheRunnableListener listener cannot be null.");
        }
        mContext = context;
        mInternalFilePath = internalFilePath;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;

        if (isCancelled()) {
            return bitmap;
        }

        // The path is resolved under getFilesDir(), so "wallpaper.png" maps to
        // files/wallpaper.png.
        File file = new File(mContext.getFilesDir(), mInternalFilePath);
        // decodeFile returns null when the file is missing or cannot be decoded. That null becomes
        // onFileNotAvailable.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        return bitmap;
    }

    /**
     * AsyncTask calls onCancelled instead of this method once a task is cancelled, so no
     * isCancelled check is needed here.
     */
    @Override
    protected void onPostExecute(Bitmap bm) {

        if (bm != null) {
            mListener.onFileLoaded(bm);
        } else {
            mListener.onFileNotAvailable();
        }
    }

    public interface LoadImageFromLocalCacheRunnableListener {

        void onFileLoaded(Bitmap bm);

        void onFileNotAvailable();
    }
}
