/*
 * Shows each client as a checkbox labelled with its name and writes every change to the QR code
 * printing flag back to the Client table. The model is updated first, then one update statement
 * sets IsPrintCode to '1' or '0' for the client's DCliID.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.R;

/**
 * 客户打印二维码适配器
 */
public class CLientPrintCodeAdapter extends BaseSwipeAdapter<CLientPrintCodeModel> {
    public CLientPrintCodeAdapter(Context context, SwipeListView swipeListView) {
        super(context, swipeListView, R.layout.category_swipe_list_checkbox);
    }

    @Override
    public void setViewValue(BaseViewHolder holder, CLientPrintCodeModel model) {
        AdapterViewHolder aholder = (AdapterViewHolder) holder;
        aholder.cbName.setText(model.getClientName());
        // The checked state is reset from the model on every bind, so a recycled row does not show
        // the previous client's state.
        aholder.cbName.setChecked(model.getIsPrintCode());//必须写
        // A new listener per bind captures the current model; the CheckBox has already toggled
        // when the click arrives, so isChecked reflects the new choice.
        aholder.cbName.setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                CheckBox cb = (CheckBox) v;
                boolean isChecked = cb.isChecked();
                model.setIsPrintCode(isChecked);
                //修改到数据库
                String sql = "update Client set IsPrintCode = '" + (isChecked ? "1" : "0") + "' where DCliID = '" + String.valueOf(model.getClientID()).replace("'", "''") + "';";
                // Quotes in the client id are doubled above so the SQL literal is not broken; the
                // single update goes through execSqlToUser as a one-element array.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{sql});
            }
        });
    }

    @Override
    public BaseViewHolder getViewHolder(View convertView) {
        CLientPrintCodeAdapter.AdapterViewHolder holder = new CLientPrintCodeAdapter.AdapterViewHolder();
        holder.cbName = (CheckBox) convertView.findViewById(R.id.cbName);
        return holder;
    }

    private class AdapterViewHolder extends CLientPrintCodeAdapter.BaseViewHolder {
        CheckBox cbName;
    }
}
