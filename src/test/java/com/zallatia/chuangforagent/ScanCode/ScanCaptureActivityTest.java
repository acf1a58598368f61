package com.zallatia.chuangforagent.ScanCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The capture screen's frame decoding: a preview frame's luminance bytes in, the code's text out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCaptureActivityTest {

    /**
     * Luminance bytes of a frame showing the matrix (black 0, white 255), transposed when the
     * code should lie across the frame's rows.
     */
    private static byte[] frame(BitMatrix matrix, boolean transposed) {
        int width = matrix.getWidth(), height = matrix.getHeight();
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = transposed ? x * height + y : y * width + x;
                data[index] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void decodesQrCodeAndBarcodeInEitherOrientation() throws Exception {
        BitMatrix qr = new MultiFormatWriter().encode("client:C0001", BarcodeFormat.QR_CODE, 240, 240);
        assertEquals("client:C0001", ScanCaptureActivity.decode(frame(qr, false), 240, 240));

        BitMatrix ean = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 320, 120);
        assertEquals("6901234567892", ScanCaptureActivity.decode(frame(ean, false), 320, 120));
        // Held level in the portrait preview, the bars run along the landscape frame's rows.
        assertEquals("6901234567892", ScanCaptureActivity.decode(frame(ean, true), 120, 320));

        assertNull(ScanCaptureActivity.decode(new byte[320 * 120], 320, 120));
    }
}
