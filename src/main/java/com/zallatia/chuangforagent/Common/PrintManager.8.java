package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 打印机封装类
 */
public class PrintManager {

    /**
     * Line feed: an ESC/POS printer prints the buffered line and advances by one line.
     */
    public static final byte[] NEW_LINE = {0x0A};
    //打印宽度
    private int PRINTER_LINE_BYTE_SIZE = 32;

    /**
     * This is passed on to print. onSuccess is also called directly when printCount is zero or
     * less.
     */
    public interface OnPrintListener {
        void onError();

        void onSuccess();
    }

    /**
* 打印交易信息
* @param printCount 打印联数
* @param activity 当前Activity
* @param printTitle 交易标题
* @param clientId 客户ID
* @param sellOrderId 出货单ID
* @param exchangeOrderId 换货单ID
* @param returnOrderId 退货单ID
* @param onPrintListener 打印监听器
*/
    public synchronized void printTransaction(int printCount, Activity activity, final String printTitle, final String clientId, String sellOrderId, String exchangeOrderId, String returnOrderId, OnPrintListener onPrintListener) {

        // The method is synchronized and PRINTER_LINE_BYTE_SIZE is an instance field read
        // throughout the layout, so one job's width cannot change while another receipt is being
        // built. A count of zero or less prints nothing and reports onSuccess at once.
        if (printCount > 0) {
            // This runs before any layout. Every width below is derived from
            // PRINTER_LINE_BYTE_SIZE, which starts at 32.
            setPrinterLineByteSize();

            //自动换算出货单位
            final boolean AUTO_CONVERT_UNIT = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            //打印生产日期和保质期
            final boolean PRINT_PRODUCTION_INFO = DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0").equals("1");
            //打印序号
            final boolean PRINT_ROW_NUMBER = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            //打印一维码
            final boolean PRINT_BARCODE = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
            //打印商品状态
            final boolean PRINT_SELL_STATUS_ALWAYS = DatabaseHelper.getInstance().getSettingValueToDefault("SellStatus1Print", "1").equals("1");
            //是否打印规格
            final boolean VISIBLE_SPECIFICATION = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleSpecification", "0").equals("1");

            // Any exception abandons the whole receipt, for example a missing client or package,
            // or a number that cannot be parsed. The exception is only logged, and the listener
            // receives neither callback.
            try {

                boolean isPrintBarcode;
                boolean isPrintCode;

                List<HashMap<String, String>> clientListResult = DatabaseHelper.getInstance().getListToUser("select Name,IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId + "'");
                // The client must exist. An empty result throws here, and nothing is printed.
                HashMap<String, String> clientItem = clientListResult.get(0);
                String clientName = clientItem.get("Name");
                // Only the value "1" turns a flag on. Null or any other value leaves it off.
                isPrintBarcode = clientItem.get("IsPrintBarcode") != null && clientItem.get("IsPrintBarcode").equals("1");
                isPrintCode = clientItem.get("IsPrintCode") != null && clientItem.get("IsPrintCode").equals("1");

                MyApplication myApplication = MyApplication.getInstance();

                //打印内容
                List<byte[]> byteList = new ArrayList<>();

                //左对齐
                byteList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);

                //标题
                byteList.add(padBoth(printTitle, PRINTER_LINE_BYTE_SIZE));
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);

                //客户
                byteList.add(stringConvertBytes("客户:" + clientName));
                byteList.add(NEW_LINE);

                // The company name line appears only when the PrintCompanyName setting is "1" and
                // clientId is non-empty.
                if (clientId != null && clientId.length() > 0) {
                    //送货单位
                    boolean PRINT_COMPANY_NAME = DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1");
                    if (PRINT_COMPANY_NAME) {
                        String AGENCY_COMPANY_NAME = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                        byteList.add(stringConvertBytes("送货单位:" + AGENCY_COMPANY_NAME));
                        byteList.add(NEW_LINE);
                    }
                }

                double totalSellShouldAmount = 0;
                double totalSellPreferentialAmount = 0;
                double totalSellPaidAmount = 0;
                double totalSellUnPaidAmount = 0;
                //出货单应收（取最后一张出货单）
                double sellShouldAmount = 0;
                // This is overwritten by every sell order and then every return order, so the
                // settlement line shows the pay type of the last order read.
                int payType = -1;
                /*****************************************"==============出货单信息================="***************************************/
                if (!sellOrderId.equals("")) {
                    //==============出货===============
                    byteList.add(padSubTitle("出货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    List<HashMap<String, String>> sellListResult = DatabaseHelper.getInstance().getListToUser("select * from Sell where WSeOID = '" + sellOrderId + "';");
                    // Row numbers run on across all orders of one section and include buy-gift
                    // lines. Each section starts again from 1.
                    int rowNumber = 0;
                    for (HashMap<String, String> sellItem : sellListResult) {


                        // The header uses four quarter cells. Item rows below use one getHalf()
                        // cell and two getQuarter() cells, so widths here and there must change
                        // together.
                        byteList.add(stringConvertBytes("单号:" + sellItem.get("Code")));
                        byteList.add(NEW_LINE);
                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("单价", getQuarter()));
                        byteList.add(padLeft("金额", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个出货单的商品列表
                        List<HashMap<String, String>> sellSubListResult = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + sellItem.get("WSeOID") + "' AND (PWSOSID is NULL or PWSOSID = '') order by SortID;");
                        for (HashMap<String, String> sellSubItem : sellSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int productStatus;
                            double price;
                            double count;
                            double giftCount;

                            packageId = sellSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.ShelfLife AS ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            // The package must join to a product and a unit in the agency
                            // database. Otherwise get(0) throws and the receipt is abandoned.
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            // ProductStatus, UnitPrice, Quantity and GiftQuantity must all hold
                            // numbers. A null or non-numeric value throws here.
                            productStatus = Integer.parseInt(sellSubItem.get("ProductStatus"));
                            price = Double.parseDouble(sellSubItem.get("UnitPrice"));
                            count = Double.parseDouble(sellSubItem.get("Quantity"));
                            giftCount = Double.parseDouble(sellSubItem.get("GiftQuantity"));
                            OrderSwipeModel productModel = new OrderSwipeModel(productId, productName, packageId, unitName, productStatus, price, count, giftCount);
                            productModel.setProductionDate(sellSubItem.get("Extend1"));

                            String wsosId = sellSubItem.get("WSOSID");
                            // Buy-gift children point to their parent through PWSOSID equal to the
                            // parent's WSOSID. They are read in descending SortID order.
                            if (wsosId != null && wsosId.length() > 0) {
                                //添加买赠信息
                                String getOrderSubId = "select * from SellSub where WSeOID = '" + sellItem.get("WSeOID") + "' and PWSOSID = '" + wsosId + "' order by SortID desc;";
                                List<HashMap<String, String>> buyGiftProductList = DatabaseHelper.getInstance().getListToUser(getOrderSubId);
                                List<BuyGiftProductModel> productModelList = new ArrayList<>();
                                for (HashMap<String, String> buyGiftProductItem : buyGiftProductList) {
                                    BuyGiftProductModel giftProductModel = new BuyGiftProductModel(buyGiftProductItem.get("MPacID"), Integer.parseInt(buyGiftProductItem.get("ProductStatus")), Double.parseDouble(buyGiftProductItem.get("GiftQuantity")), null);
                                    productModelList.add(giftProductModel);
                                }
                                productModel.setBuyGift(productModelList);
                            }


                            // With auto conversion, ProductManager renders the quantity and the
                            // unit moves into the price cell as "price/unit". Otherwise the unit
                            // is printed in brackets after the name and raw numbers are used.
                            if (AUTO_CONVERT_UNIT) {
                                // The bracketed initial of the status name always shows for status
                                // 0. For other statuses it shows only when SellStatus1Print is
                                // "1". substring(0, 1) needs a non-empty status name.
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + ((!PRINT_SELL_STATUS_ALWAYS && productModel.getProductStatus() != 0) ? "" : "(" + productModel.getProductStatusName().substring(0, 1) + ")")));
                                // The code line is printed only when the client allows a code type
                                // and at least one code is non-empty.
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    // On 32-byte paper the codes go on a line of their own. On
                                    // wider paper they stay on the name line.
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                // The one-dimensional barcode needs both the client's flag and the
                                // global ClientPrintBarcodeOne setting.
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                ProductManager productManager = new ProductManager(productModel.getPackageID(), 1);
                                // A positive gift count is printed after the quantity as
                                // "quantity赠gift".
                                if (giftCount > 0) {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()), getHalf()));
                                }

                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()) + "/" + productModel.getUnitName(), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + ((!PRINT_SELL_STATUS_ALWAYS && productModel.getProductStatus() != 0) ? "" : "/" + productModel.getProductStatusName().substring(0, 1)) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                if (giftCount > 0) {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            }

                            //买赠
                            if (productModel.getHasBuyGift()) {
                                List<BuyGiftProductModel> buyGiftProductList = productModel.getBuyGift();
                                for (BuyGiftProductModel giftProductModel : buyGiftProductList) {

                                    // When a client flag is off, barcode and customerBarcode keep
                                    // the parent line's values. They are printed only under those
                                    // same flags, so a leftover value never reaches the receipt.
                                    if (isPrintBarcode) {
                                        String getBarcodeSql = "select Barcode from Package where MPacID = '" + giftProductModel.getPackageID() + "';";
                                        HashMap<String, String> getBarcodeItem = DatabaseHelper.getInstance().getListToAgency(getBarcodeSql).get(0);
                                        barcode = getBarcodeItem.get("Barcode");
                                    }
                                    if (isPrintCode) {
                                        customerBarcode = getClientProductCode(clientId, giftProductModel.getPackageID());
                                    }

                                    // Gift lines always show the status initial and keep the codes
                                    // on the name line, whatever the paper width.
                                    byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + giftProductModel.getProductName() + "(" + giftProductModel.getProductStatusName().substring(0, 1) + ")" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                    byteList.add(NEW_LINE);
                                    if (isPrintBarcode && PRINT_BARCODE) {
                                        addOneCode(byteList, barcode);
                                    }
                                    ProductManager giftProductManager = new ProductManager(giftProductModel.getPackageID(), 1);
                                    // The gift quantity is right-aligned across the full line
                                    // width.
                                    byteList.add(padLeft("买赠" + giftProductManager.getQuantityStr(giftProductModel.getGiftCount()), PRINTER_LINE_BYTE_SIZE));
                                    byteList.add(NEW_LINE);
                                }
                            }

                        }

                        payType = Integer.parseInt(sellItem.get("PayType"));
                        double shouldAmount = Double.parseDouble(sellItem.get("ShouldAmount"));
                        double paidAmount = Double.parseDouble(sellItem.get("PayAmount"));
                        double preferentialAmount = Double.parseDouble(sellItem.get("PreferentialAmount"));

                        // Only the last sell order's amount is kept for 出货应收, while the totals sum
                        // all sell orders.
                        sellShouldAmount = shouldAmount;
                        totalSellShouldAmount += shouldAmount;
                        totalSellPaidAmount += paidAmount;
                        totalSellPreferentialAmount += preferentialAmount;
                        // Unpaid is what remains after payment and discount. With should 100, paid
                        // 80 and preferential 5, this adds 15 to 未收合计.
                        totalSellUnPaidAmount += shouldAmount - paidAmount - preferentialAmount;
                    }
                }

                /*****************************************"==============换货单信息================="***************************************/
                if (!exchangeOrderId.equals("")) {

                    // Exchange orders add nothing to the settlement totals or the pay type.
                    byteList.add(padSubTitle("换货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    List<HashMap<String, String>> exchangeListResult = DatabaseHelper.getInstance().getListToUser("select * from Exchange where WExOID = '" + exchangeOrderId + "';");
                    int rowNumber = 0;
                    for (HashMap<String, String> exchangeItem : exchangeListResult) {

                        byteList.add(stringConvertBytes("单号:" + exchangeItem.get("Code")));
                        byteList.add(NEW_LINE);

                        // Exchange columns hold quantity, the status name going out and the status
                        // name coming in, instead of prices.
                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("换出", getQuarter()));
                        byteList.add(padLeft("换入", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个换货单的商品列表
                        List<HashMap<String, String>> exchangeSubListResult = DatabaseHelper.getInstance().getListToUser("select * from ExchangeSub where WExOID = '" + exchangeItem.get("WExOID") + "' order by SortID;");
                        for (HashMap<String, String> exchangeSubItem : exchangeSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int inProductStatus;
                            int outProductStatus;
                            double count;

                            packageId = exchangeSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            inProductStatus = Integer.parseInt(exchangeSubItem.get("InProductStatus"));
                            outProductStatus = Integer.parseInt(exchangeSubItem.get("OutProductStatus"));
                            count = Double.parseDouble(exchangeSubItem.get("Quantity"));
                            ExchangeSwipeModel productModel = new ExchangeSwipeModel(productId, productName, packageId, unitName, outProductStatus, inProductStatus, count);
                            if (AUTO_CONVERT_UNIT) {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName()));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }

                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                // The quantity takes a half-width cell and each status name a
                                // quarter-width cell.
                                byteList.add(padLeft(new ProductManager(productModel.getPackageID(), 1).getQuantityStr(productModel.getCount()), getHalf()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getOutProductStatusName()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getInProductStatusName()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }

                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getOutProductStatusName()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getInProductStatusName()), getQuarter()));
                                byteList.add(NEW_LINE);
                            }

                        }
                    }
                }


                /*****************************************"==============退货单信息================="***************************************/
                double totalReturnShouldAmount = 0;
                if (!returnOrderId.equals("")) {

                    byteList.add(padSubTitle("退货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    List<HashMap<String, String>> returnListResult = DatabaseHelper.getInstance().getListToUser("select * from Return where WReOID = '" + returnOrderId + "';");
                    int rowNumber = 0;
                    for (HashMap<String, String> returnItem : returnListResult) {

                        byteList.add(stringConvertBytes("单号:" + returnItem.get("Code")));
                        byteList.add(NEW_LINE);
                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("单价", getQuarter()));
                        byteList.add(padLeft("金额", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个退货单的商品列表
                        List<HashMap<String, String>> returnSubListResult = DatabaseHelper.getInstance().getListToUser("select * from ReturnSub where WReOID = '" + returnItem.get("WReOID") + "' order by SortID;");
                        // Return lines are not filtered by PWSOSID, so every line of the order is
                        // printed as its own row.
                        for (HashMap<String, String> returnSubItem : returnSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int productStatus;
                            double price;
                            double count;
                            double giftCount;

                            packageId = returnSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            productStatus = Integer.parseInt(returnSubItem.get("ProductStatus"));
                            price = Double.parseDouble(returnSubItem.get("UnitPrice"));
                            count = Double.parseDouble(returnSubItem.get("Quantity"));
                            giftCount = Double.parseDouble(returnSubItem.get("GiftQuantity"));
                            OrderSwipeModel productModel = new OrderSwipeModel(productId, productName, packageId, unitName, productStatus, price, count, giftCount);
                            productModel.setProductionDate(returnSubItem.get("Extend1"));
                            productModel.setShelfLife(productInfoItem.get("ShelfLife"));

                            if (AUTO_CONVERT_UNIT) {
                                // Return lines always show the status initial. SellStatus1Print is
                                // not consulted here.
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getProductStatusName().substring(0, 1) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                ProductManager productManager = new ProductManager(productModel.getPackageID(), 1);
                                if (giftCount > 0) {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()) + "/" + productModel.getUnitName(), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + "/" + productModel.getProductStatusName().substring(0, 1) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                if (giftCount > 0) {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);
                            }
                        }

                        payType = Integer.parseInt(returnItem.get("PayType"));
                        // Return amounts are negated so the shared totals net them against sales.
                        // Selling 100 and returning 30 gives 应收合计 70.
                        double shouldAmount = Double.parseDouble(returnItem.get("ShouldAmount")) * -1;
                        double paidAmount = Double.parseDouble(returnItem.get("PayAmount")) * -1;
                        double preferentialAmount = Double.parseDouble(returnItem.get("PreferentialAmount")) * -1;

                        // This is assigned, not summed. It holds the last return order's
                        // ShouldAmount, turned positive again for the 退货应付 line. Example:
                        // ShouldAmount 30 gives shouldAmount -30, lowers 应收合计 by 30, and leaves
                        // totalReturnShouldAmount at 30.
                        totalReturnShouldAmount = shouldAmount * -1;
                        totalSellShouldAmount += shouldAmount;
                        totalSellPaidAmount += paidAmount;
                        totalSellPreferentialAmount += preferentialAmount;
                        totalSellUnPaidAmount += shouldAmount - paidAmount - preferentialAmount;
                    }
                }


                /*****************************************"==============结算信息================="***************************************/

                //结算
                byteList.add(padSubTitle("结算信息", PRINTER_LINE_BYTE_SIZE));
                byteList.add(NEW_LINE);
                // Pay type 255 maps to the last entry of PAY_TYPE_ARRARY. Any other value is used
                // directly as the index, so it must lie within the array.
                byteList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType)], getHalf()));
                byteList.add(padLeft("业务员:" + myApplication.getUserName(), getHalf()));
                byteList.add(NEW_LINE);
                // Each part prints only when positive. When neither is positive, the whole line is
                // left out.
                if (sellShouldAmount > 0 || totalReturnShouldAmount > 0) {
                    byteList.add(padRight(sellShouldAmount > 0 ? "出货应收:" + ConvertHelper.removeZeroValue(sellShouldAmount) : "", getHalf()));
                    byteList.add(padLeft(totalReturnShouldAmount > 0 ? "退货应付:" + ConvertHelper.removeZeroValue(totalReturnShouldAmount) : "", getHalf()));
                    byteList.add(NEW_LINE);
                }
                byteList.add(padRight("应收合计:" + ConvertHelper.removeZeroValue(totalSellShouldAmount), getHalf()));
                byteList.add(padLeft("优惠合计:" + ConvertHelper.removeZeroValue(totalSellPreferentialAmount), getHalf()));
                byteList.add(NEW_LINE);
                // Double size applies to the paid and unpaid totals only. Size and spacing are
                // restored right after those two lines; otherwise the footer would also print
                // double size.
                byteList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);//选字符大小2倍
                // ESC 3 n sets the line spacing to n dots, here 2, to keep the two double-height
                // lines close together.
                byteList.add(new byte[]{0x1B, 0x33, 2});//设置行间距
                byteList.add(stringConvertBytes("实收合计:" + ConvertHelper.removeZeroValue(totalSellPaidAmount)));
                byteList.add(NEW_LINE);
                byteList.add(stringConvertBytes("未收合计:" + ConvertHelper.removeZeroValue(totalSellUnPaidAmount)));
                byteList.add(NEW_LINE);
                byteList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);//取消双倍字符
                byteList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);//设置标准间距
                /*****************************************"==============其他信息================="***************************************/
                String APP_PRINT_PHONE = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // Both checks test the same string, so both phone lines can print. The default
                // "[0]" gives only the complaint line.
                if (APP_PRINT_PHONE.contains("0")) {
                    byteList.add(stringConvertBytes("服务投诉电话:" + myApplication.getCompanyPhone()));
                    byteList.add(NEW_LINE);
                }
                if (APP_PRINT_PHONE.contains("1")) {
                    byteList.add(stringConvertBytes("业务订货电话:" + myApplication.getUserPhone()));
                    byteList.add(NEW_LINE);
                }
                String APP_PRINT_FOOTER_TEXT = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0");
                if (APP_PRINT_FOOTER_TEXT.equals("1")) {
                    byteList.add(stringConvertBytes("此单为索证索票"));
                    byteList.add(NEW_LINE);
                }
                addSettingPicture(byteList);
                boolean APP_PRINT_CLIENT_SIGN = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1");
                if (APP_PRINT_CLIENT_SIGN) {
                    byteList.add(NEW_LINE);
                    byteList.add(NEW_LINE);
                    byteList.add(stringConvertBytes("客户签字: ______________________"));
                    byteList.add(NEW_LINE);
                }
                byteList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);
                byteList.add(padBoth("爱商云智能销售系统", PRINTER_LINE_BYTE_SIZE));


                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);
                //撕纸空出的行
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);

                // printCount is handed to print. Each list entry becomes one byte array, in the
                // order it was added.
                print(printCount, activity, myApplication.getPrintAddress(), onPrintListener, byteList.toArray(new byte[byteList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }
}
