// Stand-in for the app's servers: answers, on this machine, the calls the app makes to its hosts
// (stubs/hosts points their names here), with state that starts from stubs/data.json.
package com.veltanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1: 80 (HTTP), 443, 446 and 4447 (HTTPS, with stubs/stub.p12) and routes by
 * the end of the path, whatever the host. Paths are relative to the working directory, the
 * project's base directory under surefire. Uploaded and seeded photos live in target/stub-photos.
 */
public class StubServer {
    static final String STUBS = "stubs/";
    static final File PHOTOS = new File("target/stub-photos");
    static final char[] PASSWORD = "stubpass".toCharArray();

    private static boolean started;
    private static JSONObject data;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> push = new HashMap<>();
    private static final List<Photo> photos = new ArrayList<>();
    private static int lastSid;

    static class Photo {
        int sid;
        String code, tab, deviceid;
        Set<String> likes = new HashSet<>();

        String file() {
            return sid + ".png";
        }
    }

    /**
     * Starts the server once per JVM. A port already taken (by the server of another class loader,
     * such as Robolectric's sandbox) counts as running.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                started = true;
                return;
            }
            load();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(STUBS + "stub.p12")) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            List<HttpServer> servers = new ArrayList<>();
            servers.add(http);
            for (int port : new int[]{443, 446, 4447}) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            }
            for (HttpServer s : servers) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(pool);
            }
            // Started from a daemon thread, the servers' own threads are daemons too and don't
            // keep the JVM alive.
            Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The token stored for a device (code "" for the base app), as the tests check it. */
    public static synchronized String token(String code, String deviceid) {
        return tokens.get(code + "|" + deviceid);
    }

    // Reads data.json and lays the seeded photos out as target/stub-photos/<sid>.png.
    private static void load() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(STUBS + "data.json").toPath()), StandardCharsets.UTF_8));
        PHOTOS.mkdirs();
        for (File f : PHOTOS.listFiles()) {
            f.delete();
        }
        JSONArray seeds = data.getJSONArray("photos");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject s = seeds.getJSONObject(i);
            Photo p = new Photo();
            p.sid = s.getInt("sid");
            p.code = s.getString("code");
            p.tab = s.getString("tab");
            p.deviceid = s.getString("deviceid");
            JSONArray likes = s.getJSONArray("likes");
            for (int j = 0; j < likes.length(); j++) {
                p.likes.add(likes.getString(j));
            }
            Files.copy(new File(STUBS + s.getString("image")).toPath(), new File(PHOTOS, p.file()).toPath());
            photos.add(p);
            lastSid = Math.max(lastSid, p.sid);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/upload/photo/") || name.equals("glance_sub.php")) {
                File f = name.equals("glance_sub.php") ? new File(STUBS + "glance_sub.png") : new File(PHOTOS, name);
                if (f.isFile()) {
                    type = "image/png";
                    body = Files.readAllBytes(f.toPath());
                } else {
                    status = 404;
                    body = ("no file " + name).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> p = params(ex);
                String reply;
                synchronized (StubServer.class) {
                    reply = answer(name, p);
                }
                if (reply == null) {
                    type = "text/html; charset=utf-8";
                    reply = "<html><body><h1>Stand-in page</h1><p>" + path + "</p></body></html>";
                } else if (reply.startsWith("{") || reply.startsWith("[")) {
                    type = "application/json; charset=utf-8";
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The query string's and the form body's fields, URL-decoded as UTF-8.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return p;
    }

    // The reply to one call, or null for a page the app only shows in its WebView.
    private static String answer(String name, Map<String, String> p) throws Exception {
        String device = p.getOrDefault("code", "") + "|" + p.get("deviceid");
        switch (name) {
            case "login.php":
                return p.containsKey("userid") ? memberLogin(p) : entryLogin(p);
            case "token.php":
                tokens.put(device, p.get("token"));
                return "OK";
            case "get_noti.php": {
                JSONArray news = data.getJSONArray("news");
                JSONArray out = new JSONArray();
                for (int i = news.length() - 1; i >= 0; i--) {
                    JSONObject n = news.getJSONObject(i);
                    out.put(new JSONObject().put("sid", n.getString("sid")).put("subject", n.getString("subject")));
                }
                return out.toString();
            }
            case "get_push.php":
                return push.getOrDefault(device, "Y");
            case "set_push.php":
                push.put(device, p.get("val"));
                return push.get(device);
            case "get_set.php":
                return glance(p.get("code"), p.get("tab"));
            case "get_photo.php":
                return photoList(p.get("code"), p.get("tab"), p.get("deviceid"));
            case "set_favor.php":
                for (Photo ph : photos) {
                    if (String.valueOf(ph.sid).equals(p.get("sid"))) {
                        if ("1".equals(p.get("val"))) {
                            ph.likes.add(p.get("deviceid"));
                        } else {
                            ph.likes.remove(p.get("deviceid"));
                        }
                        return String.valueOf(ph.likes.size());
                    }
                }
                return "no photo " + p.get("sid");
            case "photo_upload.php": {
                Photo ph = new Photo();
                ph.sid = ++lastSid;
                ph.code = p.get("code");
                ph.tab = "-1";
                ph.deviceid = p.get("deviceid");
                Files.write(new File(PHOTOS, ph.file()).toPath(), Base64.getMimeDecoder().decode(p.get("img")));
                photos.add(ph);
                return photoList(ph.code, "-1", ph.deviceid);
            }
            case "del_photo.php": // only by the device that uploaded the photo
                for (Photo ph : photos) {
                    if (ph.file().equals(p.get("image"))) {
                        if (!ph.deviceid.equals(p.get("deviceid"))) {
                            return "not uploaded by " + p.get("deviceid");
                        }
                        photos.remove(ph);
                        new File(PHOTOS, ph.file()).delete();
                        return "OK";
                    }
                }
                return "no photo " + p.get("image");
            default:
                return null;
        }
    }

    // Base app: a member whose password matches gets the seven member_* fields.
    private static String memberLogin(Map<String, String> p) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("userid").equals(p.get("userid")) && m.getString("passwd").equals(p.get("passwd"))) {
                JSONObject out = new JSONObject();
                for (String key : new String[]{"member_sid", "member_id", "member_email", "member_name", "member_level", "member_regnum", "member_ccode"}) {
                    out.put(key, m.getString(key));
                }
                return out.toString();
            }
        }
        return "Please check your ID and password.";
    }

    // Sub-apps: an entry registered to the event sent as code; without code, to any event.
    private static String entryLogin(Map<String, String> p) throws JSONException {
        JSONObject regs = data.getJSONObject("registrations");
        for (Iterator<String> it = regs.keys(); it.hasNext(); ) {
            String code = it.next();
            if (p.containsKey("code") && !code.equals(p.get("code"))) {
                continue;
            }
            JSONArray list = regs.getJSONArray(code);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                if (r.getString("number").equals(p.get("number"))) {
                    return new JSONObject().put("member_sid", r.getString("member_sid")).put("member_id", r.getString("member_id")).toString();
                }
            }
        }
        return "This number is not registered.";
    }

    // The event's glance settings; "day" as a string holding the days' array, "tab" the asked
    // tab when it is one of the days, else the first day's.
    private static String glance(String code, String tab) throws JSONException {
        JSONObject g = data.getJSONObject("glance").optJSONObject(code);
        if (g == null) {
            return "No settings for " + code;
        }
        JSONObject out = new JSONObject(g.toString());
        JSONArray days = g.getJSONArray("day");
        int chosen = days.getJSONObject(0).getInt("tab");
        for (int i = 0; i < days.length(); i++) {
            if (String.valueOf(days.getJSONObject(i).getInt("tab")).equals(tab)) {
                chosen = days.getJSONObject(i).getInt("tab");
            }
        }
        return out.put("day", days.toString()).put("tab", chosen).toString();
    }

    // The event's photos in a tab, newest first; myfav says whether this device likes each.
    private static String photoList(String code, String tab, String deviceid) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = photos.size() - 1; i >= 0; i--) {
            Photo ph = photos.get(i);
            if (ph.code.equals(code) && ph.tab.equals(tab)) {
                out.put(new JSONObject().put("sid", String.valueOf(ph.sid)).put("url", ph.file()).put("cnt", ph.likes.size())
                        .put("deviceid", ph.deviceid).put("myfav", ph.likes.contains(deviceid) ? 1 : 0));
            }
        }
        return out.toString();
    }
}
