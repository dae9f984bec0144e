/*
 * Works out how many columns of the given dp width fit across the screen.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.util.DisplayMetrics;

public final class GridColumnCalculator {
    public final int calculateColumnCount(Context context, int columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = ((float) displayMetrics.widthPixels) / displayMetrics.density;
        // Truncates: a 1080 px screen at density 2.625 is about 411 dp, and 411 / 170 gives 2.
        int columnCount = (int) (screenWidthDp / columnWidthDp);
        return columnCount;
    }
}
