package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * The tags of an audio file.
 */
final class TrackInfo
{
    String title;
    String artist;
    String album;
    String year;
}
