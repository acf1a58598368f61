// Stand-in for the vendor's servers: a minimal HTTP/1.1 server (one request per connection).
// The JDK's HttpServer is not used because it refuses request lines holding raw characters such
// as '"' that the app's client sends unencoded in OData query strings.
package vendorstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

class Http {

    static class Request {
        String method, path, rawQuery = "", host = "";
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The value of the session cookie ".Chuang", or null. */
        String cookie() {
            String c = header("cookie");
            if (c == null) return null;
            for (String part : c.split(";")) {
                String p = part.trim();
                if (p.startsWith(".Chuang=")) return p.substring(8);
            }
            return null;
        }
    }

    static class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        String setCookie;

        static Response json(String text) {
            Response r = new Response();
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Response text(String text) {
            Response r = json(text);
            r.contentType = "text/plain; charset=utf-8";
            return r;
        }

        /** HTTP 500 with a plain-text message: the only error form the app reads. */
        static Response error(String message) {
            Response r = text(message == null || message.isEmpty() ? "服务器错误" : message);
            r.status = 500;
            return r;
        }

        static Response bytes(byte[] data, String type) {
            Response r = new Response();
            r.body = data;
            r.contentType = type;
            return r;
        }
    }

    /** Accepts connections on a daemon thread and answers each one on its own daemon thread. */
    static void serve(ServerSocket server, Function<Request, Response> handler) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread w = new Thread(() -> handle(s, handler), "vendorstub-http");
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    if (server.isClosed()) return;
                }
            }
        }, "vendorstub-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    static ServerSocket bind(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    private static void handle(Socket s, Function<Request, Response> handler) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            Request req = read(in);
            if (req == null) return;
            Response res;
            try {
                res = handler.apply(req);
            } catch (RuntimeException e) {
                res = Response.error(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            write(s.getOutputStream(), res);
        } catch (IOException ignored) {
        }
    }

    private static Request read(InputStream in) throws IOException {
        String head = readHead(in);
        if (head == null || head.isEmpty()) return null;
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) return null;
        Request r = new Request();
        r.method = first[0];
        String target = first[1];
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) r.rawQuery = target.substring(q + 1);
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) r.headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
        }
        r.host = r.header("host") == null ? "" : r.header("host").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        String len = r.header("content-length");
        if (len != null) {
            r.body = in.readNBytes(Integer.parseInt(len.trim()));
        } else if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in).trim();
                int n = Integer.parseInt(size.split(";")[0], 16);
                if (n == 0) break;
                out.write(in.readNBytes(n));
                readLine(in);
            }
            r.body = out.toByteArray();
        }
        return r;
    }

    /** The request line and headers as ISO-8859-1 text, so raw UTF-8 bytes survive for decoding. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, state = 0;
        while ((c = in.read()) >= 0) {
            b.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) ? state + 1 : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) break;
        }
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r\n\r\n") ? s.substring(0, s.length() - 4) : s.trim();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    static String httpDate() {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    private static void write(OutputStream out, Response res) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(res.status).append(res.status == 200 ? " OK" : " Internal Server Error").append("\r\n");
        h.append("Date: ").append(httpDate()).append("\r\n");
        h.append("Content-Type: ").append(res.contentType).append("\r\n");
        h.append("Content-Length: ").append(res.body.length).append("\r\n");
        if (res.setCookie != null) h.append("Set-Cookie: ").append(res.setCookie).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        out.write(res.body);
        out.flush();
    }

    /** Percent-decodes a query component: "+" is a space, "%2b" a plus, raw bytes are UTF-8. */
    static String decode(String raw) {
        byte[] src = raw.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < src.length; i++) {
            byte b = src[i];
            if (b == '+') out.write(' ');
            else if (b == '%' && i + 2 < src.length && hex(src[i + 1]) >= 0 && hex(src[i + 2]) >= 0) {
                out.write(hex(src[i + 1]) * 16 + hex(src[i + 2]));
                i += 2;
            } else out.write(b);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }
}
