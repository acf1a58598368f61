// Stand-in for the vendor's servers (sign-in, query service, mobile service, files, time source,
// reverse geocoder and the UDP stocktake relay), for running and testing the app on this machine.
// Every host name the app uses resolves to 127.0.0.1 through stubs/hosts; requests are routed by
// path, so each port answers every route. State is in memory; reset() reloads the seed data.
package vendorstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VendorServer {
    private static final Object LOCK = new Object();
    private static final List<Closeable> OPEN = new ArrayList<>();
    /** Session cookie value -> user id; kept across reset() so a signed-in app stays signed in. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static Store store;
    private static Relay relay;
    private static int apiPort;
    /** The app version the last sign-in reported; the version endpoints hold it unless vendorstub.appVersion is set. */
    private static volatile String clientVersion;

    private VendorServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("vendor stand-in running: http " + System.getProperty("vendorstub.httpPort") + ", https "
                + System.getProperty("vendorstub.httpsPort") + ", api " + apiPort + ", udp " + System.getProperty("vendorstub.udpPort"));
        Thread.currentThread().join();
    }

    /** Binds the ports (System properties vendorstub.httpPort/httpsPort/apiPort/udpPort; 0 = any free port, -1 = off). */
    public static synchronized void start() {
        // Tests read the server's state through their own copy of these classes: one that another
        // class loader's copy runs is stopped and started again here.
        if (startedElsewhere()) control("stop");
        else if (System.getProperty("vendorstub.running") != null) return;
        resetHere();
        try {
            ServerSocket api = Http.bind(port("vendorstub.apiPort", 8090));
            OPEN.add(api);
            apiPort = api.getLocalPort();
            System.setProperty("vendorstub.apiPort", String.valueOf(apiPort));
            Http.serve(api, VendorServer::route);
            int http = port("vendorstub.httpPort", 80);
            if (http >= 0) {
                ServerSocket s = Http.bind(http);
                OPEN.add(s);
                System.setProperty("vendorstub.httpPort", String.valueOf(s.getLocalPort()));
                Http.serve(s, VendorServer::route);
            }
            int https = port("vendorstub.httpsPort", 443);
            String keystore = System.getProperty("vendorstub.keystore");
            if (https >= 0 && keystore == null) System.err.println("vendor stand-in: no -Dvendorstub.keystore, https is off");
            if (https >= 0 && keystore != null) {
                ServerSocket s = tls(keystore, https);
                OPEN.add(s);
                System.setProperty("vendorstub.httpsPort", String.valueOf(s.getLocalPort()));
                Http.serve(s, VendorServer::route);
            }
            int udp = port("vendorstub.udpPort", 6199);
            if (udp >= 0) {
                relay = new Relay(udp);
                OPEN.add(relay::close);
                System.setProperty("vendorstub.udpPort", String.valueOf(relay.port()));
            }
        } catch (IOException | GeneralSecurityException e) {
            stopHere();
            throw new IllegalStateException("vendor stand-in could not start: " + e, e);
        }
        System.setProperty("vendorstub.running", "true");
    }

    public static synchronized void stop() {
        if (startedElsewhere()) control("stop");
        else stopHere();
    }

    private static synchronized void stopHere() {
        for (Closeable c : OPEN) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        OPEN.clear();
        relay = null;
        System.clearProperty("vendorstub.running");
    }

    /**
     * Reloads the seed data (dates relative to today); open stocktake tasks are dropped. Acts on the
     * running server even when called through another class loader (Robolectric loads a copy of
     * these classes per sandbox): then it asks the server over its own control route.
     */
    public static void reset() {
        if (startedElsewhere()) control("reset");
        else resetHere();
    }

    private static boolean startedElsewhere() {
        return OPEN.isEmpty() && System.getProperty("vendorstub.running") != null;
    }

    private static void control(String action) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("vendorstub.apiPort") + "/vendorstub/" + action).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("vendor stand-in: " + action + " failed");
        } catch (IOException e) {
            throw new IllegalStateException("vendor stand-in: " + action + " failed", e);
        }
    }

    private static void resetHere() {
        synchronized (LOCK) {
            store = new Store();
            if (relay != null) relay.clear();
        }
    }

    private static int port(String name, int def) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(def)).trim());
    }

    private static ServerSocket tls(String keystore, int port) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("vendorstub.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    // ---- routes ------------------------------------------------------------------------------

    static Http.Response route(Http.Request req) {
        String p = req.path;
        synchronized (LOCK) {
            try {
                if (p.startsWith("/api/")) {
                    String out = new Query(store).run(Http.decode(p.substring(5)), req.rawQuery);
                    return p.endsWith("/$count") ? Http.Response.text(out) : Http.Response.json(out);
                }
                if (p.equals("/Agent/ZipFile/Upload")) return upload(req);
                if (p.startsWith("/Agent/")) {
                    Map<String, Object> account = account(req);
                    return Http.Response.json(new Mobile(store, account).handle(p.substring(7), body(req)).toString());
                }
                switch (p) {
                    case "/Verification/Login": return login(req);
                    case "/App/StableVersion":
                    case "/App/Version": {
                        JsonObject v = new JsonObject();
                        String version = System.getProperty("vendorstub.appVersion", clientVersion);
                        if (version != null) v.addProperty("v", version);
                        return Http.Response.json(v.toString());
                    }
                    case "/App/FeaturesCode": {
                        JsonObject v = new JsonObject();
                        v.addProperty("code", (String) account(req).get("PC"));
                        return Http.Response.json(v.toString());
                    }
                    case "/Home/UpdatePwd": return updatePassword(req);
                    case "/App": return file("App/app.apk");
                    case "/App/AuthorizeExplain": {
                        Http.Response r = Http.Response.text("<html><body>请在系统设置中为应用开启所需权限。(stand-in page)</body></html>");
                        r.contentType = "text/html; charset=utf-8";
                        return r;
                    }
                    case "/geocoder/v2/": return geocoder(req);
                    case "/": return Http.Response.text("ok");
                    case "/vendorstub/reset": resetHere(); return Http.Response.text("ok");
                    case "/vendorstub/stop": stopHere(); return Http.Response.text("ok");
                    default:
                }
                if (p.startsWith("/Images/") || p.startsWith("/UploadImages/")) return file(p.substring(1));
                return Http.Response.error("接口不存在: " + p);
            } catch (RuntimeException e) {
                return Http.Response.error(e.getMessage() != null ? e.getMessage() : e.toString());
            } finally {
                store.flushStockNotices();
            }
        }
    }

    private static JsonObject body(Http.Request req) {
        String text = req.bodyText().trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new IllegalArgumentException("请求格式错误");
        return e.getAsJsonObject();
    }

    /** The signed-in account of the request's ".Chuang" cookie. */
    private static Map<String, Object> account(Http.Request req) {
        String user = req.cookie() == null ? null : SESSIONS.get(req.cookie());
        for (Map<String, Object> a : store.accounts) if (user != null && user.equalsIgnoreCase((String) a.get("OUseID"))) return a;
        throw new Mobile.Refused("登录已失效,请重新登录");
    }

    private static Http.Response login(Http.Request req) {
        JsonObject b = body(req);
        String code = Mobile.s(b, "code"), password = Mobile.s(b, "psd");
        int at = code == null ? -1 : code.lastIndexOf('@');
        Map<String, Object> account = null;
        for (Map<String, Object> a : store.accounts)
            if (at > 0 && code.substring(0, at).equalsIgnoreCase((String) a.get("code")) && code.substring(at + 1).equalsIgnoreCase((String) a.get("agency"))) account = a;
        if (account == null || !account.get("password").equals(password)) return Http.Response.error("用户名或密码错误");
        if (Mobile.s(b, "version") != null) clientVersion = Mobile.s(b, "version");
        String userId = (String) account.get("OUseID");
        Map<String, Object> user = store.find("AUser", "OUseID", userId);
        JsonObject r = new JsonObject();
        r.addProperty("UserID", userId);
        r.addProperty("UserName", (String) user.get("Name"));
        r.addProperty("UserPhone", user.get("Phone") == null ? "" : (String) user.get("Phone"));
        r.addProperty("CompanyPhone", (String) store.agency.get("CompanyPhone"));
        r.addProperty("AgencyCode", (String) store.agency.get("AgencyCode"));
        r.addProperty("AgencyType", (long) Store.num(store.agency.get("AgencyType")));
        r.addProperty("QP", "127.0.0.1:" + apiPort);
        r.addProperty("MP", "127.0.0.1:" + apiPort);
        r.addProperty("SP", "127.0.0.1");
        r.addProperty("PC", (String) account.get("PC"));
        r.addProperty("CT", LocalDateTime.now(Store.TZ).withNano(0).format(Store.SPACED));
        r.addProperty("LT", ((String) account.get("LT")).replace('T', ' '));
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, userId);
        Http.Response res = Http.Response.json(r.toString());
        res.setCookie = ".Chuang=" + token + "; path=/; HttpOnly";
        return res;
    }

    private static Http.Response updatePassword(Http.Request req) {
        Map<String, Object> account = account(req);
        JsonObject b = body(req);
        if (!account.get("password").equals(Mobile.s(b, "oldPwd"))) return Http.Response.error("原密码错误");
        String pwd = Mobile.s(b, "newPwd");
        if (pwd == null || pwd.trim().length() < 6) return Http.Response.error("新密码至少6位");
        account.put("password", pwd.trim());
        return Http.Response.json("{}");
    }

    /** ZipFile/Upload: one lenient multipart part (name and filename on the Content-Disposition line). */
    private static Http.Response upload(Http.Request req) {
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        int h = text.indexOf("filename=\"");
        if (h < 0) return Http.Response.error("没有文件");
        String name = text.substring(h + 10, text.indexOf('"', h + 10));
        int start = text.indexOf("\r\n\r\n", h) + 4;
        String type = req.header("content-type") == null ? "" : req.header("content-type");
        int b = type.indexOf("boundary=");
        int end = b >= 0 ? text.indexOf("\r\n--" + type.substring(b + 9).trim(), start) : text.lastIndexOf("\r\n--");
        if (start < 4 || end < start) return Http.Response.error("文件格式错误");
        store.files.put("ZipFile/" + name, Arrays.copyOfRange(req.body, start, end));
        return Http.Response.json("{\"s\":\"1\"}");
    }

    /** Files: photos posted by the apps, then the seeded files in vendorstub/files/ on the class path. */
    private static Http.Response file(String path) {
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        if (store.files.containsKey(path)) return Http.Response.bytes(store.files.get(path), type);
        if (path.contains("..")) return Http.Response.error("文件不存在");
        try (InputStream in = VendorServer.class.getResourceAsStream("/vendorstub/files/" + path)) {
            if (in == null) return Http.Response.error("文件不存在: " + path);
            return Http.Response.bytes(in.readAllBytes(), type);
        } catch (IOException e) {
            return Http.Response.error("文件读取失败");
        }
    }

    /** Reverse geocoder: the seeded place nearest to location=lat,lng. */
    private static Http.Response geocoder(Http.Request req) {
        double lat = 0, lng = 0;
        for (String param : req.rawQuery.split("&")) {
            if (!param.startsWith("location=")) continue;
            String[] ll = Http.decode(param.substring(9)).split(",");
            lat = Store.num(ll[0]);
            lng = Store.num(ll.length > 1 ? ll[1] : "0");
        }
        Map<String, Object> place = nearestPlace(store, lat, lng);
        JsonObject comp = new JsonObject();
        for (String k : new String[]{"province", "city", "district", "street", "street_number"}) comp.addProperty(k, (String) place.get(k));
        JsonObject result = new JsonObject();
        result.add("addressComponent", comp);
        result.addProperty("formatted_address", (String) place.get("address"));
        result.addProperty("sematic_description", (String) place.get("description"));
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.add("result", result);
        return Http.Response.json(r.toString());
    }

    static Map<String, Object> nearestPlace(Store st, double lat, double lng) {
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> p : st.places) {
            double d = Math.pow(Store.num(p.get("lat")) - lat, 2) + Math.pow(Store.num(p.get("lng")) - lng, 2);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
