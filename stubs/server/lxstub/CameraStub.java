/*
 * Stand-in for the dash/trail camera behind lxIpc's device link (protocol: stubs/server/PROTOCOL.md):
 * connect/login with DID + MD5D password (connection limit), heartbeat pushes (SD state, GPS, 4G signal,
 * battery, recording time), JPEG live frames of a test picture, SD-card list by type with paging, download in
 * pieces from an offset (stoppable), delete, lock/unlock, format, the binary-command settings (alarm, time,
 * TF/car, extern, 4G, Wi-Fi, reboot, reset), the JSON userdata commands (Menu/Info/Device) and the firmware
 * update with progress pushes, plus the identity request of the LAN dashcam (Cloud.getNVTDevidInfo).
 * Plain JDK: two TCP ports on 127.0.0.1 (direct Wi-Fi and relay), each plays every seeded camera
 * (data/cameras.json; the camera is chosen by the DID in login). Settings start from data/camera.json, SD
 * cards from data/sd/<DID>/{Movie,Lock,GPS,Photo}/ (no folder = no SD card). State lives in memory; the data
 * folder is never written.
 */
package lxstub;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two accept loops, one per loopback port, hand each connection to a Link that runs on the shared
 * pool. A Link reads requests framed as a four-byte header length, a JSON header, a four-byte
 * payload length and a payload that is read and thrown away. It answers each request with the
 * request's cmd and seq plus a result code, and only after that runs the request's after action,
 * so heartbeat, download and firmware pushes always follow the reply. Every command except
 * identity and login needs an earlier login on the same Link, and gets -4 without one. All Links
 * that log in with the same DID share one Cam, and handle changes a Cam only while holding that
 * Cam's lock. The links set lets stop and closeAll find every open connection.
 */
public final class CameraStub {
    private static final String TAG = "CameraStub";
    private static final String[] DIRS = {null, "Movie", "Lock", "GPS", "Photo"};   // index = list type
    private static final Map<String, String> ITEMS = new LinkedHashMap<>();           // "set" what -> menu item
    static {
        String[] p = {"motion", "MOTION_DETECT", "gsensor", "GSENSOR", "parking", "PARKING_MOTION", "vres", "MOVIE_SIZE",
                "audio", "RECORD_AUDIO", "exposure", "EXPOSURE", "frequency", "FREQUENCY", "wdr", "WDR"};
        for (int i = 0; i < p.length; i += 2) ITEMS.put(p[i], p[i + 1]);
    }
    private static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEG_RECT = {{0, 0, 6, 1}, {5, 0, 1, 5}, {5, 5, 1, 5}, {0, 9, 6, 1}, {0, 5, 1, 5}, {0, 0, 1, 5}, {0, 4, 6, 1}};

    private final ServerSocket direct, relay;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    private final Map<String, Object> defaults;
    private final Map<String, Cam> cams = new LinkedHashMap<>();
    private final Set<Link> links = ConcurrentHashMap.newKeySet();

    private CameraStub(int directPort, int relayPort, File dataDir) throws IOException {
        defaults = map(read(new File(dataDir, "camera.json")));
        for (Object o : (List<?>) read(new File(dataDir, "cameras.json"))) {
            Cam c = new Cam(map(o), new File(new File(dataDir, "sd"), str(map(o), "did")));
            cams.put(c.did, c);
        }
        direct = listen(directPort, false);
        relay = listen(relayPort, true);
    }

    public static CameraStub start(int directPort, int relayPort, File dataDir) throws IOException {
        return new CameraStub(directPort, relayPort, dataDir);
    }

    public int directPort() { return direct.getLocalPort(); }

    public int relayPort() { return relay.getLocalPort(); }

    /** Names of the files in one list of a camera's SD card (1 videos, 2 locked, 3 GPS tracks, 4 pictures), newest first. */
    public List<String> files(String did, int type) {
        Cam c = cams.get(did);
        List<String> l = new ArrayList<>();
        synchronized (c) { for (SdFile f : c.dirs.get(type)) l.add(f.name); }
        return l;
    }

    /** Puts an empty file at the head of one list of a camera's SD card (types as for files). */
    public void addFile(String did, int type, String name) {
        Cam c = cams.get(did);
        synchronized (c) { c.dirs.get(type).add(0, new SdFile(1000 + c.dirs.get(type).size(), name, new byte[0])); }
    }

    /** A camera's current setting: the value of a Menu item ("GSENSOR", ...), else of a Wi-Fi key ("apPwd", ...). */
    public Object setting(String did, String key) {
        Cam c = cams.get(did);
        synchronized (c) { return c.item(key) != null ? c.item(key).get("value") : c.wifi.get(key); }
    }

    /** The camera hangs: its links stay open and it reads what comes, but answers nothing more. */
    public void hang(String did) { cams.get(did).hung = true; }

    public void stop() {
        try { direct.close(); relay.close(); } catch (IOException ignored) { }
        for (Link l : links) l.close();
        pool.shutdownNow();
        timer.shutdownNow();
    }

    private ServerSocket listen(int port, boolean isRelay) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Link l = new Link(ss.accept(), isRelay);
                    links.add(l);
                    pool.execute(l);
                } catch (IOException e) {
                    if (!ss.isClosed()) System.err.println(TAG + ": accept " + e);
                }
            }
        });
        return ss;
    }

    private void closeAll(Cam c) { for (Link l : links) if (l.cam == c) l.close(); }

    // ------------------------------------------------------------------ one seeded camera
    private static final class SdFile {
        final int fid; final String name; final byte[] data;
        SdFile(int fid, String name, byte[] data) { this.fid = fid; this.name = name; this.data = data; }
    }

    private final class Cam {
        final Map<String, Object> seed, cfg;
        final String did, type;
        final boolean sd, cardv;
        final List<List<SdFile>> dirs = new ArrayList<>();
        final Map<String, Object> g4 = new LinkedHashMap<>();
        String pwd, fw, fwNew;
        List<Object> menu;
        Map<String, Object> time, wifi;
        long clockOfs, recSince = System.currentTimeMillis();
        int logins;
        volatile boolean hung;   // reads requests, answers none

        Cam(Map<String, Object> seed, File sdDir) throws IOException {
            this.seed = seed;
            cfg = map(seed.get("config"));
            did = str(seed, "did");
            pwd = str(seed, "pwd");
            type = str(seed, "userdata2");
            cardv = "cardv".equals(type);
            fw = str(cfg, "Version");
            // Unlike a real camera, which would learn of new firmware from elsewhere, the offered
            // version is made up by raising the current version's trailing number by one. For
            // example, "V1.09" loses "09" to give "V1.", then 9 + 1 is appended to give "V1.10".
            // fwNew becomes null once upgrade finishes, and from then on update answers -1.
            fwNew = fw.replaceAll("\\d+$", "") + (Long.parseLong(fw.replaceAll("^.*?(\\d+)$", "$1")) + 1);
            sd = sdDir.isDirectory();
            int fid = 1;
            for (int t = 0; t < DIRS.length; t++) {
                List<SdFile> l = new ArrayList<>();
                dirs.add(l);
                File[] fs = t == 0 ? null : new File(sdDir, DIRS[t]).listFiles();
                if (fs == null) continue;
                Arrays.sort(fs, Comparator.comparing(File::getName).reversed());
                for (File f : fs) l.add(new SdFile(fid++, f.getName(), Files.readAllBytes(f.toPath())));
            }
            g4.put("state", Math.min(4, (long) dbl(cfg.get("Signal"))));
            g4.put("service", str(cfg, "ICCIDProductor"));
            g4.put("iccid", str(cfg, "ICCID"));
            g4.put("phone", str(cfg, "Mobile"));
            reset();
        }

        void reset() {
            menu = list(copy(defaults.get("menu")));
            time = map(copy(defaults.get("time")));
            wifi = map(copy(defaults.get("wifi")));
            wifi.put("apSsid", "CAM-" + did.substring(did.lastIndexOf('-') + 1));
        }

        Map<String, Object> item(String name) {
            for (Object o : menu) if (name.equals(map(o).get("item"))) return map(o);
            return null;
        }

        boolean setItem(String name, long v) {
            Map<String, Object> it = item(name);
            if (it != null) for (Object s : list(it.get("support"))) {
                if (num(map(s).get("value")) == v) { it.put("value", v); return true; }
            }
            return false;
        }

        Map<String, Object> level(String name) {
            Map<String, Object> it = item(name), keys = new LinkedHashMap<>();
            if (it != null) for (Object s : list(it.get("support"))) keys.put(str(map(s), "key"), map(s).get("value"));
            return obj("cur", it == null ? -1L : it.get("value"), "map", keys);
        }

        Map<String, Object> cycle() {
            Map<String, Object> it = item("MOVIE_CYCLIC_REC");
            List<Object> sup = list(it.get("support")), cycles = new ArrayList<>();
            int cur = -1;
            for (int i = 0; i < sup.size(); i++) {
                String k = str(map(sup.get(i)), "key").replaceAll("\\D", "");
                cycles.add(k.isEmpty() ? 0L : Long.parseLong(k));
                if (num(map(sup.get(i)).get("value")) == num(it.get("value"))) cur = i;
            }
            return obj("cur", cur, "cycles", cycles);
        }

        long total() {
            String s = str(cfg, "SDCard");
            return !sd || s.indexOf('|') < 0 ? 0 : Long.parseLong(s.substring(s.indexOf('|') + 1)) << 20;
        }

        long used() {
            long n = 0;
            for (List<SdFile> l : dirs) for (SdFile f : l) n += f.data.length;
            return n;
        }

        /**
         * A real recorder reports its own recording time; here the time is only counted. A cardv
         * camera with a card reports the seconds since this Cam was made or last formatted, plus
         * one. Any other type of camera with a card reports 0, and a camera with no card reports
         * -1.
         */
        long rec() { return !sd ? -1 : cardv ? (System.currentTimeMillis() - recSince) / 1000 + 1 : 0; }

        int battery() {
            if (cardv) return 1;
            int p = Integer.parseInt(str(cfg, "Battery").isEmpty() ? "0" : str(cfg, "Battery"));
            return p <= 5 ? 2 : p < 34 ? 3 : p < 67 ? 4 : 5;
        }

        Map<String, Object> timeObj() {
            Map<String, Object> t = obj("utc", (System.currentTimeMillis() + clockOfs) / 1000);
            t.putAll(time);
            t.put("dateMode", item("DATE_FORMAT").get("value"));
            return t;
        }

        Map<String, Object> heart() {
            return obj("cmd", "heart", "cnt", logins, "tf", sd ? 1 : 0, "rec", rec(), "gps", cardv ? 4 : 0,
                    "lat", dbl(cfg.get("Latitude")), "lon", dbl(cfg.get("Longitude")), "speed", 0,
                    "g4", g4.get("state"), "battery", battery());
        }

        Map<String, Object> cfg(Link l) {
            return obj("alarm", obj("motion", level("MOTION_DETECT"), "gsensor", level("GSENSOR"), "parking", level("PARKING_MOTION")),
                    "time", timeObj(),
                    "tfcar", obj("state", sd ? 1 : 0, "audio", item("RECORD_AUDIO").get("value"), "vres", level("MOVIE_SIZE"),
                            "vcycle", cycle(), "total", total(), "free", Math.max(0, total() - used())),
                    "extern", obj("exposure", level("EXPOSURE"), "frequency", level("FREQUENCY"), "wdr", item("WDR").get("value")),
                    "board", obj("ip", l.s.getLocalAddress().getHostAddress(), "mac", mac(), "model", l.isRelay ? 1 : 0, "cnt", logins),
                    "g4", copy(g4), "wifi", copy(wifi));
        }

        /**
         * The address comes from the DID's hashCode rather than from hardware, so the same DID
         * gets the same address on every start. Each of the four hash bytes becomes one hex pair
         * after the fixed first two pairs.
         */
        String mac() {
            int h = did.hashCode();
            return String.format("02:1a:%02x:%02x:%02x:%02x", h >>> 24, h >>> 16 & 255, h >>> 8 & 255, h & 255);
        }

        SdFile find(String path) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            for (List<SdFile> l : dirs) for (SdFile f : l) if (f.name.equals(name)) return f;
            return null;
        }

        List<SdFile> dirOf(SdFile f) {
            for (List<SdFile> l : dirs) if (l.contains(f)) return l;
            return null;
        }
    }

    // ------------------------------------------------------------------ one TCP connection
    private final class Link implements Runnable {
        final Socket s;
        final boolean isRelay;
        final DataOutputStream out;
        final Map<Integer, AtomicBoolean> dls = new ConcurrentHashMap<>();
        volatile Cam cam;
        volatile boolean closed;
        ScheduledFuture<?> heart, live;
        Runnable after;

        Link(Socket s, boolean isRelay) throws IOException {
            this.s = s;
            this.isRelay = isRelay;
            out = new DataOutputStream(s.getOutputStream());
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
                while (true) {
                    byte[] h = new byte[in.readInt()];
                    in.readFully(h);
                    in.readFully(new byte[in.readInt()]);
                    Map<String, Object> q = map(Json.parse(new String(h, StandardCharsets.UTF_8)));
                    Map<String, Object> a = obj("cmd", q.get("cmd"), "seq", q.get("seq"));
                    after = null;
                    int r = handle(str(q, "cmd"), q, a);
                    a.put("result", r);
                    if (cam == null || !cam.hung) send(a, null);
                    if (after != null) after.run();
                }
            } catch (IOException | RuntimeException e) {
                if (!closed && !(e instanceof java.io.EOFException)) System.err.println(TAG + ": link " + e);
            } finally {
                close();
            }
        }

        boolean send(Map<String, Object> h, byte[] p) {
            byte[] b = Json.write(h).getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.writeInt(b.length);
                    out.write(b);
                    out.writeInt(p == null ? 0 : p.length);
                    if (p != null) out.write(p);
                    out.flush();
                    return true;
                } catch (IOException e) {
                    close();
                    return false;
                }
            }
        }

        void close() {
            synchronized (this) {
                if (closed) return;
                closed = true;
            }
            if (heart != null) heart.cancel(false);
            stopLive();
            for (AtomicBoolean b : dls.values()) b.set(true);
            Cam c = cam;
            if (c != null) synchronized (c) { c.logins--; }
            cam = null;
            links.remove(this);
            try { s.close(); } catch (IOException ignored) { }
        }

        private int handle(String cmd, Map<String, Object> q, Map<String, Object> a) {
            if (cmd.equals("identity")) return identity(a);
            if (cmd.equals("login")) return login(str(q, "did"), str(q, "pwd"), a);
            Cam c = cam;
            if (c == null) return -4;
            synchronized (c) {
                switch (cmd) {
                    case "setpwd":
                        if (q.get("old") != null && !c.pwd.equals(q.get("old")) || str(q, "pwd").isEmpty()) return -1;
                        c.pwd = str(q, "pwd");
                        return 0;
                    case "play":
                        if (live == null) startLive(c);
                        return 0;
                    case "stop":
                        stopLive();
                        return 0;
                    case "list": return listDir(c, q, a);
                    case "download": return download(c, q, a);
                    case "dlstop": return dlstop(c, q, a);
                    case "delete": {
                        int n = 0;
                        for (Object p : list(q.get("paths"))) {
                            SdFile f = c.find(String.valueOf(p));
                            if (f != null && c.dirOf(f).remove(f)) n++;
                        }
                        a.put("count", n);
                        return c.sd ? 0 : -2;
                    }
                    case "lock": {
                        boolean lock = Boolean.TRUE.equals(q.get("lock"));
                        int n = 0;
                        for (Object p : list(q.get("paths"))) {
                            SdFile f = c.find(String.valueOf(p));
                            if (f != null && c.dirs.get(lock ? 1 : 2).remove(f)) {
                                c.dirs.get(lock ? 2 : 1).add(f);
                                c.dirs.get(lock ? 2 : 1).sort(Comparator.comparing((SdFile x) -> x.name).reversed());
                                n++;
                            }
                        }
                        a.put("count", n);
                        return c.sd ? 0 : -2;
                    }
                    case "format": return format(c);
                    case "cfg":
                        a.put("cfg", c.cfg(this));
                        return 0;
                    case "set": return set(c, str(q, "what"), q.get("value"), a);
                    case "wifiscan":
                        a.put("list", copy(defaults.get("wifiScan")));
                        return 0;
                    case "reboot":
                        // No restart takes place. Some 300 ms after the reply, every link logged
                        // in to this camera is closed. The camera's settings, files and clock
                        // offset are all kept in memory and are still there when the app
                        // reconnects.
                        after = () -> timer.schedule(() -> closeAll(c), 300, TimeUnit.MILLISECONDS);
                        return 0;
                    case "reset":
                        c.reset();
                        return 0;
                    case "update":
                        if (c.fwNew == null) return -1;
                        after = () -> pool.execute(() -> upgrade(c));
                        return 0;
                    case "userdata": return userdata(c, map(q.get("data")), a);
                    default: return -5;
                }
            }
        }

        private int identity(Map<String, Object> a) {
            if (isRelay) return -1;
            for (Cam c : cams.values()) {
                if (!c.cardv) continue;
                synchronized (c) {
                    a.putAll(obj("imei", str(c.seed, "imei"), "did", c.did, "pwd", c.pwd, "user1", str(c.seed, "userdata1"),
                            "user2", c.type, "user3", str(c.seed, "userdata3")));
                }
                return 0;
            }
            return -1;
        }

        private int login(String did, String pwd, Map<String, Object> a) {
            Cam c = cams.get(did);
            if (c == null) return -3;
            synchronized (c) {
                if (!c.pwd.equals(pwd)) return -1;
                if (cam != c) {
                    if (c.logins >= num(defaults.get("maxLogins"))) return -2;
                    Cam old = cam;
                    if (old != null) synchronized (old) { old.logins--; }
                    c.logins++;
                    cam = c;
                }
                a.put("info", obj("did", c.did, "imei", str(c.seed, "imei"), "name", str(c.seed, "name"), "type", c.type,
                        "model", str(c.cfg, "Model"), "fw", c.fw));
            }
            if (heart == null) after = () -> heart = timer.scheduleAtFixedRate(() -> {
                Cam x = cam;
                if (x == null) return;
                Map<String, Object> h;
                synchronized (x) { h = x.heart(); }
                send(h, null);
            }, 0, 1, TimeUnit.SECONDS);
            return 0;
        }

        /**
         * The frames are generated 320x240 JPEGs sent every 100 ms, whatever resolution the
         * settings name. Once liveMaxMs has passed, live view stops by itself and pushes a
         * CloseLiveview userdata message. The pts value is the number of milliseconds since play.
         */
        private synchronized void startLive(Cam c) {
            long t0 = System.currentTimeMillis(), max = num(defaults.get("liveMaxMs"));
            int[] n = {0};
            live = timer.scheduleAtFixedRate(() -> {
                long ms = System.currentTimeMillis() - t0;
                if (ms > max) {
                    stopLive();
                    send(obj("cmd", "userdata", "data", obj("cmd", "CloseLiveview")), null);
                    return;
                }
                long rec;
                synchronized (c) { rec = c.rec(); }
                send(obj("cmd", "frame", "type", 1, "w", 320, "h", 240, "pts", ms, "rec", rec), frame(c.did, n[0]++));
            }, 0, 100, TimeUnit.MILLISECONDS);
        }

        private synchronized void stopLive() {
            if (live != null) live.cancel(false);
            live = null;
        }

        private int listDir(Cam c, Map<String, Object> q, Map<String, Object> a) {
            int type = (int) num(q.get("type")), page = (int) Math.max(1, num(q.get("page"))), count = (int) Math.max(1, num(q.get("count")));
            a.putAll(obj("type", type, "page", page, "totPage", 0, "total", 0, "files", new ArrayList<>()));
            if (!c.sd) return -2;
            if (type < 1 || type >= DIRS.length) return -1;
            List<SdFile> l = c.dirs.get(type);
            List<Object> files = new ArrayList<>();
            for (int i = (page - 1) * count; i < Math.min(l.size(), page * count); i++) {
                SdFile f = l.get(i);
                boolean stamp = f.name.matches("\\d{8}_\\d{6}.*");
                String t = stamp ? f.name.substring(9, 15) : "";
                files.add(obj("path", "/" + DIRS[type] + "/" + f.name, "name", f.name, "size", f.data.length, "fid", f.fid,
                        "ofs", 0, "date", stamp ? f.name.substring(0, 8) : "",
                        "time", stamp ? t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4) : ""));
            }
            a.putAll(obj("totPage", (l.size() + count - 1) / count, "total", l.size(), "files", files));
            return l.isEmpty() ? -1 : 0;
        }

        private int download(Cam c, Map<String, Object> q, Map<String, Object> a) {
            SdFile f = c.find(str(q, "path"));
            if (f == null) return c.sd ? -1 : -2;
            AtomicBoolean stop = new AtomicBoolean(), old = dls.put(f.fid, stop);
            if (old != null) old.set(true);
            byte[] d = f.data;
            a.putAll(obj("fid", f.fid, "size", d.length));
            long from = Math.min(d.length, Math.max(0, num(q.get("offset"))));
            after = () -> pool.execute(() -> {
                for (long o = from; ; o += 8192) {
                    int n = (int) Math.min(8192, d.length - o);
                    boolean end = o + n >= d.length;
                    synchronized (out) {
                        if (stop.get() || !send(obj("cmd", "data", "fid", f.fid, "offset", o, "size", d.length, "end", end),
                                Arrays.copyOfRange(d, (int) o, (int) o + n))) return;
                    }
                    if (end) break;
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
                dls.remove(f.fid, stop);
            });
            return 0;
        }

        private int dlstop(Cam c, Map<String, Object> q, Map<String, Object> a) {
            SdFile f = q.get("path") == null ? null : c.find(str(q, "path"));
            Integer fid = q.get("fid") != null ? Integer.valueOf((int) num(q.get("fid"))) : f != null ? Integer.valueOf(f.fid) : null;
            boolean any = q.get("fid") == null && q.get("path") == null;
            int n = 0;
            for (Map.Entry<Integer, AtomicBoolean> e : dls.entrySet()) {
                if (!any && !e.getKey().equals(fid)) continue;
                e.getValue().set(true);
                dls.remove(e.getKey());
                n++;
            }
            a.put("count", n);
            return any || n > 0 ? 0 : -1;
        }

        /**
         * Formatting only empties the in-memory lists and restarts the recording count. The files
         * under data/sd stay on disk, so the next start of the stub loads them again.
         */
        private int format(Cam c) {
            if (!c.sd) return -2;
            for (List<SdFile> l : c.dirs) l.clear();
            c.recSince = System.currentTimeMillis();
            return 0;
        }

        private int set(Cam c, String what, Object v, Map<String, Object> a) {
            boolean ok = true;
            String cid;
            switch (what) {
                case "motion": case "gsensor": case "parking": cid = "SetAlarm"; break;
                case "vres": case "vcycle": case "audio": cid = "SetTFCar"; break;
                case "exposure": case "frequency": case "wdr": cid = "SetExtern"; break;
                case "time": cid = "SetTime"; break;
                case "phone": cid = "Set4GInFo"; break;
                case "wifiSsid": case "wifiPwd": case "wifiMode": cid = "SetWiFi"; break;
                default: return -1;
            }
            if (v instanceof Boolean) v = (Boolean) v ? 1L : 0L;
            if (ITEMS.containsKey(what)) {
                ok = c.setItem(ITEMS.get(what), num(v));
            } else if (what.equals("vcycle")) {
                List<Object> sup = list(c.item("MOVIE_CYCLIC_REC").get("support"));
                ok = num(v) >= 0 && num(v) < sup.size() && c.setItem("MOVIE_CYCLIC_REC", num(map(sup.get((int) num(v))).get("value")));
            } else if (what.equals("time")) {
                Map<String, Object> t = map(v);
                if (t.get("utc") != null) c.clockOfs = num(t.get("utc")) * 1000 - System.currentTimeMillis();
                for (String k : new String[]{"tzone", "summer", "osd", "timeMode"}) if (t.containsKey(k)) c.time.put(k, t.get(k));
                if (t.get("dateMode") != null) ok = c.setItem("DATE_FORMAT", num(t.get("dateMode")));
            } else if (what.equals("phone")) {
                c.g4.put("phone", String.valueOf(v));
            } else if (what.equals("wifiMode")) {
                ok = num(v) == 0 || num(v) == 1;
                if (ok) c.wifi.put("mode", v);
            } else {
                ok = what.equals("wifiSsid") ? !String.valueOf(v).isEmpty() : String.valueOf(v).length() >= 8;
                if (ok) c.wifi.put(what.equals("wifiSsid") ? "apSsid" : "apPwd", String.valueOf(v));
            }
            a.put("cid", cid);
            a.put("cfg", c.cfg(this));
            return ok ? 0 : -1;
        }

        private int userdata(Cam c, Map<String, Object> d, Map<String, Object> a) {
            String cmd = str(d, "cmd"), sub = str(d, "subcmd"), type = str(d, "type");
            Map<String, Object> op = d.get("option") == null ? new LinkedHashMap<>() : map(d.get("option"));
            if (cmd.equals("Menu") && sub.equals("Get")) {
                a.put("data", obj("cmd", "Menu", "value", copy(c.menu)));
            } else if (cmd.equals("Menu") && sub.equals("Set")) {
                for (Map.Entry<String, Object> e : op.entrySet()) c.setItem(e.getKey(), num(e.getValue()));
            } else if (cmd.equals("Info") && sub.equals("Get")) {
                List<Object> v = new ArrayList<>();
                v.add(obj("Version", obj("FW", c.fw, "FW_NEW", c.fwNew == null ? 0 : 1)));
                v.add(obj("TF", obj("freeSpace", Math.max(0, c.total() - c.used()) >> 20, "totalSpace", c.total() >> 20)));
                v.add(obj("WiFi", obj("ssid", c.wifi.get("apSsid"), "password", c.wifi.get("apPwd"))));
                a.put("data", obj("cmd", "Info", "value", v));
            } else if (cmd.equals("Info") && sub.equals("Set") && type.equals("TF") && "format".equals(op.get("op"))) {
                a.put("data", obj("cmd", "Info", "result", format(c)));
            } else if (cmd.equals("Info") && sub.equals("Set") && type.equals("WiFi") && "modify".equals(op.get("op"))) {
                String p = str(op, "password");
                boolean ok = p.length() >= 8 && p.length() <= 32;
                if (ok) {
                    c.wifi.put("apPwd", p);
                    if (!str(op, "ssid").isEmpty()) c.wifi.put("apSsid", str(op, "ssid"));
                }
                a.put("data", obj("cmd", "Info", "result", ok ? 0 : -1));
            } else if (cmd.equals("Device") && sub.equals("Reset")) {
                c.reset();
                a.put("data", obj("cmd", "Device", "result", 0));
            } else {
                return -1;
            }
            return 0;
        }

        /**
         * No firmware image is sent or checked. The progress pushes use a fixed size of 4 MiB (4
         * << 20 = 4194304). State 1 is pushed eight times, 400 ms apart, with 524288 × i bytes.
         * Then comes state 2, then state 4, then a 1.5 s pause. After that the version becomes
         * fwNew, state 6 is pushed, and 300 ms later the camera's links are closed, as after a
         * reboot. An interrupt, for example from stop's shutdownNow, ends the sequence wherever it
         * is.
         */
        private void upgrade(Cam c) {
            int size = 4 << 20;
            try {
                for (int i = 1; i <= 8; i++) {
                    Thread.sleep(400);
                    fwPush(1, size / 8 * i, size);
                }
                fwPush(2, size, size);
                Thread.sleep(400);
                fwPush(4, size, size);
                Thread.sleep(1500);
                synchronized (c) { c.fw = c.fwNew; c.fwNew = null; }
                fwPush(6, size, size);
                Thread.sleep(300);
                closeAll(c);
            } catch (InterruptedException ignored) { }
        }

        private void fwPush(int state, int n, int size) {
            send(obj("cmd", "userdata", "data", obj("cmd", "UpdateFirmware", "state", state, "DownloadedSize", n, "FirmwareSize", size)), null);
        }
    }

    // ------------------------------------------------------------------ test picture
    private static byte[] frame(String did, int n) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x203040 | (did.hashCode() & 0x3f3f3f)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect(n * 8 % 320, 120, 24, 120);
        int x = 12;
        for (char ch : String.valueOf(n).toCharArray()) {
            for (int i = 0; i < 7; i++) {
                int[] r = SEG_RECT[i];
                if ((SEG[ch - '0'] >> i & 1) != 0) g.fillRect(x + r[0] * 4, 12 + r[1] * 4, r[2] * 4, r[3] * 4);
            }
            x += 32;
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ JSON helpers
    private static Object read(File f) throws IOException {
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static Object copy(Object o) { return Json.parse(Json.write(o)); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    private static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }

    private static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : 0; }

    private static double dbl(Object o) { return o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString()); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
