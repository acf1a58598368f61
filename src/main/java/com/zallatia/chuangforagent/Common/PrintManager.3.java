package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintManager {
    /**
     * Line width in bytes. It defaults to 32, and setPrinterLineByteSize is called before any
     * padding reads it.
     */
    private int PRINTER_LINE_BYTE_SIZE = 32;
    /**
     * A single line feed byte, appended after each printed line.
     */
    public static final byte[] NEW_LINE = new byte[]{0x0A};
    /**
     * Callback for the outcome of print. Both builders call onSuccess directly when no copies are
     * asked for.
     */
    public interface OnPrintListener {
        void onSuccess();
        void onError();
    }

    /**
     * Synchronized so that only one receipt per instance is built at a time, since each build
     * reads the shared PRINTER_LINE_BYTE_SIZE field.
     */
    public synchronized void printOrder(int copies, Activity activity, String title, String DOrID, String clientId, String supplierId, List<ExchangeSwipeModel> list, OnPrintListener listener) {
        if (copies > 0) {
            setPrinterLineByteSize();
            try {
                // A setting counts as on only when its stored value is exactly "1". Missing
                // settings fall back to the given default.
                boolean chooseUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication data = MyApplication.getInstance();
                List<byte[]> printByteList = new ArrayList<>();
                // Alignment stays left. Centering of the title and footer comes from space padding
                // to the full line width.
                printByteList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printByteList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                boolean isPrintBarcode = false,isPrintCode = false;
                //客户
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientId.replace("'", "''") + "'") == 1) {
                    printByteList.add(stringConvertBytes("客户:" + ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    printByteList.add(NEW_LINE);
                    HashMap clientModel = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    //打印客户扫码条码
                    isPrintBarcode = ((String)clientModel.get("IsPrintBarcode") != null && clientModel.get("IsPrintBarcode").equals("1"));
                    //打印客户商品编码
                    isPrintCode = ((String)clientModel.get("IsPrintCode") != null && clientModel.get("IsPrintCode").equals("1"));
                } else {
                    //供应商
                    if (supplierId != null && supplierId.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierId.replace("'", "''") + "'") == 1) {
                        printByteList.add(stringConvertBytes("供应商:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierId.replace("'", "''") + "'").get(0)).get("Name")));
                        printByteList.add(NEW_LINE);
                    }
                }
                printByteList.add(stringConvertBytes("单号:" + DOrID));
                printByteList.add(NEW_LINE);
                printByteList.add(getSeparateLine());
                printByteList.add(NEW_LINE);
                printByteList.add(padRight("商品名称", getQuarter()));
                printByteList.add(padLeft("数量", getQuarter()));
                printByteList.add(padLeft("换出", getQuarter()));
                printByteList.add(padLeft("换入", getQuarter()));
                printByteList.add(NEW_LINE);
                int index = 0;
                for (ExchangeSwipeModel model : list) {
                    String Barcode = null, productCode = null;
                    //条码
                    if(isPrintBarcode) { Barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(model.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode"); }
                    //商品编码
                    if(isPrintCode) { productCode = getClientProductCode(clientId, model.getPackageID()); }
                    if (chooseUnitAutoConvert) {
                        StringBuilder productNameBuilder = new StringBuilder();
                        // Row numbers start at 1 and advance only while PrintRowNumber is on.
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName());
                        printByteList.add(stringConvertBytes(productNameBuilder.toString()));
                        // 打印商品名称后面的扫码条码
                        if((isPrintBarcode || isPrintCode) && ((Barcode != null && !Barcode.equals("")) || (productCode != null && !productCode.equals("")))){
                            // On 32-byte paper the bracketed codes go on their own line. On wider
                            // paper they follow the product name on the same line.
                            if(PRINTER_LINE_BYTE_SIZE == 32){
                                printByteList.add(NEW_LINE);
                            }
                            printByteList.add(stringConvertBytes(""+((isPrintBarcode && Barcode != null)?"["+Barcode+"]":"")+((isPrintCode && productCode != null)?"["+productCode+"]":"")));
                        }
                        printByteList.add(NEW_LINE);
                        //打印条码1
                        if(isPrintBarcode && printBarcodeOne){addOneCode(printByteList,Barcode);}
                        // The name has already had its own line, so the quantity takes half the
                        // width and ends under the 数量 header. Out and in status take a quarter
                        // each. With 8-byte quarters and a 16-byte half, the row is 16+8+8 = 32
                        // bytes.
                        printByteList.add(padLeft(new ProductManager(model.getPackageID(), 1).getQuantityStr(model.getCount()), getHalf()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getOutProductStatusName()), getQuarter()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getInProductStatusName()), getQuarter()));
                        printByteList.add(NEW_LINE);
                    } else {
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        // Without auto unit conversion, the unit name is shown in brackets, so the
                        // raw count needs no unit text.
                        productNameBuilder.append(model.getProductName()).append("(").append(model.getUnitName()).append(")");
                        printByteList.add(stringConvertBytes(productNameBuilder.toString()));
                        // 打印商品名称后面的扫码条码
                        if((isPrintBarcode || isPrintCode) && ((Barcode != null && !Barcode.equals("")) || (productCode != null && !productCode.equals("")))){
                            if(PRINTER_LINE_BYTE_SIZE == 32){
                                printByteList.add(NEW_LINE);
                            }
                            printByteList.add(stringConvertBytes(""+((isPrintBarcode && Barcode != null)?"["+Barcode+"]":"")+((isPrintCode && productCode != null)?"["+productCode+"]":"")));
                        }
                        printByteList.add(NEW_LINE);
                        //打印条码1
                        if(isPrintBarcode && printBarcodeOne){addOneCode(printByteList,Barcode);}
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getHalf()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getOutProductStatusName()), getQuarter()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getInProductStatusName()), getQuarter()));
                        printByteList.add(NEW_LINE);
                    }
                }
                printByteList.add(getSeparateLine());
                printByteList.add(NEW_LINE);
                printByteList.add(stringConvertBytes("业务员:" + data.getUserName()));
                printByteList.add(NEW_LINE);
                //如果是选择了客户且打印公司名称
                if(clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                    printByteList.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                    printByteList.add(NEW_LINE);
                }
                // The setting is matched by substring. The default "[0]" prints only the complaint
                // phone, and a value holding both digits prints both phones.
                String AppPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone","[0]");
                if(AppPrintPhone.contains("0")){
                    printByteList.add(stringConvertBytes("服务投诉电话:" + data.getCompanyPhone()));
                    printByteList.add(NEW_LINE);
                }
                if(AppPrintPhone.contains("1")){
                    printByteList.add(stringConvertBytes("业务订货电话:" + data.getUserPhone()));
                    printByteList.add(NEW_LINE);
                }
                //打印页脚
                if(DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    printByteList.add(stringConvertBytes("此单为索证索票"));
                    printByteList.add(NEW_LINE);
                }
                //打印图片
                addSettingPicture(printByteList);
                //打印客户签字
                if(DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign","0").equals("1")){
                    printByteList.add(NEW_LINE);
                    printByteList.add(NEW_LINE);
                    printByteList.add(stringConvertBytes("客户签字: ______________________"));
                    printByteList.add(NEW_LINE);
                }
                printByteList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(padBoth("样板收银助手", PRINTER_LINE_BYTE_SIZE));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                // Each list entry is one raw byte chunk. They are sent in order for the requested
                // number of copies.
                print(copies, activity, data.getPrintAddress(), listener, printByteList.toArray(new byte[printByteList.size()][]));
            } catch (Exception e) {
                // Any failure while building, such as a lookup returning no rows, only logs the
                // stack trace. Nothing is printed and the listener gets no callback from this
                // path.
                e.printStackTrace();
            }
        } else {
            // Zero or negative copies prints nothing but still reports success to the listener.
            if (listener != null) listener.onSuccess();
        }
    }

    public synchronized void printTransferOrder(int copies, Activity activity, String title, String DOrID, String outStorageID, String inStorageID, List<TransferSwipeModel> list, OnPrintListener listener) {
        if (copies > 0) {
            setPrinterLineByteSize();
            // These setting reads sit outside the try, so an exception thrown here reaches the
            // caller instead of the catch below.
            boolean chooseUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            try {
                MyApplication data = MyApplication.getInstance();
                List<byte[]> printBytes = new ArrayList<>();
                printBytes.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printBytes.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("单号:" + DOrID));
                printBytes.add(NEW_LINE);
                // String.valueOf turns a null id into the text "null". A warehouse with no row
                // makes get(0) throw, which aborts the print.
                printBytes.add(stringConvertBytes("转出仓库:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(outStorageID).replace("'", "''") + "'").get(0)).get("Name")));
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("转入仓库:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(inStorageID).replace("'", "''") + "'").get(0)).get("Name")));
                printBytes.add(NEW_LINE);
                printBytes.add(getSeparateLine());
                printBytes.add(NEW_LINE);
                printBytes.add(padRight("商品", getQuarter()));
                printBytes.add(padLeft("售价小计", getQuarter()));
                printBytes.add(padLeft("数量", getQuarter()));
                printBytes.add(padLeft("状态", getQuarter()));
                printBytes.add(NEW_LINE);
                double totalAmount = 0;
                int index = 0;
                if (chooseUnitAutoConvert) {
                    for (TransferSwipeModel model : list) {
                        // Raw amounts are summed here and rounded to 2 places only once, in the
                        // total line.
                        totalAmount += model.getAmount();
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName());
                        printBytes.add(stringConvertBytes(productNameBuilder.toString()));
                        printBytes.add(NEW_LINE);
                        // The amount spans two quarters, so it ends under the 售价小计 header. The
                        // product column of this row stays blank because the name was printed
                        // above it.
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), 2 * getQuarter()));
                        ProductManager pri = new ProductManager(model.getPackageID(), 1);
                        // With auto conversion, ProductManager formats the count. The other branch
                        // prints the count as a plain number with zeros removed.
                        printBytes.add(padLeft(pri.getQuantityStr(model.getCount()), getQuarter()));
                        printBytes.add(padLeft(model.getProductStatusName(), getQuarter()));
                        printBytes.add(NEW_LINE);
                    }
                } else {
                    for (TransferSwipeModel model : list) {
                        totalAmount += model.getAmount();
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName()).append("(").append(model.getUnitName()).append(")");
                        printBytes.add(stringConvertBytes(productNameBuilder.toString()));
                        printBytes.add(NEW_LINE);
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), 2 * getQuarter()));
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getQuarter()));
                        printBytes.add(padLeft(model.getProductStatusName(), getQuarter()));
                        printBytes.add(NEW_LINE);
                    }
                }
                printBytes.add(getSeparateLine());
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("业务员:" + data.getUserName()));
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("售价合计:" + ConvertHelper.removeZeroValue(MathHelper.round(totalAmount, 2))));
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                print(copies, activity, data.getPrintAddress(), listener, printBytes.toArray(new byte[printBytes.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (listener != null) listener.onSuccess();
        }
    }
}
