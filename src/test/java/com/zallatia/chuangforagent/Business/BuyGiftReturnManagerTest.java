/*
 * Tests BuyGiftReturnManager against a local database filled in setUp with two packages, three
 * clients and four return rules. Each check runs the same order of calls: setBuyGiftReturnRule
 * picks the rule for a package, product status and client; calculationBuyGiftReturn splits a
 * returned quantity over that rule's tiers; getValue and getText read the gifts it produced.
 */
package com.zallatia.chuangforagent.Business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zallatia.chuangforagent.AppHost;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Buy-gift-return rules: which rule a client gets (client, then client type, then default) and the
 * gift quantity a return gives.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyGiftReturnManagerTest {

    @Before
    public void setUp() {
        DatabaseHelper db = AppHost.userDatabase("AG01", "user0001");
        // Both packages have coefficient 1, so every quantity in the tests is counted in plain
        // units.
        db.execSqlToAgency(
                "replace into Unit(MUniID,Status,Name) values ('u1',1,'箱');",
                "replace into Product(MProID,Status,Name) values ('p1',1,'饮料');",
                "replace into Product(MProID,Status,Name) values ('p2',1,'杯子');",
                "replace into Package(MPacID,MProID,MUniID,Status,Coefficient) values ('pk1','p1','u1',1,1);",
                "replace into Package(MPacID,MProID,MUniID,Status,Coefficient) values ('pk2','p2','u1',1,1);");
        // c1 and c2 share client type t1, while c3's type t2 has no rule.
        db.execSqlToUser(
                "replace into Client(DCliID,DClTID,Name,Status) values ('c1','t1','甲',1);",
                "replace into Client(DCliID,DClTID,Name,Status) values ('c2','t1','乙',1);",
                "replace into Client(DCliID,DClTID,Name,Status) values ('c3','t2','丙',1);");
        // Client c1 has two tiers (10 and 3), type t1 one (5), and the default one (4).
        addRule("rc10", "'c1'", "NULL", 10, 1);
        addRule("rc3", "'c1'", "NULL", 3, 1);
        addRule("rt5", "NULL", "'t1'", 5, 2);
        addRule("rd4", "NULL", "NULL", 4, 3);
    }

    /**
     * Writes a rule the way LoadDataManager.loadBuyGiftReturn does: pk1 returned in status 0
     * gives giftQuantity of pk2 per needQuantity.
     */
    private static void addRule(String id, String cliID, String cliTypeID, double needQuantity, double giftQuantity) {
        // The unused one of DCliID and DClTID is NULL, and both NULL marks the default rule. The
        // wide date range keeps every rule in force, and each gift row's id is the rule id plus
        // "s", which is what getABGSID returns.
        DatabaseHelper.getInstance().execSqlToAgency(
                "replace into BuyGiftReturn(ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                        + id + "','" + id + "',1,'2000-01-01 00:00:00','2999-12-31 00:00:00','pk1',0," + needQuantity + ",NULL,"
                        + cliID + "," + cliTypeID + ");",
                "replace into BuyGiftReturnSub(ABGRSID,ABGRID,MPacID,ProductStatus,Quantity) values ('"
                        + id + "s','" + id + "','pk2',0," + giftQuantity + ");");
    }

    /**
     * Builds a fresh manager each time, so no rule chosen by an earlier call carries over.
     */
    private static List<BuyGiftProductModel> calculate(String clientID, int productStatus, double returnQuantity) {
        BuyGiftReturnManager manager = new BuyGiftReturnManager();
        manager.setBuyGiftReturnRule("pk1", productStatus, clientID);
        manager.calculationBuyGiftReturn(returnQuantity);
        return manager.getValue();
    }

    @Test
    public void ruleFallsBackFromClientToClientTypeToDefault() {
        // 10 fills rc10 once and leaves nothing for rc3, so only one gift line comes back.
        List<BuyGiftProductModel> client = calculate("c1", 0, 10);
        assertEquals(1, client.size());
        assertEquals("rc10s", client.get(0).getABGSID());

        // c2 has no rule of its own, so t1's rule applies: 10 / 5 = 2 times, at 2 gifts each,
        // gives 4.
        List<BuyGiftProductModel> type = calculate("c2", 0, 10);
        assertEquals(1, type.size());
        assertEquals("rt5s", type.get(0).getABGSID());
        assertEquals(4, type.get(0).getGiftCount(), 0);

        // With no client row, the default applies: 8 / 4 = 2 times, at 3 gifts each, gives 6.
        List<BuyGiftProductModel> unknownClient = calculate("nobody", 0, 8);
        assertEquals("rd4s", unknownClient.get(0).getABGSID());
        assertEquals(6, unknownClient.get(0).getGiftCount(), 0);

        // c3's type t2 has no rule, so the default applies.
        assertEquals("rd4s", calculate("c3", 0, 8).get(0).getABGSID());
    }

    @Test
    public void returnQuantityIsSplitOverTiersLargestFirst() {
        BuyGiftReturnManager manager = new BuyGiftReturnManager();
        manager.setBuyGiftReturnRule("pk1", 0, "c1");
        manager.calculationBuyGiftReturn(26);
        List<BuyGiftProductModel> gifts = manager.getValue();
        // 26 = 2 x 10 + 2 x 3, remainder 0.
        assertEquals(2, gifts.size());
        // Each tier gives 1 gift per fill, so two fills of each tier give a count of 2 per line.
        assertEquals("rc10s", gifts.get(0).getABGSID());
        assertEquals(2, gifts.get(0).getGiftCount(), 0);
        assertEquals("rc3s", gifts.get(1).getABGSID());
        assertEquals(2, gifts.get(1).getGiftCount(), 0);

        // Below the smallest tier there is a rule but no gift.
        manager.calculationBuyGiftReturn(2);
        // 2 is below the smallest tier of 3, so the list is empty and the text reads "无".
        assertEquals(0, manager.getValue().size());
        assertEquals("无", manager.getText());

        // Another product status has no rule at all.
        manager.setBuyGiftReturnRule("pk1", 1, "c1");
        // Every rule was written with ProductStatus 0, so status 1 finds none.
        assertFalse(manager.hasBuyGiftReturnRule());
    }
}
