/*
 * Row model for a client and its QR code printing flag. The client id doubles as the base id used
 * by isListRepeat. setClientID updates only the local field, not the base id.
 */
package com.zallatia.chuangforagent.SwipeList;

/**
 * 客户打印二维码模型
 */

@SuppressWarnings("unused")
public class CLientPrintCodeModel extends BaseSwipeModel {
    private String _clientID;
    private String _clientName;
    private boolean _isPrintCode;


    /**
     * No base value is stored; the adapter reads the client fields directly.
     */
    public CLientPrintCodeModel(String clientID, String clientName, boolean isPrintCode) {
        super(clientID, null);
        _clientID = clientID;
        _clientName = clientName;
        _isPrintCode = isPrintCode;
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

    public boolean getIsPrintCode() {
        return _isPrintCode;
    }

    public void setIsPrintCode(boolean isPrintCode) {
        _isPrintCode = isPrintCode;
    }
}
