/*
 * Exercises the document log, the document detail, truck stock, today's totals, today's product
 * totals and the wage screen. Most tests sign in with the printer connected and make a sales order
 * with salesOrder, online or offline as network sets. They open the log from the menu, get the
 * detail request for a code with tapRow and start it, then press its bottom-bar buttons found by
 * label with button. Results are checked in the phone's user database, the text PrinterHost
 * captured, toasts and server queries. byLine picks the client, order code or truck the seeded
 * data has for today's weekday line.
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.choose;
import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.handBack;
import static com.zallatia.chuangforagent.AppHost.network;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.text;
import static com.zallatia.chuangforagent.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;
import com.zallatia.chuangforagent.SwipeList.ProductSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TodayProductSwipeModel;
import com.zallatia.chuangforagent.WholesaleModule.ProductQuantityActivity;
import com.zallatia.chuangforagent.WholesaleModule.VisitActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * J31 单据记录 (sales side), J47 the document detail (rebuilt, reprinted, voided), J32 当前库存,
 * J33 今日合计, J34 今日商品合计, J35 今日工资.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /** Today's line: 城东线 (东门便利店, 东方超市) on Mon/Wed/Fri, else 城西线 (西湖小卖部, 西溪餐厅). */
    private static String byLine(String east, String west) {
        int day = DateTimeHelper.getDayOfWeek();
        return day == 1 || day == 3 || day == 5 ? east : west;
    }

    private static MainActivity signIn() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter(); // chosen once in 打印设置 (J11)
        return main;
    }

    /**
     * Queries the user database, which holds the documents, clients, lines and stock used here.
     */
    private static List<HashMap<String, String>> rows(String sql) {
        return DatabaseHelper.getInstance().getListToUser(sql);
    }

    /**
     * Items are read from the adapter rather than from child views, so rows scrolled off screen
     * are included.
     */
    private static List<OrderRecordSwipeModel> logRows(Activity log) {
        ListView list = log.findViewById(R.id.listview);
        List<OrderRecordSwipeModel> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((OrderRecordSwipeModel) list.getAdapter().getItem(i));
        return out;
    }

    /** Taps the log's row of the document; returns the request for the detail screen it opens. */
    private static Intent tapRow(Activity log, String code) {
        ListView list = log.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by document code, and the matching position is clicked through the
            // list so that the log's own item handler runs.
            if (!((OrderRecordSwipeModel) list.getAdapter().getItem(i)).getCode().equals(code)) continue;
            clickItem(list, i);
            return shadowOf(log).getNextStartedActivity();
        }
        // No row with the code makes the test fail with that code in the message.
        throw new AssertionError("no row " + code);
    }

    private static Button button(Activity detail, String text) {
        // Each child of the bottom bar is cast to Button; when no label matches, null is returned.
        ViewGroup bar = detail.findViewById(R.id.bottom);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (text.equals(((Button) bar.getChildAt(i)).getText().toString())) return (Button) bar.getChildAt(i);
        return null;
    }

    /** A sales order of 10 bottles at the first client of today's line, made on the 销售订货 screen; returns its code. */
    private static String salesOrder(MainActivity main, boolean online) {
        Activity screen = AppHost.openMenu(main, "销售订货");
        AppHost.checkIn(screen, null);
        // Ten bottles of one product are ordered at the client the check-in opened.
        type(pickProduct(screen, "清泉柠檬茶500ml"), R.id.etCount, "10");
        ok(dialog());
        // The network is switched just before submit, so the order is saved either way but uploads
        // only when online.
        network(online);
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(screen::isFinishing, 10000));
        // The newest Sales row by ED is taken as this order.
        String code = rows("select Code from Sales order by ED desc limit 1").get(0).get("Code");
        // Online orders are waited on until uploaded; offline ones return at once with IsUp '0'.
        if (online) assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sales", "Code = '" + code + "' and IsUp = '1'") == 1, 10000));
        return code;
    }

    @Test
    public void salesLogListsTheDocumentsSearchesAndReuploadsOneMadeOffline() throws Exception {
        MainActivity main = signIn();
        String code = salesOrder(main, false);
        assertEquals(1, AppHost.userRows("Sales", "Code = '" + code + "' and IsUp = '0'"));

        Activity log = AppHost.openMenu(main, "单据记录"); // still offline: the upload the order started cannot take it
        List<OrderRecordSwipeModel> all = logRows(log);
        Set<String> kinds = new TreeSet<>();
        for (OrderRecordSwipeModel m : all) kinds.add(m.getType());
        // kinds.toString() is the failure message, so a missing kind shows which kinds were
        // present.
        assertTrue(kinds.toString(), kinds.containsAll(List.of("销售出货", "订货配送", "销售订货", "销售换货", "销售退货",
                "销售收款", "销售预收", "客户费用", "奖品兑换", "订购会配送")));
        // The log puts the newest document first, so the offline order leads the list.
        assertEquals(code, all.get(0).getCode());
        assertTrue(all.get(0).getTitle().toString().endsWith("(未上传)"));

        EditText search = log.findViewById(R.id.etSearch);
        search.setText("西湖小卖部");
        assertFalse(logRows(log).isEmpty());
        // The subtitle is cut at its first '(' so that only the client part is compared.
        for (OrderRecordSwipeModel m : logRows(log)) assertEquals("客户: 西湖小卖部", m.getSubTitle().toString().replaceAll("\\(.*", ""));
        search.setText("XSCH");
        // Searching by a code prefix leaves only the one seeded 销售出货 document.
        assertEquals(List.of("XSCH-000000000001-5A1E"), codes(logRows(log)));
        search.setText("");

        OrderRecordSwipeModel pending = logRows(log).get(0);
        ListView list = log.findViewById(R.id.listview);
        network(true);
        // The right-hand button of the first row re-uploads that document; the network is turned
        // on first so the upload can succeed.
        click(list.getChildAt(0).findViewById(R.id.item_right));
        // The wait watches the model object itself, which the screen updates in place after the
        // upload.
        assertTrue(AppHost.waitUntil(() -> "1".equals(pending.getIsUp()), 10000));
        assertEquals(1, AppHost.userRows("Sales", "Code = '" + code + "' and IsUp = '1'"));
        assertEquals(1, server("AWhoSalesOrder?$filter=Code eq '" + code + "'").length());
        assertFalse(pending.getTitle().toString().contains("未上传"));
    }

    private static List<String> codes(List<OrderRecordSwipeModel> models) {
        List<String> out = new ArrayList<>();
        for (OrderRecordSwipeModel m : models) out.add(m.getCode());
        return out;
    }

    @Test
    public void detailRebuildsAndReprintsEverySyncedKind() {
        MainActivity main = signIn();
        Activity log = AppHost.openMenu(main, "单据记录");
        Set<String> opened = new TreeSet<>();
        boolean cashFee = false, goodsFee = false;
        for (OrderRecordSwipeModel m : logRows(log)) {
            // Each kind is opened once, except client fees, which are opened each time so that
            // both the cash form and the goods form are reached.
            if (opened.contains(m.getType()) && !m.getType().equals("客户费用")) continue;
            Activity detail = AppHost.start(tapRow(log, m.getCode()));
            assertEquals("[" + m.getCode() + "]", text(detail, R.id.title));
            // The printer capture and the toasts are cleared so that the waits below see only this
            // document's print.
            PrinterHost.clear();
            ShadowToast.reset();
            click(button(detail, "打印小票"));
            assertTrue(m.getType(), AppHost.waitUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(m.getType(), PrinterHost.received().contains(m.getCode()));
            if (m.getType().equals("客户费用")) {
                // A cash fee detail has no product list, and a goods fee detail has one.
                if (detail.findViewById(R.id.listview) == null) cashFee = true;
                else goodsFee = true;
            }
            if (m.getType().equals("订货配送")) { // the order's front payment is shown apart
                click(button(detail, "结算信息"));
                AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("西湖小卖部", ((TextView) info.findViewById(R.id.tvClient)).getText().toString());
                assertEquals(View.VISIBLE, info.findViewById(R.id.rlFrontAmount).getVisibility());
                assertEquals("10", ((TextView) info.findViewById(R.id.tvFrontAmount)).getText().toString());
            }
            opened.add(m.getType());
        }
        assertTrue(cashFee && goodsFee);
        // All ten synced kinds had a detail that rebuilt and printed.
        assertEquals(10, opened.size());
    }

    @Test
    public void detailRebuildsAndReprintsThePreOrderKindsMadeOnTheRoute() {
        MainActivity main = signIn();
        // The return-loading client and the delivery client differ by today's line.
        String loadingClient = byLine("东门便利店", "西湖小卖部"), deliveryClient = byLine("东方超市", "西溪餐厅");
        Activity loading = AppHost.openMenu(main, "退货装车");
        AppHost.checkIn(loading, "客户:" + loadingClient + " [今日未签到]");
        // The pre-return document is chosen by its code, which depends on the line too.
        choose(byLine("YTH-000000000002", "YTH-000000000001"));
        click(loading.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(loading::isFinishing, 10000));
        // Checking out of the visit lets the next screen check in at a different client.
        AppHost.openMenu(main, "交易签退");
        Activity delivery = AppHost.openMenu(main, "订货配送");
        AppHost.checkIn(delivery, "客户:" + deliveryClient + " [今日未签到]");
        choose(byLine("XSDH-000000000006-5A1E", "XSDH-000000000004-5A1E"));
        Activity preDelivery = AppHost.start(shadowOf(delivery).getNextStartedActivity());
        // The delivery screen loads the pre-order's lines in the background and cannot be
        // submitted until they arrive.
        assertTrue(AppHost.waitUntil(() -> ((ListView) preDelivery.findViewById(R.id.listview)).getAdapter().getCount() > 0, 10000));
        click(preDelivery.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(preDelivery::isFinishing, 10000));

        Activity log = AppHost.openMenu(main, "单据记录");
        for (String[] kind : new String[][]{{"预退装车", loadingClient}, {"预订配送", deliveryClient}}) {
            String code = null;
            // The last matching row in the log wins, which is the only one of its kind made in
            // this test.
            for (OrderRecordSwipeModel m : logRows(log)) if (m.getType().equals(kind[0])) code = m.getCode();
            assertNotNull(kind[0], code);
            String slipCode = code;
            Activity detail = AppHost.start(tapRow(log, code));
            assertEquals("[" + code + "]", text(detail, R.id.title));
            // Each pre-order document rebuilds with one product line.
            assertEquals(1, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());
            click(button(detail, "结算信息"));
            assertEquals(kind[1], ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvClient)).getText().toString());
            PrinterHost.clear();
            ShadowToast.reset();
            click(button(detail, "打印小票"));
            assertTrue(kind[0], AppHost.waitUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(kind[0], PrinterHost.received().contains(slipCode));
        }
    }

    @Test
    public void voidOnTheDocumentsDayReachesTheServerAndAnOlderOneIsRefused() throws Exception {
        MainActivity main = signIn();
        String code = salesOrder(main, true);
        Activity log = AppHost.openMenu(main, "单据记录");
        Intent open = tapRow(log, code);
        Activity detail = AppHost.start(open);
        // A void needs the confirm dialog before it is sent.
        click(button(detail, "作废"));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, AppHost.userRows("Sales", "Code = '" + code + "' and IsDel = '1' and IsUp = '1'"));
        // The server marks the voided order with Status 10; seeded live orders read 6.
        assertEquals(10, server("AWhoSalesOrder?$filter=Code eq '" + code + "'").getJSONObject(0).getInt("Status"));
        // A second void on the same detail is refused locally with an already-voided toast.
        click(button(detail, "作废"));
        assertEquals("数据(" + code + ")已作废", ShadowToast.getTextOfLatestToast());
        // Returning to the log makes it show the new state in the row title.
        handBack(log, open, detail);
        assertTrue(logRows(log).get(0).getTitle().toString().endsWith("(已作废)"));

        // The seeded document is from an earlier day, so the void is refused before any change.
        Activity older = AppHost.start(tapRow(log, "XSCH-000000000001-5A1E"));
        click(button(older, "作废"));
        assertEquals("作废失败,只能作废当天操作单据", ShadowToast.getTextOfLatestToast());
        // The older document stays undeleted locally and keeps Status 6 on the server.
        assertEquals(1, AppHost.userRows("Sell", "Code = 'XSCH-000000000001-5A1E' and IsDel = '0'"));
        assertEquals(6, server("AWhoSellOrder?$filter=Code eq 'XSCH-000000000001-5A1E'").getJSONObject(0).getInt("Status"));
    }

    @Test
    public void aVoidThatCannotReachTheServerIsRolledBack() throws Exception {
        MainActivity main = signIn();
        String code = salesOrder(main, true);
        Activity detail = AppHost.start(tapRow(AppHost.openMenu(main, "单据记录"), code));
        // The network is cut after the detail opens, so only the void request fails.
        network(false);
        click(button(detail, "作废"));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The local void is undone when the server cannot be reached: IsDel returns to '0'.
        assertEquals(1, AppHost.userRows("Sales", "Code = '" + code + "' and IsDel = '0' and IsUp = '1'"));
        assertEquals(6, server("AWhoSalesOrder?$filter=Code eq '" + code + "'").getJSONObject(0).getInt("Status"));
    }

    @Test
    public void truckStockIsSyncedSearchedScannedPrintedAndQuickTransferred() throws Exception {
        MainActivity main = signIn();
        // The truck's warehouse is the sell warehouse of the line the sign-in picked.
        String truck = rows("select SellOWarID from Line where DLinID = '" + VisitActivity.getLineID() + "'").get(0).get("SellOWarID");
        // Local quantities are set to 7 so that the sync from the server must overwrite them.
        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update ProductQuantity set Quantity = 7 where OWarID = '" + truck + "'"});
        Activity stock = AppHost.openMenu(main, "当前库存");
        ListView list = stock.findViewById(R.id.listview);
        JSONArray onServer = server("AProductQuantity?$filter=OWarID eq " + truck + " and Quantity ne 0");
        // After the sync, the list has one row for each nonzero quantity the server holds for the
        // truck.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() == onServer.length(), 10000));
        assertEquals(0, AppHost.userRows("ProductQuantity", "OWarID = '" + truck + "' and Quantity = 7"));
        assertTrue(text(stock, R.id.title).startsWith("当前库存[" + byLine("一号车", "二号车") + "]"));

        EditText search = stock.findViewById(R.id.etSearch);
        search.setText("柠檬");
        int lemonRows = Integer.parseInt(byLine("2", "1")); // 一号车 carries the lemon tea in two statuses
        assertEquals(lemonRows, list.getAdapter().getCount());
        String lemon = ((ProductSwipeModel) list.getAdapter().getItem(0)).getID();
        search.setText("");
        // A barcode of the first lemon-tea row is read from the agency database's packages,
        // skipping empty ones.
        String barcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MProID = '" + lemon + "' and Barcode <> ''").get(0).get("Barcode");
        ((ProductQuantityActivity) stock).onScanBarcodeSuccess(barcode);
        assertEquals(lemonRows, list.getAdapter().getCount());
        assertEquals(lemon, ((ProductSwipeModel) list.getAdapter().getItem(0)).getID());

        click(stock.findViewById(R.id.btPrint));
        // The print chooser takes a stock status, and 正品 prints the truck's good-stock slip.
        choose("正品");
        assertTrue(AppHost.waitUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("车库正品库存"));

        click(stock.findViewById(R.id.btTransfer));
        // The transfer chooser with 全部 starts the quick transfer screen, passing the source
        // warehouse and its rows.
        choose("全部");
        Intent transfer = shadowOf(stock).getNextStartedActivity();
        assertEquals("快速转仓", transfer.getStringExtra("Title"));
        assertEquals(truck, transfer.getStringExtra("FromWarehouseID"));
        // Only rows with available stock above zero are handed to the transfer.
        assertEquals(rows("select * from ProductQuantity where OWarID = '" + truck + "' and AvailableQuantity > 0").size(),
                ((List<?>) transfer.getSerializableExtra("List")).size());
    }

    @Test
    public void offlineTheTruckStockShowsTheLocalCopyAndTheWageNothing() {
        MainActivity main = signIn();
        network(false);
        Activity stock = AppHost.openMenu(main, "当前库存");
        assertTrue(AppHost.waitUntil(() -> "网络不稳定,无法同步库存信息,当前数据与实际数据可能存在偏差".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String truck = rows("select SellOWarID from Line where DLinID = '" + VisitActivity.getLineID() + "'").get(0).get("SellOWarID");
        // Offline, the list shows local rows where any of the three quantities is nonzero.
        int local = AppHost.userRows("ProductQuantity", "OWarID = '" + truck + "' and (Quantity <> 0 or FreezeQuantity <> 0 or AvailableQuantity <> 0)");
        ListView list = stock.findViewById(R.id.listview);
        // local > 0 keeps the check from passing on an empty truck.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() == local && local > 0, 10000));
        Activity wage = AppHost.openMenu(main, "今日工资");
        assertEquals("网络连接失败!", ShadowToast.getTextOfLatestToast());
        // Offline, the wage screen reports the failure and leaves the total blank.
        assertEquals("", text(wage, R.id.tvTotal));
    }

    @Test
    public void todaysTotalsCountTodaysDocumentsAndPrintThem() {
        MainActivity main = signIn();
        String code = salesOrder(main, true);
        PrinterHost.clear();
        // A trailing ".0" is stripped so that 25.0 reads as the screen's "25".
        String paid = rows("select PayAmount from Sales where Code = '" + code + "'").get(0).get("PayAmount").replaceAll("\\.0$", "");
        Activity totals = AppHost.openMenu(main, "今日合计");
        assertEquals(DateTimeHelper.getDateString(), text(totals, R.id.tvDate));
        // The one check-in of salesOrder counts as one visit.
        assertEquals("1次", text(totals, R.id.tvVisit));
        assertEquals("1单(实收:" + paid + " 冲抵预收:0 惠:0 欠:0)", text(totals, R.id.tvSales));
        // The 销售出货 section stays hidden.
        assertEquals(View.GONE, totals.findViewById(R.id.llSell).getVisibility());
        // With no discount or debt, the amount due and the amount paid both equal the order's
        // payment.
        assertEquals(paid + "元", text(totals, R.id.tvShouldTotle));
        assertEquals(paid + "元", text(totals, R.id.tvPayTotle));
        click(totals.findViewById(R.id.btPrint));
        assertTrue(AppHost.waitUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String slip = PrinterHost.received();
        assertTrue(slip, slip.contains("今日合计") && slip.contains("销售订货:1单") && slip.contains("实收合计:" + paid + "元"));
    }

    @Test
    public void todaysProductTotalsListTodaysProductsAndPrintByOrderType() {
        MainActivity main = signIn();
        salesOrder(main, true);
        Activity totals = AppHost.openMenu(main, "今日合计");
        click(totals.findViewById(R.id.btProduct));
        Activity products = AppHost.start(shadowOf(totals).getNextStartedActivity());
        ListView list = products.findViewById(R.id.listview);
        TodayProductSwipeModel lemon = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TodayProductSwipeModel) list.getAdapter().getItem(i)).getTitle().equals("清泉柠檬茶500ml"))
                lemon = (TodayProductSwipeModel) list.getAdapter().getItem(i);
        assertNotNull(lemon);
        // The order column shows the ten bottles with their good-stock status marker.
        assertEquals("[正]10瓶", lemon.getXSDH().toString());

        PrinterHost.clear();
        click(products.findViewById(R.id.btPrint));
        choose("销售退货");
        // The looper is run until idle so that any print started by the choice finishes before the
        // capture is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A print limited to 销售退货 must leave out the product, which was only ordered.
        assertFalse(PrinterHost.received().contains("清泉柠檬茶500ml"));
        click(products.findViewById(R.id.btPrint));
        // The 销售出货 choice prints the order's products under 销售订货.
        choose("销售出货");
        assertTrue(AppHost.waitUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String slip = PrinterHost.received();
        assertTrue(slip, slip.contains("今日商品合计") && slip.contains("商品名称：清泉柠檬茶500ml") && slip.contains("销售订货：[正]10瓶"));
    }

    @Test
    public void todaysWageShowsTheServersRowForThisUser() throws IOException {
        MainActivity main = signIn();
        Activity wage = AppHost.openMenu(main, "今日工资");
        // The wage is fetched from the server, so the test waits for the total to appear.
        assertTrue(AppHost.waitUntil(() -> text(wage, R.id.tvTotal).length() > 0, 10000));
        assertEquals("168.5元", text(wage, R.id.tvTodaySalary));
        assertEquals("1250元", text(wage, R.id.tvTodaySell));
        assertEquals("316元 (计算销售额的 2%)", text(wage, R.id.tvReturnTarget)); // 2% of 15800
        assertEquals("否", text(wage, R.id.tvIsSellMeetTarget));
        assertEquals("9160元", text(wage, R.id.tvTotal)); // 4580 + 3000 + 1580

        // a server that answers 404: the screen reports a failure instead of waiting on
        try (ServerSocket notFound = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The thread accepts one connection, reads request lines up to the blank line that
            // ends the headers, then answers 404 and closes.
            new Thread(() -> {
                try (Socket s = notFound.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    while (!request.readLine().isEmpty()) ;
                    s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\nConnection: close\r\n\r\nNot Found".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            // The app's query address is pointed at the local socket, so the next wage request
            // gets the 404.
            main.getApp().setQueryPath("127.0.0.1:" + notFound.getLocalPort());
            AppHost.openMenu(main, "今日工资");
            // A 404 makes the screen show its unknown-error toast instead of waiting for data.
            assertTrue(AppHost.waitUntil(() -> "未知错误!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }
}
