package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Builds receipt byte sequences (gb2312 text plus printer instructions) and hands them to the printer.
public class PrintManager {

    //printer instructions encode type gb2312

    public final static byte[] NEW_LINE = new byte[]{0x0A};

    public final static byte[] END_LINE = new byte[]{27, 91, 1, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 10, 10, 10};   //实体走纸

    /**
     * Widths are counted in gb2312 bytes, not characters. The pad methods compare byteSize against
     * this field to spot a full-line request. The public methods are synchronized on this
     * instance, so two receipt builds reading this field never interleave.
     */
    private int PRINTER_LINE_BYTE_SIZE = 32;

    /**
     * Result callback for one print job. The builders call onSuccess directly when the copy count
     * is 0 or less, so a caller can go on the same way whether or not anything was printed.
     */
    public interface OnPrintListener {

        void onSuccess();

        void onError();

    }

    //region printCheckoutOrder

    public synchronized void printCheckoutOrder(final int printCheckoutCount, final Activity activity, final String orderName, final String orderNo,
                                                final String clientID, final String supplierID,
                                                int payType, final double debtValue, final double payValue, final double promoValue,
                                                final OnPrintListener onPrintListener) {
        // A count of 0 or less prints nothing but still reports onSuccess. Any other count is
        // passed on to print unchanged.
        if (printCheckoutCount > 0) {
            try {
                // Called before any padding below, because every pad call depends on
                // PRINTER_LINE_BYTE_SIZE.
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                String serialStr = "";
                /**format client name or supplier name*/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    // Reached only when exactly one Client row matches. Zero or duplicate rows
                    // skip the name line and leave serialStr empty. Single quotes in the ID are
                    // doubled so it stays inside the SQL string literal.
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                    // serialStr makes the paid label read 实收 for a client and 实付 for a supplier.
                    // When neither matches, the label reads 实: alone.
                    serialStr = "收";
                } else if (supplierID != null && supplierID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierID.replace("'", "''") + "'") == 1){
                    // Checked only when the client branch did not apply, so a matching client
                    // hides the supplier even when both IDs are given.
                    List<?> supplierRecordList = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierID.replace("'", "''") + "'");
                    String supplierName = (String) ((HashMap<?, ?>) supplierRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("供应商:" + supplierName));
                    printList.add(NEW_LINE);
                    serialStr = "付";
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("欠款:" + ConvertHelper.removeZeroValue(debtValue) + "(仅参考)"));
                printList.add(NEW_LINE);
                // The paid and promo amounts share one line at half width each. Paid is
                // left-aligned and promo is right-aligned.
                printList.add(padRight("实" + serialStr + ":" + ConvertHelper.removeZeroValue(payValue), getHalf()));
                printList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(promoValue), getHalf()));
                printList.add(NEW_LINE);
                if (payType == 255) {   //255 maps to the last pay type entry
                    payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
                }
                // Only 255 is remapped. Any other value indexes PAY_TYPE_ARRARY directly, and a
                // value outside it throws into the catch below, so nothing is printed.
                printList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payType], getHalf()));
                printList.add(padLeft("业务员:" + application.getUserName(), getHalf()));
                printList.add(NEW_LINE);
                // The company name is printed only when a client ID is given, so supplier receipts
                // skip it even with the setting on.
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // The setting is matched by substring, so a value holding both 0 and 1 prints both
                // phone lines. The default "[0]" prints only the company phone.
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printCheckoutCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                // Any failure while building ends here, including an encoding error, a bad
                // pay-type index or a failed lookup. The listener is not called from this method,
                // so the caller gets neither callback.
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printCheckoutOrder

    //region printPaymentOrder

    public synchronized void printPaymentOrder(final int printPaymentCount, final Activity activity, final String orderName, final String orderNo,
                                               final String clientID, final String title, final double totalValue, final String remarkStr,
                                               final OnPrintListener onPrintListener) {
        if (printPaymentCount > 0) {
            try {
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    // This variant looks up only a client. Unlike the checkout receipt, there is
                    // no supplier fallback.
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                // The caller's title labels the total, so the same layout serves different payment
                // kinds.
                printList.add(stringConvertBytes(title + ":" + ConvertHelper.removeZeroValue(totalValue)));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("备注:" + remarkStr));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPaymentCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    public synchronized void printPaymentOrder(final int printPaymentCount, final Activity activity, final String orderName, final String orderNo,
                                               final String clientID, final String title, final double totalValue, final String remarkStr,
                                               final List<OrderSwipeModel> productList,
                                               final OnPrintListener onPrintListener) {
        if (printPaymentCount > 0) {
            try {
                setPrinterLineByteSize();
                // Settings are read once per receipt. The auto-convert setting decides whether the
                // unit name sits in the product line or in the price column.
                boolean isUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean showRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes(title + ":" + ConvertHelper.removeZeroValue(totalValue)));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("备注:" + remarkStr));
                printList.add(NEW_LINE);
                printList.add(getSeparateLine());
                printList.add(NEW_LINE);
                // The header uses four quarter-width columns. In each product row the quantity is
                // right-aligned in a half width, so it ends under 数量, and price and amount each
                // fill a quarter.
                printList.add(padRight("商品名称", getQuarter()));
                printList.add(padLeft("数量", getQuarter()));
                printList.add(padLeft("单价", getQuarter()));
                printList.add(padLeft("金额", getQuarter()));
                printList.add(NEW_LINE);
                int productIndex = 0;
                // An empty productList prints the header with no rows between the two separator
                // lines. A null list throws and prints nothing.
                for (OrderSwipeModel order : productList) {
                    if (isUnitAutoConvert) {
                        // ++productIndex runs only when row numbers are shown, so numbering starts
                        // at 1. substring(0, 1) throws on an empty status name, which ends the
                        // whole receipt in the catch below.
                        printList.add(stringConvertBytes((showRowNumber ? ++productIndex + "." : "") + order.getProductName() +
                                "(" + order.getProductStatusName().substring(0, 1) + ")"
                        ));
                        printList.add(NEW_LINE);
                        // The quantity text comes from ProductManager for the product's package,
                        // and the unit moves into the price column as price/unit.
                        printList.add(padLeft(new ProductManager(order.getPackageID(), 1).getQuantityStr(order.getCount()), getHalf()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getPrice()) + "/" + order.getUnitName(), getQuarter()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getAmount()), getQuarter()));
                        printList.add(NEW_LINE);
                    } else {
                        printList.add(stringConvertBytes((showRowNumber ? ++productIndex + "." : "") + order.getProductName() +
                                "(" + order.getUnitName() + "/" + order.getProductStatusName().substring(0, 1) + ")"
                        ));
                        printList.add(NEW_LINE);
                        // Without conversion the unit sits in the product line, and the three
                        // columns hold plain numbers.
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getCount()), getHalf()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getPrice()), getQuarter()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getAmount()), getQuarter()));
                        printList.add(NEW_LINE);
                    }
                }
                printList.add(getSeparateLine());
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPaymentCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printPaymentOrder

    //region printPrepayOrder

    public synchronized void printPrepayOrder(final int printPrepayCount, final Activity activity, final String orderName, final String orderNo,
                                              final String clientID, final String supplierID,
                                              int payType, final double balanceValue, final double payValue, final double freeValue,
                                              final OnPrintListener onPrintListener) {
        if (printPrepayCount > 0) {
            try {
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                String serialStr = "";
                /**format client name or supplier name*/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                    serialStr = "收";
                } else if (supplierID != null && supplierID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierID.replace("'", "''") + "'") == 1){
                    List<?> supplierRecordList = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierID.replace("'", "''") + "'");
                    String supplierName = (String) ((HashMap<?, ?>) supplierRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("供应商:" + supplierName));
                    printList.add(NEW_LINE);
                    serialStr = "付";
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("余额:" + ConvertHelper.removeZeroValue(balanceValue) + "(仅参考)"));
                printList.add(NEW_LINE);
                // This uses the same layout as printCheckoutOrder, with the balance and a gifted
                // amount in place of the debt and promo.
                printList.add(padRight("实" + serialStr + ":" + ConvertHelper.removeZeroValue(payValue), getHalf()));
                printList.add(padLeft("赠送:" + ConvertHelper.removeZeroValue(freeValue), getHalf()));
                printList.add(NEW_LINE);
                if (payType == 255) {   //255 maps to the last pay type entry
                    payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
                }
                printList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payType], getHalf()));
                printList.add(padLeft("业务员:" + application.getUserName(), getHalf()));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPrepayCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printPrepayOrder

    private byte[] padSubTitle(String string, int byteSize) throws Exception {
        // Trims the text and puts one space on each side, then centres it with 61 as the fill
        // byte. A width equal to the line size goes through padBoth's full-line resizing.
        string = " " + string.trim() + " ";
        return padBoth(string, byteSize, (byte) 61);
    }

    private byte[] padBoth(String string, int byteSize) throws Exception {
        return padBoth(string, byteSize, (byte) 32);
    }

    /**
     * Centres gb2312 text in byteSize bytes, using symbol as the fill byte. Widths count encoded
     * bytes, so each Chinese character takes two. Text as long as the width or longer is returned
     * as is and never cut.
     */
    private byte[] padBoth(String string, int byteSize, byte symbol) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // Only a request for exactly PRINTER_LINE_BYTE_SIZE bytes is resized here, based on the
        // text's byte length. With a width of 32, 10 bytes gives multiple 0 and keeps 32, so the
        // text is centred in 32 bytes. 40 bytes gives 32 + 1 = 33, and 64 bytes gives 2. In those
        // last two cases srcLength is not below byteSize, so the text comes back unpadded.
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            int symbolCount = diffCount / 2;
            byte[] printBytes = new byte[byteSize];
            for (int i = 0; i < symbolCount; i++) {
                printBytes[i] = symbol;
            }
            System.arraycopy(stringBytes, 0, printBytes, symbolCount, srcLength);
            // An odd gap puts the extra fill byte on the right. With width 32 and 9 bytes of text,
            // the gap is 23: fill goes at 0..10, text at 11..19, and fill again at 20..31.
            if (diffCount % 2 != 0) {
                for (int i = 0; i <= symbolCount; i++) {
                    printBytes[i + symbolCount + srcLength] = symbol;
                }
            } else {
                for (int i = 0; i < symbolCount; i++) {
                    printBytes[i + symbolCount + srcLength] = symbol;
                }
            }
            return printBytes;
        }
        return stringBytes;  //no padding needed
    }

    /**
     * Right-aligns text by filling spaces on the left. Text that reaches the width is returned
     * uncut, so a long value pushes the later columns further along the line.
     */
    private byte[] padLeft(String string, int byteSize) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // This is the same full-line resizing as in padBoth: shorter text is padded to the whole
        // line, and longer text ends up unpadded.
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            byte[] printBytes = new byte[byteSize];
            for (int i = 0; i < diffCount; i++) {
                printBytes[i] = 0x20;
            }
            System.arraycopy(stringBytes, 0, printBytes, diffCount, srcLength);
            return printBytes;
        }
        return stringBytes;  //no padding needed
    }

    /**
     * Left-aligns text by filling spaces on the right. Text that reaches the width is returned
     * uncut.
     */
    private byte[] padRight(String string, int byteSize) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // With the resizing below, a full-line request never gets padding. A 20-byte text returns
        // here as 20 bytes. A 40-byte text resizes to 33 and also returns unpadded.
        if (byteSize == PRINTER_LINE_BYTE_SIZE && srcLength <= PRINTER_LINE_BYTE_SIZE) {
            return stringBytes;
        }
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            byte[] printBytes = new byte[byteSize];
            System.arraycopy(stringBytes, 0, printBytes, 0, srcLength);
            for (int i = 0; i < diffCount; i++) {
                printBytes[i + srcLength] = 0x20;
            }
            return printBytes;
        }
        return stringBytes;  //no padding needed
    }

    /**
     * Encodes without padding. The result is as wide as the text in gb2312 bytes.
     */
    private byte[] stringConvertBytes(String string) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        return stringBytes;
    }

    //region print

    public synchronized void printText(final Activity activity, final String printText, final OnPrintListener onPrintListener, final byte[]... byteInstructions) {
        // Prints to the printer address stored in the application.
        printText(activity, MyApplication.getInstance().getPrintAddress(), onPrintListener, printText, byteInstructions);
    }

    /**
     * Sends one free-text job. Instructions passed in replace the defaults instead of being added
     * to them. With none passed, INSTRUCTIONS_ESC_MODEL_H_OFF and left alignment are sent first.
     */
    public synchronized void printText(final Activity activity, final String address, final OnPrintListener onPrintListener, final String printText, final byte[]... byteInstructions) {
        try {
            List<byte[]> printList = new ArrayList<>();
            if (byteInstructions != null && byteInstructions.length > 0) {
                for (byte[] instruction : byteInstructions) {
                    printList.add(instruction);  //add byte instruction
                }
            } else {
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_MODEL_H_OFF);    //setting byte instruction
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);     //setting byte instruction
            }
            // Null or empty text still produces a job, which then holds only the instructions, a
            // new line and END_LINE.
            if (printText != null && printText.length() > 0) {
                byte[] bytePrintText = printText.getBytes("gb2312");
                printList.add(bytePrintText);   //setting print text
            }
            printList.add(NEW_LINE);
            printList.add(END_LINE);   //实体走纸
            int printListSize = printList.size();
            if (printListSize > 0) {
                print(1, activity, address, onPrintListener, printList.toArray(new byte[printListSize][]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion print

}
