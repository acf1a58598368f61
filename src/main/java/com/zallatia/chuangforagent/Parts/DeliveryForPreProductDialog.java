/*
 * Shows a modal dialog for entering or editing one product line of a pre-order delivery: package
 * unit, product status, quantity, gift quantity and a read-only price. The constructor loads the
 * product's active packages from the local database and replaces each package price with a client
 * or client-type price when exactly one such row exists. It then picks an initial package, builds
 * and shows the dialog, and fills the fields from the bundle. setStatus and setPackage share
 * _packageIndex, _coefficient and _availableCount: a status change refreshes stock and price, and
 * a status or unit change reapplies the buy-gift rule. On confirm the inputs are checked and a
 * DeliveryForPreSwipeModel is passed to the listener's onOk.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Business.BuyGiftManager;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ControlHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeModel;

import java.util.HashMap;
import java.util.List;

public class DeliveryForPreProductDialog extends DialogBase {

    /**
     * 0 unlocks the status and unit pickers. 1 leaves them without listeners and greys them. Any
     * other value attaches no picker listener and keeps the default colour.
     */
    private int _workType;
    private Context _context;
    private String _productID, _productName, _warehouseID, _clientID;
    private int _statusIndex;
    /**
     * Index into _packageList of the selected package; set by setPackage and read by the confirm
     * handler and changeBuyGiftRule.
     */
    private int _packageIndex;
    /**
     * Rows of the Package/Unit query ordered by Coefficient descending, each holding Name, MPacID,
     * Coefficient, Price and Specification; Price may be overwritten with a client or client-type
     * price.
     */
    private List<HashMap<String, String>> _packageList;
    /**
     * Coefficient of the selected package, parsed as int in setPackage; quantities typed in that
     * unit are multiplied by it for the stock and whole-number checks.
     */
    private int _coefficient;
    private BuyGiftManager _buyGiftManager = new BuyGiftManager();

    protected AlertDialog alertDialog;
    private TextView tvStock, tvUnit, tvError, tvProductStatus, tvProductUnit, tvGiftUnit;
    private EditText etCount, etGiftCount, etPrice;

    private TextView tvBuyGiftTitle;
    private LinearLayout llBuyGift;
    private TextView tvBuyGift;

    /**
     * Available stock for the product, current status and warehouse, refreshed by setStatus and
     * compared on confirm with coefficient times total quantity.
     */
    private int _availableCount;

    public DeliveryForPreProductDialog(final Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {

        _context = context;

        // 操作类型 0：新增 1：编辑
        _workType = bundle.getInt("WorkType", 0);

        // 商品ID
        _productID = bundle.getString("ProductID");

        // 商品名称
        _productName = bundle.getString("ProductName");

        // 仓库ID
        _warehouseID = bundle.getString("WarehouseID");

        // 客户ID
        _clientID = bundle.getString("ClientID");

        // 包装ID
        String packageIDArray = bundle.getString("PackageID", "");
        // A comma-separated value gives several elements. An empty string still gives one empty
        // element, which matches no MPacID and falls to the default-unit rule below.
        String[] packageIDArraySplit = packageIDArray.split(",");

        // 商品状态下标
        _statusIndex = bundle.getInt("ProductStatus", 0);

        // 单价
        double price = MathHelper.round(bundle.getDouble("Price", -1), 4);

        // 基本数量
        double count = MathHelper.round(bundle.getDouble("Count", -1), 2);

        // 赠送数量
        double giftCount = MathHelper.round(bundle.getDouble("GiftCount", -1), 2);

        // 累计销售数量
        String salesCountStr = bundle.getString("SalesCountStr", "0");

        // 累计搭赠数量
        String salesGiftCountStr = bundle.getString("SalesGiftCountStr", "0");

        //----------------------------------------------------------------------

        // 选择包装单位下标
        _packageIndex = 0;

        // SQL 语句
        String sql = "";

        // 查询商品的有效包装单位
        sql += "SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Price,Package.Specification ";
        sql += "FROM Package INNER JOIN Unit ON Package.MUniID = Unit.MUniID ";
        // The product ID goes through sqlValue so a single quote in it cannot end the string
        // literal early.
        sql += "WHERE (Package.Status = 1 AND Package.MProID = '" + sqlValue(_productID) + "') ";
        sql += "ORDER BY Package.Coefficient DESC;";

        // 包装列表
        _packageList = DatabaseHelper.getInstance().getListToAgency(sql);

        // Each package first gets its client-specific price when a client is set, then the loop
        // tracks which index to preselect.
        for (int i = 0; i < _packageList.size(); i++) {

            // 获取客户的单价
            if (_clientID != null && _clientID.length() > 0) {

                List<HashMap<String, String>> tempList;

                sql = "SELECT Price ";
                sql += "FROM PackageClientPrice ";
                sql += "WHERE MPacID = '" + sqlValue(_packageList.get(i).get("MPacID")) + "' AND DCliID = '" + sqlValue(_clientID) + "';";

                tempList = DatabaseHelper.getInstance().getListToAgency(sql);

                // Only a single matching row counts; zero or several rows fall back to the
                // client-type price.
                if (tempList.size() == 1) {

                    // 设置单位价格
                    _packageList.get(i).put("Price", tempList.get(0).get("Price"));

                } else {

                    // 获取客户类型id
                    sql = "select DClTID from Client where DCliID = '" + sqlValue(_clientID) + "';";
                    // The client row is read through getListToUser, while the price tables use
                    // getListToAgency.
                    List<HashMap<String, String>> tempClientType = DatabaseHelper.getInstance()
                            .getListToUser(sql);
                    String DClTID = tempClientType.get(0).get("DClTID");

                    sql = "SELECT Price ";
                    sql += "FROM PackageClientTypePrice ";
                    sql += "WHERE MPacID = '" + sqlValue(_packageList.get(i).get("MPacID")) + "' AND DClTID = '" + sqlValue(DClTID) + "';";

                    tempList = DatabaseHelper.getInstance().getListToAgency(sql);

                    // With no single client-type price either, the package keeps its own
                    // Package.Price.
                    if (tempList.size() == 1) {

                        // 设置单位价格
                        _packageList.get(i).put("Price", tempList.get(0).get("Price"));
                    }
                }
            }

            // One ID selects the package whose MPacID equals it; several IDs select by coefficient
            // instead.
            if (packageIDArraySplit.length == 1) {

                if (packageIDArraySplit[0].equals(_packageList.get(i).get("MPacID"))) {
                    _packageIndex = i;
                }

            } else {

                // 获取系数大于1的下标
                if (Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1) {
                    _packageIndex = i;
                }
            }
        }

        //------------------------------------------------------------------------

        if (packageIDArraySplit.length != 1 || (packageIDArraySplit.length == 1 && packageIDArraySplit[0].equals(""))) {

            // 默认选择包装类型 0：系数最小 2：系数最大（列表按系数降序）
            switch (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0")) {

                case "0":

                    // 系数最小
                    _packageIndex = _packageList.size() - 1;
                    break;

                case "2":

                    // 系数最大
                    _packageIndex = 0;
                    break;
            }
        }

        //------------------------------------------------------------------------

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);

        // Not cancellable, so the dialog closes only through the buttons' explicit dismiss calls.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);

        builder.setTitle(_productName);

        View detailView = LayoutInflater.from(_context).inflate(R.layout.dialog_delivery_for_pre_product, null);
        builder.setView(detailView);

        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {

            @Override
            public void onNoDoubleClick(DialogInterface dialogInterface, int which) {

                tvError.setVisibility(View.GONE);

                // Keeps the dialog open so an error can be shown; it closes only through
                // dismissDialog after the checks pass.
                AlertDialogHelper.preventDismissDialog(dialogInterface);

                double countInt = getValue(etCount);
                double giftCountInt = getValue(etGiftCount);

                HashMap<String, String> pkg = _packageList.get(_packageIndex);
                double price = getValue(etPrice);
                double statusPrice = getStatusPrice(tvProductStatus.getText().toString(), Double.parseDouble(pkg.get("Price")), 0);

                // Checks run only when quantity plus gift is non-zero; an all-zero line skips them
                // and still reaches onOk.
                if (countInt + giftCountInt != 0) {

                    // 检查可用库存
                    String isAllowNegInvSell = DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1");

                    // Stock is checked in base units only when the setting forbids negative stock.
                    // Coefficient 6 with count 2 and gift 1 gives 18, which fails against 17
                    // available.
                    if (isAllowNegInvSell.equals("0") && (countInt + giftCountInt) * _coefficient > _availableCount) {

                        // 不允许低于0库存销售
                        tvError.setText("操作数量大于库存数量");

                        tvError.setVisibility(View.VISIBLE);

                    } else if (MathHelper.mul(_coefficient, countInt) % 1 != 0) {

                        // 校验数量
                        tvError.setText("数量错误,包装系数乘数量只能为正整数");
                        // Reached only when the stock check passed. Coefficient 1 with count 1.5
                        // leaves 0.5 after % 1 and lands here, while coefficient 6 with 0.5 gives
                        // 3 and passes.
                        tvError.setVisibility(View.VISIBLE);

                    } else if (MathHelper.mul(_coefficient, giftCountInt) % 1 != 0) {

                        // The gift quantity follows the same whole-base-unit rule as the count.
                        tvError.setText("搭赠错误,包装系数乘搭赠只能为正整数");
                        tvError.setVisibility(View.VISIBLE);
                    }
                }

                // No error is visible, so the line is built from the current package, status
                // index, price field and both quantities.
                if (tvError.getVisibility() == View.GONE) {

                    DeliveryForPreSwipeModel deliveryForPreGift = new DeliveryForPreSwipeModel(
                            null,
                                    _productID,
                                    _productName,
                                    pkg.get("MPacID"),
                                    pkg.get("Name"),
                                    _statusIndex,
                                    price,
                                    0d,
                                    0d,
                                    countInt,
                                    giftCountInt);

                    // Buy-gift results are attached only when the manager holds any for the
                    // current count.
                    if (_buyGiftManager.getValue().size() > 0) {
                        deliveryForPreGift.setBuyGift(_buyGiftManager.getValue());
                    }

                    // 操作数据
                    onDialogClickListener.onOk(deliveryForPreGift);

                    AlertDialogHelper.dismissDialog(dialogInterface);
                }
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {

            @Override
            public void onNoDoubleClick(DialogInterface dialogInterface, int which) {

                // 取消操作
                onDialogClickListener.onCancel();

                // Cancel reports to the listener before closing, with no model.
                AlertDialogHelper.dismissDialog(dialogInterface);
            }
        });

        alertDialog = builder.create();

        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);

        // Views of the custom layout are looked up only after show(), because AlertDialog installs
        // its content when first shown.
        alertDialog.show();

        TextView tvSalesCountStr = (TextView) alertDialog.findViewById(R.id.tvSalesCountStr);
        tvSalesCountStr.setText(salesCountStr);

        TextView tvSalesGiftCountStr = (TextView) alertDialog.findViewById(R.id.tvSalesGiftCountStr);
        tvSalesGiftCountStr.setText(salesGiftCountStr);

        tvStock = (TextView) alertDialog.findViewById(R.id.tvStock);
        tvUnit = (TextView) alertDialog.findViewById(R.id.tvUnit);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);

        tvProductStatus = (TextView) alertDialog.findViewById(R.id.tvProductStatus);
        tvProductUnit = (TextView) alertDialog.findViewById(R.id.tvProductUnit);
        tvGiftUnit = (TextView) alertDialog.findViewById(R.id.tvGiftUnit);

        // 新增
        if (_workType == 0) {

            // Only in add mode can status and unit be changed through the picker dialogs.
            tvProductStatus.setOnClickListener(myOnClickListener);
            tvProductUnit.setOnClickListener(myOnClickListener);

        } else if (_workType == 1) {

            tvProductStatus.setOnClickListener(null);
            tvProductUnit.setOnClickListener(null);
        }

        etCount = (EditText) alertDialog.findViewById(R.id.etCount);
        etGiftCount = (EditText) alertDialog.findViewById(R.id.etGiftCount);
        etPrice = (EditText) alertDialog.findViewById(R.id.etPrice);

        tvBuyGiftTitle = (TextView) alertDialog.findViewById(R.id.tvBuyGiftTitle);
        tvBuyGiftTitle.setOnClickListener(myOnClickListener);
        llBuyGift = (LinearLayout) alertDialog.findViewById(R.id.llBuyGift);
        tvBuyGift = (TextView) alertDialog.findViewById(R.id.tvBuyGift);

        // Watchers are attached before the fields are filled, so the setText calls below already
        // pass the input check and, for the count, recompute the buy-gift result.
        setTextChangedListener(etCount);
        setTextChangedListener(etGiftCount);
        setTextChangedListener(etPrice);

        // 设置包装类型
        setPackage(_packageIndex);

        // 设置商品状态
        setStatus(_statusIndex);

        // setStatus has already re-run setPackage with the status-adjusted price, so a bundle
        // price above -1 replaces that computed price here.
        if (price > -1) {

            etPrice.setText(ConvertHelper.removeZeroValue(price));
        }

        // A zero quantity is left empty instead of showing 0, and the cursor moves to the end of
        // the count.
        if (count > -1 && count != 0) {

            etCount.setText(ConvertHelper.removeZeroValue(count));

            etCount.setSelection(etCount.getText().toString().length());
        }

        if (giftCount > -1 && giftCount != 0) {

            etGiftCount.setText(ConvertHelper.removeZeroValue(giftCount));
        }

        if (_workType == 1) {

            tvProductStatus.setTextColor(Color.GRAY);
            tvProductUnit.setTextColor(Color.GRAY);
        }

        ControlHelper.setEditTextReadOnly(etPrice);

        // Applies the buy-gift rule for the initial package and status once every field holds its
        // starting value.
        changeBuyGiftRule();

        SoftInputHelper.show(etCount, requestFocusHandler);
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String sqlValue(String value) {
        // Doubles each single quote, so O'Brien becomes O''Brien; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Re-targets the buy-gift rule at the current package, status and client, then recomputes it
     * with the current count.
     */
    private void changeBuyGiftRule(){

        _buyGiftManager.setBuyGiftRule

                (
                        _packageList.get(_packageIndex).get("MPacID"),
                        _statusIndex,
                        _clientID
                );

        calculationBuyGift();
    }

    /**
     * Recomputes gifts for the typed count and shows the gift row only while a rule applies.
     */
    private void calculationBuyGift(){

        _buyGiftManager.calculationBuyGift(getValue(etCount));

        if(_buyGiftManager.hasBuyGiftRule()){

            tvBuyGift.setText(_buyGiftManager.getText());
            llBuyGift.setVisibility(View.VISIBLE);

        }else{

            llBuyGift.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on the status label, the unit label and the buy-gift title, each opening its
     * own picker or message dialog.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {

        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {

                case R.id.tvProductStatus:

                    AlertDialog.Builder statusDialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);

                    statusDialog.setTitle("请选择商品状态");
                    statusDialog.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {

                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {

                            // 设置商品状态
                            setStatus(which);

                            // A new status can change both price and stock, so the buy-gift rule
                            // is reapplied afterwards.
                            changeBuyGiftRule();

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog statusAlertDialog = statusDialog.create();

                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, statusAlertDialog);

                    statusAlertDialog.show();
                    break;

                case R.id.tvProductUnit:

                    AlertDialog.Builder unitDialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);

                    unitDialog.setTitle("请选择商品单位");

                    // Labels are built in list order, so the picked position maps straight to a
                    // _packageList index.
                    String[] unitArray = new String[_packageList.size()];

                    for (int i = 0; i < _packageList.size(); i++) {

                        String unitInfo = "";

                        String mySpecification = _packageList.get(i).get("Specification");

                        // The specification part is appended only when the value is non-null and
                        // non-empty.
                        if (mySpecification != null && !mySpecification.equals("")) {

                            unitInfo = "[规格:" + _packageList.get(i).get("Specification") + "]";
                        }

                        unitArray[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")" + unitInfo;
                    }

                    unitDialog.setItems(unitArray, new NoDoubleClickListener_DialogInterface() {

                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {

                            // 设置包装类型
                            setPackage(which);

                            // A different package has a different MPacID and coefficient, so the
                            // buy-gift rule is reapplied.
                            changeBuyGiftRule();

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog unitAlertDialog = unitDialog.create();

                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, unitAlertDialog);

                    unitAlertDialog.show();
                    break;

                case R.id.tvBuyGiftTitle:

                    View messageView = LayoutInflater.from(_context)
                            .inflate(R.layout.dialog_message, null);

                    AlertDialog.Builder giftDialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);

                    giftDialog.setTitle("买赠信息");
                    giftDialog.setView(messageView);
                    giftDialog.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {

                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    AlertDialog giftAlertDialog = giftDialog.create();

                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, giftAlertDialog);

                    giftAlertDialog.show();

                    // tvMessage exists only after giftAlertDialog.show() installs the content, so
                    // the rule text is set afterwards.
                    TextView tvMessage = (TextView) giftAlertDialog.findViewById(R.id.tvMessage);

                    tvMessage.setText(_buyGiftManager.getRuleText());

                    break;
            }
        }
    };

    /**
     * The status label chooses a discount setting, read as tenths and turned into a ratio. A
     * setting of "8" gives 0.8, so 12.5 becomes 10.0, rounded to 4 places. A non-zero precision
     * skips the lookup.
     */
    private double getStatusPrice(String productStatus, double originalPrice, int precision) {

        double ratio = 1.0;

        if (precision == 0) {

            switch (productStatus) {

                case "临期":

                    // 获取APP配置的折扣,换算为价格比例
                    ratio = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1Discount", "10")), 10.0);
                    break;

                case "破损":

                    // 获取APP配置的折扣,换算为价格比例
                    ratio = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2Discount", "10")), 10.0);
                    break;

            }
        }

        // Only ratios from 0 up to below 1 reduce the price; the default "10" gives 1.0 and
        // returns the price unchanged.
        if (ratio >= 0 && ratio < 1) {

            return MathHelper.round(MathHelper.mul(originalPrice, ratio), 4);

        } else {

            return originalPrice;
        }
    }

    /**
     * Reads a field as a number: a null view or empty text gives 0.
     */
    private double getValue(TextView textView) {

        if (textView != null) {

            String v = textView.getText().toString().trim();

            if (v == null || v.length() == 0) {

                v = "0";

            } else if (v.indexOf(".") == v.length() - 1) {

                // A trailing dot such as "3." is dropped so parseDouble reads 3; the input regex
                // allows at most one dot.
                v = v.replace(".", "");
            }

            return Double.parseDouble(v);

        } else {

            return 0;
        }
    }

    /**
     * Makes the given index current, refreshes _coefficient and the unit labels, and recomputes
     * the price from the package price and the status shown in tvProductStatus.
     */
    private void setPackage(int which) {

        // 设置包装类型下标
        _packageIndex = which;

        // 获取包装信息
        HashMap<String, String> pkg = _packageList.get(which);

        // 系数
        _coefficient = Integer.parseInt(pkg.get("Coefficient"));

        //--------------------------------------------------------------------------

        // 单位名称
        String name = pkg.get("Name");

        // 商品包装单位
        tvProductUnit.setText(name + "(系数:" + _coefficient + ")");

        // 按商品状态计算价格
        double price = getStatusPrice(tvProductStatus.getText().toString(), Double.parseDouble(pkg.get("Price")), 0);

        // 设置商品价格
        etPrice.setText(ConvertHelper.removeZeroValue(price));

        // 设置单位名称
        tvUnit.setText(name);
        tvGiftUnit.setText(name);
    }

    /**
     * Stores the status index, which must be within PRODUCT_STATUS_ARRARY, shows its label and
     * reloads stock for that status and warehouse.
     */
    private void setStatus(int which) {

        // 设置商品状态下标
        _statusIndex = which;

        // 设置商品状态显示值
        tvProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[which]);

        HashMap<String, String> productQuantity = ProductManager.getQuantity(_productID, which, _warehouseID);

        // AvailableQuantity must parse as int, otherwise NumberFormatException is thrown; the
        // display string is shown unparsed.
        _availableCount = Integer.parseInt(productQuantity.get("AvailableQuantity"));

        tvStock.setText(productQuantity.get("AvailableQuantityStr"));

        // Re-runs setPackage so the price follows the new status label.
        setPackage(_packageIndex);
    }

    /**
     * Keeps each field within its numeric pattern by restoring the text captured before the edit
     * whenever the new text fails.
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
                String input = s.toString();

                String regex;

                if (editText.getId() == R.id.etPrice) {

                    // Price allows up to 7 integer digits and 4 decimals; count and gift allow 2
                    // decimals.
                    regex = "\\d{1,7}(\\.\\d{0,4})?";

                } else {

                    regex = "\\d{1,7}(\\.\\d{0,2})?";
                }

                // Empty text is accepted. Typing "12.345" into the count reverts to "12.34"; that
                // setText fires the watcher again, and the restored text passes.
                if ((input != null && input.length() > 0) && !input.matches(regex)) {

                    editText.setText(before);

                    editText.setSelection(editText.getText().toString().length());

                } else {

                    // Only an accepted count edit recomputes the buy-gift result.
                    if (editText.getId() == R.id.etCount) {

                        calculationBuyGift();
                    }
                }
            }
        });
    }

    /**
     * onOk receives the built line after validation; onCancel is called from the cancel button
     * only.
     */
    public interface OnDialogClickListener {

        void onOk(DeliveryForPreSwipeModel deliveryForPreSwipe);

        void onCancel();
    }
}
