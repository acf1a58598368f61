/*
 * Renders ZXing barcodes into Android bitmaps. Each short overload fills in defaults and forwards
 * to one of two full methods. The 2D path encodes the content and crops the matrix to its set bits
 * with updateBit. It turns the matrix into black and white pixels and can trim part of the border
 * before scaling back to the requested size. The 1D path encodes and trims the left side, scales,
 * and can paint the content as text in a white band above or below the bars. Both full methods
 * print any exception and return null.
 */
package com.zallatia.chuangforagent.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class ZXingManager {
    /**
     * Default size for 2D codes when the caller gives no width and height.
     */
    private static final int TWO_WIDTH = 150;
    private static final int TWO_HEIGHT = 150;

    /**
     * Values for upOrLow in createOneDCode: NONE draws no text, UP draws it in a band at the top,
     * LOW in a band at the bottom.
     */
    public static final int TYPE_QR_CODE_NONE = 0;
    public static final int TYPE_QR_CODE_UP = 1;
    public static final int TYPE_QR_CODE_LOW = 2;

    /**
     * Margin levels for createTwoDCode; levels 1 to 3 trim the border, and FOUR (the default in
     * most overloads) leaves it as encoded.
     */
    public static final int TYPE_MARGIN_ONE = 1;
    public static final int TYPE_MARGIN_TWO = 2;
    public static final int TYPE_MARGIN_THREE = 3;
    public static final int TYPE_MARGIN_FOUR = 4;

    /**
     * Default size for 1D codes.
     */
    private static final int ONE_WIDTH = 400;
    private static final int ONE_HEIGHT = 170;

    /**
     * Uses the 150x150 default size, QR_CODE format, no inversion and no trimming.
     */
    public static Bitmap createTwoDCode(String content) {
        return createTwoDCode(content, TWO_WIDTH, TWO_HEIGHT);
    }

    public static Bitmap createTwoDCode(String content, BarcodeFormat barcodeFormat) {
        return createTwoDCode(content, TWO_WIDTH, TWO_HEIGHT, false, barcodeFormat);
    }

    public static Bitmap createTwoDCode(String content, int margin) {
        return createTwoDCode(content, TWO_WIDTH, TWO_HEIGHT, margin);
    }

    public static Bitmap createTwoDCode(String content, boolean isInversion) {
        return createTwoDCode(content, TWO_WIDTH, TWO_HEIGHT, isInversion);
    }

    public static Bitmap createTwoDCode(String content, int width, int height) {
        return createTwoDCode(content, width, height, false, BarcodeFormat.QR_CODE);
    }

    public static Bitmap createTwoDCode(String content, int width, int height, BarcodeFormat barcodeFormat) {
        return createTwoDCode(content, width, height, false, TYPE_MARGIN_FOUR, barcodeFormat);
    }

    public static Bitmap createTwoDCode(String content, int width, int height, int margin, BarcodeFormat barcodeFormat) {
        return createTwoDCode(content, width, height, false, margin, barcodeFormat);
    }

    public static Bitmap createTwoDCode(String content, int width, int height, boolean isInversion) {
        return createTwoDCode(content, width, height, isInversion, BarcodeFormat.QR_CODE);
    }

    public static Bitmap createTwoDCode(String content, int width, int height, int margin) {
        return createTwoDCode(content, width, height, false, margin, BarcodeFormat.QR_CODE);
    }

    public static Bitmap createTwoDCode(String content, int width, int height, boolean isInversion, BarcodeFormat barcodeFormat) {
        // Hands barcodeFormat on; the full overload falls back to QR_CODE when it is null.
        return createTwoDCode(content, width, height, isInversion, TYPE_MARGIN_FOUR, barcodeFormat);
    }

    /**
     * Set bits become black, or white when isInversion is true. When not inverted, unset bits
     * become white; when inverted they stay 0 in the pixel array. Only margins 1 to 3 cause a trim
     * and rescale. Otherwise the bitmap keeps the cropped matrix size rather than width by height.
     */
    public static Bitmap createTwoDCode(String content, int width, int height, boolean isInversion, int margin, BarcodeFormat barcodeFormat) {
        try {
            if (barcodeFormat == null) {
                barcodeFormat = BarcodeFormat.QR_CODE;
            }

            // Asks the writer for UTF-8 text encoding and a one-module quiet zone.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hst.put(EncodeHintType.MARGIN, 1);

            BitMatrix encode = new MultiFormatWriter().encode(content, barcodeFormat, width, height, hst);
            // Cropping with margin 0 strips every blank row and column around the code. The bitmap
            // below therefore starts at the first set module.
            BitMatrix bitMatrix = updateBit(encode, 0);

            int bitWidth = bitMatrix.getWidth();
            int bitHeight = bitMatrix.getHeight();

            int[] pixels = new int[bitWidth * bitHeight];

            // Pixels are laid out row by row, so index h * bitWidth + w is column w of row h.
            for (int h = 0; h < bitHeight; h++) {
                for (int w = 0; w < bitWidth; w++) {
                    if (bitMatrix.get(w, h)) {
                        pixels[h * bitWidth + w] = isInversion ? 0xffffffff : 0xff000000;
                    } else {
                        if (!isInversion) {
                            pixels[h * bitWidth + w] = isInversion ? 0xff000000 : 0xffffffff;
                        }
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, bitWidth, 0, 0, bitWidth, bitHeight);

            // Trim part of the quiet zone according to the requested margin level
            if (margin != TYPE_MARGIN_FOUR && margin > 0 && margin < TYPE_MARGIN_FOUR) {
                // Walks the diagonal from the top-left corner until the first pure black pixel.
                // Its index becomes left; if none is found, left stays 0 and no trim happens.
                int left = 0;
                for (int i = 0; i < Math.min(bitWidth, bitHeight); i++) {
                    int dot = bitmap.getPixel(i, i);
                    int red = Color.red(dot);

                    if (red != 255) {
                        int green = Color.green(dot);
                        int blue = Color.blue(dot);

                        if (red == 0 && green == 0 && blue == 0) {
                            left = i;
                            break;
                        }
                    }
                }

                // Trims left * (4 - margin) / 4 pixels from every edge. For example, with left =
                // 20 and margin 2, temp is 40, so 10 pixels are cut from each side and the width
                // becomes bitWidth - 20.
                int temp = left * (TYPE_MARGIN_FOUR - margin);
                int cha = (bitWidth - (temp * 2 / TYPE_MARGIN_FOUR));
                bitmap = Bitmap.createBitmap(bitmap, temp / TYPE_MARGIN_FOUR, temp / TYPE_MARGIN_FOUR, cha, bitHeight - (temp * 2 / TYPE_MARGIN_FOUR));
                // Scales the trimmed bitmap back to the requested width and height.
                bitmap = PrintUtils.zoomBitmap(bitmap, width, height);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the 400x170 default size, CODE_128 format, no inversion and no text.
     */
    public static Bitmap createOneDCode(String content) {
        return createOneDCode(content, ONE_WIDTH, ONE_HEIGHT);
    }

    public static Bitmap createOneDCode(String content, BarcodeFormat barcodeFormat) {
        return createOneDCode(content, ONE_WIDTH, ONE_HEIGHT, false, TYPE_QR_CODE_NONE, barcodeFormat);
    }

    public static Bitmap createOneDCode(String content, int upOrLow, BarcodeFormat barcodeFormat) {
        return createOneDCode(content, ONE_WIDTH, ONE_HEIGHT, false, upOrLow, barcodeFormat);
    }

    public static Bitmap createOneDCode(String content, boolean isInversion) {
        return createOneDCode(content, ONE_WIDTH, ONE_HEIGHT, isInversion);
    }

    public static Bitmap createOneDCode(String content, int width, int height) {
        return createOneDCode(content, width, height, false);
    }

    public static Bitmap createOneDCode(String content, int width, int height, int upOrLow, BarcodeFormat barcodeFormat) {
        return createOneDCode(content, width, height, false, upOrLow, barcodeFormat);
    }

    public static Bitmap createOneDCode(String content, int width, int height, boolean isInversion) {
        return createOneDCode(content, width, height, isInversion, TYPE_QR_CODE_NONE);
    }

    public static Bitmap createOneDCode(String content, int width, int height, int upOrLow) {
        return createOneDCode(content, width, height, false, upOrLow, BarcodeFormat.CODE_128);
    }

    public static Bitmap createOneDCode(String content, int width, int height, boolean isInversion, int upOrLow) {
        return createOneDCode(content, width, height, isInversion, upOrLow, BarcodeFormat.CODE_128);
    }

    /**
     * A null format falls back to CODE_128. No encode hints are passed, so the writer's own quiet
     * zone stays in the matrix.
     */
    public static Bitmap createOneDCode(String content, int width, int height, boolean isInversion, int upOrLow, BarcodeFormat barcodeFormat) {
        try {
            if (barcodeFormat == null) {
                barcodeFormat = BarcodeFormat.CODE_128;
            }

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, barcodeFormat, width, height);
            int bitWidth = bitMatrix.getWidth();
            int bitHeight = bitMatrix.getHeight();

            int[] pixels = new int[bitWidth * bitHeight];

            for (int h = 0; h < bitHeight; h++) {
                for (int w = 0; w < bitWidth; w++) {
                    if (bitMatrix.get(w, h)) {
                        pixels[h * bitWidth + w] = isInversion ? 0xffffffff : 0xff000000;
                    } else {
                        if (!isInversion) {
                            pixels[h * bitWidth + w] = isInversion ? 0xff000000 : 0xffffffff;
                        }
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, bitWidth, 0, 0, bitWidth, bitHeight);

            int left = 0;
            int offset = bitHeight / 2;

            // Find the first black pixel on the middle row to trim the side margins
            for (int i = 0; i < width; i++) {
                int dot = bitmap.getPixel(i, offset);
                int red = Color.red(dot);

                if (red != 255) {
                    int green = Color.green(dot);
                    int blue = Color.blue(dot);

                    if (red == 0 && green == 0 && blue == 0) {
                        left = i;
                        break;
                    }
                }
            }

            // Cuts three quarters of the blank run before the first bar, from the left edge only.
            // For example, left = 40 gives temp = 120, so the crop starts at x = 30 and is width -
            // 60 wide. The full height is kept, and the result is then scaled to width by height.
            int temp = left * 3;
            int cha = (width - (temp * 2 / TYPE_MARGIN_FOUR));
            bitmap = Bitmap.createBitmap(bitmap, temp / TYPE_MARGIN_FOUR, 0, cha, bitHeight);
            bitmap = PrintUtils.zoomBitmap(bitmap, width, height);

            // The text band is 50 pixels tall on matrices taller than 200; otherwise it is two
            // fifths of the height. For the default 170 that is 68, giving a text size of 54.
            int textHeight;
            if (bitHeight > 200) {
                textHeight = 50;
            } else {
                textHeight = bitHeight * 2 / 5;
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(5.0f);
            paint.setTextSize(textHeight * 4 / 5);

            Rect bounds = new Rect();
            // The measured bounds give the pixel width used to center the text.
            paint.getTextBounds(content, 0, content.length(), bounds);
            int rectWidth = bounds.width();

            // The returned width is not used; the centering uses rectWidth from getTextBounds.
            getTextWidth(paint, content);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // bottom is the font's extent below the baseline. Setting the baseline that far above
            // the band's lower edge keeps descenders inside the band.
            int rectHeight = fontMetrics.bottom;

            // The white band spans the middle 70% of the width, leaving 15% of bitWidth uncovered
            // on each side.
            offset = (int) (bitWidth * 0.15f);
            paint.setColor(Color.WHITE);

            if (upOrLow == TYPE_QR_CODE_UP) {
                canvas.drawRect(offset, 0, bitWidth - offset, textHeight, paint);
            } else {
                // Any upOrLow other than UP or LOW returns the barcode without a band or text.
                if (upOrLow != TYPE_QR_CODE_LOW) {
                    return bitmap;
                }

                canvas.drawRect(offset, bitHeight - textHeight, bitWidth - offset, bitHeight, paint);
            }

            paint.setColor(Color.BLACK);

            if (upOrLow == TYPE_QR_CODE_UP) {
                // The text is centered horizontally at (bitWidth - rectWidth) / 2.
                canvas.drawText(content, (bitWidth - rectWidth) / 2, textHeight - rectHeight, paint);
            } else if (upOrLow == TYPE_QR_CODE_LOW) {
                canvas.drawText(content, (bitWidth - rectWidth) / 2, bitHeight - rectHeight, paint);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sums each character's width rounded up, so widths 10.2 and 7.5 give 11 + 8 = 19. Null or
     * empty text gives 0.
     */
    public static int getTextWidth(Paint paint, String text) {
        int iRet = 0;

        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);

            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }

        return iRet;
    }

    /**
     * getEnclosingRectangle gives left, top, width and height of the set bits. The new matrix is
     * that box plus margin on every side. Each set bit is copied shifted by (margin - left, margin
     * - top), so the code sits margin modules from each edge.
     */
    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle();

        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();

        for (int i = margin; i < resWidth - margin; i++) {
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }

        return resMatrix;
    }
}
