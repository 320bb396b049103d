// Stand-in for the app maker's web service (a test double, NOT the real service): the HTTP and HTTPS
// server with its router. One server object answers every host name the app uses (the JVM resolves
// them to 127.0.0.1 through stubs/server/hosts) on 127.0.0.1:80, the same routes on :443, and
// the fixed LAN addresses through the SOCKS forwarder on :1080. Requests are routed by path, without
// regard to case or host; the answers come from Api (JSON/text), pages, images and QR codes below.
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Answers one request. */
    interface Handler { Resp handle(Req r) throws Exception; }

    /** A request: normalised path, query and form parameters (names without regard to case), uploads. */
    static final class Req {
        String method, host, path, key, query = "";
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> fileNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /** The first non-empty value among the names, or "". */
        String p(String... names) {
            for (String n : names) { String v = params.get(n); if (v != null && !v.isEmpty()) return v; }
            return "";
        }

        int i(String name, int def) {
            try { return Integer.parseInt(p(name).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    static final class Resp {
        final int status; final String type; final byte[] body;
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Resp text(String s) { return new Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Resp json(Object o) { return new Resp(200, "application/json; charset=utf-8", StubServer.json(o).getBytes(StandardCharsets.UTF_8)); }
        static Resp html(String s) { return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Resp notFound(String what) { return new Resp(404, "text/plain; charset=utf-8", ("404 not found: " + what).getBytes(StandardCharsets.UTF_8)); }
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static SocksForwarder socks;
    private static ExecutorService pool;
    private static Store store;
    private static Map<String, Handler> routes;
    private static final boolean LOG = Boolean.getBoolean("stub.server.log");

    private StubServer() {}

    /** Starts the servers (127.0.0.1:80, :443, SOCKS :1080); does nothing when they already run. */
    public static synchronized void start() {
        if (store != null) return;
        try {
            Path data = dataDir();
            reset();
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
            int httpPort = Integer.getInteger("stub.server.httpPort", 80), httpsPort = Integer.getInteger("stub.server.httpsPort", 443);
            try {
                // another test JVM may hold the ports: wait for it (up to 15 minutes) rather than share its data
                for (long end = System.currentTimeMillis() + 900_000; http == null; ) {
                    try {
                        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
                    } catch (java.net.BindException busy) {
                        if (System.currentTimeMillis() > end) throw busy;
                        Thread.sleep(500);
                    }
                }
                http.createContext("/", StubServer::exchange);
                http.setExecutor(pool);
                http.start();
            } catch (IOException | InterruptedException e) {
                System.err.println("[stub-server] cannot listen on 127.0.0.1:" + httpPort + ": " + e);
            }
            Path ks = Paths.get(System.getProperty("stub.server.keystore", data.getParent().resolve("server.p12").toString()));
            try (InputStream in = Files.newInputStream(ks)) {
                char[] pass = System.getProperty("stub.server.keystorePassword", "stubpass").toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(store, pass);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                ctx.createSSLEngine(); // sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the providers
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ctx));
                https.createContext("/", StubServer::exchange);
                https.setExecutor(pool);
                https.start();
            } catch (Exception e) {
                System.err.println("[stub-server] no HTTPS on 127.0.0.1:" + httpsPort + ": " + e);
            }
            int socksPort = Integer.getInteger("stub.server.socksPort", 1080);
            try {
                socks = new SocksForwarder(socksPort, httpPort, httpsPort, pool);
            } catch (IOException e) {
                System.err.println("[stub-server] no SOCKS forwarder on 127.0.0.1:" + socksPort + ": " + e);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read its data set", e);
        }
    }

    /** For tests: the route with this file name answers this text (null: an empty 500 answer) until the next reset. */
    public static synchronized void answer(String file, String text) {
        routes.put(file.toLowerCase(Locale.ROOT), r -> text == null ? new Resp(500, "text/plain; charset=utf-8", new byte[0]) : Resp.text(text));
    }

    /** Drops what the app wrote: the data set as its files give it (each test class starts from it). */
    public static synchronized void reset() throws IOException {
        store = new Store(dataDir());
        routes = new HashMap<>(new Api(store).routes);
        routes.put("qrcode.aspx", r -> qr(r.p("code")));
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (socks != null) socks.close();
        if (pool != null) pool.shutdownNow();
        http = null; https = null; socks = null; pool = null; store = null; routes = null;
    }

    /** Runs the server by hand: java -cp ... stub.server.StubServer (root is needed for ports 80/443). */
    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.err.println("[stub-server] running; data from " + dataDir());
        new CountDownLatch(1).await();
    }

    /** stubs/server/data: the stub.server.data property, else found above the working directory or the classes. */
    static Path dataDir() {
        String p = System.getProperty("stub.server.data");
        if (p != null) return Paths.get(p);
        List<Path> starts = new ArrayList<>(List.of(Paths.get("").toAbsolutePath()));
        try { starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())); } catch (Exception e) { /* none */ }
        for (Path start : starts)
            for (Path d = start; d != null; d = d.getParent()) {
                Path c = d.resolve("stubs/server/data");
                if (Files.isDirectory(c)) return c;
            }
        throw new IllegalStateException("stub server: stubs/server/data not found (set -Dstub.server.data=DIR)");
    }

    // ---- one exchange ----------------------------------------------------------------------

    static void exchange(HttpExchange ex) {
        Resp resp;
        Req r = null;
        try {
            r = parse(ex);
            resp = route(r);
        } catch (Throwable t) {
            t.printStackTrace();
            resp = new Resp(500, "text/plain; charset=utf-8", ("500 " + t).getBytes(StandardCharsets.UTF_8));
        }
        try {
            if (LOG) System.err.println("[stub-server] " + ex.getRequestMethod() + " " + (r == null ? "" : r.host) + ex.getRequestURI() + " -> " + resp.status);
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the app's local pages read the answers
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
            if (!head && resp.body.length > 0) ex.getResponseBody().write(resp.body);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("");
        String raw = ex.getRequestURI().toString(); // as the client sent it (keeps "//x" and absolute forms)
        if (raw.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            int slash = raw.indexOf('/', raw.indexOf("//") + 2);
            raw = slash < 0 ? "/" : raw.substring(slash);
        }
        if (raw.indexOf('#') >= 0) raw = raw.substring(0, raw.indexOf('#'));
        int q = raw.indexOf('?');
        r.path = decode(q < 0 ? raw : raw.substring(0, q), false);
        r.query = q < 0 ? "" : raw.substring(q + 1);
        r.key = key(r.path);
        form(r.query, r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.ISO_8859_1), r);
        return r;
    }

    /** The routing key of a path: lower case, single slashes, without a leading /WebService. */
    static String key(String path) {
        String k = path.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        if (!k.startsWith("/")) k = "/" + k;
        if (k.startsWith("/webservice/")) k = k.substring("/webservice".length());
        return k;
    }

    static Resp route(Req r) throws Exception {
        String k = r.key, file = k.substring(k.lastIndexOf('/') + 1);
        if (k.startsWith("/sns/")) return weChat(r, k);
        synchronized (store) {
            Handler h = routes.get(file);
            if (h != null) return h.handle(r);
            if (file.matches(".+\\.(png|jpe?g|gif)")) {
                byte[] up = store.uploads.get(k);
                if (up != null) return new Resp(200, up.length > 1 && up[0] == (byte) 0xFF ? "image/jpeg" : "image/png", up);
                if (k.startsWith("/webadmin/") || k.startsWith("/images/") || (k.startsWith("/shareimg/") && !k.startsWith("/shareimg/user/")))
                    return placeholder(k, file.matches(".+\\.jpe?g") ? "jpg" : "png");
                return Resp.notFound(r.path);
            }
            if (file.isEmpty() || file.matches(".+\\.(html?|asp)") || PAGES.contains(file)) return page(r, file);
        }
        return Resp.notFound(r.path);
    }

    /** .aspx addresses the app opens as web pages (register, the download page). */
    static final Set<String> PAGES = Set.of("input_code.aspx", "index.aspx");

    // ---- WeChat sign-in stand-in (https://api.weixin.qq.com/sns/...) --------------------------------

    static Resp weChat(Req r, String k) {
        // The stub ignores appid, secret and grant_type and accepts any non-empty code, however
        // often it is used. It builds the tokens, openid and unionid from the code itself. The
        // WeChat API instead checks the app's credentials and that the code is current and unused,
        // and issues tokens that do not reveal the code.
        if (k.equals("/sns/oauth2/access_token")) {
            String code = r.p("code").replaceAll("[^A-Za-z0-9_-]", "");
            if (code.isEmpty()) return Resp.json(Api.obj("errcode", 40029, "errmsg", "invalid code"));
            return Resp.json(Api.obj("access_token", "ACCESS_" + code, "expires_in", 7200, "refresh_token", "REFRESH_" + code,
                    "openid", "o_" + code, "scope", "snsapi_userinfo", "unionid", "u_" + code));
        }
        if (k.equals("/sns/userinfo")) {
            String token = r.p("access_token"), openid = r.p("openid");
            // Only tokens made by the step above pass, and only with their matching openid. The
            // profile is made up from the code, with an empty city, province and head image. The
            // lang parameter that WeChat honours is ignored, so the language is always zh_CN.
            if (!token.startsWith("ACCESS_") || !openid.equals("o_" + token.substring(7)))
                return Resp.json(Api.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest"));
            String code = token.substring(7);
            return Resp.json(Api.obj("openid", openid, "nickname", "微信用户" + code, "sex", 1, "language", "zh_CN", "city", "",
                    "province", "", "country", "CN", "headimgurl", "", "privilege", List.of(), "unionid", "u_" + code));
        }
        return Resp.notFound(r.path);
    }

    // ---- pages, images, QR codes -------------------------------------------------------------

    /** A small page naming what was asked (title, address, parameters); a few pages show stored content. */
    static Resp page(Req r, String file) {
        String title = file.isEmpty() ? r.host + r.path : file, content = "";
        if (file.equals("sharebyid.asp")) {
            Store.Row sh = store.shares.stream().filter(x -> x.s("ResId").equals(r.p("ShareId"))).findFirst().orElse(null);
            title = "分享";
            content = sh == null ? "分享内容不存在" : sh.s("f_content");
            Store.Row u = store.user(r.p("uid"));
            if (sh != null && r.p("v").equals("1") && u != null) {
                Store.Row b = store.bank(u);
                content += "\n联系人：" + u.s("GameUserName") + (b == null ? "" : "（" + b.s("bankName") + "）");
            }
        } else if (file.equals("share_articledet.asp")) {
            Store.Row a = store.first("articles", "ID", r.p("a_id").replace("'", ""));
            if (a != null) { title = a.s("Title"); content = a.s("PostDate") + "\n" + a.s("Summary"); }
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(esc(title))
                .append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        if (!content.isEmpty()) b.append("<p>").append(esc(content).replace("\n", "<br>")).append("</p>");
        b.append("<p>").append(esc(r.host + r.path)).append("</p><ul>");
        for (var e : r.params.entrySet()) b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        return Resp.html(b.append("</ul></body></html>").toString());
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A placeholder picture: a coloured disc (articles, art) or rounded square (share icons) on white. */
    static Resp placeholder(String k, String format) throws IOException {
        boolean icon = k.startsWith("/shareimg/");
        int w = icon ? 96 : 200, h = icon ? 96 : 120;
        int rgb = java.awt.Color.HSBtoRGB((k.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f) & 0xFFFFFF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        double cx = w / 2.0, cy = h / 2.0, rad = Math.min(w, h) * 0.38;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double dx = Math.abs(x + 0.5 - cx), dy = Math.abs(y + 0.5 - cy);
                boolean in = icon ? Math.hypot(Math.max(0, dx - rad * 0.6), Math.max(0, dy - rad * 0.6)) <= rad * 0.4 + 8
                        : dx * dx + dy * dy <= rad * rad;
                img.setRGB(x, y, in ? rgb : 0xFFFFFF);
            }
        return image(img, format);
    }

    /** A real QR code of the text (ZXing), as PNG. */
    static Resp qr(String text) throws Exception {
        if (text.isEmpty()) return new Resp(400, "text/plain; charset=utf-8", "no code".getBytes(StandardCharsets.UTF_8));
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        return image(img, "png");
    }

    static Resp image(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new Resp(200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    // ---- parameters --------------------------------------------------------------------------

    /** Adds a=b&c=d pairs (percent-decoded as UTF-8, '+' as space); the first value of a name wins. */
    static void form(String s, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), true), v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            r.params.putIfAbsent(k, v);
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1, lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
            if (c == '%' && hi >= 0 && lo >= 0) { out.write(hi * 16 + lo); i += 3; continue; }
            int cp = s.codePointAt(i);
            byte[] b = c == '+' && plusIsSpace ? new byte[] {' '} : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            i += Character.charCount(cp);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text fields go to params, files (with a filename) to files. */
    static void multipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i + delim.length <= body.length; i++)
            if (body[i] == delim[0] && Arrays.equals(body, i, i + delim.length, delim, 0, delim.length)) { at.add(i); i += delim.length - 1; }
        for (int n = 0; n + 1 < at.size(); n++) {
            int from = at.get(n) + delim.length, to = at.get(n + 1);
            String head = null;
            int start = -1;
            for (int i = from; i + 3 < to; i++)
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    head = new String(body, from, i - from, StandardCharsets.UTF_8);
                    start = i + 4;
                    break;
                }
            if (head == null) continue;
            int end = to >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n' ? to - 2 : to;
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name == null) continue;
            byte[] value = Arrays.copyOfRange(body, start, Math.max(start, end));
            if (fileName != null) { r.files.put(name, value); r.fileNames.put(name, fileName); }
            else r.params.putIfAbsent(name, new String(value, StandardCharsets.UTF_8));
        }
    }

    static String attr(String head, String name) {
        var m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- JSON --------------------------------------------------------------------------------

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (var e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object x : (Collection<?>) o) { b.append(sep); write(b, x); sep = ","; }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            String s = String.valueOf(o);
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
