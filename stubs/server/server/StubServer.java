package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the app's server, for running and testing the app on this
 * machine; the real server cannot be had. Plain Java 17 with the JDK's HTTP server and org.json.
 * The app's ApiRequest posts each action as a JSON object to http://127.0.0.1:PORT/ACTION; this
 * answers every action the request classes send from an in-memory store: it keeps what is posted,
 * returns it under the keys the client reads, pages and counts, checks passwords and tokens, keeps
 * uploaded images (served under /img/), and answers result_code 0 or the codes the client handles.
 * Payments never complete here: no provider confirmation ever arrives, so orders and memberships
 * stay unpaid.
 * Run it alone on 127.0.0.1 (default port 8765, 0 picks a free one), org.json from android-all:
 * javac -cp ANDROID_ALL_JAR -d OUT stubs/server/server/*.java; java -cp ANDROID_ALL_JAR:OUT server.StubServer 8765
 */
public final class StubServer {

    /** A refused call: the reply carries code and tips. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String tips) {
            super(tips);
            this.code = code;
        }
    }

    /** One call: its parameters and the user its access token names (null without one). */
    static final class Req {
        final JSONObject p;
        final JSONObject me;

        Req(JSONObject p, JSONObject me) {
            this.p = p;
            this.me = me;
        }

        int i(String k) {
            return p.optInt(k, -1);
        }

        long l(String k) {
            return p.optLong(k, -1);
        }

        double d(String k) {
            return p.optDouble(k, 0);
        }

        String s(String k) {
            return p.isNull(k) ? "" : p.optString(k, "");
        }

        /** The calling user; without a valid access token the call is refused with 9. */
        JSONObject me() {
            if (me == null) throw new Fail(9, "请先登录");
            return me;
        }

        int uid() {
            return me().optInt("user_id");
        }
    }

    interface Handler {
        JSONObject handle(Req r) throws JSONException;
    }

    /** Keys the client DES-encrypts with (AppUtils.encryptDes): login account, and user id. */
    public static String desKey = System.getProperty("sollelia.desKey", "sollelia");
    public static String encryptKey = System.getProperty("sollelia.encryptKey", "sollelia");

    static final Map<String, Handler> ACTIONS = new HashMap<>();
    static final Map<String, List<JSONObject>> DB = new HashMap<>();
    static final Map<String, Integer> SEQ = new HashMap<>();
    static final Map<String, byte[]> IMAGES = new HashMap<>();
    static String base;
    private static HttpServer http;

    static {
        Accounts.register();
        Community.register();
        Groups.register();
        Shop.register();
    }

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server on " + base + " (" + ACTIONS.size() + " actions)");
    }

    /** Starts a fresh server with an empty store and the sample catalogue on 127.0.0.1. */
    public static synchronized int start(int port) throws IOException {
        stop();
        DB.clear();
        SEQ.clear();
        IMAGES.clear();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", StubServer::serve);
        http.start();
        int bound = http.getAddress().getPort();
        base = "http://127.0.0.1:" + bound + "/";
        Catalogue.load();
        return bound;
    }

    /** Adds a row to a catalogue table (news, shop_item, member_plan, ...) with every key defaulted. */
    public static synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        return Catalogue.insert(table, row);
    }

    /** Stops without holding the store's lock, so a call still in flight can end first. */
    public static void stop() {
        HttpServer h;
        synchronized (StubServer.class) {
            h = http;
            http = null;
        }
        if (h != null) {
            h.stop(0);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("img/")) {
            out = IMAGES.get(path.substring(4));
            type = "image/*";
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = call(path, body).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs one action; an unknown action answers 1. */
    static synchronized JSONObject call(String action, String body) {
        try {
            JSONObject p = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Handler h = ACTIONS.get(action);
            if (h == null) return err(1, "未知的操作");
            String token = p.optString("access_token", "");
            JSONObject me = token.isEmpty() ? null : one("user", "access_token", token);
            if (me != null) me.put("last_online_time", now());
            return h.handle(new Req(p, me));
        } catch (Fail f) {
            return err(f.code, f.getMessage());
        } catch (JSONException | RuntimeException e) {
            return err(2, "参数错误");
        }
    }

    // ---- replies ----

    static JSONObject ok() {
        return err(0, "");
    }

    static JSONObject err(int code, String tips) {
        JSONObject o = new JSONObject();
        try {
            o.put("result_code", code).put("result_tips", tips);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Adds rows under key, with their count under countKey (null for none). */
    static JSONObject rows(JSONObject reply, String key, String countKey, List<JSONObject> rows)
            throws JSONException {
        if (countKey != null) reply.put(countKey, rows.size());
        return reply.put(key, new JSONArray(rows));
    }

    /** ok() with one page of rows under key and the count of all of them under total_result. */
    static JSONObject page(Req r, String key, List<JSONObject> all) throws JSONException {
        return ok().put("total_result", all.size()).put(key, new JSONArray(slice(r, all)));
    }

    /** The page a call asks for: skip_size/jump_size, or page_number, and size/get_size/page_size. */
    static List<JSONObject> slice(Req r, List<JSONObject> all) {
        int size = Math.max(Math.max(r.i("size"), r.i("get_size")), r.i("page_size"));
        int skip = Math.max(Math.max(r.i("skip_size"), r.i("jump_size")), 0);
        if (r.i("page_number") > 0 && size > 0) skip = (r.i("page_number") - 1) * size;
        int end = size > 0 ? Math.min(all.size(), skip + size) : all.size();
        return skip >= end ? new ArrayList<>() : new ArrayList<>(all.subList(skip, end));
    }

    // ---- store ----

    static List<JSONObject> all(String table) {
        return DB.computeIfAbsent(table, t -> new ArrayList<>());
    }

    static int next(String table) {
        return SEQ.merge(table, 1, Integer::sum);
    }

    /** Stores row with a fresh id under idKey and cre_date now; returns it. */
    static JSONObject add(String table, String idKey, JSONObject row) throws JSONException {
        row.put(idKey, next(table));
        if (!row.has("cre_date")) row.put("cre_date", now());
        all(table).add(row);
        return row;
    }

    static List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : all(table)) {
            if (test.test(row)) out.add(row);
        }
        return out;
    }

    static JSONObject one(String table, String key, Object value) {
        for (JSONObject row : all(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) return row;
        }
        return null;
    }

    /** The row or a refusal with code and tips. */
    static JSONObject must(String table, String key, Object value, int code) {
        JSONObject row = one(table, key, value);
        if (row == null) throw new Fail(code, "内容不存在");
        return row;
    }

    static List<JSONObject> sorted(List<JSONObject> rows, String key, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingDouble(o -> o.optDouble(key, 0));
        rows.sort(desc ? c.reversed() : c);
        return rows;
    }

    /** A copy of row plus the given key/value pairs. */
    static JSONObject copy(JSONObject row, Object... kv) throws JSONException {
        JSONObject o = new JSONObject(row.toString());
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    /** Copies every key of from that to lacks, with its value. */
    static JSONObject fill(JSONObject to, JSONObject from) throws JSONException {
        for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!to.has(k)) to.put(k, from.get(k));
        }
        return to;
    }

    /** A JSON object from "key value key value ...": numbers, "" for an empty string. */
    static JSONObject obj(String spec) throws JSONException {
        JSONObject o = new JSONObject();
        String[] t = spec.trim().split("\\s+");
        for (int k = 0; k + 1 < t.length; k += 2) {
            String v = t[k + 1];
            o.put(t[k], v.equals("\"\"") ? "" : v.matches("-?\\d+") ? (Object) Long.valueOf(v)
                    : v.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(v) : v);
        }
        return o;
    }

    /** Copies the named parameters of the call into row; a missing one keeps row's value or "". */
    static JSONObject take(JSONObject row, Req r, String keys) throws JSONException {
        for (String k : keys.split(" ")) {
            if (r.p.has(k) && !r.p.isNull(k)) row.put(k, r.p.get(k));
            else if (!row.has(k)) row.put(k, "");
        }
        return row;
    }

    // ---- users, images, time ----

    static JSONObject user(int id) {
        return one("user", "user_id", id);
    }

    /**
     * Puts the user's public fields under a prefix, e.g. "parent_user_" gives parent_user_name,
     * with the head photos under photoPrefix ("parent_" gives parent_head_photo_url).
     */
    static JSONObject who(JSONObject out, String prefix, String photoPrefix, int userId) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) u = Accounts.blankUser();
        out.put(prefix + "id", userId).put(prefix + "name", u.optString("user_name"))
                .put(prefix + "sex", u.optInt("user_sex")).put(prefix + "type", u.optInt("user_type"))
                .put(prefix + "level", u.optInt("cur_level"))
                .put(photoPrefix + "head_photo_url", u.optString("head_photo_url"))
                .put(photoPrefix + "head_thumbnail_photo_url", u.optString("head_thumbnail_photo_url"));
        if (prefix.equals("user_")) {
            out.put("cur_training_level", u.optInt("training_level"))
                    .put("member_user_flg", u.optInt("member_flg"));
        }
        return out;
    }

    /**
     * Keeps a base64 image and puts its url, thumbnail url, width and height into row under prefix
     * (photo_url, photo_width, ...); an empty image leaves "" and 0.
     */
    static JSONObject photo(JSONObject row, String prefix, String base64) throws JSONException {
        String url = "";
        int w = 0;
        int h = 0;
        if (base64 != null && !base64.isEmpty()) {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            String name = next("img") + ".img";
            IMAGES.put(name, bytes);
            url = base + "img/" + name;
            try {
                java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                }
            } catch (IOException e) {
                // an unreadable image keeps size 0
            }
        }
        return row.put(prefix + "photo_url", url).put(prefix + "thumbnail_photo_url", url)
                .put(prefix + "photo_width", w).put(prefix + "photo_height", h);
    }

    static String now() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    static String format(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(ms));
    }

    /** Undoes AppUtils.encryptDes (DES/CBC, iv 1..8, key padded or cut to 8); null if it fails. */
    static String decryptDes(String text, String key) {
        try {
            while (key.length() < 8) key = "0" + key;
            DESKeySpec spec = new DESKeySpec(key.substring(0, 8).getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec),
                    new IvParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
