/*
 * Shows a modal dialog for entering one product line of a sale or a return: unit, product status,
 * quantity, gift quantity and unit price. The constructor reads the product, client and prefill
 * values from a Bundle, works out each package's price from promotions and client prices in the
 * local database, and picks a starting package before it builds and shows the dialog. setStatus
 * and setPackage share the selected package index, coefficient, available stock and
 * price-deduction setting, and the OK handler checks the input against those fields before passing
 * it to OnDialogClickListener. Buy-gift rules are recomputed through BuyGiftManager whenever the
 * status, the unit or the count changes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Business.BuyGiftManager;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ControlHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.CustomControls.EditTextExtend;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;

import java.util.HashMap;
import java.util.List;

public class OrderProductDialog extends DialogBase {
    private Context _context;

    /**
     * Text of context.toString() between its last dot and its first '@'; the OK handler compares
     * it with "SellActivity" and "SalesActivity" to decide whether stock limits apply.
     */
    private String _contextName;
    private String _clientID;
    private String _warehouseID;
    private String _productID;
    private String _productName;
    /**
     * Index into DefaultConstant.PRODUCT_STATUS_ARRARY; 0 is the status for which setStatus reads
     * only the base price-deduction setting.
     */
    private int _statusIndex;
    /**
     * Allowed price deduction read in setStatus: "0" or "0%" means no deduction and a read-only
     * price, a value ending in "%" is a percentage, and any other value is an amount with an
     * optional "元" suffix. setStatus must run before the OK handler reads it in getMinPrice.
     */
    private String _appSetPrice;
    private boolean _buyGiftEnable;

    /**
     * Index into _packageList of the selected unit; setPackage, changeBuyGiftRule, setRemberPrice
     * and the OK handler all read it.
     */
    private int _packageIndex;
    /**
     * One map per active package of the product, sorted by coefficient from largest to smallest,
     * holding Name, MPacID, Coefficient, Price, Price1, PriceChangeDate and Specification; the
     * constructor may overwrite Price and PriceChangeDate with client-specific values.
     */
    private List<HashMap<String, String>> _packageList;
    /**
     * Coefficient of the selected package, set by setPackage; counts are multiplied by it to get
     * base units.
     */
    private int _coefficient;
    /**
     * Available stock in base units for the current status, loaded by setStatus.
     */
    private int _availableCount;
    /**
     * Setting that controls whether setRemberPrice prefills the client's last price: "1" uses the
     * latest line, "2" uses the latest line after the package's price change date, and any other
     * value skips the lookup.
     */
    private String _lastWholesalePriceType;
    // 0: sell, 1: return
    private int _transactionType = 0;

    private int _isGift = 0;

    protected AlertDialog alertDialog;
    private TextView tvError;
    private TextView tvTitle;
    private TextView tvStock;
    private TextView tvUnit;
    private TextView tvProductStatus;
    private TextView tvProductUnit;
    private TextView tvGiftUnit = null;
    private EditText etCount;
    private EditTextExtend eteCount;
    private EditText etPrice;
    private EditTextExtend etePrice;
    private EditText etGiftCount = null;

    private TextView tvBuyGiftTitle;
    private LinearLayout llBuyGift;
    private TextView tvBuyGift;

    private BuyGiftManager _buyGiftManager = new BuyGiftManager();

    /**
     * Receives the confirmed line; the last argument is null when no buy-gift product applies.
     */
    public interface OnDialogClickListener {
        void onOk(String productID, String productName, String packageID, String packageName,
                  int statusIndex, double price, double count, double giftCount,
                  List<BuyGiftProductModel> arraryPBList);

        void onCancel();
    }

    public OrderProductDialog(final Context context, Bundle bundle,
                              final OnDialogClickListener onDialogClickListener) {

        // The simple class name of the hosting context decides the transaction type: a return for
        // ReturnActivity and a sale otherwise. The same name later controls the gift and no-sell
        // restrictions.
        String activity = context.getClass().getSimpleName();
        if ("ReturnActivity".equals(activity)) {
            _transactionType = 1;
        }
        if (_transactionType == 1) {
            _lastWholesalePriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleReturnPriceType", "0");
        } else if (_transactionType == 0) {
            _lastWholesalePriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleSellPriceType", "0");
        }

        _context = context;
        _buyGiftEnable = bundle.getBoolean("BuyGiftEnable", false);

        _productID = bundle.getString("ProductID");
        _warehouseID = bundle.getString("WarehouseID");
        _clientID = bundle.getString("ClientID");

        String[] packageIDArrary = bundle.getString("PackageID", "").split(",");
        _statusIndex = bundle.getInt("ProductStatus", 0);

        _productName = bundle.getString("ProductName");
        // Bundle values that are absent default to -1, which later code reads as "no prefill"; the
        // price is rounded to 4 decimals and the counts to 2, matching the input patterns in
        // setTextChangedListener.
        double price = MathHelper.round(bundle.getDouble("Price", -1), 4);
        double count = MathHelper.round(bundle.getDouble("Count", -1), 2);
        double giftCount = MathHelper.round(bundle.getDouble("GiftCount", -1), 2);

        String contextStr = _context.toString();
        _contextName = contextStr.substring(contextStr.lastIndexOf(".") + 1, contextStr.indexOf("@"));

        _packageIndex = 0;

        // Promotions are matched against midnight of today, so a promotion must start on or before
        // today's midnight and end on or after it.
        String datetime = DateTimeHelper.getDateString() + " 00:00:00";
        // Three promotion lookups by product: for all clients, for this client, and (below) for
        // this client's client type; each is used only when exactly one row matches.
        List<HashMap<String, String>> HashMap_ProductPromotion = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductPromotion where MProID = " + quote(_productID) + " AND DateStart <= " + quote(datetime) + " AND DateEnd >= " + quote(datetime) + ";");
        List<HashMap<String, String>> HashMap_ProductClientPromotion = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductClientPromotion where MProID = " + quote(_productID) + " AND DCliID=" + quote(_clientID) + " AND DateStart <= " + quote(datetime) + " AND DateEnd >= " + quote(datetime) + ";");
        List<HashMap<String, String>> HashMap_ProductClientTypePromotion = null;
        // The client-type promotion needs the client's type, so it is only queried when a client
        // ID is given.
        if (_clientID != null && _clientID.length() > 0) {
            List<HashMap<String, String>> HashMap_Client = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = " + quote(_clientID) + ";");
            String dcltID = HashMap_Client.get(0).get("DClTID");
            HashMap_ProductClientTypePromotion = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductClientTypePromotion where MProID = " + quote(_productID) + " AND DClTID=" + quote(dcltID) + " AND DateStart <= " + quote(datetime) + " AND DateEnd >= " + quote(datetime) + ";");
        }

        _packageList = DatabaseHelper.getInstance().getListToAgency("SELECT Unit.Name,Package.MPacID" +
                ",Package.Coefficient,Package.Price,Package.Price1,Package.PriceChangeDate,Package.Specification FROM Package " +
                "INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Status = 1 AND " +
                "Package.MProID = " + quote(_productID) + ") ORDER BY Package.Coefficient DESC;");


        // For each package, with a client set, the price source is chosen in this order: client
        // promotion, client-type promotion, product promotion, per-client package price, then
        // per-client-type package price. Without a client the package's own Price stays. Promotion
        // prices are per base unit and are scaled by the coefficient; for example a promotion
        // price of 2.5 on a package with coefficient 12 gives 30.
        for (int i = 0; i < _packageList.size(); i++) {
            if (_clientID != null && _clientID.length() > 0) {
                if (HashMap_ProductClientPromotion != null && HashMap_ProductClientPromotion.size() == 1) {
                    double hpprice = Double.parseDouble(HashMap_ProductClientPromotion.get(0).get("Price"));
                    double coefficient = Double.parseDouble(_packageList.get(i).get("Coefficient"));
                    _packageList.get(i).put("Price", ConvertHelper.removeZeroValue(hpprice * coefficient));
                    _packageList.get(i).put("PriceChangeDate", HashMap_ProductClientPromotion.get(0).get("ED"));
                } else if (HashMap_ProductClientTypePromotion != null && HashMap_ProductClientTypePromotion.size() == 1) {
                    double hpprice = Double.parseDouble(HashMap_ProductClientTypePromotion.get(0).get("Price"));
                    double coefficient = Double.parseDouble(_packageList.get(i).get("Coefficient"));
                    _packageList.get(i).put("Price", ConvertHelper.removeZeroValue(hpprice * coefficient));
                    _packageList.get(i).put("PriceChangeDate", HashMap_ProductClientTypePromotion.get(0).get("ED"));
                } else if (HashMap_ProductPromotion != null && HashMap_ProductPromotion.size() == 1) {
                    double hpprice = Double.parseDouble(HashMap_ProductPromotion.get(0).get("Price"));
                    double coefficient = Double.parseDouble(_packageList.get(i).get("Coefficient"));
                    _packageList.get(i).put("Price", ConvertHelper.removeZeroValue(hpprice * coefficient));
                    _packageList.get(i).put("PriceChangeDate", HashMap_ProductPromotion.get(0).get("ED"));
                } else {
                    // With no single promotion, a price stored for this exact package and client
                    // is tried, and only after that the client-type price; if neither has exactly
                    // one row, the package keeps its own Price.
                    List<HashMap<String, String>> map6 = DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientPrice " +
                            "WHERE MPacID = " + quote(_packageList.get(i).get("MPacID")) + " AND DCliID = " + quote(_clientID) + ";");
                    if (map6.size() == 1) {
                        _packageList.get(i).put("Price", map6.get(0).get("Price"));
                        _packageList.get(i).put("PriceChangeDate", map6.get(0).get("PriceChangeDate"));
                    } else {
                        List<HashMap<String, String>> map7 = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = " + quote(_clientID) + ";");
                        String dcltID = map7.get(0).get("DClTID");
                        List<HashMap<String, String>> map8 = DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientTypePrice " +
                                "WHERE MPacID = " + quote(_packageList.get(i).get("MPacID")) + " AND DClTID = " + quote(dcltID) + ";");
                        if (map8.size() == 1) {
                            _packageList.get(i).put("Price", map8.get(0).get("Price"));
                            _packageList.get(i).put("PriceChangeDate", map8.get(0).get("PriceChangeDate"));
                        }
                    }
                }
            }
            // A single package ID selects the package whose MPacID equals it. If nothing matches,
            // the index stays 0, the largest unit.
            if (packageIDArrary.length == 1) {
                if (packageIDArrary[0].equals(_packageList.get(i).get("MPacID"))) {
                    _packageIndex = i;
                }
            } else {
                // With several IDs, the index ends on the last package whose coefficient is above
                // 1. Because the list is sorted by coefficient descending, that is the smallest
                // such unit: coefficients 24, 12, 6, 1 give index 2.
                int coefficient = Integer.parseInt(_packageList.get(i).get("Coefficient"));
                if (coefficient > 1) {
                    _packageIndex = i;
                }
            }
        }
        // With no usable single ID, the ChooseProductUnitIndex setting can override the loop's
        // choice: "0" takes the last (smallest) unit, "2" takes the first (largest), and other
        // values keep the loop's result.
        if (packageIDArrary.length != 1 || (packageIDArrary.length == 1 && packageIDArrary[0].equals(""))) {
            String setting_chooseProductUnitIndex = DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0");
            switch (setting_chooseProductUnitIndex) {
                case "0":
                    _packageIndex = _packageList.size() - 1;
                    break;
                case "2":
                    _packageIndex = 0;
                    break;
            }
        }

        AlertDialog.Builder orderProductGiftDialogBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so the dialog closes only through the two buttons, each of which reports
        // to the listener.
        orderProductGiftDialogBuilder.setCancelable(false);
        orderProductGiftDialogBuilder.setOnCancelListener(null);
        orderProductGiftDialogBuilder.setTitle("商品信息");
        LayoutInflater li = LayoutInflater.from(_context);
        orderProductGiftDialogBuilder.setView(li.inflate(R.layout.dialog_order_product, null));
        orderProductGiftDialogBuilder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {

                // Paired with dismissDialog at the end, which runs only when no check fails, so a
                // failed check leaves the dialog open with tvError showing.
                AlertDialogHelper.preventDismissDialog(dialog);

                tvError.setVisibility(View.GONE);
                // An empty count field counts as 1, while a missing or empty gift field counts as
                // 0 (see getValue).
                double count = getValue(etCount);
                double countGift = getValue(etGiftCount);
                HashMap<String, String> package_HashMap = _packageList.get(_packageIndex);
                double price = getValue(etPrice);
                // The lowest accepted price starts from the package's stored Price, gets the
                // status discount, and then gets the AppSetPrice deduction.
                double productMinPrice = Double.parseDouble(package_HashMap.get("Price"));
                productMinPrice = getStatusPrice(productMinPrice, _transactionType);
                productMinPrice = getMinPrice(productMinPrice);

                // The checks run in order and stop at the first error. A zero total is reported
                // first; after that, stock is checked only for the two sale screens when their
                // negative-stock setting is "0". Because && binds tighter than ||, each screen
                // name is paired with its own setting.
                if ((count + countGift) == 0) {
                    tvError.setText("数量合计不能为零");
                    tvError.setVisibility(View.VISIBLE);
                } else if (_contextName.equals("SellActivity") && DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0") ||
                        _contextName.equals("SalesActivity") && DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSales", "1").equals("0")) {
                    // Stock is compared in base units: 2 packages of coefficient 12 plus 1 gift
                    // package give 36, which fails when only 30 are available.
                    double number = _coefficient * (count + countGift);
                    if (number > _availableCount) {
                        tvError.setText("操作数量大于库存数量");
                        tvError.setVisibility(View.VISIBLE);
                    }
                }
                // An error from the first two checks skips the remaining ones, so only one message
                // shows at a time.
                if (tvError.getVisibility() == View.VISIBLE) {

                } else if (MathHelper.mul(_coefficient, count) % 1 != 0) {
                    tvError.setText("数量错误,包装系数乘数量只能为正整数");
                    tvError.setVisibility(View.VISIBLE);
                } else if (MathHelper.mul(_coefficient, countGift) % 1 != 0) {
                    tvError.setText("搭赠错误,包装系数乘搭赠只能为正整数");
                    tvError.setVisibility(View.VISIBLE);
                } else if (price < productMinPrice) {
                    tvError.setText("单价错误,单价不能低于浮动价" + ConvertHelper.removeZeroValue(productMinPrice) + "元");
                    tvError.setVisibility(View.VISIBLE);
                }

                // The line is returned and the dialog closed only when no check has made tvError
                // visible.
                if (tvError.getVisibility() == View.GONE) {
                    onDialogClickListener.onOk(_productID,//0
                            _productName,//1
                            package_HashMap.get("MPacID"),//2
                            package_HashMap.get("Name"),//3
                            _statusIndex,//4
                            price,//5
                            count,//6
                            countGift,//7
                            _buyGiftManager.getValue().size() > 0 ? _buyGiftManager.getValue() : null);//8
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });
        orderProductGiftDialogBuilder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int id) {
                onDialogClickListener.onCancel();

                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        // The views are looked up after show(), because the dialog's layout is not installed until
        // the dialog is shown.
        alertDialog = orderProductGiftDialogBuilder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();


        tvTitle = (TextView) alertDialog.findViewById(R.id.tvTitle);
        tvStock = (TextView) alertDialog.findViewById(R.id.tvStock);
        tvUnit = (TextView) alertDialog.findViewById(R.id.tvUnit);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);

        tvProductStatus = (TextView) alertDialog.findViewById(R.id.tvProductStatus);
        tvProductUnit = (TextView) alertDialog.findViewById(R.id.tvProductUnit);
        tvProductStatus.setOnClickListener(myOnClickListener);
        tvProductUnit.setOnClickListener(myOnClickListener);

        etCount = (EditText) alertDialog.findViewById(R.id.etCount);
        eteCount = new EditTextExtend(etCount);
        etPrice = (EditText) alertDialog.findViewById(R.id.etPrice);
        etePrice = new EditTextExtend(etPrice);

        tvBuyGiftTitle = (TextView) alertDialog.findViewById(R.id.tvBuyGiftTitle);
        tvBuyGiftTitle.setOnClickListener(myOnClickListener);
        llBuyGift = (LinearLayout) alertDialog.findViewById(R.id.llBuyGift);
        tvBuyGift = (TextView) alertDialog.findViewById(R.id.tvBuyGift);

        setTextChangedListener(etCount);
        setTextChangedListener(etPrice);

        // The gift row is shown only when the caller passed a GiftCount. Otherwise etGiftCount and
        // tvGiftUnit stay null, and getValue returns 0 for the gift.
        if (giftCount > -1) {
            alertDialog.findViewById(R.id.llGiftCount).setVisibility(View.VISIBLE);
            tvGiftUnit = (TextView) alertDialog.findViewById(R.id.tvGiftUnit);
            etGiftCount = (EditText) alertDialog.findViewById(R.id.etGiftCount);
            setTextChangedListener(etGiftCount);
        }

        tvTitle.setText(_productName);
        // setPackage runs first with whatever status text the layout holds; setStatus then sets
        // the real status, the stock and the price settings, and calls setPackage again, which
        // sets the final default price.
        setPackage(_packageIndex);
        setStatus(_statusIndex);
        // A prefilled price overrides the price that setPackage and setRemberPrice computed.
        if (price > -1) {
            etPrice.setText(ConvertHelper.removeZeroValue(price));
        }
        if (count > -1) {
            etCount.setText(ConvertHelper.removeZeroValue(count));
            // The cursor is placed after the prefilled count so typing continues from its end.
            etCount.setSelection(etCount.getText().toString().length());
        }
        // A prefilled gift count of zero leaves the field empty rather than showing 0.
        if (giftCount > -1 && giftCount != 0) {
            etGiftCount.setText(ConvertHelper.removeZeroValue(giftCount));
        }

        // When the sale or return gift setting is not "1", the gift quantity is fixed at 0 and
        // made read-only.
        if (_transactionType == 0) {
            if (!DatabaseHelper.getInstance().getSettingValueToAgency("AppSellProductGift", "1").equals("1")) {
                if (etGiftCount != null) {
                    etGiftCount.setText("0");
                    ControlHelper.setEditTextReadOnly(etGiftCount);
                }
            }
        } else if (_transactionType == 1) {
            if (!DatabaseHelper.getInstance().getSettingValueToAgency("AppReturnProductGift", "1").equals("1")) {
                if (etGiftCount != null) {
                    etGiftCount.setText("0");
                    ControlHelper.setEditTextReadOnly(etGiftCount);
                }
            }
        }

        // On the two sale screens, a gift-only product cannot have a paid count, and a product not
        // for sale to this client gets both counts fixed at 0.
        if ("SellActivity".equals(activity) || "SalesActivity".equals(activity)) {
            if (ProductManager.isGiftProduct(_productID)) {
                if (etCount != null) {
                    etCount.setText("0");
                    if (eteCount != null) {
                        eteCount.readOnly();
                    }
                }
            }
            if (ProductManager.isProductNoSell(_productID, _clientID)) {
                etCount.setText("0");
                if (etGiftCount != null) {
                    etGiftCount.setText("0");
                    ControlHelper.setEditTextReadOnly(etGiftCount);
                }
                if (eteCount != null) {
                    eteCount.readOnly();
                }
            }
        }

        // Buy-gift rules are applied after the count field is filled, so the first calculation
        // uses the prefilled count.
        this.changeBuyGiftRule();
        SoftInputHelper.show(etCount, requestFocusHandler);
    }

    /**
     * Reloads the buy-gift rule for the current package, status and client and recomputes the
     * result; it does nothing when buy-gift is disabled for this dialog.
     */
    private void changeBuyGiftRule() {
        if (_buyGiftEnable) {
            HashMap<String, String> packageHashMap = _packageList.get(_packageIndex);
            _buyGiftManager.setBuyGiftRule(packageHashMap.get("MPacID"), _statusIndex, _clientID);
            calculationBuyGift();
        }
    }

    /**
     * Shared click handler for three views: the buy-gift title opens the rule text, the status
     * label opens a status picker, and the unit label opens a package picker.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvBuyGiftTitle:
                    LayoutInflater li = LayoutInflater.from(_context);
                    View view = li.inflate(R.layout.dialog_message, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("买赠信息");
                    builder.setView(view);
                    builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, ad);
                    ad.show();
                    ((TextView) ad.findViewById(R.id.tvMessage)).setText(_buyGiftManager.getRuleText());
                    break;
                case R.id.tvProductStatus:
                    AlertDialog.Builder chooseProductStatuDialogBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    chooseProductStatuDialogBuilder.setTitle("请选择商品状态");
                    chooseProductStatuDialogBuilder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // A new status changes the stock, the price settings and the price
                            // (setStatus calls setPackage), and it also changes which buy-gift
                            // rule applies.
                            setStatus(which);
                            changeBuyGiftRule();
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog chooseProductStatuDialog = chooseProductStatuDialogBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, chooseProductStatuDialog);
                    chooseProductStatuDialog.show();
                    break;
                case R.id.tvProductUnit:
                    AlertDialog.Builder chooseProductUnitDialogBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    chooseProductUnitDialogBuilder.setTitle("请选择商品单位");
                    // Each picker row shows the unit name with its coefficient and, when present,
                    // the specification in brackets; row positions match _packageList, so the
                    // tapped index passes straight to setPackage.
                    final String[] items = new String[_packageList.size()];
                    for (int i = 0; i < _packageList.size(); i++) {
                        String specWording = "";
                        String spec = _packageList.get(i).get("Specification");
                        if (spec != null && !spec.equals("")) {
                            specWording = "[规格:" + _packageList.get(i).get("Specification") + "]";
                        }

                        items[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")" + specWording;
                    }
                    chooseProductUnitDialogBuilder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPackage(which);
                            changeBuyGiftRule();
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog chooseProductUnitDialog = chooseProductUnitDialogBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, chooseProductUnitDialog);
                    chooseProductUnitDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the current count (1 when the field is empty) to the manager; the result row is shown
     * only when a rule exists for the current package and status.
     */
    private void calculationBuyGift() {
        if (_buyGiftEnable) {
            _buyGiftManager.calculationBuyGift(getValue(etCount));
            if (_buyGiftManager.hasBuyGiftRule()) {
                tvBuyGift.setText(_buyGiftManager.getText());
                llBuyGift.setVisibility(View.VISIBLE);
            } else {
                llBuyGift.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the AppSetPrice deduction to a price. With a price of 10, "5%" gives 10 × (1 − 0.05)
     * = 9.5 and "1.5元" gives 8.5. A result below zero becomes 0, and "0" or "0%" leaves the price
     * unchanged.
     */
    private double getMinPrice(double productMinPrice) {
        double price = productMinPrice;
        if (!_appSetPrice.equals("0") && !_appSetPrice.equals("0%")) {
            if (_appSetPrice.endsWith("%")) {
                price = MathHelper.mul(productMinPrice, MathHelper.sub(1, MathHelper.div(Double.parseDouble(_appSetPrice.replace("%", "")), 100)));
            } else {
                price = MathHelper.sub(productMinPrice, Double.parseDouble(_appSetPrice.replace("元", "")));
            }
            price = MathHelper.round(price, 4);
        }

        if (price < 0) {
            price = 0;
        }

        return price;
    }

    /**
     * Scales a price by the discount setting for the status label now shown, choosing the sale or
     * return setting by transaction type. A setting is in tenths, so "8" gives 0.8 and a price of
     * 10 becomes 8. The default "10" gives 1, and any factor outside 0 to below 1 leaves the price
     * unchanged.
     */
    private double getStatusPrice(double price, int _transactionType) {
        double percent = 1;
        if (_transactionType == 0) {
            switch (tvProductStatus.getText().toString()) {
                case "临期":
                    percent = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1Discount", "10")), 10);
                    break;
                case "破损":
                    percent = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2Discount", "10")), 10);
                    break;
            }
        } else if (_transactionType == 1) {
            switch (tvProductStatus.getText().toString()) {
                case "临期":
                    percent = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1ReturnDiscount", "10")), 10);
                    break;
                case "破损":
                    percent = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2ReturnDiscount", "10")), 10);
                    break;
            }
        }
        if (percent >= 0 && percent < 1) {
            price = MathHelper.round(MathHelper.mul(price, percent), 4);
        }
        return price;
    }

    /**
     * Reads a number from a field. A trailing dot is dropped, so "12." reads as 12; an empty count
     * field reads as 1, while any other empty field or a null view reads as 0. The input filter
     * keeps the text numeric.
     */
    private double getValue(TextView text) {
        String value = "0";
        if (text != null) {
            value = text.getText().toString().trim();

            if (value != null && value.length() != 0) {
                if (value.indexOf(".") == value.length() - 1) {
                    value = value.replace(".", "");
                }
            } else {
                if (text.getId() == R.id.etCount) {
                    value = "1";
                } else {
                    value = "0";
                }
            }
        }

        return Double.parseDouble(value);
    }

    /**
     * Wraps a value in single quotes for SQL with embedded quotes escaped; a null value becomes
     * the quoted text "null".
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Selects a package and resets the price. The base is Price for the status label "正品" and
     * Price1 (falling back to Price when empty) for any other label; the status discount is then
     * applied and the unit labels are updated. setRemberPrice may then replace the price with the
     * client's last price.
     */
    private void setPackage(int index) {
        _packageIndex = index;
        HashMap<String, String> packageHashMap = _packageList.get(index);
        _coefficient = Integer.parseInt(packageHashMap.get("Coefficient"));
        String packageName = packageHashMap.get("Name");
        tvProductUnit.setText(packageName + "(系数:" + _coefficient + ")");
        double price;
        double price0 = Double.parseDouble(packageHashMap.get("Price"));
        if (!tvProductStatus.getText().toString().equals("正品")) {
            String price1 = packageHashMap.get("Price1");
            if (price1 == null || price1.length() <= 0) {
                price1 = packageHashMap.get("Price");
            }
            price = Double.parseDouble(price1);
        } else {
            price = price0;
        }
        price = getStatusPrice(price, _transactionType);
        etPrice.setText(ConvertHelper.removeZeroValue(price));
        tvUnit.setText(packageName);

        if (tvGiftUnit != null) {
            tvGiftUnit.setText(packageName);
        }
        this.setRemberPrice(_transactionType);
    }

    /**
     * Prefills the client's most recent positive-quantity price for this package and status from
     * past sales or returns, depending on the transaction type. It runs only when the price
     * field's input type is not 0. Results are ordered by document date and then line SortID,
     * newest first, and only one row is used.
     */
    private void setRemberPrice(int _transactionType) {
        if (_transactionType == 0) {
            if (etPrice.getInputType() != 0) {
                HashMap<String, String> packageHashMap = _packageList.get(_packageIndex);
                List<HashMap<String, String>> SellSub = null;
                switch (_lastWholesalePriceType) {
                    case "1":
                        SellSub = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub " +
                                "INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where Sell.DCliID = " + quote(_clientID) + " " +
                                "and SellSub.MPacID = " + quote(packageHashMap.get("MPacID")) + " " +
                                "and SellSub.ProductStatus = " + _statusIndex + " " +
                                "and SellSub.Quantity > 0 " +
                                "order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
                        break;
                    case "2":
                        SellSub = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub " +
                                "INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where Sell.DCliID = " + quote(_clientID) + " " +
                                "and SellSub.MPacID = " + quote(packageHashMap.get("MPacID")) + " " +
                                "and SellSub.ProductStatus = " + _statusIndex + " " +
                                "and SellSub.Quantity > 0 and Sell.ED > " + quote(packageHashMap.get("PriceChangeDate")) + " " +
                                "order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
                        break;
                }
                if (SellSub != null && SellSub.size() == 1) {
                    etPrice.setText(ConvertHelper.removeZeroValue(SellSub.get(0).get("UnitPrice")));
                }
            }
        } else if (_transactionType == 1) {
            if (etPrice.getInputType() != 0) {
                HashMap<String, String> packageHashMap = _packageList.get(_packageIndex);
                List<HashMap<String, String>> ReturnSub = null;
                switch (_lastWholesalePriceType) {
                    case "1":
                        ReturnSub = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub " +
                                "INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID where Return.DCliID = " + quote(_clientID) + " " +
                                "and ReturnSub.MPacID = " + quote(packageHashMap.get("MPacID")) + " " +
                                "and ReturnSub.ProductStatus = " + _statusIndex + " " +
                                "and ReturnSub.Quantity > 0 " +
                                "order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
                        break;
                    case "2":
                        ReturnSub = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub " +
                                "INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID where Return.DCliID = " + quote(_clientID) + " " +
                                "and ReturnSub.MPacID = " + quote(packageHashMap.get("MPacID")) + " " +
                                "and ReturnSub.ProductStatus = " + _statusIndex + " " +
                                "and ReturnSub.Quantity > 0 and Return.ED > " + quote(packageHashMap.get("PriceChangeDate")) + " " +
                                "order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
                        break;
                }
                if (ReturnSub != null && ReturnSub.size() == 1) {
                    etPrice.setText(ConvertHelper.removeZeroValue(ReturnSub.get(0).get("UnitPrice")));
                }
            }
        }
    }

    /**
     * Selects a status and reloads everything that depends on it: available stock, the
     * price-deduction setting (for a non-zero status the "1" setting is read, with the base
     * setting as its default), and the price field's read-only state. It ends with setPackage so
     * the price reflects the new status.
     */
    private void setStatus(int index) {
        _statusIndex = index;

        tvProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
        HashMap<String, String> ProductQuantityHashMap = ProductManager.getQuantity(_productID, index, _warehouseID);
        _availableCount = Integer.parseInt(ProductQuantityHashMap.get("AvailableQuantity"));
        tvStock.setText(ProductQuantityHashMap.get("AvailableQuantityStr"));

        if (_transactionType == 0) {
            _appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetPrice", "0");
            if (_statusIndex != 0) {
                _appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetPrice1", _appSetPrice);
            }
        } else if (_transactionType == 1) {
            _appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetReturnPrice", "0");
            if (_statusIndex != 0) {
                _appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetReturnPrice1", _appSetPrice);
            }
        }
        // The price field is read-only when no deduction is allowed. This has to happen before
        // setPackage, because setRemberPrice checks the field's input type.
        etePrice.readOnly(_appSetPrice.equals("0") || _appSetPrice.equals("0%"));
        setPackage(_packageIndex);
    }

    /**
     * Filters edits to a field by restoring the previous text whenever the new text is not a valid
     * number; a count change also recomputes the buy-gift result.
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
                String value = s.toString();
                // Counts accept up to 7 integer digits and 2 decimals, and prices up to 4
                // decimals: "12.34" is kept as a count, while "12.345" is reverted to its previous
                // text.
                String pattern = "\\d{1,7}(\\.\\d{0,2})?";
                if (editText.getId() == R.id.etPrice) {
                    pattern = "\\d{1,7}(\\.\\d{0,4})?";
                }
                if (value != null && value.length() > 0 && !value.matches(pattern)) {
                    // Setting the old text triggers this watcher again. That text already matched
                    // the pattern, so the second pass just falls through, and the cursor is then
                    // moved to the end.
                    editText.setText(before);
                    editText.setSelection(editText.getText().toString().length());
                    return;
                }

                if (editText.getId() == R.id.etCount) {
                    calculationBuyGift();
                }
            }
        });
    }
}
