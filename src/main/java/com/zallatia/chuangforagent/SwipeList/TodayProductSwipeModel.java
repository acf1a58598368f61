/*
 * Builds, for one product, rich-text summaries of today's quantities across ten kinds of stock
 * records, for display in a swipe list row. The constructor creates a ProductManager whose package
 * list drives everything. Either setTitle overload turns that list into an MPacID filter, runs one
 * grouped SQL query per record kind through DatabaseHelper, and passes each result to
 * setTitleValue. That method converts package quantities to base units and totals them per
 * ProductStatus, and the eight-int setTitle renders the totals as colored HTML. The ten getters
 * only return stored results, so a setTitle overload must run before they return anything but
 * null.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;
import android.text.TextUtils;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.ProductManager;

import java.util.HashMap;
import java.util.List;

/**
 * 滑动控件数据源
 */

public class TodayProductSwipeModel extends BaseSwipeModel {

    private String _productID;
    private String _productName;
    /**
     * Supplies the package list (MPacID and Coefficient per entry), which is used both for the SQL
     * IN filter and for unit conversion, and formats quantities for display.
     */
    private ProductManager _productManager;
    /**
     * Each of these ten fields holds one rendered summary. It is null until a setTitle overload
     * fills it, and an empty string when its query yields no nonzero totals.
     */
    private CharSequence _xsch = null;
    private CharSequence _xsdh = null;
    private CharSequence _xsth = null;
    private CharSequence _dhps = null;
    private CharSequence _xshc = null;
    private CharSequence _xshr = null;
    private CharSequence _cgdh = null;
    private CharSequence _cgth = null;
    private CharSequence _khfy = null;
    private CharSequence _dghps = null;

    /**
     * Passes null as the second base argument and keeps its own copy of productID for the
     * ProductManager built below.
     */
    public TodayProductSwipeModel(String productID, String productName) {
        super(productID, null);
        _productID = productID;
        _productName = productName;
        // Built once per model, so the package list is fixed when the model is constructed.
        _productManager = new ProductManager(_productID, 0);
    }

    /**
     * Refreshes all ten summaries in one call by issuing ten queries; setTitle(int) refreshes only
     * the group tied to one record type.
     */
    public void setTitle()
    {
        // Each MPacID is wrapped in single quotes so the IDs can be joined into an SQL IN list;
        // for example, packages 11 and 12 give MPacID in ('11','12').
        String[] packageIDs = new String[_productManager.getPackages().size()];
        for (int i = 0; i < _productManager.getPackages().size(); i++) {
            packageIDs[i] = "'" + _productManager.getPackages().get(i).get("MPacID") + "'";
        }
        String packageCondition = "MPacID in (" + TextUtils.join(",", packageIDs) + ")";
        // Keeps rows whose ED is on or after today's date string and before tomorrow's, so only
        // records dated today count. The comparison is textual, so ED must use the same format as
        // DateTimeHelper.getDateString.
        String createDateCondition = "ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1)) + "'";

        // Sell rows are split by Code prefix, 'XSCH%' here and 'DHPS%' for _dhps, so the two
        // fields never count the same sell record.
        _xsch = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code like 'XSCH%' group by ProductStatus,MPacID;"));

        _xsth = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from ReturnSub INNER JOIN Return ON ReturnSub.WReOID = Return.WReOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));

        // Sales rows match only when Code ends with '-' followed by the order suffix from
        // MyApplication.
        _xsdh = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SalesSub INNER JOIN Sales ON SalesSub.WSaOID = Sales.WSaOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'" + " group by ProductStatus,MPacID;"));

        _dhps = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code like 'DHPS%' group by ProductStatus,MPacID;"));

        // Exchange rows are read twice: grouped by InProductStatus here and by OutProductStatus
        // for _xshc. Each is aliased to ProductStatus, and GiftQuantity is a constant 0, so the
        // rows have the same shape setTitleValue expects.
        _xshr = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,InProductStatus as ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by InProductStatus,MPacID;"));

        _xshc = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,OutProductStatus as ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by OutProductStatus,MPacID;"));

        _cgdh = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from PurDeliverySub INNER JOIN PurDelivery ON PurDeliverySub.PDeOID = PurDelivery.PDeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));

        _cgth = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from PurReturnSub INNER JOIN PurReturn ON PurReturnSub.PReOID = PurReturn.PReOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));

        // Filters on Quantity only and reports GiftQuantity as 0, matching the column set of the
        // other queries.
        _khfy = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from PaymentSub INNER JOIN Payment ON PaymentSub.RPaOID = Payment.RPaOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));

        // Uses table aliases a and b, filters on Quantity only and reports GiftQuantity as 0.
        _dghps = setTitleValue(DatabaseHelper.getInstance().getListToUser("select a.MpacID,a.ProductStatus,Sum(a.Quantity) as Quantity,0 as GiftQuantity from TradeFairDeliverySub a INNER JOIN TradeFairDelivery b ON a.trFDID = b.trFDID where (Quantity <> 0) and IsDel ='0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
    }

    /**
     * Refreshes only the fields tied to one record type code. Code 0 updates three sell and sales
     * fields, and 1, 2, 4, 5, 6 and 7 each update their own fields. Any other code leaves every
     * field as it was. The package and date filters are rebuilt exactly as in setTitle().
     */
    public void setTitle(int recodeTypeCode) {
        String[] packageIDs = new String[_productManager.getPackages().size()];
        for (int i = 0; i < _productManager.getPackages().size(); i++) {
            packageIDs[i] = "'" + _productManager.getPackages().get(i).get("MPacID") + "'";
        }
        String packageCondition = "MPacID in (" + TextUtils.join(",", packageIDs) + ")";
        String createDateCondition = "ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1)) + "'";

        switch (recodeTypeCode) {
            //销售出库
            case 0:
                _xsch = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code like 'XSCH%' group by ProductStatus,MPacID;"));

                _xsdh = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SalesSub INNER JOIN Sales ON SalesSub.WSaOID = Sales.WSaOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'" + " group by ProductStatus,MPacID;"));

                _dhps = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " and Code like 'DHPS%' group by ProductStatus,MPacID;"));
                break;
            //退货入库
            case 1:
                _xsth = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from ReturnSub INNER JOIN Return ON ReturnSub.WReOID = Return.WReOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
                break;
            //换货
            case 2:
                _xshc = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,OutProductStatus as ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by OutProductStatus,MPacID;"));

                _xshr = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,InProductStatus as ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by InProductStatus,MPacID;"));
                break;
            //采购入库
            case 4:
                _cgdh = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from PurDeliverySub INNER JOIN PurDelivery ON PurDeliverySub.PDeOID = PurDelivery.PDeOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
                break;
            //采购退货
            case 5:
                _cgth = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity from PurReturnSub INNER JOIN PurReturn ON PurReturnSub.PReOID = PurReturn.PReOID where (Quantity <> 0 or GiftQuantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
                break;
            //客户付款
            case 6:
                _khfy = setTitleValue(DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,Sum(Quantity) as Quantity,0 as GiftQuantity from PaymentSub INNER JOIN Payment ON PaymentSub.RPaOID = Payment.RPaOID where (Quantity <> 0) and IsDel = '0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
                break;
            //订货会配送
            case 7:
                _dghps = setTitleValue(DatabaseHelper.getInstance().getListToUser("select a.MpacID,a.ProductStatus,Sum(a.Quantity) as Quantity,0 as GiftQuantity from TradeFairDeliverySub a INNER JOIN TradeFairDelivery b ON a.trFDID = b.trFDID where (Quantity <> 0) and IsDel ='0' and " + createDateCondition + " and " + packageCondition + " group by ProductStatus,MPacID;"));
                break;
        }
    }

    /**
     * Totals one query result into eight counters, a regular and a gift quantity for each of four
     * ProductStatus values, and hands them to the eight-int setTitle for rendering. An empty list
     * gives all zeros and therefore an empty string.
     */
    private CharSequence  setTitleValue(List<HashMap<String, String>> list)
    {
        int normalCount = 0;
        int tempCount = 0;
        int overdueCount = 0;
        int brokenCount = 0;
        int normalGiftCount = 0;
        int tempGiftCount = 0;
        int overdueGiftCount = 0;
        int brokenGiftCount = 0;

        for (HashMap<String, String> map : list) {
            //按包装系数换算数量
            int productID = 0;
            int giftQuantity = 0;
            // Converts by the matching package's Coefficient: a Coefficient of 12 with Quantity
            // 2.5 gives 30, and with GiftQuantity 1 gives 12. intValue truncates toward zero. A
            // row whose MPacID matches no package contributes 0 to both totals.
            for (int i = 0; i < _productManager.getPackages().size(); i++) {
                if (_productManager.getPackages().get(i).get("MPacID").equals(map.get("MPacID"))) {
                    productID = new Double(MathHelper.mul(Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient")), Double.parseDouble(map.get("Quantity")))).intValue();
                    giftQuantity = new Double(MathHelper.mul(Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient")), Double.parseDouble(map.get("GiftQuantity")))).intValue();
                    break;
                }
            }
            // ProductStatus "0" to "3" selects the bucket; any other value is left out of the
            // totals.
            switch (map.get("ProductStatus")) {
                case "0":
                    normalGiftCount += giftQuantity;
                    normalCount += productID;
                    break;
                case "1":
                    tempCount += productID;
                    tempGiftCount += giftQuantity;
                    break;
                case "2":
                    overdueCount += productID;
                    overdueGiftCount += giftQuantity;
                    break;
                case "3":
                    brokenCount += productID;
                    brokenGiftCount += giftQuantity;
                    break;
                default:
                    break;
            }
        }

        return setTitle(normalCount, tempCount, overdueCount, brokenCount, normalGiftCount, tempGiftCount, overdueGiftCount, brokenGiftCount);
    }

    /**
     * Returns the product name passed to the constructor, not one of the computed summaries.
     */
    public String getTitle() {
        return _productName;
    }

    /**
     * Renders up to four segments in a fixed order: status 0, 1, 2, then 3. Each segment is a
     * colored tag, followed by the regular quantity if nonzero, followed by a blue 赠 marker with
     * the gift quantity if nonzero. For example, a normal count of 30 with a normal gift count of
     * 12, and all else zero, gives [正], then getQuantityStr(30), then 赠 and getQuantityStr(12).
     */
    private CharSequence setTitle(int normalCount, int tempCount, int overdueCount, int brokenCount, int normalGiftCount, int tempGiftCount, int OverdueGiftCount, int brokenGiftCount) {
        String result = "";
        // When every counter is zero, the method returns the empty string without calling
        // Html.fromHtml.
        if (normalCount != 0 || tempCount != 0 || overdueCount != 0 || brokenCount != 0 || normalGiftCount != 0 || tempGiftCount != 0 || OverdueGiftCount != 0 || brokenGiftCount != 0) {
            //正品
            if (normalCount != 0 || normalGiftCount != 0) {
                // Every segment begins with a space as separator; the space before the first
                // segment is removed before rendering.
                result += " " + ConvertHelper.getColorString("[正]", "#00FF00");
                if (normalCount != 0) {
                    result += _productManager.getQuantityStr(normalCount);
                }
                if (normalGiftCount != 0) {
                    result += ConvertHelper.getColorString("赠", "blue") + _productManager.getQuantityStr(normalGiftCount);
                }
            }
            //临期
            if (tempCount != 0 || tempGiftCount != 0) {
                result += " " + ConvertHelper.getColorString("[临]", "#FF4500");
                if (tempCount != 0) {
                    result += _productManager.getQuantityStr(tempCount);
                }
                if (tempGiftCount != 0) {
                    result += ConvertHelper.getColorString("赠", "blue") + _productManager.getQuantityStr(tempGiftCount);
                }
            }
            //过期
            if (overdueCount != 0 || OverdueGiftCount != 0) {
                result += " " + ConvertHelper.getColorString("[过]", "red");

                if (overdueCount != 0) {
                    result += _productManager.getQuantityStr(overdueCount);
                }
                if (OverdueGiftCount != 0) {
                    result += ConvertHelper.getColorString("赠", "blue") + _productManager.getQuantityStr(OverdueGiftCount);
                }
            }
            //残次品
            if (brokenCount != 0 || brokenGiftCount != 0) {
                result += " " + ConvertHelper.getColorString("[破]", "#808080");
                if (brokenCount != 0) {
                    result += _productManager.getQuantityStr(brokenCount);
                }
                if (brokenGiftCount != 0) {
                    result += ConvertHelper.getColorString("赠", "blue") + _productManager.getQuantityStr(brokenGiftCount);
                }
            }
            // substring(1) drops the leading space of the first segment, and Html.fromHtml turns
            // the color markup from ConvertHelper.getColorString into styled text.
            if (result.length() > 0)
                return Html.fromHtml(result.substring(1));
            else
                return "";
        }
        return result;
    }

    /**
     * Each getter returns the value from the latest setTitle run that touched its field, or null
     * if none has.
     */
    public CharSequence getXSCH() {
        return _xsch;
    }

    public CharSequence getXSDH() {
        return _xsdh;
    }

    public CharSequence getXSTH() {
        return _xsth;
    }

    public CharSequence getDHPS() {
        return _dhps;
    }

    public CharSequence getXSHC() {
        return _xshc;
    }

    public CharSequence getXSHR() {
        return _xshr;
    }

    public CharSequence getCGDH() {
        return _cgdh;
    }

    public CharSequence getCGTH() {
        return _cgth;
    }

    public CharSequence getKHFY() {
        return _khfy;
    }

    public CharSequence getDGHPS() {
        return _dghps;
    }

}
