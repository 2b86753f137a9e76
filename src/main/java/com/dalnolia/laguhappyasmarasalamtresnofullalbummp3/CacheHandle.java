package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

/**
 * A player's handle on its bound AudioCacheService; the players hold none yet.
 */
final class CacheHandle
{
}
