/*
 * Shared base for swipe list models, holding an id, an arbitrary value and a flag that tells
 * adapters to render text as HTML.
 */
package com.zallatia.chuangforagent.SwipeList;

import java.util.List;

/**
 * 可滑动列表的模型抽象类
 */
abstract public class BaseSwipeModel {
    private String _ID = null;//标识
    private Object _Value = null;//值
    private boolean _isHtml = false;

    /**
     * 构造
     *
     * @param id    标识
     * @param value 值
     */
    @SuppressWarnings("unused")
    public BaseSwipeModel(String id, Object value) {
        this._ID = id;
        this._Value = value;
    }

    public String getID() {
        return _ID;
    }

    public void setID(String value) {
        this._ID = value;
    }

    public Object getValue() {
        return _Value;
    }

    public void setValue(Object value) {
        this._Value = value;
    }

    public boolean getIsHtml() {
        return _isHtml;
    }

    public void setIsHtml(boolean value) {
        this._isHtml = value;
    }

    /**
     * Scans linearly and returns true on the first id that matches. equals is called on each
     * item's id, so every item needs a non-null id; a null argument never matches.
     */
    public static <T extends BaseSwipeModel> boolean isListRepeat(List<T> list, String id) {
        for (BaseSwipeModel item : list) {
            if (item.getID().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
