/*
 * Left-swipe list model with a title and an optional subtitle on top of the base id, value and
 * HTML flag.
 */
package com.zallatia.chuangforagent.SwipeList;

/**
 * 可滑动的支持左侧单选和右侧选项自定义的列表模型
 */

public class DefaultLeftSwipeModel extends BaseSwipeModel {
    private String _title = null;
    private String _subTitle = null;

    /**
     * 构造
     *
     * @param id    标识
     * @param title 标题
     */
    public DefaultLeftSwipeModel(String id, String title, String subTitle, Object value) {
        // The subtitle may be null or empty, in which case the adapter hides it.
        super(id, value);
        this._title = title;
        this._subTitle = subTitle;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        this._title = value;
    }

    public String getSubTitle() {
        return _subTitle;
    }

    public void setSubTitle(String value) {
        this._subTitle = value;
    }
}
