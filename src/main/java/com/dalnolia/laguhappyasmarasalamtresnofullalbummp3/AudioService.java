/*
 * Plays a playlist one track at a time, with a fresh MediaPlayer for each track. Play, pause,
 * stop, previous and next arrive as intents in onStartCommand, and every state change, track
 * change, seek and error goes out as a local broadcast. Positions are remembered per track URI
 * when a player is released and can be restored when the same track is prepared again. On
 * completion the playlist advances and the next track plays, or playback stops. The static
 * instance lets matchPlaylist bring playlist copies in line with the running service under
 * Playlist.SYNC_LOCK.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the tracks of a playlist with MediaPlayer. Players bind it through LocalBinder, drive it with
 * intents and follow it through its local broadcasts.
 */
public class AudioService extends Service
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public enum PlaybackState
    {
        Preparing, Playing, Paused, Stopped
    }

    private static final String ACTION = "com.example.laguhappyasmarasalamtresnofullalbummp3.audio.action.";
    private static final String BROADCAST = "com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.";
    private static final String EXTRA = "com.example.laguhappyasmarasalamtresnofullalbummp3.extra.";

    /**
     * Set in onCreate and cleared in onDestroy, so static matchPlaylist can reach the running
     * service.
     */
    private static volatile AudioService instance;

    /**
     * Incremented by each onError and not reset in this class.
     */
    public int errorCount;
    private Playlist playlist;
    private AudioItem currentItem;
    private MediaPlayer player;
    /**
     * True only from onPrepared until release, completion or an error; player calls that need a
     * prepared MediaPlayer check it first.
     */
    private boolean prepared;
    private boolean autoResume;
    /**
     * Last position per track URI, saved by release() and used by onPrepared when autoResume is
     * on; onCompletion removes a finished track's entry so it starts from the beginning next time.
     */
    private final Map<String, Integer> resumePositions = new HashMap<String, Integer>();
    private volatile PlaybackState state = PlaybackState.Stopped;
    private LocalBroadcastManager broadcastManager;

    /**
     * A player's manager has loaded a saved copy of a playlist.
     */
    static void onPlaylistLoaded(Playlist playlist)
    {
        matchPlaylist(playlist);
    }

    /**
     * A player's manager has expanded a playlist.
     */
    static void onPlaylistExpanded(Playlist playlist)
    {
        matchPlaylist(playlist);
    }

    /**
     * Keeps the service's track current in a copy of the playlist that it plays, so that handing
     * the copy over goes on with the same track.
     */
    private static void matchPlaylist(Playlist copy)
    {
        synchronized (Playlist.SYNC_LOCK)
        {
            AudioService service = instance;
            // Only a copy of the playlist being played is touched, and only while playback is not
            // Stopped; if the current item has no valid index in the copy, the copy's index is
            // left as it is, but the state is still copied.
            if (service != null && copy != null && copy.isSamePlaylist(service.playlist) && !service.isStopped())
            {
                int index = copy.indexOf(service.currentItem);
                if (copy.isValidIndex(index))
                {
                    copy.setCurrentIndex(index);
                }
                copy.playbackState = service.state;
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks Android to call onRebind when clients bind again later.
        return true;
    }

    @Override
    public void onDestroy()
    {
        release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an unknown action matches no branch, so nothing happens.
        String action = (intent != null) ? intent.getAction() : null;
        if (getPlayAction().equals(action) && playlist != null)
        {
            // Without a TRACK_INDEX extra the playlist's current index is played, floored at 0, so
            // a current index of -1 gives track 0.
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            index = (index >= 0) ? index : Math.max(playlist.getCurrentIndex(), 0);
            // sameTrack needs a prepared player: a paused same track resumes in place, a playing
            // one is left alone, and a track still preparing or already finished is not prepared,
            // so it starts over through play().
            boolean sameTrack = prepared && AudioItem.areSame(playlist.getItem(index), currentItem);
            if (sameTrack && state == PlaybackState.Paused)
            {
                player.start();
                setState(PlaybackState.Playing);
            }
            else if (!sameTrack)
            {
                play(index);
            }
        }
        else if (getPauseAction().equals(action) && state == PlaybackState.Playing)
        {
            player.pause();
            setState(PlaybackState.Paused);
        }
        else if (getStopAction().equals(action))
        {
            stop();
        }
        else if (getPreviousAction().equals(action) && playlist != null && playlist.previous())
        {
            // previous() and next() return false when the playlist can't move, and then nothing
            // changes.
            play(playlist.getCurrentIndex());
        }
        else if (getNextAction().equals(action) && playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
        {
            play(playlist.getCurrentIndex());
        }
        // START_NOT_STICKY: Android does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    public String getPlayAction()
    {
        return ACTION + "PLAY";
    }

    public String getPauseAction()
    {
        return ACTION + "PAUSE";
    }

    public String getStopAction()
    {
        return ACTION + "STOP";
    }

    public String getPreviousAction()
    {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction()
    {
        return ACTION + "NEXT";
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        // Swapping the playlist neither stops playback nor changes currentItem; the new playlist
        // just takes over the current state.
        this.playlist = playlist;
        if (playlist != null)
        {
            playlist.playbackState = state;
        }
    }

    public PlaybackState getState()
    {
        return state;
    }

    public boolean isStopped()
    {
        return state == PlaybackState.Stopped;
    }

    public boolean isPaused()
    {
        return state == PlaybackState.Paused;
    }

    public boolean isPlaying()
    {
        return state == PlaybackState.Playing;
    }

    public boolean isPrepared()
    {
        return prepared;
    }

    /**
     * @return True while the current track plays from the network rather than from the app's assets.
     */
    public boolean isStreaming()
    {
        return currentItem != null && !currentItem.isAsset();
    }

    public Playlist.RepeatMode getRepeatMode()
    {
        return (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode)
    {
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode()
    {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public AudioItem getCurrentItem()
    {
        return currentItem;
    }

    /**
     * @param autoResume True to start a track where it last stopped.
     */
    public void setAutoResume(boolean autoResume)
    {
        this.autoResume = autoResume;
    }

    public void seekTo(int position)
    {
        // Ignored until the player is prepared; listeners get the requested position in the
        // POSITION_CHANGED broadcast.
        if (prepared)
        {
            player.seekTo(position);
            Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", position);
            broadcast(intent);
        }
    }

    public int getDuration()
    {
        return prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition()
    {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public String getNowPlayingText()
    {
        return (currentItem != null) ? currentItem.title : getString(R.string.no_track);
    }

    private void play(int index)
    {
        // release() first saves the old track's position if it was prepared and frees its player;
        // an invalid index then leaves playback Stopped.
        release();
        if (!playlist.isValidIndex(index))
        {
            setState(PlaybackState.Stopped);
            return;
        }
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // Track and text changes are announced before preparing, so listeners update while the
        // player loads.
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        Intent textIntent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        textIntent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
        broadcast(textIntent);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try
        {
            if (currentItem.isAsset())
            {
                String folder = playlist.folder;
                // Example: folder songs and uri a.mp3 open songs/a.mp3; a null or empty folder
                // opens a.mp3 directly.
                String path = (folder != null && folder.length() > 0) ? (folder + "/" + currentItem.uri) : currentItem.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                try
                {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                finally
                {
                    // MediaPlayer allows closing the descriptor once setDataSource has returned.
                    fd.close();
                }
            }
            else
            {
                player.setDataSource(currentItem.uri);
            }
            // Preparing is announced before prepareAsync; onPrepared later starts playback and
            // reports Playing.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException e)
        {
            // A source that can't be set goes through onError as an I/O error, which stops
            // playback and broadcasts ERROR.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void stop()
    {
        release();
        setState(PlaybackState.Stopped);
    }

    private void release()
    {
        if (player != null)
        {
            // Only a prepared player has a position worth saving.
            if (prepared && currentItem != null)
            {
                resumePositions.put(currentItem.uri, player.getCurrentPosition());
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlaybackState newState)
    {
        // The state is mirrored into the playlist and broadcast every time, even when it hasn't
        // changed.
        state = newState;
        if (playlist != null)
        {
            playlist.playbackState = newState;
        }
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        broadcast(intent);
    }

    private void broadcast(Intent intent)
    {
        // Every category of an intent must appear in a receiver's filter, so receivers must list
        // CATEGORY_DEFAULT to get these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        prepared = true;
        Integer position = resumePositions.get(currentItem.uri);
        // The seek is issued before start, so playback begins at the saved position.
        if (autoResume && position != null)
        {
            mediaPlayer.seekTo(position);
        }
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // prepared is cleared before play() or stop() call release(), so the end-of-track position
        // isn't saved, and the track's saved position is dropped as well.
        prepared = false;
        resumePositions.remove(currentItem.uri);
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED))
        {
            play(playlist.getCurrentIndex());
        }
        else
        {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // prepared is cleared first so stop() saves no position. Returning true marks the error
        // handled, so MediaPlayer does not also call onCompletion.
        errorCount++;
        prepared = false;
        stop();
        Intent intent = new Intent(BROADCAST + "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, currentItem.title));
        broadcast(intent);
        return true;
    }
}
