/*
 * Choice list model that adds a display title and a selected flag to the base id and value.
 */
package com.zallatia.chuangforagent.SwipeList;

/**
 * 可滑动的单选列表模型
 */

public class DefaultChoiceSwipeModel extends BaseSwipeModel {
    private String _title = null;
    private boolean _isChoice = false;

    /**
     * 构造
     *
     * @param id    标识
     * @param title 标题
     */
    public DefaultChoiceSwipeModel(String id, String title, boolean isChoice, Object value) {
        super(id, value);
        this._title = title;
        this._isChoice = isChoice;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        this._title = value;
    }

    /**
     * Only read by adapters here; a caller must set it and refresh the list to change what the
     * checkbox shows.
     */
    public boolean getIsChoice() {
        return _isChoice;
    }

    public void setIsChoice(boolean value) {
        this._isChoice = value;
    }
}
