/*
 * Stand-in of the shop backend, written for this project: one parsed request (query and form
 * parameters merged, headers, body) and the headers to send back.
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class Req {
    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Headers headers;
    final byte[] body;
    final Map<String, String> outHeaders = new LinkedHashMap<>();

    Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        // The app writes GET values unencoded (OkHttp only escapes what it must), so '+' stays '+'.
        parse(rawQuery, false);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), true);
        }
    }

    private void parse(String s, boolean form) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k, form), decode(v, form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** A parameter, "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    int pi(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double pd(String name) {
        try {
            return Double.parseDouble(p(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    String cookie(String name) {
        String c = header("Cookie");
        if (c == null) {
            return "";
        }
        for (String part : c.split(";")) {
            String t = part.trim();
            if (t.startsWith(name + "=")) {
                return t.substring(name.length() + 1);
            }
        }
        return "";
    }
}
