// Part of the stand-in for the app's API server (see ApiServer): log-in by SMS code, tokens, the
// profile, service cities and system values, emergency contacts, common addresses, the black list
// and trip sharing.
package standin;

import standin.ApiServer.Fail;
import standin.Db.Rec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.PATHS;
import static standin.ApiServer.db;
import static standin.ApiServer.ok;

class AccountApi {

    static final String EXPIRED = "您的登录信息已过期，请重新登录";
    static final String ELSEWHERE = "当前帐号已在其他设备登录";

    /** Service cities: name, code, the business codes the main screen turns into tabs. */
    static final String[][] CITIES = {
            {"合肥市", "340100", "1,2,3,4,5,7"}, {"北京市", "110100", "1,2,3,4,5,7"},
            {"上海市", "310100", "1,2,3,5,7"}, {"广州市", "440100", "1,2,5"}, {"深圳市", "440300", "1,2,5"},
            {"成都市", "510100", "1,2,3,7"}, {"杭州市", "330100", "1,2,4"}, {"武汉市", "420100", "1,2,3"},
            {"西安市", "610100", "1,2"}, {"南京市", "320100", "1,2,3,7"}, {"重庆市", "500100", "1,2,5"},
    };

    private static final Random RANDOM = new Random();

    /**
     * The user a request speaks for: by its token (tokenId, or sessionId at log-out), else by
     * passId. An unknown token answers as the code expects: logged in elsewhere or expired.
     */
    static Rec user(Map<String, String> p) {
        String token = p.containsKey("tokenId") ? p.get("tokenId") : p.get("sessionId");
        Rec u;
        if (token != null && !token.isEmpty()) {
            u = db.userBy("tokenId", token);
            if (u == null) {
                for (Rec other : db.users.values()) {
                    if (((List<?>) other.get("oldTokens")).contains(token)) {
                        throw new Fail("isv.common-token-service-error:OTHER_LOGIN", ELSEWHERE);
                    }
                }
            }
        } else {
            u = db.userBy("passId", p.containsKey("passId") ? p.get("passId") : p.get("userId"));
        }
        if (u == null) {
            throw new Fail("isv.common-token-service-error:TOKEN_INVALID", EXPIRED);
        }
        return u;
    }

    static Rec city(String nameOrCode) {
        for (String[] c : CITIES) {
            if (nameOrCode != null && (nameOrCode.equals(c[1]) || nameOrCode.contains(c[0].replace("市", "")))) {
                return Db.rec("cityName", c[0], "cityCode", c[1], "busnCode", c[2]);
            }
        }
        return null;
    }

    /** A user's public profile, as showPassInfo answers it. */
    static Rec profile(Rec u) {
        return Db.rec("passId", u.s("passId"), "loginMobile", u.s("loginMobile"), "nickName", u.s("nickName"),
                "sex", u.get("sex"), "email", u.s("email"), "imgAvator", u.s("imgAvator"),
                "casherNum", u.s("casherNum"), "vistualCasherNum", u.s("vistualCasherNum"),
                "createTime", u.s("createTime"));
    }

    static void register() {
        METHODS.put("common.getSysDataValue", p -> {
            Rec r = new Rec();
            String b = ApiServer.base;
            String[][] values = {
                    {"aboutUsInfo", "出行服务，安全便捷。"}, {"charterContractUrl", b + "/page/charterContract.html"},
                    {"customerServicePhone", "4000000000"}, {"softwareContractUrl.pass", b + "/page/softwareContract.html"},
                    {"taxiContractUrl.pass", b + "/page/taxiContract.html"}, {"couponapi.address", b},
                    {"alipay.notifyurl", b + "/notify/alipay"}, {"alipayNo.ios", "standin@example"},
                    {"alipayKey.ios", "standin-app"}, {"wechat.APPID", "standin-wechat"},
                    {"wechat.MCH_ID", "standin-mch"}, {"shareWebsite", b + "/page/share.html"},
                    {"shareLogo", b + "/img/logo.png"}, {"dedicatedLineContractUrl", b + "/page/dedicatedLineContract.html"},
                    {"invoiceContractUrl", b + "/page/invoiceContract.html"},
            };
            for (String id : p.getOrDefault("paramId", "").split(",")) {
                for (String[] v : values) {
                    if (v[0].equals(id)) {
                        r.put(id, Db.rec("paramId", id, "paramVal", v[1]));
                    }
                }
            }
            return ok(r);
        });
        METHODS.put("common.getCodeByPhone", p -> {
            String phone = p.getOrDefault("loginMobile", "");
            if (!phone.matches("1\\d{10}")) {
                throw new Fail("isv.common-getCodeByPhone-service-error:MOBILE_ERROR", "手机号码格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            db.codes.put(phone, code);
            // The code is only written to the server log; no SMS goes out, unlike a real log-in
            // service that texts it to the phone, yet the answer still reports it as sent.
            ApiServer.log("SMS code for " + phone + ": " + code);
            return ok(Db.rec("msg", "验证码已发送"));
        });
        METHODS.put("passager.logon", p -> {
            String phone = p.getOrDefault("loginMobile", "");
            String code = db.codes.get(phone);
            if (code == null || !code.equals(p.get("code"))) {
                throw new Fail("isv.passager-logon-service-error:CODE_ERROR", "验证码错误");
            }
            Rec u = db.users.get(phone);
            if (u == null) {
                String n = db.id("");
                u = Db.rec("passId", "P" + n, "loginMobile", phone, "nickName", "乘客" + phone.substring(7), "sex", 0,
                        "email", "", "imgAvator", "", "casherNum", "C" + n, "vistualCasherNum", "V" + n,
                        "balance", 0.0, "giftMoney", 0.0, "frozen", false, "createTime", WalletApi.now(),
                        "oldTokens", new ArrayList<String>());
                db.users.put(phone, u);
                WalletApi.welcome(u);
            }
            if (Boolean.TRUE.equals(u.get("frozen"))) {
                Rec r = ApiServer.err("isv.passager-logon-service-error:ACCOUNT_FROZEN", "该账号已被注销");
                r.put("code", "0010");
                return r;
            }
            db.codes.remove(phone);
            if (!u.s("tokenId").isEmpty() && !u.s("deviceId").equals(p.getOrDefault("deviceId", ""))) {
                // logged in on another device: the old one hears it (push optionType 8) and is told so
                ((List<String>) u.get("oldTokens")).add(u.s("tokenId"));
                PushServer.send(u.s("tokenId"), Db.rec("code", "0000", "msg", ELSEWHERE, "optionType", "8"));
            }
            PushServer.drop(u.s("tokenId"));
            u.put("tokenId", "T" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
            u.put("deviceId", p.getOrDefault("deviceId", ""));
            return ok(Db.rec("passId", u.s("passId"), "tokenId", u.s("tokenId"), "loginMobile", phone));
        });
        METHODS.put("passager.verifyToken", p -> {
            try {
                user(p);
            } catch (Fail f) {
                // LoadingActivity sends the user to log in on these two messages only.
                throw f.getMessage().equals(ELSEWHERE) ? f : new Fail(f.sub, "个人信息失效，请重新登录");
            }
            return ok(Db.rec("msg", "有效"));
        });
        METHODS.put("passager.showPassInfo", p -> ok(profile(user(p))));
        METHODS.put("passager.logout", p -> {
            Rec u = user(p);
            PushServer.drop(u.s("tokenId"));
            u.put("tokenId", "");
            return ok(null);
        });
        METHODS.put("passenger.freezePassenger", p -> {
            Rec u = db.users.get(p.get("loginMobile"));
            if (u == null) {
                throw new Fail("isv.passenger-freezePassenger-service-error:NOT_FIND", "用户不存在");
            }
            u.put("frozen", true);
            PushServer.drop(u.s("tokenId"));
            u.put("tokenId", "");
            return ok(null);
        });
        METHODS.put("passager.uploadPassInfo", p -> {
            Rec u = user(p);
            u.with("nickName", p.get("nickName"), "email", p.get("email"), "sex", ApiServer.num(p.get("sex"), 0));
            return ok(Db.rec("msg", "保存成功"));
        });
        METHODS.put("passager.uploadImg", p -> {
            user(p).put("imgAvator", p.get("imgAvator"));
            return ok(null);
        });
        METHODS.put("passager.changeMobileNumber", p -> {
            Rec u = user(p);
            String phone = p.getOrDefault("loginMobile", "");
            if (db.users.containsKey(phone)) {
                throw new Fail("isv.passager-changeMobileNumber-service-error:MOBILE_EXIST", "该手机号已经被注册");
            }
            if (!p.getOrDefault("code", "").equals(db.codes.get(phone))) {
                throw new Fail("isv.passager-changeMobileNumber-service-error:CODE_ERROR", "验证码错误");
            }
            db.codes.remove(phone);
            db.users.remove(u.s("loginMobile"));
            u.put("loginMobile", phone);
            db.users.put(phone, u);
            return ok(Db.rec("msg", "手机号修改成功"));
        });
        METHODS.put("passager.sendEmail", p -> {
            Rec u = user(p);
            String email = p.getOrDefault("email", "").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail("isv.passager-sendEmail-service-error:EMAIL_ERROR", "邮箱格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            db.codes.put(email, code);
            // As with the SMS code, the e-mail code is only logged and no mail is sent.
            ApiServer.log("e-mail code for " + email + " (" + u.s("loginMobile") + "): " + code);
            return ok(null);
        });
        METHODS.put("passager.getEmailVerifyByCode", p -> {
            Rec u = user(p);
            String email = p.getOrDefault("email", "").trim();
            if (!p.getOrDefault("code", "").equals(db.codes.get(email))) {
                throw new Fail("isv.passager-getEmailVerifyByCode-service-error:CODE_ERROR", "验证码错误");
            }
            db.codes.remove(email);
            u.put("email", email);
            return ok(null);
        });
        METHODS.put("passager.getBusnCityList", p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] c : CITIES) {
                out.add(Db.rec("cityName", c[0], "cityCode", c[1], "busnCode", c[2]));
            }
            return ok(out);
        });
        METHODS.put("passager.getCityList", p -> {
            Rec c = city(p.get("cityName"));
            return ok(java.util.Collections.singletonList(Db.rec("cityName", p.get("cityName"),
                    "cityCode", c == null ? "" : c.s("cityCode"), "busnStatus", c == null ? 0 : 1)));
        });
        PATHS.put("/app/building/cityList", METHODS.get("passager.getBusnCityList"));
        PATHS.put("/cityjson", p -> "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cid\": \"110000\", \"cname\": \"北京市\"};");

        // emergency contacts
        METHODS.put("passager.selectContacts", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec c : db.rows("contacts", user(p))) {
                out.add(0, Db.rec("name", c.s("name"), "phone", c.s("phone"), "emgtInfoId", c.s("emgtInfoId")));
            }
            return ok(out);
        });
        METHODS.put("passager.addContacts", p -> {
            Rec u = user(p);
            String phone = p.getOrDefault("phone", "");
            if (!phone.matches("\\+?\\d{5,20}")) {
                throw new Fail("isv.passager-addContacts-service-error:PHONE_ERROR", "号码不正确");
            }
            db.table("contacts").add(Db.rec("passId", u.s("passId"), "emgtInfoId", db.id("E"),
                    "name", p.get("name"), "phone", phone, "share", "0"));
            return ok(null);
        });
        METHODS.put("passager.delContacts", p -> {
            Rec u = user(p);
            Rec c = db.row("contacts", "emgtInfoId", p.get("emgtInfoId"));
            if (c == null || !c.s("passId").equals(u.s("passId"))) {
                throw new Fail("isv.passager-delContacts-service-error:NOT_FIND", "联系人不存在");
            }
            db.table("contacts").remove(c);
            return ok(null);
        });

        // trip sharing with the contacts
        METHODS.put("passager.selectShare", p -> {
            Rec u = user(p);
            List<Rec> list = new ArrayList<>();
            for (Rec c : db.rows("contacts", u)) {
                list.add(0, Db.rec("name", c.s("name"), "phone", c.s("phone"), "status", c.s("share")));
            }
            return ok(Db.rec("autoShareTrip", u.s("autoShareTrip"), "autoShareTimeBegin", u.s("autoShareTimeBegin"),
                    "autoShareTimeEnd", u.s("autoShareTimeEnd"), "list", list.isEmpty() ? null : list));
        });
        METHODS.put("passager.share", p -> {
            Rec u = user(p);
            u.with("autoShareTrip", p.get("autoShareTrip"), "autoShareTimeBegin", p.get("autoShareTimeBegin"),
                    "autoShareTimeEnd", p.get("autoShareTimeEnd"));
            List<String> phones = java.util.Arrays.asList(p.getOrDefault("autoSharePhone", "").split(","));
            for (Rec c : db.rows("contacts", u)) {
                c.put("share", phones.contains(c.s("phone")) ? "1" : "0");
            }
            return ok(Db.rec("msg", "设置成功"));
        });
        METHODS.put("passager.autoShare", p -> {
            Rec u = db.userBy("passId", p.get("passId"));
            Rec o = db.orders.get(p.get("orderId"));
            if (u == null || o == null) {
                throw new Fail("isv.passager-autoShare-service-error:NOT_FIND", "订单不存在");
            }
            if ("1".equals(u.s("autoShareTrip"))) {
                for (Rec c : db.rows("contacts", u)) {
                    if ("1".equals(c.s("share"))) {
                        // Each contact marked for sharing gets only a server log line; nothing is
                        // sent to them.
                        ApiServer.log("trip " + o.s("orderId") + " shared with " + c.s("name") + " " + c.s("phone"));
                    }
                }
            }
            return ok(null);
        });

        // common addresses: one row per user with home (type 1) and company (type 2)
        METHODS.put("passager.showAdress", p -> {
            Rec a = db.row("addresses", "passId", user(p).s("passId"));
            return ok(a);
        });
        METHODS.put("passager.setAdress", p -> {
            Rec u = user(p);
            Rec a = db.row("addresses", "passId", u.s("passId"));
            if (a == null) {
                a = Db.rec("passId", u.s("passId"), "settingId", db.id("S"));
                db.table("addresses").add(a);
            }
            String k = "1".equals(p.get("type")) ? "Home" : "Cmpy";
            a.with("addr" + k, p.get("addrHomeOrCompy"), "addr" + k + "Del", p.get("addrHomeOrCompyDel"),
                    "addr" + k + "Lat", ApiServer.dbl(p.get("addrHomeOrCompyLat")),
                    "addr" + k + "Lng", ApiServer.dbl(p.get("addrHomeOrCompyLng")),
                    ("Home".equals(k) ? "home" : "cmpy") + "CityCode", p.get("addrHomeOrCompyCityCode"),
                    ("Home".equals(k) ? "home" : "cmpy") + "CityName", p.get("addrHomeOrCompyCityName"));
            return ok(Db.rec("msg", "设置成功"));
        });
        METHODS.put("passager.deleteAddress", p -> {
            Rec a = db.row("addresses", "passId", user(p).s("passId"));
            if (a == null) {
                throw new Fail("isv.passager-deleteAddress-service-error:NOT_FIND", "地址不存在");
            }
            String k = "1".equals(p.get("type")) ? "Home" : "Cmpy";
            a.with("addr" + k, "", "addr" + k + "Del", "", "addr" + k + "Lat", 0.0, "addr" + k + "Lng", 0.0);
            return ok(Db.rec("msg", "删除成功"));
        });

        // black list: drivers of the user's orders
        METHODS.put("passager.addBlack", p -> {
            Rec u = user(p);
            Rec o = db.orders.get(p.get("orderId"));
            Rec d = OrderApi.driver(p.get("driverId"));
            if (d == null) {
                throw new Fail("isv.passager-addBlack-service-error:NOT_FIND", "司机不存在");
            }
            for (Rec b : db.rows("black", u)) {
                if (b.s("drvId").equals(d.s("driverId"))) {
                    throw new Fail("isv.passager-addBlack-service-error:EXIST", "该司机已经在黑名单中了");
                }
            }
            db.table("black").add(Db.rec("passId", u.s("passId"), "drvId", d.s("driverId"), "name", d.s("name"),
                    "plateNum", d.s("plateNum"), "carColor", d.s("plateColor"), "carModel", d.s("carModel"),
                    "level", d.s("avgEvalStar"), "createTime", WalletApi.now(),
                    "orderStartAddress", o == null ? "" : o.s("orderStartAddress"),
                    "orderEndAddress", o == null ? "" : o.s("orderEndAddress"), "blackDesc", "乘客拉黑"));
            return ok(null);
        });
        METHODS.put("passager.selectblacklist", p -> ok(db.rows("black", user(p))));
        METHODS.put("passager.relieveBlack", p -> {
            Rec u = user(p);
            for (Rec b : db.rows("black", u)) {
                if (b.s("drvId").equals(p.get("driverId"))) {
                    db.table("black").remove(b);
                    return ok(null);
                }
            }
            throw new Fail("isv.passager-relieveBlack-service-error:NOT_FIND", "该司机不在黑名单中");
        });
    }
}
