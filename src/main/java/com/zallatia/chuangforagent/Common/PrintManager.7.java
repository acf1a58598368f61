package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds one visit's summary receipt as an ordered list of byte chunks, then hands the whole list
 * to print in one call. PRINTER_LINE_BYTE_SIZE is instance state that is reset from the
 * paper-width setting at the start of every printing call.
 */
public class PrintManager {

    /**
     * A single line-feed byte (10), shared by every line break below. The array is public and
     * mutable, so changing its contents would change every break on every receipt.
     */
    public final static byte[] NEW_LINE = {10};

    //设置打印一行字符个数
    private int PRINTER_LINE_BYTE_SIZE = 32;

    /**
     * When printCount is zero or negative, onSuccess is called directly without printing. When
     * building the receipt throws, this class calls neither callback; it only logs the stack
     * trace.
     */
    public interface OnPrintListener {
        void onError();

        void onSuccess();
    }

    /**
     * Synchronized because the line width is a field rewritten at the start of each call. Two
     * overlapping calls on one instance could otherwise pad with each other's width. Sections
     * always print in this order: sell (XSCH), return, exchange, checkout, prepay, sales, delivery
     * (DHPS), customer payment, then the footer. Each section lists rows for WVisID, newest ED
     * first.
     */
    public synchronized void printTotleDetailed(int printCount, Activity printActivity, String agencyName,
                                                String cusstomerName, String WVisID, OnPrintListener onPrintListener) {
        // printCount of zero or less is treated as "nothing to print" and reported as success.
        if (printCount > 0) {
            //设置打印字符个数
            setPrinterLineByteSize();
            //设置是否自动转换单位
            boolean isPrintUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            //设置打印时是否打印行号
            boolean isPrintRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            // Counts rows across all XSCH orders together and is not reset per order. Every
            // numbered section keeps its own counter, so numbering restarts at 1 in each section.
            int serialNumber = 0;

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printDataList = new ArrayList<>();

                // Left alignment is sent first, so horizontal placement on every line comes only
                // from the padding added below.
                printDataList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                // The agency name is padded to the full line width, followed by a blank line.
                printDataList.add(padBoth(agencyName, PRINTER_LINE_BYTE_SIZE));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                // Only Sell rows whose Code starts with XSCH and whose IsDel is '0'. DHPS rows
                // from the same table print later in their own section.
                List<HashMap<String, String>> sellList = DatabaseHelper.getInstance().getListToUser("select * from Sell where WVisID = '" + WVisID + "' and Code like 'XSCH%' and IsDel = '0' order by ED desc;");
                // Running total for the footer. Amounts are added for sell, return (already
                // negated), checkout, prepay, sales and delivery, and subtracted for customer
                // payments. Exchanges add nothing.
                double payAmount = 0;
                for (HashMap<String, String> sellMap : sellList) {
                    printDataList.add(stringConvertBytes("单号:" + sellMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    // Header of four columns, each getQuarter() wide. Item rows put the quantity
                    // in a getHalf() field padded on the left, so it ends under 数量. Price and
                    // amount fill the last two quarters.
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> sellSubList = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + sellMap.get("WSeOID") + "' order by SortID;");
                    for (HashMap<String, String> sellSubMap : sellSubList) {
                        String packageID = sellSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        // Takes the first joined row without a size check. A package with no
                        // matching Product or Unit gives an empty list, and get(0) throws. The
                        // catch below then drops the whole receipt.
                        HashMap<String, String> productHashMap = (HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        // A null or non-numeric column makes parseDouble or parseInt throw, which
                        // also abandons the whole receipt.
                        double giftQuantity = Double.parseDouble(sellSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(sellSubMap.get("ProductStatus")),
                                Double.parseDouble(sellSubMap.get("UnitPrice")),
                                Double.parseDouble(sellSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            // The counter is incremented inside the ternary, so it only advances
                            // when row numbers are printed. Only the first character of the status
                            // name is shown; an empty status name makes substring throw.
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++serialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            // In auto-convert mode, quantities are formatted by
                            // ProductManager.getQuantityStr. The unit then appears after the price
                            // ("price/unit") rather than in the name line.
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            // The gift quantity is appended after 赠 only when it is above zero;
                            // zero or a negative gift prints the count alone.
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            // Without conversion, the unit goes into the name line as
                            // "(unit/status initial)", and price and amount print as bare numbers.
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++serialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    // PayType is parsed per order and used as a direct index into PAY_TYPE_ARRARY.
                    int payType = Integer.parseInt(sellMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(sellMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(sellMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(sellMap.get("PreferentialAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    // Unpaid = receivable − paid − discount. For example, 100 receivable, 80 paid
                    // and 5 off prints 未收:15.
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    // PayType 255 maps to the last entry of PAY_TYPE_ARRARY; any other value
                    // indexes directly. A value outside the array throws and abandons the receipt.
                    // The same mapping is repeated in every money section.
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售出货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    // Only the collected amount counts toward the footer total, not the
                    // receivable.
                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Returns have no Code prefix filter; every non-deleted return of the visit is
                // listed.
                List<HashMap<String, String>> returnList = DatabaseHelper.getInstance().getListToUser("select * from Return where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                // Return rows restart numbering at 1, independent of the sell section.
                int returnSerialNumber = 0;
                for (HashMap<String, String> returnMap : returnList) {
                    printDataList.add(stringConvertBytes("单号:" + returnMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> returnSubList = DatabaseHelper.getInstance().getListToUser("select * from ReturnSub where WReOID = '" + returnMap.get("WReOID") + "' order by SortID;");
                    for (HashMap<String, String> returnSubMap : returnSubList) {
                        String packageID = returnSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = (HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(returnSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(returnSubMap.get("ProductStatus")),
                                Double.parseDouble(returnSubMap.get("UnitPrice")),
                                Double.parseDouble(returnSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++returnSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++returnSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(returnMap.get("PayType"));
                    // Return figures are negated so that they print as negative and reduce the
                    // footer total. For example, PayAmount 30 becomes −30. With ShouldAmount 50
                    // and no discount, unpaid is −50 − (−30) − 0 = −20.
                    double shouldAmount = Double.parseDouble(returnMap.get("ShouldAmount")) * -1;
                    double amount = Double.parseDouble(returnMap.get("PayAmount")) * -1;
                    double preferentialAmount = Double.parseDouble(returnMap.get("PreferentialAmount")) * -1;

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售退货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    // amount is already negative here, so this lowers the total.
                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Exchanges carry no money. The last two header columns show the product status
                // given out (换出) and taken back (换入) instead of price and amount.
                List<HashMap<String, String>> exchangeList = DatabaseHelper.getInstance().getListToUser("select * from Exchange where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                int exchangeSerialNumber = 0;
                for (HashMap<String, String> exchangeMap : exchangeList) {
                    printDataList.add(stringConvertBytes("单号:" + exchangeMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("换出", getQuarter()));
                    printDataList.add(padLeft("换入", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> exchangeSubList = DatabaseHelper.getInstance().getListToUser("select * from ExchangeSub where WExOID = '" + exchangeMap.get("WExOID") + "' order by SortID;");
                    for (HashMap<String, String> exchangeSubMap : exchangeSubList) {
                        String packageID = exchangeSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = (HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        ExchangeSwipeModel exchangeSwipeModel = new ExchangeSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID,
                                productHashMap.get("UnitName"),
                                Integer.parseInt(exchangeSubMap.get("OutProductStatus")),
                                Integer.parseInt(exchangeSubMap.get("InProductStatus")),
                                Double.parseDouble(exchangeSubMap.get("Quantity"))
                        );
                        if (isPrintUnitAutoConvert) {
                            // The exchange name line never shows a status initial, because the out
                            // and in statuses have their own columns.
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++exchangeSerialNumber + "." : "") + exchangeSwipeModel.getProductName()));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(exchangeSwipeModel.getPackageID(), 1);
                            printDataList.add(padLeft(productManager.getQuantityStr(exchangeSwipeModel.getCount()), getHalf()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getOutProductStatusName()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getInProductStatusName()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++exchangeSerialNumber + "." : "") + exchangeSwipeModel.getProductName() + "(" + exchangeSwipeModel.getUnitName() + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getCount()), getHalf()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getOutProductStatusName()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getInProductStatusName()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    // No paired field on this line, so the type label is padded across the full
                    // line width.
                    printDataList.add(padLeft("类型:销售换货", PRINTER_LINE_BYTE_SIZE));
                    printDataList.add(PrintManager.NEW_LINE);

                    printDataList.add(getSeparateLine());
                }

                // Checkouts have no item rows; each one prints only its money lines.
                List<HashMap<String, String>> checkoutList = DatabaseHelper.getInstance().getListToUser("select * from Checkout where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                for (HashMap<String, String> checkoutMap : checkoutList) {
                    int payType = Integer.parseInt(checkoutMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(checkoutMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(checkoutMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(checkoutMap.get("PreferentialAmount"));

                    printDataList.add(stringConvertBytes("单号:" + checkoutMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    // ShouldAmount is shown as the debt and marked reference-only (仅参考); no unpaid
                    // figure is computed for checkouts.
                    printDataList.add(stringConvertBytes("欠款:" + ConvertHelper.removeZeroValue(shouldAmount) + "(仅参考)"));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售收款", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> prepayList = DatabaseHelper.getInstance().getListToUser("select * from Prepay where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                for (HashMap<String, String> prepayMap : prepayList) {
                    int payType = Integer.parseInt(prepayMap.get("PayType"));
                    // For prepayments, PrepayAmount is printed as the balance (余额), and
                    // PreferentialAmount is labelled 赠送 rather than 优惠.
                    double prepayAmount = Double.parseDouble(prepayMap.get("PrepayAmount"));
                    double amount = Double.parseDouble(prepayMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(prepayMap.get("PreferentialAmount"));

                    printDataList.add(stringConvertBytes("单号:" + prepayMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(stringConvertBytes("余额:" + ConvertHelper.removeZeroValue(prepayAmount) + "(仅参考)"));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("赠送:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售预收", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Sales orders use their own tables (Sales/SalesSub, key WSaOID) but the same row
                // and money layout as sell orders.
                List<HashMap<String, String>> salesList = DatabaseHelper.getInstance().getListToUser("select * from Sales where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                int salesSerialNumber = 0;
                for (HashMap<String, String> salesMap : salesList) {
                    printDataList.add(stringConvertBytes("单号:" + salesMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> salesSubList = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + salesMap.get("WSaOID") + "' order by SortID;");
                    for (HashMap<String, String> salesSubMap : salesSubList) {
                        String packageID = salesSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = (HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(salesSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(salesSubMap.get("ProductStatus")),
                                Double.parseDouble(salesSubMap.get("UnitPrice")),
                                Double.parseDouble(salesSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++salesSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++salesSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(salesMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(salesMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(salesMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(salesMap.get("PreferentialAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售订货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Same Sell/SellSub tables as the first section, limited to codes starting with
                // DHPS. Each row is printed only once, because the two prefixes cannot both match.
                List<HashMap<String, String>> dhpsList = DatabaseHelper.getInstance().getListToUser("select * from Sell where WVisID = '" + WVisID + "' and Code like 'DHPS%' and IsDel = '0' order by ED desc;");
                int dhpsSerialNumber = 0;
                for (HashMap<String, String> dhpsMap : dhpsList) {
                    printDataList.add(stringConvertBytes("单号:" + dhpsMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> dhpsSubList = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + dhpsMap.get("WSeOID") + "' order by SortID;");
                    for (HashMap<String, String> dhpsSubMap : dhpsSubList) {
                        String packageID = dhpsSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = (HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(dhpsSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(dhpsSubMap.get("ProductStatus")),
                                Double.parseDouble(dhpsSubMap.get("UnitPrice")),
                                Double.parseDouble(dhpsSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++dhpsSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++dhpsSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(dhpsMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(dhpsMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(dhpsMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(dhpsMap.get("PreferentialAmount"));
                    // FrontAmount is shown as 已收, an amount received earlier. It is not subtracted
                    // in the unpaid figure and is not added to the footer total.
                    double hasReceivedAmount = Double.parseDouble(dhpsMap.get("FrontAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    // Unpaid uses the same formula as the other orders: ShouldAmount − PayAmount −
                    // PreferentialAmount.
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("已收:" + ConvertHelper.removeZeroValue(hasReceivedAmount), getHalf()));
                    printDataList.add(padLeft("已优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    // The collected amount gets a line of its own, because both half-width slots
                    // above are already used.
                    printDataList.add(stringConvertBytes("实收:" + ConvertHelper.removeZeroValue(amount)));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:订货配送", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Only payments with a non-null DCliID are listed. Their amounts are customer
                // costs and are subtracted from the footer total. For example, 100 collected on
                // sales and a 20 payment prints 实收合计:80.
                List<HashMap<String, String>> paymentList = DatabaseHelper.getInstance().getListToUser("select * from Payment where WVisID = '" + WVisID + "' and DCliID is not null order by ED desc;");
                for (HashMap<String, String> paymentMap : paymentList) {
                    String DPaTID = paymentMap.get("DPaTID");
                    double amount = Double.parseDouble(paymentMap.get("Amount"));
                    String paymentTypeSql = "select Name from PaymentType where DPaTID = '" + DPaTID + "';";
                    // The payment type name is looked up per row. An unknown DPaTID gives an empty
                    // list, and get(0) throws, abandoning the receipt.
                    String paymentTypeName = ((HashMap<String, String>) DatabaseHelper.getInstance().getListToAgency(paymentTypeSql).get(0)).get("Name");
                    printDataList.add(stringConvertBytes("单号:" + paymentMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(stringConvertBytes(paymentTypeName + ":" + ConvertHelper.removeZeroValue(amount)));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padLeft("类型:客户费用", PRINTER_LINE_BYTE_SIZE));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount -= amount;
                    printDataList.add(getSeparateLine());
                }

                printDataList.add(PrintManager.NEW_LINE);

                printDataList.add(stringConvertBytes("客户:" + cusstomerName));
                printDataList.add(PrintManager.NEW_LINE);
                // Net of every section above: returns and customer payments have already been
                // taken out of this figure.
                printDataList.add(stringConvertBytes("实收合计:" + ConvertHelper.removeZeroValue(payAmount)));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printDataList.add(PrintManager.NEW_LINE);
                // The setting is matched by substring, so a value containing both "0" and "1"
                // prints both phone lines. The default "[0]" prints only the complaint line.
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    printDataList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printDataList.add(PrintManager.NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    printDataList.add(stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    printDataList.add(PrintManager.NEW_LINE);
                }
                printDataList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);

                // The chunks are passed in the order they were added, together with printCount and
                // the listener. Any callback after this point comes from print.
                print(printCount, printActivity, application.getPrintAddress(), onPrintListener, printDataList.toArray(new byte[printDataList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //设置打印时纸张宽度
    private void setPrinterLineByteSize() {
        // "0" selects 32 and "1" selects 48. Any other stored value leaves the field unchanged
        // from the previous call (32 initially).
        String printerPaperWidth = DatabaseHelper.getInstance().getSettingValueToDefault("PrinterPaperWidth", "0");
        if (printerPaperWidth.equals("0")) {
            PRINTER_LINE_BYTE_SIZE = 32;
        }
        if (printerPaperWidth.equals("1")) {
            PRINTER_LINE_BYTE_SIZE = 48;
        }
    }

}
