/*
 * Generic purchase base that owns a SwipeListView and an adapter of type T. The adapter is built
 * by reflection from the subclass's type argument the first time a content view is set. The
 * adapter's data-change callbacks switch swipe-back off while the list has rows and back on when
 * it is empty. The back key is intercepted the same way, so a non-empty list needs confirmation
 * before the screen closes.
 */
package com.zallatia.chuangforagent.PurchaseModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.GenericHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

public class BaseActivityForPurchaseT<T extends BaseSwipeAdapter> extends BaseActivityForPurchase {

    protected SwipeListView listView;
    protected T listAdapter = null;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // Only the first setContentView builds the adapter, so later calls keep the same adapter
        // and its data.
        if (listAdapter == null) {
            // The layout must contain a SwipeListView with id listview, which is passed into the
            // adapter's constructor.
            listView = (SwipeListView) findViewById(R.id.listview);

            // Reads the type argument from the runtime class's direct superclass. This only works
            // when the concrete activity extends BaseActivityForPurchaseT<SomeAdapter> directly,
            // for example class X extends BaseActivityForPurchaseT<XAdapter> yields XAdapter.
            Class clazz = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            try {
                // The adapter class needs a public constructor taking (Context, SwipeListView).
                Constructor constructor = clazz.getConstructor(Context.class, SwipeListView.class);
                listAdapter = (T) GenericHelper.getNewClass(constructor, this, listView);

                // Toggling swipe-back with the row count keeps a swipe gesture from closing the
                // screen while rows exist, matching the back-key confirmation below.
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
                // On any reflection failure the exception is only printed and listAdapter stays
                // null.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any row at all counts as unsettled data and brings up the confirmation. An empty
            // list closes at once.
            if (listAdapter.listData.size() > 0) {
                TextView tv = new TextView(thisActivity);
                tv.setTextColor(getResources().getColor(R.color.colorGray));
                tv.setText("\n当前数据未结算,是否关闭?\n");
                tv.setPadding(10, 10, 10, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(16);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setOnCancelListener(null);
                builder.setTitle("系统信息");
                builder.setView(tv);
                builder.setPositiveButton("关闭", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        // The activity is finished first, then the dialog is dismissed.
                        thisActivity.finish();

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                dialog.show();
            } else {
                finish();
            }
            // Back is consumed in both branches, so the default handling never adds its own
            // finish.
            return true;

        } else {
            // Every other key goes to the superclass unchanged.
            return super.onKeyDown(keyCode, event);
        }
    }
}
