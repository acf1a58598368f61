/*
 * Main screen. It builds a tab strip and pager from the menu list and handles the two header
 * icons. Scanned codes arrive from the camera scanner result or the device scanner callback and
 * are routed to product or client lookups in the local database, or opened as links on the shop
 * host. On creation it posts the GeTui client id. It then either runs the first data sync while
 * the DB_Init setting is still 0, or, when online and the last login is at least four hours old,
 * sends a silent login. The running instance is published in the static MAIN_ACTIVITY.
 */
package com.zallatia.chuangforagent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AsyncHandler;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.LoadDataManager;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Common.SystemBarManager;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanForms.ClientActivity;
import com.zallatia.chuangforagent.ScanForms.ProductActivity;
import com.zallatia.chuangforagent.SettingModule.AboutActivity;
import com.zallatia.chuangforagent.TabPage.CategoryTabStrip;
import com.zallatia.chuangforagent.TabPage.MenusFragment;
import com.zallatia.chuangforagent.TabPage.MenusManager;
import com.zallatia.chuangforagent.TabPage.MyViewPager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnScanBarcodeListener {
    private Toast toast;
    /**
     * Set in onCreate() and onResume(). onDestroy() clears it only when it still refers to this
     * instance, so destroying an older instance never clears a newer one.
     */
    public static BaseActivity MAIN_ACTIVITY;
    /**
     * The right icon opens the camera scanner, whose result is handled in onActivityResult(); the
     * left icon shows the current user name.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.head_right:
                    Intent intent1 = new Intent(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent1, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;

                case R.id.head_left:
                    showMakeText("当前用户:" + getApp().getUserName());
                    break;
            }
        }
    };

    /**
     * Starts an activity for a fixed vendor-specific action. It returns false instead of throwing
     * when the start fails, for example when no app handles that action.
     */
    public static boolean toConfigApp(Context context, String packageName, String packageLabel) {
        try {
            Intent intent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
            intent.putExtra("package_name", packageName);
            intent.putExtra("package_label", packageLabel);

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MAIN_ACTIVITY = this;

        bindClientID();

        menuInit();
        controlInit();

        // 判断过了四个小时就获取新的登录信息
        if (DatabaseHelper.getInstance().getSettingValueToUser("DB_Init", "0").equals("0")) {
            // DB_Init stays 0 until DataInit() writes 1, so this branch runs until a sync has been
            // attempted while online.
            DataInit(this);
        } else {
            if (MyApplication.isNetworkAvalible()) {
                try {
                    // Example: if the helper returns 5, a silent login is sent; at 3 nothing
                    // happens.
                    long hours = DateTimeHelper.getBetweenHourToNow(MyApplication.getInstance().getLastLoginDate());
                    if (hours >= 4) {
                        HttpTask httpTask = new HttpTask("https://web.shop-cloud.example/Verification/Login", "POST");
                        httpTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                            public void onSuccess(org.json.JSONObject data) {
                                // A successful response goes to LoginActivity.LoginDo(). Errors
                                // are ignored, leaving the stored session as it is.
                                LoginActivity.LoginDo(data);
                            }

                            public void onError(String error) {

                            }
                        });
                        JSONObject json = new JSONObject();
                        // The account is sent as the user code and the agency code joined by '@'.
                        json.put("code", MyApplication.getInstance().getUserCode() + "@" + MyApplication.getInstance().getAgencyCode());
                        json.put("psd", MyApplication.getInstance().getPassword());
                        json.put("vc", MyApplication.getInstance().getPhoneSn());
                        json.put("from", 1);
                        json.put("version", MyApplication.getInstance().getAppVersion());
                        json.put("isAuto", 1);
                        httpTask.execute(json);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then runs the sync through AsyncHandler. After loadData() returns,
     * it writes DB_Init = 1 and dismisses the dialog, whichever callback was invoked. When offline
     * it only shows a message and leaves DB_Init at 0, so the next onCreate() tries again.
     */
    public static void DataInit(final BaseActivity thisActivity) {
        if (MyApplication.isNetworkAvalible()) {
            // 加载数据
            thisActivity.showProgressDialog("数据同步中,请稍等...");
            AsyncHandler.asyncDo(() -> {
                LoadDataManager.getInstance().loadData(true, new LoadDataManager.OnLoadListener() {
                    @Override
                    public void onSuccess(String result) {
                        // Posted through runOnUiThread() so the toast is shown on the UI thread
                        // whichever thread makes the callback.
                        thisActivity.runOnUiThread(() -> thisActivity.showMakeText(result + "同步完成"));
                    }

                    @Override
                    public void onError() {

                    }
                });
                DatabaseHelper.getInstance().setSettingValueToUser("DB_Init", "1");
                thisActivity.dismissProgressDialog();
            });
        } else {
            thisActivity.showMakeText("网络连接失败");
        }
    }

    /**
     * When true, the next onResume() rebuilds the tabs; menuInit() resets it to false.
     */
    public static boolean menuChange = false;

    @Override
    protected void onResume() {
        MAIN_ACTIVITY = this;
        super.onResume();
        updateApp();
        if (menuChange) {
            menuInit();
        }
    }

    /**
     * A positive compareVersion(server, local) result means the server version is newer and starts
     * the update flow. Any exception is only logged, and no update is offered.
     */
    protected void updateApp() {
        String curLocalApp = getApp().getAppVersion();
        String maxServerApp = getApp().getMaxAppVersion();
        try {
            int compareResult = AboutActivity.compareVersion(maxServerApp, curLocalApp);
            if (compareResult > 0) {
                AboutActivity.updateApp(thisActivity, maxServerApp, curLocalApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (MAIN_ACTIVITY == this) {
            MAIN_ACTIVITY = null;
        }
        super.onDestroy();
    }

    private void bindClientID() {
        try {
            // Registration is skipped for one fixed agency code, compared case-insensitively.
            if (!MyApplication.getInstance().getAgencyCode().toLowerCase().equals("zhanshi")) {
                JSONObject json = new JSONObject();
                json.put("clientID", getApp().getGeTuiID());
                PostTask postTask = new PostTask("GeTui/BindClientID");
                postTask.execute(json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void unBindClientID() {
        try {
            if (!MyApplication.getInstance().getAgencyCode().toLowerCase().equals("zhanshi")) {
                JSONObject json = new JSONObject();
                json.put("clientID", MyApplication.getInstance().getGeTuiID());
                PostTask postTask = new PostTask("GeTui/UnBindClientID");
                // get() blocks the caller until the request finishes, so the unbind has completed
                // when this method returns.
                postTask.execute(json).get();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region 标题事件

    protected void controlInit() {
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        ImageView head_right = (ImageView) findViewById(R.id.head_right);
        head_left.setOnClickListener(myOnClickListener);
        head_right.setOnClickListener(myOnClickListener);
    }

    /**
     * A new adapter is built on each call so the pager picks up the current menu list from
     * MenusManager.
     */
    protected void menuInit() {
        menuChange = false;

        CategoryTabStrip categoryTabStrip = (CategoryTabStrip) MainActivity.this.findViewById(
                R.id.category_strip);
        MyViewPager viewPager = findViewById(R.id.view_pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        categoryTabStrip.setViewPager(viewPager);
        adapter.notifyDataSetChanged();
    }

    //endregion

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        SystemBarManager.setBarBackground(this);
    }

    //region 扫描二维码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful result of the scanner request is handled, and data is read only in
            // that case, so a cancelled scan is ignored.
            if (requestCode == DefaultConstant.SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                scanCode(b.getString("result"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region 扫描信息处理

    private void scanCode(String code) {
        // 转义单引号，避免扫描内容破坏SQL语句
        String sqlCode = code.replace("'", "''");
        //查询包装
        List<HashMap<String, String>> pacs = DatabaseHelper.getInstance()
                .getListToAgency("select MPacID from Package where Barcode = '" + sqlCode + "' or " +
                        "CustomBarcode like '%" + sqlCode + "%';");
        // Packages are tried first, matching an exact Barcode or a CustomBarcode that contains the
        // code. For example, code 123 matches a CustomBarcode of A1234. All matching MPacIDs are
        // passed together as one array.
        if (pacs.size() > 0) {
            String[] mPacIDs = new String[pacs.size()];
            for (int i = 0; i < pacs.size(); i++) {
                mPacIDs[i] = pacs.get(i).get("MPacID");
            }
            Intent intent = new Intent(thisActivity, ProductActivity.class);
            intent.putExtra("value", mPacIDs);
            startActivity(intent);
            return;
        }
        //查询Client
        List<HashMap<String, String>> clients = DatabaseHelper.getInstance()
                .getListToUser("select DCliID from Client where Barcode = '" + sqlCode + "';");
        // Clients are tried only when no package matched, and only by exact barcode in the user
        // database.
        if (clients.size() > 0) {
            String[] dCliIDs = new String[clients.size()];
            for (int i = 0; i < clients.size(); i++) {
                dCliIDs[i] = clients.get(i).get("DCliID");
            }
            Intent intent = new Intent(thisActivity, ClientActivity.class);
            intent.putExtra("value", dCliIDs);
            startActivity(intent);
            return;
        }
        // The last option opens the code as a link, and only for http or https with a host ending
        // in the shop domain. Any other text reaches the not-found message.
        Uri content_url = Uri.parse(code);
        String urlScheme = content_url.getScheme();
        String urlHost = content_url.getHost();
        if (urlScheme != null && urlHost != null &&
                (urlScheme.equalsIgnoreCase("http") ||
                        urlScheme.equalsIgnoreCase("https")) &&
                urlHost.toLowerCase().endsWith(".shop-cloud.example")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(content_url);
            startActivity(intent);
            return;
        }
        showMakeText("没有查询到与扫描数据" + "(" + code + ")" + "相关信息。");
    }

    //endregion

    //region 点击返回主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the app to the home screen instead of finishing this activity, so the main
        // screen stays in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    @Override
    public void onScanBarcodeSuccess(String barcode) {
        scanCode(barcode);
    }

    //region Fragment
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles, page count and pages all come from the same MenusManager list, so tab i shows
         * entry i and the page MenusFragment.newInstance(i).
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) MenusManager.getMenuModules().get(position);
        }

        @Override
        public int getCount() {
            return MenusManager.getMenuModules().size();
        }

        @Override
        public Fragment getItem(int position) {
            return MenusFragment.newInstance(position);
        }
    }
    //endregion
}
