// Tests of the stand-in for the vendor's servers: documents posted to the mobile service come back
// through the query service with their effects, and the UDP relay shares a stocktake.
package vendorstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;

public class WritesAndRelayTest extends StandInTestBase {
    private static final String NOW = "2024-03-05 10:00:00";

    private String sell(String id) {
        return "{\"vID\":\"" + UUID.randomUUID() + "\",\"model\":{\"ID\":\"" + id + "\",\"CO\":\"XSCH-240305100000-5A1E\",\"DC\":\"" + id("C1")
                + "\",\"OW\":\"" + id("WA") + "\",\"DT\":\"" + NOW + "\",\"PT\":\"0\",\"SA\":\"80.0\",\"PA\":\"50.0\",\"PrA\":\"0.0\","
                + "\"SList\":[{\"MP\":\"" + id("K1b") + "\",\"PS\":\"0\",\"Q\":\"2.0\",\"GQ\":\"0.0\",\"P\":\"40.0\"}]}}";
    }

    @Test
    public void aSellComesBackWithTheTruckStockLowered() throws Exception {
        signIn("zhang@DEMO", "123456");
        String id = UUID.randomUUID().toString();
        JsonObject reply = post("WhoSell/Edit", sell(id));
        assertEquals("1", reply.get("s").getAsString());
        assertEquals("XSCH-240305100000-5A1E", reply.getAsJsonObject("v").get("code").getAsString());
        post("WhoSell/Edit", sell(id)); // a resent upload changes nothing more

        JsonArray synced = value("AWhoSellOrder?$expand=A_Who_SellOrderSub($orderby=ED)&$orderby=ED desc&$filter=(endswith(Code,'-5A1E') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq "
                + U1 + ") and ExecutionDate gt (2024-03-01T00:00:00+08:00) and TradeFairAmount eq 0 and WSeOID eq " + id);
        assertEquals(1, synced.size());
        JsonObject order = synced.get(0).getAsJsonObject();
        assertEquals(6, order.get("Status").getAsInt());
        assertEquals(U1, order.get("EntryOUseID").getAsString());
        assertEquals("2024-03-05T10:00:00", order.get("ExecutionDate").getAsString());
        assertEquals(2, order.getAsJsonArray("A_Who_SellOrderSub").get(0).getAsJsonObject().get("Quantity").getAsInt());
        assertEquals(480 - 48, stock("WA", "P1", 0), 0);
        assertEquals(150.5, value("AClient?$filter=DCliID eq " + id("C1")).get(0).getAsJsonObject().get("Arrears").getAsDouble(), 1e-9);
        JsonArray notice = value("VAGeTui?$select=Value&$filter=Code eq '165' and (contains(Value,'\"warehouseID\":\"" + id("WA") + "\"'))");
        assertTrue(notice.get(0).getAsJsonObject().get("Value").getAsString().contains(id("P1")));
    }

    @Test
    public void aDeleteIsAnsweredTwiceAndGivesTheStockBack() throws Exception {
        signIn("zhang@DEMO", "123456");
        String id = UUID.randomUUID().toString();
        post("WhoSell/Edit", sell(id));
        for (int i = 0; i < 2; i++) assertEquals("1", post("WhoSell/Delete", "{\"id\":\"" + id + "\"}").get("s").getAsString());
        assertEquals(10, value("AWhoSellOrder?$select=Status&$filter=WSeOID eq " + id).get(0).getAsJsonObject().get("Status").getAsInt());
        assertEquals(480, stock("WA", "P1", 0), 0);
        assertEquals("1", post("WhoSell/Delete", "{\"id\":\"unknown\"}").get("s").getAsString());
    }

    @Test
    public void aClientReceiptLowersTheArrears() throws Exception {
        signIn("zhang@DEMO", "123456");
        post("RecClient/Edit", "{\"vID\":\"v\",\"model\":{\"ID\":\"" + UUID.randomUUID() + "\",\"CO\":\"XSSK-240305100000-5A1E\",\"DC\":\"" + id("C1")
                + "\",\"DT\":\"" + NOW + "\",\"PT\":\"0\",\"SA\":\"120.5\",\"PA\":\"100\",\"PrA\":\"0.5\"}}");
        assertEquals(20, value("AClient?$filter=DCliID eq " + id("C1")).get(0).getAsJsonObject().get("Arrears").getAsDouble(), 1e-9);
        JsonArray receipts = value("AClientCheckoutOrder?$filter=(endswith(Code,'-5A1E') and IsAutoGen eq false and Status eq 6 and SalesmanOUseID eq " + U1 + ") and PayAmount eq 100");
        assertEquals(120.5, receipts.get(0).getAsJsonObject().get("Arrears").getAsDouble(), 1e-9);
        String notice = value("VAGeTui?$select=Value&$filter=Code eq '161'").get(0).getAsJsonObject().get("Value").getAsString();
        assertEquals(20, JsonParser.parseString(notice).getAsJsonObject().getAsJsonObject("Data").get("Arrears").getAsDouble(), 1e-9);
    }

    @Test
    public void aTransferMovesTheStock() throws Exception {
        signIn("zhang@DEMO", "123456");
        JsonObject reply = post("InvTransfer/Edit", "{\"model\":{\"ID\":\"" + UUID.randomUUID() + "\",\"CO\":\"HWZC-240305100000-5A1E\",\"FOW\":\"" + id("W0")
                + "\",\"TOW\":\"" + id("WA") + "\",\"DT\":\"" + NOW + "\",\"SList\":[{\"MP\":\"" + id("K1b") + "\",\"PS\":0,\"Q\":3}]}}");
        assertEquals(6, reply.getAsJsonObject("v").get("st").getAsInt());
        assertEquals(2400 - 72, stock("W0", "P1", 0), 0);
        assertEquals(480 + 72, stock("WA", "P1", 0), 0);
    }

    @Test
    public void twoRelayClientsSeeEachOthersLines() throws Exception {
        InetSocketAddress relay = new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("vendorstub.udpPort")));
        try (DatagramSocket host = socket(); DatagramSocket member = socket()) {
            String task = UUID.randomUUID().toString();
            send(host, relay, "{\"id\":\"1\",\"uid\":\"" + U1 + "\",\"t\":2,\"nt\":{\"tid\":\"" + task + "\",\"tn\":\"一号车盘点任务\",\"ac\":\"DEMO\",\"wid\":\"" + id("WA") + "\"},\"ts\":\"" + NOW + "\"}");
            send(member, relay, "{\"id\":\"2\",\"uid\":\"" + U2 + "\",\"t\":6,\"td\":{\"ac\":\"DEMO\",\"tl\":[]},\"ts\":\"" + NOW + "\"}");
            assertEquals(task, receive(member).getAsJsonObject("td").getAsJsonArray("tl").get(0).getAsJsonObject().get("tid").getAsString());
            send(member, relay, "{\"id\":\"3\",\"uid\":\"" + U2 + "\",\"un\":\"李娜\",\"t\":3,\"jt\":{\"tid\":\"" + task + "\"},\"ts\":\"" + NOW + "\"}");
            assertEquals(3, receive(host).get("t").getAsInt());
            send(host, relay, line(task, "P1", 5));
            assertEquals(5, receive(member).getAsJsonObject("sp").getAsJsonArray("pl").get(0).getAsJsonObject().get("q0").getAsInt());
            send(member, relay, line(task, "P2", 7));
            JsonObject got = receive(host).getAsJsonObject("sp").getAsJsonArray("pl").get(0).getAsJsonObject();
            assertEquals(id("P2"), got.get("pid").getAsString());
            assertEquals(7, got.get("q0").getAsInt());
        }
    }

    private static String line(String task, String product, int q0) {
        return "{\"id\":\"" + UUID.randomUUID() + "\",\"t\":7,\"sp\":{\"tid\":\"" + task + "\",\"pl\":[{\"pid\":\"" + id(product) + "\",\"t\":1,\"q0\":" + q0
                + ",\"q1\":0,\"q2\":0,\"q3\":0,\"uid\":\"u\",\"un\":\"n\",\"ed\":\"" + NOW + "\"}]},\"ts\":\"" + NOW + "\"}";
    }

    private static DatagramSocket socket() throws Exception {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        s.setSoTimeout(3000);
        return s;
    }

    private static void send(DatagramSocket s, InetSocketAddress to, String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(data, data.length, to));
    }

    private static JsonObject receive(DatagramSocket s) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[10240], 10240);
        s.receive(p);
        return JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
