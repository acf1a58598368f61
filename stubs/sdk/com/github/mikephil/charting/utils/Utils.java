// Part of the stand-in for the chart library (com.github.mikephil.charting): small helpers the
// stand-in's views use. Not the real library.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The height of one line of the paint's text. */
    public static float lineHeight(Paint paint) {
        return paint.getTextSize() * 1.2f;
    }
}
