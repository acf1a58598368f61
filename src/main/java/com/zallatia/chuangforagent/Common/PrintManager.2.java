package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds ESC/POS receipt bytes for an order and sends them to the printer at the address in
 * MyApplication.
 */
public class PrintManager {

    /**
     * Single line-feed byte; each row written below must end with one.
     */
    public static final byte[] NEW_LINE = {0x0a};   //换行符

    /**
     * Starts at 32 and is reset by setPrinterLineByteSize() on every print, so all padding widths
     * follow the configured paper.
     */
    private int PRINTER_LINE_BYTE_SIZE = 32;   //一行字节数

    /**
     * Callback for the print result. printOrder itself calls onSuccess directly only when no
     * copies are requested.
     */
    public interface OnPrintListener {
        void onSuccess();
        void onError();
    }

    /**
     * 打印订单
     * @param recCount 打印份数
     */
    public synchronized void printOrder(int recCount, Activity context, String title, String code, String clientID, String suppliersID, int payMode, double mustPayTotal, double unPayTotal, double payTotal, double preferentialTotal, double paidAmount, List<OrderSwipeModel> orderSourceList, OnPrintListener onPrintListener) {
        // Zero or negative copies prints nothing and still reports onSuccess. An exception while
        // building is only logged, and neither callback runs for it.
        if (recCount > 0) {

            try {
                //设置一行字节数
                setPrinterLineByteSize();

                boolean autoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean isPrintPDAndSL = DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printClientBarcode = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                boolean printSellStatus = DatabaseHelper.getInstance().getSettingValueToDefault("SellStatus1Print", "1").equals("1");
                boolean visibleSpecification = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleSpecification", "0").equals("1");
                MyApplication globalApplication = MyApplication.getInstance();

                //开始数据
                List<byte[]> orderBytes = new ArrayList<>();
                orderBytes.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                orderBytes.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);


                // Stays empty when neither a client nor a supplier matches, so later labels print
                // as "应:" or "实合计:" with no 收/付.
                String strPayWay = "";  //应付|应收
                // 0/1 flags set only from the client row. Supplier orders never print barcodes or
                // client product codes.
                int printBarCode = 0;
                int printCode = 0;
                // The client takes precedence over the supplier and is used only when exactly one
                // row matches. Single quotes are doubled to keep the SQL literal intact.
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '"+clientID.replace("'", "''")+"'") == 1) {
                    strPayWay = "收";

                    orderBytes.add(stringConvertBytes("客户:" + DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '"+clientID.replace("'", "''")+"'").get(0).get("Name")));
                    orderBytes.add(NEW_LINE);

                    // The count check above guarantees this row exists, so get(0) is safe here.
                    HashMap<String, String> dataClient = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '"+clientID.replace("'", "''")+"'").get(0);
                    printBarCode = dataClient.get("IsPrintBarcode") != null && dataClient.get("IsPrintBarcode").equals("1") ? 1 : 0;
                    printCode = dataClient.get("IsPrintCode") != null && dataClient.get("IsPrintCode").equals("1") ? 1 : 0;


                } else if (suppliersID != null && suppliersID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '"+suppliersID.replace("'", "''")+"'") == 1) {
                    strPayWay = "付";

                    orderBytes.add(stringConvertBytes("供应商:" + DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '"+suppliersID.replace("'", "''")+"'").get(0).get("Name")));
                    orderBytes.add(NEW_LINE);
                }

                orderBytes.add(stringConvertBytes("单号:" + code));
                orderBytes.add(NEW_LINE);

                orderBytes.add(getSeparateLine());
                orderBytes.add(NEW_LINE);
                String barCode = null;

                orderBytes.add(padRight("商品名称", getQuarter()));
                orderBytes.add(padLeft("数量", getQuarter()));
                orderBytes.add(padLeft("单价", getQuarter()));
                orderBytes.add(padLeft("金额", getQuarter()));
                orderBytes.add(NEW_LINE);

                int rowNumber = 0;
                for (OrderSwipeModel model : orderSourceList) {

                    // Reset per product so a previous row's barcode is not reused when the setting
                    // is off.
                    barCode = null;
                    String spec = null;
                    String clientProductCode = null;

                    if (printBarCode == 1) {
                        barCode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '"+String.valueOf(model.getPackageID()).replace("'", "''")+"';").get(0).get("Barcode");
                    }
                    if (visibleSpecification) {
                        spec = DatabaseHelper.getInstance().getListToAgency("select Specification from Package where MPacID = '"+String.valueOf(model.getPackageID()).replace("'", "''")+"';").get(0).get("Specification");
                    }
                    if (printCode == 1) {
                        clientProductCode = getClientProductCode(clientID, model.getPackageID());
                    }

                    if (autoConvert) {
                        // The status letter is dropped only when sell-status printing is off, the
                        // status is non-zero and a client is set. substring(0, 1) needs a
                        // non-empty status name.
                        orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + model.getProductName() + (!printSellStatus && model.getProductStatus() != 0 && clientID != null ? "" : "(" + model.getProductStatusName().substring(0, 1) + ")")));

                        if ((printBarCode == 1 || printCode == 1) && ((barCode != null && !barCode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            // On 32-byte paper the codes go on their own line; on wider paper they
                            // follow the product name.
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                orderBytes.add(NEW_LINE);
                            }
                            orderBytes.add(stringConvertBytes("" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        orderBytes.add(NEW_LINE);

                        if (visibleSpecification) {
                            orderBytes.add(stringConvertBytes("规格:" + spec));
                            orderBytes.add(NEW_LINE);
                        }

                        if (isPrintPDAndSL) {
                            String pd = model.getProductionDate();
                            String sl = model.getShelfLife();
                            // The date line is printed only when both the production date and the
                            // shelf life are non-empty.
                            if (pd != null && pd.length() > 0 && sl != null && sl.length() > 0){
                                orderBytes.add(stringConvertBytes("生产日期:" + pd + " 保质期:" + sl));
                                orderBytes.add(NEW_LINE);
                            }
                        }

                        // The barcode image needs both the client's barcode flag and the global
                        // ClientPrintBarcodeOne setting.
                        if (printBarCode == 1 && printClientBarcode) {
                            addOneCode(orderBytes, barCode);
                        }

                        double giftCount = model.getGiftCount();

                        // In auto-convert mode ProductManager formats quantities and the price
                        // carries its unit. Otherwise the unit is shown after the product name.
                        ProductManager productManager = new ProductManager(model.getPackageID(), 1);
                        if (giftCount > 0) {
                            // Quantity fills a half-width field so it lines up under the 数量
                            // header, which is the second quarter. Price and amount take one
                            // quarter each.
                            orderBytes.add(padLeft(productManager.getQuantityStr(model.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                        }
                        else {
                            orderBytes.add(padLeft(productManager.getQuantityStr(model.getCount()), getHalf()));
                        }
                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getPrice()) + "/" + model.getUnitName(), getQuarter()));

                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), getQuarter()));
                        orderBytes.add(NEW_LINE);
                    }
                    else {

                        orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + model.getProductName() + "(" + model.getUnitName() + (!printSellStatus && model.getProductStatus() != 0 && clientID != null ? "" : "/" + model.getProductStatusName().substring(0, 1)) + ")"));

                        if ((printBarCode == 1 || printCode == 1) && ((barCode != null && !barCode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                orderBytes.add(NEW_LINE);
                            }
                            orderBytes.add(stringConvertBytes("" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        orderBytes.add(NEW_LINE);

                        if (visibleSpecification) {
                            orderBytes.add(stringConvertBytes("规格:" + spec));
                            orderBytes.add(NEW_LINE);
                        }

                        if (isPrintPDAndSL) {
                            String pd = model.getProductionDate();
                            String sl = model.getShelfLife();
                            if (pd != null && pd.length() > 0 && sl != null && sl.length() > 0){
                                orderBytes.add(stringConvertBytes("生产日期:" + pd + " 保质期:" + sl));
                                orderBytes.add(NEW_LINE);
                            }
                        }

                        if (printBarCode == 1 && printClientBarcode) {
                            addOneCode(orderBytes, barCode);
                        }

                        double giftCount = model.getGiftCount();

                        if (giftCount > 0) {
                            orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                        }
                        else {
                            orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getHalf()));
                        }

                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getPrice()), getQuarter()));
                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), getQuarter()));
                        orderBytes.add(NEW_LINE);
                    }

                    if (model.getHasBuyGift()) {
                        for (BuyGiftProductModel gModel : model.getBuyGift()) {
                            // barCode and clientProductCode are reassigned only when their flag is
                            // on; otherwise they keep the main product's values.
                            if (printBarCode == 1) {
                                barCode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '"+String.valueOf(gModel.getPackageID()).replace("'", "''")+"';").get(0).get("Barcode");
                            }
                            if (printCode == 1) {
                                clientProductCode = getClientProductCode(clientID, gModel.getPackageID());
                            }

                            // Buy-gift rows always show the status letter, regardless of the
                            // SellStatus1Print setting.
                            orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + gModel.getProductName() + "("  + gModel.getProductStatusName().substring(0, 1) + ")" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            orderBytes.add(NEW_LINE);
                            if (printBarCode == 1 && printClientBarcode) {
                                addOneCode(orderBytes, barCode);
                            }
                            // The gift quantity is right-aligned across the whole line.
                            orderBytes.add(padLeft("买赠" + new ProductManager(gModel.getPackageID(), 1).getQuantityStr(gModel.getGiftCount()), PRINTER_LINE_BYTE_SIZE));
                            orderBytes.add(NEW_LINE);
                        }
                    }
                }
                orderBytes.add(getSeparateLine());
                orderBytes.add(NEW_LINE);

                // payMode 255 maps to the last payment type. Any other value indexes the array
                // directly and must be within its bounds.
                orderBytes.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payMode == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payMode], getHalf()));

                orderBytes.add(padLeft("业务员:" + globalApplication.getUserName(), getHalf()));
                orderBytes.add(NEW_LINE);

                //应收|应付
                orderBytes.add(padRight("应" + strPayWay + ":" + ConvertHelper.removeZeroValue(mustPayTotal), getHalf()));

                //优惠,或已收付与已优惠
                if (!code.substring(0, 4).equals("DHPS")) {
                    // Only codes starting with DHPS get the paid/discount layout. A code shorter
                    // than 4 characters throws here, and the whole print is skipped.
                    orderBytes.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialTotal), getHalf()));
                }
                else {
                    // Moves the paid amount and the discount to their own line below the amount
                    // due.
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(padRight("已" + strPayWay + ":" + ConvertHelper.removeZeroValue(paidAmount), getHalf()));

                    orderBytes.add(padLeft("已优惠:" + ConvertHelper.removeZeroValue(preferentialTotal), getHalf()));
                }
                orderBytes.add(NEW_LINE);

                // Double-size text for the totals. ESC 3 2 sets the line spacing to 2 dots.
                orderBytes.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                orderBytes.add(new byte[]{0x1b, 0x33, 0x02});
                //实收
                orderBytes.add(stringConvertBytes("实" + strPayWay + "合计:" + ConvertHelper.removeZeroValue(payTotal)));
                orderBytes.add(NEW_LINE);

                //未收
                orderBytes.add(stringConvertBytes("未" + strPayWay + "合计:" + ConvertHelper.removeZeroValue(unPayTotal)));
                orderBytes.add(NEW_LINE);

                // Restores normal size and spacing; without this the footer would print
                // double-size.
                orderBytes.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                orderBytes.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                // The company name is printed only for client orders.
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    orderBytes.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    orderBytes.add(NEW_LINE);
                }

                String attrPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // The setting is read by substring match. The default "[0]" prints only the
                // complaint phone, and a value containing both digits prints both phones.
                if (attrPrintPhone.contains("0")) {
                    orderBytes.add(stringConvertBytes("服务投诉电话:" + globalApplication.getCompanyPhone()));
                    orderBytes.add(NEW_LINE);
                }
                if (attrPrintPhone.contains("1")) {
                    orderBytes.add(stringConvertBytes("业务订货电话:" + globalApplication.getUserPhone()));
                    orderBytes.add(NEW_LINE);
                }

                //打印订货提示语
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    orderBytes.add(stringConvertBytes("此单为索证索票"));
                    orderBytes.add(NEW_LINE);
                }

                //设置图片
                addSettingPicture(orderBytes);

                // Two blank lines before the signature line leave room to sign.
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(stringConvertBytes("客户签字: ______________________"));
                    orderBytes.add(NEW_LINE);
                }

                orderBytes.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(padBoth("爱商云智能销售系统", PRINTER_LINE_BYTE_SIZE));

                // Trailing feeds advance the paper past the footer.
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);

                // recCount copies of the same byte list are passed to print.
                print(recCount, context, globalApplication.getPrintAddress(), onPrintListener, orderBytes.toArray(new byte[orderBytes.size()][]));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

}
