// Stand-in for the vendor's servers: the UDP relay for shared stocktakes ("SP", port 6199).
// One JSON package per datagram. Keeps the open tasks per agency, answers task lists, tells the
// host who joins or quits, forwards product changes ("sp") to the other participants, replays a
// task's current lines to a member who joins, and drops participants that stop sending heartbeats.
package vendorstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Relay {
    static final long SILENT_MS = 20000;
    private static final int LINES_PER_PACKAGE = 20;

    static final class Member {
        final SocketAddress address;
        final String userId, userName;
        long seen = System.currentTimeMillis();

        Member(SocketAddress address, String userId, String userName) {
            this.address = address;
            this.userId = userId;
            this.userName = userName;
        }
    }

    static final class Task {
        String id, name, agency, password, warehouse;
        Member host;
        final Map<SocketAddress, Member> members = new LinkedHashMap<>();
        final Map<String, JsonObject> lines = new LinkedHashMap<>();
    }

    private final DatagramSocket socket;
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    Relay(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        socket.setSoTimeout(3000);
        Thread t = new Thread(this::run, "vendorstub-relay");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    synchronized void clear() {
        tasks.clear();
    }

    private void run() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                JsonObject pkg = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                receive(pkg, p.getSocketAddress());
            } catch (SocketTimeoutException e) {
                expire();
            } catch (IOException e) {
                if (socket.isClosed()) return;
            } catch (RuntimeException e) {
                // a datagram that is not a package is dropped
            }
        }
    }

    synchronized void receive(JsonObject pkg, SocketAddress from) {
        expire();
        String uid = Mobile.s(pkg, "uid"), un = Mobile.s(pkg, "un");
        switch ((int) Mobile.n(pkg, "t")) {
            case 1: { // heartbeat
                Task t = tasks.get(Mobile.s(pkg.getAsJsonObject("h"), "tid"));
                Member m = t == null ? null : t.host.address.equals(from) ? t.host : t.members.get(from);
                if (m != null) m.seen = System.currentTimeMillis();
                break;
            }
            case 2: { // new task from its host
                JsonObject nt = pkg.getAsJsonObject("nt");
                Task t = new Task();
                t.id = Mobile.s(nt, "tid");
                t.name = Mobile.s(nt, "tn");
                t.agency = Mobile.s(nt, "ac");
                t.password = Mobile.s(nt, "pw");
                t.warehouse = Mobile.s(nt, "wid");
                t.host = new Member(from, uid, un);
                tasks.put(t.id, t);
                break;
            }
            case 3: { // join
                JsonObject jt = pkg.getAsJsonObject("jt");
                Task t = tasks.get(Mobile.s(jt, "tid"));
                if (t == null || (t.password != null && !t.password.equals(Mobile.s(jt, "pw")))) {
                    JsonObject ap = new JsonObject();
                    ap.addProperty("id", Mobile.s(pkg, "id"));
                    ap.addProperty("t", 0);
                    ap.addProperty("ms", t == null ? "盘点任务已结束" : "密码错误");
                    send(from, envelope(0, "ap", ap, null, null));
                    break;
                }
                t.members.put(from, new Member(from, uid, un));
                send(t.host.address, envelope(3, "jt", taskMessage(t, (un == null ? "" : un) + " 加入了盘点"), uid, un));
                List<JsonObject> lines = new ArrayList<>(t.lines.values());
                for (int i = 0; i < lines.size(); i += LINES_PER_PACKAGE) {
                    JsonObject sp = new JsonObject();
                    sp.addProperty("tid", t.id);
                    JsonArray pl = new JsonArray();
                    for (JsonObject line : lines.subList(i, Math.min(lines.size(), i + LINES_PER_PACKAGE))) {
                        JsonObject copy = line.deepCopy();
                        copy.addProperty("t", 1);
                        pl.add(copy);
                    }
                    sp.add("pl", pl);
                    send(from, envelope(7, "sp", sp, null, null));
                }
                break;
            }
            case 4: { // quit
                Task t = tasks.get(Mobile.s(pkg.getAsJsonObject("qt"), "tid"));
                if (t != null && t.members.remove(from) != null)
                    send(t.host.address, envelope(4, "qt", taskMessage(t, (un == null ? "" : un) + " 退出了盘点"), uid, un));
                break;
            }
            case 5: { // close: only the host ends a task
                Task t = tasks.get(Mobile.s(pkg.getAsJsonObject("ct"), "tid"));
                if (t != null && t.host.address.equals(from)) close(t, "盘点任务已结束");
                break;
            }
            case 6: { // task list of an agency
                String agency = Mobile.s(pkg.getAsJsonObject("td"), "ac");
                JsonArray list = new JsonArray();
                for (Task t : tasks.values()) {
                    if (agency == null || !agency.equalsIgnoreCase(t.agency)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("tid", t.id);
                    item.addProperty("tn", t.name);
                    if (t.password != null) item.addProperty("pw", t.password);
                    item.addProperty("wid", t.warehouse);
                    list.add(item);
                }
                JsonObject td = new JsonObject();
                td.addProperty("ac", agency);
                td.add("tl", list);
                send(from, envelope(6, "td", td, null, null));
                break;
            }
            case 7: { // product lines: remembered, then forwarded to everyone else in the task
                JsonObject sp = pkg.getAsJsonObject("sp");
                Task t = tasks.get(Mobile.s(sp, "tid"));
                if (t == null) break;
                for (JsonElement e : Mobile.arr(sp, "pl")) {
                    JsonObject line = e.getAsJsonObject();
                    if (Mobile.n(line, "t") == -1) t.lines.remove(Mobile.s(line, "pid"));
                    else t.lines.put(Mobile.s(line, "pid"), line);
                }
                for (SocketAddress to : participants(t)) if (!to.equals(from)) send(to, pkg);
                break;
            }
            default:
        }
    }

    private List<SocketAddress> participants(Task t) {
        List<SocketAddress> all = new ArrayList<>();
        all.add(t.host.address);
        all.addAll(t.members.keySet());
        return all;
    }

    private void close(Task t, String message) {
        tasks.remove(t.id);
        for (SocketAddress to : t.members.keySet()) send(to, envelope(5, "ct", taskMessage(t, message), null, null));
    }

    /** Members silent for SILENT_MS leave the task; a silent host ends it. */
    synchronized void expire() {
        long limit = System.currentTimeMillis() - SILENT_MS;
        for (Task t : new ArrayList<>(tasks.values())) {
            if (t.host.seen < limit) {
                close(t, "盘点主机已离线,任务结束");
                continue;
            }
            for (Iterator<Member> it = t.members.values().iterator(); it.hasNext(); ) {
                Member m = it.next();
                if (m.seen >= limit) continue;
                it.remove();
                send(t.host.address, envelope(4, "qt", taskMessage(t, (m.userName == null ? "" : m.userName) + " 已离线"), m.userId, m.userName));
            }
        }
    }

    private static JsonObject taskMessage(Task t, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("tid", t.id);
        o.addProperty("ms", message);
        return o;
    }

    private static JsonObject envelope(int type, String bodyKey, JsonObject body, String uid, String un) {
        JsonObject p = new JsonObject();
        p.addProperty("id", UUID.randomUUID().toString());
        if (uid != null) p.addProperty("uid", uid);
        if (un != null) p.addProperty("un", un);
        p.addProperty("t", type);
        p.add(bodyKey, body);
        p.addProperty("ts", LocalDateTime.now(Store.TZ).withNano(0).format(Store.SPACED));
        return p;
    }

    private void send(SocketAddress to, JsonObject pkg) {
        byte[] data = pkg.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
        }
    }
}
