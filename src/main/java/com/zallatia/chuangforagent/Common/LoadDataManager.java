/*
 * Mirrors server tables from an OData service into local SQLite stores for the signed-in user.
 * Each loader builds a filter from a per-table edit-date mark and fetches the changed rows, some
 * in one request and some counted first and then read in pages of 1000. It writes the rows with
 * replace statements through DatabaseHelper and then saves a new mark. loadData runs every loader
 * in a fixed order on the calling thread, waiting on each request. updateInfo polls pushed change
 * records and passes each one to doUpdate, which reloads a table, reloads a filtered part of it,
 * or deletes or flags local rows.
 */
package com.zallatia.chuangforagent.Common;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.MainActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single shared instance, reached through getInstance, holds only the two flags that couple
 * loadData with writeErrorLog. Every other piece of state the loaders depend on, such as edit-date
 * marks, rows and settings, lives in the stores behind DatabaseHelper and in MyApplication.
 */
public class LoadDataManager {

    /**
     * Progress callback. A loader calls onSuccess with a short label once its table has been
     * written, and loadData may add one summary call at the end. A table that fails shows up to
     * the listener only as a missing onSuccess call for that table.
     */
    public interface OnLoadListener {
        /**
         * message is a human-readable table label, not an identifier. Some loaders pass the same
         * label (the product-type and custom-product-type loaders, and both package-code loaders),
         * so callers cannot tell those tables apart by the text alone.
         */
        void onSuccess(String message);

        /**
         * Declared for implementers, but no method in this class invokes it, so an implementation
         * that does work here will not be reached from these loaders.
         */
        void onError();
    }

    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked first check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile LoadDataManager _instance;
    /**
     * Keys under which the agency store keeps each table's last edit-date mark. The loaders mostly
     * pass these names as string literals rather than through the constants, so a constant and the
     * literal used in its loader must be changed together. Otherwise the read in one place and the
     * write in another would address different marks.
     */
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
    /**
     * Keys for marks that are read and written only through getLoadDataInfoStrToUser and
     * setLoadDataInfoStrToUser, that is, through the user store rather than the agency store.
     */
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
    /**
     * Mark for the server's deletion log. loadDeleteInfo reads it with the current time as the
     * default and compares it with ED rather than EditDate.
     */
    private static final String USER_DATA_INIT_FOR_DELETE_INFO = "dataInitForUserDeleteInfo";
    private static final String USER_DATA_INIT_FOR_TRANSFER_ORDER = "dataInitForTransferOrder";
    private static final String USER_DATA_INIT_FOR_PUR_DELIVERY_ORDER = "dataInitForPurDeliveryOrder";
    private static final String USER_DATA_INIT_FOR_PUR_RETURN_ORDER = "dataInitForPurReturnOrder";
    private static final String USER_DATA_INIT_FOR_PUR_CHECKOUT_ORDER = "dataInitForPurCheckoutOrder";
    private static final String USER_DATA_INIT_FOR_PUR_PREPAY_ORDER = "dataInitForPurPrepayOrder";
    private static final String USER_DATA_INIT_FOR_REDEEM_ORDER = "dataInitForRedeemOrder";
    /**
     * Trade-fair deliveries and ordinary sell orders are read from the same server order set but
     * keep separate marks, so each of the two local tables advances on its own schedule.
     */
    private static final String USER_DATA_INIT_FOR_TRADEFAIR_DELIVERY_ORDER = "dataInitForTradeFairDelivery";
    //同步线程池的数量
    public static final int THREAD_POOL_COUNT = 2;
    //同步时分页数量1000
    public static final int LOAD_DATA_MAX_COUNT = 1000;
    //数组分页大小
    public static final int SPLIT_ARRAY_PAGE_SIZE = 10;

    // Set while loadData runs: a table that fails is then logged and noted instead of thrown, so
    // the tables after it still load.
    private boolean _isLoadingAll = false;
    /**
     * Cleared at the start of each loadData run and set by writeErrorLog when a table fails. It is
     * read only at the end of that run, where it blocks the single summary onSuccess call.
     */
    private boolean _hasLoadFailed = false;

    /**
     * Private, so getInstance is the only way to obtain the object and both flags exist exactly
     * once.
     */
    private LoadDataManager() {
    }

    /**
     * Double-checked locking. The unlocked test skips synchronization once the instance exists,
     * and the second test under the class lock stops two first callers from both constructing one.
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
        // An empty string means no signed-in user, and every loader tests for it and returns
        // before touching the network. The value is read again on each call, so a change of user
        // takes effect at the next loader rather than at the next loadData.
        return MyApplication.getInstance().getUserID();
    }

    /**
     * Suffix expected at the end of document codes. Every order loader except
     * loadSalesOrderForDelivery returns at once when it is empty, and the server filters compare
     * codes against '-' followed by this value.
     */
    private String getOrderLastCode() { return MyApplication.getInstance().getOrderLastCode(); }

    //endregion 获取用户信息

    //region 加载数据

    /**
     * 加载数据
     */
    public synchronized void loadData(final boolean sucessTipsOnce, final OnLoadListener onLoadListener) {
        // Full sync entry point, synchronized on the instance, so it never overlaps updateInfo or
        // doUpdate. Each loader blocks on its own requests with get(), so the tables are fetched
        // one after another on the caller's thread even though the pool executor is passed.
        // Without a network nothing runs, the listener hears nothing and no mark moves.
        if (!MyApplication.isNetworkAvalible()) {
            return;
        }
        // Both flags are set before the first loader runs, so writeErrorLog logs and flags any
        // failure during this run instead of throwing it out of this method.
        _isLoadingAll = true;
        _hasLoadFailed = false;
        try {
            // Deletions are applied before any table is refreshed. This loader takes no listener,
            // so nothing is reported for it even when it succeeds.
            loadDeleteInfo(null, AsyncTask.THREAD_POOL_EXECUTOR);
            // Reference tables for the agency store. A null first argument means no extra filter,
            // so only each table's edit-date mark limits what is fetched.
            loadUnit(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBrand(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductType(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadCustomProductType(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Plain and combined products share the Product table but use separate marks and
            // opposite IsCombine filters, so neither of these two calls undoes the other.
            loadProduct(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductCombine(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Packages, then per-client and per-client-type prices and codes. The package loader
            // also inserts a Unit row from the expanded unit when none exists locally. Both price
            // loaders look back seven days before their marks.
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
            // These two write the user store and take no filter argument. They run against the
            // signed-in user's id.
            loadUserBrand(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadUserClientType(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            //系统参数、支付方式、用户
            loadSetting(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Payment types, settings and staff records come in one unpaged request each, with no
            // filter parameter, and are written to the agency store.
            loadPaymentType(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadUser(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            //活动
            loadBuyGift(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // The client-specific variants keep their rows in the same local BuyGift and
            // BuyGiftReturn tables as the general activities, each under its own server id.
            loadBuyGiftReturn(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBuyGiftClient(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadBuyGiftClientReturn(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // All three promotion loaders count first, page by 1000, and read from seven days
            // before their marks.
            loadProductPromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientPromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadProductClientTypePromotion(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            // Takes no listener, so information types never produce a progress label, even on
            // success.
            loadInformationType(AsyncTask.THREAD_POOL_EXECUTOR);

            // Lines, line clients and clients are loaded before the order loaders for two reasons.
            // loadSalesOrder keeps an order only when its client is already in the local Client
            // table and looks up local Line rows for the warehouse. loadVisit updates Client rows.
            loadLine(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadLineClient(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadClient(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Runs after loadProduct because each quantity row looks up its product name in the
            // local Product table. When a product is missing, its name is stored empty.
            loadLineProductQuantity(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadVisit(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSellOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Trade-fair deliveries and sell orders read the same server set, split by whether
            // TradeFairAmount is zero, into two different local tables.
            loadTradeFairDeliveryOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadSalesOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadExchangeOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadReturnOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadCheckoutOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPrepayOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPaymentOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // Unlike the other order loaders, this one keeps no edit-date mark and refetches its
            // whole matching set on every run.
            loadSalesOrderForDelivery(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadTransferOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurDeliveryOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurReturnOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurCheckoutOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadPurPrepayOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            // loadPrizeProof takes no filter argument. loadRedeemOrder pulls the prize-proof lines
            // it needs through its own expand rather than reading the local PrizeProof tables.
            loadPrizeProof(AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);
            loadRedeemOrder(null, AsyncTask.THREAD_POOL_EXECUTOR, onLoadListener);

            // Fires at most once, after the last load call has returned, only when the caller
            // asked for a single summary message and no table failed.
            if (sucessTipsOnce && onLoadListener != null && !_hasLoadFailed) {
                onLoadListener.onSuccess("所有数据");
            }
        } catch (Exception e) {
            // Reached only by an exception raised outside a loader's own try block, for example
            // while reading the user id. Loaders catch their own failures. Any loader after that
            // point is skipped and no summary is sent.
            e.printStackTrace();
        } finally {
            // Always cleared, even after an exception, so failures in later doUpdate calls are
            // thrown again rather than silently flagged.
            _isLoadingAll = false;
        }
    }

    /**
     * Turns an optional OData condition into an extra clause. Null or empty yields an empty
     * string, while DCliID eq 5, for example, becomes ' and (DCliID eq 5)'. The result is ready to
     * append after a base filter that already has at least one term.
     */
    private String getFilter(String filter) {
        return (filter != null && filter.length() > 0) ? (" and (" + filter + ")") : "";
    }
    //endregion 加载数据

    //region 服务端同步
    //信息删除
    private void loadDeleteInfo(final String filter, Executor executor) {
        // Applies the server's deletion log. Each log entry names a server table and up to four
        // ids, of which ID0 and ID1 are used. Depending on the table, the matching local rows are
        // deleted, set to Status '0', or left alone. The whole log since the mark comes in one
        // unpaged request, and no listener is told.
        String userID = getUserID();
        if (userID.equals("")) {
            return;
        }
        OdataTask odataTask;
        JSONArray ajsonArray;
        JSONObject adeleteItem;
        String TableName, ID0, ID1;
        try {
            // The current time is passed as the default for the mark, so when no mark exists yet
            // the log is read from now on rather than from its start. Unlike the table loaders,
            // this filter tests ED, not EditDate.
            String url = "ADelInfo?$filter=1 eq 1" + getFilter(filter) + " and ED ge " + getLoadDataInfoStrToUser(USER_DATA_INIT_FOR_DELETE_INFO, DateTimeHelper.getDateTimeString());
            odataTask = new OdataTask(url);
            // get() blocks until the request task finishes. A null result ends the method without
            // moving the mark, so the same window is requested again next time.
            String strResult = odataTask.executeOnExecutor(executor, new JSONObject[0]).get();
            if (strResult == null) {
                return;
            }
            // Every entry is handled before the mark moves. An exception part way leaves the mark
            // unchanged, and replaying the earlier entries next time repeats deletes and status
            // updates that end in the same state.
            ajsonArray = new JSONObject(strResult).getJSONArray("value");
            for (int aindex = 0; aindex < ajsonArray.length(); aindex++) {
                adeleteItem = ajsonArray.getJSONObject(aindex);
                TableName = adeleteItem.getString("TableName");
                // IDs go into SQL text, so single quotes are escaped
                ID0 = adeleteItem.getString("ID0").replace("'", "''");
                ID1 = adeleteItem.getString("ID1").replace("'", "''");
                // Reading ID2 and ID3 makes both keys mandatory: getString throws on a missing
                // key. The loop is then aborted and the error passed to writeErrorLog before the
                // mark is saved.
                adeleteItem.getString("ID2");
                adeleteItem.getString("ID3");

                // String switch on the server table name. Names not listed fall through to default
                // and change nothing locally.
                switch (TableName) {
                    // An activity header and its sub-rows are removed together, so no sub-rows
                    // remain without their header.
                    case "A_Act_BuyGift":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ID0 + "';"});
                        break;
                    case "A_Act_BuyGiftReturn":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ID0 + "';"});
                        break;
                    // Client buy-gift activities are stored in the same local BuyGift tables by
                    // loadBuyGiftClient, so their deletion targets those tables too. The same
                    // holds for the client return activities below.
                    case "A_Act_BuyGiftClient":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ID0 + "';"});
                        break;
                    case "A_Act_BuyGiftClientReturn":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ID0 + "';"});
                        break;
                    // All three prize-proof tables keyed by the activity id are cleared.
                    case "A_Act_PrizeProof":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProof where APrPID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID = '" + ID0 + "';"});
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID = '" + ID0 + "';"});
                        break;
                    // Dictionary and master rows are not removed. They are kept with Status '0',
                    // the same column the table loaders fill from the server's Status.
                    case "A_Dic_ClientType":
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
                    // Line-client links are keyed by both ids, ID0 being the line and ID1 the
                    // client. This and the client case write the user store rather than the agency
                    // store.
                    case "A_Dic_LineClient":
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
                    // Per-user links are applied only when ID0 equals the signed-in user. ID1 then
                    // names the client type or line to drop from the user store.
                    case "A_Org_UserClientType":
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
                    // Price and code overrides are true deletes, keyed by package (ID0) and by
                    // client or client type (ID1).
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
                    // For no-sell rows the id order is reversed: ID0 is the client or client type
                    // and ID1 the product.
                    case "A_Mer_ProductClientNoSell":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientNoSell where DCliID = '" + ID0 + "' and MProID = '" + ID1 + "';"});
                        break;
                    case "A_Mer_ProductClientTypeNoSell":
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientTypeNoSell where DClTID = '" + ID0 + "' and MProID = '" + ID1 + "';"});
                        break;
                    // Product promotions are deleted by product alone. The client and client-type
                    // promotion cases also need the second id.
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
                    // default shares the no-op branch with the tables listed above. A new server
                    // table name therefore has no local effect until a case is added for it.
                    default:
                        break;
                }
            }
            // The mark moves only after every entry in the response was handled.
            setLoadDataInfoStrToUser(USER_DATA_INIT_FOR_DELETE_INFO, odataTask.getServerData());
        } catch (Exception e) {
            // Logged or thrown by writeErrorLog, depending on whether loadData is currently
            // running.
            writeErrorLog(USER_DATA_INIT_FOR_DELETE_INFO, userID, e);
        }
    }

    /**
     * Fetches every unit edited since the unit mark, keeping rows with SL below 4, in one unpaged
     * request. Each unit is written with its own replace statement to the agency store. token is
     * an optional extra OData condition. The onSuccess call sits outside the null check, so the
     * listener is told even when the response was null; only an exception skips it.
     */
    private void loadUnit(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            // $orderby=ED returns rows by edit date, but the new mark is taken from the task
            // afterwards, not from the last row's date.
            String parameter = "?$select=MUniID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForUnit");
            String requestUrl = "AUnit" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            // A null body writes nothing and leaves the mark in place. It still reaches the
            // onSuccess call below.
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMuniId = DatabaseHelper.getSqliteString(jsonValue.getString("MUniID"));
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    // Status goes in as an int. The text fields go through getSqliteString, whose
                    // result is concatenated as-is into the statement without further quoting.
                    String sql = "replace into Unit(MUniID,Status,Name,Mnemonic) values (" + sqlMuniId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                // The saved mark is the task's reported date minus 30 seconds (see
                // setLoadDataInfoStrToAgency). Rows edited around the moment of the request are
                // therefore read again next time rather than missed.
                setLoadDataInfoStrToAgency("dataInitForUnit", odataTask.getServerData());
            }
            // Runs whether or not the body was null, because only an exception leaves the try
            // block before this point.
            if (onLoadListener != null)
                onLoadListener.onSuccess("单位");
        } catch (Exception ex) {
            writeErrorLog("dataInitForUnit", userId, ex);
        }
    }

    /**
     * Same flow as loadUnit, applied to brands: one unpaged request for rows edited since the
     * brand mark with SL below 4, and one replace per row in the agency store.
     */
    private void loadBrand(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            // token, when given, is placed between the SL test and the edit-date clause, so it
            // narrows the set without replacing the mark condition.
            String parameter = "?$select=MBraID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBrand");
            String requestUrl = "ABrand" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    String sql = "replace into Brand(MBraID,Status,Name,Mnemonic) values (" + sqlMbraId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                setLoadDataInfoStrToAgency("dataInitForBrand", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品牌");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBrand", userId, ex);
        }
    }

    /**
     * Count-then-page variant. A $count request with the full filter gives the total, then pages
     * of 1000 rows are fetched with $skip and $top, and each page is written as one statement
     * batch.
     */
    private void loadProductType(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductType");
            // /$count answers with a bare number rather than a JSON body, hence Integer.parseInt
            // below. A non-numeric answer throws and ends in writeErrorLog before any row is
            // written.
            String parameter = "/$count?$filter=SL lt 4" + dataFilter;
            String requestUrl = "AProductType" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                // productTypeCount 0 gives pageCount 0, so no page is read, but the mark is still
                // saved from the count task.
                int productTypeCount = Integer.parseInt(strJson);
                // Ceiling division. 2500 rows give 2500/1000 = 2, plus 1 for the remainder of 500,
                // so three pages at skip 0, 1000 and 2000. Exactly 1000 rows give one page, and 0
                // rows give none.
                int pageCount = productTypeCount / 1000 + (productTypeCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        // Page requests repeat the count's filter and sort by ED, so consecutive
                        // skips walk through the same ordered set the count measured.
                        parameter = "?$select=MPrTID,Status,Name,Mnemonic,ParentID,IdentifierCode&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4" + dataFilter;
                        requestUrl = "AProductType" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        // Page bodies are not null-checked. A null body makes the JSONObject
                        // constructor throw, which goes to writeErrorLog before the mark moves, so
                        // the whole table is retried next run.
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        String[] sqls = new String[jsonValues.length()];
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMprtId = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            String sqlParentPrTId = DatabaseHelper.getSqliteString(jsonValue.getString("ParentID"));
                            String sqlIdentifierCode = DatabaseHelper.getSqliteString(jsonValue.getString("IdentifierCode"));
                            sqls[j] = "replace into ProductType(MPrTID,Status,Name,Mnemonic,ParentID,IdentifierCode) values (" + sqlMprtId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + "," + sqlParentPrTId + "," + sqlIdentifierCode + ")" + ";";
                        }
                        // One call per page writes the whole page, unlike loadUnit's one call per
                        // row.
                        DatabaseHelper.getInstance().execSqlToAgency(sqls);
                    }
                }
                // The mark comes from the count task, so it reflects when counting started, before
                // any page was read.
                setLoadDataInfoStrToAgency("dataInitForProductType", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品类");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductType", userId, ex);
        }
    }

    /**
     * Same one-request pattern as loadUnit, for custom product types, keyed by MCPTID. It uses the
     * same progress label as the product-type loader.
     */
    private void loadCustomProductType(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String parameter = "?$select=MCPTID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForCustomProductType");
            String requestUrl = "ACustomProductType" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    String sql = "replace into CustomProductType(MCPTID,Status,Name,Mnemonic) values (" + sqlMcptId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                setLoadDataInfoStrToAgency("dataInitForCustomProductType", odataTask.getServerData()); 
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品类");
        } catch (Exception ex) {
            writeErrorLog("dataInitForCustomProductType", userId, ex);
        }
    }

    /**
     * Loads combined products (IsCombine eq true) page by page, with their component rows expanded
     * from A_Mer_ProductSub, and writes both to the agency store. The method is public; when it is
     * called outside loadData, a failure is thrown as AmyException instead of being flagged.
     */
    public void loadProductCombine(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductCombine");
            // The count and every page use the same IsCombine test, so plain products are never
            // touched by this loader.
            String parameter = "/$count?$filter=SL lt 4 and IsCombine eq true" + dataFilter;
            String requestUrl = "AProduct" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                int productCount = Integer.parseInt(strJson);
                int pageCount = productCount / 1000 + (productCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        // $expand nests each product's component rows, ordered by Quantity, into
                        // the page response, so one request per page yields both headers and
                        // sub-rows.
                        parameter = "?$expand=A_Mer_ProductSub($orderby=Quantity)&$select=MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4 and IsCombine eq true" + dataFilter;
                        requestUrl = "AProduct" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                            String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                            String sqlMprTID = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlCode = DatabaseHelper.getSqliteString(jsonValue.getString("Code"));
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            double dCostPrice = jsonValue.getDouble("CostPrice");
                            String sqlShelfLife = DatabaseHelper.getSqliteString(jsonValue.getString("ShelfLife"));
                            String sqlImgPath = DatabaseHelper.getSqliteString(jsonValue.getString("ImgPath"));
                            String sqlCustomCode = DatabaseHelper.getSqliteString(jsonValue.getString("CustomCode"));
                            String sqlCustomName = DatabaseHelper.getSqliteString(jsonValue.getString("CustomName"));
                            String sqlCustomMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("CustomMnemonic"));
                            // IsGift arrives as a number and is copied as-is. IsCombine and
                            // IsAssets arrive as JSON booleans and are turned into 1 or 0.
                            int iIsGift = jsonValue.getInt("IsGift");
                            int iSort = jsonValue.getInt("Sort");
                            int iIsCombine = jsonValue.getBoolean("IsCombine") ? 1 : 0;
                            int iIsAssets = jsonValue.getBoolean("IsAssets") ? 1 : 0;
                            String sql = "replace into Product(MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets) values (" + sqlMproId + "," + sqlMbraId + "," + sqlMprTID + "," + sqlMcptId + "," + iStatus + "," + sqlCode + "," + sqlName + "," + sqlMnemonic + "," + dCostPrice + "," + sqlShelfLife + "," + sqlImgPath + "," + sqlCustomCode + "," + sqlCustomName + "," + sqlCustomMnemonic + "," + iIsGift + "," + iSort + "," + iIsCombine + "," + iIsAssets + ")" + ";";
                            sqls.add(sql);

                            // getJSONArray throws when the expanded key is absent, which aborts
                            // the page. An empty array adds no sub-rows. No delete of older
                            // ProductSub rows is issued here, so only the rows the server sends
                            // are rewritten.
                            JSONArray jsonSubs = jsonValue.getJSONArray("A_Mer_ProductSub");
                            if (jsonSubs != null && jsonSubs.length() > 0) {
                                for (int k = 0; k < jsonSubs.length(); k++) {
                                    JSONObject jsonSub = jsonSubs.getJSONObject(k);
                                    String sqlSmproId = DatabaseHelper.getSqliteString(jsonSub.getString("SMProID"));
                                    sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                                    double dQuantity = jsonSub.getDouble("Quantity");
                                    String sqlRemark = DatabaseHelper.getSqliteString(jsonSub.getString("Remark"));
                                    String strSql = "replace into ProductSub(SMProID,MProID,Quantity,Remark) values (" + sqlSmproId + "," + sqlMproId + "," + dQuantity + "," + sqlRemark + ")" + ";";
                                    sqls.add(strSql);
                                }
                            }
                        }
                        // A page's header and component statements go in one batch, each product's
                        // header ahead of its components.
                        DatabaseHelper.getInstance().execSqlToAgency(sqls.toArray(new String[sqls.size()]));
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForProductCombine", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("组合商品");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductCombine", userId, ex);
        }
    }


    /**
     * Loads plain products (IsCombine eq false) with the same paging as loadProductCombine but
     * without the component expand. The two loaders share the Product table and differ only by
     * filter, mark and label.
     */
    public void loadProduct(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProduct");
            // The IsCombine test sits in both the count and the page filter, keeping the two in
            // agreement.
            String parameter = "/$count?$filter=SL lt 4 and IsCombine eq false" + dataFilter;
            String requestUrl = "AProduct" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                int productCount = Integer.parseInt(strJson);
                int pageCount = productCount / 1000 + (productCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        parameter = "?$select=MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4 and IsCombine eq false" + dataFilter;
                        requestUrl = "AProduct" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                            String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                            String sqlMprTId = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlCode = DatabaseHelper.getSqliteString(jsonValue.getString("Code"));
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            double dCostPrice = jsonValue.getDouble("CostPrice");
                            String sqlShelfLife = DatabaseHelper.getSqliteString(jsonValue.getString("ShelfLife"));
                            String sqlImgPath = DatabaseHelper.getSqliteString(jsonValue.getString("ImgPath"));
                            String sqlCustomCode = DatabaseHelper.getSqliteString(jsonValue.getString("CustomCode"));
                            String sqlCustomName = DatabaseHelper.getSqliteString(jsonValue.getString("CustomName"));
                            String sqlCustomMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("CustomMnemonic"));
                            int iIsGift = jsonValue.getInt("IsGift");
                            int iSort = jsonValue.getInt("Sort");
                            int iIsCombine = jsonValue.getBoolean("IsCombine") ? 1 : 0;
                            int iIsAssets = jsonValue.getBoolean("IsAssets") ? 1 : 0;
                            String sql = "replace into Product(MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets) values (" + sqlMproId + "," + sqlMbraId + "," + sqlMprTId + "," + sqlMcptId + "," + iStatus + "," + sqlCode + "," + sqlName + "," + sqlMnemonic + "," + dCostPrice + "," + sqlShelfLife + "," + sqlImgPath + "," + sqlCustomCode + "," + sqlCustomName + "," + sqlCustomMnemonic + "," + iIsGift + "," + iSort + "," + iIsCombine + "," + iIsAssets + ")" + ";";
                            sqls.add(sql);
                        }
                        // List-to-array conversion keeps the order in which the statements were
                        // added. One batch per page.
                        DatabaseHelper.getInstance().execSqlToAgency(sqls.toArray(new String[sqls.size()]));
                    }
                }
                // Saved only after all pages were written. An exception in any page skips this, so
                // the whole changed set is requested again next run.
                setLoadDataInfoStrToAgency("dataInitForProduct", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("普通商品");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProduct", userId, ex);
        }
    }

    /**
     * Loads Package rows page by page. It keeps a package's PriceChangeDate when its price is
     * unchanged and stamps one shared time otherwise. It also adds a Unit row from the expanded
     * unit when the local Unit table lacks that unit.
     */
    public void loadPackage(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                // The caller's filter string is overwritten with the combined clause, so from here
                // on filterStr begins with ' and' and already holds the edit-date test.
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackage");
                odataTask=new OdataTask("APackage/$count?$filter=SL lt 4" + filterStr);
                // serverCount is the bare total returned by /$count.
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    // len is the page size. Loopcount is the usual ceiling of the count over len,
                    // so 1001 packages give two pages.
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        // One timestamp for the whole run, taken before paging, so every package
                        // whose price changes in this run gets the same PriceChangeDate.
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackage" +
                                    "?$select=MPacID,MProID,MUniID,Status,Coefficient,Price,Price1,Barcode,Specification,CustomBarcode" +
                                    "&$orderby=ED" +
                                    "&$expand=A_Mer_Unit($select=Name,Mnemonic,Status)" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=SL lt 4" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            // The page body is parsed without a null check; a null body throws and
                            // sends the run to writeErrorLog.
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            List<String> sqlList=new ArrayList<>();
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                double price=o.getDouble("Price");
                                String packageId= DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                // One local lookup per incoming package. It runs before the page's
                                // batch executes, so it sees local state as left by earlier pages
                                // only.
                                List<HashMap<String,String>> list= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM Package WHERE MPacID = " + packageId +";");
                                String priceChangeDate;
                                // The old date is kept only when exactly one local row exists and
                                // its stored Price parses equal to the new one. Local 5.0 with
                                // server 5.0 keeps the old date; server 5.5, or no local row,
                                // takes editTime.
                                if(list.size()==1 && Double.parseDouble(list.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                String price1=o.getString("Price1");
                                // Price1 is optional. A JSON null (read back as the text 'null'),
                                // an empty string or null becomes SQL NULL. Any other value is
                                // parsed and rewritten, so '3' goes in as 3.0, and a non-number
                                // throws.
                                if(price1==null || (price1.equals("") || price1.equals("null")))price1="NULL";
                                else price1=String.valueOf(Double.parseDouble(price1));
                                // PriceChangeDate is the only column quoted by hand here. All
                                // other text columns come from getSqliteString.
                                sqlList.add("replace into Package(MPacID,MProID,MUniID,Status,Coefficient,Price,Price1,PriceChangeDate,Barcode,Specification,CustomBarcode) values " +
                                        "(" + packageId
                                        + "," + DatabaseHelper.getSqliteString(o.getString("MProID"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("MUniID"))
                                        + "," + o.getInt("Status")
                                        + "," + o.getInt("Coefficient")
                                        + "," + price
                                        + "," + price1
                                        + ",'" + priceChangeDate + "'"
                                        + "," + DatabaseHelper.getSqliteString(o.getString("Barcode"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("Specification"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("CustomBarcode"))
                                        + ");");
                                //本地单位表中没有该商品的单位时，写入单位表
                                int count= DatabaseHelper.getInstance().getCountToAgency("Unit","MUniID = " +
                                        DatabaseHelper.getSqliteString(o.getString("MUniID")));
                                // The count is taken before the page batch runs, so two packages
                                // in one page that share a new unit both add a replace for it; the
                                // second just rewrites the same values.
                                if(count==0)
                                {
                                    // getJSONObject throws when the unit expand is missing, but it
                                    // is only read when the unit is absent locally.
                                    JSONObject jsonObjectUnit=o.getJSONObject("A_Mer_Unit");
                                    sqlList.add("replace into Unit(MUniID,Status,Name,Mnemonic) values "+
                                            "("+DatabaseHelper.getSqliteString(o.getString("MUniID"))+
                                            ","+jsonObjectUnit.getInt("Status")+
                                            ","+DatabaseHelper.getSqliteString(jsonObjectUnit.getString("Name"))+
                                            "," +DatabaseHelper.getSqliteString(jsonObjectUnit.getString("Mnemonic"))+
                                            ");");
                                }

                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    // The mark is saved only when the count succeeded. A null count skips it but
                    // still reports success below.
                    setLoadDataInfoStrToAgency("dataInitForPackage",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品包装");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackage",userID,e);
            }
        }
    }
    /**
     * Loads per-client package prices, keeping PriceChangeDate as loadPackage does, and returns
     * one map per received row with the bare package and client ids. doUpdate code 105 uses that
     * list to see which requested packages the server did not return and deletes them locally. The
     * list spans all pages; it is empty without a user or when the count is null.
     */
    private List<HashMap<String,String>> loadPackageClientPrice(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                // Uses the mark moved back seven days, so every run reads again a week of edits
                // already seen. The replace statements then rewrite those rows with the same
                // values.
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForPackageClientPrice",7);
                // '1 eq 1' is an always-true first term, so the appended ' and ...' clauses always
                // have something to attach to.
                odataTask=new OdataTask("APackageClientPrice/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        // Shared timestamp for every price that changes in this run, as in
                        // loadPackage.
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientPrice" +
                                    "?$select=MPacID,DCliID,Price" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            // Array sized to the page, one statement per price row.
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                // The comparison below is between this double and the locally
                                // stored text parsed as a double.
                                double price=o.getDouble("Price");
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientId=DatabaseHelper.getSqliteString(o.getString("DCliID"));
                                // The lookup key is the package and client pair, matching how
                                // PackageClientPrice rows are deleted elsewhere.
                                List<HashMap<String,String>> list1= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientPrice WHERE MPacID = " +
                                        packageId + " and DCliID = " +
                                        clientId + ";");
                                String priceChangeDate;
                                // Same rule as in loadPackage, applied per package and client
                                // pair: an unchanged price keeps its date, and anything else takes
                                // editTime.
                                if(list1.size()==1 && Double.parseDouble(list1.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list1.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                // PriceChangeDate is quoted by hand; ids come pre-formatted from
                                // getSqliteString.
                                sqls[k]="replace into PackageClientPrice(MPacID,DCliID,Price,PriceChangeDate) values " +
                                        "(" + packageId
                                        + "," + clientId
                                        + "," + price
                                        + ",'" + priceChangeDate + "');";

                                HashMap<String,String> hashMap=new HashMap<>();
                                // Quotes are stripped from the SQL-ready ids so the map holds
                                // plain ids. doUpdate removes exactly these strings from its list
                                // of requested ids.
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientId",clientId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    // The mark moves after all pages; a failure in any page leaves it unchanged.
                    setLoadDataInfoStrToAgency("dataInitForPackageClientPrice",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("指定客户价格");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientPrice",userID,e);
            }
        }
        // Returned even after a logged failure during loadData, holding the rows gathered before
        // it. Outside loadData a failure throws, so no list is returned.
        return list;
    }
    /**
     * Client-type counterpart of loadPackageClientPrice, with the same seven-day look-back,
     * price-date rule and returned id list. Rows are keyed by DClTID instead of DCliID, and
     * doUpdate code 111 consumes the list.
     */
    private List<HashMap<String,String>> loadPackageClientTypePrice(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                // The seven-day look-back applies here too, under this table's own mark.
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForPackageClientTypePrice",7);
                odataTask=new OdataTask("APackageClientTypePrice/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientTypePrice" +
                                    "?$select=MPacID,DClTID,Price" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                double price=o.getDouble("Price");
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientTypeId=DatabaseHelper.getSqliteString(o.getString("DClTID"));
                                List<HashMap<String,String>> list1= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientTypePrice WHERE MPacID = " +
                                        packageId + " and DClTID = " +
                                        clientTypeId + ";");
                                String priceChangeDate;
                                // A single matching local row with an equal price keeps its
                                // PriceChangeDate; otherwise the run's editTime is used.
                                if(list1.size()==1 && Double.parseDouble(list1.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list1.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                sqls[k]="replace into PackageClientTypePrice(MPacID,DClTID,Price,PriceChangeDate) values " +
                                        "(" + packageId
                                        + "," + clientTypeId
                                        + "," + price
                                        + ",'" + priceChangeDate + "');";

                                HashMap<String,String> hashMap=new HashMap<>();
                                // The bare ids returned to doUpdate, under the keys packageId and
                                // clientTypeId.
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientTypeId",clientTypeId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientTypePrice",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("指定类别价格");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientTypePrice",userID,e);
            }
        }
        return list;
    }
    /**
     * Loads per-client package codes with the normal mark (no look-back) and no date logic. It
     * returns the package and client id of each row so doUpdate code 114 can spot codes removed on
     * the server.
     */
    private List<HashMap<String,String>> loadPackageClientCode(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            try
            {
                // The mark is used without the seven-day shift the price loaders apply.
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackageClientCode");
                OdataTask odataTask=new OdataTask("APackageClientCode/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientCode" +
                                    "?$select=MPacID,DCliID,Code" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                String code=DatabaseHelper.getSqliteString(o.getString("Code"));
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientId=DatabaseHelper.getSqliteString(o.getString("DCliID"));
                                // One replace per row; the code text comes from getSqliteString
                                // like the two ids.
                                sqls[k]="replace into PackageClientCode(MPacID,DCliID,Code) values " +
                                        "(" + packageId
                                        + "," + clientId
                                        + "," + code + ");";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientId",clientId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientCode",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品店内码");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientCode",userID,e);
            }
        }

        return list;
    }
    /**
     * Client-type counterpart of loadPackageClientCode, keyed by DClTID. Its returned list serves
     * doUpdate code 119, and it reports the same label as the per-client code loader.
     */
    private List<HashMap<String,String>> loadPackageClientTypeCode(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackageClientTypeCode");
                OdataTask odataTask=new OdataTask("APackageClientTypeCode/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientTypeCode" +
                                    "?$select=MPacID,DClTID,Code" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                String code=DatabaseHelper.getSqliteString(o.getString("Code"));
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientTypeId=DatabaseHelper.getSqliteString(o.getString("DClTID"));
                                sqls[k]="replace into PackageClientTypeCode(MPacID,DClTID,Code) values " +
                                        "(" + packageId
                                        + "," + clientTypeId
                                        + "," + code + ");";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientTypeId",clientTypeId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientTypeCode",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品店内码");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientTypeCode",userID,e);
            }
        }
        return list;
    }

    /**
     * Loads product-client no-sell pairs page by page, storing the server ED with each pair, and
     * returns a map of product and client id per row. doUpdate code 116 calls it with a filter for
     * a single pair.
     */
    private List<HashMap<String, String>> loadProductClientNoSell(String where, Executor executor, OnLoadListener onLoadListener) {
        List<HashMap<String, String>> list = new ArrayList<>();

        String agentId = getUserID();
        if (agentId.equals("")) {
            return list;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductClientNoSell");
            // Count request first; the pages below repeat this filter.
            String strSQL = "AProductClientNoSell/$count?$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            // The explicit empty JSONObject array fills the varargs parameter. A call with no
            // varargs, as elsewhere in this class, passes an empty array as well.
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                int count = Integer.parseInt(result);
                // 0 pairs give 0 pages; 1500 give 1 + 1 = 2 pages.
                int page = count / 1000 + (count % 1000 == 0 ? 0 : 1);
                if (page > 0) {
                    for (int i = 0; i < page; i++) {
                        OdataTask pageTask = new OdataTask("AProductClientNoSell?$select=MProID,DCliID,ED&$orderby=ED&$skip="
                                + (i * 1000) + "&$top=1000&$filter=1 eq 1" + strWhere);
                        result = pageTask.executeOnExecutor(executor, new JSONObject[]{}).get();
                        JSONObject odataJsonObject = new JSONObject(result);
                        JSONArray contacts = odataJsonObject.getJSONArray("value");
                        String[] strSQLs = new String[contacts.length()];
                        for (int j = 0; j < contacts.length(); j++) {
                            JSONObject c = contacts.getJSONObject(j);
                            String ed = DatabaseHelper.getSqliteString(c.getString("ED"));
                            String pID = DatabaseHelper.getSqliteString(c.getString("MProID"));
                            String mCliID = DatabaseHelper.getSqliteString(c.getString("DCliID"));
                            strSQLs[j] = "replace into ProductClientNoSell(MProID,DCliID,ED) values (" + pID
                                    + "," + mCliID + "," + ed + ");";

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("productId", pID.replace("'", ""));
                            map.put("clientId", mCliID.replace("'", ""));
                            list.add(map);
                        }
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                        databaseHelper.execSqlToAgency(strSQLs);

                    }
                }
                // Uses the count task's date, as the other paged loaders do.
                setLoadDataInfoStrToAgency("dataInitForProductClientNoSell", odataTask.getServerData());

            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("指定商品禁售");
        } catch (Exception e) {
            writeErrorLog("dataInitForProductClientNoSell", agentId, e);
        }
        return list;
    }

    /**
     * Client-type counterpart of loadProductClientNoSell. The returned maps use the key
     * clientTypeId, and doUpdate code 118 calls it for one product and client-type pair.
     */
    private List<HashMap<String, String>> loadProductClientTypeNoSell(String where, Executor executor, OnLoadListener onLoadListener) {
        List<HashMap<String, String>> list = new ArrayList<>();

        String agentId = getUserID();
        if (agentId.equals("")) {
            return list;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductClientTypeNoSell");
            String strSQL = "AProductClientTypeNoSell/$count?$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                int count = Integer.parseInt(result);
                int page = count / 1000 + (count % 1000 == 0 ? 0 : 1);
                if (page > 0) {
                    for (int i = 0; i < page; i++) {
                        OdataTask pageTask = new OdataTask("AProductClientTypeNoSell?$select=MProID,DClTID,ED&$orderby=ED&$skip="
                                + (i * 1000) + "&$top=1000&$filter=1 eq 1" + strWhere);
                        result = pageTask.executeOnExecutor(executor, new JSONObject[]{}).get();
                        JSONObject odataJsonObject = new JSONObject(result);
                        JSONArray contacts = odataJsonObject.getJSONArray("value");
                        String[] strSQLs = new String[contacts.length()];
                        for (int j = 0; j < contacts.length(); j++) {
                            JSONObject c = contacts.getJSONObject(j);
                            String ed = DatabaseHelper.getSqliteString(c.getString("ED"));
                            String pID = DatabaseHelper.getSqliteString(c.getString("MProID"));
                            String mCliID = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                            strSQLs[j] = "replace into ProductClientTypeNoSell(MProID,DClTID,ED) values (" + pID
                                    + "," + mCliID + "," + ed + ");";

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("productId", pID.replace("'", ""));
                            map.put("clientTypeId", mCliID.replace("'", ""));
                            list.add(map);
                        }
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                        databaseHelper.execSqlToAgency(strSQLs);

                    }
                }
                setLoadDataInfoStrToAgency("dataInitForProductClientTypeNoSell", odataTask.getServerData());

            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("指定类别禁售");
        } catch (Exception e) {
            writeErrorLog("dataInitForProductClientTypeNoSell", agentId, e);
        }
        return list;
    }

    /**
     * Single-request loader for warehouses, with SL below 4. Type is copied as an int. where is an
     * optional extra OData condition added through getFilter.
     */
    private void loadWarehouse(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForWarehouse");
            // Not paged: all warehouses edited since the mark arrive in one response.
            String strSQL = "AWarehouse?$select=OWarID,Status,Name,Mnemonic,Type&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String warehouseId = DatabaseHelper.getSqliteString(c.getString("OWarID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    int type = c.getInt("Type");
                    String strSQL2 = "replace into Warehouse(OWarID,Status,Name,Mnemonic,Type) values ("
                            + warehouseId + "," + status + "," + name + "," + mnemonic + "," + type + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForWarehouse", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("仓库信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForWarehouse", agentId, e);
        }
    }

    /**
     * Single-request loader for suppliers. Each row carries Prepay and Arrears balances, which
     * doUpdate codes 163 and 164 update between full loads without touching the mark.
     */
    private void loadSupplier(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForSupplier");
            String strSQL = "ASupplier?$select=DSupID,Status,Name,Mnemonic,Prepay,Arrears&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String supplierId = DatabaseHelper.getSqliteString(c.getString("DSupID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    double prepay = c.getDouble("Prepay");
                    double arrears = c.getDouble("Arrears");
                    String strSQL2 = "replace into Supplier(DSupID,Status,Name,Mnemonic,Prepay,Arrears) values ("
                            + supplierId + "," + status + "," + name + "," + mnemonic + "," + prepay + "," + arrears + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForSupplier", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("供应商信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForSupplier", agentId, e);
        }
    }

    /**
     * Single-request loader for client types, keyed by DClTID, with SL below 4.
     */
    private void loadClientType(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForClientType");
            String strSQL = "AClientType?$select=DClTID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String clientTypeId = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    String strSQL2 = "replace into ClientType(DClTID,Status,Name,Mnemonic) values ("
                            + clientTypeId + "," + status + "," + name + "," + mnemonic + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForClientType", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("客户类别");
        } catch (Exception e) {
            writeErrorLog("dataInitForClientType", agentId, e);
        }
    }

    /**
     * Copies server settings key by key into the agency Setting table. No SL filter applies, and
     * both key and value are escaped by hand instead of through getSqliteString. The user store
     * has a separate Setting table, which updateInfo and doUpdate code 117 write.
     */
    private void loadSetting(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForSetting");
            // Settings are selected without $orderby; the order does not matter since each key is
            // replaced on its own.
            String strSQL = "ASetting?$select=SSetKey,SSetValue&$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String key = c.getString("SSetKey");
                    String value = c.getString("SSetValue");
                    //单引号转义，避免破坏SQL语句
                    String strSQL2 = "replace into Setting(ID,Value) values ('" + key.replace("'", "''") + "','"
                            + value.replace("'", "''") + "');";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForSetting", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("系统设置");
        } catch (Exception e) {
            writeErrorLog("dataInitForSetting", agentId, e);
        }
    }

    /**
     * Single-request loader for payment types; Category is copied as an int. It has no filter
     * parameter, so it always reads by mark alone.
     */
    private void loadPaymentType(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPaymentType");
            String strSQL = "APaymentType?$select=DPaTID,Status,Name,Mnemonic,Category&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String id = DatabaseHelper.getSqliteString(c.getString("DPaTID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    int category = c.getInt("Category");
                    String strSQL2 = "replace into PaymentType(DPaTID,Status,Name,Mnemonic,Category) values ("
                            + id + "," + status + "," + name + "," + mnemonic + "," + category + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForPaymentType", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("支付方式");
        } catch (Exception e) {
            writeErrorLog("dataInitForPaymentType", agentId, e);
        }
    }

    /**
     * Loads staff records into the agency User table. It has no bearing on getUserID, which reads
     * the signed-in user from MyApplication.
     */
    private void loadUser(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForUser");
            String strSQL = "AUser?$select=OUseID,Status,Name,Mnemonic,Phone,Mail,Tel,Barcode&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String id = DatabaseHelper.getSqliteString(c.getString("OUseID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    String phone = DatabaseHelper.getSqliteString(c.getString("Phone"));
                    String email = DatabaseHelper.getSqliteString(c.getString("Mail"));
                    String tel = DatabaseHelper.getSqliteString(c.getString("Tel"));
                    String barcode = DatabaseHelper.getSqliteString(c.getString("Barcode"));
                    String strSQL2 = "replace into User(OUseID,Status,Name,Mnemonic,Phone,Mail,Tel,Barcode) values ("
                            + id + "," + status + "," + name + "," + mnemonic + "," + phone + "," + email + "," + tel + "," + barcode + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForUser", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("员工信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForUser", agentId, e);
        }
    }

    /**
     * Loads buy-gift activities with their sub-rules expanded. For each activity the header is
     * replaced and all its local BuyGiftSub rows are deleted before the received sub-rows are
     * inserted, so a sub-rule removed on the server disappears locally. Every statement runs as
     * its own call.
     */
    private void loadBuyGift(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGift");
            // One unpaged request; the expand brings every sub-rule of each edited activity.
            String strSQL = "AActBuyGift?$select=ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID" +
                    "&$expand=A_Act_BuyGiftSub($select=ABGSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    //单引号转义，避免破坏SQL语句
                    String id = c.getString("ABuGID").replace("'", "''");
                    // The id itself is escaped and quoted by hand, while the other text fields go
                    // through getSqliteString.
                    String code = DatabaseHelper.getSqliteString(c.getString("Code"));
                    int status = c.getInt("Status");
                    String beginDate = DatabaseHelper.getSqliteString(c.getString("BeginDate"));
                    String endDate = DatabaseHelper.getSqliteString(c.getString("EndDate"));
                    String pID = DatabaseHelper.getSqliteString(c.getString("MPacID"));
                    // ProductStatus and Quantity here belong to the activity header; each sub-rule
                    // below has its own pair.
                    int productStatus = c.getInt("ProductStatus");
                    double quantity = c.getDouble("Quantity");
                    String remarks = DatabaseHelper.getSqliteString(c.getString("Remarks"));
                    String clientId = DatabaseHelper.getSqliteString(c.getString("DCliID"));
                    String clientTypeId = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                    String strSQL2 = "replace into BuyGift(ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity"
                            + ",Remarks,DCliID,DClTID) values ('" + id + "'," + code + "," + status + "," + beginDate
                            + "," + endDate + "," + pID + "," + productStatus + "," + quantity + "," + remarks + ","
                            + clientId + "," + clientTypeId + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                    //购买赠送商品规则
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + id + "';"});
                    // Sub-rows are inserted after the delete, each carrying the escaped activity
                    // id quoted by hand.
                    JSONArray subList = c.getJSONArray("A_Act_BuyGiftSub");
                    for (int j = 0; j < subList.length(); j++) {
                        JSONObject c2 = subList.getJSONObject(j);
                        String gsID = DatabaseHelper.getSqliteString(c2.getString("ABGSID"));
                        pID = DatabaseHelper.getSqliteString(c2.getString("MPacID"));
                        productStatus = c2.getInt("ProductStatus");
                        quantity = c2.getDouble("Quantity");
                        strSQL2 = "replace into BuyGiftSub(ABGSID,ABuGID,MPacID,ProductStatus,Quantity) values ("
                                + gsID + ",'" + id + "'," + pID + "," + productStatus + "," + quantity + ");";
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGift", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("买赠活动");
        } catch (Exception e) {
            writeErrorLog("dataInitForBuyGift", agentId, e);
        }
    }

    /**
     * 加载 兑奖活动
     */
    private void loadPrizeProof(Executor executor, OnLoadListener listener) {
        // Loads prize-proof activities with two expanded child lists. Product lines
        // (A_Act_PrizeProofSub, keyed by MProID) go to PrizeProofSub, and package lines
        // (A_Act_PrizeProofProductSub, keyed by MPacID) go to PrizeProofProduct. Both child tables
        // are cleared for the activity before the received lines are written.
        String url;
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPrizeProof");
            // $expand comes before $select in this query string. The two expansions are separated
            // by a comma, each with its own $select.
            url = "AActPrizeProof?$expand=A_Act_PrizeProofSub($select=APrPSID,APrPID,MProID,Quantity,ProductStatus),A_Act_PrizeProofProductSub($select=APPPSID,APrPID,MPacID,Quantity,ProductStatus)&$select=APrPID,Code,Name,Status,BeginDate,EndDate,EditDate,ExtraAmount&$orderby=ED&$filter=1 eq 1 " + filterParam;
            OdataTask task = new OdataTask(url);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String APrPID =  jsonObj.getString("APrPID").replace("'", "''");
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into PrizeProof(APrPID,Code,Name,Status,BeginDate,EndDate,ExtraAmount) values ('"
                                    + APrPID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + "," + DatabaseHelper.getSqliteString(jsonObj.getString("Name")) + ","
                                    + jsonObj.getInt("Status") + "," + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + "," + jsonObj.getDouble("ExtraAmount") + ""
                                    + ")"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID ='"+APrPID+"';"});
                    // Both child tables are emptied for the activity, so lines dropped on the
                    // server do not linger.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID ='"+APrPID+"';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_PrizeProofSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into PrizeProofSub(APrPSID,APrPID,MProID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("APrPSID"))
                                        + ",'"+APrPID+"',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MProID")) + "," + jSub.getInt("ProductStatus") + ","+String.valueOf(jSub.getDouble("Quantity"))+""
                                        + ")"});
                    }
                    // 包装子表
                    JSONArray mSubs = jsonObj.getJSONArray("A_Act_PrizeProofProductSub");
                    for (int sub = 0; sub < mSubs.length(); sub++) {
                        JSONObject mSub = mSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into PrizeProofProduct(APPPSID,APrPID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(mSub.getString("APPPSID"))
                                        + ",'"+APrPID+"',"
                                        + DatabaseHelper.getSqliteString(mSub.getString("MPacID")) + "," + mSub.getInt("ProductStatus") + ","+String.valueOf(mSub.getDouble("Quantity"))+""
                                        + ")"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForPrizeProof", task.getServerData());
            }

            // With no listener the method returns here; the mark has already been saved by then.
            if (listener == null) {
                return;
            }

            listener.onSuccess("兑奖活动");
        } catch (Exception ex) {
            writeErrorLog("dataInitForPrizeProof", userID, ex);
        }
    }

    /**
     * 加载 买赠活动(退)
     */
    private void loadBuyGiftReturn(Executor executor, OnLoadListener listener) {
        // Return-side counterpart of loadBuyGift for BuyGiftReturn and BuyGiftReturnSub. It
        // follows the same sequence: replace the header, clear its children, insert the received
        // children.
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftReturn");
            OdataTask task = new OdataTask("AActBuyGiftReturn?$select=ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftReturnSub($select=ABGRSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGRID =  jsonObj.getString("ABGRID").replace("'", "''");
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGiftReturn(ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGRID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ABGRID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftReturnSub");
                    // Each returned sub-row is written with the parent's escaped id, after the
                    // delete above.
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftReturnSub(ABGRSID,ABGRID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGRSID"))
                                        + ",'" + ABGRID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftReturn", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("买赠活动(退)");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftReturn", userID, ex);
        }
    }

    /**
     * 加载 指定客户买赠
     */
    private void loadBuyGiftClient(Executor executor, OnLoadListener listener) {
        // Loads client-specific buy-gift activities into the general BuyGift tables. ABGCID is
        // stored in the ABuGID column and each ABGCSID in ABGSID, so both kinds share one local
        // table and one delete path.
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftClient");
            OdataTask task = new OdataTask("AActBuyGiftClient?$select=ABGCID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftClientSub($select=ABGCSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGCID =  jsonObj.getString("ABGCID").replace("'", "''");
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGift(ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGCID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ABGCID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftClientSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftSub(ABGSID,ABuGID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGCSID"))
                                        + ",'" + ABGCID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftClient", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("指定客户买赠");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftClient", userID, ex);
        }
    }

    /**
     * 加载 指定客户买赠(退)
     */
    private void loadBuyGiftClientReturn(Executor executor, OnLoadListener listener) {
        // Client-specific return activities, stored in the general BuyGiftReturn tables. ABGCRID
        // goes into the ABGRID column and ABGCRSID into ABGRSID.
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftClientReturn");
            OdataTask task = new OdataTask("AActBuyGiftClientReturn?$select=ABGCRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftClientReturnSub($select=ABGCRSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGCRID =  jsonObj.getString("ABGCRID").replace("'", "''");
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGiftReturn(ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGCRID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ABGCRID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftClientReturnSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftReturnSub(ABGRSID,ABGRID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGCRSID"))
                                        + ",'" + ABGCRID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftClientReturn", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("指定客户买赠(退)");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftClientReturn", userID, ex);
        }
    }

    /**
     * 促销活动
     */
    private void loadProductPromotion(Executor executor, OnLoadListener listener){
        // Loads product promotions in pages, starting seven days before the mark and ordered by ED
        // descending, and writes each page as one batch.
        String url;
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            // The look-back makes each run re-read a week of already-loaded promotions, rewritten
            // by replace.
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForProductPromotion", 7);
            OdataTask task = new OdataTask("AProductPromotion/$count?$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                int dataCount = Integer.parseInt(result);
                int page = 1000;
                // page is the page size here, and pageCount the ceiling of dataCount over it.
                int pageCount = (dataCount / page) + (dataCount % page == 0 ? 0 : 1);
                if (pageCount > 0) {
                    int s;
                    for (s = 0; s < pageCount; s++) {
                        // skip and top use the literal 1000 while pageCount came from page. The
                        // two must stay equal, or pages would overlap or leave gaps.
                        url = "AProductPromotion?$select=MProID,DateStart,DateEnd,Price,ED&$orderby=ED desc&$skip=" + (s * 1000) + "&$top=1000&$filter=1 eq 1" + filterParam;
                        OdataTask pageTask = new OdataTask(url);
                        JSONObject json = new JSONObject(pageTask.executeOnExecutor(executor).get());
                        JSONArray setJson = json.getJSONArray("value");

                        String[] sqls = new String[setJson.length()];

                        for (int i = 0; i < setJson.length(); i++) {
                            JSONObject jsonObj = setJson.getJSONObject(i);
                            String MProID = DatabaseHelper.getSqliteString(jsonObj.getString("MProID"));
                            String DateStart = DatabaseHelper.getSqliteString(jsonObj.getString("DateStart"));
                            String DateEnd = DatabaseHelper.getSqliteString(jsonObj.getString("DateEnd"));
                            double Price = jsonObj.getDouble("Price");
                            String ED = DatabaseHelper.getSqliteString(jsonObj.getString("ED"));

                            // Prices are doubles; dates and ED come pre-formatted from
                            // getSqliteString.
                            sqls[i] = "replace into ProductPromotion(MProID,DateStart,DateEnd,Price,ED) values ("+MProID+","+DateStart+","+DateEnd+","+Price+","+ED+");";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(sqls);
                    }
                }
                // 使用计数请求的服务器时间
                setLoadDataInfoStrToAgency("dataInitForProductPromotion", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("促销活动");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductPromotion", userID, ex);
        }
    }

    /**
     * Pulls server tables over OData into local SQLite, each table from the edit-date mark stored
     * under its own key. Promotion and information-type rows go through execSqlToAgency, user-scoped
     * rows through execSqlToUser. A failure is only written to the error log; onError is never called
     * from these methods.
     */
	//region 指定客户促销活动
	private void loadProductClientPromotion(Executor exec, OnLoadListener listener)
	{
		// Per-client promotion prices, loaded like loadProductPromotion but ordered by ED
		// ascending and keyed by product and client.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			// Seven-day look-back as for the other promotion tables.
			String initStr = getLoadDataInfoStrToAgencyAddDays("dataInitForProductClientPromotion", 7);
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AProductClientPromotion/$count?$filter=1 eq 1" + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				int total = Integer.parseInt(serverStr);
				int countPerPage = 1000;
				int pageCount = total / countPerPage + ((total % countPerPage == 0) ? 0 : 1);
				if (pageCount > 0)
				{
					for (int i = 0; i < pageCount; ++i)
					{
						OdataTask pageTask = new OdataTask("AProductClientPromotion?$select=MProID,DCliID,DateStart,DateEnd,Price,ED&$orderby=ED&$skip=" + (countPerPage * i)
								+ "&$top=" + countPerPage + "&$filter=1 eq 1" + filter);
						JSONObject json = new JSONObject(pageTask.executeOnExecutor(exec).get());
						JSONArray value = json.getJSONArray("value");
						// json is reused below for each row, because the page object is no longer
						// needed once value has been taken from it.
						int count = value.length();
						String[] sqls = new String[count];
						for (int j = 0; j < count; ++j)
						{
							json = value.getJSONObject(j);
							sqls[j] = "replace into ProductClientPromotion(MProID,DCliID,DateStart,DateEnd,Price,ED) values ("
									+ DatabaseHelper.getSqliteString(json.getString("MProID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DCliID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateStart")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateEnd")) + ","
									+ json.getDouble("Price") + ","
									+ DatabaseHelper.getSqliteString(json.getString("ED")) + ");";
						}
						DatabaseHelper.getInstance().execSqlToAgency(sqls);
					}
				}
				setLoadDataInfoStrToAgency("dataInitForProductClientPromotion", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("指定客户促销活动");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForProductClientPromotion", currentUserID, e);
		}
	}
	//endregion

	//region 指定类别促销活动
	private void  loadProductClientTypePromotion(Executor exec, OnLoadListener listener)
	{
		// Per-client-type promotion prices, loaded exactly like the per-client ones but keyed by
		// DClTID.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToAgencyAddDays("dataInitForProductClientTypePromotion", 7);
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AProductClientTypePromotion/$count?$filter=1 eq 1" + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				int total = Integer.parseInt(serverStr);
				int countPerPage = 1000;
				int pageCount = total / countPerPage + ((total % countPerPage == 0) ? 0 : 1);
				if (pageCount > 0)
				{
					for (int i = 0; i < pageCount; ++i)
					{
						OdataTask pageTask = new OdataTask("AProductClientTypePromotion?$select=MProID,DClTID,DateStart,DateEnd,Price,ED&$orderby=ED&$skip=" + (countPerPage * i)
								+ "&$top=" + countPerPage + "&$filter=1 eq 1" + filter);
						JSONObject json = new JSONObject(pageTask.executeOnExecutor(exec).get());
						JSONArray value = json.getJSONArray("value");
						int count = value.length();
						String[] sqls = new String[count];
						for (int j = 0; j < count; ++j)
						{
							json = value.getJSONObject(j);
							sqls[j] = "replace into ProductClientTypePromotion(MProID,DClTID,DateStart,DateEnd,Price,ED) values ("
									+ DatabaseHelper.getSqliteString(json.getString("MProID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DClTID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateStart")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateEnd")) + ","
									+ json.getDouble("Price") + ","
									+ DatabaseHelper.getSqliteString(json.getString("ED")) + ");";
						}
						DatabaseHelper.getInstance().execSqlToAgency(sqls);
					}
				}
				setLoadDataInfoStrToAgency("dataInitForProductClientTypePromotion", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("指定类别促销活动");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForProductClientTypePromotion", currentUserID, e);
		}
	}
	//endregion

	//region 指定消息类型
	private void loadInformationType(Executor exec)
	{
		// Loads information types in one request with SL below 4. It has no listener and is
		// reached from loadData and from doUpdate code 115. The single-string overload of
		// execSqlToAgency is used here.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToAgency("dataInitForInformationType");
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AInformationType?$select=DInTID,PDInTID,Name,NeedImage,ImagePath,Status,ED,Sort&$filter=SL lt 4" + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into InformationType(DInTID,PDInTID,Name,NeedImage,ImagePath,Status,ED,Sort) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DInTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("PDInTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Name")) + ","
							+ item.getInt("NeedImage") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ImagePath")) + ","
							+ item.getInt("Status") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ED")) + ","
							+ item.getInt("Sort") + ");";
					DatabaseHelper.getInstance().execSqlToAgency(sql);
				}
				setLoadDataInfoStrToAgency("dataInitForInformationType", task.getServerData());
			}
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForInformationType", currentUserID, e);
		}
	}
	//endregion

	//region 用户负责品牌
	private void loadUserBrand(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToUser("dataInitForUserBrand");
			String filter = " and EditDate ge " + initStr;
			// The user id is spliced into the filter unquoted. Rows are only added or replaced
			// here, never removed.
			OdataTask task = new OdataTask("AUserBrandForApp?$select=MBraID&$orderby=ED&$filter=OUseID eq " + currentUserID  + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into UserBrand(MBraID) values (" + DatabaseHelper.getSqliteString(item.getString("MBraID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				setLoadDataInfoStrToUser("dataInitForUserBrand", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("指定用户负责品牌");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForUserBrand", currentUserID, e);
		}
	}
	//endregion

	//region 用户默认客户类别
	private void loadUserClientType(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToUser("dataInitForUserClientType");
			String filter = " and EditDate ge " + initStr;
			// Same shape as loadUserBrand, writing client types assigned to the user. Removals
			// arrive through the A_Org_UserClientType case of loadDeleteInfo.
			OdataTask task = new OdataTask("AUserClientType?$select=DClTID&$orderby=ED&$filter=OUseID eq " + currentUserID + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into UserClientType(DClTID) values (" + DatabaseHelper.getSqliteString(item.getString("DClTID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				setLoadDataInfoStrToUser("dataInitForUserClientType", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("默认客户类别");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForUserClientType", currentUserID, e);
		}
	}
	//endregion

	//region 线路信息
	private void loadLine(String filter, Executor exec, OnLoadListener listener)
	{
		// Loads the user's lines from AUserLine into the user store, taking the line name and
		// status from the expanded A_Dic_Line.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			// With no filter, the edit-date mark limits the query and is advanced afterwards. With
			// a filter, such as doUpdate's single-line reload, the mark is neither used nor saved,
			// so a partial reload cannot move the mark past changes it did not fetch.
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForLine");
				// _filter is empty at this point, so the result is just the edit-date clause.
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			// The user id is compared in parentheses, and the optional clause follows directly.
			OdataTask task = new OdataTask("AUserLine?$select=DLinID,SellOWarID,SalesOWarID,DaysOfWeek,Sort,ReturnOWarID&$expand=A_Dic_Line($select=Name,Status)&$orderby=ED&$filter=OUseID eq (" + currentUserID + ")" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					// getJSONObject throws when a row lacks the expanded line, which aborts the
					// loop before the mark is saved.
					JSONObject line = item.getJSONObject("A_Dic_Line");
					String sql = "replace into Line(DLinID,Name,Status,SellOWarID,SalesOWarID,DaysOfWeek,Sort,ReturnOWarID) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DLinID")) + ","
							+ DatabaseHelper.getSqliteString(line.getString("Name")) + ","
							+ line.getInt("Status") + "," 
							+ DatabaseHelper.getSqliteString(item.getString("SellOWarID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("SalesOWarID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("DaysOfWeek")) + ","
							+ item.getInt("Sort") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ReturnOWarID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForLine", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("线路信息");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForLine", currentUserID, e);
		}
	}
	//endregion

	//region 线路客户
	private void loadLineClient(String filter, Executor exec, OnLoadListener listener)
	{
		// Loads line-client links for every line assigned to the user, found through the any()
		// lambda over A_Dic_Line/A_Org_UserLine. The request is unpaged and Sort is kept as an
		// int. The mark rule is the same as in loadLine.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForLineClient");
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			// Links are only replaced here. Removed links reach the device through loadDeleteInfo,
			// or through doUpdate, which deletes a line's or client's links before reloading them.
			OdataTask task = new OdataTask("ALineClient?$select=DLinID,DCliID,Sort&$filter=A_Dic_Line/A_Org_UserLine/any(x:x/OUseID eq (" + currentUserID + "))" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i); 
					// The key pair is line id and client id, the same pair loadDeleteInfo uses to
					// delete one link.
					String sql = "replace into LineClient(DLinID,DCliID,Sort) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DLinID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("DCliID")) + ","
							+ item.getInt("Sort") + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForLineClient", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("线路客户");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForLineClient", currentUserID, e);
		}
	}
	//endregion

	//region 客户信息
	private void loadClient(String filter, Executor exec, OnLoadListener listener)
	{
		// Loads every client reachable through a line assigned to the user, one statement per
		// client, while keeping four locally maintained columns. The mark rule is the same as in
		// loadLine, so a filter from doUpdate bypasses the mark.
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
		{
			return;
		}
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForClient");
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			// A nested any(): a client qualifies when one of its line links points to a line that
			// has a user-line entry for this user.
			OdataTask task = new OdataTask("AClient?$filter=A_Dic_LineClient/any(x:x/A_Dic_Line/A_Org_UserLine/any(y:y/OUseID eq ("
					+ currentUserID + ")))" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				String dcliid;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					// The raw id is kept for escaping below, since this loader quotes it by hand
					// rather than through getSqliteString.
					dcliid = item.getString("DCliID");
					// 转义单引号后再拼入 SQL
					String sqlID = dcliid.replace("'", "''");
					String entryOUseID;
					String lastVisitDate;
					String isPrintBarcode;
					String isPrintCode;
					// 保留本地已有客户的录入人、最后拜访日期及打印设置
					if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + sqlID + "'") == 1)
					{
						// Only an exactly-one count copies the local values; the select repeats
						// the id lookup and takes the first row. The values are re-formatted with
						// getSqliteString so they can be spliced into the replace like server
						// fields.
						HashMap<String, String> body = DatabaseHelper.getInstance().getListToUser("select EntryOUseID,LastVisitDate,IsPrintBarcode,IsPrintCode from Client where DCliID = '" + sqlID + "';").get(0);
						entryOUseID = DatabaseHelper.getSqliteString(body.get("EntryOUseID"));
						lastVisitDate = DatabaseHelper.getSqliteString(body.get("LastVisitDate"));
						isPrintBarcode = DatabaseHelper.getSqliteString(body.get("IsPrintBarcode"));
						isPrintCode = DatabaseHelper.getSqliteString(body.get("IsPrintCode"));
					}
					else
					{
						// A client new to the device starts with these four columns as SQL NULL.
						entryOUseID = "NULL";
						lastVisitDate = "NULL";
						isPrintBarcode = "NULL";
						isPrintCode = "NULL";
					}
					// Nullable integer fields: a JSON null becomes SQL NULL, and any other value
					// an int in quotes, so a VisitCycle of 7 is written as '7'.
					String visitCycle = item.isNull("VisitCycle") ? "NULL" : "'" + item.getInt("VisitCycle") + "'";
					String visitDateDiff = item.isNull("VisitDateDiff") ? "NULL" : "'" + item.getInt("VisitDateDiff") + "'";
					String settleType = item.isNull("SettleType") ? "NULL" : "'" + item.getInt("SettleType") + "'";
					String billDate = item.isNull("BillDate") ? "NULL" : "'" + item.getInt("BillDate") + "'";
					String settleDate = item.isNull("SettleDate") ? "NULL" : "'" + item.getInt("SettleDate") + "'";
					String gracePeriod = item.isNull("GracePeriod") ? "NULL" : "'" + item.getInt("GracePeriod") + "'";
					String minVisitCycle = item.isNull("MinVisitCycle") ? "NULL" : "'" + item.getInt("MinVisitCycle") + "'";
					// IsUp is written as '1' for every server row. EntryOUseID, LastVisitDate and
					// the two print flags come from the local values chosen above, not from the
					// server.
					DatabaseHelper.getInstance().execSqlToUser("replace into Client(DCliID,DClTID,Code,Name,Mnemonic,Status,Integral,Credit,Prepay,Arrears,CustomCode,Barcode,Longitude,Latitude,lo,la,Province,City,District,Street,StreetNumber,Contact,Phone,Mail,Tel,Fax,Address,Postcode,Remarks,IsUp,EntryOUseID,ArrearsDate,LastVisitDate,VisitCycle,VisitDateDiff,SettleType,BillDate,SettleDate,GracePeriod,MinVisitCycle,ED,IsPrintBarcode,IsPrintCode) values ('"
							+ sqlID + "',"
							+ DatabaseHelper.getSqliteString(item.getString("DClTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Code")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Name")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Mnemonic")) + ","
							+ item.getInt("Status") + "," 
							+ item.getInt("Integral") + ","
							+ item.getDouble("Credit") + ","
							+ item.getDouble("Prepay") + ","
							+ item.getDouble("Arrears") + ","
							+ DatabaseHelper.getSqliteString(item.getString("CustomCode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Barcode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Longitude")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Latitude")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("lo")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("la")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Province")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("City")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("District")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Street")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("StreetNumber")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Contact")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Phone")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Mail")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Tel")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Fax")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Address")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Postcode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Remarks")) + ","
							+ "'1'," + entryOUseID + "," +
							DatabaseHelper.getSqliteString(item.getString("ArrearsDate")) + "," +
							lastVisitDate + "," +
							visitCycle + "," +
							visitDateDiff + "," +
							settleType + "," +
							billDate + "," +
							settleDate + "," +
							gracePeriod + "," +
							minVisitCycle + "," +
							DatabaseHelper.getSqliteString(item.getString("ED")) + "," +
							isPrintBarcode + "," +
							isPrintCode + ");");
				}
				// Only an unfiltered run moves the client mark.
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForClient", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("客户信息");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForClient", currentUserID, e);
		}

	}
	//endregion

    /**
     * Pulls records changed on the OData service since the last stored load time into the local SQLite
     * database for the current user. Each loader pages through the results 1000 at a time and then
     * moves its stored load time forward.
     */
    //region 私有方法


    private void loadLineProductQuantity(String filter, Executor executor, OnLoadListener onLoadListener){
        // Loads stock quantities for every warehouse used as sales or sell warehouse on the user's
        // lines, paged by 1000, into the user store, with a product display name looked up locally
        // for each row. The filter argument is added to the edit-date clause rather than replacing
        // it, so even doUpdate's filtered reloads advance the mark.
        String userID=this.getUserID();

        if(!userID.equals("")){
            try {
                //根据操作用户获取需要获取的产品状态数量的数据
                String strLoadDataInfo=getLoadDataInfoStrToUser("dataInitForProductQuantity");
                strLoadDataInfo=" and EditDate ge "+strLoadDataInfo;
                //获取到筛选过滤条件
                filter=getFilter(filter);
                //最后访问时间大于最后获取产品状态数量的访问时间
                filter+=strLoadDataInfo;
                OdataTask odataTask= new OdataTask("AProductQuantity/$count?$filter=(A_Org_Warehouse/A_Org_UserLine_Sales/any(x:x/OUseID eq "+userID+
                        ") or A_Org_Warehouse/A_Org_UserLine_Sell/any(x:x/OUseID eq "+userID+")" +
                        ")"+filter);
                String strCount=odataTask.executeOnExecutor(executor).get();
                if(strCount!=null){
                    int count=Integer.parseInt(strCount);
                    // Ceiling of count over 1000, as in the other paged loaders.
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for(int i=0;i<num;i++){
                            OdataTask pageTask=new OdataTask("AProductQuantity?$select=OWarID,MProID,ProductStatus,Quantity,FreezeQuantity,AvailableQuantity,QuantityStr,FreezeQuantityStr,AvailableQuantityStr&$orderby=Quantity,OWarID,MProID,ProductStatus&$skip="+(i*1000)+"&$top=1000&$filter=(A_Org_Warehouse/A_Org_UserLine_Sales/any(x:x/OUseID eq "+userID+") or A_Org_Warehouse/A_Org_UserLine_Sell/any(x:x/OUseID eq "+userID+"))"+filter);

                            // The page repeats the warehouse condition of the count and orders by
                            // several keys, so each skip offset addresses the same ordering.
                            JSONObject jsonData=new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray=jsonData.getJSONArray("value");
                            int len=jsonArray.length();
                            String[] sqls=new String[len];
                            for (int j=0;j<len;j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                String name;
                                try{
                                    // getProductName receives the local Name and CustomName row.
                                    // Any failure, such as a product not yet present so get(0)
                                    // finds no row, leaves the name empty.
                                    name= DatabaseHelper.getProductName(DatabaseHelper.getInstance().getListToAgency("select Name,CustomName from Product where MProID = "+DatabaseHelper.getSqliteString(jsonObject.getString("MProID"))+";").get(0));
                                }catch (Exception ex){
                                    name="";
                                }


                                // Quantities are read with getInt, which turns a fractional JSON
                                // number into an int. The text forms in the Str fields are kept as
                                // sent. The name is escaped and single-quoted by hand.
                                sqls[j]="replace into ProductQuantity(OWarID,MProID,ProductStatus,Quantity,FreezeQuantity,AvailableQuantity,QuantityStr,FreezeQuantityStr,AvailableQuantityStr,NameForOrder) values ("+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("OWarID"))
                                        +","+DatabaseHelper.getSqliteString(jsonObject.getString("MProID"))+","+jsonObject.getInt("ProductStatus")+","+jsonObject.getInt("Quantity")+","+jsonObject.getInt("FreezeQuantity")+","+
                                        jsonObject.getInt("AvailableQuantity")+","+DatabaseHelper.getSqliteString(jsonObject.getString("QuantityStr"))+","+DatabaseHelper.getSqliteString(jsonObject.getString("FreezeQuantityStr"))+","
                                        +DatabaseHelper.getSqliteString(jsonObject.getString("AvailableQuantityStr"))+",'"+(name==null?null:name.replace("'","''"))+"');";

                            }
                            // One batch per page, to the user store.
                            DatabaseHelper.getInstance().execSqlToUser(sqls);
                        }
                    }
                    //更改最后加载库存数量的时间
                    setLoadDataInfoStrToUser("dataInitForProductQuantity",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    onLoadListener.onSuccess("\u5e93\u5b58\u4fe1\u606f");
                }
            }catch (Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForProductQuantity",userID,ex);
            }
        }
    }

    //region 加载签到
    private void loadVisit(String filter, Executor executor, OnLoadListener onLoadListener){
        // Loads the user's Visit rows edited since the visit mark and dated after
        // DefaultConstant.getOrderLastDate(). It keeps image and upload state captured on the
        // device and fills in a client's LastVisitDate when that is empty.
        String userID=this.getUserID();

        if(!userID.equals("")){
            try {
                //获取到筛选过滤条件
                filter=getFilter(filter);
                //最后访问时间大于最后访问获取时间
                filter=filter+" and ED ge "+getLoadDataInfoStrToUser("dataInitForVisit");
                // getOrderLastDate() is turned into the same '(dateTtime+08:00)' form the mark
                // helpers produce, and rows must be strictly newer than it.
                OdataTask odataTask= new OdataTask("AWhoVisit/$count?$filter=(OUseID eq "+userID+") and ED gt ("+ DefaultConstant.getOrderLastDate().replace(" ","T")+"+08:00)"+filter);
                String strCount=odataTask.executeOnExecutor(executor).get();
                if(strCount!=null){
                    //获取签到总数量
                    int count=Integer.parseInt(strCount);
                    //获取需要分几次同步，每次最多1000条记录
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for(int i=0;i<num;i++){
                            //每次同步count小于等于1000
                            OdataTask pageTask=new OdataTask("AWhoVisit?$select=WVisID,DCliID,VisitType,InTime,OutTime,TransitTime,TransactionTime,Longitude,Latitude&$orderby=ED desc&$skip="+(i*1000)+"&$top=1000&$filter=(OUseID eq "+userID+") and ED gt ("+ DefaultConstant.getOrderLastDate().replace(" ","T")+"+08:00)"+filter);
                            // Pages are ordered by ED descending, newest first.
                            JSONObject jsonData=new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray=jsonData.getJSONArray("value");
                            // Each visit adds two statements, the visit replace and the client
                            // update, and a whole page goes as one batch.
                            ArrayList<String> sqls=new ArrayList<String>();
                            for (int j=0;j<jsonArray.length();j++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                String strName="NULL";
                                String strImage="NULL";
                                String strOutTime;
                                String strIsIn="1";
                                String strIsUp="1";
                                //先从count=1表示在本地数据库已经存在签到信息，并获取到相关数据
                                String wvisID=jsonObject.getString("WVisID").replace("'","''");
                                // An exactly-one match takes OutTime, image and both upload flags
                                // from the local row, so the server copy does not overwrite what
                                // the device holds. A new visit starts with no image, both flags
                                // '1' and the server's OutTime.
                                if(DatabaseHelper.getInstance().getCountToUser("Visit","WVisID = '"+wvisID+"'")==1){
                                    HashMap<String,String> map= DatabaseHelper.getInstance().getListToUser("select OutTime,ImageName,ImageValue,IsUpIn,IsUpOut from Visit where WVisID = '"+wvisID+"';").get(0);
                                    strName=DatabaseHelper.getSqliteString(map.get("ImageName"));
                                    strImage=DatabaseHelper.getSqliteString(map.get("ImageValue"));
                                    strIsIn=DatabaseHelper.getSqliteString(map.get("IsUpIn"));
                                    strIsUp=DatabaseHelper.getSqliteString(map.get("IsUpOut"));
                                    strOutTime=DatabaseHelper.getSqliteString(map.get("OutTime"));
                                }else{
                                    // Only for visits not on the device; an existing visit keeps
                                    // its local OutTime.
                                    strOutTime=DatabaseHelper.getSqliteString(jsonObject.getString("OutTime"));
                                }
                                //新增或更新签到信息
                                sqls.add("replace into Visit(WVisID,DCliID,VisitType,ImageName,ImageValue,InTime,OutTime,TransitTime,TransactionTime,Longitude,Latitude,IsUpIn,IsUpOut) values ('"+
                                        wvisID+"',"+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("DCliID"))+","+
                                        jsonObject.getInt("VisitType")+","+strName+","+strImage+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("InTime"))+","+strOutTime+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("TransitTime"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("TransactionTime"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("Longitude"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("Latitude"))+","+strIsIn+","+strIsUp+");");

                                //更新客户最近拜访时间，只在LastVisitDate为空时更新
                                sqls.add("update Client set LastVisitDate = "+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("InTime"))+
                                        " where DCliID = "+DatabaseHelper.getSqliteString(jsonObject.getString("DCliID"))+
                                        " and LastVisitDate is null;");
                            }
                            //同步到本地数据库
                            DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                        }
                    }
                    //修改最近（最大）抓取时间
                    setLoadDataInfoStrToUser("dataInitForVisit",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    onLoadListener.onSuccess("\u7b7e\u5230\u4fe1\u606f");
                }
            }catch (Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForVisit",userID,ex);
            }
        }
    }
    //endregion

    //region 订单加载
    private void loadSellOrder(String filter,Executor executor,OnLoadListener onLoadListener){
        // Loads the user's sell orders and their line items. An order qualifies when its code ends
        // in '-' plus the order suffix, its status is 6, 7 or 10, its execution date is after the
        // cut-off, and its TradeFairAmount is zero. Both the user id and the suffix must be
        // non-empty.
        String userID=this.getUserID();
        String strLastCode=this.getOrderLastCode();
        if(!userID.equals("")&&!strLastCode.equals("")){
            try{
                //增加筛选条件tradefairamount
                OdataTask odataTask;
                //筛选过滤条件
                filter=getFilter(filter);
                //最后获取时间大于访问时间
                filter+=" and EditDate ge "+getLoadDataInfoStrToUser("dataInitForSellOrder")+" and TradeFairAmount eq 0";
                //a_who_sellorder单据编号是-后面有指定字符串，状态是6，7，10，并且业务员是当前用户
                odataTask = new OdataTask("AWhoSellOrder/$count?$filter=(endswith(Code,'-" + strLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                        ")" + " and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                // The count request alone decides how many pages are read and supplies the date
                // for the mark.
                String strCount=odataTask.executeOnExecutor(executor).get();

                if(strCount!=null){
                    //获取总数量
                    int count=Integer.parseInt(strCount);
                    //采用分页模式，每次读取1000条记录，记录同步次数
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for (int i=0;i<num;i++){
                            // Each page expands the orders' items, ordered by ED, and the orders
                            // themselves newest first.
                            OdataTask pageTask = new OdataTask("AWhoSellOrder?$expand=A_Who_SellOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (i * 1000) + "&$top=1000&$filter=(endswith(Code,'-" + strLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                                    ")" + " and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                            JSONObject jsonData = new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray = jsonData.getJSONArray("value");
                            ArrayList<String> sqls = new ArrayList<String>();
                            //step1:更改或者新添加订单
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                // The escaped id is quoted by hand in every statement below.
                                String orderId=jsonObject.getString("WSeOID").replace("'","''");
                                String strVisID = "NULL";
                                //本地已存在该订单时沿用其签到ID
                                if (DatabaseHelper.getInstance().getCountToUser("Sell", "WSeOID = '" + orderId + "'") == 1) {
                                    // Keeps the visit link already stored on the device; a new
                                    // order gets SQL NULL.
                                    strVisID = DatabaseHelper.getSqliteString(DatabaseHelper.getInstance().getListToUser("select WVisID from Sell where WSeOID = '" + orderId + "';").get(0).get("WVisID"));
                                }
                                // The server status maps to the local IsDel value: 7 gives 2, 10
                                // gives 1, and anything else, which under the filter means 6,
                                // gives 0.
                                int orderStatus = jsonObject.getInt("Status");
                                if (orderStatus == 7) {
                                    orderStatus = 2;
                                } else if(orderStatus == 10 ) {
                                    orderStatus = 1;
                                }else{
                                    orderStatus=0;
                                }
                                //订单编号必须以最后代码结尾
                                String code=jsonObject.getString("Code");
                                // Repeats the suffix test on the device without the dash. A row
                                // that fails it adds no statements.
                                if(code.endsWith(strLastCode)) {
                                    // ED takes the two-argument getSqliteString of OrderTime and
                                    // ExecutionDate; IsUp is '1' and IsDel the mapped status.
                                    // FirstPayAmount and FirstPreferentialAmount may be absent and
                                    // then default to 0 through optDouble.
                                    sqls.add("replace into Sell(WSeOID," +
                                            "Code," +
                                            "DCliID," +
                                            "OWarID," +
                                            "WSaOID," +
                                            "ED," +
                                            "PayType," +
                                            "ShouldAmount," +
                                            "PayAmount," +
                                            "PreferentialAmount," +
                                            "FrontAmount," +
                                            "WVisID," +
                                            "Remarks," +
                                            "IsUp," +
                                            "IsDel," +
                                            "EntryOUseID,"+
                                            "FirstPayAmount,"+
                                            "FirstPreferentialAmount) values ('" +
                                            orderId + "'," +
                                            DatabaseHelper.getSqliteString(code) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("DCliID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("OWarID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("WSaOID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("OrderTime"), jsonObject.getString("ExecutionDate")) + "," +
                                            jsonObject.getInt("PayType") + "," +
                                            jsonObject.getDouble("ShouldAmount") + "," +
                                            jsonObject.getDouble("PayAmount") + "," +
                                            jsonObject.getDouble("PreferentialAmount") + "," +
                                            jsonObject.getDouble("FrontAmount") + "," +
                                            strVisID + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("Remarks")) + "," +
                                            "'1','" + orderStatus + "'," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("EntryOUseID")) + "," +
                                            jsonObject.optDouble("FirstPayAmount", 0)+","+
                                            jsonObject.optDouble("FirstPreferentialAmount",0)+");");

                                    //step2:更改或者新增sub，为了方便就删除重新添加
                                    sqls.add("delete from SellSub where WSeOID = '" + orderId + "';");
                                    // Items are rewritten in full after the delete above. SortID
                                    // is the item's position k in the expanded list, which the
                                    // request orders by ED.
                                    JSONArray subArray = jsonObject.getJSONArray("A_Who_SellOrderSub");
                                    for (int k = 0; k < subArray.length(); k++) {
                                        JSONObject subObj = subArray.getJSONObject(k);
                                        sqls.add("replace into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID,Extend1) values ('" +
                                                orderId + "'," +
                                                DatabaseHelper.getSqliteString(subObj.getString("MPacID")) + "," +
                                                subObj.getInt("ProductStatus") + "," +
                                                subObj.getDouble("Quantity") + "," +
                                                subObj.getDouble("GiftQuantity") + "," +
                                                subObj.getDouble("UnitPrice") + "," +
                                                k + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("WSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("PWSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("Extend1")) + ");");
                                    }
                                }
                            }
                            // One batch per page, holding each order's header, delete and item
                            // statements in order.
                            DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));

                        }
                    }
                    //修改最近抓取时间
                    setLoadDataInfoStrToUser("dataInitForSellOrder",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    onLoadListener.onSuccess("\u9500\u552e\u5355");
                }
            }catch(Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForSellOrder",userID,ex);
            }
        }
    }
    //endregion

    //endregion

    //region 接口



    //endregion

    @SuppressWarnings("unchecked")
    private void loadTradeFairDeliveryOrder(String filterKey, Executor executor, OnLoadListener listener) {
        // Loads sell orders with a non-zero TradeFairAmount into TradeFairDelivery and its sub
        // table, with the server WSeOID stored as trFDID. The filters match loadSellOrder apart
        // from the TradeFairAmount test. Of each item, only package, status, quantity and position
        // are kept.
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            String filterStr, lastDate;
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForTradeFairDelivery");
            filterStr += " and EditDate ge " + lastDate + " and TradeFairAmount ne 0";
            // Same status and code conditions as loadSellOrder; only the TradeFairAmount clause
            // inside filterStr differs.
            OdataTask loadTask = new OdataTask("AWhoSellOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                int totalCount = Integer.parseInt(countStr);
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        // Pages expand items ordered by ED and list orders newest first.
                        OdataTask pageTask = new OdataTask("AWhoSellOrder?$expand=A_Who_SellOrderSub($orderby=ED)&$orderby=ED desc" +
                                "&$skip=" + (i * 1000) +
                                "&$top=1000" +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonTFDs = new JSONObject(resultStr);
                        JSONArray jsonTFD = jsonTFDs.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonTFD.length(); j++) {
                            JSONObject currentObj = jsonTFD.getJSONObject(j);
                            // The id from getSqliteString is used in conditions below without
                            // extra quotes, unlike loadSellOrder, which quotes an escaped id
                            // itself.
                            String tradeFairDeliveryID = DatabaseHelper.getSqliteString(currentObj.getString("WSeOID"));
                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("TradeFairDelivery", "trFDID = " + tradeFairDeliveryID) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from TradeFairDelivery where trFDID = " + tradeFairDeliveryID + ";").get(0)).get("WVisID"));
                            }
                            // map the order status to the local IsDel flag
                            int status = currentObj.getInt("Status");
                            // Same status mapping as loadSellOrder: 7 gives 2, 10 gives 1,
                            // otherwise 0.
                            int dStatus = 0;
                            if (status == 7)
                                dStatus = 2;
                            else if (status == 10)
                                dStatus = 1;
                            // Rows whose code lacks the suffix are skipped before any statement is
                            // added.
                            if (!currentObj.getString("Code").endsWith(orderLastCode)) continue;
                            // ED here is the plain ExecutionDate, not the OrderTime and
                            // ExecutionDate pair used for sell orders.
                            String sql = "replace into TradeFairDelivery (trFDID,Code,DCliID,OWarID,ED,WVisID,IsUp,IsDel,Remarks,EntryOUseID) values (" + tradeFairDeliveryID + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("OWarID")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("ExecutionDate")) + "," +
                                    wVisID + "," +
                                    "'1'," +
                                    "'" + dStatus + "'," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + ");";
                            sqls.add(sql);

                            sqls.add("delete from TradeFairDeliverySub where trFDID = " + tradeFairDeliveryID + ";");
                            JSONArray jsonTFDSs = currentObj.getJSONArray("A_Who_SellOrderSub");
                            for (int k = 0; k < jsonTFDSs.length(); k++) {
                                JSONObject tfdSObj = jsonTFDSs.getJSONObject(k);
                                String sqlS = "replace into TradeFairDeliverySub (trFDID,MPacID,ProductStatus,Quantity,SortID) values" +
                                        " (" + tradeFairDeliveryID + "," +
                                        DatabaseHelper.getSqliteString(tfdSObj.getString("MPacID")) + "," +
                                        tfdSObj.getInt("ProductStatus") + "," +
                                        tfdSObj.getDouble("Quantity") + "," +
                                        k + ");";
                                sqls.add(sqlS);
                            }

                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                // The mark moves only after every page has been written.
                setLoadDataInfoStrToUser("dataInitForTradeFairDelivery", loadTask.getServerData());
            }
            if (listener != null)
                listener.onSuccess("订购会配送");
        } catch (Exception e) {
            writeErrorLog("dataInitForTradeFairDelivery", userID, e);
        }

    }


    /**
     * 加载兑换
     */
    private void loadRedeemOrder(String filterKey, Executor executor, OnLoadListener listener) {
        // Loads redeem orders and expands their prize-proof activity to rebuild the redeemed
        // product and package lines, each scaled by the order's Quantity.
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            int totalCount = 0;
            String filterStr, lastDate;
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForRedeemOrder");
            filterStr += " and EditDate ge " + lastDate;
            OdataTask loadTask = new OdataTask("AWhoRedeemOrder/$count?$filter=(endswith(Code,'-" + orderLastCode +
                    "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                    ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                totalCount = Integer.parseInt(countStr);
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        // The nested $expand pulls the activity's name, code and both line lists
                        // in the same request. It is appended after the filter in the query
                        // string.
                        OdataTask pageTask = new OdataTask("AWhoRedeemOrder?$orderby=ED desc" +
                                "&$skip=" + (i * 1000) + "&$top=1000" +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr + "&$expand=A_Act_PrizeProof($select=Name,Code,APrPID;$expand=A_Act_PrizeProofSub,A_Act_PrizeProofProductSub)");
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        JSONObject responseObj = new JSONObject(resultStr);
                        JSONArray jsonSOs = responseObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonSOs.length(); j++) {
                            JSONObject currentObj = jsonSOs.getJSONObject(j);
                            // getSqliteString output is used directly in the conditions and values
                            // below.
                            String redeemID = DatabaseHelper.getSqliteString(currentObj.getString("WReOID"));
                            String wVisID = "NULL";
                            // Keeps the local visit link for an order stored exactly once.
                            if (DatabaseHelper.getInstance().getCountToUser("Redeem", "WReOID = " + redeemID) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Redeem where WReOID = " + redeemID + ";").get(0)).get("WVisID"));
                            }
                            // map the order status to the local IsDel flag
                            int status = currentObj.getInt("Status");
                            int dStatus = 0;
                            if (status == 7)
                                dStatus = 2;
                            else if (status == 10)
                                dStatus = 1;
                            // The order quantity multiplies every activity line below.
                            double quantity = currentObj.getDouble("Quantity");
                            String aprID = DatabaseHelper.getSqliteString(currentObj.getString("APrPID"));
                            // The values list is built first and turned into a full statement only
                            // if the suffix check below passes; otherwise it is dropped.
                            String sql =
                                    " (" + redeemID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("OWarID")) + "," +
                                            aprID + "," +
                                            DatabaseHelper.getSqliteString(null, currentObj.getString("ExecutionDate")) + "," +
                                            currentObj.getDouble("PayAmount") + "," +
                                            quantity + "," +
                                            wVisID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                            "'1'," +
                                            "'" + dStatus + "'," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + ");";
                            if (currentObj.getString("Code").endsWith(orderLastCode)) {
                                // Header first, then both line tables are cleared for the order
                                // before they are rebuilt.
                                sql = "replace into Redeem(WReOID,Code,DCliID,OWarID,APrPID,ED,PayAmount,Quantity,WVisID,Remarks,IsUp,IsDel,EntryOUseID) values" + sql;
                                sqls.add(sql);

                                sqls.add("delete from RedeemSub where WReOID = " + redeemID + ";");
                                sqls.add("delete from RedeemProduct where WReOID = " + redeemID + ";");
                                JSONObject dthObj = currentObj.getJSONObject("A_Act_PrizeProof");
                                // An activity object with no keys yields no lines, but the order
                                // header is still written.
                                if (dthObj != null && dthObj.length() > 0) {
                                    JSONArray jsonSOSs = dthObj.getJSONArray("A_Act_PrizeProofSub");

                                    for (int k = 0; k < jsonSOSs.length(); k++) {
                                        JSONObject soSObj = jsonSOSs.getJSONObject(k);
                                        // Activity product lines (MProID) go to RedeemProduct and
                                        // package lines (MPacID) to RedeemSub, each quantity
                                        // multiplied by the order quantity: a line of 2 on an
                                        // order of 3 gives 6. SortID restarts at 0 in each table.
                                        String sqlS = "replace into RedeemProduct(WReOID,MProID,ProductStatus,Quantity,SortID) values" +
                                                " (" + redeemID + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("MProID")) + "," +
                                                soSObj.getInt("ProductStatus") + "," +
                                                soSObj.getDouble("Quantity") * quantity + "," +
                                                k + ");";
                                        sqls.add(sqlS);
                                    }
                                    JSONArray jsonDthSs = dthObj.getJSONArray("A_Act_PrizeProofProductSub");
                                    for (int k = 0; k < jsonDthSs.length(); k++) {
                                        JSONObject dthSObj = jsonDthSs.getJSONObject(k);
                                        String sqldthS = "replace into RedeemSub(WReOID,MPacID,ProductStatus,Quantity,SortID) values" +
                                                " (" + redeemID + "," +
                                                DatabaseHelper.getSqliteString(dthSObj.getString("MPacID")) + "," +
                                                dthSObj.getInt("ProductStatus") + "," +
                                                dthSObj.getDouble("Quantity") * quantity + "," +
                                                k + ")";
                                        sqls.add(sqldthS);
                                    }
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                // Saved after all pages, from the count task's date.
                setLoadDataInfoStrToUser("dataInitForRedeemOrder", loadTask.getServerData());
            }
            if (listener != null)
                listener.onSuccess("奖品兑换");
        } catch (Exception e) {
            writeErrorLog("dataInitForRedeemOrder", userID, e);
        }
    }

    /**
     * Loads the user's sales orders with status 6 only, keeping an order only when its client is
     * already on the device. Statements are run one call at a time as soon as they are built.
     */
    private void loadSalesOrder(String filterKey, Executor executor, OnLoadListener listener) {
        String filterStr, lastDate;
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForSalesOrder");
            filterStr += " and EditDate ge " + lastDate;
            // Unlike sell orders, only status 6 is requested, so the local IsDel written below is
            // always '0'.
            OdataTask loadTask = new OdataTask("AWhoSalesOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                int totalCount = Integer.parseInt(countStr);
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        // Pages expand items ordered by ED and list orders newest first.
                        OdataTask pageTask = new OdataTask("AWhoSalesOrder?$expand=A_Who_SalesOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (i * 1000) + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonSOs = new JSONObject(resultStr);
                        JSONArray jsonSO = jsonSOs.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonSO.length(); j++) {
                            JSONObject currentObj = jsonSO.getJSONObject(j);
                            // The client id is checked against the local Client table before
                            // anything is written, which is why loadData runs loadClient earlier.
                            String clientID = currentObj.getString("DCliID");
                            // only orders of clients known locally are stored
                            if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + DatabaseHelper.getSqliteString(clientID)) > 0) {
                                String saleID = DatabaseHelper.getSqliteString(currentObj.getString("WSaOID"));
                                String warID = DatabaseHelper.getSqliteString(currentObj.getString("OWarID"));
                                String gdWarID = "NULL";
                                // The order counts as coming from one of the user's sell
                                // warehouses when any local line names its OWarID as SellOWarID.
                                // Then SellOWarID is set to that warehouse and IsTransfer to '1';
                                // otherwise SellOWarID is NULL and IsTransfer '0'.
                                if (DatabaseHelper.getInstance().getCountToUser("Line", "SellOWarID = " + warID) >= 1)
                                    gdWarID = warID;
                                String wVisID = "NULL";
                                // The local visit link survives the replace when the order is
                                // already stored once.
                                if (DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = " + saleID) == 1) {
                                    wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Sales where WSaOID = " + saleID + ";").get(0)).get("WVisID"));
                                }
                                if (currentObj.getString("Code").endsWith(orderLastCode)) {
                                    // IsUp '1', IsDel '0' and IsDelivery '0' are fixed, while
                                    // IsTransfer follows gdWarID.
                                    String sql = "replace into Sales(WSaOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,SellOWarID" + ",IsUp,IsDel,IsDelivery,IsTransfer,EntryOUseID,WPSOID" + ") values (" + saleID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                            warID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("OrderTime"), currentObj.getString("ExecutionDate")) + "," +
                                            currentObj.getInt("PayType") + "," +
                                            currentObj.getDouble("ShouldAmount") + "," +
                                            currentObj.getDouble("PayAmount") + "," +
                                            currentObj.getDouble("PreferentialAmount") + "," +
                                            wVisID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                            gdWarID + "," +
                                            "'1','0','0'," + (gdWarID.equals("NULL") ? "'0'" : "'1'") + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("WPSOID")) +
                                            ");";
                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{sql});

                                    // Items are cleared and rewritten one statement at a time,
                                    // with SortID set to the item's index.
                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from SalesSub where WSaOID = " + saleID + ";"});
                                    JSONArray jsonSOSs = currentObj.getJSONArray("A_Who_SalesOrderSub");
                                    for (int k = 0; k < jsonSOSs.length(); k++) {
                                        JSONObject soSObj = jsonSOSs.getJSONObject(k);
                                        String sqlS = "replace into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID) values" +
                                                " (" + saleID + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("MPacID")) + "," +
                                                soSObj.getInt("ProductStatus") + "," +
                                                soSObj.getDouble("Quantity") + "," +
                                                soSObj.getDouble("GiftQuantity") + "," +
                                                soSObj.getDouble("UnitPrice") + "," +
                                                k + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("WSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("PWSOSID")) + ");";
                                        DatabaseHelper.getInstance().execSqlToUser(new String[]{sqlS});
                                    }
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                // Saved from the count task after all pages.
                setLoadDataInfoStrToUser("dataInitForSalesOrder", loadTask.getServerData());
            }
            if (listener != null)
                listener.onSuccess("销售订单");
        } catch (Exception e) {
            writeErrorLog("dataInitForSalesOrder", userID, e);
        }


    }

    /**
     * Pulls the current user's sales documents from the OData service page by page and writes them
     * into the user's local SQLite tables.
     */
    // 销售换货
    private void loadExchangeOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        // Loads exchange orders with status 6, 7 or 10 and their items. Each item keeps an in and
        // an out product status and a quantity, without prices.
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForExchangeOrder");
            // The edit-date clause is built once and reused by the count and every page request.
            OdataTask odata0 = new OdataTask("AWhoExchangeOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                    "and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask(
                                "AWhoExchangeOrder?$expand=A_Who_ExchangeOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                        "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                                        " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            // The raw id is formatted once and reused in every statement for this
                            // order.
                            String orderID = subJsonObj.getString("WExOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Exchange", "WExOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Exchange where WExOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            int status = subJsonObj.getInt("Status");
                            // Named IsUp but written into the IsDel column: status 7 gives 2, 10
                            // gives 1, otherwise 0. The IsUp column itself gets the literal '1'.
                            int IsUp = status == 7 ? 2 : (status == 10 ? 1 : 0);
                            if (subJsonObj.getString("Code").endsWith(orderLastCode)) {
                                sqlList.add("replace into Exchange" +
                                        "(WExOID,Code,DCliID,OWarID,ED,WVisID,Remarks,IsUp,IsDel,EntryOUseID) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OWarID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        wVisID + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + ",'1','" + IsUp + "'," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) +
                                        ");");
                                sqlList.add("delete from ExchangeSub where WExOID = " + orderIDSql + ";");

                                // Items are rewritten after the delete, with SortID taken from
                                // their position.
                                JSONArray jsonArraySub = subJsonObj.getJSONArray("A_Who_ExchangeOrderSub");
                                for (int j2 = 0; j2 < jsonArraySub.length(); j2++) {
                                    JSONObject subJsonBSub = jsonArraySub.getJSONObject(j2);
                                    sqlList.add("replace into ExchangeSub" +
                                            "(WExOID,MPacID,InProductStatus,OutProductStatus,Quantity,SortID) values (" +
                                            orderIDSql + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("MPacID")) + "," +
                                            subJsonBSub.getInt("InProductStatus") + "," +
                                            subJsonBSub.getInt("OutProductStatus") + "," +
                                            subJsonBSub.getDouble("Quantity") + "," +
                                            j2 +
                                            ");");
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                // The count task's date becomes the new mark.
                setLoadDataInfoStrToUser("dataInitForExchangeOrder", odata0.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("\u9500\u552e\u6362\u8d27");
        } catch (Exception e) {
            writeErrorLog("dataInitForExchangeOrder", userID, e);
        }
    }

    // 销售退货单
    private void loadReturnOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        // Loads return orders with status 6, 7 or 10, with their payment totals and items.
        // FirstPayAmount and FirstPreferentialAmount default to 0 when the server omits them.
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForReturnOrder");
            // The same status and suffix conditions as exchange orders, against AWhoReturnOrder.
            OdataTask odata0 = new OdataTask("AWhoReturnOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                    " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AWhoReturnOrder?$expand=A_Who_ReturnOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                                " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("WReOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Return", "WReOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Return where WReOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            int status = subJsonObj.getInt("Status");
                            int IsUp = status == 7 ? 2 : (status == 10 ? 1 : 0);
                            if (subJsonObj.getString("Code").endsWith(orderLastCode)) {
                                sqlList.add("replace into Return" +
                                        "(WReOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,IsUp,IsDel,EntryOUseID,FirstPayAmount,FirstPreferentialAmount) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OWarID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        subJsonObj.getDouble("ShouldAmount") + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        wVisID + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + ",'1','" + IsUp + "'," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        subJsonObj.optDouble("FirstPayAmount", 0) + "," +
                                        subJsonObj.optDouble("FirstPreferentialAmount", 0) +
                                        ");");
                                sqlList.add("delete from ReturnSub where WReOID = " + orderIDSql + ";");

                                // Each item also keeps the server's WROSID and PWROSID ids and
                                // Extend1 text.
                                JSONArray jsonArraySub = subJsonObj.getJSONArray("A_Who_ReturnOrderSub");
                                for (int j2 = 0; j2 < jsonArraySub.length(); j2++) {
                                    JSONObject subJsonBSub = jsonArraySub.getJSONObject(j2);
                                    sqlList.add("replace into ReturnSub" +
                                            "(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WROSID,PWROSID,Extend1) values (" +
                                            orderIDSql + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("MPacID")) + "," +
                                            subJsonBSub.getInt("ProductStatus") + "," +
                                            subJsonBSub.getDouble("Quantity") + "," +
                                            subJsonBSub.getDouble("GiftQuantity") + "," +
                                            subJsonBSub.getDouble("UnitPrice") + "," +
                                            j2 + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("WROSID")) + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("PWROSID")) + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("Extend1")) +
                                            ");");
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForReturnOrder", odata0.getServerData());
            }
            // Returns early when there is no listener; the mark has already moved.
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u9000\u8d27");
        } catch (Exception e) {
            writeErrorLog("dataInitForReturnOrder", userID, e);
        }
    }

    // 销售收款单
    private void loadCheckoutOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        // Loads checkout orders with IsAutoGen false and status 6. These have no item rows, so a
        // single header statement is written per order.
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForCheckoutOrder");
            // The IsAutoGen test appears only in this loader's filter.
            OdataTask odata0 = new OdataTask("AClientCheckoutOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and IsAutoGen eq false and Status eq 6" +
                    " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AClientCheckoutOrder?$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and IsAutoGen eq false and Status eq 6" +
                                " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("RCCOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Checkout", "RCCOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Checkout where RCCOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            // The ShouldAmount column receives the server's Arrears value, and
                            // IsUp '1' and IsDel '0' are fixed.
                            if (subJsonObj.getString("Code").endsWith(orderLastCode))
                                sqlList.add("replace into Checkout" +
                                        "(RCCOID,EntryOUseID,Code,DCliID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,WVisID,IsUp,IsDel) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        subJsonObj.getDouble("Arrears") + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + "," +
                                        wVisID + ",'1','0'" +
                                        ");");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForCheckoutOrder", odata0.getServerData());
            }
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u6536\u6b3e\u5355");
        } catch (Exception e) {
            writeErrorLog("dataInitForCheckoutOrder", userID, e);
        }
    }

    // 销售预收单
    private void loadPrepayOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        // Loads prepay orders with status 6. For each order, one more request reads the newest
        // AClientPrepayLog entry whose FromID is the order id and stores its BeforeAmount as
        // PrepayAmount. A page of 1000 orders therefore costs 1000 extra round trips.
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPrepayOrder");
            // Only status 6 is requested, matching the fixed IsDel '0' below.
            OdataTask odata0 = new OdataTask("AClientPrepayOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AClientPrepayOrder?$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("RCPOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Prepay", "RCPOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Prepay where RCPOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            // prepay balance before this order, taken from the latest prepay log entry
                            String dataget = new OdataTask("AClientPrepayLog?$filter=FromID eq " +
                                    orderID + "&$orderby=ED desc&$top=1&$select=BeforeAmount")
                                    .executeOnExecutor(exec).get();
                            // The log request is made for every order, including ones the suffix
                            // test below then skips. Its body is parsed without a null check.
                            JSONObject jsonObjectTmp = new JSONObject(dataget);
                            JSONArray jsonArrayTmp = jsonObjectTmp.getJSONArray("value");
                            Double prepayAmount = 0D;
                            // With no log entry PrepayAmount stays 0; with exactly one it is that
                            // entry's BeforeAmount.
                            if (jsonArrayTmp.length() == 1) {
                                prepayAmount = jsonArrayTmp.getJSONObject(0).getDouble("BeforeAmount");
                            }

                            // The suffix test decides whether the header is added.
                            if (subJsonObj.getString("Code").endsWith(orderLastCode))
                                sqlList.add("replace into Prepay" +
                                        "(RCPOID,EntryOUseID,Code,DCliID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,Remarks,WVisID,IsUp,IsDel) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        prepayAmount + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + "," +
                                        wVisID + ",'1','0'" +
                                        ");");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForPrepayOrder", odata0.getServerData());
            }
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u9884\u6536");
        } catch (Exception e) {
            writeErrorLog("dataInitForPrepayOrder", userID, e);
        }
    }

    //region 收款单
    private void loadPaymentOrder(String entryOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        // Loads status 6 payment orders that the user entered, with their items. The test is on
        // EntryOUseID, not SalesmanOUseID as in the other order loaders. The first parameter is
        // the optional extra filter, despite its name.
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(entryOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPaymentOrder");
                // The edit-date clause is inside myFilter and shared by the count and every page.
                OdataTask t0 = new OdataTask("APaymentOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and EntryOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有收款单数据
                            OdataTask t = new OdataTask("APaymentOrder?$expand=A_Rec_PaymentOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and EntryOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            // Items come expanded and ordered by ED; orders are listed newest
                            // first.
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 收款单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("RPaOID").replace("'", "''");
                                String visitID = "NULL";
                                // The local visit link is kept when exactly one Payment row
                                // matches the escaped id.
                                if (DatabaseHelper.getInstance().getCountToUser("Payment", "RPaOID = '" + orderID + "'") == 1) {
                                    List list = DatabaseHelper.getInstance().getListToUser("select WVisID from Payment where RPaOID = '" + orderID + "';");
                                    visitID = DatabaseHelper.getSqliteString((String) ((HashMap) list.get(0)).get("WVisID"));
                                }
                                // 收款单单据处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    // The header takes OUseID, DPaTID, OWarID and SellAmount from
                                    // the server; IsUp '1' and IsDel '0' are fixed.
                                    sqlList.add("replace into Payment(RPaOID,EntryOUseID,Code,DPaTID,DCliID,OUseID,ED,PayType,Amount,Remarks,WVisID,IsUp,IsDel,OWarID,SellAmount) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + "," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DPaTID")) + "," + DatabaseHelper.getSqliteString(order.getString("DCliID")) + "," + DatabaseHelper.getSqliteString(order.getString("OUseID")) + ","
                                            + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("Amount") + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + "," + visitID + ",'1','0'," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + order.getDouble("SellAmount") + ");");
                                    sqlList.add("delete from PaymentSub where RPaOID = '" + orderID + "';");
                                    // 获取收款单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Rec_PaymentOrderSub");
                                    // An empty item list only skips this block; the header and the
                                    // delete are still written.
                                    if (orderSubList != null && orderSubList.length() > 0) {
                                        for (int osi = 0; osi < orderSubList.length(); osi++) {
                                            JSONObject orderSub = orderSubList.getJSONObject(osi);
                                            // 收款单单据扩展处理
                                            sqlList.add("replace into PaymentSub(RPaOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                        }
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    // The mark moves after every page.
                    setLoadDataInfoStrToUser("dataInitForPaymentOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("客户费用");
            } catch (Exception e) {
                writeErrorLog("dataInitForPaymentOrder", userID, e);
            }
        }
    }
    //endregion

    //region 销售出库单（配送）
    private void loadSalesOrderForDelivery(String myDeliveryOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // Loads the sales orders the user delivers, in one unpaged request with no edit-date mark,
        // and rewrites them with IsTransfer '1'. Only a signed-in user is required; the order
        // suffix is not used. The argument is an optional extra filter.
        if (!userID.equals("")) {
            try {
                // 构建过滤条件
                String myFilter = getFilter(myDeliveryOUseID);
                // Two groups match. First, status 8 orders with a freeze-transfer line whose
                // transfer order has status 6 and targets a sell warehouse on one of the user's
                // lines. Second, status 6 orders whose own warehouse is the sell warehouse of a
                // user line whose sell and sales warehouses are the same. The expand brings at
                // most one freeze-transfer line with its order's warehouse.
                OdataTask t = new OdataTask("AWhoSalesOrder?$expand=A_Who_SalesOrderSub($orderby=ED),A_Inv_FreezeTransferOrderSub($select=A_Inv_FreezeTransferOrder;$top=1;$expand=A_Inv_FreezeTransferOrder($select=OWarID;$orderby=ED desc;$filter=Status eq 6);$filter=A_Inv_FreezeTransferOrder/Status eq 6)&$filter=((Status eq 8 and A_Inv_FreezeTransferOrderSub/any(x:x/A_Inv_FreezeTransferOrder/A_Org_Warehouse/A_Org_UserLine_Sell/any(y:y/OUseID eq " + userID + ") and x/A_Inv_FreezeTransferOrder/Status eq 6)) or (Status eq 6 and A_Org_Warehouse/A_Org_UserLine_Sell/any(y:y/OUseID eq " + userID + " and y/SellOWarID eq y/SalesOWarID)))" + myFilter);
                String resultStr = t.executeOnExecutor(exec).get();
                if (resultStr != null) {
                    // 获取当前所有销售订单数据
                    JSONArray orderList = new JSONObject(resultStr).getJSONArray("value");
                    // 销售订单处理
                    for (int oi = 0; oi < orderList.length(); oi++) {
                        JSONObject order = orderList.getJSONObject(oi);
                        // The escaped id is quoted by hand in all statements below.
                        String orderID = order.getString("WSaOID").replace("'", "''");
                        // 获取调拨数据,orderID等同于WSaOID
                        JSONArray freezeList = order.getJSONArray("A_Inv_FreezeTransferOrderSub");
                        String storageID = "NULL";
                        // With exactly one expanded freeze-transfer line, SellOWarID becomes that
                        // transfer order's OWarID; otherwise it is NULL.
                        if (freezeList.length() == 1)
                            storageID = DatabaseHelper.getSqliteString(freezeList.getJSONObject(0).getJSONObject("A_Inv_FreezeTransferOrder").getString("OWarID"));
                        String visitID = "NULL";
                        if (DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = '" + orderID + "'") == 1) {
                            List list = DatabaseHelper.getInstance().getListToUser("select WVisID from Sales where WSaOID = '" + orderID + "';");
                            visitID = DatabaseHelper.getSqliteString((String) ((HashMap) list.get(0)).get("WVisID"));
                        }
                        // 销售单单据处理(来自配送)
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into Sales(WSaOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,SellOWarID,IsUp,IsDel,IsDelivery,IsTransfer,EntryOUseID,WPSOID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DCliID")) + "," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("ShouldAmount") + "," + order.getDouble("PayAmount") + "," + order.getDouble("PreferentialAmount") + "," + visitID + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + "," + storageID + ",'1','0','0','1'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + "," + DatabaseHelper.getSqliteString(order.getString("WPSOID")) + ");"});
                        // Items are cleared and then rewritten one call per item below.
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from SalesSub where WSaOID = '" + orderID + "';"});
                        // 获取销售单当前所有单据扩展
                        JSONArray orderSubList = order.getJSONArray("A_Who_SalesOrderSub");
                        for (int osi = 0; osi < orderSubList.length(); osi++) {
                            JSONObject orderSub = orderSubList.getJSONObject(osi);
                            // 销售单单据扩展处理
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("GiftQuantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + "," + DatabaseHelper.getSqliteString(orderSub.getString("WSOSID")) + "," + DatabaseHelper.getSqliteString(orderSub.getString("PWSOSID")) + ");"});
                        }
                    }
                }
                // onSuccess runs even when the response was null.
                if (listener != null)
                    listener.onSuccess("订单配送");
            } catch (Exception e) {
                writeErrorLog("dataInitForSalesOrderForDelivery", userID, e);
            }
        }
    }
    //endregion

    //region 转仓单
    private void loadTransferOrder(String mySalesOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        // Loads the user's transfer orders with status 6 and their items. The header's ED comes
        // from the server's ED rather than OrderTime, and IsDel is written as '6' rather than a
        // mapped status.
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(mySalesOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForTransferOrder");
                // Transfer orders are matched on SalesmanOUseID and the suffix, like the sales
                // documents.
                OdataTask t0 = new OdataTask("AInvTransferOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有转仓单数据
                            OdataTask t = new OdataTask("AInvTransferOrder?$expand=A_Inv_TransferOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 转仓单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("ITrOID").replace("'", "''");
                                // 转仓单单据处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    // The from and to warehouses come straight from the server
                                    // row.
                                    sqlList.add("replace into Transfer(ITrOID,Code,FromWarID,ToWarID,ED,Remarks,IsUp,IsDel,EntryOUseID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("FromWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("ToWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("ED")) + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + ",'1','6'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + ");");
                                    sqlList.add("delete from TransferSub where ITrOID = '" + orderID + "';");
                                    // 获取转仓单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Inv_TransferOrderSub");
                                    for (int osi = 0; osi < orderSubList.length(); osi++) {
                                        JSONObject orderSub = orderSubList.getJSONObject(osi);
                                        // 转仓单单据扩展处理
                                        sqlList.add("replace into TransferSub(ITrOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToUser("dataInitForTransferOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("货物转仓");
            } catch (Exception e) {
                writeErrorLog("dataInitForTransferOrder", userID, e);
            }
        }
    }
    //endregion

    //region 采购到货单
    private void loadPurDeliveryOrder(String mySalesOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(mySalesOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurDeliveryOrder");
                // Purchase deliveries with status 6 where the user is the salesman, counted first
                // and then paged.
                OdataTask t0 = new OdataTask("APurDeliveryOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有采购到货单数据
                            OdataTask t = new OdataTask("APurDeliveryOrder?$expand=A_Pur_DeliveryOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 采购到货单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("PDeOID").replace("'", "''");
                                // 采购到货单处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    // The header keeps supplier, warehouse and amounts, with IsUp
                                    // '1' and IsDel '0' fixed; items include gift quantity and
                                    // unit price.
                                    sqlList.add("replace into PurDelivery(PDeOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel,EntryOUseID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DSupID")) + "," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("ShouldAmount") + "," + order.getDouble("PayAmount") + "," + order.getDouble("PreferentialAmount") + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + ",'1','0'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + ");");
                                    sqlList.add("delete from PurDeliverySub where PDeOID = '" + orderID + "';");
                                    // 获取采购到货单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Pur_DeliveryOrderSub");
                                    for (int osi = 0; osi < orderSubList.length(); osi++) {
                                        JSONObject orderSub = orderSubList.getJSONObject(osi);
                                        // 采购到货单单据扩展处理
                                        sqlList.add("replace into PurDeliverySub(PDeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("GiftQuantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToUser("dataInitForPurDeliveryOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("采购到货");
            } catch (Exception e) {
                writeErrorLog("dataInitForPurDeliveryOrder", userID, e);
            }
        }
    }
    //endregion

    /**
     * 说明：
     * 实现不同类型数据的加载
     */
    //region 接口说明

    //endregion

    private void loadPurReturnOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        // Purchase-return counterpart of loadPurDeliveryOrder, reading APurReturnOrder into
        // PurReturn and PurReturnSub.
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurReturnOrder");

            // Count request with the same conditions the pages repeat below.
            OdataTask counsTask = new OdataTask("APurReturnOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = counsTask.executeOnExecutor(executor).get();

            if (resultTask != null) {
                // A non-numeric count throws NumberFormatException, which goes to the catch block
                // and is handed to writeErrorLog.
                int intResultTask = Integer.parseInt(resultTask);
                // 999 orders give 0 + 1 = 1 page; 1001 give 1 + 1 = 2.
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("APurReturnOrder?$expand=A_Pur_ReturnOrderSub($orderby=ED)&$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=1000&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = task.executeOnExecutor(executor).get();

                        // The page body is parsed without a null check.
                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            // The id is formatted with getSqliteString at each use below.
                            String id = entity.getString("PReOID");
                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurReturn(PReOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel,EntryOUseID) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OWarID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + entity.getDouble("ShouldAmount") +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0'" +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) + ");");

                            //删除单据详表数据
                            list.add("delete from PurReturnSub where PReOID = " + DatabaseHelper.getSqliteString(id) + ";");

                            //保存单据详表
                            JSONArray orderDetailArray = entity.getJSONArray("A_Pur_ReturnOrderSub");
                            for (int k = 0; k < orderDetailArray.length(); k++) {
                                JSONObject detail = orderDetailArray.getJSONObject(k);
                                list.add("replace into PurReturnSub(PReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) values (" +
                                        DatabaseHelper.getSqliteString(id) +
                                        "," + DatabaseHelper.getSqliteString(detail.getString("MPacID")) +
                                        "," + detail.getInt("ProductStatus") +
                                        "," + detail.getDouble("Quantity") +
                                        "," + detail.getDouble("GiftQuantity") +
                                        "," + detail.getDouble("UnitPrice") +
                                        "," + k + ");");
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurReturnOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购退货");
            }
        } catch (Exception e) {
            // Outside loadData writeErrorLog throws, so the failure reaches the caller as an
            // AmyException carrying the key and user id. onSuccess is not called.
            writeErrorLog("dataInitForPurReturnOrder", userID, e);
        }
    }

    /**
     * Loads supplier checkout orders into PurCheckout, header only. ShouldAmount receives the
     * server's Arrears, as in loadCheckoutOrder.
     */
    private void loadPurCheckoutOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurCheckoutOrder");

            // Same status, suffix and date conditions as the other purchase loaders.
            OdataTask counsTask = new OdataTask("ASupplierCheckoutOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = counsTask.executeOnExecutor(executor).get();

            if (resultTask != null) {
                int intResultTask = Integer.parseInt(resultTask);
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("ASupplierCheckoutOrder?$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=" + 1000 + "&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = task.executeOnExecutor(executor).get();

                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            String id = entity.getString("RSCOID");
                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurCheckout(RSCOID,EntryOUseID,Code,DSupID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + entity.getDouble("Arrears") +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0');");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurCheckoutOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购付款");
            }
        } catch (Exception e) {
            writeErrorLog("dataInitForPurCheckoutOrder", userID, e);
        }
    }

    /**
     * Supplier-side counterpart of loadPrepayOrder. Each order triggers a request for the newest
     * ASupplierPrepayLog entry, and its BeforeAmount is stored as PrepayAmount, defaulting to 0.
     */
    private void loadPurPrepayOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurPrepayOrder");

            // The count request fixes the page total and the mark date.
            OdataTask counsTask = new OdataTask("ASupplierPrepayOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = counsTask.executeOnExecutor(executor).get();

            if (resultTask != null) {
                int intResultTask = Integer.parseInt(resultTask);
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("ASupplierPrepayOrder?$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=" + 1000 + "&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = task.executeOnExecutor(executor).get();

                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            String id = entity.getString("RSPOID");
                            //根据RSPOID查询预付金变更记录
                            OdataTask prepayLogTask = new OdataTask("ASupplierPrepayLog?" +
                                    "$filter=FromID eq " + id +
                                    "&$orderby=ED desc&$top=1&$select=BeforeAmount");
                            String prepayLogResult = prepayLogTask.executeOnExecutor(executor).get();
                            JSONArray prepayLogArray = (new JSONObject(prepayLogResult)).getJSONArray("value");
                            // Stays 0 unless exactly one log entry comes back.
                            Double prepayAmount = 0d;
                            //取不到记录时，设置为0
                            if (prepayLogArray.length() == 1) {
                                prepayAmount = prepayLogArray.getJSONObject(0).getDouble("BeforeAmount");
                            }

                            // Orders failing the suffix test are dropped here, after their log
                            // request.
                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurPrepay(RSPOID,EntryOUseID,Code,DSupID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + prepayAmount +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0');");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurPrepayOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购预付");
            }
        } catch (Exception e) {
            writeErrorLog("dataInitForPurPrepayOrder", userID, e);
        }
    }

    /**
     * 根据记录时间，生成数据加载过滤条件
     * 加载逻辑：将时间前移指定天数，再生成过滤条件
     *
     * @param key 记录时间key
     * @param day 前移天数
     * @return 过滤条件
     */
    private String getLoadDataInfoStrToAgencyAddDays(String key, int day) {
        //获取记录的时间信息（没有则取默认值）
        String date = DatabaseHelper.getInstance().getLoadDataInfoToAgency(key, null);
        // The stored mark is parsed, moved back day days and reformatted, giving the same
        // '(dateTtime+08:00)' shape as getLoadDataInfoStrToAgency. Any failure, such as a mark
        // that cannot be parsed, falls back to the fixed timestamp written in the catch, and the
        // next query then reaches back to that point.
        String result;
        try {
            //将记录时间前移指定天数后作为过滤条件
            result = "(" + DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(DateTimeHelper.getDateTime(date), day)).replace(" ", "T") + "+08:00)";
        } catch (Exception e) {
            // The failure is only printed; the caller still receives a usable filter value.
            e.printStackTrace();
            //加载失败，取某个最小值
            result = "(" + "2015-06-29 00:00:00".replace(" ", "T") + "+08:00)";
        }
        return result;
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToAgency(String key) {
        // Shorthand with no default; what an absent mark produces then depends on
        // getLoadDataInfoToAgency.
        return getLoadDataInfoStrToAgency(key, null);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @param def 记录为空时，返回的默认值
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToAgency(String key, String def) {
        //获取记录的时间信息（没有则取默认值）
        //格式化时间
        return "(" + DatabaseHelper.getInstance().getLoadDataInfoToAgency(key, def).replace(" ", "T") + "+08:00)";
    }

    /**
     * 保存记录时间
     *
     * @param key  记录时间key
     * @param date 数据时间（即最后获取到的数据的修改时间）
     */
    private void setLoadDataInfoStrToAgency(String key, Date date) {
        //为空时，取当前时间
        if (date == null) {
            // A missing date is not fatal. An exception is created only to print a trace, and the
            // current local time is used instead, so the mark still advances.
            new Exception("setLoadDataInfoStrToAgency方法参数Date为空").printStackTrace();
            date = DateTimeHelper.getDateTime();
        }

        //误差调整（小于获取到的数据时间，防止因网络延时丢数据）
        Calendar cal = Calendar.getInstance();
        // Subtracts 30 seconds by setting the second field to a value that may be negative, which
        // the lenient Calendar rolls over, so second 10 becomes second 40 of the previous minute.
        // The slack makes the next run re-read edits from the last half minute instead of skipping
        // rows whose edit time falls just before the reported date.
        cal.setTime(date);
        //前移30秒
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) - 30);
        //格式化
        String str = DateTimeHelper.getDateTimeString(cal.getTime());
        //保存记录
        DatabaseHelper.getInstance().setLoadDataInfoToAgency(key, str);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToUser(String key) {
        // User-store shorthand, again passing no default.
        return getLoadDataInfoStrToUser(key, null);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @param def 记录为空时，返回的默认值
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToUser(String key, String def) {
        //获取记录的时间信息（没有则取默认值）
        //格式化时间
        return "(" + DatabaseHelper.getInstance().getLoadDataInfoToUser(key, def).replace(" ", "T") + "+08:00)";
    }

    /**
     * 保存记录时间
     *
     * @param key  记录时间key
     * @param date 数据时间（即最后获取到的数据的修改时间）
     */
    private void setLoadDataInfoStrToUser(String key, Date date) {
        //为空时，取当前时间
        if (date == null) {
            // Same null handling as the agency version: a trace is printed and the current time is
            // used.
            new Exception("setLoadDataInfoStrToUser方法参数Date为空").printStackTrace();
            date = DateTimeHelper.getDateTime();
        }

        //误差调整（小于获取到的数据时间，防止因网络延时丢数据）
        Calendar cal = Calendar.getInstance();
        // The same 30-second rollback as setLoadDataInfoStrToAgency, applied to the user store's
        // mark.
        cal.setTime(date);
        //前移30秒
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) - 30);
        //格式化
        String str = DateTimeHelper.getDateTimeString(cal.getTime());
        //保存记录
        DatabaseHelper.getInstance().setLoadDataInfoToUser(key, str);
    }

    /**
     * Throws AmyException, wrapping e together with the key and user id. During loadData it is
     * printed and noted instead, so the next table still loads.
     */
    private void writeErrorLog(String key, String userId, Exception e) {
        // The exception wraps the cause together with the table key and user id, so whoever
        // catches an AmyException can tell which table failed.
        AmyException error = new AmyException("LoadDataManager错误!!!", e, key, userId);
        // Outside loadData the error is thrown. Since the loaders call this from their catch
        // blocks, it leaves the loader and, from doUpdate, reaches updateInfo's retry loop.
        // AmyException has to be unchecked for this method to throw it without a throws clause.
        if (!_isLoadingAll)
            throw error;
        // During loadData the error is printed and the failure flag set, and the loader returns
        // normally so the next table starts.
        error.printStackTrace();
        _hasLoadFailed = true;
    }

    //region 更新

    /**
     * 定时更新
     */
    public synchronized void updateInfo(Executor executor) {
        // Periodic poll for change notifications. It reads the user store's LastUpdateDate,
        // fetches notifications newer than it that are addressed to this user or to everyone,
        // applies each through doUpdate, and then saves a new LastUpdateDate. It is synchronized
        // like loadData, so the two never interleave, and every exception is caught and printed
        // here.
        try {
            if (!MyApplication.isNetworkAvalible())
                return;
            // Reads the user from MyApplication directly; getUserID returns the same value.
            String userID = MyApplication.getInstance().getUserID();
            if (userID.length() > 0) {
                // get(0) throws when the Setting row is missing. The outer catch then prints the
                // error and nothing is polled.
                String lastUpdateDate = DatabaseHelper.getInstance().getListToUser("select Value from Setting where ID = 'LastUpdateDate'").get(0).get("Value").replace(" ", "T");
                //记录本次更新时间戳
                long timeStamp = System.currentTimeMillis();
                //获取上次更新时间之后的推送记录
                String qrCodeFilter = "VAGeTui?$select=Value&$orderby=ED&$filter=ED gt (" + lastUpdateDate + "+08:00) and (OUseID eq (" + userID + ") or OUseID eq null) and Code ne '-1' and Code ne '-2'";

                //失败时重试一次
                for (int i = 0; i < 2; i++) {
                    // Two attempts. An exception anywhere in the body, including one thrown from a
                    // loader inside doUpdate, waits one second and retries the whole body once.
                    // Notifications already applied in the failed attempt are applied again.
                    try {
                        //筛选（排除Code为165的记录）
                        String dcQrCodeFilter = qrCodeFilter + " and Code ne '165'";
                        // First pass: every notification except code 165, applied in ED order.
                        OdataTask dcTask = new OdataTask(dcQrCodeFilter);
                        JSONArray taskResultArray = (new JSONObject(dcTask.executeOnExecutor(executor).get())).getJSONArray("value");
                        for (int j = 0; j < taskResultArray.length(); j++) {
                            JSONObject entity = taskResultArray.getJSONObject(j);
                            doUpdate(entity);
                        }

                        //取各路线配置的仓库
                        List<HashMap<String, String>> warehouseResult = DatabaseHelper.getInstance().getListToUser("select SellOWarID,SalesOWarID from Line");
                        // Quantity notifications (code 165) are requested only for warehouses
                        // named on local lines, matched by a substring test on the notification's
                        // JSON text. With no lines, or no warehouse ids, the second pass is
                        // skipped.
                        if (warehouseResult.size() > 0) {
                            //按仓库ID匹配
                            List<String> warehouseList = new ArrayList<>();
                            for (HashMap<String, String> entry : warehouseResult) {
                                String sellOWarID = entry.get("SellOWarID");
                                if (sellOWarID != null && sellOWarID.length() > 0) {
                                    // Builds contains(Value,'"warehouseID":"<id>"'), so the match
                                    // depends on the exact spacing of the stored JSON text.
                                    warehouseList.add("contains(Value,'\"warehouseID\":\"" + sellOWarID + "\"')");
                                }
                                String salesOWarID = entry.get("SalesOWarID");
                                if (salesOWarID != null && salesOWarID.length() > 0) {
                                    warehouseList.add("contains(Value,'\"warehouseID\":\"" + salesOWarID + "\"')");
                                }
                            }

                            if (warehouseList.size() > 0) {
                                //去重
                                HashSet<String> set = new HashSet<>(warehouseList);
                                // The HashSet drops duplicates when one warehouse serves several
                                // lines. The order of the or-clauses then becomes unspecified,
                                // which does not change which records match.
                                warehouseList.clear();
                                warehouseList.addAll(set);

                                //Code为165且属于所配置仓库的记录
                                String ckQrCodeFilter = qrCodeFilter + " and (Code eq '165' and (" + TextUtils.join(" or ", warehouseList) + "))";
                                OdataTask ckTask = new OdataTask(ckQrCodeFilter);
                                JSONArray ckTaskResultArray = (new JSONObject(ckTask.executeOnExecutor(executor).get())).getJSONArray("value");
                                for (int j = 0; j < ckTaskResultArray.length(); j++) {
                                    JSONObject entity = ckTaskResultArray.getJSONObject(j);
                                    doUpdate(entity);
                                }
                            }
                        }

                        // The new LastUpdateDate is the time taken before any request was sent, so
                        // notifications arriving during this run have a later ED and are fetched
                        // next time.
                        String updateTime = DateTimeHelper.getDateTimeString(new Date(timeStamp));
                        //保存更新日志
                        DatabaseHelper.getInstance().execSqlToDefault(new String[]{"insert into UpdateLog(TimeStamp) values ('" + timeStamp + "');"});
                        //记录最后更新时间
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into Setting(ID,Value) values ('LastUpdateDate','" + updateTime + "');"});
                        // The same time goes into both stores' Setting tables, next to an
                        // UpdateLog row in the default store. All three writes happen only after
                        // both passes succeeded.
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Setting set Value = '" + updateTime + "' where ID = 'LastUpdateDate';"});
                        // break ends the retry loop after a successful attempt.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the first failure waits. After the second, the loop ends with
                        // LastUpdateDate unchanged, so the same notifications are fetched at the
                        // next poll.
                        if (i == 0) {
                            SystemClock.sleep(1000);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    // Applies server change notifications: each change code either reloads data from the server
    // or deletes/updates the matching local rows.
    public synchronized void doUpdate(JSONObject data) throws Exception {
        // A notification's Value is itself a JSON string holding a Code and an optional Data
        // object. Codes starting with 1 mostly reload a table or a filtered part of it; codes
        // starting with 2 mostly delete rows or set IsDel '2' locally. Reloads use the serial
        // executor and no listener, and an unknown code does nothing. There is no catch here, and
        // because loadData holds the same lock, loaders called from here throw their failures.
        OdataTask task;
        JSONArray valueArray;
        JSONObject value = new JSONObject(data.getString("Value"));
        JSONObject jsonDataObject = null;
        // Without a Data object jsonDataObject stays null, and any branch that reads it then
        // throws NullPointerException.
        if(value.has("Data")) jsonDataObject = value.getJSONObject("Data");
        String code = value.getString("Code");
        switch (code)
        {
            // Reference-table reloads use the normal marks, so only edits since the last load are
            // fetched.
            case "101"://Unit
                loadUnit(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "102"://Brand
                loadBrand(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "103"://ProductType
                loadProductType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // A product change reloads plain products, combined products and packages together.
            case "104"://Product
                loadProduct(null,AsyncTask.SERIAL_EXECUTOR,null);
                loadProductCombine(null,AsyncTask.SERIAL_EXECUTOR,null);
                loadPackage(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Deletes the listed products and their packages. Quotes are stripped from each id
            // before it is quoted again, so ids A and B give in('A','B').
            case "204":
                JSONArray proidJsonArray = jsonDataObject.getJSONArray("ids");
                String[] ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                String proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Product where MProID in("+proidStr+");"
                });
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Package where MProID in("+proidStr+");"
                });
                break;
            // Per-client prices. One special id resets the mark, empties the table and reloads it.
            // Any other list is reloaded for one client in groups of ten, and packages the server
            // did not return are deleted locally.
            case "105"://PackageClientPrice
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    // Only this exact single value triggers the full reset; any other single id
                    // follows the grouped path.
                    if(proidJsonArray.length() == 1 && proidJsonArray.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
                        // The mark is set to null before the reload, so loadPackageClientPrice
                        // starts from whatever getLoadDataInfoStrToAgencyAddDays yields for an
                        // empty mark.
                        DatabaseHelper.getInstance().setLoadDataInfoToAgency("dataInitForPackageClientPrice", null);
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "delete from PackageClientPrice;"
                        });
                        loadPackageClientPrice(null,AsyncTask.SERIAL_EXECUTOR,null);
                    }
                    else {
                        ids0 = new String[proidJsonArray.length()];
                        String client = jsonDataObject.getString("clientID");
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < proidJsonArray.length(); i++) {
                            String pid = proidJsonArray.getString(i).replace("'", "");
                            // Each id becomes an OData clause. splitArray groups them by ten, so
                            // 23 ids give three requests whose filters hold 10, 10 and 3 clauses
                            // joined by or.
                            ids0[i] = "MPacID eq " + pid;
                            strings.add(pid);
                        }
                        String[][] ids = splitArray(ids0);
                        for (String[] id : ids) {
                            try {
                                // Every returned row removes its packageId from strings. If ids A,
                                // B and C were sent and rows for A and C came back, only B
                                // remains, and its price row is deleted below.
                                List<HashMap<String, String>> lists = loadPackageClientPrice("DCliID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                for (HashMap<String, String> hashMap : lists) {
                                    strings.remove(hashMap.get("packageId"));
                                }
                            } catch (Exception e) {
                                // The catch only rethrows, so a failure in any group leaves the
                                // method before the deletes run.
                                throw e;
                            }
                        }
                        if (strings.size() > 0) {
                            String[] exSqls = new String[strings.size()];
                            for (int i = 0; i < strings.size(); i++) {
                                // client is escaped here, while the package ids were already
                                // stripped of quotes when they were collected.
                                exSqls[i] = "delete from PackageClientPrice where DCliID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                        }
                    }
                }
                break;
            case "106"://Warehouse
                loadWarehouse(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Real deletes of warehouse rows, whereas loadDeleteInfo only sets Status '0' for
            // warehouses.
            case "206":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Warehouse where OWarID in("+proidStr+");"
                });
                break;
            case "107"://Supplier
                loadSupplier(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "207":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Supplier where DSupID in("+proidStr+");"
                });
                break;
            case "108"://ClientType
                loadClientType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "208":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from ClientType where DClTID in("+proidStr+");"
                });
                break;
            case "109"://PaymentType
                loadPaymentType(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "209":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from PaymentType where DPaTID in("+proidStr+");"
                });
                break;
            case "110"://User
                loadUser(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "210":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from User where OUseID in("+proidStr+");"
                });
                break;
            case "113"://CustomProductType
                loadCustomProductType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Same group-and-prune scheme as code 105, for per-client codes, without the
            // whole-table reset.
            case "114"://PackageClientCode
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    ids0 = new String[proidJsonArray.length()];
                    String client = jsonDataObject.getString("clientID");
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < proidJsonArray.length(); i++) {
                        String pid = proidJsonArray.getString(i).replace("'", "");
                        ids0[i] = "MPacID eq " + pid;
                        strings.add(pid);
                    }
                    String[][] ids = splitArray(ids0);
                    for (String[] id : ids) {
                        try {
                            List<HashMap<String, String>> lists = loadPackageClientCode("DCliID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                            for (HashMap<String, String> hashMap : lists) {
                                strings.remove(hashMap.get("packageId"));
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    if (strings.size() > 0) {
                        String[] exSqls = new String[strings.size()];
                        for (int i = 0; i < strings.size(); i++) {
                            exSqls[i] = "delete from PackageClientCode where DCliID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                    }
                }
                break;
            case "115"://InformationType
                loadInformationType(AsyncTask.SERIAL_EXECUTOR);
                break;
            case "215":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from InformationType where DInTID in("+proidStr+");"
                });
                break;
            case "111"://PackageClientTypePrice
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    if(proidJsonArray.length() == 1 && proidJsonArray.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
                        // As in code 105, any failure while clearing or reloading is passed on
                        // and leaves doUpdate.
                        try {
                            DatabaseHelper.getInstance().setLoadDataInfoToAgency("dataInitForPackageClientTypePrice", null);
                            DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                    "delete from PackageClientTypePrice;"
                            });
                            loadPackageClientTypePrice(null, AsyncTask.SERIAL_EXECUTOR, null);
                        }catch (Exception e){ throw e; }

                    }
                    else {
                        // clientTypeID, not clientID, names the client type for the grouped reload
                        // and for the deletes.
                        ids0 = new String[proidJsonArray.length()];
                        String client = jsonDataObject.getString("clientTypeID");
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < proidJsonArray.length(); i++) {
                            String pid = proidJsonArray.getString(i).replace("'", "");
                            ids0[i] = "MPacID eq " + pid;
                            strings.add(pid);
                        }
                        String[][] ids = splitArray(ids0);
                        for (String[] id : ids) {
                            try {
                                List<HashMap<String, String>> lists = loadPackageClientTypePrice("DClTID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                for (HashMap<String, String> hashMap : lists) {
                                    strings.remove(hashMap.get("packageId"));
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                        if (strings.size() > 0) {
                            String[] exSqls = new String[strings.size()];
                            for (int i = 0; i < strings.size(); i++) {
                                exSqls[i] = "delete from PackageClientTypePrice where DClTID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                        }
                    }
                }
                break;
            case "213":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from CustomProductType where MCPTID in("+proidStr+");"
                });
                break;
            // Group-and-prune for per-client-type codes, mirroring code 114.
            case "119"://PackageClientTypeCode
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    ids0 = new String[proidJsonArray.length()];
                    String client = jsonDataObject.getString("clientTypeID");
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < proidJsonArray.length(); i++) {
                        String pid = proidJsonArray.getString(i).replace("'", "");
                        ids0[i] = "MPacID eq " + pid;
                        strings.add(pid);
                    }
                    String[][] ids = splitArray(ids0);
                    for (String[] id : ids) {
                        try {
                            List<HashMap<String, String>> lists = loadPackageClientTypeCode("DClTID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                            for (HashMap<String, String> hashMap : lists) {
                                strings.remove(hashMap.get("packageId"));
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    if (strings.size() > 0) {
                        String[] exSqls = new String[strings.size()];
                        for (int i = 0; i < strings.size(); i++) {
                            exSqls[i] = "delete from PackageClientTypeCode where DClTID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                    }
                }
                break;
            // Acts only when the notification names the signed-in user.
            case "131":
                String userID0 = getUserID();
                if(!userID0.equals("") && jsonDataObject.getString("id").equals(userID0)) {
                    try {
                        // Refreshes name, phone and line type in MyApplication. A line type of 1
                        // also sets the current line from TodayLine.
                        task = new OdataTask("AUser?$select=Name,Phone,LineType,TodayLine&$filter=OUseID eq (" + userID0 + ")");
                        JSONObject jobj = new JSONObject(task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get());
                        valueArray = jobj.getJSONArray("value");
                        Integer lineType = 0;
                        for (int i = 0; i < valueArray.length(); i++) {
                            MyApplication.getInstance().setUserName(valueArray.getJSONObject(i).getString("Name"));
                            MyApplication.getInstance().setUserPhone(valueArray.getJSONObject(i).getString("Phone"));
                            lineType = valueArray.getJSONObject(i).getInt("LineType");
                            MyApplication.getInstance().setLineType(lineType);
                            if (lineType == 1) {
                                String lineID = valueArray.getJSONObject(i).getString("TodayLine");
                                MyApplication.getInstance().setLineID(lineID);
                            }
                        }
                        // Each user table is reset in the same three steps: clear its mark, delete
                        // all rows, reload from scratch. Quantities are reloaded only where any of
                        // the three quantities is non-zero.
                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForLine", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from Line;"
                        });
                        loadLine(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForLineClient", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from LineClient;"
                        });
                        loadLineClient(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForClient", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from Client;"
                        });
                        loadClient(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from ProductQuantity;"
                        });
                        loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0)", AsyncTask.SERIAL_EXECUTOR, null);
                    } catch (Exception e) {
                        throw e;
                    }
                }
                break;
            // One line changed. The line row is reloaded by id without touching its mark, its
            // client links are deleted and reloaded, its clients are reloaded, and all quantities
            // are rebuilt.
            case "132":
                String linid = jsonDataObject.getString("id");
                try {
                    loadLine("DLinID eq " + linid, AsyncTask.SERIAL_EXECUTOR, null);
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DLinID = '" + escapeSqlText(linid) + "';"});
                    loadLineClient("DLinID eq " + linid, AsyncTask.SERIAL_EXECUTOR, null);
                    loadClient("A_Dic_LineClient/any(x:x/DLinID eq (" + linid + "))", AsyncTask.SERIAL_EXECUTOR, null);

                    DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{
                            "delete from ProductQuantity;"
                    });
                    loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0)", AsyncTask.SERIAL_EXECUTOR, null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            // A removed line loses its row and all its client links in the user store.
            case "232":
                String delLineId = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Line where DLinID = '" + escapeSqlText(delLineId) + "';"});
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DLinID = '" + escapeSqlText(delLineId) + "';"});
                break;
            // One client changed: the client is reloaded by id and its line links are deleted,
            // then reloaded.
            case "133":
                String cliid = jsonDataObject.getString("id");
                try {
                    loadClient("DCliID eq " + cliid, AsyncTask.SERIAL_EXECUTOR, null);
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DCliID = '" + escapeSqlText(cliid) + "';"});
                    loadLineClient("DCliID eq " + cliid,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "233":
                String delClientId = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Client where DCliID = '" + escapeSqlText(delClientId) + "';"});
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DCliID = '" + escapeSqlText(delClientId) + "';"});
                break;
            // Refreshes the user's feature code with a POST through HttpTask, stores it in
            // MyApplication and raises MainActivity.menuChange. execute().get() blocks like the
            // OData requests do.
            case "2":
                String 用户id0 = MyApplication.getInstance().getUserID();
                if(!用户id0.equals("")){
                    try{
                        String urlStr1 = "https://web.zallatia.com/App/FeaturesCode";
                        HttpTask httpTask = new HttpTask(urlStr1, "POST");
                        String result1 = null;
                        result1 = httpTask.execute().get();
                        JSONObject jsonObject = new JSONObject(result1);
                        String code0 = jsonObject.getString("code");
                        MyApplication.getInstance().setUserFeaturesCode(code0);
                        MainActivity.menuChange = true;
                    }catch (Exception e) {
                        throw e;
                    }
                }
                break;
            case "134":
                loadSalesOrderForDelivery(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Each flag is written only when its key is present; both may arrive in one
            // notification.
            case "234":
                String 销售出库id = jsonDataObject.getString("id");
                if(jsonDataObject.has("IsDelivery")) DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsDelivery=" + jsonDataObject.getInt("IsDelivery") + " where WSaOID = '" + escapeSqlText(销售出库id) + "'"});
                if(jsonDataObject.has("IsTransfer")) DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsTransfer=" + jsonDataObject.getInt("IsTransfer") + " where WSaOID = '" + escapeSqlText(销售出库id) + "'"});
                break;
            case "135":
                loadBuyGift(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Sub-rows are removed before the header, for both the general and the client buy-gift
            // codes.
            case "235":
                String 买赠信息id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + escapeSqlText(买赠信息id) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + escapeSqlText(买赠信息id) + "';"});
                break;
            case "136":
                loadBuyGiftClient(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "236":
                String 买赠信息id0 = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + escapeSqlText(买赠信息id0) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + escapeSqlText(买赠信息id0) + "';"});
                break;
            case "170":
                loadBuyGiftReturn(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "270":
                String 买赠信息id1 = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + escapeSqlText(买赠信息id1) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + escapeSqlText(买赠信息id1) + "';"});
                break;
            case "171":
                loadBuyGiftClientReturn(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "271":
                String 买赠信息id2 = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + escapeSqlText(买赠信息id2) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + escapeSqlText(买赠信息id2) + "';"});
                break;
            case "137":
                loadProductPromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "237":
                String 商品促销信息id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductPromotion where MProID = '" + escapeSqlText(商品促销信息id) + "';"});
                break;
            case "138":
                loadProductClientPromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "238":
                String 客户商品促销信息id = jsonDataObject.getString("id");
                String 客户商品促销信息clientID = jsonDataObject.getString("clientID");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientPromotion where MProID = '" + escapeSqlText(客户商品促销信息id) + "' and DCliID = '" + escapeSqlText(客户商品促销信息clientID) + "' ;"});
                break;
            case "139":
                loadProductClientTypePromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "239":
                String 类型商品促销信息id = jsonDataObject.getString("id");
                String 类型商品促销信息clientTypeID = jsonDataObject.getString("clientTypeID");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientTypePromotion where MProID = '" + escapeSqlText(类型商品促销信息id) + "' and DClTID = '" + escapeSqlText(类型商品促销信息clientTypeID) + "' ;"});
                break;
            // The id filter is added to the usual mark, status and suffix conditions, so the order
            // is fetched only if it meets them as well.
            case "141":
                String 销售订单id = jsonDataObject.getString("id");
                try {
                    loadSellOrder("WSeOID eq " + 销售订单id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            // This and the other 24x order codes set IsDel '2' on the matching local document
            // instead of deleting it.
            case "241":
                String 订货id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sell set IsDel='2' where WSeOID = '" + escapeSqlText(订货id) + "'"});
                break;
            case "142":
                loadSalesOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "242":
                String 销售id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsDel='2' where WSaOID = '" + escapeSqlText(销售id) + "'"});
                break;
            case "143":
                loadExchangeOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "243":
                String 兑换id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Exchange set IsDel='2' where WExOID = '" + escapeSqlText(兑换id) + "'"});
                break;
            case "144":
                loadReturnOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "244":
                String 退货id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Return set IsDel='2' where WReOID = '" + escapeSqlText(退货id) + "'"});
                break;
            // Reloads one checkout order by id, with the usual conditions still applied.
            case "145":
                String 签收id = jsonDataObject.getString("id");
                try {
                    loadCheckoutOrder("RCCOID eq " + 签收id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "146":
                loadPrepayOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "246":
                String 预收id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Prepay set IsDel='2' where RCPOID = '" + escapeSqlText(预收id) + "'"});
                break;
            case "147":
                loadPaymentOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "247":
                String 支出id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Payment set IsDel='2' where RPaOID = '" + escapeSqlText(支出id) + "'"});
                break;
            case "148":
                loadTransferOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "248":
                String 移库id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Transfer set IsDel='2' where ITrOID = '" + escapeSqlText(移库id) + "'"});
                break;
            // No loader in this class fills Stocktake; this case only flags a row that already
            // exists.
            case "249":
                String 盘点id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Stocktake set IsDel='2' where IStOID = '" + escapeSqlText(盘点id) + "'"});
                break;
            case "150":
                loadPurDeliveryOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "250":
                String 采购入库id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurDelivery set IsDel='2' where PDeOID = '" + escapeSqlText(采购入库id) + "'"});
                break;
            case "151":
                loadPurReturnOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "251":
                String 采购退货id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurReturn set IsDel='2' where PReOID = '" + escapeSqlText(采购退货id) + "'"});
                break;
            case "152":
                loadPurCheckoutOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "153":
                loadPurPrepayOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "253":
                String 采购预付id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurPrepay set IsDel='2' where RSPOID = '" + escapeSqlText(采购预付id) + "'"});
                break;
            // Touches a client only when it is present exactly once. Arrears is written when sent;
            // ArrearsDate is always written, as the sent value or as an empty string.
            case "161"://更新客户账款信息
                String 账款信息0客户id = jsonDataObject.getString("id");
                int count161 = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(账款信息0客户id) + "'");
                if (count161 == 1)
                {
                    String arrearsDate = null;
                    double arrears = 0;
                    if (jsonDataObject.has("Arrears")) {
                        arrears = jsonDataObject.getDouble("Arrears");
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set " + "Arrears=" + arrears + " where DCliID = '" + escapeSqlText(账款信息0客户id) + "'"});
                    }
                    if (jsonDataObject.has("ArrearsDate")) {
                        arrearsDate = jsonDataObject.getString("ArrearsDate");
                    } else arrearsDate = "";
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{
                            "update Client set " + "ArrearsDate=" + "'" + escapeSqlText(arrearsDate) + "'" + " where DCliID = '" + escapeSqlText(账款信息0客户id) + "'"
                    });
                }
                break;
            // Prepay is updated only when sent and the client exists exactly once.
            case "162"://更新客户账款信息
                String 账款信息1客户id = jsonDataObject.getString("id");
                if (jsonDataObject.has("Prepay") && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(账款信息1客户id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set Prepay=" + jsonDataObject.getDouble("Prepay") + " where DCliID = '" + escapeSqlText(账款信息1客户id) + "'"});
                }
                break;
            // Supplier balances are updated in the agency store, the same way as the client
            // balances.
            case "163"://更新供应商账款信息
                String 账款信息0供应商id = jsonDataObject.getString("id");
                if (jsonDataObject.has("Arrears") && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + escapeSqlText(账款信息0供应商id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Supplier set Arrears=" + jsonDataObject.getDouble("Arrears") + " where DSupID = '" + escapeSqlText(账款信息0供应商id) + "'"});
                }
                break;
            case "164"://更新供应商账款信息
                String 账款信息1供应商id = jsonDataObject.getString("id");
                if (jsonDataObject.has("Prepay") && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + escapeSqlText(账款信息1供应商id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Supplier set Prepay=" + jsonDataObject.getDouble("Prepay") + " where DSupID = '" + escapeSqlText(账款信息1供应商id) + "'"});
                }
                break;
            // Quantity changes for one warehouse are applied only when a local line uses it as
            // sell or sales warehouse. The products are chosen either by an id list, reloaded in
            // groups of ten product clauses, or by a ready-made productFilter used verbatim.
            case "165"://商品数量更新
                String 商品数量0仓库id = jsonDataObject.getString("warehouseID");
                int wct0 = DatabaseHelper.getInstance().getCountToUser("Line", "SellOWarID = '" + escapeSqlText(商品数量0仓库id) + "' or SalesOWarID = '" + escapeSqlText(商品数量0仓库id) + "'");
                if(wct0 > 0){
                    if(jsonDataObject.has("ids")) {
                        JSONArray proidJsonArray0 = jsonDataObject.getJSONArray("ids");
                        if (proidJsonArray0.length() > 0) {
                            String[] ids = new String[proidJsonArray0.length()];
                            for (int i = 0; i < proidJsonArray0.length(); i++) {
                                String pid = proidJsonArray0.getString(i).replace("'", "");
                                ids[i] = "MProID eq " + pid;
                            }
                            String[][] idGroups = splitArray(ids);
                            for (String[] id : idGroups) {
                                try {
                                    loadLineProductQuantity("OWarID eq " + 商品数量0仓库id + " and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                    }
                    else if(jsonDataObject.has("productFilter")){
                        try {
                            String productFilter0 = jsonDataObject.getString("productFilter");
                            loadLineProductQuantity("OWarID eq " + 商品数量0仓库id + " and (" + productFilter0 + ")", AsyncTask.SERIAL_EXECUTOR, null);
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                }
                break;
            // Rebuilds one warehouse. The quantity mark, shared by all warehouses, is cleared,
            // that warehouse's rows are deleted, and its non-zero rows are reloaded. The reload
            // then saves a new mark for the whole table.
            case "265"://商品数量全部更新
                String 商品数量仓库id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                        "delete from ProductQuantity where OWarID = '"+escapeSqlText(商品数量仓库id)+"';"
                });
                try {
                    loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0) and OWarID eq "+商品数量仓库id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            // Coordinates are written only when both keys are present and the client exists
            // exactly once.
            case "166":
                String 经纬度客户id = jsonDataObject.getString("id");
                if(jsonDataObject.has("Longitude") && jsonDataObject.has("Latitude")) {
                    int count166 = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(经纬度客户id) + "'");
                    if (count166 == 1) {
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set " + "Longitude=" + DatabaseHelper.getSqliteString(jsonDataObject.getString("Longitude")) + ",Latitude=" + DatabaseHelper.getSqliteString(jsonDataObject.getString("Latitude")) + " where DCliID = '" + escapeSqlText(经纬度客户id) + "'"});
                    }
                }
                break;
            case "167":
                loadUserBrand(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Reloads the user's client types only when the notification names the signed-in user.
            case "168":
                userID0 = getUserID();
                if(!userID0.equals("") && userID0.equals(jsonDataObject.getString("id"))) loadUserClientType(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "199":
                loadSetting(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // Fetches the server's stable version with a POST and stores it as the maximum app
            // version in MyApplication.
            case "0":
                try {
                    String urlStr1 = "https://web.zallatia.com/App/StableVersion?t=1";
                    HttpTask httpTask = new HttpTask(urlStr1, "POST");
                    String result1 = null;
                    result1 = httpTask.execute().get();
                    JSONObject jsonObject = new JSONObject(result1);
                    String serverVersion = jsonObject.getString("v");
                    MyApplication.getInstance().setMaxAppVersion(serverVersion);
                }catch (Exception e){
                    throw e;
                }
                break;
            case "175"://PrizeProof
                loadPrizeProof(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            // All three prize-proof tables are cleared for the activity, children first.
            case "275":
                String proofid = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID = '" + escapeSqlText(proofid) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID = '" + escapeSqlText(proofid) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProof where APrPID = '" + escapeSqlText(proofid) + "';"});
                break;
            // A t of 1 deletes the pair locally and a t of 0 reloads just that pair through
            // loadProductClientNoSell; any other t does nothing.
            case "116":
                String 客户是否可销售MPROid = jsonDataObject.getString("p");
                String 客户是否可销售MDClIid = jsonDataObject.getString("d");
                int isc = jsonDataObject.getInt("t");
                if(isc == 1){
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"Delete from ProductClientNoSell where MProID = '" + escapeSqlText(客户是否可销售MPROid) + "' and DCliID = '" + escapeSqlText(客户是否可销售MDClIid) + "'"});
                }
                else if(isc == 0){
                    loadProductClientNoSell("(DCliID eq (" + 客户是否可销售MDClIid + ") and MProID eq (" + 客户是否可销售MPROid + "))", AsyncTask.SERIAL_EXECUTOR, null);
                }
                break;
            // Client-type version of code 116, with the same meaning for t.
            case "118":
                String 类型是否可销售MPROid = jsonDataObject.getString("p");
                String 类型是否可销售MDClTid = jsonDataObject.getString("d");
                int itc = jsonDataObject.getInt("t");
                if(itc == 1){
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"Delete from ProductClientTypeNoSell where MProID = '" + escapeSqlText(类型是否可销售MPROid) + "' and DClTID = '" + escapeSqlText(类型是否可销售MDClTid) + "'"});
                }
                else if(itc == 0){
                    loadProductClientTypeNoSell("(DClTID eq (" + 类型是否可销售MDClTid + ") and MProID eq (" + 类型是否可销售MPROid + "))", AsyncTask.SERIAL_EXECUTOR, null);
                }
                break;
            // Stores LastLockTime in the user settings when the sent time differs from the stored
            // one. The default passed for an absent setting only affects this comparison.
            case "117":
                //LockTime
                String local = jsonDataObject.getString("time");
                String setting = DatabaseHelper.getInstance().getSettingValueToUser("LastLockTime", "2018-10-01 00:00:00");
                if(!setting.equals(local)){
                    DatabaseHelper.getInstance().setSettingValueToUser("LastLockTime", local);
                }
                break;
        }
    }

    /**
     * Doubles single quotes for literals that the caller wraps in quotes itself, so a'b becomes
     * a''b. A null passes through unchanged, and concatenating it then puts the text null inside
     * the quotes.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Cuts an array into groups of SPLIT_ARRAY_PAGE_SIZE (10), which doUpdate joins into one OData
     * filter each. For 23 items the remainder is 3 and the quotient 2, giving groups of 10, 10 and
     * 3. Ten or fewer items, including none, come back as one group holding the original array
     * itself.
     */
    public static String[][] splitArray(String[] ss) {
        if (ss.length > SPLIT_ARRAY_PAGE_SIZE) {
            int yushu = ss.length % SPLIT_ARRAY_PAGE_SIZE;
            int zhengshu = ss.length / SPLIT_ARRAY_PAGE_SIZE;
            int zongshu = zhengshu + (yushu == 0 ? 0 : 1);
            String[][] newArray = new String[zongshu][];
            for (int i = 0; i < zongshu; i++) {
                int cj = SPLIT_ARRAY_PAGE_SIZE;
                // Only the last group shrinks, and only when there is a remainder; with 20 items
                // both groups hold 10.
                if (i == zongshu - 1 && yushu != 0) {
                    cj = yushu;
                }
                String[] temp = new String[cj];
                for (int j = 0; j < cj; j++) {
                    // Group i starts at index 10 times i in the source array.
                    temp[j] = ss[SPLIT_ARRAY_PAGE_SIZE * i + j];
                }
                newArray[i] = temp;
            }
            return newArray;
        }
        return new String[][]{ss};
    }
}
