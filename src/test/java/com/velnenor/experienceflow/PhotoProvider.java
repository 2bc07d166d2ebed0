/*
 * Answers any open of a URI under AUTHORITY with the file held in picture, read-only. It does
 * nothing else: queries return null, inserts, updates and deletes change nothing, and the type is
 * always PNG.
 */
package com.velnenor.experienceflow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the lockscreen's photo provider, another program: serves the file in picture, if
 * there is one, at every URI of its authority.
 */
public class PhotoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.velnenor.lockscreen.xperia.wallpaperprovider";
    public static final Uri WALLPAPER_URI = Uri.parse("content://" + AUTHORITY + "/wallpaper");
    /**
     * Static and shared by every instance, so it lasts from one Host to the next until a test
     * clears it. While it is null, openFile throws FileNotFoundException, which is what the
     * service gets when there is no photo.
     */
    public static File picture;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (picture == null) {
            throw new FileNotFoundException("No lockscreen photo");
        }
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
