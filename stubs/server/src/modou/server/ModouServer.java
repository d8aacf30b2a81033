/*
 * ModouServer: a stand-in for the modou app's server (the PHP backend the app was written against, which is not
 * part of this project). It keeps everything in memory, for runs and tests; nothing is saved.
 *
 * Its only start state is configuration read from the data folder (default "stubs/server/data" relative to the
 * working directory, or the system property modou.server.data): types.txt names the post types and the home banner,
 * and the images they name are files under that folder. Users, posts, replies, follows, messages and points are
 * made through the calls. The app reaches it as an HTTP proxy (absolute-form request lines for 203.0.113.10,
 * 203.0.113.7, 203.0.113.1 and api.articles.example); plain origin-form requests work too.
 *
 * Run: java stubs/server/src/modou/server/ModouServer.java [port]   (from the project folder; port 8080 by default)
 * Spec: SERVER-CONTRACT.md (routes, params, reply shapes).
 */
package modou.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each request has its query string, its urlencoded body or its multipart fields and files read
 * into one P map, and then route runs while holding the instance lock, so every list, counter and
 * the published app are read and changed one request at a time. publishApp holds the same lock.
 * index.php calls are dispatched on the first two segments of the s parameter after any leading
 * index.php and index segments are dropped; any later segments are taken as key/value pairs, but
 * they never replace a query or body value of the same name. Most replies are JSON maps of status,
 * info and an optional data, built by the small writer in the same class, and any RuntimeException
 * is still answered with HTTP 200 and status 0. Posts and replies share one tie list and one id
 * counter, and the like, favourite, follow, follow-request, message and @ lists point at those ids
 * without copying them.
 */
public final class ModouServer {
    static final String HOST = "http://203.0.113.10";
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

    // ---------------------------------------------------------------- state
    record Type(int tpid, String tpname, String ticon, String timg) {}

    static final class User {
        int id, score;
        String username = "", password = "", nick = "", note = "", headSrc = "", myyqm = "", ttsort = "", wxuid = "";
    }

    /** A post (parentid 0) or a reply (parentid = the post's tid); posts and replies share one id counter. */
    static final class Tie {
        int tid, parentid, aid, type, znum, readnum;
        String title = "", content = "", img = "";
        long updatetime;
    }

    /** A follow gaid -> bgaid; isread is the "new follower" notice for bgaid. */
    static final class Follow { int gaid, bgaid, isread; }

    /** 求关注: aid asks byid to follow aid. */
    static final class Yao { int yid, aid, byid, isread; }

    static final class Msg { int mid, sendid, getid, replyTo, isread; String content = ""; }

    /** An @ notice: post tid is pointed out to user uid. */
    static final class At { int tid, uid, isread; }

    record Part(String field, String filename, byte[] data) {}

    record Reply(int code, String type, byte[] body) {}

    /** Request params: query string, urlencoded body, multipart text fields, then path pairs of `s`. */
    static final class P extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String k) { String v = get(k); return v == null ? "" : v; }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return -1; } }
        boolean t(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
    }

    private final List<Type> types = new ArrayList<>();
    private final List<String> banners = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Tie> ties = new ArrayList<>();
    private final List<int[]> zans = new ArrayList<>(), cangs = new ArrayList<>(); // {aid, tid}
    private final List<Follow> follows = new ArrayList<>();
    private final List<Yao> yaos = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<At> ats = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int userSeq, tieSeq, yaoSeq, msgSeq, uploadSeq;
    private int appVersion;
    private String appName;
    private byte[] appBytes;

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ModouServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("modou.server.data", "stubs/server/data")).toAbsolutePath().normalize();
        loadConfig(dataDir.resolve("types.txt"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ModouServer start(int port) {
        try {
            return new ModouServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** From now on isUpdate reports versionCode as newer than any caller's lower version_code, with a file to fetch. */
    public synchronized void publishApp(int versionCode, String fileName) {
        appVersion = versionCode;
        appName = fileName;
        appBytes = ("modou stand-in app package " + fileName + ", versionCode " + versionCode + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        ModouServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("modou stub server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- config

    private void loadConfig(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("type") && f.length == 5) {
                types.add(new Type(Integer.parseInt(f[1].trim()), f[2].trim(), f[3].trim(), f[4].trim()));
            } else if (f[0].equals("banner") && f.length == 2) {
                banners.add(f[1].trim());
            }
        }
        types.sort(Comparator.comparingInt(Type::tpid));
        for (int k = 0; k < types.size(); k++) {
            if (types.get(k).tpid() != k + 1 || types.get(k).tpname().equals("设置")) {
                throw new IllegalStateException(file + ": types must be tpid 1..N, none named 设置");
            }
        }
        if (types.isEmpty()) throw new IllegalStateException(file + ": no post types");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply r;
            try {
                P p = new P();
                List<Part> files = new ArrayList<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, ct, p, files);
                } else if (body.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded"))) {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                synchronized (this) {
                    r = route(ex.getRequestURI().getPath(), p, files);
                }
            } catch (RuntimeException e) {
                r = json(m("status", 0, "info", "服务器错误: " + e));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, P p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) p.put(dec(k), dec(v));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void parseMultipart(byte[] body, String contentType, P p, List<Part> files) {
        String boundary = null;
        for (String f : contentType.split(";")) {
            f = f.trim();
            if (f.toLowerCase().startsWith("boundary=")) boundary = f.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF after the boundary line
            int end = indexOf(body, next, start), hEnd = indexOf(body, sep, start);
            if (end < 0 || hEnd < 0 || hEnd > end) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hEnd + 4, end);
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) files.add(new Part(name, filename, data));
                else p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String f : line.split(";")) {
                f = f.trim();
                if (f.startsWith(key + "=")) return f.substring(key.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int k = Math.max(0, from); k <= a.length - pat.length; k++) {
            for (int j = 0; j < pat.length; j++) if (a[k + j] != pat[j]) continue outer;
            return k;
        }
        return -1;
    }

    private Reply route(String path, P p, List<Part> files) {
        if (path.equals("/index.php")) return api(p, files);
        if (path.equals("/appupdate.html")) return appPage();
        if (path.equals("/article_category.php")) return articleCategory();
        if (path.equals("/article_list.php")) return articleList(p);
        if (path.startsWith("/public/static/Uploads/")) {
            byte[] b = uploads.get(path.substring("/public/static/Uploads/".length()));
            if (b != null) return new Reply(200, mime(path), b);
        } else if (path.startsWith("/download/") && appName != null && path.substring(10).equals(appName)) {
            return new Reply(200, "application/vnd.android.package-archive", appBytes);
        } else if (path.startsWith("/public/")) {
            Path f = dataDir.resolve(path.substring(1)).normalize();
            try {
                if (f.startsWith(dataDir.resolve("public")) && Files.isRegularFile(f)) return new Reply(200, mime(path), Files.readAllBytes(f));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static String mime(String path) {
        String l = path.toLowerCase();
        if (l.endsWith(".png")) return "image/png";
        if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
        if (l.endsWith(".gif")) return "image/gif";
        if (l.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    /** index.php?s=/index/Controller/action[/key/value...], s=index.php/Article/read/id/x/uid/y, s=api/system.php?a=... */
    private Reply api(P p, List<Part> files) {
        String s = p.s("s");
        if (s.startsWith("api/system.php")) {
            return s.endsWith("a=notification") || p.s("a").equals("notification") ? notification() : fail("未知接口: " + s);
        }
        List<String> seg = Arrays.stream(s.split("/")).filter(x -> !x.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
        if (!seg.isEmpty() && seg.get(0).equalsIgnoreCase("index.php")) seg.remove(0);
        if (seg.size() >= 3 && seg.get(0).equalsIgnoreCase("index")) seg.remove(0);
        if (seg.size() < 2) return fail("未知接口: " + s);
        for (int k = 2; k + 1 < seg.size(); k += 2) p.putIfAbsent(seg.get(k), seg.get(k + 1));
        switch ((seg.get(0) + "/" + seg.get(1)).toLowerCase()) {
            case "account/register": return register(p);
            case "account/login": return login(p);
            case "account/loginbywx": return loginByWx(p);
            case "account/getmemberinfo": return getMemberInfo(p);
            case "account/getmyinfo": return getMyInfo(p);
            case "account/updateinfo": return updateInfo(p);
            case "account/changepwd": return changePwd(p);
            case "account/getjflist": return getJfList(p);
            case "account/isupdate": return isUpdate(p);
            case "tie/gettypes": return ok("成功", typeRows(false));
            case "tie/addtiez": return addTiez(p);
            case "tie/gettie": return getTie(p);
            case "tie/gethfnum": return getHFNum(p);
            case "tie/getcang": return getCang(p);
            case "tie/getzan": return getZan(p);
            case "tie/gethflist": return getHFList(p);
            case "tie/setzan": return setZan(p);
            case "tie/canclezan": return cancleZan(p);
            case "tie/setcang": return setCang(p);
            case "tie/canclecang": return cancleCang(p);
            case "tie/getcanglist": return getCangList(p);
            case "tie/addhf": return addHF(p);
            case "lists/getlistdata": return getListData(p);
            case "lists/getjhlist": return getJHList(p);
            case "guanz/hasguanz": return ok("成功", hasGz(p.i("gaid"), p.i("bgaid")));
            case "guanz/addguanz": return addGuanz(p);
            case "guanz/delguanz": return delGuanz(p);
            case "guanz/gzlist": return gzList(p);
            case "guanz/fslist": return fsList(p);
            case "message/getmessagepage": return getMessagePage(p);
            case "message/getmsglist": return getMsgList(p);
            case "message/setmsgreaded": return setMsgReaded(p);
            case "message/sendmessage": return sendMessage(p);
            case "message/getatmelist": return getAtMeList(p);
            case "message/sethfreaded": return setHfReaded(p);
            case "message/getguanzlist": return getGuanzList(p);
            case "message/setguanzreaded": return setGuanzReaded(p);
            case "message/getyaolist": return getYaoList(p);
            case "message/setyaoreaded": return setYaoReaded(p);
            case "message/sendyao": return sendYao(p);
            case "index/getindexdata": return getIndexData(p);
            case "index/edittietypesort": return editTieTypeSort(p);
            case "index/addscore": return addScore(p);
            case "uploads/uploads": return upload(files);
            case "mail/email": return p.s("mailInfo").trim().isEmpty() ? fail("请输入邮箱") : ok("邮件已发送", null);
            case "article/read": return articlePage(p);
            case "money/index": return pointsPage(p, false);
            case "my/index": return pointsPage(p, true);
            default: return fail("未知接口: " + s);
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    static Reply json(Object o) { return new Reply(200, JSON, toJson(o).getBytes(StandardCharsets.UTF_8)); }

    static Reply ok(String info, Object data) {
        return json(data == null ? m("status", 1, "info", info) : m("status", 1, "info", info, "data", data));
    }

    static Reply fail(String info) { return json(m("status", 0, "info", info)); }

    static String toJson(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                b.append(sep);
                sep = ",";
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object x : c) {
                b.append(sep);
                sep = ",";
                write(b, x);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> {
                        if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                        else b.append(ch);
                    }
                }
            }
            b.append('"');
        }
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    /** Rows of page `page` (0-based, size rows each); all rows when the caller sent no page. */
    static <T> List<T> page(List<T> rows, P p, int size) {
        return p.containsKey("page") ? slice(rows, Math.max(0, p.i("page")), size) : rows;
    }

    static <T> List<T> slice(List<T> rows, int page, int size) {
        long from = (long) page * size;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    /** isread filter of the message lists: 1 = read, 0 = unread, anything else (the app sends 2) = all. */
    static boolean readMatch(P p, int isread) {
        String f = p.s("isread");
        return f.equals("1") ? isread == 1 : !f.equals("0") || isread != 1;
    }

    static <T> List<T> newestFirst(List<T> rows, Predicate<T> keep) {
        List<T> r = new ArrayList<>();
        for (int k = rows.size() - 1; k >= 0; k--) if (keep.test(rows.get(k))) r.add(rows.get(k));
        return r;
    }

    private User user(String id) {
        try {
            return user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private String nick(int id) { User u = user(id); return u == null ? "" : u.nick; }

    private Type type(int tpid) {
        for (Type t : types) if (t.tpid() == tpid) return t;
        return null;
    }

    private String tpname(int tpid) { Type t = type(tpid); return t == null ? "" : t.tpname(); }

    private Tie tie(int tid) {
        for (Tie t : ties) if (t.tid == tid) return t;
        return null;
    }

    private Tie post(int tid) { Tie t = tie(tid); return t != null && t.parentid == 0 ? t : null; }

    private List<Tie> posts() { return ties.stream().filter(t -> t.parentid == 0).collect(Collectors.toList()); }

    private List<Tie> replies(int tid) { return ties.stream().filter(t -> t.parentid == tid).collect(Collectors.toList()); }

    static int find(List<int[]> pairs, int aid, int tid) {
        for (int k = 0; k < pairs.size(); k++) if (pairs.get(k)[0] == aid && pairs.get(k)[1] == tid) return k;
        return -1;
    }

    private boolean follows(int gaid, int bgaid) {
        return follows.stream().anyMatch(f -> f.gaid == gaid && f.bgaid == bgaid);
    }

    /** 2 = gaid follows bgaid, 3 = follows and gaid has asked bgaid to follow back, 1 = not following. */
    private int hasGz(int gaid, int bgaid) {
        if (!follows(gaid, bgaid)) return 1;
        return yaos.stream().anyMatch(y -> y.aid == gaid && y.byid == bgaid) ? 3 : 2;
    }

    /** One row shape for every post list (the union of the fields the app's post beans read). */
    private Map<String, Object> postRow(Tie t) {
        return m("tid", t.tid, "aid", t.aid, "img", t.img, "type", t.type, "title", t.title, "tpname", tpname(t.type),
                "nick", nick(t.aid), "readnum", t.readnum, "updatetime", t.updatetime, "content", t.content,
                "hfnum", replies(t.tid).size(), "znum", t.znum);
    }

    private List<Map<String, Object>> postRows(List<Tie> list) {
        return list.stream().map(this::postRow).collect(Collectors.toList());
    }

    private Map<String, Object> userRow(int id) {
        User u = user(id);
        return u == null ? m("id", id, "nick", "", "note", "", "headSrc", "", "score", 0)
                : m("id", u.id, "nick", u.nick, "note", u.note, "headSrc", u.headSrc, "score", u.score);
    }

    /** The post types by tpid, then the placeholder 9999 "设置" tile. */
    private List<Map<String, Object>> typeRows(boolean withTimg) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Type t : types) {
            r.add(withTimg ? m("tpid", t.tpid(), "tpname", t.tpname(), "ticon", t.ticon(), "timg", t.timg())
                    : m("tpid", t.tpid(), "tpname", t.tpname(), "ticon", t.ticon()));
        }
        r.add(withTimg ? m("tpid", 9999, "tpname", "设置", "ticon", "", "timg", "") : m("tpid", 9999, "tpname", "设置", "ticon", ""));
        return r;
    }

    /** Posts filtered by tpId (absent, 0 or 9999 = all types). */
    private List<Tie> postsOfType(int tp) {
        return newestFirst(posts(), t -> tp <= 0 || tp == 9999 || t.type == tp);
    }

    private String appUrl() { return HOST + "/download/" + URLEncoder.encode(appName, StandardCharsets.UTF_8).replace("+", "%20"); }

    // ---------------------------------------------------------------- Account

    private Reply register(P p) {
        String name = p.s("username"), pw = p.s("password");
        if (name.trim().isEmpty() || pw.isEmpty()) return fail("用户名和密码不能为空");
        for (User u : users) if (name.equals(u.username)) return fail("用户名已存在");
        User u = newUser(name);
        u.username = name;
        u.password = pw;
        return ok("注册成功", m("id", u.id));
    }

    private User newUser(String nick) {
        User u = new User();
        u.id = ++userSeq;
        u.nick = nick;
        users.add(u);
        return u;
    }

    private Reply login(P p) {
        String name = p.s("user"), pw = p.s("password");
        for (User u : users) {
            if (!name.isEmpty() && name.equals(u.username) && pw.equals(u.password)) return ok("登录成功", m("id", u.id));
        }
        return fail("用户名或密码错误");
    }

    private Reply loginByWx(P p) {
        String uid = p.s("uid");
        if (uid.isEmpty()) return fail("登录失败");
        User u = users.stream().filter(x -> uid.equals(x.wxuid)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(p.s("name"));
            u.wxuid = uid;
            u.headSrc = p.s("iconurl");
        }
        return ok("登录成功", m("id", u.id));
    }

    private Reply getMemberInfo(P p) {
        User u = user(p.s("id"));
        if (u == null) return fail("用户不存在");
        return ok("成功", m("id", u.id, "nick", u.nick, "note", u.note, "headSrc", u.headSrc, "score", u.score,
                "myyqm", u.myyqm, "ttsort", u.ttsort));
    }

    private Reply getMyInfo(P p) {
        int aid = p.i("aid");
        return ok("成功", m("tieNum", ties.stream().filter(t -> t.parentid == 0 && t.aid == aid).count(),
                "fsNum", follows.stream().filter(f -> f.bgaid == aid).count(),
                "hfNum", ties.stream().filter(t -> t.parentid != 0 && t.aid == aid).count(),
                "gzNum", follows.stream().filter(f -> f.gaid == aid).count()));
    }

    private Reply updateInfo(P p) {
        User u = user(p.s("id"));
        if (u == null) return fail("用户不存在");
        if (p.containsKey("nick")) u.nick = p.s("nick");
        if (p.containsKey("note")) u.note = p.s("note");
        return ok("修改成功", null);
    }

    private Reply changePwd(P p) {
        User u = user(p.s("id"));
        if (u == null) return fail("用户不存在");
        if (p.s("password").isEmpty()) return fail("密码不能为空");
        u.password = p.s("password");
        return ok("密码修改成功，请重新登录", null);
    }

    private Reply getJfList(P p) {
        List<User> byScore = new ArrayList<>(users);
        byScore.sort(Comparator.comparingInt((User u) -> -u.score).thenComparingInt(u -> u.id));
        return ok("成功", page(byScore.stream().map(u -> userRow(u.id)).collect(Collectors.toList()), p, 10));
    }

    private Reply isUpdate(P p) {
        boolean dead = p.containsKey("edition");
        boolean newer = appName != null && p.i(dead ? "edition" : "version_code") < appVersion;
        if (dead) {
            return json(m("status", 200, "info", newer ? "发现新版本" : "", "is_update", newer ? 1 : 0,
                    "mustdownload", 0, "linkurl", newer ? appUrl() : ""));
        }
        return ok("成功", m("isUpdate", newer ? "1" : "0", "url", newer ? appUrl() : "", "share_url", ""));
    }

    // ---------------------------------------------------------------- Tie

    private Reply addTiez(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        Type type = type(p.i("type"));
        if (type == null) return fail("请选择圈子");
        Tie t = new Tie();
        t.tid = ++tieSeq;
        t.aid = u.id;
        t.type = type.tpid();
        t.title = p.s("title");
        t.content = p.s("content");
        t.img = p.s("img");
        t.updatetime = now();
        ties.add(t);
        for (String a : p.s("ataid").split(",")) {
            User f = user(a);
            if (f != null && ats.stream().noneMatch(x -> x.tid == t.tid && x.uid == f.id)) notifyAt(t.tid, f.id);
        }
        return ok("发布成功", m("tid", t.tid));
    }

    /** A fresh unread @ notice of post tid for uid (replacing an older one of the same post). */
    private void notifyAt(int tid, int uid) {
        ats.removeIf(x -> x.tid == tid && x.uid == uid);
        At a = new At();
        a.tid = tid;
        a.uid = uid;
        ats.add(a);
    }

    private Reply getTie(P p) {
        Tie t = post(p.i("tid"));
        if (t == null) return fail("帖子不存在");
        t.readnum++;
        Type type = type(t.type);
        return ok("成功", m("title", t.title, "updatetime", t.updatetime, "tpname", tpname(t.type), "content", t.content,
                "znum", t.znum, "img", t.img, "timg", type == null ? "" : type.timg()));
    }

    private Reply getHFNum(P p) {
        Tie t = post(p.i("tid"));
        return t == null ? fail("帖子不存在") : ok("成功", m("hfnum", replies(t.tid).size()));
    }

    private Reply getCang(P p) {
        Tie t = post(p.i("tid"));
        return t == null ? fail("帖子不存在") : ok("成功", cangs.stream().filter(c -> c[1] == t.tid).count());
    }

    private Reply getZan(P p) {
        Tie t = tie(p.i("tid"));
        return t == null ? fail("帖子不存在") : ok("成功", t.znum);
    }

    /** Replies in floor order; isJH=true = the featured ones (liked at least once). */
    private Reply getHFList(P p) {
        boolean jh = p.t("isJH");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Tie r : replies(p.i("tid"))) {
            if (jh && r.znum == 0) continue;
            User u = user(r.aid);
            rows.add(m("tid", r.tid, "aid", r.aid, "headSrc", u == null ? "" : u.headSrc, "nick", nick(r.aid),
                    "updatetime", r.updatetime, "content", r.content, "znum", r.znum));
        }
        return ok("成功", page(rows, p, 10));
    }

    private Reply setZan(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        Tie t = tie(p.i("tid"));
        if (t == null || (t.parentid != 0) != p.s("ispl").equals("1")) return fail("内容不存在");
        if (find(zans, u.id, t.tid) >= 0) return fail("已赞");
        zans.add(new int[]{u.id, t.tid});
        t.znum++;
        return ok("点赞成功", m("znum", t.znum));
    }

    private Reply cancleZan(P p) {
        User u = user(p.s("aid"));
        Tie t = tie(p.i("tid"));
        int k = u == null || t == null ? -1 : find(zans, u.id, t.tid);
        if (k < 0) return fail("尚未点赞");
        zans.remove(k);
        t.znum--;
        return ok("已取消点赞", m("znum", t.znum));
    }

    private Reply setCang(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        Tie t = post(p.i("tid"));
        if (t == null) return fail("帖子不存在");
        if (find(cangs, u.id, t.tid) >= 0) return fail("已收藏");
        cangs.add(new int[]{u.id, t.tid});
        return ok("收藏成功", null);
    }

    private Reply cancleCang(P p) {
        User u = user(p.s("aid"));
        int k = u == null ? -1 : find(cangs, u.id, p.i("tid"));
        if (k < 0) return fail("尚未收藏");
        cangs.remove(k);
        return ok("已取消收藏", null);
    }

    private Reply getCangList(P p) {
        int aid = p.i("aid");
        List<Tie> list = new ArrayList<>();
        for (int[] c : newestFirst(cangs, c -> c[0] == aid)) {
            Tie t = post(c[1]);
            if (t != null) list.add(t);
        }
        return ok("成功", page(postRows(list), p, 10));
    }

    private Reply addHF(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        Tie post = post(p.i("parentid"));
        if (post == null) return fail("帖子不存在");
        if (p.s("content").trim().isEmpty()) return fail("回复内容不能为空");
        Tie r = new Tie();
        r.tid = ++tieSeq;
        r.parentid = post.tid;
        r.aid = u.id;
        r.type = post.type;
        r.content = p.s("content");
        r.updatetime = now();
        ties.add(r);
        if (post.aid != u.id) notifyAt(post.tid, post.aid);
        return ok("回复成功", m("tid", r.tid));
    }

    // ---------------------------------------------------------------- Lists

    private Reply getListData(P p) {
        int aid = p.i("aid");
        List<Tie> list;
        if (p.t("isMyAdd")) {
            list = newestFirst(posts(), t -> t.aid == aid);
        } else if (p.t("isMyReply")) {
            list = newestFirst(posts(), t -> ties.stream().anyMatch(r -> r.parentid == t.tid && r.aid == aid));
        } else if (p.t("isDaren")) {
            list = newestFirst(posts(), t -> follows(aid, t.aid));
        } else {
            list = postsOfType(p.i("tpId"));
        }
        return ok("成功", m("tiez", page(postRows(list), p, 10)));
    }

    /** Hot posts: by likes + replies + reads, then newest; filtered by tpId when given. */
    private Reply getJHList(P p) {
        List<Tie> list = postsOfType(p.i("tpId"));
        list.sort(Comparator.comparingInt((Tie t) -> -(t.znum + t.readnum + replies(t.tid).size())).thenComparingInt(t -> -t.tid));
        return ok("成功", page(postRows(list), p, 10));
    }

    // ---------------------------------------------------------------- Guanz

    private Reply addGuanz(P p) {
        User g = user(p.s("gaid")), b = user(p.s("bgaid"));
        if (g == null) return fail("请先登录");
        if (b == null || g == b) return fail("关注失败");
        if (follows(g.id, b.id)) return ok("已关注", null);
        Follow f = new Follow();
        f.gaid = g.id;
        f.bgaid = b.id;
        follows.add(f);
        return ok("关注成功", null);
    }

    private Reply delGuanz(P p) {
        int g = p.i("gaid"), b = p.i("bgaid");
        follows.removeIf(f -> f.gaid == g && f.bgaid == b);
        return ok("已取消关注", null);
    }

    private Reply gzList(P p) {
        int id = p.i("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Follow f : newestFirst(follows, f -> f.gaid == id)) {
            Map<String, Object> r = userRow(f.bgaid);
            r.put("isDispGZ", 0);
            rows.add(r);
        }
        return ok("成功", page(rows, p, 10));
    }

    private Reply fsList(P p) {
        int id = p.i("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Follow f : newestFirst(follows, f -> f.bgaid == id)) {
            Map<String, Object> r = userRow(f.gaid);
            r.put("hasgz", hasGz(id, f.gaid));
            r.put("isDispGZ", 0);
            rows.add(r);
        }
        return ok("成功", page(rows, p, 10));
    }

    // ---------------------------------------------------------------- Message

    private Reply getMessagePage(P p) {
        int aid = p.i("aid");
        return ok("成功", m("msgNum", msgs.stream().filter(x -> x.getid == aid && x.isread != 1).count(),
                "tieNum", ats.stream().filter(x -> x.uid == aid && x.isread != 1 && post(x.tid) != null).count(),
                "guanzNum", follows.stream().filter(x -> x.bgaid == aid && x.isread != 1).count(),
                "yaoNum", yaos.stream().filter(x -> x.byid == aid && x.isread != 1).count()));
    }

    private Reply getMsgList(P p) {
        int aid = p.i("aid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Msg x : newestFirst(msgs, x -> x.getid == aid && readMatch(p, x.isread))) {
            rows.add(m("mid", x.mid, "id", x.sendid, "nick", nick(x.sendid), "content", x.content, "isread", x.isread));
        }
        return ok("成功", page(rows, p, 10));
    }

    private Reply setMsgReaded(P p) {
        int mid = p.i("mid");
        for (Msg x : msgs) {
            if (x.mid == mid) {
                x.isread = 1;
                return ok("成功", null);
            }
        }
        return fail("消息不存在");
    }

    private Reply sendMessage(P p) {
        User from = user(p.s("sendid")), to = user(p.s("getid"));
        if (from == null) return fail("请先登录");
        if (to == null) return fail("用户不存在");
        if (p.s("content").trim().isEmpty()) return fail("内容不能为空");
        Msg x = new Msg();
        x.mid = ++msgSeq;
        x.sendid = from.id;
        x.getid = to.id;
        x.content = p.s("content");
        x.replyTo = Math.max(0, p.i("mid"));
        msgs.add(x);
        return ok("发送成功", m("mid", x.mid));
    }

    private Reply getAtMeList(P p) {
        int aid = p.i("aid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (At a : newestFirst(ats, a -> a.uid == aid && readMatch(p, a.isread))) {
            Tie t = post(a.tid);
            if (t == null) continue;
            Map<String, Object> r = postRow(t);
            r.put("id", t.aid);
            r.put("isread", a.isread);
            rows.add(r);
        }
        return ok("成功", page(rows, p, 10));
    }

    private Reply setHfReaded(P p) {
        int tid = p.i("tid");
        ats.stream().filter(a -> a.tid == tid).forEach(a -> a.isread = 1);
        return ok("成功", null);
    }

    /** New-follower notices of aid; gzid = the follower's user id (also the follow-back target). */
    private Reply getGuanzList(P p) {
        int aid = p.i("aid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Follow f : newestFirst(follows, f -> f.bgaid == aid && readMatch(p, f.isread))) {
            Map<String, Object> r = userRow(f.gaid);
            r.put("gzid", f.gaid);
            r.put("hasgz", hasGz(aid, f.gaid));
            r.put("isread", f.isread);
            rows.add(r);
        }
        return ok("成功", page(rows, p, 10));
    }

    /** No aid is sent: marks read every notice of the follows made by user gzid. */
    private Reply setGuanzReaded(P p) {
        int gzid = p.i("gzid");
        follows.stream().filter(f -> f.gaid == gzid).forEach(f -> f.isread = 1);
        return ok("成功", null);
    }

    private Reply getYaoList(P p) {
        int aid = p.i("aid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Yao y : newestFirst(yaos, y -> y.byid == aid && readMatch(p, y.isread))) {
            Map<String, Object> r = userRow(y.aid);
            r.put("yid", y.yid);
            r.put("isread", y.isread);
            rows.add(r);
        }
        return ok("成功", page(rows, p, 10));
    }

    private Reply setYaoReaded(P p) {
        int yid = p.i("yid");
        for (Yao y : yaos) {
            if (y.yid == yid) {
                y.isread = 1;
                return ok("成功", null);
            }
        }
        return fail("邀请不存在");
    }

    /** Send and "cancel" are the same call: toggles the request aid -> byid. */
    private Reply sendYao(P p) {
        User a = user(p.s("aid")), b = user(p.s("byid"));
        if (a == null) return fail("请先登录");
        if (b == null || a == b) return fail("邀请失败");
        if (yaos.removeIf(y -> y.aid == a.id && y.byid == b.id)) return ok("已取消邀请", null);
        Yao y = new Yao();
        y.yid = ++yaoSeq;
        y.aid = a.id;
        y.byid = b.id;
        yaos.add(y);
        return ok("邀请成功", null);
    }

    // ---------------------------------------------------------------- Index

    private Reply getIndexData(P p) {
        int len = p.i("length");
        List<Map<String, Object>> timg = banners.stream().map(b -> m("imgurl", b)).collect(Collectors.toList());
        return ok("成功", m("timg", timg, "tietype", typeRows(true),
                "tuij", page(postRows(postsOfType(0)), p, len > 0 ? len : 10)));
    }

    /** Stores the user's type order, keeping only real tpids (the app's home grid needs at least one to match). */
    private Reply editTieTypeSort(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        Set<String> keep = new LinkedHashSet<>();
        for (String id : p.s("ttsort").split(",")) {
            try {
                if (type(Integer.parseInt(id.trim())) != null) keep.add(id.trim());
            } catch (NumberFormatException ignored) {
                // not a tpid
            }
        }
        u.ttsort = String.join(",", keep);
        return ok("保存成功", null);
    }

    /** scoreType 1 (reply, like, share) = 1 point, 2 (posting screen) = 2, 5 (invite share) = 5. */
    private Reply addScore(P p) {
        User u = user(p.s("aid"));
        if (u == null) return fail("请先登录");
        int type = p.i("scoreType");
        if (type != 1 && type != 2 && type != 5) return fail("积分类型错误");
        u.score += type;
        return ok("积分+" + type, m("score", u.score));
    }

    // ---------------------------------------------------------------- Uploads

    private Reply upload(List<Part> files) {
        String first = null;
        for (Part f : files) {
            if (!f.field().equals("image")) continue;
            String clean = f.filename().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String name = ++uploadSeq + "_" + (clean.isEmpty() || clean.startsWith(".") ? "image.png" : clean);
            uploads.put(name, f.data());
            if (first == null) first = name;
        }
        if (first == null) return json(m("status", 0, "info", "没有上传图片", "data", m("src", "")));
        return ok("上传成功", m("src", first));
    }

    // ---------------------------------------------------------------- pages and other hosts

    private Reply articlePage(P p) {
        Tie t = post(p.i("id"));
        if (t == null) return html("文章不存在", "<p>文章不存在</p>");
        return html(t.title.isEmpty() ? tpname(t.type) : t.title, "<h1>" + esc(t.title) + "</h1><p>" + esc(nick(t.aid))
                + " · " + esc(tpname(t.type)) + "</p><div>" + esc(t.content).replace("\n", "<br>") + "</div>");
    }

    /** Money page (/index/Money/index/uid/x) and the My page (/index/My/index/uid/x): the user's points. */
    private Reply pointsPage(P p, boolean my) {
        String title = my ? "我的" : "我的积分";
        User u = user(p.s("uid"));
        if (u == null) return html(title, "<h1>" + title + "</h1><p>请先登录</p>");
        String body = "<h1>" + title + "</h1><p>" + esc(u.nick) + "</p><p>积分: <span id=\"score\">" + u.score + "</span></p>";
        if (my) body += "<p>发帖: " + ties.stream().filter(t -> t.parentid == 0 && t.aid == u.id).count() + "</p>";
        return html(title, body);
    }

    private Reply appPage() {
        String body = "<h1>modou 社区</h1>" + (appName == null ? "<p>暂无可下载的版本</p>"
                : "<p><a href=\"" + esc(appUrl()) + "\">下载 modou (版本 " + appVersion + ")</a></p>");
        return html("modou", body);
    }

    private Reply notification() {
        return json(m("code", 200, "info", "", "data",
                m("status", "0", "imgurl", "", "type", "", "url", "", "title", "", "tabIndex", "")));
    }

    private Reply articleCategory() {
        List<Map<String, Object>> rows = types.stream().map(t -> m("id", t.tpid(), "name", t.tpname())).collect(Collectors.toList());
        return json(m("status", 200, "info", "", "data", rows));
    }

    /** article_list.php: cid = tpid (0 = all), page 1-based; the rows ride in data.tuij (the app never shows them). */
    private Reply articleList(P p) {
        List<Map<String, Object>> rows = postRows(postsOfType(p.i("cid")));
        return json(m("status", 200, "info", "", "data", m("tuij", slice(rows, Math.max(1, p.i("page")) - 1, 10))));
    }
}
