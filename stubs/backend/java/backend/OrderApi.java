/*
 * Stand-in of the shop backend, written for this project: orders (from the cart, single goods or a
 * scanned ticket; list, detail, cancel, receive, delete, shipment tracking), addresses, the store's
 * and the agent's reports, sub-store orders, mini stores with their distribution orders, and
 * commission rules.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi extends Api {

    private static final long HOUR = 3600000L;

    OrderApi(Db db) {
        super(db);
    }

    @Override
    Object handle(Req r) throws ParseException {
        switch (r.path) {
            case "/order/list":
                return ok(page(orderList(r), r).get("data"));
            case "/order/getOrderById":
                return ok(orderJson(myOrder(r, db.order(r.p("orderId")))));
            case "/order/getOrderBynumber":
                return ok(orderJson(myOrder(r, db.orderByNumber(r.p("number").split(",")[0].split("-")[0].trim()))));
            case "/order/cancel":
                return cancel(myOrder(r, db.order(r.p("id"))));
            case "/order/confirm": {
                JsonObject o = myOrder(r, db.order(r.p("id")));
                if (i(o, "status") != 2) {
                    return fail("订单当前状态不能确认收货");
                }
                o.addProperty("status", 3);
                o.addProperty("deliveryTime", System.currentTimeMillis());
                return ok(null);
            }
            case "/order/del": {
                JsonObject o = myOrder(r, db.order(r.p("id")));
                int st = i(o, "status");
                if (st != 3 && st != -1 && st != -2) {
                    return fail("订单当前状态不能删除");
                }
                o.addProperty("deleted", true);
                return ok(null);
            }
            case "/order":
                return express(r);
            case "/order/addDifferentOrder":
                return orderFromCart(r);
            case "/order/addDifferentSingle":
                return orderSingle(r);
            case "/order/addDifferentforother":
                return orderFromTicket(r);
            case "/order/newcheckticket":
                return ticket(r);
            case "/order/subOrder":
                return subOrders(r);
            case "/userAddress/getall": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : where(db.addresses, "userId", s(db.me(r), "id"))) {
                    list.add(addressJson(a));
                }
                return ok(list);
            }
            case "/userAddress/add":
            case "/userAddress/update":
                return saveAddress(r);
            case "/userAddress/del": {
                JsonObject a = myAddress(r);
                db.addresses.remove(a);
                List<JsonObject> rest = where(db.addresses, "userId", s(a, "userId"));
                if (b(a, "isDefault") && !rest.isEmpty()) {
                    rest.get(0).addProperty("isDefault", true);
                }
                return ok(null);
            }
            case "/userAddress/setDefault":
                setDefault(myAddress(r));
                return ok(null);
            case "/report/findStoreReportHome":
                return ok(incomeInfo(db.ordersOf(s(db.myStore(r), "id"), false), "profit"));
            case "/report/findStoreReportHomeOrg":
                return ok(incomeInfo(db.subOrders(s(agent(r), "id")), "orgProfit"));
            case "/report/findHomeOrderStatusOrg":
                return ok(orderStatus(db.subOrders(s(agent(r), "id"))));
            case "/report/findIncomeStatement":
                return incomeStatement(r);
            case "/report/findCommoditySales":
                return commoditySales(r);
            case "/report/findSalesAmount":
                return salesAmount(r);
            case "/report/findIncomeDetails":
                return incomeDetails(r);
            case "/report/findIncomeByStroe": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject st : db.subStores(s(agent(r), "id"))) {
                    double sum = 0;
                    for (JsonObject o : db.ordersOf(s(st, "id"), true)) {
                        sum += i(o, "status") == 3 ? d(o, "orgProfit") : 0;
                    }
                    rows.add(o("head", s(st, "head"), "name", AccountApi.name(st), "addTime", l(st, "addTime"),
                            "totalProfit", money(sum)));
                }
                return ok(page(rows, r));
            }
            case "/report/findOrderInfo":
                return orderInfo(r);
            case "/miniStore/getSubStoreAndOrder": {
                String store = s(db.myStore(r), "id");
                return ok(o("ministorecount", where(db.minis, "parentId", store).size(),
                        "subordercount", distributionOrders(store, "").size()));
            }
            case "/miniStore/findMiniStoreByParentId":
                return miniStores(r);
            case "/distributionorder/findAllCountAndCommission": {
                double sum = 0;
                List<JsonObject> list = distributionOrders(s(db.myStore(r), "id"), "");
                for (JsonObject o : list) {
                    sum += d(o, "commission");
                }
                return ok(o("count", list.size(), "commission", money(sum)));
            }
            case "/distributionorder/storelist": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : distributionOrders(s(db.myStore(r), "id"), r.p("search"))) {
                    JsonObject m = find(db.minis, "id", s(o, "miniStoreId"));
                    rows.add(o("number", s(o, "number"), "head", s(m, "head"), "shopkeeperName", s(m, "realName"),
                            "commission", d(o, "commission")));
                }
                return ok(page(rows, r));
            }
            case "/rebate/findStoreDefaultRebate":
                return ok(defaultRebate(db.myStore(r)));
            case "/rebate/findStoreCommodityRebate":
                return commodityRebates(r);
            case "/rebate/addRebate":
                return addRebate(r);
            case "/rebate/updateRebate": {
                JsonObject rule = myRule(r);
                String err = checkRatio(r.pd("ratioNumber"));
                if (err != null) {
                    return fail(err);
                }
                rule.addProperty("ratioNumber", money(r.pd("ratioNumber")));
                return ok(null);
            }
            case "/rebate/deleteRebate":
                db.rebates.remove(myRule(r));
                return ok(null);
            case "/commodity/findCommodityByRebate":
            case "/commodity/findproductlist":
                return rebateCandidates(r);
            default:
                return null;
        }
    }

    // ---- orders

    private JsonObject myOrder(Req r, JsonObject o) {
        JsonObject st = db.myStore(r);
        if (o == null || b(o, "deleted")) {
            throw new Halt(fail("订单不存在"));
        }
        if (!s(o, "storeId").equals(s(st, "id")) && !s(db.store(s(o, "storeId")), "parentId").equals(s(st, "id"))) {
            throw new Halt(fail("无权查看该订单"));
        }
        return o;
    }

    private List<JsonObject> orderList(Req r) {
        JsonObject st = db.myStore(r);
        String status = r.p("status");
        String key = r.p("name").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : db.ordersOf(s(st, "id"), "1".equals(r.p("isWholesale")))) {
            boolean match = status.isEmpty() || status.equals(s(o, "status"));
            if (match && !key.isEmpty()) {
                String text = s(o, "number") + " " + s(o, "customerName");
                for (JsonObject it : objs(o.getAsJsonArray("items"))) {
                    text += " " + s(it, "name");
                }
                match = text.toLowerCase().contains(key);
            }
            if (match) {
                rows.add(orderJson(o));
            }
        }
        return rows;
    }

    /** order.model.Order and order.model.OrderDetail (one superset). */
    private JsonObject orderJson(JsonObject o) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject it : objs(o.getAsJsonArray("items"))) {
            items.add(o("spuId", s(it, "spuId"), "num", i(it, "num"), "name", s(it, "name"), "img", s(it, "img"),
                    "imageList", imgs(it), "price", d(it, "price")));
        }
        long now = System.currentTimeMillis();
        int status = i(o, "status");
        long left = status == 0 ? l(o, "addTime") + 24 * HOUR - now : status == 2 ? l(o, "sendTime") + 7 * 24 * HOUR - now : 0;
        long hours = Math.max(0, (left + HOUR - 1) / HOUR);
        JsonObject out = o("id", id(o, "id"), "number", s(o, "number"), "status", status,
                "isWholesale", b(o, "isWholesale"), "items", items, "commoditys", items,
                "totalAmount", d(o, "totalAmount"), "profit", d(o, "profit"), "iscollection", b(o, "iscollection"),
                "collectionDiscount", d(o, "collectionDiscount"), "customerName", s(o, "customerName"),
                "phone", s(o, "phone"), "address", s(o, "address"), "remarks", s(o, "remarks"),
                "logisticscompany", s(o, "logisticscompany"), "logisticscode", s(o, "logisticscode"),
                "surplusDay", status == 2 ? hours / 24 : 0, "surplusHour", status == 2 ? hours % 24 : hours);
        for (String t : new String[]{"addTime", "payTime", "sendTime", "deliveryTime", "cancelTime", "returnTime"}) {
            out.addProperty(t, l(o, t));
        }
        return out;
    }

    private static final String[] CARRIERS = {"顺丰", "SFEXPRESS", "中通", "ZTO", "圆通", "YTO", "申通", "STO", "韵达", "YUNDA", "EMS", "EMS"};

    /** order.model.ExpressResponse of a waybill: its steps computed from the order's shipping and receipt, newest first. */
    private Object express(Req r) {
        JsonObject o = r.p("number").isEmpty() ? null : find(db.orders, "logisticscode", r.p("number"));
        if (o == null) {
            return fail("暂无该运单的物流信息");
        }
        myOrder(r, o);
        boolean signed = i(o, "status") == 3;
        long send = l(o, "sendTime"), end = signed ? l(o, "deliveryTime") : System.currentTimeMillis();
        long[] at = {send, send + 6 * HOUR, send + 24 * HOUR, end};
        String[] steps = {s(o, "logisticscompany") + " 已揽收", "运输中，发往 " + s(o, "address"), "派送中，请保持电话畅通",
                "已签收，签收人：" + s(o, "customerName")};
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<JsonObject> list = new ArrayList<>();
        int state = 1;
        for (int k = 0; k < 4; k++) {
            if (k == 0 || (k < 3 ? at[k] < end : signed)) {
                list.add(0, o("time", f.format(at[k]), "status", steps[k]));
                state = Math.max(1, k);
            }
        }
        String type = "";
        for (int k = 0; k < CARRIERS.length; k += 2) {
            type = s(o, "logisticscompany").startsWith(CARRIERS[k]) ? CARRIERS[k + 1] : type;
        }
        return ok(o("number", r.p("number"), "type", type, "deliverystatus", state, "issign", signed ? 1 : 0, "list", list));
    }

    private static List<String> imgs(JsonObject item) {
        return java.util.Collections.singletonList(s(item, "img"));
    }

    private static JsonObject item(JsonObject g, int n) {
        JsonObject it = new JsonObject();
        Db.fillItem(it, g, n, Db.unitPrice(g, n));
        return it;
    }

    /** A purchase order of the caller from the items; answers GroupOrderData {orderInfo:["NO-AMOUNT"]}. */
    private Object place(JsonObject u, JsonArray items, Req r) {
        List<String> info = new ArrayList<>();
        JsonObject o = db.newOrder(u, true, items, r);
        info.add(s(o, "number") + "-" + d(o, "totalAmount"));
        return ok(o("orderInfo", info));
    }

    private Object cancel(JsonObject o) {
        if (i(o, "status") != 0) {
            return fail("订单当前状态不能取消");
        }
        o.addProperty("status", -1);
        o.addProperty("cancelTime", System.currentTimeMillis());
        for (JsonObject it : objs(o.getAsJsonArray("items"))) {
            JsonObject g = db.goods(s(it, "spuId"));
            g.addProperty("stock", i(g, "stock") + i(it, "num"));
        }
        return ok(null);
    }

    private String checkAddress(Req r) {
        return r.p("customerName").isEmpty() || r.p("phone").isEmpty() || r.p("detailaddress").isEmpty()
                ? "收货地址不能为空" : null;
    }

    /** Purchase order from cart lines (ids in "shopcart"); lines short of stock are skipped and kept. */
    private Object orderFromCart(Req r) {
        JsonObject u = db.me(r);
        if (checkAddress(r) != null) {
            return fail(checkAddress(r));
        }
        JsonArray items = new JsonArray();
        List<JsonObject> used = new ArrayList<>();
        for (String id : r.p("shopcart").split(",")) {
            JsonObject c = find(db.carts, "id", id.trim());
            if (c == null || !s(c, "userId").equals(s(u, "id"))) {
                continue;
            }
            JsonObject g = db.goods(s(c, "spuId"));
            int n = i(c, "num");
            if (n > i(g, "stock") || !MallApi.isSelf(g)) {
                continue;
            }
            items.add(item(g, n));
            used.add(c);
        }
        if (items.size() == 0) {
            return fail("所选商品库存不足，无法下单");
        }
        for (JsonObject c : used) {
            db.carts.remove(c);
        }
        return place(u, items, r);
    }

    private Object orderSingle(Req r) {
        JsonObject u = db.me(r);
        JsonObject g = db.goods(r.p("spid"));
        int n = r.pi("num", 0);
        if (checkAddress(r) != null) {
            return fail(checkAddress(r));
        }
        if (g == null || !MallApi.isSelf(g)) {
            return fail("商品已下架");
        }
        if (n < 1 || n > i(g, "stock")) {
            return fail("库存不足");
        }
        JsonArray items = new JsonArray();
        items.add(item(g, n));
        return ok(s(db.newOrder(u, true, items, r), "number"));
    }

    private Object ticket(Req r) {
        db.me(r);
        JsonObject t = find(db.tickets, "ticket", r.p("ticket"));
        if (t == null) {
            return fail("无效的取货码");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject it : objs(t.getAsJsonArray("items"))) {
            JsonObject g = db.goods(s(it, "spuId"));
            JsonObject row = MallApi.detail(g);
            int n = i(it, "num");
            double unit = Db.unitPrice(g, n);
            row.addProperty("image", Db.firstImage(g));
            row.addProperty("num", n);
            row.addProperty("newtradeprice", unit);
            row.addProperty("newcrubprice", money((d(g, "tradeprice") - unit) * n));
            row.addProperty("subtotal", money(d(g, "tradeprice") * n));
            row.addProperty("subcrubtotal", money(unit * n));
            row.addProperty("betweencrubtotal", money((d(g, "tradeprice") - unit) * n));
            row.addProperty("profit", money((d(g, "retailprice") - unit) * n));
            row.remove("crubprice");
            rows.add(row);
        }
        return ok(rows);
    }

    private Object orderFromTicket(Req r) {
        JsonObject u = db.me(r);
        JsonObject t = find(db.tickets, "ticket", r.p("ticket"));
        if (t == null) {
            return fail("无效的取货码");
        }
        if (checkAddress(r) != null) {
            return fail(checkAddress(r));
        }
        JsonArray items = new JsonArray();
        for (JsonObject x : objs(t.getAsJsonArray("items"))) {
            JsonObject g = db.goods(s(x, "spuId"));
            int n = i(x, "num");
            if (n > i(g, "stock")) {
                continue;
            }
            items.add(item(g, n));
        }
        if (items.size() == 0) {
            return fail("商品库存不足，无法下单");
        }
        db.tickets.remove(t);
        return place(u, items, r);
    }

    // ---- addresses

    private JsonObject addressJson(JsonObject a) {
        return o("id", id(a, "id"), "userName", s(a, "userName"), "phone", s(a, "phone"), "areaId", s(a, "areaId"),
                "userRegion", db.areaNames(s(a, "areaId")), "detailAddress", s(a, "detailAddress"),
                "postcode", s(a, "postcode"), "isDefault", b(a, "isDefault"));
    }

    private JsonObject myAddress(Req r) {
        JsonObject a = find(db.addresses, "id", r.p("id"));
        if (a == null || !s(a, "userId").equals(s(db.me(r), "id"))) {
            throw new Halt(fail("地址不存在"));
        }
        return a;
    }

    private void setDefault(JsonObject a) {
        for (JsonObject x : where(db.addresses, "userId", s(a, "userId"))) {
            x.addProperty("isDefault", x == a);
        }
    }

    private Object saveAddress(Req r) {
        JsonObject u = db.me(r);
        boolean add = r.path.endsWith("add");
        JsonObject a = add ? o("id", Long.parseLong(db.newId()), "userId", id(u, "id")) : myAddress(r);
        if (r.p("userName").isEmpty() || !r.p("phone").matches("1\\d{10}") || r.p("detailAddress").isEmpty()) {
            return fail("请填写完整的收货人、手机号和详细地址");
        }
        if (db.area(r.p("areaId")) == null) {
            return fail("请选择地区");
        }
        for (String k : new String[]{"userName", "phone", "areaId", "detailAddress", "postcode"}) {
            a.addProperty(k, r.p(k));
        }
        if (add) {
            db.addresses.add(a);
        }
        if ("true".equals(r.p("isDefault")) || where(db.addresses, "userId", s(u, "id")).size() == 1) {
            setDefault(a);
        }
        return ok(addressJson(a));
    }

    // ---- reports

    private JsonObject agent(Req r) {
        JsonObject st = db.myStore(r);
        if (!b(st, "agent")) {
            throw new Halt(fail("仅分销商可以查看"));
        }
        return st;
    }

    /** main.model.HomeIncomeInfo: income of received orders, sales of paid ones. */
    private static JsonObject incomeInfo(List<JsonObject> orders, String incomeKey) {
        double income = 0, sales = 0;
        int num = 0;
        for (JsonObject o : orders) {
            if (i(o, "status") == 3) {
                income += d(o, incomeKey);
            }
            if (Db.paid(o)) {
                sales += d(o, "totalAmount");
                for (JsonObject it : objs(o.getAsJsonArray("items"))) {
                    num += i(it, "num");
                }
            }
        }
        return o("income", money(income), "saleAmount", money(sales), "commoditySaleNum", num);
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** main.model.HomeOrderInfo */
    private static JsonObject orderStatus(List<JsonObject> orders) {
        int today = 0;
        int[] count = new int[4];
        for (JsonObject o : orders) {
            today += l(o, "addTime") >= startOfToday() ? 1 : 0;
            int st = i(o, "status");
            if (st >= 0 && st <= 3) {
                count[st]++;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (int st = 0; st < 4; st++) {
            list.add(o("status", st, "num", count[st]));
        }
        return o("todayOrder", today, "stateList", list);
    }

    private static List<JsonObject> received(List<JsonObject> orders) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (i(o, "status") == 3) {
                list.add(o);
            }
        }
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "deliveryTime"), l(a, "deliveryTime"));
            }
        });
        return list;
    }

    private Object incomeStatement(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : received(db.ordersOf(s(db.myStore(r), "id"), false))) {
            rows.add(o("number", s(o, "number"), "totalAmount", d(o, "totalAmount"), "profit", d(o, "profit"),
                    "deliveryTime", l(o, "deliveryTime")));
        }
        return ok(page(rows, r));
    }

    private Object incomeDetails(Req r) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        long from = r.p("startDate").isEmpty() ? 0 : f.parse(r.p("startDate")).getTime();
        long to = r.p("endDate").isEmpty() ? Long.MAX_VALUE : f.parse(r.p("endDate")).getTime() + Db.DAY;
        List<JsonObject> rows = new ArrayList<>();
        double sum = 0;
        for (JsonObject o : received(db.subOrders(s(agent(r), "id")))) {
            long t = l(o, "deliveryTime");
            if (t >= from && t < to) {
                sum += d(o, "orgProfit");
                rows.add(o("number", s(o, "number"), "totalAmount", d(o, "totalAmount"), "orgProfit", d(o, "orgProfit"),
                        "deliveryTime", t));
            }
        }
        JsonObject page = page(rows, r);
        page.addProperty("ext", money(sum));
        return ok(page);
    }

    private Object commoditySales(Req r) {
        Map<String, JsonObject> bySpu = new LinkedHashMap<>();
        for (JsonObject o : db.ordersOf(s(db.myStore(r), "id"), false)) {
            if (!Db.paid(o)) {
                continue;
            }
            for (JsonObject it : objs(o.getAsJsonArray("items"))) {
                JsonObject row = bySpu.get(s(it, "spuId"));
                if (row == null) {
                    JsonObject g = db.goods(s(it, "spuId"));
                    row = o("spuId", id(it, "spuId"), "name", s(g, "name"), "img", s(g, "image"), "amount", 0, "salesNum", 0);
                    bySpu.put(s(it, "spuId"), row);
                }
                row.addProperty("salesNum", i(row, "salesNum") + i(it, "num"));
                row.addProperty("amount", money(d(row, "amount") + d(it, "price") * i(it, "num")));
            }
        }
        List<JsonObject> rows = new ArrayList<>(bySpu.values());
        rows.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(i(b, "salesNum"), i(a, "salesNum"));
            }
        });
        return ok(page(rows, r).get("data"));
    }

    /** main.model.SalesReport by day (type 1), week (2) or month (3); dates in seconds. */
    private Object salesAmount(Req r) {
        int type = r.pi("type", 1);
        List<JsonObject> paid = new ArrayList<>();
        long first = System.currentTimeMillis();
        for (JsonObject o : db.ordersOf(s(db.myStore(r), "id"), false)) {
            if (Db.paid(o)) {
                paid.add(o);
                first = Math.min(first, l(o, "payTime"));
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfToday());
        if (type == 2) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (type == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        int field = type == 2 ? Calendar.WEEK_OF_YEAR : type == 3 ? Calendar.MONTH : Calendar.DAY_OF_YEAR;
        long end = Long.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        int max = Math.max(1, r.pi("pageSize", 100));
        while (list.size() < max && (list.isEmpty() || end > first)) {
            long start = c.getTimeInMillis();
            int num = 0;
            double amount = 0;
            for (JsonObject o : paid) {
                long t = l(o, "payTime");
                if (t >= start && t < end) {
                    for (JsonObject it : objs(o.getAsJsonArray("items"))) {
                        num += i(it, "num");
                    }
                    amount += d(o, "totalAmount");
                }
            }
            long shownEnd = end == Long.MAX_VALUE ? nextStart(c, field) : end;
            list.add(o("startDate", start / 1000, "endDate", (shownEnd - 1000) / 1000, "num", num, "amount", money(amount)));
            end = start;
            c.add(field, -1);
        }
        JsonObject now = list.get(0);
        return ok(o("nowData", o("num", i(now, "num"), "amount", d(now, "amount")), "listData", list));
    }

    private static long nextStart(Calendar c, int field) {
        Calendar n = (Calendar) c.clone();
        n.add(field, 1);
        return n.getTimeInMillis();
    }

    private Object orderInfo(Req r) {
        JsonObject o = myOrder(r, db.orderByNumber(r.p("orderNumber")));
        JsonObject st = db.store(s(o, "storeId"));
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject it : objs(o.getAsJsonArray("items"))) {
            goods.add(o("imageList", imgs(it), "name", s(it, "name"), "amount", d(it, "price"), "num", i(it, "num"),
                    "orgProfit", d(it, "orgProfit")));
        }
        return ok(o("order", o("totalAmount", d(o, "totalAmount"), "orgProfit", d(o, "orgProfit"),
                "storeName", AccountApi.name(st), "storePhone", s(st, "phone"),
                "storeAddress", db.areaNames(s(st, "county")) + s(st, "detaileAddress"), "number", s(o, "number"),
                "addTime", l(o, "addTime"), "payTime", l(o, "payTime"), "sendTime", l(o, "sendTime"),
                "deliveryTime", l(o, "deliveryTime")), "orderCommodity", goods));
    }

    /** distributor.order.entity.Order rows: purchase orders of the agent's stores; orderState -1 = all. */
    private Object subOrders(Req r) {
        int state = r.pi("orderState", -1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : db.subOrders(s(agent(r), "id"))) {
            if (state != -1 && i(o, "status") != state) {
                continue;
            }
            List<JsonObject> goods = new ArrayList<>();
            int num = 0;
            for (JsonObject it : objs(o.getAsJsonArray("items"))) {
                num += i(it, "num");
                goods.add(o("imageList", imgs(it), "commodityName", s(it, "name"), "price", d(it, "price"),
                        "num", i(it, "num"), "income", d(it, "orgProfit")));
            }
            rows.add(o("number", s(o, "number"), "addTime", l(o, "addTime"), "totalIncome", d(o, "orgProfit"),
                    "storeName", AccountApi.name(db.store(s(o, "storeId"))), "totalAmount", d(o, "totalAmount"),
                    "totalNum", num, "userId", id(o, "storeId"), "status", i(o, "status"), "commoditys", goods));
        }
        return ok(page(rows, r));
    }

    // ---- mini stores and their (distribution) orders

    /** Paid retail orders placed through the store's mini stores; search matches number or mini store name. */
    private List<JsonObject> distributionOrders(String storeId, String search) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : db.ordersOf(storeId, false)) {
            JsonObject m = find(db.minis, "id", s(o, "miniStoreId"));
            if (m != null && Db.paid(o) && (search.isEmpty() || s(o, "number").contains(search)
                    || s(m, "realName").contains(search))) {
                list.add(o);
            }
        }
        return list;
    }

    private Object miniStores(Req r) {
        String store = s(db.myStore(r), "id");
        String name = r.p("name");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : where(db.minis, "parentId", store)) {
            if (!name.isEmpty() && !s(m, "realName").contains(name) && !s(m, "phone").contains(name)) {
                continue;
            }
            double sum = 0;
            int count = 0;
            for (JsonObject o : distributionOrders(store, "")) {
                if (s(o, "miniStoreId").equals(s(m, "id"))) {
                    sum += d(o, "commission");
                    count++;
                }
            }
            rows.add(o("id", id(m, "id"), "head", s(m, "head"), "realName", s(m, "realName"), "phone", s(m, "phone"),
                    "commission", money(sum), "orderCount", count));
        }
        return ok(page(rows, r));
    }

    // ---- commission (rebate) rules

    private JsonObject range() {
        return db.cfg.getAsJsonObject("defaultRebate");
    }

    private String checkRatio(double v) {
        double lo = d(range(), "startRange"), hi = d(range(), "endRange");
        return Double.isNaN(v) || v < lo || v > hi ? "请输入" + lo + "~" + hi + "之间的佣金比例" : null;
    }

    private JsonObject defaultRebate(JsonObject st) {
        JsonObject rule = db.defaultRule(s(st, "id"));
        return o("id", rule == null ? 0 : i(rule, "id"), "applyScopeType", rule == null ? 100 : 2,
                "ratioNumber", rule == null ? d(range(), "ratioNumber") : d(rule, "ratioNumber"),
                "startRange", d(range(), "startRange"), "endRange", d(range(), "endRange"));
    }

    private JsonObject myRule(Req r) {
        JsonObject rule = find(db.rebates, "id", r.p("id"));
        if (rule == null || !s(rule, "storeId").equals(s(db.myStore(r), "id"))) {
            throw new Halt(fail("佣金规则不存在"));
        }
        return rule;
    }

    private Object commodityRebates(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rule : where(db.rebates, "storeId", s(db.myStore(r), "id"))) {
            int type = i(rule, "applyScopeType");
            if (type == 3) {
                JsonObject g = db.goods(s(rule, "spuId"));
                rows.add(o("id", id(rule, "id"), "name", s(g, "name"), "img", s(g, "image"), "applyScopeName", "商品",
                        "applyScopeType", 3, "retailprice", d(g, "retailprice"), "tradeprice", d(g, "tradeprice"),
                        "ratioNumber", d(rule, "ratioNumber")));
            } else if (type == 4) {
                JsonObject b = find(db.brands, "bcId", s(rule, "seriesId"));
                rows.add(o("id", id(rule, "id"), "name", s(b, "name"), "img", s(b, "image"), "applyScopeName", "产品系列",
                        "applyScopeType", 4, "retailprice", 0, "tradeprice", 0, "ratioNumber", d(rule, "ratioNumber")));
            }
        }
        return ok(page(rows, r));
    }

    private Object addRebate(Req r) {
        JsonObject st = db.myStore(r);
        double ratio = r.pd("ratioNumber");
        String err = checkRatio(ratio);
        if (err != null) {
            return fail(err);
        }
        int type = r.pi("applyScopeType", 0);
        String key = type == 3 ? "spuIds" : type == 4 ? "seriesId" : null;
        List<String> targets = new ArrayList<>();
        if (key == null && type != 2) {
            return fail("不支持的佣金类型");
        } else if (key == null) {
            targets.add("");
        } else {
            for (String t : r.p(key).split(",")) {
                JsonObject found = type == 3 ? db.goods(t.trim()) : find(db.brands, "bcId", t.trim());
                if (found != null) {
                    targets.add(t.trim());
                }
            }
            if (targets.isEmpty()) {
                return fail("未选择");
            }
        }
        for (String t : targets) {
            JsonObject rule = null;
            for (JsonObject x : where(db.rebates, "storeId", s(st, "id"))) {
                if (i(x, "applyScopeType") == type && (type == 2 || t.equals(s(x, type == 3 ? "spuId" : "seriesId")))) {
                    rule = x;
                }
            }
            if (rule == null) {
                rule = o("id", Long.parseLong(db.newId()), "storeId", id(st, "id"), "applyScopeType", type);
                if (type != 2) {
                    rule.addProperty(type == 3 ? "spuId" : "seriesId", t);
                }
                db.rebates.add(rule);
            }
            rule.addProperty("ratioNumber", money(ratio));
        }
        return ok(null);
    }

    /** Goods (type 3, paged) or product series = brands (type 4, plain list) without a rule of the store yet. */
    private Object rebateCandidates(Req r) {
        boolean goods = r.path.endsWith("findCommodityByRebate");
        String store = s(db.myStore(r), "id");
        String name = r.p("name");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : objs(goods ? db.goods : db.brands)) {
            String id = s(x, goods ? "id" : "bcId");
            boolean ruled = false;
            for (JsonObject rule : where(db.rebates, "storeId", store)) {
                ruled |= i(rule, "applyScopeType") == (goods ? 3 : 4) && id.equals(s(rule, goods ? "spuId" : "seriesId"));
            }
            if (!ruled && (name.isEmpty() || s(x, "name").contains(name))) {
                rows.add(o("id", Long.parseLong(id), "name", s(x, "name"), "img", s(x, "image"),
                        "retailprice", d(x, "retailprice"), "tradeprice", d(x, "tradeprice")));
            }
        }
        return ok(goods ? page(rows, r) : el(rows));
    }
}
