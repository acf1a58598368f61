package com.zallatia.chuangforagent.Common;

import android.database.Cursor;

/**
 * 数据库游标监听器
 */
public interface DatabaseCursorListener
{
    /**
     * 读取某行触发
     * @param cursor 数据库游标
     */
    void onReadLine(Cursor cursor);
}
