/*
 * Gives the audio cache's folder on external storage, and tells whether that storage is mounted
 * for writing.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio cache keeps its files.
 */
final class CacheSettings
{
    private CacheSettings()
    {
    }

    static boolean isStorageAvailable()
    {
        // MEDIA_MOUNTED excludes read-only mounts, which DeviceState.isStorageReadable still
        // accepts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static String getCacheDir()
    {
        return new File(Environment.getExternalStorageDirectory(),
                        "Android/data/com.dalnolia.laguhappyasmarasalamtresnofullalbummp3/cache/audio").getAbsolutePath();
    }
}
