package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from a file in the app's files and registers it under that file name.
 * Its broadcasts hand back the request's extras, MERGE_AND_DELETE among them.
 */
public class AudioCacheLoader extends IntentService
{
    private static final String PREFIX = "com.sampledev.laguhappyasmarasalamtresnofullalbummp3.";

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        String result = "LOADED";
        try
        {
            AudioCacheService.registerCache(fileName, AudioCacheMap.read(this, fileName));
        }
        catch (FileNotFoundException e)
        {
            result = "FILE_NOT_FOUND";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = "ERROR";
        }
        AudioCacheSaver.reply(this, PREFIX + "AudioCacheLoader.broadcast." + result, intent);
    }
}
