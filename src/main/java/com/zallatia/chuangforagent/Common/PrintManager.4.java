package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import com.zallatia.chuangforagent.SwipeList.RedeemModel;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliveryModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrintManager {
    public static final byte[] NEW_LINE = {10};
    private int PRINTER_LINE_BYTE_SIZE = 32;

    public interface OnPrintListener {
        void onError();

        void onSuccess();
    }

    public synchronized void printRedeemOrder(int printCount, Activity activity, String title, String orderInfo, String clientId, String extra, double amount, double totalAmount, List<RedeemModel> list, OnPrintListener onPrintListener) {
        if (printCount > 0) {
            setPrinterLineByteSize();
            try {
                boolean autoConvertUnit = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication instance = MyApplication.getInstance();
                List<byte[]> arrayList = new ArrayList<>();
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                arrayList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                boolean printBarcode;
                boolean printCode;
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "" + clientId.replace("'", "''") + "'") == 1) {
                    arrayList.add(stringConvertBytes("" + (String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    arrayList.add(NEW_LINE);
                    HashMap<String, String> hashMap = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    printBarcode = hashMap.get("IsPrintBarcode") != null && hashMap.get("IsPrintBarcode").equals("1");
                    printCode = hashMap.get("IsPrintCode") != null && hashMap.get("IsPrintCode").equals("1");
                } else {
                    printCode = false;
                    printBarcode = false;
                }
                arrayList.add(stringConvertBytes("" + orderInfo));
                arrayList.add(NEW_LINE);
                arrayList.add(padSubTitle("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(padRight("", getQuarter()));
                arrayList.add(padLeft("", getQuarter()));
                arrayList.add(NEW_LINE);
                Iterator<RedeemModel> iterator = list.iterator();
                boolean headerAdded = false;
                int rowNumber = 0;
                int matchedRowNumber = 0;
                while (iterator.hasNext()) {
                    RedeemModel redeemModel = iterator.next();
                    if (redeemModel.getProductName().contains("") && !headerAdded) {
                        arrayList.add(padSubTitle("", PRINTER_LINE_BYTE_SIZE));
                        arrayList.add(NEW_LINE);
                        arrayList.add(padRight("", getQuarter()));
                        arrayList.add(padLeft("", getQuarter()));
                        arrayList.add(NEW_LINE);
                        headerAdded = true;
                    }
                    String barcode;
                    if (printBarcode) {
                        barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(redeemModel.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode");
                    } else {
                        barcode = null;
                    }
                    String clientProductCode;
                    if (printCode) {
                        clientProductCode = getClientProductCode(clientId, redeemModel.getPackageID());
                    } else {
                        clientProductCode = null;
                    }
                    if (redeemModel.getProductName().contains("")) {
                        String productName = redeemModel.getProductName().replaceAll("", "").replace("()", "");
                        if (autoConvertUnit) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                matchedRowNumber++;
                                rowPrefix = matchedRowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(new ProductManager(redeemModel.getPackageID(), 1).getQuantityStr(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                matchedRowNumber++;
                                rowPrefix = matchedRowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(redeemModel.getUnitName()).append(")").toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        }
                    } else {
                        String productName = redeemModel.getProductName().replaceAll("", "").replace("()", "");
                        if (autoConvertUnit) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                rowNumber++;
                                rowPrefix = rowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(new ProductManager(redeemModel.getPackageID(), 1).getQuantityStr(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                rowNumber++;
                                rowPrefix = rowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(redeemModel.getUnitName()).append(")").toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        }
                    }
                }
                arrayList.add(getSeparateLine());
                arrayList.add(NEW_LINE);
                arrayList.add(stringConvertBytes("" + instance.getUserName()));
                arrayList.add(NEW_LINE);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                arrayList.add(new byte[0]);
                arrayList.add(stringConvertBytes("" + ConvertHelper.removeZeroValue(totalAmount)));
                arrayList.add(NEW_LINE);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    arrayList.add(NEW_LINE);
                }
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    arrayList.add(stringConvertBytes("" + instance.getCompanyPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    arrayList.add(stringConvertBytes("" + instance.getUserPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("此单为索证索票"));
                    arrayList.add(NEW_LINE);
                }
                addSettingPicture(arrayList);
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    arrayList.add(NEW_LINE);
                    arrayList.add(NEW_LINE);
                    arrayList.add(stringConvertBytes(""));
                    arrayList.add(NEW_LINE);
                }
                arrayList.add(stringConvertBytes("" + DateTimeHelper.getDateTimeString()));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(padBoth("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                print(printCount, activity, instance.getPrintAddress(), onPrintListener, arrayList.toArray(new byte[arrayList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onPrintListener != null) {
            onPrintListener.onSuccess();
        }
    }

    public synchronized void printTradeFairDeliveryOrder(int printCount, Activity activity, String title, String orderInfo, String clientId, List<TradeFairDeliveryModel> list, OnPrintListener onPrintListener) {
        if (printCount > 0) {
            setPrinterLineByteSize();
            try {
                boolean autoConvertUnit = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication instance = MyApplication.getInstance();
                List<byte[]> arrayList = new ArrayList<>();
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                arrayList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                boolean printBarcode;
                boolean printCode;
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "" + clientId.replace("'", "''") + "'") == 1) {
                    arrayList.add(stringConvertBytes("" + (String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    arrayList.add(NEW_LINE);
                    HashMap<String, String> hashMap = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    printBarcode = hashMap.get("IsPrintBarcode") != null && hashMap.get("IsPrintBarcode").equals("1");
                    printCode = hashMap.get("IsPrintCode") != null && hashMap.get("IsPrintCode").equals("1");
                } else {
                    printCode = false;
                    printBarcode = false;
                }
                arrayList.add(stringConvertBytes("" + orderInfo));
                arrayList.add(NEW_LINE);
                arrayList.add(padRight("", getQuarter()));
                arrayList.add(padLeft("", getQuarter()));
                arrayList.add(NEW_LINE);
                Iterator<TradeFairDeliveryModel> iterator = list.iterator();
                int rowNumber = 0;
                while (iterator.hasNext()) {
                    TradeFairDeliveryModel tradeFairDeliveryModel = iterator.next();
                    String barcode;
                    if (printBarcode) {
                        barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(tradeFairDeliveryModel.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode");
                    } else {
                        barcode = null;
                    }
                    String clientProductCode;
                    if (printCode) {
                        clientProductCode = getClientProductCode(clientId, tradeFairDeliveryModel.getPackageID());
                    } else {
                        clientProductCode = null;
                    }
                    String productName = tradeFairDeliveryModel.getProductName();
                    if (autoConvertUnit) {
                        StringBuilder stringBuilder = new StringBuilder();
                        String rowPrefix;
                        if (printRowNumber) {
                            rowNumber++;
                            rowPrefix = rowNumber + ".";
                        } else {
                            rowPrefix = "";
                        }
                        arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                        if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                arrayList.add(NEW_LINE);
                            }
                            arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        arrayList.add(NEW_LINE);
                        if (printBarcode && printBarcodeOne) {
                            addOneCode(arrayList, barcode);
                        }
                        arrayList.add(padLeft(new ProductManager(tradeFairDeliveryModel.getPackageID(), 1).getQuantityStr(tradeFairDeliveryModel.getCount()), getHalf()));
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getProductStatusName()), getQuarter()));
                        arrayList.add(NEW_LINE);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        String rowPrefix;
                        if (printRowNumber) {
                            rowNumber++;
                            rowPrefix = rowNumber + ".";
                        } else {
                            rowPrefix = "";
                        }
                        arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(tradeFairDeliveryModel.getUnitName()).append(")").toString()));
                        if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                arrayList.add(NEW_LINE);
                            }
                            arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        arrayList.add(NEW_LINE);
                        if (printBarcode && printBarcodeOne) {
                            addOneCode(arrayList, barcode);
                        }
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getCount()), getHalf()));
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getProductStatusName()), getQuarter()));
                        arrayList.add(NEW_LINE);
                    }
                }
                arrayList.add(getSeparateLine());
                arrayList.add(NEW_LINE);
                arrayList.add(stringConvertBytes("" + instance.getUserName()));
                arrayList.add(NEW_LINE);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                arrayList.add(new byte[0]);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    arrayList.add(NEW_LINE);
                }
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    arrayList.add(stringConvertBytes("" + instance.getCompanyPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    arrayList.add(stringConvertBytes("" + instance.getUserPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("此单为索证索票"));
                    arrayList.add(NEW_LINE);
                }
                addSettingPicture(arrayList);
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    arrayList.add(NEW_LINE);
                    arrayList.add(NEW_LINE);
                    arrayList.add(stringConvertBytes(""));
                    arrayList.add(NEW_LINE);
                }
                arrayList.add(stringConvertBytes("" + DateTimeHelper.getDateTimeString()));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(padBoth("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                print(printCount, activity, instance.getPrintAddress(), onPrintListener, arrayList.toArray(new byte[arrayList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onPrintListener != null) {
            onPrintListener.onSuccess();
        }
    }
}
