/*
 * Builds the first player activity directly with Robolectric and checks that its list shows
 * exactly three rows, titled from its own track-title array.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerOneTest
{
    @Test
    public void opensWithTheTracksOfItsArrays()
    {
        AppHost host = new AppHost();
        Audioplayer_1606714932_b7019e7267 activity = Robolectric.buildActivity(Audioplayer_1606714932_b7019e7267.class).setup().get();
        host.settle();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Measuring and laying out at 480 by 2000 pixels makes the list create the row views read
        // below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] titles = activity.getResources().getStringArray(R.array.Audioplayer_1606714932_b7019e7267_track_titles);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++)
        {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
    }
}
