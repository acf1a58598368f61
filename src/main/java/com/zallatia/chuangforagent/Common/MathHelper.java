package com.zallatia.chuangforagent.Common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @title 精确的十进制运算
 * Doubles go through BigDecimal(Double.toString(v)), so 3 × 1.23456 is exactly 3.70368 and
 * rounds half-up to 3.7037 at 4 places. NaN and infinity are returned unchanged.
 */
public class MathHelper {
    /**
     * Internal scale of div, half-up; callers only divide by small constants such as 10 or 1000.
     */
    private static final int DIV_SCALE = 10;

    /**
     * @title 四舍五入
     * Half-up away from zero: 2.345 gives 2.35 and -2.345 gives -2.35 at 2 places.
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return decimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    //乘法
    public static double mul(double a, double b) {
        if (!isFinite(a, b)) return a * b;
        return decimal(a).multiply(decimal(b)).doubleValue();
    }

    //除法
    public static double div(double a, double b) {
        // A zero divisor or a non-finite value keeps the plain double result (infinity or NaN).
        if (!isFinite(a, b) || b == 0) return a / b;
        return decimal(a).divide(decimal(b), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    //减法
    public static double sub(double a, double b) {
        if (!isFinite(a, b)) return a - b;
        return decimal(a).subtract(decimal(b)).doubleValue();
    }

    private static BigDecimal decimal(double value) {
        return new BigDecimal(Double.toString(value));
    }

    private static boolean isFinite(double a, double b) {
        return !Double.isNaN(a) && !Double.isInfinite(a) && !Double.isNaN(b) && !Double.isInfinite(b);
    }
}
