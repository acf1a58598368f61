/*
 * Shows order-record rows by copying four texts from OrderRecordSwipeModel into the cached views
 * of the order-record layout.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 订单记录
 */
public class OrderRecordSwipeAdapter extends BaseSwipeAdapter<OrderRecordSwipeModel> {

    public OrderRecordSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_order_record);
    }

    @Override
    public BaseSwipeAdapter<OrderRecordSwipeModel>.BaseViewHolder getViewHolder(View view)
    {
        // The holder keeps tvUpload instead of the tvRemove that the other adapters look up.
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
        holder.tvLeftTitle = (TextView)view.findViewById(R.id.tvLeftTitle);
        holder.tvRightTitle = (TextView)view.findViewById(R.id.tvRightTitle);
        holder.tvUpload = (TextView)view.findViewById(R.id.tvUpload);
        return holder;
    }

    @Override
    public void setViewValue(BaseSwipeAdapter<OrderRecordSwipeModel>.BaseViewHolder baseViewHolder, OrderRecordSwipeModel model)
    {
        // The cast holds because getViewHolder in this class only ever creates AdapterViewHolder.
        AdapterViewHolder holder = (AdapterViewHolder)baseViewHolder;
        holder.tvTitle.setText(model.getTitle());
        holder.tvSubTitle.setText(model.getSubTitle());
        holder.tvLeftTitle.setText(model.getLeftTitle());
        holder.tvRightTitle.setText(model.getRightTitle());
    }

    private class AdapterViewHolder extends
            BaseSwipeAdapter<OrderRecordSwipeModel>.BaseViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        TextView tvUpload;
    }
}
