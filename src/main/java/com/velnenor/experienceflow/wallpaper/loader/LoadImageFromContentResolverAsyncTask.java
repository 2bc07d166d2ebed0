package com.velnenor.experienceflow.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.velnenor.experienceflow.util.BitmapUtil;
import com.velnenor.experienceflow.util.Constants;
import com.velnenor.experienceflow.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This {@code AsyncTask} loads an image from the content provider and creates
 * a {@link Bitmap} object sized for the display.
 */
public class LoadImageFromContentResolverAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    /** The URI of wallpaper file in the content provider. */
    private final Uri mWallpaperUri;

    /** Application context. */
    private final Context mContext;

    /**
     * The listener to dispatch {@code Bitmap} to intended recipients once it's
     * created.
     */
    private final LoadImageFromContentResolverRunnableListener mListener;

    /** The required width (in pixels) for the image to be loaded. */
    private int mReqWidth;

    /** The required height (in pixels) for the image to be loaded. */
    private int mReqHeight;

    /**
     * Constructor to create a {@link LoadImageFromContentResolverAsyncTask}
     * object.
     *
     * @param context the context required to access necessary resources
     * @param wallpaperUri the content URI of wallpaper picture stored in the
     *            content resolver
     * @param listener the callback to broadcast result when the task is done
     * @throws NullPointerException when {@code listener} is null
     */
    public LoadImageFromContentResolverAsyncTask(
            Context context, Uri wallpaperUri, LoadImageFromContentResolverRunnableListener listener) {
        // The check runs before any field is set, so a task always has a listener. onPostExecute
        // calls it with no null check.
        if (listener == null) {
            throw new NullPointerException(
                    "LoadImageFromContentResolverRunnableListener listener cannot be null.");
        }
        mContext = context;
        mWallpaperUri = wallpaperUri;
        mListener = listener;

        // The target size is read once, here, from the default display's real size, which includes
        // system decoration areas. For example, a 1080x1920 panel gives mReqWidth 1080 and
        // mReqHeight 1920. A later rotation does not change it.
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        Display d = wm.getDefaultDisplay();
        d.getRealSize(outSize);
        mReqWidth = outSize.x;
        mReqHeight = outSize.y;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Cancellation is checked only at the start. A cancel that arrives later still lets
        // decoding run to the end.
        if (isCancelled()) {
            return null;
        }
        Bitmap bm = null;
        InputStream is = null;
        BitmapFactory.Options options = null;
        // The stream is opened twice: once to compute the decode options,
        // then again to decode the image with them.
        try {
            is = mContext.getContentResolver().openInputStream(mWallpaperUri);
            // A null stream leaves options null, so the second pass is skipped and null is
            // returned.
            if (is != null) {
                options = BitmapUtil.getOption(is, mReqWidth, mReqHeight);
            }
        } catch (FileNotFoundException e) {
            Log.w(Constants.TAG, "File not found. ", e);
        } finally {
            FileUtil.closeStream(is);
        }
        // Any failure in the first pass ends with a null bitmap, which the listener receives as
        // onFileNotAvailable.
        if (options != null) {
            try {
                is = mContext.getContentResolver().openInputStream(mWallpaperUri);
                if (is != null) {
                    bm = BitmapFactory.decodeStream(is, null, options);
                }
            } catch (FileNotFoundException e) {
                Log.w(Constants.TAG, "File not found. ", e);
            } finally {
                FileUtil.closeStream(is);
            }
        }

        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        // A cancelled task reports neither success nor failure.
        if (isCancelled()) {
            return;
        }
        if (bm != null) {
            mListener.onFileLoaded(bm);
        } else {
            mListener.onFileNotAvailable();
        }
    }

    /**
     * Interface to be implemented by any view and its extended type which
     * intends to subscribe the result of a new {@link Bitmap}.
     */
    public interface LoadImageFromContentResolverRunnableListener {
        /**
         * Called when an asynchronous image file loading successfully finishes.
         *
         * @param image a new {@code Bitmap} object which holds the content of
         *            an image file
         */
        void onFileLoaded(Bitmap image);

        /**
         * Called when an asynchronous image file loading fails.
         */
        void onFileNotAvailable();
    }
}
