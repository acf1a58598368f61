/*
 * Abstract base for purchase screens that gives subclasses two picker dialogs, one for warehouses
 * and one for suppliers. Each picker lists the rows with Status 1 from the agency database and
 * stores the chosen ID and name in the protected fields. It calls the optional listener before
 * those fields change and again after, with the new values. At creation the base runs the
 * BaseActivity lock check, and runs the time check only when the screen is not locked. Subclasses
 * read warehouseID, supplierID and their names after a pick, and set code themselves.
 */
package com.zallatia.chuangforagent.PurchaseModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;

abstract public class BaseActivityForPurchase extends SwipeBackActivity {

    /**
     * Each ID stays null until its picker is first used, and that null also decides whether the
     * picker can be dismissed without choosing.
     */
    protected String warehouseID;//仓库ID
    protected String warehouseName;//仓库名称
    protected String supplierID;//供应商ID
    protected String supplierName;//供应商名称
    protected String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result of isTimeError is ignored here. Subclasses such as CheckoutActivity repeat
        // both checks before they save anything.
        if (!BaseActivity.isLock(thisActivity)) {
            BaseActivity.isTimeError(thisActivity);
        }
    }


    /********************************************************************************************/


    protected void chooseWarehouse(final OnDialogItemClickListener listener) {
        //封装数据
        final List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency("SELECT OWarID,Name FROM Warehouse where Status = 1 ORDER BY Type,Name;");
        // The names array runs parallel to list, so the dialog's `which` index reads back the same
        // row. An empty table gives a dialog with no items.
        String[] arraryName = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arraryName[i] = list.get(i).get("Name");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择仓库");
        // The order matters: onClickBefore runs while the old ID and name are still readable, then
        // the fields are overwritten, and onClickAfter gets the new values.
        builder.setItems(arraryName, new NoDoubleClickListener_DialogInterface() {
            public void onNoDoubleClick(final DialogInterface dialog, int which) {
                if (listener != null) listener.onClickBefore();

                warehouseID = list.get(which).get("OWarID");
                warehouseName = list.get(which).get("Name");

                dialog.dismiss();
                dialog.cancel();

                if (listener != null) listener.onClickAfter(warehouseID, warehouseName);
            }
        });
        // On the first pick the dialog cannot be closed by back or an outside tap. The only ways
        // out are choosing a row or the return button, which finishes the activity. Once a
        // warehouse is set, reopening gives a normal cancelable list.
        if (warehouseID == null) {
            builder.setCancelable(false);
            builder.setOnCancelListener(null);
            builder.setNegativeButton("返回上级页面", new NoDoubleClickListener_DialogInterface() {
                public void onNoDoubleClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();

                    finish();
                }
            });
        }
        AlertDialog dialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
        dialog.show();
    }

    /********************************************************************************************/

    protected void chooseSupplier(final OnDialogItemClickListener listener) {
        //封装数据
        final List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency("SELECT DSupID,Name FROM Supplier where Status = 1 ORDER BY Name;");
        // Same scheme as the warehouse picker: Name fills the labels and the matching row's DSupID
        // becomes supplierID.
        String[] arraryName = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arraryName[i] = list.get(i).get("Name");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择供应商");
        builder.setItems(arraryName, new NoDoubleClickListener_DialogInterface() {
            public void onNoDoubleClick(final DialogInterface dialog, int which) {
                if (listener != null) listener.onClickBefore();

                supplierID = list.get(which).get("DSupID");
                supplierName = list.get(which).get("Name");

                dialog.dismiss();
                dialog.cancel();

                if (listener != null) listener.onClickAfter(supplierID, supplierName);
            }
        });
        // This gate is keyed on supplierID, so the first supplier choice is forced, just as the
        // first warehouse choice is.
        if (supplierID == null) {
            builder.setCancelable(false);
            builder.setOnCancelListener(null);
            builder.setNegativeButton("返回上级页面", new NoDoubleClickListener_DialogInterface() {
                public void onNoDoubleClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();

                    finish();
                }
            });
        }
        AlertDialog dialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
        dialog.show();
    }

    /********************************************************************************************/

    interface OnDialogItemClickListener{
        /**
         * Called before the ID and name fields are replaced.
         */
        void onClickBefore();
        /**
         * Receives exactly the values just stored in the corresponding ID and name fields.
         */
        void onClickAfter(final String itemID,final String itemName);
    }

}
