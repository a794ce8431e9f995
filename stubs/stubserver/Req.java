/*
 * Stand-in for the app's server: one incoming request. Reads the query, url-encoded and
 * multipart form fields and uploaded files, and writes JSON or HTML answers.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An uploaded multipart file. */
    static class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    final HttpExchange ex;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    /** Base URL of this server as the client reached it, e.g. http://127.0.0.1:8089 */
    final String base;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        this.base = "http://" + host;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("multipart/")) {
                int b = lower.indexOf("boundary=");
                if (b >= 0) {
                    String boundary = type.substring(b + 9).trim();
                    int semi = boundary.indexOf(';');
                    if (semi >= 0) boundary = boundary.substring(0, semi);
                    if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
                    parseMultipart(body, boundary);
                }
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseUrlEncoded(String s) {
        parseForm(s, params);
    }

    /** Query or url-encoded form fields into the map (a field that won't decode is kept as sent). */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    Part p = new Part();
                    p.fileName = fileName;
                    p.data = data;
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) p.contentType = line.substring(13).trim();
                    }
                    files.put(name, p);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String needle = key + "=\"";
        int i = 0;
        while ((i = headers.indexOf(needle, i)) >= 0) {
            char before = i == 0 ? ' ' : headers.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = headers.indexOf('"', i + needle.length());
                if (end > 0) return headers.substring(i + needle.length(), end);
            }
            i += needle.length();
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A parameter looked up without regard to case (the app sends both "key" and "Key"). */
    String p(String name) {
        String v = params.get(name);
        if (v != null) return v;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return "";
    }

    int pi(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long pl(String name, long def) {
        try {
            return Long.parseLong(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Part file(String name) {
        Part f = files.get(name);
        if (f != null) return f;
        for (Map.Entry<String, Part> e : files.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    boolean english() {
        return "en".equalsIgnoreCase(p("lang")) || "en".equalsIgnoreCase(p("Lang"));
    }

    /** Picks the Chinese or the English text by the lang parameter the app adds to every call. */
    String t(String zh, String en) {
        return english() ? en : zh;
    }

    /** Turns a stored server path (/files/..., /page/...) into a full URL on this server. */
    String url(String stored) {
        if (stored == null || stored.isEmpty()) return "";
        return stored.startsWith("/") ? base + stored : stored;
    }

    // ---- answers ----

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list() {
        return new ArrayList<>();
    }

    void ok(Object result) throws IOException {
        Map<String, Object> m = o("ResultCode", 1);
        if (result != null) m.put("Result", result);
        json(m);
    }

    void fail(String zh, String en) throws IOException {
        json(o("ResultCode", 0, "ErrorInfo", t(zh, en)));
    }

    void json(Object body) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void html(String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + bodyHtml + "</body></html>";
        send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    void send(int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
        ex.close();
    }
}
