/*
 * Binds ProductSwipeModel items into rows of the category_swipe_list_product layout: a title plus
 * two pairs of left and right texts. getViewHolder finds the row's views once and stores them in
 * an AdapterViewHolder. setViewValue then copies the model's five display strings into those views
 * on each bind.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 产品的ListView适配器
 */
public class ProductSwipeAdapter extends BaseSwipeAdapter<ProductSwipeModel> {

    public ProductSwipeAdapter(Context context, SwipeListView listView) {
        super(context, listView, R.layout.category_swipe_list_product);
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        // 功能：获取组件对象

        AdapterViewHolder viewHolder = new AdapterViewHolder();

        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvLeftTitle1 = (TextView) view.findViewById(R.id.tvLeftTitle1);
        viewHolder.tvRightTitle1 = (TextView) view.findViewById(R.id.tvRightTitle1);
        viewHolder.tvLeftTitle2 = (TextView) view.findViewById(R.id.tvLeftTitle2);
        viewHolder.tvRightTitle2 = (TextView) view.findViewById(R.id.tvRightTitle2);
        viewHolder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);

        return viewHolder;
    }

    @Override
    public void setViewValue(BaseViewHolder holder, ProductSwipeModel model) {
        // 功能：设置组件值

        AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

        // All five texts are set on every bind, so a recycled row never keeps text from an earlier
        // product.
        viewHolder.tvTitle.setText(model.getTitle());
        viewHolder.tvLeftTitle1.setText(model.getLeftTitle1());
        viewHolder.tvRightTitle1.setText(model.getRightTitle1());
        viewHolder.tvLeftTitle2.setText(model.getLeftTitle2());
        viewHolder.tvRightTitle2.setText(model.getRightTitle2());
    }

    /**
     * The fields are filled only in getViewHolder, and setViewValue relies on that holder being
     * the one it receives.
     */
    private class AdapterViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvLeftTitle1;
        TextView tvRightTitle1;
        TextView tvLeftTitle2;
        TextView tvRightTitle2;
        TextView tvRemove;
    }

}
