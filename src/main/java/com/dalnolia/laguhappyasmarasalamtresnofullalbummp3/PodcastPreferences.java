/*
 * Reads the player type stored by its name in the private PodcastPreferences file, with STREAM
 * when none is stored.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;

final class PodcastPreferences
{
    private PodcastPreferences()
    {
    }

    static PlayerType getPlayerType(Context context)
    {
        String name = context.getSharedPreferences("PodcastPreferences", Context.MODE_PRIVATE)
            .getString("PLAYER_TYPE", PlayerType.STREAM.name());
        return PlayerType.valueOf(name);
    }
}
