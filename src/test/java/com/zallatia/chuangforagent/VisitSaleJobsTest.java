package com.zallatia.chuangforagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceManager;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.SwipeList.ChoiceWithProductCountSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Issue 11, the visit and sale jobs: J12 check-in / route list, J13 change a client's lines, J14
 * sales transaction, J15 sign-out with the after-trade photo, J20 display photos and J53 the
 * camera's answer, J29 visit summary, J30 client assets, J52 product picker, J54 barcode input
 * (camera capture screen and hardware scanner).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitSaleJobsTest {
    private static final Map<Object, Long> LAST_CLICK = new IdentityHashMap<>();

    @After
    public void forgetScanDevice() {
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_isChecked", false);
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_deviceClass", null);
    }

    // ---- host steps ------------------------------------------------------------------------------

    /**
     * The app's click listeners drop a second click within 1 s of wall-clock time (see
     * AppHost.pace): waits out that second only for a listener that was just used, so a screen's
     * other buttons are tapped without delay.
     */
    private static void pace(Object listener) {
        Long last = LAST_CLICK.get(listener);
        long wait = last == null ? 0 : last + 1050 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LAST_CLICK.put(listener, System.currentTimeMillis());
    }

    private static void tap(View v) {
        pace(shadowOf(v).getOnClickListener());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapItem(ListView list, int i) {
        pace(list.getOnItemClickListener());
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void button(AlertDialog dialog, int which) {
        pace(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the list dialog shown last. */
    private static void pick(int item) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android runs the services the app started at sign-in; the GPS one takes the device's fix. */
    private static void startGps() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(GpsService.class.getName()))
                Robolectric.buildService(GpsService.class, service).create().startCommand(0, 1);
        }
    }

    /** The started screen's answer handed to the screen that asked for it, as Android does. */
    private static void deliver(Activity from, Intent started, Activity child) {
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera screen's answer to a shot (CameraActivity cannot take one here): as its picture
     * callback does, a JPEG saved under the data path's images folder and RESULT_OK with the
     * incoming extras plus "path".
     */
    private static void photo(Activity from, Intent camera) {
        try {
            File dir = new File(FileHelper.getDataPath(), "images");
            dir.mkdirs();
            File file = new File(dir, "img-" + System.nanoTime() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            Intent data = new Intent();
            if (camera.getExtras() != null) data.putExtras(camera.getExtras());
            data.putExtra("path", file.getAbsolutePath());
            shadowOf(from).receiveResult(camera, Activity.RESULT_OK, data);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A GET on the stand-in server (the query service, or a file path beside it). */
    private static byte[] get(String path) {
        String root = MyApplication.getInstance().getQueryPath().replaceFirst("api/$", "");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(root + path.replace(" ", "%20")).openConnection();
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new AssertionError(path, e);
        }
    }

    /** The rows the server's query service gives for an OData query. */
    private static JSONArray server(String query) {
        try {
            return new JSONObject(new String(get("api/" + query), StandardCharsets.UTF_8)).getJSONArray("value");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static double serverStock(String warehouse, String product, int status) throws Exception {
        JSONArray rows = server("AProductQuantity?$select=Quantity&$filter=OWarID eq " + warehouse + " and MProID eq " + product + " and ProductStatus eq " + status);
        return rows.length() == 0 ? 0 : rows.getJSONObject(0).getDouble("Quantity");
    }

    private static String user(String sql) {
        List<HashMap<String, String>> rows = DatabaseHelper.getInstance().getListToUser(sql);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    private static String agency(String sql) {
        List<HashMap<String, String>> rows = DatabaseHelper.getInstance().getListToAgency(sql);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    private static String visitID() {
        return MyApplication.getInstance().getVisitID();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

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
        Activity visit = AppHost.start(shadowOf(sale).getNextStartedActivity());
        ListView list = visit.findViewById(R.id.listview);
        String firstLine = MyApplication.getInstance().getLineID();
        assertTrue(metres(((DefaultSwipeModel) list.getAdapter().getItem(0)).getRightTitle())
                < metres(((DefaultSwipeModel) list.getAdapter().getItem(1)).getRightTitle()));

        tap(visit.findViewById(R.id.btChangeLine));
        AlertDialog lines = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, lines.getListView().getAdapter().getCount());
        String other = user("select Name from Line where DLinID <> '" + firstLine + "'");
        pick(other.equals(lines.getListView().getAdapter().getItem(0)) ? 0 : 1);
        assertEquals("客户列表 [线路:" + other + "]", text(visit.findViewById(R.id.title)));
        String nearest = user("select Name from Client where DCliID in (select DCliID from LineClient where DLinID = '"
                + MyApplication.getInstance().getLineID() + "') order by (Latitude - " + AppHost.LATITUDE + ") * (Latitude - " + AppHost.LATITUDE
                + ") + (Longitude - " + AppHost.LONGITUDE + ") * (Longitude - " + AppHost.LONGITUDE + ") limit 1");
        assertEquals("客户:" + nearest + " [今日未签到]", ((DefaultSwipeModel) list.getAdapter().getItem(0)).getTitle());

        // sign-ins allowed within a radius that holds the nearer client only
        int near = metres(((DefaultSwipeModel) list.getAdapter().getItem(0)).getRightTitle());
        int far = metres(((DefaultSwipeModel) list.getAdapter().getItem(1)).getRightTitle());
        DatabaseHelper.getInstance().setSettingValueToAgency("AppVisitGpsDistance", String.valueOf((near + far) / 2));
        tapItem(list, 1);
        assertEquals("当前位置距离所选客户超过" + (near + far) / 2 + "米,无法签到", ShadowToast.getTextOfLatestToast());
        tapItem(list, 0);
        Intent camera = shadowOf(visit).getNextStartedActivity(); // photo sign-in is the only kind: no choice
        assertEquals("签到拍照", camera.getStringExtra("title"));
        photo(visit, camera);
        assertTrue(visit.isFinishing());
        String visitID = visitID();
        String image = user("select ImageName from Visit where VisitType = 1 and WVisID = '" + visitID + "'");
        assertNotNull(image);
        assertEquals(1, AppHost.userRows("TackPicture", "WVisID = '" + visitID + "'"));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Visit", "WVisID = '" + visitID + "' and IsUpIn = '1'") == 1, 20000));
        JSONObject uploaded = server("AWhoVisit?$select=VisitType,ImageName,DCliID&$filter=WVisID eq " + visitID).getJSONObject(0);
        assertEquals(1, uploaded.getInt("VisitType"));
        assertEquals(MyApplication.getInstance().getClientID(), uploaded.getString("DCliID"));
        assertTrue(get("UploadImages/DEMO/" + image).length > 0);
        AppHost.resume(sale);
        assertEquals("当前客户:" + nearest, ShadowToast.getTextOfLatestToast());
    }

    // ---- J13 --------------------------------------------------------------------------------------

    @Test
    public void longPressChangesTheClientsLinesOnTheServerKeepingOne() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity visit = AppHost.start(shadowOf(AppHost.openMenu(main, "销售交易")).getNextStartedActivity());
        ListView list = visit.findViewById(R.id.listview);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("修改线路", menu.getListView().getAdapter().getItem(0));
        pick(0);
        Intent change = shadowOf(visit).getNextStartedActivity();
        String client = change.getStringExtra("clientID");
        Activity screen = AppHost.start(change);
        ListView lines = screen.findViewById(R.id.listview);
        int today = -1, other = -1;
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (((DefaultChoiceSwipeModel) lines.getAdapter().getItem(i)).getIsChoice()) today = i;
            else if (other < 0) other = i;
        }
        tapItem(lines, today); // untick the only line
        tap(screen.findViewById(R.id.btOK));
        assertEquals("请对当前客户设置线路", ShadowToast.getTextOfLatestToast());

        tapItem(lines, other);
        String otherID = ((DefaultChoiceSwipeModel) lines.getAdapter().getItem(other)).getID();
        tap(screen.findViewById(R.id.btOK));
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // 提交
        assertTrue(AppHost.waitUntil(screen::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONArray links = server("ALineClient?$select=DLinID&$filter=DCliID eq " + client);
        assertEquals(1, links.length());
        assertEquals(otherID, links.getJSONObject(0).getString("DLinID"));
    }

    // ---- J14, J52 multi select, J54 camera capture -------------------------------------------------

    @Test
    public void transactionSellsExchangesAndReturnsThenUploadsPrintsAndOffersSignOut() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        MyApplication.getInstance().setPrintAddress(AppHost.PRINTER_ADDRESS); // chosen in 打印设置 (J11)
        PrinterHost.clear();
        DatabaseHelper.getInstance().setSettingValueToDefault("PrintPDAndShelfLife", "1"); // 设置: production dates on
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        String client = MyApplication.getInstance().getClientID();
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        String tea = agency("select MProID from Product where Code = 'QQ002'");
        double arrears = server("AClient?$select=Arrears&$filter=DCliID eq " + client).getJSONObject(0).getDouble("Arrears");
        double teaGood = serverStock(truck, tea, 0), teaNear = serverStock(truck, tea, 1);

        // water through the picker: sell 5 cases (buy 5 get 1), take 5 cases back (gives the gift back)
        tap(sale.findViewById(R.id.btSearch));
        Intent search = shadowOf(sale).getNextStartedActivity();
        Activity picker = AppHost.start(search);
        tapItem(picker.findViewById(R.id.listview), 0);
        tap(picker.findViewById(R.id.btOk));
        deliver(sale, search, picker);
        AlertDialog water = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("清泉矿泉水550ml", shadowOf(water).getTitle());
        tap(water.findViewById(R.id.tvSellProductUnit));
        pick(0); // 箱
        ((EditText) water.findViewById(R.id.etSellCount)).setText("5");
        assertEquals("清泉矿泉水550ml(正) × 1箱", text(water.findViewById(R.id.tvBuyGift)));
        tap(water.findViewById(R.id.tvProductionDate));
        Calendar made = Calendar.getInstance();
        made.add(Calendar.DAY_OF_MONTH, -10);
        String madeOn = String.format(Locale.ROOT, "%tF", made);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        date.updateDate(made.get(Calendar.YEAR), made.get(Calendar.MONTH), made.get(Calendar.DAY_OF_MONTH));
        button(date, AlertDialog.BUTTON_POSITIVE);
        assertEquals(madeOn, text(water.findViewById(R.id.tvProductionDate)));
        tap(water.findViewById(R.id.tvReturnProductUnit));
        pick(0); // 箱
        tap(water.findViewById(R.id.tvReturnProductStatus));
        pick(0); // 正品
        ((EditText) water.findViewById(R.id.etReturnCount)).setText("5");
        assertEquals("清泉矿泉水550ml(正) × 1箱", text(water.findViewById(R.id.tvBuyGiftReturn)));
        tap(water.findViewById(R.id.tvReturnProductionDate));
        button((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        button(water, AlertDialog.BUTTON_POSITIVE);
        assertFalse(water.isShowing());

        // lemon tea by its barcode, read by the camera capture screen: sell 3, exchange 1
        tap(sale.findViewById(R.id.btScan));
        Intent scan = shadowOf(sale).getNextStartedActivity();
        String barcode = agency("select Barcode from Package where Coefficient = 1 and MProID = '" + tea + "'");
        Activity capture = capture(scan, barcode);
        deliver(sale, scan, capture);
        Intent found = shadowOf(sale).getNextStartedActivity();
        assertEquals(barcode, found.getStringExtra("value")); // the code the capture screen read
        picker = AppHost.start(found);
        tap(picker.findViewById(R.id.btOk)); // the only match is already ticked
        deliver(sale, found, picker);
        AlertDialog teaDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("清泉柠檬茶500ml", shadowOf(teaDialog).getTitle());
        ((EditText) teaDialog.findViewById(R.id.etSellCount)).setText("3");
        ((EditText) teaDialog.findViewById(R.id.etExchangeCount)).setText("1"); // 正品 out, 临期 in
        tap(teaDialog.findViewById(R.id.tvProductionDate));
        button((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        button(teaDialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(teaDialog.isShowing());

        tap(sale.findViewById(R.id.btSubmit));
        AlertDialog settle = ShadowAlertDialog.getLatestAlertDialog();
        double should = Double.parseDouble(text(settle.findViewById(R.id.tvShouldAmount)));
        tap(settle.findViewById(R.id.tvPayType));
        pick(3); // 微信
        ((EditText) settle.findViewById(R.id.etPayAmount)).setText("0"); // on account
        button(settle, AlertDialog.BUTTON_POSITIVE);

        String visit = visitID();
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sell", "WVisID = '" + visit + "' and IsUp = '1'") == 1
                && AppHost.userRows("Exchange", "WVisID = '" + visit + "' and IsUp = '1'") == 1
                && AppHost.userRows("Return", "WVisID = '" + visit + "' and IsUp = '1'") == 1, 60000));
        String sell = user("select WSeOID from Sell where WVisID = '" + visit + "'");
        String parent = user("select WSOSID from SellSub where WSeOID = '" + sell + "' and Quantity = 5 and Extend1 = '" + madeOn + "'");
        assertEquals(1, AppHost.userRows("SellSub", "WSeOID = '" + sell + "' and GiftQuantity = 1 and PWSOSID = '" + parent + "'"));
        String ret = user("select WReOID from Return where WVisID = '" + visit + "'");
        String returned = user("select WROSID from ReturnSub where WReOID = '" + ret + "' and Quantity = 5 and ProductStatus = 0");
        assertEquals(1, AppHost.userRows("ReturnSub", "WReOID = '" + ret + "' and GiftQuantity = 1 and PWROSID = '" + returned + "'"));
        String sellCode = user("select Code from Sell where WSeOID = '" + sell + "'");
        JSONObject order = server("AWhoSellOrder?$select=Code,PayType&$expand=A_Who_SellOrderSub&$filter=Code eq '" + sellCode + "'").getJSONObject(0);
        assertEquals(3, order.getInt("PayType"));
        assertEquals(3, order.getJSONArray("A_Who_SellOrderSub").length());
        assertEquals(teaGood - 4, serverStock(truck, tea, 0), 0.001);
        assertEquals(teaNear + 1, serverStock(truck, tea, 1), 0.001);
        assertEquals(arrears + should, server("AClient?$select=Arrears&$filter=DCliID eq " + client).getJSONObject(0).getDouble("Arrears"), 0.001);

        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("未收合计"), 20000));
        String receipt = PrinterHost.received();
        assertTrue(receipt, receipt.contains(sellCode) && receipt.contains(user("select Code from Return where WReOID = '" + ret + "'"))
                && receipt.contains("方式:微信") && receipt.contains("生产日期:" + madeOn));
        assertTrue(AppHost.waitUntil(sale::isFinishing, 10000));
        assertEquals("showVisitOut", shadowOf(sale).getResultIntent().getStringExtra("result"));

        // the menu hears the result and offers to sign out, which runs 交易签退
        shadowOf(main).receiveResult(new Intent(main, sale.getClass()), shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // 签退
        Activity out = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertTrue(out.isFinishing());
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", visitID());
    }

    /** The camera capture screen reading a code: the host's back camera shows it a frame of the barcode. */
    private static Activity capture(Intent scan, String code) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity capture = AppHost.start(scan);
        SurfaceView preview = capture.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then chroma
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(AppHost.waitUntil(capture::isFinishing, 10000));
        return capture;
    }

    @Test
    public void negativeStockAssetReturnsAndOverdueArrearsStopTheSaleWithTheirMessages() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        DatabaseHelper.getInstance().setSettingValueToAgency("AllowNegInvSell", "0"); // the office forbids negative stock
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        String water = agency("select MProID from Product where Code = 'QQ001'");
        int bottles = Integer.parseInt(user("select AvailableQuantity from ProductQuantity where OWarID = '" + truck + "' and MProID = '" + water + "' and ProductStatus = 0"));

        AlertDialog dialog = addWater(sale, 1, String.valueOf(bottles + 1)); // a bottle more than the truck holds
        assertEquals("操作数量大于库存数量", text(dialog.findViewById(R.id.tvSellError)));
        ((EditText) dialog.findViewById(R.id.etSellCount)).setText(String.valueOf(bottles - 23));
        button(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        dialog = addWater(sale, 0, "1"); // and a case: one bottle too many together
        assertFalse(dialog.isShowing());
        tap(sale.findViewById(R.id.btSubmit));
        AlertDialog shortage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("库存不足", shadowOf(shortage).getTitle());
        assertEquals("清泉矿泉水550ml(正)", text(shortage.findViewById(R.id.tvMessage)));
        assertEquals(0, AppHost.userRows("Sell", "WVisID = '" + visitID() + "'"));

        // a freezer lent to the client can come back only as many as the server says it holds
        tap(sale.findViewById(R.id.btClear));
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        tap(sale.findViewById(R.id.btSearch));
        Intent search = shadowOf(sale).getNextStartedActivity();
        Activity picker = AppHost.start(search);
        ((EditText) picker.findViewById(R.id.etSearch)).setText("冰柜");
        tapItem(picker.findViewById(R.id.listview), 0);
        tap(picker.findViewById(R.id.btOk));
        deliver(sale, search, picker);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etReturnCount)).setText("5");
        button(dialog, AlertDialog.BUTTON_POSITIVE);
        tap(sale.findViewById(R.id.btSubmit));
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
        tap(sale.findViewById(R.id.btSearch));
        Intent search = shadowOf(sale).getNextStartedActivity();
        Activity picker = AppHost.start(search);
        tapItem(picker.findViewById(R.id.listview), 0);
        tap(picker.findViewById(R.id.btOk));
        deliver(sale, search, picker);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.findViewById(R.id.tvSellProductUnit));
        pick(unit);
        ((EditText) dialog.findViewById(R.id.etSellCount)).setText(count);
        button(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    // ---- J20, J53, J29, J15 -----------------------------------------------------------------------

    @Test
    public void displayPhotosShowInTheVisitSummaryAndSignOutTakesTheAfterTradePhoto() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        MyApplication.getInstance().setPrintAddress(AppHost.PRINTER_ADDRESS);
        PrinterHost.clear();
        Activity photos = AppHost.openMenu(main, "陈列拍照");
        AppHost.checkIn(photos, null);
        String visit = visitID();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals("陈列拍照,完成后点击返回", camera.getStringExtra("title"));
        photo(photos, camera);
        assertEquals("陈列拍照完成", ShadowToast.getTextOfLatestToast());
        AppHost.resume(photos); // back from the camera: it opens again for the next shot
        camera = shadowOf(photos).getNextStartedActivity();
        Activity cameraScreen = AppHost.start(camera);
        cameraScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        deliver(photos, camera, cameraScreen); // back ends the round
        assertTrue(photos.isFinishing());
        String picture = user("select WTaPID from TackPicture where WVisID = '" + visit + "' and ImageType = '4'");
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("TackPicture", "WTaPID = '" + picture + "' and IsUp = '1'") == 1, 20000));
        assertEquals("4", server("AWhoTackPicture?$select=ImageType&$filter=WTaPID eq " + picture).getJSONObject(0).getString("ImageType"));

        Activity summary = AppHost.openMenu(main, "签到合计");
        assertEquals("1张", text(summary.findViewById(R.id.tvPicture)));
        tap(summary.findViewById(R.id.btPrint));
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("收款合计"), 20000));
        assertTrue(PrinterHost.received(), PrinterHost.received().contains("客户名称:" + text(summary.findViewById(R.id.tvClient)))
                && PrinterHost.received().contains("门店拍照:1张"));
        tap(summary.findViewById(R.id.btPrintDetailed));
        assertTrue(AppHost.waitUntil(() -> PrinterHost.received().contains("签到交易明细"), 20000));

        DatabaseHelper.getInstance().setSettingValueToAgency("AppVisitOutTackPicture", "1"); // the office asks for it
        Activity out = AppHost.openMenu(main, "交易签退");
        camera = shadowOf(out).getNextStartedActivity();
        assertEquals("交易后陈列拍照", camera.getStringExtra("title"));
        photo(out, camera);
        assertTrue(out.isFinishing());
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", visitID());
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
        assertEquals(client, text(assets.findViewById(R.id.tvClient)));
        ListView list = assets.findViewById(R.id.listview);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() > 0, 10000));
        DefaultSwipeModel freezer = (DefaultSwipeModel) list.getAdapter().getItem(0);
        assertEquals("品牌冰柜", freezer.getTitle());
        assertEquals("正品", freezer.getRightTitle());
        tap(assets.findViewById(R.id.btSubmit));
        Intent sale = shadowOf(assets).getNextStartedActivity();
        assertEquals("销售交易", sale.getStringExtra("ActivityTitle"));
    }

    // ---- J52 --------------------------------------------------------------------------------------

    @Test
    public void productPickerShowsTruckStockFiltersByBrandAndSearchAndReturnsOnePick() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        DatabaseHelper.getInstance().setSettingValueToDefault("ChoiceProductType", "0"); // 设置: single select
        Activity sale = AppHost.openMenu(main, "销售交易");
        AppHost.checkIn(sale, null);
        tap(sale.findViewById(R.id.btSearch));
        Intent search = shadowOf(sale).getNextStartedActivity();
        Activity picker = AppHost.start(search);
        ListView list = picker.findViewById(R.id.listview);
        String truck = user("select SellOWarID from Line where DLinID = '" + MyApplication.getInstance().getLineID() + "'");
        ChoiceWithProductCountSwipeModel water = (ChoiceWithProductCountSwipeModel) list.getAdapter().getItem(0);
        assertEquals("清泉矿泉水550ml", water.getTitle());
        assertEquals(user("select AvailableQuantityStr from ProductQuantity where OWarID = '" + truck + "' and ProductStatus = 0 and MProID = '" + water.getID() + "'"),
                water.getCount0().toString());

        ListView brands = picker.findViewById(R.id.listbrandview);
        for (int i = 0; i < brands.getAdapter().getCount(); i++)
            if ("麦香".equals(((com.zallatia.chuangforagent.SwipeList.DefaultLeftSwipeModel) brands.getAdapter().getItem(i)).getTitle())) tapItem(brands, i);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("麦香全麦面包", ((DefaultChoiceSwipeModel) list.getAdapter().getItem(0)).getTitle());
        tapItem(brands, 0); // 全部
        ((EditText) picker.findViewById(R.id.etSearch)).setText("柠檬");
        assertEquals(1, list.getAdapter().getCount());
        tapItem(list, 0);
        assertTrue(picker.isFinishing());
        assertEquals(agency("select MProID from Product where Code = 'QQ002'"), shadowOf(picker).getResultIntent().getStringExtra("ProductID"));
        deliver(sale, search, picker);
        assertEquals("清泉柠檬茶500ml", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // ---- J54 hardware scanner, J12 scan sign-in ---------------------------------------------------

    @Test
    public void handheldScannersBroadcastReachesTheRouteListAndSignsInAtThatClient() {
        ShadowBuild.setModel("U8000"); // a handheld with a scan engine
        ReflectionHelpers.setStaticField(ScanDeviceManager.class, "_isChecked", false);
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity sale = AppHost.openMenu(main, "销售交易");
        Activity visit = AppHost.start(shadowOf(sale).getNextStartedActivity());
        // the route list is in front: the screens behind it are paused, so their scanners are off
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sale);
        ListView list = visit.findViewById(R.id.listview);
        String code = String.valueOf(((DefaultSwipeModel) list.getAdapter().getItem(1)).getValue());
        String client = ((DefaultSwipeModel) list.getAdapter().getItem(1)).getID();

        Intent broadcast = new Intent("scan.rcv.message");
        broadcast.putExtra("barocode", code.getBytes(StandardCharsets.UTF_8));
        broadcast.putExtra("length", code.length());
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        String name = user("select Name from Client where DCliID = '" + client + "'");
        assertEquals("请选择签到方式 [" + name + "]", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
        pick(0); // 普通签到
        assertTrue(visit.isFinishing());
        assertEquals(client, MyApplication.getInstance().getClientID());
        assertEquals(1, AppHost.userRows("Visit", "WVisID = '" + visitID() + "' and DCliID = '" + client + "' and VisitType = 0"));
    }
}
