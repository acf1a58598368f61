/*
 * Row model for a client and its barcode printing flag. The client id is also passed up as the
 * base id, which isListRepeat checks. setClientID later changes only the local copy, not the base
 * id.
 */
package com.zallatia.chuangforagent.SwipeList;

/**
 * 客户打印条码模型
 */
@SuppressWarnings("unused")
public class CLientPrintBarcodeModel extends BaseSwipeModel {
    private String _clientID;
    private String _clientName;
    private boolean _isPrintBarcode;


    /**
     * The base value is null because adapters read the client fields directly.
     */
    public CLientPrintBarcodeModel(String clientID, String clientName, boolean isPrintBarcode) {
        super(clientID, null);
        _clientID = clientID;
        _clientName = clientName;
        _isPrintBarcode = isPrintBarcode;
    }

    public String getClientID() {
        return _clientID;
    }

    public void setClientID(String clientID) {
        _clientID = clientID;
    }

    public String getClientName() {
        return _clientName;
    }

    public void setClientName(String clientName) {
        _clientName = clientName;
    }

    public boolean getIsPrintBarcode() {
        return _isPrintBarcode;
    }

    public void setIsPrintBarcode(boolean isPrintBarcode) {
        _isPrintBarcode = isPrintBarcode;
    }
}
