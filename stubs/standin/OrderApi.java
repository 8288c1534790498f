// Part of the stand-in for the app's API server (see ApiServer): placing and following ride
// orders (net car, taxi, designated driver), their prices from a rate table, the drivers that a
// run moves with driverEvent, cancelling, the trip history and its details, rating.
package standin;

import standin.ApiServer.Fail;
import standin.ApiServer.Handler;
import standin.Db.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.db;
import static standin.ApiServer.dbl;
import static standin.ApiServer.num;
import static standin.ApiServer.ok;

/**
 * Order state, as the order screens read it: orderStatus 0 waiting for a driver, 1 taken (also
 * after the trip), 2 cancelled; tripStatus absent until a driver takes it, then "0" on the way,
 * "6" designated driver arrived, "1" in trip, "2" ended, "4" cancelled; payStatus "0"/"1".
 */
class OrderApi {

    /** The stand-in's drivers: id, name, phone, plate, colour, brand, model, stars. */
    static final String[][] DRIVERS = {
            {"D1", "王师傅", "13900000001", "京A12345", "白色", "大众", "帕萨特", "4.9"},
            {"D2", "李师傅", "13900000002", "京B23456", "黑色", "丰田", "凯美瑞", "4.8"},
            {"D3", "张师傅", "13900000003", "京C34567", "银色", "本田", "雅阁", "4.7"},
            {"D4", "刘师傅", "13900000004", "京D45678", "蓝色", "别克", "GL8", "5.0"},
            {"D5", "陈师傅", "13900000005", "京E56789", "白色", "奥迪", "A6L", "4.9"},
            {"D6", "杨师傅", "13900000006", "京F67890", "黑色", "奔驰", "E300", "4.6"},
    };

    /**
     * Rates: start price, km in the start price, per km, per minute, per km beyond 15 km. Rows:
     * comfort (carType 1), business (2), luxury (3), taxi (carNat 1), designated driver (carBusn 3).
     */
    static final double[][] RATES = {
            {10, 3, 2.0, 0.4, 1.0}, {14, 3, 2.8, 0.5, 1.4}, {20, 3, 3.8, 0.8, 1.9},
            {8, 3, 1.9, 0.3, 0.9}, {38, 10, 3.0, 0.0, 0.0},
    };

    /** The kinds of order that are followed as a ride (OrderWaitActivity). */
    static final List<String> RIDES = Arrays.asList("car", "intercity", "line");

    /** The share of an order that gift money may pay. */
    static final double GIFT_SHARE = 0.2;

    static final String[] CANCEL_REASONS = {"行程有变，暂不需要用车", "司机要求取消", "司机迟到", "联系不上司机",
            "平台派单太远", "其他原因"};
    /** Six labels a star band: the rating screen shows six and reads each set's first six. */
    static final String[][] EVAL_LABELS = {
            {"车内脏乱", "态度恶劣", "绕路", "迟到", "拒载", "开车玩手机"},
            {"等待时间长", "开车不稳", "车内有异味", "不认路", "态度冷淡", "急刹车"},
            {"路线合理", "准时到达", "车况一般", "服务一般", "车内整洁", "驾驶平稳"},
            {"车内整洁", "礼貌热情", "驾驶平稳", "准时到达", "路线合理", "认路准确"},
            {"服务贴心", "车内整洁", "礼貌热情", "驾驶平稳", "准时到达", "认路准确"}};

    static Rec driver(String id) {
        for (String[] d : DRIVERS) {
            if (d[0].equals(id)) {
                int n = Integer.parseInt(d[0].substring(1));
                return Db.rec("driverId", d[0], "name", d[1], "loginMobile", d[2], "plateNum", d[3], "plateColor", d[4],
                        "carColor", d[4], "brand", d[5], "carModel", d[6], "avgEvalStar", Double.parseDouble(d[7]),
                        "level", Double.parseDouble(d[7]), "casherNum", "C9" + n, "icu", n,
                        "imgAvator", ApiServer.base + "/img/driver" + n + ".png");
            }
        }
        return null;
    }

    /** A free driver for a new order: the first that holds no unfinished order. */
    static Rec freeDriver() {
        for (String[] d : DRIVERS) {
            boolean busy = false;
            for (Rec o : db.orders.values()) {
                busy |= d[0].equals(o.s("driverId")) && open(o);
            }
            if (!busy) {
                return driver(d[0]);
            }
        }
        throw new Fail("isv.order-service-error:NO_DRIVER", "附近暂无司机");
    }

    static boolean open(Rec o) {
        return o.d("orderStatus") <= 1 && !Arrays.asList("2", "4").contains(o.s("tripStatus"));
    }

    static Rec order(Map<String, String> p) {
        Rec o = db.orders.get(p.get("orderId"));
        if (o == null) {
            throw new Fail("isv.order-service-error:ORDER_NOT_FIND", "订单不存在");
        }
        return o;
    }

    static double[] rate(Rec o) {
        return RATES["3".equals(o.s("carBusn")) ? 4 : "1".equals(o.s("carNat")) ? 3
                : Math.max(1, Math.min(3, num(o.s("carType"), 1))) - 1];
    }

    /**
     * The fare of a trip: {start, mileage, time, far away, total}, from metres and seconds.
     */
    static double[] fare(double[] r, double metres, double seconds) {
        double km = metres / 1000;
        double mileage = Math.max(0, km - r[1]) * r[2];
        double time = Math.round(seconds / 60) * r[3];
        double far = Math.max(0, km - 15) * r[4];
        double total = Math.round((r[0] + mileage + time + far) * 100) / 100.0;
        return new double[]{r[0], round(mileage), round(time), round(far), total};
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double[] fare(Rec o) {
        return fare(rate(o), o.d("preMile"), o.d("preTime"));
    }

    /** What the passenger owes: the fare (or the fixed price of a seat order) and the tip. */
    static double total(Rec o) {
        return o.containsKey("tripMoney") ? o.d("tripMoney") : round(fare(o)[4] + o.d("feeMoney"));
    }

    /** The driver card, as the push "response" and the order screens read it. */
    static Rec card(Rec o) {
        Rec d = driver(o.s("driverId"));
        if (d != null) {
            d.with("tripStatus", o.s("tripStatus"), "tripId", o.s("tripId"));
        }
        return d;
    }

    /** An element of remindPassOrder: the driver card and the order. */
    static Rec status(Rec o) {
        Rec r = o.containsKey("driverId") ? card(o) : new Rec();
        // the main screen reads tripId whenever the element's text holds it (the order has one)
        r.put("tripId", o.s("tripId"));
        if (o.containsKey("tripStatus")) {
            r.put("tripStatus", o.s("tripStatus"));
        }
        if (o.d("orderType") == 1 && o.d("carBusn") != 0) {
            // a car-pool order: the riders so far and the price of one seat (OrderMatchingActivity)
            int riders = Math.max(1, num(o.s("countPass"), 1));
            o.with("seatNumber", String.valueOf(riders), "price", ApiServer.money(total(o) / riders));
        }
        return r.with("orderInfo", o);
    }

    /** The driver's position: near the start while coming, moving to the end in the trip. */
    static double[] position(Rec o) {
        double sLat = o.d("orderStartLat"), sLng = o.d("orderStartLng");
        double eLat = o.d("orderEndLat"), eLng = o.d("orderEndLng");
        double t = Math.min(1, (System.currentTimeMillis() - ((Number) o.get("stateTime")).longValue()) / 300000.0);
        switch (o.s("tripStatus")) {
            case "0":
                double f = Boolean.TRUE.equals(o.get("arrived")) ? 0 : (1 - t) * 0.01;
                return new double[]{sLat + f, sLng + f};
            case "1":
                return new double[]{sLat + (eLat - sLat) * t, sLng + (eLng - sLng) * t};
            case "2":
                return new double[]{eLat, eLng};
            default:
                return new double[]{sLat, sLng};
        }
    }

    static void state(Rec o, Object... kv) {
        o.with(kv).put("stateTime", System.currentTimeMillis());
    }

    /** A placed order from the order form fields the screens send. */
    static Rec place(Map<String, String> p, String kind) {
        Rec u = AccountApi.user(p);
        for (Rec o : db.orders.values()) {
            if (!o.s("passId").equals(u.s("passId")) || !RIDES.contains(o.s("kind"))) {
                continue;
            }
            if (open(o)) {
                throw new Fail("isv.order-placeCarOrder-service-error:ORDER_EXIST", "您有未完成的订单");
            }
            if ("2".equals(o.s("tripStatus")) && "0".equals(o.s("payStatus"))) {
                throw new Fail("isv.order-placeCarOrder-service-error:ORDER_NO_PAY", "您有未支付的订单");
            }
        }
        Rec o = new Rec();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!Arrays.asList("method", "sign", "appKey", "v", "messageFormat", "tokenId").contains(e.getKey())) {
                o.put(e.getKey(), e.getValue());
            }
        }
        String id = p.getOrDefault("orderId", "").isEmpty() || db.orders.containsKey(p.get("orderId"))
                ? db.id("O") : p.get("orderId");
        o.with("orderId", id, "genId", id, "tripId", "TR" + id.substring(1), "kind", kind, "passId", u.s("passId"),
                "loginMobile", u.s("loginMobile"), "orderStatus", 0, "payStatus", "0", "invoiceFlag", 0,
                "createTime", WalletApi.now(), "endTime", WalletApi.now(), "feeMoney", (int) dbl(p.get("feeMoney")));
        for (String k : new String[]{"carBusn", "carNat", "carType", "orderType", "orderPrescptType"}) {
            o.put(k, num(p.get(k), 0));
        }
        for (String k : new String[]{"orderStartLat", "orderStartLng", "orderEndLat", "orderEndLng", "preMile", "preTime"}) {
            o.put(k, dbl(p.get(k)));
        }
        if (o.s("orderTime").isEmpty()) {
            o.put("orderTime", WalletApi.now());
        }
        state(o);
        db.orders.put(id, o);
        return o;
    }

    /**
     * The back end's dispatch, driven by a run: see ApiServer.driverEvent. The push body is the
     * one PushService and the order screens read (DriverInfoFile).
     */
    static boolean driverEvent(String orderId, int type) {
        Rec o = db.orders.get(orderId);
        if (o == null) {
            return false;
        }
        Rec u = db.userBy("passId", o.s("passId"));
        String msg;
        switch (type) {
            case 0:
                msg = "附近暂无司机";
                break;
            case 1:
                state(o, "driverId", freeDriver().s("driverId"), "orderStatus", 1, "tripStatus", "0", "arrived", false);
                msg = "司机已接单";
                break;
            case 3:
                state(o, "arrived", true, "tripStatus", o.d("carBusn") == 3 ? "6" : "0");
                msg = "司机已到达上车地点";
                break;
            case 4:
                state(o, "tripStatus", "1");
                msg = "行程已开始";
                break;
            case 5:
                state(o, "tripStatus", "2", "tripMoney", total(o), "endTime", WalletApi.now());
                msg = "行程已结束";
                break;
            case 6:
                msg = "司机已取消订单";
                break;
            case 7:
                msg = o.s("countPass");
                break;
            case 8:
                msg = AccountApi.ELSEWHERE;
                break;
            default:
                msg = "订单状态已更新";
        }
        Rec body = Db.rec("code", "0000", "msg", msg, "optionType", String.valueOf(type), "driverId", o.s("driverId"),
                "response", card(o));
        if (type == 6) {
            o.remove("driverId");
            o.remove("tripStatus");
            state(o, "orderStatus", 0);
        }
        String token = u == null ? "" : u.s("tokenId");
        if (type == 8 && u != null) {
            ((List<String>) u.get("oldTokens")).add(token);
            u.put("tokenId", "");
        }
        return PushServer.send(token, body);
    }

    /** The user's orders of some kinds, newest first. */
    static List<Rec> orders(Rec u, String... kinds) {
        List<Rec> out = new ArrayList<>();
        for (Rec o : db.orders.values()) {
            if (o.s("passId").equals(u.s("passId")) && Arrays.asList(kinds).contains(o.s("kind"))) {
                out.add(0, o);
            }
        }
        return out;
    }

    /** A trip's details, as JourneyDetail and DjJourneyDetail read them. */
    static Rec detail(Rec o) {
        Rec r = new Rec();
        r.putAll(o);
        if (o.containsKey("driverId")) {
            r.putAll(card(o));
        }
        double[] s = {o.d("orderStartLat"), o.d("orderStartLng")};
        double[] e = {o.d("orderEndLat"), o.d("orderEndLng")};
        Rec d = o.containsKey("driverId") ? driver(o.s("driverId")) : new Rec();
        Rec u = db.userBy("passId", o.s("passId"));
        return r.with("drvId", d.s("driverId"), "level", d.get("level"), "tripMoney", total(o), "flag", 0,
                "virtualCasherMoney", u == null ? 0.0 : u.d("giftMoney"), "decoCount", round(total(o) * GIFT_SHARE),
                "tripImg", d.s("imgAvator"), "coorList", Arrays.asList(
                        Db.rec("RCRD_LAT", s[0], "RCRD_LNG", s[1], "START_RCRD_LAT", s[0], "START_RCRD_LNG", s[1],
                                "END_RCRD_LAT", 0.0, "END_RCRD_LNG", 0.0),
                        Db.rec("RCRD_LAT", e[0], "RCRD_LNG", e[1], "START_RCRD_LAT", 0.0, "START_RCRD_LNG", 0.0,
                                "END_RCRD_LAT", e[0], "END_RCRD_LNG", e[1])));
    }

    /** The fare breakdown of an order, as the pay and detail screens read it. */
    static Rec bill(Rec o, Rec u) {
        double[] f = fare(o);
        boolean fixed = o.containsKey("tripMoney") && !"car".equals(o.s("kind"));
        Rec r = Db.rec("startPrice", fixed ? 0 : f[0], "mileagePirce", fixed ? 0 : f[1], "mileagePrice", fixed ? 0 : f[1],
                "timeDurationPrice", fixed ? 0 : f[2], "farAwayMoney", fixed ? 0 : f[3], "serviceMoney", 0,
                "feeMoney", o.d("feeMoney"), "waitMoney", 0, "intervalMoney", 0, "extraMoney", 0, "discountMiunsMoney", 0,
                "discountMinusMoney", 0, "transferPrice", 0, "carpoolPrice", 0, "minMoney", fixed ? 0 : f[0],
                "discountRate", 100, "couponAmt", o.d("couponMoney"), "totalMoney", ApiServer.money(total(o)));
        // the designated-driver screens read the same figures from "priceBean"
        Rec out = new Rec();
        out.putAll(r);
        return out.with("priceBean", r, "virtualCasherMoney", u.d("giftMoney"), "decoCount", round(total(o) * GIFT_SHARE),
                "tripMile", (int) Math.round(o.d("preMile") / 1000), "waitTime", 0);
    }

    static void register() {
        METHODS.put("order.getAllFuturePrice", p -> {
            double m = dbl(p.get("preMile")), s = dbl(p.get("duration"));
            return ok(Db.rec("comfortPrice", fare(RATES[0], m, s)[4], "businessPrice", fare(RATES[1], m, s)[4],
                    "luxuryPrice", fare(RATES[2], m, s)[4]));
        });
        METHODS.put("order.getFuturePrice", p -> {
            Rec o = Db.rec("carNat", p.get("carNat"), "carType", p.get("carType"), "carBusn", "0");
            double[] f = fare(rate(o), dbl(p.get("preMile")), dbl(p.get("duration")));
            return ok(Db.rec("startPrice", f[0], "mileagePrice", f[1], "timeDurationPrice", f[2], "farAwayMoney", f[3],
                    "aMoney", f[4], "bMoney", f[4], "serviceMoney", 0.0, "feeMoney", 0.0, "carpoolPrice", f[4],
                    "discountMoney", 0.0, "discountRate", 100.0));
        });
        METHODS.put("dsnorder.getFuturePrice", p -> ok(Db.rec("aMoney",
                ApiServer.money(fare(RATES[4], dbl(p.get("preMile")), dbl(p.get("preTime")))[4]))));
        METHODS.put("order.placeCarOrder", p -> ok(Db.rec("orderId", place(p, "car").s("orderId"))));
        METHODS.put("dsnorder.placeCarOrder", p -> {
            Rec o = place(p, "car");
            o.put("carBusn", 3);
            return ok(Db.rec("orderId", o.s("orderId")));
        });
        METHODS.put("passengers.remindPassOrder", p -> {
            List<Rec> out = new ArrayList<>();
            for (Rec o : orders(AccountApi.user(p), "car", "intercity", "line")) {
                if (open(o)) {
                    out.add(status(o));
                    break;
                }
            }
            // no unfinished order: no "response", as the main screen and the confirm screens read it
            return ok(out.isEmpty() ? null : out);
        });
        METHODS.put("passengers.passNoPayOrder", p -> {
            for (Rec o : orders(AccountApi.user(p), "car", "line")) {
                if ("2".equals(o.s("tripStatus")) && "0".equals(o.s("payStatus"))) {
                    return ok(Db.rec("state", "1", "orderId", o.s("orderId")));
                }
            }
            return ok(Db.rec("state", "0"));
        });
        METHODS.put("passenger.getDriverInfoAndTripStatus", p -> {
            Rec o = order(p);
            Rec r = o.containsKey("driverId") ? card(o) : new Rec();
            return ok(r.with("tripStatus", o.d("orderStatus") >= 2 ? 4 : num(o.s("tripStatus"), 0)));
        });
        METHODS.put("driver.getCarCoorByDriverId", p -> {
            for (Rec o : db.orders.values()) {
                if (o.s("driverId").equals(p.get("driverId")) && open(o)) {
                    double[] at = position(o);
                    return ok(Db.rec("rcrdLat", at[0], "rcrdLng", at[1]));
                }
            }
            return ok(null);
        });
        METHODS.put("common.getRandomCarXy", p -> {
            double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
            List<Rec> pos = new ArrayList<>();
            for (String[] d : DRIVERS) {
                int n = Integer.parseInt(d[0].substring(1));
                double a = n * 1.1, r = 0.002 + n * 0.0012;
                List<Rec> track = new ArrayList<>();
                for (int j = 0; j < 3; j++) {
                    track.add(Db.rec("lat", String.valueOf(lat + r * Math.sin(a) + j * 0.0003),
                            "long", String.valueOf(lng + r * Math.cos(a) + j * 0.0003)));
                }
                pos.add(Db.rec("icu", String.valueOf(n), String.valueOf(n), track));
            }
            return ok(Db.rec("carNum", pos.size(), "posList", pos));
        });
        METHODS.put("passenger.passIsContinueWaitSendCar", p -> {
            Rec o = order(p);
            if (o.d("orderStatus") != 0) {
                throw new Fail("isv.passenger-passIsContinueWaitSendCar-service-error:ORDER_TAKEN", "订单已被接单");
            }
            state(o);
            return ok(Db.rec("msg", "继续为您派单"));
        });
        METHODS.put("passenger.passChooseFarDispatchOrder", p -> {
            state(order(p), "farDispatch", true);
            return ok(null);
        });
        METHODS.put("user.getLabel", p -> ok(CANCEL_REASONS));
        Handler cancel = p -> {
            Rec o = order(p);
            if (o.d("orderStatus") >= 2 || "4".equals(o.s("tripStatus"))) {
                throw new Fail("isv.order-submitCancelOrder-service-error:ORDER_CANCELED", "订单已经被取消");
            }
            if (Arrays.asList("1", "2").contains(o.s("tripStatus"))) {
                throw new Fail("isv.order-submitCancelOrder-service-error:TRIP_STARTED", "行程已开始，订单不能取消");
            }
            state(o, "orderStatus", 2, "tripStatus", "4", "cancelReason", p.get("reasonLabel"),
                    "cancelComment", p.get("reasonComment"));
            WalletApi.refund(o);
            return ok(null);
        };
        METHODS.put("order.submitCancelOrder", cancel);
        METHODS.put("intercity.cancelOrder", cancel);
        METHODS.put("order.getPassHistoryTrip", p -> {
            List<Rec> rows = orders(AccountApi.user(p), "car", "line", "intercity");
            if ("3".equals(p.get("carBusn"))) {
                rows.removeIf(o -> o.d("carBusn") != 3);
            }
            for (int i = 0; i < rows.size(); i++) {
                Rec r = new Rec();
                r.putAll(rows.get(i));
                rows.set(i, r.with("tripMoney", total(rows.get(i))));
            }
            Rec page = ApiServer.page(p, rows);
            return ok(page.with("total", rows.size(), "totalPage", (rows.size() + num(p.get("pageSize"), 10) - 1)
                    / num(p.get("pageSize"), 10)));
        });
        METHODS.put("order.getPassHistoryTripInfo", p -> {
            Rec o = db.orders.get(p.get("genId"));
            if (o == null) {
                throw new Fail("isv.order-getPassHistoryTripInfo-service-error:NOT_FIND", "订单不存在");
            }
            return ok(Collections.singletonList(detail(o)));
        });
        METHODS.put("dsnorder.getPassOrderDetails", p -> ok(detail(order(p))));
        METHODS.put("order.getTripPathPoints", p -> {
            Rec o = order(p);
            List<Rec> out = new ArrayList<>();
            long t0 = ((Number) o.get("stateTime")).longValue();
            for (int i = 0; i <= 10; i++) {
                double f = i / 10.0;
                out.add(Db.rec("logCarRcrdId", o.s("orderId") + "-" + i,
                        "rcrdLat", o.d("orderStartLat") + (o.d("orderEndLat") - o.d("orderStartLat")) * f,
                        "rcrdLng", o.d("orderStartLng") + (o.d("orderEndLng") - o.d("orderStartLng")) * f,
                        "rcrdTime", t0 + i * 30000L, "speed", 10.0, "gsensor", 0.0, "seaHeight", 0.0));
            }
            return ok("2".equals(o.s("tripStatus")) ? out : null);
        });
        METHODS.put("order.delectTripInfo", p -> {
            Rec u = AccountApi.user(p);
            for (String id : p.getOrDefault("orderId", "").split(",")) {
                Rec o = db.orders.get(id);
                if (o != null && o.s("passId").equals(u.s("passId")) && !open(o)) {
                    db.orders.remove(id);
                }
            }
            return ok(null);
        });
        Handler bill = p -> {
            Rec o = order(p);
            return ok(bill(o, db.userBy("passId", o.s("passId"))));
        };
        METHODS.put("passengers.getPassBillDetails", bill);
        METHODS.put("dsnpassengers.getPassBillDetails", bill);
        METHODS.put("user.getPassBillDetails", bill);
        METHODS.put("pass.getConsumeRuleByParam", p -> ok(Db.rec("accountConsumeProportion", "100",
                "virtualConsumeProportion", String.valueOf((int) (GIFT_SHARE * 100)))));
        METHODS.put("user.getEvaluateLabel", p -> {
            Rec r = new Rec();
            for (int i = 0; i < EVAL_LABELS.length; i++) {
                r.put("value" + (i + 1), EVAL_LABELS[i]);
            }
            return ok(r);
        });
        METHODS.put("user.SubmitJujde", p -> {
            Rec o = order(p);
            if (!o.s("evalLevel").isEmpty()) {
                throw new Fail("isv.user-SubmitJujde-service-error:EXIST", "该订单已评价");
            }
            o.with("evalLevel", num(p.get("evalLevel"), 5), "evalContent", p.get("evalContent"),
                    "evalLabel", p.get("evalLabel"));
            return ok(null);
        });
        METHODS.put("exception.appExceptionLog", p -> {
            db.table("logs").add(Db.rec("time", WalletApi.now(), "log", p.toString()));
            return ok(null);
        });
        SeatApi.register();
    }

}
