package com.velnenor.experienceflow.wallpaper.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watches the provider's wallpaper URI and keeps the last loaded bitmap. It caches that bitmap as
 * wallpaper.png in the files directory and reports results to the listeners.
 */
public class WallpaperLoader extends ContentObserver {

    /**
     * Set to true to debug this class.
     */
    private static final boolean DEBUG = false;

    /**
     * The content provider for lockscreen wallpaper.
     */
    private static final String AUTHORITY = "com.velnenor.lockscreen.xperia.wallpaperprovider";

    /**
     * Path to lockscreen wallpaper file.
     */
    private static final String WALLPAPER_DIRECTORY = "wallpaper";

    /**
     * Uri to lockscreen wallpaper.
     */
    private static final Uri WALLPAPER_URI = new Uri.Builder().scheme("content")
            .authority(AUTHORITY).path(WALLPAPER_DIRECTORY).build();

    /**
     * The file name in local file system to hold the bitmap.
     */
    private static final String LOCAL_FILE_NAME = "wallpaper.png";

    /**
     * Application context.
     */
    private final Context mContext;

    /**
     * The listener that listens to external Bitmap resources.
     */
    private final LoadImageFromContentResolverAsyncTask.LoadImageFromContentResolverRunnableListener mLoadExternalImageJobListener;

    /**
     * The listener that listens to Bitmap resources in local cache.
     */
    private final LoadImageFromLocalCacheAsyncTask.LoadImageFromLocalCacheRunnableListener mLoadInternalImageJobListener;

    /**
     * Iteration works on a snapshot, so listeners may add or remove themselves during a callback.
     */
    private final CopyOnWriteArrayList<WallpaperLoaderListener> mListeners = new CopyOnWriteArrayList<WallpaperLoaderListener>();

    /**
     * Hold the Wallpaper bitmap after its loaded.
     */
    private AtomicReference<Bitmap> mInternalBitmap = new AtomicReference<Bitmap>();

    /**
     * Whether a wallpaper photo is available.
     */
    private boolean mPhotoPending = true;

    /**
     * Task: saving the latest {@link Bitmap} object to local cache.
     */
    private AsyncTask<Bitmap, Void, Void> mSaveImageToLocalCacheAsyncTask;

    /**
     * Task: loading the saved {@link Bitmap} object from local cache.
     */
    private AsyncTask<Void, Void, Bitmap> mLoadImageFromLocalCacheAsyncTask;

    /**
     * Lock guarding the task that loads from external resources.
     */
    private Object mLockLoadImageExternalTask = new Object();

    /**
     * Task: loading the new {@link Bitmap} object from external resources.
     */
    private AsyncTask<Void, Void, Bitmap> mLoadImageFromContentResolverAsyncTask;

    /**
     * Constructor.
     * <p>
     * <strong>Note:</strong> If {@code wallpaper.png} exists in the local files directory,
     * it is loaded first and the lockscreen wallpaper is then loaded from {@link #AUTHORITY};
     * otherwise the lockscreen wallpaper is loaded right away. After the lockscreen wallpaper
     * is loaded, it is saved to the local files directory and all registered
     * {@link WallpaperLoaderListener} are notified.
     * </p>
     *
     * @param context the context for accessing resources
     */
    public WallpaperLoader(Context context) {
        // With a null handler, onChange is not posted to the main thread. photoUpdated may
        // therefore arrive on a binder thread.
        super(null);

        mContext = context;

        mLoadExternalImageJobListener =
                new LoadImageFromContentResolverAsyncTask.LoadImageFromContentResolverRunnableListener() {

                    @Override
                    public void onFileLoaded(Bitmap image) {
                        // Despite its name, mPhotoPending is true whenever a bitmap is available
                        // and false after a failed load.
                        mPhotoPending = true;
                        mInternalBitmap.set(image);
                        notifyAllBitmapLoaded(image);
                        // Listeners get the bitmap before saving starts. The cached file only
                        // serves the next construction of this class.
                        triggerSaveImageJob(image);
                    }

                    @Override
                    public void onFileNotAvailable() {
                        // Deleting the cache makes the next construction skip the local load and
                        // go straight to the provider.
                        mPhotoPending = false;
                        mInternalBitmap.set(null);
                        notifyAllBitmapLoaded(null);
                        deleteLocalBitmap();
                    }
                };

        mLoadInternalImageJobListener =
                new LoadImageFromLocalCacheAsyncTask.LoadImageFromLocalCacheRunnableListener() {

                    @Override
                    public void onFileLoaded(Bitmap bm) {
                        mPhotoPending = true;
                        mInternalBitmap.set(bm);
                        notifyAllBitmapLoaded(bm);
                        // The provider is always queried after a cache load, successful or not.
                        // The cached image only gives an early first result.
                        triggerExternalImageJob();
                    }

                    @Override
                    public void onFileNotAvailable() {
                        mPhotoPending = false;
                        mInternalBitmap.set(null);
                        notifyAllBitmapLoaded(null);
                        triggerExternalImageJob();
                    }
                };

        // Nothing can have registered yet, so these notifications reach no listener. Later
        // listeners learn the state through isPhotoPending.
        File localFile = new File(mContext.getFilesDir(), LOCAL_FILE_NAME);
        if (localFile.exists()) {
            mPhotoPending = true;
            notifyAllThatPhotoIsPending(true);
            // Tasks are started from the constructor. As with any AsyncTask start, this requires
            // the main thread.
            triggerInternalImageJob();
        } else {
            mPhotoPending = false;
            notifyAllThatPhotoIsPending(false);
            triggerExternalImageJob();
        }
    }

    /**
     * Starts loading the wallpaper from the external provider.
     */
    public void triggerImageJob() {
        // Also starts tasks, so it must be called on the main thread.
        triggerExternalImageJob();
    }

    /**
     * Trigger this job to get wallpaper from local cache.
     */
    private void triggerInternalImageJob() {
        // A running cache load is not cancelled here. It runs on the thread pool alongside other
        // tasks.
        mLoadImageFromLocalCacheAsyncTask =
                new LoadImageFromLocalCacheAsyncTask(mContext, LOCAL_FILE_NAME,
                                mLoadInternalImageJobListener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Trigger this job to get wallpaper from external provider.
     */
    private void triggerExternalImageJob() {
        synchronized (mLockLoadImageExternalTask) {
            // The lock keeps the field and the cancel-and-replace step consistent with unregister.
            // cancel(false) lets an in-flight decode finish, but its result is dropped. Only the
            // newest task reports to the listener.
            if (mLoadImageFromContentResolverAsyncTask != null) {
                mLoadImageFromContentResolverAsyncTask.cancel(false);
            }
            mLoadImageFromContentResolverAsyncTask =
                    new LoadImageFromContentResolverAsyncTask(mContext, WALLPAPER_URI,
                            mLoadExternalImageJobListener).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void triggerSaveImageJob(Bitmap bm) {
        // execute() runs on the default serial executor. Saves therefore run one after another and
        // never share temp.png at the same time.
        mSaveImageToLocalCacheAsyncTask =
                new SaveImageToLocalCacheAsyncTask(mContext, LOCAL_FILE_NAME).execute(bm);
    }

    /**
     * Register its {@link #WALLPAPER_URI} to system.
     */
    public void register() {
        // Passing true for descendants means changes under the wallpaper path also trigger
        // onChange.
        mContext.getContentResolver().registerContentObserver(WALLPAPER_URI, true, this);
    }

    /**
     * Cancel running tasks and unregister its {@link #WALLPAPER_URI} from system.
     */
    public void unregister() {
        // Cancelled tasks do not call onPostExecute, so listeners get no final callback after
        // unregister.
        if (mLoadImageFromLocalCacheAsyncTask != null) {
            mLoadImageFromLocalCacheAsyncTask.cancel(true);
            mLoadImageFromLocalCacheAsyncTask = null;
        }
        synchronized (mLockLoadImageExternalTask) {
            if (mLoadImageFromContentResolverAsyncTask != null) {
                mLoadImageFromContentResolverAsyncTask.cancel(true);
                mLoadImageFromContentResolverAsyncTask = null;
            }
        }
        if (mSaveImageToLocalCacheAsyncTask != null) {
            mSaveImageToLocalCacheAsyncTask.cancel(true);
            mSaveImageToLocalCacheAsyncTask = null;
        }

        mContext.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // A change does not reload anything. Listeners are only told, and must call
        // triggerImageJob to fetch the new image.
        super.onChange(selfChange);
        notifyAllPhotoUpdated();
    }

    /**
     * Try to delete wallpaper.png from local files directory.
     */
    private void deleteLocalBitmap() {
        File localFile = new File(mContext.getFilesDir(), LOCAL_FILE_NAME);
        if (localFile.exists()) {
            localFile.delete();
        }
    }

    /**
     * Add a listener if not already added and pass it the current wallpaper.
     *
     * @param l The {@link WallpaperLoaderListener} to be added
     */
    public void addWallpaperLoaderListener(WallpaperLoaderListener l) {
        if (mListeners.addIfAbsent(l)) {

            // The reference itself is never null, so every newly added listener gets a call.
            // Before any load completes, that call passes a null bitmap.
            if (mInternalBitmap != null) {
                l.onWallpaperUpdated(mInternalBitmap.get());
            }
        }
    }

    public boolean isPhotoPending() {
        return mPhotoPending;
    }

    /**
     * Remove selected {@link WallpaperLoaderListener} from listeners.
     *
     * @param l Listener to be removed
     */
    public void removeWallpaperLoaderListener(WallpaperLoaderListener l) {
        mListeners.remove(l);
    }

    /**
     * Notify all listeners that the wallpaper is loaded or not
     *
     * @param bitmap Bitmap of actual wallpaper, or null when image is not loaded
     */
    private void notifyAllBitmapLoaded(Bitmap bitmap) {
        // All listeners receive the same Bitmap instance.
        for (WallpaperLoaderListener l : mListeners) {
            l.onWallpaperUpdated(bitmap);
        }
    }

    /**
     * Notify listeners whether a photo is pending
     */
    private void notifyAllThatPhotoIsPending(boolean isPending) {
        for (WallpaperLoaderListener l : mListeners) {
            l.photoIsPending(isPending);
        }

    }

    /**
     * Notify listeners that the wallpaper content has changed
     */
    private void notifyAllPhotoUpdated() {
        for (WallpaperLoaderListener l : mListeners) {
            l.photoUpdated();
        }

    }

    public interface WallpaperLoaderListener {

        /**
         * Called with the loaded wallpaper, or null when none is available.
         *
         * @param b Wallpaper bitmap
         */
        void onWallpaperUpdated(Bitmap b);

        /**
         * Called to tell whether a photo is pending
         *
         */
        void photoIsPending(boolean isPending);

        /**
         * Called when the wallpaper content has changed
         */
        void photoUpdated();
    }

}
