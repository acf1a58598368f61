package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds each receipt as an ordered list of byte arrays and hands it to print(). The methods are
 * synchronized on the instance, so two receipts from the same manager never build at once or share
 * the line width.
 */
public class PrintManager {
    // 打印机接口类
    public interface OnPrintListener {
        void onSuccess();
        void onError();
    }

    /**
     * A single line-feed byte. Every printed row is ended by adding this array to the buffer.
     */
    public static final byte[] NEW_LINE = { 0x0A };

    // 定义可能用到的打印参数
    private int PRINTER_LINE_BYTE_SIZE = 32;

    // 盘点打印
    public synchronized void printStocktakeOrder(final int printCount, final Activity activity, final String title, final String orderCode, final String warehouseOrderId, final List<StocktakeSwipeModel> itemModels, final OnPrintListener listener) {
        // A print count of zero or less prints nothing but still reports success, so callers can
        // carry on as if printing finished.
        if(printCount > 0) {
            // Must run before any padding call, because every column width below is derived from
            // PRINTER_LINE_BYTE_SIZE.
            this.setPrinterLineByteSize();
            // Row numbers are printed unless the PrintRowNumber setting is something other than
            // "1". The default is "1".
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("单号:" + orderCode));
                bufferList.add(NEW_LINE);
                // 单引号转义,避免拼接进SQL时破坏语句
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                // If no warehouse matches, get(0) throws. The catch below only prints the stack
                // trace, so the listener gets neither onSuccess nor onError and nothing is
                // printed.
                bufferList.add(this.stringConvertBytes("盘点仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                bufferList.add(this.padRight("商品名称", this.getHalf()));
                bufferList.add(this.padLeft("状态数量", this.getHalf()));
                bufferList.add(NEW_LINE);
                int ii = 0;
                for (StocktakeSwipeModel model : itemModels) {
                    // The counter advances only when numbering is on, so numbers start at 1 and
                    // have no gaps.
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + model.getProductName()));
                    bufferList.add(NEW_LINE);
                    // The four status quantities print two per line, each pair split into left and
                    // right halves of the line.
                    bufferList.add(this.padRight("正:" + model.getQuantityStr0(), this.getHalf()));
                    bufferList.add(this.padLeft("临:" + model.getQuantityStr1(), this.getHalf()));
                    bufferList.add(NEW_LINE);
                    bufferList.add(this.padRight("过:" + model.getQuantityStr2(), this.getHalf()));
                    bufferList.add(this.padLeft("破:" + model.getQuantityStr3(), this.getHalf()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                String printPhoneSetting = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // The setting is read as text and tested with contains(). "[0]" (the default)
                // prints only the company phone, and "[0,1]" prints both phones.
                if(printPhoneSetting.contains("0")) {
                    bufferList.add(this.stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    bufferList.add(NEW_LINE);
                }
                if(printPhoneSetting.contains("1")) {
                    bufferList.add(this.stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                // The trailing blank lines push the last text out past the print head before the
                // paper is torn off.
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                // The copy count is passed on as-is, so the whole buffer is reused for every copy.
                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    // 商品清点打印
    public synchronized void printProductCount(final int printCount, final Activity activity, final String title, final String warehouseOrderId, final List<HashMap<String, String>> productList, final OnPrintListener listener) {
        if(printCount > 0) {
            this.setPrinterLineByteSize();
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(this.padRight("商品名称", this.getOneThird()));
                bufferList.add(this.padLeft("数量", this.getOneThird()));
                // The status column takes whatever is left, so the three headers always add up to
                // the full line width. For example, with 32 bytes and thirds of 10, the status
                // column is 12.
                bufferList.add(this.padLeft("状态", PRINTER_LINE_BYTE_SIZE - this.getOneThird() - this.getOneThird()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                int ii = 0;
                for(HashMap<String, String> product : productList) {
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + product.get("NameForOrder")));
                    bufferList.add(NEW_LINE);
                    // The quantity is right-aligned across two thirds of the line, ending where
                    // the 数量 header ends. A missing QuantityStr prints "0".
                    bufferList.add(this.padLeft((product.get("QuantityStr") == null ? "0" : product.get("QuantityStr")), this.getOneThird() * 2));
                    // ProductStatus must parse as an int that is a valid index into
                    // PRODUCT_STATUS_ARRARY. A null, non-numeric or out-of-range value throws, and
                    // the whole receipt is dropped by the catch.
                    bufferList.add(this.padLeft(DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(product.get("ProductStatus"))], PRINTER_LINE_BYTE_SIZE - this.getOneThird() * 2));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                // The warehouse lookup comes after the item lines here, but it still runs before
                // print(). A missing warehouse therefore still cancels the entire receipt.
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                bufferList.add(this.stringConvertBytes("仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                String printPhoneSetting = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if(printPhoneSetting.contains("0")) {
                    bufferList.add(this.stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    bufferList.add(NEW_LINE);
                }
                if(printPhoneSetting.contains("1")) {
                    bufferList.add(this.stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    // 全部商品清点打印
    public synchronized void printAllProductCount(final int printCount, final Activity activity, final String title, final String warehouseOrderId, final List<HashMap<String, String>> productList, final OnPrintListener listener) {
        if(printCount > 0) {
            this.setPrinterLineByteSize();
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(this.padLeft("正品", this.getQuarter()));
                bufferList.add(this.padLeft("临期", this.getQuarter()));
                bufferList.add(this.padLeft("过期", this.getQuarter()));
                bufferList.add(this.padLeft("破损", this.getQuarter()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                int ii = 0;
                for(HashMap<String, String> product : productList) {
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + product.get("NameForOrder")));
                    bufferList.add(NEW_LINE);
                    // The widths +2, +2, -2, -2 still add up to four quarters, so the row fills
                    // the same width as the header. With quarters of 8, the widths are 10, 10, 6
                    // and 6, which moves the first three value columns 2, 4 and 2 bytes right of
                    // their headers.
                    bufferList.add(this.padLeft((product.get("QuantityStr0") == null ? "0" : product.get("QuantityStr0")), this.getQuarter() + 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr1") == null ? "0" : product.get("QuantityStr1")), this.getQuarter() + 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr2") == null ? "0" : product.get("QuantityStr2")), this.getQuarter() - 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr3") == null ? "0" : product.get("QuantityStr3")), this.getQuarter() - 2));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                bufferList.add(this.stringConvertBytes("仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                // Unlike the other receipts, this one prints no phone lines.
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    //今日报表打印
    public synchronized void printTotle(final int printCount, final Activity activity, final String title, final List<String> buffer, final OnPrintListener listener) {
        if(printCount > 0) {
            try {
                // This call sits inside the try here, so a failure while reading the width is
                // caught like any other build error.
                this.setPrinterLineByteSize();

                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                for(String field : buffer) {
                    bufferList.add(this.stringConvertBytes(field));
                    bufferList.add(NEW_LINE);
                }

                // Covers today only: ED from today's date inclusive up to tomorrow's date
                // exclusive. The comparison is on text, so ED values must sort in the same date
                // format.
                String dateWhere = "ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1)) + "'";
                // Per-client totals for today. Sales shipments count as positive. Returns are
                // negated, and Payment rows with no warehouse subtract their SellAmount. Sales
                // rows count only when their code ends with "-" plus getOrderLastCode(). The inner
                // join drops any row whose DCliID has no Client record.
                String sql = "select sum(ShouldAmount) as ShouldAmount,sum(PayAmount) as PayAmount,sum(PreferentialAmount) as PreferentialAmount,sum(UnPayAmount) as UnPayAmount,Client.Name from (\n" +
                        "select DCliID,ShouldAmount,PayAmount,PreferentialAmount,(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount from Sell where " + dateWhere + " and Code like 'XSCH%' and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,ShouldAmount*-1 as ShouldAmount,PayAmount*-1 as PayAmount,PreferentialAmount*-1 as PreferentialAmount,(ShouldAmount-PayAmount-PreferentialAmount)*-1 as UnPayAmount from Return where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount+PreferentialAmount) as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Prepay where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount+PreferentialAmount) as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Sales where " + dateWhere + " and IsDel = '0' and Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(ShouldAmount-PreferentialAmount-FrontAmount) as ShouldAmount,PayAmount,0 as PreferentialAmount,(ShouldAmount-PreferentialAmount-FrontAmount-PayAmount) as UnPayAmount from Sell where " + dateWhere + " and Code like 'DHPS%' and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,ifnull(SellAmount,0)*-1 as ShouldAmount,ifnull(SellAmount,0)*-1 as PayAmount,0 as PreferentialAmount,0 as UnPayAmount from Payment where " + dateWhere + " and OWarID is null and DCliID is not null and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount) as ShouldAmount,PayAmount,0 as PreferentialAmount,0 as UnPayAmount from Redeem where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,0 as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Checkout where " + dateWhere + " and IsDel = '0'\n" +
                        ") as T inner join Client on Client.DCliID = T.DCliID Group by T.DCliID,Client.Name;";
                // The query always runs, but its rows are printed only when TodayClientDetailPrint
                // is "1" and at least one client has rows.
                List<HashMap<String, String>> clientList = DatabaseHelper.getInstance().getListToUser(sql);
                if(DatabaseHelper.getInstance().getSettingValueToDefault("TodayClientDetailPrint", "0").equals("1") && clientList.size() > 0) {
                    bufferList.add(this.padSubTitle("客户明细", PRINTER_LINE_BYTE_SIZE));

                    int ii = 0;
                    for (HashMap<String, String> client : clientList) {
                        // Each amount is rounded to 2 decimals before it is printed.
                        double shouldAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("ShouldAmount"))), 2);
                        double payAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("PayAmount"))), 2);
                        double preferentialAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("PreferentialAmount"))), 2);
                        double unpayAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("UnPayAmount"))), 2);

                        // Client numbering is always on here and ignores the PrintRowNumber
                        // setting.
                        bufferList.add(this.stringConvertBytes((++ii) + "." + client.get("Name")));
                        bufferList.add(NEW_LINE);
                        // The four amounts share one line, one quarter each. A long value pushes
                        // the columns after it to the right.
                        bufferList.add(this.padRight("应:" + ConvertHelper.removeZeroValue(shouldAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("实:" + ConvertHelper.removeZeroValue(payAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("惠:" + ConvertHelper.removeZeroValue(preferentialAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("欠:" + ConvertHelper.removeZeroValue(unpayAmount), this.getQuarter()));
                        bufferList.add(NEW_LINE);
                    }
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }
}
