package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * How a player plays its tracks.
 */
enum PlayerType
{
    STREAM
}
