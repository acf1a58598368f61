/*
 * Binds ReturnForPreSwipeModel items to rows of the return layout and computes the list's money
 * total. getViewHolder caches the row views, and setViewValue copies each model's title and two
 * styled subtitles into them. notifyDataSetChangedAndGetTotleAmount sums the items' amounts,
 * writes the total into a given header view and refreshes the list.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;

public class ReturnForPreSwipeAdapter extends BaseSwipeAdapter<ReturnForPreSwipeModel> {

	public ReturnForPreSwipeAdapter(Context context, SwipeListView swipeListView) {
		super(context, swipeListView, R.layout.category_swipe_list_return_for_pre);
	}

	@Override
	public BaseViewHolder getViewHolder(View view) {
		AdapterViewHolder viewHolder = new AdapterViewHolder();
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		viewHolder.tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
		viewHolder.tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitle);
		viewHolder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);
		return viewHolder;

	}

	@Override
	public void setViewValue(BaseViewHolder viewHolder, ReturnForPreSwipeModel model) {
		AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
		holder.tvTitle.setText(model.getTitle());
		holder.tvLeftTitle.setText(model.getLeftTitle());
		holder.tvRightTitle.setText(model.getRightTitle());
	}

	private class AdapterViewHolder extends BaseViewHolder {
		TextView 	tvTitle;
		TextView  	tvLeftTitle;
		TextView 	tvRightTitle;
		TextView 	tvRemove;
	}

	/**
	 * Sums getAmount() over all items and rounds the sum to two decimals; for a null or empty list
	 * the total stays 0. For example, amounts 12.3456 and 1.0004 sum to 13.346 and round to 13.35.
	 * The header becomes str followed by the total in green inside parentheses, set before the
	 * refresh, and the rounded total is returned.
	 */
	public double notifyDataSetChangedAndGetTotleAmount(TextView textView, String str) {
		double totleAmount = 0;
		
		if (listData != null && listData.size() > 0) {
			double amount = 0;
			for (ReturnForPreSwipeModel model : listData) {
				amount = model.getAmount();
				totleAmount += amount;
			}
			totleAmount = MathHelper.round(totleAmount, 2);
			
		}
		textView.setText(Html.fromHtml(str  + "(合计:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(totleAmount),"#00FF00")+ ")"));
		
		super.notifyDataSetChanged();
		
		return totleAmount;
	}
}
