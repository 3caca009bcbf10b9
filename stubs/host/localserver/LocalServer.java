/*
 * Stand-in for the vendor's server (/token/gen, /openapi/...), its picture cloud (Qiniu form upload and
 * picture GETs) and the app-update download, none of which can be had here. Test scope only: compiled
 * for tests and runs, never into the app. Uses only the JDK (com.sun.net.httpserver) and fastjson.
 * It keeps users, tokens, SMS codes, pictures, orders, announcements and the version record in memory
 * and answers from them; it listens on 127.0.0.1 only.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LocalServer {

    /** picture_groups, in the order the app indexes them; "补充" holds pictures appended by PUT. */
    public static final String GROUP_CAR = "车辆照片", GROUP_CERT = "登记证", GROUP_APPEND = "附加照片", GROUP_EXTRA = "补充";

    /** An order as the server holds it (read through orders() / order(id); do not change it). */
    public static final class Order {
        public int id;
        public String orderNo, user, valuation, longitude, latitude, remark, submittedAt;
        /** 0 assessing, 1 done (reportValuation set), 2 failed (mainReason set). */
        public int status;
        /** Returned by a reviewer and not yet re-submitted (PUT) or cancelled (DELETE). */
        public boolean returned;
        public String mainReason = "", reportValuation = "", backTime = "";
        /** metadata key -> picture keys, as posted. */
        public final Map<String, List<String>> pictures = new LinkedHashMap<>();
        /** Picture keys appended by PUT (group "补充"). */
        public final List<String> appended = new ArrayList<>();
        /** While returned: [{"key","display","reason","sample"}]. */
        public final List<JSONObject> backreason = new ArrayList<>();
    }

    private static final class User {
        String password, mobile;
        User(String password, String mobile) { this.password = password; this.mobile = mobile; }
    }

    private static final class Session {
        final String user; long expiry;
        Session(String user, long expiry) { this.user = user; this.expiry = expiry; }
    }

    private static final class Picture {
        final byte[] data; final String type;
        Picture(byte[] data, String type) { this.data = data; this.type = type; }
    }

    private static final class Reply {
        final int status; final String type; final byte[] body; boolean reqId;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** A refusal: HTTP 200 with code 2 for openapi refusals, or another HTTP status (401, 404, 405). */
    private static final class Fail extends IllegalStateException {
        private static final long serialVersionUID = 1L;
        final int http;
        Fail(int http, String msg) { super(msg); this.http = http; }
    }

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService pool;
    private final String url;
    private volatile boolean verbose;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> upTokens = new HashMap<>();
    private final Map<String, Picture> pictures = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JSONObject> metadata = new ArrayList<>(), appendMetadata = new ArrayList<>();
    private final List<JSONObject> announcements = new ArrayList<>(), trainings = new ArrayList<>();
    private final Map<String, String> pages = new HashMap<>();
    private final JSONObject appVersion = new JSONObject(true);
    private byte[] apk;
    private long tokenLifetime = 7200;
    private boolean refuseUploadToken;
    private int uploadStatus = 200;
    private int nextOrderId = 1001, pictureSeq;

    // ------------------------------------------------------------------ start, stop, Java API

    /** Starts on 127.0.0.1:port (0 = any free port) with one user. */
    public static LocalServer start(int port, String user, String password, String mobile) throws IOException {
        return new LocalServer(port, user, password, mobile);
    }

    private LocalServer(int port, String user, String password, String mobile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        addUser(user, password, mobile);
        meta(metadata, GROUP_CAR, "left_front_45", "左前45度", "1", "1", "站在车辆左前方，车头与左侧车身完整入框", "", new Color(0x1E88E5));
        meta(metadata, GROUP_CAR, "right_rear_45", "右后45度", "1", "1", "", "", new Color(0x43A047));
        meta(metadata, GROUP_CAR, "dashboard", "仪表盘", "1", "1", "点火后拍摄，里程数字清晰可见", "显示里程", new Color(0xFB8C00));
        meta(metadata, GROUP_CERT, "registration", "登记证", "2", "10", "逐页拍摄机动车登记证书，字迹清晰", "", new Color(0x8E24AA));
        meta(appendMetadata, GROUP_APPEND, "append", "添加照片", "0", "20", "", "", new Color(0x757575));
        for (int i = 1; i <= 25; i++) {
            add(announcements, "announce", "第" + i + "期业务通知", "第" + i + "期业务通知：请按拍照规范完成评估单。", LocalDate.now().minusDays(25 - i));
        }
        add(trainings, "training", "拍照规范", "车辆照片按取景框拍摄，光线充足，不要反光。", LocalDate.now().minusDays(3));
        add(trainings, "training", "登记证拍摄要点", "登记证逐页拍摄，至少两张。", LocalDate.now().minusDays(2));
        add(trainings, "training", "估价填写说明", "估价以元为单位填写，备注写明车况。", LocalDate.now().minusDays(1));
        setAppVersion("1.0.0", "首个版本");
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "localserver"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:41234 (API, token, pictures, upload host all at once). */
    public String url() { return url; }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public synchronized void addUser(String user, String password, String mobile) {
        users.put(user, new User(password, mobile));
        storePicture("avatar-" + user, image(new Color(0x26A69A), false));
    }

    public synchronized boolean checkPassword(String user, String password) {
        User u = users.get(user);
        return u != null && u.password.equals(password);
    }

    /** The last code sent by /openapi/code to this mobile and not yet used, or null. */
    public synchronized String lastSmsCode(String mobile) { return smsCodes.get(mobile); }

    /** Lifetime of tokens issued from now on (default 7200 s; the app refreshes 60 s before expiry). */
    public synchronized void setTokenLifetime(long seconds) { tokenLifetime = seconds; }

    /** Every token issued so far is expired from now on: the next call with it gets HTTP 401. */
    public synchronized void expireTokens() { for (Session s : sessions.values()) s.expiry = 0; }

    /** While true, /openapi/v1/uploadtoken answers code 2 (the app then marks the upload failed). */
    public synchronized void setRefuseUploadToken(boolean refuse) { refuseUploadToken = refuse; }

    /** While not 200, the picture cloud answers uploads with this status (503: the app retries). */
    public synchronized void setUploadStatus(int status) { uploadStatus = status; }

    /** Stores a picture as an upload would and returns its new key. */
    public synchronized String putPicture(byte[] data) { return storePicture(null, data); }

    public synchronized byte[] picture(String key) { Picture p = pictures.get(key); return p == null ? null : p.data; }

    public synchronized Set<String> pictureKeys() { return new LinkedHashSet<>(pictures.keySet()); }

    public synchronized List<Order> orders() { return new ArrayList<>(orders); }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    /** Reviewer returns an assessing order; reasons: metadata key -> reason text. */
    public synchronized void returnOrder(int id, String mainReason, Map<String, String> reasons) {
        Order o = assessing(id);
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, String> e : reasons.entrySet()) {
            JSONObject m = metadataRow(e.getKey());
            if (m == null) throw new Fail(200, "未知的照片项: " + e.getKey());
            list.add(obj("key", e.getKey(), "display", m.getString("display"), "reason", e.getValue(), "sample", "sample-" + e.getKey()));
        }
        o.backreason.clear();
        o.backreason.addAll(list);
        o.returned = true;
        o.mainReason = mainReason;
        o.backTime = LocalDateTime.now().format(TIME);
    }

    /** Same, with one reason text for every metadata key given. */
    public synchronized void returnOrder(int id, String reason, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, reason);
        returnOrder(id, reason, m);
    }

    /** Reviewer finishes an assessing order: status 1 with the report valuation. */
    public synchronized void finishOrder(int id, String reportValuation) {
        Order o = assessing(id);
        o.status = 1;
        o.reportValuation = reportValuation;
        o.returned = false;
        o.backreason.clear();
    }

    /** Reviewer fails an assessing order: status 2 with the reason. */
    public synchronized void failOrder(int id, String reason) {
        Order o = assessing(id);
        o.status = 2;
        o.mainReason = reason;
        o.returned = false;
        o.backreason.clear();
    }

    /** The version record served at app_info; the APK at downloadurl carries the same version. */
    public synchronized void setAppVersion(String version, String... content) {
        appVersion.put("version", version);
        appVersion.put("content", Arrays.asList(content));
        appVersion.put("downloadurl", url + "/download/app.apk");
        apk = apk(version);
    }

    public synchronized void addAnnouncement(String title, String body) {
        add(announcements, "announce", title, body, LocalDate.now());
    }

    public synchronized void addTraining(String title, String body) {
        add(trainings, "training", title, body, LocalDate.now());
    }

    /** Standalone: args port user password mobile (defaults 0 inspector inspector123 13800000000). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String user = args.length > 1 ? args[1] : "inspector";
        String password = args.length > 2 ? args[2] : "inspector123";
        String mobile = args.length > 3 ? args[3] : "13800000000";
        LocalServer s = start(port, user, password, mobile);
        s.verbose = true;
        System.out.println("LocalServer (stand-in for the vendor server and picture cloud): " + s.url()
                + "  user " + user + ", mobile " + mobile);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            r = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
        } catch (RuntimeException e) {
            r = json(500, env(500, String.valueOf(e), null));
        }
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", r.type);
            h.set("Access-Control-Allow-Origin", "*");
            h.set("Access-Control-Allow-Headers", "Content-Type, X-ACCESS-TOKEN");
            if (r.reqId) h.set("X-Reqid", hex(8));
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status);
        } finally {
            ex.close();
        }
    }

    private synchronized Reply answer(String method, String path, String query, Headers headers, byte[] body) {
        String contentType = String.valueOf(headers.getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        form(query, p);
        if (!contentType.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), p);
        if (method.equals("OPTIONS")) return new Reply(204, "text/plain", new byte[0]);
        try {
            if (path.equals("/") && method.equals("POST")) return upload(contentType, body);
            if (path.equals("/token/gen")) return json(200, tokenGen(method, p));
            if (path.startsWith("/openapi/")) return json(200, env(0, "", openapi(method, path, p, headers.getFirst("X-ACCESS-TOKEN"))));
            if (path.startsWith("/review/")) return json(200, env(0, "", review(path, p)));
            if (!method.equals("GET")) throw new Fail(405, "method not allowed");
            if (path.equals("/app/version")) return json(200, obj("android", appVersion));
            if (path.equals("/download/app.apk")) return new Reply(200, "application/vnd.android.package-archive", apk);
            if (pages.containsKey(path)) return new Reply(200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            Picture pic = pictures.get(path.substring(1));
            if (pic != null) return new Reply(200, pic.type, pic.data);
            throw new Fail(404, "not found: " + path);
        } catch (Fail f) {
            return json(f.http, env(f.http == 200 ? 2 : f.http == 401 ? 1 : f.http, f.getMessage(), null));
        }
    }

    // ------------------------------------------------------------------ token server

    private JSONObject tokenGen(String method, Map<String, String> p) {
        if (!method.equals("POST")) throw new Fail(405, "POST only");
        if (!"hpl".equals(p.get("system"))) return obj("errcode", 40003, "errmsg", "未知的系统: " + p.get("system"), "data", null);
        if (!checkPassword(String.valueOf(p.get("user")), String.valueOf(p.get("psw")))) {
            return obj("errcode", 40001, "errmsg", "用户名或密码错误", "data", null);
        }
        long now = now(), expiry = now + tokenLifetime;
        String token = hex(16) + now + expiry; // 32 chars, start at [32,42), expiry at [42,52)
        sessions.put(token, new Session(p.get("user"), expiry));
        return obj("errcode", 0, "errmsg", "", "data", obj("token", token));
    }

    private String userOf(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) throw new Fail(401, "无效的访问令牌");
        if (s.expiry <= now()) throw new Fail(401, "访问令牌已过期");
        return s.user;
    }

    // ------------------------------------------------------------------ /openapi

    private Object openapi(String method, String path, Map<String, String> p, String token) {
        switch (path) {
            case "/openapi/init":
                need(method, "GET");
                return obj("metadata_version", "1", "picture_domain", url, "app_info", url + "/app/version",
                        "user_token_domain", url, "base_domain", url);
            case "/openapi/metadata":
                need(method, "GET");
                return obj("picture_groups", Arrays.asList(GROUP_CAR, GROUP_CERT, GROUP_APPEND),
                        "picture_metadata", metadata, "append_metadata", appendMetadata);
            case "/openapi/code": {
                need(method, "POST");
                String mobile = p.get("mobile");
                if (userByMobile(mobile) == null) throw new Fail(200, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(mobile, code);
                if (verbose) System.out.println("SMS to " + mobile + ": " + code);
                return null;
            }
            case "/openapi/resetpw": {
                need(method, "POST");
                String mobile = p.get("mobile"), code = smsCodes.get(mobile), newpw = p.get("newpw");
                User u = userByMobile(mobile);
                if (u == null || code == null || !code.equals(p.get("code"))) throw new Fail(200, "验证码错误");
                if (newpw == null || newpw.isEmpty()) throw new Fail(200, "新密码不能为空");
                u.password = newpw;
                smsCodes.remove(mobile);
                return null;
            }
            default:
        }
        if (!path.startsWith("/openapi/v1/")) throw new Fail(404, "not found: " + path);
        String user = userOf(token);
        String rest = path.substring("/openapi/v1/".length());
        switch (rest) {
            case "uploadtoken":
                need(method, "GET");
                if (refuseUploadToken) throw new Fail(200, "上传凭证签发失败");
                return uploadToken();
            case "self":
                need(method, "GET");
                return obj("name", "评估师 " + user, "username", user, "pic", "avatar-" + user, "mobile", users.get(user).mobile);
            case "announce":
            case "training": {
                need(method, "GET");
                List<JSONObject> list = rest.equals("announce") ? announcements : trainings;
                return slice(list, num(p.get("start"), 0), num(p.get("limit"), 20));
            }
            case "order":
                if (method.equals("POST")) return postOrder(user, p);
                need(method, "GET");
                return listOrders(user, p);
            default:
        }
        if (!rest.startsWith("order/")) throw new Fail(404, "not found: " + path);
        Order o = null;
        for (Order x : orders) if (String.valueOf(x.id).equals(rest.substring(6)) && x.user.equals(user)) o = x;
        if (o == null) throw new Fail(200, "单据不存在");
        switch (method) {
            case "GET": return detail(o);
            case "PUT": return resubmit(o, p);
            case "DELETE":
                if (!o.returned) throw new Fail(200, "该单据当前状态不能撤单");
                orders.remove(o);
                return null;
            default: throw new Fail(405, "method not allowed");
        }
    }

    private Object postOrder(String user, Map<String, String> p) {
        JSONObject pics;
        try {
            pics = JSON.parseObject(p.get("pictures"));
        } catch (RuntimeException e) {
            throw new Fail(200, "pictures 格式错误");
        }
        if (pics == null || pics.isEmpty()) throw new Fail(200, "没有照片");
        String valuation = p.get("valuation");
        if (valuation == null || valuation.isEmpty()) throw new Fail(200, "缺少估值");
        Order o = new Order();
        for (String k : pics.keySet()) o.pictures.put(k, storedKeys(pics.get(k)));
        o.id = nextOrderId++;
        o.orderNo = "PG" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + o.id;
        o.user = user;
        o.valuation = valuation;
        o.longitude = p.getOrDefault("longitude", "");
        o.latitude = p.getOrDefault("latitude", "");
        o.remark = p.getOrDefault("remark", "");
        o.submittedAt = LocalDateTime.now().format(TIME);
        orders.add(o);
        return obj("id", o.id, "order_no", o.orderNo);
    }

    private JSONArray listOrders(String user, Map<String, String> p) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.user.equals(user)) mine.add(0, o); // newest first
        JSONArray out = new JSONArray();
        if (num(p.get("type"), 1) == 2) {
            for (Order o : mine) {
                if (o.returned) out.add(obj("id", o.id, "order_no", o.orderNo, "back_time", o.backTime, "main_reason", o.mainReason, "picture", cover(o)));
            }
            return out;
        }
        String kw = p.get("mixed");
        if (kw != null && !kw.isEmpty()) mine.removeIf(o -> !o.orderNo.contains(kw) && !o.remark.contains(kw));
        int limit = Math.max(1, num(p.get("limit"), 10)), page = Math.max(1, num(p.get("start"), 1));
        for (Order o : slice(mine, (page - 1) * limit, limit)) {
            String msg = o.returned ? "已退回" : o.status == 1 ? "评估完成" : o.status == 2 ? "评估失败" : "评估中";
            out.add(obj("id", o.id, "order_no", o.orderNo, "picture", cover(o),
                    "valuation", o.status == 1 ? o.reportValuation : o.valuation, "submited_at", o.submittedAt,
                    "status", o.status, "status_msg", msg, "main_reason", o.mainReason, "back_time", o.backTime));
        }
        return out;
    }

    private JSONObject detail(Order o) {
        JSONArray pics = new JSONArray();
        for (Map.Entry<String, List<String>> e : o.pictures.entrySet()) {
            JSONObject m = metadataRow(e.getKey());
            pics.add(obj("group", m == null ? GROUP_EXTRA : m.getString("group"), "key", e.getKey(),
                    "display", m == null ? e.getKey() : m.getString("display"), "value", e.getValue()));
        }
        if (!o.appended.isEmpty()) pics.add(obj("group", GROUP_EXTRA, "key", "append", "display", "补充照片", "value", o.appended));
        return obj("order_no", o.orderNo, "status", String.valueOf(o.status), "valuation", o.valuation,
                "report_valuation", o.reportValuation, "main_reason", o.mainReason, "remark", o.remark,
                "backreason", o.returned ? o.backreason : Collections.emptyList(), "pictures", pics);
    }

    private Object resubmit(Order o, Map<String, String> p) {
        if (!o.returned) throw new Fail(200, "该单据未退回，不能补充照片");
        Object append;
        try {
            append = JSON.parse(p.get("append"));
        } catch (RuntimeException e) {
            throw new Fail(200, "append 格式错误");
        }
        o.appended.addAll(storedKeys(append));
        o.returned = false;
        o.status = 0;
        o.mainReason = "";
        o.backreason.clear();
        return null;
    }

    /** Picture keys from a JSON array, each one a stored picture. */
    private List<String> storedKeys(Object array) {
        if (!(array instanceof JSONArray)) throw new Fail(200, "照片列表格式错误");
        List<String> keys = new ArrayList<>();
        for (Object k : (JSONArray) array) {
            if (!pictures.containsKey(String.valueOf(k))) throw new Fail(200, "图片不存在: " + k);
            keys.add(String.valueOf(k));
        }
        return keys;
    }

    /** The picture shown for an order in lists: the first one in metadata order. */
    private String cover(Order o) {
        for (JSONObject m : metadata) {
            List<String> v = o.pictures.get(m.getString("key"));
            if (v != null && !v.isEmpty()) return v.get(0);
        }
        for (List<String> v : o.pictures.values()) if (!v.isEmpty()) return v.get(0);
        return o.appended.isEmpty() ? "" : o.appended.get(0);
    }

    private Order assessing(int id) {
        Order o = order(id);
        if (o == null) throw new Fail(200, "单据不存在: " + id);
        if (o.status != 0) throw new Fail(200, "单据已结束评估: " + id);
        return o;
    }

    // ------------------------------------------------------------------ reviewers over HTTP

    private Object review(String path, Map<String, String> p) {
        int id = num(p.get("id"), -1);
        switch (path) {
            case "/review/orders": return JSON.toJSON(orders);
            case "/review/return": {
                String keys = p.getOrDefault("keys", "");
                returnOrder(id, p.getOrDefault("reason", ""), keys.isEmpty() ? new String[0] : keys.split(","));
                return null;
            }
            case "/review/finish": finishOrder(id, p.getOrDefault("valuation", "")); return null;
            case "/review/fail": failOrder(id, p.getOrDefault("reason", "")); return null;
            default: throw new Fail(404, "not found: " + path);
        }
    }

    // ------------------------------------------------------------------ picture cloud (Qiniu form upload)

    /** Upload token in Qiniu's shape AK:sign:base64url(policy); the SDK reads the policy's scope. */
    private String uploadToken() {
        long deadline = now() + 3600;
        String policy = "{\"scope\":\"local-pictures\",\"deadline\":" + deadline + "}";
        // The middle field is random hex, and a token is accepted only because upTokens holds it.
        // Real Qiniu tokens carry an HMAC-SHA1 of the encoded policy made with the secret key, and
        // Qiniu checks that signature.
        String token = "localak:" + hex(20) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        upTokens.put(token, deadline);
        return token;
    }

    private Reply upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(body, contentType);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        Long deadline = token == null ? null : upTokens.get(token);
        byte[] file = parts.get("file");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        Reply r;
        if (uploadStatus != 200) r = json(uploadStatus, obj("error", "service unavailable"));
        else if (deadline == null) r = json(401, obj("error", "bad token"));
        else if (deadline < now()) r = json(401, obj("error", "expired token"));
        else if (file == null || file.length == 0) r = json(400, obj("error", "file is empty"));
        else if (parts.containsKey("crc32") && !crcMatches(file, parts.get("crc32"))) r = json(406, obj("error", "crc32 not match"));
        else if (key != null && pictures.containsKey(key)) r = json(614, obj("error", "file exists"));
        else {
            key = storePicture(key, file);
            r = json(200, obj("hash", etag(file), "key", key));
        }
        r.reqId = true;
        return r;
    }

    private String storePicture(String key, byte[] data) {
        // A keyless upload is named "up" plus a sequence number and random hex. Qiniu instead
        // names a keyless upload after its content hash (the etag) when the policy sets no
        // saveKey.
        if (key == null) key = String.format("up%05d-%s", ++pictureSeq, hex(4));
        String type = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "image/gif" : "image/jpeg";
        pictures.put(key, new Picture(data, type));
        return key;
    }

    private static boolean crcMatches(byte[] file, byte[] crcField) {
        CRC32 crc = new CRC32();
        crc.update(file);
        return String.valueOf(crc.getValue()).equals(new String(crcField, StandardCharsets.UTF_8).trim());
    }

    /** Qiniu's etag: urlsafe base64 of 0x16+sha1 (one 4 MB block) or 0x96+sha1 of the blocks' sha1s. */
    private static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(data, off, Math.min(block, data.length - off));
                sums.write(sha1.digest());
            }
            byte[] s = sums.toByteArray();
            byte[] tail = s.length == 20 ? s : MessageDigest.getInstance("SHA-1").digest(s);
            byte[] out = new byte[21];
            out[0] = (byte) (s.length == 20 ? 0x16 : 0x96);
            System.arraycopy(tail, 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data body -> part name -> content bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            Matcher m = PART_NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ seed data and helpers

    private void meta(List<JSONObject> into, String group, String key, String display, String least, String most,
                      String require, String todo, Color color) {
        storePicture("sample-" + key, image(color, false));
        storePicture("mask-" + key, image(color, true));
        into.add(obj("key", key, "group", group, "display", display, "least", least, "most", most,
                "sample", url + "/sample-" + key, "mask", url + "/mask-" + key, "require", require, "todo", todo));
    }

    private JSONObject metadataRow(String key) {
        for (JSONObject m : metadata) if (m.getString("key").equals(key)) return m;
        for (JSONObject m : appendMetadata) if (m.getString("key").equals(key)) return m;
        return null;
    }

    private void add(List<JSONObject> list, String kind, String title, String body, LocalDate date) {
        int id = list.size() + 1;
        String path = "/page/" + kind + "/" + id;
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        pages.put(path, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h2>"
                + t + "</h2><p>" + date + "</p><p>" + body.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
        list.add(0, obj("id", id, "title", title, "create_date", date.toString(), "url", url + path));
    }

    /** A solid JPEG (sample, avatar) or a PNG with a coloured frame on transparency (mask). */
    private static byte[] image(Color color, boolean frame) {
        BufferedImage img = new BufferedImage(frame ? 640 : 320, frame ? 480 : 240, frame ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        if (frame) {
            g.setStroke(new BasicStroke(12));
            g.drawRoundRect(60, 60, 520, 360, 40, 40);
        } else {
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, frame ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("stand-in package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private static void need(String method, String wanted) {
        if (!method.equals(wanted)) throw new Fail(405, "method not allowed, use " + wanted);
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        if (from < 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject env(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, JSON_TYPE, JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
