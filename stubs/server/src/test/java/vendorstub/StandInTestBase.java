// Tests of the stand-in for the vendor's servers: starts it once on free ports and talks to it
// over HTTP the way the app's client does (spaces as %20, "+08:00" as %2b08:00, raw quotes).
package vendorstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;

public abstract class StandInTestBase {
    static final String U1 = "5a1e0001-0000-4000-8000-000000000001";
    static final String U2 = "5b2e0002-0000-4000-8000-000000000002";
    static String base;
    String cookie;

    static final class Reply {
        int status;
        String body, setCookie, date;
    }

    @BeforeClass
    public static void startStandIn() {
        if (System.getProperty("vendorstub.running") == null) {
            System.setProperty("vendorstub.apiPort", "0");
            System.setProperty("vendorstub.httpPort", "-1");
            System.setProperty("vendorstub.httpsPort", "-1");
            System.setProperty("vendorstub.udpPort", "0");
            VendorServer.start();
        }
        base = "http://127.0.0.1:" + System.getProperty("vendorstub.apiPort");
    }

    @Before
    public void freshData() {
        VendorServer.reset();
    }

    static String id(String seedName) {
        return Store.seedId(seedName);
    }

    Reply call(String method, String path, String body) throws Exception {
        URL url = new URL(base + path.replace(" ", "%20").replace("+08:00", "%2b08:00"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        try (InputStream in = r.status == 500 ? c.getErrorStream() : c.getInputStream()) {
            r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        r.setCookie = c.getHeaderField("Set-Cookie");
        r.date = c.getHeaderField("Date");
        return r;
    }

    JsonArray value(String path) throws Exception {
        Reply r = call("GET", "/api/" + path, null);
        if (r.status != 200) throw new AssertionError(r.status + " " + r.body);
        return JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("value");
    }

    int count(String path) throws Exception {
        return Integer.parseInt(call("GET", "/api/" + path, null).body);
    }

    JsonObject post(String action, String json) throws Exception {
        Reply r = call("POST", "/Agent/" + action, json);
        if (r.status != 200) throw new AssertionError(r.status + " " + r.body);
        return JsonParser.parseString(r.body).getAsJsonObject();
    }

    Reply signIn(String code, String password) throws Exception {
        Reply r = call("POST", "/Verification/Login", "{\"code\":\"" + code + "\",\"psd\":\"" + password + "\",\"vc\":\"0123456789ABCDEF\",\"from\":1,\"version\":\"1.0\"}");
        if (r.setCookie != null) cookie = r.setCookie.substring(0, r.setCookie.indexOf(';'));
        return r;
    }

    double stock(String warehouse, String product, int status) throws Exception {
        JsonArray v = value("AProductQuantity?$select=Quantity&$filter=OWarID eq " + id(warehouse) + " and MProID eq " + id(product) + " and ProductStatus eq " + status);
        return v.size() == 0 ? 0 : v.get(0).getAsJsonObject().get("Quantity").getAsDouble();
    }
}
