/*
 * Makes smooth scrolls take roughly a fixed duration, however far they go. smoothScrollToPosition
 * estimates the pixel distance as the number of items between the first visible one and the
 * target, times the size of the first child. It then gives the scroller a milliseconds-per-pixel
 * rate that covers that distance in duration.
 */
package com.torremex.www.altahoneh.home;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolls take the given duration (ms) however far they go.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        View first = recyclerView.getChildAt(0);
        // Assumes every item is as large as the first child; with no children the size is 0, so
        // the distance becomes 0.
        int itemSize = first == null ? 0 : (getOrientation() == HORIZONTAL ? first.getWidth() : first.getHeight());
        int distance = Math.abs(position - findFirstVisibleItemPosition()) * itemSize;
        // speed that covers the whole distance in duration
        final float millisPerPixel = distance > 0 ? (float) duration / distance : 1f;

        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the manager's own direction for the target, so the scroller knows which way
                // to move.
                return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisPerPixel;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
