/*
 * Stand-in for the analytics service, which is not part of this app: it logs each event.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.util.Log;

final class AnalyticsTracker
{
    private AnalyticsTracker()
    {
    }

    static void trackEvent(String category, String action, String label)
    {
        Log.i("AnalyticsTracker", category + "/" + action + "/" + label);
    }
}
