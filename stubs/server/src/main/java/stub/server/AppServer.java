// Stand-in for the app's own servers (API, www pages, statistics, control rules, log upload, update check) on this machine.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/**
 * A small working replacement of the app server. Accounts, tokens, SMS codes, comments, feedback,
 * messages, invite codes, devices and uploads are kept in memory; ads, tabs, menus, home modules,
 * versions, ABI config, control rules, articles and pages come from app-server.json beside this
 * class. {@link #start()} runs it on a free loopback port; setting the system property app.server
 * to its host:port before AppConfig loads points the app at it.
 */
public class AppServer {

    /** Answer codes the app handles. */
    static final int OK = 200, SMS_FAILED = 1000, SMS_LIMIT = 1001, PHONE_TAKEN = 1002, PHONE_UNKNOWN = 1003,
            NOT_LOGGED_IN = 1004, BAD_APP_TOKEN = 1005, LOGIN_EXPIRED = 1006, BAD_PASSWORD = 1007,
            BAD_CODE = 1008, BAD_INVITE = 1009;
    private static final long CODE_VALID_MS = 30 * 60 * 1000L;

    /** System property holding the base URL of the server running in this JVM. */
    static final String URL_PROPERTY = "stub.server.url";

    private static AppServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private JsonObject data;
    private Map<String, String> offeredUpdate;
    private Map<String, String> offeredAppVersion;
    private final KeyPair keys;
    private HttpServer http;
    private String baseUrl;

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByInvite = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCountToday = new HashMap<>();
    private final List<String> appTokens = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> comments = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> replies = new ArrayList<>();
    private final Map<String, String> jrttTokens = new HashMap<>();
    private final Map<String, String> shareRewardDay = new HashMap<>();
    private final Map<String, List<String>> uploads = new LinkedHashMap<>();

    static class User {
        String id, phone, password, openId, from, name, token, inviteCode, invitedBy;
        String grade = "0";
        String vipExpireTime = "";
        String tipType = "";
        String userType = "1";
        final List<String> invitees = new ArrayList<>();
    }

    static class SmsCode {
        String code;
        long time;
    }

    static class Device {
        String meid, createTime;
        int opens, actives;
        final List<JsonObject> messages = new ArrayList<>();
        int readMessages;
    }

    AppServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * Starts the server once per JVM on a free loopback port and returns its base URL; later calls,
     * from any class loader, return the same URL.
     */
    public static synchronized String start() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            AppServer server;
            try {
                server = new AppServer();
                server.listen();
                // Links in the data file that start with "/" are paths on this server.
                String text = new String(readAll(AppServer.class.getResourceAsStream("app-server.json")), StandardCharsets.UTF_8);
                server.data = JsonParser.parseString(text.replace("\": \"/", "\": \"" + server.baseUrl)).getAsJsonObject();
                server.fillMd5(server.data);
            } catch (Exception e) {
                throw new IllegalStateException("app server stand-in did not start", e);
            }
            running = server;
            url = server.baseUrl;
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    /** The host:port of the running server, the value for the app.server setting. */
    public static String hostPort() {
        String url = start();
        return url.substring("http://".length(), url.length() - 1);
    }

    /** Decoded bodies uploaded to a path such as "/functiondata.php", oldest first. */
    public static List<String> uploads(String path) {
        String json = new String(fetch(start() + "_stub/uploads?path=" + encode(path)), StandardCharsets.UTF_8);
        List<String> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(e.getAsString());
        }
        return list;
    }

    /**
     * The update the version check (chkversion.php) offers from now on, in place of the data
     * file's: its upl attributes (pkg, vc, vn, url, md5, sz, showDialog, content); none clears it.
     */
    public static void offerUpdate(Map<String, String> upl) {
        StringBuilder q = new StringBuilder();
        if (upl != null) {
            for (Map.Entry<String, String> e : upl.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        fetch(start() + "_stub/update?" + q);
    }

    /**
     * The app version the version check (/v1/sys/appVersion) answers from now on, in place of the
     * data file's: version_code, toggle, app_url, app_desc; none clears it.
     */
    public static void offerAppVersion(Map<String, String> version) {
        StringBuilder q = new StringBuilder();
        if (version != null) {
            for (Map.Entry<String, String> e : version.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        fetch(start() + "_stub/appVersion?" + q);
    }

    /** An answer from the service staff to a device's feedback in one category. */
    public static void replyToFeedback(String meid, String categoryId, String content) {
        fetch(start() + "_stub/reply?meid=" + encode(meid) + "&feedback_type=" + encode(categoryId)
                + "&content=" + encode(content));
    }

    private static byte[] fetch(String url) {
        try {
            return readAll(new java.net.URL(url).openStream());
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start command: runs the server and prints its base URL. */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.sleep(Long.MAX_VALUE);
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            synchronized (this) {
                answer = route(path, params, body);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found");
            } else if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "text/plain", "");
            } else if (answer instanceof byte[]) {
                sendBytes(exchange, 200, "application/vnd.android.package-archive", (byte[]) answer);
            } else if (answer instanceof Picture) {
                sendBytes(exchange, 200, "image/png", Picture.PNG);
            } else if (answer instanceof Page) {
                send(exchange, 200, ((Page) answer).type, ((Page) answer).text);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** A plain solid square for every picture the data file names. */
    static class Picture {
        static final byte[] PNG = solidPng();

        private static byte[] solidPng() {
            try {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        image.setRGB(x, y, 0x3F7FBF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The package served under /download/<name>, the same bytes every time: an apk whose manifest
     * names the package and version the data file's "apks" gives for the name, and a file naming it.
     */
    byte[] apk(String name) throws IOException {
        JsonObject info = data.has("apks") && data.getAsJsonObject("apks").has(name) ? data.getAsJsonObject("apks").getAsJsonObject(name) : null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        if (info != null) {
            java.util.zip.ZipEntry manifest = new java.util.zip.ZipEntry("AndroidManifest.xml");
            manifest.setTime(0);
            zip.putNextEntry(manifest);
            zip.write(binaryManifest(info.get("pkg").getAsString(), info.get("vc").getAsInt(), info.get("vn").getAsString()));
            zip.closeEntry();
        }
        java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("assets/name.txt");
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(name.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** A compiled (binary XML) manifest: <manifest package versionCode versionName/>. */
    static byte[] binaryManifest(String pkg, int versionCode, String versionName) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", pkg, versionName};
        java.io.ByteArrayOutputStream pool = new java.io.ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            le16(pool, strings[i].length());
            for (char c : strings[i].toCharArray()) {
                le16(pool, c);
            }
            le16(pool, 0);
        }
        while (pool.size() % 4 != 0) {
            pool.write(0);
        }
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // string pool
        int poolHeader = 28 + 4 * strings.length;
        le16(body, 0x0001); le16(body, 28); le32(body, poolHeader + pool.size());
        le32(body, strings.length); le32(body, 0); le32(body, 0); le32(body, poolHeader); le32(body, 0);
        for (int o : offsets) {
            le32(body, o);
        }
        body.write(pool.toByteArray(), 0, pool.size());
        // resource ids of the attribute names versionCode, versionName
        le16(body, 0x0180); le16(body, 8); le32(body, 16); le32(body, 0x0101021b); le32(body, 0x0101021c);
        // <manifest xmlns:android=...>
        le16(body, 0x0100); le16(body, 16); le32(body, 24); le32(body, 1); le32(body, -1); le32(body, 2); le32(body, 3);
        le16(body, 0x0102); le16(body, 16); le32(body, 16 + 20 + 3 * 20); le32(body, 1); le32(body, -1);
        le32(body, -1); le32(body, 5); le16(body, 20); le16(body, 20); le16(body, 3); le16(body, 0); le16(body, 0); le16(body, 0);
        attribute(body, 3, 0, -1, 0x10, versionCode);
        attribute(body, 3, 1, 7, 0x03, 7);
        attribute(body, -1, 4, 6, 0x03, 6);
        le16(body, 0x0103); le16(body, 16); le32(body, 24); le32(body, 1); le32(body, -1); le32(body, -1); le32(body, 5);
        le16(body, 0x0101); le16(body, 16); le32(body, 24); le32(body, 1); le32(body, -1); le32(body, 2); le32(body, 3);
        java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
        le16(xml, 0x0003); le16(xml, 8); le32(xml, 8 + body.size());
        xml.write(body.toByteArray(), 0, body.size());
        return xml.toByteArray();
    }

    private static void attribute(java.io.ByteArrayOutputStream out, int ns, int name, int raw, int type, int data) {
        le32(out, ns); le32(out, name); le32(out, raw); le16(out, 8); out.write(0); out.write(type); le32(out, data);
    }

    private static void le16(java.io.ByteArrayOutputStream out, int v) {
        out.write(v & 0xff); out.write((v >> 8) & 0xff);
    }

    private static void le32(java.io.ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff); le16(out, (v >>> 16) & 0xffff);
    }

    /** Entries linking a package under /download/ with an empty "md5" get the MD5 of what is served there. */
    private void fillMd5(JsonElement e) throws Exception {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                fillMd5(child);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String link = o.has("down_url") ? o.get("down_url").getAsString() : o.has("url") && o.get("url").isJsonPrimitive() ? o.get("url").getAsString() : null;
            if (link != null && link.startsWith(baseUrl + "download/") && o.has("md5") && o.get("md5").getAsString().isEmpty()) {
                byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(apk(link.substring((baseUrl + "download/").length())));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                o.addProperty("md5", hex.toString());
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                fillMd5(child.getValue());
            }
        }
    }

    static class Page {
        final String type, text;

        Page(String type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    private Object route(String path, Map<String, String> p, byte[] body) throws Exception {
        switch (path) {
            // accounts
            case "/v1/sys/getoatuhlogin": return loginConfig();
            case "/v1/Sms/sendMsg": return sendSms(p.get("data"));
            case "/v1/account/register": return register(p.get("phone"), decrypt(p.get("password")));
            case "/v1/account/backPwd": return resetPassword(p.get("phone"), decrypt(p.get("password")));
            case "/v1/account/loginPwd": return loginByPassword(p.get("phone"), decrypt(p.get("password")), p.get("invite_code"));
            case "/v1/account/loginCode": return loginByCode(p.get("phone"), p.get("code"), p.get("invite_code"));
            case "/oauthuser": return loginByPlatform(p);
            case "/v1/account/info": return accountInfo(p.get("access_token"));
            case "/v1/account/receiveShareCode": return receiveInvite(p.get("access_token"), p.get("code"));
            case "/v1/share_friend/to": return inviteShared(p.get("share_code"));
            case "/v1/share_friend/read": return invitePage(p.get("access_token"));
            case "/v1/member/index": return memberPage(p.get("access_token"));
            // content
            case "/article": return articles(p);
            case "/v1/article_comment/create": return commitComment(p);
            case "/v1/article_comment/index": return myComments(p);
            case "/v1/feedback_category/index": return result(OK, null, data.get("feedbackCategories"));
            case "/v1/feedback/create": return submitFeedback(p);
            case "/v1/feedback/reply": return feedbackReplies(p.get("meid"), p.get("feedback_type"));
            case "/v1/message/index": return messages(p.get("meid"));
            case "/v1/message/num": return messageNum(p.get("meid"));
            case "/app_recommend": return result(OK, null, data.get("recommendNews"));
            case "/jrtt/access_token": return jrttToken(p.get("udid"));
            case "/jrtt/articles": return jrttNews(p.get("access_token"));
            // configuration
            case "/v1/ad/index": return ads(p.get("ad_site_id"));
            case "/v1/huodong/index": return result(OK, null, data.get("activity"));
            case "/v1/app_menu/index": return result(OK, null, data.get("tabs"));
            case "/v1/my_menu/index": return result(OK, null, data.get("menus"));
            case "/v1/sys/homePageModule": return result(OK, null, data.get("homeModules"));
            case "/v1/sys/appVersion": return offeredAppVersion != null ? gson.toJsonTree(offeredAppVersion) : data.getAsJsonObject("versions").get("app");
            case "/_stub/appVersion":
                offeredAppVersion = p.isEmpty() ? null : new LinkedHashMap<>(p);
                return new JsonObject();
            case "/chkversion.php": return updateInfo(p.get("pkg"), p.get("vc"));
            case "/_stub/update":
                offeredUpdate = p.isEmpty() ? null : new LinkedHashMap<>(p);
                return new JsonObject();
            case "/v1/sys/globalConfig": return data.get("globalConfig");
            case "/v1/sys/abiConfig": return data.get("abiConfig");
            case "/getctrl.php": return ctrl("ctrlInfo");
            case "/multiadctrol.php": return ctrl("advCtrlInfo");
            // logs
            case "/logs/device_users/create": return createDevice(p);
            case "/logs/device_users/open": return countDevice(p.get("meid"), true);
            case "/logs/device_users/active": return countDevice(p.get("meid"), false);
            case "/v1/ad/logs": return keepLog(path, p, p.get("ad_id"));
            case "/logs/open_logs/create":
            case "/v1/app_recommend/logs": return keepLog(path, p, p.get("meid"));
            // for tests
            case "/_stub/uploads": return uploads.containsKey(p.get("path")) ? gson.toJsonTree(uploads.get(p.get("path"))) : new JsonArray();
            case "/_stub/reply":
                addReply(p.get("meid"), p.get("feedback_type"), p.get("content"));
                return new JsonObject();
            // statistics and log uploads
            case "/userdata.php":
            case "/newuser.php":
            case "/functiondata.php":
            case "/multiaddata.php":
            case "/daBehaveCount.php":
            case "/newuserdata.php": return keepStatistics(path, body);
            case "/uploadlog.php":
            case "/uploadlog_multiaccount.php":
            case "/uploadlogvip_multiaccount.php": return keepLogFile(path, body);
        }
        if (path.startsWith("/download/")) {
            return apk(path.substring("/download/".length()));
        }
        if (path.startsWith("/pic/")) {
            return new Picture();
        }
        if (path.startsWith("/v1/article/read/id/")) {
            return articlePage(path.substring("/v1/article/read/id/".length()).replace(".html", ""));
        }
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(path)) {
            return html(pages.get(path).getAsString());
        }
        return null;
    }

    // ---- accounts ----

    private JsonObject loginConfig() {
        String token = newSecret();
        appTokens.add(token);
        JsonObject d = new JsonObject();
        d.addProperty("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        d.addProperty("token", token);
        return result(OK, null, d);
    }

    private String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject sendSms(String json) {
        String phone;
        int type;
        try {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            phone = request.get("phone").getAsString();
            type = request.get("type").getAsInt();
        } catch (Exception e) {
            return result(SMS_FAILED, "获取失败，请稍后再试", null);
        }
        if (phone.isEmpty()) {
            return result(SMS_FAILED, "获取失败，请稍后再试", null);
        }
        boolean known = usersByPhone.containsKey(phone);
        if (type == 1 && known) {
            return result(PHONE_TAKEN, "当前手机号已被注册", null);
        }
        if ((type == 2 || type == 3) && !known) {
            return result(PHONE_UNKNOWN, "手机号未注册，请注册后使用", null);
        }
        String dayKey = today() + phone;
        int count = smsCountToday.containsKey(dayKey) ? smsCountToday.get(dayKey) : 0;
        if (count >= data.get("smsDailyLimit").getAsInt()) {
            return result(SMS_LIMIT, "今日获取验证码次数已达上限", null);
        }
        smsCountToday.put(dayKey, count + 1);
        SmsCode code = new SmsCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.time = System.currentTimeMillis();
        smsCodes.put(phone, code);
        JsonObject d = new JsonObject();
        d.addProperty("code", code.code);
        return result(OK, null, d);
    }

    private JsonObject register(String phone, String password) {
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            return result(SMS_FAILED, "手机号或密码无效", null);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(PHONE_TAKEN, "当前手机号已被注册", null);
        }
        User user = newUser();
        user.phone = phone;
        user.password = password;
        user.name = phone;
        usersByPhone.put(phone, user);
        return result(OK, "注册成功", null);
    }

    private JsonObject resetPassword(String phone, String password) {
        User user = phone == null ? null : usersByPhone.get(phone);
        if (user == null) {
            return result(PHONE_UNKNOWN, "手机号未注册，请注册后使用", null);
        }
        if (password == null || password.isEmpty()) {
            return result(SMS_FAILED, "密码无效", null);
        }
        user.password = password;
        return result(OK, "修改成功", null);
    }

    private JsonObject loginByPassword(String phone, String password, String inviteCode) {
        User user = phone == null ? null : usersByPhone.get(phone);
        if (user == null) {
            return result(PHONE_UNKNOWN, "手机号未注册，请注册后使用", null);
        }
        if (password == null || !password.equals(user.password)) {
            return result(BAD_PASSWORD, "账号或密码错误", null);
        }
        return loggedIn(user, inviteCode);
    }

    private JsonObject loginByCode(String phone, String code, String inviteCode) {
        User user = phone == null ? null : usersByPhone.get(phone);
        if (user == null) {
            return result(PHONE_UNKNOWN, "手机号未注册，请注册后使用", null);
        }
        SmsCode issued = smsCodes.get(phone);
        if (issued == null || code == null || !issued.code.equals(code)
                || System.currentTimeMillis() - issued.time > CODE_VALID_MS) {
            return result(BAD_CODE, "验证码错误", null);
        }
        smsCodes.remove(phone);
        return loggedIn(user, inviteCode);
    }

    private JsonObject loginByPlatform(Map<String, String> p) {
        String appToken = decrypt(p.get("token"));
        if (appToken == null || !appTokens.remove(appToken)) {
            return result(BAD_APP_TOKEN, "登录校验失败", null);
        }
        String openId = p.get("from") + ":" + p.get("openid");
        User user = usersByOpenId.get(openId);
        if (user == null) {
            user = newUser();
            user.openId = p.get("openid");
            user.from = p.get("from");
            usersByOpenId.put(openId, user);
        }
        if (p.get("name") != null) {
            user.name = p.get("name");
        }
        return loggedIn(user, null);
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(usersByPhone.size() + usersByOpenId.size() + 1);
        do {
            user.inviteCode = String.format("%06d", random.nextInt(1000000));
        } while (usersByInvite.containsKey(user.inviteCode));
        usersByInvite.put(user.inviteCode, user);
        return user;
    }

    private JsonObject loggedIn(User user, String inviteCode) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = "u" + user.id + "." + newSecret();
        usersByToken.put(user.token, user);
        if (inviteCode != null && !inviteCode.isEmpty()) {
            invite(user, inviteCode);
        }
        return result(OK, null, userData(user));
    }

    private JsonObject userData(User user) {
        JsonObject d = new JsonObject();
        d.addProperty("access_token", user.token);
        d.addProperty("grade", user.grade);
        d.addProperty("user_name", user.name);
        d.addProperty("user_type", user.userType);
        d.addProperty("tip_type", user.tipType);
        d.addProperty("vip_expire_time", user.vipExpireTime);
        d.addProperty("invite_code", user.inviteCode);
        return d;
    }

    private JsonObject accountInfo(String token) {
        if (token == null || token.isEmpty()) {
            return result(NOT_LOGGED_IN, "未登录", null);
        }
        User user = usersByToken.get(token);
        if (user == null) {
            return result(LOGIN_EXPIRED, "登陆失效,请重新登录", null);
        }
        return result(OK, null, userData(user));
    }

    /** Records that user entered inviteCode; returns an error text or null. */
    private String invite(User user, String inviteCode) {
        User inviter = usersByInvite.get(inviteCode);
        if (inviter == null) {
            return "邀请码不存在";
        }
        if (inviter == user) {
            return "不能填写自己的邀请码";
        }
        if (user.invitedBy != null) {
            return "已经领取过邀请奖励";
        }
        user.invitedBy = inviter.inviteCode;
        inviter.invitees.add(user.name);
        return null;
    }

    private JsonObject receiveInvite(String token, String code) {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return result(LOGIN_EXPIRED, "登陆失效,请重新登录", null);
        }
        String error = invite(user, code == null ? "" : code);
        if (error != null) {
            return result(BAD_INVITE, error, null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("back_url", baseUrl + "v1/share_friend/read?access_token=" + user.token);
        return result(OK, null, d);
    }

    private JsonObject inviteShared(String shareCode) {
        User user = shareCode == null ? null : usersByInvite.get(shareCode);
        JsonObject d = new JsonObject();
        boolean reward = user != null && !today().equals(shareRewardDay.get(shareCode));
        if (reward) {
            shareRewardDay.put(shareCode, today());
        }
        d.addProperty("is", reward ? 1 : 0);
        d.addProperty("day", reward ? data.get("inviteRewardDays").getAsInt() : 0);
        return result(OK, null, d);
    }

    private Object invitePage(String token) {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return html("<p>请先登录</p>");
        }
        StringBuilder b = new StringBuilder("<p>邀请码: " + user.inviteCode + "</p><ul>");
        for (String name : user.invitees) {
            b.append("<li>").append(escape(name)).append("</li>");
        }
        return html(b.append("</ul>").toString());
    }

    private Object memberPage(String token) {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return html("<p>请先登录</p>");
        }
        return html("<p>" + escape(user.name) + " 会员等级: " + user.grade + "</p>");
    }

    // ---- content ----

    private JsonObject articles(Map<String, String> p) {
        JsonArray all = data.getAsJsonArray("articles");
        int page = intOf(p.get("page"), 1);
        int rows = intOf(p.get("list_rows"), 15);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < all.size() && i < page * rows; i++) {
            list.add(all.get(i));
        }
        return result(OK, null, list);
    }

    private Object articlePage(String id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (article.get("id").getAsString().equals(id)) {
                return html("<h1>" + escape(article.get("title").getAsString()) + "</h1><p>"
                        + escape(article.get("content").getAsString()) + "</p>");
            }
        }
        return null;
    }

    private JsonObject commitComment(Map<String, String> p) {
        User user = p.get("access_token") == null ? null : usersByToken.get(p.get("access_token"));
        String content = p.get("content");
        int e;
        if (user == null) {
            e = 1;
        } else if (content == null || content.trim().isEmpty()) {
            e = 2;
        } else if (p.get("article_id") == null || p.get("article_id").isEmpty()) {
            e = 3;
        } else {
            Map<String, String> comment = new LinkedHashMap<>();
            comment.put("id", String.valueOf(comments.size() + 1));
            comment.put("article_id", p.get("article_id"));
            comment.put("user_id", user.id);
            comment.put("user_name", user.name);
            comment.put("content", content);
            comment.put("create_time", now());
            comments.add(comment);
            e = 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("e", e);
        return result(OK, null, d);
    }

    private JsonObject myComments(Map<String, String> p) {
        User user = p.get("access_token") == null ? null : usersByToken.get(p.get("access_token"));
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> c : comments) {
            if (user != null && c.get("user_id").equals(user.id) && c.get("article_id").equals(p.get("article_id"))) {
                mine.add(c);
            }
        }
        int page = intOf(p.get("page"), 1);
        int rows = intOf(p.get("list_rows"), 10);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < mine.size() && i < page * rows; i++) {
            list.add(gson.toJsonTree(mine.get(i)));
        }
        return result(user == null ? LOGIN_EXPIRED : OK, null, list);
    }

    private JsonObject submitFeedback(Map<String, String> p) {
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return result(SMS_FAILED, "反馈内容为空", null);
        }
        Map<String, String> entry = new LinkedHashMap<>(p);
        entry.put("id", String.valueOf(feedback.size() + 1));
        feedback.add(entry);
        // The category's automatic_reply is shown by the app itself; staff replies come from replyToFeedback.
        keep("/v1/feedback/create", gson.toJson(new java.util.TreeMap<>(p)));
        JsonObject d = new JsonObject();
        d.addProperty("id", entry.get("id"));
        return result(OK, null, d);
    }

    private void addReply(String meid, String categoryId, String content) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("meid", meid);
        reply.put("feedback_type", categoryId);
        reply.put("content", content);
        reply.put("create_time", now());
        replies.add(reply);
        JsonObject message = new JsonObject();
        message.addProperty("type", "feedback");
        message.addProperty("create_time", reply.get("create_time"));
        JsonObject fb = new JsonObject();
        fb.addProperty("title", "意见反馈回复");
        fb.addProperty("content", content);
        fb.addProperty("feedback_type", categoryId);
        String title = "";
        for (JsonElement e : data.getAsJsonArray("feedbackCategories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
                title = e.getAsJsonObject().get("name").getAsString();
            }
        }
        fb.addProperty("feedback_title", title);
        message.add("feedback", fb);
        device(meid).messages.add(message);
    }

    private JsonObject feedbackReplies(String meid, String categoryId) {
        JsonArray list = new JsonArray();
        // Each reply is handed out once: the app stores every reply it receives as a new chat row.
        for (Map<String, String> reply : replies) {
            if (reply.get("meid") != null && reply.get("meid").equals(meid) && reply.get("feedback_type").equals(categoryId)
                    && reply.put("delivered", "1") == null) {
                JsonObject r = new JsonObject();
                r.addProperty("content", reply.get("content"));
                r.addProperty("create_time", reply.get("create_time"));
                list.add(r);
            }
        }
        return result(OK, null, list);
    }

    private JsonObject messages(String meid) {
        Device device = device(meid);
        JsonArray all = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            all.add(e);
        }
        for (JsonObject message : device.messages) {
            all.add(message);
        }
        // Only messages not fetched before: the app stores every answer and lists all stored ones.
        JsonArray list = new JsonArray();
        for (int i = device.readMessages; i < all.size(); i++) {
            list.add(all.get(i));
        }
        device.readMessages = all.size();
        return result(OK, null, list);
    }

    private JsonObject messageNum(String meid) {
        Device device = device(meid);
        int unread = device.messages.size() + data.getAsJsonArray("messages").size() - device.readMessages;
        JsonObject d = new JsonObject();
        d.addProperty("num", String.valueOf(unread));
        return result(OK, null, d);
    }

    private JsonObject jrttToken(String udid) {
        JsonObject answer = new JsonObject();
        if (udid == null) {
            answer.addProperty("ret", 1);
            return answer;
        }
        String token = newSecret();
        jrttTokens.put(token, udid);
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        answer.addProperty("ret", 0);
        answer.add("data", d);
        return answer;
    }

    private JsonObject jrttNews(String token) {
        JsonObject answer = new JsonObject();
        boolean known = token != null && jrttTokens.containsKey(token);
        answer.addProperty("ret", known ? 0 : 1);
        if (known) {
            answer.add("data", data.get("jrttNews"));
        }
        return answer;
    }

    // ---- configuration ----

    private JsonObject ads(String siteId) {
        JsonObject sites = data.getAsJsonObject("ads");
        JsonElement site = siteId == null ? null : sites.get(siteId);
        if (site == null) {
            JsonObject empty = new JsonObject();
            empty.addProperty("type", "0");
            empty.addProperty("day_shield_count", "0");
            empty.add("list", new JsonArray());
            site = empty;
        }
        return result(OK, null, site);
    }

    private Object updateInfo(String pkg, String versionCode) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><infopack>");
        int current = intOf(versionCode, 0);
        if (offeredUpdate != null) {
            if ((pkg == null || pkg.equals(offeredUpdate.get("pkg"))) && intOf(offeredUpdate.get("vc"), 0) > current) {
                b.append("<upl");
                for (Map.Entry<String, String> a : offeredUpdate.entrySet()) {
                    b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
                }
                b.append("/>");
            }
            return new Page("text/xml; charset=utf-8", b.append("</infopack>").toString());
        }
        for (JsonElement e : data.getAsJsonObject("versions").getAsJsonArray("packages")) {
            JsonObject u = e.getAsJsonObject();
            if ((pkg == null || u.get("pkg").getAsString().equals(pkg)) && u.get("vc").getAsInt() > current) {
                b.append("<upl");
                for (Map.Entry<String, JsonElement> a : u.entrySet()) {
                    b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue().getAsString())).append('"');
                }
                b.append("/>");
            }
        }
        return new Page("text/xml; charset=utf-8", b.append("</infopack>").toString());
    }

    private JsonObject ctrl(String key) {
        JsonObject answer = new JsonObject();
        answer.add("ctrl_info", data.get(key));
        return answer;
    }

    // ---- logs ----

    private Device device(String meid) {
        String key = meid == null ? "0" : meid;
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            device.meid = key;
            devices.put(key, device);
        }
        return device;
    }

    private JsonObject createDevice(Map<String, String> p) {
        boolean known = p.get("meid") != null && devices.containsKey(p.get("meid"))
                && devices.get(p.get("meid")).createTime != null;
        Device device = device(p.get("meid"));
        if (!known) {
            device.createTime = String.valueOf(System.currentTimeMillis() / 1000);
        }
        JsonObject d = new JsonObject();
        d.addProperty("create_time", device.createTime);
        d.addProperty("is_new_user", known ? "0" : "1");
        JsonArray tags = new JsonArray();
        for (JsonElement tag : data.getAsJsonArray("pushTags")) {
            tags.add(tag);
        }
        if (p.get("channel") != null) {
            tags.add(p.get("channel"));
        }
        d.add("jpush_tag", tags);
        d.addProperty("jpush_alias", device.meid);
        return result(OK, null, d);
    }

    private JsonObject countDevice(String meid, boolean open) {
        Device device = device(meid);
        int count = open ? ++device.opens : ++device.actives;
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.addProperty("data", count);
        return answer;
    }

    private JsonObject keepLog(String path, Map<String, String> p, String required) {
        boolean kept = required != null && !required.isEmpty();
        if (kept) {
            keep(path, gson.toJson(new java.util.TreeMap<>(p)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", kept ? OK : SMS_FAILED);
        answer.addProperty("data", kept ? 1 : 0);
        return answer;
    }

    private Object keepStatistics(String path, byte[] body) {
        String text = decodeUpload(body);
        if (text == null) {
            return 400;
        }
        keep(path, text);
        return 200;
    }

    private Object keepLogFile(String path, byte[] body) {
        if (body.length == 0) {
            return 400;
        }
        keep(path, new String(body, StandardCharsets.ISO_8859_1));
        return 200;
    }

    private void keep(String path, String text) {
        List<String> list = uploads.get(path);
        if (list == null) {
            list = new ArrayList<>();
            uploads.put(path, list);
        }
        list.add(text);
    }

    /** Plain, Base64, gzip or Base64 of gzip text; null when it is none of these. */
    static String decodeUpload(byte[] body) {
        byte[] bytes = body;
        String ascii = new String(body, StandardCharsets.ISO_8859_1).trim();
        if (!ascii.isEmpty() && ascii.matches("[A-Za-z0-9+/=\\r\\n]+") && ascii.length() % 4 == 0) {
            try {
                bytes = Base64.getMimeDecoder().decode(ascii);
            } catch (IllegalArgumentException e) {
                bytes = body;
            }
        }
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try {
                bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            } catch (IOException e) {
                return null;
            }
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.isEmpty() || text.indexOf('\uFFFD') >= 0) {
            return null;
        }
        return text;
    }

    // ---- helpers ----

    private static JsonObject result(int code, String error, JsonElement d) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        if (error != null) {
            answer.addProperty("error", error);
        }
        if (d != null) {
            answer.add("data", d);
        }
        return answer;
    }

    private static Page html(String body) {
        return new Page("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        sendBytes(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
