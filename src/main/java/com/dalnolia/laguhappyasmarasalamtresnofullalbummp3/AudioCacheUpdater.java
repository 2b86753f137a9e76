/*
 * Handles only SET_DOWNLOADED requests: it finds the cache map for the named file, records the
 * request's key as downloaded at the given path, writes the map back and replies by a local
 * broadcast that carries the request's extras. The map comes from the registry in
 * AudioCacheService when it is there, else from the file, else a new empty one; a map it loads or
 * creates is registered, so later lookups get that same instance.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the service's current one.
 */
public class AudioCacheUpdater extends IntentService
{
    private static final String PREFIX = "com.sampledev.laguhappyasmarasalamtresnofullalbummp3.";

    public AudioCacheUpdater()
    {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs as a foreground service from creation, with the same notification that
        // AudioCacheSaver shows.
        AudioCacheSaver.showInForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || !(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED").equals(intent.getAction()))
        {
            return;
        }
        String fileName = intent.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(PREFIX + "extra.KEY");
        String result = "SAVED";
        try
        {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null)
            {
                try
                {
                    cache = AudioCacheMap.read(this, fileName);
                }
                catch (FileNotFoundException e)
                {
                    // A missing file means there is no cache yet, so an empty map of the default
                    // size is started; any other read error ends in ERROR.
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
                AudioCacheService.registerCache(fileName, cache);
            }
            cache.setFilePath(key, intent.getStringExtra(PREFIX + "extra.PATH"));
            cache.setDownloaded(key, true);
            cache.setState(key, CacheItem.CacheState.DOWNLOADED);
            cache.write(this, fileName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = "ERROR";
        }
        AudioCacheSaver.reply(this, PREFIX + "AudioCacheUpdater.broadcast." + result, intent);
    }
}
