/*
 * Shows a dialog, which cannot be cancelled, for one product exchange line: a unit (package), an
 * outgoing status, an incoming status and a count. The constructor loads the product's active
 * packages with the largest coefficient first and picks a starting package from the bundle or a
 * stored setting. It then shows the dialog and fills it through setPackage, setOutStatus and
 * setInStatus. These setters keep the chosen index, coefficient and available stock in fields that
 * the OK handler checks against. Tapping the unit or status labels opens a picker that calls the
 * same setters, and an OK that passes every check hands the selection to the listener.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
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
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

public class ExchangeProductDialog extends DialogBase {
    private Context _context;
    
    private String _productID;
    private String _productName;
    /**
     * Base units per selected package, set by setPackage; the stock check and the whole-number
     * check multiply the count by it.
     */
    private int _coefficient = 0;
    /**
     * Stock for the current outgoing status in this warehouse, reloaded by setOutStatus.
     */
    private int _availableCount = 0;
    private int _outStatusIndex = 0;
    private int _inStatusIndex = 0;
    private int _packageIndex = 0;
    /**
     * Rows with Name, MPacID, Coefficient and Specification, sorted by Coefficient descending;
     * every package index points into this list.
     */
    private List<HashMap<String, String>> _packageList;
    private String _warehouseID;
    
    protected AlertDialog alertDialog;
    
    private TextView tvTitle;
    private TextView tvStock;
    private TextView tvError;
    
    private EditText etCount;
    
    
    private TextView tvOutProductStatus;
    private TextView tvInProductStatus;
    private TextView tvProductUnit;
    
    /**
     * Shared click handler for the three selector labels; each case builds a list dialog and
     * passes the chosen position to the matching setter.
     */
    private NoDoubleClickListener_View noDoubleClickListener_view = new NoDoubleClickListener_View() {
        
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.tvInProductStatus: {
                    //选择入库商品状态
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择换入商品状态");
                    builder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setInStatus(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    
                    AlertDialog alertDialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
                    alertDialog.show();
                }
                break;
                case R.id.tvOutProductStatus: {
                    //选择出库商品状态
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择换出商品状态");
                    builder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setOutStatus(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    
                    AlertDialog alertDialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
                    alertDialog.show();
                }
                break;
                case R.id.tvProductUnit: {
                    //选择商品单位
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择商品单位");
                    // One label per package, in list order, so the picked position is also the
                    // _packageList index. Each label is Name(系数:Coefficient), followed by a
                    // [规格:...] part only when Specification is non-empty.
                    final String[] packageNames = new String[_packageList.size()];
                    for (int i = 0; i < _packageList.size(); i++) {
                        String specification = "";
                        if (_packageList.get(i).get("Specification") != null && !_packageList.get(i).get("Specification").equals("")) {
                            specification = "[规格:" + _packageList.get(i).get("Specification") + "]";
                        }
                        packageNames[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")" + specification;
                    }
                    builder.setItems(packageNames, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPackage(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    
                    AlertDialog alertDialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
                    alertDialog.show();
                }
                break;
            }
        }
    };
    
    public ExchangeProductDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        this._context = context;
        this._productID = bundle.getString("ProductID");
        this._warehouseID = bundle.getString("WarehouseID");
        // A missing PackageID becomes an empty string, and split then gives one empty element; the
        // setting step below also treats that as no package given.
        String packageIDs = bundle.getString("PackageID", "");
        String[] packageIDArray = packageIDs.split(",");
        this._outStatusIndex = bundle.getInt("OutProductStatus", 0);
        // The defaults are 0 for out and 1 for in, so without bundle values the two statuses
        // already differ and pass the OK check.
        this._inStatusIndex = bundle.getInt("InProductStatus", 1);
        this._productName = bundle.getString("ProductName");
        // -1 marks a missing count; the field is prefilled only when the value is above -1.
        double faceCount = MathHelper.round(bundle.getDouble("Count", -1), 2);
        
        this._packageIndex = 0;
        this._packageList = DatabaseHelper.getInstance().getListToAgency("SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Specification FROM Package INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Status = 1 AND Package.MProID = " + sqlLiteral(this._productID) + ") ORDER BY Package.Coefficient DESC;");
        // With one package ID, the index moves to the row whose MPacID matches it. With several
        // IDs, it lands on the last row with a coefficient above 1, which is the smallest such
        // package because of the descending order. For coefficients 24, 6, 1 that is index 1.
        for (int i = 0; i < this._packageList.size(); i++) {
            if (packageIDArray.length == 1) {
                if (packageIDArray[0].equals(this._packageList.get(i).get("MPacID"))) {
                    this._packageIndex = i;
                }
            } else {
                if (Integer.parseInt(this._packageList.get(i).get("Coefficient")) > 1) {
                    this._packageIndex = i;
                }
            }
        }
        
        // When several IDs or none were given, the ChooseProductUnitIndex setting can override the
        // loop. A value of 0 picks the last row (smallest coefficient), 2 picks the first row
        // (largest), and any other value keeps the loop's index. With coefficients 24, 6, 1, the
        // value 0 gives index 2.
        if (packageIDArray.length != 1 || (packageIDArray.length == 1 && packageIDArray[0].equals(""))) {
            String chooseProductUnitIndex = DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0");
            switch (chooseProductUnitIndex) {
                case "0":
                    this._packageIndex = this._packageList.size() - 1;
                    break;
                case "2":
                    this._packageIndex = 0;
                    break;
            }
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("商品信息");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_exchange_product, null));
        
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                AlertDialogHelper.preventDismissDialog(dialog);
                tvError.setVisibility(View.GONE);
                // An empty count field reads as 1 here, and a trailing dot is dropped, so 12.
                // reads as 12.
                double value = getValue(etCount);
                // The checks form one else-if chain, so only the first failing rule is shown: a
                // zero count, stock exceeded when AllowNegInvSell is 0, a base quantity that is
                // not whole, then equal statuses. With coefficient 6 and 10 in stock, a count of 2
                // needs 12 and fails. A count of 0.25 gives 1.5 and fails, while 0.5 gives 3 and
                // passes.
                if (value == 0) {
                    tvError.setText("数量不能为零");
                    tvError.setVisibility(View.VISIBLE);
                    
                } else if (DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0") && _coefficient * value > _availableCount) {
                    //判断是否允许售出负库存
                    tvError.setText("操作数量大于库存数量");
                    tvError.setVisibility(View.VISIBLE);
                } else if (MathHelper.mul(_coefficient, value) % 1 != 0) {
                    //包装系数乘数量须为整数
                    tvError.setText("数量错误,包装系数乘数量只能为正整数");
                    tvError.setVisibility(View.VISIBLE);
                } else if (_inStatusIndex == _outStatusIndex) {
                    //验证换入换出状态
                    tvError.setText("换出状态与换入状态不能相同");
                    tvError.setVisibility(View.VISIBLE);
                }
                // A still hidden tvError means no check failed. The count passed on is in units of
                // the chosen package, not base units, and dismissDialog is reached only on this
                // path.
                if (tvError.getVisibility() == View.GONE) {
                    HashMap<String, String> hashMap = _packageList.get(_packageIndex);
                    onDialogClickListener.onOk(_productID, _productName, hashMap.get("MPacID"), hashMap.get("Name"), _outStatusIndex, _inStatusIndex, value);
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });
        
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int i) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        
        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();
        
        // These lookups follow show(), once the dialog holds the inflated layout; the setters
        // below write to these views, so they must run after this point.
        tvTitle = (TextView) alertDialog.findViewById(R.id.tvTitle);
        tvStock = (TextView) alertDialog.findViewById(R.id.tvStock);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);
        
        tvOutProductStatus = (TextView) alertDialog.findViewById(R.id.tvOutProductStatus);
        tvInProductStatus = (TextView) alertDialog.findViewById(R.id.tvInProductStatus);
        tvProductUnit = (TextView) alertDialog.findViewById(R.id.tvProductUnit);
        
        tvOutProductStatus.setOnClickListener(noDoubleClickListener_view);
        tvInProductStatus.setOnClickListener(noDoubleClickListener_view);
        tvProductUnit.setOnClickListener(noDoubleClickListener_view);
        
        etCount = (EditText) alertDialog.findViewById(R.id.etCount);
        
        setTextChangedListener(etCount);
        
        tvTitle.setText(this._productName);
        
        // Applies the starting choices through the same setters the pickers use. This fills the
        // unit, stock and status texts and loads _coefficient and _availableCount.
        setPackage(this._packageIndex);
        setOutStatus(this._outStatusIndex);
        setInStatus(this._inStatusIndex);
        
        SoftInputHelper.show(etCount, requestFocusHandler);
        
        // Prefills the count and puts the cursor after it, so typing adds to the end.
        if (faceCount > -1) {
            etCount.setText(ConvertHelper.removeZeroValue(faceCount));
            etCount.setSelection(etCount.getText().toString().length());
        }
    }
    
    /**
     * Parses a field as a double. Empty text gives 1 for etCount and 0 for any other view, a
     * trailing dot is removed first, and a null view gives 0. Text that still is not a number
     * throws NumberFormatException; the watcher on etCount limits it to digits and one dot.
     */
    private double getValue(TextView textView) {
        if (textView != null) {
            String v = textView.getText().toString().trim();
            if (v == null || v.length() == 0) {
                
                v = textView.getId() != R.id.etCount ? "0" : "1";
            } else if (v.indexOf(".") == v.length() - 1) {
                v = v.replace(".", "");
            }
            return Double.parseDouble(v);
        } else {
            return 0;
        }
    }
    
    
    /**
     * Quotes a value for inline SQL. null becomes the text null, and sqlEscapeString wraps the
     * result in single quotes and doubles any inner quote.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    /**
     * Selects package row i and caches its coefficient. i must be a valid index into _packageList,
     * and a non-numeric Coefficient throws NumberFormatException.
     */
    private void setPackage(int i) {
        this._packageIndex = i;
        HashMap<String, String> hashMap = this._packageList.get(i);
        this._coefficient = Integer.parseInt(hashMap.get("Coefficient"));
        String unitName = hashMap.get("Name");
        this.tvProductUnit.setText(unitName + "(系数:" + this._coefficient + ")");
    }
    
    /**
     * Besides showing the status name, this reloads stock for this product, status and warehouse,
     * so _availableCount follows the chosen outgoing status. AvailableQuantity must parse as an
     * int.
     */
    private void setOutStatus(int outStatus) {
        this._outStatusIndex = outStatus;
        this.tvOutProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[outStatus]);
        HashMap<String, String> hashMap = ProductManager.getQuantity(this._productID, outStatus, this._warehouseID);
        this._availableCount = Integer.parseInt(hashMap.get("AvailableQuantity"));
        this.tvStock.setText(hashMap.get("AvailableQuantityStr"));
    }
    
    /**
     * Only records and shows the incoming status; stock is checked for the outgoing side alone.
     */
    private void setInStatus(int inStatus) {
        this._inStatusIndex = inStatus;
        this.tvInProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[inStatus]);
    }
    
    /**
     * Each edit is checked against the pattern: 1–7 digits, an optional dot with up to 2 digits.
     * A non-matching edit is replaced by the text captured in beforeTextChanged. For example,
     * "1.234" and ".5" are rejected. The restored text matches, so the setText inside does not
     * loop.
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
                String str = s.toString();
                // Empty text is let through so the field can be cleared, and getValue then reads
                // it as 1.
                if (str != null && str.length() > 0) {
                    if (!str.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                        editText.setText(before);
                        editText.setSelection(editText.getText().toString().length());
                        return;
                    }
                }
            }
        });
    }
    
    /**
     * onOk gets the package row's MPacID and Name, both status indexes into PRODUCT_STATUS_ARRARY,
     * and the count in package units.
     */
    public interface OnDialogClickListener {
        void onOk(String productId, String productName, String packageId, String packageName, int outProductStatus, int inProductStatus, double count);
        
        void onCancel();
    }
}
