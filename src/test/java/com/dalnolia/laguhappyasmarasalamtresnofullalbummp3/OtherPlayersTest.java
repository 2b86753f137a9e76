/*
 * Runs the same checks on two further player activities, each backed by its own playlist manager:
 * the playlist each opens with and saves, playback of a tapped row, and the track-info dialog. The
 * dialog text comes from the item, from metadata registered with Robolectric's retriever shadow,
 * or from a stream. A content server on port 8080 is created with each test instance and stopped
 * after each test, so remote entries can be fetched while a player expands its playlist.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Players 2 and 3, each through its own playlist manager and track-info callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest
{
    private static final List<Class<? extends PlaylistPlayerActivity>> PLAYERS =
        Arrays.asList(Audioplayer_1606714939_530599f3cf.class, Audioplayer_1606860626_b6e1ff7ede.class);
    /**
     * Metadata and exceptions are registered for this exact data source, so only the track whose
     * URI equals it is affected.
     */
    private static final String REMOTE = "http://localhost:8080/remote_1.wav";
    private final AppHost host = new AppHost();
    /**
     * Built in a field initializer, so a port already in use makes the constructor throw and the
     * test fail before it starts.
     */
    private final ContentServer server = new ContentServer(8080);

    public OtherPlayersTest() throws Exception
    {
    }

    @After
    public void stopServer()
    {
        server.close();
    }

    private Dialog trackInfo(Activity player, int row)
    {
        // Robolectric prepares a managed dialog only when it creates it; Android prepares it at each show
        player.removeDialog(2);
        // Picks the track-info item from the given row's context menu, then settles pending work
        // before the newest dialog is read.
        AppHost.chooseFromContextMenu(player, row, player.getString(R.string.audio_context_menu_track_info));
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachOpensWithItsTracksAndSavesThemForItsNextStart()
    {
        for (Class<? extends PlaylistPlayerActivity> type : PLAYERS)
        {
            String name = type.getSimpleName();
            // The two players' managers broadcast under different package prefixes, so the action
            // to record depends on which player runs.
            String prefix = (type == PLAYERS.get(0)) ? "com.exampledev" : "com.dalnolia";
            List<android.content.Intent> broadcasts = AppHost.recordBroadcasts(
                prefix + ".laguhappyasmarasalamtresnofullalbummp3." + name + ".PlaylistManager.broadcast.PLAYLIST_LOADED");
            PlaylistPlayerActivity player = host.open(type);
            PlaylistAdapter rows = (PlaylistAdapter) ((RecyclerView) player.findViewById(R.id.recycler)).getAdapter();
            String[] titles = player.getResources().getStringArray(
                player.getResources().getIdentifier(name + "_track_titles", "array", player.getPackageName()));
            // Five rows: the first titled from the player's own array, and the last, remote_2.wav,
            // fetched through the content server.
            assertEquals(5, rows.getItemCount());
            assertEquals(titles[0], ((AudioItem) rows.getItem(0)).title);
            assertEquals("remote_2.wav", ((AudioItem) rows.getItem(4)).title);
            assertTrue(host.app.getFileStreamPath(name + "_playlist.json").exists());
            player.finish();
            host.settle();
            host.open(type);
            // Counted over both opens, so exactly one PLAYLIST_LOADED was sent across the first
            // start and the reopen together.
            assertEquals(1, broadcasts.size());
        }
    }

    @Test
    public void aTappedTrackPlays()
    {
        for (Class<? extends PlaylistPlayerActivity> type : PLAYERS)
        {
            PlaylistPlayerActivity player = host.open(type);
            AppHost.row(player, 1).performClick();
            host.settle();
            AudioService service = host.service(AudioService.class);
            assertEquals(AudioService.PlaybackState.Playing, service.getState());
            assertEquals(player.playlist.getItem(1).title, service.getNowPlayingText());
        }
    }

    @Test
    public void trackInfoShowsTheItemsFieldsTagsAndStreamStatus()
    {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(REMOTE, new HashMap<>()),
                                                 MediaMetadataRetriever.METADATA_KEY_ARTIST, "Happy Asmara");
        for (Class<? extends PlaylistPlayerActivity> type : PLAYERS)
        {
            // True for the first listed player, whose description line shows the item's URI where
            // the other player shows its description.
            boolean second = type == PLAYERS.get(0);
            PlaylistPlayerActivity player = host.open(type);
            Dialog asset = trackInfo(player, 0);
            assertEquals(player.playlist.getItem(0).title, TrackInfoTest.text(asset, R.id.title_text));
            assertEquals(second ? player.playlist.getItem(0).uri : player.playlist.getItem(0).description,
                         TrackInfoTest.text(asset, R.id.description_text));

            // The artist is registered only for REMOTE, so row 3 must be that track for its artist
            // to show.
            Dialog remote = trackInfo(player, 3);
            assertEquals("Happy Asmara", TrackInfoTest.text(remote, R.id.artist_text));

            // The stream's dialog puts two parts of text, separated by a blank line, into the
            // title view, and reports its status in a separate view.
            Dialog stream = trackInfo(player, 2);
            assertEquals("Happy Asmara Radio\n\nHappy Asmara - Salam Tresno", TrackInfoTest.text(stream, R.id.title_text));
            assertTrue(TrackInfoTest.text(stream, R.id.shoutcast_text).startsWith("The stream is online"));
        }
    }

    @Test
    public void trackInfoThatCantBeReadShowsAToast()
    {
        // The retriever throws for REMOTE, so reading row 3's info fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(REMOTE, new HashMap<>()), new IllegalArgumentException("unreadable"));
        for (Class<? extends PlaylistPlayerActivity> type : PLAYERS)
        {
            PlaylistPlayerActivity player = host.open(type);
            trackInfo(player, 3);
            assertEquals(player.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            // The latest dialog is either absent or of another kind, so no AppCompat info dialog
            // was shown.
            assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        }
    }
}
