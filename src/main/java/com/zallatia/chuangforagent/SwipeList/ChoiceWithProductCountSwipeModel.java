/*
 * Choice model with two extra count strings, each shown as colored HTML text.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;

/**
 * 可滑动的单选列表的帶產品數量模型
 */
public class ChoiceWithProductCountSwipeModel extends DefaultChoiceSwipeModel {
    private String _count0 = "0";
    private String _count1 = "0";

    public ChoiceWithProductCountSwipeModel(String id, String title, boolean isChoice, Object value) {
        super(id, title, isChoice, value);
    }

    /**
     * Gray is picked for exactly "0", red for text starting with "-", and blue otherwise. The text
     * is wrapped by getColorString and parsed as HTML, so "-3" comes out red, while "0.0" is not
     * equal to "0" and comes out blue.
     */
    public CharSequence getCountCharSequence(String count) {
        String showCount = count;
        boolean isZero = showCount.equals("0");// 是否0件
        boolean isNegative = showCount.startsWith("-");// 是否负数
        String color = isZero ? "#808080" : //0件为灰色
                (isNegative ? "red" : "#1199ED");
        showCount = ConvertHelper.getColorString(showCount, color, true);
        return Html.fromHtml(showCount);
    }

    public CharSequence getCount0() {
        return getCountCharSequence(_count0);
    }

    /**
     * Null or empty input is stored as "0", so getCountCharSequence never receives null.
     */
    public void setCount0(String value) {
        if (value == null || value.equals("")) {
            _count0 = "0";
        } else {
            _count0 = value;
        }
    }

    public CharSequence getCount1() {
        return getCountCharSequence(_count1);
    }

    public void setCount1(String value) {
        if (value == null || value.equals("")) {
            _count1 = "0";
        } else {
            _count1 = value;
        }
    }
}
