package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the metadata of a live stream from the status page of the stream's SHOUTcast server.
 */
final class StreamMetadataFetcher
{
    /** The server could not be reached. */
    static final int STATUS_UNREACHABLE = -1;
    /** The server's answer was not a status page. */
    static final int STATUS_NOT_A_STATUS_PAGE = -3;

    interface Listener
    {
        void onMetadata(StreamMetadata metadata);

        /**
         * @param code The HTTP status of the server's answer, or one of the fetcher's own failures.
         */
        void onStatus(String message, int code);
    }

    private StreamMetadataFetcher()
    {
    }

    /**
     * Tells the listener the status of each step, then the metadata: empty when there is none.
     */
    static StreamMetadata fetch(String streamUri, Listener listener)
    {
        StreamMetadata metadata = StreamMetadata.empty();
        try
        {
            URL url = new URL(new URL(streamUri), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // SHOUTcast serves its status page to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try
            {
                int code = connection.getResponseCode();
                listener.onStatus(connection.getResponseMessage(), code);
                if (code == HttpURLConnection.HTTP_OK)
                {
                    StreamMetadata parsed = StreamMetadata.parse(Playlist.readText(connection.getInputStream()));
                    if (parsed != null)
                    {
                        metadata = parsed;
                    }
                    else
                    {
                        listener.onStatus("Not a status page: " + url, STATUS_NOT_A_STATUS_PAGE);
                    }
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            listener.onStatus(String.valueOf(e.getMessage()), STATUS_UNREACHABLE);
        }
        listener.onMetadata(metadata);
        return metadata;
    }
}
