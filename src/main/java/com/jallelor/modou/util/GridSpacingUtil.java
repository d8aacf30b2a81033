/*
 * Gives a RecyclerView grid a fixed pixel height computed from its item count, replacing whatever
 * height its layout params had.
 */
package com.jallelor.modou.util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jallelor.modou.update.ActivityCollector;

public class GridSpacingUtil {
    /** Sizes a grid of count items in columns columns to show every row, each rowHeightDp high. */
    public static void applySpacing(RecyclerView grid, int columns, int count, int rowHeightDp) {
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and 0 items give
        // height 0. Columns must be above zero or the division throws.
        int rows = (count + columns - 1) / columns;
        ViewGroup.LayoutParams lp = grid.getLayoutParams();
        lp.height = rows * ActivityCollector.DensityUtil.dp2px(grid.getContext(), rowHeightDp);
        grid.setLayoutParams(lp);
    }
}
