package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * With adaptive columns, picks the span count whose column width is nearest the theme's target. If
 * the view has no width yet, it recomputes after layout.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    /**
     * Weak so the manager never keeps a detached RecyclerView alive. It is cleared on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(final Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Computes how many columns should be displayed based on the RecyclerView's width
     */
    protected final int computeSpanCount(int defaultColumnCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        int retVal = defaultColumnCount;

        if (recyclerView == null) {
            // weak reference has been GC'ed - no use in continuing
        } else if (recyclerView.getWidth() == 0) {
            // Since we don't yet know the width of the view, we need to wait for RecyclerView to be drawn
            // to get check the size of the column and compute the column count accordingly.
            // So let's set up a listener for the drawing event and handle the computation in there.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
        } else {
            Context context = recyclerView.getContext();

            if (ThemeUtils.usesAdaptiveColumns(context)) {
                // Find the column count whose column width is as close as possible to the target width
                int recyclerWidth = recyclerView.getWidth();
                // The theme's grid width split over the default count. defaultColumnCount must be
                // positive here and in the division below.
                final int targetColumnWidth = ThemeUtils.getTargetGridWidth(context) / defaultColumnCount;

                // Column counts are tried starting from the default one
                int possibleColumnCount = defaultColumnCount;

                // Best difference starts off really high, so any lower number will work for comparison
                int bestDifference = Integer.MAX_VALUE;

                // How many column counts are tried, starting from the default one
                final int numTestedColumns = 9;

                // The best column count gives the column width that is closest to the targetColumnWidth
                int bestColumnCount = defaultColumnCount;

                // The search stops at the first count whose difference grows. This assumes the
                // differences fall and then rise.
                int previousDifference = Integer.MAX_VALUE;

                // Loop thru possible colCounts to see whose result is closest
                while (true) {
                    // At most 9 counts are tried; with a default of 2 that is 2 to 10.
                    if (possibleColumnCount >= (defaultColumnCount + numTestedColumns)) {
                        break;
                    }
                    // Example with width 1080 and target 300: 3 columns give 360 (off by 60), 4
                    // give 270 (30), 5 give 216 (84). So 4 wins and the loop stops.
                    final int individualColumnWidth = recyclerWidth / possibleColumnCount;
                    final int difference = Math.abs(individualColumnWidth - targetColumnWidth);

                    if (difference < bestDifference) {
                        // This is a better column count than we've found before!
                        // ... because this is closer to the target column width
                        bestDifference = difference;
                        bestColumnCount = possibleColumnCount;
                    } else if (difference > previousDifference) {
                        // This is worse than we had last time
                        // ... so we might as well give up and go with the last one
                        break;
                    }
                    previousDifference = difference; // keep track of this, for later
                    possibleColumnCount++;
                }

                // set the column count variable for use in the layoutManager
                retVal = bestColumnCount;
            } else {
                recyclerView.getWidth();
            }
        }

        // now return the column count
        return retVal;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // Starts from the base count kept by setSpanCount, not from a previously computed count.
        super.setSpanCount(this.computeSpanCount(this.spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        // Computed counts are applied through super.setSpanCount, so they never overwrite the base
        // kept here.
        super.setSpanCount(spanCount);

        // Keep track of the base column count so it can be recomputed once the view has been laid out
        this.spanCount = spanCount;
    }

    /**
     * Recomputes the span count once the RecyclerView has been laid out.
     */
    protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            RecyclerView view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Only this method exists before API 16. Removing the listener first makes it run
                // once per registration.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The view now has a width, so this computes columns instead of registering another
            // listener, unless the width is still zero.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
