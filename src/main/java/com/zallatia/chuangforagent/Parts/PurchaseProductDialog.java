/*
 * Shows a modal dialog for entering one product's purchase line: package unit, status, unit price,
 * quantity and gift quantity. The constructor reads prefill values from the Bundle and loads the
 * product's active packages from the local database, largest coefficient first. When a supplier is
 * given and the network is up, it replaces each package price with that supplier's latest
 * delivered unit price. It then picks a starting package and builds and shows the dialog. Views
 * are looked up only after show(), so setPackage and setStatus, which write to them, run after
 * that point. The OK handler checks the quantities against the selected package coefficient and
 * hands the chosen values to the OnDialogClickListener.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ControlHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PurchaseProductDialog extends DialogBase {
    private Context _context = null;
    private String _productID = null;
    /**
     * Rows from the Package query, each holding Name, MPacID, Coefficient, Price and
     * Specification; index 0 has the largest coefficient.
     */
    private List<HashMap<String,String>> _packageList = null;
    /**
     * Position in _packageList of the selected package; the OK handler reads the row at this
     * index.
     */
    private int _packageIndex = 0;
    /**
     * Index into DefaultConstant.PRODUCT_STATUS_ARRARY; taken from the Bundle unchecked, so a
     * value outside the array makes setStatus throw.
     */
    private int _statusIndex = 0;
    private String _productName = null;
    /**
     * Coefficient of the selected package, set by setPackage; it stays 0 until then, which would
     * let any quantity pass the whole-number checks.
     */
    private int _coefficient = 0;


    private TextView tvTitle = null;
    private TextView tvUnit = null;
    private TextView tvGiftUnit = null;
    private TextView tvError = null;
    private EditText etCount = null;
    private EditText etPrice = null;
    private EditText etGiftCount = null;
    private TextView tvProductStatus = null;
    private TextView tvProductUnit = null;

    protected AlertDialog alertDialog = null;

    public PurchaseProductDialog(Context context, Bundle args, OnDialogClickListener onDialogClickListener) {
        this._context = context;

        //商品ID
        this._productID = args.getString("ProductID");
        //供应商ID
        String supplierID = args.getString("SupplierID");

        //包装ID(中间可能由,号分割)
        String packageIDStr = args.getString("PackageID", "");
        // Splitting an empty string gives a one-element array holding "", so a missing PackageID
        // looks like one empty ID; the check after the loop tells these apart.
        String[] packageID = packageIDStr.split(",");
        //商品状态
        this._statusIndex = args.getInt("ProductStatus", 0);
        //商品名称
        this._productName = args.getString("ProductName");
        //商品价格
        double price = args.getDouble("Price", -1);
        // A value of -1 means the field was not supplied; the later "> -1" tests decide from this
        // whether to prefill each field.
        price = MathHelper.round(price,4);
        //商品数量
        double count = args.getDouble("Count",-1);
        count = MathHelper.round(count,2);
        //赠送数量
        double giftCount = args.getDouble("GiftCount",-1);
        giftCount =  MathHelper.round(giftCount,2);



        this._packageIndex = 0;
        // Single quotes in the product ID are doubled so it stays one SQL literal. Price is the
        // cost price times the coefficient: a cost of 2.5 with coefficient 12 gives 30.
        this._packageList = DatabaseHelper.getInstance()
                .getListToAgency("SELECT Unit.Name,Package.MPacID,Package.Coefficient,Product.CostPrice*Package.Coefficient AS Price,Package.Specification FROM Package " +
                        "INNER JOIN Unit ON Package.MUniID = Unit.MUniID " +
                        "INNER JOIN Product ON Package.MProID = Product.MProID " +
                        "WHERE (Package.Status = 1 AND Package.MProID = '" + String.valueOf(this._productID).replace("'", "''") + "') " +
                        "ORDER BY Package.Coefficient DESC;");

        //如果供应商不为空,获取该供应商最近的采购单价[仅连接远程网络时才获取]
        for (int i = 0; i < _packageList.size(); i++) {
            // This condition does not depend on i, but it is tested again for every package, so a
            // request is sent for each one.
            if (
                    supplierID != null && !supplierID.isEmpty()
                            && MyApplication.isNetworkAvalible()
                    ) {
                try {
                    OdataTask purDeliveryOrderSubOdata = new OdataTask(
                            "APurDeliveryOrderSub?" + '&' +
                                    "$top=1&" +
                                    "$select=UnitPrice&" +
                                    "$filter=" +
                                    "A_Pur_DeliveryOrder/Status eq 6 and " +
                                    "A_Pur_DeliveryOrder/DSupID eq " + supplierID + " and " +
                                    "MPacID eq " + _packageList.get(i).get("MPacID") +
                                    "&$orderby=ED desc");
                    // Waits on get() for the response, so the dialog is built only after every
                    // price lookup has finished or failed.
                    JSONObject purDeliveryOrderSub = new JSONObject(purDeliveryOrderSubOdata.execute().get());
                    JSONArray purDeliveryOrderSubValue = purDeliveryOrderSub.getJSONArray("value");
                    // Only a single returned row replaces the price. With no row, or on any
                    // exception (printed and ignored), the database-derived price stays.
                    if (purDeliveryOrderSubValue.length() == 1) {
                        _packageList.get(i).put("Price", purDeliveryOrderSubValue.getJSONObject(0).getString("UnitPrice"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With one ID, the matching package is chosen and the index stays 0 if none matches.
            // With several IDs, the last package whose coefficient exceeds 1 wins, which is the
            // smallest such coefficient: coefficients 24, 6, 1 give index 1.
            if (packageID.length == 1) {
                if (packageID[0].equals(_packageList.get(i).get("MPacID"))) {
                    _packageIndex = i;
                }
            } else {
                if (Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1) {
                    _packageIndex = i;
                }
            }
        }

        //未指定包装时按设置选择默认包装
        if (packageID.length == 1 && !(packageID.length == 1 && packageID[0].equals(""))) {

        } else {
            // Reached when PackageID was empty or held several IDs. Setting "0" picks the last
            // package (smallest coefficient), "2" picks the first (largest), and any other value
            // keeps the index chosen in the loop.
            String AppPurchaseDefProductUnit = DatabaseHelper.getInstance().getSettingValueToDefault("PurChooseProductUnitIndex", "2");

            switch (AppPurchaseDefProductUnit) {
                case "0":
                    _packageIndex = _packageList.size() - 1;
                    break;
                case "2":
                    _packageIndex = 0;
                    break;
            }
        }


        //------------------------------------------------------------------------------

        final OnDialogClickListener listener = onDialogClickListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("商品信息");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_purchase_product, null));
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // The dialog is closed only by the explicit dismissDialog call once validation
                // passes, so an error leaves it open for correction.
                AlertDialogHelper.preventDismissDialog(dialog);
                // The error is hidden first so the visibility test below reflects only this
                // click's checks.
                tvError.setVisibility(View.GONE);

                double count = getValue(etCount);
                double giftCount = getValue(etGiftCount);

                // A blank count reads as 1, so the zero-total error needs the count explicitly set
                // to 0. The checks after this one need coefficient × quantity to be a whole
                // number. With coefficient 6, a count of 0.5 gives 3 and passes, while 0.25
                // gives 1.5 and fails.
                if (count + giftCount == 0) {
                    tvError.setText("数量合计不能为零");
                    tvError.setVisibility(View.VISIBLE);

                } else if (MathHelper.mul(_coefficient, count) % 1 != 0) {
                    tvError.setText("数量错误,包装系数乘数量只能为正整数");
                    tvError.setVisibility(View.VISIBLE);

                } else if (MathHelper.mul(_coefficient, giftCount) % 1 != 0) {
                    tvError.setText("搭赠错误,包装系数乘搭赠只能为正整数");
                    tvError.setVisibility(View.VISIBLE);
                }

                if (tvError.getVisibility() == View.GONE) {
                    // The price is read from etPrice at this moment, not from the package row, so
                    // an edited price is what gets passed on.
                    HashMap<String,String> map = _packageList.get(_packageIndex);
                    listener.onOk(
                            _productID,
                            _productName,
                            map.get("MPacID"),
                            map.get("Name"),
                            _statusIndex,
                            getValue(etPrice),
                            count,
                            giftCount
                    );
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(final DialogInterface dialog, int which) {
                listener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        this.alertDialog = builder.create();
        // The same device-status helper is applied to every dialog this file creates.
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();
        // Views are looked up after show(), once the dialog's inflated layout is in place.
        tvTitle = alertDialog.findViewById(R.id.tvTitle);
        tvUnit = alertDialog.findViewById(R.id.tvUnit);
        tvError = alertDialog.findViewById(R.id.tvError);
        tvProductStatus = alertDialog.findViewById(R.id.tvProductStatus);
        tvProductUnit = alertDialog.findViewById(R.id.tvProductUnit);
        tvProductStatus.setOnClickListener(myOnClickListener);
        tvProductUnit.setOnClickListener(myOnClickListener);
        etCount = alertDialog.findViewById(R.id.etCount);
        etPrice = alertDialog.findViewById(R.id.etPrice);
        // Count and price get format watchers here; the gift field gets one once it is found
        // below.
        setTextChangedListener(etCount);
        setTextChangedListener(etPrice);

        //------------------------------赠送------------------------------

        tvGiftUnit = alertDialog.findViewById(R.id.tvGiftUnit);
        etGiftCount = alertDialog.findViewById(R.id.etGiftCount);
        setTextChangedListener(etGiftCount);


        //------------------------------------------------------------------------------
        tvTitle.setText(_productName);
        // setPackage fills etPrice with the package price. The supplied price written below then
        // overrides it, so a prefilled price wins.
        setPackage(_packageIndex);
        setStatus(_statusIndex);

        if (count > -1) {
            etCount.setText(ConvertHelper.removeZeroValue(count));
        }

        if (price > -1) {
            etPrice.setText(ConvertHelper.removeZeroValue(price));
            etPrice.setSelection(etPrice.getText().toString().length());
        }

        // A zero gift also leaves the field blank, and getValue reads a blank gift as 0 anyway.
        if (giftCount > -1 && giftCount != 0) {
            etGiftCount.setText(ConvertHelper.removeZeroValue(giftCount));
        }

        // Any setting value other than "1" makes the price read-only; when the setting is absent
        // the default "1" keeps it editable.
        if (
                !DatabaseHelper.getInstance().getSettingValueToAgency("AppPurchasePriceEdit", "1")
                        .equals("1")
                ) {
            ControlHelper.setEditTextReadOnly(etPrice);
        }

        // Brings up the soft keyboard on the count field so the user can type the quantity at
        // once.
        SoftInputHelper.show(etCount, requestFocusHandler);

    }

    //------------------------------------------------------------------------------
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {
                case R.id.tvProductUnit:
                    AlertDialog.Builder builderA = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
                    builderA.setTitle("请选择商品单位");
                    // Labels are built in _packageList order, so the tapped position can be passed
                    // straight to setPackage as an index.
                    String[] units = new String[_packageList.size()];
                    for (int i = 0; i < _packageList.size(); i++) {
                        // The specification is added only when present and non-empty, giving
                        // labels such as a unit name, "(系数:12)", then the bracketed specification.
                        String specification = "";
                        if (_packageList.get(i).get("Specification") != null &&
                                !_packageList.get(i).get("Specification").equals("")) {
                            specification =
                                "[规格:" + _packageList.get(i).get("Specification") + "]";
                        }
                        units[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")" + specification;
                    }
                    builderA.setItems(units, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // setPackage also resets etPrice to the package price, which discards
                            // any price typed before switching units.
                            setPackage(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialogA = builderA.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, dialogA);
                    dialogA.show();

                    break;
                case R.id.tvProductStatus:
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择商品状态");
                    // The tapped position is used directly as the status index into the same array
                    // that setStatus displays from.
                    builder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setStatus(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog5 = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog5);
                    alertDialog5.show();

                    break;
            }


        }
    };

    //------------------------------------------------------------------------------
    private double getValue(TextView textView) {
        // A missing view counts as 0.
        if (textView == null) {
            return 0;
        }
        String value = textView.getText().toString().trim();
        // A blank count means 1 and any other blank field means 0, so an untouched count submits
        // one unit.
        if (value == null || value.length() == 0) {
            switch (textView.getId()) {
                case R.id.etCount:
                    value = "1";
                    break;
                default:
                    value = "0";
                    break;
            }

        } else {
            // A trailing dot is dropped: "5." becomes "5". The watcher allows at most one dot, so
            // the first dot found is the last character.
            if (value.indexOf(".") == value.length() - 1) {
                value = value.replace(".", "");
            }
        }

        return Double.parseDouble(value);
    }

    private void setPackage(int index) {
        this._packageIndex = index;
        HashMap<String, String> map = _packageList.get(index);
        // Coefficient is parsed as an int, while Price is parsed as a double and may come from the
        // OData lookup as a string.
        this._coefficient = Integer.parseInt(map.get("Coefficient"));
        String coefficient = map.get("Name");
        this.tvProductUnit.setText(coefficient + "(系数:" + _coefficient + ")");
        this.etPrice.setText(ConvertHelper.removeZeroValue(Double.parseDouble(map.get("Price"))));
        // The quantity unit label, and the gift unit label when it exists, both show the package
        // name.
        this.tvUnit.setText(coefficient);

        if (this.tvGiftUnit != null) {
            this.tvGiftUnit.setText(coefficient);
        }
    }

    private void setStatus(int index) {
        this._statusIndex = index;
        this.tvProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
    }

    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the field text before each edit, so an invalid edit can be rolled back.
            String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Price allows up to 7 integer digits and 4 decimals, and the other fields allow 2
                // decimals: "12.345" is rejected in count but accepted in price.
                String regex = editText.getId() == R.id.etPrice ?
                        "\\d{1,7}(\\.\\d{0,4})?" :
                        "\\d{1,7}(\\.\\d{0,2})?";


                // Empty text is allowed, so a field can be cleared. getValue then supplies its
                // default.
                if (value != null && value.length() > 0 && !value.matches(regex)) {
                    // Restoring the text runs this watcher again with the earlier text, which
                    // passed before, so the rollback does not repeat. The cursor is then moved to
                    // the end.
                    editText.setText(before);
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }
    //------------------------------------------------------------------------------




    public interface OnDialogClickListener{
        /**
         * 确定按钮的回调接口
         * @param productID             商品ID
         * @param productName           商品名称
         * @param packageID             包装ID
         * @param packageName           包装名称
         * @param productStatus         商品状态
         * @param purchasePrice         采购单价
         * @param purchaseCount         采购数量
         * @param purchaseGiftCount     赠送数量
         */
        void onOk(String productID,
                  String productName,
                  String packageID,
                  String packageName,
                  int productStatus,
                  double purchasePrice,
                  double purchaseCount,
                  double purchaseGiftCount);

        /**
         * 取消按钮的回调接口
         */
        void onCancel();
    }
}
