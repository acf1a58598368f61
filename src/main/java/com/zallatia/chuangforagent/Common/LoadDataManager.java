package com.zallatia.chuangforagent.Common;

import android.os.AsyncTask;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDataManager {

    /**
     * Callback for loadData. onSuccess receives a message text, and onError carries no details.
     */
    public interface OnLoadListener {
        void onSuccess(String message);

        void onError();
    }

    /**
     * volatile makes the instance fully constructed before another thread can see it through the
     * unlocked check in getInstance.
     */
    private static volatile LoadDataManager _instance;
    private static final String AGENCY_DATA_INIT_FOR_USER = "dataInitForUser";
    private static final String AGENCY_DATA_INIT_FOR_UNIT = "dataInitForUnit";
    private static final String AGENCY_DATA_INIT_FOR_BRAND = "dataInitForBrand";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_TYPE = "dataInitForProductType";
    private static final String AGENCY_DATA_INIT_FOR_CUSTOM_PRODUCT_TYPE = "dataInitForCustomProductType";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT = "dataInitForProduct";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_COMBINE = "dataInitForProductCombine";
    private static final String AGENCY_DATA_INIT_FOR_PACKAGE = "dataInitForPackage";
    private static final String AGENCY_DATA_INIT_FOR_PACKAGE_CLIENT_PRICE = "dataInitForPackageClientPrice";
    private static final String AGENCY_DATA_INIT_FOR_PACKAGE_CLIENT_TYPE_PRICE = "dataInitForPackageClientTypePrice";
    private static final String AGENCY_DATA_INIT_FOR_PACKAGE_CLIENT_CODE = "dataInitForPackageClientCode";
    private static final String AGENCY_DATA_INIT_FOR_PACKAGE_CLIENT_TYPE_CODE = "dataInitForPackageClientTypeCode";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_CLIENT_NO_SELL = "dataInitForProductClientNoSell";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_CLIENT_TYPE_NO_SELL = "dataInitForProductClientTypeNoSell";
    private static final String AGENCY_DATA_INIT_FOR_WAREHOUSE = "dataInitForWarehouse";
    private static final String AGENCY_DATA_INIT_FOR_SUPPLIER = "dataInitForSupplier";
    private static final String AGENCY_DATA_INIT_FOR_CLIENT_TYPE = "dataInitForClientType";
    private static final String AGENCY_DATA_INIT_FOR_SETTING = "dataInitForSetting";
    private static final String AGENCY_DATA_INIT_FOR_PAYMENT_TYPE = "dataInitForPaymentType";
    private static final String AGENCY_DATA_INIT_FOR_BUY_GIFT = "dataInitForBuyGift";
    private static final String AGENCY_DATA_INIT_FOR_BUY_GIFT_RETURN = "dataInitForBuyGiftReturn";
    private static final String AGENCY_DATA_INIT_FOR_BUY_GIFT_CLIENT = "dataInitForBuyGiftClient";
    private static final String AGENCY_DATA_INIT_FOR_BUY_GIFT_CLIENT_RETURN = "dataInitForBuyGiftClientReturn";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_PROMOTION = "dataInitForProductPromotion";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_CLIENT_PROMOTION = "dataInitForProductClientPromotion";
    private static final String AGENCY_DATA_INIT_FOR_PRODUCT_CLIENT_TYPE_PROMOTION = "dataInitForProductClientTypePromotion";
    private static final String AGENCY_DATA_INIT_FOR_INFORMATION_TYPE = "dataInitForInformationType";
    private static final String AGENCY_DATA_INIT_FOR_PRIZEPROOF = "dataInitForPrizeProof";

    //用户表的同步内容
    private static final String USER_DATA_INIT_FOR_USER_BRAND = "dataInitForUserBrand";
    private static final String USER_DATA_INIT_FOR_USER_CLIENT_TYPE = "dataInitForUserClientType";
    private static final String USER_DATA_INIT_FOR_LINE = "dataInitForLine";
    private static final String USER_DATA_INIT_FOR_LINE_CLIENT = "dataInitForLineClient";
    private static final String USER_DATA_INIT_FOR_CLIENT = "dataInitForClient";
    private static final String USER_DATA_INIT_FOR_PRODUCT_QUANTITY = "dataInitForProductQuantity";
    private static final String USER_DATA_INIT_FOR_VISIT = "dataInitForVisit";
    private static final String USER_DATA_INIT_FOR_SELL_ORDER = "dataInitForSellOrder";
    private static final String USER_DATA_INIT_FOR_SALES_ORDER = "dataInitForSalesOrder";
    private static final String USER_DATA_INIT_FOR_SALES_ORDER_FOR_DELIVERY = "dataInitForSalesOrderForDelivery";
    private static final String USER_DATA_INIT_FOR_RETURN_ORDER = "dataInitForReturnOrder";
    private static final String USER_DATA_INIT_FOR_EXCHANGE_ORDER = "dataInitForExchangeOrder";
    private static final String USER_DATA_INIT_FOR_CHECKOUT_ORDER = "dataInitForCheckoutOrder";
    private static final String USER_DATA_INIT_FOR_PREPAY_ORDER = "dataInitForPrepayOrder";
    private static final String USER_DATA_INIT_FOR_PAYMENT_ORDER = "dataInitForPaymentOrder";
    private static final String USER_DATA_INIT_FOR_DELETE_INFO = "dataInitForUserDeleteInfo";
    private static final String USER_DATA_INIT_FOR_TRANSFER_ORDER = "dataInitForTransferOrder";
    private static final String USER_DATA_INIT_FOR_PUR_DELIVERY_ORDER = "dataInitForPurDeliveryOrder";
    private static final String USER_DATA_INIT_FOR_PUR_RETURN_ORDER = "dataInitForPurReturnOrder";
    private static final String USER_DATA_INIT_FOR_PUR_CHECKOUT_ORDER = "dataInitForPurCheckoutOrder";
    private static final String USER_DATA_INIT_FOR_PUR_PREPAY_ORDER = "dataInitForPurPrepayOrder";
    private static final String USER_DATA_INIT_FOR_REDEEM_ORDER = "dataInitForRedeemOrder";
    private static final String USER_DATA_INIT_FOR_TRADEFAIR_DELIVERY_ORDER = "dataInitForTradeFairDelivery";
    //同步线程池的数量
    public static final int THREAD_POOL_COUNT = 2;
    //同步时分页数量1000
    public static final int LOAD_DATA_MAX_COUNT = 1000;
    //数组分页大小
    public static final int SPLIT_ARRAY_PAGE_SIZE = 10;


    private LoadDataManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from creating two instances.
     */
    public static LoadDataManager getInstance() {
        if (_instance == null) {
            synchronized (LoadDataManager.class) {
                if (_instance == null) {
                    _instance = new LoadDataManager();
                }
            }
        }
        return _instance;
    }

    //region 获取用户信息
    private String getUserID() {
        return MyApplication.getInstance().getUserID();
    }

    private String getOrderLastCode() { return MyApplication.getInstance().getOrderLastCode(); }

    //endregion 获取用户信息

    //region 加载数据

    /**
     * 加载数据
     */
    public synchronized void loadData(final boolean sucessTipsOnce, final OnLoadListener onLoadListener) {
        // With no network nothing is loaded and the listener gets neither onSuccess nor onError.
        if (!MyApplication.isNetworkAvalible()) {
            return;
        }
        try {
            // The delete-info load takes no listener, so its failures are only written to the
            // error log.
            loadDeleteInfo(null, AsyncTask.THREAD_POOL_EXECUTOR);
            loadUnit(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBrand(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductType(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadCustomProductType(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProduct(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductCombine(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPackage(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPackageClientPrice(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPackageClientTypePrice(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPackageClientCode(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPackageClientTypeCode(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientNoSell(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientTypeNoSell(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadWarehouse(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSupplier(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadClientType(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadUserBrand(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadUserClientType(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            //系统参数、支付方式、用户
            loadSetting(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPaymentType(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadUser(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            //活动
            loadBuyGift(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBuyGiftReturn(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBuyGiftClient(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBuyGiftClientReturn(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductPromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientPromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientTypePromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            loadInformationType(AsyncTask.THREAD_POOL_EXECUTOR);

            loadLine(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadLineClient(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadClient(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadLineProductQuantity(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadVisit(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSellOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadTradeFairDeliveryOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSalesOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadExchangeOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadReturnOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadCheckoutOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPrepayOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPaymentOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSalesOrderForDelivery(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadTransferOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurDeliveryOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurReturnOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurCheckoutOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurPrepayOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPrizeProof(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadRedeemOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            // Fires at most once, after the last load call has returned, and only when the caller
            // asked for a single summary message.
            if (sucessTipsOnce && onLoadListener != null) {
                onLoadListener.onSuccess("所有数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFilter(String filter) {
        // Wraps the caller's filter so it can be appended to an OData query. For example, "Status
        // eq 1" becomes " and (Status eq 1)", and null or "" becomes "". The parentheses keep an
        // "or" inside the filter from escaping the outer "and".
        return (filter != null && filter.length() > 0) ? (" and (" + filter + ")") : "";
    }
    //endregion 加载数据

    //region 服务端同步
    //信息删除
    private void loadDeleteInfo(final String filter, Executor executor) {
        String userID = getUserID();
        // An empty user id stops the sync before any request is made, and the sync mark is left
        // unchanged.
        if (userID.equals("")) {
            return;
        }
        OdataTask odataTask;
        JSONArray ajsonArray;
        JSONObject adeleteItem;
        String TableName, ID0, ID1;
        try {
            // "1 eq 1" gives the optional filter something to join with " and ". Only deletions
            // with ED on or after the stored delete-info mark are requested.
            String url = "ADelInfo?$filter=1 eq 1" + getFilter(filter) + " and ED ge " + getLoadDataInfoStrToUser(USER_DATA_INIT_FOR_DELETE_INFO, DateTimeHelper.getDateTimeString());
            odataTask = new OdataTask(url);
            // get() blocks the calling thread until the request finishes. Because loadData runs
            // this step first, server deletions are applied locally before loadUnit and the later
            // loads start.
            String strResult = (String) odataTask.executeOnExecutor(executor, new JSONObject[0]).get();
            // A null result leaves the local tables and the sync mark untouched.
            if (strResult == null) {
                return;
            }
            ajsonArray = new JSONObject(strResult).getJSONArray("value");
            // An empty "value" array changes no rows but still moves the sync mark forward.
            for (int aindex = 0; aindex < ajsonArray.length(); aindex++) {
                adeleteItem = ajsonArray.getJSONObject(aindex);
                TableName = adeleteItem.getString("TableName");
                // IDs go into SQL text, so single quotes are escaped
                ID0 = adeleteItem.getString("ID0").replace("'", "''");
                ID1 = adeleteItem.getString("ID1").replace("'", "''");
                adeleteItem.getString("ID2");
                adeleteItem.getString("ID3");

                switch (TableName) {
                    // Head and sub rows are deleted together so no sub rows are left without their
                    // head.
                    case "A_Act_BuyGift":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ID0 + "';"});
                        break;
                    case "A_Act_BuyGiftReturn":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ID0 + "';"});
                        break;
                    // The per-client gift rules share the local BuyGift tables with the general
                    // rules, so the same head and sub rows are removed.
                    case "A_Act_BuyGiftClient":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ID0 + "';"});
                        break;
                    case "A_Act_BuyGiftClientReturn":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ID0 + "';"});
                        break;
                    case "A_Act_PrizeProof":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProof where APrPID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID = '" + ID0 + "';"});
                        break;
                    case "A_Dic_ClientType":
                        // Dictionary and master records are marked Status '0' and kept, while link
                        // and price rows are removed with delete.
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update ClientType set Status = '0' where DClTID = '" + ID0 + "';"});
                        break;
                    case "A_Dic_PaymentType":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update PaymentType set Status = '0' where DPaTID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_CustomProductType":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update CustomProductType set Status = '0' where MCPTID = '" + ID0 + "';"});
                        break;
                    case "A_Dic_Supplier":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Supplier set Status = '0' where DSupID = '" + ID0 + "';"});
                        break;
                    case "A_Dic_LineClient":
                        // LineClient, Client, UserClientType and Line live in the user database.
                        // Every other table here is changed in the agency database.
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DLinID = '" + ID0 + "' and DCliID = '" + ID1 + "';"});
                        break;
                    case "A_Dic_Client":
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set Status = '0' where DCliID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_Brand":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Brand set Status = '0' where MBraID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_Unit":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Unit set Status = '0' where MUniID = '" + ID0 + "';"});
                        break;
                    case "A_Org_Warehouse":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Warehouse set Status = '0' where OWarID = '" + ID0 + "';"});
                        break;
                    case "A_Org_UserClientType":
                        // Assignment rows for other users are ignored, and only the current user's
                        // client types and lines are removed.
                        if (getUserID().equals(ID0)) {
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from UserClientType where DClTID = '" + ID1 + "';"});
                        }
                        break;
                    case "A_Org_UserLine":
                        if (getUserID().equals(ID0)) {
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Line where DLinID = '" + ID1 + "';"});
                        }
                        break;
                    case "A_Mer_Product":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Status = '0' where MProID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_Package":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Package set Status = '0' where MPacID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_PackageClientPrice":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PackageClientPrice where MPacID = '" + ID0 + "' and DCliID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_PackageClientTypePrice":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PackageClientTypePrice where MPacID = '" + ID0 + "' and DClTID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_PackageClientCode":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PackageClientCode where MPacID = '" + ID0 + "' and DCliID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_PackageClientTypeCode":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PackageClientTypeCode where MPacID = '" + ID0 + "' and DClTID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_ProductClientNoSell":
                        // For the no-sell tables ID0 is the client or client type and ID1 is the
                        // product. This is the reverse of the package tables, where ID0 is the
                        // package.
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientNoSell where DCliID = '" + ID0 + "' and MProID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_ProductClientTypeNoSell":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientTypeNoSell where DClTID = '" + ID0 + "' and MProID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_ProductPromotion":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductPromotion where MProID = '" + ID0 + "';"});
                        break;
                    case "A_Mer_ProductClientPromotion":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientPromotion where MProID = '" + ID0 + "' and DCliID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_ProductClientTypePromotion":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientTypePromotion where MProID = '" + ID0 + "' and DClTID = '" + ID1 + "';"});
                        break;
                    // these tables need no local change
                    case "A_Dic_ClientUser":
                    case "A_Dic_PayType":
                    case "A_Dic_SupplierType":
                    case "A_Org_Department":
                    case "A_Org_DepartmentBrand":
                    case "A_Org_Role":
                    case "A_Org_User":
                    case "A_Org_UserBrandForApp":
                    case "A_Inv_AdjustmentOrder":
                    case "A_Inv_BeginningOrder":
                    case "A_Inv_FreezeTransferOrder":
                    case "A_Inv_StocktakeOrder":
                    case "A_Inv_TransferOrder":
                    case "A_Pur_DeliveryOrder":
                    case "A_Pur_DeliveryPlanOrder":
                    case "A_Pur_ReturnOrder":
                    case "A_Rec_ClientCheckoutOrder":
                    case "A_Rec_ClientPrepayOrder":
                    case "A_Rec_ClientPrepayReturnOrder":
                    case "A_Rec_ClientUnpayOrder":
                    case "A_Rec_PaymentOrder":
                    case "A_Rec_SupplierCheckoutOrder":
                    case "A_Rec_SupplierPrepayOrder":
                    case "A_Rec_SupplierUnpayOrder":
                    case "A_Who_ExchangeOrder":
                    case "A_Who_PreReturnOrder":
                    case "A_Who_PreSalesOrder":
                    case "A_Who_ReturnOrder":
                    case "A_Who_SalesOrder":
                    case "A_Who_SellOrder":
                    // A table name not listed above is skipped silently and still counts as
                    // processed when the mark is saved.
                    default:
                        break;
                }
            }
            // The sync mark is saved only after every row has been applied. A JSON error or a
            // failed statement jumps to the catch and leaves the old mark, so the next run asks
            // for the same deletions again.
            setLoadDataInfoStrToUser(USER_DATA_INIT_FOR_DELETE_INFO, odataTask.getServerData());
        } catch (Exception e) {
            // Errors are logged under the delete-info key with the user id, and the mark is not
            // advanced.
            writeErrorLog(USER_DATA_INIT_FOR_DELETE_INFO, userID, e);
        }
    }
}
