// Stand-in for the maker's API server (which can't be had): answers the SDK's paths on 127.0.0.1.
package com.zenvono.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * 模拟厂商服务器：校验签名，在内存里保存账号、令牌、绑定、角色、订单与支付记录；
 * 只读内容（公告、消息、礼包、卡券、游戏、地区、初始化配置）来自启动时给的 JSON 数据文件。
 * 数据文件里的字符串中 "{base}" 换成本服务器的地址（以 / 结尾）。
 * 数据文件的 "frozen_accounts"（用户名列表）里的账号登录和调用需登录的接口都得到 101；
 * "real_name_required" 为 true 时，没有登记实名的用户下单得到 110。
 */
public final class StubServer {

    /** 应答码：1 成功，0 失败，101 账号冻结，102 登录失效（客户端弹出重新登录），110 需要实名。 */
    static final int OK = 1, FAIL = 0, FROZEN = 101, SESSION_EXPIRED = 102, REAL_NAME_NEEDED = 110;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Object> data;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean verbose;

    private final Map<String, User> users = new LinkedHashMap<>();   // uid → 用户
    private final Map<String, String> tokens = new HashMap<>();       // token → uid
    private final Map<String, String> guests = new HashMap<>();       // _imei → 游客 uid
    private final Map<String, Order> orders = new LinkedHashMap<>();  // order_id → 订单
    private final Map<String, String> sentCodes = new HashMap<>();    // 手机号或邮箱 → 最近发送的验证码
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private long nextUid = 100000001L;
    private long nextOrder = 1;
    private int nextRecord = 1;

    static final class User {
        String uid, username, password, imei, mobile = "", email = "";
        String realName = "", idCard = "", pushKey = "", googleId, facebookId;
        boolean guest;
        double balance;
        String pendingMobile, pendingMobileCode, pendingEmail, pendingEmailCode, resetCode;
        final List<Map<String, Object>> roles = new ArrayList<>();
        final List<Map<String, Object>> subs = new ArrayList<>();
        final Set<String> readMessages = new HashSet<>();
        final Set<String> usedCoupons = new HashSet<>();
        final Map<String, String> giftCodes = new HashMap<>();
    }

    static final class Order {
        String id, uid, cpOrderId = "", productId = "", name, desc = "", notifyUrl = "", couponId;
        boolean recharge, paid, deleted;
        double fee, realFee, balanceUsed;
        int payType, recordId;
        long createTime, payTime;
        Map<String, Object> role;
    }

    private StubServer(int port, File dataFile) throws IOException {
        Object parsed = Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        data = asMap(parsed);
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        routes();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port, String dataFile) throws IOException {
        StubServer s = new StubServer(port, new File(dataFile));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String file = args.length > 1 ? args[1] : "stubs/server/sample-data.json";
        StubServer s = start(port, file);
        s.verbose = true;
        System.out.println("模拟服务器已启动: " + s.getBaseUrl() + " 数据文件: " + file);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for AF_API_URL: http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last code "sent" by SMS or mail to this phone number (as the client sent it) or email. */
    public synchronized String getSentCode(String phoneOrEmail) {
        return sentCodes.get(phoneOrEmail);
    }

    /** The decoded parameters of the last request to this path (e.g. "api/pay/order/new"), or null. */
    public synchronized Map<String, String> getLastParams(String path) {
        return lastParams.get(path);
    }

    /** What the server keeps for a user (uid as issued at login), for tests to check; null if unknown. */
    public synchronized Map<String, Object> getUserState(String uid) {
        User u = users.get(uid);
        if (u == null) return null;
        Map<String, Object> m = map("username", u.username, "password", u.password, "guest", u.guest, "imei", u.imei);
        m.put("mobile", u.mobile);
        m.put("email", u.email);
        m.put("real_name", u.realName);
        m.put("card_id", u.idCard);
        m.put("push_key", u.pushKey);
        m.put("google", u.googleId);
        m.put("facebook", u.facebookId);
        m.put("balance", u.balance);
        m.put("roles", copy(u.roles));
        m.put("gift_codes", new HashMap<>(u.giftCodes));
        m.put("read_messages", new HashSet<>(u.readMessages));
        return m;
    }

    /** What the server keeps for an order (order_id as the order answer gave it), for tests; null if unknown. */
    public synchronized Map<String, Object> getOrderState(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return null;
        Map<String, Object> m = map("uid", o.uid, "paid", o.paid, "pay_type", o.payType, "recharge", o.recharge);
        m.put("cp_order_id", o.cpOrderId);
        m.put("product_id", o.productId);
        m.put("fee", o.fee);
        m.put("real_fee", o.realFee);
        m.put("coupon_id", o.couponId);
        m.put("notify_url", o.notifyUrl);
        m.put("role", o.role);
        m.put("create_time", o.createTime);
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            String html = page(path, p);
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                lastParams.put(path, p);
                answer = api(path, p);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = Json.write(answer);
            if (verbose) System.out.println("[" + path + "] " + p + "\n  → " + json);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** GET /files/name: from the data file's "files_dir" folder, else generated bytes of the size in "files"; Range for resume. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        File dir = new File(dataDir, str(data.get("files_dir"), "files"));
        File f = new File(dir, name);
        Object size = asMap(data.get("files")).get(name);
        long length;
        if (!name.contains("..") && !name.contains("/") && f.isFile()) {
            length = f.length();
        } else if (name.endsWith(".png")) {   // 图标：按文件名生成一张纯色图
            serveIcon(ex, name);
            return;
        } else if (size instanceof Number) {
            length = ((Number) size).longValue();
            f = null;
        } else {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] r = range.substring(6).split("-", 2);
            from = r[0].isEmpty() ? Math.max(0, length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            if (!r[0].isEmpty() && r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream");
        long count = to - from + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            if (f != null) {
                try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                    in.seek(from);
                    while (count > 0) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                        if (n < 0) break;
                        out.write(buf, 0, n);
                        count -= n;
                    }
                }
            } else {
                for (long pos = from; count > 0; ) {
                    int n = (int) Math.min(buf.length, count);
                    for (int k = 0; k < n; k++) buf[k] = (byte) ((pos + k) * 31 >>> 3);
                    out.write(buf, 0, n);
                    pos += n;
                    count -= n;
                }
            }
        }
    }

    private static void serveIcon(HttpExchange ex, String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- web pages

    /** The pages the SDK opens in WebActivity: web pay, pay result, customer service, agreement. */
    private String page(String path, Map<String, String> p) {
        switch (path) {
            case "pay/page": {
                String id = p.getOrDefault("order_id", "");
                Order o;
                synchronized (this) {
                    o = orders.get(id);
                }
                if (o == null) return html("订单不存在", "<p>订单不存在：" + esc(id) + "</p>");
                if (o.paid) return html("订单已支付", "<p>订单已支付</p>");
                String q = "order_id=" + URLEncoder.encode(id, StandardCharsets.UTF_8)
                        + "&callback=" + URLEncoder.encode(p.getOrDefault("callback", "window.sdk.payResult"), StandardCharsets.UTF_8);
                return html("网页支付", "<p>" + esc(o.name) + "</p><p>应付：" + money(o.realFee) + " 元</p>"
                        + "<p><a id='pay' href='pay/done?" + q + "&result=1'>确认支付</a></p>"
                        + "<p><a id='cancel' href='pay/done?" + q + "&result=0'>取消支付</a></p>");
            }
            case "pay/done": {
                String id = p.getOrDefault("order_id", "");
                boolean ok = "1".equals(p.get("result"));
                synchronized (this) {
                    Order o = orders.get(id);
                    if (o == null) ok = false;
                    else if (ok) markPaid(o, 2);
                }
                String cb = p.getOrDefault("callback", "window.sdk.payResult");
                if (!cb.matches("[\\w.]+")) cb = "window.sdk.payResult";
                String msg = ok ? "支付成功" : "支付已取消";
                return html(msg, "<p>" + msg + "</p><script>if(window.sdk){" + cb + "(" + ok + ",'" + msg + "','"
                        + esc(id) + "');}</script>");
            }
            default:   // page/<name>: customer service, agreement, share… from the data file's "pages"
                if (!path.startsWith("page/")) return null;
                Object pg = asMap(conf("pages")).get(path.substring(5));
                return pg == null ? null : html(str(asMap(pg).get("title"), ""), str(asMap(pg).get("body"), ""));
        }
    }

    private String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><base href='" + getBaseUrl() + "'>"
                + "<meta name='viewport' content='width=device-width'><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- API

    /** One API path: u is the user of _token (null for the paths that need no login). */
    interface Route {
        Map<String, Object> run(User u, Map<String, String> p, String appKey);
    }

    private final Map<String, Route> open = new HashMap<>();     // 无需登录
    private final Map<String, Route> secured = new HashMap<>();  // 需要 _token

    private Map<String, Object> api(String path, Map<String, String> p) {
        if (path.equals("error-statistics")) return ok(new LinkedHashMap<>());
        Route route = open.get(path), userRoute = secured.get(path);
        if (route == null && userRoute == null) return null;
        String appKey = str(asMap(data.get("apps")).get(p.getOrDefault("_appid", "")), null);
        if (appKey == null) return fail("应用不存在：" + p.get("_appid"));
        if (!sign(p, appKey).equals(p.get("_sign"))) return fail("签名错误");
        User u = users.get(tokens.get(p.getOrDefault("_token", "")));
        if (route != null) return route.run(u, p, appKey);
        if (u == null) return envelope(SESSION_EXPIRED, "登录已过期，请重新登录", "");
        if (frozen(u)) return envelope(FROZEN, "账号已冻结", "");
        return userRoute.run(u, p, appKey);
    }

    private void routes() {
        open.put("api/app/initialize", (u, p, k) -> ok(conf("init")));
        open.put("api/app/area", (u, p, k) -> ok(map("area", conf("areas"))));
        open.put("api/app/notice", (u, p, k) -> ok(conf("notices")));
        open.put("api/app/game/list", (u, p, k) -> {
            List<Object> all = asList(conf("games"));
            return ok(map("total", all.size(), "list", page(all, p)));
        });
        open.put("api/account/username", (u, p, k) -> ok(map("username", freeName("zv"))));
        open.put("api/account/register", (u, p, k) -> register(p));
        open.put("api/account/login", (u, p, k) -> {
            User x = byName(p.get("username"));
            if (x == null || x.password == null || !x.password.equals(p.get("password"))) return fail("用户名或密码错误");
            return login(x);
        });
        open.put("api/account/token/login", (u, p, k) -> u == null ? fail("登录已失效，请重新登录") : login(u));
        open.put("api/account/guest/login", (u, p, k) -> guestLogin(p));
        open.put("api/account/oauth/login", (u, p, k) -> oauthLogin(p));

        secured.put("api/user/sms_bind_phone", (u, p, k) -> {
            String mobile = p.getOrDefault("mobile", "");
            if (mobile.length() < 6) return fail("请输入正确的手机号");
            User other = find(x -> mobile.equals(x.mobile));
            if (other != null && other != u) return fail("该手机号已绑定其他账号");
            u.pendingMobile = mobile;
            u.pendingMobileCode = sendCode(mobile);
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/bind_phone", (u, p, k) -> {
            String mobile = p.getOrDefault("mobile", "");
            if (u.pendingMobileCode == null || !mobile.equals(u.pendingMobile) || !u.pendingMobileCode.equals(p.get("code")))
                return fail("验证码错误");
            u.mobile = mobile;
            u.pendingMobileCode = null;
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/by_oldpassword_reset", (u, p, k) -> {
            if (u.password == null || !u.password.equals(p.get("old_password"))) return fail("原密码错误");
            return setPassword(u, p.get("new_password"));
        });
        secured.put("api/user/sms_phone_reset_password", (u, p, k) -> {
            if (u.mobile.isEmpty()) return fail("请先绑定手机");
            u.resetCode = sendCode(u.mobile);
            return ok(map("code", md5(u.resetCode + k)));
        });
        secured.put("api/user/phone_reset_password", (u, p, k) -> {
            if (u.resetCode == null || !u.resetCode.equals(p.get("code"))) return fail("验证码错误");
            return setPassword(u, p.get("password"));
        });
        secured.put("api/user/token_reset_password", (u, p, k) -> setPassword(u, p.get("password")));
        secured.put("api/user/attest", (u, p, k) -> {
            String name = p.getOrDefault("name", ""), card = p.getOrDefault("card_id", "");
            if (name.length() < 2) return fail("请输入真实姓名");
            if (!card.matches("\\d{17}[\\dXx]")) return fail("请输入正确的身份证号");
            u.realName = name;
            u.idCard = card;
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/bind_oauth", (u, p, k) -> bindOauth(u, p));
        secured.put("api/user/bind_list", (u, p, k) ->
                ok(map("facebook", map("is_bind", u.facebookId != null), "google", map("is_bind", u.googleId != null))));
        secured.put("api/user/email/send", (u, p, k) -> {
            String email = p.getOrDefault("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("请输入正确的邮箱");
            User other = find(x -> email.equalsIgnoreCase(x.email));
            if (other != null && other != u) return fail("该邮箱已绑定其他账号");
            u.pendingEmail = email;
            u.pendingEmailCode = sendCode(email);
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/email/bind", (u, p, k) -> {
            if (u.pendingEmailCode == null || !u.pendingEmailCode.equals(p.get("code"))) return fail("验证码错误");
            u.email = u.pendingEmail;
            u.pendingEmailCode = null;
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/push/set_key", (u, p, k) -> {
            u.pushKey = p.getOrDefault("device_key", "");
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/share/invite", (u, p, k) -> {
            if (p.getOrDefault("role_id", "").isEmpty()) return fail("角色不存在");
            Map<String, Object> inv = asMap(conf("invite"));
            return ok(map("invite_list", asList(inv.get("invite_list")),
                    "share_url", str(inv.get("share_url"), "") + "?uid=" + u.uid + "&role_id=" + p.get("role_id")));
        });
        secured.put("api/user/report_role", (u, p, k) -> reportRole(u, p));
        secured.put("api/user_sub/list", (u, p, k) -> ok(u.subs));
        secured.put("api/user_sub/new", (u, p, k) -> {
            int allowed = ((Number) asMap(conf("init")).getOrDefault("allow_sub_num", 5)).intValue();
            if (u.subs.size() >= allowed) return fail("小号数量已达上限");
            Map<String, Object> sub = map("id", u.uid + "-" + (u.subs.size() + 1),
                    "account_no", u.username + "_" + (u.subs.size() + 1), "status", 0);
            u.subs.add(sub);
            return ok(sub);
        });
        secured.put("api/user/message/list", (u, p, k) -> {
            List<Object> list = new ArrayList<>();
            for (Object m : page(asList(conf("messages")), p)) {
                Map<String, Object> item = asMap(m);
                item.put("is_read", u.readMessages.contains(String.valueOf(item.get("id"))));
                list.add(item);
            }
            return ok(list);
        });
        secured.put("api/user/message/read", (u, p, k) -> {
            String id = p.getOrDefault("id", "");
            if (find(asList(conf("messages")), id) == null) return fail("消息不存在");
            u.readMessages.add(id);
            return ok(new LinkedHashMap<>());
        });
        secured.put("api/user/card/list", (u, p, k) -> ok(page(asList(conf("cards")), p)));
        secured.put("api/user/gift/list", (u, p, k) -> giftList(u, p));
        secured.put("api/user/gift/get", (u, p, k) -> getGift(u, p));

        secured.put("api/pay/order/new", (u, p, k) -> newOrder(u, p, false));
        secured.put("api/pay/recharge/new", (u, p, k) -> newOrder(u, p, true));
        secured.put("api/pay/wap/request", (u, p, k) -> payRequest(u, p));
        secured.put("api/pay/googleplay/request", (u, p, k) -> verifyGoogle(u, p));
        secured.put("order/pay/v3.0", (u, p, k) -> records(u, p, false));
        secured.put("order/anfan/v3.0", (u, p, k) -> records(u, p, true));
        secured.put("order/delete/v3.0", (u, p, k) -> {
            Order o = find(orders, x -> x.uid.equals(u.uid) && x.paid && String.valueOf(x.recordId).equals(p.get("id")));
            if (o == null) return fail("记录不存在");
            o.deleted = true;
            return ok(new LinkedHashMap<>());
        });
        for (Object m : asList(data.get("pay_methods"))) {   // 支付方式的 api 都是网页/下单支付请求
            String api = str(asMap(m).get("api"), "");
            if (!api.isEmpty()) secured.putIfAbsent(api, (u, p, k) -> payRequest(u, p));
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> register(Map<String, String> p) {
        String name = p.getOrDefault("username", ""), pwd = p.getOrDefault("password", "");
        if (name.length() < 6 || name.length() > 15 || name.matches("\\d+")) return fail("用户名为6-15位，不能全为数字");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        if (byName(name) != null) return fail("用户名已存在");
        User u = newUser(name, pwd);
        u.imei = p.get("_imei");
        return ok(userJson(u, 1));
    }

    private Map<String, Object> guestLogin(Map<String, String> p) {
        String imei = p.getOrDefault("_imei", "");
        if (imei.isEmpty()) return fail("无法识别设备");
        User u = users.get(guests.get(imei));
        if (u != null) return login(u);
        u = newUser(freeName("guest"), p.getOrDefault("password", "").isEmpty() ? null : p.get("password"));
        u.guest = true;
        u.imei = imei;
        guests.put(imei, u.uid);
        return ok(userJson(u, 1));
    }

    private Map<String, Object> oauthLogin(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), openid = p.getOrDefault("openid", "");
        if (!type.equals("google") && !type.equals("facebook")) return fail("不支持的登录方式");
        if (openid.isEmpty()) return fail("授权信息无效");
        User u = find(x -> openid.equals(type.equals("google") ? x.googleId : x.facebookId));
        if (u != null) return login(u);
        u = newUser(freeName(type.equals("google") ? "gp" : "fb"), null);
        if (type.equals("google")) u.googleId = openid;
        else u.facebookId = openid;
        if (!p.getOrDefault("email", "").isEmpty() && find(x -> p.get("email").equalsIgnoreCase(x.email)) == null)
            u.email = p.get("email");
        return ok(userJson(u, 1));
    }

    /** A login of an existing account: 101 when the data file's "frozen_accounts" names it. */
    private Map<String, Object> login(User u) {
        return frozen(u) ? envelope(FROZEN, "账号已冻结", "") : ok(userJson(u, 2));
    }

    private boolean frozen(User u) {
        return asList(data.get("frozen_accounts")).contains(u.username);
    }

    /** data.result false = the third-party account is bound to another user (asked again with forced=1). */
    private Map<String, Object> bindOauth(User u, Map<String, String> p) {
        String type = p.getOrDefault("type", ""), openid = p.getOrDefault("openid", "");
        if (!type.equals("google") && !type.equals("facebook")) return fail("不支持的绑定方式");
        if (openid.isEmpty()) return fail("授权信息无效");
        boolean google = type.equals("google");
        User other = find(x -> openid.equals(google ? x.googleId : x.facebookId));
        if (other != null && other != u) {
            if (!"1".equals(p.get("forced"))) return ok(map("result", false));
            if (google) other.googleId = null;
            else other.facebookId = null;
        }
        if (google) u.googleId = openid;
        else u.facebookId = openid;
        return ok(map("result", true));
    }

    private Map<String, Object> setPassword(User u, String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        u.password = pwd;
        u.resetCode = null;
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> reportRole(User u, Map<String, String> p) {
        String roleId = p.getOrDefault("role_id", ""), zoneId = p.getOrDefault("zone_id", "");
        if (roleId.isEmpty()) return fail("角色ID不能为空");
        Map<String, Object> role = null;
        for (Map<String, Object> r : u.roles)
            if (roleId.equals(r.get("role_id")) && zoneId.equals(r.get("zone_id"))) role = r;
        if (role == null) u.roles.add(role = new LinkedHashMap<>());
        for (String k : new String[]{"zone_id", "zone_name", "role_id", "role_name", "role_level"})
            role.put(k, p.getOrDefault(k, ""));
        return ok(new LinkedHashMap<>());
    }

    private User newUser(String name, String password) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = name;
        u.password = password;
        users.put(u.uid, u);
        return u;
    }

    /** What UserInfo.fromJson reads; type 1 = new account, 2 = login. */
    private Map<String, Object> userJson(User u, int type) {
        String token = newToken();
        tokens.put(token, u.uid);
        Map<String, Object> m = map("uid", u.uid, "username", u.username, "nickname", u.username, "token", token);
        m.put("mobile", u.mobile);
        m.put("email", u.email);
        m.put("type", type);
        m.put("is_guest", u.guest ? 1 : 0);
        m.put("real_name", u.realName);
        m.put("id_number", u.idCard);
        m.put("real_name_verified", !u.idCard.isEmpty());
        m.put("bind_facebook", u.facebookId != null);
        m.put("bind_google", u.googleId != null);
        return m;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private User byName(String name) {
        return name == null ? null : find(x -> name.equals(x.username));
    }

    private User find(java.util.function.Predicate<User> test) {
        return find(users, test);
    }

    private static <T> T find(Map<String, T> m, java.util.function.Predicate<T> test) {
        for (T x : m.values()) if (test.test(x)) return x;
        return null;
    }

    private String freeName(String prefix) {
        String name;
        do {
            name = prefix + (10000000 + random.nextInt(90000000));
        } while (byName(name) != null);
        return name;
    }

    private String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(to, code);
        if (verbose) System.out.println("  验证码 " + code + " 已发送到 " + to);
        return code;
    }

    // ---------------------------------------------------------------- orders and payment

    /** A game order for a product of the data file, or (recharge) a platform top-up of pay_amount. */
    private Map<String, Object> newOrder(User u, Map<String, String> p, boolean recharge) {
        if (Boolean.TRUE.equals(data.get("real_name_required")) && u.idCard.isEmpty())
            return envelope(REAL_NAME_NEEDED, "请先完成实名认证", "");
        Order o = new Order();
        Map<String, Object> product = asMap(asMap(data.get("products")).get(p.getOrDefault("product_id", "")));
        if (!recharge) {
            if (product.isEmpty()) return fail("商品不存在：" + p.get("product_id"));
            o.productId = p.get("product_id");
            o.name = str(product.get("name"), o.productId);
            o.desc = str(product.get("desc"), o.name);
            o.fee = ((Number) product.get("fee")).doubleValue();
        } else {
            try {
                o.fee = Double.parseDouble(p.getOrDefault("pay_amount", ""));
            } catch (NumberFormatException e) {
                return fail("金额错误");
            }
            if (!(o.fee > 0 && o.fee < 1e9)) return fail("金额错误");
            o.recharge = true;
            o.name = p.getOrDefault("goods_name", "").isEmpty() ? "充值" : p.get("goods_name");
            o.desc = p.getOrDefault("goods_desc", o.name);
        }
        o.id = "ZV" + System.currentTimeMillis() / 1000 + String.format("%04d", nextOrder++);
        o.uid = u.uid;
        o.cpOrderId = p.getOrDefault("cp_order_id", "");
        o.notifyUrl = p.getOrDefault("notify_url", "");
        o.realFee = o.fee;
        o.createTime = System.currentTimeMillis() / 1000;
        if (p.containsKey("role_id")) {
            o.role = new LinkedHashMap<>();
            for (String k : new String[]{"zone_id", "zone_name", "role_id", "role_name", "role_level"})
                o.role.put(k, p.getOrDefault(k, ""));
        }
        orders.put(o.id, o);

        boolean iap = !recharge && Boolean.TRUE.equals(product.getOrDefault("iap", data.get("iap")));
        List<Object> coupons = new ArrayList<>();
        for (Object c : asList(conf("coupons")))
            if (!u.usedCoupons.contains(String.valueOf(asMap(c).get("id")))) coupons.add(c);
        Map<String, Object> d = map("order_id", o.id, "order_name", o.name, "order_desc", o.desc);
        d.put("fee", number(o.fee));
        d.put("product_id", o.productId);
        d.put("iap", iap);
        d.put("pay_methods", conf("pay_methods"));
        d.put("balance", number(u.balance));
        d.put("coupons", coupons);
        return ok(d);
    }

    /** A pay request for a method's api (pay_type 2 = web page): coupon and balance lower real_fee
     *  and are spent when the order is paid; real_fee 0 settles the order at once. */
    private Map<String, Object> payRequest(User u, Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("order_id", ""));
        if (o == null || !o.uid.equals(u.uid)) return fail("订单不存在");
        if (o.paid) return fail("订单已支付");
        double real = o.fee;
        String couponId = p.getOrDefault("coupon_id", "").trim();
        o.couponId = null;
        if (!couponId.isEmpty()) {
            Object c = find(asList(conf("coupons")), couponId);
            if (c == null || u.usedCoupons.contains(couponId)) return fail("优惠券不可用");
            real = Math.max(0, real - ((Number) asMap(c).get("value")).doubleValue());
            o.couponId = couponId;
        }
        o.balanceUsed = p.getOrDefault("balance", "").trim().isEmpty() ? 0 : Math.min(u.balance, real);
        real -= o.balanceUsed;
        o.realFee = real;
        o.payType = parseInt(p.get("pay_type"), 2);
        Map<String, Object> d = map("order_id", o.id, "real_fee", String.valueOf((long) Math.ceil(real)), "pay_type", o.payType);
        if (real <= 0) {
            markPaid(o, o.payType);
        } else {
            d.put("url", getBaseUrl() + "pay/page?order_id=" + o.id + "&callback="
                    + URLEncoder.encode(p.getOrDefault("js_callback", "window.sdk.payResult"), StandardCharsets.UTF_8));
        }
        return ok(d);
    }

    private Map<String, Object> verifyGoogle(User u, Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("order_id", ""));
        if (o == null || !o.uid.equals(u.uid)) return fail("订单不存在");
        Map<String, Object> purchase;
        try {
            purchase = asMap(Json.parse(p.getOrDefault("purchase_data", "")));
        } catch (RuntimeException e) {
            return fail("购买凭证无效");
        }
        String token = str(purchase.get("purchaseToken"), "");
        if (token.isEmpty() || !o.productId.equals(purchase.get("productId"))) return fail("购买凭证与订单不符");
        if (o.paid) return fail("订单已支付");
        if (!usedPurchaseTokens.add(token)) return fail("该购买凭证已使用");
        o.couponId = null;
        o.balanceUsed = 0;
        o.realFee = o.fee;
        markPaid(o, 3);
        return ok(map("order_id", o.id, "product_id", o.productId));
    }

    private void markPaid(Order o, int payType) {
        if (o.paid) return;
        o.paid = true;
        o.payType = payType;
        o.payTime = System.currentTimeMillis() / 1000;
        o.recordId = nextRecord++;
        User u = users.get(o.uid);
        if (o.couponId != null) u.usedCoupons.add(o.couponId);
        u.balance = Math.max(0, u.balance - o.balanceUsed);
        if (o.recharge) u.balance += o.fee;
    }

    /** Pay records (recharge=false) or recharge records of the user's paid orders, newest first. */
    private Map<String, Object> records(User u, Map<String, String> p, boolean recharge) {
        List<Object> all = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.uid.equals(u.uid) || !o.paid || o.deleted || o.recharge != recharge) continue;
            Map<String, Object> r = map("id", String.valueOf(o.recordId), "order_id", o.id, "title", o.name);
            r.put("fee_text", money(o.fee));
            r.put("amount", money(o.recharge ? o.fee : o.realFee));
            r.put("create_time", o.payTime);
            all.add(r);
        }
        Collections.reverse(all);
        return ok(map("list", page(all, p), "count", all.size()));
    }

    // ---------------------------------------------------------------- gifts

    private Map<String, Object> giftList(User u, Map<String, String> p) {
        Map<String, Object> g = asMap(conf("gifts"));
        List<Object> all = new ArrayList<>();
        for (Object o : asList(g.get("list"))) {
            Map<String, Object> gift = new LinkedHashMap<>(asMap(o));
            String code = u.giftCodes.get(String.valueOf(gift.get("id")));
            gift.put("received", code != null);
            gift.put("code", code == null ? "" : code);
            all.add(gift);
        }
        Map<String, Object> d = map("gameInfo", g.get("gameInfo"), "todayAddNum", g.getOrDefault("todayAddNum", 0));
        d.put("giftNum", all.size());
        d.put("totalCount", all.size());
        d.put("giftList", page(all, p));
        return ok(d);
    }

    private Map<String, Object> getGift(User u, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        Object gift = find(asList(asMap(conf("gifts")).get("list")), id);
        if (gift == null) return fail("礼包不存在");
        Map<String, Object> g = asMap(gift);
        if (u.giftCodes.containsKey(id)) return fail("您已领取过该礼包");
        if (Boolean.TRUE.equals(g.get("needBindPhone")) && u.mobile.isEmpty()) return fail("请先绑定手机");
        if (Boolean.TRUE.equals(g.get("needBindMail")) && u.email.isEmpty()) return fail("请先绑定邮箱");
        String code = "ZV" + newToken().substring(0, 10).toUpperCase();
        u.giftCodes.put(id, code);
        return ok(map("code", code));
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> ok(Object data) {
        return envelope(OK, "成功", data);
    }

    private Map<String, Object> fail(String msg) {
        return envelope(FAIL, msg, "");
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** A copy of a data-file entry with "{base}" replaced by this server's address. */
    private Object conf(String key) {
        return copy(data.get(key));
    }

    private Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : asMap(v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : asList(v)) l.add(copy(o));
            return l;
        }
        return v instanceof String ? ((String) v).replace("{base}", getBaseUrl()) : v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** The entry of a data-file list whose "id" is this id. */
    private static Object find(List<Object> list, String id) {
        for (Object o : list) if (String.valueOf(asMap(o).get("id")).equals(id)) return o;
        return null;
    }

    private static List<Object> page(List<Object> all, Map<String, String> p) {
        int page = Math.max(1, parseInt(p.get("page"), 1)), size = Math.max(1, parseInt(p.get("page_size"), 10));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String str(Object o, String dflt) {
        return o == null ? dflt : o.toString();
    }

    private static Object number(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    /** _sign as HttpUtil.buildSignedQuery computes it: sorted keys, URLEncoder values, "k=v&"…, then "key=" + appKey, MD5 hex. */
    static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("_sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            sb.append(k).append('=').append(URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8)).append('&');
        }
        return md5(sb.append("key=").append(appKey).toString());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
