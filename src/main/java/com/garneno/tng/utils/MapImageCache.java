package com.garneno.tng.utils;

import android.os.Environment;

import java.io.File;

/**
 * Tile files saved by GdFenceActivity under the same folder.
 */
public class MapImageCache {
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/amapdemo/Cache/";
    private static MapImageCache instance;

    public static MapImageCache getInstance() {
        if (instance == null)
            instance = new MapImageCache();
        return instance;
    }

    /**
     * key e.g. "L04/m/0123"
     */
    public boolean isBitmapExit(String key) {
        return new File(ALBUM_PATH + key).exists();
    }
}
