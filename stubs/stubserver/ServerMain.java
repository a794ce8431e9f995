/*
 * Stand-in for the app's server: a small HTTP server on loopback that answers every path the
 * app calls (matched by the last path segment, since the app's hosts differ but paths decide),
 * in the JSON shapes the app's parsers read, computed from its own Store.
 * Start: java -cp target/classes:<class path> stubserver.ServerMain 8089
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ServerMain {

    /** One answer of the server. u is the caller, or null where the path needs no log-in. */
    interface Route {
        void handle(Req r, Store.User u) throws IOException;
    }

    private static final class Entry {
        final boolean login;
        final Route route;

        Entry(boolean login, Route route) {
            this.login = login;
            this.route = route;
        }
    }

    private final Store store;
    private final Map<String, Entry> routes = new HashMap<>();

    private ServerMain(Store store) {
        this.store = store;
    }

    /** Registers a route by file name, e.g. "login_7_0.ashx"; login routes need a valid Key. */
    void on(String name, boolean login, Route route) {
        routes.put(name.toLowerCase(), new Entry(login, route));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "  (seed users: teacher01/t123456, student01/s123456, student02/s654321)");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        final ServerMain main = new ServerMain(new Store());
        Accounts.register(main, main.store);
        Content.register(main, main.store);
        Talk.register(main, main.store);
        Homework.register(main, main.store);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Catch-all: more specific contexts added by other route classes win over this one.
        server.createContext("/", ex -> {
            try {
                main.dispatch(new Req(ex));
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                }
                ex.close();
            }
        });
        // --- wired by the lead at merge (other helpers' routes), not called yet: ---
        LiveRoutes.register(server);   // live-class SDK paths /api/room/..., /clientconf/, playback
        RoomRoutes.register(server);   // classroom room check
        server.start();
        return server;
    }

    private void dispatch(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/files/")) {
            File f = store.file(path.substring(7));
            if (f == null) {
                r.send(404, "text/plain", "not found".getBytes());
            } else {
                byte[] data = Files.readAllBytes(f.toPath());
                r.send(200, contentType(f.getName(), data), data);
            }
            return;
        }
        if (path.startsWith("/page/") || path.contains("/v3/") || path.contains("/UserReg")
                || path.contains("/MobilePage/")) {
            synchronized (store) {
                Pages.serve(r, store);
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        Entry e = routes.get(name);
        if (e == null) {
            r.send(404, "application/json; charset=utf-8",
                    ("{\"ResultCode\":0,\"ErrorInfo\":\"unknown path " + Req.esc(path) + "\"}").getBytes("UTF-8"));
            return;
        }
        synchronized (store) {
            Store.User u = null;
            if (e.login) {
                u = store.userByKey(r.p("Key"));
                if (u == null) {
                    r.fail("登录已失效，请重新登录", "Your session has expired, please log in again");
                    return;
                }
            } else if (!r.p("Key").isEmpty()) {
                u = store.userByKey(r.p("Key"));
            }
            e.route.handle(r, u);
            store.save();
        }
    }

    /** By the file name, else by the first bytes (uploads often come without an extension). */
    static String contentType(String name, byte[] head) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".aac") || n.endsWith(".m4a")) return "audio/aac";
        if (n.endsWith(".mp4")) return "video/mp4";
        String magic = new String(head, 0, Math.min(12, head.length), java.nio.charset.StandardCharsets.ISO_8859_1);
        if (magic.startsWith("\u0089PNG")) return "image/png";
        if (magic.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (magic.startsWith("GIF8")) return "image/gif";
        if (magic.startsWith("RIFF") && magic.endsWith("WAVE")) return "audio/wav";
        if (magic.startsWith("#!AMR")) return "audio/amr";
        if (magic.length() >= 8 && magic.substring(4, 8).equals("ftyp")) return "video/mp4";
        return "application/octet-stream";
    }
}
