package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * Receives the tags read from a file or asset track; null when there were none to read.
 */
interface TrackInfoListener
{
    /**
     * Implementations must accept null, which means no tags were read.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
