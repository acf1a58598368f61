/*
 * Adds a swipe list to the inventory base activity. When the layout is set, it finds R.id.listview
 * and creates the adapter class named by the generic type argument through reflection. Swipe-back
 * is turned off while the list has rows. The back key is intercepted: with rows present it asks
 * before finishing, otherwise it finishes at once.
 */
package com.zallatia.chuangforagent.InventoryModule;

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

import java.lang.reflect.ParameterizedType;

//抽象类,不需要声明为抽象
public class BaseActivityForInventoryT<T extends BaseSwipeAdapter> extends BaseActivityForInventory {

    protected SwipeListView listView;
    /**
     * listAdapter stays null until setContentView runs, and it also stays null if reflection
     * fails.
     */
    protected T listAdapter = null;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // This guard stops a second setContentView call from replacing the adapter and its data.
        if(listAdapter == null){
            listView = (SwipeListView) findViewById(R.id.listview);

            // 通过反射创建泛型参数指定的适配器
            Class<T> cla = (Class<T>)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // The runtime class's direct superclass must be this type with a concrete adapter
            // class as its argument. That adapter needs a public (Context, SwipeListView)
            // constructor. Any failure is only printed.
            try {
                listAdapter = GenericHelper.getNewClass(cla.getConstructor(Context.class,SwipeListView.class),this,listView);
                // 有数据时禁止滑动返回
                listAdapter.dataChangedListener = new BaseSwipeAdapter.notifyDataSetChangedListener() {

                    @Override
                    public void onHasData() {
                        // Turning swipe-back off while rows exist stops a swipe from closing the
                        // screen and dropping data that has not been uploaded.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Rows in the adapter count as data that has not been uploaded, so the user must
            // confirm before closing.
            if(listAdapter.listData.size() > 0)
            {
                TextView tip = new TextView(thisActivity);
                tip.setText("\n"+"当前数据未上传,是否关闭?"+"\n");
                tip.setPadding(10,10,10,10);
                tip.setGravity(Gravity.CENTER);
                tip.setTextSize(16);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,AlertDialog.THEME_HOLO_LIGHT);
                builder.setOnCancelListener(null);
                builder.setTitle("系统信息");
                builder.setView(tip);

                builder.setPositiveButton("关闭", new NoDoubleClickListener_DialogInterface() {
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        // Only the positive button finishes the activity; the negative button just
                        // closes the dialog.
                        thisActivity.finish();

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity,alertDialog);
                alertDialog.show();
            }
            else
                finish();
            // The back key is always consumed here, so the default back handling never runs.
            // Finishing happens only through the code above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
