/*
 * Drives the first player activity through its rows, buttons, seek bar and options menu under
 * Robolectric. After each step it checks the shared AudioService's state, position and playlist
 * index. Every action is followed by host.settle() so queued work finishes before asserting.
 * Moving the main looper's clock forward is what advances playback time.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    private final AppHost host = new AppHost();
    private final Audioplayer_1606714932_b7019e7267 activity = host.open(Audioplayer_1606714932_b7019e7267.class);
    /**
     * Initialized after the activity field, so the service is looked up only once the player has
     * opened.
     */
    private final AudioService service = host.service(AudioService.class);

    private void tapRow(int row)
    {
        AppHost.row(activity, row).performClick();
        host.settle();
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private void completeTrack()
    {
        // Moves the main looper's clock 66 seconds ahead; the tests that call this expect the
        // current track to have ended by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        host.settle();
    }

    @Test
    public void tappingARowPlaysItsTrack()
    {
        tapRow(1);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Happy Asmara - Full Album", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void pauseThenPlayResumesTheTrack()
    {
        tapRow(0);
        // Three seconds of play before pausing, so a resume that restarted from zero would fail
        // the position check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertTrue(service.getCurrentPosition() >= 3000);
    }

    @Test
    public void nextPreviousSeekAndStopDriveTheService()
    {
        tapRow(0);
        click(R.id.next);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // With fromUser true the listener takes this as a drag to 30000 ms, which the service then
        // seeks to and the current-time label shows as 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.settle();
        assertTrue(service.getCurrentPosition() >= 30000);
        assertEquals("0:30", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        // Stop is reached through the options menu, not a button.
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.settle();
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void repeatAllGoesOnWithTheFirstTrackAndRepeatOffStops()
    {
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        // Row 2 is the last track here, so completing it under repeat all wraps to index 0.
        tapRow(2);
        completeTrack();
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        // With repeat off, the same last track ends playback instead of wrapping.
        tapRow(2);
        completeTrack();
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void repeatOneReplaysTheTrack()
    {
        // A single tap on the repeat indicator selects repeat one, which its toast confirms.
        click(R.id.indicator_repeat);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        tapRow(1);
        completeTrack();
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void shuffleSurvivesARestartOfTheActivity()
    {
        tapRow(0);
        click(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        activity.finish();
        host.settle();
        // The service outlives the finished activity, so the reopened player must list the
        // service's shuffled order row by row.
        Audioplayer_1606714932_b7019e7267 restarted = host.open(Audioplayer_1606714932_b7019e7267.class);
        Playlist servicePlaylist = service.getPlaylist();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, servicePlaylist.shuffleMode);
        for (int i = 0; i < servicePlaylist.getTrackCount(); i++)
        {
            assertEquals(servicePlaylist.getItem(i).title, ((TextView) AppHost.row(restarted, i)).getText().toString());
        }
    }

    @Test
    public void shareSendsTheTrackDescription()
    {
        AppHost.chooseFromContextMenu(activity, 0, activity.getString(R.string.audio_context_menu_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Happy Asmara - Salam Tresno", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTrackThatFailsBroadcastsAnErrorAndCountsIt()
    {
        // Registered before the tap, so the MediaPlayer throws when given this stream URI, which
        // row 2 is expected to use.
        org.robolectric.shadows.ShadowMediaPlayer.addException(
            org.robolectric.shadows.util.DataSource.toDataSource("http://localhost:8080/stream"), new java.io.IOException("refused"));
        tapRow(2);
        // Read straight after tapRow's settle, so the failure must already have been counted and
        // shown by then.
        assertEquals(1, service.errorCount);
        assertTrue(((TextView) activity.findViewById(R.id.track_title)).getText().toString().startsWith("Unable to play"));
    }
}
