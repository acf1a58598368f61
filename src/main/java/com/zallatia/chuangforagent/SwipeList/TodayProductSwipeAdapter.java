/*
 * Fills rows of a SwipeListView from TodayProductSwipeModel items, using the
 * category_swipe_list_today_product row layout. getViewHolder finds a title TextView and ten
 * LinearLayout/TextView pairs in a row view and stores them in an AdapterViewHolder. setViewValue
 * takes that holder back, sets the title, and for each of the ten values either shows the pair's
 * container with the text or hides it with GONE. Ids looked up, holder fields and binding blocks
 * must be kept in step for every pair.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

public class TodayProductSwipeAdapter extends BaseSwipeAdapter<TodayProductSwipeModel> {

    /**
     * The layout id given here is the row layout, and it must contain every id that getViewHolder
     * looks up.
     */
    public TodayProductSwipeAdapter(final Context context,final SwipeListView swipeListView) {
        super(context, swipeListView, R.layout.category_swipe_list_today_product);
    }

    @Override
    public BaseViewHolder getViewHolder(final View view) {
        // If the layout lacks one of these ids, findViewById returns null and setViewValue later
        // throws a NullPointerException on that field.
        final AdapterViewHolder viewHolder = new AdapterViewHolder();
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.llXSCH = (LinearLayout) view.findViewById(R.id.llXSCH);
        viewHolder.tvXSCH = (TextView) view.findViewById(R.id.tvXSCH);
        viewHolder.llXSTH = (LinearLayout) view.findViewById(R.id.llXSTH);
        viewHolder.tvXSTH = (TextView) view.findViewById(R.id.tvXSTH);
        viewHolder.llXSDH = (LinearLayout) view.findViewById(R.id.llXSDH);
        viewHolder.tvXSDH = (TextView) view.findViewById(R.id.tvXSDH);
        viewHolder.llDHPS = (LinearLayout) view.findViewById(R.id.llDHPS);
        viewHolder.tvDHPS = (TextView) view.findViewById(R.id.tvDHPS);
        viewHolder.llXSHC = (LinearLayout) view.findViewById(R.id.llXSHC);
        viewHolder.tvXSHC = (TextView) view.findViewById(R.id.tvXSHC);
        viewHolder.llXSHR = (LinearLayout) view.findViewById(R.id.llXSHR);
        viewHolder.tvXSHR = (TextView) view.findViewById(R.id.tvXSHR);
        viewHolder.llCGDH = (LinearLayout) view.findViewById(R.id.llCGDH);
        viewHolder.tvCGDH = (TextView) view.findViewById(R.id.tvCGDH);
        viewHolder.llCGTH = (LinearLayout) view.findViewById(R.id.llCGTH);
        viewHolder.tvCGTH = (TextView) view.findViewById(R.id.tvCGTH);
        viewHolder.llKHFY = (LinearLayout) view.findViewById(R.id.llKHFY);
        viewHolder.tvKHFY = (TextView) view.findViewById(R.id.tvKHFY);
        viewHolder.llDGHPS = (LinearLayout) view.findViewById(R.id.llDGHPS);
        viewHolder.tvDGHPS = (TextView) view.findViewById(R.id.tvDGHPS);
        return viewHolder;
    }

    @Override
    public void setViewValue(final BaseViewHolder holder,final TodayProductSwipeModel item) {
        // The cast only succeeds for holders built by getViewHolder above; any other
        // BaseViewHolder subtype throws ClassCastException.
        final AdapterViewHolder realHolder = (AdapterViewHolder) holder;

        // The title has no container and no empty check, so it is set for every item.
        realHolder.tvTitle.setText(item.getTitle());

        // Null and zero-length values count as absent: "" has length 0 and its row is hidden,
        // while " " has length 1 and is shown as a blank line.
        final CharSequence XSCH = item.getXSCH();
        if (XSCH != null && XSCH.length() > 0) {
            // Visibility is set in both branches, so the state of each container depends only on
            // the current item and not on what these views showed before.
            realHolder.llXSCH.setVisibility(View.VISIBLE);
            realHolder.tvXSCH.setText(XSCH);
        } else {
            // GONE also removes the space the container takes, so the shown pairs close up with no
            // gap. The TextView's old text is left as it was, but it cannot be seen.
            realHolder.llXSCH.setVisibility(View.GONE);
        }

        final CharSequence XSTH = item.getXSTH();
        if (XSTH != null && XSTH.length() > 0) {
            realHolder.llXSTH.setVisibility(View.VISIBLE);
            realHolder.tvXSTH.setText(XSTH);
        } else {
            realHolder.llXSTH.setVisibility(View.GONE);
        }

        final CharSequence XSDH = item.getXSDH();
        if (XSDH != null && XSDH.length() > 0) {
            realHolder.llXSDH.setVisibility(View.VISIBLE);
            realHolder.tvXSDH.setText(XSDH);
        } else {
            realHolder.llXSDH.setVisibility(View.GONE);
        }

        final CharSequence DHPS = item.getDHPS();
        if (DHPS != null && DHPS.length() > 0) {
            realHolder.llDHPS.setVisibility(View.VISIBLE);
            realHolder.tvDHPS.setText(DHPS);
        } else {
            realHolder.llDHPS.setVisibility(View.GONE);
        }

        final CharSequence XSHC = item.getXSHC();
        if (XSHC != null && XSHC.length() > 0) {
            realHolder.llXSHC.setVisibility(View.VISIBLE);
            realHolder.tvXSHC.setText(XSHC);
        } else {
            realHolder.llXSHC.setVisibility(View.GONE);
        }

        final CharSequence XSHR = item.getXSHR();
        if (XSHR != null && XSHR.length() > 0) {
            realHolder.llXSHR.setVisibility(View.VISIBLE);
            realHolder.tvXSHR.setText(XSHR);
        } else {
            realHolder.llXSHR.setVisibility(View.GONE);
        }

        final CharSequence CGDH = item.getCGDH();
        if (CGDH != null && CGDH.length() > 0) {
            realHolder.llCGDH.setVisibility(View.VISIBLE);
            realHolder.tvCGDH.setText(CGDH);
        } else {
            realHolder.llCGDH.setVisibility(View.GONE);
        }

        final CharSequence CGTH = item.getCGTH();
        if (CGTH != null && CGTH.length() > 0) {
            realHolder.llCGTH.setVisibility(View.VISIBLE);
            realHolder.tvCGTH.setText(CGTH);
        } else {
            realHolder.llCGTH.setVisibility(View.GONE);
        }

        final CharSequence KHFY = item.getKHFY();
        if (KHFY != null && KHFY.length() > 0) {
            realHolder.llKHFY.setVisibility(View.VISIBLE);
            realHolder.tvKHFY.setText(KHFY);
        } else {
            realHolder.llKHFY.setVisibility(View.GONE);
        }

        // This is the last of the ten pairs. To add a new pair, add its two fields to
        // AdapterViewHolder, look them up in getViewHolder and add a block like these.
        final CharSequence DGHPS = item.getDGHPS();
        if (DGHPS != null && DGHPS.length() > 0) {
            realHolder.llDGHPS.setVisibility(View.VISIBLE);
            realHolder.tvDGHPS.setText(DGHPS);
        } else {
            realHolder.llDGHPS.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's views so they are looked up only when getViewHolder builds the holder, not
     * on every bind. The fields are package-private and are written directly by the outer adapter.
     */
    private class AdapterViewHolder extends BaseViewHolder {

        TextView tvTitle;
        /**
         * Each LinearLayout wraps the TextView declared after it. Visibility is toggled on the
         * container, and the TextView only receives text.
         */
        LinearLayout llXSCH;
        TextView tvXSCH;
        LinearLayout llXSTH;
        TextView tvXSTH;
        LinearLayout llXSDH;
        TextView tvXSDH;
        LinearLayout llDHPS;
        TextView tvDHPS;
        LinearLayout llXSHC;
        TextView tvXSHC;
        LinearLayout llXSHR;
        TextView tvXSHR;
        LinearLayout llCGDH;
        TextView tvCGDH;
        LinearLayout llCGTH;
        TextView tvCGTH;
        LinearLayout llKHFY;
        TextView tvKHFY;
        LinearLayout llDGHPS;
        TextView tvDGHPS;
    }

}
