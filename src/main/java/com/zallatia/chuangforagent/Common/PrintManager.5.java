package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeModel;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds receipt text as a list of byte chunks and hands them, with a copy count, to print() for
 * the address held by MyApplication. Both public methods are synchronized because each call resets
 * PRINTER_LINE_BYTE_SIZE on this shared instance.
 */
public class PrintManager {

    /**
     * Completion callback passed through to print(). When copies is zero or less, onSuccess is
     * called at once and nothing is printed.
     */
    public interface OnPrintListener{
        void onSuccess();

        void onError();
    }

    public static final byte[] NEW_LINE= new byte[]{0x0A};
    /**
     * Starting width only. setPrinterLineByteSize() overwrites it at the start of each print call,
     * before any padding uses it.
     */
    private int PRINTER_LINE_BYTE_SIZE = 32;

    /**
     * Prints a return order. A client ID takes precedence over a supplier ID. The client or
     * supplier header line appears only when exactly one matching row exists. Any exception is
     * caught and logged, and neither callback method is called in that case.
     */
    public synchronized void printOrder(int copies, final Activity activity, String title, String orderID, String clientID, String supplierID, double amount, List<ReturnForPreSwipeModel> modelList, final OnPrintListener callBack){
        if (copies>0){
            // Must run before padBoth, getQuarter and getHalf, which lay out columns from the
            // current line width.
            this.setPrinterLineByteSize();
            try{
                boolean printUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printProductBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication app = MyApplication.getInstance();
                List<byte[]> printBox = new ArrayList<>();
                // Left alignment is set once so that every column below lines up by manual space
                // padding alone.
                printBox.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                // The title is padded to the full line width on both sides so it sits centred.
                printBox.add(padBoth(title,PRINTER_LINE_BYTE_SIZE));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                String receivableText = "";
                boolean requestCode = false;
                boolean requestBarcode = false;
                // The client and supplier branches are exclusive. If neither matches,
                // receivableText stays empty and the total prints as "应:".
                if (clientID!=null && clientID.length()>0 && DatabaseHelper.getInstance().getCountToUser("Client","DCliID = " + quote(clientID))==1){
                    HashMap<String,String> clientInfo = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + quote(clientID)).get(0);
                    printBox.add(stringConvertBytes("客户:"+clientInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "收";
                    // Per-client switches. Barcodes and codes can only be turned on here, so
                    // supplier receipts never carry them.
                    HashMap<String,String> setting = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = " + quote(clientID)).get(0);
                    if (setting.get("IsPrintBarcode")!=null && setting.get("IsPrintBarcode").equals("1")){
                        requestBarcode = true;
                    }
                    if (setting.get("IsPrintCode")!=null && setting.get("IsPrintCode").equals("1")){
                        requestCode = true;
                    }
                }else if (supplierID!=null && supplierID.length()>0 && DatabaseHelper.getInstance().getCountToAgency("Supplier","DSupID = " + quote(supplierID))==1){
                    HashMap<String,String> supplierInfo = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = " + quote(supplierID)).get(0);
                    printBox.add(stringConvertBytes("供应商:"+supplierInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "付";
                }
                printBox.add(stringConvertBytes("单号:"+orderID));
                printBox.add(NEW_LINE);
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                // Header is four quarter-width columns. Each item row below puts the name on its
                // own line, then a half-width quantity, so the quantity right-aligns under the
                // "数量" header.
                printBox.add(padRight("商品名称", this.getQuarter()));
                printBox.add(padLeft("数量", this.getQuarter()));
                printBox.add(padLeft("单价", this.getQuarter()));
                printBox.add(padLeft("金额", this.getQuarter()));
                printBox.add(NEW_LINE);
                int rowNumber = 0;
                for (ReturnForPreSwipeModel orderProduct : modelList) {
                    String productBarcode = null;
                    String productClientCode = null;
                    if (requestBarcode){
                        // get(0) throws when the package row is missing. The outer catch then
                        // drops the whole receipt.
                        productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(orderProduct.getPackageID()) + ";").get(0).get("Barcode");
                    }
                    if (requestCode){
                        productClientCode = this.getClientProductCode(clientID,orderProduct.getPackageID());
                    }
                    // In auto-convert mode, ProductManager formats the quantity and the unit moves
                    // into the price column as "price/unit". Otherwise the unit is printed in the
                    // name line and the quantities are raw numbers.
                    if (printUnitAutoConvert){
                        // The row number is pre-incremented only when numbering is on, so the
                        // first row prints as "1.". substring(0,1) throws on an empty status name,
                        // which aborts the receipt.
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getGiftCount();
                        ProductManager productManager = new ProductManager(orderProduct.getPackageID(),1);
                        // Free goods are appended to the count, e.g. count 10 with gift 2 prints
                        // as "10赠2".
                        if (orderGiftCount>0){
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getCount())+"赠"+productManager.getQuantityStr(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice())+"/"+orderProduct.getUnitName(),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }else{
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getUnitName()+"/"+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getGiftCount();
                        if (orderGiftCount>0){
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getCount())+"赠"+ConvertHelper.removeZeroValue(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice()),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }
                }
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                // No line break follows the half-width total here, so the salesperson name
                // continues on the same printed line.
                printBox.add(padRight("应"+receivableText+":"+ ConvertHelper.removeZeroValue(amount),this.getHalf()));
                printBox.add(stringConvertBytes("业务员:"+app.getUserName()));
                printBox.add(NEW_LINE);
                //是否打印公司名称
                if (clientID!=null && clientID.length()>0) {
                    if (DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                        printBox.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                        printBox.add(NEW_LINE);
                    }
                }
                //是否打印电话
                String appPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // The setting is matched by substring. The default "[0]" prints only the complaint
                // phone, while a value like "[0,1]" prints both phones.
                if (appPrintPhone.contains("0")){
                    printBox.add(stringConvertBytes("服务投诉电话:"+app.getCompanyPhone()));
                    printBox.add(NEW_LINE);
                }
                if (appPrintPhone.contains("1")){
                    printBox.add(stringConvertBytes("业务订货电话:"+app.getUserPhone()));
                    printBox.add(NEW_LINE);
                }
                printBox.add(stringConvertBytes("打印时间:"+DateTimeHelper.getDateTimeString()));
                printBox.add(NEW_LINE);
                // Four trailing line feeds leave blank paper after the timestamp.
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                //开始打印
                this.print(copies, activity, app.getPrintAddress(),callBack,printBox.toArray(new byte[printBox.size()][]));
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }else{
            if (callBack!=null){
                callBack.onSuccess();
            }
        }
    }

    /**
     * Resolves the code to print for a package. A client-specific code wins. An absent or empty
     * one falls back to the code for the client's type. Either lookup counts only when it returns
     * exactly one row, and null is returned when neither does.
     */
    private String getClientProductCode(String clientID,String packageID){
        String clientProductCode = null;
        List<HashMap<String,String>> packageClientCodeList = DatabaseHelper.getInstance().getListToAgency("select Code from PackageClientCode where MPacID = " + quote(packageID) + " and DCliID = " + quote(clientID) + ";");
        if (packageClientCodeList.size()==1){
            clientProductCode = packageClientCodeList.get(0).get("Code");
        }
        if (clientProductCode == null || clientProductCode.length()==0){
            // get(0) assumes the client row exists. Callers reach this only after the client count
            // check returned 1.
            String clientTypeID = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = " + quote(clientID) + ";").get(0).get("DClTID");
            List<HashMap<String,String>> packageClientTypeCodeList = DatabaseHelper.getInstance().getListToAgency("select Code from PackageClientTypeCode where MPacID = " + quote(packageID) + " and DClTID = " + quote(clientTypeID) + ";");
            if (packageClientTypeCodeList.size()==1){
                clientProductCode = packageClientTypeCodeList.get(0).get("Code");
            }
        }
        return clientProductCode;
    }

    /**
     * Builds an SQL string literal by doubling embedded single quotes, e.g. O'Neil becomes
     * 'O''Neil'. A null value becomes the literal 'null', not SQL NULL.
     */
    private static String quote(String value){
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Prints a delivery against a pre-order. It uses the delivered count, gift count and amount in
     * place of the ordered ones, and adds a line for each buy-gift item. Its error and zero-copy
     * handling match printOrder.
     */
    public synchronized void printDeliveryForPreOrder(int copies, final Activity activity, String title, String orderID, String clientID, String supplierID, double amount, List<DeliveryForPreSwipeModel> modelList, final OnPrintListener callBack){
        if (copies>0){
            try{
                // Runs inside the try here, so a failure while reading the width is caught and
                // logged, like the rest.
                this.setPrinterLineByteSize();
                boolean printUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printProductBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication app = MyApplication.getInstance();
                List<byte[]> printBox = new ArrayList<>();
                printBox.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printBox.add(padBoth(title,PRINTER_LINE_BYTE_SIZE));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                String receivableText = "";
                boolean requestCode = false;
                boolean requestBarcode = false;
                if (clientID!=null && clientID.length()>0 && DatabaseHelper.getInstance().getCountToUser("Client","DCliID = " + quote(clientID))==1){
                    HashMap<String,String> clientInfo = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + quote(clientID)).get(0);
                    printBox.add(stringConvertBytes("客户:"+clientInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "收";
                    HashMap<String,String> setting = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = " + quote(clientID)).get(0);
                    if (setting.get("IsPrintBarcode")!=null && setting.get("IsPrintBarcode").equals("1")){
                        requestBarcode = true;
                    }
                    if (setting.get("IsPrintCode")!=null && setting.get("IsPrintCode").equals("1")){
                        requestCode = true;
                    }
                }else if (supplierID!=null && supplierID.length()>0 && DatabaseHelper.getInstance().getCountToAgency("Supplier","DSupID = " + quote(supplierID))==1){
                    HashMap<String,String> supplierInfo = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = " + quote(supplierID)).get(0);
                    printBox.add(stringConvertBytes("供应商:"+supplierInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "付";
                }
                printBox.add(stringConvertBytes("单号:"+orderID));
                printBox.add(NEW_LINE);
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                printBox.add(padRight("商品名称", this.getQuarter()));
                printBox.add(padLeft("数量", this.getQuarter()));
                printBox.add(padLeft("单价", this.getQuarter()));
                printBox.add(padLeft("金额", this.getQuarter()));
                printBox.add(NEW_LINE);
                int rowNumber = 0;
                for (DeliveryForPreSwipeModel orderProduct : modelList) {
                    String productBarcode = null;
                    String productClientCode = null;
                    if (requestBarcode){
                        productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(orderProduct.getPackageID()) + ";").get(0).get("Barcode");
                    }
                    if (requestCode){
                        productClientCode = this.getClientProductCode(clientID,orderProduct.getPackageID());
                    }
                    if (printUnitAutoConvert){
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getDeliveryGiftCount();
                        ProductManager productManager = new ProductManager(orderProduct.getPackageID(),1);
                        if (orderGiftCount>0){
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getDeliveryCount())+"赠"+productManager.getQuantityStr(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getDeliveryCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice())+"/"+orderProduct.getUnitName(),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }else{
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getUnitName()+"/"+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getDeliveryGiftCount();
                        if (orderGiftCount>0){
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryCount())+"赠"+ConvertHelper.removeZeroValue(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice()),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }
                    // Buy-gift items share the running row number with the main items. They reuse
                    // productBarcode and productClientCode, which are overwritten for each gift
                    // whenever the matching switch is on.
                    if (orderProduct.getHasBuyGift()){
                        for (BuyGiftProductModel buyGiftProduct : orderProduct.getBuyGift()){
                            if (requestBarcode){
                                productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(buyGiftProduct.getPackageID()) + ";").get(0).get("Barcode");
                            }
                            if (requestCode){
                                productClientCode = this.getClientProductCode(clientID,buyGiftProduct.getPackageID());
                            }
                            printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+buyGiftProduct.getProductName()+"("+buyGiftProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                            printBox.add(NEW_LINE);
                            if (requestBarcode&&printProductBarcodeOne){
                                this.addOneCode(printBox, productBarcode);
                            }
                            // A gift row has no price or amount. Its quantity is right-aligned
                            // across the full line width after the "买赠" prefix.
                            printBox.add(padLeft("买赠"+new ProductManager(buyGiftProduct.getPackageID(),1).getQuantityStr(buyGiftProduct.getGiftCount()),PRINTER_LINE_BYTE_SIZE));
                            printBox.add(NEW_LINE);
                        }
                    }
                }
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                printBox.add(padRight("应"+receivableText+":"+ ConvertHelper.removeZeroValue(amount),this.getHalf()));
                printBox.add(NEW_LINE);
                // Unlike printOrder, the total and the salesperson are printed on separate lines,
                // with the salesperson right-aligned in a half-width field.
                printBox.add(padLeft("业务员:"+app.getUserName(),this.getHalf()));
                printBox.add(NEW_LINE);
                //是否打印公司名称
                if (clientID!=null && clientID.length()>0) {
                    if (DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                        printBox.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                        printBox.add(NEW_LINE);
                    }
                }
                //是否打印电话
                String appPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (appPrintPhone.contains("0")){
                    printBox.add(stringConvertBytes("服务投诉电话:"+app.getCompanyPhone()));
                    printBox.add(NEW_LINE);
                }
                if (appPrintPhone.contains("1")){
                    printBox.add(stringConvertBytes("业务订货电话:"+app.getUserPhone()));
                    printBox.add(NEW_LINE);
                }
                printBox.add(stringConvertBytes("打印时间:"+DateTimeHelper.getDateTimeString()));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                //开始打印
                this.print(copies, activity, app.getPrintAddress(),callBack,printBox.toArray(new byte[printBox.size()][]));
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }else{
            if (callBack!=null){
                callBack.onSuccess();
            }
        }
    }
}
