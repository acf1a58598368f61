/*
 * Keeps three SQLite files under the app data directory and runs all reads and writes on them
 * through one lazily created singleton. The files are a fixed "default" one, one named by agency
 * code, and one named by agency code plus user ID. Each call opens the file, runs its SQL and
 * closes it again inside a method synchronized on the singleton, so calls from different threads
 * run one at a time. init() creates each file's tables and then upgrades older files by probing
 * sqlite_master for each expected column, adding the missing ones and backfilling data that the
 * new columns depend on. Public wrappers ending in ToDefault, ToUser and ToAgency pick the file;
 * queries return lists of column-to-string maps, and failures are rethrown as AmyException
 * carrying the SQL. Statements are built as literal SQL text, and the static helpers quote and
 * escape values for that text.
 */
package com.zallatia.chuangforagent.Common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallatia.chuangforagent.CustomException.AmyException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库操作类.
 */
public class DatabaseHelper {

    /**
     * Singleton holder; volatile so a thread that sees it non-null in getInstance's unlocked first
     * check also sees the fully constructed object.
     */
    private static volatile DatabaseHelper _instance = null;

    /**
     * Private so instances come only from getInstance; the object holds no state of its own, and
     * every connection is opened and closed per call.
     */
    private DatabaseHelper() {

    }

    /**
     * Names the shared file db/default.db, which does not depend on who is logged in and is never
     * cleared or deleted by this class.
     */
    public String getDefaultDbName() {
        return "default";
    }

    /**
     * Read from MyApplication on every call, so the agency file follows whatever agency code is
     * current; when that code is empty, the guards in execSql, getList and agencyDatabaseInit skip
     * the work.
     */
    public String getAgencyDbName() {
        return MyApplication.getInstance().getAgencyCode();
    }

    /**
     * Joins agency code and user ID with an underscore and then strips every hyphen. For example,
     * agency "A1" and user "ab-cd" give "A1_abcd". When both are empty the result is "_", which is
     * why the execution methods reject that exact name.
     */
    public String getUserDbName() {
        String userID = MyApplication.getInstance().getUserID();
        return (MyApplication.getInstance().getAgencyCode() + "_" + userID).replaceAll("-", "");
    }

    /**
     * Double-checked locking: the unlocked test avoids taking the class lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static DatabaseHelper getInstance() {
        if (_instance == null) {
            synchronized (DatabaseHelper.class) {
                if (_instance == null) {
                    _instance = new DatabaseHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * The agency file is prepared before the user file because userDatabaseInit backfills
     * ProductQuantity names by reading the agency Product table.
     */
    public void init() {
        defaultDatabaseInit();
        agencyDatabaseInit();
        userDatabaseInit();
    }

    /**
     * Turns a value into a SQL literal. Null, empty or the text "null" become the bare keyword
     * NULL; anything else is wrapped in single quotes with inner quotes doubled.
     */
    public static String getSqliteString(String str) {
        if (str != null && !str.equals("") && !str.equals("null")) {
            //判断是否有T，有则替换，过滤毫秒
            if (str.matches("^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{1,3}$")) {
                // An ISO-style timestamp with a T separator is rewritten with a space so it is
                // stored in the space-separated form used elsewhere in these tables.
                str = str.replace("T", " ");
                // Cuts from the first dot onward, which drops the fractional seconds; the date and
                // time digits before it hold no dot.
                str = str.substring(0, str.indexOf("."));
            } else if (str.matches("^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
                str = str.replace("T", " ");
            }
            // Example: it's becomes 'it''s', so the result can be pasted straight into a
            // statement.
            return "'" + escapeSqlText(str) + "'";
        } else {
            // Unquoted, so it is written as SQL NULL rather than as the four-letter text.
            return "NULL";
        }
    }

    /**
     * Returns the first argument that converts to something other than NULL, so ("", "null", "x")
     * gives 'x'; a call with a single String binds to the one-argument overload above instead.
     */
    public static String getSqliteString(String... objas) {
        for (int i = 0; i < objas.length; i++) {
            String obj = getSqliteString(objas[i]);
            if (!obj.equals("NULL")) {
                return obj;
            }
        }
        return "NULL";
    }

    /**
     * Uses the plain Name and CustomName keys with no prefix.
     */
    public static String getProductName(HashMap<String, String> map) {
        return getProductName(map, "");
    }

    /**
     * Reads prefix + "Name" and prefers prefix + "CustomName" when that entry is present and not
     * the text "null". For example, prefix "P" reads PName and PCustomName. An empty custom name
     * still wins, and the result can be null when neither key exists.
     */
    public static String getProductName(HashMap<String, String> map, String prefix) {
        String name = map.get(prefix + "Name");
        String customName = map.get(prefix + "CustomName");
        if (customName != null && !customName.equals("null")){
            name = customName;
        }
        return name;
    }

    /**
     * Maps both Java null and the text "null" to an empty string, matching how getList returns SQL
     * NULL as null and how escapeSqlText stores a null as "null".
     */
    public static String getStringValue(String str) {
        return (str == null || str.equals("null")) ? "" : str;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; String.valueOf
     * turns a null argument into the text "null".
     */
    private static String escapeSqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Every file lives under the db folder of FileHelper's data path, with the logical name plus
     * ".db" as the file name.
     */
    private static String getFilePath(String databaseName) {
        return FileHelper.getDataPath() + "/db/" + databaseName + ".db";
    }

    /**
     * Opens a fresh connection each time and creates the file if it does not exist yet; callers
     * close it when done.
     */
    private SQLiteDatabase getDatabase(String databaseName) {
        return SQLiteDatabase.openOrCreateDatabase(getFilePath(databaseName), null);
    }

    /**
     * Clears the user file first and then the agency file, with no tables exempt; the default file
     * is left as it is.
     */
    public void clearDataBase() {
        clearDataBase(getUserDbName());
        clearDataBase(getAgencyDbName());
    }

    /**
     * Any names passed in tableName are kept untouched; the public caller passes none, so the
     * exempt set is empty there.
     */
    private void clearDataBase(String databaseName, String... tableName) {
        Set<String> notClear = new HashSet<>(Arrays.asList(tableName));
        // Lists every table in the file except android_metadata, which the Android platform keeps
        // for locale information.
        List<HashMap<String, String>> itemList = getList(databaseName, "SELECT name FROM sqlite_master WHERE type='table' and name <> 'android_metadata' ORDER BY name;");
        List<String> sqlList = new ArrayList<>();
        for (HashMap<String, String> item : itemList) {
            String _tableName = item.get("name");
            // Skips rows whose name is null, empty or the text "null", and any exempt table.
            if (_tableName != null && !_tableName.equals("") && !_tableName.equals("null") && !notClear.contains(_tableName)) {
                // A table whose CREATE text contains ",Status integer" keeps its rows and has
                // Status reset to '0'. For example, Line and Client match this, so their rows
                // survive with Status 0. The leading comma means the column must not be first in
                // the definition.
                if (getCount(databaseName, "sqlite_master", "name = '" + _tableName + "' and sql like '%,Status integer%'") == 1) {
                    sqlList.add("update " + _tableName + " set Status = '0';");
                } else if (getCount(databaseName, "sqlite_master", "name = '" + _tableName + "' and sql like '%,IsUp text%'") == 1) {
                    sqlList.add("delete from " + _tableName + " where IsUp = '1';");
                } else {
                    // All other tables, Setting and LoadDataInfo among them, are emptied
                    // completely.
                    sqlList.add("delete from " + _tableName + ";");
                }
            }
        }
        // Runs without an explicit transaction request, but execSql still wraps the batch in one
        // when it holds 50 or more statements.
        if (sqlList.size() > 0) {
            execSql(false, databaseName, sqlList.toArray(new String[sqlList.size()]));
        }
    }

    /**
     * Removes the user file first and then the agency file; the default file is kept.
     */
    public void deleteDataBase() {
        deleteDataBase(getUserDbName());
        deleteDataBase(getAgencyDbName());
    }

    /**
     * An empty or null name would point at "db/.db", so it returns before touching any file.
     */
    private void deleteDataBase(String databaseName) {
        if (databaseName == null || databaseName.equals("")) {
            return;
        }
        File file = new File(getFilePath(databaseName));
        if (file.exists()) {
            // The platform call removes the database file along with its journal and other
            // auxiliary files; a missing file is skipped by the exists check.
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    /**
     * Synchronized on the singleton, so writes never overlap with each other or with queries made
     * through this class. An invalid database name makes the call a silent no-op rather than an
     * error.
     */
    private synchronized void execSql(boolean hasTransaction, String databaseName, String... sqls) {
        // Names that are null, empty, the text "null" or "_" come from a missing agency code or
        // user ID. Those are skipped so no file with such a name is created.
        if (sqls.length > 0 && databaseName != null && !databaseName.equals("") && !databaseName.equals("null") && !databaseName.equals("_")) {
            // Counts statements that finished, so when one fails this is the zero-based index of
            // the failing statement in sqls.
            int errorIndex = 0;
            SQLiteDatabase db = getDatabase(databaseName);
            try {
                // 50 条及以上的语句总是放在事务中执行
                if (hasTransaction || sqls.length >= 50) {
                    // Transactional path: either every statement is applied or, after a failure,
                    // none are.
                    db.beginTransaction();
                    for (String sql : sqls) {
                        db.execSQL(sql);
                        errorIndex++;
                    }
                    // Marks success only after the last statement ran; an exception jumps past
                    // this line, so endTransaction below rolls everything back.
                    db.setTransactionSuccessful();
                } else {
                    // Without a transaction each statement commits on its own, so a failure leaves
                    // the earlier statements applied.
                    for (String sql : sqls) {
                        db.execSQL(sql);
                        errorIndex++;
                    }
                }
            } catch (Exception ex) {
                // Wraps the failure with the index and file name and passes the whole statement
                // array for diagnosis.
                throw new AmyException("DatabaseHelper!!![errorIndex : " + errorIndex + ", dbName : " + databaseName + "]", ex, sqls);
            } finally {
                // Ending a transaction that was never marked successful rolls it back; the
                // inTransaction test keeps the non-transactional path from calling endTransaction.
                if (db.inTransaction())
                    db.endTransaction();
                // Closed on every path, so no connection outlives a call.
                db.close();
            }
        }
    }

    /**
     * Streams rows to the listener instead of building maps, which lets a caller read typed values
     * or stop holding whole result sets in memory.
     */
    private synchronized void rawQuery(String databaseName, String sql, DatabaseCursorListener listener) {
        if (databaseName == null || databaseName.equals("") || databaseName.equals("null") || databaseName.equals("_")) {
            return;
        }
        SQLiteDatabase db = getDatabase(databaseName);
        try {
            Cursor cursor = db.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    // The listener receives the live cursor moved to each row in turn. It has to
                    // read what it needs during the callback, because the cursor is closed right
                    // after the loop.
                    listener.onReadLine(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            // Errors thrown by the listener are wrapped here as well, together with the file name
            // and SQL.
            throw new AmyException("DatabaseHelper!!!", ex, databaseName, sql);
        } finally {
            db.close();
        }
    }

    /**
     * Returns one map per row from column name to value, converted to strings.
     */
    public synchronized List<HashMap<String, String>> getList(String databaseName, String sql) {
        List<HashMap<String, String>> list = new ArrayList<>();
        // An invalid name gives an empty list rather than an error, so callers that take get(0),
        // such as getCount, fail with an index exception in that case.
        if (databaseName == null || databaseName.equals("") || databaseName.equals("null") || databaseName.equals("_")) {
            return list;
        }

        SQLiteDatabase db = getDatabase(databaseName);
        try {
            // A query that mentions " _UserDB." with a leading space gets the current user file
            // attached under that alias, so agency-file queries can join user tables. Without the
            // leading space nothing is attached.
            if (sql.indexOf(" _UserDB.") > -1) {
                db.execSQL("ATTACH DATABASE '" + getFilePath(getInstance().getUserDbName()) + "' as '_UserDB';");
            }
            // The cursor reads the whole result before DETACH runs below; the alias cannot be
            // detached while a statement on it is still open.
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                String[] strings = cursor.getColumnNames();

                for (String s : strings) {
                    int idx = cursor.getColumnIndex(s);
                    String value;
                    // Integers come back through getInt and reals through getDouble, so a stored
                    // 2.5 gives "2.5" and a real 3 gives "3.0". SQL NULL falls to getString and is
                    // stored as a null map value.
                    switch (cursor.getType(idx)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            value = String.valueOf(cursor.getInt(idx));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            value = String.valueOf(cursor.getDouble(idx));
                            break;
                        default:
                            value = cursor.getString(idx);
                            break;
                    }
                    // If a select repeats a column name, the later value overwrites the earlier
                    // one in the map.
                    map.put(s, value);
                }
                list.add(map);
            }
            cursor.close();
            // Detaches in the same connection that attached, before it is closed.
            if (sql.indexOf(" _UserDB.") > -1) {
                db.execSQL("DETACH DATABASE '_UserDB';");
            }
        } catch (Exception ex) {
            throw new AmyException("DatabaseHelper!!!", ex, databaseName, sql);
        } finally {
            // The connection is closed whether the query succeeded or threw.
            db.close();
        }
        return list;
    }

    /**
     * Only Setting and UpdateLog live in the default file; "if not exists" makes repeated init
     * calls harmless.
     */
    private void defaultDatabaseInit() {
        List<String> sqlList = new ArrayList<>();
        sqlList.add("create table if not exists Setting(ID text primary key COLLATE NOCASE, Value text COLLATE NOCASE);");
        sqlList.add("create table if not exists UpdateLog(TimeStamp text);");
        execSqlToDefault(sqlList.toArray(new String[sqlList.size()]));
    }

    /**
     * Creates the per-user tables and then brings files made by older schemas up to date, one
     * guarded step at a time. Each step is safe to repeat on every start.
     */
    private void userDatabaseInit() {
        String dbName = getUserDbName();
        String userID = MyApplication.getInstance().getUserID();
        // Skips the whole setup when there is no usable user file name; "_" means both agency code
        // and user ID are empty.
        if (dbName != null && dbName.length() > 0 && !dbName.equals("_")) {
            List<String> sqlList = new ArrayList<>();
            sqlList.add("create table if not exists Setting(ID text primary key COLLATE NOCASE, Value text COLLATE NOCASE);");
            sqlList.add("create table if not exists LoadDataInfo(ID text primary key COLLATE NOCASE, Value text COLLATE NOCASE);");
            sqlList.add("create table if not exists Line(DLinID text primary key,Name text,Status integer,SellOWarID text,SalesOWarID text,DaysOfWeek text DEFAULT '0|1|2|3|4|5|6',Sort integer Default 0,ReturnOWarID text);");
            // EntryOUseID's default embeds the current user ID in the schema text. Because of "if
            // not exists", it is fixed when the table is first created in this user's file.
            sqlList.add("create table if not exists Client(DCliID text primary key,EntryOUseID text DEFAULT '" + userID + "',DClTID text,Code text,Name text,Mnemonic text,ED text,Status integer,Integral integer,Credit numeric,Prepay numeric,Arrears numeric,CustomCode text,Barcode text,Longitude text,Latitude text,lo text,la text,Province text,City text,District text,Street text,StreetNumber text,Contact text,Phone text,Mail text,Tel text,Fax text,Address text,Postcode text,Remarks text,LastVisitDate text,LineID text,IsUp text,IsPrintBarcode text,IsPrintCode text,ArrearsDate text,VisitCycle integer,VisitDateDiff integer,SettleType integer DEFAULT 0,BillDate integer,SettleDate integer,GracePeriod integer,MinVisitCycle integer);");
            sqlList.add("create table if not exists LineClient(DLinID text,DCliID text,Sort integer Default 0,primary key(DLinID,DCliID));");
            sqlList.add("create table if not exists Visit(WVisID text primary key,DCliID text,VisitType integer,ImageName text,ImageValue text,InTime text,OutTime text,TransitTime text,TransactionTime text,Longitude text,Latitude text,IsUpIn text,IsUpOut text);");
            sqlList.add("create table if not exists GPS(ED text primary key,Longitude text,Latitude text,Accuracy text,Speed text,IsLogin text,IsUp text);");
            sqlList.add("create table if not exists GPSLog(ED text primary key,Status integer,IsUp text);");
            sqlList.add("create table if not exists ProductQuantity(OWarID text,MProID text,ProductStatus integer,Quantity integer,FreezeQuantity integer,AvailableQuantity integer,QuantityStr text,FreezeQuantityStr text,AvailableQuantityStr text,NameForOrder text,primary key(OWarID,MProID,ProductStatus));");
            sqlList.add("create table if not exists Sell(WSeOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,WSaOID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,FrontAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text,FirstPayAmount numeric Default 0,FirstPreferentialAmount numeric Default 0);");
            sqlList.add("create table if not exists SellSub(WSeOID text,MPacID text,ProductStatus integer,Quantity numeric,GiftQuantity numeric,UnitPrice numeric,SortID integer,WSOSID text,PWSOSID text,Extend1 text);");
            sqlList.add("create table if not exists Sales(WSaOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,SellOWarID text,WVisID text,IsUp text,IsDel text,IsDelivery text,IsTransfer text,WPSOID text);");
            sqlList.add("create table if not exists SalesSub(WSaOID text,MPacID text,ProductStatus integer,Quantity numeric,GiftQuantity numeric,UnitPrice numeric,SortID integer,WSOSID text,PWSOSID text);");
            sqlList.add("create table if not exists Return(WReOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text,FirstPayAmount numeric Default 0,FirstPreferentialAmount numeric Default 0);");
            sqlList.add("create table if not exists ReturnSub(WReOID text,MPacID text,ProductStatus integer,Quantity numeric,GiftQuantity numeric,UnitPrice numeric,SortID integer,WROSID text,PWROSID text,Extend1 text);");
            sqlList.add("create table if not exists Exchange(WExOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,ED text,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists ExchangeSub(WExOID text,MPacID text,InProductStatus integer,OutProductStatus integer,Quantity numeric,SortID integer);");
            sqlList.add("create table if not exists PurDelivery(PDeOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DSupID text,OWarID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists PurDeliverySub(PDeOID text,MPacID text,ProductStatus integer,Quantity numeric,GiftQuantity numeric,UnitPrice numeric,SortID integer);");
            sqlList.add("create table if not exists PurReturn(PReOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DSupID text,OWarID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists PurReturnSub(PReOID text,MPacID text,ProductStatus integer,Quantity numeric,GiftQuantity numeric,UnitPrice numeric,SortID integer);");
            sqlList.add("create table if not exists TackPicture(WTaPID text primary key,EntryOUseID text DEFAULT '" + userID + "',WVisID text,ED text,ImageName text,ImageValue text,Remarks text,IsUp text,DInTID text,ImageType integer);");
            sqlList.add("create table if not exists Checkout(RCCOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists PurCheckout(RSCOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DSupID text,ED text,PayType integer,ShouldAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists Prepay(RCPOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,ED text,PayType integer,PrepayAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists PurPrepay(RSPOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DSupID text,ED text,PayType integer,PrepayAmount numeric,PayAmount numeric,PreferentialAmount numeric,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists Payment(RPaOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DPaTID text,DCliID text,OUseID text,ED text,PayType integer,Amount numeric,Remarks text,WVisID text,IsUp text,IsDel text,OWarID text,SellAmount numeric Default 0);");
            sqlList.add("create table if not exists PaymentSub(RPaOID text,MPacID text,ProductStatus integer,Quantity numeric,UnitPrice numeric,SortID integer);");
            sqlList.add("create table if not exists Transfer(ITrOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,FromWarID text,ToWarID text,ED text,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists TransferSub(ITrOID text,MPacID text,ProductStatus integer,Quantity numeric,UnitPrice numeric,SortID integer);");
            sqlList.add("create table if not exists Stocktake(IStOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,OWarID text,ED text,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists StocktakeSub(IStOID text,MProID text,Quantity0 numeric,Quantity1 numeric,Quantity2 numeric,Quantity3 numeric,UserID text,UserName text,ED text,SortID integer);");
            sqlList.add("create table if not exists DeliveryForPre(WPSOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,WSaOID text,ED text,ShouldAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists DeliveryForPreSub(WPSOID text,MPacID text,ProductStatus integer,SalesQuantity numeric,SalesGiftQuantity numeric,DeliveryQuantity numeric,DeliveryGiftQuantity numeric,UnitPrice numeric,SortID integer,WSOSID text,PWSOSID text);");
            sqlList.add("create table if not exists ReturnForPre(WPROID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,ED text,ShouldAmount numeric,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists ReturnForPreSub(WPROID text,MPacID text,ProductStatus integer,ReturnQuantity numeric,ReturnGiftQuantity numeric,DeliveryQuantity numeric,DeliveryGiftQuantity numeric,UnitPrice numeric,SortID integer,WPROSID text);");
            sqlList.add("create table if not exists UserBrand(MBraID text primary key);");
            sqlList.add("create table if not exists InformationCollect(WICOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,ED text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists InformationCollectSub(WICOID text,DInTID text,ImagePath text);");
            sqlList.add("create table if not exists UserClientType(DClTID text primary key);");
            sqlList.add("create table if not exists Redeem(WReOID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,APrPID text,ED text,PayAmount numeric,Quantity numeric,WVisID text,Remarks text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists RedeemSub(WReOID text,MPacID text,ProductStatus integer,Quantity numeric,SortID integer);");
            sqlList.add("create table if not exists RedeemProduct(WReOID text,MProID text,Quantity numeric,ProductStatus integer,SortID integer)");
            sqlList.add("create table if not exists TradeFairDelivery(trFDID text primary key,EntryOUseID text DEFAULT '" + userID + "',Code text,DCliID text,OWarID text,ED text,Remarks text,WVisID text,IsUp text,IsDel text);");
            sqlList.add("create table if not exists TradeFairDeliverySub(trFDID text,MPacID text,ProductStatus integer,Quantity numeric,SortID integer);");
            // These 45 statements stay under the 50-statement threshold, so they run one by one
            // without a transaction; a failure leaves the tables created so far and throws out of
            // init.
            execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            getCountToUser("Setting");
            // Each upgrade step searches the table's CREATE text in sqlite_master, which ALTER
            // TABLE ADD COLUMN also extends. LIKE ignores ASCII case, so "Default" and "DEFAULT"
            // both match. Fresh files already hold the column and skip the ALTER; only older files
            // get it.
            if (getCountToUser("sqlite_master", "name = 'Line' and sql like '%DaysOfWeek text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Line add column DaysOfWeek text DEFAULT '0|1|2|3|4|5|6';");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'SellSub' and sql like '%WSOSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table SellSub add column WSOSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'SellSub' and sql like '%PWSOSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table SellSub add column PWSOSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Sales' and sql like '%WPSOID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Sales add column WPSOID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'SalesSub' and sql like '%WSOSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table SalesSub add column WSOSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'SalesSub' and sql like '%PWSOSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table SalesSub add column PWSOSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'ProductQuantity' and sql like '%NameForOrder text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table ProductQuantity add column NameForOrder text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // The name backfill is wrapped so that any failure is only printed and the remaining
            // upgrade steps still run.
            try {
                // Picks every ProductQuantity row whose NameForOrder is empty or NULL, including
                // rows whose column was just added.
                List<HashMap<String, String>> paramList = getInstance().getListToUser("select MProID from ProductQuantity where (NameForOrder='' or NameForOrder IS NULL);");
                if (paramList != null && paramList.size() > 0) {
                    sqlList = new ArrayList<>();
                    for (HashMap<String, String> map : paramList) {
                        // Quoted with getSqliteString, so the same literal can go straight into
                        // both the Product lookup and the update below.
                        String MProID = getSqliteString(map.get("MProID"));
                        // Reads the agency file, so agencyDatabaseInit must already have run. If a
                        // product has no row there, get(0) throws and the catch below drops the
                        // whole batch of updates.
                        HashMap<String, String> nameList = getInstance().getListToAgency("select Name,CustomName from Product where MProID = " + MProID + ";").get(0);
                        String name = getProductName(nameList);
                        if (name != null) {
                            // Quotes are doubled by hand here because the name is placed inside a
                            // quoted literal directly, not through getSqliteString.
                            name = name.replace("'", "''");
                        }
                        sqlList.add("update ProductQuantity set NameForOrder = '" + name + "' where MProID = " + MProID + ";");
                    }
                    // Forced into one transaction, so either all backfilled names are written or
                    // none are.
                    execSqlToUser(true,sqlList.toArray(new String[sqlList.size()]));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%IsPrintCode text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column IsPrintCode text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%ArrearsDate text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column ArrearsDate text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'TackPicture' and sql like '%DInTID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table TackPicture add column DInTID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Line' and sql like '%Sort integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Line add column Sort integer Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Payment' and sql like '%OWarID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Payment add column OWarID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Payment' and sql like '%SellAmount numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Payment add column SellAmount numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%VisitCycle integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column VisitCycle integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%VisitDateDiff integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column VisitDateDiff integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%SettleType integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column SettleType integer DEFAULT 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%BillDate integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column BillDate integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%SettleDate integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column SettleDate integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%GracePeriod integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column GracePeriod integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Client' and sql like '%MinVisitCycle integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Client add column MinVisitCycle integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }

            if (getCountToUser("sqlite_master", "name = 'LineClient' and sql like '%Sort integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table LineClient add column Sort integer Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }

            if (getCountToUser("sqlite_master", "name = 'ReturnSub' and sql like '%WROSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table ReturnSub add column WROSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'ReturnSub' and sql like '%PWROSID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table ReturnSub add column PWROSID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Payment' and sql like '%Remarks text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Payment add column Remarks text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'SellSub' and sql like '%Extend1 text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table SellSub add column Extend1 text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // The column is added first and then filled from PayAmount in a second call, so
            // existing sales keep their current paid amount as the first one instead of the
            // default 0.
            if (getCountToUser("sqlite_master", "name = 'Sell' and sql like '%FirstPayAmount numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Sell add column FirstPayAmount numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                sqlList = new ArrayList<>();
                sqlList.add("update Sell set FirstPayAmount = PayAmount;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // Same add-then-copy order for the preferential amount, so existing rows start with
            // their current PreferentialAmount.
            if (getCountToUser("sqlite_master", "name = 'Sell' and sql like '%FirstPreferentialAmount numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Sell add column FirstPreferentialAmount numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));

                sqlList = new ArrayList<>();
                sqlList.add("update Sell set FirstPreferentialAmount = PreferentialAmount;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // Return gets the same add-then-copy treatment as Sell, seeding FirstPayAmount from
            // PayAmount.
            if (getCountToUser("sqlite_master", "name = 'Return' and sql like '%FirstPayAmount numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Return add column FirstPayAmount numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));

                sqlList = new ArrayList<>();
                sqlList.add("update Return set FirstPayAmount = PayAmount;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // The first preferential amount on returns is seeded from PreferentialAmount in the
            // same way.
            if (getCountToUser("sqlite_master", "name = 'Return' and sql like '%FirstPreferentialAmount numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Return add column FirstPreferentialAmount numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));

                sqlList = new ArrayList<>();
                sqlList.add("update Return set FirstPreferentialAmount = PreferentialAmount;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'ReturnSub' and sql like '%Extend1 text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table ReturnSub add column Extend1 text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToUser("sqlite_master", "name = 'Line' and sql like '%ReturnOWarID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Line add column ReturnOWarID text;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));

                // Passing null deletes the dataInitForLine entry. The next getLoadDataInfoToUser
                // for that ID then finds no row, so it stores and returns its default and Line
                // data can be loaded again with the new column.
                setLoadDataInfoToUser("dataInitForLine", null);
            }
            // Runs on every init: empty IsDel flags on each order table become '0', and rows that
            // already hold a value are untouched.
            sqlList = new ArrayList<>();
            sqlList.add("update Sell set IsDel = '0' where IsDel = '';");
            sqlList.add("update Sales set IsDel = '0' where IsDel = '';");
            sqlList.add("update Return set IsDel = '0' where IsDel = '';");
            sqlList.add("update Exchange set IsDel = '0' where IsDel = '';");
            sqlList.add("update PurDelivery set IsDel = '0' where IsDel = '';");
            sqlList.add("update PurReturn set IsDel = '0' where IsDel = '';");
            sqlList.add("update Checkout set IsDel = '0' where IsDel = '';");
            sqlList.add("update PurCheckout set IsDel = '0' where IsDel = '';");
            sqlList.add("update Prepay set IsDel = '0' where IsDel = '';");
            sqlList.add("update PurPrepay set IsDel = '0' where IsDel = '';");
            sqlList.add("update Payment set IsDel = '0' where IsDel = '';");
            sqlList.add("update Transfer set IsDel = '0' where IsDel = '';");
            sqlList.add("update Stocktake set IsDel = '0' where IsDel = '';");
            // SellAmount has numeric affinity, so the text '0' compares as the number 0. Rows
            // still holding the default 0 from the added column receive Amount.
            sqlList.add("update Payment set SellAmount = Amount where SellAmount = '0';");
            execSqlToUser(sqlList.toArray(new String[sqlList.size()]));

            // Seeds LastUpdateDate with the current time from DateTimeHelper only when the row is
            // missing, so a later init never overwrites it.
            if (getCountToUser("Setting", "ID = 'LastUpdateDate'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("replace into Setting(ID,Value) values ('LastUpdateDate','" + DateTimeHelper.getDateTimeString() + "');");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // Seeds LastLockTime with a fixed timestamp literal only when the row is missing; the
            // same literal is the default for PriceChangeDate and load-info entries.
            if (getCountToUser("Setting", "ID = 'LastLockTime'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("replace into Setting(ID,Value) values ('LastLockTime','2015-06-29 00:00:00');");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // The ImageType column is added only to older files that lack it, and existing rows
            // get NULL.
            if (getCountToUser("sqlite_master", "name = 'TackPicture' and sql like '%ImageType integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table TackPicture add column ImageType integer;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
            // The added UnitPrice column defaults to 0 for transfer lines that already exist.
            if (getCountToUser("sqlite_master", "name = 'TransferSub' and sql like '%UnitPrice numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table TransferSub add column UnitPrice numeric Default 0;");
                execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
            }
        }
    }

    /**
     * The guard here checks only null and empty; execSql and getList still reject "null" and "_"
     * themselves.
     */
    private void agencyDatabaseInit() {
        String dbName = getAgencyDbName();
        if (dbName != null && dbName.length() > 0) {
            List<String> sqlList = new ArrayList<>();
            sqlList.add("create table if not exists Setting(ID text primary key COLLATE NOCASE, Value text COLLATE NOCASE);");
            sqlList.add("create table if not exists LoadDataInfo(ID text primary key COLLATE NOCASE, Value text COLLATE NOCASE);");
            sqlList.add("create table if not exists Unit(MUniID text primary key,Status integer,Name text,Mnemonic text);");
            sqlList.add("create table if not exists Brand(MBraID text primary key,Status integer,Name text,Mnemonic text);");
            sqlList.add("create table if not exists ProductType(MPrTID text primary key,Status integer,Name text,Mnemonic text,ParentID text,IdentifierCode text);");
            sqlList.add("create table if not exists CustomProductType(MCPTID text primary key,Status integer,Name text,Mnemonic text);");
            sqlList.add("create table if not exists Product(MProID text primary key,MBraID text,MPrTID text,Status integer,Code text,Name text,Mnemonic text,CostPrice numeric,ShelfLife text,ImgPath text,CustomCode text,CustomName text,Priority integer default 0,IsGift integer default 0,Sort integer default 0,CustomMnemonic text,MCPTID text,IsCombine integer default 0,IsAssets integer default 0);");
            sqlList.add("create table if not exists Package(MPacID text primary key,MProID text,MUniID text,Status integer,Coefficient integer,Price numeric,PriceChangeDate text default '2015-06-29 00:00:00',Barcode text,Specification text,CustomBarcode text,Price1 numeric);");
            sqlList.add("create table if not exists PackageClientPrice(MPacID text,DCliID text,Price numeric,PriceChangeDate text default '2015-06-29 00:00:00',primary key(MPacID,DCliID));");
            sqlList.add("create table if not exists PackageClientTypePrice(MPacID text,DClTID text,Price numeric,PriceChangeDate text default '2015-06-29 00:00:00',primary key(MPacID,DClTID));");
            sqlList.add("create table if not exists Warehouse(OWarID text primary key,Status integer,Name text,Mnemonic text,Type integer);");
            sqlList.add("create table if not exists Supplier(DSupID text primary key,Status integer,Name text,Mnemonic text,Prepay numeric,Arrears numeric);");
            sqlList.add("create table if not exists ClientType(DClTID text primary key,Status integer,Name text,Mnemonic text);");
            sqlList.add("create table if not exists PaymentType(DPaTID text primary key,Status integer,Name text,Mnemonic text,Category integer);");
            sqlList.add("create table if not exists User(OUseID text primary key,Status integer,Name text,Mnemonic text,Phone text,Mail text,Tel text,Barcode text);");
            sqlList.add("create table if not exists BuyGift(ABuGID text primary key,Code text,Status integer,BeginDate text,EndDate text,MPacID text,ProductStatus integer,Quantity numeric,Remarks text,DCliID text,DClTID text);");
            sqlList.add("create table if not exists BuyGiftSub(ABGSID text primary key,ABuGID text,MPacID text,ProductStatus integer,Quantity numeric);");
            sqlList.add("create table if not exists BuyGiftReturn(ABGRID text primary key,Code text,Status integer,BeginDate text,EndDate text,MPacID text,ProductStatus integer,Quantity numeric,Remarks text,DCliID text,DClTID text);");
            sqlList.add("create table if not exists BuyGiftReturnSub(ABGRSID text primary key,ABGRID text,MPacID text,ProductStatus integer,Quantity numeric);");
            sqlList.add("create table if not exists PackageClientCode(MPacID text,DCliID text,Code text,primary key(MPacID,DCliID));");
            sqlList.add("create table if not exists PackageClientTypeCode(MPacID text,DClTID text,Code text,primary key(MPacID,DClTID));");
            sqlList.add("create table if not exists ProductClientNoSell(MProID text,DCliID text,ED text,primary key(MProID,DCliID));");
            sqlList.add("create table if not exists ProductClientTypeNoSell(MProID text,DClTID text,ED text,primary key(MProID,DClTID));");
            sqlList.add("create table if not exists ProductPromotion(MProID text primary key,DateStart text,DateEnd text,Price numeric,ED text);");
            sqlList.add("create table if not exists ProductClientPromotion(MProID text,DCliID text,DateStart text,DateEnd text,Price numeric,ED text,primary key(MProID,DCliID));");
            sqlList.add("create table if not exists ProductClientTypePromotion(MProID text,DClTID text,DateStart text,DateEnd text,Price numeric,ED text,primary key(MProID,DClTID));");
            sqlList.add("create table if not exists InformationType(DInTID text primary key,PDInTID text,Name text,NeedImage integer,ImagePath text,Status integer,ED text,Sort integer);");
            sqlList.add("create table if not exists ProductSub(SMProID text,MProID text,Quantity numeric,Remark text,primary key(SMProID,MProID));");
            sqlList.add("create table if not exists PrizeProof(APrPID text primary key,Code text,Name text,Status integer,BeginDate text,EndDate text,ExtraAmount numeric);");
            sqlList.add("create table if not exists PrizeProofSub(APrPSID text primary key,APrPID text,MProID text,Quantity numeric,ProductStatus integer);");
            sqlList.add("create table if not exists PrizeProofProduct(APPPSID text primary key,APrPID text,MPacID text,Quantity numeric,ProductStatus integer);");
            // 31 statements, so they run without a transaction, as in the user setup.
            execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));

            // ALTER and UPDATE go in one call in this order, so the column exists before existing
            // products are explicitly set to 0.
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%Priority integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column Priority integer default 0;");
                sqlList.add("update Product set Priority = 0;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            // Existing packages get the fixed timestamp literal as their price-change date, both
            // as column default and by explicit update.
            if (getCountToAgency("sqlite_master", "name = 'Package' and sql like '%PriceChangeDate text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Package add column PriceChangeDate text default '2015-06-29 00:00:00';");
                sqlList.add("update Package set PriceChangeDate = '2015-06-29 00:00:00';");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'PackageClientPrice' and sql like '%PriceChangeDate text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table PackageClientPrice add column PriceChangeDate text default '2015-06-29 00:00:00';");
                sqlList.add("update PackageClientPrice set PriceChangeDate = '2015-06-29 00:00:00';");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'PackageClientTypePrice' and sql like '%PriceChangeDate text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table PackageClientTypePrice add column PriceChangeDate text default '2015-06-29 00:00:00';");
                sqlList.add("update PackageClientTypePrice set PriceChangeDate = '2015-06-29 00:00:00';");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            // Adds the client filter column to older BuyGift tables; existing rows get NULL.
            if (getCountToAgency("sqlite_master", "name = 'BuyGift' and sql like '%DCliID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table BuyGift add column DCliID text ;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'BuyGift' and sql like '%DClTID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table BuyGift add column DClTID text ;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%IsGift integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column IsGift integer default 0;");
                sqlList.add("update Product set IsGift = 0;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%Sort integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column Sort integer default 0;");
                sqlList.add("update Product set Sort = 0;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }

            // Price1 starts as a copy of Price for every existing package.
            if (getCountToAgency("sqlite_master", "name = 'Package' and sql like '%Price1 numeric%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Package add column Price1 numeric;");
                sqlList.add("update Package set Price1=Price;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%CustomMnemonic text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column CustomMnemonic text;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%MCPTID text%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column MCPTID text;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%IsCombine integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column IsCombine integer default 0;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
            if (getCountToAgency("sqlite_master", "name = 'Product' and sql like '%IsAssets integer%'") == 0) {
                sqlList = new ArrayList<>();
                sqlList.add("alter table Product add column IsAssets integer default 0;");
                execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
            }
        }
    }

    /**
     * Without a transaction request; batches of 50 or more statements are still wrapped in one by
     * execSql.
     */
    public void execSqlToDefault(String... sqls) {
        execSqlToDefault(false, sqls);
    }

    public void execSqlToUser(String... sqls) {
        execSqlToUser(false, sqls);
    }

    public void execSqlToAgency(String... sqls) {
        execSqlToAgency(false, sqls);
    }

    /**
     * The file name is resolved at call time, so these follow the agency and user currently
     * reported by MyApplication.
     */
    public void execSqlToDefault(boolean hasTransaction, String... sqls) {
        execSql(hasTransaction, getDefaultDbName(), sqls);
    }

    public void execSqlToUser(boolean hasTransaction, String... sqls) {
        execSql(hasTransaction, getUserDbName(), sqls);
    }

    public void execSqlToAgency(boolean hasTransaction, String... sqls) {
        execSql(hasTransaction, getAgencyDbName(), sqls);
    }

    /**
     * Streaming queries against one of the three files; on an invalid file name they return
     * without calling the listener.
     */
    public void rawQueryToDefault(String sql, DatabaseCursorListener listener) {
        rawQuery(getDefaultDbName(), sql, listener);
    }

    public void rawQueryToUser(String sql, DatabaseCursorListener listener) {
        rawQuery(getUserDbName(), sql, listener);
    }

    public void rawQueryToAgency(String sql, DatabaseCursorListener listener) {
        rawQuery(getAgencyDbName(), sql, listener);
    }

    /**
     * On an invalid file name these return an empty list instead of throwing.
     */
    public List<HashMap<String, String>> getListToDefault(String sql) {
        return getList(getDefaultDbName(), sql);
    }

    public List<HashMap<String, String>> getListToUser(String sql) {
        return getList(getUserDbName(), sql);
    }

    public List<HashMap<String, String>> getListToAgency(String sql) {
        return getList(getAgencyDbName(), sql);
    }

    /**
     * The one-argument forms pass a null filter, which counts every row of the table.
     */
    public int getCountToDefault(String table) {
        return getCountToDefault(table, null);
    }

    public int getCountToDefault(String table, String where) {
        return getCount(getDefaultDbName(), table, where);
    }

    public int getCountToUser(String table) {
        return getCountToUser(table, null);
    }

    public int getCountToUser(String table, String where) {
        return getCount(getUserDbName(), table, where);
    }

    public int getCountToAgency(String table) {
        return getCountToAgency(table, null);
    }

    public int getCountToAgency(String table, String where) {
        return getCount(getAgencyDbName(), table, where);
    }

    /**
     * Builds the count query, for example "select count(1) as _count from Setting where ID =
     * 'LastLockTime'". The filter is pasted in as written, so callers must quote any values
     * themselves.
     */
    private int getCount(String databaseName, String table, String where) {
        String sql = "select count(1) as _count from " + table;
        if (where != null && where.length() > 0) {
            sql += " where " + where;
        }
        // count(1) always yields exactly one row for a valid file. An invalid file name gives an
        // empty list, so get(0) throws IndexOutOfBoundsException.
        return Integer.parseInt(getList(databaseName, sql).get(0).get("_count"));
    }

    /**
     * Reads a setting and, when the row is missing, writes the default first so later reads see
     * the same value. The ID column uses NOCASE collation, so IDs differing only in ASCII case hit
     * the same row.
     */
    public String getSettingValueToDefault(String ID, String defaultValue) {
        String result;
        List<HashMap<String, String>> list = getInstance().getListToDefault("select Value from Setting where ID = '" + escapeSqlText(ID) + "';");
        if (list.size() == 0) {
            // A null default is stored as the text "null", because escapeSqlText uses
            // String.valueOf, while this call itself returns null.
            getInstance().execSqlToDefault("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(defaultValue) + "');");
            result = defaultValue;
        } else {
            // Can return null when the stored Value is SQL NULL, because getList keeps NULL as
            // null.
            result = list.get(0).get("Value");
        }
        return result;
    }

    /**
     * Same read-or-seed behaviour as the default-file version, against the current user's file.
     */
    public String getSettingValueToUser(String ID, String defaultValue) {
        String result;
        List<HashMap<String, String>> list = getInstance().getListToUser("select Value from Setting where ID = '" + escapeSqlText(ID) + "';");
        if (list.size() == 0) {
            getInstance().execSqlToUser("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(defaultValue) + "');");
            result = defaultValue;
        } else {
            result = list.get(0).get("Value");
        }
        return result;
    }

    /**
     * Same read-or-seed behaviour against the current agency's file.
     */
    public String getSettingValueToAgency(String ID, String defaultValue) {
        String result;
        List<HashMap<String, String>> list = getInstance().getListToAgency("select Value from Setting where ID = '" + escapeSqlText(ID) + "';");
        if (list.size() == 0) {
            getInstance().execSqlToAgency("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(defaultValue) + "');");
            result = defaultValue;
        } else {
            result = list.get(0).get("Value");
        }
        return result;
    }

    /**
     * REPLACE deletes any row with the same ID (matched ignoring ASCII case) and inserts the new
     * one, so this both creates and updates. A null value is written as the text "null".
     */
    public void setSettingValueToDefault(String ID, String value) {
        getInstance().execSqlToDefault("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(value) + "');");
    }

    /**
     * Same upsert against the user file.
     */
    public void setSettingValueToUser(String ID, String value) {
        getInstance().execSqlToUser("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(value) + "');");
    }

    /**
     * Same upsert against the agency file.
     */
    public void setSettingValueToAgency(String ID, String value) {
        getInstance().execSqlToAgency("replace into Setting(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(value) + "');");
    }

    /**
     * Reads a load-info timestamp and, when it is missing, stores and returns the default. A null
     * default falls back to the fixed timestamp literal, so a missing entry means data is treated
     * as loaded from that early point.
     */
    public String getLoadDataInfoToUser(String ID, String defaultValue) {
        String result;
        List<HashMap<String, String>> list = getInstance().getListToUser("select Value from LoadDataInfo where ID = '" + escapeSqlText(ID) + "';");
        if (list.size() == 0) {
            // This fallback keeps a null from being written as the text "null", unlike the Setting
            // getters.
            if (defaultValue == null) {
                defaultValue = "2015-06-29 00:00:00";
            }
            getInstance().execSqlToUser("replace into LoadDataInfo(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(defaultValue) + "');");
            result = defaultValue;
        } else {
            result = list.get(0).get("Value");
        }
        return result;
    }

    /**
     * Same read-or-seed behaviour against the agency file's LoadDataInfo table.
     */
    public String getLoadDataInfoToAgency(String ID, String defaultValue) {
        String result;
        List<HashMap<String, String>> list = getInstance().getListToAgency("select Value from LoadDataInfo where ID = '" + escapeSqlText(ID) + "';");
        if (list.size() == 0) {
            if (defaultValue == null) {
                defaultValue = "2015-06-29 00:00:00";
            }
            getInstance().execSqlToAgency("replace into LoadDataInfo(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(defaultValue) + "');");
            result = defaultValue;
        } else {
            result = list.get(0).get("Value");
        }
        return result;
    }

    /**
     * Null removes the row instead of storing it, so the next read falls back to its default; any
     * other value is upserted.
     */
    public void setLoadDataInfoToUser(String ID, String value) {
        if (value == null) {
            getInstance().execSqlToUser("delete from LoadDataInfo where ID = '" + escapeSqlText(ID) + "';");
        } else {
            getInstance().execSqlToUser("replace into LoadDataInfo(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(value) + "');");
        }
    }

    /**
     * Same delete-or-upsert rule against the agency file.
     */
    public void setLoadDataInfoToAgency(String ID, String value) {
        if (value == null) {
            getInstance().execSqlToAgency("delete from LoadDataInfo where ID = '" + escapeSqlText(ID) + "';");
        } else {
            getInstance().execSqlToAgency("replace into LoadDataInfo(ID,Value) values ('" + escapeSqlText(ID) + "','" + escapeSqlText(value) + "');");
        }
    }
}
