/*
 * Base activity for inventory screens. On creation it makes a new order GUID and runs a lock or
 * time check. It also offers dialogs for choosing a warehouse from the agency database. The three
 * choosers pass their own current ID and title to the four-argument chooseWarehouse. Each stores
 * the chosen ID and name in its own field pair (single, source or target), then forwards the
 * choice to the caller's listener. chooseWarehouse builds the query, may limit the choices when
 * warehouse locking is on, and shows a list dialog. If the slot has no ID yet, the user must pick
 * a warehouse or leave the screen.
 */
package com.zallatia.chuangforagent.InventoryModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.WholesaleModule.VisitActivity;

import java.util.HashMap;
import java.util.List;

//抽象类,不需要声明为抽象

//提供选择仓库,获取仓库ID和仓库名称的几个方法
public class BaseActivityForInventory extends SwipeBackActivity {

    // 在进入单据页面时生成订单guid，此时orderguid保存了由程序生成的guid
    protected String orderID;

    // 需要仓库从界面传进来
    protected String warehouseID,warehouseName;

    // 调仓相关
    protected String fromWarehouseID,toWarehouseID;
    protected String fromWarehouseName,toWarehouseName;

    //请传递Code进来
    protected String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new GUID is made on each onCreate, so a recreated activity gets a new order ID.
        orderID = GuidHelper.getNewGuid();

        // The time check only runs when BaseActivity.isLock reports false for this activity.
        if(!BaseActivity.isLock(thisActivity)){
            BaseActivity.isTimeError(thisActivity);
        }
    }

//    interface for dialog's onclick
    interface OnDialogItemClickListener {
        /**
         * onClickBefore runs before the dialog closes; onClickAfter runs after it, with the chosen
         * OWarID and Name.
         */
        void onClickBefore();
        void onClickAfter(String id,String name);
    }

    // 选择仓库
    protected void chooseWarehouse(final OnDialogItemClickListener listener){
        // warehouseID is passed as the current ID, so while it is null the dialog cannot be
        // dismissed. The fields are set before forwarding, so the caller's onClickAfter already
        // sees the new values.
        chooseWarehouse(warehouseID,"请选择仓库",new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {
                if(listener != null){
                    listener.onClickBefore();
                }
            }
            @Override
            public void onClickAfter(String ID,String Name) {
                warehouseID = ID;
                warehouseName = Name;

                if(listener != null){
                    listener.onClickAfter(ID,Name);
                }
            }
        });
    }
    //选择转出仓库
    protected void chooseFromWarehouse(final OnDialogItemClickListener listener){
        // Same flow as chooseWarehouse(listener), but it writes the chosen warehouse to
        // fromWarehouseID and fromWarehouseName.
        chooseWarehouse(fromWarehouseID,"请选择转出仓库",new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {
                if(listener != null){
                    listener.onClickBefore();
                }
            }
            @Override
            public void onClickAfter(String ID,String Name) {
                fromWarehouseID = ID;
                fromWarehouseName = Name;

                if(listener != null){
                    listener.onClickAfter(ID,Name);
                }
            }
        });
    }
    //选择转入仓库
    protected void chooseToWarehouse(final OnDialogItemClickListener listener){
        // Same flow again, writing to toWarehouseID and toWarehouseName.
        chooseWarehouse(toWarehouseID,"请选择转入仓库",new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {
                if(listener != null){
                    listener.onClickBefore();
                }
            }
            @Override
            public void onClickAfter(String ID,String Name) {
                toWarehouseID = ID;
                toWarehouseName = Name;

                if(listener != null){
                    listener.onClickAfter(ID,Name);
                }
            }
        });
    }
    //弹出仓库选择框,然后会返回仓库ID,在各自写的方法中赋值,因为有些单据的仓库不只1个,而是2-3个
    protected void chooseWarehouse(String ID,String title, final OnDialogItemClickListener listener){
        String sql;
        // lineID is set inside the condition below and is only read when the earlier checks pass.
        String lineID;
        //锁定仓库(指定用户除外,且需有业代对应的线路)
        if(DatabaseHelper.getInstance().getSettingValueToAgency("AppLockWarehouse", "0").equals("1")
                && !MyApplication.getInstance().getUserID().equals("e0184701-a11e-407a-a3fc-8dd5c6eef9a2")
                && (lineID = VisitActivity.getLineID()) != null && lineID.length() > 0) {
            // Locking applies only when AppLockWarehouse is "1", the user is not the one excluded
            // ID, and VisitActivity gives a non-empty line ID. Only the first Line row found is
            // used.
            List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToUser("select SellOWarID,ReturnOWarID from Line where DLinID = '" + lineID + "';");
            HashMap<String, String> warInfo = warehouseList.get(0);

            // 锁定销售仓
            String temp = warInfo.get("SellOWarID");
            // Builds extra OR terms. For example, SellOWarID A and ReturnOWarID B give "(Type = 0
            // OR OWarID = 'A' OR OWarID = 'B')". If both are empty, only Type 0 warehouses are
            // offered.
            if (temp != null && temp.length() > 0)
                temp = " OR OWarID = '" + temp + "'";
            else
                temp = "";

            // 锁定退货仓
            String temp2 = warInfo.get("ReturnOWarID");
            if (temp2 != null && temp2.length() > 0)
                temp = temp + " OR OWarID = '" + temp2 + "'";

            // Only rows with Status 1 are listed, ordered by Type and then Name, in both branches.
            sql = "SELECT OWarID,Name FROM Warehouse where Status = 1 and (Type = 0 " + temp + ") ORDER BY Type,Name;";
        }
        //不锁仓库,可以随便调
        else
            sql = "SELECT OWarID,Name FROM Warehouse where Status = 1 ORDER BY Type,Name;";

        final List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency(sql);
        // The names array keeps the same order as list, so the index of the clicked item also
        // picks the matching OWarID and Name in list.
        String[] warehouse = new String[list.size()];
        for(int i = 0; i< list.size(); i++){
            warehouse[i] = list.get(i).get("Name");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setItems(warehouse, new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {

                if(listener != null){
                    listener.onClickBefore();
                }

                // The dialog is closed before onClickAfter runs, so a listener that opens another
                // dialog does not stack it on top of this one.
                dialog.dismiss();
                dialog.cancel();

                if(listener != null){
                    listener.onClickAfter(list.get(which).get("OWarID"),list.get(which).get("Name"));
                }
            }
        });
        // A null ID means this slot has no warehouse yet. The dialog then cannot be cancelled by
        // back or an outside tap, and its only other button finishes the activity. With an ID set,
        // cancelling keeps the current fields.
        if(ID == null){
            builder.setCancelable(false);
            builder.setOnCancelListener(null);
            builder.setNegativeButton("返回上级页面", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();

                    finish();
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        // The dialog is passed to ScanDeviceHelper after create and before show.
        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity,alertDialog);
        alertDialog.show();
    }
}
