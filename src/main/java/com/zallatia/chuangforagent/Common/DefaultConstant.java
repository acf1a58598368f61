/*
 * Holds app-wide constants: request codes, fixed identifiers and URLs, display string arrays and
 * color strings. It also computes one value, a start-of-day cutoff string a configured number of
 * days before today. That value comes from the "SaveDays" setting read through DatabaseHelper and
 * is shifted and formatted with DateTimeHelper.
 */
package com.zallatia.chuangforagent.Common;

/**
 * 默认常量
 */
public final class DefaultConstant
{
    /**
     * The request codes here take distinct values 1 to 8, apart from PERMISSION_REQUEST at 0, so
     * code comparing against them can tell them apart; a new code needs a value none of these
     * uses.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;  //二维码扫描
    public static final int CAMERA_GREQUEST_CODE = 2;   //照相
    public static final int PRODUCT_SEARCH_GREQUEST_CODE = 3;   //商品附加项搜索
    public static final int CLIENT_SEARCH_GREQUEST_CODE = 4;    //客户搜索
    public static final int DETAILS_GREQUEST_CODE = 5;    //具体订单或商品
    public static final int TRANSFER_GREQUEST_CODE = 6; //转仓
    public static final int GET_UNKNOWN_APP_SOURCES = 7; //安装应用
    public static final int TRADEFAIR_DELIVERY = 8; //交易会配送


    public static final int PERMISSION_REQUEST = 0; //权限

    public static final String GUID_EMPTY = "00000000-0000-0000-0000-000000000000";
    /**
     * 展示主题
     */
    public static final int AlertDialogTheme = 3;

    public static final String GET_APP_VERSION_URL = "App/Version?t=1";
    public static final String GET_STABLE_APP_VERSION_URL = "App/StableVersion?t=1";
    public static final String LOGIN_URL = "https://web.vendor.example/";
    public static final String IMAGE_URL = "https://images.vendor.example/";
    public static final String COOKIE_NAME = ".Chuang";
    public static final String[] PRODUCT_STATUS_ARRARY = new String[]{"正品","临期","过期","破损"};
    public static final String[] PAY_TYPE_ARRARY = new String[]{"现金","预付款","刷卡","微信","支付宝","其他"};
    public static final String[] ORDER_TYPE = new String[]{"销售出货","销售退货","换货","快速转仓","采购到货","采购退货","客户费用","订购会配送"};
    public static final String LQK = "8494c02f-a72b-4a88-8c8e-d7bd934f176b";
    public static final String ZCK = "60ebe6ca-a0fb-4829-b17a-2a9e8b5d81a0";
    public static final String GLY = "e0184701-a11e-407a-a3fc-8dd5c6eef9a2";

    public static final long DEFAULT_TIME_STAMP = 1435507200000l;
    public static final String DEFAULT_TIME_STRING = "2015-06-29 00:00:00";

    public static final String COLOR_YELLOW = "#FFFF00";
    public static final String COLOR_YELLOW_CDAD00 = "#CDAD00";
    public static final String COLOR_LIME = "#00FF00";
    public static final String COLOR_GREEN = "#008000";
    public static final String COLOR_GREEN_458B00 = "#458B00";
    public static final String COLOR_GRAY = "#808080";
    public static final String COLOR_ORANGE = "#FF4500";
    public static final String COLOR_RED = "red";
    public static final String COLOR_BLUE = "blue";

    //主色设置
    public static final String COLOR_MAIN = "#1199ED";

    public static String getOrderLastDate()
    {
        // Passes "14" as the default for the SaveDays setting, and a non-numeric stored value
        // makes Integer.parseInt throw NumberFormatException.
        String orderLastDate = DatabaseHelper.getInstance().getSettingValueToDefault("SaveDays", "14");
        return getOrderLastDate(Integer.parseInt(orderLastDate));
    }

    public static String getOrderLastDate(int keepDays)
    {
        // Moves now back keepDays whole days, keeps only the yyyy-MM-dd part and appends midnight,
        // so 14 gives the start of the day two weeks ago in yyyy-MM-dd HH:mm:ss form and 0 gives
        // the start of today.
        return DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(DateTimeHelper.getDateTime(), keepDays)) + " 00:00:00";
    }
}
