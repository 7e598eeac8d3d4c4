// Stand-in for graph.facebook.com: a local HTTP server that computes Graph API answers
// from stubs/host/graph.json, and serves solid-colour PNGs for /pic/{w}x{h}/{name}.png.
package com.galvinor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphServer {

    private static final Map<String, String> ALLOWED = new HashMap<>();
    private static final Map<String, String> DEFAULTS = new HashMap<>();
    private static final Map<String, String> ALIAS = new HashMap<>();
    private static final String EDGES = ",posts,videos,comments,likes,thumbnails,";
    private static final Pattern PIC = Pattern.compile("pic/(\\d{1,4})x(\\d{1,4})/(\\w+)\\.png");
    /**
     * Unlike the FQL of the real Graph API, which covered many tables and clauses, only a select
     * from video filtered by owner and vid is understood here, and any other query gets error 601.
     */
    private static final Pattern FQL = Pattern.compile("(?i)\\s*select\\s+(.+?)\\s+from\\s+video\\s+where\\s+owner\\s*=\\s*\"?(\\d+)\"?\\s+and\\s+vid\\s*=\\s*\"?(\\d+)\"?\\s*");

    static {
        ALLOWED.put("page", ",id,name,about,category,likes,picture,posts,videos,");
        ALLOWED.put("user", ",id,name,picture,likes,");
        ALLOWED.put("item", ",id,name,title,message,description,picture,full_picture,source,created_time,parent_id,comments,likes,thumbnails,");
        ALLOWED.put("comment", ",id,message,created_time,from,attachment,comments,likes,");
        ALLOWED.put("thumb", ",uri,width,height,");
        DEFAULTS.put("page", "id,name");
        DEFAULTS.put("user", "id,name");
        DEFAULTS.put("item", "id,message,created_time");
        DEFAULTS.put("comment", "id,from,message,created_time");
        DEFAULTS.put("thumb", "uri,width,height");
        ALIAS.put("title", "name");
        ALIAS.put("description", "message");
        ALIAS.put("full_picture", "picture");
        ALIAS.put("src", "source");
    }

    private final Map<String, Node> nodes = new HashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONArray pages;
    private String firstToken;
    private HttpServer server;
    private String base;

    private static class Node {
        final String type, id, num;
        final JSONObject d;

        Node(String type, String id, JSONObject d, String num) {
            this.type = type;
            this.id = id;
            this.d = d;
            this.num = num;
        }
    }

    private static class Field {
        String name, raw;
        final Map<String, String> mods = new HashMap<>();
        List<Field> sub;
    }

    private static class GraphError extends Exception {
        final int code;
        final String type;

        GraphError(int code, String type, String message) {
            super(message);
            this.code = code;
            this.type = type;
        }
    }

    private GraphServer(JSONObject g) throws Exception {
        JSONArray users = g.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            nodes.put(u.getString("id"), new Node("user", u.getString("id"), u, null));
            if (u.has("token")) {
                tokens.put(u.getString("token"), u.getString("id"));
                if (firstToken == null) firstToken = u.getString("token");
            }
        }
        pages = g.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            String pid = p.getString("id");
            nodes.put(pid, new Node("page", pid, p, null));
            JSONArray items = arr(p, "items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                String num = it.getString("id");
                nodes.put(pid + "_" + num, new Node("item", pid + "_" + num, it, num));
                if (!it.optBoolean("post_only")) nodes.put(num, new Node("item", num, it, num));
                addComments(num, it);
            }
        }
    }

    private void addComments(String num, JSONObject o) throws Exception {
        JSONArray a = arr(o, "comments");
        for (int i = 0; i < a.length(); i++) {
            String id = num + "_" + a.getJSONObject(i).getString("id");
            nodes.put(id, new Node("comment", id, a.getJSONObject(i), num));
            addComments(num, a.getJSONObject(i));
        }
    }

    public static GraphServer start() throws IOException {
        GraphServer g;
        try {
            g = new GraphServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/graph.json")), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        g.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        g.base = "http://127.0.0.1:" + g.server.getAddress().getPort() + "/";
        g.server.createContext("/", g::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread t = new Thread(g.server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return g;
    }

    public String url() {
        return base;
    }

    /** How many requests have asked for path (without its leading slash). */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public String token() {
        return firstToken;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        String path = ex.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        Matcher m = PIC.matcher(path);
        try {
            if (m.matches()) {
                body = png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
                type = "image/png";
            } else if (path.startsWith("pic/") || path.contains("cdn/")) {
                status = 404;
                body = new byte[0];
            } else {
                body = answer(path, query(ex.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            GraphError g = e instanceof GraphError ? (GraphError) e
                    : new GraphError(100, "GraphMethodException", "(#100) " + e);
            status = 400;
            try {
                body = new JSONObject().put("error", new JSONObject().put("message", g.getMessage())
                        .put("type", g.type).put("code", g.code)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception j) {
                body = new byte[0];
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] png(int w, int h, String name) throws Exception {
        if (w < 1 || h < 1 || w > 2048 || h > 2048) throw new GraphError(100, "GraphMethodException", "Bad size");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.45f, 0.85f));
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static GraphError unknown(String what) {
        return new GraphError(100, "GraphMethodException", "Unsupported get request. Object with ID '" + what
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
    }

    private JSONObject answer(String path, Map<String, String> q) throws Exception {
        String tok = q.get("access_token");
        if (tok != null && !tokens.containsKey(tok))
            throw new GraphError(190, "OAuthException", "Invalid OAuth access token.");
        List<Field> fs = q.containsKey("fields") ? parse(q.get("fields"), new int[1]) : null;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10;
        // The after value is read as a plain integer offset, so only cursors made by this server
        // work, and a cursor from the real Graph API ends in a 400 error.
        int off = q.containsKey("after") ? Integer.parseInt(q.get("after")) : 0;
        boolean summary = "true".equals(q.get("summary"));
        Map<String, String> nq = new LinkedHashMap<>(q);
        nq.remove("after");
        nq.put("limit", "" + limit);
        StringBuilder next = new StringBuilder(base + path + "?");
        for (Map.Entry<String, String> e : nq.entrySet()) next.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
        next.append("after=");

        if (path.isEmpty()) {
            if (!q.containsKey("ids")) throw unknown("");
            JSONObject o = new JSONObject();
            for (String id : q.get("ids").split(",")) {
                // Ids that are not found are left out of the result, where the real Graph API
                // fails the whole request.
                Node n = id.equals("me") ? resolve(id, tok) : nodes.get(id);
                if (n != null) o.put(id, render(n, fs, tok));
            }
            return o;
        }
        if (path.equals("search")) {
            if (!"page".equals(q.get("type"))) throw new GraphError(100, "OAuthException", "(#100) Unsupported type");
            String s = q.containsKey("q") ? q.get("q").toLowerCase() : "";
            List<Node> found = new ArrayList<>();
            for (int i = 0; i < pages.length(); i++) {
                if (pages.getJSONObject(i).getString("name").toLowerCase().contains(s))
                    found.add(nodes.get(pages.getJSONObject(i).getString("id")));
            }
            return list(found, found.size(), fs, limit, off, summary, next.toString(), tok);
        }
        if (path.equals("fql")) return fql(q.get("q"));
        String[] parts = path.split("/");
        if (parts.length > 2) throw unknown(path);
        Node n = resolve(parts[0], tok);
        if (parts.length == 1) return render(n, fs, tok);
        if (!isEdge(n, parts[1])) throw unknown(path);
        List<Node> all = edge(n, parts[1]);
        return list(all, total(n, parts[1], all), fs, limit, off, summary, next.toString(), tok);
    }

    private Node resolve(String id, String tok) throws GraphError {
        if (id.equals("me")) {
            if (tok == null) throw new GraphError(2500, "OAuthException",
                    "An active access token must be used to query information about the current user.");
            return nodes.get(tokens.get(tok));
        }
        Node n = nodes.get(id);
        if (n == null) throw unknown(id);
        return n;
    }

    private JSONObject fql(String s) throws Exception {
        Matcher m = FQL.matcher(s == null ? "" : s);
        if (!m.matches()) throw new GraphError(601, "OAuthException", "(#601) Parser error: unexpected query.");
        JSONArray data = new JSONArray();
        Node n = nodes.get(m.group(2) + "_" + m.group(3));
        if (n != null && n.type.equals("item")) {
            JSONObject row = new JSONObject();
            for (String c : m.group(1).split(",")) {
                c = c.trim();
                Object v = n.d.opt(ALIAS.containsKey(c) ? ALIAS.get(c) : c);
                row.put(c, v == null ? JSONObject.NULL : v instanceof String ? abs((String) v) : v);
            }
            data.put(row);
        }
        return new JSONObject().put("data", data);
    }

    /**
     * Root-relative paths in the JSON data become full URLs on this server's random loopback port.
     */
    private String abs(String s) {
        return s.startsWith("/") ? base + s.substring(1) : s;
    }

    private static List<Field> parse(String s, int[] p) {
        List<Field> list = new ArrayList<>();
        while (p[0] < s.length() && s.charAt(p[0]) != '}') {
            Field f = new Field();
            int st = p[0];
            while (p[0] < s.length() && ".,{}".indexOf(s.charAt(p[0])) < 0) p[0]++;
            f.name = s.substring(st, p[0]).trim();
            while (p[0] < s.length() && s.charAt(p[0]) == '.') {
                int o = s.indexOf('(', p[0]), c = s.indexOf(')', o);
                f.mods.put(s.substring(p[0] + 1, o).trim(), s.substring(o + 1, c).trim());
                p[0] = c + 1;
            }
            if (p[0] < s.length() && s.charAt(p[0]) == '{') {
                st = ++p[0];
                f.sub = parse(s, p);
                f.raw = s.substring(st, p[0]);
                p[0]++;
            }
            list.add(f);
            if (p[0] < s.length() && s.charAt(p[0]) == ',') p[0]++;
        }
        return list;
    }

    private boolean isEdge(Node n, String k) {
        return ALLOWED.get(n.type).contains("," + k + ",") && EDGES.contains("," + k + ",")
                && !(k.equals("likes") && n.type.equals("page"));
    }

    private List<Node> edge(Node n, String k) throws Exception {
        List<Node> out = new ArrayList<>();
        if (k.equals("posts") || k.equals("videos")) {
            JSONArray a = arr(n.d, "items");
            for (int i = 0; i < a.length(); i++) {
                String num = a.getJSONObject(i).getString("id");
                if (k.equals("posts")) out.add(nodes.get(n.id + "_" + num));
                else if (!a.getJSONObject(i).optBoolean("post_only")) out.add(nodes.get(num));
            }
        } else if (k.equals("comments")) {
            JSONArray a = arr(n.d, "comments");
            for (int i = 0; i < a.length(); i++) out.add(nodes.get(n.num + "_" + a.getJSONObject(i).getString("id")));
        } else if (k.equals("thumbnails")) {
            JSONArray a = arr(n.d, "thumbnails");
            for (int i = 0; i < a.length(); i++) out.add(new Node("thumb", null, a.getJSONObject(i), null));
        } else if (n.type.equals("user")) {
            JSONArray a = arr(n.d, "likes");
            for (int i = 0; i < a.length(); i++) {
                if (nodes.containsKey(a.getString(i))) out.add(nodes.get(a.getString(i)));
            }
        }
        return out;
    }

    private static int total(Node n, String k, List<Node> all) {
        // For items and comments the likes edge never lists anyone, since edge() only fills likes
        // for users, and only summary.total_count, taken from the stored likes number, reports
        // them, unlike the real Graph API, which lists who liked.
        return k.equals("likes") && !n.type.equals("user") ? n.d.optInt("likes") : all.size();
    }

    private JSONObject list(List<Node> all, int total, List<Field> sub, int limit, int off, boolean summary,
                            String next, String tok) throws Exception {
        int end = Math.min(all.size(), off + limit);
        JSONArray data = new JSONArray();
        for (int i = off; i < end; i++) data.put(render(all.get(i), sub, tok));
        // Cursors are decimal offsets, before being the first index returned and after the index
        // just past the last: limit 10 from 0 over 25 items gives before 0, after 10 and a next
        // link ending after=10, whereas real Graph API cursors are opaque strings.
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", "" + off).put("after", "" + end));
        if (limit > 0 && end < all.size()) paging.put("next", next + end);
        JSONObject o = new JSONObject().put("data", data).put("paging", paging);
        if (summary) o.put("summary", new JSONObject().put("total_count", total));
        return o;
    }

    private JSONObject render(Node n, List<Field> fs, String tok) throws Exception {
        if (fs == null) fs = parse(DEFAULTS.get(n.type), new int[1]);
        JSONObject o = new JSONObject();
        if (n.id != null) o.put("id", n.id);
        for (Field f : fs) {
            if (!ALLOWED.get(n.type).contains("," + f.name + ","))
                throw new GraphError(100, "GraphMethodException",
                        "(#100) Tried accessing nonexisting field (" + f.name + ") on node type (" + n.type + ")");
            o.putOpt(f.name, field(n, f, tok));
        }
        return o;
    }

    private Object field(Node n, Field f, String tok) throws Exception {
        String k = f.name;
        if (k.equals("id")) return n.id;
        if (isEdge(n, k)) {
            int limit = f.mods.containsKey("limit") ? Integer.parseInt(f.mods.get("limit")) : 10;
            boolean summary = "true".equals(f.mods.get("summary"));
            String next = base + n.id + "/" + k + "?" + (f.raw != null ? "fields=" + enc(f.raw) + "&" : "")
                    + "limit=" + limit + (summary ? "&summary=true" : "")
                    + (tok != null ? "&access_token=" + enc(tok) : "") + "&after=";
            List<Node> all = edge(n, k);
            return list(all, total(n, k, all), f.sub, limit, 0, summary, next, tok);
        }
        if (k.equals("picture") && (n.type.equals("page") || n.type.equals("user")))
            return new JSONObject().put("data", new JSONObject().put("url", abs(n.d.getString("picture"))));
        if (k.equals("from")) return render(nodes.get(n.d.getString("from")), f.sub, tok);
        if (k.equals("attachment")) {
            if (!n.d.has("attachment")) return null;
            // Every attachment is reported as a photo whose media.image has only src, while the
            // real Graph API also gives other attachment types and image sizes.
            return new JSONObject().put("type", "photo").put("media", new JSONObject()
                    .put("image", new JSONObject().put("src", abs(n.d.getString("attachment")))));
        }
        Object v = n.d.opt(ALIAS.containsKey(k) ? ALIAS.get(k) : k);
        return v instanceof String ? abs((String) v) : v;
    }
}
