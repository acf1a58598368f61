/*
 * Binds RedeemModel items to rows of the redeem swipe-list layout. getViewHolder looks up the
 * row's text views, and setViewValue fills the title, status and quantity text from the model's
 * styled getters.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

public class RedeemAdapter extends BaseSwipeAdapter<RedeemModel> {

	public RedeemAdapter(Context context, SwipeListView swipeListView) {
		super(context, swipeListView, R.layout.category_swipe_list_redeem);
	}

	@Override
	public BaseViewHolder getViewHolder(View view){
		AdapterViewHolder  viewHolder=new AdapterViewHolder();
		viewHolder.tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		viewHolder.tvLeftTitle=(TextView) view.findViewById(R.id.tvLeftTitle);
		viewHolder.tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitle);
		viewHolder.tvRemove=(TextView) view.findViewById(R.id.tvRemove);
		return viewHolder;
	}
	
	@Override
	public void setViewValue(BaseViewHolder viewHolderBase, RedeemModel redeemModel) {
		AdapterViewHolder holder=(AdapterViewHolder) viewHolderBase;
		holder.tvTitle.setText(redeemModel.getTitle());
		holder.tvLeftTitle.setText(redeemModel.getLeftTitle());
		holder.tvRightTitle.setText(redeemModel.getRightTitle());
	}
	private class AdapterViewHolder extends BaseViewHolder
	{
		TextView tvTitle;
		TextView tvLeftTitle;
		TextView tvRightTitle;
		TextView tvRemove;
	}

	/**
	 * Sets subView to str in green when at least one listed item's product name contains the
	 * redeem-item marker text, writing it once per matching item. With no match, or a null or
	 * empty list, subView keeps its previous text; the list is refreshed in every case.
	 */
	public void notifyDataSetChangedColor(TextView subView, String str) {
		if (listData != null && listData.size() > 0) {
			for (RedeemModel model : listData) {
				if (model.getProductName().contains("兑换品")) {
					subView.setText(Html.fromHtml("<font color=\"#00FF00\">" + str + "</font>"));
				
				}
			}
		}
		super.notifyDataSetChanged();
	}

}
