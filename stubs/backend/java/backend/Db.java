/*
 * Stand-in of the shop backend, written for this project: the in-memory state (seeded from the
 * resource backend/seed.json) and the rules shared by the handlers (tokens, SMS codes, prices,
 * order sums, commission ratios).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.Api.*;

class Db {

    static final long DAY = 86400000L;
    private static final Set<String> TIMES = new HashSet<>(Arrays.asList(
            "addTime", "payTime", "sendTime", "deliveryTime", "cancelTime", "returnTime"));

    final String base;
    final JsonObject cfg;
    final JsonArray users, stores, goods, classes, brands, banners, themes, words, areas, orders, carts,
            addresses, rebates, minis, devices, tickets, banks, fees;
    final Map<String, String> tokens = new HashMap<>();   // token -> user id
    final Map<String, String> sms = new HashMap<>();      // phone -> last code issued
    final Random random = new Random();
    private long seq = 90000;

    Db(String base) throws IOException {
        this.base = base;
        JsonObject seed;
        try (InputStream in = Db.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            if (in == null) {
                throw new IOException("resource backend/seed.json not on the class path");
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            String text = new String(bo.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = new JsonParser().parse(text).getAsJsonObject();
        }
        relativeTimes(seed, System.currentTimeMillis());
        cfg = seed.getAsJsonObject("config");
        users = arr(seed, "users");
        stores = arr(seed, "stores");
        goods = arr(seed, "goods");
        classes = arr(seed, "classes");
        brands = arr(seed, "brands");
        banners = arr(seed, "banners");
        themes = arr(seed, "themes");
        words = arr(seed, "hotWords");
        areas = arr(seed, "areas");
        orders = arr(seed, "orders");
        carts = arr(seed, "carts");
        addresses = arr(seed, "addresses");
        rebates = arr(seed, "rebates");
        minis = arr(seed, "miniStores");
        devices = arr(seed, "devices");
        tickets = arr(seed, "tickets");
        banks = arr(seed, "banks");
        fees = arr(seed, "fees");
        for (JsonObject u : objs(users)) {
            u.addProperty("password", md5(s(u, "password")));
        }
        for (JsonObject g : objs(goods)) {
            String id = s(g, "id");
            if (!has(g, "image")) {
                g.addProperty("image", img("g" + id + "-1") + "," + img("g" + id + "-2"));
            }
            if (!has(g, "describe")) {
                g.addProperty("describe", "<p>" + s(g, "name") + "</p><img src=\"" + img("d" + id) + "\"/>");
            }
        }
        for (JsonObject c : objs(classes)) {
            defaultImage(c, "image", "c" + s(c, "bcId"));
        }
        for (JsonObject c : objs(brands)) {
            defaultImage(c, "image", "b" + s(c, "bcId"));
        }
        for (JsonObject st : objs(stores)) {
            defaultImage(st, "head", "h" + s(st, "id"));
        }
        for (JsonObject m : objs(minis)) {
            defaultImage(m, "head", "m" + s(m, "id"));
        }
        for (JsonObject ord : objs(orders)) {
            JsonObject owner = store(s(ord, "storeId"));
            for (JsonObject it : objs(ord.getAsJsonArray("items"))) {
                JsonObject g = goods(s(it, "spuId"));
                fillItem(it, g, i(it, "num"), b(ord, "isWholesale") ? unitPrice(g, i(it, "num")) : d(g, "retailprice"));
            }
            if (!has(ord, "customerName") && owner != null) {
                ord.addProperty("customerName", s(owner, "userName"));
                ord.addProperty("phone", s(owner, "phone"));
                ord.addProperty("address", areaNames(s(owner, "county")) + s(owner, "detaileAddress"));
            }
            sums(ord);
        }
    }

    private static JsonArray arr(JsonObject seed, String k) {
        return seed.has(k) ? seed.getAsJsonArray(k) : new JsonArray();
    }

    /** Seed times below 10^8 are "days ago" (0 = not set). */
    private static void relativeTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                relativeTimes(x, now);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (TIMES.contains(en.getKey()) && en.getValue().isJsonPrimitive()) {
                    double v = en.getValue().getAsDouble();
                    if (v > 0 && v < 1e8) {
                        en.setValue(el(now - (long) (v * DAY)));
                    }
                } else {
                    relativeTimes(en.getValue(), now);
                }
            }
        }
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private void defaultImage(JsonObject o, String k, String name) {
        if (!has(o, k)) {
            o.addProperty(k, img(name));
        }
    }

    String newId() {
        return String.valueOf(++seq);
    }

    String newNumber(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users, tokens, SMS

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    JsonObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    JsonObject store(String id) {
        return find(stores, "id", id);
    }

    JsonObject storeOf(JsonObject user) {
        return user == null ? null : store(s(user, "storeId"));
    }

    String login(JsonObject user) {
        String token = md5(s(user, "id") + System.nanoTime() + random.nextLong());
        tokens.put(token, s(user, "id"));
        return token;
    }

    void logoutAll(String userId) {
        tokens.values().removeAll(java.util.Collections.singleton(userId));
    }

    /** The user of the request's userId/token headers; null when none is sent; 402 when they do not match. */
    JsonObject meOpt(Req r) {
        String token = r.header("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        String id = tokens.get(token);
        String claimed = r.header("userId");
        if (id == null || (claimed != null && !claimed.isEmpty() && !claimed.equals(id))) {
            throw new Api.Halt(tokenOut());
        }
        return user(id);
    }

    /** The logged-in user, or 402. */
    JsonObject me(Req r) {
        JsonObject u = meOpt(r);
        if (u == null) {
            throw new Api.Halt(tokenOut());
        }
        return u;
    }

    JsonObject myStore(Req r) {
        return storeOf(me(r));
    }

    String issueSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        return code;
    }

    boolean smsOk(String phone, String code) {
        return !code.isEmpty() && code.equals(sms.get(phone));
    }

    // ---- goods and prices

    JsonObject goods(String id) {
        return find(goods, "id", id);
    }

    static List<String> images(JsonObject g) {
        List<String> list = new ArrayList<>();
        for (String x : s(g, "image").split(",")) {
            if (!x.trim().isEmpty()) {
                list.add(x.trim());
            }
        }
        return list;
    }

    static String firstImage(JsonObject g) {
        List<String> list = images(g);
        return list.isEmpty() ? "" : list.get(0);
    }

    static boolean crub(JsonObject g) {
        return i(g, "crub") == 1 && has(g, "crubprice") && g.getAsJsonArray("crubprice").size() > 0;
    }

    /** Wholesale unit price: the last bulk tier whose minimum is reached, else the trade price. */
    static double unitPrice(JsonObject g, int num) {
        double price = d(g, "tradeprice");
        if (crub(g)) {
            for (JsonObject t : objs(g.getAsJsonArray("crubprice"))) {
                if (num >= i(t, "min")) {
                    price = d(t, "minprice");
                }
            }
        }
        return price;
    }

    static double minPrice(JsonObject g) {
        double min = d(g, "tradeprice");
        if (crub(g)) {
            for (JsonObject t : objs(g.getAsJsonArray("crubprice"))) {
                min = Math.min(min, d(t, "minprice"));
            }
        }
        return min;
    }

    static int minBuy(JsonObject g) {
        return crub(g) ? i(g.getAsJsonArray("crubprice").get(0).getAsJsonObject(), "min") : 1;
    }

    // ---- areas

    JsonObject area(String id) {
        return find(areas, "id", id);
    }

    /** "广东省 深圳市 南山区 粤海街道 " for the id of any level. */
    String areaNames(String id) {
        List<String> names = new ArrayList<>();
        JsonObject a = area(id);
        while (a != null && names.size() < 6) {
            names.add(0, s(a, "name"));
            a = area(s(a, "parentId"));
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(n).append(' ');
        }
        return sb.toString();
    }

    // ---- orders

    JsonObject order(String id) {
        return find(orders, "id", id);
    }

    JsonObject orderByNumber(String number) {
        return find(orders, "number", number);
    }

    static void fillItem(JsonObject it, JsonObject g, int num, double price) {
        it.addProperty("spuId", s(g, "id"));
        it.addProperty("num", num);
        it.addProperty("price", money(price));
        it.addProperty("name", s(g, "name"));
        it.addProperty("img", firstImage(g));
        it.addProperty("tradeprice", d(g, "tradeprice"));
        it.addProperty("retailprice", d(g, "retailprice"));
    }

    /** A new order of the user's store, status 0, from items already filled by fillItem. */
    JsonObject newOrder(JsonObject user, boolean wholesale, JsonArray items, Req r) {
        JsonObject st = storeOf(user);
        JsonObject ord = o("id", Long.parseLong(newId()), "number", newNumber("YD"), "userId", id(user, "id"),
                "storeId", id(st, "id"), "isWholesale", wholesale, "status", 0, "items", items,
                "addTime", System.currentTimeMillis(), "customerName", r.p("customerName"), "phone", r.p("phone"),
                "address", r.p("address") + r.p("detailaddress"), "postcode", r.p("postcode"), "remarks", r.p("remarks"));
        for (JsonObject it : objs(items)) {
            JsonObject g = goods(s(it, "spuId"));
            g.addProperty("stock", i(g, "stock") - i(it, "num"));
        }
        sums(ord);
        orders.add(ord);
        return ord;
    }

    /** Derived sums kept on the order: amount, store margin, bulk discount, agent income, commission. */
    void sums(JsonObject ord) {
        double total = 0, profit = 0, saving = 0, commission = 0;
        boolean wholesale = b(ord, "isWholesale");
        JsonObject st = store(s(ord, "storeId"));
        for (JsonObject it : objs(ord.getAsJsonArray("items"))) {
            int n = i(it, "num");
            double p = d(it, "price");
            total += p * n;
            profit += (wholesale ? d(it, "retailprice") - p : p - d(it, "tradeprice")) * n;
            saving += wholesale ? (d(it, "tradeprice") - p) * n : 0;
            commission += p * n * ratio(st, goods(s(it, "spuId"))) / 100;
            it.addProperty("orgProfit", money(p * n * d(cfg, "orgRatio")));
        }
        ord.addProperty("totalAmount", money(total));
        ord.addProperty("profit", money(profit));
        ord.addProperty("collectionDiscount", -money(saving));
        ord.addProperty("iscollection", saving > 0.001);
        ord.addProperty("orgProfit", money(total * d(cfg, "orgRatio")));
        ord.addProperty("commission", has(ord, "miniStoreId") ? money(commission) : 0);
    }

    static boolean paid(JsonObject ord) {
        int st = i(ord, "status");
        return st >= 1 && st <= 3;
    }

    /** Orders of one store: retail (sold to consumers) or wholesale (bought from the platform). */
    List<JsonObject> ordersOf(String storeId, boolean wholesale) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objs(orders)) {
            if (storeId.equals(s(o, "storeId")) && b(o, "isWholesale") == wholesale && !b(o, "deleted")) {
                list.add(o);
            }
        }
        list.sort(new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "addTime"), l(a, "addTime"));
            }
        });
        return list;
    }

    /** Stores under an agent's store. */
    List<JsonObject> subStores(String agentStoreId) {
        return where(stores, "parentId", agentStoreId);
    }

    /** Purchase orders of every store under the agent (the agent earns orgProfit on them). */
    List<JsonObject> subOrders(String agentStoreId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : subStores(agentStoreId)) {
            list.addAll(ordersOf(s(st, "id"), true));
        }
        list.sort(new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "addTime"), l(a, "addTime"));
            }
        });
        return list;
    }

    // ---- commission (rebate) rules of a store

    JsonObject defaultRule(String storeId) {
        for (JsonObject r : where(rebates, "storeId", storeId)) {
            if (i(r, "applyScopeType") == 2) {
                return r;
            }
        }
        return null;
    }

    /** Commission percent for goods sold through a store's mini stores: goods rule, series rule, default. */
    double ratio(JsonObject st, JsonObject g) {
        if (st == null) {
            return 0;
        }
        Double series = null, def = null;
        for (JsonObject r : where(rebates, "storeId", s(st, "id"))) {
            int type = i(r, "applyScopeType");
            if (g != null && type == 3 && s(r, "spuId").equals(s(g, "id"))) {
                return d(r, "ratioNumber");
            } else if (g != null && type == 4 && s(r, "seriesId").equals(s(g, "brandId"))) {
                series = d(r, "ratioNumber");
            } else if (type == 2) {
                def = d(r, "ratioNumber");
            }
        }
        return series != null ? series : def != null ? def : d(cfg.getAsJsonObject("defaultRebate"), "ratioNumber");
    }
}
