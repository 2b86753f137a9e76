/*
 * Forwards the pre, post and cancel callbacks to a listener and, in the background, reads the
 * title, artist, album and year of the first source with MediaMetadataRetriever. Subclasses change
 * only how the retriever gets its source, as AssetMetadataTask does with an asset file descriptor;
 * this one takes a URI string with no extra headers.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file, given by its URI.
 */
class FileMetadataTask extends TrackInfoTask<Object, TrackInfo>
{
    interface OnFileMetadataListener
    {
        void onPreExecute();

        void onPostExecute(TrackInfo metadata);

        void onCancelled(TrackInfo metadata);
    }

    private final OnFileMetadataListener listener;

    FileMetadataTask(OnFileMetadataListener listener)
    {
        this.listener = listener;
    }

    protected void setDataSource(MediaMetadataRetriever retriever, Object source) throws IOException
    {
        retriever.setDataSource((String) source, new HashMap<String, String>());
    }

    @Override
    protected void onPreExecute()
    {
        listener.onPreExecute();
    }

    /**
     * @return The file's tags, or null when they can't be read.
     */
    @Override
    protected TrackInfo doInBackground(Object... sources)
    {
        // A new retriever for each run, released in finally whether or not the source could be
        // read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            setDataSource(retriever, sources[0]);
            TrackInfo info = new TrackInfo();
            // A tag the file lacks comes back as null in its field.
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        }
        catch (IOException | RuntimeException e)
        {
            // A source that can't be opened or read ends here, so onPostExecute hands null to the
            // listener instead of an exception.
            return null;
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo metadata)
    {
        listener.onPostExecute(metadata);
    }

    /**
     * A task cancelled before it read anything has nothing to tell.
     */
    @Override
    protected void onCancelled(TrackInfo metadata)
    {
        if (metadata != null)
        {
            listener.onCancelled(metadata);
        }
    }
}
