// Stand-in for the app's own server, which cannot be had here: a small working replacement of its
// HTTP API (accounts, tokens, notes, tags, trash, search, profile, feedback, config, upload
// credentials) and of the object storage the OSS SDK uploads to, with real per-user state.
// Run it alone with: java -cp <classes> stub.server.ApiServer <port>
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ApiServer {

    static final int STATUS_OK = 1;
    static final int STATUS_FAIL = -1;
    static final int STATUS_SAME = -3;
    static final int STATUS_FORBID = -1014;
    static final String BUCKET = "okay-pic";

    /** An account and everything it owns. */
    static class User {
        String uid;
        String account;
        String password;
        JSONObject profile = new JSONObject();
        final Map<String, JSONObject> notes = new LinkedHashMap<>();
        final Map<String, JSONObject> tags = new LinkedHashMap<>();
        int tagVersion;
    }

    private final HttpServer server;
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> tempTokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<String> addresses = new ArrayList<>();
    private int nextUid = 1000;
    private int sequence;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("API at " + server.getApiBase() + ", storage at " + server.getStorage());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the app's funpin.server setting takes. */
    public String getApiBase() {
        return "http://" + getHost() + "/v4";
    }

    /** What the app's funpin.oss setting takes. */
    public String getStorage() {
        return "http://" + getHost();
    }

    public synchronized byte[] getObject(String key) {
        return objects.get(key);
    }

    public synchronized JSONObject getNote(String uid, String gnid) {
        User user = byUid(uid);
        return user == null ? null : user.notes.get(gnid);
    }

    public synchronized List<JSONObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Every address asked for, query included, as a proxy's log would keep it. */
    public synchronized List<String> getAddresses() {
        return new ArrayList<>(addresses);
    }

    private User byUid(String uid) {
        for (User user : accounts.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath(); if (System.getProperty("stub.debug") != null) System.out.println("STUB " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                addresses.add(exchange.getRequestURI().toString());
            }
            if (path.startsWith("/v4/")) {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                }
                Object answer;
                synchronized (this) {
                    answer = api(path.substring(3), params);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                storage(exchange, URLDecoder.decode(path.substring(1), "UTF-8"), body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** PUT /okay-pic/key keeps the bytes; GET of /okay-pic/key or /key (the media host) gives them back. */
    private void storage(HttpExchange exchange, String path, byte[] body) throws IOException {
        // Any PUT is kept without checking the request's signature, which OSS verifies before it
        // stores the object.
        String key = path.startsWith(BUCKET + "/") ? path.substring(BUCKET.length() + 1) : path;
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            synchronized (this) {
                objects.put(key, body);
            }
            // OSS gives the MD5 of the content as the ETag for a simple upload; this ETag is the
            // Arrays.hashCode of the bytes in hex.
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data;
        synchronized (this) {
            data = objects.get(key);
        }
        if (data == null) {
            // A missing key gets a plain-text 404 here, where OSS answers with an XML error body
            // whose code is NoSuchKey.
            send(exchange, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    private Object api(String path, Map<String, String> p) {
        switch (path) {
            case "/main/config":
                return ok(json("_config", json("img_cdn_domain", getHost())));
            case "/auth/cdncode":
                return cdnCode();
            case "/user/account":
                return accounts.containsKey(p.get("account")) ? fail("This e-mail is already registered") : ok(null);
            case "/user/register":
                return register(p);
            case "/auth/owner":
                return owner(p);
            case "/auth/token":
                return token(p);
            case "/auth/open":
                return open(p);
            case "/user/feedback":
                feedback.add(json("client", p.get("client"), "content", p.get("content"), "email", p.get("email")));
                return ok(null);
            default:
                break;
        }
        User user = tokens.get(p.get("token"));
        if (user == null) {
            return json("status", STATUS_FORBID, "message", "Please log in again");
        }
        switch (path) {
            case "/user/info":
                return ok(profile(user));
            case "/user/update":
                return update(user, JSON.parseObject(p.get("userdata")));
            case "/user/password":
                if (!user.password.equals(p.get("oldpass"))) {
                    return fail("The old password is wrong");
                }
                user.password = p.get("newpass");
                return ok(null);
            case "/note/insert":
            case "/note/update":
                for (Object item : JSON.parseArray(p.get("notelist"))) {
                    upsertNote(user, (JSONObject) item);
                }
                return ok(null);
            case "/note/pull":
                return pull(user, integer(p, "deadline"), integer(p, "version"));
            case "/note/more":
                return page(user, number(p, "offset"), integer(p, "ROWS"), p.get("gtid"), null, false);
            case "/note/trashbin":
                return page(user, number(p, "offset"), integer(p, "ROWS"), null, null, true);
            case "/note/search":
                return page(user, number(p, "offset"), integer(p, "ROWS"), null, p.get("keywords"), false);
            case "/note/removed":
                for (JSONObject note : user.notes.values()) {
                    if (note.getIntValue("removed") == 1 && note.getIntValue("expunged") == 0) {
                        note.put("expunged", 1);
                        note.put("seq", ++sequence);
                    }
                }
                return ok(null);
            case "/note/info":
                JSONObject note = user.notes.get(p.get("gnid"));
                return note == null ? fail("No such note") : ok(toClient(note));
            case "/tag/push":
                return ok(pushTags(user, JSON.parseArray(p.get("taglist"))));
            case "/tag/update":
                return ok(updateTags(user, JSON.parseArray(p.get("taglist"))));
            default:
                return null;
        }
    }

    private Object register(Map<String, String> p) {
        String account = p.get("account");
        if (account == null || account.isEmpty() || accounts.containsKey(account)) {
            return fail("This e-mail cannot be registered");
        }
        User user = newUser(account, p.get("password"), p.get("nickname"));
        return ok(json("uid", user.uid));
    }

    private User newUser(String account, String password, String nickname) {
        User user = new User();
        user.uid = String.valueOf(++nextUid);
        user.account = account;
        user.password = password;
        user.profile.put("nickname", nickname);
        user.profile.put("signature", "");
        user.profile.put("mail", account.contains("@") ? account : "");
        accounts.put(account, user);
        return user;
    }

    private Object owner(Map<String, String> p) {
        User user = accounts.get(p.get("account"));
        if (user == null || !user.password.equals(p.get("password"))) {
            return fail("Wrong e-mail or password");
        }
        String temp = UUID.randomUUID().toString();
        tempTokens.put(temp + "|" + "access-" + user.uid, user);
        return ok(json("temptoken", temp, "access", "access-" + user.uid));
    }

    private Object token(Map<String, String> p) {
        User user = tempTokens.remove(p.get("temptoken") + "|" + p.get("access"));
        return user == null ? fail("The sign-in has expired") : signedIn(user);
    }

    private Object open(Map<String, String> p) {
        String openid = p.get("openid");
        if (openid == null || openid.isEmpty() || p.get("token") == null || p.get("token").isEmpty()) {
            return fail("The platform account is not valid");
        }
        String account = "open:" + p.get("appid") + ":" + openid;
        User user = accounts.get(account);
        if (user == null) {
            user = newUser(account, UUID.randomUUID().toString(), p.get("nickname"));
        }
        return signedIn(user);
    }

    private Object signedIn(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return ok(json("token", token, "user", json("uid", user.uid, "nickname", user.profile.getString("nickname"))));
    }

    private JSONObject profile(User user) {
        JSONObject profile = user.profile.clone();
        Object avatar = profile.remove("avatarVersion");
        profile.put("avatar", avatar == null ? "" : "http://" + getHost() + "/avatar/" + user.uid + "?" + avatar);
        return profile;
    }

    private Object update(User user, JSONObject data) {
        if (data == null || data.isEmpty()) {
            return json("status", STATUS_SAME, "message", "Nothing changed");
        }
        for (String key : new String[]{"nickname", "signature"}) {
            if (data.containsKey(key)) {
                user.profile.put(key, data.getString(key));
            }
        }
        if (data.containsKey("avatar")) {
            user.profile.put("avatarVersion", data.getString("avatar"));
        }
        return ok(null);
    }

    private Object cdnCode() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return json("AccessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8),
                "AccessKeySecret", UUID.randomUUID().toString(),
                "SecurityToken", UUID.randomUUID().toString(),
                "Expiration", format.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
    }

    /** Applies the fields sent; a note not known yet is created. */
    private void upsertNote(User user, JSONObject sent) {
        String gnid = sent.getString("gnid");
        JSONObject note = user.notes.get(gnid);
        if (note == null) {
            note = json("gnid", gnid, "publyc", 0, "removed", 0, "expunged", 0);
            user.notes.put(gnid, note);
        }
        for (Map.Entry<String, Object> field : sent.entrySet()) {
            Object value = field.getValue();
            note.put(field.getKey(), "taglist".equals(field.getKey()) && !(value instanceof String) ? JSON.toJSONString(value) : value);
        }
        note.put("seq", ++sequence);
    }

    private JSONObject pull(User user, int deadline, int version) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject note : sorted(user)) {
            if (deadline == 0 ? note.getIntValue("expunged") == 0 && list.size() < 30 : note.getIntValue("seq") > deadline) {
                list.add(toClient(note));
            }
        }
        int all = 0;
        int notag = 0;
        int removed = 0;
        for (JSONObject note : user.notes.values()) {
            if (note.getIntValue("removed") == 1) {
                removed += note.getIntValue("expunged") == 0 ? 1 : 0;
            } else {
                all++;
                notag += tagsOf(note).isEmpty() ? 1 : 0;
            }
        }
        JSONArray tags = new JSONArray();
        for (JSONObject tag : user.tags.values()) {
            if (tag.getIntValue("version") > version) {
                tags.add(toClient(user, tag));
            }
        }
        return ok(json("deadline", sequence, "version", user.tagVersion, "tagdata",
                json("all", all, "notag", notag, "removed", removed), "taglist", tags, "list", list));
    }

    /** Notes below the offset (when there is one), newest first, at most rows of them. */
    private JSONObject page(User user, long offset, int rows, String gtid, String keyword, boolean trash) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject note : sorted(user)) {
            if (list.size() >= rows) {
                break;
            }
            boolean match = note.getIntValue("expunged") == 0
                    && (offset <= 0 || note.getLongValue("sortby") < offset)
                    && (!trash || note.getIntValue("removed") == 1)
                    && (gtid == null || gtid.isEmpty() || String.valueOf(note.get("taglist")).contains(gtid))
                    && (keyword == null || contains(note, "title", keyword) || contains(note, "content", keyword));
            if (match) {
                list.add(toClient(note));
            }
        }
        return ok(json("deadline", sequence, "version", user.tagVersion, "list", list));
    }

    private static boolean contains(JSONObject note, String field, String keyword) {
        String value = note.getString(field);
        return value != null && value.contains(keyword);
    }

    private static List<JSONObject> sorted(User user) {
        List<JSONObject> notes = new ArrayList<>(user.notes.values());
        Collections.sort(notes, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("sortby"), a.getLongValue("sortby"));
            }
        });
        return notes;
    }

    private static JSONArray tagsOf(JSONObject note) {
        Object taglist = note.get("taglist");
        JSONArray tags = taglist == null || "".equals(taglist) ? null : JSON.parseArray(String.valueOf(taglist));
        return tags == null ? new JSONArray() : tags;
    }

    private static JSONObject toClient(JSONObject note) {
        JSONObject copy = note.clone();
        copy.remove("seq");
        return copy;
    }

    /** New tags are stored; a tag named like one the user has already is answered by that one. */
    private JSONArray pushTags(User user, JSONArray sent) {
        JSONArray answer = new JSONArray();
        for (Object item : sent) {
            JSONObject tag = (JSONObject) item;
            JSONObject same = null;
            for (JSONObject stored : user.tags.values()) {
                if (stored.getIntValue("removed") == 0 && stored.getString("tname").equals(tag.getString("tname"))) {
                    same = stored;
                }
            }
            if (same == null) {
                same = json("gtid", tag.getString("gtid"), "removed", 0);
                same.putAll(tag);
                same.put("version", ++user.tagVersion);
                user.tags.put(same.getString("gtid"), same);
            }
            answer.add(toClient(user, same));
        }
        return answer;
    }

    private JSONArray updateTags(User user, JSONArray sent) {
        JSONArray answer = new JSONArray();
        for (Object item : sent) {
            JSONObject tag = (JSONObject) item;
            JSONObject stored = user.tags.get(tag.getString("gtid"));
            if (stored == null) {
                stored = json("gtid", tag.getString("gtid"), "removed", 0);
                user.tags.put(stored.getString("gtid"), stored);
            }
            stored.putAll(tag);
            stored.put("version", ++user.tagVersion);
            answer.add(toClient(user, stored));
        }
        return answer;
    }

    private static JSONObject toClient(User user, JSONObject tag) {
        JSONObject copy = tag.clone();
        int count = 0;
        for (JSONObject note : user.notes.values()) {
            if (note.getIntValue("removed") == 0 && String.valueOf(note.get("taglist")).contains(tag.getString("gtid"))) {
                count++;
            }
        }
        copy.put("notes_num", count);
        return copy;
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = json("status", STATUS_OK, "message", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject fail(String message) {
        return json("status", STATUS_FAIL, "message", message);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static int integer(Map<String, String> p, String key) {
        return (int) number(p, key);
    }

    private static long number(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int split = pair.indexOf('=');
            String key = URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8");
            params.put(key, split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
