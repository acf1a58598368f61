package com.zallatia.chuangforagent.Common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * @title 打印图片助手
 * Raster data for ESC/POS "GS v 0" on a 384-dot head: 48 bytes a row, 8 dots a byte, the most
 * significant bit first, 1 = black.
 */
public class PrintUtils {
    /**
     * 打印头宽度(点)
     */
    public static final int PRINT_WIDTH = 384;

    /**
     * A pixel whose grey level is below this prints black.
     */
    private static final int GREY_THRESHOLD = 128;

    /**
     * @title 缩放图片
     */
    public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
        // No filtering, so the edges of a code stay sharp.
        return Bitmap.createScaledBitmap(src, width, height, false);
    }

    /**
     * @title 修正图片为打印宽度
     * Returns an ARGB_8888 bitmap exactly 384 dots wide on white: a wider image is scaled down with
     * its aspect ratio kept, a narrower one is centred and moved right by offsetX dots.
     */
    public static Bitmap repairBitmap(Bitmap src, int offsetX) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (width > PRINT_WIDTH) {
            height = Math.max(1, height * PRINT_WIDTH / width);
            width = PRINT_WIDTH;
        }
        int left = Math.max(0, Math.min(PRINT_WIDTH - width, (PRINT_WIDTH - width) / 2 + offsetX));

        Bitmap scaled = (width == src.getWidth()) ? src : Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != src) {
            scaled.recycle();
        }
        // Transparent parts are laid over white, so they do not print black.
        for (int i = 0; i < pixels.length; i++) {
            int a = Color.alpha(pixels[i]);
            if (a < 255) {
                pixels[i] = Color.rgb((Color.red(pixels[i]) * a + 255 * (255 - a)) / 255,
                        (Color.green(pixels[i]) * a + 255 * (255 - a)) / 255,
                        (Color.blue(pixels[i]) * a + 255 * (255 - a)) / 255);
            }
        }

        Bitmap result = Bitmap.createBitmap(PRINT_WIDTH, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        result.setPixels(pixels, 0, width, left, 0, width, height);
        return result;
    }

    /**
     * @title 指令加后缀
     * E.g. GS v 0 m followed by xL xH yL yH gives the 8-byte raster header.
     */
    public static byte[] addSuffix2Instructions(byte[] cmd, byte b1, byte b2, byte b3, byte b4) {
        byte[] result = new byte[cmd.length + 4];
        System.arraycopy(cmd, 0, result, 0, cmd.length);
        result[cmd.length] = b1;
        result[cmd.length + 1] = b2;
        result[cmd.length + 2] = b3;
        result[cmd.length + 3] = b4;
        return result;
    }

    /**
     * @title 打印并走纸n点行
     * ESC J n; index 2 is the feed.
     */
    public static byte[] addSuffix2Paper(byte n) {
        byte[] paper = PrintAttributes.INSTRUCTIONS_ESC_PAPER;
        byte[] result = new byte[paper.length + 1];
        System.arraycopy(paper, 0, result, 0, paper.length);
        result[paper.length] = n;
        return result;
    }

    /**
     * @title RGB_565像素转点阵
     */
    public static void convertToBytes16(short[] rgb565Pixels, byte[] out) {
        int count = Math.min(rgb565Pixels.length, out.length * 8);
        for (int i = 0; i < count; i++) {
            int p = rgb565Pixels[i] & 0xFFFF;
            int r = ((p >> 11) & 0x1F) * 255 / 31;
            int g = ((p >> 5) & 0x3F) * 255 / 63;
            int b = (p & 0x1F) * 255 / 31;
            setDot(out, i, grey(r, g, b));
        }
    }

    /**
     * @title 像素字节转点阵
     * pixelBytes as copyPixelsToBuffer writes them: R, G, B, A for ARGB_8888 (alpha premultiplied,
     * laid over white); with fewer than 3 bytes a pixel the first byte is the grey level.
     */
    public static void convertToBytes(byte[] pixelBytes, byte[] out, int bytesPerPixel) {
        int count = Math.min(pixelBytes.length / bytesPerPixel, out.length * 8);
        for (int i = 0; i < count; i++) {
            int base = i * bytesPerPixel;
            int grey;
            if (bytesPerPixel >= 3) {
                int white = bytesPerPixel == 4 ? 255 - (pixelBytes[base + 3] & 0xFF) : 0;
                grey = grey((pixelBytes[base] & 0xFF) + white, (pixelBytes[base + 1] & 0xFF) + white, (pixelBytes[base + 2] & 0xFF) + white);
            } else {
                grey = pixelBytes[base] & 0xFF;
            }
            setDot(out, i, grey);
        }
    }

    private static int grey(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    private static void setDot(byte[] out, int index, int grey) {
        if (grey < GREY_THRESHOLD) {
            out[index / 8] |= (byte) (0x80 >> (index % 8));
        } else {
            out[index / 8] &= (byte) ~(0x80 >> (index % 8));
        }
    }
}
