/*
 * Builds the tab and menu structure of the main screen from the user's feature codes.
 * getMenuModules picks which module tabs appear, and getMenuList fills the item grid for one tab.
 * Both consult hasUserFeaturesCode, which reads the code string cached in MyApplication and
 * fetches it from the server once while that cache is empty. Each menu item is a HashMap holding a
 * drawable id under ItemImage, a label under ItemText, and either an activity class under
 * ItemClass or an OnMenuClickListener under ItemClickListener that opens a dialog or runs an
 * action. getMenuList rebuilds the module list on every call, so its index must be a position in
 * that same list.
 */
package com.zallatia.chuangforagent.TabPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ChartModule.MonthProfitActivity;
import com.zallatia.chuangforagent.ChartModule.ProfitActivity;
import com.zallatia.chuangforagent.ChartModule.VisitAndArrearsPieActivity;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.ActivityManager;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.InventoryModule.ProductQuantityActivity;
import com.zallatia.chuangforagent.InventoryModule.StocktakeActivity;
import com.zallatia.chuangforagent.InventoryModule.TransferActivity;
import com.zallatia.chuangforagent.MainActivity;
import com.zallatia.chuangforagent.PurchaseModule.CheckoutActivity;
import com.zallatia.chuangforagent.PurchaseModule.DeliveryActivity;
import com.zallatia.chuangforagent.PurchaseModule.OrderRecordActivity;
import com.zallatia.chuangforagent.PurchaseModule.PrepayActivity;
import com.zallatia.chuangforagent.PurchaseModule.ReturnActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ReportModule.TodayAccountActivity;
import com.zallatia.chuangforagent.SalaryModule.SalaryDailyWageActivity;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SettingModule.AboutActivity;
import com.zallatia.chuangforagent.SettingModule.AppSetActivity;
import com.zallatia.chuangforagent.SettingModule.PrintActivity;
import com.zallatia.chuangforagent.WholesaleModule.ClientAddActivity;
import com.zallatia.chuangforagent.WholesaleModule.ClientAssetsActivity;
import com.zallatia.chuangforagent.WholesaleModule.ClientPaymentActivity;
import com.zallatia.chuangforagent.WholesaleModule.ClientPaymentProductActivity;
import com.zallatia.chuangforagent.WholesaleModule.ExchangeActivity;
import com.zallatia.chuangforagent.WholesaleModule.PhotoCollectActivity;
import com.zallatia.chuangforagent.WholesaleModule.QRCodePayActivity;
import com.zallatia.chuangforagent.WholesaleModule.RedeemActivity;
import com.zallatia.chuangforagent.WholesaleModule.ReturnForPreActivity;
import com.zallatia.chuangforagent.WholesaleModule.SalesActivity;
import com.zallatia.chuangforagent.WholesaleModule.TackPictureActivity;
import com.zallatia.chuangforagent.WholesaleModule.TodayTotleActivity;
import com.zallatia.chuangforagent.WholesaleModule.TradeFairDeliveryActivity;
import com.zallatia.chuangforagent.WholesaleModule.TransactionActivity;
import com.zallatia.chuangforagent.WholesaleModule.VisitOutActivity;
import com.zallatia.chuangforagent.WholesaleModule.VisitTotleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; the feature codes it checks are stored
 * in and read from MyApplication.
 */
public class MenusManager {
    /**
     * Returns tab names in the fixed order 报表, 销售, 库存, 采购, 设置, where the first four are gated by
     * module codes 86, 80, 81 and 82. For example, a user whose codes match 80 and 82 but not 86
     * or 81 gets [销售, 采购, 设置]. The first call in a session may block on the feature-code request
     * made inside hasUserFeaturesCode.
     */
    public static List<String> getMenuModules() {
        List<String> menuModuleList = new ArrayList<>();
        if (hasUserFeaturesCode("86")) {
            menuModuleList.add("报表");
        }
        if (hasUserFeaturesCode("80")) {
            menuModuleList.add("销售");
        }
        if (hasUserFeaturesCode("81")) {
            menuModuleList.add("库存");
        }
        if (hasUserFeaturesCode("82")) {
            menuModuleList.add("采购");
        }
        // 设置 is appended with no code check, so the list is never empty, 设置 is always its last
        // element, and the sync, clear-cache, about, change-password and logout items it always
        // holds stay reachable for every user.
        menuModuleList.add("设置");
        return menuModuleList;
    }

    /**
     * Answers whether the pipe-separated feature string contains the given code. A null or empty
     * code returns false at once, without reading the cache or making a request.
     */
    private static boolean hasUserFeaturesCode(String code) {
        boolean isFound = false;
        if (code != null && !code.equals("")) {
            // An empty cached string is taken to mean the codes have not been loaded yet, which is
            // what triggers the request below.
            String userFeaturesCode = MyApplication.getInstance().getUserFeaturesCode();
            if (userFeaturesCode.equals("")) {
                try {
                    // The request runs only while the cache is empty, and get() blocks the calling
                    // thread until it finishes. A non-empty reply is parsed and stored back into
                    // MyApplication, so later calls skip the network. If the reply is empty or
                    // anything throws, the cache stays empty, the match below runs against an
                    // empty string and returns false, and the next call repeats the request.
                    HttpTask task = new HttpTask("https://api.example/App/FeaturesCode", "POST");
                    String result = task.execute().get();
                    if (result != null && !"".equals(result)) {
                        // The reply must be a JSON object with a string field named code; if that
                        // field is missing, getString throws a JSONException, which is caught
                        // below and leaves the cache unchanged.
                        userFeaturesCode = new JSONObject(result).getString("code");
                        MyApplication.getInstance().setUserFeaturesCode(userFeaturesCode);
                    }
                } catch (JSONException e) {
                    // Every failure is only printed, and the method goes on with whatever
                    // userFeaturesCode holds at that point, which is still the empty string read
                    // from the cache.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Wrapping the stored string in pipes lets the first and last entries match like
            // middle ones. For example, the stored string 80|8001|81 becomes |80|8001|81|, and
            // code 8001 finds |8001. Only a leading pipe is required, so a code also matches any
            // entry that begins with it: module code 80 is found in |8001| even when 80 itself is
            // not listed.
            if (("|" + userFeaturesCode + "|").indexOf("|" + code) > -1) {
                isFound = true;
            }
        }
        return isFound;
    }

    /**
     * Builds the grid items for the tab at position index of getMenuModules(). An index outside
     * that list's size makes List.get throw IndexOutOfBoundsException. Within each case, items are
     * added in the order they appear here, and that is their order in the returned list. The 库存,
     * 采购 and 报表 cases can return an empty list when none of their codes match.
     */
    public static ArrayList<HashMap<String, Object>> getMenuList(int index) {
        final List<String> menuModuleList = MenusManager.getMenuModules();
        // Because the module list is rebuilt here in the same order as the tabs, positions shift
        // with the user's permissions. Without code 86, for example, index 0 is 销售 rather than 报表,
        // so the caller must pass the position from the same list.
        final String TabName = menuModuleList.get(index);
        ArrayList<HashMap<String, Object>> menuList = new ArrayList<>();
        // A switch on a String compares with equals against the tab names. Every name
        // getMenuModules can return has a case here.
        switch (TabName) {
            // Each sales item is gated by its own 80xx code. The order follows the listing below
            // rather than the numeric order of the codes: 8012 comes right after 8001, and 8017
            // before 8011.
            case "销售":
                if (hasUserFeaturesCode("8001")) {
                    // An anonymous HashMap subclass whose instance initializer fills the map as it
                    // is constructed. This item sets ItemClass, the activity the item stands for.
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gys);
                            put("ItemText", "销售交易");
                            put("ItemClass", TransactionActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8012")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_xs);
                            put("ItemText", "交易签退");
                            put("ItemClass", VisitOutActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8002")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yfzk);
                            put("ItemText", "销售收款");
                            // Fully qualified because the PurchaseModule classes of the same
                            // simple names (CheckoutActivity, PrepayActivity, DeliveryActivity,
                            // OrderRecordActivity, ProductQuantityActivity) are imported. The
                            // sales and stock items that use them must spell out their package the
                            // same way.
                            put("ItemClass", com.zallatia.chuangforagent.WholesaleModule.CheckoutActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8003")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gzd);
                            put("ItemText", "销售预收");
                            put("ItemClass", com.zallatia.chuangforagent.WholesaleModule.PrepayActivity.class);
                        }
                    });
                }
                // The customer-fee item carries no ItemClass; its ItemClickListener lets the user
                // choose between two activities first.
                if (hasUserFeaturesCode("8004")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yszk);
                            put("ItemText", "客户费用");
                            put("ItemText", "客户费用");
                            // The listener's onClick receives the host activity and casts it to
                            // BaseActivity so the scanner methods below can be called. A host of
                            // any other type makes the cast throw ClassCastException.
                            put("ItemClickListener", new OnMenuClickListener() {
                                @Override
                                public void onClick(Activity activity) {
                                    //弹出下拉选择 客户费用
                                    final BaseActivity thisActivity = (BaseActivity) activity;
                                    // A one-element array, so that the anonymous listeners can
                                    // change the flag while the captured local stays effectively
                                    // final. It records whether a choice in the dialog has started
                                    // an activity.
                                    boolean[] IsStartActivity = new boolean[]{false};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("客户费用");
                                    String[] items = new String[]{"货物", "现金"};
                                    // The chosen index follows the items array: 0 (货物, goods)
                                    // opens ClientPaymentProductActivity and 1 (现金, cash) opens
                                    // ClientPaymentActivity.
                                    builder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                                        @Override
                                        public void onNoDoubleClick(DialogInterface dialogInterface, int which) {
                                            Intent intent = null;
                                            switch (which) {
                                                case 0:
                                                    intent = new Intent(thisActivity, ClientPaymentProductActivity.class);
                                                    break;
                                                case 1:
                                                    intent = new Intent(thisActivity, ClientPaymentActivity.class);
                                                    break;
                                            }
                                            // Both target screens receive the same ActivityTitle
                                            // extra, 客户费用.
                                            intent.putExtra("ActivityTitle", "客户费用");
                                            thisActivity.startActivity(intent);
                                            // The flag is set before cancel() runs, because
                                            // Dialog.cancel fires the cancel listener below. That
                                            // listener sees the flag set and leaves the scanner
                                            // closed, so the scanner is not reopened for a screen
                                            // the user has just left.
                                            IsStartActivity[0] = true;
                                            dialogInterface.dismiss();
                                            dialogInterface.cancel();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    // This listener runs both for the explicit cancel after a
                                    // choice and when the user backs out or taps outside the
                                    // dialog. Only in the latter case, with no activity started,
                                    // does it reopen the scanner.
                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (!IsStartActivity[0]) {
                                                thisActivity.scanDeviceOpen();
                                            }
                                        }
                                    });
                                    // Closing the scanner when the dialog appears pairs with the
                                    // conditional reopen on cancel. The scanner ends up open again
                                    // only if the user leaves the dialog without picking an item.
                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            thisActivity.scanDeviceClose();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    });
                }
                if (hasUserFeaturesCode("8005")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wy);
                            put("ItemText", "陈列拍照");
                            put("ItemClass", TackPictureActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8006")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_kjhs);
                            put("ItemText", "新增客户");
                            put("ItemClass", ClientAddActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8007")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_xs);
                            put("ItemText", "销售订货");
                            put("ItemClass", SalesActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8008")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gk);
                            put("ItemText", "订货配送");
                            put("ItemClass", com.zallatia.chuangforagent.WholesaleModule.DeliveryActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8017")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_fh);
                            put("ItemText", "退货装车");
                            put("ItemClass", ReturnForPreActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8011")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_cg);
                            put("ItemText", "销售换货");
                            put("ItemClass", ExchangeActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8020")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_cg);
                            put("ItemText", "奖品兑换");
                            put("ItemClass", RedeemActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8021")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gys);
                            put("ItemText", "订购会配送");
                            put("ItemClass", TradeFairDeliveryActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8013")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wd);
                            put("ItemText", "签到合计");
                            put("ItemClass", VisitTotleActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8001")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_zchj);
                            put("ItemText", "门店资产");
                            put("ItemClass", ClientAssetsActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8014")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wdj);
                            put("ItemText", "单据记录");
                            put("ItemClass", com.zallatia.chuangforagent.WholesaleModule.OrderRecordActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8015")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_kc);
                            put("ItemText", "当前库存");
                            put("ItemClass", com.zallatia.chuangforagent.WholesaleModule.ProductQuantityActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8016")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gzd);
                            put("ItemText", "今日合计");
                            put("ItemClass", TodayTotleActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8018")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yfzk);
                            put("ItemText", "今日工资");
                            put("ItemClass", SalaryDailyWageActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8019")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wy);
                            put("ItemText", "信息采集");
                            put("ItemClass", PhotoCollectActivity.class);
                        }
                    });
                }
                //收款码
                menuList.add(new HashMap<String, Object>() {
                    {
                        // Added without a code check, so the 销售 tab always has at least this item,
                        // and it is always the tab's last item.
                        put("ItemImage", R.drawable.tb_pay);
                        put("ItemText", "收款码");
                        put("ItemClass", QRCodePayActivity.class);
                    }
                });
                break;
            // Stock items are gated by 81xx codes and listed in the order 8101, 8102, 8104, 8103.
            case "库存":
                if (hasUserFeaturesCode("8101")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_ck);
                            put("ItemText", "货物转仓");
                            put("ItemClass", TransferActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8102")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_zb);
                            put("ItemText", "货物盘点");
                            // Follows the same dialog pattern as 客户费用: the scanner is closed on
                            // show and reopened on cancel only when nothing was started. The
                            // difference is that both choices open the same activity.
                            put("ItemClickListener", new OnMenuClickListener() {
                                @Override
                                public void onClick(Activity activity) {
                                    final BaseActivity thisActivity = (BaseActivity) activity;
                                    final boolean[] IsStartActivity = new boolean[]{false};
                                    AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) activity, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("货物盘点");
                                    String[] items = new String[]{"新建盘点任务", "加入协同盘点"};
                                    builder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                                        @Override
                                        public void onNoDoubleClick(DialogInterface dialogInterface, int which) {
                                            // The intent and its ActivityTitle extra are created
                                            // before the switch, so every choice opens
                                            // StocktakeActivity. The index only sets IsMain:
                                            // choice 0 (新建盘点任务, start a new stocktake task) gives
                                            // true, and choice 1 (加入协同盘点, join a shared stocktake)
                                            // gives false.
                                            Intent intent = new Intent(thisActivity, StocktakeActivity.class);
                                            intent.putExtra("ActivityTitle", "货物盘点");
                                            switch (which) {
                                                case 0:
                                                    intent.putExtra("IsMain", true);
                                                    break;
                                                case 1:
                                                    intent.putExtra("IsMain", false);
                                                    break;
                                            }
                                            thisActivity.startActivity(intent);
                                            // As in the customer-fee dialog, the flag must be set
                                            // before cancel() so that the cancel listener does not
                                            // reopen the scanner.
                                            IsStartActivity[0] = true;
                                            dialogInterface.dismiss();
                                            dialogInterface.cancel();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (!IsStartActivity[0]) {
                                                thisActivity.scanDeviceOpen();
                                            }
                                        }
                                    });
                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            thisActivity.scanDeviceClose();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    });
                }
                if (hasUserFeaturesCode("8104")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_kc);
                            put("ItemText", "实时库存");
                            put("ItemClass", ProductQuantityActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8103")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wdj);
                            put("ItemText", "单据记录");
                            put("ItemClass", com.zallatia.chuangforagent.InventoryModule.OrderRecordActivity.class);
                        }
                    });
                }
                break;
            // Purchase items use the PurchaseModule activities imported by simple name and are
            // gated by codes 8201 to 8205 in numeric order.
            case "采购":
                if (hasUserFeaturesCode("8201")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_jh);
                            put("ItemText", "采购到货");
                            put("ItemClass", DeliveryActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8202")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_fh);
                            put("ItemText", "采购退货");
                            put("ItemClass", ReturnActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8203")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yszk);
                            put("ItemText", "采购付款");
                            put("ItemClass", CheckoutActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8204")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_gzd);
                            put("ItemText", "采购预付");
                            put("ItemClass", PrepayActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("8205")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_wdj);
                            put("ItemText", "单据记录");
                            put("ItemClass", OrderRecordActivity.class);
                        }
                    });
                }
                break;
            // Only 软件设置 (9001) and 连接打印 (9002) are gated here. Sync, clear cache, about, change
            // password and logout are added for every user.
            case "设置":
                if (hasUserFeaturesCode("9001")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_sz);
                            put("ItemText", "软件设置");
                            put("ItemClass", AppSetActivity.class);
                        }
                    });
                }
                if (hasUserFeaturesCode("9002")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_fyzx);
                            put("ItemText", "连接打印");
                            put("ItemClass", PrintActivity.class);
                        }
                    });
                }
                menuList.add(new HashMap<String, Object>() {
                    {
                        put("ItemImage", R.drawable.tb_tbsj);
                        put("ItemText", "同步数据");
                        //同步数据
                        put("ItemClickListener", new OnMenuClickListener() {
                            @Override
                            public void onClick(Activity activity) {
                                // Sync delegates entirely to MainActivity.DataInit, passing it the
                                // host activity cast to BaseActivity.
                                MainActivity.DataInit((BaseActivity) activity);
                            }
                        });
                    }
                });
                //清除缓存
                menuList.add(new HashMap<String, Object>() {
                    {
                        put("ItemImage", R.drawable.tb_jj);
                        put("ItemText", "清除缓存");
                        put("ItemClickListener", new OnMenuClickListener() {
                            @Override
                            public void onClick(Activity activity) {
                                final BaseActivity thisActivity = (BaseActivity) activity;
                                // If either static check on the activity returns true, the click
                                // ends here, before the database query and before any dialog is
                                // built.
                                if (BaseActivity.isLock(thisActivity)) {
                                    return;
                                }
                                if (BaseActivity.isTimeError(thisActivity)) {
                                    return;
                                }
                                // Counts pending records across eleven tables: rows with IsUp = 0
                                // and IsDel = 0. UNION, unlike UNION ALL, drops duplicate IDs, so
                                // the same ID value found in two tables is counted once. The count
                                // is still zero only when none of the tables has such a row, which
                                // is all the check below needs.
                                List<?> data =
                                        DatabaseHelper.getInstance().getListToUser("select count(ID) from ( \n" +
                                                "select WSeOID as ID from Sell where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select WSaOID as ID from Sales where IsUp = 0 and IsDel = 0  \n" +
                                                " UNION \n" +
                                                " select WExOID as ID from Exchange where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select WReOID as ID from Return where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select WPSOID as ID from DeliveryForPre where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select WPROID as ID from ReturnForPre where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select RCCOID as ID from Checkout where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select RPaOID as ID from Payment where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select RCPOID as ID from Prepay where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select WReOID as ID from Redeem where IsUp = 0 and IsDel = 0 \n" +
                                                " UNION \n" +
                                                " select trFDID as ID from TradeFairDelivery where IsUp = 0 and IsDel = 0 \n" +
                                                ") as T");
                                // Reads the first row's value under the column label count(ID).
                                // The cast assumes getListToUser returns each row as a HashMap
                                // with String values. A COUNT query always yields exactly one row,
                                // so get(0) has a row to read even when nothing is pending.
                                int count = Integer.parseInt((String) ((HashMap<?, ?>) data.get(0)).get("count(ID)"));
                                // Any pending record blocks clearing and shows a message through
                                // showMakeText. Unsent documents are therefore never reached by
                                // clearDataBase below.
                                if (count > 0) {
                                    thisActivity.showMakeText("当前有未上传的单据,无法清除缓存数据");
                                    return;
                                }
                                // The message view is built in code rather than from a layout:
                                // gray text (0xFF808080), padding of 10 on every side, centered,
                                // size 16. The logout dialog builds an identical view.
                                TextView tvMessage = new TextView(thisActivity);
                                tvMessage.setTextColor(0xFF808080);
                                tvMessage.setText("\n是否清除当前机器全部缓存并重新登录获取数据?\n");
                                tvMessage.setPadding(10, 10, 10, 10);
                                tvMessage.setGravity(Gravity.CENTER);
                                tvMessage.setTextSize(16);
                                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                                // Passing null leaves the builder without a cancel listener, so
                                // backing out of this dialog runs nothing extra.
                                builder.setOnCancelListener(null);
                                builder.setTitle("系统信息");
                                builder.setView(tvMessage);
                                builder.setPositiveButton("清除", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                        // The order on confirmation is: unbind the client ID, wipe
                                        // the local database, open the login screen, and finally
                                        // dismiss the dialog.
                                        MainActivity.unBindClientID();
                                        DatabaseHelper.getInstance().clearDataBase();
                                        ActivityManager.getInstance().jumpLogin();
                                        dialogInterface.dismiss();
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                // The dialog is handed to ScanDeviceHelper together with the
                                // activity before it is shown, in place of the show and cancel
                                // listeners that the 客户费用 and 货物盘点 dialogs attach by hand.
                                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                                alertDialog.show();
                            }
                        });
                    }
                });
                menuList.add(new HashMap<String, Object>() {
                    {
                        put("ItemImage", R.drawable.tb_wd);
                        put("ItemText", "关于");
                        put("ItemClass", AboutActivity.class);
                    }
                });
                //修改密码
                menuList.add(new HashMap<String, Object>() {
                    {
                        put("ItemImage", R.drawable.tb_rp);
                        put("ItemText", "修改密码");
                        put("ItemClickListener", new OnMenuClickListener() {
                            @Override
                            public void onClick(Activity activity) {
                                final BaseActivity thisActivity = (BaseActivity) activity;
                                // Inflates dialog_setting_change_password, which supplies the
                                // three fields: the old password, the new password and the
                                // repeated new password.
                                View dialogView = View.inflate(thisActivity, R.layout.dialog_setting_change_password, null);
                                final EditText etOldPassword = (EditText) dialogView.findViewById(R.id.etOldPassword);
                                final EditText etNewPassword = (EditText) dialogView.findViewById(R.id.etNewPassword);
                                final EditText etNewPassword2 = (EditText) dialogView.findViewById(R.id.etNewPassword2);
                                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setOnCancelListener(null);
                                builder.setTitle("修改密码");
                                builder.setView(dialogView);
                                builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(final DialogInterface dialog, int i) {
                                        // Called before any validation. Each failed check below
                                        // returns without calling dismissDialog, and on this path
                                        // only onSuccess calls it, so a rejected entry leaves the
                                        // fields in place for the user to correct.
                                        AlertDialogHelper.preventDismissDialog(dialog);
                                        // All three values are trimmed, so a field holding only
                                        // spaces counts as empty, and leading or trailing spaces
                                        // never become part of the password sent.
                                        String oldPassword = etOldPassword.getText().toString().trim();
                                        String newPassword = etNewPassword.getText().toString().trim();
                                        String newPassword2 = etNewPassword2.getText().toString().trim();
                                        if (oldPassword.equals("")) {
                                            thisActivity.showMakeText("原密码不能为空");
                                            return;
                                        }
                                        if (newPassword.equals("")) {
                                            thisActivity.showMakeText("新密码不能为空");
                                            return;
                                        }
                                        // The length is checked after trimming: abc12 has 5
                                        // characters and is rejected, while abc123 passes.
                                        // Surrounding spaces do not count toward the six.
                                        if (newPassword.length() < 6) {
                                            thisActivity.showMakeText("新密码长度不能小于6位");
                                            return;
                                        }
                                        // The repeated password is compared with equals, after
                                        // both values have been trimmed, so it must match exactly
                                        // apart from surrounding spaces.
                                        if (!newPassword2.equals(newPassword)) {
                                            thisActivity.showMakeText("新密码与重复密码不一致");
                                            return;
                                        }
                                        // This constructor also takes the activity and the waiting
                                        // message 正在修改密码,请稍候. The outcome of the request arrives
                                        // only through the listener registered next.
                                        HttpTask httpTask = new HttpTask(
                                                "https://api.example/Home/UpdatePwd"
                                                , "POST"
                                                , thisActivity
                                                , "正在修改密码,请稍候"
                                        );
                                        // The listener is attached before execute() below is
                                        // called.
                                        httpTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                thisActivity.showMakeText("修改密码成功");
                                                AlertDialogHelper.dismissDialog(dialog);
                                            }

                                            @Override
                                            public void onError(String errorString) {
                                                thisActivity.showMakeText(errorString);
                                            }
                                        });
                                        try {
                                            // The request body carries the trimmed values under
                                            // oldPwd and newPwd. Any exception while building the
                                            // body or starting the task is only printed, with no
                                            // message to the user, and the dialog stays open.
                                            JSONObject post = new JSONObject();
                                            post.put("oldPwd", oldPassword);
                                            post.put("newPwd", newPassword);
                                            httpTask.execute(post);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                        // Cancel closes the dialog through
                                        // AlertDialogHelper.dismissDialog, the same call that
                                        // onSuccess uses after preventDismissDialog.
                                        AlertDialogHelper.dismissDialog(dialogInterface);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                                alertDialog.show();
                            }
                        });
                    }
                });
                menuList.add(new HashMap<String, Object>() {
                    {
                        put("ItemImage", R.drawable.tb_zx);
                        put("ItemText", "注销登录");
                        //注销登录
                        put("ItemClickListener", new OnMenuClickListener() {
                            @Override
                            public void onClick(Activity activity) {
                                final BaseActivity thisActivity = (BaseActivity) activity;
                                TextView tvMessage = new TextView(thisActivity);
                                tvMessage.setTextColor(0xFF808080);
                                tvMessage.setText("\n是否注销当前登录?\n");
                                tvMessage.setPadding(10, 10, 10, 10);
                                tvMessage.setGravity(Gravity.CENTER);
                                tvMessage.setTextSize(16);
                                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setOnCancelListener(null);
                                builder.setTitle("系统信息");
                                builder.setView(tvMessage);
                                // Logout unbinds the client ID and jumps to the login screen like
                                // 清除缓存, but it keeps the local database and runs no pending-record
                                // check first.
                                builder.setPositiveButton("注销", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                        MainActivity.unBindClientID();
                                        ActivityManager.getInstance().jumpLogin();
                                        dialogInterface.dismiss();
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                                alertDialog.show();
                            }
                        });
                    }
                });
                break;
            // The single code 8601 gates all four report items, so the tab shows either all four
            // of them or none.
            case "报表":
                if (hasUserFeaturesCode("8601")) {
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yswawj);
                            put("ItemText", "日盈利分析");
                            put("ItemClass", ProfitActivity.class);
                        }
                    });
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_yylfx);
                            put("ItemText", "月盈利分析");
                            put("ItemClass", MonthProfitActivity.class);
                        }
                    });
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_bfyqk);
                            put("ItemText", "拜访与欠款");
                            put("ItemClass", VisitAndArrearsPieActivity.class);
                        }
                    });
                    menuList.add(new HashMap<String, Object>() {
                        {
                            put("ItemImage", R.drawable.tb_jrjz);
                            put("ItemText", "今日交易合计");
                            put("ItemClass", TodayAccountActivity.class);
                        }
                    });
                }
                break;
        }
        return menuList;
    }
}
