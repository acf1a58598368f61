/*
 * Builds a settings screen that loads each stored setting into its widget and writes every change
 * straight back through DatabaseHelper, so there is no save step. Radio buttons are matched to a
 * stored value by adding the value to a fixed resource-name prefix, and each change listener
 * strips that prefix off the checked button's entry name to get the value to store. The text
 * fields share one TextWatcher factory: two numeric fields have upper caps, and every other
 * field's storage key is built from its resource entry name. Choice labels open list dialogs, and
 * the picked index is saved as text and used to index a label array. Two static helpers decide
 * which warehouse the quick-transfer label shows.
 */
package com.zallatia.chuangforagent.SettingModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;

public class AppSetActivity extends SwipeBackActivity {

    /**
     * Labels for the sort-field choice; the stored ProductQuantityOrderType string is parsed and
     * used as an index here, so the default "1" shows the second entry.
     */
    private static final String[] PRODUCT_QUANTITY_ORDER_TYPE = {"商品数量", "商品名称"};
    /**
     * Labels for the product search order; the default stored index "2" selects the third of the
     * four entries.
     */
    private static final String[] PRODUCT_SEARCH_ORDER_TYPE = {"常用商品", "商品名称", "固定顺序", "正品库存量"};
    /**
     * Paper width labels indexed by the stored PrinterPaperWidth value, e.g. the default "0" shows
     * "58mm" and "1" shows "80mm".
     */
    private static final String[] PRINTER_PAPER_WIDTH = {"58mm", "80mm"};
    /**
     * Three labels shared by the sell and return remembered-price settings; each of those settings
     * stores an index from 0 to 2 into this array.
     */
    private static final String[] LAST_WHOLESALE_PRICE_TYPE = {"关闭", "开启(仅记忆价格)", "开启(优先最新调价)"};

    /**
     * Checkbox backed by the ClientPrintBarcodeOne setting, stored as "1" when checked and "0"
     * otherwise.
     */
    private CheckBox cbClientPrintBarcodeOne;
    /**
     * Labels that show the current sell and return price-memory choices and open their pick
     * dialogs.
     */
    private TextView tvLastWholesaleSellPriceType;
    private TextView tvLastWholesaleReturnPriceType;
    /**
     * Shows the chosen paper width; a tap opens the width dialog.
     */
    private TextView tvPrinterPaperWidth;
    /**
     * Radio groups, each bound in onCreate to one setting key whose value is the suffix of the
     * checked button's resource entry name.
     */
    private RadioGroup rgUnit;
    private RadioGroup rgPurUnit;
    private RadioGroup rgPrintPDAndShelfLife;
    private RadioGroup rgPrintUnitAutoConvert;
    private RadioGroup rgVisibleClientType;
    private RadioGroup rgGpsVisitOut;
    private RadioGroup rgSellStatus1Print;
    private RadioGroup rgVisibleSpecification;
    private RadioGroup rgTodayClientDetailPrint;
    private RadioGroup rgQueryLine;
    private RadioGroup rgPrintCompanyName;
    private RadioGroup rgPrintRowNumber;
    private RadioGroup rgChoiceProductType;
    private RadioGroup rgLastWholesaleSellInfo;
    private RadioGroup rgLastWholesaleReturnInfo;
    private RadioGroup rgTransferReadProductQuantityNetInfo;
    private RadioGroup rgStocktakeReadProductQuantityNetInfo;
    /**
     * Current index of the return product status, kept as the same string that is stored, so it
     * can be both saved and parsed into an array index.
     */
    private String returnProductStatus;
    /**
     * Cached stored indexes for the choice labels; each dialog handler updates its field, saves it
     * and refreshes the label from it.
     */
    private String productQuantityOrderType;
    private String productSearchOrderType;
    private String lastWholesaleSellPriceType;
    private String lastWholesaleReturnPriceType;
    private String printerPaperWidth;
    /**
     * Print interval field, capped at 20 by its text watcher.
     */
    private EditText etPrintTimeInterval;
    /**
     * Per-document print count fields; each field's storage key is "PrintCount_" plus its entry
     * name without "et".
     */
    private EditText etXSJY;
    private EditText etXSCH;
    private EditText etXSDH;
    private EditText etDHPS;
    private EditText etXSHH;
    private EditText etXSTH;
    private EditText etXSSK;
    private EditText etXSYS;
    private EditText etCGDH;
    private EditText etCGTH;
    private EditText etCGFK;
    private EditText etCGYF;
    private EditText etKHFY;
    private EditText etHWZC;
    private EditText etHWPD;
    /**
     * Print title field; because its entry name ends in "Title", it is saved under
     * "PrintTitle_XSJY" and not under a print count key.
     */
    private EditText etXSJYTitle;
    /**
     * Field backed by the SaveDays setting, capped at 60 by its text watcher.
     */
    private EditText etBCTS;

    /**
     * Choice labels whose click opens a list dialog; the quick-transfer label is clickable only
     * when no default warehouse is set.
     */
    private TextView tvReturnProductStatus;
    private TextView tvProductQuantityOrderType;
    private TextView tvQuickTransferWarehouse;
    private TextView tvProductSearchOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_setting_app_set);
        // The help and sub-screen buttons share the single click dispatcher, which switches on the
        // view id.
        findViewById(R.id.btSettingPdf).setOnClickListener(myOnClickListener);
        findViewById(R.id.btClientPrintBarcode).setOnClickListener(myOnClickListener);
        findViewById(R.id.btClientPrintCode).setOnClickListener(myOnClickListener);

        TextView title = findViewById(R.id.title);
        title.setText(thisActivityTitle);

        // Unit choice, stored under ChooseProductUnitIndex with default "0".
        rgUnit = findViewById(R.id.rgUnit);
        rgUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's entry name minus its prefix is the value to store, e.g. a
                // button named rbUnit1 stores "1"; findViewById(checkedId).getId() is the same id
                // as checkedId.
                String number = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbUnit", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("ChooseProductUnitIndex", number);
            }
        });
        // The listener is attached before the stored value is applied, so the setChecked call
        // below can fire it and write the loaded value back under the same key.
        String unitIndexString = DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0");
        // The button id is looked up by name at runtime, so the stored value must match an
        // existing button suffix: "0" finds rbUnit0.
        RadioButton unitIndexRadioButton = findViewById(getResources().getIdentifier("rbUnit" + unitIndexString, "id", getPackageName()));
        unitIndexRadioButton.setChecked(true);

        // Purchase unit choice; the same prefix scheme under PurChooseProductUnitIndex, but with
        // default "2", so a fresh install checks rbPurUnit2.
        rgPurUnit = findViewById(R.id.rgPurUnit);
        rgPurUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String number = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbPurUnit", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("PurChooseProductUnitIndex", number);
            }
        });
        String purUnitIndexString = DatabaseHelper.getInstance().getSettingValueToDefault("PurChooseProductUnitIndex", "2");
        RadioButton purUnitIndexRadioButton = findViewById(getResources().getIdentifier("rbPurUnit" + purUnitIndexString, "id", getPackageName()));
        purUnitIndexRadioButton.setChecked(true);

        // Whether production date and shelf life print, stored under PrintPDAndShelfLife with
        // default "0".
        rgPrintPDAndShelfLife = findViewById(R.id.rgPrintPDAndShelfLife);
        rgPrintPDAndShelfLife.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbPrintPDAndShelfLife", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("PrintPDAndShelfLife", tagString);
            }
        });
        String printPDAndShelfLifeString = DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0");
        RadioButton printPDAndShelfLifeRadioButton = findViewById(getResources().getIdentifier("rbPrintPDAndShelfLife" + printPDAndShelfLifeString, "id", getPackageName()));
        printPDAndShelfLifeRadioButton.setChecked(true);

        // GPS visit-out choice, stored under GpsVisitOut with default "0"; the button suffix is
        // the stored value.
        rgGpsVisitOut = findViewById(R.id.rgGpsVisitOut);
        rgGpsVisitOut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbGpsVisitOut", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("GpsVisitOut", tagString);
            }
        });
        String gpsVisitOutString = DatabaseHelper.getInstance().getSettingValueToDefault("GpsVisitOut", "0");
        RadioButton gpsVisitOutRadioButton = findViewById(getResources().getIdentifier("rbGpsVisitOut" + gpsVisitOutString, "id", getPackageName()));
        gpsVisitOutRadioButton.setChecked(true);

        // SellStatus1Print defaults to "1", so with nothing stored the button rbSellStatus1Print1
        // is checked.
        rgSellStatus1Print = findViewById(R.id.rgSellStatus1Print);
        rgSellStatus1Print.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbSellStatus1Print", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("SellStatus1Print", tagString);
            }
        });
        String sellStatus1PrintString = DatabaseHelper.getInstance().getSettingValueToDefault("SellStatus1Print", "1");
        RadioButton sellStatus1PrintRadioButton = findViewById(getResources().getIdentifier("rbSellStatus1Print" + sellStatus1PrintString, "id", getPackageName()));
        sellStatus1PrintRadioButton.setChecked(true);

        // VisibleSpecification choice with default "0"; as in every group here, the key and the
        // button prefix must stay in step with the layout names.
        rgVisibleSpecification = findViewById(R.id.rgVisibleSpecification);
        rgVisibleSpecification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbVisibleSpecification", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("VisibleSpecification", tagString);
            }
        });
        String visibleSpecificationString = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleSpecification", "0");
        RadioButton visibleSpecificationRadioButton = findViewById(getResources().getIdentifier("rbVisibleSpecification" + visibleSpecificationString, "id", getPackageName()));
        visibleSpecificationRadioButton.setChecked(true);

        // TodayClientDetailPrint choice, default "0".
        rgTodayClientDetailPrint = findViewById(R.id.rgTodayClientDetailPrint);
        rgTodayClientDetailPrint.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbTodayClientDetailPrint", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("TodayClientDetailPrint", tagString);
            }
        });
        String todayClientDetailPrintString = DatabaseHelper.getInstance().getSettingValueToDefault("TodayClientDetailPrint", "0");
        RadioButton todayClientDetailPrintRadioButton = findViewById(getResources().getIdentifier("rbTodayClientDetailPrint" + todayClientDetailPrintString, "id", getPackageName()));
        todayClientDetailPrintRadioButton.setChecked(true);

        // QueryLine choice; its default is "1", unlike most groups here.
        rgQueryLine = findViewById(R.id.rgQueryLine);
        rgQueryLine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbQueryLine", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("QueryLine", tagString);
            }
        });
        String queryLineString = DatabaseHelper.getInstance().getSettingValueToDefault("QueryLine", "1");
        RadioButton queryLineRadioButton = findViewById(getResources().getIdentifier("rbQueryLine" + queryLineString, "id", getPackageName()));
        queryLineRadioButton.setChecked(true);

        // PrintCompanyName choice, default "0".
        rgPrintCompanyName = findViewById(R.id.rgPrintCompanyName);
        rgPrintCompanyName.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbPrintCompanyName", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("PrintCompanyName", tagString);
            }
        });
        String printCompanyNameString = DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0");
        RadioButton printCompanyNameRadioButton = findViewById(getResources().getIdentifier("rbPrintCompanyName" + printCompanyNameString, "id", getPackageName()));
        printCompanyNameRadioButton.setChecked(true);

        // PrintRowNumber choice; default "1" checks rbPrintRowNumber1.
        rgPrintRowNumber = findViewById(R.id.rgPrintRowNumber);
        rgPrintRowNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbPrintRowNumber", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("PrintRowNumber", tagString);
            }
        });
        String printRowNumberString = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1");
        RadioButton printRowNumberRadioButton = findViewById(getResources().getIdentifier("rbPrintRowNumber" + printRowNumberString, "id", getPackageName()));
        printRowNumberRadioButton.setChecked(true);

        // ChoiceProductType choice, default "1".
        rgChoiceProductType = findViewById(R.id.rgChoiceProductType);
        rgChoiceProductType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbChoiceProductType", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("ChoiceProductType", tagString);
            }
        });
        String choiceProductTypeString = DatabaseHelper.getInstance().getSettingValueToDefault("ChoiceProductType", "1");
        RadioButton choiceProductTypeRadioButton = findViewById(getResources().getIdentifier("rbChoiceProductType" + choiceProductTypeString, "id", getPackageName()));
        choiceProductTypeRadioButton.setChecked(true);

        // The group is named rgLastWholesaleSellInfo but its key is ChooseLastWholesaleSellInfo;
        // the buttons still use the rbLastWholesaleSellInfo prefix.
        rgLastWholesaleSellInfo = findViewById(R.id.rgLastWholesaleSellInfo);
        rgLastWholesaleSellInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbLastWholesaleSellInfo", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("ChooseLastWholesaleSellInfo", tagString);
            }
        });
        String lastWholesaleSellInfoString = DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleSellInfo", "0");
        RadioButton lastWholesaleSellInfoRadioButton = findViewById(getResources().getIdentifier("rbLastWholesaleSellInfo" + lastWholesaleSellInfoString, "id", getPackageName()));
        lastWholesaleSellInfoRadioButton.setChecked(true);

        // Return counterpart of the group above, stored under ChooseLastWholesaleReturnInfo with
        // default "0".
        rgLastWholesaleReturnInfo = findViewById(R.id.rgLastWholesaleReturnInfo);
        rgLastWholesaleReturnInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbLastWholesaleReturnInfo", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("ChooseLastWholesaleReturnInfo", tagString);
            }
        });
        String lastWholesaleReturnInfoString = DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleReturnInfo", "0");
        RadioButton lastWholesaleReturnInfoRadioButton = findViewById(getResources().getIdentifier("rbLastWholesaleReturnInfo" + lastWholesaleReturnInfoString, "id", getPackageName()));
        lastWholesaleReturnInfoRadioButton.setChecked(true);

        // In this group the buttons' entry names use the rgTransferReadProductQuantityNetInfo
        // prefix; the strip in the listener and the lookup below use that same prefix, so they
        // agree.
        rgTransferReadProductQuantityNetInfo = findViewById(R.id.rgTransferReadProductQuantityNetInfo);
        rgTransferReadProductQuantityNetInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rgTransferReadProductQuantityNetInfo", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("TransferReadProductQuantityNetInfo", tagString);
            }
        });
        // Default "0" resolves to the button named rgTransferReadProductQuantityNetInfo0.
        String transferReadProductQuantityNetInfoString = DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo", "0");
        RadioButton transferReadProductQuantityNetInfoRadioButton = findViewById(getResources().getIdentifier("rgTransferReadProductQuantityNetInfo" + transferReadProductQuantityNetInfoString, "id", getPackageName()));
        transferReadProductQuantityNetInfoRadioButton.setChecked(true);

        // Stocktake counterpart of the transfer group, with the same rg-style button prefix and
        // default "0".
        rgStocktakeReadProductQuantityNetInfo = findViewById(R.id.rgStocktakeReadProductQuantityNetInfo);
        rgStocktakeReadProductQuantityNetInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rgStocktakeReadProductQuantityNetInfo", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("StocktakeReadProductQuantityNetInfo", tagString);
            }
        });
        String stocktakeReadProductQuantityNetInfoString = DatabaseHelper.getInstance().getSettingValueToDefault("StocktakeReadProductQuantityNetInfo", "0");
        RadioButton stocktakeReadProductQuantityNetInfoRadioButton = findViewById(getResources().getIdentifier("rgStocktakeReadProductQuantityNetInfo" + stocktakeReadProductQuantityNetInfoString, "id", getPackageName()));
        stocktakeReadProductQuantityNetInfoRadioButton.setChecked(true);

        // Stored under ChoosePrintUnitAutoConvert, while the buttons use the
        // rbPrintUnitAutoConvert prefix.
        rgPrintUnitAutoConvert = findViewById(R.id.rgPrintUnitAutoConvert);
        rgPrintUnitAutoConvert.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbPrintUnitAutoConvert", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("ChoosePrintUnitAutoConvert", tagString);
            }
        });
        String printUnitAutoConvertString = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0");
        RadioButton printUnitAutoConvertRadioButton = findViewById(getResources().getIdentifier("rbPrintUnitAutoConvert" + printUnitAutoConvertString, "id", getPackageName()));
        printUnitAutoConvertRadioButton.setChecked(true);

        // VisibleClientType choice with default "0".
        rgVisibleClientType = findViewById(R.id.rgVisibleClientType);
        rgVisibleClientType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagString = getResources().getResourceEntryName(findViewById(checkedId).getId()).replace("rbVisibleClientType", "");
                DatabaseHelper.getInstance().setSettingValueToDefault("VisibleClientType", tagString);
            }
        });
        String visibleClientTypeString = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleClientType", "0");
        RadioButton visibleClientTypeRadioButton = findViewById(getResources().getIdentifier("rbVisibleClientType" + visibleClientTypeString, "id", getPackageName()));
        visibleClientTypeRadioButton.setChecked(true);

        // This checkbox maps a boolean to "1"/"0" and does not use the entry-name scheme of the
        // radio groups.
        cbClientPrintBarcodeOne = findViewById(R.id.cbClientPrintBarcodeOne);
        cbClientPrintBarcodeOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DatabaseHelper.getInstance().setSettingValueToDefault("ClientPrintBarcodeOne", isChecked ? "1" : "0");
            }
        });
        // Any stored value other than "1" leaves the box unchecked; the listener is already
        // attached, so a change of state here saves it again.
        String clientPrintBarcodeOneString = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0");
        cbClientPrintBarcodeOne.setChecked(clientPrintBarcodeOneString.equals("1"));

        // All edit fields are looked up before any text is set and before watchers are attached.
        etPrintTimeInterval = findViewById(R.id.etPrintTimeInterval);
        etXSJY = findViewById(R.id.etXSJY);
        etXSCH = findViewById(R.id.etXSCH);
        etXSDH = findViewById(R.id.etXSDH);
        etDHPS = findViewById(R.id.etDHPS);
        etXSHH = findViewById(R.id.etXSHH);
        etXSTH = findViewById(R.id.etXSTH);
        etXSSK = findViewById(R.id.etXSSK);
        etXSYS = findViewById(R.id.etXSYS);
        etCGDH = findViewById(R.id.etCGDH);
        etCGTH = findViewById(R.id.etCGTH);
        etCGFK = findViewById(R.id.etCGFK);
        etCGYF = findViewById(R.id.etCGYF);
        etKHFY = findViewById(R.id.etKHFY);
        etHWZC = findViewById(R.id.etHWZC);
        etHWPD = findViewById(R.id.etHWPD);
        etXSJYTitle = findViewById(R.id.etXSJYTitle);
        etBCTS = findViewById(R.id.etBCTS);

        // A stored or default "0" interval is shown as an empty field so that its hint appears;
        // typing into the empty field later saves the hint value.
        String printTimeInterval = DatabaseHelper.getInstance().getSettingValueToDefault("PrintTimeInterval", "0");
        printTimeInterval = printTimeInterval.equals("0") ? "" : printTimeInterval;
        etPrintTimeInterval.setText(printTimeInterval);
        // Print counts default to "1". The replace empties a stored "0" so that it shows as an
        // empty field with its hint.
        etXSJY.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSJY", "1").replaceAll("^0$", ""));
        etXSCH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSCH", "1").replaceAll("^0$", ""));
        etXSDH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSDH", "1").replaceAll("^0$", ""));
        etDHPS.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_DHPS", "1").replaceAll("^0$", ""));
        etXSHH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSHH", "1").replaceAll("^0$", ""));
        etXSTH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSTH", "1").replaceAll("^0$", ""));
        etXSSK.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSSK", "1").replaceAll("^0$", ""));
        etXSYS.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSYS", "1").replaceAll("^0$", ""));
        etCGDH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGDH", "1").replaceAll("^0$", ""));
        etCGTH.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGTH", "1").replaceAll("^0$", ""));
        etCGFK.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGFK", "1").replaceAll("^0$", ""));
        etCGYF.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGYF", "1").replaceAll("^0$", ""));
        etKHFY.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_KHFY", "1").replaceAll("^0$", ""));
        etHWZC.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_HWZC", "1").replaceAll("^0$", ""));
        etHWPD.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_HWPD", "1").replaceAll("^0$", ""));
        // Index settings for the choice labels, parsed and used as array indexes further down, so
        // each stored value must lie inside its label array.
        returnProductStatus = DatabaseHelper.getInstance().getSettingValueToDefault("ReturnProductStatus", "1");
        productQuantityOrderType = DatabaseHelper.getInstance().getSettingValueToDefault("ProductQuantityOrderType", "1");
        productSearchOrderType = DatabaseHelper.getInstance().getSettingValueToDefault("ProductSearchOrderType", "2");
        printerPaperWidth = DatabaseHelper.getInstance().getSettingValueToDefault("PrinterPaperWidth", "0");
        lastWholesaleSellPriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleSellPriceType", "0");
        lastWholesaleReturnPriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleReturnPriceType", "0");

        // With no stored title, the field's own hint text becomes the default and is shown as the
        // value.
        etXSJYTitle.setText(DatabaseHelper.getInstance().getSettingValueToDefault("PrintTitle_XSJY", etXSJYTitle.getHint().toString()));
        // SaveDays defaults to "14", which is under the watcher's cap of 60.
        etBCTS.setText(DatabaseHelper.getInstance().getSettingValueToDefault("SaveDays", "14"));

        // Watchers are attached only after every field holds its loaded text, so the setText calls
        // above do not write the settings back.
        setTextChangedListener(etPrintTimeInterval);
        setTextChangedListener(etXSJY);
        setTextChangedListener(etXSCH);
        setTextChangedListener(etXSDH);
        setTextChangedListener(etDHPS);
        setTextChangedListener(etXSHH);
        setTextChangedListener(etXSTH);
        setTextChangedListener(etXSSK);
        setTextChangedListener(etXSYS);
        setTextChangedListener(etCGDH);
        setTextChangedListener(etCGTH);
        setTextChangedListener(etCGFK);
        setTextChangedListener(etCGYF);
        setTextChangedListener(etKHFY);
        setTextChangedListener(etHWZC);
        setTextChangedListener(etHWPD);
        setTextChangedListener(etXSJYTitle);
        setTextChangedListener(etBCTS);

        // Label text and clickability depend on whether a default warehouse is set.
        tvQuickTransferWarehouse = findViewById(R.id.tvQuickTransferWarehouse);
        // A non-null default warehouse fixes the label: it is greyed and its click handler
        // removed, so the user cannot pick another.
        HashMap<String, String> quickTransferWarehouse = getDefaultQuickTransferWarehouse();
        if (quickTransferWarehouse != null) {
            tvQuickTransferWarehouse.setTextColor(Color.GRAY);
            tvQuickTransferWarehouse.setOnClickListener(null);
        } else {
            // With no usable default, the stored quick-transfer choice is used; that helper may
            // also rewrite the stored ID to the first active warehouse.
            quickTransferWarehouse = getQuickTransferWarehouse(0);
            tvQuickTransferWarehouse.setOnClickListener(myOnClickListener);
        }
        // Null here means neither lookup found a warehouse, so a red message is shown in place of
        // a name.
        if (quickTransferWarehouse == null) {
            tvQuickTransferWarehouse.setText(Html.fromHtml(ConvertHelper.getColorString("没有可用仓库", "red")));
        } else {
            // Both helpers put the warehouse name under "Value" and the ID under "ID".
            tvQuickTransferWarehouse.setText(quickTransferWarehouse.get("Value"));
        }

        tvReturnProductStatus = findViewById(R.id.tvReturnProductStatus);
        tvReturnProductStatus.setOnClickListener(myOnClickListener);
        // The stored status string is used directly as an index into the shared status label
        // array.
        tvReturnProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(returnProductStatus)]);

        tvProductQuantityOrderType = findViewById(R.id.tvProductQuantityOrderType);
        tvProductQuantityOrderType.setOnClickListener(myOnClickListener);
        tvProductQuantityOrderType.setText(PRODUCT_QUANTITY_ORDER_TYPE[Integer.parseInt(productQuantityOrderType)]);

        tvProductSearchOrderType = findViewById(R.id.tvProductSearchOrderType);
        tvProductSearchOrderType.setOnClickListener(myOnClickListener);
        // With the default "2", this shows PRODUCT_SEARCH_ORDER_TYPE[2].
        tvProductSearchOrderType.setText(PRODUCT_SEARCH_ORDER_TYPE[Integer.parseInt(productSearchOrderType)]);

        tvLastWholesaleSellPriceType = findViewById(R.id.tvLastWholesaleSellPriceType);
        tvLastWholesaleSellPriceType.setOnClickListener(myOnClickListener);
        tvLastWholesaleSellPriceType.setText(LAST_WHOLESALE_PRICE_TYPE[Integer.parseInt(lastWholesaleSellPriceType)]);

        tvLastWholesaleReturnPriceType = findViewById(R.id.tvLastWholesaleReturnPriceType);
        tvLastWholesaleReturnPriceType.setOnClickListener(myOnClickListener);
        tvLastWholesaleReturnPriceType.setText(LAST_WHOLESALE_PRICE_TYPE[Integer.parseInt(lastWholesaleReturnPriceType)]);

        tvPrinterPaperWidth = findViewById(R.id.tvPrinterPaperWidth);
        tvPrinterPaperWidth.setOnClickListener(myOnClickListener);
        // Only "0" and "1" are valid here, as PRINTER_PAPER_WIDTH has two entries.
        tvPrinterPaperWidth.setText(PRINTER_PAPER_WIDTH[Integer.parseInt(printerPaperWidth)]);
    }

    /**
     * Single click dispatcher shared by the buttons and choice labels; it switches on the view id,
     * and each choice case builds a list dialog whose handler saves the picked index and refreshes
     * the label.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(final View v) {
            switch (v.getId()) {
                // Opens a help PDF in whatever app handles ACTION_VIEW for that address.
                case R.id.btSettingPdf:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri url = Uri.parse("https://help.example/Helper/AppSetting.pdf");
                    intent.setData(url);
                    startActivity(intent);
                    break;
                // Both sub-screen buttons start a new activity in this task with an explicit
                // class.
                case R.id.btClientPrintBarcode:
                    Intent intentClientPrintBarcode = new Intent();
                    intentClientPrintBarcode.setClass(thisActivity, ClientPrintBarcodeActivity.class);
                    startActivity(intentClientPrintBarcode);
                    break;
                case R.id.btClientPrintCode:
                    Intent intentClientPrintCode = new Intent();
                    intentClientPrintCode.setClass(thisActivity, ClientPrintCodeActivity.class);
                    startActivity(intentClientPrintCode);
                    break;
                case R.id.tvQuickTransferWarehouse:
                    // Active warehouses are listed by Type then Name, and the name array is built
                    // in the same order, so the dialog's which index also selects the matching row
                    // in list.
                    final List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency("SELECT OWarID,Name FROM Warehouse where Status = 1 ORDER BY Type,Name;");
                    String[] array = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        array[i] = list.get(i).get("Name");
                    }
                    AlertDialog.Builder bWarehouse = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bWarehouse.setTitle("请选择仓库");
                    bWarehouse.setItems(array, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // The label shows the picked name while the ID is stored, through
                            // setSettingValueToUser, under the key that getQuickTransferWarehouse
                            // reads.
                            tvQuickTransferWarehouse.setText((CharSequence) list.get(which).get("Name"));
                            DatabaseHelper.getInstance().setSettingValueToUser("QuickTransferWarehouseID", list.get(which).get("OWarID"));
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    // Each dialog is created, passed to
                    // ScanDeviceHelper.alertDialogSetDeviceStatus and only then shown; the same
                    // order is used in every case below.
                    AlertDialog aWarehouse = bWarehouse.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aWarehouse);
                    aWarehouse.show();
                    break;
                case R.id.tvReturnProductStatus:
                    AlertDialog.Builder bReturnProductStatus = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bReturnProductStatus.setTitle("请选择商品状态");
                    // The dialog items are the same array used to render the label, so the picked
                    // position is a valid index when it is stored.
                    bReturnProductStatus.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // which is the position in the item list, e.g. picking the second
                            // entry stores "1".
                            returnProductStatus = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("ReturnProductStatus", returnProductStatus);
                            tvReturnProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(returnProductStatus)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aReturnProductStatus = bReturnProductStatus.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aReturnProductStatus);
                    aReturnProductStatus.show();
                    break;
                case R.id.tvProductQuantityOrderType:
                    AlertDialog.Builder bProductQuantityOrderType = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bProductQuantityOrderType.setTitle("请选择排序字段");
                    // Only two positions exist here, so ProductQuantityOrderType is saved as "0"
                    // or "1".
                    bProductQuantityOrderType.setItems(PRODUCT_QUANTITY_ORDER_TYPE, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            productQuantityOrderType = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("ProductQuantityOrderType", productQuantityOrderType);
                            tvProductQuantityOrderType.setText(PRODUCT_QUANTITY_ORDER_TYPE[Integer.parseInt(productQuantityOrderType)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aProductQuantityOrderType = bProductQuantityOrderType.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aProductQuantityOrderType);
                    aProductQuantityOrderType.show();
                    break;
                case R.id.tvProductSearchOrderType:
                    AlertDialog.Builder bProductSearchOrderType = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bProductSearchOrderType.setTitle("请选择排序字段");
                    // The search order dialog offers four entries, so the saved index runs from 0
                    // to 3.
                    bProductSearchOrderType.setItems(PRODUCT_SEARCH_ORDER_TYPE, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            productSearchOrderType = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("ProductSearchOrderType", productSearchOrderType);
                            tvProductSearchOrderType.setText(PRODUCT_SEARCH_ORDER_TYPE[Integer.parseInt(productSearchOrderType)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aProductSearchOrderType = bProductSearchOrderType.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aProductSearchOrderType);
                    aProductSearchOrderType.show();
                    break;
                case R.id.tvLastWholesaleSellPriceType:
                    AlertDialog.Builder bLastWholesaleSellPriceType = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bLastWholesaleSellPriceType.setTitle("请选择记忆价格方式");
                    // Sell and return price-memory choices share LAST_WHOLESALE_PRICE_TYPE but are
                    // stored under separate keys.
                    bLastWholesaleSellPriceType.setItems(LAST_WHOLESALE_PRICE_TYPE, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            lastWholesaleSellPriceType = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("LastWholesaleSellPriceType", lastWholesaleSellPriceType);
                            tvLastWholesaleSellPriceType.setText(LAST_WHOLESALE_PRICE_TYPE[Integer.parseInt(lastWholesaleSellPriceType)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aLastWholesaleSellPriceType = bLastWholesaleSellPriceType.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aLastWholesaleSellPriceType);
                    aLastWholesaleSellPriceType.show();
                    break;
                case R.id.tvLastWholesaleReturnPriceType:
                    AlertDialog.Builder bLastWholesaleReturnPriceType = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bLastWholesaleReturnPriceType.setTitle("请选择记忆价格方式");
                    // Same three labels as the sell dialog, saved under
                    // LastWholesaleReturnPriceType.
                    bLastWholesaleReturnPriceType.setItems(LAST_WHOLESALE_PRICE_TYPE, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            lastWholesaleReturnPriceType = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("LastWholesaleReturnPriceType", lastWholesaleReturnPriceType);
                            tvLastWholesaleReturnPriceType.setText(LAST_WHOLESALE_PRICE_TYPE[Integer.parseInt(lastWholesaleReturnPriceType)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aLastWholesaleReturnPriceType = bLastWholesaleReturnPriceType.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aLastWholesaleReturnPriceType);
                    aLastWholesaleReturnPriceType.show();
                    break;
                case R.id.tvPrinterPaperWidth:
                    AlertDialog.Builder bPrinterPaperWidth = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    bPrinterPaperWidth.setTitle("请选择打印纸宽度");
                    // Picking "80mm" saves "1" under PrinterPaperWidth.
                    bPrinterPaperWidth.setItems(PRINTER_PAPER_WIDTH, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            printerPaperWidth = String.valueOf(which);
                            DatabaseHelper.getInstance().setSettingValueToDefault("PrinterPaperWidth", printerPaperWidth);
                            tvPrinterPaperWidth.setText(PRINTER_PAPER_WIDTH[Integer.parseInt(printerPaperWidth)]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog aPrinterPaperWidth = bPrinterPaperWidth.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, aPrinterPaperWidth);
                    aPrinterPaperWidth.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns a map holding the ID and the name ("Value") of the default warehouse, or null when
     * the stored DefaultOWar equals its fallback ID or does not match exactly one Warehouse row;
     * unlike the quick-transfer lookup, this query does not filter on Status.
     */
    public static HashMap<String, String> getDefaultQuickTransferWarehouse() {
        HashMap<String, String> transferWarehouse = null;
        // The fallback value doubles as the "no default set" marker tested on the next line.
        final String DefaultOWar = DatabaseHelper.getInstance().getSettingValueToAgency("DefaultOWar", "00000000-0000-0000-0000-000000000000");
        if (!DefaultOWar.equals("00000000-0000-0000-0000-000000000000")) {//存在默认仓库
            // Only the name is selected, as the ID is already known from the setting.
            List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency("SELECT Name FROM Warehouse where OWarID = '" + DefaultOWar + "';");
            if (list.size() == 1) {
                transferWarehouse = new HashMap<>();
                transferWarehouse.put("ID", DefaultOWar);
                transferWarehouse.put("Value", list.get(0).get("Name"));
            }
        }
        return transferWarehouse;
    }

    /**
     * Resolves the quick-transfer warehouse as a map of "ID" and "Value" (name). A warehouseType
     * of 1 queries a fixed set of warehouses; any other value queries the stored
     * QuickTransferWarehouseID. An exact single match is returned. Otherwise the first active
     * warehouse in Type, Name order is chosen and its ID saved as the new stored choice; if no
     * warehouse is active, an empty ID is saved and null returned. Example: with type 1 and both
     * fixed warehouses active the query returns two rows, so the method falls through to the first
     * active warehouse overall.
     */
    public static HashMap<String, String> getQuickTransferWarehouse(int warehouseType) {
        HashMap<String, String> transferWarehouse = null;
        final List<HashMap<String, String>> list;
        // The stored ID is read even when warehouseType is 1, where it is not used.
        final String QuickTransferWarehouseID = DatabaseHelper.getInstance().getSettingValueToUser("QuickTransferWarehouseID", "60ebe6ca-a0fb-4829-b17a-2a9e8b5d81a0");
        if (warehouseType == 1) {
            // one of two fixed warehouses
            list = DatabaseHelper.getInstance().getListToAgency("SELECT OWarID,Name FROM Warehouse where Status = 1 and (OWarID = '8494c02f-a72b-4a88-8c8e-d7bd934f176b' OR OWarID = 'b37c761c-7a87-4c8e-b587-e69595c3e7e7');");
        } else {
            // Only an active warehouse with exactly this ID counts; a stored ID of a warehouse
            // that is no longer active gives zero rows and triggers the fallback below.
            list = DatabaseHelper.getInstance().getListToAgency("SELECT OWarID,Name FROM Warehouse where Status = 1 and OWarID = '" + QuickTransferWarehouseID + "';");
        }
        // Exactly one row is required; zero rows, or two in the fixed-set query, take the fallback
        // branch.
        if (list.size() == 1) {
            transferWarehouse = new HashMap<>();
            transferWarehouse.put("ID", list.get(0).get("OWarID"));
            transferWarehouse.put("Value", list.get(0).get("Name"));
        } else {
            final List<HashMap<String, String>> list1 = DatabaseHelper.getInstance().getListToAgency("SELECT OWarID,Name FROM Warehouse where Status = 1 ORDER BY Type,Name;");
            if (list1.size() > 0) {
                // Writing the fallback back means the next lookup finds it directly, unless that
                // warehouse is later made inactive.
                DatabaseHelper.getInstance().setSettingValueToUser("QuickTransferWarehouseID", list1.get(0).get("OWarID"));
                transferWarehouse = new HashMap<>();
                transferWarehouse.put("ID", list1.get(0).get("OWarID"));
                transferWarehouse.put("Value", list1.get(0).get("Name"));
            } else {
                // An empty ID is stored so the next call again finds no match and re-runs the
                // fallback.
                DatabaseHelper.getInstance().setSettingValueToUser("QuickTransferWarehouseID", "");
                transferWarehouse = null;
            }
        }
        return transferWarehouse;
    }

    /**
     * Attaches a watcher that saves the field on each edit; the cases are chosen by the target's
     * view id, and every field not listed falls to the default branch, which builds its key from
     * the resource entry name.
     */
    private void setTextChangedListener(final EditText target) {
        target.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Text before the current edit, kept per field so an out-of-range edit can be undone.
            private String beforeResult;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change, including the change made by the setText that
                // undoes an edit.
                beforeResult = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (target.getId()) {
                    case R.id.etPrintTimeInterval:
                        String resultPrintTimeInterval = s.toString();
                        // An empty field falls back to its hint, so the hint must parse as an
                        // integer for this field.
                        if (resultPrintTimeInterval.length() == 0) {
                            resultPrintTimeInterval = target.getHint().toString();
                        }
                        Integer resultInt = Integer.parseInt(resultPrintTimeInterval);
                        // Values above 20 are undone: e.g. with "2" shown, typing "5" gives "25",
                        // which is restored to "2"; that setText fires this watcher again, which
                        // saves "2".
                        if (resultInt > 20) {
                            target.setText(beforeResult);
                        } else {
                            // The string is saved as typed, so "05" is stored as "05", not "5".
                            DatabaseHelper.getInstance().setSettingValueToDefault("PrintTimeInterval", resultPrintTimeInterval);
                        }
                        break;
                    case R.id.etBCTS:
                        String resultBCTS = s.toString();
                        if (resultBCTS.length() == 0) {
                            resultBCTS = target.getHint().toString();
                        }
                        Integer resultBCTSInt = Integer.parseInt(resultBCTS);
                        // Same pattern as the interval, with a cap of 60: "61" is undone, "60" is
                        // saved.
                        if (resultBCTSInt > 60) {
                            target.setText(beforeResult);
                        } else {
                            DatabaseHelper.getInstance().setSettingValueToDefault("SaveDays", resultBCTS);
                        }
                        break;
                    default:
                        // Key derivation from the entry name: "etXSJYTitle" gives
                        // "PrintTitle_XSJY", "etCGDH" gives "PrintCount_CGDH". replace removes
                        // every "et" in the name, so a new field whose suffix contains "et" would
                        // get a different key.
                        String SettingValue_PrintConut = getResources().getResourceEntryName(target.getId());
                        if (SettingValue_PrintConut.endsWith("Title")) {
                            SettingValue_PrintConut = "PrintTitle_" + SettingValue_PrintConut.replace("et", "").replace("Title", "");
                        } else {
                            SettingValue_PrintConut = "PrintCount_" + SettingValue_PrintConut.replace("et", "");
                        }
                        String result = s.toString();
                        // Clearing the field stores the hint text, so the cleared value is the
                        // hint's content and not an empty string.
                        if (result.length() == 0) {
                            result = target.getHint().toString();
                        }
                        DatabaseHelper.getInstance().setSettingValueToDefault(SettingValue_PrintConut, result);
                        break;
                }
            }
        });
    }
}
