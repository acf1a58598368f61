/*
 * Shows each client as a checkbox labelled with its name and writes every change to the barcode
 * printing flag straight back to the Client table. The model is updated first, then one update
 * statement sets IsPrintBarcode to '1' or '0' for that client id.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.R;

/**
 * 客户打印条码适配器
 */
public class CLientPrintBarcodeAdapter extends BaseSwipeAdapter<CLientPrintBarcodeModel> {

    public CLientPrintBarcodeAdapter(Context context, SwipeListView swipeListView) {
        super(context, swipeListView, R.layout.category_swipe_list_checkbox);
    }

    @Override
    public void setViewValue(BaseViewHolder holder, CLientPrintBarcodeModel model) {
        AdapterViewHolder aholder = (AdapterViewHolder) holder;
        aholder.cbName.setText(model.getClientName());
        // Recycled rows keep the previous row's checked state, so it is reset from the model on
        // every bind.
        aholder.cbName.setChecked(model.getIsPrintBarcode());//必须写
        // The listener is replaced on each bind so it captures this row's model; a CheckBox
        // toggles before its click listener runs, so isChecked is already the new state.
        aholder.cbName.setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                CheckBox cb = (CheckBox) v;
                boolean isChecked = cb.isChecked();
                model.setIsPrintBarcode(isChecked);
                //修改到数据库
                String sql = "update Client set IsPrintBarcode = '" + (isChecked ? "1" : "0") + "' where DCliID = '" + String.valueOf(model.getClientID()).replace("'", "''") + "';";
                // Quotes in the client id are doubled above so the id stays inside the SQL
                // literal; the statement runs as a one-element batch through execSqlToUser.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{sql});
            }
        });
    }

    @Override
    public BaseViewHolder getViewHolder(View convertView) {
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.cbName = (CheckBox) convertView.findViewById(R.id.cbName);
        return holder;
    }

    private class AdapterViewHolder extends CLientPrintBarcodeAdapter.BaseViewHolder {
        CheckBox cbName;
    }
}
