/*
 * Splits bracketed, comma-separated setting text into its non-empty items.
 */
package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置对象助手
 */

public class SettingHelper {

    /**
     * 将[a,b,c]格式的文字解析为字符串数组，忽略空项
     *
     * @param strValues 要解析的数组
     * @return String[] 返回字符串数组
     */
    public static String[] getSettingTexts(String strValues) {
        List<String> list = new ArrayList<>();

        // Brackets are removed wherever they appear and spaces are kept, so "[a,,b]" gives
        // {"a","b"}.
        for (String temp : strValues.replace("[", "").replace("]", "").split(",")) {
            if (null != temp && temp.length() > 0)
                list.add(temp);
        }

        return list.toArray(new String[list.size()]);
    }

}
