package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * A track in the audio cache, by its key: the track's URI.
 */
public class CacheItem
{
    public enum CacheState
    {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem("");

    public final String key;
    public CacheState state = CacheState.NONE;
    public int progress;
    public String filePath = "";
    /** True when the track's file is downloaded. */
    public boolean available;
    public int playbackPosition;

    public CacheItem(String key)
    {
        this.key = key;
    }

    public static CacheItem empty()
    {
        return EMPTY;
    }
}
