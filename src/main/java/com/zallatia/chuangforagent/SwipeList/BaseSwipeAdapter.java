/*
 * Base list adapter for a SwipeListView whose rows each have a left content area and a right
 * action area that is revealed by swiping. getView inflates the row layout once per recycled view,
 * asks the subclass for a holder, and sizes the two shared areas. It then passes the row's model
 * to the subclass's setViewValue. A click on the right area goes to the registered listener, which
 * is followed by hiding the right area. notifyDataSetChanged first tells an optional listener
 * whether listData has items, then refreshes the list.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动选项的Adapter基类
 *
 * @param <T> 数据模型
 */
public abstract class BaseSwipeAdapter<T> extends BaseAdapter {
    protected Context _context = null;
    protected SwipeListView _swipeListView = null;
    protected int _rightWidth = 0;
    protected int _resource = 0;// 视图资源

    public List<T> listData = new ArrayList<>(); //数据

    public BaseSwipeAdapter(Context c, SwipeListView slv, int resource) {
        _context = c;
        _swipeListView = slv;
        // The right width is read once here, so the list view must already know its right view
        // width when the adapter is built; later changes to that width are not picked up.
        _rightWidth = _swipeListView.getRightViewWidth();
        _resource = resource;
    }

    /**
     * 右侧选项的宽度
     *
     * @return 右侧选项的宽度
     */
    public int getRightWidth() {
        return _rightWidth;
    }

    @Override
    public int getCount() {
        // listData starts as an empty list but is public and can be replaced with null, so count
        // and item lookups check for that.
        if (listData == null) {
            return 0;
        } else {
            return listData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (listData == null) {
            return null;
        } else {
            return listData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the item when
        // items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;

        // Inflate only when the list offers no recycled row; a recycled row carries its holder in
        // its tag, which is set below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView = inflater.inflate(_resource, parent, false);

            // The subclass builds its holder and finds its own views; the two shared areas are
            // filled in here afterwards, so getViewHolder must return a holder made for this same
            // layout.
            holder = getViewHolder(convertView);

            // Every row layout must contain item_left and item_right as RelativeLayouts, or these
            // casts fail.
            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }

        // The params are reapplied on every bind: the left area fills the row, and the right area
        // takes the fixed swipe width, e.g. 200 px when getRightViewWidth returned 200.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(_rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        // A new listener is attached on each bind so the captured position matches the row now
        // shown; the right area is hidden only when a listener is set.
        holder.item_right.setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                if (_listener != null) {
                    _listener.onRightItemClick(v, position);
                    _swipeListView.hiddenRight();
                }
            }
        });

        //设置各项值
        T model = listData.get(position);
        setViewValue(holder, model);
        return convertView;
    }

    /**
     * 设置各项值
     *
     * @param holder BaseViewHolder
     * @param model  模型
     */
    abstract public void setViewValue(BaseViewHolder holder, T model);

    /**
     * 获取ViewHolder
     *
     * @param convertView View
     * @return BaseViewHolder
     */
    abstract public BaseViewHolder getViewHolder(View convertView);

    /**
     * Holds the two areas that every row layout shares; subclasses extend it with their own views
     * and return it from getViewHolder.
     */
    protected class BaseViewHolder {
        RelativeLayout item_left;
        RelativeLayout item_right;
    }

    //右侧选项的点击事件
    private onRightItemClickListener _listener = null;

    /**
     * Receives the clicked right-area view and the row position taken from getView.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        _listener = listener;
    }

    //数据改变通知
    public notifyDataSetChangedListener dataChangedListener = null;

    /**
     * Lets a screen toggle an empty state: onHasData fires when listData has at least one item,
     * onNoData when it has none.
     */
    public interface notifyDataSetChangedListener {
        void onHasData();

        void onNoData();
    }

    @Override
    public void notifyDataSetChanged() {
        // The callback runs before the base refresh, so a listener sees the new data size before
        // the list redraws.
        if (dataChangedListener != null) {
            if (listData.size() > 0) {
                dataChangedListener.onHasData();
            } else {
                dataChangedListener.onNoData();
            }
        }
        super.notifyDataSetChanged();
    }
}
