/*
 * Base for wholesale screens built around one swipe list whose adapter class is the type argument
 * T. setContentView creates that adapter by reflection, and the adapter's data callbacks turn
 * swipe-back off while the list holds rows. The back key then asks for confirmation before
 * discarding those rows. The static allowTransaction and donotAllowTransactionText let callers
 * block trading with a client whose debt is too old.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GenericHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.lang.reflect.ParameterizedType;

public abstract class BaseActivityForWholesaleT<T extends BaseSwipeAdapter> extends BaseActivityForWholesale {
    protected SwipeListView listView;
    protected T listAdapter = null;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // Runs only while no adapter exists, so a later setContentView keeps the first adapter.
        // The layout must contain R.id.listview.
        if (listAdapter == null) {
            listView = (SwipeListView) findViewById(R.id.listview);

            // Reads T from the direct superclass of the runtime class, so the concrete activity
            // must itself extend BaseActivityForWholesaleT with a concrete adapter type. This cast
            // sits outside the try, so any other class shape throws here.
            Class c = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

            try {
                // T needs a public constructor taking (Context, SwipeListView). If it is missing
                // the error is only logged and listAdapter stays null.
                listAdapter = (T) GenericHelper.getNewClass(
                        c.getConstructor(Context.class, SwipeListView.class),
                        this,
                        listView
                );
                // Turning swipe-back off while rows exist means only the back key, with its prompt
                // below, can leave a screen holding data.
                listAdapter.dataChangedListener = new BaseSwipeAdapter.notifyDataSetChangedListener() {
                    @Override
                    public void onHasData() {
                        setSwipeBackEnable(false);
                    }

                    @Override
                    public void onNoData() {
                        setSwipeBackEnable(true);
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拦截返回健
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Rows in the list count as unsettled data, so the user must confirm before leaving;
            // an empty list just closes. Returning true in both cases stops the default back
            // handling.
            if (listAdapter.listData.size() > 0) {
                final TextView textTips = new TextView(thisActivity);
                textTips.setTextColor(getResources().getColor(R.color.colorGray));
                textTips.setText("\n当前数据未结算,是否关闭?\n");
                textTips.setPadding(10, 10, 10, 10);
                textTips.setGravity(Gravity.CENTER);
                textTips.setTextSize(16f);

                AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setOnCancelListener(null);
                dialog.setTitle("系统信息");
                dialog.setView(textTips);
                dialog.setPositiveButton("关闭", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        thisActivity.finish();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                dialog.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                alertDialog.show();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ArrearsDateDiff is a limit in days, and "0", which is also the default, means no limit.
     * Otherwise the client's ArrearsDate is compared with today. With a limit of 30, a date 31
     * days back gives 31 > 30 and blocks trading, while exactly 30 days is still allowed. An empty
     * date or a parse failure leaves trading allowed. The client row must exist, because get(0) is
     * taken.
     */
    public static boolean allowTransaction(String clientID) {
        boolean res = true;
        String count = DatabaseHelper.getInstance().getSettingValueToAgency("ArrearsDateDiff", "0");
        //0表示不限制
        if (!count.equals("0")) {
            String date = DatabaseHelper.getInstance().getListToUser("SELECT ArrearsDate FROM Client where DCliID = " + DatabaseUtils.sqlEscapeString(String.valueOf(clientID)) + ";").get(0).get("ArrearsDate");

            if (date != null && !date.isEmpty()) {
                try {
                    long diff = DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(date));
                    if (diff > Integer.parseInt(count)) {
                        res = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
    public static String donotAllowTransactionText(){
        return "欠款超过指定天数，无法继续交易";
    }
}
