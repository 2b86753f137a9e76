/*
 * Checks Playlist's advancing rules for each repeat mode, shuffling, and TimeFormatter's output.
 * Every case uses a three-track playlist whose current track starts as the last one.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest
{
    /**
     * Repeat mode goes on the builder and shuffle mode on the built playlist; index 2 makes every
     * case start at the last of three tracks.
     */
    private static Playlist playlist(Playlist.RepeatMode repeat, Playlist.ShuffleMode shuffle)
    {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("id", "name").addTracks(
            new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" }, new String[] { "", "", "" }, new String[] { "file", "file", "file" });
        builder.repeatMode = repeat;
        Playlist playlist = builder.build();
        playlist.shuffleMode = shuffle;
        playlist.setCurrentIndex(2);
        return playlist;
    }

    @Test
    public void theLastTrackCompletedStopsWithRepeatOffAndWrapsWithRepeatAllOrByHand()
    {
        Playlist off = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
        // A completed last track with repeat off returns false and keeps index 2, while a manual
        // next from there wraps to 0.
        assertFalse(off.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());

        Playlist all = playlist(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SEQUENTIAL);
        assertTrue(all.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
        // previous() from index 0 wraps back to the last index, 2.
        assertTrue(all.previous());
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void repeatOneStaysOnACompletedTrackButNotOnNextByHand()
    {
        Playlist one = playlist(Playlist.RepeatMode.ONE_TRACK, Playlist.ShuffleMode.SEQUENTIAL);
        one.setCurrentIndex(1);
        // Completion under repeat one returns true but keeps index 1; only a manual next moves to
        // 2.
        assertTrue(one.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheTracksAndTheCurrentOne()
    {
        Playlist shuffled = playlist(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SHUFFLE);
        Playlist sequential = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
        AudioItem current = shuffled.getCurrentItem();
        shuffled.shuffle();
        // The current item stays current through the shuffle, and three distinct URIs afterwards
        // show no track was lost or duplicated.
        assertTrue(AudioItem.areSame(current, shuffled.getCurrentItem()));
        Set<String> uris = new HashSet<>();
        for (int i = 0; i < shuffled.getTrackCount(); i++)
        {
            uris.add(shuffled.getItem(i).uri);
        }
        assertEquals(3, uris.size());
        assertTrue(shuffled.isSamePlaylist(sequential));
        // Whatever order the shuffle produced, contentEquals agrees with hasSameOrder, while
        // isSamePlaylist holds despite differing order and modes.
        assertEquals(shuffled.hasSameOrder(sequential), shuffled.contentEquals(sequential));
        shuffled.setCurrentIndex(2);
        assertTrue(shuffled.next(Playlist.AdvanceReason.COMPLETED));
        // Under repeat all, completing the last position wraps to 0 in shuffled order too.
        assertEquals(0, shuffled.getCurrentIndex());
    }

    @Test
    public void timesShowMinutesAndSecondsAndHoursPastAnHour()
    {
        assertEquals("0:00", TimeFormatter.format(0));
        // 65999 ms is 65.999 s, truncated to 65 s, which shows as 1:05; from an hour on, hours
        // appear, so 3605000 ms gives 1:00:05.
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:00:05", TimeFormatter.format(3605000));
    }
}
