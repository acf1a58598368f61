package com.zallatia.chuangforagent.Common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * @title 图片转换助手
 */
public class ConvertUtil {
    /**
     * @title 转为黑白图
     * Returns a new width × height bitmap: a pixel whose grey level (laid over white) is below
     * threshold becomes black, every other one white. src is left as it is.
     */
    public static Bitmap convertToBMW(Bitmap src, int width, int height, int threshold) {
        Bitmap scaled = (src.getWidth() == width && src.getHeight() == height)
                ? src : Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != src) {
            scaled.recycle();
        }

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = Color.alpha(p);
            int r = (Color.red(p) * a + 255 * (255 - a)) / 255;
            int g = (Color.green(p) * a + 255 * (255 - a)) / 255;
            int b = (Color.blue(p) * a + 255 * (255 - a)) / 255;
            int grey = (r * 299 + g * 587 + b * 114) / 1000;
            pixels[i] = grey < threshold ? Color.BLACK : Color.WHITE;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
