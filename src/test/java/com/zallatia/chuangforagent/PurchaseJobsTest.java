/*
 * Runs the purchase jobs end to end: receipt, return, supplier payment and prepayment, the
 * purchase log, and the checks that the receipt and payment screens apply before saving. Each test
 * signs in, opens a menu entry through AppHost, and uses choose to pick the supplier and warehouse
 * from list dialogs. It then fills the product or amount fields and submits. Success is judged in
 * three places: the local user database row and its IsUp flag, the receipt text from PrinterHost,
 * and the server's stock and supplier figures fetched through AppHost.server. The helpers below
 * turn names into IDs and read single values for those checks.
 */
package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.choose;
import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.clickItem;
import static com.zallatia.chuangforagent.AppHost.connectPrinter;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.id;
import static com.zallatia.chuangforagent.AppHost.network;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.pickProduct;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.stock;
import static com.zallatia.chuangforagent.AppHost.text;
import static com.zallatia.chuangforagent.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J42-J46: purchase receipt, purchase return, supplier payment and prepayment, purchase log. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * Reads one column from the agency database for the row whose Name equals name, taking the
     * first row. The name is spliced into the SQL, so it must be exact.
     */
    private static String nameId(String table, String key, String name) {
        return DatabaseHelper.getInstance().getListToAgency("select " + key + " from " + table + " where Name = '" + name + "'").get(0).get(key);
    }

    private static double supplierOnServer(String name, String field) throws Exception {
        // Resolves the supplier's ID locally, queries the server's supplier with $filter and
        // $select, and reads field as a double from the first object of the returned array.
        return server("ASupplier?$filter=DSupID eq " + nameId("Supplier", "DSupID", name) + "&$select=" + field).getJSONObject(0).getDouble(field);
    }

    private static String userValue(String sql) {
        // Returns the first value of the first row, so the query should select exactly one column.
        return DatabaseHelper.getInstance().getListToUser(sql).get(0).values().iterator().next();
    }

    @Test
    public void purchaseReceiptRaisesTheServersStockAtTheLastPrice() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, "采购到货");
        choose("清泉饮品");
        choose("总仓");
        AlertDialog product = pickProduct(screen, "清泉矿泉水550ml");
        assertEquals("28", text(product, R.id.etPrice)); // the last receipt's price, a case
        // Two cases at 28 make ShouldAmount 56. Paying 50 leaves 6 owed, which the server adds to
        // the supplier's arrears of 5000.
        type(product, R.id.etCount, "2");
        ok(product);
        click(screen.findViewById(R.id.btSubmit));
        AlertDialog submit = dialog();
        type(submit, R.id.etPayAmount, "50");
        ok(submit);
        // A row with both amounts and IsUp '1' shows the receipt was stored and uploaded; the wait
        // of up to 20000 gives the background upload time.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurDelivery", "ShouldAmount = 56 and PayAmount = 50 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertEquals("单据操作完成", ShadowToast.getTextOfLatestToast());
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurDelivery where ShouldAmount = 56")));
        // Two cases of 24 units raise the server's stock by 48.
        assertEquals(2400 + 48, stock(id("W0"), id("P1"), 0), 0);
        assertEquals(5000 + 6, supplierOnServer("清泉饮品有限公司", "Arrears"), 0);
    }

    @Test
    public void purchaseReturnLowersTheServersStock() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, "采购退货");
        choose("清泉饮品");
        choose("总仓");
        AlertDialog product = pickProduct(screen, "清泉矿泉水550ml");
        assertEquals("临期", text(product, R.id.tvProductStatus)); // ReturnProductStatus
        // No count is typed, and the expected ShouldAmount of 28 is one case at 28.
        ok(product);
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurReturn", "ShouldAmount = 28 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        String receipt = PrinterHost.received();
        // The receipt text is the assertion message, so a failure prints it; the return's amount
        // is printed as negative, hence ":-28".
        assertTrue(receipt, receipt.contains(userValue("select Code from PurReturn where ShouldAmount = 28")) && receipt.contains(":-28"));
        // One case, 24 units, comes off 48 on the server.
        assertEquals(48 - 24, stock(id("W0"), id("P1"), 1), 0);
    }

    @Test
    public void supplierPaymentLowersTheSuppliersArrears() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, "采购付款");
        choose("麦香食品");
        // The arrears shown before paying are 800.
        assertEquals("800", ((TextView) screen.findViewById(R.id.tvArrears)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPayAmount)).setText("300");
        ((EditText) screen.findViewById(R.id.etPreferentialAmount)).setText("20");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurCheckout", "PayAmount = 300 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurCheckout where PayAmount = 300")));
        // Paying 300 with a discount of 20 settles 320, leaving 800 − 320 = 480 on the server.
        assertEquals(800 - 320, supplierOnServer("麦香食品厂", "Arrears"), 0);
        AppHost.openMenu(main, "同步数据"); // the change notice brings the new arrears to the phone
        AlertDialog sync = dialog();
        assertTrue(AppHost.waitUntil(() -> !sync.isShowing(), 20000)); // the sync has ended, not to run on into the next test
        // After the sync, the phone's agency Supplier table holds the same 480.
        assertEquals(1, DatabaseHelper.getInstance().getCountToAgency("Supplier", "Arrears = 480"));
    }

    @Test
    public void supplierPrepaymentRaisesTheSuppliersPrepay() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        connectPrinter();
        Activity screen = AppHost.openMenu(main, "采购预付");
        choose("麦香食品");
        ((EditText) screen.findViewById(R.id.etPayAmount)).setText("500");
        ((EditText) screen.findViewById(R.id.etPreferentialAmount)).setText("50");
        click(screen.findViewById(R.id.btSubmit));
        ok(dialog());
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("PurPrepay", "PayAmount = 500 and IsUp = '1'") == 1, 20000));
        assertTrue(AppHost.waitUntil(screen::isFinishing, 20000));
        assertTrue(PrinterHost.received().contains(userValue("select Code from PurPrepay where PayAmount = 500")));
        // Paying 500 with a discount of 50 credits 550 to the supplier's prepay on the server.
        assertEquals(550, supplierOnServer("麦香食品厂", "Prepay"), 0);
    }

    @Test
    public void purchaseLogListsSearchesReuploadsAndOpens() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        network(false); // made offline, the prepayment waits in the log
        Activity prepay = AppHost.openMenu(main, "采购预付");
        choose("麦香食品");
        ((EditText) prepay.findViewById(R.id.etPayAmount)).setText("100");
        click(prepay.findViewById(R.id.btSubmit));
        ok(dialog());
        // Offline, the screen still finishes, and the row keeps IsUp '0', which is how its code is
        // found next.
        assertTrue(AppHost.waitUntil(prepay::isFinishing, 20000));
        String code = userValue("select Code from PurPrepay where IsUp = '0'");

        Activity log = AppHost.openMenu(main, "采购", "单据记录"); // still offline: the upload the prepayment started cannot take it
        ListView list = log.findViewById(R.id.listview);
        assertEquals(5, list.getAdapter().getCount()); // with the synced receipt, return, payment and prepayment
        ((EditText) log.findViewById(R.id.etSearch)).setText(code.substring(5, 17));
        assertEquals(1, list.getAdapter().getCount());
        OrderRecordSwipeModel row = (OrderRecordSwipeModel) list.getAdapter().getItem(0);
        assertEquals(code, row.getCode());
        assertEquals("0", row.getIsUp());
        network(true);
        // With the network back, tapping the row's right-hand action uploads it again. The test
        // waits until the same row object reports IsUp '1', then expects 100 as the server's
        // prepay.
        click(list.getChildAt(0).findViewById(R.id.item_right));
        assertTrue(AppHost.waitUntil(() -> "1".equals(row.getIsUp()), 20000));
        assertEquals(100, supplierOnServer("麦香食品厂", "Prepay"), 0);
        // Tapping the row starts a detail screen; its Intent is taken from the log's started
        // activities and launched so its fields can be read.
        clickItem(list, 0);
        Activity detail = AppHost.start(shadowOf(log).getNextStartedActivity());
        assertEquals("麦香食品厂", ((TextView) detail.findViewById(R.id.tvSupplier)).getText().toString());
        assertEquals("100", ((EditText) detail.findViewById(R.id.etPayAmount)).getText().toString());
    }

    @Test
    public void receiptDialogsRefuseAnEmptyListBadQuantitiesAndPayingFromTooLittlePrepay() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity screen = AppHost.openMenu(main, "采购到货");
        choose("麦香食品"); // no prepaid balance
        choose("总仓");
        // Submitting before any product is added is refused with a toast.
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("商品列表不能为空", ShadowToast.getTextOfLatestToast());
        AlertDialog product = pickProduct(screen, "清泉矿泉水550ml"); // by the case of 24
        assertEquals("28.8", text(product, R.id.etPrice)); // no receipt from this supplier: 24 × the cost 1.2
        type(product, R.id.etCount, "0");
        ok(product);
        assertEquals("数量合计不能为零", text(product, R.id.tvError));
        // The count is in cases: 0.01 × 24 = 0.24 units is not a whole number and is refused,
        // while 0.5 × 24 = 12 is accepted and closes the dialog.
        type(product, R.id.etCount, "0.01");
        ok(product);
        assertEquals("数量错误,包装系数乘数量只能为正整数", text(product, R.id.tvError));
        type(product, R.id.etCount, "0.5");
        ok(product);
        assertFalse(product.isShowing());
        click(screen.findViewById(R.id.btSubmit));
        AlertDialog submit = dialog();
        // Paying from prepayment checks the paid amount against the supplier's prepaid balance,
        // which is none here, so OK is refused and no unuploaded receipt is saved.
        click(submit.findViewById(R.id.tvPayType));
        choose("预付款");
        ok(submit);
        assertEquals("实付不能大于预付款金额", text(submit, R.id.tvError));
        assertEquals(0, AppHost.userRows("PurDelivery", "IsUp = '0'"));
    }

    @Test
    public void paymentGuardsItsAmountsAndTheDayLock() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity screen = AppHost.openMenu(main, "采购付款");
        choose("麦香食品"); // arrears 800, no prepaid balance
        EditText pay = screen.findViewById(R.id.etPayAmount), discount = screen.findViewById(R.id.etPreferentialAmount);
        pay.setText("500");
        discount.setText("400");
        // Pay 500 plus discount 400 would exceed the 800 owed, so pay drops to 800 − 400 = 400.
        assertEquals("400", pay.getText().toString()); // cut so that both make the arrears
        // Pay 900 with no discount exceeds the 800 owed, so submit is refused.
        pay.setText("900");
        discount.setText("");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额与优惠金额的合计不能大于应付", ShadowToast.getTextOfLatestToast());
        pay.setText("100");
        click(screen.findViewById(R.id.tvPayType));
        // Paying 100 from prepayment fails because the supplier has no prepaid balance.
        choose("预付款");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额不能大于预付款金额", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.tvPayType));
        choose("现金");
        // An empty pay with an empty discount totals zero, which is refused.
        pay.setText("");
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("付款金额与优惠金额的合计不能小于等于零", ShadowToast.getTextOfLatestToast());
        pay.setText("100");
        DatabaseHelper.getInstance().setSettingValueToUser("LastLockTime", DateTimeHelper.getDateTimeString()); // as push 117 locks today
        click(screen.findViewById(R.id.btSubmit));
        assertEquals("今日已锁定,如需操作,请联系管理员!", ShadowToast.getTextOfLatestToast());
        // The lock refusal also finishes the screen, and none of the refused submits left an
        // unuploaded payment row.
        assertTrue(screen.isFinishing());
        assertEquals(0, AppHost.userRows("PurCheckout", "IsUp = '0'"));
    }
}
