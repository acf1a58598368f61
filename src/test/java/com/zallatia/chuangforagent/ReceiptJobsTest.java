/*
 * Drives the receipt, prepayment, client-fee, new-client, information-collection and payment-code
 * screens through AppHost against the test server, then checks three places: the phone's user
 * database, the text PrinterHost captured and the server's own rows. Most tests sign in with
 * location and printer ready, open a screen from the menu, check in a visit, type and tap, then
 * confirm the dialog. They then wait for the screen to finish and for the local row to show IsUp
 * '1'. The helpers row, userValue, amount and balanceOnServer read rows and balances and format
 * numbers the way the screens show them. The FileImageDecoder shadow lets file images decode under
 * Robolectric.
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.handBack;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.photo;
import static com.zallatia.chuangforagent.AppHost.pick;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.startGps;
import static com.zallatia.chuangforagent.AppHost.text;
import static com.zallatia.chuangforagent.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Parts.CameraActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.PhotoCollectSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Issue 12's jobs, from the menu against the stand-in server: J16 销售收款, J17 销售预收, J18 客户费用
 * (goods), J19 客户费用 (cash), J21 新增客户, J36 信息采集, J37 收款码; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiptJobsTest.FileImageDecoder.class)
public class ReceiptJobsTest {

    /** ImageView.setImageURI(file) on SDK 35 reaches an nCreate form that Robolectric's legacy ImageDecoder lacks. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the descriptor-based native constructor that setImageURI reaches and hands the
         * work to the stream-based nCreate of ShadowImageDecoder, so the viewer's photos and
         * samples decode.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            // The descriptor is wrapped in a FileInputStream and read through a 16384-byte buffer;
            // the length argument is not passed on.
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    /**
     * First row of a query on the user database; if nothing matches, get(0) throws and the test
     * fails at that line.
     */
    private static Map<String, String> row(String sql) {
        return DatabaseHelper.getInstance().getListToUser(sql).get(0);
    }

    private static String userValue(String sql) {
        // Meant for one-column selects: with several columns, which value comes first would depend
        // on the map's iteration order.
        return row(sql).values().iterator().next();
    }

    /** An amount as the app's fields take it (no trailing ".0"). */
    private static String amount(double value) {
        // Going through String.valueOf keeps the double's short decimal form, where new
        // BigDecimal(double) would expand the binary value; 50.0 becomes "50" and 120.50 becomes
        // "120.5".
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * Signed in, with the location service running (the route list then puts the nearest client
     * first: one with arrears, whatever the day's line) and the paired printer chosen earlier (J11).
     */
    private static MainActivity signIn() {
        // The location service starts after sign-in so the route list can sort clients by
        // distance, and the printer is connected so a submit also prints its slip.
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startGps();
        connectPrinter();
        return main;
    }

    /** A visit-gated screen from the menu, with a visit open at the nearest client of today's line. */
    private static Activity open(String item) {
        Activity screen = AppHost.openMenu(signIn(), item);
        // Null means any client the check-in offers is accepted; the visit must be open before the
        // screen's submit is allowed.
        AppHost.checkIn(screen, null);
        AppHost.pace(); // a screen may have clicked its own listener in onCreate
        return screen;
    }

    /** Taps 客户费用 and the chooser's item (0 货物, 1 现金); returns the fee screen with a visit open. */
    private static Activity fee(int item) {
        MainActivity main = signIn();
        // This menu item opens a chooser dialog instead of a screen, so openMenu returns null; the
        // picked item then starts the fee screen, which is taken from the main activity's started
        // intents.
        assertEquals(null, AppHost.openMenu(main, "客户费用"));
        pick(item);
        Activity screen = AppHost.start(shadowOf(main).getNextStartedActivity());
        AppHost.checkIn(screen, null);
        AppHost.pace();
        return screen;
    }

    /** The server's balance of a client: Arrears or Prepay. */
    private static double balanceOnServer(String clientId, String field) throws Exception {
        // Filters the server's client list by id, selects the one balance field and reads it from
        // the first match.
        return server("AClient?$filter=DCliID eq " + clientId + "&$select=" + field).getJSONObject(0).getDouble(field);
    }

    @Test
    public void receiptIsPrintedAndLowersTheClientsArrearsOnTheServer() throws Exception {
        // Opens the receipt screen with the nearest client, whose arrears the location fix
        // guarantees.
        Activity screen = open("销售收款");
        Map<String, String> client = row("select DCliID,Arrears from Client where Name = '" + text(screen, R.id.tvClient) + "'");
        double arrears = Double.parseDouble(client.get("Arrears"));
        // The screen shows the arrears in the trimmed form amount produces, for example 300.0 as
        // "300".
        assertEquals(amount(arrears), text(screen, R.id.tvArrears));
        type(screen, R.id.etPayAmount, "50");
        type(screen, R.id.etPreferentialAmount, "5");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertEquals("单据操作完成", ShadowToast.getTextOfLatestToast());
        // The saved Checkout keeps the arrears before payment as ShouldAmount, and it is counted
        // only after its upload has set IsUp to '1'.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Checkout", "IsUp = '1' and PayAmount = 50 and PreferentialAmount = 5 and ShouldAmount = " + arrears) == 1, 10000));
        // The printed slip is matched by the document code the app generated, read back from the
        // local row.
        assertTrue(PrinterHost.received().contains(userValue("select Code from Checkout where PayAmount = 50")));
        // Payment and discount both reduce the debt: arrears of 300 become 300 - 50 - 5 = 245 on
        // the server.
        assertEquals(arrears - 55, balanceOnServer(client.get("DCliID"), "Arrears"), 0.001);
    }

    @Test
    public void prepaymentStoresThePriorBalanceAndRaisesItOnTheServer() throws Exception {
        Activity screen = open("销售预收");
        Map<String, String> client = row("select DCliID,Prepay from Client where Name = '" + text(screen, R.id.tvClient) + "'");
        double prepay = Double.parseDouble(client.get("Prepay"));
        click(screen.findViewById(R.id.tvPayType));
        // Opening the pay-type field shows a list dialog of pay types.
        assertEquals(5, dialog().getListView().getCount()); // all but 预付款
        // Item 1 is shown as 刷卡 and stored as PayType 2, as the row check below expects.
        pick(1);
        assertEquals("刷卡", text(screen, R.id.tvPayType));
        type(screen, R.id.etPayAmount, "100");
        type(screen, R.id.etPreferentialAmount, "10");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        // PrepayAmount holds the client's prepay balance from before this receipt, not the amount
        // paid.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Prepay", "IsUp = '1' and PayType = 2 and PayAmount = 100 and PrepayAmount = " + prepay) == 1, 10000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from Prepay where PayAmount = 100")));
        // Paid amount and discount both raise the prepay balance: 100 + 10 = 110 more than before.
        assertEquals(prepay + 110, balanceOnServer(client.get("DCliID"), "Prepay"), 0.001);
        // the receipt edited on the server (a remark added) reaches the phone's copy with change notice 146
        Map<String, String> order = row("select RCPOID,Code from Prepay where PayAmount = 100");
        // The edit is keyed by the receipt's server id and code, and repeats the client, pay type
        // and amounts so that only the remark Re changes.
        JSONObject edit = new JSONObject().put("ID", order.get("RCPOID")).put("CO", order.get("Code")).put("DC", client.get("DCliID"))
                .put("PT", 2).put("PA", 100).put("PrA", 10).put("Re", "改");
        // get() blocks until the post finishes, so the server copy has the remark before the
        // notice is sent.
        new PostTask("RecClientPrepay/Edit").execute(new JSONObject().put("model", edit)).get();
        // A push message carrying code 146 tells the app that receipts changed; the wait below
        // shows the app fetched the edit into its local Prepay row.
        assertTrue(PushManager.getInstance().sendMessage(screen, "{\"Code\":\"146\"}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Prepay", "RCPOID = '" + order.get("RCPOID") + "' and Remarks = '改'") == 1, 20000));
    }

    @Test
    public void feeInGoodsIsStoredUploadedAndPrintedWithItsProducts() throws Exception {
        Activity screen = fee(0);
        // The fee-type field opens a chooser, and item 0 is 陈列费.
        click(screen.findViewById(R.id.tvPaymentType));
        pick(0);
        assertEquals("陈列费", text(screen, R.id.tvPaymentType));
        AlertDialog product = pickProduct(screen, "清泉矿泉水550ml");
        // The unit price the product dialog fills in is read so the expected total needs no seeded
        // constant.
        double price = Double.parseDouble(((EditText) product.findViewById(R.id.etPrice)).getText().toString());
        type(product, R.id.etCount, "2");
        ok(dialog());
        type(screen, R.id.etRemark, "陈列");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        // SellAmount is the count times the price: 2 × 2.5 gives 5.0 in the SQL match.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Payment", "IsUp = '1' and Remarks = '陈列' and SellAmount = " + 2 * price) == 1, 10000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from Payment where Remarks = '陈列'")));
        // The order is expanded with its sub lines, and exactly one line should come back,
        // carrying the quantity and unit price entered.
        JSONArray lines = server("APaymentOrder?$filter=Remarks eq '陈列'&$expand=A_Rec_PaymentOrderSub").getJSONObject(0).getJSONArray("A_Rec_PaymentOrderSub");
        assertEquals(1, lines.length());
        assertEquals(2, lines.getJSONObject(0).getDouble("Quantity"), 0);
        assertEquals(price, lines.getJSONObject(0).getDouble("UnitPrice"), 0);
    }

    @Test
    public void feeInGoodsBeyondTheTrucksStockIsRefusedWhenNegativeStockIsNotAllowed() throws Exception {
        Activity screen = fee(0);
        // The setting changes after the screen opened; the test expects the stock rule to be read
        // when the fee is submitted.
        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Setting set Value = '0' where ID = 'AllowNegInvSell';"});
        // A count of 9999 is more than the truck carries.
        type(pickProduct(screen, "清泉矿泉水550ml"), R.id.etCount, "9999");
        ok(dialog());
        type(screen, R.id.etRemark, "陈列");
        click(screen.findViewById(R.id.btSubmit));
        AlertDialog refused = dialog();
        // The refusal comes as a dialog, the screen stays open and no Payment row is written.
        assertEquals("库存不足", shadowOf(refused).getTitle().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, AppHost.userRows("Payment", "Remarks = '陈列'"));
    }

    @Test
    public void cashFeeIsStoredUploadedAndPrinted() throws Exception {
        Activity screen = fee(1);
        type(screen, R.id.etAmount, "30");
        click(screen.findViewById(R.id.btSubmit));
        // A cash fee needs a remark: the first submit with only an amount is stopped by a toast.
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etRemark, "堆头");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Payment", "IsUp = '1' and Remarks = '堆头' and SellAmount = 30") == 1, 10000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from Payment where Remarks = '堆头'")));
        JSONObject onServer = server("APaymentOrder?$filter=Remarks eq '堆头'&$select=SellAmount,DPaTID").getJSONObject(0);
        assertEquals(30, onServer.getDouble("SellAmount"), 0);
        // The fee type saved on the phone must reach the server unchanged.
        assertEquals(userValue("select DPaTID from Payment where Remarks = '堆头'"), onServer.getString("DPaTID"));
    }

    @Test
    public void receiptRefusesOverpaymentAndPrepaymentBeyondTheBalance() throws Exception {
        Activity screen = open("销售收款");
        Map<String, String> client = row("select Arrears,Prepay from Client where Name = '" + text(screen, R.id.tvClient) + "'");
        double arrears = Double.parseDouble(client.get("Arrears")), prepay = Double.parseDouble(client.get("Prepay"));
        // Precondition on the seeded client: arrears must exceed prepay by more than 10, so a
        // payment of prepay + 1 later breaks only the prepay limit and not the arrears limit.
        assertTrue(arrears > prepay + 10);
        int pay = R.id.etPayAmount, discount = R.id.etPreferentialAmount;
        // The discount is typed first so that the later payment has to trim it.
        type(screen, discount, "30");
        // With arrears of 300, paying 290 leaves 10, so the discount of 30 is cut to 10 and
        // payment plus discount equals the arrears.
        type(screen, pay, amount(arrears - 10));
        assertEquals("10", text(screen, R.id.etPreferentialAmount)); // the discount is balanced down to the arrears
        // A payment of arrears + 1 plus the discount of 10 exceeds what is owed, and submit
        // refuses it.
        type(screen, pay, amount(arrears + 1));
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额与优惠金额的合计不能大于应付", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.tvPayType));
        // Item 1 switches the pay type to one that draws on the prepay balance, which the next
        // message caps.
        pick(1);
        // The discount is cleared so the only rule in play is the prepay limit.
        type(screen, discount, "");
        type(screen, pay, amount(prepay + 1));
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额不能大于预付款金额", ShadowToast.getTextOfLatestToast());
        // An empty payment and empty discount sum to zero, which is refused too.
        type(screen, pay, "");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额与优惠金额的合计不能小于等于零", ShadowToast.getTextOfLatestToast());
        // a payment and discount that settle the arrears exactly are taken (0.1 + 0.2 is not 0.3 in doubles)
        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set Arrears = 0.3 where Name = '" + text(screen, R.id.tvClient) + "'"});
        // The screen is started again with its own intent so that it reads the changed arrears.
        Activity settle = AppHost.start(screen.getIntent());
        type(settle, pay, "0.1");
        type(settle, discount, "0.2");
        click(settle.findViewById(R.id.btSubmit));
        // The confirm dialog appearing means the total was accepted; it is left unconfirmed.
        assertEquals("信息确认", shadowOf(dialog()).getTitle().toString());
        // No Checkout is written before confirming, so no local row is waiting for upload.
        assertEquals(0, AppHost.userRows("Checkout", "IsUp = '0'"));
    }

    @Test
    public void newClientGetsTheGeocodedAddressAndJoinsTheRouteList() throws Exception {
        MainActivity main = signIn();
        Activity screen = AppHost.openMenu(main, "新增客户");
        EditText address = screen.findViewById(R.id.etAddress);
        // The address is filled by reverse geocoding the GPS fix after the screen opens, so the
        // test waits for it.
        assertTrue(AppHost.waitUntil(() -> address.getText().length() > 0, 10000));
        assertEquals("浙江省杭州市西湖区北山街21号", address.getText().toString()); // the seeded place nearest the fix
        type(screen, R.id.etName, "湖滨小店");
        type(screen, R.id.etContact, "王五");
        type(screen, R.id.etPhone, "13812345678");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        // The new client is stored with a code starting KH and is uploaded.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Client", "Name = '湖滨小店' and IsUp = '1' and Code like 'KH%'") == 1, 10000));
        assertEquals(1, server("AClient?$filter=Name eq '湖滨小店'&$select=DCliID").length());
        // Without an open visit the receipt menu item starts the route list of clients; that list
        // is started here to look for the new client.
        Activity route = AppHost.start(shadowOf(AppHost.openMenu(main, "销售收款")).getNextStartedActivity());
        ListView clients = route.findViewById(R.id.listview);
        boolean listed = false;
        // Every row is checked because the new client's place in the list depends on distance.
        for (int i = 0; i < clients.getAdapter().getCount(); i++)
            listed |= ((DefaultSwipeModel) clients.getAdapter().getItem(i)).getTitle().contains("湖滨小店");
        assertTrue(listed);
    }

    @Test
    public void newClientNeedsAValidPhoneAndANameNotTakenOnTheServer() throws Exception {
        Activity screen = AppHost.openMenu(signIn(), "新增客户");
        // The name is absent from the phone's clients, so only the server can report it as taken.
        type(screen, R.id.etName, "南站便利店"); // a client of another salesman's line: not on this phone
        type(screen, R.id.etContact, "王五");
        click(screen.findViewById(R.id.btSubmit));
        // A mobile number or a landline is required before any other check.
        assertEquals("手机和固话不能都为空", ShadowToast.getTextOfLatestToast());
        // A mobile number one digit short fails the format check.
        type(screen, R.id.etPhone, "1381234567");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etPhone, "13812345678");
        type(screen, R.id.etTel, "057187654321"); // a landline with its area code and no dash passes
        click(screen.findViewById(R.id.btSubmit));
        // The duplicate name is found on the server, after both phone numbers pass.
        assertEquals("已存在相同客户名称", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A refused client writes no local row waiting for upload.
        assertEquals(0, AppHost.userRows("Client", "IsUp = '0'"));
    }

    /** Marks the named rows of the information list 有. */
    private static void mark(Activity screen, String... names) {
        // Adapter positions are mapped to child views by subtracting the first visible position,
        // since a ListView holds views only for rows on screen.
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (Arrays.asList(names).contains(((PhotoCollectSwipeModel) list.getAdapter().getItem(i)).getName()))
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.rgPCValue1).performClick();
    }

    @Test
    public void informationCollectionShowsTheSampleTakesThePhotoThenUploads() throws Exception {
        Activity screen = open("信息采集");
        // Both marked rows need a photo, so submit first opens the photo viewer for the first one
        // instead of uploading.
        mark(screen, "冰柜陈列", "价签齐全");
        click(screen.findViewById(R.id.btSubmit));
        Intent request = shadowOf(screen).getNextStartedActivity();
        Activity viewer = AppHost.start(request);
        assertEquals("冰柜陈列拍照", text(viewer, R.id.title));
        ImageView sample = viewer.findViewById(R.id.ivImage);
        // Width 320 identifies the sample image downloaded from the server.
        assertTrue(AppHost.waitUntil(() -> sample.getDrawable() != null && sample.getDrawable().getIntrinsicWidth() == 320, 10000)); // sample1.jpg from the server
        // In the viewer, submit before a photo exists opens CameraActivity.
        click(viewer.findViewById(R.id.btSubmit));
        Intent camera = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        photo(viewer, camera);
        // With the photo taken, submit closes the viewer, and handBack delivers its result to the
        // list screen.
        click(viewer.findViewById(R.id.btSubmit));
        handBack(screen, request, viewer);
        // With the photo in place, the second submit on the list uploads.
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("InformationCollect", "IsUp = '1'") == 1, 10000));
        // The uploaded order has one sub line for each marked row, 2 here.
        assertEquals(2, server("AWhoInformationCollectOrder?$expand=A_Who_InformationCollectOrderSub").getJSONObject(0)
                .getJSONArray("A_Who_InformationCollectOrderSub").length());
        String freezer = DatabaseHelper.getInstance().getListToAgency("select DInTID from InformationType where Name = '冰柜陈列'").get(0).get("DInTID");
        // The photo is uploaded as its own TackPicture row, tied to the freezer information type.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("TackPicture", "IsUp = '1' and DInTID = '" + freezer + "'") == 1, 10000));
    }

    @Test
    public void informationCollectionWithoutPhotosSubmitsOnTheSecondTapAndNeedsAMark() throws Exception {
        Activity screen = open("信息采集");
        // With no photo rows marked, the first tap only changes the button to 提交, and the second
        // tap submits.
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("提交", text(screen, R.id.btSubmit));
        click(screen.findViewById(R.id.btSubmit));
        // Submitting with nothing marked is refused in a dialog titled 无有效信息.
        assertEquals("无有效信息", shadowOf(dialog()).getTitle().toString());
        mark(screen, "价签齐全");
        click(screen.findViewById(R.id.btSubmit));
        // After one mark, submit finishes the screen at once, with no photo step.
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("InformationCollect", "IsUp = '1'") == 1, 10000));
        // The sub line of a row without a photo keeps a null ImagePath.
        assertEquals(1, AppHost.userRows("InformationCollectSub", "ImagePath is null"));
    }

    @Test
    public void paymentQrCodeComesFromTheServersFiles() {
        Activity screen = AppHost.openMenu(signIn(), "收款码");
        ImageView image = screen.findViewById(R.id.imageview);
        // The code image is fetched from the server's files in the background, so the test waits
        // until a bitmap is set.
        assertTrue(AppHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // wechat.png
    }
}
