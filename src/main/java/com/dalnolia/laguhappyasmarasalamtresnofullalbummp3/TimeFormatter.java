/*
 * Turns a millisecond position into clock text; it shows hours only when there is at least one.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import java.util.Locale;

/**
 * Formats a playback position as m:ss, or h:mm:ss past an hour.
 */
final class TimeFormatter
{
    private TimeFormatter()
    {
    }

    static String format(int timeInMillis)
    {
        // Negative times count as 0, giving 0:00. For example, 3,725,000 ms is 3725 s, which
        // splits into 1 h, 2 min and 5 s and prints as 1:02:05.
        int totalSeconds = Math.max(timeInMillis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0)
        {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
