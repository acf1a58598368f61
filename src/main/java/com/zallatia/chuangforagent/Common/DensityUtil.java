package com.zallatia.chuangforagent.Common;

import android.content.Context;

/**
 * @title 屏幕密度换算
 */
public class DensityUtil {
    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
