/*
 * Part of the stand-in for the app's server (see ServerMain): the classroom server the classroom SDK
 * (com.zalnotra.room.RoomClient) talks to. It keeps its own rooms in memory, seeded with two:
 * "20001" (password "1234") and "20002" (no password), and answers:
 *   /ClientAPI/checkroom   serial, password, userrole, nickname -> {"result":0,"peerid",...,"users":[...]}
 *                          or 4007 no such room, 4110 password needed, 4008 wrong password,
 *                          4103 room full. The same nickname and role joining again pushes the
 *                          earlier one out (kickout, reason 1).
 *   /ClientAPI/roomevents  serial, peerid, since -> {"result":0,"events":[{"seq",...,"type"}]}
 *                          (userjoined, userleft, classbegin, classover, kickout, signal)
 *   /ClientAPI/signal      serial, from, to ("" = everyone else), type, data -> passes SDP/ICE on
 *   /ClientAPI/roomstart, /ClientAPI/roomover   serial, peerid (a teacher) -> class begin / end
 *   /ClientAPI/kickout     serial, peerid (a teacher), target -> target is removed (reason 0)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RoomRoutes {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int KICKOUT_CHAIRMAN = 0;
    private static final int KICKOUT_REPEAT = 1;

    static class User {
        String peerid;
        String nickname;
        int role;
        int publishstate;
        boolean hasvideo;
        boolean hasaudio;
        transient String offer;  // the last offer sent to everyone: passed on to users who join later
    }

    static class Event {
        final long seq;
        final String to;       // null: everyone but from
        final String from;
        final Map<String, Object> body;

        Event(long seq, String to, String from, Map<String, Object> body) {
            this.seq = seq;
            this.to = to;
            this.from = from;
            this.body = body;
        }
    }

    static class Room {
        final String serial;
        final String name;
        final String password;
        final int maxUsers;
        boolean classBegin;
        final Map<String, User> users = new LinkedHashMap<>();
        final List<Event> events = new ArrayList<>();
        long seq;

        Room(String serial, String name, String password, int maxUsers) {
            this.serial = serial;
            this.name = name;
            this.password = password;
            this.maxUsers = maxUsers;
        }

        void post(String to, String from, String type, Map<String, Object> body) {
            Map<String, Object> b = body != null ? body : new LinkedHashMap<String, Object>();
            b.put("type", type);
            events.add(new Event(++seq, to, from, b));
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();

    RoomRoutes() {
        rooms.put("20001", new Room("20001", "English class A", "1234", 30));
        rooms.put("20002", new Room("20002", "English class B", null, 30));
    }

    public static void register(HttpServer server) {
        final RoomRoutes routes = new RoomRoutes();
        server.createContext("/ClientAPI/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, Object> answer;
                try {
                    Map<String, String> p = params(ex);
                    String path = ex.getRequestURI().getPath();
                    synchronized (routes) {
                        answer = routes.answer(path.substring(path.lastIndexOf('/') + 1), p);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = null;
                }
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        });
    }

    Map<String, Object> answer(String action, Map<String, String> p) {
        Room room = rooms.get(p.getOrDefault("serial", ""));
        switch (action) {
            case "checkroom":
                return checkRoom(room, p);
            case "roomevents":
                return roomEvents(room, p);
            case "signal":
                return signal(room, p);
            case "roomstart":
            case "roomover":
                return classState(room, p, action.equals("roomstart"));
            case "kickout":
                return kickout(room, p);
            default:
                return null;
        }
    }

    private Map<String, Object> checkRoom(Room room, Map<String, String> p) {
        if (room == null) {
            return result(4007);
        }
        String password = p.getOrDefault("password", "");
        if (room.password != null) {
            if (password.isEmpty()) {
                return result(4110);
            }
            if (!room.password.equals(password)) {
                return result(4008);
            }
        }
        String nickname = p.getOrDefault("nickname", "");
        int role = parseInt(p.get("userrole"), 2);
        for (User u : new ArrayList<>(room.users.values())) {
            if (u.nickname.equals(nickname) && u.role == role) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("reason", KICKOUT_REPEAT);
                room.post(u.peerid, null, "kickout", body);
                removeUser(room, u.peerid);
            }
        }
        if (room.users.size() >= room.maxUsers) {
            return result(4103);
        }
        User user = new User();
        user.peerid = UUID.randomUUID().toString();
        user.nickname = nickname;
        user.role = role;
        List<User> others = new ArrayList<>(room.users.values());
        room.users.put(user.peerid, user);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user", user);
        room.post(null, user.peerid, "userjoined", body);
        long since = room.seq;
        for (User u : others) {
            if (u.offer != null) {
                Map<String, Object> offer = new LinkedHashMap<>();
                offer.put("from", u.peerid);
                offer.put("signaltype", "offer");
                offer.put("data", u.offer);
                room.post(user.peerid, u.peerid, "signal", offer);
            }
        }

        Map<String, Object> r = result(0);
        r.put("peerid", user.peerid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("serial", room.serial);
        info.put("roomname", room.name);
        r.put("room", info);
        r.put("classbegin", room.classBegin);
        r.put("users", others);
        // Events before this join are not for the new user; the offers of users already sending
        // their streams come after it.
        r.put("since", since);
        return r;
    }

    private Map<String, Object> roomEvents(Room room, Map<String, String> p) {
        if (room == null) {
            return result(4007);
        }
        String peerid = p.getOrDefault("peerid", "");
        long since = Long.parseLong(p.getOrDefault("since", "0").isEmpty() ? "0" : p.get("since"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Event e : room.events) {
            if (e.seq <= since) {
                continue;
            }
            boolean forMe = e.to != null ? e.to.equals(peerid) : !peerid.equals(e.from);
            if (forMe) {
                Map<String, Object> m = new LinkedHashMap<>(e.body);
                m.put("seq", e.seq);
                out.add(m);
            }
        }
        // A user who is no longer in the room still gets what was meant for it (a kick-out),
        // then an error.
        if (!room.users.containsKey(peerid) && out.isEmpty()) {
            return result(4200);
        }
        Map<String, Object> r = result(0);
        r.put("events", out);
        return r;
    }

    private Map<String, Object> signal(Room room, Map<String, String> p) {
        if (room == null) {
            return result(4007);
        }
        String from = p.getOrDefault("from", "");
        String to = p.getOrDefault("to", "");
        User sender = room.users.get(from);
        if (sender == null || (!to.isEmpty() && !room.users.containsKey(to))) {
            return result(4200);
        }
        String type = p.getOrDefault("type", "");
        String data = p.getOrDefault("data", "");
        if (type.equals("offer") && to.isEmpty()) {
            sender.hasaudio = data.contains("m=audio");
            sender.hasvideo = data.contains("m=video");
            sender.publishstate = (sender.hasaudio ? 1 : 0) + (sender.hasvideo ? 2 : 0);
            sender.offer = data;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("from", from);
        body.put("signaltype", type);
        body.put("data", data);
        room.post(to.isEmpty() ? null : to, from, "signal", body);
        return result(0);
    }

    private Map<String, Object> classState(Room room, Map<String, String> p, boolean begin) {
        if (room == null) {
            return result(4007);
        }
        User teacher = room.users.get(p.getOrDefault("peerid", ""));
        if (teacher == null || teacher.role != 0) {
            return result(4200);
        }
        if (room.classBegin != begin) {
            room.classBegin = begin;
            room.post(null, teacher.peerid, begin ? "classbegin" : "classover", null);
        }
        return result(0);
    }

    private Map<String, Object> kickout(Room room, Map<String, String> p) {
        if (room == null) {
            return result(4007);
        }
        User teacher = room.users.get(p.getOrDefault("peerid", ""));
        String target = p.getOrDefault("target", "");
        if (teacher == null || teacher.role != 0 || !room.users.containsKey(target)) {
            return result(4200);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("reason", KICKOUT_CHAIRMAN);
        room.post(target, null, "kickout", body);
        removeUser(room, target);
        return result(0);
    }

    private static void removeUser(Room room, String peerid) {
        room.users.remove(peerid);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("peerid", peerid);
        room.post(null, peerid, "userleft", body);
    }

    private static Map<String, Object> result(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", code);
        return r;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Query and url-encoded form fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Req.parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            try (InputStream in = ex.getRequestBody()) {
                Req.parseForm(new String(Req.readAll(in), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }
}
