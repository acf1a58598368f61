/*
 * Pins MathHelper's arithmetic and rounding. Products, quotients and differences must come out as
 * the exact decimal a person would write. round works on the written decimal rather than on the
 * nearest binary double, halves go away from zero, and NaN passes through.
 */
package com.zallatia.chuangforagent.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallatia.chuangforagent.SwipeList.TransactionSwipeModel;

import org.junit.Test;

public class MathHelperTest {
    @Test
    public void amountsRoundHalfUpOnExactDecimals() {
        TransactionSwipeModel model = new TransactionSwipeModel("p1", "product");
        model.setSellPrice(2.35);
        model.setSellCount(3);
        // The sell amount is price times count, and 2.35 × 3 must equal 7.05 with a zero delta, so
        // no binary rounding error may remain in it.
        assertEquals(7.05, model.getSellAmount(), 0);
        assertEquals(3.7037, MathHelper.round(MathHelper.mul(3, 1.23456), 4), 0);
        // 1.00004 comes back as "1": the small fraction and the trailing zeros are both dropped.
        assertEquals("1", ConvertHelper.removeZeroValue(1.00004));
        assertEquals(0.3, MathHelper.round(0.1 + 0.2, 2), 0);
        // 1.005 is 1.00499999... as a binary double; the decimal rule still rounds it up.
        assertEquals(1.01, MathHelper.round(1.005, 2), 0);
        // -2.5 becomes -3.0, so halves round away from zero, not toward positive infinity and not
        // to even.
        assertEquals(-3.0, MathHelper.round(-2.5, 0), 0);
        assertTrue(Double.isNaN(MathHelper.round(Double.NaN, 2)));
    }

    @Test
    public void divAndSubGiveTheDiscountFactors() {
        assertEquals(5.0, MathHelper.div(30, 6), 0);
        assertEquals(0.9, MathHelper.div(9, 10), 0);
        // A 15 percent discount gives the factor 1 - 15/100 = 0.85, compared with zero tolerance.
        assertEquals(0.85, MathHelper.sub(1, MathHelper.div(15, 100)), 0);
        assertEquals(1.2, MathHelper.div(1200, 1000.0), 0);
    }
}
