/*
 * Stand-in for the live-class service the live-class SDK (com.lanberio) talks to: the auth info a
 * lesson URL answers, the client configuration, slide images, recorded classes (playback.dat) and
 * the log and data-center uploads. Part of the app's stand-in server (ServerMain calls
 * register(server)); the SDK reaches it through the JVM property stub.server, which its HTTP
 * client honours.
 *
 * It keeps its own rooms (two seeded: a live class and a recorded class; entering an unknown room
 * id with a title creates it) and computes every answer from them and the request:
 *   GET  /api/v3/room/enter?roomId=&uid=&nickname=   lesson URL: auth info of the user in the room
 *   POST /api/room/authinfo  (code, nickname)          auth info by invite code (= room id)
 *   GET  /api/v4/room/authinfo?roomId=&uid=&nickname=&...
 *   GET  /clientconf/version.txt, /clientconf/config-<version>.json   client configuration whose
 *        addresses point at this server
 *   GET  /slides_pic/<uuid>/slide-<n>.jpg              a slide image drawn for that page
 *   GET  /<roomId>/playback.dat                        the room's recording, in the format the
 *        engine stand-in (stubs/native/DBYSdk.c) reads
 *   POST /liveclass-client/sdk-android, /liveclass-client/status, /collect...  uploads, kept
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class LiveRoutes {

    /** Version of the client configuration served under /clientconf/. */
    static final String CONFIG_VERSION = "1";

    static final class ChatItem {
        final long at;      // ms from the class start
        final int role;
        final String uid;
        final String name;
        final String text;

        ChatItem(long at, int role, String uid, String name, String text) {
            this.at = at;
            this.role = role;
            this.uid = uid;
            this.name = name;
            this.text = text;
        }
    }

    static final class Room {
        final String id;
        final String title;
        final String teacherName;
        final String teacherUid;
        final String slideUuid;
        final int slideCount;
        final long startTime;
        final long durationMs;
        final String announce;
        final Set<String> users = new LinkedHashSet<>();
        final List<ChatItem> recordedChat = new ArrayList<>();

        Room(String id, String title, String teacherName, int slideCount, long startTime, long durationMs, String announce) {
            this.id = id;
            this.title = title;
            this.teacherName = teacherName;
            this.teacherUid = "t" + md5(id).substring(0, 8);
            this.slideUuid = md5("slides:" + id);
            this.slideCount = slideCount;
            this.startTime = startTime;
            this.durationMs = durationMs;
            this.announce = announce;
        }
    }

    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer boundServer;
    private static int guests;

    private LiveRoutes() {
    }

    /** Adds the live-class paths to the server and seeds its rooms. */
    public static void register(HttpServer server) {
        synchronized (rooms) {
            boundServer = server;
            rooms.clear();
            uploads.clear();
            long day = 24L * 3600 * 1000;
            long today = System.currentTimeMillis() / day * day;
            Room live = new Room("jz1001live", "英语口语直播课", "Ms. Li", 5, today + 9 * 3600 * 1000L, 45 * 60 * 1000L,
                    "欢迎来到英语口语直播课");
            Room record = new Room("jz1002record", "英语绘本精读（回放）", "Mr. Wang", 3, today - day + 10 * 3600 * 1000L, 30 * 1000L, "");
            record.recordedChat.add(new ChatItem(2000, 1, record.teacherUid, record.teacherName, "Good morning, class!"));
            record.recordedChat.add(new ChatItem(6000, 2, "s1001", "Tom", "Good morning!"));
            record.recordedChat.add(new ChatItem(15000, 1, record.teacherUid, record.teacherName, "Let's read page two."));
            addRoom(live);
            addRoom(record);
        }
        server.createContext("/api/v3/room/enter", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                answerAuth(ex, q.get("roomId"), q.get("uid"), q.get("nickname"), q.get("title"));
            }
        });
        server.createContext("/api/v4/room/authinfo", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                answerAuth(ex, q.get("roomId"), q.get("uid"), q.get("nickname"), null);
            }
        });
        server.createContext("/api/room/authinfo", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                answerAuth(ex, q.get("code"), null, q.get("nickname"), null);
            }
        });
        server.createContext("/clientconf", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
                if (path.equals("/clientconf/version.txt")) {
                    send(ex, 200, "text/plain; charset=utf-8", CONFIG_VERSION.getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/clientconf/config-" + CONFIG_VERSION + ".json")) {
                    sendJson(ex, 200, configJson(base(ex)));
                } else {
                    sendJson(ex, 404, "{\"success\":false,\"error\":\"no such configuration\"}");
                }
            }
        });
        server.createContext("/slides_pic/", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                String[] parts = ex.getRequestURI().getPath().split("/");
                // /slides_pic/<uuid>/slide-<n>.jpg
                Room room = parts.length == 4 ? roomBySlides(parts[2]) : null;
                int page = -1;
                if (room != null && parts[3].matches("slide-\\d+\\.jpg")) {
                    page = Integer.parseInt(parts[3].substring(6, parts[3].length() - 4));
                }
                if (room == null || page < 1 || page > room.slideCount) {
                    sendJson(ex, 404, "{\"success\":false,\"error\":\"no such slide\"}");
                    return;
                }
                send(ex, 200, "image/jpeg", slideImage(page, room.slideCount));
            }
        });
        Handler upload = new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                if (!"POST".equals(ex.getRequestMethod())) {
                    sendJson(ex, 405, "{\"success\":false,\"error\":\"POST only\"}");
                    return;
                }
                uploads.add(ex.getRequestURI().getPath() + " " + (q.containsKey("result") ? q.get("result") : q.get("")));
                sendJson(ex, 200, "{\"success\":true,\"code\":0,\"count\":" + uploads.size() + "}");
            }
        };
        server.createContext("/liveclass-client/", upload);
        server.createContext("/collect", upload);
    }

    private static void addRoom(Room room) {
        rooms.put(room.id, room);
        boundServer.createContext("/" + room.id + "/", new Handler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> q) throws IOException {
                String path = ex.getRequestURI().getPath();
                Room r;
                synchronized (rooms) {
                    r = rooms.get(path.split("/")[1]);
                }
                if (r == null || !path.endsWith("/playback.dat")) {
                    sendJson(ex, 404, "{\"success\":false,\"error\":\"no such recording\"}");
                    return;
                }
                byte[] data = playbackData(r).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("ETag", "\"" + md5(new String(data, StandardCharsets.UTF_8)) + "\"");
                send(ex, 200, "application/octet-stream", data);
            }
        });
    }

    private static Room roomBySlides(String uuid) {
        synchronized (rooms) {
            for (Room r : rooms.values()) {
                if (r.slideUuid.equals(uuid)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The auth info of a user in a room: the room (by id, the first live room without one, a new
     * room when an unknown id comes with a title), the user (by uid, or one made from the
     * nickname), and what the engine needs to join.
     */
    static void answerAuth(HttpExchange ex, String roomId, String uid, String nickname, String title) throws IOException {
        Room room;
        int online;
        synchronized (rooms) {
            if (roomId == null || roomId.isEmpty()) {
                roomId = rooms.keySet().iterator().next();
            }
            room = rooms.get(roomId);
            if (room == null && title != null && !title.trim().isEmpty() && roomId.matches("[A-Za-z0-9_]{4,40}")) {
                room = new Room(roomId, title.trim(), "teacher", 3, System.currentTimeMillis(), 45 * 60 * 1000L, "");
                addRoom(room);
            }
            if (room == null) {
                sendJson(ex, 404, "{\"success\":false,\"error\":\"room not found\"}");
                return;
            }
            if (uid == null || uid.isEmpty()) {
                // a lesson URL without a user: a new guest each time
                uid = "s" + md5(room.id + ":" + nickname + ":" + (++guests)).substring(0, 10);
            }
            if (nickname == null || nickname.trim().isEmpty()) {
                nickname = "guest-" + uid.substring(1, 5);
            }
            room.users.add(uid);
            online = room.users.size() + 1;
        }
        String authInfo = md5(room.id + "|" + uid + "|" + nickname);
        StringBuilder sb = new StringBuilder("{");
        field(sb, "success", true).append(',');
        field(sb, "roomId", room.id).append(',');
        field(sb, "uid", uid).append(',');
        field(sb, "nickname", nickname).append(',');
        field(sb, "userRole", 2).append(',');
        field(sb, "roomTitle", room.title).append(',');
        field(sb, "teacherName", room.teacherName).append(',');
        field(sb, "slideUuid", room.slideUuid).append(',');
        field(sb, "slideCount", room.slideCount).append(',');
        field(sb, "onlineCount", online).append(',');
        field(sb, "announce", room.announce).append(',');
        field(sb, "startTime", room.startTime).append(',');
        field(sb, "authInfo", authInfo);
        sb.append('}');
        sendJson(ex, 200, sb.toString());
    }

    /** The client configuration: every address list points at this server. */
    static String configJson(String base) {
        return "{\"comon\":{"
                + "\"API_AUTHINFO\":[" + url(base + "/api/room/authinfo", "1") + "],"
                + "\"PLAYBACK_URL\":[" + url(base, "1") + "],"
                + "\"OPEN_CLASS_URL\":[" + url(base + "/dcw/app/container", "1") + "],"
                + "\"PPT_SLIDE_URL\":[" + url(base + "/slides_pic/", "1") + "]},"
                + "\"configureAndroid\":{"
                + "\"ANDROID_1VNOFFLINE_DOWNLOAD_URL\":[" + url(base + "/resource/", "1") + "],"
                + "\"PLATFORM_LOG_UPLOAD_URL\":[" + url(base + "/liveclass-client/sdk-android", "1") + "]}}";
    }

    private static String url(String url, String weight) {
        return "{\"url\":\"" + esc(url) + "\",\"weight\":\"" + weight + "\"}";
    }

    /**
     * The room's recording: the slides at the start, one page turn per equal part of the class, its
     * chat at the times it was said, a stroke and a note on the first page, a clean before each
     * page turn.
     */
    static String playbackData(Room room) {
        StringBuilder sb = new StringBuilder();
        sb.append("DBYPB 1\n");
        sb.append("# ").append(room.title.replace('\n', ' ')).append('\n');
        sb.append("room ").append(room.id).append('\n');
        sb.append("begin ").append(room.startTime).append('\n');
        sb.append("duration ").append(room.durationMs).append('\n');
        List<String[]> events = new ArrayList<>();
        events.add(new String[]{"0", "slides " + room.slideUuid + " " + room.slideCount + " 1"});
        long part = room.durationMs / Math.max(1, room.slideCount);
        events.add(new String[]{String.valueOf(part / 4), "line 0xFF0000 " + stroke(part)});
        events.add(new String[]{String.valueOf(part / 3), "text 40 40 200 30 " + enc(room.title)});
        for (int page = 2; page <= room.slideCount; page++) {
            long at = part * (page - 1);
            events.add(new String[]{String.valueOf(at), "clean"});
            events.add(new String[]{String.valueOf(at), "page " + page});
        }
        for (ChatItem c : room.recordedChat) {
            events.add(new String[]{String.valueOf(c.at), "chat " + c.role + " " + c.uid + " " + enc(c.name) + " " + enc(c.text)});
        }
        Collections.sort(events, (a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
        for (String[] e : events) {
            sb.append(e[0]).append(' ').append(e[1]).append('\n');
        }
        return sb.toString();
    }

    /** An underline across the title, its points on the 640x480 board. */
    private static String stroke(long seed) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= 10; i++) {
            if (i > 0) sb.append(';');
            sb.append(40 + i * 20).append(',').append(80 + (int) ((seed / 1000 + i) % 3));
        }
        return sb.toString();
    }

    /** A 320x240 slide: a page colour, a header band and one block for each page number. */
    static byte[] slideImage(int page, int count) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (page - 1) / (float) Math.max(1, count);
        g.setColor(Color.getHSBColor(hue, 0.15f, 1f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillRect(0, 0, 320, 40);
        for (int i = 0; i < page; i++) {
            g.fillRect(20 + i * 30, 180, 20, 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** Reads the query and a form body into one map; handles errors with a JSON answer. */
    abstract static class Handler implements HttpHandler {
        abstract void handle(HttpExchange ex, Map<String, String> params) throws IOException;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Map<String, String> params = new LinkedHashMap<>();
                Req.parseForm(ex.getRequestURI().getRawQuery(), params);
                if ("POST".equals(ex.getRequestMethod())) {
                    String body = new String(Req.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        Req.parseForm(body, params);
                    } else {
                        params.put("", body);
                    }
                }
                handle(ex, params);
            } catch (RuntimeException e) {
                sendJson(ex, 500, "{\"success\":false,\"error\":\"" + esc(String.valueOf(e)) + "\"}");
            } finally {
                ex.close();
            }
        }
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static StringBuilder field(StringBuilder sb, String key, Object value) {
        sb.append('"').append(key).append("\":");
        if (value instanceof String) {
            sb.append('"').append(esc((String) value)).append('"');
        } else {
            sb.append(value);
        }
        return sb;
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
