package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a SHOUTcast server tells of its stream on its status page 7.html.
 */
final class StreamMetadata
{
    private static final StreamMetadata EMPTY = new StreamMetadata();
    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    int currentListeners;
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    private String songTitle = "";

    static StreamMetadata empty()
    {
        return EMPTY;
    }

    String getSongTitle()
    {
        return songTitle;
    }

    /**
     * Reads a status page, whose body is one line: current listeners, stream status, peak listeners,
     * max listeners, unique listeners, bitrate and song title.
     * @return The metadata, or null when the page is not a status page.
     */
    static StreamMetadata parse(String page)
    {
        Matcher body = BODY.matcher(page);
        if (!body.find())
        {
            return null;
        }
        String[] fields = body.group(1).trim().split(",", 7);
        if (fields.length < 7)
        {
            return null;
        }
        try
        {
            StreamMetadata metadata = new StreamMetadata();
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.status = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            metadata.songTitle = fields[6].trim();
            return metadata;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
