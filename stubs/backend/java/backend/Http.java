// Stand-in for the marketplace's REST backend: reading the requests that Retrofit 1 sends (query strings, form and multipart bodies, headers) and writing the answers.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for the backend's HTTP side. obj and arr build Gson trees from name/value pairs, and
 * Fail carries the status and message of a refused request. Request reads one HttpExchange in its
 * constructor, taking the whole body and filling form fields or multipart parts according to the
 * Content-Type. param looks in the form, then in text parts, then in the query; file returns only
 * non-empty parts; required trims and refuses a blank value with 400. multipart scans the bytes
 * for "--" plus the boundary, reads each part's name, filename and type, and drops the CRLF before
 * the next delimiter; nameless parts are skipped and a repeated name keeps the last part. send
 * uses length -1 for an empty body.
 */
final class Http {

    private static final Gson GSON = new Gson();

    private Http() {
    }

    /** A JSON object from name, value pairs; a value is a JsonElement, or anything Gson writes (null too). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(json(item));
        }
        return a;
    }

    static JsonElement json(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    static String text(JsonElement e) {
        return GSON.toJson(e);
    }

    /** A refused request: answered with this status and {"statusCode":..,"message":..}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name, filename, type = "text/plain";
        byte[] body = new byte[0];

        /** The text of the part; a part that Retrofit's Gson converter wrote as a JSON string is unwrapped. */
        String text() {
            String s = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/json") && s.trim().startsWith("\"")) {
                try {
                    JsonElement e = new JsonParser().parse(s);
                    if (e.isJsonPrimitive()) {
                        return e.getAsString();
                    }
                } catch (RuntimeException ignored) {
                    // not a JSON string after all
                }
            }
            return s;
        }
    }

    static final class Request {
        final HttpExchange exchange;
        final String method, path;
        final Map<String, String> query, form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            path = exchange.getRequestURI().getPath();
            query = urlEncoded(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(urlEncoded(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/")) {
                parts.putAll(multipart(body, attribute(type, "boundary")));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A value sent as a form field, a text part or a query parameter, in that order; null when absent. */
        String param(String name) {
            Part p = parts.get(name);
            return form.containsKey(name) ? form.get(name) : p != null && p.filename == null ? p.text() : query.get(name);
        }

        Part file(String name) {
            Part p = parts.get(name);
            return p != null && p.body.length > 0 ? p : null;
        }

        /** Like param, but a missing or blank value is refused with 400. */
        String required(String name, String message) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(400, message);
            }
            return v.trim();
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Map<String, String> urlEncoded(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads attr="value" or attr=value out of a header value such as a Content-Type or Content-Disposition. */
    static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(attr.toLowerCase() + "=")) {
                String v = p.substring(attr.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static Map<String, Part> multipart(byte[] b, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (boundary == null) {
            throw new Fail(400, "Multipart body without boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(b, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + blank.length);
            if (next < 0) {
                break;
            }
            Part p = new Part();
            for (String line : new String(b, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-disposition")) {
                    p.name = attribute(value, "name");
                    p.filename = attribute(value, "filename");
                } else if (name.equals("content-type")) {
                    p.type = value.toLowerCase();
                }
            }
            int bodyStart = headEnd + blank.length;
            int bodyEnd = Math.max(bodyStart, next - 2); // the CRLF before the delimiter belongs to it
            p.body = Arrays.copyOfRange(b, bodyStart, bodyEnd);
            if (p.name != null) {
                parts.put(p.name, p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
