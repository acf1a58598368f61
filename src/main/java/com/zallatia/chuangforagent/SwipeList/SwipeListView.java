package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zallatia.chuangforagent.Common.DensityUtil;
import com.zallatia.chuangforagent.R;

/**
 * 可左滑显示右侧选项的列表
 * Rows from BaseSwipeAdapter hold item_left (the row's width) and item_right beside it, off
 * screen. A horizontal drag scrolls the row left by up to getRightViewWidth() to show item_right;
 * past half of it the row stays open. One row is open at a time: a touch anywhere but on its
 * item_right closes it. A width of 0 turns sliding off.
 */
public class SwipeListView extends ListView {
    /**
     * 默认右侧选项宽度(dp)
     */
    private static final int DEFAULT_RIGHT_VIEW_WIDTH = 80;

    private int _rightViewWidth = 0;
    private int _touchSlop = 0;

    private float _downX = 0;
    private float _downY = 0;
    private View _currentView = null;// 当前按下的行
    private View _openedView = null;// 已展开的行
    private int _startScrollX = 0;
    private boolean _isHorizontal = false;
    private boolean _isVertical = false;
    private boolean _isClosing = false;// 本次触摸只用于收起

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        _rightViewWidth = DensityUtil.dip2px(context, DEFAULT_RIGHT_VIEW_WIDTH);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return _rightViewWidth;
    }

    /**
     * Adapters read the width once when they are built; 0 also stops rows that were built wider
     * from sliding.
     */
    public void setRightViewWidth(int rightViewWidth) {
        _rightViewWidth = rightViewWidth;
        if (rightViewWidth <= 0) {
            hiddenRight();
        }
    }

    /**
     * 收起右侧选项
     */
    public void hiddenRight() {
        if (_openedView != null) {
            _openedView.scrollTo(0, 0);
            _openedView = null;
        }
        // A row may be reused for another item, so no visible row is left scrolled.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getScrollX() != 0) {
                child.scrollTo(0, 0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _downX = ev.getX();
            _downY = ev.getY();
            _isHorizontal = false;
            _isVertical = false;
            _isClosing = false;
            _currentView = getSwipeRow(ev.getX(), ev.getY());
            if (_openedView != null) {
                // A tap on the open row's item_right goes on to it; any other touch only closes
                // the row.
                boolean onRight = _currentView == _openedView && ev.getX() >= getWidth() - _openedView.getScrollX();
                if (!onRight) {
                    hiddenRight();
                    _isClosing = true;
                }
            }
        }
        if (_isClosing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkHorizontal(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            checkHorizontal(ev);
        }
        if (!_isHorizontal) {
            return super.onTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_MOVE) {
            int x = _startScrollX + (int) (_downX - ev.getX());
            _currentView.scrollTo(Math.max(0, Math.min(_rightViewWidth, x)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Past half the width the row opens, otherwise it closes.
            if (_currentView.getScrollX() > _rightViewWidth / 2) {
                _currentView.scrollTo(_rightViewWidth, 0);
                _openedView = _currentView;
            } else {
                _currentView.scrollTo(0, 0);
                if (_openedView == _currentView) _openedView = null;
            }
            _isHorizontal = false;
        }
        return true;
    }

    /**
     * Decides once per gesture whether it drags a row sideways.
     */
    private boolean checkHorizontal(MotionEvent ev) {
        if (!_isHorizontal && !_isVertical && _currentView != null && _rightViewWidth > 0) {
            float dx = Math.abs(ev.getX() - _downX);
            float dy = Math.abs(ev.getY() - _downY);
            if (dx > _touchSlop && dx > dy) {
                _isHorizontal = true;
                _startScrollX = _currentView.getScrollX();
                _downX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The list drops its pressed row and pending long press.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > _touchSlop) {
                _isVertical = true;
            }
        }
        return _isHorizontal;
    }

    /**
     * The row under the point, when it has an item_right to show.
     */
    private View getSwipeRow(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        return (row != null && row.findViewById(R.id.item_right) != null) ? row : null;
    }
}
