package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * What a stream-metadata task learned of the stream's server: the last status it reported.
 */
final class StreamInfo
{
    String uri;
    int code;
    String message;
}
