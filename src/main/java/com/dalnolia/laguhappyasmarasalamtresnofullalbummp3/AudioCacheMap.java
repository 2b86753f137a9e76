/*
 * Keeps one CacheItem per track key in insertion order, the first inserted counting as oldest.
 * Setters add a missing entry through entry(), which may evict, while lookups never add one.
 * Eviction drops entries past maxEntries, deletes their files and reports each deletion to
 * deleteListener, and setState reports real changes to statusListener. write() and read() carry
 * the whole map to and from a JSON file, and merge() folds another map in.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cached tracks by key, oldest first. Past maxEntries the oldest entry goes, and its file with it.
 */
public class AudioCacheMap
{
    interface CacheDeleteListener
    {
        void onDeleted(String key, String path, boolean deleted);
    }

    /**
     * With maxEntries 0, any entry a setter creates here is evicted at once, so writes to this map
     * keep nothing.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Volatile because they are read outside the map's lock; each is copied to a local before use,
     * so it can't turn null between the check and the call.
     */
    volatile AudioCacheApi.AudioCacheStatusListener statusListener;
    volatile CacheDeleteListener deleteListener;
    private final int maxEntries;
    /**
     * A plain LinkedHashMap keeps insertion order, not access order: reading or updating an entry
     * doesn't make it newer, and re-putting a key keeps its place.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    AudioCacheMap(int maxEntries, CacheDeleteListener deleteListener)
    {
        this.maxEntries = maxEntries;
        this.deleteListener = deleteListener;
    }

    synchronized boolean contains(String key)
    {
        return items.containsKey(key);
    }

    synchronized CacheItem getItem(String key)
    {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    synchronized CacheItem.CacheState getState(String key)
    {
        return getItem(key).state;
    }

    void setState(String key, CacheItem.CacheState state)
    {
        boolean changed;
        // The change is decided under the lock, but the listener runs after the lock is released
        // and only when the state really differs, so setting the same state twice reports once.
        synchronized (this)
        {
            CacheItem item = entry(key);
            changed = item.state != state;
            item.state = state;
        }
        AudioCacheApi.AudioCacheStatusListener listener = statusListener;
        if (changed && listener != null)
        {
            listener.onStatusChanged(key, state);
        }
    }

    synchronized void setProgress(String key, int progress)
    {
        entry(key).progress = progress;
    }

    void setProgressAndState(String key, int progress, CacheItem.CacheState state)
    {
        // Progress is stored before the state change is reported, so a listener reacting to the
        // state already sees the new progress.
        setProgress(key, progress);
        setState(key, state);
    }

    synchronized boolean isDownloaded(String key)
    {
        return getItem(key).available;
    }

    synchronized void setDownloaded(String key, boolean downloaded)
    {
        entry(key).available = downloaded;
    }

    synchronized String getFilePath(String key)
    {
        return getItem(key).filePath;
    }

    synchronized void setFilePath(String key, String path)
    {
        entry(key).filePath = path;
    }

    synchronized void setPlaybackPosition(String key, int position)
    {
        entry(key).playbackPosition = position;
    }

    /**
     * @return The path that a download writes to until it is complete.
     */
    String getPartialFilePath(String key)
    {
        return partialPathOf(getFilePath(key));
    }

    static String partialPathOf(String path)
    {
        return path + ".part";
    }

    String getCacheDir()
    {
        return CacheSettings.getCacheDir();
    }

    /**
     * @return A path in the cache directory named after the track's file, unique to the key.
     */
    String createFilePath(String key)
    {
        // Example: key music/Song 1.mp3 has last segment Song 1.mp3, which becomes Song_1.mp3,
        // giving cacheDir/<hex of key.hashCode()>_Song_1.mp3; the hash prefix separates keys whose
        // last segments match, and a key with no segment uses track.
        String name = Uri.parse(key).getLastPathSegment();
        name = (name != null) ? name.replaceAll("[^A-Za-z0-9._-]", "_") : "track";
        return getCacheDir() + "/" + Integer.toHexString(key.hashCode()) + "_" + name;
    }

    /**
     * Adds the other map's entries that this one lacks, and takes the other's downloaded entry
     * where this one's is not downloaded.
     */
    void merge(AudioCacheMap other)
    {
        List<CacheItem> otherItems;
        synchronized (other)
        {
            // The other's items are copied under its lock, which is released before this map's
            // lock is taken, so the two locks are never held together.
            otherItems = new ArrayList<CacheItem>(other.items.values());
        }
        synchronized (this)
        {
            for (CacheItem item : otherItems)
            {
                CacheItem own = items.get(item.key);
                // A key already here keeps its place; a new key goes at the end as newest. The
                // other's CacheItem objects are stored as they are, so both maps then share them.
                // Example: A undownloaded here, A downloaded and B in other: A is replaced in
                // place and B appended.
                if (own == null || (item.available && !own.available))
                {
                    items.put(item.key, item);
                }
            }
        }
        evict();
    }

    private CacheItem entry(String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = new CacheItem(key);
            items.put(key, item);
            // Only a new entry can grow the map, so only this path evicts; the new entry is
            // newest, so it goes last unless maxEntries is 0.
            if (items.size() > maxEntries)
            {
                evict();
            }
        }
        return item;
    }

    /**
     * Drops the oldest entries past maxEntries and deletes their files.
     */
    void evict()
    {
        List<CacheItem> evicted = new ArrayList<CacheItem>();
        synchronized (this)
        {
            Iterator<CacheItem> oldest = items.values().iterator();
            // Entries are taken from the front, oldest first, until the size is back at
            // maxEntries. Example: maxEntries 2 with A, B, C drops A.
            while (items.size() > maxEntries && oldest.hasNext())
            {
                evicted.add(oldest.next());
                oldest.remove();
            }
        }
        // Files are deleted and the listener called after the lock is released, unless the caller
        // already holds it, as entry() does; nothing is reported for an empty path or a file that
        // is absent.
        for (CacheItem item : evicted)
        {
            File file = new File(item.filePath);
            if (item.filePath.length() > 0 && file.exists())
            {
                boolean deleted = file.delete();
                CacheDeleteListener listener = deleteListener;
                if (listener != null)
                {
                    listener.onDeleted(item.key, item.filePath, deleted);
                }
            }
        }
    }

    /**
     * Writes the map as JSON to a file in the app's files.
     */
    void write(Context context, String fileName) throws IOException
    {
        try
        {
            JSONArray array = new JSONArray();
            synchronized (this)
            {
                for (CacheItem item : items.values())
                {
                    array.put(new JSONObject().put("key", item.key).put("state", item.state.name())
                        .put("progress", item.progress).put("filePath", item.filePath)
                        .put("available", item.available).put("playbackPosition", item.playbackPosition));
                }
            }
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try
            {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            finally
            {
                out.close();
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Reads a map that write() wrote.
     * @throws java.io.FileNotFoundException When there is no such file.
     * @throws IOException When the file is not a cache map.
     */
    static AudioCacheMap read(Context context, String fileName) throws IOException
    {
        String text = Playlist.readText(context.openFileInput(fileName));
        // The read map has the default cap and no listeners; entries go straight into items,
        // bypassing entry(), so reading never evicts even when the file holds more than the cap.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try
        {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                CacheItem item = new CacheItem(json.getString("key"));
                // key and state are required: a missing field throws JSONException and an unknown
                // state name IllegalArgumentException, both turned into IOException below. The
                // other fields default to 0, the empty string or false.
                item.state = CacheItem.CacheState.valueOf(json.getString("state"));
                item.progress = json.optInt("progress");
                item.filePath = json.optString("filePath");
                item.available = json.optBoolean("available");
                item.playbackPosition = json.optInt("playbackPosition");
                map.items.put(item.key, item);
            }
        }
        catch (JSONException | IllegalArgumentException e)
        {
            throw new IOException("Not an audio cache file: " + fileName, e);
        }
        return map;
    }
}
