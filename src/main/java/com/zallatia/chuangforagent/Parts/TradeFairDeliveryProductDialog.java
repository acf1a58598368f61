/*
 * Shows a dialog where the user picks a package unit, a product status and a quantity for one
 * product of a trade fair delivery, and passes the choice to an OnDialogClickListener. The
 * constructor reads the product, warehouse, client and prefill values from a Bundle. It loads the
 * product's active packages from the local database in descending coefficient order, chooses a
 * starting package, then builds and shows the dialog before looking up its views. setStatus and
 * settvStock query the OData service for warehouse stock and for the client's remaining trade fair
 * quantity. settvStock stores that quantity in _productQuantity, which the confirm handler
 * compares with coefficient × quantity before accepting.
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
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 订货会配送商品信息弹框
 */

public class TradeFairDeliveryProductDialog extends DialogBase {

    private Context _context;

    protected AlertDialog alertDialog;

    private TextView tvTitle;
    private TextView tvError;
    private TextView tvProductStatus;
    private TextView tvProductUnit;
    private TextView tvStock;
    private EditText etCount;

    private String _productID;
    private String _productName;
    private String _warehouseID;
    private String _clientID;
    /**
     * Remaining trade fair quantity in base units, set by settvStock; it is 0 after an empty or
     * failed query, so the confirm check then rejects any quantity that gives a positive
     * coefficient × quantity.
     */
    private int _productQuantity;
    /**
     * Coefficient of the selected package, parsed by setPackage; the confirm checks multiply the
     * typed quantity by it to get base units.
     */
    private int _coefficient;
    /**
     * Index into _packageList of the selected package, kept in step with _coefficient by
     * setPackage.
     */
    private int _packageIndex;
    /**
     * Position in DefaultConstant.PRODUCT_STATUS_ARRARY, also sent as the ProductStatus value in
     * both OData filters and to onOk.
     */
    private int _statusIndex;
    /**
     * Rows with Name, MPacID, Coefficient and Specification, ordered by Coefficient descending, so
     * index 0 is the largest package and the last index the smallest.
     */
    private List<HashMap<String, String>> _packageList;

    /**
     * 对话框单击事件监听器
     */
    public interface OnDialogClickListener {
        /**
         * quantity is in the selected package's unit, not base units, and has at most two
         * decimals.
         */
        void onOk(String productID, String productName, String packageID, String packageName, int status, double quantity);

        void onCancel();
    }

    public TradeFairDeliveryProductDialog(Context context, Bundle dataBundle, final OnDialogClickListener onDialogClickListener){

        _context = context;


        _productID = dataBundle.getString("ProductID");
        // PackageID may hold several comma-separated IDs; an absent or empty value splits into a
        // single empty string.
        String[] listID = dataBundle.getString("PackageID","").split(",");

        _statusIndex = dataBundle.getInt("ProductStatus",0);
        _productName = dataBundle.getString("ProductName");
        _warehouseID = dataBundle.getString("WarehouseID");
        _clientID = dataBundle.getString("clientID");

        // -1 marks a missing Count; the rounded value is used later to prefill the quantity box.
        double _resQuantity = dataBundle.getDouble("Count",-1);
        _resQuantity = MathHelper.round(_resQuantity,2);

        _packageIndex = 0;
        _packageList = DatabaseHelper.getInstance().getListToAgency("SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Specification FROM Package INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Status = 1 AND Package.MProID = '" + _productID + "') ORDER BY Package.Coefficient DESC;");

        // With exactly one package ID, the row with that MPacID wins. Otherwise the last row whose
        // coefficient exceeds 1 wins, which under the descending order is the smallest such
        // package: for coefficients 12, 6, 1 that is index 1. If nothing matches, index 0 stays.
        for (int j = 0, length = _packageList.size(); j < length; j++) {
            if(listID.length == 1){
                if(listID[0].equals(_packageList.get(j).get("MPacID"))){
                    _packageIndex = j;
                }
            }else{
                if(Integer.parseInt(_packageList.get(j).get("Coefficient"))> 1){
                    _packageIndex = j;
                }
            }
        }
        // When no single non-empty package ID was given, the PurChooseProductUnitIndex setting can
        // override the loop's choice; values other than "0" and "2" keep it.
        if(listID.length!=1||(listID.length == 1&&listID[0].equals(""))){
            String index = DatabaseHelper.getInstance().getSettingValueToDefault("PurChooseProductUnitIndex","0");
            switch (index) {
                case "0":// 系数最小的包装
                    _packageIndex = _packageList.size() - 1;
                    break;
                case "2":// 系数最大的包装
                    _packageIndex = 0;
                    break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
        builder
                .setCancelable(false)
                .setOnCancelListener(null)
                .setTitle("商品信息")
                .setView(LayoutInflater.from(_context).inflate(R.layout.dialog_tradefair_delivery_product, null))
                .setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {

                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int position) {
                        // Keeps the dialog open so a validation error can be shown; the dialog
                        // closes only through dismissDialog after onOk.
                        AlertDialogHelper.preventDismissDialog(dialog);

                        tvError.setVisibility(View.GONE);

                        // An empty box reads as 1 through getValue.
                        double quantity = getValue(etCount);

                        if (quantity == 0) {
                            tvError.setText("数量不能为零");
                            tvError.setVisibility(View.VISIBLE);
                        }else{
                            // Coefficient × quantity must be a whole number. For example, 6 × 0.5
                            // gives 3 and passes, while 6 × 0.25 gives 1.5 and fails.
                            if(MathHelper.mul(_coefficient, quantity) % 1 != 0){
                                tvError.setText("数量错误,包装系数乘数量只能为正整数");
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }

                        // Runs after the two checks above and can overwrite their message. With 30
                        // remaining and coefficient 12, quantity 3 gives 36 and is rejected, while
                        // quantity 2 gives 24 and passes.
                        if (_productQuantity < _coefficient * quantity) {
                            tvError.setText("数量不能大于订购会结余数量");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        // tvError stays hidden only if no check failed. The listener gets the
                        // package at _packageIndex, so setPackage must keep that index current.
                        if (tvError.getVisibility() == View.GONE) {
                            HashMap<String, String> map = _packageList.get(_packageIndex);
                            onDialogClickListener.onOk(_productID, _productName, map.get("MPacID"), map.get("Name"), _statusIndex, quantity);

                            AlertDialogHelper.dismissDialog(dialog);
                        }
                    }
                })
                .setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {

                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int position) {
                        onDialogClickListener.onCancel();

                        AlertDialogHelper.dismissDialog(dialog);
                    }
                });

        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);

        // The views belong to the inflated layout and resolve only after show(), so the lookups
        // below must stay after this call.
        alertDialog.show();

        tvTitle = alertDialog.findViewById(R.id.tvTitle);
        tvError = alertDialog.findViewById(R.id.tvError);

        tvProductStatus = alertDialog.findViewById(R.id.tvProductStatus);
        tvProductUnit = alertDialog.findViewById(R.id.tvProductUnit);
        tvStock = alertDialog.findViewById(R.id.tvStock);
        tvProductStatus.setOnClickListener(myOnClickListener);
        tvProductUnit.setOnClickListener(myOnClickListener);

        etCount = alertDialog.findViewById(R.id.etCount);
        setTextChangedListener(etCount);
        tvTitle.setText(_productName);
        // setPackage and setStatus must run before the prefill and settvStock, because they set
        // _coefficient and _statusIndex, which the stock query and the confirm checks read.
        setPackage(_packageIndex);
        setStatus(_statusIndex);
        SoftInputHelper.show(etCount, requestFocusHandler);
        // Count defaults to -1, so the box is prefilled only with a supplied value above -1; the
        // cursor then moves to the end.
        if(_resQuantity >-1||_resQuantity==1){
            etCount.setText(ConvertHelper.removeZeroValue(_resQuantity ));
            etCount.setSelection(etCount.getText().toString().length());
        }
        settvStock();
    }
    /**
     * Opens a list picker when the status or unit label is tapped; the picked position is applied
     * through setStatus or setPackage.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvProductStatus:
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
                    builder
                            .setTitle("请选择商品状态")
                            .setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {

                                @Override
                                public void onNoDoubleClick(DialogInterface dialog, int position) {
                                    // The status also filters the remaining-quantity query, so
                                    // settvStock runs again. A package change needs no rerun
                                    // because that quantity is in base units.
                                    setStatus(position);
                                    settvStock();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                    ;

                    AlertDialog dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, dialog);
                    dialog.show();
                    break;

                case R.id.tvProductUnit:
                    builder = new AlertDialog.Builder(_context,AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择商品单位");

                    // Labels keep _packageList order, so the picked position is a direct index
                    // into it. A row with Name 箱, Coefficient 12 and Specification 500ml reads
                    // 箱(系数:12)[规格:500ml].
                    String[] packages = new String[_packageList.size()];
                    for (int i = 0; i < _packageList.size(); i++) {
                        String specification = _packageList.get(i).get("Specification");
                        String spec = "";
                        if(specification!= null &&!specification.equals("")){
                            spec = "[规格:"+_packageList.get(i).get("Specification")+"]";
                        }
                        packages[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")"+spec;
                    }
                    builder.setItems(packages, new NoDoubleClickListener_DialogInterface() {

                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int position) {
                            setPackage(position);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, dialog);
                    dialog.show();
                    break;
            }
        }

    };

    /**
     * Empty etCount text counts as 1, and any other empty view counts as 0. A trailing dot is
     * dropped, so "5." parses as 5.
     */
    private double getValue(TextView textView) {
        String value = "0";
        if (textView != null) {
            value = textView.getText().toString().trim();
            if (value == null || value.length() == 0) {
                if(textView.getId() != R.id.etCount) {
                    value = "0";
                }else{
                    value = "1";
                }
            } else if (value.indexOf(".") == (value.length() - 1)) {
                value = value.replace(".", "");
            }
        }
        return Double.parseDouble(value);
    }

    /**
     * Records the chosen package and its integer coefficient, and shows them as
     * Name(系数:coefficient), for example 箱(系数:12).
     */
    private void setPackage(int position) {
        _packageIndex = position;
        HashMap<String, String> map = _packageList.get(position);

        _coefficient = Integer.parseInt(map.get("Coefficient"));

        String packageName = map.get("Name");
        tvProductUnit.setText(packageName + "(系数:" + _coefficient + ")");
    }


    /**
     * Shows the status label. When the TransferReadProductQuantityNetInfo setting is "1" (its
     * default), it waits on execute().get() for this product's available warehouse quantity in
     * this status and appends it to the title, as in "Name (24)".
     */
    private void setStatus(int position) {
        _statusIndex = position;
        tvProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[position]);
        //设置网络获取库存数
        if(DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo", "1").equals("1")){
            {
                String value = null;
                OdataTask getDataTask = new OdataTask("AProductQuantity?$filter=" +
                        "(OWarID eq "+_warehouseID+
                        ") and (MProID eq "+ _productID+
                        ") and (AvailableQuantity ne 0)"+
                        " and (ProductStatus eq "+_statusIndex+
                        ")&$select=AvailableQuantityStr");
                try {
                    String result = getDataTask.execute().get();
                    JSONObject jsObj = new JSONObject(result);
                    JSONArray jsArr = jsObj.getJSONArray("value");
                    // Zero or several rows show "0". On an exception the title is set back to
                    // the plain name.
                    if(jsArr.length() == 1){
                        JSONObject object = jsArr.getJSONObject(0);
                        value = object.getString("AvailableQuantityStr");
                    }else {
                        value = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tvTitle.setText(_productName);
                }

                if (value != null) {
                    tvTitle.setText(_productName  + " (" + value + ")");
                }
            }
        }

    }
    /**
     * Sums the remaining quantity of this client's trade fair orders in status 6 for this product
     * and status, where today falls between ExecutionDate and Expiration. On an exception, tvStock
     * shows "0" and _productQuantity is reset to 0.
     */
    private void settvStock() {
        String value = null;
        // Today's date at midnight with a +08:00 offset; %2b is the URL-encoded plus sign.
        String date = DateTimeHelper.getDateString() + "T00:00:00%2b08:00";
        OdataTask getDataTask = new OdataTask("AActTradeFairOrderSub?$orderby=RemainQuantity desc&$apply=filter(RemainQuantity gt 0 and MProID eq "+
                _productID+ " and ProductStatus eq "+ _statusIndex+" and(A_Act_TradeFairOrder/DCliID eq "+_clientID+
                ") and (A_Act_TradeFairOrder/ExecutionDate le "+date+" and A_Act_TradeFairOrder/Expiration ge "+date+
                ")and (A_Act_TradeFairOrder/Status eq 6))/groupby((MProID,ProductStatus)"+
                ",aggregate(RemainQuantity with sum as RemainQuantity))");
        try {
            String result = getDataTask.execute().get();
            JSONObject jsObj = new JSONObject(result);
            JSONArray jsArr = jsObj.getJSONArray("value");
            // The groupby runs on MProID and ProductStatus, and the filter fixes both to one
            // value, so the result has at most one row; no row means nothing remains.
            if(jsArr.length() == 1){
                JSONObject object = jsArr.getJSONObject(0);
                // The label shows the total split into package units, while _productQuantity keeps
                // the raw base-unit sum for the confirm check.
                value = toPackage(object.getInt("RemainQuantity"));
                _productQuantity = object.getInt("RemainQuantity");
            }else {
                value = "0";
                _productQuantity = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "0";
            _productQuantity = 0;
        }

        if (value != null) {
            tvStock.setText(value);
        }

    }
    /**
     * Splits a base-unit quantity greedily across the product's packages, from largest coefficient
     * down; this query does not filter on Status. For 30 with 12 (箱) and 1 (瓶), 30/12 gives 2箱 and
     * leaves 6, then 6/1 gives 6瓶, so the result is 2箱6瓶. Once the remainder is 0, later packages
     * are skipped, and a quantity of 0 returns an empty string.
     */
    private  String toPackage(int quantity){
        String re = "";
        String sql = " SELECT Package.MProID,"+
                "Package.Coefficient,"+
                "Unit.Name,"+
                "Package.MPacID "+
                "FROM Package inner join Unit on Unit.MUniID = Package.MUniID "+
                "WHERE Package.MProID = '"+_productID+"' ORDER BY Coefficient desc";
        List<HashMap<String,String>> listInfo = DatabaseHelper.getInstance().getListToAgency(sql);
        double number = quantity;
        for (HashMap<String, String> packages: listInfo) {
            if(number!=0){
                re +=(int)(number/Integer.parseInt(packages.get("Coefficient")))+packages.get("Name");
                number = number%Integer.parseInt(packages.get("Coefficient"));
            }
        }
        return re;
    }
    /**
     * Rejects any edit that leaves etCount not matching 1 to 7 digits with an optional dot and up
     * to two decimals. It restores the text captured in beforeTextChanged and moves the cursor to
     * the end. Typing a third decimal after 12.34 reverts to 12.34, a leading dot is refused, and
     * empty text is allowed. The restore re-enters the watcher, but the restored text already
     * passed the check, so it stops there.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            private String before;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();

                if (value != null && value.length() > 0) {
                        if (!value.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                            editText.setText(before);
                            editText.setSelection(editText.getText().toString().length());

                    }
                }
            }
        });
    }
}
