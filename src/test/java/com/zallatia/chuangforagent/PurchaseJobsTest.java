package com.zallatia.chuangforagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

/** J42-J46: purchase receipt, purchase return, supplier payment and prepayment, purchase log. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private static final Map<Object, Long> LAST_CLICK = new WeakHashMap<>();

    /**
     * Past the 1 s guard of the click listener a screen or dialog shares among its views. The guard
     * reads the real clock (System.currentTimeMillis is not Robolectric's in the app's classes), so
     * a second click on the same one waits in real time.
     */
    private static void pause(Object clicked) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        long wait = LAST_CLICK.getOrDefault(clicked, 0L) + 1050 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LAST_CLICK.put(clicked, System.currentTimeMillis());
    }

    /** Taps an item of the latest list dialog by the start of its text. */
    private static void pick(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (!items[i].toString().startsWith(text)) continue;
            pause(dialog);
            shadowOf(dialog).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no item " + text);
    }

    private static void click(Activity screen, int id) {
        pause(screen);
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(AlertDialog dialog) {
        pause(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The 采购 tab's item (单据记录 stands in other tabs too). */
    private static Activity openPurchaseMenu(MainActivity main, String itemText) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            if (!"采购".contentEquals(pager.getAdapter().getPageTitle(tab))) continue;
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                GridView grid = pager.getChildAt(c).findViewById(R.id.GridView);
                if (grid == null || grid.getAdapter().getCount() == 0
                        || !"采购到货".equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("ItemText"))) continue;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (!itemText.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) continue;
                    pause(grid);
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return AppHost.start(shadowOf(main).getNextStartedActivity());
                }
            }
        }
        throw new AssertionError("no 采购 item " + itemText);
    }

    /** Picks one product through the search screen; returns the product dialog it opens. */
    private static AlertDialog searchProduct(Activity screen, String text) {
        click(screen, R.id.btSearch);
        Intent searchIntent = shadowOf(screen).getNextStartedActivity();
        Activity search = AppHost.start(searchIntent);
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        ListView list = search.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(search, R.id.btOk);
        shadowOf(screen).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A GET on the stand-in's query service. */
    private static JSONArray server(String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("vendorstub.apiPort") + "/api/" + query.replace(" ", "%20"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("value");
        }
    }

    private static String id(String table, String key, String name) {
        return DatabaseHelper.getInstance().getListToAgency("select " + key + " from " + table + " where Name = '" + name + "'").get(0).get(key);
    }

    private static double supplierOnServer(String name, String field) throws Exception {
        return server("ASupplier?$filter=DSupID eq " + id("Supplier", "DSupID", name) + "&$select=" + field).getJSONObject(0).getDouble(field);
    }

    private static double stockOnServer(String warehouse, String product, int status) throws Exception {
        JSONArray rows = server("AProductQuantity?$filter=OWarID eq " + id("Warehouse", "OWarID", warehouse) + " and MProID eq "
                + id("Product", "MProID", product) + " and ProductStatus eq " + status + "&$select=Quantity");
        return rows.length() == 0 ? 0 : rows.getJSONObject(0).getDouble("Quantity");
    }

    private static String userValue(String sql) {
        return DatabaseHelper.getInstance().getListToUser(sql).get(0).values().iterator().next();
    }

    /** The salesman has connected the paired printer (J11) before. */
    private static void printerConnected() {
        PrinterHost.clear();
        MyApplication.getInstance().setPrintAddress(AppHost.PRINTER_ADDRESS);
    }

    private static void network(boolean online) {
        if (online) {
            AppHost.phone();
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    @Test
    public void purchaseReceiptRaisesTheServersStockAtTheLastPrice() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        printerConnected();
        Activity screen = AppHost.openMenu(main, "采购到货");
        pick("清泉饮品");
        pick("总仓");
        AlertDialog product = searchProduct(screen, "QQKQS");
        assertEquals("28", text(product, R.id.etPrice)); // the last receipt's price, a case
        type(product, R.id.etCount, "2");
        ok(product);
        click(screen, R.id.btSubmit);
        AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
        type(submit, R.id.etPayAmount, "50");
        ok(submit);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurDelivery", "ShouldAmount = 56 and PayAmount = 50 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertEquals("单据操作完成", ShadowToast.getTextOfLatestToast());
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurDelivery where ShouldAmount = 56")));
        assertEquals(2400 + 48, stockOnServer("总仓", "清泉矿泉水550ml", 0), 0);
        assertEquals(5000 + 6, supplierOnServer("清泉饮品有限公司", "Arrears"), 0);
    }

    @Test
    public void purchaseReturnLowersTheServersStock() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        printerConnected();
        Activity screen = AppHost.openMenu(main, "采购退货");
        pick("清泉饮品");
        pick("总仓");
        AlertDialog product = searchProduct(screen, "QQKQS");
        assertEquals("临期", text(product, R.id.tvProductStatus)); // ReturnProductStatus
        ok(product);
        click(screen, R.id.btSubmit);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurReturn", "ShouldAmount = 28 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        String receipt = PrinterHost.received();
        assertTrue(receipt, receipt.contains(userValue("select Code from PurReturn where ShouldAmount = 28")) && receipt.contains(":-28"));
        assertEquals(48 - 24, stockOnServer("总仓", "清泉矿泉水550ml", 1), 0);
    }

    @Test
    public void supplierPaymentLowersTheSuppliersArrears() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        printerConnected();
        Activity screen = AppHost.openMenu(main, "采购付款");
        pick("麦香食品");
        assertEquals("800", ((TextView) screen.findViewById(R.id.tvArrears)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPayAmount)).setText("300");
        ((EditText) screen.findViewById(R.id.etPreferentialAmount)).setText("20");
        click(screen, R.id.btSubmit);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurCheckout", "PayAmount = 300 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurCheckout where PayAmount = 300")));
        assertEquals(800 - 320, supplierOnServer("麦香食品厂", "Arrears"), 0);
        AppHost.openMenu(main, "同步数据"); // the change notice brings the new arrears to the phone
        assertTrue(AppHost.waitUntil(() -> DatabaseHelper.getInstance().getCountToAgency("Supplier", "Arrears = 480") == 1, 20000));
    }

    @Test
    public void supplierPrepaymentRaisesTheSuppliersPrepay() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        printerConnected();
        Activity screen = AppHost.openMenu(main, "采购预付");
        pick("麦香食品");
        ((EditText) screen.findViewById(R.id.etPayAmount)).setText("500");
        ((EditText) screen.findViewById(R.id.etPreferentialAmount)).setText("50");
        click(screen, R.id.btSubmit);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurPrepay", "PayAmount = 500 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurPrepay where PayAmount = 500")));
        assertEquals(550, supplierOnServer("麦香食品厂", "Prepay"), 0);
    }

    @Test
    public void purchaseLogListsSearchesReuploadsAndOpens() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        network(false); // made offline, the prepayment waits in the log
        Activity prepay = AppHost.openMenu(main, "采购预付");
        pick("麦香食品");
        ((EditText) prepay.findViewById(R.id.etPayAmount)).setText("100");
        click(prepay, R.id.btSubmit);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppHost.waitUntil(prepay::isFinishing, 20000));
        String code = userValue("select Code from PurPrepay where IsUp = '0'");
        network(true);

        Activity log = openPurchaseMenu(main, "单据记录");
        ListView list = log.findViewById(R.id.listview);
        assertEquals(5, list.getAdapter().getCount()); // with the synced receipt, return, payment and prepayment
        ((EditText) log.findViewById(R.id.etSearch)).setText(code.substring(5, 17));
        assertEquals(1, list.getAdapter().getCount());
        OrderRecordSwipeModel row = (OrderRecordSwipeModel) list.getAdapter().getItem(0);
        assertEquals(code, row.getCode());
        assertEquals("0", row.getIsUp());
        pause(list);
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertTrue(AppHost.waitUntil(() -> "1".equals(row.getIsUp()), 20000));
        assertEquals(100, supplierOnServer("麦香食品厂", "Prepay"), 0);
        pause(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppHost.start(shadowOf(log).getNextStartedActivity());
        assertEquals("麦香食品厂", ((TextView) detail.findViewById(R.id.tvSupplier)).getText().toString());
        assertEquals("100", ((EditText) detail.findViewById(R.id.etPayAmount)).getText().toString());
    }

    @Test
    public void receiptDialogsRefuseAnEmptyListBadQuantitiesAndPayingFromTooLittlePrepay() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity screen = AppHost.openMenu(main, "采购到货");
        pick("麦香食品"); // no prepaid balance
        pick("总仓");
        click(screen, R.id.btSubmit);
        assertEquals("商品列表不能为空", ShadowToast.getTextOfLatestToast());
        AlertDialog product = searchProduct(screen, "QQKQS"); // by the case of 24
        assertEquals("28.8", text(product, R.id.etPrice)); // no receipt from this supplier: 24 × the cost 1.2
        type(product, R.id.etCount, "0");
        ok(product);
        assertEquals("数量合计不能为零", text(product, R.id.tvError));
        type(product, R.id.etCount, "0.01");
        ok(product);
        assertEquals("数量错误,包装系数乘数量只能为正整数", text(product, R.id.tvError));
        type(product, R.id.etCount, "0.5");
        ok(product);
        assertFalse(product.isShowing());
        click(screen, R.id.btSubmit);
        AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
        pause(submit);
        submit.findViewById(R.id.tvPayType).performClick();
        pick("预付款");
        ok(submit);
        assertEquals("实付不能大于预付款金额", text(submit, R.id.tvError));
        assertEquals(0, AppHost.userRows("PurDelivery", "IsUp = '0'"));
    }

    @Test
    public void paymentGuardsItsAmountsAndTheDayLock() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity screen = AppHost.openMenu(main, "采购付款");
        pick("麦香食品"); // arrears 800, no prepaid balance
        EditText pay = screen.findViewById(R.id.etPayAmount), discount = screen.findViewById(R.id.etPreferentialAmount);
        pay.setText("500");
        discount.setText("400");
        assertEquals("400", pay.getText().toString()); // cut so that both make the arrears
        pay.setText("900");
        discount.setText("");
        click(screen, R.id.btSubmit);
        assertEquals("付款金额与优惠金额的合计不能大于应付", ShadowToast.getTextOfLatestToast());
        pay.setText("100");
        click(screen, R.id.tvPayType);
        pick("预付款");
        click(screen, R.id.btSubmit);
        assertEquals("付款金额不能大于预付款金额", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.tvPayType);
        pick("现金");
        pay.setText("");
        click(screen, R.id.btSubmit);
        assertEquals("付款金额与优惠金额的合计不能小于等于零", ShadowToast.getTextOfLatestToast());
        pay.setText("100");
        DatabaseHelper.getInstance().setSettingValueToUser("LastLockTime", DateTimeHelper.getDateTimeString()); // as push 117 locks today
        click(screen, R.id.btSubmit);
        assertEquals("今日已锁定,如需操作,请联系管理员!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(0, AppHost.userRows("PurCheckout", "IsUp = '0'"));
    }
}
