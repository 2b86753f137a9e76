package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map registered under a file name to that file in the app's files.
 */
public class AudioCacheSaver extends IntentService
{
    private static final String PREFIX = "com.sampledev.laguhappyasmarasalamtresnofullalbummp3.";

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        showInForeground(this);
    }

    /**
     * A service that AudioCacheService starts as a foreground service must show so.
     */
    static void showInForeground(Service service)
    {
        service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
            .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        String result = "SAVED";
        if (cache == null)
        {
            // The cache was dropped from the registry: there is nothing left to save
            result = "CANCELLED";
        }
        else
        {
            try
            {
                cache.write(this, fileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        reply(this, PREFIX + "AudioCacheSaver.broadcast." + result, intent);
    }

    /**
     * Tells of a request's result by a local broadcast that carries the request's extras.
     */
    static void reply(Context context, String action, Intent request)
    {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }
}
