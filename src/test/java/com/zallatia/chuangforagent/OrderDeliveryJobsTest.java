/*
 * Drives the sales tab's order and delivery screens under Robolectric. Each test signs in,
 * connects the printer, opens a menu item and checks in at a client on the line the day of the
 * week selects, then fills product dialogs and submits. It then checks local rows, waits for their
 * upload flag, queries the server's records through AppHost.server and looks for the document code
 * in the printer output. The main screen is kept in a field, so a test can open more menu items
 * after its first screen has finished.
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.choose;
import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.id;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.pickOnSearch;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.stock;
import static com.zallatia.chuangforagent.AppHost.text;
import static com.zallatia.chuangforagent.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The 销售 tab's order and delivery jobs: J22 销售订货, J23 订货配送, J24 预订配送, J25 退货装车,
 * J26 销售换货, J27 奖品兑换, J28 订购会配送; then the quantity rules their product dialogs keep.
 * The seed gives each of 张伟's two lines clients with orders to deliver, pre-returns and
 * trade-fair orders, so the tests pick today's line's client.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDeliveryJobsTest {

    private MainActivity main;

    /** Today's line: 城东线 on Mon/Wed/Fri, else 城西线. */
    private static String today(String eastLine, String westLine) {
        int day = DateTimeHelper.getDayOfWeek();
        // Every per-line value in a test goes through this one rule, so the client, order code and
        // product all belong to the same line.
        return day == 1 || day == 3 || day == 5 ? eastLine : westLine;
    }

    /** Signed in with the paired printer connected (J11), the menu item opened and a visit begun at the client (null: the first). */
    private Activity open(String item, String client) {
        main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, item);
        // A null client is passed on unchanged. Otherwise the chooser text is built as the list
        // shows a client not yet checked in today.
        AppHost.checkIn(screen, client == null ? null : "客户:" + client + " [今日未签到]");
        return screen;
    }

    private static ListView rowsShown(Activity screen) {
        ListView lv = screen.findViewById(R.id.listview);
        // Waits for adapter rows and laid-out children both, since callers then click the first
        // child.
        assertTrue(AppHost.waitUntil(() -> lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0, 10000));
        return lv;
    }

    /** Submits the screen's document and confirms its settlement dialog; returns when it has closed. */
    private static void submit(Activity screen) {
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        // The latest toast is the failure message, so a refusal shows why the screen stayed open.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppHost.waitUntil(screen::isFinishing, 20000));
        assertEquals("单据操作完成", ShadowToast.getTextOfLatestToast());
    }

    private static String value(String sql) {
        // Returns the only value of the first row's map, so queries must select a single column.
        // An empty result throws.
        return DatabaseHelper.getInstance().getListToUser(sql).get(0).values().iterator().next();
    }

    private static String truck() {
        // The truck is the current line's sell warehouse.
        return value("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
    }

    private static String visit() {
        return MyApplication.getInstance().getVisitID();
    }

    @Test
    public void salesOrderWithItsBuyGiftIsStoredUploadedAndPrinted() throws Exception {
        Activity screen = open("销售订货", today("东门便利店", "西湖小卖部"));
        type(pickProduct(screen, "清泉柠檬茶500ml"), R.id.etCount, "10"); // 10 bottles earn 2 paper cups
        ok(dialog());
        submit(screen);
        String order = value("select WSaOID from Sales where WVisID = '" + visit() + "'");
        String code = value("select Code from Sales where WSaOID = '" + order + "'");
        // The gift is its own sub-line, linked through PWSOSID with 2 gift units, so the server's
        // order has two sub-lines.
        assertEquals(1, AppHost.userRows("SalesSub", "WSaOID = '" + order + "' and PWSOSID is not null and GiftQuantity = 2"));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sales", "IsUp = '1' and WSaOID = '" + order + "'") == 1, 10000));
        JSONObject sales = server("AWhoSalesOrder?$filter=Code eq '" + code + "'&$expand=A_Who_SalesOrderSub").getJSONObject(0);
        // The uploaded order is booked to the line's sales warehouse, not to the truck.
        assertEquals(value("select SalesOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'"), sales.getString("OWarID"));
        assertEquals(2, sales.getJSONArray("A_Who_SalesOrderSub").length());
        assertTrue(PrinterHost.received().contains(code));
    }

    @Test
    public void deliveringAnOrderIsASellThatTakesTheOrderOffTheList() throws Exception {
        String code = today("XSDH-000000000002-5A1E", "XSDH-000000000003-5A1E");
        Activity screen = open("订货配送", today("东门便利店", "西湖小卖部"));
        choose(code);
        clickItem(rowsShown(screen), 0);
        AlertDialog line = dialog();
        type(line, R.id.etCount, "1"); // the client takes less than ordered
        ok(line);
        // Taking less than ordered is accepted, and no error shows.
        assertEquals(View.GONE, line.findViewById(R.id.tvError).getVisibility());
        submit(screen);
        String order = value("select WSaOID from Sales where Code = '" + code + "'");
        // The order is marked delivered locally, and an uploaded Sell document tied to it carries
        // the 1 taken.
        assertEquals(1, AppHost.userRows("Sales", "IsDelivery = '1' and WSaOID = '" + order + "'"));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sell", "IsUp = '1' and WSaOID = '" + order + "'") == 1, 10000));
        String sell = value("select Code from Sell where WSaOID = '" + order + "'");
        assertEquals(1, server("AWhoSellOrder?$filter=WSaOID eq " + order + "&$expand=A_Who_SellOrderSub").getJSONObject(0)
                .getJSONArray("A_Who_SellOrderSub").getJSONObject(0).getInt("Quantity"));
        assertEquals(9, server("AWhoSalesOrder?$filter=WSaOID eq " + order).getJSONObject(0).getInt("Status"));
        assertTrue(PrinterHost.received().contains(sell));

        // Opening 订货配送 again at the same client finds nothing left to deliver.
        AppHost.openMenu(main, "订货配送");
        assertTrue(AppHost.waitUntil(() -> "当前签到客户没有可配送的订单".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void preStoredOrderIsDeliveredOnThePreOrderScreen() throws Exception {
        String code = today("XSDH-000000000006-5A1E", "XSDH-000000000004-5A1E");
        Activity delivery = open("订货配送", today("东方超市", "西溪餐厅"));
        // The truck's stock is read before delivering, so the change can be measured.
        double tea = stock(truck(), id("P2"), 0);
        choose(code);
        // Choosing this order starts a separate pre-order screen, which is started here from the
        // intent.
        Activity screen = AppHost.start(shadowOf(delivery).getNextStartedActivity());
        rowsShown(screen);
        submit(screen);
        String order = value("select WSaOID from Sales where Code = '" + code + "'");
        assertEquals(1, AppHost.userRows("Sales", "IsDelivery = '1' and WSaOID = '" + order + "'"));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("DeliveryForPre", "IsUp = '1' and WPSOID = '" + order + "'") == 1, 10000));
        double cases = Double.parseDouble(value("select DeliveryQuantity from DeliveryForPreSub where WPSOID = '" + order + "'"));
        // DeliveryQuantity is in cases of 15 bottles. Delivering 2 cases takes 30 from the truck.
        assertEquals(tea - cases * 15, stock(truck(), id("P2"), 0), 0);
        assertEquals(9, server("AWhoSalesOrder?$filter=WSaOID eq " + order).getJSONObject(0).getInt("Status"));
        assertTrue(PrinterHost.received().contains("单号:DHPS-")); // the app's code; the upload takes the server's
    }

    @Test
    public void preReturnIsLoadedOntoTheTruck() throws Exception {
        String code = today("YTH-000000000002", "YTH-000000000001");
        Activity screen = open("退货装车", today("东门便利店", "西湖小卖部"));
        choose(code);
        rowsShown(screen);
        submit(screen);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("ReturnForPre", "IsUp = '1' and WVisID = '" + visit() + "'") == 1, 10000));
        JSONObject order = server("AWhoPreReturnOrder?$filter=Code eq '" + code + "'&$expand=A_Who_PreReturnOrderSub").getJSONObject(0);
        JSONObject line = order.getJSONArray("A_Who_PreReturnOrderSub").getJSONObject(0);
        // The whole returned quantity is loaded, so DeliveryQuantity equals Quantity on the server
        // line.
        assertEquals(line.getDouble("Quantity"), line.getDouble("DeliveryQuantity"), 0);
        assertEquals(0, server("AWhoPreReturnOrder?$filter=Code eq '" + code + "' and Status eq 6").length());
        assertEquals(line.getDouble("Quantity"), stock(truck(), id(today("P1", "P2")), line.getInt("ProductStatus")), 0); // the truck held none of these
        assertTrue(PrinterHost.received().contains("单号:THZC-"));
    }

    @Test
    public void exchangeMovesTruckStockFromGoodToNearDate() throws Exception {
        Activity screen = open("销售换货", today("东门便利店", "西湖小卖部"));
        // Both statuses are read first: 0 for good stock and 1 for near-date stock.
        double good = stock(truck(), id("P1"), 0), nearDate = stock(truck(), id("P1"), 1);
        type(pickProduct(screen, "清泉矿泉水550ml"), R.id.etCount, "2"); // out 正品, in 临期
        ok(dialog());
        submit(screen);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Exchange", "IsUp = '1' and WVisID = '" + visit() + "'") == 1, 10000));
        assertEquals(good - 2, stock(truck(), id("P1"), 0), 0);
        // 2 leave status 0 and 2 enter status 1, so the truck's total is unchanged.
        assertEquals(nearDate + 2, stock(truck(), id("P1"), 1), 0);
        assertTrue(PrinterHost.received().contains(value("select Code from Exchange where WVisID = '" + visit() + "'")));
    }

    @Test
    public void redemptionIsStoredOnlyWhenTheServerTakesIt() throws Exception {
        Activity screen = open("奖品兑换", null);
        double prizes = stock(truck(), id("P2"), 0);
        choose("瓶盖兑奖");
        // Waits for the scheme's two lines to load.
        assertTrue(AppHost.waitUntil(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() == 2, 10000));
        ((EditText) screen.findViewById(R.id.etQuantity)).setText("2");
        String session = MyApplication.getInstance().getHttpCookie();
        // An expired session cookie makes the submit fail with the re-login toast, and no Redeem
        // row is stored.
        MyApplication.getInstance().setHttpCookie(".Chuang=expired");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, AppHost.userRows("Redeem", "WVisID = '" + visit() + "'"));

        // With the real cookie restored, the same screen submits successfully.
        MyApplication.getInstance().setHttpCookie(session);
        submit(screen);
        String redeem = value("select WReOID from Redeem where WVisID = '" + visit() + "' and Quantity = 2 and PayAmount = 2");
        assertEquals(1, AppHost.userRows("RedeemProduct", "WReOID = '" + redeem + "' and Quantity = 20")); // 10 caps a set
        assertEquals(2, server("AWhoRedeemOrder?$filter=WReOID eq " + redeem).getJSONObject(0).getInt("Quantity"));
        // The prize product's truck stock drops by the 2 redeemed.
        assertEquals(prizes - 2, stock(truck(), id("P2"), 0), 0);
        assertTrue(PrinterHost.received().contains(value("select Code from Redeem where WReOID = '" + redeem + "'")));

        // its void is cut off before it reaches the server: the upload on 单据记录 sends the void
        DatabaseHelper.getInstance().execSqlToUser("update Redeem set IsUp = '0',IsDel = '1' where WReOID = '" + redeem + "'");
        Activity log = AppHost.openMenu(main, "单据记录");
        ((EditText) log.findViewById(R.id.etSearch)).setText(value("select Code from Redeem where WReOID = '" + redeem + "'"));
        ListView list = log.findViewById(R.id.listview);
        // The row object is kept so its IsUp can be polled after the upload.
        OrderRecordSwipeModel row = (OrderRecordSwipeModel) list.getAdapter().getItem(0);
        // The filtered first row's right-side button starts the upload. Its IsUp turns "1", and
        // the server's order then reads status 10.
        click(list.getChildAt(0).findViewById(R.id.item_right));
        assertTrue(AppHost.waitUntil(() -> "1".equals(row.getIsUp()), 10000));
        assertEquals(10, server("AWhoRedeemOrder?$filter=WReOID eq " + redeem).getJSONObject(0).getInt("Status"));
    }

    @Test
    public void tradeFairDeliveryComesOffTheRemainingQuantity() throws Exception {
        main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, "订购会配送");
        // peek leaves the intent queued. The route screen is started only to count its clients,
        // then finished.
        Activity route = AppHost.start(shadowOf(screen).peekNextStartedActivity());
        assertEquals(1, ((ListView) route.findViewById(R.id.listview)).getAdapter().getCount()); // the line's one client with a trade-fair order
        route.finish();
        AppHost.checkIn(screen, "客户:" + today("东门便利店", "西湖小卖部") + " [今日未签到]");
        DatabaseHelper.getInstance().setSettingValueToDefault("TransferReadProductQuantityNetInfo", "1"); // 软件设置: read stock online
        String truck = truck();
        double water = stock(truck, id("P1"), 0);
        String remaining = "AActTradeFairOrderSub?$filter=MProID eq " + id("P1") + " and ATFOID eq " + id(today("TF1", "TF2"));
        // Truck stock and the server's remaining order quantity are read first, so the change can
        // be measured.
        double left = server(remaining).getJSONObject(0).getDouble("RemainQuantity");
        click(screen.findViewById(R.id.btScan));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera request is answered with a barcode, which opens a product search on the
        // screen.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "6901234500011")); // the bottle's barcode
        AlertDialog product = pickOnSearch(screen, "清泉矿泉水550ml");
        assertEquals(today("5箱", "2箱"), text(product, R.id.tvStock));
        // The cast binds before the division, so whole cases show: 130 bottles read as 5箱.
        assertEquals("清泉矿泉水550ml (" + (int) water / 24 + "箱)", text(product, R.id.tvTitle));
        type(product, R.id.etCount, "12");
        ok(product);
        submit(screen);
        String delivery = value("select trFDID from TradeFairDelivery where WVisID = '" + visit() + "'");
        assertEquals(1, AppHost.userRows("TradeFairDeliverySub", "trFDID = '" + delivery + "' and Quantity = 12"));
        // The 12 comes off both the server's remaining quantity and the truck.
        assertEquals(left - 12, server(remaining).getJSONObject(0).getDouble("RemainQuantity"), 0);
        assertEquals(water - 12, stock(truck, id("P1"), 0), 0);
        assertTrue(PrinterHost.received().contains(value("select Code from TradeFairDelivery where trFDID = '" + delivery + "'")));
        // The toast log is cleared so the wait below sees only this sync's message.
        ShadowToast.reset();
        AppHost.openMenu(main, "同步数据"); // the sync reloads the uploaded delivery over the local row
        assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast("所有数据同步完成"), 60000));
        // After the sync replaces it, the local row must still carry this visit's ID.
        assertEquals(1, AppHost.userRows("TradeFairDelivery", "trFDID = '" + delivery + "' and WVisID = '" + visit() + "'"));
    }

    @Test
    public void productDialogsRefuseWhatTheirRulesForbid() throws Exception {
        Activity sales = open("销售订货", today("东门便利店", "西湖小卖部"));
        AlertDialog tea = pickProduct(sales, "清泉柠檬茶500ml");
        click(tea.findViewById(R.id.tvProductUnit));
        choose("箱");
        type(tea, R.id.etCount, "8.2"); // 123 bottles, though 15 * 8.2 in doubles is 122.99999999999999
        ok(tea);
        // The error text is the failure message. The dialog must accept 8.2 cases without an
        // error.
        assertEquals(text(tea, R.id.tvError), View.GONE, tea.findViewById(R.id.tvError).getVisibility());
        DatabaseHelper.getInstance().setSettingValueToAgency("AllowNegInvSales", "0"); // the server's 不允许负库存订货
        AlertDialog product = pickProduct(sales, "麦香全麦面包");
        type(product, R.id.etCount, "1000");
        ok(product);
        // 1000 of a product above its stock is then refused in the dialog.
        assertEquals("操作数量大于库存数量", text(product, R.id.tvError));
        sales.finish();

        Activity exchange = AppHost.openMenu(main, "销售换货");
        product = pickProduct(exchange, "清泉矿泉水550ml");
        click(product.findViewById(R.id.tvInProductStatus));
        choose("正品"); // taken back in the state handed out
        ok(product);
        assertEquals("换出状态与换入状态不能相同", text(product, R.id.tvError));
        exchange.finish();

        Activity fair = AppHost.openMenu(main, "订购会配送");
        product = pickProduct(fair, "清泉矿泉水550ml");
        type(product, R.id.etCount, "1000");
        ok(product);
        // A trade-fair line can't exceed the order's remaining quantity.
        assertEquals("数量不能大于订购会结余数量", text(product, R.id.tvError));
    }

    @Test
    public void returnLoadingForAClientWithoutPreReturnsCloses() {
        Activity screen = open("退货装车", today("东方超市", "西溪餐厅"));
        // A client with no pre-returns makes the screen close by itself with a toast.
        assertTrue(AppHost.waitUntil(screen::isFinishing, 10000));
        assertEquals("当前签到客户没有可装车的退单", ShadowToast.getTextOfLatestToast());
    }
}
