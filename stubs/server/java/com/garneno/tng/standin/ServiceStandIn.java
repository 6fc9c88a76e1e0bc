/*
 * Stand-in for the GPS-tracker service the app talks to: the userapi.ashx methods, the update
 * check (GetVersion) and its apk, and the voice files (/<imei>/<file>). State lives in memory,
 * seeded from stubs/server/data.json; it listens on 127.0.0.1:80, and stubs/server/hosts
 * (-Djdk.net.hosts.file) maps the service's host names there.
 *
 * Parameters chosen for calls the first commit has no caller for:
 *   modifyUserByUser: username (or id), oldpwd, newpwd      modifyNameByUser: username (or id), name
 *   modifyDevicePwd: imei, pwd (the new one)                DelAmrList: name (comma-separated), imei optional
 *   SendDeviceCmd: imei, cmd, msg optional                  GetOrderListByCmd: imei, cmd, pageindex, pagesize
 *   GetCommendType: any body, answers [{cmd, name}]         GetSafeList: imei, pageindex, pagesize; or id
 *   HistoryList: imei, b, e ("yyyy-MM-dd[ HH:mm[:ss]]", '$' may stand for the space, missing = open),
 *     islac ("0" leaves out base-station fixes)
 *   DeviceMessage: strWhere (text naming the IMEI, e.g. imei='...'; empty = all), begin, pageIndex, pageSize
 */
package com.garneno.tng.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStandIn {
    /** System property holding the running server's reset, so a copy of this class in another class loader finds it. */
    private static final String KEY = "com.garneno.tng.standin.reset";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CAR_KEYS = {"id", "imei", "gpsname", "sta", "dir", "gps", "gprs", "tel", "lasttime",
            "gpstime", "vol", "iconType", "itvtime", "deviceType", "islac", "isOnline", "spe", "addre"};

    private JSONObject user, version;
    private JSONArray types;
    private List<JSONObject> devices, fences, track, messages, voices, commands;
    private int nextId;

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) return;
            try {
                ServiceStandIn s = new ServiceStandIn();
                s.load();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.createContext("/", s::handle);
                Thread t = new Thread(server::start); // a daemon, so the dispatcher thread is one too
                t.setDaemon(true);
                t.start();
                t.join();
                System.getProperties().put(KEY, (Runnable) s::load);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("service stand-in did not start", e);
            }
        }
    }

    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(KEY)).run();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("service stand-in on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private synchronized void load() {
        try {
            JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
            user = d.getJSONObject("user");
            version = d.getJSONObject("version");
            types = d.getJSONArray("commandTypes");
            devices = list(d, "devices");
            fences = list(d, "fences");
            track = list(d, "track");
            messages = list(d, "messages");
            voices = list(d, "voices");
            commands = list(d, "commands");
            // "min" in the seed = minutes after a base that is always today: 30 minutes ago, or 00:00 if later.
            LocalDateTime base = LocalDateTime.now().minusMinutes(30);
            if (base.isBefore(LocalDate.now().atStartOfDay())) base = LocalDate.now().atStartOfDay();
            String[] keys = {"gpstime", "send_time", "time", "time"};
            List<List<JSONObject>> timed = Arrays.asList(track, messages, voices, commands);
            for (int i = 0; i < keys.length; i++) {
                for (JSONObject o : timed.get(i)) o.put(keys[i], base.plusMinutes(o.optInt("min")).format(FMT));
            }
            for (JSONObject o : commands) {
                o.put("response_time", o.optString("response_message").isEmpty() ? "" : base.plusMinutes(o.optInt("min") + 1).format(FMT));
            }
            nextId = 0;
            for (JSONObject o : fences) nextId = Math.max(nextId, o.optInt("id"));
            for (JSONObject o : messages) nextId = Math.max(nextId, o.optInt("id"));
            for (JSONObject o : commands) nextId = Math.max(nextId, o.optInt("id"));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/data.json", e);
        }
    }

    private static List<JSONObject> list(JSONObject d, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = d.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        if (path.endsWith("/userapi.ashx")) {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String reply;
            try {
                reply = call(p.getOrDefault("method", ""), p);
            } catch (Exception e) {
                reply = ok(false); // malformed parameters
            }
            out = reply.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/tng_new.apk")) {
            out = bytes(200 * 1024, 7, "");
            type = "application/vnd.android.package-archive";
        } else {
            String[] s = path.split("/"); // "", imei, file
            out = s.length == 3 && hasClip(s[1], s[2]) ? bytes(8 * 1024, s[2].hashCode(), "#!AMR\n") : null;
            type = "audio/amr";
            if (out == null) {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (code == 200 && !path.endsWith("/userapi.ashx") && range.matches()) { // a part of a file, as file hosts answer
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(range.group(2)), out.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
            out = Arrays.copyOfRange(out, from, to + 1);
            code = 206;
        }
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : out.length);
        if (!head) ex.getResponseBody().write(out);
        ex.close();
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // not encoded by the caller
        }
    }

    private synchronized boolean hasClip(String imei, String name) {
        return !filter(voices, v -> is(v, "imei", imei) && is(v, "name", name)).isEmpty();
    }

    private static byte[] bytes(int n, int seed, String header) {
        byte[] b = new byte[n], h = header.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < n; i++) b[i] = i < h.length ? h[i] : (byte) (i * 31 + seed);
        return b;
    }

    private synchronized String call(String m, Map<String, String> p) throws JSONException {
        String imei = p.getOrDefault("imei", "");
        JSONObject d = dev(imei);
        switch (m) {
            case "logUser":
                if (!is(user, "username", p.get("username")) || !is(user, "pwd", p.get("pwd"))) {
                    return obj().put("success", false).put("msg", "wrong account or password").toString();
                }
                return obj().put("id", user.optString("id")).put("username", user.optString("username"))
                        .put("name", user.optString("name")).toString();
            case "LoginImei":
                d = dev(p.getOrDefault("username", ""));
                if (d == null || d.optString("pwd").isEmpty() || !is(d, "pwd", p.get("password"))) {
                    return obj().put("success", false).put("msg", "wrong IMEI or password").toString();
                }
                return obj().put("id", d.optInt("id")).put("sn", d.optString("imei"))
                        .put("sortID", user.optInt("id")).put("gpsname", d.optString("gpsname")).toString();
            case "CarList": {
                // sortID: the user id gives all the user's devices, a device IMEI that device.
                String s = p.getOrDefault("sortID", "");
                List<JSONObject> l = is(user, "id", s) ? devices : filter(devices, o -> is(o, "imei", s));
                JSONArray cars = new JSONArray();
                for (JSONObject o : page(l, p.get("pageindex"), p.get("pagesize"))) cars.put(car(o));
                return obj().put("list", obj().put("car", cars)).toString();
            }
            case "DeviceInfo":
                if (d == null) return ok(false);
                return obj().put("sn", imei).put("gpsname", d.optString("gpsname")).put("mob", d.optString("tel"))
                        .put("icon", d.optInt("iconType")).put("uid", d.optString("deviceType")).put("lbs", d.optBoolean("lbs"))
                        .put("wifi", d.optBoolean("wifi")).put("lasttime", d.optString("expire"))
                        .put("iccid", d.optString("iccid")).put("drivename", d.optString("drivename")).toString();
            case "UpdataDevice": {
                Matcher f = Pattern.compile("(\\w+)='(.*)'", Pattern.DOTALL).matcher(p.getOrDefault("folderStr", ""));
                if (d == null || !f.matches()) return ok(false);
                String v = f.group(2);
                switch (f.group(1)) {
                    case "gpsname": d.put("gpsname", v); break;
                    case "mobile": d.put("tel", v); break;
                    case "sim": d.put("iccid", v); break;
                    case "lastip": d.put("drivename", v); break; // "driver name,driver phone"
                    case "icotype": d.put("iconType", Integer.parseInt(v)); break;
                    case "lbs":
                    case "wifi": d.put(f.group(1), v.equals("1") || v.equalsIgnoreCase("true")); break;
                    default: return ok(false);
                }
                return ok(true);
            }
            case "modifyDevicePwd":
                if (d == null || p.getOrDefault("pwd", "").isEmpty()) return ok(false);
                d.put("pwd", p.get("pwd"));
                return ok(true);
            case "GetSafeList": {
                List<JSONObject> l;
                if (p.containsKey("id")) {
                    l = filter(fences, o -> is(o, "id", p.get("id")));
                    imei = l.isEmpty() ? "" : l.get(0).optString("imei");
                } else {
                    l = page(filter(fences, o -> is(o, "imei", p.get("imei"))), p.get("pageindex"), p.get("pagesize"));
                }
                return obj().put("list", obj().put("imei", imei).put("data", new JSONArray(l))).toString();
            }
            case "AddSafeWl": {
                if (d == null) return ok(false);
                fences.add(fence(obj().put("imei", imei), p, "name").put("id", ++nextId));
                return obj().put("success", true).put("id", nextId).toString();
            }
            case "UpdataSafeDetail": {
                List<JSONObject> l = filter(fences, o -> is(o, "id", p.get("id")));
                if (l.isEmpty()) return ok(false);
                fence(l.get(0), p, "safeName");
                return ok(true);
            }
            case "DeleteSafe":
                return ok(fences.removeIf(o -> is(o, "id", p.get("id"))));
            case "HistoryList": {
                String b = time(p.get("b"), ""), e = time(p.get("e"), "9999");
                boolean noLbs = "0".equals(p.get("islac"));
                JSONArray h = new JSONArray();
                for (JSONObject o : sorted(track, "gpstime", false)) {
                    String t = o.optString("gpstime");
                    if (is(o, "imei", imei) && t.compareTo(b) >= 0 && t.compareTo(e) <= 0 && !(noLbs && o.optInt("islac") == 1)) {
                        h.put(obj().put("lat", o.optDouble("lat")).put("lon", o.optDouble("lon"))
                                .put("dir", o.optDouble("dir")).put("spe", o.optDouble("spe"))
                                .put("islac", o.optInt("islac")).put("gpstime", t));
                    }
                }
                return obj().put("list", obj().put("history", h)).toString();
            }
            case "DeviceMessage": {
                String w = p.getOrDefault("strWhere", ""), b = time(p.get("begin"), "");
                List<JSONObject> l = filter(sorted(messages, "send_time", true),
                        o -> (w.isEmpty() || w.contains(o.optString("imei"))) && o.optString("send_time").compareTo(b) >= 0);
                JSONArray data = new JSONArray();
                for (JSONObject o : page(l, p.get("pageIndex"), p.get("pageSize"))) {
                    JSONObject s = dev(o.optString("imei"));
                    data.put(new JSONObject(o.toString()).put("send_id", o.optString("imei"))
                            .put("send_name", s == null ? "" : s.optString("gpsname")));
                }
                return obj().put("cou", l.size()).put("data", data).toString();
            }
            case "DeleteMsg": // msgID: that message; imei: all of that device's
                if (p.containsKey("msgID")) return ok(messages.removeIf(o -> is(o, "id", p.get("msgID"))));
                messages.removeIf(o -> is(o, "imei", p.get("imei")));
                return ok(d != null);
            case "GetAmrList": {
                JSONArray a = new JSONArray();
                for (JSONObject o : filter(voices, v -> is(v, "imei", p.get("imei")) && (!p.containsKey("type") || is(v, "type", p.get("type"))))) {
                    a.put(obj().put("name", o.optString("name")).put("time", o.optString("time")));
                }
                return obj().put("amr", a).toString();
            }
            case "DelAmrAll":
                voices.removeIf(o -> is(o, "imei", p.get("imei")));
                return ok(d != null);
            case "DelAmrList": {
                List<String> names = Arrays.asList(p.getOrDefault("name", "").split(","));
                return ok(voices.removeIf(o -> names.contains(o.optString("name")) && (!p.containsKey("imei") || is(o, "imei", p.get("imei")))));
            }
            case "GetOrderList":
            case "GetOrderListByCmd": { // newest first; no "data" when the page is empty
                List<JSONObject> l = filter(sorted(commands, "time", true),
                        o -> is(o, "imei", p.get("imei")) && (m.equals("GetOrderList") || is(o, "cmd", p.get("cmd"))));
                JSONObject r = obj().put("cou", l.size());
                l = page(l, p.get("pageindex"), p.get("pagesize"));
                return (l.isEmpty() ? r : r.put("data", new JSONArray(l))).toString();
            }
            case "SendDeviceCmd": {
                String c = p.getOrDefault("cmd", ""), msg = c;
                if (d == null || c.isEmpty()) return ok(false);
                for (int i = 0; i < types.length(); i++) {
                    if (is(types.getJSONObject(i), "cmd", c)) msg = types.getJSONObject(i).optString("name");
                }
                // An online device receives it; no device answers here, so isOK stays False.
                commands.add(obj().put("id", ++nextId).put("imei", imei).put("cmd", c)
                        .put("msg", p.getOrDefault("msg", msg)).put("time", LocalDateTime.now().format(FMT))
                        .put("isOK", "False").put("isReceive", is(d, "isOnline", "True") ? "True" : "False")
                        .put("response_message", "").put("response_time", ""));
                return obj().put("success", true).put("id", nextId).toString();
            }
            case "GetCommendType":
                return types.toString();
            case "modifyUserByUser":
                if (!isUser(p) || !is(user, "pwd", p.get("oldpwd")) || p.getOrDefault("newpwd", "").isEmpty()) return ok(false);
                user.put("pwd", p.get("newpwd"));
                return ok(true);
            case "modifyNameByUser": // the display name; the account stays
                if (!isUser(p) || p.getOrDefault("name", "").isEmpty()) return ok(false);
                user.put("name", p.get("name"));
                return ok(true);
            case "GetVersion":
                return version.toString();
            default:
                return ok(false);
        }
    }

    private static JSONObject obj() {
        return new JSONObject();
    }

    private static String ok(boolean b) {
        return "{\"success\":" + b + "}";
    }

    private static boolean is(JSONObject o, String key, String value) {
        return o.optString(key).equals(value);
    }

    private JSONObject dev(String imei) {
        List<JSONObject> l = filter(devices, o -> is(o, "imei", imei));
        return l.isEmpty() ? null : l.get(0);
    }

    private boolean isUser(Map<String, String> p) {
        return is(user, "username", p.get("username")) || is(user, "id", p.get("id"));
    }

    private static List<JSONObject> filter(List<JSONObject> l, Predicate<JSONObject> f) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : l) if (f.test(o)) r.add(o);
        return r;
    }

    private static List<JSONObject> sorted(List<JSONObject> l, String key, boolean newestFirst) {
        List<JSONObject> r = new ArrayList<>(l);
        Comparator<JSONObject> c = Comparator.comparing(o -> o.optString(key));
        r.sort(newestFirst ? c.reversed() : c);
        return r;
    }

    /** Page index (from 1) of size items; missing values give page 1 of everything. */
    private static List<JSONObject> page(List<JSONObject> l, String index, String size) {
        int n = size == null || size.isEmpty() ? Math.max(1, l.size()) : Math.max(1, Integer.parseInt(size));
        int from = (index == null || index.isEmpty() ? 0 : Math.max(0, Integer.parseInt(index) - 1)) * n;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
    }

    /** A time in the stored form; blank gives dflt ("" for a start, "9999" for an end, where a bare date means its last second). */
    private static String time(String s, String dflt) {
        if (s == null || s.trim().isEmpty()) return dflt;
        s = s.trim().replace('$', ' ').replace('T', ' ');
        if (s.length() == 10) s += dflt.isEmpty() ? " 00:00" : " 23:59:59";
        if (s.length() == 16) s += ":00";
        return LocalDateTime.parse(s, FMT).format(FMT);
    }

    /** Copies the fence fields in p onto f (all of them for a new one); latlng is "lat,lon" or "lon,lat;lon,lat;...". */
    private static JSONObject fence(JSONObject f, Map<String, String> p, String nameKey) throws JSONException {
        if (p.containsKey("latlng") || !f.has("latlng")) {
            String ll = p.getOrDefault("latlng", "");
            for (String pt : ll.split(";")) {
                String[] a = pt.split(",");
                if (a.length != 2 || Double.isNaN(Double.parseDouble(a[0]) + Double.parseDouble(a[1]))) throw new IllegalArgumentException(ll);
            }
            f.put("latlng", ll);
        }
        if (p.containsKey("region") || !f.has("region")) f.put("region", Math.round(Double.parseDouble(p.getOrDefault("region", "0"))));
        if (p.containsKey("model") || !f.has("model")) f.put("model", Integer.parseInt(p.getOrDefault("model", "0")));
        for (String k : new String[]{"address", "btime", "etime", "haoWeek"}) {
            if (p.containsKey(k) || !f.has(k)) f.put(k, p.getOrDefault(k, ""));
        }
        if (p.containsKey(nameKey) || !f.has("safeName")) f.put("safeName", p.getOrDefault(nameKey, ""));
        return f;
    }

    /** A device as CarList lists it; positions stay WGS-84 (weidu/jindu and lat/lon alike), the app converts them for its map. */
    private static JSONObject car(JSONObject d) throws JSONException {
        JSONObject c = obj();
        for (String k : CAR_KEYS) c.put(k, d.opt(k));
        return c.put("weidu", d.optDouble("lat")).put("jindu", d.optDouble("lon")).put("lat", d.optDouble("lat")).put("lon", d.optDouble("lon"));
    }
}
