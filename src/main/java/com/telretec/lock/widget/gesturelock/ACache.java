/*
 * Stores raw byte arrays under string keys, one file per key in a cache subdirectory. get returns
 * a new instance on every call, and instances share only the directory, so a value written through
 * one can be read through any other. put writes a whole file and getAsBinary reads one fully into
 * memory. Both print I/O errors and never throw them.
 */
package com.telretec.lock.widget.gesturelock;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small key-value store kept as one file per key in the app's cache dir (cache/ACache). Like any
 * cache file, an entry can be removed by the system or the user.
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // mkdirs leaves an existing directory as it is, so get can be called each time the cache
        // is needed.
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * Keys become file names, so they must be valid ones, e.g. "GesturePassword".
     */
    private File file(String key) {
        return new File(cacheDir, key);
    }

    /**
     * Replaces any earlier value under key. A failed write is printed and leaves no entry.
     */
    public void put(String key, byte[] value) {
        File file = file(key);
        OutputStream out = null;
        try {
            // Opening the stream truncates any existing file, which is how a new value replaces
            // the old one.
            out = new FileOutputStream(file);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting on failure keeps a half-written file from being read back later as a value.
            file.delete();
        } finally {
            close(out);
        }
    }

    /**
     * Returns null when nothing is stored under key or it cannot be read.
     */
    public byte[] getAsBinary(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1024-byte chunks until the end of the stream, so values of any size come
            // back whole. An empty file gives an empty array, not null.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Errors while closing are swallowed, so they never change what put or getAsBinary return.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
