/*
 * Drives the inventory tab end to end under Robolectric against the test host's server and
 * printer. Each test signs in, opens a menu item and taps through its dialogs. It then checks
 * local database rows, server stock and the printer output. Helpers read a screen's list adapter
 * into models or strings, so one assertion compares a whole list. Stocktake screens are built from
 * the intent the main screen started and held until the test ends, because each binds a UDP port
 * and runs threads that must stop before the next test.
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.choose;
import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.handBack;
import static com.zallatia.chuangforagent.AppHost.id;
import static com.zallatia.chuangforagent.AppHost.network;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.GenericProgressDialog;
import com.zallatia.chuangforagent.InventoryModule.StocktakeActivity;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /**
     * Runs after every test, pass or fail. A screen closed through leave has already been removed
     * from the list, so it is not destroyed twice.
     */
    @After
    public void closeStocktakes() {
        for (ActivityController<StocktakeActivity> screen : stocktakes) screen.pause().stop().destroy();
    }

    /** Signed in, with the paired printer connected earlier (J11). */
    private static MainActivity signIn() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        return main;
    }

    private static String dialogTitle() {
        // dialog() is checked first so that no dialog gives null rather than the text "null". The
        // shadow's title is turned into a String for comparison.
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Taps the item of a list dialog shown earlier that reads the given text. */
    private static void pick(AlertDialog dialog, String text) {
        // Works on a dialog held from earlier rather than the latest one. This lets a test answer
        // a list that another screen's dialog has since covered. Items match by their String form,
        // and the first match wins.
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!text.equals(String.valueOf(list.getAdapter().getItem(i)))) continue;
            AppHost.pace();
            // The click is paced like the AppHost helpers. The main looper is then run until idle
            // so the click's handlers finish before this returns.
            shadowOf(dialog).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // No matching text fails the test with the dialog's title instead of tapping nothing.
        throw new AssertionError("no item " + text + " in " + shadowOf(dialog).getTitle());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<T> rows = new ArrayList<>();
        // Reads the adapter rather than the child views, so rows scrolled out of view are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((T) list.getAdapter().getItem(i));
        return rows;
    }

    /** A stocktake screen's lines as "name=q0/q1/q2/q3" in list order. */
    private static String counts(Activity stocktake) {
        StringBuilder b = new StringBuilder();
        // The type argument is spelled out because a for-each target gives rows nothing to infer T
        // from.
        for (StocktakeSwipeModel m : InventoryJobsTest.<StocktakeSwipeModel>rows(stocktake))
            b.append(m.getProductName()).append('=').append(m.getQuantity0()).append('/').append(m.getQuantity1())
                    .append('/').append(m.getQuantity2()).append('/').append(m.getQuantity3()).append(' ');
        // Every line ends in a space and the trim removes only the last one; an empty list gives
        // "", which a test asserts. Tests match prefixes such as "name=48/3/0/0 " with that
        // trailing space, so one product's counts can't match a longer number.
        return b.toString().trim();
    }

    /** 货物盘点's chooser, 新建盘点任务 (host) or 加入协同盘点 (member); the screen under a controller held here, so that it can be closed. */
    private ActivityController<StocktakeActivity> openStocktake(MainActivity main, String choice) {
        AppHost.openMenu(main, "货物盘点");
        choose(choice);
        // The main screen only starts an intent. The stocktake screen is built here from that
        // intent, set up and made visible, then recorded so closeStocktakes ends it.
        ActivityController<StocktakeActivity> screen = Robolectric.buildActivity(StocktakeActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        stocktakes.add(screen);
        return screen;
    }

    /** The member's task list, then the host's task in it. */
    private static void join(String task) {
        // The task-list dialog appears asynchronously, so it is awaited for up to 10 seconds
        // before the named task is chosen.
        assertTrue(AppHost.waitUntil(() -> "可参加协同的盘点任务".equals(dialogTitle()), 10000));
        choose(task);
    }

    /** Back on a screen, then Android destroys it. */
    private void leave(ActivityController<StocktakeActivity> screen) {
        // Removed from the list first so closeStocktakes does not close it a second time.
        stocktakes.remove(screen);
        AppHost.pace();
        // The back key goes straight to the activity, which must be finishing afterwards. The
        // controller then takes it through pause, stop and destroy.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static boolean progressDone() {
        // Done only once a progress dialog has been shown and then dismissed. Another kind of
        // dialog, or none at all, counts as not done.
        return dialog() instanceof GenericProgressDialog && !dialog().isShowing();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void j38TransferMovesTheStockOnTheServerThenStoresAndPrintsIt() throws Exception {
        MainActivity main = signIn();
        Activity transfer = AppHost.openMenu(main, "货物转仓");
        choose("总仓");
        choose("一号车");
        pickProduct(transfer, "清泉柠檬茶500ml");
        TextView title = dialog().findViewById(R.id.tvTitle);
        // The title fills in asynchronously with the source warehouse's stock. At 15 bottles a
        // case, 900 bottles read as 60 cases.
        assertTrue(title.getText().toString(), AppHost.waitUntil(() -> title.getText().toString().equals("清泉柠檬茶500ml (60箱)"), 10000)); // 900 bottles there
        ((EditText) dialog().findViewById(R.id.etCount)).setText("30");
        ok(dialog());
        // Submitting opens a confirmation. The screen is given up to 20 seconds to finish after
        // the confirmation is accepted.
        click(transfer.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(transfer::isFinishing, 20000));
        assertEquals("单据操作完成", toast());
        // 30 of the 900 bottles moved, so the main warehouse keeps 870 and the truck's 150 becomes
        // 180.
        assertEquals(870, stock(id("W0"), id("P2"), 0), 0);
        assertEquals(180, stock(id("WA"), id("P2"), 0), 0);
        // The new transfer is found by excluding the seeded document's code, and it must carry the
        // upload flag.
        assertEquals(1, AppHost.userRows("Transfer", "Code <> 'HWZC-000000000001-5A1E' and FromWarID = '" + id("W0")
                + "' and ToWarID = '" + id("WA") + "' and IsUp = '1' and IsDel = '6'"));
        assertEquals(1, AppHost.userRows("TransferSub", "MPacID = '" + id("K2a") + "' and Quantity = 30"));
        assertEquals(1, AppHost.userRows("ProductQuantity", "OWarID = '" + id("WA") + "' and MProID = '" + id("P2")
                + "' and ProductStatus = 0 and Quantity = 180")); // the truck's local stock reloaded
        // The printed slip must name the destination warehouse. The received text is the failure
        // message.
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("转入仓库:一号车"));
    }

    @Test
    public void j38QuickTransferEmptiesTheTruckIntoTheDefaultWarehouse() throws Exception {
        MainActivity main = signIn();
        Activity truck = AppHost.openMenu(main, "当前库存");
        // Quick transfer starts from the current-stock screen's transfer button with 全部 chosen.
        // Its intent carries the truck's warehouse ID, which the checks below use.
        click(truck.findViewById(R.id.btTransfer));
        choose("全部");
        Intent request = shadowOf(truck).getNextStartedActivity();
        String truckId = request.getStringExtra("FromWarehouseID");
        Activity quick = AppHost.start(request);
        // One row for each local stock line of the truck with available quantity above zero.
        assertEquals(AppHost.userRows("ProductQuantity", "OWarID = '" + truckId + "' and AvailableQuantity > 0"), rows(quick).size());
        // The destination comes preset to the default warehouse.
        assertEquals("总仓", ((TextView) quick.findViewById(R.id.tvToWarehouse)).getText().toString());
        click(quick.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(quick::isFinishing, 20000));
        // No server stock line above zero may remain for the truck.
        assertEquals(0, server("AProductQuantity?$filter=OWarID eq " + truckId + " and Quantity gt 0").length());
        // The quick screen's result is handed back to the stock screen, which reloads local stock.
        // The reload is awaited rather than read at once.
        handBack(truck, request, quick);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("ProductQuantity", "OWarID = '" + truckId + "' and AvailableQuantity > 0") == 0, 10000));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("快速转仓"));
    }

    @Test
    public void j39TwoDevicesCountOneWarehouseAndTheHostsSubmitSetsItsStock() throws Exception {
        MainActivity main = signIn();
        Activity host = openStocktake(main, "新建盘点任务").get();
        // The host picks a warehouse, then the clear button loads its negative-stock items. After
        // the 系统信息 confirmation, the one such item is listed with all four counts at zero.
        choose("二号车");
        click(host.findViewById(R.id.btClear));
        assertTrue(AppHost.waitUntil(() -> "系统信息".equals(dialogTitle()), 10000));
        ok(dialog());
        assertEquals("麦香全麦面包=0/0/0/0", counts(host)); // its stock there is -2

        // The member is a second screen opened from the same main screen. After joining, it
        // receives the host's list.
        Activity member = openStocktake(main, "加入协同盘点").get();
        join("二号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=0/0/0/0".equals(counts(member)), 10000));
        assertEquals("张伟 加入了盘点", toast());

        pickProduct(member, "清泉矿泉水550ml");
        ((EditText) dialog().findViewById(R.id.etCount_M0)).setText("2"); // cases of 24
        ((EditText) dialog().findViewById(R.id.etCount_S1)).setText("3");
        ok(dialog());
        // 2 cases of 24 and 3 single units reach the host as 48 in the first slot and 3 in the
        // second.
        assertTrue(AppHost.waitUntil(() -> counts(host).startsWith("清泉矿泉水550ml=48/3/0/0 "), 10000));
        pickProduct(host, "清泉柠檬茶500ml");
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("7");
        ok(dialog());
        // Counts travel both ways: the host's 7 reaches the member.
        assertTrue(AppHost.waitUntil(() -> counts(member).startsWith("清泉柠檬茶500ml=7/0/0/0 "), 10000));

        // Only the host submits. The member's screen closes by itself once the task is over.
        click(host.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(host::isFinishing, 20000));
        assertEquals("单据操作完成", toast());
        assertTrue(AppHost.waitUntil(member::isFinishing, 10000));
        // The counts become the warehouse's stock per status: 48 and 3 for the first product and 7
        // for the second, while the negative item counted at 0 is set to 0.
        assertEquals(48, stock(id("WB"), id("P1"), 0), 0);
        assertEquals(3, stock(id("WB"), id("P1"), 1), 0);
        assertEquals(7, stock(id("WB"), id("P2"), 0), 0);
        assertEquals(0, stock(id("WB"), id("P3"), 0), 0);
        assertEquals(50, stock(id("WB"), id("P4"), 0), 0); // not counted: kept
        // Three sub-lines, one for each product counted, whatever its statuses. The uncounted
        // product has none.
        assertEquals(3, AppHost.userRows("StocktakeSub", "IStOID in (select IStOID from Stocktake where OWarID = '" + id("WB") + "' and IsUp = '1')"));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("货物盘点"));
    }

    @Test
    public void j40LiveStockListsTheWarehousesServerStock() {
        MainActivity main = signIn();
        Activity live = AppHost.openMenu(main, "实时库存");
        // The warehouse is chosen first. The read button with 全部 then loads server stock, and the
        // progress dialog closing marks the load as done.
        choose("一号车");
        click(live.findViewById(R.id.btRead));
        choose("全部");
        assertTrue(AppHost.waitUntil(InventoryJobsTest::progressDone, 30000));
        // Each status of a product gets its own line, so one product can appear twice with
        // different counts.
        assertEquals("[清泉柠檬茶500ml/0/瓶/150.0, 清泉柠檬茶500ml/2/瓶/6.0, 清泉矿泉水550ml/0/瓶/480.0, 清泉矿泉水550ml/1/瓶/24.0, "
                + "清泉礼盒/0/盒/5.0, 赠品纸杯/0/个/100.0, 麦香全麦面包/0/包/40.0]", stockLines(live));
    }

    /** A transfer-style list as sorted "name/status/unit/count" lines. */
    private static String stockLines(Activity screen) {
        List<String> lines = new ArrayList<>();
        for (TransferSwipeModel m : InventoryJobsTest.<TransferSwipeModel>rows(screen))
            lines.add(m.getProductName() + "/" + m.getProductStatus() + "/" + m.getUnitName() + "/" + m.getCount());
        // Sorting makes the comparison independent of the order the screen lists its rows in.
        Collections.sort(lines);
        return lines.toString();
    }

    @Test
    public void j41InventoryLogListsTransfersAndStocktakesFindsByCodeAndOpensOne() {
        MainActivity main = signIn();
        Activity stocktake = openStocktake(main, "新建盘点任务").get();
        // One product is added and its dialog confirmed as it stands, then the stocktake is
        // submitted. The log therefore holds this stocktake besides the seeded transfer.
        choose("三号车");
        pickProduct(stocktake, "麦香全麦面包");
        ok(dialog());
        click(stocktake.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(stocktake::isFinishing, 20000));

        Activity log = AppHost.openMenu(main, "库存", "单据记录");
        List<OrderRecordSwipeModel> lines = rows(log);
        // The new stocktake comes first. It has no destination warehouse, so that column prints as
        // null.
        assertEquals(2, lines.size());
        assertEquals("货物盘点 三号车 null", lines.get(0).getType() + " " + lines.get(0).getFromWarehouse() + " " + lines.get(0).getToWarehouse());
        assertEquals("货物转仓 HWZC-000000000001-5A1E 总仓 一号车", lines.get(1).getType() + " " + lines.get(1).getCode() + " "
                + lines.get(1).getFromWarehouse() + " " + lines.get(1).getToWarehouse());
        ((EditText) log.findViewById(R.id.etSearch)).setText("0001-5A1E");
        // Typing part of a code filters the list. Idling the main looper runs the work the edit
        // queued before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(log).size());
        // Tapping the row starts the detail screen with the record type as an extra. The screen is
        // then started from that intent to check its contents.
        clickItem(log.findViewById(R.id.listview), 0);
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
        // The line's sell warehouse decides which truck the lock offers.
        String truck = DatabaseHelper.getInstance().getListToUser("select SellOWarID from Line where DLinID = '"
                + com.zallatia.chuangforagent.WholesaleModule.VisitActivity.getLineID() + "'").get(0).get("SellOWarID");
        Activity transfer = AppHost.openMenu(main, "货物转仓");
        ListView offered = dialog().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offered.getAdapter().getCount(); i++) names.add(String.valueOf(offered.getAdapter().getItem(i)));
        // With the lock on, the chooser offers only the main warehouse, the line's own truck and
        // the return warehouse.
        assertEquals("[总仓, " + (truck.equals(id("WA")) ? "一号车" : "二号车") + ", 退货仓]", names.toString());
        // The same warehouse is chosen as source and destination, which submitting must refuse
        // below.
        choose("总仓");
        choose("总仓");

        click(transfer.findViewById(R.id.btRead));
        choose("全部");
        assertTrue(AppHost.waitUntil(InventoryJobsTest::progressDone, 30000));
        // Reading the main warehouse lists every product with stock there, including one the truck
        // lists lack.
        assertEquals("[品牌冰柜/0/个/20.0, 清泉柠檬茶500ml/0/瓶/900.0, 清泉矿泉水550ml/0/瓶/2400.0, 清泉矿泉水550ml/1/瓶/48.0, "
                + "清泉礼盒/0/盒/50.0, 赠品纸杯/0/个/500.0, 麦香全麦面包/0/包/200.0]", stockLines(transfer));

        // Transfer rows are counted before submitting to show later that nothing was stored.
        int transfers = AppHost.userRows("Transfer", "1=1");
        click(transfer.findViewById(R.id.btSubmit));
        ok(dialog());
        // The dialog stays open with its error. Cancelling it leaves the screen as it was.
        assertEquals("转出仓库与转入仓库不能相同", ((TextView) dialog().findViewById(R.id.tvError)).getText().toString());
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        click(transfer.findViewById(R.id.tvToWarehouse));
        choose("退货仓");
        // With the network off, submitting must end in the failure toast with the screen still
        // open and no new Transfer row stored.
        network(false);
        click(transfer.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> "网络连接失败".equals(toast()), 10000));
        assertFalse(transfer.isFinishing());
        assertEquals(transfers, AppHost.userRows("Transfer", "1=1"));
    }

    @Test
    public void stocktakeEditsAndDeletesReachTheOtherDevice() {
        MainActivity main = signIn();
        Activity host = openStocktake(main, "新建盘点任务").get();
        choose("三号车");
        pickProduct(host, "麦香全麦面包");
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("5");
        ok(dialog());
        // The member joins only after the host's first count exists.
        Activity member = openStocktake(main, "加入协同盘点").get();
        join("三号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=5/0/0/0".equals(counts(member)), 10000)); // replayed by the relay
        ListView list = member.findViewById(R.id.listview);
        // Editing a line on the member replaces its count, so 5 becomes 9 on the host, not 14.
        clickItem(list, 0);
        ((EditText) dialog().findViewById(R.id.etCount_S0)).setText("9");
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=9/0/0/0".equals(counts(host)), 10000));
        pickProduct(host, "清泉柠檬茶500ml");
        // A second product is added with its dialog confirmed unchanged, so the member holds two
        // lines.
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> counts(member).startsWith("清泉柠檬茶500ml="), 10000));
        // The first child is the newly added line, since it heads the member's list. Its delete
        // button removes it at once on the member, and the host follows.
        click(list.getChildAt(0).findViewById(R.id.item_right));
        assertEquals("麦香全麦面包=9/0/0/0", counts(member));
        assertTrue(AppHost.waitUntil(() -> "麦香全麦面包=9/0/0/0".equals(counts(host)), 10000));
    }

    @Test
    public void stocktakeWithNoTaskToJoinClosesAndWithNoNegativeStockSaysSo() {
        MainActivity main = signIn();
        // With no task open, joining shows a toast and the screen finishes by itself.
        Activity member = openStocktake(main, "加入协同盘点").get();
        assertTrue(AppHost.waitUntil(member::isFinishing, 10000));
        assertEquals("没有可参加协同的盘点任务", toast());
        Activity host = openStocktake(main, "新建盘点任务").get();
        choose("一号车");
        // In a warehouse with no negative stock, the clear button shows a toast and leaves the
        // list empty.
        click(host.findViewById(R.id.btClear));
        assertTrue(AppHost.waitUntil(() -> "当前仓库没有负库存品项".equals(toast()), 10000));
        assertEquals("", counts(host));
    }

    @Test
    public void leavingAStocktakeTellsTheOthersAndAClosedTaskRefusesALateJoin() {
        MainActivity main = signIn();
        ActivityController<StocktakeActivity> host = openStocktake(main, "新建盘点任务");
        choose("一号车");
        ActivityController<StocktakeActivity> member = openStocktake(main, "加入协同盘点");
        join("一号车盘点任务 [张伟]");
        // Toasts that follow from another screen's messages are awaited, not read at once.
        assertTrue(AppHost.waitUntil(() -> "张伟 加入了盘点".equals(toast()), 10000));
        leave(member);
        assertTrue(AppHost.waitUntil(() -> "张伟 退出了盘点".equals(toast()), 10000));

        // late opens the task list and leaves it unanswered, while second joins the same task.
        Activity late = openStocktake(main, "加入协同盘点").get();
        assertTrue(AppHost.waitUntil(() -> "可参加协同的盘点任务".equals(dialogTitle()), 10000));
        AlertDialog lateList = dialog();
        Activity second = openStocktake(main, "加入协同盘点").get();
        // Waits until second's own list dialog has replaced late's, so join answers second while
        // lateList stays held.
        assertTrue(AppHost.waitUntil(() -> dialog() != lateList, 10000));
        join("一号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(() -> "张伟 加入了盘点".equals(toast()), 10000));
        // When the host leaves, the task ends. A joined member closes with a toast, while a screen
        // that only has the list open stays.
        leave(host);
        assertTrue(AppHost.waitUntil(second::isFinishing, 10000));
        assertEquals("盘点任务已结束", toast());
        assertFalse(late.isFinishing());
        // Answering the stale list for the ended task makes that late screen finish too.
        pick(lateList, "一号车盘点任务 [张伟]");
        assertTrue(AppHost.waitUntil(late::isFinishing, 10000));
    }
}
