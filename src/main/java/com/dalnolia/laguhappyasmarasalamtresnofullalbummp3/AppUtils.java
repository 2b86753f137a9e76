/*
 * Gives the app's name from a string resource, or else from the label the package manager loads.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;

final class AppUtils
{
    private AppUtils()
    {
    }

    static int getAppNameResId(Context context)
    {
        return context.getApplicationInfo().labelRes;
    }

    static String getAppName(Context context, int appNameRes)
    {
        // An id of 0, which labelRes holds when the label is no resource, takes the loadLabel path
        // below.
        if (appNameRes > 0)
        {
            return context.getString(appNameRes);
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
