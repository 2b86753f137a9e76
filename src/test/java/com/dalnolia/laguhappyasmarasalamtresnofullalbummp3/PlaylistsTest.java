/*
 * Exercises the three playlist manager services by starting them with explicit intents. It checks
 * the broadcasts they send, the STATUS they leave in shared preferences and the JSON file they
 * write. It also checks how player one and AudioService react to loaded and expanded copies. Each
 * Manager spells out one service's names: per-player action and broadcast prefixes, an extras
 * prefix shared within a package, and its static setter for a source playlist. Remote entries come
 * from ContentServer, on port 8080 or on a free port with answers registered by the test.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest
{
    private static final String PLAYER_1 = "Audioplayer_1606714932_b7019e7267";
    private final AppHost host = new AppHost();

    /** A player's manager, by the names its code writes. */
    private static final class Manager
    {
        /**
         * The service class that request() addresses.
         */
        final Class<?> type;
        /**
         * org + "." + player + ".PlaylistManager.", ending in a dot so "action." or "broadcast."
         * and a name can be appended; status() drops that dot for the preferences name.
         */
        final String prefix;
        /**
         * Built from the package prefix alone, so it does not vary with the player name.
         */
        final String extra;
        final String player;
        /**
         * Hands a source playlist to the manager before an EXPAND; player one's manager names it
         * setLoadedPlaylist, the others setCurrentPlaylist.
         */
        final Consumer<Playlist> setPlaylist;

        Manager(Class<?> type, String org, String player, Consumer<Playlist> setPlaylist)
        {
            this.type = type;
            this.prefix = org + "." + player + ".PlaylistManager.";
            this.extra = org + ".PlaylistManager.extra.";
            this.player = player;
            this.setPlaylist = setPlaylist;
        }
    }

    private static final List<Manager> MANAGERS = Arrays.asList(
        new Manager(Audioplayer_1606714932_b7019e7267_PlaylistManager.class, "com.examplestudio.laguhappyasmarasalamtresnofullalbummp3",
                    PLAYER_1, Audioplayer_1606714932_b7019e7267_PlaylistManager::setLoadedPlaylist),
        new Manager(Audioplayer_1606714939_530599f3cf_PlaylistManager.class, "com.exampledev.laguhappyasmarasalamtresnofullalbummp3",
                    "Audioplayer_1606714939_530599f3cf", Audioplayer_1606714939_530599f3cf_PlaylistManager::setCurrentPlaylist),
        new Manager(Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.class, "com.dalnolia.laguhappyasmarasalamtresnofullalbummp3",
                    "Audioplayer_1606860626_b6e1ff7ede", Audioplayer_1606860626_b6e1ff7ede_PlaylistManager::setCurrentPlaylist));

    private List<Intent> record(Manager manager)
    {
        // All five broadcasts a manager may send, so recorded lists show the full order of events.
        String[] names = { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" };
        String[] actions = new String[names.length];
        for (int i = 0; i < names.length; i++)
        {
            actions[i] = manager.prefix + "broadcast." + names[i];
        }
        return AppHost.recordBroadcasts(actions);
    }

    private Intent request(Manager manager, String action)
    {
        // The component is set to the manager class, and the action carries the request name, e.g.
        // prefix + "action.LOAD".
        Intent intent = new Intent(manager.prefix + "action." + action, null, host.app, manager.type);
        // Every request names the same file, <player>_playlist.json, which saved() and the players
        // also read.
        return intent.putExtra(manager.extra + "FILENAME", manager.player + "_playlist.json");
    }

    private String status(Manager manager)
    {
        // The preferences file is named by the prefix without its trailing dot; null means no
        // status was written yet.
        return host.app.getSharedPreferences(manager.prefix.substring(0, manager.prefix.length() - 1), 0).getString("STATUS", null);
    }

    private Playlist source(Manager manager)
    {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(host.app);
        // The source playlist for expand() and saveDated(), built through the app-context builder
        // with its path set to "<player>/playlist_0".
        builder.path = manager.player + "/playlist_0";
        return builder.build();
    }

    private int array(Manager manager, String name)
    {
        // Resolves the array "<player>_track_<name>" by name; getIdentifier gives 0 when no such
        // array exists.
        return host.app.getResources().getIdentifier(manager.player + "_track_" + name, "array", host.app.getPackageName());
    }

    @Test
    public void playerOneShowsTheRemotePlaylistsEntriesAndSavesIt() throws Exception
    {
        try (ContentServer server = new ContentServer(8080))
        {
            Audioplayer_1606714932_b7019e7267 activity = host.open(Audioplayer_1606714932_b7019e7267.class);
            RecyclerView list = activity.findViewById(R.id.recycler);
            assertEquals(5, list.getAdapter().getItemCount());
            assertEquals("remote_2.wav", ((AudioItem) ((PlaylistAdapter) list.getAdapter()).getItem(4)).title);
            assertTrue(host.app.getFileStreamPath(PLAYER_1 + "_playlist.json").exists());
        }
    }

    @Test
    public void aStartWithinADayAndARestartLoadTheSavedFileAndRefreshExpandsAgain()
    {
        Manager manager = MANAGERS.get(0);
        // Opening and finishing once leaves a saved file behind for the start recorded below.
        host.open(Audioplayer_1606714932_b7019e7267.class).finish();
        host.settle();
        // Recording begins after that first open, so index 0 is the new start's first broadcast.
        List<Intent> broadcasts = record(manager);
        ActivityController<Audioplayer_1606714932_b7019e7267> controller = Robolectric.buildActivity(Audioplayer_1606714932_b7019e7267.class).setup();
        host.settle();
        assertEquals("PLAYLIST_LOADED", AppHost.actions(broadcasts).get(0));
        controller.stop();
        host.settle();
        broadcasts.clear();
        // A stop and restart of the same activity loads the file again rather than expanding.
        controller.restart();
        host.settle();
        assertEquals("PLAYLIST_LOADED", AppHost.actions(broadcasts).get(0));
        broadcasts.clear();
        // Refresh expands even though a loadable file exists.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        host.settle();
        assertEquals("PLAYLIST_EXPANDED", AppHost.actions(broadcasts).get(0));
    }

    @Test
    public void aReloadedCopyOfThePlayingPlaylistKeepsTheTrackPlaying() throws Exception
    {
        ActivityController<Audioplayer_1606714932_b7019e7267> controller = Robolectric.buildActivity(Audioplayer_1606714932_b7019e7267.class).setup();
        host.settle();
        AppHost.row(controller.get(), 1).performClick();
        host.settle();
        AudioService service = host.service(AudioService.class);
        AudioItem playing = service.getCurrentItem();
        Playlist before = service.getPlaylist();
        controller.stop();
        host.settle();
        File file = host.app.getFileStreamPath(PLAYER_1 + "_playlist.json");
        JSONObject json = saved(MANAGERS.get(0));
        // The rewritten file points at index 0 while row 1 is playing.
        json.getJSONObject("playlist").put("currentIndex", 0);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        controller.restart();
        host.settle();
        // A new Playlist object arrives, but the playing track stays current and playing, so the
        // file's index 0 does not switch tracks.
        assertTrue(service.getPlaylist() != before);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertTrue(AudioItem.areSame(playing, service.getPlaylist().getCurrentItem()));
    }

    private void expand(Manager manager)
    {
        // Gives the manager its source playlist first; the EXPAND request then names the four
        // resource arrays and asks for a save afterwards.
        manager.setPlaylist.accept(source(manager));
        host.app.startService(request(manager, "EXPAND").putExtra(manager.extra + "FILES_RES_ID", array(manager, "files"))
            .putExtra(manager.extra + "TITLES_RES_ID", array(manager, "titles"))
            .putExtra(manager.extra + "DESCRIPTIONS_RES_ID", array(manager, "descriptions"))
            .putExtra(manager.extra + "TRACK_TYPES_RES_ID", array(manager, "types"))
            .putExtra(manager.extra + "SAVE_AFTER_EXPANDING", true));
        host.settle();
    }

    private JSONObject saved(Manager manager) throws Exception
    {
        File file = host.app.getFileStreamPath(manager.player + "_playlist.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachManagersExpandedCopyOfThePlayingPlaylistKeepsItsTrack() throws Exception
    {
        for (Manager manager : MANAGERS)
        {
            // Loads the player class by its simple name from this test's package; the annotation
            // covers the unchecked cast.
            Activity player = host.open((Class<Activity>) Class.forName(getClass().getPackage().getName() + "." + manager.player));
            // Row 1 is playing when the player closes, so the saved expanded copy should point at
            // index 1.
            AppHost.row(player, 1).performClick();
            player.finish();
            host.settle();
            expand(manager);
            assertEquals(1, saved(manager).getJSONObject("playlist").getInt("currentIndex"));
        }
    }

    @Test
    public void eachManagerLoadsExpandsSavesAndCancels()
    {
        for (Manager manager : MANAGERS)
        {
            List<Intent> broadcasts = record(manager);
            // No file exists yet, so LOAD reports NOT_FOUND both in the preferences and in the
            // broadcast's STATUS extra.
            host.app.startService(request(manager, "LOAD"));
            host.settle();
            assertEquals("NOT_FOUND", status(manager));
            assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(manager.extra + "STATUS"));

            expand(manager);
            assertEquals("SAVED", status(manager));
            host.app.startService(request(manager, "SAVE"));
            // SAVE, then LOAD with a maximum age of one day, so the file just written counts as
            // FRESH.
            host.app.startService(request(manager, "LOAD").putExtra(manager.extra + "MAX_AGE_MILLISECS", 86400000L));
            host.settle();
            assertEquals("FRESH", status(manager));

            host.app.startService(request(manager, "LOAD"));
            // CANCEL is queued behind LOAD before settling, so that load broadcasts ERROR instead
            // of PLAYLIST_LOADED and leaves CANCELLED_LOADING.
            host.app.startService(request(manager, "CANCEL"));
            host.settle();
            // One broadcast per step: NOT_LOADED from the first LOAD, EXPANDED and SAVED from
            // expand(), SAVED from SAVE, LOADED from the timed LOAD, ERROR from the cancelled one.
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_SAVED", "PLAYLIST_LOADED", "ERROR"),
                         AppHost.actions(broadcasts));
            assertEquals("CANCELLED_LOADING", status(manager));
        }
    }

    private void saveDated(Manager manager, long timestamp) throws Exception
    {
        String name = manager.player + "_playlist.json";
        // Writes the source playlist through PlaylistStore, then rewrites the file with its
        // timestamp replaced so the age check can be driven.
        new Playlist.PlaylistStore(source(manager)).save(host.app, name);
        File file = host.app.getFileStreamPath(name);
        JSONObject json = saved(manager);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(json.put("timestamp", timestamp).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void eachManagerTakesAFileOnlyWithinItsMaximumAge() throws Exception
    {
        long day = 86400000L;
        for (Manager manager : MANAGERS)
        {
            // With a one-day limit, a file two days old and one dated an hour in the future are
            // both refused as STALE.
            for (long age : new long[] { 2 * day, -3600000L })
            {
                saveDated(manager, System.currentTimeMillis() - age);
                host.app.startService(request(manager, "LOAD").putExtra(manager.extra + "MAX_AGE_MILLISECS", day));
                host.settle();
                assertEquals("STALE", status(manager));
            }
            // With a maximum age of 0, the same file, dated an hour ahead, is taken as FRESH.
            host.app.startService(request(manager, "LOAD").putExtra(manager.extra + "MAX_AGE_MILLISECS", 0L));
            host.settle();
            assertEquals("FRESH", status(manager));
        }
    }

    @Test
    public void expansionReadsM3uAndPlsAndLeavesOutWhatCantBeFetched() throws Exception
    {
        try (ContentServer server = new ContentServer(0))
        {
            // The PLS lines are out of order: File2 comes before File1, and File2 has no Title
            // line.
            server.answer("list.pls", "audio/x-scpls", "[playlist]\nFile2=http://radio/two\nTitle1=One\nFile1=one.mp3\nNumberOfEntries=2\n");
            Playlist playlist = new Playlist.PlaylistBuilder("id", "name").addTracks(
                new String[] { server.url("playlist.m3u"), server.url("list.pls"), server.url("missing.m3u"), "track.wav" },
                new String[] { "M3U", "PLS", "Missing", "Asset" }, new String[] { "", "", "", "" },
                new String[] { "playlist", "playlist", "playlist", "file" }).build();
            // Expected order: the two tracks from the stub M3U, then File1 titled One, then File2
            // titled "two" from its path. missing.m3u gets a 404 and adds nothing, and the file
            // entry stays last.
            String[] titles = { "remote_1.wav", "remote_2.wav", "One", "two", "Asset" };
            // Relative entries resolve against their list's URL, so one.mp3 becomes
            // server.url("one.mp3"), while absolute ones stay as written.
            String[] uris = { server.url("remote_1.wav"), server.url("remote_2.wav"), server.url("one.mp3"), "http://radio/two", "track.wav" };
            assertEquals(titles.length, playlist.getTrackCount());
            for (int i = 0; i < titles.length; i++)
            {
                assertEquals(titles[i], playlist.getItem(i).title);
                assertEquals(uris[i], playlist.getItem(i).uri);
            }
        }
    }
}
