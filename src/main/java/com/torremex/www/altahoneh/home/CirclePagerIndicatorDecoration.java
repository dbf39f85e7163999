/*
 * Draws a row of dots over a horizontal RecyclerView after its items are drawn, one dot per
 * adapter item, centred across the width inside a 16dp strip at the bottom. The dot of the first
 * fully visible item takes the accent colour, falling back to the first partly visible item when
 * none is fully shown. All other dots are grey.
 */
package com.torremex.www.altahoneh.home;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.altahoneh.utils.UiConstants;

/**
 * Draws one dot per item of a horizontal, page-sized RecyclerView, centred over its bottom edge;
 * the dot of the first visible item is highlighted.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sizes are given in dp and turned into pixels by the system display density; at density 2,
     * radius is 6px, gap 16px and the strip 32px high.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final float radius = 3 * density;
    private final float gap = 8 * density;
    private final int indicatorHeight = (int) (16 * density);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        // Row width from edge to edge: with 3 items, radius 6 and gap 16 it is 2*6*3 + 16*2 =
        // 68px.
        float width = 2 * radius * count + gap * (count - 1);
        // Centre of the first dot is half the leftover width plus one radius, which centres the
        // whole row.
        float startX = (parent.getWidth() - width) / 2f + radius;
        float y = parent.getHeight() - indicatorHeight / 2f;

        // Stays NO_POSITION for other layout managers, so no dot is highlighted.
        int active = RecyclerView.NO_POSITION;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (active == RecyclerView.NO_POSITION) {
                active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            }
        }

        for (int i = 0; i < count; i++) {
            float x = startX + i * (2 * radius + gap);
            // the current page's dot in the accent colour, the others grey
            paint.setColor(i == active ? UiConstants.Colors.colorAccent : 0x99888888);
            c.drawCircle(x, y, radius, paint);
        }
    }
}
