// Part of the stand-in for the app's API server (see ApiServer): the wallet (balance, gift money,
// its records), paying orders by balance or cash, the pay orders of Alipay and WeChat (whose
// stand-ins never pay, so their trades stay unpaid), coupons with the coupon gateway
// (/gateway/jeb_0xx.do, signed through user.takeSignCore), invoices and invitations.
package standin;

import standin.ApiServer.Fail;
import standin.Db.Rec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.PATHS;
import static standin.ApiServer.db;
import static standin.ApiServer.dbl;
import static standin.ApiServer.money;
import static standin.ApiServer.num;
import static standin.ApiServer.ok;

class WalletApi {

    /** The platform's own account, the receiver of seat, charter and rental payments. */
    static final String PLATFORM_CASHER = "C90000";

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** A new user's welcome: gift money, coupons and a notice. */
    static void welcome(Rec u) {
        u.put("giftMoney", 10.0);
        String[][] coupons = {{"10", "20", "快车券", "2"}, {"15", "50", "城际专线券", "3"}, {"8", "30", "代驾券", "6"}};
        for (String[] c : coupons) {
            db.table("coupons").add(Db.rec("passId", u.s("passId"), "bar_code", db.id("CP"), "amount", c[0],
                    "min_order_amount", c[1], "coupon_name", c[2], "use_range", c[3], "coupon_area", "北京市",
                    "start_time_str", now().substring(0, 10), "end_time_str", "2099-12-31", "used", ""));
        }
        ServiceApi.notice(u, "欢迎使用", "注册成功，已为您发放10元赠费和3张优惠券。");
    }

    /** A wallet record of the user; the balance after it is countResult. */
    static void record(Rec u, int cashMethod, int payMethod, double income, double pay, double deducted, Rec o) {
        db.table("bills").add(Db.rec("passId", u.s("passId"), "logCashRcrdId", db.id("R"), "transNum", db.id("TN"),
                "cashTime", System.currentTimeMillis(), "countResult", u.d("balance"), "cashMethod", cashMethod,
                "payMethod", payMethod, "incomeNum", income, "payNum", pay, "deductibleMoney", deducted,
                "rebateMoney", 0.0, "payCasherId", u.s("casherNum"),
                "recvCasherId", o == null ? u.s("casherNum") : driverCasher(o), "orderId", o == null ? "" : o.s("orderId")));
    }

    static String driverCasher(Rec o) {
        Rec d = OrderApi.driver(o.s("driverId"));
        return d == null ? PLATFORM_CASHER : d.s("casherNum");
    }

    /** What a cancelled order had paid goes back to the balance. */
    static void refund(Rec o) {
        Rec u = db.userBy("passId", o.s("passId"));
        double paid = o.d("paidMoney");
        if (u != null && paid > 0) {
            u.put("balance", OrderApi.round(u.d("balance") + paid));
            o.put("paidMoney", 0.0);
            record(u, 5, 0, paid, 0, 0, o);
        }
    }

    /** The payer: by token, else by the cash account number the pay screens send. */
    static Rec payer(Map<String, String> p) {
        if (!p.getOrDefault("tokenId", "").isEmpty()) {
            return AccountApi.user(p);
        }
        Rec u = db.userBy("casherNum", p.get("payCasherId"));
        if (u == null) {
            throw new Fail("isv.cash-service-error:CASHER_NOT_FIND", "账户不存在");
        }
        return u;
    }

    /** The user's unused coupon with the code, or null when the request names none. */
    static Rec coupon(Rec u, String couponList) {
        JsonArray list = JsonParser.parseString(couponList == null || couponList.isEmpty() ? "[]" : couponList).getAsJsonArray();
        for (JsonElement e : list) {
            String code = e.getAsJsonObject().has("couponId") ? e.getAsJsonObject().get("couponId").getAsString() : "";
            if (code.isEmpty()) {
                continue; // an entry that names no coupon (the special-line tab sends its amount alone)
            }
            for (Rec c : db.rows("coupons", u)) {
                if (c.s("bar_code").equals(code)) {
                    if (!c.s("used").isEmpty()) {
                        throw new Fail("isv.cash-service-error:COUPON_USED", "优惠券已使用");
                    }
                    return c;
                }
            }
            throw new Fail("isv.cash-service-error:COUPON_NOT_FIND", "优惠券不存在");
        }
        return null;
    }

    /**
     * Pays part or all of an order: the amount from the balance (or in cash), a coupon and gift
     * money. A ride is paid once, after its trip; seats, charters and rentals may be paid in parts.
     */
    static Rec pay(Map<String, String> p, boolean cash) {
        Rec u = payer(p);
        Rec o = OrderApi.order(p);
        double amount = OrderApi.round(dbl(p.get("payMoneyCount")));
        double gift = OrderApi.round(dbl(p.get("deductibleCount")));
        boolean ride = "car".equals(o.s("kind"));
        if (ride && !"2".equals(o.s("tripStatus"))) {
            throw new Fail("isv.cash-service-error:TRIP_NOT_END", "行程未结束，暂不能支付");
        }
        // a paid car-pool still open buys extra seats (OrderSecondPayActivity): its total grows by what is paid
        boolean seats = "1".equals(o.s("payStatus")) && !ride && o.d("orderType") == 1 && o.d("carBusn") != 0 && OrderApi.open(o);
        if ("1".equals(o.s("payStatus")) && !seats && (ride || o.d("paidMoney") >= OrderApi.total(o) - 0.01)) {
            throw new Fail("isv.cash-service-error:ORDER_PAID", "订单已支付");
        }
        if (o.d("orderStatus") >= 2) {
            throw new Fail("isv.cash-service-error:ORDER_CANCELED", "订单已取消");
        }
        Rec c = coupon(u, p.get("couponList"));
        if (gift > Math.min(u.d("giftMoney"), OrderApi.round(OrderApi.total(o) * OrderApi.GIFT_SHARE)) + 0.001) {
            throw new Fail("isv.cash-service-error:DEDUCTIBLE_ERROR", "赠费余额不足");
        }
        if (amount < 0 || (!cash && amount > u.d("balance") + 0.001)) {
            throw new Fail("isv.cash-balanceConsume-service-error:BALANCE_NOT_ENOUGH", "余额不足");
        }
        if (seats) {
            o.put("tripMoney", OrderApi.round(OrderApi.total(o) + amount));
        }
        double couponAmt = c == null ? 0 : dbl(c.s("amount"));
        if (c != null) {
            c.put("used", o.s("orderId"));
            o.put("couponMoney", couponAmt);
        }
        u.put("giftMoney", OrderApi.round(u.d("giftMoney") - gift));
        if (!cash) {
            u.put("balance", OrderApi.round(u.d("balance") - amount));
            o.put("paidMoney", OrderApi.round(o.d("paidMoney") + amount));
        }
        o.put("settled", OrderApi.round(o.d("settled") + amount + couponAmt + gift));
        if (o.d("settled") >= OrderApi.total(o) - 0.01) {
            o.with("payStatus", "1", "payFlag", cash ? "现金" : "余额");
            ServiceApi.notice(u, "支付成功", "订单" + o.s("orderId") + "已支付" + money(OrderApi.total(o)) + "元。");
        }
        record(u, cash ? 4 : 2, cash ? 4 : 0, 0, amount, gift, o);
        return ok(Db.rec("msg", "支付成功", "orderId", o.s("orderId"), "balance", money(u.d("balance"))));
    }

    /** A pay order at Alipay or WeChat; the trade stays unpaid until the provider says paid. */
    static Rec trade(Map<String, String> p, int method) {
        Rec u = payer(p);
        Rec t = Db.rec("outTradeNo", db.id("OT"), "passId", u.s("passId"), "orderId", p.getOrDefault("orderId", ""),
                "amount", dbl(p.getOrDefault("totalFee", p.get("payMoneyCount"))), "method", method, "state", "unpaid");
        db.table("trades").add(t);
        return t;
    }

    /**
     * The answer to a provider's result: a payment that did not complete closes its trade; its
     * stand-ins never pay, so a report that a trade was paid is refused.
     */
    static Rec settle(Map<String, String> p) {
        Rec t = db.row("trades", "outTradeNo", p.get("outTradeNo"));
        if (t == null) {
            throw new Fail("isv.cash-service-error:TRADE_NOT_FIND", "交易不存在");
        }
        if (!"1".equals(p.get("cashStatus"))) {
            t.put("state", "closed");
        } else if (!"paid".equals(t.s("state"))) {
            throw new Fail("isv.cash-service-error:NOT_PAID", "支付未完成");
        }
        return ok(null);
    }

    static void register() throws Exception {
        java.security.KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());

        METHODS.put("cash.selectAccountInfo", p -> {
            Rec u = db.userBy("casherNum", p.get("casherNum"));
            if (u == null) {
                u = AccountApi.user(p);
            }
            return ok(Db.rec("list", Db.rec("casherId", u.s("casherNum"), "casherNum", u.s("casherNum"),
                    "countMoney", u.d("balance"), "vistualMoney", u.d("giftMoney"), "casherIdentityNum", u.s("vistualCasherNum"),
                    "casherName", u.s("nickName"), "status", 1)));
        });
        METHODS.put("cash.selectUserBill", p -> {
            Rec u = db.userBy("casherNum", p.get("casherId"));
            List<Rec> rows = u == null ? new ArrayList<>() : db.rows("bills", u);
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("total", rows.size(), "totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("cash.getPassCashDetails", p -> {
            Rec r = db.row("bills", "logCashRcrdId", p.get("logCashRcrdId"));
            if (r == null) {
                throw new Fail("isv.cash-getPassCashDetails-service-error:NOT_FIND", "记录不存在");
            }
            Rec out = new Rec();
            out.putAll(r);
            return ok(out.with("cashTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) r.get("cashTime")).longValue()))));
        });
        METHODS.put("cash.balanceConsume", p -> pay(p, false));
        METHODS.put("cash.cashConsume", p -> pay(p, true));
        METHODS.put("cash.wxPay", p -> {
            Rec t = trade(p, 2);
            String nonce = Long.toHexString(System.nanoTime());
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The appid and partnerid here are fixed strings, and the sign is an MD5 of only the
            // trade number, nonce and timestamp. WeChat Pay works differently: its app payment
            // sign is computed over all the sorted payment fields together with the merchant key.
            return ok(Db.rec("appid", "standin-wechat", "partnerid", "standin-mch", "prepayid", "wx" + t.s("outTradeNo"),
                    "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay", "outTradeNo", t.s("outTradeNo"),
                    "sign", md5(t.s("outTradeNo") + nonce + stamp)));
        });
        METHODS.put("cash.alipay", p -> {
            Rec t = trade(p, 1);
            // The sign in payRequest is an MD5 hex digest of the trade number and amount, yet it
            // is labelled sign_type=RSA. With Alipay, an RSA sign type means the sign is an RSA
            // signature over the sorted request parameters.
            return ok(Db.rec("outTradeNo", t.s("outTradeNo"),
                    "payRequest", "sign=" + md5(t.s("outTradeNo") + t.s("amount")) + "&sign_type=RSA"));
        });
        METHODS.put("cash.getPrivateKey", p -> {
            payer(p);
            return ok(Base64.getEncoder().encodeToString(privateKey.getBytes("UTF-8")));
        });
        METHODS.put("cash.thirdPartyConsume", WalletApi::settle);
        METHODS.put("cash.rechargeUser", WalletApi::settle);
        METHODS.put("pass.getPlatformCasherNum", p -> ok(Db.rec("casherNum", PLATFORM_CASHER)));

        // coupons: user.takeSignCore signs the fields of a gateway call; the gateway checks it
        METHODS.put("user.takeSignCore", p -> {
            JsonObject fields = JsonParser.parseString(p.getOrDefault("sign", "{}")).getAsJsonObject();
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                sorted.put(e.getKey(), e.getValue().getAsString());
            }
            String mysign = md5("coupon" + sorted);
            db.table("signs").add(Db.rec("sign", mysign));
            return ok(Db.rec("mysign", mysign));
        });
        PATHS.put("/gateway/jeb_001.do", p -> coupons(p, p.get("phonenumber")));
        PATHS.put("/gateway/jeb_011.do", p -> coupons(p, p.get("phonenumber")));
        PATHS.put("/gateway/jeb_014.do", p -> coupons(p, p.get("phoneNumber")));
        PATHS.put("/gateway/jeb_002.do", p -> {
            Rec u = signed(p, p.get("phonenumber"));
            for (Rec c : db.rows("coupons", u)) {
                if (c.s("bar_code").equals(p.get("code"))) {
                    if (!c.s("used").isEmpty() && !c.s("used").equals(p.get("order_no"))) {
                        return Db.rec("success", "0", "error_msg", "优惠券已使用");
                    }
                    c.put("used", p.get("order_no"));
                    return Db.rec("success", "1", "error_msg", "");
                }
            }
            return Db.rec("success", "0", "error_msg", "优惠券不存在");
        });
        PATHS.put("/gateway/jeb_006.do", p -> {
            signed(p, p.get("phonenumber"));
            return Db.rec("success", "1", "error_msg", "");
        });
        PATHS.put("/gateway/jeb_004.do", p -> {
            signed(p, p.get("phonenumber"));
            return Db.rec("success", "1", "error_msg", "");
        });

        // invoices of paid orders
        METHODS.put("order.getPassOrderByInvoice", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec o : OrderApi.orders(AccountApi.user(p), "car", "intercity", "line")) {
                if ("1".equals(o.s("payStatus")) && o.d("invoiceFlag") == 0) {
                    out.add(Db.rec("orderId", o.s("orderId"), "carBusn", o.get("carBusn"), "orderStartAddress",
                            o.s("orderStartAddress"), "orderEndAddress", o.s("orderEndAddress"),
                            "tripMoney", OrderApi.total(o), "orderTime", o.s("orderTime"), "selector", false));
                }
            }
            return ok(out);
        });
        METHODS.put("bill.getBillInvoiceByPassId", p -> {
            List<Rec> rows = db.rows("invoices", AccountApi.user(p));
            return ok(rows.isEmpty() ? null : rows.get(0));
        });
        METHODS.put("bill.applyBillInvoice", p -> {
            // the trip details screen sends the order alone: its passenger applies
            Rec one = p.containsKey("passId") || p.containsKey("tokenId") ? null : db.orders.get(p.get("orderId"));
            Rec u = one == null ? AccountApi.user(p) : db.userBy("passId", one.s("passId"));
            double amount = 0;
            List<Rec> orders = new ArrayList<>();
            for (String id : p.getOrDefault("orderIds", p.getOrDefault("orderId", "")).split(",")) {
                Rec o = db.orders.get(id.trim());
                if (o == null || !o.s("passId").equals(u.s("passId")) || !"1".equals(o.s("payStatus"))) {
                    throw new Fail("isv.bill-applyBillInvoice-service-error:ORDER_ERROR", "订单未支付或不存在");
                }
                if (o.d("invoiceFlag") != 0) {
                    throw new Fail("isv.bill-applyBillInvoice-service-error:INVOICED", "该订单已开票");
                }
                orders.add(o);
                amount += OrderApi.total(o);
            }
            for (Rec o : orders) {
                o.put("invoiceFlag", 1);
            }
            String id = db.id("INV");
            Rec inv = Db.rec("passId", u.s("passId"), "invoiceId", id, "createTime", System.currentTimeMillis(),
                    "status", 1, "amount", OrderApi.round(amount), "imgUrl", ApiServer.base + "/invoice/" + id + ".pdf",
                    "title", p.get("title"), "taxNumber", p.get("taxNumber"), "bank", p.get("bank"),
                    "addr", p.get("addr"), "addressTel", p.get("addressTel"));
            db.table("invoices").add(inv);
            ServiceApi.notice(u, "发票已开具", "发票金额" + money(amount) + "元，已发送至" + p.get("addr") + "。");
            return ok(Db.rec("invoiceId", id));
        });
        METHODS.put("bill.billInvoiceList", p -> {
            List<Rec> rows = db.rows("invoices", AccountApi.user(p));
            return ok(rows.isEmpty() ? new Rec() : ApiServer.page(p, rows));
        });

        // invitations: the user's share link; invites are the users who registered through it
        PATHS.put("/getCoupon.jsp", p -> {
            // the invite link's page: a friend who gives a phone number there is recorded as invited
            if (!p.getOrDefault("invitePhone", "").isEmpty() && !p.getOrDefault("phone", "").isEmpty()) {
                db.table("invites").add(Db.rec("invitePhone", p.get("invitePhone"), "beInvitePhone", p.get("phone"),
                        "createTime", now()));
            }
            return "<html><body><h3>好友邀请您乘车</h3><p>填写手机号领取新人优惠券</p></body></html>";
        });
        METHODS.put("passenger.saveCouponSharingRecords", p -> {
            Rec r = ok(null);
            return r.with("inviteFriendsRegisterId", db.id("IV"));
        });
        METHODS.put("passenger.getCouponSharingRecords", p -> {
            int invited = 0, completed = 0;
            for (Rec i : db.table("invites")) {
                if (i.s("invitePhone").equals(p.get("invitePhone"))) {
                    invited++;
                    completed += db.users.containsKey(i.s("beInvitePhone")) ? 1 : 0;
                }
            }
            return ok(Db.rec("invitedNum", invited, "completedNum", completed));
        });
        METHODS.put("passenger.getCouponSharingDetail", p -> {
            List<Rec> rows = new ArrayList<>();
            for (Rec i : db.table("invites")) {
                if (i.s("invitePhone").equals(p.get("invitePhone"))) {
                    rows.add(i);
                }
            }
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
    }

    /** The user of a gateway call whose sign user.takeSignCore issued. */
    static Rec signed(Map<String, String> p, String phone) {
        if (db.row("signs", "sign", p.get("sign")) == null) {
            throw new Fail("isv.gateway-error:SIGN_ERROR", "签名错误");
        }
        Rec u = db.users.get(phone);
        if (u == null) {
            throw new Fail("isv.gateway-error:USER_NOT_FIND", "用户不存在");
        }
        return u;
    }

    /** The user's unused coupons, for an order (amount, use_range, city) or page by page. */
    static Rec coupons(Map<String, String> p, String phone) {
        Rec u = signed(p, phone);
        List<Rec> out = new ArrayList<>();
        for (Rec c : db.rows("coupons", u)) {
            boolean fits = c.s("used").isEmpty()
                    && (p.get("orderamount") == null || dbl(p.get("orderamount")) >= dbl(c.s("min_order_amount")))
                    && (p.get("use_range") == null || p.get("use_range").isEmpty() || p.get("use_range").equals(c.s("use_range")));
            if (fits) {
                out.add(c);
            }
        }
        if (p.containsKey("showNum")) {
            int no = Math.max(1, num(p.get("showNum"), 1));
            out = out.subList(Math.min(out.size(), (no - 1) * 10), Math.min(out.size(), no * 10));
        }
        return Db.rec("error_msg", "", "couponList", out);
    }
}
