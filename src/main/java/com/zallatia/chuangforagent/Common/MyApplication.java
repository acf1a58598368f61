/*
 * Holds the app's process-wide state: it keeps one static instance and context, and mirrors every
 * saved setting and login field in memory. On start it registers the push services, loads
 * app-level values from the private "default" SharedPreferences file, then loads the login fields,
 * and starts the background services if a user ID was saved. Each setter updates its field first
 * and then writes it back with apply(). LINE_ID, CLIENT_ID, VISIT_ID and HTTP_COOKIE are also
 * written to DatabaseHelper's per-user settings, and are read back from there when the preference
 * is empty. Logout stops the services and resets the login fields to their defaults.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallatia.amylib.service.ServiceUtils;
import com.zallatia.chuangforagent.ServiceManager.GeTuiIntentService;
import com.zallatia.chuangforagent.ServiceManager.GeTuiPushService;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.ServiceManager.LoadDataService;
import com.zallatia.chuangforagent.ServiceManager.UploadDataService;
import com.igexin.sdk.PushManager;

import java.util.Date;

public class MyApplication extends AmyDefenseCrashApplication {
    /**
     * Keys into the "default" SharedPreferences file. The keys used through setValue are also
     * stored as per-user settings in DatabaseHelper.
     */
    private static final String PRINT_ADDRESS = "PRINT_ADDRESS";
    private static final String PHONE_SN = "PHONE_SN";
    private static final String GE_TUI_ID = "GE_TUI_ID";
    private static final String QUERY_PATH = "QUERY_PATH";
    private static final String MOBILE_PATH = "MOBILE_PATH";
    private static final String STOCKTAKE_PATH = "STOCKTAKE_PATH";
    private static final String LAST_LOGIN_USER="LAST_LOGIN_USER";
    private static final String MAX_APP_VERSION = "MAX_APP_VERSION";
    private static final String LINE_TYPE = "LINE_TYPE";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String GPS_ENABLED = "GPS_ENABLED";
    private static final String LAST_SOPHIX_DATE = "LAST_SOPHIX_DATE";

    private static final String USER_ID = "USER_ID";
    private static final String USER_CODE = "USER_CODE";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_FEATURES_CODE = "USER_FEATURES_CODE";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String COMPANY_PHONE = "COMPANY_PHONE";
    private static final String PASSWORD = "PASSWORD";
    private static final String AGENCY_CODE = "AGENCY_CODE";
    private static final String AGENCY_TYPE = "AGENCY_TYPE";
    private static final String HTTP_COOKIE = "HTTP_COOKIE";
    private static final String LINE_ID = "LINE_ID";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String VISIT_ID = "VISIT_ID";
    private static final String LAST_LOGIN_DATE = "LAST_LOGIN_DATE";
    private static final String LAST_LOCK_TIME = "LAST_LOCK_TIME";
    private static final String LAST_SYNC_PRODUCT_COUNT_DATE = "LAST_SYNC_PRODUCT_COUNT_DATE";
    private static final String LAST_SYNC_LINE_DATE = "LAST_SYNC_LINE_DATE";
    /**
     * The stored key string is spelled differently from the constant's name, so changing it would
     * stop saved clear-order dates from being found.
     */
    private static final String LAST_CLEAR_ORDER_DATE = "LAST_CLERT_ORDER_DATE";

    /**
     * Set in onCreate and left null before then. getInstance and every helper that builds a URL
     * from this object depend on it.
     */
    private static MyApplication _instance;
    private static Context _context;
    /**
     * Assigned in onCreate. Every getter default and setter goes through it, so no setter may run
     * before onCreate.
     */
    private SharedPreferences _settings;
    private Date _lastClearOrderDate;
    private Date _lastSyncLineDate;

    private  String _lastSophixDate;
    private String _printAddress;
    private String _phoneSn;
    private String _geTuiID;
    private String _queryPath;
    private String _mobilePath;
    private String _stocktakePath;
    private String _lastLoginUser;
    private String _maxAppVersion;
    private Integer _lineType;
    private String _appVersion;
    private String _gpsEnabled;
    private String _userID;
    /**
     * Derived from _userID by setOrderLastCode and never saved on its own, so it must be
     * recomputed whenever _userID changes.
     */
    private String _orderLastCode;

    private String _userCode;
    private String _userName;
    private String _userFeaturesCode;
    private String _userPhone;
    private String _companyPhone;
    private String _password;
    private String _agencyCode;
    private int _agencyType;
    private String _httpCookie;
    private String _lineID;
    private String _clientID;
    private String _visitID;
    private Date _lastLoginDate;
    private Date _lastLockTime;
    private Date _lastSyncProductCountDate;


    /**
     * A single shared Runtime, used by isNetworkOnline to spawn ping processes.
     */
    private static Runtime _runtime = Runtime.getRuntime();
    public static MyApplication getInstance()
    {
        return _instance;
    }

    public static Context getContext() {
        return _context;
    }

    /**
     * Tests whether a host answers by running the system ping command. It blocks the calling
     * thread until ping exits, so it does not suit the main thread.
     */
    public static boolean isNetworkOnline(String domain) {
        boolean status = false;
        Process p = null;
        try {
            // A null or empty domain falls back to a fixed public host.
            if (domain == null || domain.length() == 0) {
                domain = "www.baidu.com";
            }
            // -c 1 sends one echo request and -w 1 caps the whole run at one second, so a dead
            // host costs about one second.
            p = _runtime.exec("ping -c 1 -w 1 " + domain);
            // Ping exits with 0 only when a reply came back. Any other exit code means offline.
            int val = p.waitFor();
            if (val == 0) {
                status = true;
            } else {
                status = false;
            }
        } catch (Exception e) {
            // A failure to start the process or an interrupted wait is also reported as offline.
            status = false;
        } finally {
            // The process's three pipes are closed and the process destroyed on every path, so
            // repeated checks leave no child processes or open streams. Errors while closing are
            // ignored.
            if (p != null) {
                try {
                    p.getInputStream().close();
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                } catch (Exception ignored) {
                }
                p.destroy();
            }
        }

        return status;
    }
    public static boolean isNetworkAvalible()
    {
        // If this runs before onCreate, _context is null. NetUtil catches the resulting exception
        // and returns false.
        return NetUtil.isNetworkAvalible(_context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance and context are set before anything else, so the code called later
        // in this method already sees them.
        this._instance=this;
        _context=getApplicationContext();

        // Registers the push library's service and its intent-service receiver with the
        // application context.
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);

        // Everything that follows reads from this file, so it must be opened before LoginInfoInit
        // runs.
        _settings = this.getSharedPreferences("default", Context.MODE_PRIVATE);
        _printAddress = _settings.getString(PRINT_ADDRESS, "");
        _phoneSn = _settings.getString(PHONE_SN, "");
        _geTuiID = _settings.getString(GE_TUI_ID, "");
        _queryPath = _settings.getString(QUERY_PATH, "");
        _mobilePath = _settings.getString(MOBILE_PATH, "");
        _stocktakePath = _settings.getString(STOCKTAKE_PATH, "");

        _lastLoginUser=_settings.getString(LAST_LOGIN_USER,"");
        // Defaults for a fresh install: max version "1.0", current version "0.0", GPS on ("1").
        _maxAppVersion = _settings.getString(MAX_APP_VERSION, "1.0");
        _appVersion = _settings.getString(APP_VERSION, "0.0");
        _gpsEnabled = _settings.getString(GPS_ENABLED, "1");
        _lastSophixDate=_settings.getString(LAST_SOPHIX_DATE,"2015-06-29 00:00:00");

        // Runs LoginInfoInit first, because userLogin's services may read the login fields. A
        // saved non-empty user ID is treated as an existing session, and the services start again
        // automatically.
        LoginInfoInit();
        if (!getUserID().equals("")) {
            userLogin();
        }
    }

    /**
     * Loads every login-scoped field from preferences. Dates are parsed with DateTimeHelper, and a
     * missing date falls back to a fixed default timestamp.
     */
    private void LoginInfoInit() {
        _userID = _settings.getString(USER_ID, "");
        // Must follow the read of _userID, because the order code is derived from it.
        setOrderLastCode();
        _userCode = _settings.getString(USER_CODE, "");
        _userName = _settings.getString(USER_NAME, "");
        // The default is the encrypted empty string, so a missing entry decrypts the same way as a
        // stored empty value.
        _userFeaturesCode = EncryptionHelper.des3Decrypt(_settings.getString(USER_FEATURES_CODE, EncryptionHelper.des3Encrypt("")));
        _userPhone = _settings.getString(USER_PHONE, "");
        _companyPhone = _settings.getString(COMPANY_PHONE, "");
        _password = EncryptionHelper.des3Decrypt(_settings.getString(PASSWORD, EncryptionHelper.des3Encrypt("")));
        _agencyCode = _settings.getString(AGENCY_CODE, "");
        _agencyType = _settings.getInt(AGENCY_TYPE, -1);
        _httpCookie = _settings.getString(HTTP_COOKIE, "");
        // An empty cookie in preferences is looked up again in the database's per-user settings.
        if (_httpCookie == null || _httpCookie.equals("")) {
            _httpCookie = DatabaseHelper.getInstance().getSettingValueToUser(HTTP_COOKIE, "");
        }
        String loginDate = _settings.getString(LAST_LOGIN_DATE, "2015-06-29 00:00:00");
        // The else branch runs only when an empty string was actually stored, since the getString
        // default is non-empty. It writes the default timestamp back through the setter.
        if (loginDate != null && loginDate.length() > 0) {
            _lastLoginDate = DateTimeHelper.getDateTime(loginDate);
        } else {
            setLastLoginDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        }

        loginDate = _settings.getString(LAST_SYNC_PRODUCT_COUNT_DATE, "2015-06-29 00:00:00");
        if (loginDate != null && loginDate.length() > 0) {
            _lastSyncProductCountDate = DateTimeHelper.getDateTime(loginDate);
        } else {
            setLastSyncProductCountDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        }

        loginDate = _settings.getString(LAST_SYNC_LINE_DATE, "2015-06-29 00:00:00");
        if (loginDate != null && loginDate.length() > 0) {
            _lastSyncLineDate = DateTimeHelper.getDateTime(loginDate);
        } else {
            setLastSyncLineDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        }

        loginDate = _settings.getString(LAST_CLEAR_ORDER_DATE, "2015-06-29 00:00:00");
        if (loginDate != null && loginDate.length() > 0) {
            _lastClearOrderDate = DateTimeHelper.getDateTime(loginDate);
        } else {
            setLastClearOrderDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        }

        // getValue reads preferences first and then the database, and returns "" if either lookup
        // throws.
        _lineID = getValue(LINE_ID, "");
        _clientID = getValue(CLIENT_ID, "");
        _visitID = getValue(VISIT_ID, "");
        // 0 is the same value LoginInfoClear resets the line type to.
        _lineType = _settings.getInt(LINE_TYPE, 0);
        loginDate = _settings.getString(LAST_LOCK_TIME, "2015-06-29 00:00:00");
        if (loginDate != null && loginDate.length() > 0) {
            _lastLockTime = DateTimeHelper.getDateTime(loginDate);
        } else {
            setLastLockTime(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        }
    }

    /**
     * Resets each login field through its setter, so memory and storage change together. The
     * cookie and the line, client and visit IDs go through setValue, so their database copies are
     * cleared too.
     */
    public void LoginInfoClear() {
        setHttpCookie("");

        setLineID("");
        setClientID("");
        setVisitID("");
        // setUserID("") also resets the derived order code to "".
        setUserID("");
        setUserCode("");
        setUserName("");
        setUserFeaturesCode("");
        setUserPhone("");
        setCompanyPhone("");
        setPassword("");
        setAgencyCode("");
        // -1 and 0 match the defaults LoginInfoInit uses for agency type and line type, so a
        // cleared state reads back the same as a fresh install.
        setAgencyType(-1);
        setLastLoginDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        setLastSyncProductCountDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        setLastClearOrderDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        setLastSyncLineDate(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
        setLineType(0);
        setLastLockTime(DateTimeHelper.getDateTime("2015-06-29 00:00:00"));
    }

    /**
     * Initialises DatabaseHelper, then starts each of the three background services unless it is
     * already running.
     */
    public void userLogin(){
        DatabaseHelper.getInstance().init();
        try
        {
            // The running check compares the fully qualified class names written here, so renaming
            // or moving a service class needs these strings updated.
            if (!ServiceUtils.isServiceRunning(_context, "com.zallatia.chuangforagent.ServiceManager.LoadDataService"))
                ServiceUtils.startService(_context, LoadDataService.class);
            if (!ServiceUtils.isServiceRunning(_context, "com.zallatia.chuangforagent.ServiceManager.UploadDataService"))
                ServiceUtils.startService(_context, UploadDataService.class);
            if (!ServiceUtils.isServiceRunning(_context, "com.zallatia.chuangforagent.ServiceManager.GpsService"))
                ServiceUtils.startService(_context, GpsService.class);
        }
        catch (Exception ex)
        {
            // If the running check throws, all three services are started without checking.
            ServiceUtils.startService(_context, LoadDataService.class);
            ServiceUtils.startService(_context, UploadDataService.class);
            ServiceUtils.startService(_context, GpsService.class);
        }
    }

    public void userLogout() {
        // The services are stopped before the login fields are cleared.
        ServiceUtils.stopService(_context, LoadDataService.class);
        ServiceUtils.stopService(_context, UploadDataService.class);
        ServiceUtils.stopService(_context, GpsService.class);
        LoginInfoClear();
    }

    public String getLastSophixDate() {
        return _lastSophixDate;
    }

    /**
     * Stored as the raw string with no parsing. Callers own its format.
     */
    public void setLastSophixDate(String value) {
        this._lastSophixDate=value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_SOPHIX_DATE,this._lastSophixDate);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // This setter pattern repeats below.
        e.apply();
    }

    public String getPrintAddress() {
        return _printAddress;
    }
    public void setPrintAddress(String printAddress) {
        this._printAddress=printAddress;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(PRINT_ADDRESS,this._printAddress);
        e.apply();
    }

    public String getPhoneSn() {
        return _phoneSn;
    }
    public void setPhoneSn(String phoneSn) {
        this._phoneSn=phoneSn;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(PHONE_SN,this._phoneSn);
        e.apply();
    }

    public String getGeTuiID() {
        return _geTuiID;
    }
    public void setGeTuiID(String geTuiID) {
        this._geTuiID=geTuiID;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(GE_TUI_ID,this._geTuiID);
        e.apply();
    }

    public String getQueryPath() {
        return _queryPath;
    }

    public void setQueryPath(String queryPath) {
        this._queryPath = "http://" + queryPath + "/api/";
        SharedPreferences.Editor e=_settings.edit();
        e.putString(QUERY_PATH,this._queryPath);
        e.apply();
    }

    public String getMobilePath() {
        return _mobilePath;
    }

    public void setMobilePath(String mobilePath) {
        this._mobilePath = "http://" + mobilePath + "/Agent/";
        SharedPreferences.Editor e=_settings.edit();
        e.putString(MOBILE_PATH,this._mobilePath);
        e.apply();
    }

    public String getStocktakePath() {
        return _stocktakePath;
    }

    public void setStocktakePath(String stocktakePath) {
        // Unlike the two setters above, this one stores the value as given, with no scheme or
        // suffix, and swaps a null or empty value for a fixed default host.
        if(stocktakePath==null|| stocktakePath.equals("")) stocktakePath = "stocktake.example";
        this._stocktakePath = stocktakePath;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(STOCKTAKE_PATH,this._stocktakePath);
        e.apply();
    }

    public String getLastLoginUser() {
        return _lastLoginUser;
    }
    public void setLastLoginUser(String lastLoginUser) {
        this._lastLoginUser = lastLoginUser;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_LOGIN_USER,this._lastLoginUser);
        e.apply();
    }
    public String getMaxAppVersion() {
        return _maxAppVersion;
    }
    public void setMaxAppVersion(String appVersion) {
        this._maxAppVersion = appVersion;
        SharedPreferences.Editor e = _settings.edit();
        e.putString(MAX_APP_VERSION, this._maxAppVersion);
        e.apply();
    }

    public Integer getLineType() {
        return  _lineType;
    }
    public void setLineType(Integer lineType) {
        this._lineType = lineType;
        SharedPreferences.Editor e = _settings.edit();
        // putInt unboxes the Integer, so a null line type cannot be stored.
        e.putInt(LINE_TYPE, this._lineType);
        e.apply();
    }
    public String getAppVersion() {
        return _appVersion;
    }
    public void setAppVersion(String appVersion) {
        this._appVersion = appVersion;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(APP_VERSION,this._appVersion);
        e.apply();
    }

    public String getGpsEnabled() {
        return _gpsEnabled;
    }
    public void setGpsEnabled(String gpsEnabled) {
        this._gpsEnabled = gpsEnabled;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(GPS_ENABLED,this._gpsEnabled);
        e.apply();
    }

    ////begin 个人信息
    public String getUserID() {
        return _userID;
    }

    public void setUserID(String userID) {
        this._userID = userID;
        // Recomputes the derived order code before saving, so getOrderLastCode always matches the
        // current user ID.
        setOrderLastCode(); //根据userid更新ordercode
        SharedPreferences.Editor e=_settings.edit();
        e.putString(USER_ID,this._userID);
        e.apply();
    }

    public String getOrderLastCode() {
        return _orderLastCode;
    }
    private void setOrderLastCode() {
        // Takes the first four characters of the user ID in upper case ("ab12cd" gives "AB12"), or
        // "" when there is no user ID.
        if (_userID != null && _userID.length() > 0)
            _orderLastCode = _userID.substring(0, 4).toUpperCase();
        else
            _orderLastCode = "";
    }

    public String getUserCode() {
        return _userCode;
    }

    public void setUserCode(String userCode) {
        this._userCode = userCode;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(USER_CODE,this._userCode);
        e.apply();
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(USER_NAME,this._userName);
        e.apply();
    }

    public String getUserFeaturesCode() {
        return this._userFeaturesCode;
    }

    public void setUserFeaturesCode(String userFeaturesCode) {
        this._userFeaturesCode = userFeaturesCode;
        SharedPreferences.Editor e=_settings.edit();
        // Saved encrypted and kept in plain text in memory. LoginInfoInit decrypts it on load.
        e.putString(USER_FEATURES_CODE, EncryptionHelper.des3Encrypt(this._userFeaturesCode));
        e.apply();
    }

    public String getUserPhone() {
        // Treats both null and the literal text "null" as no phone and returns "", so callers
        // never see the word "null".
        return (_userPhone != null && !_userPhone.equals("null")) ? _userPhone : "";
    }

    public void setUserPhone(String userPhone) {
        this._userPhone = userPhone;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(USER_PHONE,this._userPhone);
        e.apply();
    }

    public String getCompanyPhone(){
        return (_companyPhone != null && !_companyPhone.equals("null")) ? _companyPhone : "";
    }

    public void setCompanyPhone(String value){
        this._companyPhone=value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(COMPANY_PHONE,this._companyPhone);
        e.apply();
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
        SharedPreferences.Editor e=_settings.edit();
        // Stored through EncryptionHelper.des3Encrypt and decrypted in LoginInfoInit. getPassword
        // returns the plain value held in memory.
        e.putString(PASSWORD, EncryptionHelper.des3Encrypt(this._password));
        e.apply();
    }

    public String getAgencyCode() {
        return _agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this._agencyCode = agencyCode;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(AGENCY_CODE,this._agencyCode);
        e.apply();
    }

    public int getAgencyType() {
        return _agencyType;
    }

    public void setAgencyType(int agencyType) {
        this._agencyType = agencyType;
        SharedPreferences.Editor e=_settings.edit();
        e.putInt(AGENCY_TYPE,this._agencyType);
        e.apply();
    }

    public String getHttpCookie() {
        // An empty cookie is fetched again from the database on each call until a non-empty value
        // is found.
        if(this._httpCookie.length()==0) {
            this._httpCookie = DatabaseHelper.getInstance().getSettingValueToUser(HTTP_COOKIE, "");
        }
        return _httpCookie;
    }

    public void setHttpCookie(String httpCookie) {
        this._httpCookie = httpCookie;
        // Written to both the database and preferences, so either store can supply it later.
        setValue(HTTP_COOKIE, this._httpCookie);
    }

    public String getLineID(){
        // Refills itself lazily. While the cached ID is empty, each call tries preferences and
        // then the database again.
        if(this._lineID.length()==0){
            this._lineID =  getValue(LINE_ID, "");
        }
        return _lineID;
    }
    public void setLineID(String value){
        this._lineID =value;
        setValue(LINE_ID,this._lineID);
    }

    public String getClientID(){
        if(this._clientID.length()==0){
            this._clientID =  getValue(CLIENT_ID, "");
        }
        return _clientID;
    }
    public void setClientID(String value){
        this._clientID =value;
        setValue(CLIENT_ID,this._clientID);
    }

    public String getVisitID(){
        if(this._visitID.length()==0){
            this._visitID =  getValue(VISIT_ID, "");
        }
        return _visitID;
    }
    public void setVisitID(String value){
        this._visitID =value;
        setValue(VISIT_ID,this._visitID);
    }

    public Date getLastLoginDate() {
        return _lastLoginDate;
    }
    public void setLastLoginDate(Date value) {
        this._lastLoginDate = value;
        SharedPreferences.Editor e=_settings.edit();
        // Dates are saved as DateTimeHelper strings and parsed back by LoginInfoInit, so the two
        // helpers must agree on the format.
        e.putString(LAST_LOGIN_DATE,DateTimeHelper.getDateTimeString(this._lastLoginDate));
        e.apply();
    }

    public Date getLastLockTime() {
        return _lastLockTime;
    }
    public void setLastLockTime(Date value) {
        this._lastLockTime = value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_LOCK_TIME,DateTimeHelper.getDateTimeString(this._lastLockTime));
        e.apply();
    }

    public Date getLastSyncProductCountDate() {
        return _lastSyncProductCountDate;
    }
    public void setLastSyncProductCountDate(Date value) {
        this._lastSyncProductCountDate = value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_SYNC_PRODUCT_COUNT_DATE,DateTimeHelper.getDateTimeString(this._lastSyncProductCountDate));
        e.apply();
    }

    public Date getLastClearOrderDate() {
        return _lastClearOrderDate;
    }
    public void setLastClearOrderDate(Date value) {
        this._lastClearOrderDate = value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_CLEAR_ORDER_DATE,DateTimeHelper.getDateTimeString(this._lastClearOrderDate));
        e.apply();
    }

    public Date getLastSyncLineDate() {
        return _lastSyncLineDate;
    }
    public void setLastSyncLineDate(Date value) {
        this._lastSyncLineDate = value;
        SharedPreferences.Editor e=_settings.edit();
        e.putString(LAST_SYNC_LINE_DATE,DateTimeHelper.getDateTimeString(this._lastSyncLineDate));
        e.apply();
    }
    ////end 个人信息

    ////begin setting项
    private String getValue(String key, String def) {
        // Reads a setting from preferences, falls back to the database's per-user value when the
        // preference is null or empty, and returns def if either lookup throws.
        try {
            String value = _settings.getString(key, def);
            if (value == null || value.equals("")) {
                value = DatabaseHelper.getInstance().getSettingValueToUser(key, def);
            }
            return value;
        } catch (Exception ex) {
            return def;
        }
    }
    private void setValue(String key, String value) {
        // The database is written first and preferences second, keeping the two stores in step for
        // getValue's fallback.
        DatabaseHelper.getInstance().setSettingValueToUser(key, value);
        SharedPreferences.Editor e = _settings.edit();
        e.putString(key, value);
        e.apply();
    }
    ////end setting项


}
