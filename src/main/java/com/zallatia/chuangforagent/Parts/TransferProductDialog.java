/*
 * Shows a modal dialog where the user picks a package unit, a stock status and a quantity for one
 * product being moved out of a warehouse, then hands the choice to an OnDialogClickListener. The
 * constructor loads the product's active packages from the local database. It picks a starting
 * package from the incoming PackageID or from a stored setting, then builds and shows the dialog
 * and binds its views. setPackage, setStatus and getMinPrice write to those views, so they run
 * only after binding. setStatus also starts a background stock query that updates the title, and
 * the OK handler checks the quantity against the selected package's coefficient before reporting
 * it.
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
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferProductDialog extends DialogBase {

    protected AlertDialog alertDialog;
    private TextView tvTitle;
    private TextView tvError, tvMinPrice, tvProductStatus, tvProductUnit;
    private EditText etCount;
    private Context _context;
    private String _productID;
    private String _productName;
    private String _fromWarehouseID;
    /**
     * Index into DefaultConstant.PRODUCT_STATUS_ARRARY. The stock callback also reads it to tell
     * whether its result still matches the shown status.
     */
    private int _statusIndex;
    private double _minPrice;
    /**
     * Coefficient of the selected package, set by setPackage and used by the whole-number check on
     * OK.
     */
    private int _coefficient;
    /**
     * Index into _packageList. That list is sorted by coefficient descending, so index 0 is the
     * largest unit and the last index the smallest.
     */
    private int _packageIndex;
    private List<HashMap<String, String>> _packageList;

    /**
     * A tap on the status or unit text opens a picker list, and the picked row index goes straight
     * to setStatus or setPackage.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvProductStatus:
                    AlertDialog.Builder alertBuilder;
                    alertBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    alertBuilder.setTitle("请选择商品状态");
                    alertBuilder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setStatus(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialogTmp = alertBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialogTmp);
                    alertDialogTmp.show();
                    break;
                case R.id.tvProductUnit:
                    alertBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    alertBuilder.setTitle("请选择商品单位");
                    // Labels are built in _packageList order, so the picker's which index is also
                    // the package index. A null or empty Specification adds no bracket part.
                    String[] items = new String[_packageList.size()];
                    for (int i = 0; i < _packageList.size(); i++) {
                        String specification = _packageList.get(i).get("Specification");
                        if (specification == null || specification.equals("")) {
                            specification = "";
                        } else {
                            specification = "[规格:" + _packageList.get(i).get("Specification") + "]";
                        }
                        items[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")" + specification;
                    }
                    alertBuilder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPackage(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    alertDialogTmp = alertBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialogTmp);
                    alertDialogTmp.show();
                    break;
            }
        }
    };

    /**
     * Takes the Price of the first row whose package has coefficient 1 for this product. At least
     * one such row must exist, otherwise get(0) throws.
     */
    private void getMinPrice(String productID) {
        String getMinPriceSQL = "SELECT Price FROM Package WHERE Coefficient = 1 AND (MProID = '" + productID + "');";
        List<HashMap<String, String>> itemList = DatabaseHelper.getInstance().getListToAgency(getMinPriceSQL);
        HashMap<String, String> mapTmp = itemList.get(0);
        _minPrice = Double.parseDouble(mapTmp.get("Price"));
        tvMinPrice.setText(ConvertHelper.removeZeroValue(_minPrice));
    }

    /**
     * Bundle keys read are ProductID, PackageID, ProductStatus, ProductName, FromWarehouseID and
     * Count.
     */
    public TransferProductDialog(Context context, Bundle data, final OnDialogClickListener onDialogClickListener) {
        _context = context;
        _productID = data.getString("ProductID");
        String packageID = data.getString("PackageID", "");
        // PackageID may hold several comma-separated IDs. A missing key gives "", which split
        // turns into a one-element array holding "".
        String[] arrayOfPackageID = packageID.split(",");
        _statusIndex = data.getInt("ProductStatus", 0);
        _productName = data.getString("ProductName");
        _fromWarehouseID = data.getString("FromWarehouseID");
        // Rounded to two decimals. It is -1 when the Bundle has no Count.
        double count = MathHelper.round(data.getDouble("Count", -1), 2);

        _packageIndex = 0;
        String getMinPriceSQL = "SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Price,Package.Specification FROM Package " +
                "INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Status = 1 AND Package.MProID = '" + _productID + "') ORDER BY Package.Coefficient DESC;";
        _packageList = DatabaseHelper.getInstance().getListToAgency(getMinPriceSQL);
        // With one ID, the last package whose MPacID matches wins. With several IDs, the last
        // package with coefficient above 1 wins, which is the smallest such unit: coefficients
        // [24, 6, 1] give index 1.
        for (int i = 0; i < _packageList.size(); i++) {
            if (arrayOfPackageID.length == 1) {
                if (arrayOfPackageID[0].equals(_packageList.get(i).get("MPacID"))) {
                    _packageIndex = i;
                }
            } else {
                if (Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1) {
                    _packageIndex = i;
                }
            }
        }
        // This runs for several IDs or an empty ID, and the stored setting can override the loop.
        // "0" picks the last, smallest unit (index 2 for [24, 6, 1]), "2" picks the largest (index
        // 0), and any other value keeps the loop's choice.
        if (arrayOfPackageID.length != 1 || (arrayOfPackageID.length == 1 && arrayOfPackageID[0].equals(""))) {
            String defaultIndex = DatabaseHelper.getInstance().getSettingValueToDefault("PurChooseProductUnitIndex", "0");
            switch (defaultIndex) {
                case "0":
                    _packageIndex = _packageList.size() - 1;
                    break;
                case "2":
                    _packageIndex = 0;
                    break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancellable, so only the two buttons end the dialog.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("商品信息");
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_product, null);
        builder.setView(v);
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                AlertDialogHelper.preventDismissDialog(dialog);
                // tvError doubles as the pass flag. It is hidden first, any failed check shows it,
                // and the listener is called only if it is still hidden afterwards.
                tvError.setVisibility(View.GONE);
                // An empty field reads as 1 here, through getValue.
                double count = getValue(etCount);
                if (count == 0) {
                    tvError.setText("数量不能为零");
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    // Count times coefficient must be a whole number. For example, 0.5 × 6 gives 3
                    // and passes, while 0.5 × 1 gives 0.5 and fails.
                    if (MathHelper.mul(_coefficient, count) % 1 != 0) {
                        tvError.setText("数量错误,包装系数乘数量只能为正整数");
                        tvError.setVisibility(View.VISIBLE);
                    }
                }
                if (tvError.getVisibility() == View.GONE) {
                    // Reports the MPacID and unit Name of the package selected at the moment OK is
                    // pressed.
                    HashMap<String, String> item = _packageList.get(_packageIndex);
                    onDialogClickListener.onOk(
                            _productID,
                            _productName,
                            item.get("MPacID"),
                            item.get("Name"),
                            _statusIndex,
                            count
                    );
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });

        this.alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(context, alertDialog);
        this.alertDialog.show();

        // Views are looked up only after show(), when the dialog's content is in place.
        this.tvTitle = (TextView) this.alertDialog.findViewById(R.id.tvTitle);
        this.tvError = (TextView) this.alertDialog.findViewById(R.id.tvError);
        this.tvMinPrice = (TextView) this.alertDialog.findViewById(R.id.tvMinPrice);
        this.tvProductStatus = (TextView) this.alertDialog.findViewById(R.id.tvProductStatus);
        this.tvProductUnit = (TextView) this.alertDialog.findViewById(R.id.tvProductUnit);
        this.tvProductStatus.setOnClickListener(this.myOnClickListener);
        this.tvProductUnit.setOnClickListener(this.myOnClickListener);
        this.etCount = (EditText) this.alertDialog.findViewById(R.id.etCount);
        setTextChangedListener(etCount);
        this.tvTitle.setText(_productName);
        setPackage(_packageIndex);
        setStatus(_statusIndex);
        getMinPrice(_productID);
        SoftInputHelper.show(this.etCount, requestFocusHandler);

        // Fills the field only when the Bundle gave a count. With the default -1 it stays empty,
        // and OK then counts it as 1.
        if (count > -1 || count == 1) {
            this.etCount.setText(ConvertHelper.removeZeroValue(count));
            // Puts the cursor after the prefilled number.
            this.etCount.setSelection(etCount.getText().toString().length());
        }
    }

    /**
     * An empty etCount gives 1 and any other empty view gives 0. A trailing dot is dropped, so
     * "3." parses as 3.
     */
    private double getValue(TextView tv) {
        if (tv == null)
            return 0;
        String amountStr = tv.getText().toString().trim();
        if (amountStr == null || amountStr.length() == 0) {
            if (tv.getId() != R.id.etCount) {
                amountStr = "0";
            } else {
                amountStr = "1";
            }
        } else if (amountStr.indexOf(".") == amountStr.length() - 1) {
            amountStr = amountStr.replace(".", "");
        }
        return Double.parseDouble(amountStr);
    }

    /**
     * The Coefficient column must hold an integer string, or parseInt throws.
     */
    private void setPackage(int index) {
        _packageIndex = index;
        HashMap<String, String> item = _packageList.get(index);
        _coefficient = Integer.parseInt(item.get("Coefficient"));
        String name = item.get("Name");
        tvProductUnit.setText(name + "(系数:" + _coefficient + ")");
    }

    /**
     * Stores the index before starting the query, so an older query's callback can see that it is
     * stale. The query runs only when the setting TransferReadProductQuantityNetInfo is "1", which
     * is also its default.
     */
    private void setStatus(int index) {
        this._statusIndex = index;
        this.tvProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
        // 查询可用库存
        String transferReadProductQuantityNetInfo = DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo", "1");
        if (transferReadProductQuantityNetInfo.equals("1")) {
            // Filters by source warehouse, product, non-zero available quantity and the newly
            // chosen status.
            String getQuantityStr = "AProductQuantity?$filter=(OWarID eq " + _fromWarehouseID + ") and (MProID eq " + _productID + ") and (AvailableQuantity ne 0) and (ProductStatus eq " + _statusIndex + ")&$select=AvailableQuantityStr";
            OdataTask task = new OdataTask(getQuantityStr);
            // The stock is read in the background and shown when it comes, unless another status
            // has been chosen meanwhile.
            task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // index is the value this call was made with. If the user has picked another
                    // status since, the result is dropped.
                    if (index != _statusIndex)
                        return;
                    String availableQuantityStr = null;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("value");
                        // Exactly one row gives its value; zero or several rows show "0". On any
                        // exception availableQuantityStr stays null and the title is set back to
                        // the plain name.
                        if (jsonArray.length() == 1) {
                            JSONObject obj = jsonArray.getJSONObject(0);
                            availableQuantityStr = obj.getString("AvailableQuantityStr");
                        } else {
                            availableQuantityStr = "0";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        tvTitle.setText(_productName);
                    }
                    if (availableQuantityStr != null) {
                        String text = _productName + " (" + availableQuantityStr + ")";
                        tvTitle.setText(text);
                    }
                }

                @Override
                public void onError(String code) {
                    if (index == _statusIndex)
                        tvTitle.setText(_productName);
                }
            });
            task.execute();
        }
    }

    /**
     * Each edit that leaves text other than 1 to 7 digits with an optional dot and up to two
     * decimals is undone. For example, typing a third decimal into "12.34" restores "12.34". Empty
     * text is allowed. The restored text passes the same check when the watcher runs again.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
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
                String text = s.toString();
                if (text != null && text.length() > 0) {
                    if (!text.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                        editText.setText(before);
                        // Moves the cursor back to the end after restoring the old text.
                        editText.setSelection(editText.getText().toString().length());
                    }
                }
            }
        });
    }

    // 接口
    public interface OnDialogClickListener {
        public void onOk(String productID, String productName, String packageID, String packageName, int productStatus, double count);

        public void onCancel();
    }
}
