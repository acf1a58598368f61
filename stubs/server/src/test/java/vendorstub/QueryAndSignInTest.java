// Tests of the stand-in for the vendor's servers: the query language the app sends, and sign-in.
package vendorstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class QueryAndSignInTest extends StandInTestBase {

    private List<String> names(JsonArray rows) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(e.getAsJsonObject().get("Name").getAsString());
        return out;
    }

    @Test
    public void nestedLambdasFollowNavigationsToTheUsersClients() throws Exception {
        String q = "AClient?$select=Name&$filter=A_Dic_LineClient/any(x:x/A_Dic_Line/A_Org_UserLine/any(y:y/OUseID eq (%s))) and EditDate ge (2015-06-29T00:00:00+08:00)";
        assertEquals(List.of("东门便利店", "东方超市", "西湖小卖部", "西溪餐厅"), names(value(String.format(q, U1))));
        assertEquals(List.of("东方超市", "南站便利店"), names(value(String.format(q, U2))));
        // two properties of the lambda variable compared; "and(" without a space
        JsonArray toDeliver = value("AWhoSalesOrder?$select=Code&$filter=Status eq 6 and(A_Org_Warehouse/A_Org_UserLine_Sell/any(y:y/OUseID eq " + U1 + " and y/SellOWarID eq y/SalesOWarID))");
        assertEquals(1, toDeliver.size());
        assertEquals("XSDH-000000000003-5A1E", toDeliver.get(0).getAsJsonObject().get("Code").getAsString());
    }

    @Test
    public void applyGroupsByANavigationPathAndSumsADifference() throws Exception {
        JsonArray rows = value("AWhoSellOrder?$orderby=ShouldAmount desc&$apply=filter(SalesmanOUseID eq " + U1 + " and Status eq 6 and TradeFairAmount eq 0 and ExecutionDate ge 2015-06-29T00:00:00+08:00)"
                + "/groupby((DCliID,A_Dic_Client/Name),aggregate(ShouldAmount sub FrontAmount sub FrontPreferentialAmount with sum as ShouldAmount))");
        assertEquals(2, rows.size());
        JsonObject first = rows.get(0).getAsJsonObject(), second = rows.get(1).getAsJsonObject();
        assertEquals("东门便利店", first.getAsJsonObject("A_Dic_Client").get("Name").getAsString());
        assertEquals("86", first.get("ShouldAmount").toString());
        assertEquals(id("C3"), second.get("DCliID").getAsString());
        assertEquals(23.0, second.get("ShouldAmount").getAsDouble(), 1e-9);
        assertEquals(0, value("AIncomeOrder?$apply=filter(Status eq 6 and ExecutionDate ge (2999-01-01T00:00:00+08:00))/aggregate(Amount with sum as Amount)").size());
    }

    @Test
    public void countAndPagesCoverTheSameRows() throws Exception {
        String filter = "(A_Org_Warehouse/A_Org_UserLine_Sales/any(x:x/OUseID eq " + U1 + ") or A_Org_Warehouse/A_Org_UserLine_Sell/any(x:x/OUseID eq " + U1 + "))and EditDate ge (2015-06-29T00:00:00+08:00)";
        int n = count("AProductQuantity/$count?$filter=" + filter);
        assertEquals(18, n);
        Set<String> seen = new HashSet<>();
        for (int skip = 0; skip < n; skip += 5) {
            JsonArray page = value("AProductQuantity?$select=OWarID,MProID,ProductStatus,Quantity&$orderby=Quantity&$skip=" + skip + "&$top=5&$filter=" + filter);
            assertEquals(Math.min(5, n - skip), page.size());
            for (JsonElement e : page) {
                JsonObject r = e.getAsJsonObject();
                assertTrue(seen.add(r.get("OWarID").getAsString() + r.get("MProID").getAsString() + r.get("ProductStatus")));
            }
        }
        JsonObject counted = JsonParser.parseString(call("GET", "/api/AClientProductQuantity?$orderby=Quantity desc&$skip=0&$top=40&$count=true&$filter=(DCliID eq " + id("C3") + ")", null).body).getAsJsonObject();
        assertEquals("1", counted.get("@odata.count").toString());
        assertEquals("2", counted.getAsJsonArray("value").get(0).getAsJsonObject().get("Quantity").toString());
    }

    @Test
    public void dateLiteralsAreReadAtTheirOffset() throws Exception {
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
        assertEquals(1, count("APackageClientPrice/$count?$filter=1 eq 1 and EditDate ge (" + today + "+08:00)"));
        assertEquals(0, count("APackageClientPrice/$count?$filter=1 eq 1 and EditDate ge (" + today.plusDays(1) + "+08:00)"));
        // midnight at +08:00 is 16:00 the day before in UTC
        JsonArray wage = value("ADailyWage?$filter=OUseID eq " + U1 + " and ED eq " + today.minusDays(1) + "T16:00:00Z");
        assertEquals(1, wage.size());
        assertEquals(1250, wage.get(0).getAsJsonObject().get("TodaySell").getAsInt());
    }

    @Test
    public void signInIssuesTheSessionAndRefusesAWrongPassword() throws Exception {
        Reply wrong = signIn("zhang@DEMO", "000000");
        assertEquals(500, wrong.status);
        assertEquals("用户名或密码错误", wrong.body);
        assertNull(wrong.setCookie);
        assertEquals(500, call("POST", "/App/FeaturesCode", "").status);

        Reply ok = signIn("zhang@demo", "123456");
        assertEquals(200, ok.status);
        assertNotNull(ok.date);
        assertTrue(ok.setCookie.startsWith(".Chuang="));
        JsonObject r = JsonParser.parseString(ok.body).getAsJsonObject();
        assertEquals(U1, r.get("UserID").getAsString());
        assertEquals("DEMO", r.get("AgencyCode").getAsString());
        assertEquals("127.0.0.1:" + System.getProperty("vendorstub.apiPort"), r.get("QP").getAsString());
        assertTrue(r.get("LT").getAsString().compareTo(today()) < 0);
        Reply features = call("POST", "/App/FeaturesCode", "");
        assertEquals(r.get("PC").getAsString(), JsonParser.parseString(features.body).getAsJsonObject().get("code").getAsString());
    }

    private static String today() {
        return LocalDate.now(ZoneOffset.ofHours(8)).toString();
    }
}
