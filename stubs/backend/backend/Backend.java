// Stand-in for the app's backend (portal.example, shop.example, sale.app.example, sale.example,
// portal.vendor.example are all this one server) and for its SMS sender: codes are printed and kept.
// Reached as an HTTP proxy, so requests are answered by path whatever host they name.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    private static final String[] USER_KEYS = {"id", "openId", "headUrl", "name", "group", "brand", "store", "brand_id",
            "store_id", "group_id", "sales", "salesmonth", "pointreality", "reward"};
    private static final String[] NEWS_KEYS = {"id", "title", "tmb", "brief", "time", "brandType"};
    private static final String[] BANNER_KEYS = {"id", "title", "link", "tmb"};
    private static final String[] SALE_KEYS = {"didJoin", "totlePoint", "yesterdaySales", "finishedOrder", "totleSales"};

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Set<String> earned = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stub failed to start on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code the SMS stand-in sent to this phone, or null. */
    public synchronized String sentCode(String phone) { return codes.get(phone); }

    /** How many reads clicknum has counted for this news ("news") or training ("cultivate"). */
    public synchronized int clicks(String type, String id) { return clicks.getOrDefault(type + "/" + id, 0); }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub listening on port " + b.port() + " (use it as the HTTP proxy)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".pdf")) { sendFile(ex, "sample.pdf", "application/pdf"); return; }
            if (lower.matches(".*\\.(png|jpg|jpeg|gif)")) { sendFile(ex, "placeholder.png", "image/png"); return; }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type, p);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            String name = path.substring(path.lastIndexOf('/') + 1);
            Object answer;
            synchronized (this) {
                answer = path.contains("/my_api/") ? api(name, p)
                        : path.endsWith("/notice/clicknum") ? clicknum(p)
                        : path.endsWith("/cultivate/cultivatePoint") ? cultivatePoint(p) : null;
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Object api(String name, Map<String, String> p) {
        switch (name) {
            case "getValidateMsg": {
                String phone = p.getOrDefault("phone", "");
                if (phone.isEmpty()) return error("请输入手机号");
                if (member("phone", phone) == null) return error("用户不存在");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[SMS stand-in] to " + phone + ": code " + code);
                return ok();
            }
            case "login": {
                JSONObject m = member("phone", p.getOrDefault("phone", ""));
                if (m == null) return error("用户不存在");
                String code = codes.get(m.getString("phone"));
                if (code == null || !code.equals(p.get("code"))) return error("验证码错误");
                return ok().fluentPut("data", pick(m.getJSONObject("user"), USER_KEYS));
            }
            case "getUserData": {
                JSONObject m = member("openId", p.getOrDefault("openid", p.getOrDefault("openId", "")));
                return m == null ? error("用户不存在") : ok().fluentPut("data", pick(m.getJSONObject("user"), USER_KEYS));
            }
            case "news": {
                String brand = p.getOrDefault("brand_id", ""), store = p.getOrDefault("store_id", "");
                JSONObject r = ok().fluentPut("news", shown("news", brand, store, NEWS_KEYS))
                        .fluentPut("banner", shown("banners", brand, store, BANNER_KEYS));
                JSONObject m = member("id", p.getOrDefault("member_id", ""));
                if (m != null) r.put("memberSaleData", pick(m.getJSONObject("sale"), SALE_KEYS));
                return r;
            }
            case "train": {
                String memberId = p.getOrDefault("member_id", "");
                JSONArray list = new JSONArray();
                for (JSONObject t : items("trainings")) {
                    if (!t.getString("brand_id").equals(p.get("brand_id")) || !t.getString("type").equals(p.get("type"))) continue;
                    boolean canEarn = toInt(t.getString("point")) > 0 && !earned.contains(memberId + "/" + t.getString("id"));
                    list.add(new JSONObject(true).fluentPut("id", t.getString("id")).fluentPut("title", t.getString("title"))
                            .fluentPut("tmb", "http://portal.example/uploads/train" + t.getString("id") + ".png")
                            .fluentPut("brief", t.getString("brief")).fluentPut("time", t.getString("time"))
                            .fluentPut("brandType", t.getString("brand_id")).fluentPut("point", t.getString("point"))
                            .fluentPut("duration", t.getString("duration")).fluentPut("is_read", canEarn ? "1" : "0"));
                }
                return ok().fluentPut("data", list);
            }
            default:
                return null;
        }
    }

    private Object clicknum(Map<String, String> p) {
        String key = p.getOrDefault("type", "") + "/" + p.getOrDefault("id", "");
        int n = clicks.merge(key, 1, Integer::sum);
        return ok().fluentPut("clicknum", String.valueOf(n));
    }

    /** "1" when this member earns this training's points now; "0" if already earned, no points, or unknown. */
    private Object cultivatePoint(Map<String, String> p) {
        JSONObject m = member("id", p.getOrDefault("memberID", ""));
        JSONObject t = null;
        for (JSONObject x : items("trainings")) if (x.getString("id").equals(p.get("cultivateID"))) t = x;
        if (m == null || t == null || toInt(t.getString("point")) <= 0) return "0";
        if (!earned.add(m.getJSONObject("user").getString("id") + "/" + t.getString("id"))) return "0";
        int pts = toInt(t.getString("point"));
        JSONObject sale = m.getJSONObject("sale"), user = m.getJSONObject("user");
        sale.put("totlePoint", String.valueOf(toInt(sale.getString("totlePoint")) + pts));
        user.put("pointreality", String.valueOf(toInt(user.getString("pointreality")) + pts));
        return "1";
    }

    private JSONArray shown(String kind, String brand, String store, String[] keys) {
        JSONArray out = new JSONArray();
        for (JSONObject it : items(kind)) {
            String itemStore = it.getString("store");
            if (Arrays.asList(it.getString("brands").split(",")).contains(brand)
                    && (itemStore == null || itemStore.isEmpty() || itemStore.equals(store)))
                out.add(pick(it, keys));
        }
        return out;
    }

    private JSONObject member(String key, String value) {
        for (JSONObject m : items("members")) {
            String v = "phone".equals(key) ? m.getString("phone") : m.getJSONObject("user").getString(key);
            if (!value.isEmpty() && value.equals(v)) return m;
        }
        return null;
    }

    private List<JSONObject> items(String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray(kind)) list.add((JSONObject) o);
        return list;
    }

    private static JSONObject pick(JSONObject from, String[] keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.getString(k));
        return o;
    }

    private static JSONObject ok() { return new JSONObject(true).fluentPut("errorCode", "0"); }

    private static JSONObject error(String msg) { return new JSONObject(true).fluentPut("errorCode", "1").fluentPut("msg", msg); }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(name.group(1), value);
        }
    }

    private static void sendFile(HttpExchange ex, String resource, String type) throws IOException {
        byte[] bytes;
        try (InputStream in = Backend.class.getResourceAsStream(resource)) { bytes = in.readAllBytes(); }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
