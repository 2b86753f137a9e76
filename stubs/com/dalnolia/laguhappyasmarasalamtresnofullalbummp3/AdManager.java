/*
 * Stand-in for the ad service, which is not part of this app: it has no ads to show, so the
 * screen's ad space stays hidden.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdManager
{
    private AdManager()
    {
    }

    static void loadContentAd(Activity activity, LinearLayout adLayout)
    {
        if (adLayout != null)
        {
            adLayout.setVisibility(View.GONE);
        }
    }

    static void onRestart()
    {
    }
}
