/*
 * Stand-in for the cloud server behind com.ixviVan.lxIpc.Cloud (protocol: stubs/server/PROTOCOL.md).
 * It keeps camera accounts by IMEI (password as MD5D, DID, name, userdata, config string), the
 * cloud files and event messages of each camera, the commands the app queues (server, SMS, MQTT),
 * the online state (server and MQTT), the push tokens, and answers the carrier SMS/flow APIs
 * (/lingke/query, /lingke/sms, /liuxin/sms) for the SIM cards (ICCID) found in the configs.
 * Plain JDK only: com.sun.net.httpserver on 127.0.0.1. State lives in memory, seeded from a data
 * folder (cameras.json, files.json, messages.json, files/<imei>/...); the folder is never written.
 *
 * Seeded cameras (data/cameras.json), plain passwords in brackets:
 *   869012345678901  LXHG-104501-AMWKE  hunt4g, carrier mqzy, online    ("123456")
 *   869012345678927  LXHG-104502-CXLNR  hunt4g, carrier lingke, offline ("654321")
 *   869012345678919  LXCD-208830-BFJTD  cardv, online                   ("888888")
 *
 * Run: javac -d /tmp/stub-out stubs/server/lxstub/*.java && java -cp /tmp/stub-out lxstub.CloudStub 0 stubs/server/data
 */
package lxstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudStub {
    private static final String TAG = "CloudStub";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File filesDir;
    private final List<Map<String, Object>> cameras;
    private final List<Map<String, Object>> files;
    private final List<Map<String, Object>> messages;
    private final Map<String, List<String>> commands = new HashMap<>();   // imei -> "method:cmd"
    private final Map<String, String[]> pushTokens = new HashMap<>();     // token -> {language, imeis}
    private final Map<String, Object[]> replies = new HashMap<>();        // api method -> {status, body}, once

    @SuppressWarnings("unchecked")
    private CloudStub(int port, File dataDir) throws IOException {
        cameras = (List<Map<String, Object>>) read(new File(dataDir, "cameras.json"));
        files = (List<Map<String, Object>>) read(new File(dataDir, "files.json"));
        messages = (List<Map<String, Object>>) read(new File(dataDir, "messages.json"));
        filesDir = new File(dataDir, "files");
        for (Map<String, Object> cam : cameras) cam.put("config", Json.write(cam.get("config")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", ex -> handle(ex, true));
        server.createContext("/lingke/", ex -> handle(ex, false));
        server.createContext("/liuxin/", ex -> handle(ex, false));
        server.createContext("/files/", this::serveFile);
        server.setExecutor(pool);
        server.start();
    }

    public static CloudStub start(int port, File dataDir) throws IOException {
        return new CloudStub(port, dataDir);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        CloudStub stub = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println(stub.port());
    }

    /** Commands queued for the camera, oldest first, each "method:cmd" (e.g. "sendServerCmd:602", "lingke/sms:999"). */
    public synchronized List<String> commands(String imei) {
        return new ArrayList<>(commands.getOrDefault(imei, new ArrayList<>()));
    }

    /** The newest entry of commands(imei), or null. */
    public synchronized String lastCommand(String imei) {
        List<String> l = commands.get(imei);
        return l == null ? null : l.get(l.size() - 1);
    }

    /** The imeis csv last uploaded with this push token, or null. */
    public synchronized String pushImeis(String token) {
        String[] t = pushTokens.get(token);
        return t == null ? null : t[1];
    }

    /** A field of the camera's account ("config", "mobile", "countryCode", "name", "pwd", ...), or null. */
    public synchronized Object account(String imei, String key) {
        Map<String, Object> cam = find("imei", imei);
        return cam == null ? null : cam.get(key);
    }

    /** The camera reports its state: the account's config string becomes config. */
    public synchronized void setConfig(String imei, String config) {
        find("imei", imei).put("config", config);
    }

    /** The camera uploads a file (fType 0 picture, 1 video; fTime "yyyy-MM-dd HH:mm:ss"): it joins the cloud files. */
    public synchronized void addFile(String imei, String fName, String fTime, int fType) {
        long fid = 0;
        for (Map<String, Object> f : files) fid = Math.max(fid, (Long) f.get("fid"));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("fid", fid + 1);
        f.put("imei", imei);
        f.put("fName", fName);
        f.put("thumb", "thumb/" + fName);
        f.put("fTime", fTime);
        f.put("fType", (long) fType);
        files.add(f);
    }

    /** The language last uploaded with this push token, or null. */
    public synchronized String pushLanguage(String token) {
        String[] t = pushTokens.get(token);
        return t == null ? null : t[0];
    }

    /** The ids of the messages the server holds for imei, in the order they came. */
    public synchronized List<Long> messageIds(String imei) {
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> msg : messages) if (imei.equals(msg.get("imei"))) ids.add((Long) msg.get("MsgId"));
        return ids;
    }

    /** An event of the camera imei reaching the server (name, time "yyyy-MM-dd HH:mm:ss"): a message with the next id, returned. */
    public synchronized long addMessage(String imei, String name, String time) {
        long id = 0;
        for (Map<String, Object> msg : messages) id = Math.max(id, (Long) msg.get("MsgId"));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("MsgId", ++id);
        msg.put("imei", imei);
        msg.put("Ctime", time);
        msg.put("Utime", time);
        msg.put("lat", "");
        msg.put("lon", "");
        msg.put("name", name);
        msg.put("fids", new ArrayList<>());
        messages.add(msg);
        return id;
    }

    /** The next call of an API method gets this HTTP status and body instead of its answer (a faulty server). */
    public synchronized void replyOnce(String method, int status, String body) {
        replies.put(method, new Object[]{status, body});
    }

    private static Object read(File f) throws IOException {
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex, boolean api) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        Object[] once;
        synchronized (this) { once = api ? replies.remove(path.substring(5)) : null; }
        if (once != null) {
            send(ex, (Integer) once[0], "text/html", ((String) once[1]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object answer;
        try {
            synchronized (this) {
                answer = api ? call(path.substring(5), p, "http://" + ex.getRequestHeaders().getFirst("Host"))
                        : carrier(path.substring(1), p);
            }
        } catch (RuntimeException e) {   // missing or malformed parameter
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static Map<String, Object> ret(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retCode", code);
        r.put("message", msg);
        return r;
    }

    private Map<String, Object> find(String key, String value) {
        for (Map<String, Object> cam : cameras) if (value != null && value.equals(cam.get(key))) return cam;
        return null;
    }

    private void queue(Map<String, Object> cam, String method, String cmd) {
        commands.computeIfAbsent((String) cam.get("imei"), k -> new ArrayList<>()).add(method + ":" + cmd);
    }

    private Object call(String m, Map<String, String> p, String base) {
        if (m.equals("uploadFCMPushToken")) {
            pushTokens.put(p.get("token"), new String[]{p.get("language"), p.get("imeis")});
            return ret(0, "ok");
        }
        String imei = p.get("imei");
        Map<String, Object> cam = imei != null && !imei.isEmpty() ? find("imei", imei) : find("did", p.get("did"));
        if (cam == null) return ret(1, "device not found");
        // getServerInfoByIMEI/getConfigByIMEI get MD5D("123456") from the add-device screen whatever the
        // real password is (ActivityInptDid); the app checks the typed password itself afterwards.
        if (p.containsKey("pwd") && !m.equals("getServerInfoByIMEI") && !m.equals("getConfigByIMEI")
                && !p.get("pwd").equals(cam.get("pwd"))) return ret(2, "password error");
        Map<String, Object> r = ret(0, "ok");
        Map<String, Object> data = new LinkedHashMap<>();
        switch (m) {
            case "getServerInfoByIMEI":
                for (String k : new String[]{"userdata1", "userdata2", "userdata3"}) data.put(k, cam.get(k));
                r.put("data", data);
                return r;
            case "getConfigByIMEI":
                data.put("deviceid", cam.get("did"));
                data.put("config", cam.get("config"));
                r.put("data", data);
                return r;
            case "getDeviceName":
                r.put("data", cam.get("name"));
                return r;
            case "setDevicename":
                cam.put("name", p.get("alias"));
                return r;
            case "getCloudPasswordByIMEI":
                r.put("data", cam.get("pwd"));
                return r;
            case "modifyPassword":
                if (!cam.get("pwd").equals(p.get("oldPwd"))) return ret(2, "password error");
                cam.put("pwd", p.get("newPwd"));
                return r;
            case "updateConfigParam":
                cam.put("config", p.get("config"));
                cam.put("mobile", p.get("mobile"));
                cam.put("countryCode", p.get("countryCode"));
                return r;
            case "sendServerCmd":
            case "setSMSUserdata":
            case "sendSMSWithCmd":
            case "sendMQTTSMSParam":
                queue(cam, m, p.get("cmd"));
                return r;
            case "getMQTTOnlineState":
                r.put("data", cam.get("online"));
                return r;
            case "getServerOnlineState":
                if (Boolean.TRUE.equals(cam.get("online"))) {
                    data.put("online", true);
                    data.put("time", cam.get("onlineTime"));
                    r.put("data", data);
                } else {
                    r.put("data", null);
                }
                return r;
            case "queryFileAtHtml": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> f : files) if (cam.get("imei").equals(f.get("imei"))) mine.add(f);
                mine.sort((a, b) -> ((String) b.get("fTime")).compareTo((String) a.get("fTime")));
                int page = Integer.parseInt(p.get("page")), size = Integer.parseInt(p.get("pageSize"));
                List<Object> ary = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) ary.add(fileJson(mine.get(i), base));
                r.put("curPage", page);
                r.put("totalPage", Math.max(1, (mine.size() + size - 1) / size));
                r.put("dataAry", ary);
                return r;
            }
            case "delFileAtHtml": {
                List<String> fids = Arrays.asList(p.get("fids").split(","));
                files.removeIf(f -> cam.get("imei").equals(f.get("imei")) && fids.contains(String.valueOf(f.get("fid"))));
                return r;
            }
            case "queryMsgAtHtml": {
                long msgId = Long.parseLong(p.get("msgId"));
                int sq = Integer.parseInt(p.get("sq")), count = Integer.parseInt(p.get("count"));
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> msg : messages) {
                    long id = (Long) msg.get("MsgId");
                    if (cam.get("imei").equals(msg.get("imei")) && (sq == 3 || sq == 1 && id < msgId || sq == 2 && id > msgId)) mine.add(msg);
                }
                mine.sort((a, b) -> Long.compare((Long) b.get("MsgId"), (Long) a.get("MsgId")));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> msg : mine.subList(0, Math.min(count, mine.size()))) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("MsgId", msg.get("MsgId"));
                    o.put("Did", cam.get("did"));
                    for (String k : new String[]{"Ctime", "Utime", "lat", "lon", "name"}) o.put(k, msg.get(k));
                    List<Object> fl = new ArrayList<>();
                    for (Object fid : (List<?>) msg.get("fids"))
                        for (Map<String, Object> f : files) if (fid.equals(f.get("fid"))) fl.add(fileJson(f, base));
                    o.put("FlJson", Json.write(fl));
                    list.add(o);
                }
                r.put("MsgList", list);
                return r;
            }
            case "deleteMsgAtHtml": {
                List<String> ids = Arrays.asList(p.get("msgIds").split(","));
                messages.removeIf(msg -> cam.get("imei").equals(msg.get("imei")) && ids.contains(String.valueOf(msg.get("MsgId"))));
                return r;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> fileJson(Map<String, Object> f, String base) {
        String dir = base + "/files/" + f.get("imei") + "/";
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("fid", f.get("fid"));
        o.put("fName", f.get("fName"));
        o.put("fPath", dir);
        o.put("thumb", dir + f.get("thumb"));
        o.put("fSize", new File(new File(filesDir, (String) f.get("imei")), (String) f.get("fName")).length());
        o.put("fTime", f.get("fTime"));
        o.put("fType", f.get("fType"));
        return o;
    }

    @SuppressWarnings("unchecked")
    private Object carrier(String m, Map<String, String> p) {
        Map<String, Object> cam = null;
        for (Map<String, Object> c : cameras) {
            Map<String, Object> cfg = (Map<String, Object>) Json.parse((String) c.get("config"));
            if (p.get("iccid") != null && p.get("iccid").equals(cfg.get("ICCID"))) cam = c;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        switch (m) {
            case "lingke/query":
            case "lingke/sms":
                r.put("code", cam == null ? "1001" : "0000");
                r.put("message", cam == null ? "iccid not found" : "ok");
                if (cam == null) return r;
                if (m.equals("lingke/sms")) {
                    queue(cam, m, p.get("cmd"));
                } else {
                    Map<String, Object> order = new LinkedHashMap<>();
                    order.put("flow", cam.get("flow"));
                    order.put("usedFlow", cam.get("usedFlow"));
                    r.put("data", Map.of("package_order", order));
                }
                return r;
            case "liuxin/sms":
                r.put("code", cam == null ? 1 : 0);
                r.put("msg", cam == null ? "iccid not found" : "ok");
                if (cam != null) queue(cam, m, p.get("cmd"));
                return r;
            default:
                return null;
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String[] a = ex.getRequestURI().getPath().split("/", 4);   // "", "files", imei, name
        boolean known = false;
        synchronized (this) {
            for (Map<String, Object> f : files)
                if (a.length == 4 && f.get("imei").equals(a[2]) && (a[3].equals(f.get("fName")) || a[3].equals(f.get("thumb")))) known = true;
        }
        if (!known) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = a[3].endsWith(".jpg") ? "image/jpeg" : a[3].endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(new File(new File(filesDir, a[2]), a[3]).toPath()));
    }
}
