/*
 * Shows one text tab per page title of a ViewPager's adapter inside a horizontal scroller.
 * setViewPager attaches a page listener and an adapter observer. The observer calls
 * notifyDataSetChanged to rebuild every tab, and the page listener calls selectTab. selectTab
 * stores _currentPosition, recolours the tabs, scrolls the current tab toward the centre after
 * layout and asks for a redraw. onDraw reads _currentPosition to place the underline. A tap on a
 * tab only calls setCurrentItem, and the selection follows through the page listener.
 */
package com.zallatia.chuangforagent.TabPage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DensityUtil;
import com.zallatia.chuangforagent.R;

/**
 * 分类标签栏
 * One tab per page title of the pager's adapter. The current tab is coloured and underlined and
 * scrolled into view; a tap on a tab switches the page. The tabs are built again whenever the
 * adapter reports a change.
 */
public class CategoryTabStrip extends HorizontalScrollView {
    private LinearLayout _tabsContainer;
    private ViewPager _viewPager = null;
    private PagerAdapter _adapter = null;
    private int _currentPosition = 0;

    private final Paint _indicatorPaint = new Paint();
    private int _indicatorHeight;
    private int _selectedColor;
    private int _normalColor;

    private final DataSetObserver _dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fill viewport the container is at least as wide as the strip, so the weighted tabs
        // can spread out when they fit.
        setFillViewport(true);
        // A scroll view with no background may skip onDraw, and the underline is drawn only there.
        setWillNotDraw(false);

        _tabsContainer = new LinearLayout(context);
        _tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(_tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _selectedColor = ContextCompat.getColor(context, R.color.bg_title_bar);
        _normalColor = ContextCompat.getColor(context, R.color.colorGray);
        _indicatorHeight = DensityUtil.dip2px(context, 3);
        _indicatorPaint.setColor(_selectedColor);
    }

    /**
     * Follows the pager's page and its adapter's data from now on; a second call replaces the
     * first.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old pager and adapter are detached first, so a replaced pager no longer moves this
        // strip.
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_dataSetObserver);
        }
        _viewPager = viewPager;
        // The adapter is read once here, so an adapter set on the pager later is not observed.
        _adapter = viewPager.getAdapter();
        _viewPager.addOnPageChangeListener(_pageChangeListener);
        if (_adapter != null) {
            _adapter.registerDataSetObserver(_dataSetObserver);
        }
        notifyDataSetChanged();
    }

    /**
     * 重建标签
     */
    public void notifyDataSetChanged() {
        _tabsContainer.removeAllViews();
        // A null adapter builds no tabs, and selectTab then has nothing to colour or scroll.
        int count = _adapter == null ? 0 : _adapter.getCount();
        int padding = DensityUtil.dip2px(getContext(), 16);
        for (int i = 0; i < count; i++) {
            // The click listener needs its own final copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(_adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the item fires onPageSelected, which is what recolours the tabs.
                    _viewPager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT with weight 1 shares any spare width equally. When the tabs are wider
            // than the strip, they keep their text widths and the strip scrolls.
            _tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The rebuilt tabs are marked at the pager's current page, or at 0 when no pager is set.
        selectTab(_viewPager == null ? 0 : _viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        _currentPosition = position;
        for (int i = 0; i < _tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) _tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? _selectedColor : _normalColor);
            tab.setSelected(i == position);
        }
        // Once laid out, the current tab is scrolled to the middle where it can be.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = _tabsContainer.getChildAt(_currentPosition);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 当前标签下划线
        View tab = _tabsContainer.getChildAt(_currentPosition);
        if (tab != null) {
            // The underline is _indicatorHeight (3 dp) tall along the bottom edge and spans the
            // tab's left to right edges.
            canvas.drawRect(tab.getLeft(), getHeight() - _indicatorHeight, tab.getRight(), getHeight(), _indicatorPaint);
        }
    }
}
