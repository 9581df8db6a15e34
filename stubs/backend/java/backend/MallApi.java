/*
 * Stand-in of the shop backend, written for this project: the mall — classes, brands, goods with
 * bulk-tier prices, banners, themes, hot words, search with filters/sort/paging, goods detail and
 * video, and each user's cart.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MallApi extends Api {

    MallApi(Db db) {
        super(db);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/commodity/findcommoditybyclassId":
                db.meOpt(r);
                return ok(classes("0"));
            case "/commodity/findcommoditybyoneclass":
                db.meOpt(r);
                return ok(classes(r.p("oneclassId")));
            case "/commodity/findoneclassandbrand":
                db.meOpt(r);
                return ok(o("commodityoneclass", classes("0"), "commoditybrand", brands()));
            case "/app_commodityindex/indexbrandorclass": {
                db.meOpt(r);
                List<JsonObject> two = new ArrayList<>();
                for (JsonObject c : objs(db.classes)) {
                    if (has(c, "parentId")) {
                        two.add(type(c));
                    }
                }
                return ok(o("commoditybrand", brands(), "commoditytwoclass", two));
            }
            case "/advertise/findAdvertise": {
                db.meOpt(r);
                return ok(page(where(db.banners, "advertisePosition", r.p("advertisePosition")), r).get("data"));
            }
            case "/advertise/findPoster":
                db.meOpt(r);
                return ok(o("image", s(db.cfg, "poster")));
            case "/theme/findTheme":
                db.meOpt(r);
                return ok(page(objs(db.themes), r).get("data"));
            case "/keyword/findKeyWord":
                db.meOpt(r);
                return ok(page(objs(db.words), r));
            case "/app_commodityindex/findHotSaleApp": {
                db.meOpt(r);
                List<JsonObject> hot = new ArrayList<>();
                for (JsonObject g : byPaycount(objs(db.goods))) {
                    if (b(g, "hot")) {
                        hot.add(listGoods(g));
                    }
                }
                return ok(hot.subList(0, Math.min(10, hot.size())));
            }
            case "/app_commodityindex/findindexgood":
                db.meOpt(r);
                return ok(listPage(byPaycount(objs(db.goods)), r));
            case "/app_commodityindex/indexgreat": {
                db.meOpt(r);
                List<JsonObject> crub = new ArrayList<>();
                for (JsonObject g : byPaycount(objs(db.goods))) {
                    if (Db.crub(g)) {
                        crub.add(g);
                    }
                }
                return ok(listPage(crub, r));
            }
            case "/app_commodityindex/indexcrub":
                db.meOpt(r);
                return ok(jchHome());
            case "/commodity/search/storeSearch":
                db.meOpt(r);
                return ok(listPage(search(r), r));
            case "/commodity/findcommodity": {
                db.meOpt(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : search(r)) {
                    rows.add(o("id", s(g, "id"), "name", s(g, "name"), "tradeprice", d(g, "tradeprice"),
                            "retailprice", d(g, "retailprice"), "image", Db.firstImage(g)));
                }
                return ok(page(rows, r));
            }
            case "/commodity/findcommodityall": {
                db.meOpt(r);
                JsonObject g = db.goods(r.p("commodityId").isEmpty() ? r.p("id") : r.p("commodityId"));
                return g == null ? fail("商品已下架") : ok(detail(g));
            }
            case "/commodity/vod/getappstoreOpenPlayInfo": {
                db.meOpt(r);
                JsonObject g = find(db.goods, "video", r.p("videoId"));
                if (g == null || r.p("videoId").isEmpty()) {
                    return fail("视频不存在");
                }
                List<JsonObject> list = new ArrayList<>();
                list.add(o("playURL", db.base + "/video/" + r.p("videoId") + ".mp4", "width", 1280, "height", 720,
                        "definition", "HD", "format", "mp4", "duration", "30", "size", "1048576", "bitrate", "1500",
                        "fps", "25", "encrypt", "0"));
                return ok(list);
            }
            case "/shopcart/add":
                return cartAdd(r);
            case "/shopcart/list":
            case "/shopcart/listshopcat": {
                List<JsonObject> lines = new ArrayList<>();
                for (JsonObject c : where(db.carts, "userId", s(db.me(r), "id"))) {
                    lines.add(cartLine(c));
                }
                return ok(r.path.endsWith("list") ? el(lines) : o("shoplist", lines));
            }
            case "/shopcart/listshopcatshow": {
                int num = 0;
                double saving = 0;
                for (JsonObject c : where(db.carts, "userId", s(db.me(r), "id"))) {
                    JsonObject g = db.goods(s(c, "spuId"));
                    double unit = Db.unitPrice(g, i(c, "num"));
                    if (Db.crub(g) && unit < d(g, "tradeprice") && i(g, "stock") > 0) {
                        num += i(c, "num");
                        saving += (d(g, "tradeprice") - unit) * i(c, "num");
                    }
                }
                return ok(o("num", num, "numprice", money(saving)));
            }
            case "/shopcart/setnum": {
                JsonObject c = myLine(r);
                int num = r.pi("num", 0);
                JsonObject g = db.goods(s(c, "spuId"));
                if (num < 1) {
                    return fail("数量不能小于1");
                }
                if (num > i(g, "stock")) {
                    return fail("库存不足");
                }
                c.addProperty("num", num);
                return ok(null);
            }
            case "/shopcart/del":
                db.carts.remove(myLine(r));
                return ok(null);
            default:
                return null;
        }
    }

    private static JsonObject type(JsonObject c) {
        return o("bcId", s(c, "bcId"), "name", s(c, "name"), "image", s(c, "image"));
    }

    private List<JsonObject> classes(String parent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objs(db.classes)) {
            if (parent.equals(has(c, "parentId") ? s(c, "parentId") : "0")) {
                list.add(type(c));
            }
        }
        return list;
    }

    private List<JsonObject> brands() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objs(db.brands)) {
            list.add(type(c));
        }
        return list;
    }

    static boolean isSelf(JsonObject g) {
        return !has(g, "isself") || b(g, "isself");
    }

    /** jicaihui.model.ListGoodsData */
    static JsonObject listGoods(JsonObject g) {
        double min = Db.minPrice(g);
        return o("id", id(g, "id"), "name", s(g, "name"), "image", Db.firstImage(g), "crub", Db.crub(g),
                "tradeprice", d(g, "tradeprice"), "retailprice", d(g, "retailprice"), "minprice", min,
                "price", money(d(g, "tradeprice") - min), "paycount", i(g, "paycount"), "minpaycount", Db.minBuy(g),
                "isself", isSelf(g), "goodname", s(g, "name"), "goodimage", s(g, "image"));
    }

    /** sales.model.Commodity (goods detail). */
    static JsonObject detail(JsonObject g) {
        JsonObject o = o("id", s(g, "id"), "name", s(g, "name"), "tradeprice", d(g, "tradeprice"),
                "retailprice", d(g, "retailprice"), "newtradeprice", d(g, "tradeprice"),
                "newretailprice", d(g, "retailprice"), "stock", i(g, "stock"), "image", s(g, "image"),
                "describe", s(g, "describe"), "video", s(g, "video"), "videoimage", s(g, "videoimage"),
                "isself", isSelf(g), "crub", Db.crub(g) ? 1 : 0, "oneclassifyId", i(g, "oneclassId"),
                "twoclassifyId", i(g, "twoclassId"), "thebrandId", i(g, "brandId"), "minbuy", Db.minBuy(g),
                "minbuyprice", Db.minPrice(g));
        if (Db.crub(g)) {
            o.add("crubprice", g.get("crubprice").deepCopy());
        }
        return o;
    }

    private JsonObject listPage(List<JsonObject> goods, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : goods) {
            rows.add(listGoods(g));
        }
        return page(rows, r);
    }

    private static List<JsonObject> byPaycount(List<JsonObject> list) {
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(i(b, "paycount"), i(a, "paycount"));
            }
        });
        return list;
    }

    private String nameOf(String bcId, boolean brand) {
        JsonObject c = find(brand ? db.brands : db.classes, "bcId", bcId);
        return c == null ? "" : s(c, "name");
    }

    /** Filters: name (words in goods, brand or class names), oneclassId, twoclassId, brandId, classId (either level); sort: orderId 0/1 price up/down, payId sales. */
    private List<JsonObject> search(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String[] words = r.p("name").toLowerCase().split("\\s+");
        for (JsonObject g : objs(db.goods)) {
            String text = (s(g, "name") + " " + nameOf(s(g, "brandId"), true) + " " + nameOf(s(g, "oneclassId"), false)
                    + " " + nameOf(s(g, "twoclassId"), false)).toLowerCase();
            boolean match = true;
            for (String w : words) {
                match &= text.contains(w);
            }
            match &= r.p("oneclassId").isEmpty() || r.p("oneclassId").equals(s(g, "oneclassId"));
            match &= r.p("twoclassId").isEmpty() || r.p("twoclassId").equals(s(g, "twoclassId"));
            match &= r.p("brandId").isEmpty() || r.p("brandId").equals(s(g, "brandId"));
            match &= r.p("classId").isEmpty() || r.p("classId").equals(s(g, "oneclassId"))
                    || r.p("classId").equals(s(g, "twoclassId"));
            if (match) {
                list.add(g);
            }
        }
        final int dir = "0".equals(r.p("orderId")) ? 1 : "1".equals(r.p("orderId")) ? -1 : 0;
        if (dir != 0) {
            list.sort(new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return dir * Double.compare(d(a, "tradeprice"), d(b, "tradeprice"));
                }
            });
        } else if (!r.p("payId").isEmpty()) {
            byPaycount(list);
        }
        return list;
    }

    private JsonObject jchHome() {
        String brandId = s(db.cfg, "jchBrandId");
        List<JsonObject> crub = new ArrayList<>();
        List<JsonObject> brand = new ArrayList<>();
        for (JsonObject g : byPaycount(objs(db.goods))) {
            if (Db.crub(g) && crub.size() < 4) {
                crub.add(listGoods(g));
            }
            if (brandId.equals(s(g, "brandId"))) {
                JsonObject row = listGoods(g);
                row.addProperty("image", "");
                brand.add(row);
            }
        }
        JsonObject b = find(db.brands, "bcId", brandId);
        return o("brandname", s(b, "name"), "brandimage", s(b, "image"), "brandId", i(b, "bcId"),
                "favourableprice", 0, "commodityCrub", crub, "goodbrand", brand);
    }

    /** cart.model.NewCartListData.ShoplistBean (also read as CartCommodity). */
    private JsonObject cartLine(JsonObject c) {
        JsonObject g = db.goods(s(c, "spuId"));
        JsonObject o = o("id", s(c, "id"), "spuId", s(g, "id"), "name", s(g, "name"), "img", s(g, "image"),
                "price", d(g, "tradeprice"), "num", i(c, "num"), "stock", i(g, "stock"), "crub", Db.crub(g) ? 1 : 0,
                "valid", i(g, "stock") > 0 && isSelf(g));
        if (Db.crub(g)) {
            o.add("crubprice", g.get("crubprice").deepCopy());
        }
        return o;
    }

    private JsonObject myLine(Req r) {
        JsonObject c = find(db.carts, "id", r.p("id"));
        if (c == null || !s(c, "userId").equals(s(db.me(r), "id"))) {
            throw new Halt(fail("购物车中没有该商品"));
        }
        return c;
    }

    private Object cartAdd(Req r) {
        JsonObject u = db.me(r);
        JsonObject g = db.goods(r.p("spuid"));
        int num = r.pi("num", 0);
        if (g == null || !isSelf(g)) {
            return fail("商品已下架");
        }
        if (num < 1) {
            return fail("数量不能小于1");
        }
        JsonObject line = null;
        for (JsonObject c : where(db.carts, "userId", s(u, "id"))) {
            if (s(c, "spuId").equals(s(g, "id"))) {
                line = c;
            }
        }
        int total = num + (line == null ? 0 : i(line, "num"));
        if (total > i(g, "stock")) {
            return fail("库存不足");
        }
        if (line == null) {
            db.carts.add(o("id", Long.parseLong(db.newId()), "userId", id(u, "id"), "spuId", id(g, "id"), "num", total));
        } else {
            line.addProperty("num", total);
        }
        return ok(null);
    }
}
