/*
 * Drives AudioCacheService through start intents as the app would, with AppHost running each
 * request to completion, and checks the files it leaves, the cache entries it keeps and the names
 * of the local broadcasts it sends. A local content server supplies the remote tracks and a page
 * that is not audio. The last two tests work on AudioCacheMap directly: its eviction past a size
 * limit and its merging of two maps.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
    private static final String PREFIX = "com.sampledev.laguhappyasmarasalamtresnofullalbummp3.";
    private final AppHost host = new AppHost();
    private final ContentServer server;
    private final List<Intent> broadcasts;

    public AudioCacheTest() throws Exception
    {
        // Clears the static registry so no cache entries carry over from an earlier test.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
        // Serves an HTML page under an .mp3 name, so a download gets a reply that is not audio.
        server = new ContentServer(0).answer("page.mp3", "text/html", "<html><body>Not audio</body></html>");
        String[] names = { "STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED" };
        String[] actions = new String[names.length];
        for (int i = 0; i < names.length; i++)
        {
            actions[i] = PREFIX + "AudioCache.broadcast." + names[i];
        }
        // The host field is set before this constructor body runs, so the recorder registers with
        // the fresh LocalBroadcastManager that AppHost installs.
        broadcasts = AppHost.recordBroadcasts(actions);
    }

    @After
    public void stopServer()
    {
        server.close();
    }

    /**
     * Settling after the start lets the service finish the request before the caller asserts.
     */
    private void request(String action, String extra, String value)
    {
        host.app.startService(new Intent(PREFIX + "AudioCache.action." + action, null, host.app, AudioCacheService.class)
            .putExtra(PREFIX + "extra." + extra, value));
        host.settle();
    }

    private List<String> names()
    {
        List<String> names = AppHost.actions(broadcasts);
        // Clearing means each call returns only the broadcasts sent since the previous call.
        broadcasts.clear();
        return names;
    }

    @Test
    public void aDownloadFillsTheCacheOnceAndADeleteEmptiesIt()
    {
        String uri = server.url("remote_1.wav");
        AudioCacheService service = host.service(AudioCacheService.class);
        List<Notification> progress = new ArrayList<>();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        IntentFilter filter = new IntentFilter(PREFIX + "FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Reads the download notification at the moment each progress broadcast arrives,
                // since it changes as the download goes on.
                progress.add(shadowOf(notifications).getNotification(R.id.audio_download_notification));
            }
        }, filter);
        request("DOWNLOAD", "FROM_URI", uri);
        File file = new File(service.getFilePath(uri));
        assertTrue(file.exists());
        assertTrue(file.getPath().startsWith(service.getCachePath()));
        assertEquals(4044, file.length());
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(uri).state);
        assertEquals(Arrays.asList("STATUS_CHANGE", "STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADED"), names());
        // The first progress notification already shows 4044, the full length of the file.
        assertEquals(4044, progress.get(0).extras.getInt(Notification.EXTRA_PROGRESS));

        request("DOWNLOAD", "FROM_URI", uri);
        // A second download of a cached uri downloads nothing: one status change, then
        // ALREADY_IN_CACHE.
        assertEquals(Arrays.asList("STATUS_CHANGE", "ALREADY_IN_CACHE"), names());
        // The service has left the foreground after finding the file already cached.
        assertTrue(shadowOf(service).isForegroundStopped());

        request("DELETE", "FROM_URI", uri);
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(uri));
        assertTrue(names().contains("DELETED"));
    }

    @Test
    public void aPageInsteadOfAudioEndsInAnError()
    {
        String uri = server.url("page.mp3");
        request("DOWNLOAD", "FROM_URI", uri);
        AudioCacheService service = host.service(AudioCacheService.class);
        // The entry records ERROR and no file is kept for a page served in place of audio.
        assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(uri).state);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertTrue(names().contains("ERROR"));
    }

    @Test
    public void aSavedCacheComesBackInANewService()
    {
        String uri = server.url("remote_2.wav");
        request("DOWNLOAD", "FROM_URI", uri);
        request("SAVE_CACHE", "FILENAME", "cache.dat");
        assertTrue(names().contains("SAVED"));
        host.service(AudioCacheService.class).onDestroy();
        // With the registry cleared, the new service can only learn of the entry by reading
        // cache.dat.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);

        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.setCurrentCache("cache.dat");
        // Settling lets any work that switching the cache file starts finish before the asserts.
        host.settle();
        assertTrue(service.hasCacheEntry(uri));
        assertTrue(service.isDownloaded(uri));
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedInThatFile() throws Exception
    {
        String uri = server.url("remote_1.wav");
        AudioCacheService service = host.service(AudioCacheService.class);
        service.setCurrentCache("first.dat");
        host.settle();
        // Called directly rather than through an intent, so the download is still tied to
        // first.dat when the cache file changes.
        service.download(uri, false, false, null);
        service.setCurrentCache("second.dat");
        host.settle();
        // The finished download is recorded in first.dat, while the map of second.dat has no entry
        // for it.
        assertTrue(AudioCacheMap.read(host.app, "first.dat").isDownloaded(uri));
        assertFalse(service.hasCacheEntry(uri));
        assertTrue(names().contains("DOWNLOADED"));
    }

    @Test
    public void pastItsSizeTheMapDropsItsOldestEntryAndFile() throws Exception
    {
        List<String> deleted = new ArrayList<>();
        // A map of size 2: adding a, b and c pushes a out, and the listener reports a with its
        // deletion done.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, done) -> deleted.add(key + (done ? " deleted" : "")));
        for (String key : new String[] { "a", "b", "c" })
        {
            File file = File.createTempFile("track_" + key, ".mp3");
            map.setFilePath(key, file.getPath());
        }
        assertEquals(Arrays.asList("a deleted"), deleted);
        assertFalse(map.contains("a"));
        assertTrue(map.contains("b") && map.contains("c"));
    }

    @Test
    public void aMergeAddsMissingEntriesAndTakesDownloadedOnes()
    {
        AudioCacheMap own = new AudioCacheMap(10, null);
        // "both" is only queued here but downloaded in the other map, so the merge must take the
        // other map's state and path.
        own.setState("both", CacheItem.CacheState.QUEUED);
        own.setState("own", CacheItem.CacheState.READY);
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setDownloaded("both", true);
        other.setFilePath("both", "/cache/both.mp3");
        other.setState("other", CacheItem.CacheState.READY);
        own.merge(other);
        assertTrue(own.isDownloaded("both"));
        assertEquals("/cache/both.mp3", own.getFilePath("both"));
        // Entries found in only one map are all kept after the merge.
        assertTrue(own.contains("own") && own.contains("other"));
    }
}
