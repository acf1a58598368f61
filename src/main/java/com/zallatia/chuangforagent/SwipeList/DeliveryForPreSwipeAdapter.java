/*
 * Shows delivery-against-pending-order rows, where the model builds every formatted text and the
 * adapter only copies it into the cached views. The buy-gift block appears only when the model has
 * gift items. notifyDataSetChangedAndGetTotleAmount also totals the delivery amounts of all rows,
 * writes that total into a label the caller supplies, and refreshes the list.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;

/**
 * 挂单配送
 */
public class DeliveryForPreSwipeAdapter extends BaseSwipeAdapter<DeliveryForPreSwipeModel> {

    public DeliveryForPreSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_delivery_for_pre);
    }

    @Override
    public BaseSwipeAdapter<DeliveryForPreSwipeModel>.BaseViewHolder getViewHolder(View view)
    {
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
        holder.tvLeftTitle = (TextView)view.findViewById(R.id.tvLeftTitle);
        holder.tvRightTitle = (TextView)view.findViewById(R.id.tvRightTitle);
        holder.llBuyGift = (LinearLayout)view.findViewById(R.id.llBuyGift);
        holder.tvBuyGift = (TextView)view.findViewById(R.id.tvBuyGift);
        holder.tvRemove = (TextView)view.findViewById(R.id.tvRemove);
        return holder;
    }

    @Override
    public void setViewValue(BaseSwipeAdapter<DeliveryForPreSwipeModel>.BaseViewHolder baseViewHolder, DeliveryForPreSwipeModel model)
    {
        AdapterViewHolder holder = (AdapterViewHolder)baseViewHolder;
        holder.tvTitle.setText(model.getTitle());
        holder.tvSubTitle.setText(model.getSubTitle());
        holder.tvLeftTitle.setText(model.getLeftTitle());
        holder.tvRightTitle.setText(model.getRightTitle());
        // getBuyGiftTitle fails on a null or empty list, so it is reached only after getHasBuyGift
        // has confirmed there is at least one item.
        if(model.getHasBuyGift())
        {
            holder.llBuyGift.setVisibility(View.VISIBLE);
            holder.tvBuyGift.setText(model.getBuyGiftTitle());
        }
        else
        {
            holder.llBuyGift.setVisibility(View.GONE);
        }
    }

    /**
     * Each row's amount is already rounded to 4 decimals, and the sum is rounded again to 2. For
     * example, 12.3456 + 7.1 = 19.4456 becomes 19.45. A null or empty list leaves the total at 0,
     * but the label is still rewritten.
     */
    public double notifyDataSetChangedAndGetTotleAmount(TextView tvName, String initName)
    {
        double value = 0;
        if(listData != null && listData.size() > 0)
        {
            for (DeliveryForPreSwipeModel model:listData) {
                value += model.getDeliveryAmount();
            }
            value = MathHelper.round(value, 2);
        }
        // The label ends up as initName followed by "(合计:", the green-coloured total and ")",
        // parsed as HTML.
        tvName.setText(Html.fromHtml(initName + "(合计:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(value), "#00FF00") + ")"));
        // The total is computed from the current listData before the list refresh is requested,
        // and the same rounded value is returned.
        super.notifyDataSetChanged();
        return value;
    }

    private class AdapterViewHolder extends
            BaseSwipeAdapter<DeliveryForPreSwipeModel>.BaseViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        LinearLayout llBuyGift;
        TextView tvBuyGift;
        TextView tvRemove;
    }
}
