/*
 * Binds DefaultSwipeModel items to rows of the default swipe-list layout, whose resource id is
 * handed to BaseSwipeAdapter by the constructor. getViewHolder looks up a row's text views once
 * and keeps them in a holder, and setViewValue fills that holder from one model. The title is
 * always written. Each of the three other texts is shown only when it is non-empty and is
 * otherwise set to GONE so it takes no space. When the model is flagged as HTML, every text is
 * parsed as HTML instead of being shown as plain characters.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 标准格式
 */
public class DefaultSwipeAdapter extends BaseSwipeAdapter<DefaultSwipeModel> {

    public DefaultSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_default);
    }

    @Override
    public BaseSwipeAdapter<DefaultSwipeModel>.BaseViewHolder getViewHolder(View view)
    {
        // Each lookup runs once per row view, so setViewValue can write to the cached fields
        // without searching the view tree again.
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvRightTitle = (TextView)view.findViewById(R.id.tvRightTitle);
        holder.tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
        holder.tvRightSubTitle = (TextView)view.findViewById(R.id.tvRightSubTitle);
        holder.tvRemove = (TextView)view.findViewById(R.id.tvRemove);
        return holder;
    }

    @Override
    public void setViewValue(BaseSwipeAdapter<DefaultSwipeModel>.BaseViewHolder baseViewHolder, DefaultSwipeModel model)
    {
        AdapterViewHolder holder = (AdapterViewHolder)baseViewHolder;
        String title = model.getTitle();
        String rightTitle = model.getRightTitle();
        String subTitle = model.getSubTitle();
        String rightSubTitle = model.getRightSubTitle();
        // Both branches apply the same visibility rules and differ only in whether the text is
        // parsed as HTML.
        if(!model.getIsHtml())
        {
            // The title gets no emptiness check, so it keeps its space even when empty, unlike the
            // three optional texts.
            holder.tvTitle.setText(title);
            // Visibility is set in both branches so that a holder reused for another item never
            // keeps the state left by the previous one.
            if(rightTitle != null && rightTitle.length() > 0)
            {
                holder.tvRightTitle.setVisibility(View.VISIBLE);
                holder.tvRightTitle.setText(rightTitle);
            }
            else
                holder.tvRightTitle.setVisibility(View.GONE);
            if(subTitle != null && subTitle.length() > 0)
            {
                holder.tvSubTitle.setVisibility(View.VISIBLE);
                holder.tvSubTitle.setText(subTitle);
            }
            else
                holder.tvSubTitle.setVisibility(View.GONE);
            if(rightSubTitle != null && rightSubTitle.length() > 0)
            {
                holder.tvRightSubTitle.setVisibility(View.VISIBLE);
                holder.tvRightSubTitle.setText(rightSubTitle);
            }
            else
                holder.tvRightSubTitle.setVisibility(View.GONE);
        }
        else
        {
            // Html.fromHtml treats a plain newline as ordinary whitespace, so each one becomes
            // <br/> first; for example "A\nB" shows on two lines. The title must be non-null here
            // or replace throws a NullPointerException.
            holder.tvTitle.setText(Html.fromHtml(title.replace("\n", "<br/>")));
            if(rightTitle != null && rightTitle.length() > 0)
            {
                holder.tvRightTitle.setVisibility(View.VISIBLE);
                holder.tvRightTitle.setText(Html.fromHtml(rightTitle.replace("\n", "<br/>")));
            }
            else
                holder.tvRightTitle.setVisibility(View.GONE);
            if(subTitle != null && subTitle.length() > 0)
            {
                holder.tvSubTitle.setVisibility(View.VISIBLE);
                holder.tvSubTitle.setText(Html.fromHtml(subTitle.replace("\n", "<br/>")));
            }
            else
                holder.tvSubTitle.setVisibility(View.GONE);
            if(rightSubTitle != null && rightSubTitle.length() > 0)
            {
                holder.tvRightSubTitle.setVisibility(View.VISIBLE);
                holder.tvRightSubTitle.setText(Html.fromHtml(rightSubTitle.replace("\n", "<br/>")));
            }
            else
                holder.tvRightSubTitle.setVisibility(View.GONE);
        }
    }

    private class AdapterViewHolder extends
            BaseSwipeAdapter<DefaultSwipeModel>.BaseViewHolder {
        TextView tvTitle;
        TextView tvRightTitle;
        TextView tvSubTitle;
        TextView tvRightSubTitle;
        TextView tvRemove;
    }
}
