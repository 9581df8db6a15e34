/*
 * Stand-in of the shop backend, written for this project: accounts and stores — login, SMS codes,
 * password and phone changes, store profile and verification, devices, areas, and an agent's
 * sub-stores (list, detail, opening a new one).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi extends Api {

    private static final String[] STORE_FIELDS = {"head", "userName", "servicePhone", "province", "city", "area",
            "county", "detaileAddress", "realName", "nickName", "idCard", "phone", "cardPic", "cardBackPic",
            "businessLicense", "businessLicensePic"};

    AccountApi(Db db) {
        super(db);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/user/login":
                return login(r);
            case "/user/forget":
                return forget(r);
            case "/setting/sendmessagecode":
                if (!r.p("phone").matches("1\\d{10}")) {
                    return fail("请输入正确的手机号");
                }
                db.issueSms(r.p("phone"));
                return ok(null);
            case "/setting/validDynamicCode":
                db.me(r);
                return ok(db.smsOk(r.p("phone"), r.p("code")));
            case "/setting/phone":
                return setPhone(r);
            case "/setting/password": {
                JsonObject u = db.me(r);
                if (!s(u, "password").equalsIgnoreCase(r.p("password"))) {
                    return fail("原密码错误");
                }
                if (r.p("newpassword").isEmpty()) {
                    return fail("新密码不能为空");
                }
                u.addProperty("password", r.p("newpassword").toLowerCase());
                db.logoutAll(s(u, "id"));
                return ok(null);
            }
            case "/setting/device/countdevice":
                return ok(where(db.devices, "storeId", s(db.myStore(r), "id")).size());
            case "/setting/device/check":
                db.meOpt(r);
                return ok(find(db.devices, "deviceID", r.p("deviceID")) != null);
            case "/setting/device/open": {
                JsonObject st = db.myStore(r);
                if (r.p("deviceID").isEmpty()) {
                    return fail("设备编号不能为空");
                }
                if (find(db.devices, "deviceID", r.p("deviceID")) != null) {
                    return fail("设备已经被绑定");
                }
                db.devices.add(o("deviceID", r.p("deviceID"), "storeId", id(st, "id"), "equipType", r.p("equipType"),
                        "model", r.p("model")));
                return ok(null);
            }
            case "/store/personalData":
                return ok(person(ownStore(r)));
            case "/store/checkShowDetail":
                return ok(storeNew(ownStore(r)));
            case "/store/update":
                return updateProfile(r);
            case "/store/updateStoreAsCheck":
                return updateStore(r);
            case "/area/getarea": {
                db.meOpt(r);
                // no parent, or the nation (the app's area 1 "中国"): the provinces
                String parent = r.p("onid").isEmpty() || r.p("onid").equals("1") ? "0" : r.p("onid");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : where(db.areas, "parentId", parent)) {
                    list.add(o("id", id(a, "id"), "name", s(a, "name"), "type", i(a, "type"),
                            "parentId", id(a, "parentId"), "janespell", ""));
                }
                return ok(list);
            }
            case "/store/checkAppPhoneCard": {
                agentStore(r);
                String err = checkNew(r.p("phone"), r.p("card"));
                return err == null ? ok(true) : fail(err);
            }
            case "/store/getStoreCost":
                db.me(r);
                return ok(o("commonStoreCost", d(db.cfg, "commonStoreCost")));
            case "/store/getStoreApppay": {
                JsonObject agent = agentStore(r);
                JsonObject fee = o("number", db.newNumber("KD"), "storeId", id(agent, "id"),
                        "amount", d(db.cfg, "commonStoreCost"), "paid", false, "used", false);
                db.fees.add(fee);
                return ok(s(fee, "number"));
            }
            case "/store/addappStore":
                return addStore(r);
            case "/store/findSubUser":
                return subStores(r);
            case "/store/detail":
                return subStoreDetail(r);
            default:
                return null;
        }
    }

    static JsonObject userJson(Db db, JsonObject u, String token) {
        JsonObject st = db.storeOf(u);
        return o("id", id(u, "id"), "token", token, "phone", s(u, "phone"), "storeId", id(u, "storeId"),
                "userType", i(u, "userType"), "addTime", l(u, "addTime"),
                "store", o("id", id(st, "id"), "agent", b(st, "agent"), "checkStatus", s(st, "checkStatus"),
                        "checkRemark", s(st, "checkRemark"), "realName", s(st, "realName"),
                        "nickName", s(st, "nickName"), "head", s(st, "head"), "phone", s(st, "phone")));
    }

    private Object login(Req r) {
        JsonObject u = db.userByPhone(r.p("username"));
        if (u == null) {
            return fail("该账号不存在");
        }
        if (!s(u, "password").equalsIgnoreCase(r.p("password"))) {
            return fail("账号或密码错误");
        }
        return ok(userJson(db, u, db.login(u)));
    }

    private Object forget(Req r) {
        JsonObject u = db.userByPhone(r.p("phone"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!db.smsOk(r.p("phone"), r.p("code"))) {
            return fail("验证码错误");
        }
        if (r.p("newpassword").isEmpty()) {
            return fail("新密码不能为空");
        }
        u.addProperty("password", r.p("newpassword").toLowerCase());
        db.sms.remove(r.p("phone"));
        db.logoutAll(s(u, "id"));
        return ok(null);
    }

    private Object setPhone(Req r) {
        JsonObject u = db.me(r);
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        JsonObject other = db.userByPhone(phone);
        if (other != null && other != u) {
            return fail("该手机号已被使用");
        }
        if (!db.smsOk(phone, r.p("code"))) {
            return fail("验证码错误");
        }
        u.addProperty("phone", phone);
        db.sms.remove(phone);
        return ok(null);
    }

    /** The store named by storeId: the caller's own, or a sub-store of the calling agent. */
    private JsonObject ownStore(Req r) {
        JsonObject mine = db.myStore(r);
        String id = r.p("storeId").isEmpty() ? r.p("id") : r.p("storeId");
        if (id.isEmpty() || id.equals(s(mine, "id"))) {
            return mine;
        }
        JsonObject st = db.store(id);
        if (st == null || !s(st, "parentId").equals(s(mine, "id"))) {
            throw new Halt(fail("无权查看该门店"));
        }
        return st;
    }

    private JsonObject agentStore(Req r) {
        JsonObject st = db.myStore(r);
        if (!b(st, "agent")) {
            throw new Halt(fail("仅分销商可以操作"));
        }
        return st;
    }

    private JsonObject person(JsonObject st) {
        String sex = s(st, "sexCode");
        return o("name", s(st, "nickName").isEmpty() ? s(st, "realName") : s(st, "nickName"), "head", s(st, "head"),
                "sexCode", sex, "sex", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "",
                "birthday", s(st, "birthday"), "servicePhone", s(st, "servicePhone"));
    }

    private JsonObject storeNew(JsonObject st) {
        JsonObject o = o("storeAddress", s(st, "county").isEmpty() ? "" : db.areaNames(s(st, "county")));
        for (String k : STORE_FIELDS) {
            o.addProperty(k, s(st, k));
        }
        return o;
    }

    private Object updateProfile(Req r) {
        JsonObject st = db.myStore(r);
        String[][] keys = {{"name", "nickName"}, {"sex", "sexCode"}, {"birthday", "birthday"}, {"head", "head"},
                {"servicePhone", "servicePhone"}};
        boolean any = false;
        for (String[] k : keys) {
            if (!r.p(k[0]).isEmpty()) {
                st.addProperty(k[1], r.p(k[0]));
                any = true;
            }
        }
        return any ? ok(null) : fail("没有要修改的资料");
    }

    /** Store data changes; a store not yet verified (or rejected) is submitted for review by it. */
    private Object updateStore(Req r) {
        JsonObject st = ownStore(r);
        for (String k : STORE_FIELDS) {
            if (!r.p(k).isEmpty()) {
                st.addProperty(k, r.p(k));
            }
        }
        String status = s(st, "checkStatus");
        if ("-2".equals(status) || "-1".equals(status) || status.isEmpty()) {
            if (s(st, "realName").isEmpty() || s(st, "idCard").isEmpty() || s(st, "businessLicense").isEmpty()) {
                return fail("认证资料不完整");
            }
            st.addProperty("checkStatus", "0");
            st.addProperty("checkRemark", "");
        }
        return ok(null);
    }

    private String checkNew(String phone, String card) {
        if (!phone.matches("1\\d{10}")) {
            return "手机号码格式错误";
        }
        if (db.userByPhone(phone) != null) {
            return "该手机号已注册";
        }
        if (!card.isEmpty() && find(db.stores, "idCard", card) != null) {
            return "该身份证号已被使用";
        }
        return null;
    }

    private Object addStore(Req r) {
        JsonObject agent = agentStore(r);
        String err = checkNew(r.p("phone"), r.p("idCard"));
        if (err != null) {
            return fail(err);
        }
        if (d(db.cfg, "commonStoreCost") > 0) {
            JsonObject fee = null;
            for (JsonObject f : where(db.fees, "storeId", s(agent, "id"))) {
                if (b(f, "paid") && !b(f, "used")) {
                    fee = f;
                }
            }
            if (fee == null) {
                return fail("请先支付开店费用");
            }
            fee.addProperty("used", true);
        }
        long now = System.currentTimeMillis();
        String userId = db.newId();
        String storeId = db.newId();
        db.users.add(o("id", Long.parseLong(userId), "phone", r.p("phone"), "userType", 0,
                "password", Db.md5(s(db.cfg, "newStorePassword")), "storeId", Long.parseLong(storeId), "addTime", now));
        JsonObject st = o("id", Long.parseLong(storeId), "userId", Long.parseLong(userId), "agent", false,
                "checkStatus", "1", "parentId", id(agent, "id"), "addTime", now);
        for (String k : STORE_FIELDS) {
            st.addProperty(k, r.p(k));
        }
        if (s(st, "head").isEmpty()) {
            st.addProperty("head", db.img("h" + storeId));
        }
        db.stores.add(st);
        return ok(Long.parseLong(storeId));
    }

    /** Agent income from a sub-store: orgProfit of its purchase orders that were received. */
    private double income(String storeId) {
        double sum = 0;
        for (JsonObject o : db.ordersOf(storeId, true)) {
            if (i(o, "status") == 3) {
                sum += d(o, "orgProfit");
            }
        }
        return money(sum);
    }

    private Object subStores(Req r) {
        JsonObject agent = agentStore(r);
        List<JsonObject> subs = db.subStores(s(agent, "id"));
        subs.sort(new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "addTime"), l(a, "addTime"));
            }
        });
        List<JsonObject> rows = new ArrayList<>();
        double total = 0;
        for (JsonObject st : subs) {
            double inc = income(s(st, "id"));
            total += inc;
            rows.add(o("id", id(st, "id"), "head", s(st, "head"), "name", name(st), "addTime", l(st, "addTime"),
                    "totalProfit", inc));
        }
        JsonObject page = page(rows, r, "pageNo", "pageSize", 20);
        page.addProperty("ext", money(total));
        return ok(page);
    }

    static String name(JsonObject st) {
        return s(st, "nickName").isEmpty() ? s(st, "realName").isEmpty() ? s(st, "phone") : s(st, "realName")
                : s(st, "nickName");
    }

    private Object subStoreDetail(Req r) {
        JsonObject st = ownStore(r);
        int[] byStatus = new int[7];
        double sales = 0;
        int count = 0;
        for (JsonObject o : db.ordersOf(s(st, "id"), true)) {
            int status = i(o, "status");
            byStatus[status + 3]++;
            count++;
            sales += Db.paid(o) ? d(o, "totalAmount") : 0;
        }
        return ok(o("head", s(st, "head"), "name", name(st), "realName", s(st, "realName"), "phone", s(st, "phone"),
                "address", db.areaNames(s(st, "county")) + s(st, "detaileAddress"), "addTime", l(st, "addTime"),
                "totalCount", count, "totalSales", money(sales), "income", income(s(st, "id")),
                "pendingPayment", byStatus[3], "pendingDelivery", byStatus[4], "noReceive", byStatus[5],
                "receive", byStatus[6], "refund", byStatus[1], "cancel", byStatus[2]));
    }
}
