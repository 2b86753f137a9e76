/*
 * Runs StreamMetadataFetcher.fetch on the URI passed to doInBackground, acting as the fetcher's
 * own listener so that each reported status is recorded in streamInfo before it is passed on. Each
 * constructor sets one of the two listeners and leaves the other null. The
 * OnStreamMetadataListener gets no step-by-step reports; it receives streamInfo together with the
 * metadata once the task ends or is cancelled.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * Gets a live stream's metadata off the main thread. Its listener hears of it on the main thread;
 * a StreamMetadataFetcher.Listener hears of each step as it happens, unless the task is cancelled.
 */
final class StreamMetadataTask extends TrackInfoTask<String, StreamMetadata> implements StreamMetadataFetcher.Listener
{
    interface OnStreamMetadataListener
    {
        void onPreExecute();

        void onPostExecute(StreamInfo streamInfo, StreamMetadata metadata);

        void onCancelled(StreamInfo streamInfo, StreamMetadata metadata);
    }

    private final OnStreamMetadataListener listener;
    private final StreamMetadataFetcher.Listener fetcherListener;
    /**
     * The uri is set before the fetch starts, and onStatus overwrites message and code at each
     * step, so this holds the last status reported.
     */
    private final StreamInfo streamInfo = new StreamInfo();

    StreamMetadataTask(OnStreamMetadataListener listener)
    {
        this.listener = listener;
        this.fetcherListener = null;
    }

    StreamMetadataTask(StreamMetadataFetcher.Listener fetcherListener)
    {
        this.listener = null;
        this.fetcherListener = fetcherListener;
    }

    @Override
    protected void onPreExecute()
    {
        if (listener != null)
        {
            listener.onPreExecute();
        }
    }

    @Override
    protected StreamMetadata doInBackground(String... uris)
    {
        // Only the first URI is read; calling with no URIs throws here.
        streamInfo.uri = uris[0];
        return StreamMetadataFetcher.fetch(uris[0], this);
    }

    @Override
    public void onStatus(String message, int code)
    {
        streamInfo.message = message;
        streamInfo.code = code;
        // Once the task is cancelled, statuses stop being forwarded, but they are still written to
        // streamInfo.
        if (fetcherListener != null && !isCancelled())
        {
            fetcherListener.onStatus(message, code);
        }
    }

    @Override
    public void onMetadata(StreamMetadata metadata)
    {
        if (fetcherListener != null && !isCancelled())
        {
            fetcherListener.onMetadata(metadata);
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata)
    {
        if (listener != null)
        {
            listener.onPostExecute(streamInfo, metadata);
        }
    }

    /**
     * A task cancelled before it read anything has nothing to tell.
     */
    @Override
    protected void onCancelled(StreamMetadata metadata)
    {
        // When the fetch returned nothing, the listener is never called.
        if (listener != null && metadata != null)
        {
            listener.onCancelled(streamInfo, metadata);
        }
    }
}
