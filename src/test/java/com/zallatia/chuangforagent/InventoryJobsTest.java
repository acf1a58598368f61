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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.GenericProgressDialog;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.InventoryModule.StocktakeActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The 库存 tab: J38 货物转仓 and 快速转仓, J39 货物盘点 shared through the stocktake relay, J40 实时库存,
 * J41 单据记录; then the rules they rest on. J39's second device is a second StocktakeActivity in this
 * JVM, opened from the menu's 加入协同盘点: it binds its own UDP port and talks to the relay as
 * another phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobsTest {

    /** The stocktake screens a test opened and has not closed: closed after it, so that their UDP ports and threads end. */
    private final List<ActivityController<StocktakeActivity>> stocktakes = new ArrayList<>();

    @Before
    public void setUp() {
        PrinterHost.clear();
    }

    @After
    public void closeStocktakes() {
        for (ActivityController<StocktakeActivity> screen : stocktakes) screen.pause().stop().destroy();
    }

    /** Signed in, with the paired printer connected earlier (J11). */
    private static MainActivity signIn() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        MyApplication.getInstance().setPrintAddress(AppHost.PRINTER_ADDRESS);
        return main;
    }

    private static String seed(String name) {
        return UUID.nameUUIDFromBytes(("vendorstub:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static long lastTap;

    /** Past the click listeners' one-second guard, which reads the real clock. */
    private static void tick() {
        long wait = lastTap + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        lastTap = System.currentTimeMillis();
    }

    private static void click(View v) {
        tick();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogTitle() {
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Taps the item of the latest list dialog that reads the given text. */
    private static void pick(String text) {
        pick(dialog(), text);
    }

    private static void pick(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!text.equals(String.valueOf(list.getAdapter().getItem(i)))) continue;
            tick();
            shadowOf(dialog).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no item " + text + " in " + shadowOf(dialog).getTitle());
    }

    private static void ok() {
        tick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the product search a job opened (request 3), ticks the named products and hands them back. */
    private static void searchAndPick(Activity from, String... names) {
        click(from.findViewById(R.id.btSearch));
        Intent request = shadowOf(from).getNextStartedActivity();
        Activity search = AppHost.start(request);
        ListView products = search.findViewById(R.id.listview);
        for (String name : names) {
            for (int i = 0; i < products.getAdapter().getCount(); i++) {
                if (!((DefaultChoiceSwipeModel) products.getAdapter().getItem(i)).getTitle().equals(name)) continue;
                tick();
                products.performItemClick(products.getChildAt(i - products.getFirstVisiblePosition()), i, i);
            }
        }
        click(search.findViewById(R.id.btOk));
        shadowOf(from).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((T) list.getAdapter().getItem(i));
        return rows;
    }

    /** A stocktake screen's lines as "name=q0/q1/q2/q3" in list order. */
    private static String counts(Activity stocktake) {
        StringBuilder b = new StringBuilder();
        for (StocktakeSwipeModel m : InventoryJobsTest.<StocktakeSwipeModel>rows(stocktake))
            b.append(m.getProductName()).append('=').append(m.getQuantity0()).append('/').append(m.getQuantity1())
                    .append('/').append(m.getQuantity2()).append('/').append(m.getQuantity3()).append(' ');
        return b.toString().trim();
    }

    /** The server's stock of a seeded product in a seeded warehouse and status, read through the app's query client. */
    private static double serverStock(String warehouse, String product, int status) throws Exception {
        JSONArray rows = new JSONObject((String) new OdataTask("AProductQuantity?$filter=OWarID eq " + seed(warehouse)
                + " and MProID eq " + seed(product) + " and ProductStatus eq " + status).execute().get()).getJSONArray("value");
        return rows.length() == 0 ? 0 : rows.getJSONObject(0).getDouble("Quantity");
    }

    /** Taps an item of the 库存 tab (its 单据记录 has the same text as the other tabs' logs). */
    private static Activity openStockMenu(MainActivity main, String itemText) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            if (!"库存".equals(String.valueOf(pager.getAdapter().getPageTitle(tab)))) continue;
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                GridView grid = pager.getChildAt(c).findViewById(R.id.GridView);
                int at = -1;
                boolean stockTab = false;
                for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                    Object text = ((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText");
                    stockTab |= "货物转仓".equals(text);
                    if (itemText.equals(text)) at = i;
                }
                if (!stockTab || at < 0) continue;
                tick();
                grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at);
                shadowOf(Looper.getMainLooper()).idle();
                return AppHost.start(shadowOf(main).getNextStartedActivity());
            }
        }
        throw new AssertionError("no 库存 item " + itemText);
    }

    /** 货物盘点's chooser, 新建盘点任务 (host) or 加入协同盘点 (member); the screen under a controller held here, so that it can be closed. */
    private ActivityController<StocktakeActivity> openStocktake(MainActivity main, String choice) {
        AppHost.openMenu(main, "货物盘点");
        pick(choice);
        ActivityController<StocktakeActivity> screen = Robolectric.buildActivity(StocktakeActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        stocktakes.add(screen);
        return screen;
    }

    /** The member's task list, then the host's task in it. */
    private static void join(String task) {
        assertTrue(AppHost.waitUntil(() -> "可参加协同的盘点任务".equals(dialogTitle()), 10000));
        pick(task);
    }

    /** Back on a screen, then Android destroys it. */
    private void leave(ActivityController<StocktakeActivity> screen) {
        stocktakes.remove(screen);
        tick();
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static boolean progressDone() {
        return dialog() instanceof GenericProgressDialog && !dialog().isShowing();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void j38TransferMovesTheStockOnTheServerThenStoresAndPrintsIt() throws Exception {
        MainActivity main = signIn();
        Activity transfer = AppHost.openMenu(main, "货物转仓");
        pick("总仓");
        pick("一号车");
        searchAndPick(transfer, "清泉柠檬茶500ml");
        assertEquals("清泉柠檬茶500ml (60箱)", ((TextView) dialog().findViewById(R.id.tvTitle)).getText().toString()); // 900 bottles there
        ((EditText) dialog().findViewById(R.id.etCount)).setText("30");
        ok();
        click(transfer.findViewById(R.id.btSubmit));
        ok();
        assertTrue(AppHost.waitUntil(transfer::isFinishing, 20000));
        assertEquals("单据操作完成", toast());
        assertEquals(870, serverStock("W0", "P2", 0), 0);
        assertEquals(180, serverStock("WA", "P2", 0), 0);
        assertEquals(1, AppHost.userRows("Transfer", "Code <> 'HWZC-000000000001-5A1E' and FromWarID = '" + seed("W0")
                + "' and ToWarID = '" + seed("WA") + "' and IsUp = '1' and IsDel = '6'"));
        assertEquals(1, AppHost.userRows("TransferSub", "MPacID = '" + seed("K2a") + "' and Quantity = 30"));
        assertEquals(1, AppHost.userRows("ProductQuantity", "OWarID = '" + seed("WA") + "' and MProID = '" + seed("P2")
                + "' and ProductStatus = 0 and Quantity = 180")); // the truck's local stock reloaded
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("转入仓库:一号车"));
    }

    @Test
    public void j38QuickTransferEmptiesTheTruckIntoTheDefaultWarehouse() throws Exception {
        MainActivity main = signIn();
        Activity truck = AppHost.openMenu(main, "当前库存");
        click(truck.findViewById(R.id.btTransfer));
        pick("全部");
        Intent request = shadowOf(truck).getNextStartedActivity();
        String truckId = request.getStringExtra("FromWarehouseID");
        Activity quick = AppHost.start(request);
        assertEquals(AppHost.userRows("ProductQuantity", "OWarID = '" + truckId + "' and AvailableQuantity > 0"), rows(quick).size());
        assertEquals("总仓", ((TextView) quick.findViewById(R.id.tvToWarehouse)).getText().toString());
        click(quick.findViewById(R.id.btSubmit));
        ok();
        assertTrue(AppHost.waitUntil(quick::isFinishing, 20000));
        assertEquals(0, new JSONObject((String) new OdataTask("AProductQuantity?$filter=OWarID eq " + truckId + " and Quantity gt 0")
                .execute().get()).getJSONArray("value").length());
        shadowOf(truck).receiveResult(request, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("ProductQuantity", "OWarID = '" + truckId + "' and AvailableQuantity > 0") == 0, 10000));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("快速转仓"));
    }

    @Test
    public void j39TwoDevicesCountOneWarehouseAndTheHostsSubmitSetsItsStock() throws Exception {
        MainActivity main = signIn();
        Activity host = openStocktake(main, "新建盘点任务").get();
        pick("二号车");
        click(host.findViewById(R.id.btClear));
        assertTrue(AppHost.waitUntil(() -> "系统信息".equals(dialogTitle()), 10000));
        ok();
        assertEquals("麦香全麦面包=0/0/0/0", counts(host)); // its stock there is -2

        Activity member = openStocktake(main, "加入协同盘点").get();
        join("二号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=0/0/0/0".equals(counts(member)), 10000));
        assertEquals("张伟 加入了盘点", toast());

        searchAndPick(member, "清泉矿泉水550ml");
        ((EditText) dialog().findViewById(R.id.etCount_M0)).setText("2"); // cases of 24
        ((EditText) dialog().findViewById(R.id.etCount_S1)).setText("3");
        ok();
        assertTrue(AppHost.waitUntil(() -> counts(host).startsWith("清泉矿泉水550ml=48/3/0/0 "), 10000));
        searchAndPick(host, "清泉柠檬茶500ml");
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("7");
        ok();
        assertTrue(AppHost.waitUntil(() -> counts(member).startsWith("清泉柠檬茶500ml=7/0/0/0 "), 10000));

        click(host.findViewById(R.id.btSubmit));
        ok();
        assertTrue(AppHost.waitUntil(host::isFinishing, 20000));
        assertEquals("单据操作完成", toast());
        assertTrue(AppHost.waitUntil(member::isFinishing, 10000));
        assertEquals(48, serverStock("WB", "P1", 0), 0);
        assertEquals(3, serverStock("WB", "P1", 1), 0);
        assertEquals(7, serverStock("WB", "P2", 0), 0);
        assertEquals(0, serverStock("WB", "P3", 0), 0);
        assertEquals(50, serverStock("WB", "P4", 0), 0); // not counted: kept
        assertEquals(3, AppHost.userRows("StocktakeSub", "IStOID in (select IStOID from Stocktake where OWarID = '" + seed("WB") + "' and IsUp = '1')"));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("货物盘点"));
    }

    @Test
    public void j40LiveStockListsTheWarehousesServerStock() {
        MainActivity main = signIn();
        Activity live = AppHost.openMenu(main, "实时库存");
        pick("一号车");
        click(live.findViewById(R.id.btRead));
        pick("全部");
        assertTrue(AppHost.waitUntil(InventoryJobsTest::progressDone, 30000));
        assertEquals("[清泉柠檬茶500ml/0/瓶/150.0, 清泉柠檬茶500ml/2/瓶/6.0, 清泉矿泉水550ml/0/瓶/480.0, 清泉矿泉水550ml/1/瓶/24.0, "
                + "清泉礼盒/0/盒/5.0, 赠品纸杯/0/个/100.0, 麦香全麦面包/0/包/40.0]", stock(live));
    }

    /** A transfer-style list as sorted "name/status/unit/count" lines. */
    private static String stock(Activity screen) {
        List<String> lines = new ArrayList<>();
        for (TransferSwipeModel m : InventoryJobsTest.<TransferSwipeModel>rows(screen))
            lines.add(m.getProductName() + "/" + m.getProductStatus() + "/" + m.getUnitName() + "/" + m.getCount());
        Collections.sort(lines);
        return lines.toString();
    }

    @Test
    public void j41InventoryLogListsTransfersAndStocktakesFindsByCodeAndOpensOne() {
        MainActivity main = signIn();
        Activity stocktake = openStocktake(main, "新建盘点任务").get();
        pick("三号车");
        searchAndPick(stocktake, "麦香全麦面包");
        ok();
        click(stocktake.findViewById(R.id.btSubmit));
        ok();
        assertTrue(AppHost.waitUntil(stocktake::isFinishing, 20000));

        Activity log = openStockMenu(main, "单据记录");
        List<OrderRecordSwipeModel> lines = rows(log);
        assertEquals(2, lines.size());
        assertEquals("货物盘点 三号车 null", lines.get(0).getType() + " " + lines.get(0).getFromWarehouse() + " " + lines.get(0).getToWarehouse());
        assertEquals("货物转仓 HWZC-000000000001-5A1E 总仓 一号车", lines.get(1).getType() + " " + lines.get(1).getCode() + " "
                + lines.get(1).getFromWarehouse() + " " + lines.get(1).getToWarehouse());
        ((EditText) log.findViewById(R.id.etSearch)).setText("0001-5A1E");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(log).size());
        ListView list = log.findViewById(R.id.listview);
        tick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(log).getNextStartedActivity();
        assertEquals("货物转仓", detail.getStringExtra("Type"));
        Activity details = AppHost.start(detail);
        assertEquals("一号车", ((TextView) details.findViewById(R.id.tvToWarehouse)).getText().toString());
        assertEquals(1, rows(details).size());
    }

    @Test
    public void transferOffersLockedWarehousesRefusesOneWarehouseReadsAllStockAndStoresNothingOffline() {
        MainActivity main = signIn();
        DatabaseHelper.getInstance().setSettingValueToAgency("AppLockWarehouse", "1"); // as the settings sync (199) writes it
        String truck = DatabaseHelper.getInstance().getListToUser("select SellOWarID from Line where DLinID = '"
                + com.zallatia.chuangforagent.WholesaleModule.VisitActivity.getLineID() + "'").get(0).get("SellOWarID");
        Activity transfer = AppHost.openMenu(main, "货物转仓");
        ListView offered = dialog().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offered.getAdapter().getCount(); i++) names.add(String.valueOf(offered.getAdapter().getItem(i)));
        assertEquals("[总仓, " + (truck.equals(seed("WA")) ? "一号车" : "二号车") + ", 退货仓]", names.toString());
        pick("总仓");
        pick("总仓");

        click(transfer.findViewById(R.id.btRead));
        pick("全部");
        assertTrue(AppHost.waitUntil(InventoryJobsTest::progressDone, 30000));
        assertEquals("[品牌冰柜/0/个/20.0, 清泉柠檬茶500ml/0/瓶/900.0, 清泉矿泉水550ml/0/瓶/2400.0, 清泉矿泉水550ml/1/瓶/48.0, "
                + "清泉礼盒/0/盒/50.0, 赠品纸杯/0/个/500.0, 麦香全麦面包/0/包/200.0]", stock(transfer));

        int transfers = AppHost.userRows("Transfer", "1=1");
        click(transfer.findViewById(R.id.btSubmit));
        ok();
        assertEquals("转出仓库与转入仓库不能相同", ((TextView) dialog().findViewById(R.id.tvError)).getText().toString());
        tick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(transfer.findViewById(R.id.tvToWarehouse));
        pick("退货仓");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        click(transfer.findViewById(R.id.btSubmit));
        ok();
        assertTrue(AppHost.waitUntil(() -> "网络连接失败".equals(toast()), 10000));
        assertFalse(transfer.isFinishing());
        assertEquals(transfers, AppHost.userRows("Transfer", "1=1"));
    }

    @Test
    public void stocktakeEditsAndDeletesReachTheOtherDevice() {
        MainActivity main = signIn();
        Activity host = openStocktake(main, "新建盘点任务").get();
        pick("三号车");
        searchAndPick(host, "麦香全麦面包");
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("5");
        ok();
        Activity member = openStocktake(main, "加入协同盘点").get();
        join("三号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=5/0/0/0".equals(counts(member)), 10000)); // replayed by the relay
        ListView list = member.findViewById(R.id.listview);
        tick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("9");
        ok();
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=9/0/0/0".equals(counts(host)), 10000));
        searchAndPick(host, "清泉柠檬茶500ml");
        ok();
        assertTrue(AppHost.waitUntil(() -> counts(member).startsWith("清泉柠檬茶500ml="), 10000));
        tick();
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertEquals("麦香全麦面包=9/0/0/0", counts(member));
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=9/0/0/0".equals(counts(host)), 10000));
    }

    @Test
    public void stocktakeWithNoTaskToJoinClosesAndWithNoNegativeStockSaysSo() {
        MainActivity main = signIn();
        Activity member = openStocktake(main, "加入协同盘点").get();
        assertTrue(AppHost.waitUntil(member::isFinishing, 10000));
        assertEquals("没有可参加协同的盘点任务", toast());
        Activity host = openStocktake(main, "新建盘点任务").get();
        pick("一号车");
        click(host.findViewById(R.id.btClear));
        assertTrue(AppHost.waitUntil(() -> "当前仓库没有负库存品项".equals(toast()), 10000));
        assertEquals("", counts(host));
    }

    @Test
    public void leavingAStocktakeTellsTheOthersAndAClosedTaskRefusesALateJoin() {
        MainActivity main = signIn();
        ActivityController<StocktakeActivity> host = openStocktake(main, "新建盘点任务");
        pick("一号车");
        ActivityController<StocktakeActivity> member = openStocktake(main, "加入协同盘点");
        join("一号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "张伟 加入了盘点".equals(toast()), 10000));
        leave(member);
        assertTrue(AppHost.waitUntil(() -> "张伟 退出了盘点".equals(toast()), 10000));

        Activity late = openStocktake(main, "加入协同盘点").get();
        assertTrue(AppHost.waitUntil(() -> "可参加协同的盘点任务".equals(dialogTitle()), 10000));
        AlertDialog lateList = dialog();
        Activity second = openStocktake(main, "加入协同盘点").get();
        assertTrue(AppHost.waitUntil(() -> dialog() != lateList, 10000));
        join("一号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "张伟 加入了盘点".equals(toast()), 10000));
        leave(host);
        assertTrue(AppHost.waitUntil(second::isFinishing, 10000));
        assertEquals("盘点任务已结束", toast());
        assertFalse(late.isFinishing());
        pick(lateList, "一号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(late::isFinishing, 10000));
    }
}
