/*
 * Holds the texts for one default swipe row, with the id and tag stored by BaseSwipeModel. The
 * constructor sets only the title and subtitle, so both right-hand texts stay null until their
 * setters are called, and DefaultSwipeAdapter hides a text while it is null.
 */
package com.zallatia.chuangforagent.SwipeList;

/**
 * 标准弹缩列表项
 */
public class DefaultSwipeModel extends BaseSwipeModel {

    public DefaultSwipeModel(String id, String title, String subTitle, Object tag)
    {
        super(id, tag);
        _title = title;
        _subTitle = subTitle;
    }

    private String _title;
    public String getTitle() {return _title;}
    public void setTitle(String title) {_title = title;}

    private String _rightTitle;
    public String getRightTitle() {return _rightTitle;}
    public void setRightTitle(String rightTitle){ _rightTitle = rightTitle;}

    private String _subTitle;
    public String getSubTitle() {return _subTitle;}
    public void setSubTitle(String subTitle) {_subTitle = subTitle;}

    private String _rightSubTitle;
    public String getRightSubTitle() {return _rightSubTitle;}
    public void setRightSubTitle(String rightSubTitle){ _rightSubTitle = rightSubTitle;}
}
