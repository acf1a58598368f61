package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.handBack;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.photo;
import static com.zallatia.chuangforagent.AppHost.pick;
import static com.zallatia.chuangforagent.AppHost.pickOnSearch;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.startGps;
import static com.zallatia.chuangforagent.AppHost.stock;
import static com.zallatia.chuangforagent.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceManager;
import com.zallatia.chuangforagent.SwipeList.ChoiceWithProductCountSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Issue 11, the visit and sale jobs: J12 check-in / route list, J13 change a client's lines, J14
 * sales transaction, J15 sign-out with the after-trade photo, J20 display photos and J53 the
 * camera's answer, J29 visit summary, J30 client assets, J52 product picker, J54 barcode input
 * (camera capture screen and hardware scanner).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitSaleJobsTest {

    /**
     * The two static fields outlive a single test within the same JVM, so the handheld model
     * chosen in the scanner test would otherwise still be in effect for later tests.
     */
    @After
    public void forgetScanDevice() {
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_isChecked", false);
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_deviceClass", null);
    }

    // ---- host steps ------------------------------------------------------------------------------

    /** A GET on a file the stand-in server serves. */
    private static byte[] get(String path) {
        // Strips a trailing api/ from the query path to get the server root that serves plain
        // files such as UploadImages. A path without that suffix stays unchanged, because the $
        // anchor matches only at the end.
        String root = MyApplication.getInstance().getQueryPath().replaceFirst("api/$", "");
        try {
            // Only spaces are escaped in the path; every other character is sent as it is.
            HttpURLConnection c = (HttpURLConnection) new URL(root + path.replace(" ", "%20")).openConnection();
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // An IOException, including the one getInputStream throws for an HTTP error status,
            // fails the test with the path attached, so callers need no throws clause.
            throw new AssertionError(path, e);
        }
    }

    /**
     * Returns the value from the first row of a user-database query, or null when there is no row.
     * Callers select a single column, because a HashMap gives no column order.
     */
    private static String user(String sql) {
        List<HashMap<String, String>> rows = DatabaseHelper.getInstance().getListToUser(sql);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    /**
     * Same as user(), but run against the agency database.
     */
    private static String agency(String sql) {
        List<HashMap<String, String>> rows = DatabaseHelper.getInstance().getListToAgency(sql);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    private static String visitID() {
        return MyApplication.getInstance().getVisitID();
    }

    /**
     * Turns a distance label into metres. The exact within-50 label counts as 0. A 公里 suffix is
     * parsed as a decimal times 1000, so 1.5公里 gives 1500. Otherwise the 米 suffix is stripped and
     * the rest parsed as whole metres.
     */
    private static int metres(String rightTitle) {
        if (rightTitle.equals("50米以内")) return 0;
        if (rightTitle.endsWith("公里")) return (int) (Double.parseDouble(rightTitle.replace("公里", "")) * 1000);
        return Integer.parseInt(rightTitle.replace("米", ""));
    }

    // ---- J12 --------------------------------------------------------------------------------------

    @Test
    public void routeListSortsByDistanceChangesLineAndSignsInWithAPhoto() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        // the office runs both of 张伟's lines today and asks for photo sign-ins
        DatabaseHelper.getInstance().execSqlToUser("update Line set DaysOfWeek = '0|1|2|3|4|5|6'");
        DatabaseHelper.getInstance().setSettingValueToAgency("AppSignInType", "[1]");
        Activity sale = AppHost.openMenu(main, "销售交易");
        // The sale screen starts the route list itself; the list opens on the line the app chose.
        Activity visit = AppHost.start(shadowOf(sale).getNextStartedActivity());
        ListView list = visit.findViewById(R.id.listview);
        String firstLine = MyApplication.getInstance().getLineID();
        // The nearest client must come first: row 0's distance is smaller than row 1's.
        assertTrue(metres(((DefaultSwipeModel) list.getAdapter().getItem(0)).getRightTitle())
                < metres(((DefaultSwipeModel) list.getAdapter().getItem(1)).getRightTitle()));

        click(visit.findViewById(R.id.btChangeLine));
        AlertDialog lines = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, lines.getListView().getAdapter().getCount());
        String other = user("select Name from Line where DLinID <> '" + firstLine + "'");
        // The dialog order is not fixed, so the index is picked by matching the other line's name.
        pick(other.equals(lines.getListView().getAdapter().getItem(0)) ? 0 : 1);
        assertEquals("客户列表 [线路:" + other + "]", text(visit, R.id.title));
        // Ranks the line's clients by the squared difference in degrees from the test position.
        // This is a flat-plane measure, enough to find the closest one.
        String nearest = user("select Name from Client where DCliID in (select DCliID from LineClient where DLinID = '"
                + MyApplication.getInstance().getLineID() + "') order by (Latitude - " + AppHost.LATITUDE + ") * (Latitude - " + AppHost.LATITUDE
                + ") + (Longitude - " + AppHost.LONGITUDE + ") * (Longitude - " + AppHost.LONGITUDE + ") limit 1");
        assertEquals("客户:" + nearest + " [今日未签到]", ((DefaultSwipeModel) list.getAdapter().getItem(0)).getTitle());

        // today's lines are taken off while the line choice is open: the list keeps a plain title
        click(visit.findViewById(R.id.btChangeLine));
        DatabaseHelper.getInstance().execSqlToUser("update Line set DaysOfWeek = ''");
        // The day list is cleared after the dialog opens but before the pick, and the index chosen
        // is the line that is not the other one. The list then falls back to the plain title.
        pick(other.equals(dialog().getListView().getAdapter().getItem(0)) ? 1 : 0);
        assertEquals("客户列表", text(visit, R.id.title));
        // Restores today's lines and switches back to the other line, so the distance check below
        // runs on a known line.
        DatabaseHelper.getInstance().execSqlToUser("update Line set DaysOfWeek = '0|1|2|3|4|5|6'");
        click(visit.findViewById(R.id.btChangeLine));
        pick(other.equals(dialog().getListView().getAdapter().getItem(0)) ? 0 : 1);
        assertEquals("客户列表 [线路:" + other + "]", text(visit, R.id.title));

        // sign-ins allowed within a radius that holds the nearer client only
        int near = metres(((DefaultSwipeModel) list.getAdapter().getItem(0)).getRightTitle());
        int far = metres(((DefaultSwipeModel) list.getAdapter().getItem(1)).getRightTitle());
        // The allowed radius sits halfway between the two clients. For example, with 300 and 900
        // metres it is 600, so row 1 is refused and row 0 is accepted.
        DatabaseHelper.getInstance().setSettingValueToAgency("AppVisitGpsDistance", String.valueOf((near + far) / 2));
        clickItem(list, 1);
        assertEquals("当前位置距离所选客户超过" + (near + far) / 2 + "米,无法签到", ShadowToast.getTextOfLatestToast());
        clickItem(list, 0);
        // With photo as the only sign-in kind, tapping the client starts the camera directly.
        Intent camera = shadowOf(visit).getNextStartedActivity(); // photo sign-in is the only kind: no choice
        assertEquals("签到拍照", camera.getStringExtra("title"));
        photo(visit, camera);
        assertTrue(visit.isFinishing());
        String visitID = visitID();
        String image = user("select ImageName from Visit where VisitType = 1 and WVisID = '" + visitID + "'");
        assertNotNull(image);
        assertEquals(1, AppHost.userRows("TackPicture", "WVisID = '" + visitID + "'"));
        // The visit's upload runs in the background, so the test waits up to 20 s for its IsUpIn
        // flag.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Visit", "WVisID = '" + visitID + "' and IsUpIn = '1'") == 1, 20000));
        JSONObject uploaded = server("AWhoVisit?$select=VisitType,ImageName,DCliID&$filter=WVisID eq " + visitID).getJSONObject(0);
        assertEquals(1, uploaded.getInt("VisitType"));
        assertEquals(MyApplication.getInstance().getClientID(), uploaded.getString("DCliID"));
        // The sign-in photo must also be fetchable from the server under the agency's upload
        // folder.
        assertTrue(get("UploadImages/DEMO/" + image).length > 0);
        AppHost.resume(sale);
        // Coming back to the sale screen reports the client just checked in, which is the nearest
        // one.
        assertEquals("当前客户:" + nearest, ShadowToast.getTextOfLatestToast());
    }

    // ---- J13 --------------------------------------------------------------------------------------

    @Test
    public void longPressChangesTheClientsLinesOnTheServerKeepingOne() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity visit = AppHost.start(shadowOf(AppHost.openMenu(main, "销售交易")).getNextStartedActivity());
        ListView list = visit.findViewById(R.id.listview);
        // The long-click listener is called directly, and the looper is idled so the menu dialog
        // it posts gets shown.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("修改线路", menu.getListView().getAdapter().getItem(0));
        pick(0);
        Intent change = shadowOf(visit).getNextStartedActivity();
        String client = change.getStringExtra("clientID");
        Activity screen = AppHost.start(change);
        ListView lines = screen.findViewById(R.id.listview);
        // Finds the ticked line, which is the client's current one, and the first unticked line.
        int today = -1, other = -1;
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (((DefaultChoiceSwipeModel) lines.getAdapter().getItem(i)).getIsChoice()) today = i;
            else if (other < 0) other = i;
        }
        // With its only line unticked the client would have none, so OK is refused with a toast.
        clickItem(lines, today); // untick the only line
        click(screen.findViewById(R.id.btOK));
        assertEquals("请对当前客户设置线路", ShadowToast.getTextOfLatestToast());

        clickItem(lines, other);
        String otherID = ((DefaultChoiceSwipeModel) lines.getAdapter().getItem(other)).getID();
        click(screen.findViewById(R.id.btOK));
        ok(dialog()); // 提交
        assertTrue(AppHost.waitUntil(screen::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps exactly one link for the client, and it is the new line. This shows the
        // old link was removed and not left next to the new one.
        JSONArray links = server("ALineClient?$select=DLinID&$filter=DCliID eq " + client);
        assertEquals(1, links.length());
        assertEquals(otherID, links.getJSONObject(0).getString("DLinID"));
    }

    // ---- J14, J52 multi select, J54 camera capture -------------------------------------------------

    @Test
    public void transactionSellsExchangesAndReturnsThenUploadsPrintsAndOffersSignOut() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        connectPrinter(); // chosen in 打印设置 (J11)
        DatabaseHelper.getInstance().setSettingValueToDefault("PrintPDAndShelfLife", "1"); // 设置: production dates on
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        String client = MyApplication.getInstance().getClientID();
        // Records the baseline before trading: the line's truck warehouse, the tea product, the
        // client's arrears on the server, and the tea stock on the truck in status 0 and status 1.
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        String tea = agency("select MProID from Product where Code = 'QQ002'");
        double arrears = server("AClient?$select=Arrears&$filter=DCliID eq " + client).getJSONObject(0).getDouble("Arrears");
        double teaGood = stock(truck, tea, 0), teaNear = stock(truck, tea, 1);

        // water through the picker: sell 5 cases (buy 5 get 1), take 5 cases back (gives the gift back)
        AlertDialog water = pickProduct(sale, "清泉矿泉水550ml");
        assertEquals("清泉矿泉水550ml", shadowOf(water).getTitle());
        click(water.findViewById(R.id.tvSellProductUnit));
        pick(0); // 箱
        ((EditText) water.findViewById(R.id.etSellCount)).setText("5");
        // Five cases bring the buy-five-get-one gift line of one case.
        assertEquals("清泉矿泉水550ml(正) × 1箱", text(water, R.id.tvBuyGift));
        click(water.findViewById(R.id.tvProductionDate));
        // A production date ten days back, formatted as year-month-day by %tF, is set on the date
        // dialog and must show on the dialog.
        Calendar made = Calendar.getInstance();
        made.add(Calendar.DAY_OF_MONTH, -10);
        String madeOn = String.format(Locale.ROOT, "%tF", made);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        date.updateDate(made.get(Calendar.YEAR), made.get(Calendar.MONTH), made.get(Calendar.DAY_OF_MONTH));
        ok(date);
        assertEquals(madeOn, text(water, R.id.tvProductionDate));
        click(water.findViewById(R.id.tvReturnProductUnit));
        pick(0); // 箱
        click(water.findViewById(R.id.tvReturnProductStatus));
        pick(0); // 正品
        ((EditText) water.findViewById(R.id.etReturnCount)).setText("5");
        assertEquals("清泉矿泉水550ml(正) × 1箱", text(water, R.id.tvBuyGiftReturn));
        click(water.findViewById(R.id.tvReturnProductionDate));
        // The return's production date dialog is accepted with its default value.
        ok((AlertDialog) ShadowAlertDialog.getLatestDialog());
        ok(water);
        assertFalse(water.isShowing());

        // lemon tea by its barcode, read by the camera capture screen: sell 3, exchange 1
        click(sale.findViewById(R.id.btScan));
        Intent scan = shadowOf(sale).getNextStartedActivity();
        String barcode = agency("select Barcode from Package where Coefficient = 1 and MProID = '" + tea + "'");
        Activity capture = capture(scan, barcode);
        handBack(sale, scan, capture);
        // Peek leaves the started intent queued instead of taking it off the queue.
        assertEquals(barcode, shadowOf(sale).peekNextStartedActivity().getStringExtra("value")); // the code the capture screen read
        AlertDialog teaDialog = pickOnSearch(sale, "清泉柠檬茶500ml"); // the only match comes ticked
        assertEquals("清泉柠檬茶500ml", shadowOf(teaDialog).getTitle());
        ((EditText) teaDialog.findViewById(R.id.etSellCount)).setText("3");
        ((EditText) teaDialog.findViewById(R.id.etExchangeCount)).setText("1"); // 正品 out, 临期 in
        click(teaDialog.findViewById(R.id.tvProductionDate));
        ok((AlertDialog) ShadowAlertDialog.getLatestDialog());
        ok(teaDialog);
        assertFalse(teaDialog.isShowing());

        click(sale.findViewById(R.id.btSubmit));
        AlertDialog settle = dialog();
        // The amount due is read before payment. Paying 0 puts all of it on the client's account,
        // which is checked against the arrears below.
        double should = Double.parseDouble(text(settle, R.id.tvShouldAmount));
        click(settle.findViewById(R.id.tvPayType));
        pick(3); // 微信
        ((EditText) settle.findViewById(R.id.etPayAmount)).setText("0"); // on account
        ok(settle);

        String visit = visitID();
        // Sell, exchange and return are uploaded in the background. The test waits up to 60 s for
        // all three to be flagged as uploaded.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sell", "WVisID = '" + visit + "' and IsUp = '1'") == 1
                && AppHost.userRows("Exchange", "WVisID = '" + visit + "' and IsUp = '1'") == 1
                && AppHost.userRows("Return", "WVisID = '" + visit + "' and IsUp = '1'") == 1, 60000));
        String sell = user("select WSeOID from Sell where WVisID = '" + visit + "'");
        // The water line of 5 with the chosen date in Extend1. Its gift row of 1 points back to it
        // through PWSOSID, and the returned line is linked the same way through PWROSID.
        String parent = user("select WSOSID from SellSub where WSeOID = '" + sell + "' and Quantity = 5 and Extend1 = '" + madeOn + "'");
        assertEquals(1, AppHost.userRows("SellSub", "WSeOID = '" + sell + "' and GiftQuantity = 1 and PWSOSID = '" + parent + "'"));
        String ret = user("select WReOID from Return where WVisID = '" + visit + "'");
        String returned = user("select WROSID from ReturnSub where WReOID = '" + ret + "' and Quantity = 5 and ProductStatus = 0");
        assertEquals(1, AppHost.userRows("ReturnSub", "WReOID = '" + ret + "' and GiftQuantity = 1 and PWROSID = '" + returned + "'"));
        String sellCode = user("select Code from Sell where WSeOID = '" + sell + "'");
        JSONObject order = server("AWhoSellOrder?$select=Code,PayType&$expand=A_Who_SellOrderSub&$filter=Code eq '" + sellCode + "'").getJSONObject(0);
        assertEquals(3, order.getInt("PayType"));
        // Three order lines in all: water 5, its gift 1, and tea 3.
        assertEquals(3, order.getJSONArray("A_Who_SellOrderSub").length());
        // Good tea goes down by 4, that is 3 sold plus 1 given out in exchange. Status-1 tea goes
        // up by the 1 taken back.
        assertEquals(teaGood - 4, stock(truck, tea, 0), 0.001);
        assertEquals(teaNear + 1, stock(truck, tea, 1), 0.001);
        // Nothing was paid, so arrears grow by exactly the amount due.
        assertEquals(arrears + should, server("AClient?$select=Arrears&$filter=DCliID eq " + client).getJSONObject(0).getDouble("Arrears"), 0.001);

        // The receipt is complete once its unpaid-total line has arrived. It must carry both
        // document codes, the pay type and the production date.
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("未收合计"), 20000));
        String receipt = PrinterHost.received();
        assertTrue(receipt, receipt.contains(sellCode) && receipt.contains(user("select Code from Return where WReOID = '" + ret + "'"))
                && receipt.contains("方式:微信") && receipt.contains("生产日期:" + madeOn));
        assertTrue(AppHost.waitUntil(sale::isFinishing, 10000));
        assertEquals("showVisitOut", shadowOf(sale).getResultIntent().getStringExtra("result"));

        // the menu hears the result and offers to sign out, which runs 交易签退
        shadowOf(main).receiveResult(new Intent(main, sale.getClass()), shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ok(dialog()); // 签退
        Activity out = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertTrue(out.isFinishing());
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        // Signing out clears the current visit ID.
        assertEquals("", visitID());

        // an exchange alone also prints its slip and closes the screen
        Activity swap = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(swap, null);
        AlertDialog swapTea = pickProduct(swap, "清泉柠檬茶500ml");
        ((EditText) swapTea.findViewById(R.id.etExchangeCount)).setText("1");
        ok(swapTea);
        click(swap.findViewById(R.id.btSubmit));
        ok(dialog());
        String exchange = user("select Code from Exchange where WVisID = '" + visitID() + "'");
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains(exchange), 20000));
        assertTrue(AppHost.waitUntil(swap::isFinishing, 10000));
    }

    /** The camera capture screen reading a code: the host's back camera shows it a frame of the barcode. */
    private static Activity capture(Intent scan, String code) throws Exception {
        // A back-facing camera is registered first so the capture screen finds one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity capture = AppHost.start(scan);
        SurfaceView preview = capture.findViewById(R.id.surfaceView);
        // The fake surface's callbacks are fired by hand, which is what lets the screen open the
        // camera and start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "_camera");
        // The barcode is drawn at the preview's own size, so it fills one whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, size.width, size.height);
        // NV21 takes width times height luminance bytes plus half as many chroma bytes; for
        // example, 640 by 480 needs 460800. Only the luminance plane is filled, with 0 for bars
        // and 255 for gaps, and the chroma stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then chroma
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
        // Delivering the frame lets the screen decode it; the test then waits for the screen to
        // finish with the code.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(AppHost.waitUntil(capture::isFinishing, 10000));
        return capture;
    }

    @Test
    public void negativeStockAssetReturnsAndOverdueArrearsStopTheSaleWithTheirMessages() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        // Forbids selling beyond stock, so both the dialog check and the submit check take part.
        DatabaseHelper.getInstance().setSettingValueToAgency("AllowNegInvSell", "0"); // the office forbids negative stock
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        String water = agency("select MProID from Product where Code = 'QQ001'");
        // The bottles available in status 0 on the truck.
        int bottles = Integer.parseInt(user("select AvailableQuantity from ProductQuantity where OWarID = '" + truck + "' and MProID = '" + water + "' and ProductStatus = 0"));

        // One bottle over the stock is flagged in the dialog, and the dialog stays open.
        AlertDialog dialog = addWater(sale, 1, String.valueOf(bottles + 1)); // a bottle more than the truck holds
        assertEquals("操作数量大于库存数量", text(dialog, R.id.tvSellError));
        ((EditText) dialog.findViewById(R.id.etSellCount)).setText(String.valueOf(bottles - 23));
        ok(dialog);
        assertFalse(dialog.isShowing());
        dialog = addWater(sale, 0, "1"); // and a case: one bottle too many together
        assertFalse(dialog.isShowing());
        click(sale.findViewById(R.id.btSubmit));
        AlertDialog shortage = dialog();
        assertEquals("库存不足", shadowOf(shortage).getTitle());
        assertEquals("清泉矿泉水550ml(正)", text(shortage, R.id.tvMessage));
        // The shortage dialog stops the sale before any Sell row is written.
        assertEquals(0, AppHost.userRows("Sell", "WVisID = '" + visitID() + "'"));

        // a freezer lent to the client can come back only as many as the server says it holds
        click(sale.findViewById(R.id.btClear));
        ok(dialog());
        dialog = pickProduct(sale, "品牌冰柜");
        ((EditText) dialog.findViewById(R.id.etReturnCount)).setText("5");
        ok(dialog);
        click(sale.findViewById(R.id.btSubmit));
        // The held quantity is read from the server so the expected message can quote it.
        int held = server("AClientProductQuantity?$select=Quantity&$filter=DCliID eq " + MyApplication.getInstance().getClientID()).getJSONObject(0).getInt("Quantity");
        assertEquals("客户[品牌冰柜(个 正品)]资产数量不足,当前库存:" + held + "个", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.userRows("Return", "WVisID = '" + visitID() + "'"));

        // the nearest client of either line owes money for more than a day
        DatabaseHelper.getInstance().setSettingValueToAgency("ArrearsDateDiff", "1");
        Activity again = AppHost.openMenu(main, "销售交易");
        assertTrue(again.isFinishing());
        assertEquals("欠款超过指定天数，无法继续交易", ShadowToast.getTextOfLatestToast());
    }

    /** Picks 清泉矿泉水550ml in the product picker and enters a sell count in the given unit (0 case, 1 bottle). */
    private static AlertDialog addWater(Activity sale, int unit, String count) {
        AlertDialog dialog = pickProduct(sale, "清泉矿泉水550ml");
        click(dialog.findViewById(R.id.tvSellProductUnit));
        pick(unit);
        ((EditText) dialog.findViewById(R.id.etSellCount)).setText(count);
        ok(dialog);
        return dialog;
    }

    // ---- J20, J53, J29, J15 -----------------------------------------------------------------------

    @Test
    public void displayPhotosShowInTheVisitSummaryAndSignOutTakesTheAfterTradePhoto() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity photos = AppHost.openMenu(main, "陈列拍照");
        AppHost.checkIn(photos, null);
        String visit = visitID();
        // A back camera is registered for the camera screen that the display-photo screen starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals("陈列拍照,完成后点击返回", camera.getStringExtra("title"));
        photo(photos, camera);
        assertEquals("陈列拍照完成", ShadowToast.getTextOfLatestToast());
        // After a shot the screen starts the camera again. The second round is closed with the
        // back key, and its result is handed back, which finishes the photo screen.
        AppHost.resume(photos); // back from the camera: it opens again for the next shot
        camera = shadowOf(photos).getNextStartedActivity();
        Activity cameraScreen = AppHost.start(camera);
        cameraScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        handBack(photos, camera, cameraScreen); // back ends the round
        assertTrue(photos.isFinishing());
        // Display photos are stored as ImageType 4; the server copy must keep that type.
        String picture = user("select WTaPID from TackPicture where WVisID = '" + visit + "' and ImageType = '4'");
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("TackPicture", "WTaPID = '" + picture + "' and IsUp = '1'") == 1, 20000));
        assertEquals("4", server("AWhoTackPicture?$select=ImageType&$filter=WTaPID eq " + picture).getJSONObject(0).getString("ImageType"));

        Activity summary = AppHost.openMenu(main, "签到合计");
        // The visit summary counts the one display photo, and both print buttons send their slips
        // to the printer.
        assertEquals("1张", text(summary, R.id.tvPicture));
        click(summary.findViewById(R.id.btPrint));
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("收款合计"), 20000));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("客户名称:" + text(summary, R.id.tvClient))
                && PrinterHost.received().contains("门店拍照:1张"));
        click(summary.findViewById(R.id.btPrintDetailed));
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("签到交易明细"), 20000));

        // Requiring a photo at sign-out makes the sign-out screen start the camera first.
        DatabaseHelper.getInstance().setSettingValueToAgency("AppVisitOutTackPicture", "1"); // the office asks for it
        Activity out = AppHost.openMenu(main, "交易签退");
        camera = shadowOf(out).getNextStartedActivity();
        assertEquals("交易后陈列拍照", camera.getStringExtra("title"));
        photo(out, camera);
        assertTrue(out.isFinishing());
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", visitID());
        // The after-trade photo is stored as ImageType 3. The test waits until the visit's
        // sign-out is uploaded and no picture is left un-uploaded, so the server then holds both
        // photos of the visit.
        assertEquals(1, AppHost.userRows("TackPicture", "WVisID = '" + visit + "' and ImageType = '3'"));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Visit", "WVisID = '" + visit + "' and IsUpOut = '1'") == 1
                && AppHost.userRows("TackPicture", "WVisID = '" + visit + "' and IsUp = '0'") == 0, 20000));
        assertFalse(server("AWhoVisit?$select=OutTime&$filter=WVisID eq " + visit).getJSONObject(0).isNull("OutTime"));
        assertEquals(2, server("AWhoTackPicture?$select=ImageType&$filter=WVisID eq " + visit).length());
    }

    // ---- J30 --------------------------------------------------------------------------------------

    @Test
    public void clientAssetsListWhatTheClientHoldsAndLeadToTheSale() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        Activity assets = AppHost.openMenu(main, "门店资产");
        AppHost.checkIn(assets, null); // the nearest client of either line has a freezer
        String client = user("select Name from Client where DCliID = '" + MyApplication.getInstance().getClientID() + "'");
        assertEquals(client, text(assets, R.id.tvClient));
        ListView list = assets.findViewById(R.id.listview);
        // The asset list fills after the screen opens, so the test waits for a first row.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() > 0, 10000));
        DefaultSwipeModel freezer = (DefaultSwipeModel) list.getAdapter().getItem(0);
        assertEquals("品牌冰柜", freezer.getTitle());
        assertEquals("正品", freezer.getRightTitle());
        click(assets.findViewById(R.id.btSubmit));
        Intent sale = shadowOf(assets).getNextStartedActivity();
        // Submit leads on to the sale screen, which is named by its ActivityTitle extra.
        assertEquals("销售交易", sale.getStringExtra("ActivityTitle"));
    }

    // ---- J52 --------------------------------------------------------------------------------------

    @Test
    public void productPickerShowsTruckStockFiltersByBrandAndSearchAndReturnsOnePick() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // Single select, so tapping a product returns it at once.
        DatabaseHelper.getInstance().setSettingValueToDefault("ChoiceProductType", "0"); // 设置: single select
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        click(sale.findViewById(R.id.btSearch));
        Intent search = shadowOf(sale).getNextStartedActivity();
        Activity picker = AppHost.start(search);
        ListView list = picker.findViewById(R.id.listview);
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        ChoiceWithProductCountSwipeModel water = (ChoiceWithProductCountSwipeModel) list.getAdapter().getItem(0);
        assertEquals("清泉矿泉水550ml", water.getTitle());
        // The first product's count must match the truck's available quantity text for status 0.
        assertEquals(user("select AvailableQuantityStr from ProductQuantity where OWarID = '" + truck + "' and ProductStatus = 0 and MProID = '" + water.getID() + "'"),
                water.getCount0().toString());

        ListView brands = picker.findViewById(R.id.listbrandview);
        // The brand filter is chosen by matching its title.
        for (int i = 0; i < brands.getAdapter().getCount(); i++)
            if ("麦香".equals(((com.zallatia.chuangforagent.SwipeList.DefaultLeftSwipeModel) brands.getAdapter().getItem(i)).getTitle())) clickItem(brands, i);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals("麦香全麦面包", ((DefaultChoiceSwipeModel) list.getAdapter().getItem(0)).getTitle());
        clickItem(brands, 0); // 全部
        ((EditText) picker.findViewById(R.id.etSearch)).setText("柠檬");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() == 1
                && ((DefaultChoiceSwipeModel) list.getAdapter().getItem(0)).getTitle().equals("清泉柠檬茶500ml"), 10000));
        clickItem(list, 0);
        // In single-select mode one tap finishes the picker with the product ID. Handing the
        // result back opens that product's dialog on the sale screen.
        assertTrue(picker.isFinishing());
        assertEquals(agency("select MProID from Product where Code = 'QQ002'"), shadowOf(picker).getResultIntent().getStringExtra("ProductID"));
        handBack(sale, search, picker);
        assertEquals("清泉柠檬茶500ml", shadowOf(dialog()).getTitle());
    }

    // ---- J54 hardware scanner, J12 scan sign-in ---------------------------------------------------

    @Test
    public void handheldScannersBroadcastReachesTheRouteListAndSignsInAtThatClient() {
        // A handheld model, with _isChecked cleared, makes ScanDeviceManager look at the device
        // again.
        ShadowBuild.setModel("U8000"); // a handheld with a scan engine
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_isChecked", false);
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity sale = AppHost.openMenu(main, "销售交易");
        Activity visit = AppHost.start(shadowOf(sale).getNextStartedActivity());
        // the route list is in front: the screens behind it are paused, so their scanners are off
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sale);
        ListView list = visit.findViewById(R.id.listview);
        // Row 1 is used, not the nearest row, so the sign-in can only come from the scanned code.
        // Its value is the code sent.
        String code = String.valueOf(((DefaultSwipeModel) list.getAdapter().getItem(1)).getValue());
        String client = ((DefaultSwipeModel) list.getAdapter().getItem(1)).getID();

        Intent broadcast = new Intent("scan.rcv.message");
        // The broadcast carries the code as UTF-8 bytes under the extra barocode, with its length
        // next to it.
        broadcast.putExtra("barocode", code.getBytes(StandardCharsets.UTF_8));
        broadcast.putExtra("length", code.length());
        // Idling the main looper delivers the broadcast and shows the sign-in choice for row 1's
        // client.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        String name = user("select Name from Client where DCliID = '" + client + "'");
        assertEquals("请选择签到方式 [" + name + "]", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
        pick(0); // 普通签到
        assertTrue(visit.isFinishing());
        assertEquals(client, MyApplication.getInstance().getClientID());
        // The plain pick records a visit of type 0 at the scanned client.
        assertEquals(1, AppHost.userRows("Visit", "WVisID = '" + visitID() + "' and DCliID = '" + client + "' and VisitType = 0"));
    }
}
