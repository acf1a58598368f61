/*
 * Builds an order code from the given prefix, a dash, the current time from
 * DateTimeHelper.getCodeDateTimeString, another dash and MyApplication's getOrderLastCode value.
 */
package com.zallatia.chuangforagent.Common;

import java.util.Date;

/**
 * @title 订单号辅助类
 */
public class CodeHelper {
    public static String getCode(String s) {
        StringBuffer code = new StringBuffer();
        code.append(s).append("-");
        code.append(DateTimeHelper.getCodeDateTimeString(new Date(System.currentTimeMillis())));
        code.append("-");
        code.append(MyApplication.getInstance().getOrderLastCode());
        return code.toString();
    }
}
