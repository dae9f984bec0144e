/*
 * Adds a fixed pixel spacing around each RecyclerView item, given directly or as a dimension
 * resource.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    // Equal spacing on the left, top and right of each item, none at the bottom.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int spacing = this.spacing;
        // With spacing 16, side-by-side items end up 32 pixels apart and the outer items sit 16
        // from the edges. Rows are 16 apart from the top offset alone.
        outRect.set(spacing, spacing, spacing, 0);
    }

    public SpacingItemDecoration(Context context, int dimenRes) {
        // Resolves the resource to whole pixels for the current display density.
        this(context.getResources().getDimensionPixelSize(dimenRes));
    }
}
