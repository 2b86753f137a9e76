/*
 * Checks under Robolectric how ColumnGridLayoutManager derives its column count from a
 * RecyclerView's width, from a boolean resource flag and from a layout still to come. Also checks
 * that CustomCheckboxPreference binds its title, wrapping and checked state into a row view. Each
 * grid case goes through spanCount(), which replaces the activity's content with a fresh grid on
 * every call.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's examples of ColumnGridLayoutManager and CustomCheckboxPreference.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sizes the new grid to the given pixel width before a manager with base count 2 is attached,
     * so the returned count already reflects that width.
     */
    private int spanCount(Context context, int width)
    {
        RecyclerView grid = new RecyclerView(context);
        activity.setContentView(grid);
        grid.layout(0, 0, width, 100);
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(context, 2);
        grid.setLayoutManager(layout);
        return layout.getSpanCount();
    }

    @Test
    public void aGridGetsTheColumnCountClosestToItsTargetWidth()
    {
        // 360dp aimed at by 2 columns: columns of 180 pixels at this density
        assertEquals(4, spanCount(activity, 720));
        // Attached again, the grid counts from its base count once more
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The grid made by the first call is the content view's only child; removing and re-adding
        // it runs detach and attach again.
        RecyclerView grid = (RecyclerView) content.getChildAt(0);
        content.removeView(grid);
        content.addView(grid);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // At 180 pixels a column, 1080 gives 6, and 300 gives 1.67, whose closest whole count is
        // 2.
        assertEquals(6, spanCount(activity, 1080));
        assertEquals(2, spanCount(activity, 300));
    }

    @Test
    public void withAdaptiveColumnsOffAGridKeepsItsColumnCount()
    {
        // Wraps the activity so that only adaptive_columns reads false, while every other boolean
        // and resource comes from the activity's own assets, metrics and configuration.
        Context fixed = new ContextWrapper(activity)
        {
            final Resources resources = new Resources(activity.getAssets(), activity.getResources().getDisplayMetrics(),
                                                      activity.getResources().getConfiguration())
            {
                @Override
                public boolean getBoolean(int id)
                {
                    return id != R.bool.adaptive_columns && super.getBoolean(id);
                }
            };

            @Override
            public Resources getResources()
            {
                return resources;
            }
        };
        // Without the flag the base count of 2 stands, even at the 720 pixels that would otherwise
        // give 4.
        assertEquals(2, spanCount(fixed, 720));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp")
    public void aGridWhoseWidthIsNotKnownYetGetsItsCountAtTheNextLayout()
    {
        RecyclerView grid = new RecyclerView(activity);
        activity.setContentView(grid);
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(activity, 2);
        grid.setLayoutManager(layout);
        // The grid has no width yet, so the base count holds until the main looper runs the
        // pending layout.
        assertEquals(2, layout.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        // 720dp wide in columns of 180dp gives 4.
        assertEquals(4, layout.getSpanCount());
    }

    @Test
    public void aCheckboxPreferenceTitleWraps()
    {
        // Builds a row holding just the views binding finds by the framework title and checkbox
        // ids; the title starts single-line so the assertion shows binding lifted that limit.
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(android.R.id.title);
        title.setSingleLine(true);
        row.addView(title);
        CheckBox checkbox = new CheckBox(activity);
        checkbox.setId(android.R.id.checkbox);
        row.addView(checkbox);

        CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("Go on with the next playlist when the last track ends");
        preference.setChecked(true);
        preference.onBindViewHolder(new PreferenceViewHolder(row));

        assertNotEquals(1, title.getMaxLines());
        assertEquals("Go on with the next playlist when the last track ends", title.getText().toString());
        assertTrue(checkbox.isChecked());
    }
}
