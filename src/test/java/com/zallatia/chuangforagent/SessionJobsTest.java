/*
 * Walks the main screen's session jobs end to end against the stub server and a fake paired
 * printer: scanning, syncing, clearing the cache, changing the password, logging out, updating,
 * settings and printing. Results are read from three places: Robolectric shadows (toasts, dialogs,
 * started intents), the local agency, user and default tables through DatabaseHelper, and the stub
 * server's fields through AppHost.serverField. Sync, upload and print results show up later than
 * the click that starts them, so most checks poll with a timeout. Work the app posts to the main
 * looper is flushed with idle().
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.pick;
import static com.zallatia.chuangforagent.AppHost.serverField;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ActivityManager;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.ScanForms.ClientActivity;
import com.zallatia.chuangforagent.ScanForms.ProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import vendorstub.VendorServer;

/**
 * J03-J11 and J55 from the main screen: barcode lookup, 同步数据, 清除缓存, 修改密码, 注销登录, 关于,
 * 软件设置 with the client barcode/QR flags, 连接打印 and the receipts reaching the paired printer.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Before
    public void setUp() {
        // Empties what the fake printer kept from earlier tests, so received() and receivedBytes()
        // hold only this test's output.
        PrinterHost.clear();
    }

    /** A tap on a view without the app's guard (radio buttons, check boxes). */
    private static void tap(View v) {
        // These views are clicked directly, then the main looper is idled so the handlers the
        // click posts run before the asserts.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toast(String text, long ms) {
        // Polls until the toast has been shown or ms run out; false on timeout, which j04 uses to
        // assert a toast never appears.
        return AppHost.waitUntil(() -> ShadowToast.showedToast(text), ms);
    }

    /**
     * Flattens a view tree depth-first: each TextView gives its text plus a newline, and groups
     * recurse into their children. Any other view gives "".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The camera (the head's scan button) reads a code; returns the screen the main screen opens, or null. */
    private static Activity scan(MainActivity main, String code) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        // With both intent queues drained above, the only starts read next come from this click.
        click(main.findViewById(R.id.head_right));
        // The scan button starts the camera for a result.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drops a plain start queued by the same click, so the read after the result sees only
        // what the result opened.
        shadowOf(main).getNextStartedActivity();
        // Hands the code back under "result" with RESULT_OK, as a finished camera would.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", code));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when the code opened nothing, as in j03's unknown code.
        return next == null ? null : AppHost.start(next);
    }

    /** The login screen the session returned to (the first screen of the app's stack). */
    private static LoginActivity loginScreen() {
        // Whatever screen is on top is cast, so this fails if anything other than the login screen
        // is there.
        return (LoginActivity) ActivityManager.getInstance().getTop();
    }

    private static Map<String, Object> serverRow(String set, String field, Object value) throws Exception {
        // j04 edits the returned row in place and expects the next sync to serve the edit, so this
        // reads the server's live sets.
        Map<String, List<Map<String, Object>>> sets = serverField("sets");
        // Matches by value.equals, so value must be non-null and of the stored field's type; the
        // first match wins.
        for (Map<String, Object> row : sets.get(set)) if (value.equals(row.get(field))) return row;
        throw new AssertionError("no " + set + " row " + field + "=" + value);
    }

    private static String serverNow() throws Exception {
        // Store.now is reached by reflection and invoked statically (null receiver); its string
        // becomes an EditDate so a sync sees the row as changed.
        Method now = Class.forName("vendorstub.Store").getDeclaredMethod("now");
        now.setAccessible(true);
        return (String) now.invoke(null);
    }

    @Test
    public void j03BarcodeOpensTheProductOrClientCardOrSaysNothingFound() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // A product barcode opens the product card with its price and its stock per warehouse.
        Activity product = scan(main, "6901234500028");
        assertTrue(product instanceof ProductActivity);
        String card = text(product.findViewById(R.id.listview));
        assertTrue(card, card.contains("名称: 清泉矿泉水550ml") && card.contains("单位: 箱") && card.contains("单价: 40元")
                && card.contains("总仓库存: 100箱(正品)") && card.contains("一号车库存: 20箱(正品)"));
        Activity client = scan(main, "KH00002");
        assertTrue(client instanceof ClientActivity);
        card = text(client.findViewById(R.id.listview));
        assertTrue(card, card.contains("名称: 东方超市") && card.contains("联系人: 刘强"));
        // An unknown code opens no screen and only shows the not-found toast.
        assertNull(scan(main, "000111"));
        assertTrue(ShadowToast.showedToast("没有查询到与扫描数据(000111)相关信息。"));
    }

    @Test
    public void j04SyncFillsTheTablesAndASecondRunFetchesOnlyWhatChanged() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // The sign-in sync must have filled every agency table listed here.
        for (String table : new String[]{"Unit", "Brand", "ProductType", "Product", "Package", "Warehouse", "Supplier",
                "ClientType", "PaymentType", "User", "BuyGift", "ProductPromotion", "InformationType", "PrizeProof", "Setting"})
            assertTrue(table, DatabaseHelper.getInstance().getCountToAgency(table, "1 = 1") > 0);
        for (String table : new String[]{"Line", "LineClient", "Client", "ProductQuantity", "Visit", "Sell", "Sales",
                "Exchange", "Return", "Checkout", "Prepay", "Payment", "Transfer", "PurDelivery", "PurReturn", "Redeem"})
            assertTrue(table, AppHost.userRows(table, "1 = 1") > 0);
        // Changed on the server after the first sync: 东方超市. Changed only here: 西湖小卖部.
        Map<String, Object> row = serverRow("AClient", "Code", "KH00002");
        // Setting EditDate to the server's now is what marks the row as changed since the first
        // sync.
        row.put("Phone", "13900000099");
        row.put("EditDate", serverNow());
        // A change made only on the phone: since the server's row is unchanged, the next sync must
        // leave it alone.
        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set Phone = 'LOCAL' where Code = 'KH00003'"});

        // Toasts are reset only after the first sync's last message is flushed, so the wait below
        // cannot match that sync's completion toast.
        shadowOf(Looper.getMainLooper()).idle(); // the first sync's last message
        ShadowToast.reset();
        // The sync entry opens no screen; it runs in place and reports by toast.
        assertNull(AppHost.openMenu(main, "同步数据"));
        assertTrue(toast("所有数据同步完成", 60000));
        assertEquals(1, AppHost.userRows("Client", "Code = 'KH00002' and Phone = '13900000099'"));
        assertEquals(1, AppHost.userRows("Client", "Code = 'KH00003' and Phone = 'LOCAL'"));

        // A unit row the phone cannot read (no Mnemonic) fails only its own table: the tables after it still sync.
        Map<String, Object> unit = new LinkedHashMap<>(serverRow("AUnit", "Name", "瓶"));
        unit.remove("Mnemonic");
        unit.put("MUniID", UUID.randomUUID().toString());
        unit.put("EditDate", serverNow());
        Map<String, List<Map<String, Object>>> sets = serverField("sets");
        sets.get("AUnit").add(unit);
        // A client change in the same run shows the client table still syncs despite the bad unit
        // row.
        row.put("Phone", "13900000098");
        row.put("EditDate", serverNow());
        ShadowToast.reset();
        assertNull(AppHost.openMenu(main, "同步数据"));
        // The last table's done toast still appears, but the all-done toast does not within a
        // second, since one table failed.
        assertTrue(toast("奖品兑换同步完成", 60000)); // the last table
        assertEquals(1, AppHost.userRows("Client", "Code = 'KH00002' and Phone = '13900000098'"));
        assertFalse(toast("所有数据同步完成", 1000));
    }

    @Test
    public void j05ClearCacheIsRefusedWhileADocumentWaitsThenWipesAndReturnsToLogin() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // Marks only the lowest-rowid Sell row as unsent, which is enough to refuse the clear.
        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sell set IsUp = '0' where rowid = (select min(rowid) from Sell)"});
        assertNull(AppHost.openMenu(main, "清除缓存"));
        assertEquals("当前有未上传的单据,无法清除缓存数据", ShadowToast.getTextOfLatestToast());

        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sell set IsUp = '1'"});
        // Product names are set to a marker so the wipe can be seen after the next login.
        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Name = 'LOCAL'"});
        assertNull(AppHost.openMenu(main, "清除缓存"));
        ok(dialog());
        assertTrue(main.isFinishing());
        // The user ID is emptied on the way back to the login screen.
        assertEquals("", MyApplication.getInstance().getUserID());

        MainActivity again = AppHost.login(loginScreen(), "zhang@DEMO", "123456");
        assertNotNull(again);
        // DB_Init turns "1" once the fresh login's first sync ends; the marker rows are gone and
        // products came back from the server.
        assertTrue(AppHost.waitUntil(() -> "1".equals(DatabaseHelper.getInstance().getSettingValueToUser("DB_Init", "0")), 60000));
        assertEquals(0, DatabaseHelper.getInstance().getCountToAgency("Product", "Name = 'LOCAL'"));
        assertTrue(DatabaseHelper.getInstance().getCountToAgency("Product", "1 = 1") > 0);
    }

    @Test
    public void j06NewPasswordIsCheckedAndWorksAtTheNextLogin() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        assertNull(AppHost.openMenu(main, "修改密码"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each try is old, new and repeated password plus the toast it should give. Every try
        // fails except the last, so the dialog stays open until the real change.
        String[][] tries = {{"", "654321", "654321", "原密码不能为空"}, {"123456", "", "", "新密码不能为空"},
                {"123456", "12345", "12345", "新密码长度不能小于6位"}, {"123456", "654321", "654320", "新密码与重复密码不一致"},
                {"111111", "654321", "654321", "原密码错误"}, {"123456", "654321", "654321", "修改密码成功"}};
        for (String[] t : tries) {
            // A failed try must leave the dialog open for the next one.
            assertTrue(t[3], dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.etOldPassword)).setText(t[0]);
            ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(t[1]);
            ((EditText) dialog.findViewById(R.id.etNewPassword2)).setText(t[2]);
            ok(dialog);
            assertTrue(t[3], toast(t[3], 10000));
        }
        // Only the successful change closes the dialog.
        assertFalse(dialog.isShowing());

        assertNull(AppHost.openMenu(main, "注销登录"));
        ok(dialog());
        AppHost.pace();
        // The old password is now refused with a toast and no main screen; the new one signs in.
        assertNull(AppHost.login(loginScreen(), "zhang@DEMO", "123456"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        AppHost.pace();
        assertNotNull(AppHost.login(loginScreen(), "zhang@DEMO", "654321"));
    }

    @Test
    public void j07LogoutReturnsToLoginAndKeepsTheLocalData() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // Marks every product row so the next login can show whether local data survived.
        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Name = 'LOCAL'"});
        assertNull(AppHost.openMenu(main, "注销登录"));
        ok(dialog());
        assertTrue(main.isFinishing());
        assertEquals("", MyApplication.getInstance().getUserID());

        assertNotNull(AppHost.login(loginScreen(), "zhang@DEMO", "123456"));
        // DB_Init stays "1", so the login does not rebuild the data, and all six marked rows
        // remain.
        assertEquals("1", DatabaseHelper.getInstance().getSettingValueToUser("DB_Init", "0"));
        assertEquals(6, DatabaseHelper.getInstance().getCountToAgency("Product", "Name = 'LOCAL'"));
    }

    @Test
    public void j08AboutChecksForUpdatesDownloadsAndInstallsAndUploadsTheDataFile() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity about = AppHost.openMenu(main, "关于");
        // The screen shows the running app's version.
        assertEquals(MyApplication.getInstance().getAppVersion(), ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        click(about.findViewById(R.id.btUpdate));
        // While the server's version matches, the check reports no update.
        assertTrue(toast("当前版本已经是最新的!", 10000));

        click(about.findViewById(R.id.btUpdateInfo));
        Activity info = AppHost.start(shadowOf(about).getNextStartedActivity());
        assertFalse(((TextView) info.findViewById(R.id.tvUpdateInfo)).getText().toString().isEmpty());

        // The server offers a newer version; the user allows installs from this app.
        System.setProperty("vendorstub.appVersion", "99.0.0");
        try {
            // Installs from this app are allowed both through the global setting and through the
            // shadow package manager's flag.
            Settings.Global.putInt(about.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
            shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
            click(about.findViewById(R.id.btUpdate));
            // the check's progress dialog shows first; the offer follows the server's answer
            assertTrue(AppHost.waitUntil(() -> dialog() != null && dialog().isShowing() && "软件更新".equals(String.valueOf(shadowOf(dialog()).getTitle())), 10000));
            ok(dialog());
            // The download's end is shown in a dialog whose flattened view text holds 下载完成.
            assertTrue(AppHost.waitUntil(() -> text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("下载完成"), 20000));
            ok(dialog());
        } finally {
            System.clearProperty("vendorstub.appVersion");
        }
        // The install starts as a view of the downloaded file with the APK MIME type.
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's path begins with /external/, which is mapped onto the external storage
        // directory to find the file.
        File apk = new File(Environment.getExternalStorageDirectory(), install.getData().getPath().replaceFirst("^/external/", ""));
        assertTrue(apk.getPath(), apk.getName().endsWith("_v99.0.0.apk"));
        try (java.io.InputStream served = VendorServer.class.getResourceAsStream("/vendorstub/files/App/app.apk")) {
            // The downloaded bytes must equal the APK the stub serves.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        click(about.findViewById(R.id.btUploadFile));
        ok(dialog());
        assertTrue(toast("上传成功", 20000));
        // The upload lands in the server's files map under ZipFile/ plus the user's prefix; the
        // last matching name is kept.
        Map<String, byte[]> files = serverField("files");
        String zip = null;
        for (String name : files.keySet()) if (name.startsWith("ZipFile/zhang_")) zip = name;
        assertNotNull(files.keySet().toString(), zip);
        // "PK" is the ZIP file signature, so the upload is a zip archive.
        assertEquals("PK", new String(files.get(zip), 0, 2));
    }

    @Test
    public void j09SettingsAreStoredOnChangeAndReadBack() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity set = AppHost.openMenu(main, "软件设置");
        // Each change is stored when it happens, with no save button; radio buttons and check
        // boxes go through tap.
        tap(set.findViewById(R.id.rbUnit2));
        tap(set.findViewById(R.id.rbQueryLine0));
        tap(set.findViewById(R.id.cbClientPrintBarcodeOne));
        click(set.findViewById(R.id.tvPrinterPaperWidth));
        pick(1);
        ((EditText) set.findViewById(R.id.etXSCH)).setText("3");
        ((EditText) set.findViewById(R.id.etXSTH)).setText("10");
        ((EditText) set.findViewById(R.id.etBCTS)).setText("30");
        ((EditText) set.findViewById(R.id.etBCTS)).setText("90"); // above the 60-day limit: refused
        click(set.findViewById(R.id.tvQuickTransferWarehouse));
        pick(1);
        String warehouse = ((TextView) set.findViewById(R.id.tvQuickTransferWarehouse)).getText().toString();

        DatabaseHelper db = DatabaseHelper.getInstance();
        // Stored in the default settings: rbUnit2 as "2", rbQueryLine0 as "0", and paper pick 1 as
        // "1".
        assertEquals("2", db.getSettingValueToDefault("ChooseProductUnitIndex", ""));
        assertEquals("0", db.getSettingValueToDefault("QueryLine", ""));
        assertEquals("1", db.getSettingValueToDefault("ClientPrintBarcodeOne", ""));
        assertEquals("1", db.getSettingValueToDefault("PrinterPaperWidth", ""));
        assertEquals("3", db.getSettingValueToDefault("PrintCount_XSCH", ""));
        // SaveDays stays "30": the 90 typed after it exceeds the 60-day limit and is refused.
        assertEquals("30", db.getSettingValueToDefault("SaveDays", ""));

        // A fresh settings screen must read every stored value back; paper width "1" shows as
        // 80mm.
        Activity again = AppHost.openMenu(main, "软件设置");
        assertTrue(((RadioButton) again.findViewById(R.id.rbUnit2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbQueryLine0)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbClientPrintBarcodeOne)).isChecked());
        assertEquals("80mm", ((TextView) again.findViewById(R.id.tvPrinterPaperWidth)).getText().toString());
        assertEquals("3", ((EditText) again.findViewById(R.id.etXSCH)).getText().toString());
        assertEquals("10", ((EditText) again.findViewById(R.id.etXSTH)).getText().toString()); // not "1"
        assertEquals("30", ((EditText) again.findViewById(R.id.etBCTS)).getText().toString());
        assertEquals(warehouse, ((TextView) again.findViewById(R.id.tvQuickTransferWarehouse)).getText().toString());
    }

    @Test
    public void j10ClientFlagsAreStoredOneByOneAndAllAtOnce() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity set = AppHost.openMenu(main, "软件设置");
        // Buttons and flag columns are paired by index.
        int[] buttons = {R.id.btClientPrintBarcode, R.id.btClientPrintCode};
        String[] columns = {"IsPrintBarcode", "IsPrintCode"};
        for (int i = 0; i < 2; i++) {
            String column = columns[i];
            click(set.findViewById(buttons[i]));
            Activity flags = AppHost.start(shadowOf(set).getNextStartedActivity());
            ListView list = flags.findViewById(R.id.listview);
            // The flag list holds one row per client with Status = 1.
            int clients = AppHost.userRows("Client", "Status = 1");
            assertEquals(clients, list.getAdapter().getCount());
            // Select all sets the flag on every listed client, and a second press clears all of
            // them.
            click(flags.findViewById(R.id.btSelectAll));
            assertEquals(column, clients, AppHost.userRows("Client", column + " = '1'"));
            click(flags.findViewById(R.id.btSelectAll));
            assertEquals(column, 0, AppHost.userRows("Client", column + " = '1'"));
            // Builds the list's child views so getChildAt(0) has a row to tap.
            shadowOf(list).populateItems();
            CheckBox first = list.getChildAt(0).findViewById(R.id.cbName);
            tap(first);
            // Ticking one row flags only that client.
            assertEquals(column, 1, AppHost.userRows("Client", column + " = '1' and Name = '" + first.getText() + "'"));
            assertEquals(column, 1, AppHost.userRows("Client", column + " = '1'"));
        }
    }

    @Test
    public void j11BluetoothIsTurnedOnThePairedPrinterListedAndTheTestPrintStoresIt() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off so that opening the screen has to switch it on and show the waiting
        // toast.
        shadowOf(adapter).setEnabled(false);
        Activity print = AppHost.openMenu(main, "连接打印");
        assertEquals("正在开启蓝牙,请稍候", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isEnabled());
        // The system tells the app that Bluetooth is on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = print.findViewById(R.id.lvDevice);
        assertEquals(1, list.getAdapter().getCount());
        // Each list item is a map whose "Address" is the printer's address.
        assertEquals(AppHost.PRINTER_ADDRESS, ((Map<?, ?>) list.getAdapter().getItem(0)).get("Address"));

        clickItem(list, 0);
        assertTrue(toast("打印机连接成功", 20000));
        // A successful test print stores the address and shows it on the screen.
        assertEquals(AppHost.PRINTER_ADDRESS, MyApplication.getInstance().getPrintAddress());
        assertEquals(AppHost.PRINTER_ADDRESS, ((TextView) print.findViewById(R.id.tvPrintAddress)).getText().toString());
        String received = PrinterHost.received();
        // The printer's received text must begin with the expected command bytes followed by the
        // 打印测试 line.
        assertTrue(received, received.startsWith("\u001b@\u001b2\u001b!\0\u001ba\0打印测试\n"));
    }

    @Test
    public void aPrinterThatIsOffFailsTheTestPrintAndIsNotStored() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity print = AppHost.openMenu(main, "连接打印");
        // The printer is switched back on in finally so later tests have one.
        PrinterHost.setOff(true);
        try {
            ListView list = print.findViewById(R.id.lvDevice);
            clickItem(list, 0);
            assertTrue(toast("打印机连接失败,请确认打印机已开启", 20000));
        } finally {
            PrinterHost.setOff(false);
        }
        // A failed test print stores no address and sends the printer nothing.
        assertEquals("", MyApplication.getInstance().getPrintAddress());
        assertEquals(0, PrinterHost.receivedBytes().length);
    }

    @Test
    public void j55AReprintReachesThePrinterAtThePaperWidthSet() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        // Paper width "1" is stored before the reprint so the receipt is laid out at that width.
        DatabaseHelper.getInstance().setSettingValueToDefault("PrinterPaperWidth", "1");
        Activity records = AppHost.openMenu(main, "单据记录");
        ListView list = records.findViewById(R.id.listview);
        clickItem(list, 0);
        Activity detail = AppHost.start(shadowOf(records).getNextStartedActivity());
        Button print = null;
        // The print button is found by its text among the touchables; if several match, the last
        // one is kept.
        for (View v : detail.getWindow().getDecorView().getTouchables()) if (v instanceof Button && "打印小票".equals(((Button) v).getText().toString())) print = (Button) v;
        click(print);
        assertTrue(toast("打印完成", 20000));
        String receipt = PrinterHost.received();
        // The receipt must start with the same command bytes as the test print and name the
        // document, its client, number and amount due.
        assertTrue(receipt, receipt.startsWith("\u001b@\u001b2"));
        assertTrue(receipt, receipt.contains("* 销售订货 *") && receipt.contains("客户:西湖小卖部")
                && receipt.contains("单号:XSDH-000000000003-5A1E") && receipt.contains("应收:35"));
        // A rule of 48 dashes between newlines is the width the receipt is expected to use at
        // paper setting "1".
        String line48 = "\n" + new String(new char[48]).replace('\0', '-') + "\n";
        assertTrue(receipt, receipt.contains(line48));
    }
}
