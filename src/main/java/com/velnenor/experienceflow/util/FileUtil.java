/*
 * Reads whole text files from the class path and closes streams quietly. readStringFromFile logs
 * and returns null on any failure, and closes its stream on every path.
 */
package com.velnenor.experienceflow.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Reads a UTF-8 text file from the class path, where the APK's assets are found as
     * "assets/NAME".
     *
     * @return the text, or null when the file cannot be read.
     */
    public static String readStringFromFile(String path) {
        InputStream is = FileUtil.class.getClassLoader().getResourceAsStream(path);
        if (is == null) {
            Log.e(Constants.TAG, "File not found: " + path);
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 4096-byte chunks until read gives -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once, after all bytes are in, keeps a multi-byte character that was split
            // across chunks intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(Constants.TAG, "Could not read " + path, e);
            return null;
        } finally {
            closeStream(is);
        }
    }

    /**
     * Closes the stream if there is one, ignoring any error.
     */
    public static void closeStream(Closeable stream) {
        // null is allowed, so callers can close a stream that may never have been opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing more can be done with this stream.
            }
        }
    }
}
