/*
 * Declares the per-track calls a cache client makes: starting, cancelling and checking downloads,
 * finding the full and partial file paths, deleting a cached file, and pushing state, progress and
 * availability changes.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * What a bound AudioCacheService offers its clients; each track is known by its key, its URI.
 */
public interface AudioCacheApi
{
    /**
     * Called with a track's key and its new cache state.
     */
    interface AudioCacheStatusListener
    {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }

    boolean downloadTrack(String key);

    void cancelDownload(String key);

    boolean isDownloaded(String key);

    String getFilePath(String key);

    boolean deleteCache(String key);

    CacheItem getCacheItem(String key);

    String getCachePath();

    boolean hasCacheEntry(String key);

    void updateStatus(String key, CacheItem.CacheState state);

    void updateProgressStatus(String key, int progress, CacheItem.CacheState state);

    void setAvailable(String key, boolean available);

    String getPartialFilePath(String key);

    void setProgress(String key, int progress);
}
