package com.zallatia.chuangforagent.SwipeBack;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zallatia.chuangforagent.Common.BaseActivityForBar;
import com.zallatia.chuangforagent.Common.DensityUtil;

/**
 * 可右滑关闭的窗口基类
 * A drag to the right that starts at the left edge moves the content along, and finishes the
 * activity when released past a third of the width. setSwipeBackEnable(false) turns it off.
 */
public class SwipeBackActivity extends BaseActivityForBar {
    private static final int EDGE_SIZE = 24;// 左侧边缘宽度(dp)

    /**
     * Focuses the View carried in msg.obj (SoftInputHelper sends it). A missing or non-View obj
     * throws, and the exception is printed and ignored.
     */
    protected Handler requestFocusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                View v = (View) msg.obj;
                v.requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private boolean _swipeBackEnable = true;
    private boolean _isEdgeDown = false;
    private boolean _isSwiping = false;
    private float _downX = 0;
    private float _downY = 0;

    /**
     * 设置是否可右滑关闭
     */
    public void setSwipeBackEnable(boolean enable) {
        _swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = ev.getX();
                _downY = ev.getY();
                _isSwiping = false;
                _isEdgeDown = _swipeBackEnable && content != null && ev.getX() < DensityUtil.dip2px(thisActivity, EDGE_SIZE);
                break;
            case MotionEvent.ACTION_MOVE:
                if (_isEdgeDown && !_isSwiping) {
                    int touchSlop = ViewConfiguration.get(thisActivity).getScaledTouchSlop();
                    float dx = ev.getX() - _downX;
                    float dy = Math.abs(ev.getY() - _downY);
                    if (dx > touchSlop && dx > dy) {
                        // From here on the views below get no more of this touch.
                        _isSwiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > touchSlop || dx < -touchSlop) {
                        _isEdgeDown = false;
                    }
                }
                if (_isSwiping) {
                    content.setTranslationX(Math.max(0, ev.getX() - _downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _isEdgeDown = false;
                if (_isSwiping) {
                    _isSwiping = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && _swipeBackEnable
                            && ev.getX() - _downX > content.getWidth() / 3) {
                        finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
