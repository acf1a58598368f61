/*
 * Turns numbers into display strings. Doubles are rounded to four decimals and an all-zero
 * fraction is stripped; getColorString wraps the value in an HTML font tag. getDoubleColorString
 * colours negative values red and positive ones blue, and leaves zero as plain text.
 */
package com.zallatia.chuangforagent.Common;

/**
 * @title 转换辅助类
 */
public class ConvertHelper {
    /**
     * @param value
     * @return
     * @title 移除double为0(0.0000)值
     */
    public static String removeZeroValue(double value) {
        value = MathHelper.round(value, 4);
        String _value = String.valueOf(value);
        return removeZeroValue(_value);
    }

    public static String removeZeroValue(String value) {
        // Only a fraction made entirely of zeros is removed: 12.0 becomes 12, while 12.50 stays
        // 12.50.
        value = value.replaceAll("(\\.0+)$", "");//remove trailing zero decimals

        // -0.0 becomes -0 after the regex, so it is mapped to 0.
        if (value.equals("-0")) value = "0";//remove value of less zero, like -0
        return value;
    }

    public static String getColorString(Object object, String color) {
        return getColorString(object, color, false);
    }

    public static String getColorString(Object object, String color, boolean isBold) {
        String vo = String.valueOf(object);
        if (object instanceof Double) {
            vo = removeZeroValue(vo);
        } else if (object instanceof Float) {
            vo = removeZeroValue(vo);
        }
        return "<font color='" + color + "'>" + (isBold ? "<b>" : "") + vo + (isBold ? "</b>" : "") + "</font>";
    }

    public static String getDoubleColorString(Object object) {
        if (object == null) {
            return "";
        } else {
            String vo = object.toString();
            vo = removeZeroValue(vo);
            if (vo.equals("-0")) vo = "0";

            // The colour is chosen from the trimmed text, but getColorString formats the original
            // object again; for example, -2.5 gives <font color='red'>-2.5</font>.
            if (!vo.equals("0")) {
                if (vo.startsWith("-")) {
                    vo = getColorString(object, "red");
                } else {
                    vo = getColorString(object, "#1199ED");
                }
            }
            return vo;
        }
    }
}
