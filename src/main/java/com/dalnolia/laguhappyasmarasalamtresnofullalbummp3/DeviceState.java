package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.Environment;

/**
 * What the device's storage allows the audio cache to do.
 */
final class DeviceState
{
    private DeviceState()
    {
    }

    static boolean isStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean canDownload()
    {
        return CacheSettings.isStorageAvailable();
    }
}
