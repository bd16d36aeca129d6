// A stand-in for the school back end ("yunschool") and its Qiniu upload/CDN hosts, for tests and the start: plain JDK HTTP, store in memory seeded from seed.json.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    public static final String CDN = "http://image.cdn.example/", THUMB = "?imageView2/1/w/200/h/200";
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String AK = "stub-ak", SK = "stub-sk", BUCKET = "babyinpalm";

    /** One call: params (query + urlencoded body + multipart text fields), multipart files, the caller's session. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final List<Part> files = new ArrayList<>();
        public Session session;
        public String get(String k) { return params.get(k); }
        public String need(String k) { String v = params.get(k); if (v == null) throw new IllegalArgumentException("missing " + k); return v; }
        public Store.User user() { return session.user; }
        public Part file(String name) { for (Part f : files) if (f.name.equals(name)) return f; return null; }
    }
    public static class Part { public String name, filename; public byte[] data; }
    public static class Session {
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public Store.User user; public String schoolId, role;
    }
    public interface Handler { Object handle(Req r) throws Exception; }

    public final Store store;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** An endpoint under /yunschool (or /school, path given whole) that needs a known token (else code -1); the answer is turned to JSON by Gson. */
    public void on(String path, Handler h) { routes.put(path, h); }
    /** An endpoint under /yunschool that needs no token. */
    public void open(String path, Handler h) { routes.put(path, h); open.add(path); }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    public static Map<String, Object> ok() { return map("success", true, "code", 0); }
    public static Map<String, Object> ok(Object data) { return map("success", true, "code", 0, "data", data); }
    public static Map<String, Object> fail(int code) { return map("success", false, "code", code); }
    /** A picture key or URL as the full CDN URL. */
    public static String url(String key) { return key == null || key.isEmpty() || key.startsWith("http") ? key : CDN + key; }

    private SchoolServer(int port) throws IOException {
        store = Store.load(Paths.get(System.getProperty("schoolserver.seed", "stubs/server/seed.json")));
        AccountApi.register(this);
        BusApi.register(this);
        CameraApi.register(this);
        FeedApi.register(this);
        RecordApi.register(this);
        SchoolViewApi.register(this);
        ParentingApi.register(this);
        ClassRecordApi.register(this);
        LeaveApi.register(this);
        CommunityApi.register(this);
        CameraCloudApi.register(this);
        open("/app/qiniu/get", r -> ok(upToken(r.get("key"))));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static SchoolServer start(int port) {
        try { return new SchoolServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public int getPort() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        System.out.println("SchoolServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    /** A new session for the user, on the user's first school and role until /app/changerole. */
    public Session login(Store.User u) {
        Session s = new Session();
        s.user = u;
        if (!u.schools.isEmpty()) { s.schoolId = u.schools.get(0).id; s.role = u.schools.get(0).roles.isEmpty() ? null : u.schools.get(0).roles.get(0); }
        sessions.put(s.token, s);
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r.params);
            boolean multi = ct != null && ct.startsWith("multipart/");
            if (multi) multipart(body, ct, r);
            else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.params);
            if (path.startsWith("/yunschool/")) api(ex, path.substring("/yunschool".length()), r);
            else if (path.startsWith("/school/")) api(ex, path, r); // a few calls name /school in place of /yunschool
            else if (path.startsWith("/camera/")) api(ex, path, r); // the camera vendor's cloud, CameraCloudApi
            else if ("POST".equals(ex.getRequestMethod())) upload(ex, r, multi);
            else serve(ex, path.substring(1));
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(map("error", String.valueOf(e))).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Req r) throws IOException {
        Handler h = routes.get(path);
        Object res;
        synchronized (this) {
            r.session = sessions.get(r.params.getOrDefault("token", ""));
            if (h == null) res = map("success", false, "code", -2, "msg", "no endpoint " + path);
            else if (r.session == null && !open.contains(path)) res = fail(-1);
            else try { res = h.handle(r); } catch (Exception e) { res = map("success", false, "code", -2, "msg", String.valueOf(e)); }
        }
        json(ex, h == null ? 404 : 200, res);
    }

    // ---- Qiniu: upload token, form upload, files by key ----

    String upToken(String key) throws Exception {
        String scope = key == null || key.isEmpty() ? BUCKET : BUCKET + ":" + key;
        String policy = b64(GSON.toJson(map("scope", scope, "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(UTF_8));
        return AK + ":" + sign(policy) + ":" + policy;
    }

    private static String sign(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SK.getBytes(UTF_8), "HmacSHA1"));
        return b64(mac.doFinal(s.getBytes(UTF_8)));
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    private void upload(HttpExchange ex, Req r, boolean multi) throws Exception {
        String[] t = r.params.getOrDefault("token", "").split(":");
        Part f = r.file("file");
        if (!multi || f == null) { json(ex, 400, map("error", "file is missing")); return; }
        // Only the signature is checked here: the access key in t[0] is never looked up, unlike
        // Qiniu, which finds the secret key by that access key and rejects a token whose access
        // key it doesn't know.
        if (t.length != 3 || !sign(t[2]).equals(t[1])) { json(ex, 401, map("error", "bad token")); return; }
        JsonObject pol = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), UTF_8)).getAsJsonObject();
        if (pol.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) { json(ex, 401, map("error", "expired token")); return; }
        // Qiniu's small-file etag: 0x16 + SHA-1 of the data, URL-safe Base64.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(f.data), e = new byte[21];
        // This stub uses the 0x16 small-file form for data of any size, unlike Qiniu, which for
        // data over 4 MB sets the first byte to 0x96 and hashes the SHA-1s of the 4 MB blocks.
        e[0] = 0x16; System.arraycopy(sha, 0, e, 1, 20);
        String hash = b64(e), scope = pol.get("scope").getAsString(), key = r.params.getOrDefault("key", hash);
        if (scope.contains(":") && !scope.endsWith(":" + key)) { json(ex, 403, map("error", "key doesn't match with scope")); return; }
        files.put(key, f.data);
        json(ex, 200, map("key", key, "hash", hash));
    }

    /**
     * Only the URI path is used as the key, so a THUMB query such as imageView2/1/w/200/h/200
     * returns the original bytes unscaled, unlike Qiniu, which crops and scales the image to
     * 200×200.
     */
    private void serve(HttpExchange ex, String key) throws IOException {
        byte[] b = files.get(key);
        if (b == null && store.pictures.contains(key)) files.put(key, b = png(key));
        if (b == null) { send(ex, 404, "text/plain", ("no file " + key).getBytes(UTF_8)); return; }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
        send(ex, 200, type == null ? "application/octet-stream" : type, b);
    }

    /** A small solid-colour PNG, the colour taken from the key. */
    static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    // ---- HTTP plumbing ----

    private static void json(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime())); // the Qiniu SDK wants one
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void multipart(byte[] b, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        while (pos + 2 <= b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
            int he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), pos), end = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (end < 0) return;
            String head = new String(b, pos, he - pos, UTF_8), name = attr(head, "name"), fn = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, he + 4, end);
            if (fn == null) r.params.put(name, new String(data, UTF_8));
            else { Part f = new Part(); f.name = name; f.filename = fn; f.data = data; r.files.add(f); }
            pos = end + delim.length;
        }
    }

    private static String attr(String head, String a) {
        Matcher m = Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }
}
