/*
 * Runs an Android service that keeps an AudioCacheMap of audio entries keyed by source URI. It
 * hands the slow work to separate downloader, saver, loader and updater services through intents,
 * and follows their results through four local broadcast receivers that onCreate registers and
 * onDestroy removes. The service is reached through onBind and through start actions. Requests
 * queue downloads, delete files, and switch, save or load the current cache file, and each result
 * updates the map and the in-flight bookkeeping fields before the service re-broadcasts its own
 * status actions. A static registry shares maps by file name across switches, while lastChangeTime
 * against lastSaveTime decides whether a save is due.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients reach it either through the LocalBinder from onBind or through start intents. The
 * receivers are registered with LocalBroadcastManager, which delivers on the main thread, so the
 * plain fields below are read and written from that one thread.
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
    /**
     * Name of the cache file the cache field belongs to. It is empty until setCurrentCache runs.
     * It is the fallback name for SAVE_CACHE and LOAD_CACHE, and it is stamped into each download
     * intent so the downloader receiver can tell whether a result belongs to this map.
     */
    private String currentFileName = "";
    /**
     * File name of the save now in flight, or empty when none is running. startSaver refuses a
     * second save of the same name. The saver receiver acts only on results whose name matches,
     * and clears the field on SAVED, CANCELLED and ERROR.
     */
    private String savingFileName;
    /**
     * File name of the load now in flight, or empty when none is running. loadCache refuses to
     * start the same name twice. The loader receiver clears it on a matching CANCELLED,
     * FILE_NOT_FOUND or ERROR result, and on a LOADED result for the current file.
     */
    private String loadingFileName;
    /**
     * A load queued behind a save. When it is non-empty, any save outcome runs loadCache on it and
     * then empties it. loadCache also empties it when it starts that same name directly.
     */
    private String pendingLoadName = "";
    private NotificationManager notificationManager;
    /**
     * Built lazily and then reused. The content text and progress set by one update remain on the
     * builder until the next call changes them.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The four receiver fields are null while unregistered. onCreate registers a receiver only
     * when its field is null, and onDestroy unregisters it and sets the field back to null.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Set to the current time on every status change, merge and completed load. Example: a change
     * at 1000 and a confirmed save at 1500 leave nothing unsaved, and a further change at 1600
     * makes hasUnsavedChanges true again.
     */
    private long lastChangeTime;
    /**
     * Set only when the saver confirms SAVED for the name in flight, so a cancelled or failed save
     * leaves the changes counted as unsaved.
     */
    private long lastSaveTime;
    /**
     * Count of downloads holding the service in the foreground. download adds one through
     * startDownloadForeground, and each finished, cancelled or failed download that is still
     * tracked takes one away. At zero the count is clamped, unsaved changes are saved and the
     * foreground notification is removed.
     */
    private int foregroundCount;
    /**
     * Keys with a download under way. It is created on the first add and set back to null when its
     * last key is removed, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Delete listener handed to each AudioCacheMap this service adopts. A successful delete
     * becomes a DELETED broadcast with key and path, and a failed one becomes an ERROR broadcast
     * carrying the localized unable_to_delete_file message with the path filled in.
     */
    private AudioCacheMap.CacheDeleteListener deleteCallback =
        new AudioCacheMap.CacheDeleteListener()
        {
            @Override
            public void onDeleted(String key, String path, boolean deleted)
            {
                if (deleted)
                {
                    broadcastDeleted(key, path);
                }
                else
                {
                    broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                }
            }
        };

    /**
     * Static map from cache file name to its AudioCacheMap. It is created lazily as a
     * ConcurrentHashMap, and because it is static it outlives each service instance, so a map
     * registered before onDestroy can still be found by name afterwards.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;
    /**
     * Built when the field initializes. onCreate replaces it only if it is null or the shared
     * EMPTY map, and onDestroy sets it to null, which is why every accessor below checks for null.
     */
    private AudioCacheMap cache =
        new AudioCacheMap(defaultCacheSize(), deleteCallback);
    /**
     * Status listener attached to each map that becomes current. It stamps lastChangeTime first,
     * so every status change counts as unsaved. It then broadcasts STATUS_CHANGE and finally
     * forwards the change to externalStatusListener when one is set.
     */
    private AudioCacheApi.AudioCacheStatusListener broadcastStatusListener =
        new AudioCacheApi.AudioCacheStatusListener()
        {
            @Override
            public void onStatusChanged(String key, CacheItem.CacheState state)
            {
                lastChangeTime = System.currentTimeMillis();

                AudioCacheService.this.broadcastStatus(key, state);
                if (externalStatusListener != null)
                {
                    externalStatusListener.onStatusChanged(key, state);
                }
            }
        };
    /**
     * Set in onCreate. Every broadcast this service sends or receives goes through it, so those
     * broadcasts stay inside the app process.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Optional second listener, called after the STATUS_CHANGE broadcast for each change. When it
     * is null, that step is skipped.
     */
    private AudioCacheApi.AudioCacheStatusListener externalStatusListener;

    /**
     * First constructor argument for every AudioCacheMap this service creates, fixed at 1024.
     */
    static int defaultCacheSize()
    {
        return 1024;
    }

    /**
     * Returns a LocalBinder built around this instance, which lets callers in the same process
     * call the AudioCacheApi methods on the service object directly.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder<AudioCacheService>(this);
    }

    /**
     * Creates the notification channel, makes sure a usable map exists, and registers the four
     * receivers. This must happen before any start action is handled, because each outgoing
     * request expects a receiver to be listening for its answer.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager =
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, hence the version check. The id
        // audio_cache must match the one used in getNotificationBuilder. The channel has low
        // importance, no lights, vibration or badge, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel =
                new NotificationChannel("audio_cache",
                                         getString(R.string.audio_manager_notification_channel),
                                         NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer has usually already made a map. A new one is built here only when
        // the field holds null or the shared EMPTY map.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
        }
        // Attached after the map is settled, so status changes from this point on are broadcast
        // and mark the cache as changed.
        cache.statusListener = broadcastStatusListener;

        if (downloaderReceiver == null)
        {
            // Receives the five result actions from FileDownloader. LocalBroadcastManager matches
            // an intent only if each of its categories is in the filter, so adding DEFAULT lets
            // senders that add that category get through.
            IntentFilter filter =
                new IntentFilter("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // The name is set to empty so that no stale value blocks the first save.
                savingFileName = "";
            }
        }

        // Receives the results of AudioCacheLoader. Loads started by startMerge come back on these
        // same actions with MERGE_AND_DELETE set.
        if (loaderReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        // Receives the results of AudioCacheUpdater, which records downloads that finished for a
        // cache file other than the current one.
        if (updaterReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
            {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Sends each start intent to a handler according to its action. The intent and its action must
     * be non-null. START_NOT_STICKY means the system does not recreate the service on its own
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.START"))
        {
            // Starting the service is all this action does
        }
        else if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.SAVE_CACHE"))
        {
            // A missing or empty FILENAME extra falls back to the current file. If both are empty,
            // startSaver receives the empty name and starts nothing.
            String fileName =
                intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) &&
                currentFileName != null && currentFileName.length() > 0)
            {
                fileName = currentFileName;
            }
            // When ONLY_IF_CHANGED is false the save always runs. When it is true, the save runs
            // only if a change is newer than the last confirmed save.
            if (!intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.ONLY_IF_CHANGED", false) ||
                hasUnsavedChanges())
            {
                saveCache(fileName);
            }
        }
        else if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.LOAD_CACHE"))
        {
            String fileName =
                intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) &&
                currentFileName != null && currentFileName.length() > 0)
            {
                fileName = currentFileName;
            }
            // loadCache itself ignores an empty name and a name that is already loading.
            loadCache(fileName);
        }
        else if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.SET_ITEM"))
        {
            // Not handled
        }
        else if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.DOWNLOAD"))
        {
            // The downloader's own extras are passed straight to download. A missing
            // AUTOPLAY_INTENT arrives as null and is then simply left off the downloader intent.
            download(intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI"),
                     intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.OVERWRITE", false),
                     intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", false),
                     intent.getParcelableExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY_INTENT"));
        }
        else if (action.equals("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.DELETE"))
        {
            // The FROM_URI extra serves as the cache key here, just as it does for downloads.
            deleteCache(intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI"));
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Receivers are unregistered first, so that no late broadcast can touch the map after it is
     * dropped. Each in-flight name is cleared, which also stops the earlier name from blocking the
     * final save below.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Starts a saver for the current file when changes are pending. startSaver also registers
        // the map by name, so the map stays reachable in the registry after the field is cleared
        // below.
        saveIfChanged();

        // Detaches both listeners, because the map may live on in the static registry and must not
        // call back into a destroyed service.
        if (cache != null)
        {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again after every client
     * has unbound.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    /**
     * Asks AudioCacheLoader to load another cache file so that it can be merged into the current
     * one. The file name must be non-null. Nothing happens if the name is empty, is the current
     * file, or was earlier flagged as not found.
     */
    public void startMerge(String fileName)
    {
        if (fileName.length() > 0)
        {
            boolean notFound = false;
            if (fileName.length() > 0)
            {
                // Not-found flags are kept in the private AudioCacheService preferences, one
                // boolean per file name.
                SharedPreferences prefs =
                    getSharedPreferences("AudioCacheService",
                                         MODE_PRIVATE);
                if (prefs != null)
                {
                    // The preference key is this prefix followed by the file name; for a file
                    // named a.cache the key is notfound_a.cache. The prefix must match the one in
                    // markNotFound.
                    final String PREF_NOT_FOUND = "notfound_";
                    notFound = prefs.getBoolean(PREF_NOT_FOUND + fileName,
                                                notFound);
                }
            }

            // With MERGE_AND_DELETE set, the loader receiver folds the loaded map into the current
            // one and then deletes that file.
            if (!notFound &&
                !fileName.equals(currentFileName))
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * A null or empty file name is ignored. A null map removes the entry for that name, since
     * ConcurrentHashMap rejects null values.
     */
    public static void registerCache(String fileName,
                                     AudioCacheMap cache)
    {
        if (fileName != null && fileName.length() > 0)
        {
            // Registry created on first use.
            if (cacheRegistry == null)
            {
                cacheRegistry = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheRegistry != null)
            {
                if (cache != null)
                {
                    cacheRegistry.put(fileName, cache);
                }
                else
                {
                    cacheRegistry.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null when the name is null or empty, when no registry exists yet, or when nothing is
     * registered under the name.
     */
    public static AudioCacheMap getCache(String fileName)
    {
        AudioCacheMap cache = null;
        if (fileName != null && fileName.length() > 0 &&
            cacheRegistry != null)
        {
            cache = cacheRegistry.get(fileName);
        }
        return cache;
    }

    /**
     * Flags a file in preferences so that startMerge will skip it from then on. apply writes to
     * disk in the background and does not report failure.
     */
    private static void markNotFound(Context context, String fileName)
    {
        if (fileName != null && fileName.length() > 0)
        {
            SharedPreferences prefs =
                context.getSharedPreferences("AudioCacheService",
                                             MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    final String PREF_NOT_FOUND = "notfound_";
                    editor.putBoolean(PREF_NOT_FOUND + fileName,
                                      true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Makes the given file the current cache. The name must be non-null, and an empty name does
     * nothing. When a named map is already current, it is registered and saved under its old name
     * before the switch.
     */
    public void setCurrentCache(String fileName)
    {
        if (fileName.length() > 0)
        {
            if (cache != null)
            {
                // Choosing the file that is already current does nothing at all.
                if (fileName.equals(currentFileName))
                {
                    return;
                }

                if (currentFileName != null && currentFileName.length() > 0)
                {
                    registerCache(currentFileName, cache);
                    saveCache(currentFileName);
                }
            }
            // The merge flag is true when there was no named file before or no map at all. The
            // entries collected in an unnamed map are then carried into the chosen file's map.
            // Example: with currentFileName empty, setCurrentCache("a") passes true.
            switchCache(fileName,
                        (currentFileName == null ||
                         currentFileName.length() <= 0 ||
                         cache == null));
        }
    }

    /**
     * Makes the map for fileName the current one. A map already in the registry is adopted, and
     * when startMerge is set the old map's entries are merged into it. Otherwise an empty map is
     * made, registered and loaded.
     */
    private void switchCache(String fileName,
                             boolean startMerge)
    {
        AudioCacheMap newCache =
            AudioCacheService.getCache(fileName);
        // The listeners are attached again because a registered map may have been detached in
        // onDestroy, or may never have belonged to this instance.
        if (newCache != null)
        {
            newCache.deleteListener = deleteCallback;
            newCache.statusListener = broadcastStatusListener;

            // The identity check stops a map from being merged into itself when the registry
            // already holds the current map.
            if (startMerge && cache != null)
            {
                if (newCache != cache)
                {
                    newCache.merge(cache);
                }
            }
            cache = newCache;
        }
        else
        {
            // The new map is registered before the load starts. When the LOADED broadcast arrives,
            // the loader receiver calls switchCache again, and this time the registry lookup
            // succeeds.
            cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
            cache.statusListener = broadcastStatusListener;
            registerCache(fileName, cache);

            loadCache(fileName);
        }
        // Set after the load is requested. Receivers run later on the main thread, so by the time
        // LOADED is checked against currentFileName it already holds the new name.
        currentFileName = fileName;
    }

    /**
     * Always saves the current map, under whatever name it is given.
     */
    private void saveCache(String fileName)
    {
        startSaver(fileName, AudioCacheService.this.cache);
    }

    /**
     * Saves under the current name only when a change is newer than the last confirmed save.
     * startSaver still skips an empty name or a missing map.
     */
    private void saveIfChanged()
    {
        if (hasUnsavedChanges())
        {
            System.currentTimeMillis();
            startSaver(currentFileName, AudioCacheService.this.cache);
        }
    }

    /**
     * Starts AudioCacheLoader for one file. The name is recorded as loading before the start, so a
     * repeated request for the same file is dropped until a result clears it.
     */
    final void loadCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
            loadingFileName = fileName;
            startService(intent);

            // A direct load of the queued name makes the queued entry unnecessary.
            if (fileName.equals(pendingLoadName))
            {
                pendingLoadName = "";
            }
        }
    }

    /**
     * Starts AudioCacheSaver as a foreground service for the given file and map. Requests are
     * skipped for an empty name, a null map, or the name already being saved. A different name
     * replaces savingFileName, so only that later save's result is acted on.
     */
    private void startSaver(String fileName,
                            AudioCacheMap cache)
    {
        if (fileName != null && fileName.length() > 0 && cache != null &&
            !fileName.equals(savingFileName))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // Registers the map under the name before the saver starts, so that getCache can find
            // the map by name.
            registerCache(fileName, cache);
            intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
            savingFileName = fileName;
            ContextCompat.startForegroundService(AudioCacheService.this, intent);
        }
    }

    /**
     * Plain download with no overwrite and no autoplay.
     */
    @Override
    public boolean downloadTrack(String key)
    {
        return this.download(key, false, false, null);
    }

    /**
     * Returns true when the key is already pending, when the file is already in the cache, or when
     * a new download starts. It returns false for a missing map, an empty key, or unavailable
     * storage, and in that case it changes nothing.
     */
    public boolean download(String key,
                            boolean overwrite,
                            boolean autoplay,
                            PendingIntent autoplayIntent)
    {
        // A key that is already pending is not queued a second time, and this counts as success.
        if (isPending(key))
        {
            return true;
        }

        if (cache != null && key != null && key.length() > 0)
        {
            // Without overwrite, an entry marked downloaded whose file still exists is reported as
            // ALREADY_IN_CACHE and set to READY. If the file is gone, the code falls through and
            // downloads it again.
            if (!overwrite && cache.isDownloaded(key))
            {
                String path = cache.getFilePath(key);
                if (new File(path).exists())
                {
                    cache.setState(key, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(key, path);
                    return true;
                }
            }
            // Each started download adds one to foregroundCount and restarts the foreground
            // notification with blank text. The matching end broadcast takes the one away again.
            if (CacheSettings.isStorageAvailable())
            {
                startDownloadForeground(getNotificationBuilder().setContentText("").build());
                cache.setState(key, CacheItem.CacheState.QUEUED);

                // Make sure the cache directory exists
                new File(cache.getCacheDir()).mkdirs();

                // The target path is created and stored in the map before the intent is built, so
                // TO_PATH and the map always agree on where the file goes.
                cache.setFilePath(key, cache.createFilePath(key));

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH", cache.getFilePath(key));
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", autoplay);
                // Records which cache file asked for the download. If the user switches files
                // while it runs, the receiver can send the result to AudioCacheUpdater instead of
                // the current map.
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUDIO_CACHE_FILENAME", currentFileName);
                // The timestamp is sent along with the request; the FileDownloader service
                // receives it.
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                {
                    intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The downloader is always told not to overwrite. The overwrite parameter only
                // decides whether the already-downloaded shortcut above is skipped.
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.OVERWRITE", false);
                // Accept asks for audio, and text/html is named as a type to reject.
                ArrayList<String> unacceptable = new ArrayList<String>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(intent);
                // The key is tracked only after the downloader has been started.
                trackPendingDownload(key);
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the CANCEL action to FileDownloader only for keys that are QUEUED or DOWNLOADING. The
     * state changes later, when the CANCELLED broadcast comes back, not here.
     */
    @Override
    public void cancelDownload(String key)
    {
        if (cache != null && key != null && key.length() > 0)
        {
            CacheItem.CacheState state = cache.getState(key);
            if (state == CacheItem.CacheState.QUEUED ||
                state == CacheItem.CacheState.DOWNLOADING)
            {
                // The same key and cache file name as the download intent let the downloader and
                // the receiver match this cancel to that download.
                Intent intent =
                    new Intent("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.action.CANCEL",
                               null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Like the accessors below, this passes straight through to the current map. Without a map it
     * returns a neutral default: false, an empty path, or no change.
     */
    @Override
    public boolean isDownloaded(String key)
    {
        boolean downloaded = false;
        if (cache != null)
        {
            downloaded = cache.isDownloaded(key);
        }
        return downloaded;
    }

    @Override
    public String getFilePath(String key)
    {
        String path = "";
        if (cache != null)
        {
            path = cache.getFilePath(key);
        }
        return path;
    }
    /**
     * Returns true whenever the key is downloaded in the current map and storage is available,
     * before the background delete has finished. It returns false otherwise.
     */
    @Override
    public boolean deleteCache(final String key)
    {
        if (cache != null && key != null && key.length() > 0 &&
            CacheSettings.isStorageAvailable() && cache.isDownloaded(key))
        {
            // An empty path skips the deletion entirely, yet the method still returns true.
            final String path = cache.getFilePath(key);
            if (path != null && path.length() > 0)
            {
                if (new File(path).exists())
                {
                    // FileDeleteTask removes the file in the background. Its callback clears the
                    // downloaded flag and resets the state only once deletion has succeeded.
                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
                    {
                        @Override
                        public void onDeleteFinished(boolean deleted)
                        {
                            if (deleted)
                            {
                                cache.setDownloaded(key, false);
                                cache.setState(key, CacheItem.CacheState.READY);
                                broadcastDeleted(key, path);
                            }
                            else
                            {
                                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file,
                                                                     path));
                            }
                        }
                    }).execute(path);
                }
                else
                {
                    // The file is already gone, so only the map is corrected, and no DELETED
                    // broadcast is sent.
                    cache.setDownloaded(key, false);
                    cache.setState(key, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns CacheItem.empty() rather than null when there is no map, so callers need no null
     * check.
     */
    @Override
    public CacheItem getCacheItem(String key)
    {
        CacheItem item = null;
        if (cache != null)
        {
            item = cache.getItem(key);
        }
        else
        {
            item = CacheItem.empty();
        }
        return item;
    }

    /**
     * The cache directory of the current map, or empty when there is none.
     */
    @Override
    public String getCachePath()
    {
        String path = "";
        if (cache != null)
        {
            path = cache.getCacheDir();
        }
        return path;
    }

    @Override
    public boolean hasCacheEntry(String key)
    {
        boolean has = false;
        if (cache != null)
        {
            has = cache.contains(key);
        }
        return has;
    }

    /**
     * Status updates go through the map, which calls broadcastStatusListener; that marks the cache
     * as changed and re-broadcasts the status.
     */
    @Override
    public void updateStatus(String key, CacheItem.CacheState state)
    {
        if (cache != null)
        {
            cache.setState(key, state);
        }
    }

    /**
     * Progress and state are set together in one call to the map.
     */
    @Override
    public void updateProgressStatus(String key, int progress, CacheItem.CacheState state)
    {
        if (cache != null)
        {
            cache.setProgressAndState(key, progress, state);
        }
    }

    /**
     * Sets the downloaded flag without touching the state.
     */
    @Override
    public void setAvailable(String key, boolean available)
    {
        if (cache != null)
        {
            cache.setDownloaded(key, available);
        }
    }

    /**
     * Stores a playback position for the key in the current map.
     */
    public void setPlaybackPosition(String key, int position)
    {
        if (cache != null)
        {
            cache.setPlaybackPosition(key, position);
        }
    }

    /**
     * Path of the partially downloaded file for the key, or empty when there is no map.
     */
    @Override
    public String getPartialFilePath(String key)
    {
        String path = "";
        if (cache != null)
        {
            path = cache.getPartialFilePath(key);
        }
        return path;
    }

    /**
     * Sets progress without changing the state.
     */
    @Override
    public void setProgress(String key, int progress)
    {
        if (cache != null)
        {
            cache.setProgress(key, progress);
        }
    }

    /**
     * Every broadcast this service sends has CATEGORY_DEFAULT and goes out through
     * localBroadcastManager. Listeners tell them apart by action and read FILENAME, FROM_URI,
     * TO_PATH or FILE extras.
     */
    void broadcastLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloaded(String key,
                             String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String key,
                                      String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastCancelled(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error without details: the FILE extra is empty and there is no ERROR_MESSAGE.
     */
    private void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error for one key, carrying the readable message in ERROR_MESSAGE and the key in FILE.
     */
    private void broadcastErrorMessage(String key, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(String key,
                          String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastAlreadyInCache(String key,
                                 String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", key);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status is sent as its enum name, so a receiver can turn it back with CacheState.valueOf.
     */
    private void broadcastStatus(String key, CacheItem.CacheState status)
    {
        Intent intent = new Intent();
        intent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.STATUS", status.name());
        intent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A null key, or no set at all, counts as not pending.
     */
    private boolean isPending(String key)
    {
        return pendingDownloads != null && key != null &&
            pendingDownloads.contains(key);
    }

    /**
     * ArraySet keeps this usually small set compact. A key that is already present is not added
     * twice.
     */
    private void trackPendingDownload(String key)
    {
        if (pendingDownloads == null)
        {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(key);
    }

    /**
     * True only when a change was recorded after the last confirmed save. Both values start at
     * zero, so nothing counts as unsaved until something changes.
     */
    private boolean hasUnsavedChanges()
    {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Handles the saver's results, and ignores any result whose file name is not the save now in
     * flight. Each matching outcome clears savingFileName and then starts the load queued in
     * pendingLoadName, so a queued load goes ahead even after a failed save.
     */
    public class AudioCacheSaverReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            final String action = intent.getAction();
            if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName))
                {
                    // Only a confirmed save moves lastSaveTime forward. Changes made while the
                    // save ran, with lastChangeTime later than the save, still count as unsaved.
                    lastSaveTime = System.currentTimeMillis();
                    AudioCacheService.this.broadcastSaved(fileName);
                    savingFileName = "";

                    // The saving name is cleared before the queued load starts, so the two
                    // in-flight fields never describe the same step.
                    if (pendingLoadName != null &&
                        pendingLoadName.length() > 0)
                    {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName))
                {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    savingFileName = "";

                    if (pendingLoadName != null &&
                        pendingLoadName.length() > 0)
                    {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                // A failed save is reported as a general error with no message or file.
                if (fileName != null && fileName.equals(savingFileName))
                {
                    AudioCacheService.this.broadcastError();
                    savingFileName = "";

                    if (pendingLoadName != null &&
                        pendingLoadName.length() > 0)
                    {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the loader's results for plain loads and for merge loads started by startMerge.
     * Plain results count only for the current or loading file. Merge results act on the named
     * file's map, which is looked up in the registry.
     */
    public class AudioCacheLoaderReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            final String action = intent.getAction();
            if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                if (fileName != null && fileName.length() > 0)
                {
                    // The MERGE_AND_DELETE flag comes back on the result, so this receiver can
                    // tell merge loads apart from plain ones.
                    final boolean mergeAndDelete =
                        intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.MERGE_AND_DELETE",
                                               false);
                    if (mergeAndDelete)
                    {
                        boolean merged = false;
                        // The loaded map absorbs the current map's entries and then becomes
                        // current under the current file name. The merged file is deleted and
                        // flagged, so it is not merged again.
                        if (fileName != null && fileName.length() > 0 &&
                            !fileName.equals(AudioCacheService.this.currentFileName))
                        {
                            AudioCacheMap newCache =
                                AudioCacheService.getCache(fileName);
                            if (newCache != null)
                            {
                                if (newCache != null)
                                {
                                    newCache.deleteListener = deleteCallback;
                                    newCache.statusListener = broadcastStatusListener;

                                    if (newCache != cache && cache != null)
                                    {
                                        newCache.merge(cache);
                                    }
                                    // The loaded map takes over the current file name, so later
                                    // saves write the merged entries to the current file.
                                    cache = newCache;
                                    registerCache(currentFileName, cache);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory, where the merged file is removed in the
                                // background. The result of that delete is not used.
                                File file = getFileStreamPath(fileName);
                                final String path = file.getAbsolutePath();
                                if (file.exists())
                                {
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
                                    {
                                        @Override
                                        public void onDeleteFinished(boolean deleted)
                                        {
                                        }
                                    }).execute(path);
                                }
                                // The flag makes later startMerge calls skip this file, even if
                                // deleting it fails.
                                markNotFound(AudioCacheService.this, fileName);
                                // The name is dropped from the registry so the merged map is
                                // reachable only as the current cache.
                                if (fileName != null && fileName.length() > 0 &&
                                    cacheRegistry != null)
                                {
                                    cacheRegistry.remove(fileName);
                                }
                                merged = true;
                            }
                        }

                        // Marking the change makes the merged result count as unsaved, so the next
                        // save writes it under the current name.
                        if (merged)
                        {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else if (fileName.equals(AudioCacheService.this.currentFileName))
                    {
                        // A plain load of the current file adopts the loaded map from the registry
                        // and merges the entries gathered meanwhile into it. That is why
                        // switchCache is called with the merge flag set.
                        AudioCacheService.this.switchCache(fileName, true);

                        if (fileName.equals(pendingLoadName))
                        {
                            pendingLoadName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        // loadingFileName is cleared only here. A LOADED result for a file that is
                        // no longer current leaves it set, and that blocks a new load of the same
                        // name.
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                // Only the load in flight is reported as cancelled.
                if (fileName != null && fileName.equals(loadingFileName))
                {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                final boolean mergeAndDelete =
                    intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.MERGE_AND_DELETE",
                                           false);
                // A merge file that is missing is only flagged, so startMerge skips it from now
                // on. No error broadcast follows, because the current cache is not affected.
                if (mergeAndDelete)
                {
                    markNotFound(AudioCacheService.this, fileName);
                }
                else
                {
                    if (fileName != null && fileName.equals(loadingFileName))
                    {
                        AudioCacheService.this.broadcastError();
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                final String fileName =
                    intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILENAME");
                final boolean mergeAndDelete =
                    intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.MERGE_AND_DELETE",
                                           false);
                // Errors while loading a file for a merge are dropped quietly. Plain loads report
                // a general error and free the loading name.
                if (!mergeAndDelete)
                {
                    if (fileName != null && fileName.equals(loadingFileName))
                    {
                        AudioCacheService.this.broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Turns FileDownloader results into changes in the map, foreground bookkeeping and broadcasts
     * from this service. A result is processed when it came from the current cache file or its key
     * is in the current map.
     */
    public class FileDownloaderReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            final String action = intent.getAction();

            // The cache file name stamped into the request by download or cancelDownload.
            final String downloadFileName =
                intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUDIO_CACHE_FILENAME");
            final boolean currentCache =
                (downloadFileName != null &&
                 downloadFileName.equals(AudioCacheService.this.currentFileName));

            if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    // Results for another cache file still update the current map when that map
                    // holds the same key.
                    if (currentCache || cache.contains(key))
                    {
                        final String path = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH");
                        cache.setState(key, CacheItem.CacheState.DOWNLOADING);
                        // Re-tracking makes sure the finish, cancel or error result later finds
                        // the key and releases the foreground count.
                        trackPendingDownload(key);
                        broadcastDownloading(key, path);
                    }
                }
            }
            if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (currentCache || cache.contains(key))
                    {
                        final String path = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH");
                        // The downloaded flag and the state are set before autoplay fires, so the
                        // autoplay target already finds the track marked DOWNLOADED.
                        cache.setDownloaded(key, true);
                        cache.setState(key, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay =
                            intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", false);
                        // The autoplay PendingIntent is fired only when the AUTOPLAY flag is set.
                        // If the sender has since cancelled it, the send is skipped quietly.
                        if (autoplay)
                        {
                            PendingIntent autoplayIntent =
                                intent.getParcelableExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                            {
                                try
                                {
                                    autoplayIntent.send();
                                }
                                catch (PendingIntent.CanceledException e)
                                {
                                }
                            }
                        }
                        // found is worked out before the key is removed from the set. Otherwise
                        // isPending would always be false at the check further down.
                        boolean found = currentCache || isPending(key);
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        // Only a tracked or current-cache download takes one off the count.
                        // Example: with two downloads running the count is 2; the first DOWNLOADED
                        // leaves it at 1, and the second brings it to 0, which saves changes and
                        // removes the notification.
                        if (found)
                        {
                            --foregroundCount;
                            if (foregroundCount <= 0)
                            {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A result for a different cache file is passed to AudioCacheUpdater along
                    // with all the original extras, plus KEY and PATH, so that file's saved record
                    // can be updated. Its outcome returns through the updater receiver.
                    if (!currentCache)
                    {
                        final String path = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH");
                        // Downloads for another cache file are recorded by the updater
                        if (downloadFileName != null && downloadFileName.length() > 0 &&
                            key != null && key.length() > 0 &&
                            path != null && path.length() > 0)
                        {
                            Intent updateIntent =
                                new Intent("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.action.SET_DOWNLOADED",
                                           null,
                                           AudioCacheService.this.getApplicationContext(),
                                           AudioCacheUpdater.class);
                            if (intent != null)
                            {
                                // The copied extras include AUTOPLAY and AUTOPLAY_INTENT, which
                                // the updater receiver reads back from its SAVED broadcast.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUDIO_CACHE_FILENAME",
                                                  downloadFileName);
                            updateIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.KEY", key);
                            updateIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this,
                                                                 updateIntent);
                        }
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (currentCache || cache.contains(key))
                    {
                        // Progress arrives as byte counts and is cast to int for the
                        // notification's progress bar, with total as the maximum and current as
                        // the value.
                        long current =
                            intent.getLongExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.PROGRESS_BYTES", 0);
                        long total =
                            intent.getLongExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.TO_PATH");
                        String text = "";
                        if (path != null)
                        {
                            // The notification shows only the file name. For /data/a/song.mp3 the
                            // last slash gives song.mp3; a path with only backslashes is split at
                            // the last backslash, and a path with neither is shown whole.
                            int slash = path.lastIndexOf('/');
                            if (slash < 0)
                            {
                                slash = path.lastIndexOf('\\');
                            }
                            if (slash >= 0)
                            {
                                text = path.substring(slash + 1);
                            }
                            else
                            {
                                text = path;
                            }
                        }
                        Notification notification =
                            getNotificationBuilder().setContentText(text)
                            .setProgress((int)total, (int)current, false)
                            .build();
                        // This uses the same id as startForeground, so the foreground notification
                        // is updated in place rather than a second one being added.
                        notificationManager.notify(R.id.audio_download_notification,
                                                   notification);
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (currentCache || cache.contains(key))
                    {
                        // The state becomes CANCELLED before the foreground release below. The key
                        // is removed from the set only for tracked or current-cache downloads.
                        cache.setState(key, CacheItem.CacheState.CANCELLED);
                        boolean found = currentCache || isPending(key);
                        if (found)
                        {
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty())
                                {
                                    pendingDownloads = null;
                                }
                            }
                            --foregroundCount;
                            if (foregroundCount <= 0)
                            {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.FileDownloader.broadcast.ERROR".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (currentCache || cache.contains(key))
                    {
                        cache.setState(key, CacheItem.CacheState.ERROR);
                        // A non-empty message from the downloader is broadcast in the FILE extra.
                        // Without a message, the general empty error is sent.
                        String error = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0)
                        {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FILE", error);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        }
                        else
                        {
                            broadcastError();
                        }
                        // The release matches the cancel case: the key leaves the pending set and
                        // the count drops by one, with a save and stop at zero.
                        boolean found = currentCache || isPending(key);
                        if (found)
                        {
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty())
                                {
                                    pendingDownloads = null;
                                }
                            }
                            --foregroundCount;
                            if (foregroundCount <= 0)
                            {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater for downloads that finished under another cache file.
     * A tracked key also releases one foreground count, with a save and stop at zero, just as in
     * the downloader receiver.
     */
    public class AudioCacheUpdaterReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            final String action = intent.getAction();
            if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    String path = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.PATH");
                    boolean autoplay =
                        intent.getBooleanExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        PendingIntent autoplayIntent =
                            intent.getParcelableExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {
                            try
                            {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException e)
                            {
                            }
                        }
                    }
                    // Autoplay has already fired above. DOWNLOADED is then broadcast whether or
                    // not the key was tracked, and only the foreground bookkeeping depends on
                    // found.
                    boolean found = isPending(key);
                    if (found)
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        --foregroundCount;
                        if (foregroundCount <= 0)
                        {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else
                    {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    // A cancelled update sends no broadcast; it only releases the tracked key and
                    // its foreground count.
                    final boolean found = isPending(key);
                    if (found)
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        --foregroundCount;
                        if (foregroundCount <= 0)
                        {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                final String key = intent.getStringExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    // A failed update is treated the same as a cancelled one: no broadcast, and
                    // only the tracked key and its count are released.
                    final boolean found = isPending(key);
                    if (found)
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        --foregroundCount;
                        if (foregroundCount <= 0)
                        {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once per started download. Each call to startForeground with the same id replaces the
     * notification, so only one is shown however many downloads run.
     */
    private void startDownloadForeground(Notification notification)
    {
        ++foregroundCount;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Builds the download notification for the audio_cache channel the first time it is needed. It
     * is ongoing, shows no time, and alerts only once, so frequent progress updates stay silent.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if (notificationBuilder == null)
        {
            notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }
}
