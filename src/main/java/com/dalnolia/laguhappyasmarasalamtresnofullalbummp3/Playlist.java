/*
 * Playlist keeps an ordered list of AudioItems and a current index, where -1 means none, and moves
 * through them by its repeat and shuffle modes. PlaylistBuilder makes one from the four string
 * arrays, fetching and parsing a PLS or M3U file for each PLAYLIST entry; its volatile state lets
 * another thread cancel it between entries. PlaylistStore pairs a playlist with a save time and
 * writes it to, or reads it from, an app-private JSON file. readText is shared by the network
 * fetch and the file load. Both helper classes move from PENDING to RUNNING to DONE.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The tracks of a player, with the current track and the repeat and shuffle modes.
 * Its id is the path of its folder in the assets, which the player's asset tracks are in.
 */
public class Playlist
{
    public enum RepeatMode
    {
        /**
         * Used only by next when a track has COMPLETED; a MANUAL advance moves on and wraps
         * whatever the mode.
         */
        OFF, ONE_TRACK, ALL_TRACKS
    }

    public enum ShuffleMode
    {
        SEQUENTIAL, SHUFFLE
    }

    /**
     * COMPLETED obeys the repeat mode; MANUAL always moves one track on, wrapping from the last to
     * the first.
     */
    public enum AdvanceReason
    {
        MANUAL, COMPLETED
    }

    public enum PlaylistSource
    {
        AUTOMATIC
    }

    /** Held while a playlist is being matched with the audio service's one. */
    static final Object SYNC_LOCK = new Object();

    /**
     * Also the folder and the key for isSamePlaylist, so two playlists with equal ids count as the
     * same even if their tracks differ.
     */
    public final String id;
    public final String name;
    /**
     * Always equal to id; the activity opens asset tracks at folder + "/" + uri.
     */
    public final String folder;
    public String ownerClassName;
    public PlaylistSource source;
    public String author;
    public String artworkUrl;
    public String description;
    public String category;
    public String options;
    /**
     * toJson writes neither the two modes nor source or playbackState, so a playlist read back by
     * fromJson has OFF, SEQUENTIAL, a null source and Stopped.
     */
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    /**
     * The list is kept as given, not copied, and shuffle reorders it in place, so the caller's
     * list changes too.
     */
    private final List<AudioItem> tracks;
    /**
     * Either -1 or a valid index into tracks; setCurrentIndex turns anything out of range into -1.
     */
    private int currentIndex = -1;

    Playlist(String id, String name, List<AudioItem> tracks)
    {
        this.id = id;
        this.name = name;
        this.folder = id;
        this.tracks = tracks;
    }

    /**
     * Waits until a playlist that a manager hands to the audio service has been matched with it.
     */
    public static void beginSync()
    {
        synchronized (SYNC_LOCK)
        {
            // Taking the lock is the wait: AudioService holds it while it matches a playlist
        }
    }

    public static boolean isExpandable(Context context, int typesRes, int filesRes)
    {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++)
        {
            if (AudioItem.Type.fromName(types[i]) == AudioItem.Type.PLAYLIST && files[i].length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    public int getTrackCount()
    {
        return tracks.size();
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem getItem(int index)
    {
        // Out-of-range indexes, including -1, give null rather than throwing.
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getTrackKey(int index)
    {
        AudioItem item = getItem(index);
        return (item != null) ? item.uri : null;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index)
    {
        // With 3 tracks, setCurrentIndex(5) and setCurrentIndex(-7) both leave the index at -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index)
    {
        // The -1 check keeps isCurrentIndex(-1) false when no track is current.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item)
    {
        // Returns the first match by AudioItem.matches, or -1.
        for (int i = 0; i < tracks.size(); i++)
        {
            if (tracks.get(i).matches(item))
            {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri)
    {
        for (int i = 0; i < tracks.size(); i++)
        {
            // TextUtils.equals treats two null URIs as equal, so a null uri finds the first track
            // without one.
            if (TextUtils.equals(tracks.get(i).uri, uri))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the track that plays next.
     * @return False when there is none: a completed last track with repeat off.
     */
    public boolean next(AdvanceReason reason)
    {
        // An empty list never advances and leaves the index as it is.
        if (tracks.isEmpty())
        {
            return false;
        }
        // Repeat-one only holds on completion and with a valid current track; from -1 it falls
        // through and starts at track 0.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
        {
            return true;
        }
        // From -1 this gives 0, so the first call starts at the first track.
        int index = currentIndex + 1;
        if (index >= tracks.size())
        {
            // With 3 tracks and index 2, a COMPLETED advance with repeat OFF returns false and
            // keeps index 2. A MANUAL advance, or ALL_TRACKS, wraps to 0.
            if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.OFF)
            {
                return false;
            }
            if (shuffleMode == ShuffleMode.SHUFFLE)
            {
                // The reshuffle runs before index is set to 0, so the new order plays from its
                // start.
                shuffle();
            }
            index = 0;
        }
        currentIndex = index;
        return true;
    }

    public boolean previous()
    {
        if (tracks.isEmpty())
        {
            return false;
        }
        // Wraps backwards: with 3 tracks, index 0 or -1 becomes 2, and index 2 becomes 1.
        currentIndex = (currentIndex <= 0) ? (tracks.size() - 1) : (currentIndex - 1);
        return true;
    }

    /**
     * Puts the tracks in a random order; the current track stays current.
     */
    public void shuffle()
    {
        // The current item is taken before shuffling so its new position can be found afterwards.
        AudioItem current = getCurrentItem();
        Collections.shuffle(tracks);
        // List.indexOf compares with equals, so the index points to where the current item moved.
        currentIndex = (current != null) ? tracks.indexOf(current) : -1;
    }

    public boolean hasSameOrder(Playlist other)
    {
        // Lengths must match before the pairwise AudioItem.areSame check; a null other is never
        // the same.
        if (other == null || other.tracks.size() != tracks.size())
        {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++)
        {
            if (!AudioItem.areSame(tracks.get(i), other.tracks.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isSamePlaylist(Playlist other)
    {
        // Compared by id alone; two null ids count as the same playlist.
        return other != null && TextUtils.equals(id, other.id);
    }

    public boolean contentEquals(Object other)
    {
        // Same id and the same tracks in the same order; this is separate from equals, which is
        // not overridden here.
        return other instanceof Playlist && isSamePlaylist((Playlist) other) && hasSameOrder((Playlist) other);
    }

    JSONObject toJson() throws JSONException
    {
        JSONArray items = new JSONArray();
        for (AudioItem item : tracks)
        {
            // JSONObject.put with a null value leaves the key out, which fromJson's
            // optString(name, null) reads back as null.
            items.put(new JSONObject().put("title", item.title).put("uri", item.uri)
                .put("description", item.description).put("album", item.album)
                .put("artist", item.artist).put("year", item.year).put("type", item.type.name()));
        }
        // Only the metadata, currentIndex and tracks are stored; see the note on the modes above.
        return new JSONObject().put("id", id).put("name", name).put("owner", ownerClassName)
            .put("author", author).put("artworkUrl", artworkUrl).put("description", description)
            .put("category", category).put("options", options)
            .put("currentIndex", currentIndex).put("tracks", items);
    }

    static Playlist fromJson(JSONObject json) throws JSONException
    {
        // "tracks", each track's "uri" and "type", and "id" are required; getString and
        // getJSONArray throw JSONException when one is absent.
        JSONArray items = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject track = items.getJSONObject(i);
            // Type names go through valueOf, so a name that is not a constant throws
            // IllegalArgumentException rather than JSONException.
            AudioItem item = new AudioItem(track.optString("title", null), track.getString("uri"),
                track.optString("description", null), AudioItem.Type.valueOf(track.getString("type")));
            item.album = track.optString("album", null);
            item.artist = track.optString("artist", null);
            item.year = track.optString("year", null);
            tracks.add(item);
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null), tracks);
        playlist.ownerClassName = json.optString("owner", null);
        playlist.author = json.optString("author", null);
        playlist.artworkUrl = json.optString("artworkUrl", null);
        playlist.description = json.optString("description", null);
        playlist.category = json.optString("category", null);
        playlist.options = json.optString("options", null);
        // Goes through setCurrentIndex, so a saved index beyond the read tracks becomes -1.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }

    /**
     * Reads the whole stream and closes it even when reading fails.
     */
    static String readText(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected first and decoded once, so a UTF-8 character split across two
            // 8192-byte reads still decodes correctly.
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Builds a playlist from the track arrays, expanding each remote playlist entry into its tracks.
     */
    public static class PlaylistBuilder
    {
        /**
         * PENDING until the first addTracks, RUNNING while adding, DONE after build, and CANCELLED
         * whenever cancel is called.
         */
        enum State
        {
            PENDING, RUNNING, DONE, CANCELLED
        }

        public String path;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;
        public String author;
        public String artworkUrl;
        public String description;
        public String category;
        public String options;
        private final String id;
        private final String name;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();
        /**
         * Volatile so that a cancel from another thread is seen by the addTracks loop.
         */
        private volatile State state = State.PENDING;

        public PlaylistBuilder(Context context)
        {
            // Leaves id and name null, so build takes the id from path.
            this(null, null);
        }

        public PlaylistBuilder(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
        {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                             resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
        {
            // Only PENDING moves to RUNNING, so a builder cancelled before adding stays cancelled
            // and adds nothing.
            if (state == State.PENDING)
            {
                state = State.RUNNING;
            }
            // Cancellation is checked between entries; an expand already fetching finishes first.
            for (int i = 0; i < files.length && !isCancelled(); i++)
            {
                // Arrays shorter than files are allowed: a missing type is passed as null, a
                // missing description becomes "", and a missing title becomes the file.
                AudioItem.Type type = AudioItem.Type.fromName(i < types.length ? types[i] : null);
                String description = i < descriptions.length ? descriptions[i] : "";
                if (type == AudioItem.Type.PLAYLIST)
                {
                    // A remote playlist entry becomes zero or more URL tracks, all sharing its
                    // description.
                    tracks.addAll(expand(files[i], description));
                }
                else
                {
                    tracks.add(new AudioItem(i < titles.length ? titles[i] : files[i], files[i], description, type));
                }
            }
            return this;
        }

        public Playlist build()
        {
            // The tracks are copied, so later addTracks calls do not change a built playlist; the
            // id falls back to path.
            Playlist playlist = new Playlist((id != null) ? id : path, name, new ArrayList<AudioItem>(tracks));
            playlist.source = source;
            playlist.ownerClassName = ownerClassName;
            playlist.author = author;
            playlist.artworkUrl = artworkUrl;
            playlist.description = description;
            playlist.category = category;
            playlist.options = options;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE)
            {
                // The index is still -1 here, so shuffling only reorders the tracks.
                playlist.shuffle();
            }
            // A cancelled builder stays CANCELLED after build.
            if (state == State.RUNNING)
            {
                state = State.DONE;
            }
            return playlist;
        }

        public void cancel()
        {
            state = State.CANCELLED;
        }

        public boolean isCancelled()
        {
            return state == State.CANCELLED;
        }

        public boolean isPending()
        {
            return state == State.PENDING;
        }

        public boolean isRunning()
        {
            return state == State.RUNNING;
        }

        /**
         * Fetches a remote playlist; one that can't be fetched adds nothing.
         */
        static List<AudioItem> expand(String url, String description)
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 10 seconds, one for connecting and one for each read, so a slow
                // server cannot stall the builder past these limits.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try
                {
                    // Any status other than 200 falls through to the empty list after
                    // disconnecting.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // The playlist's own URL is the base for resolving relative entries.
                        return parse(url, readText(connection.getInputStream()), description);
                    }
                }
                finally
                {
                    connection.disconnect();
                }
            }
            catch (IOException e)
            {
                // Catches malformed URLs and resolve failures from parse as well, since both are
                // IOExceptions.
                Log.w("Playlist", "Unable to fetch " + url + ": " + e);
            }
            return new ArrayList<AudioItem>();
        }

        /**
         * Reads a PLS playlist's FileN entries with their TitleN, or an M3U playlist's lines that are
         * not comments; relative entries stand for files beside the playlist.
         */
        static List<AudioItem> parse(String url, String text, String description) throws IOException
        {
            List<AudioItem> items = new ArrayList<AudioItem>();
            // Splits on both LF and CRLF line endings.
            String[] lines = text.split("\r?\n");
            // A file whose first non-blank text is "[playlist]", in any case, is read as PLS;
            // anything else is read as M3U.
            if (text.trim().toLowerCase().startsWith("[playlist]"))
            {
                TreeMap<Integer, String> files = new TreeMap<Integer, String>();
                TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
                for (String line : lines)
                {
                    String[] pair = line.trim().split("=", 2);
                    String key = pair[0].toLowerCase();
                    // Lines such as "NumberOfEntries=2" or "Version=2" fail the pattern and are
                    // skipped.
                    if (pair.length == 2 && key.matches("(file|title)\\d+"))
                    {
                        boolean isFile = key.startsWith("file");
                        // The prefix lengths 4 and 5 leave just the digits: "title12" gives 12. A
                        // number too large for an int throws NumberFormatException here.
                        Integer number = Integer.valueOf(key.substring(isFile ? 4 : 5));
                        (isFile ? files : titles).put(number, pair[1].trim());
                    }
                }
                // TreeMap orders entries by number, so File2 comes before File10. Gaps are
                // allowed, and a repeated number keeps its last value.
                for (Integer number : files.keySet())
                {
                    // A file with no matching Title gets null here, and remoteItem names it from
                    // its path.
                    items.add(remoteItem(url, files.get(number), titles.get(number), description));
                }
            }
            else
            {
                for (String line : lines)
                {
                    line = line.trim();
                    // Every "#" line, including #EXTINF, is skipped, so M3U tracks are always
                    // named from their path.
                    if (line.length() > 0 && !line.startsWith("#"))
                    {
                        items.add(remoteItem(url, line, null, description));
                    }
                }
            }
            return items;
        }

        private static AudioItem remoteItem(String base, String entry, String title, String description) throws IOException
        {
            String uri = new URL(new URL(base), entry).toString();
            if (title == null || title.length() == 0)
            {
                title = Uri.parse(uri).getLastPathSegment();
            }
            return new AudioItem(title, uri, description, AudioItem.Type.URL);
        }
    }

    /**
     * Saves a playlist as JSON with the time it was saved, in the app's files, and loads it back.
     */
    public static class PlaylistStore
    {
        /**
         * PENDING until load or save begins, RUNNING during it, DONE when it ends, FAILED on any
         * error, and CANCELLED when a caller sets it.
         */
        public enum State
        {
            PENDING, RUNNING, DONE, CANCELLED, FAILED
        }

        /**
         * Public and volatile, so another thread can set CANCELLED or poll the progress.
         */
        public volatile State state = State.PENDING;
        /**
         * Milliseconds since the epoch, taken by save or read from the file by load.
         */
        public long timestamp;
        private Playlist playlist;

        public PlaylistStore()
        {
        }

        public PlaylistStore(Playlist playlist)
        {
            this.playlist = playlist;
        }

        /**
         * Throws FAILED errors as IOException and then skips end. If the state becomes CANCELLED
         * while the file is read, it returns before parsing and keeps the earlier playlist and
         * timestamp.
         */
        public void load(Context context, String filename) throws IOException
        {
            begin();
            try
            {
                String text = readText(context.openFileInput(filename));
                if (isCancelled())
                {
                    return;
                }
                JSONObject json = new JSONObject(text);
                // A file without "timestamp" or "playlist" fails here as a JSONException and is
                // rethrown as IOException.
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
            }
            catch (JSONException e)
            {
                state = State.FAILED;
                throw new IOException("Not a playlist file: " + filename, e);
            }
            catch (IOException e)
            {
                state = State.FAILED;
                throw e;
            }
            end();
        }

        public Playlist createPlaylist(Context context)
        {
            // The playlist given to the constructor or loaded last; null if neither happened.
            return playlist;
        }

        public void save(Context context, String filename) throws IOException
        {
            begin();
            try
            {
                // The timestamp is set before writing, so it changes even when the write fails.
                timestamp = System.currentTimeMillis();
                byte[] data = new JSONObject().put("timestamp", timestamp).put("playlist", playlist.toJson())
                    .toString().getBytes(StandardCharsets.UTF_8);
                // MODE_PRIVATE replaces any existing file of that name in the app's own storage.
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try
                {
                    out.write(data);
                }
                finally
                {
                    out.close();
                }
            }
            catch (JSONException e)
            {
                state = State.FAILED;
                throw new IOException(e);
            }
            catch (IOException e)
            {
                state = State.FAILED;
                throw e;
            }
            end();
        }

        private void begin()
        {
            // Only PENDING moves on, so a store that has already finished keeps its DONE or FAILED
            // state through later calls.
            if (state == State.PENDING)
            {
                state = State.RUNNING;
            }
        }

        private void end()
        {
            // Only RUNNING becomes DONE; a CANCELLED state is left in place.
            if (state == State.RUNNING)
            {
                state = State.DONE;
            }
        }

        public boolean isCancelled()
        {
            return state == State.CANCELLED;
        }

        public boolean isFailed()
        {
            return state == State.FAILED;
        }

        public boolean isPending()
        {
            return state == State.PENDING;
        }

        public boolean isRunning()
        {
            return state == State.RUNNING;
        }
    }
}
