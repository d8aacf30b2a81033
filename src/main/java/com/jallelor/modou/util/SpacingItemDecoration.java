/*
 * Adds a fixed pixel gap after every RecyclerView item, choosing the side from the layout
 * manager's orientation.
 */
package com.jallelor.modou.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the given dimension as a gap after each item: below it, or to its right in a horizontal list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacingItemDecoration(Context context, int dimenId) {
        // Resolved once to whole pixels, for example an 8dp dimension gives 16 px at density 2.
        space = context.getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so a vertical grid also gets bottom gaps,
        // and any other manager takes the bottom-gap branch. The last item gets its gap too.
        if (lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, space, 0);
        } else {
            outRect.set(0, 0, 0, space);
        }
    }
}
