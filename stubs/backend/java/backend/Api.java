/*
 * Stand-in of the shop backend, written for this project: base of the handler classes, with the
 * JSON helpers, the two answer envelopes the app parses and paging.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

abstract class Api {

    final Db db;

    Api(Db db) {
        this.db = db;
    }

    /** The answer for r, or null when r.path is not one of this class's paths. */
    abstract Object handle(Req r) throws Exception;

    /** A non-JSON answer. */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Ends a handler early with the given answer (e.g. state 402 for a bad token). */
    static class Halt extends RuntimeException {
        final Object reply;

        Halt(Object reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    // ---- envelopes: request.Response {state,message,data} and request.QDZResponse {state,msg,databody}

    static JsonObject ok(Object data) {
        return o("state", 200, "errcode", 0, "message", "成功", "data", data);
    }

    static JsonObject fail(String message) {
        return o("state", 500, "errcode", 0, "message", message, "data", null);
    }

    static JsonObject tokenOut() {
        return o("state", 402, "errcode", 0, "message", "登录已失效，请重新登录", "data", null);
    }

    static JsonObject qok(Object databody) {
        return o("state", "success", "msg", "成功", "databody", databody);
    }

    static JsonObject qfail(String msg) {
        return o("state", "error", "msg", msg, "databody", null);
    }

    // ---- JSON

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        } else if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), el(e.getValue()));
            }
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k) {
        if (!has(o, k)) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static long l(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsLong() : 0;
        } catch (RuntimeException e) {
            return (long) d(o, k);
        }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return "true".equals(v) || "1".equals(v);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) {
            if (v.equals(s(e.getAsJsonObject(), k))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> where(JsonArray a, String k, String v) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            if (v.equals(s(e.getAsJsonObject(), k))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Id as a JSON number when it is numeric (the models read ids as String or int). */
    static Object id(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    // ---- paging: pageNo (1-based) and pageSize; answers {data, totalCount, totalPageCount}

    static JsonObject page(List<?> all, Req r, String noKey, String sizeKey, int defSize) {
        int size = Math.max(1, r.pi(sizeKey, defSize));
        int no = Math.max(1, r.pi(noKey, 1));
        int from = Math.min(all.size(), (no - 1) * size);
        int to = Math.min(all.size(), from + size);
        return o("data", new ArrayList<Object>(all.subList(from, to)), "totalCount", all.size(),
                "totalPageCount", (all.size() + size - 1) / size, "hasNextPage", to < all.size());
    }

    static JsonObject page(List<?> all, Req r) {
        return page(all, r, "pageNo", "pageSize", 10);
    }
}
