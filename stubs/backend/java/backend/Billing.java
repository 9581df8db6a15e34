/*
 * Stand-in of the payment host (wallet, pay password, cards, withdrawals, order payment), written for
 * this project. It is a plain billing stand-in: unpaid by default — balance zero, empty lists, every
 * payment and withdrawal answered as not done. Only test code calls setPaid(true); then the wallet
 * holds 10000.00, payments succeed and mark the orders paid, withdrawals are accepted. Tests alone add
 * a wallet's rows (addCard, addTrade); trades on the frozen account make its frozen funds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing extends Api {

    private static final double PAID_FUNDS = 10000;
    private static final double FEE_RATIO = 0.6; // percent of a withdrawal
    private static final int LOWER = 10;
    private static final String CASH = "现金账户";
    private static final String FROZEN = "冻结账户";

    private volatile boolean paid;
    private final Map<String, JsonObject> accounts = new HashMap<>();  // user id -> account
    private final Map<String, String> sessions = new HashMap<>();      // cookie value -> user id
    private final Map<String, String> h5 = new HashMap<>();            // reqNumber -> orderNumberAndTypes

    Billing(Db db) {
        super(db);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }

    /** Test only: a card bound to the user's wallet. */
    public void addCard(String userId, String bankId, String number) {
        synchronized (db) {
            wallet(userId).getAsJsonArray("cards").add(o("id", db.newId(), "banknumber", number, "cardType", "储蓄卡",
                    "validation", true, "provinceName", "广东省", "cityName", "深圳市", "bank", find(db.banks, "id", bankId)));
        }
    }

    /** Test only: a trade of the user's wallet on its account ("现金账户", or "冻结账户" for frozen funds). */
    public void addTrade(String userId, String accountName, String type, double amount, boolean in) {
        synchronized (db) {
            trade(wallet(userId), accountName, type, amount, in, db.newNumber("TR"));
        }
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/api/user/login":
                return login(r);
            case "/api/auth/user/loginOut":
                sessions.remove(r.cookie("PAYSESSION"));
                return qok(null);
            case "/api/H5/unifiedOrder": {
                String req = db.newNumber("WX");
                h5.put(req, r.p("orderNumberAndTypes"));
                return qok(o("h5Url", db.base + "/api/H5/page", "wxPayUrl", "weixin://wap/pay?prepayid=" + req,
                        "reqNumber", req));
            }
            case "/api/H5/checkPayH5State": {
                String numbers = h5.get(r.p("reqNumber"));
                if (numbers == null) {
                    return qfail("支付单不存在");
                }
                if (paid) {
                    settle(null, numbers, "微信支付");
                    return qok(o("payState", "SUCCESS", "tradeState", "SUCCESS"));
                }
                return qok(o("payState", "NOTPAY", "tradeState", "NOTPAY", "payMsg", "未支付"));
            }
            case "/api/H5/page":
                return html("<script>function clickH5Pay(){location.href='weixin://wap/pay';}</script>微信支付");
            case "/weixin/payInfo.html":
                if (paid && settle(null, r.p("orderNumberAndTypes"), "快捷支付") > 0) {
                    return html("支付成功");
                }
                return html("银行卡支付未完成");
            default:
                break;
        }
        if (!r.path.startsWith("/user/account/") && !r.path.startsWith("/user/bank/")
                && !r.path.equals("/api/mobile/getcode") && !r.path.equals("/service/cloud/payOrderService")) {
            return null;
        }
        JsonObject acc = session(r);
        switch (r.path) {
            case "/user/bank/search/accountbalance":
                if (!r.p("payaccount").equals(s(acc, "payaccount")) || !r.p("seckey").equals(s(acc, "seckey"))) {
                    return qfail("账户验证失败");
                }
                return qok(o("amount", balance(acc), "frozenPrice", frozen(acc), "subAmount", 0, "bail", 0, "redPrice", 0,
                        "qrCodePrice", 0));
            case "/user/account/findYouCanWithdrawCashAmount":
                return withdrawable(acc, r);
            case "/user/account/deposit":
                return deposit(acc, r);
            case "/user/account/depositlist":
                return qok(page(newestFirst(objs(acc.getAsJsonArray("deposits"))), r, "pageindex", "pagecount", 20));
            case "/user/bank/search/subaccountlist":
                return qok(page(newestFirst(where(acc.getAsJsonArray("trades"), "accountName",
                        r.p("accountName").isEmpty() ? CASH : r.p("accountName"))), r, "pageindex", "pagecount", 20));
            case "/user/bank/listbindbankcard":
                return qok(acc.getAsJsonArray("cards"));
            case "/user/bank/unbindbankcard": {
                JsonObject card = find(acc.getAsJsonArray("cards"), "banknumber", r.p("bankid"));
                if (card == null) {
                    return qfail("银行卡不存在");
                }
                acc.getAsJsonArray("cards").remove(card);
                return qok(null);
            }
            case "/user/bank/listbankname":
                return qok(db.banks);
            case "/user/bank/getpaypro":
            case "/user/bank/getpaycity": {
                List<JsonObject> list = new ArrayList<>();
                String parent = r.path.endsWith("pro") ? "0" : r.p("proid");
                for (JsonObject a : where(db.areas, "parentId", parent)) {
                    list.add(o("id", s(a, "id"), "name", s(a, "name")));
                }
                return qok(list);
            }
            case "/user/account/valipaypwd":
                return qok(o("pwd", s(acc, "payPwd").isEmpty() ? "no" : "yes"));
            case "/api/mobile/getcode":
                db.issueSms(s(acc, "phone"));
                return qok(null);
            case "/user/account/setpaypwd":
                if (!r.p("seckey").equals(s(acc, "seckey"))) {
                    return qfail("账户验证失败");
                }
                return setPwd(acc, r, r.p("paypwd"), o("setpwd", "ok"));
            case "/user/account/modpaypwd":
                if (!s(acc, "payPwd").equalsIgnoreCase(r.p("paypwd"))) {
                    return qfail("原支付密码错误");
                }
                return setPwd(acc, r, r.p("newpaypwd"), null);
            case "/user/account/retrievepaypwd":
                if (!r.p("seckey").equals(s(acc, "seckey"))) {
                    return qfail("账户验证失败");
                }
                return setPwd(acc, r, r.p("newpaypwd"), null);
            case "/service/cloud/payOrderService":
                return payByBalance(acc, r);
            default:
                return qfail("未知的支付接口");
        }
    }

    private static Raw html(String body) {
        return new Raw(200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Pay login: the shop token (sn) of user id opens a wallet session carried by a cookie. */
    private Object login(Req r) {
        String userId = db.tokens.get(r.p("sn"));
        if (userId == null || !userId.equals(r.p("id"))) {
            return qfail("支付账户验证失败");
        }
        JsonObject acc = wallet(userId);
        acc.addProperty("phone", s(db.user(userId), "phone"));
        String session = Db.md5(userId + System.nanoTime() + db.random.nextLong());
        sessions.put(session, userId);
        r.outHeaders.put("Set-Cookie", "PAYSESSION=" + session + "; Path=/; HttpOnly");
        return qok(o("payaccount", s(acc, "payaccount"), "seckey", s(acc, "seckey")));
    }

    private JsonObject wallet(String userId) {
        JsonObject acc = accounts.get(userId);
        if (acc == null) {
            acc = o("userId", userId, "payaccount", "PA" + userId, "seckey", Db.md5("sec" + userId + db.random.nextLong()),
                    "payPwd", "", "spent", 0, "cards", new JsonArray(), "deposits", new JsonArray(),
                    "trades", new JsonArray());
            accounts.put(userId, acc);
        }
        return acc;
    }

    private JsonObject session(Req r) {
        String userId = sessions.get(r.cookie("PAYSESSION"));
        if (userId == null) {
            throw new Halt(qfail("支付账户未登录，请重新进入"));
        }
        return accounts.get(userId);
    }

    private double balance(JsonObject acc) {
        return paid ? money(Math.max(0, PAID_FUNDS - d(acc, "spent"))) : 0;
    }

    private static double frozen(JsonObject acc) {
        double sum = 0;
        for (JsonObject t : where(acc.getAsJsonArray("trades"), "accountName", FROZEN)) {
            sum += b(t, "amountFlow") ? d(t, "amount") : -d(t, "amount");
        }
        return money(sum);
    }

    private Object setPwd(JsonObject acc, Req r, String pwd, Object body) {
        if (!db.smsOk(s(acc, "phone"), r.p("mcode"))) {
            return qfail("验证码错误");
        }
        if (pwd.isEmpty()) {
            return qfail("支付密码不能为空");
        }
        acc.addProperty("payPwd", pwd.toLowerCase());
        db.sms.remove(s(acc, "phone"));
        return qok(body);
    }

    private Object withdrawable(JsonObject acc, Req r) {
        double bal = balance(acc);
        double amount = r.pd("amount");
        JsonObject out = o("state", "ok", "message", "", "freeRatio", FEE_RATIO, "lowerAmount", LOWER,
                "surplusQuotaAmount", 50000);
        if (Double.isNaN(amount)) {
            out.addProperty("amountAccount", bal);
            out.addProperty("withdrawalsAmount", money(Math.floor(bal / (1 + FEE_RATIO / 100) * 100) / 100));
            out.addProperty("freeAmount", 0);
        } else {
            double fee = money(amount * FEE_RATIO / 100);
            out.addProperty("amountAccount", money(amount + fee));
            out.addProperty("withdrawalsAmount", bal);
            out.addProperty("freeAmount", fee);
            if (amount < LOWER) {
                out.addProperty("state", "error");
                out.addProperty("message", "最小提现金额" + LOWER + "元");
            }
        }
        return qok(out);
    }

    private Object deposit(JsonObject acc, Req r) {
        if (s(acc, "payPwd").isEmpty()) {
            return qfail("请先设置支付密码");
        }
        if (!s(acc, "payPwd").equalsIgnoreCase(r.p("paypassword"))) {
            return qfail("支付密码错误");
        }
        double amount = r.pd("amount");
        double fee = money(amount * FEE_RATIO / 100);
        if (!paid) {
            return qfail("提现未受理：可提现余额不足");
        }
        if (Double.isNaN(amount) || amount < LOWER || amount + fee > balance(acc) + 0.001) {
            return qfail("提现金额不正确");
        }
        String cardNo = r.p("bankcardid").isEmpty() ? r.p("bankCardNum") : r.p("bankcardid");
        JsonObject card = find(acc.getAsJsonArray("cards"), "banknumber", cardNo);
        if (card == null) {
            JsonObject bank = find(db.banks, "id", r.p("bankId"));
            String[] area = r.p("area").split("-");
            card = o("id", db.newId(), "account", s(acc, "payaccount"), "banknumber", cardNo,
                    "cardType", "1".equals(r.p("bankType")) ? "储蓄卡" : "对公账户", "cradname", r.p("cardName"),
                    "idCard", r.p("idCard"), "bandnameadds", r.p("bankNameAdds"), "validation", true,
                    "provinceName", area[0], "cityName", area.length > 1 ? area[1] : "", "bank", bank);
            acc.getAsJsonArray("cards").add(card);
        }
        acc.addProperty("spent", d(acc, "spent") + amount + fee);
        String bankName = has(card, "bank") ? s(card.getAsJsonObject("bank"), "name") : "";
        acc.getAsJsonArray("deposits").add(o("id", db.newId(), "amount", amount, "free", fee,
                "datatime", now(), "state", "处理中", "userbank", bankName + " " + cardNo,
                "withdrawType", "普通提现", "numOfDays", r.pi("numOfDays", 1), "accountType", r.p("accountType"),
                "description", r.p("desc")));
        trade(acc, CASH, "提现", amount + fee, false, "");
        return qok(o("state", "ok"));
    }

    private Object payByBalance(JsonObject acc, Req r) {
        if (s(acc, "payPwd").isEmpty()) {
            return qok(o("state", "fail", "msg", "请先设置支付密码"));
        }
        if (!s(acc, "payPwd").equalsIgnoreCase(r.p("payPwd"))) {
            return qok(o("state", "fail", "msg", "支付密码错误"));
        }
        if (!paid) {
            return qok(o("state", "fail", "msg", "支付未完成：账户余额不足"));
        }
        return settle(acc, r.p("orderNumberAndTypes"), "余额支付") > 0 ? qok(o("state", "ok"))
                : qok(o("state", "fail", "msg", "订单不存在或已支付"));
    }

    /** Marks the unpaid orders ({"44":"A1,B2"}) and store fees ({"47":"KD.."}) paid; returns the sum. */
    private double settle(JsonObject acc, String numbersAndTypes, String how) {
        double sum = 0;
        String userId = null;
        JsonObject map;
        try {
            map = new JsonParser().parse(numbersAndTypes).getAsJsonObject();
        } catch (RuntimeException e) {
            return 0;
        }
        for (Map.Entry<String, JsonElement> e : map.entrySet()) {
            for (String n : e.getValue().getAsString().split(",")) {
                JsonObject ord = db.orderByNumber(n.split("-")[0].trim());
                if (ord != null && i(ord, "status") == 0) {
                    ord.addProperty("status", 1);
                    ord.addProperty("payTime", System.currentTimeMillis());
                    sum += d(ord, "totalAmount");
                    userId = s(ord, "userId");
                    for (JsonObject it : objs(ord.getAsJsonArray("items"))) {
                        JsonObject g = db.goods(s(it, "spuId"));
                        g.addProperty("paycount", i(g, "paycount") + i(it, "num"));
                    }
                }
                JsonObject fee = find(db.fees, "number", n.trim());
                if (fee != null && !b(fee, "paid")) {
                    fee.addProperty("paid", true);
                    sum += d(fee, "amount");
                    userId = s(db.store(s(fee, "storeId")), "userId");
                }
            }
        }
        if (acc == null && userId != null) {
            acc = accounts.get(userId);
        }
        if (acc != null && sum > 0) {
            if ("余额支付".equals(how)) {
                acc.addProperty("spent", d(acc, "spent") + sum);
            }
            trade(acc, CASH, how, sum, false, numbersAndTypes);
        }
        return sum;
    }

    private void trade(JsonObject acc, String accountName, String type, double amount, boolean in, String source) {
        acc.getAsJsonArray("trades").add(o("id", db.newId(), "account", s(acc, "payaccount"), "accountName", accountName,
                "datatime", now(), "trantype", type, "amount", money(amount), "amountFlow", in, "sourceid", source,
                "description", type, "balance", balance(acc)));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        java.util.Collections.reverse(list);
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
