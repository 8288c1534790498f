// Part of the stand-in for the app's API server (see ApiServer): charter bus orders (car types,
// estimate, order, long-term order, list, detail, bank-transfer receipt, cancel) and car rental
// (stores, cars, order, list, cancel). Both are paid through WalletApi like the other orders.
package standin;

import standin.ApiServer.Fail;
import standin.Db.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.db;
import static standin.ApiServer.dbl;
import static standin.ApiServer.num;
import static standin.ApiServer.ok;

class CharterRentApi {

    /** Charter car types: id, name, seats, most passengers, price a day, price a km. */
    static final String[][] CAR_TYPES = {
            {"1", "7座商务车", "7", "6", "600", "3"}, {"2", "19座中巴", "19", "18", "1000", "4"},
            {"3", "35座大巴", "35", "34", "1500", "5"}, {"4", "53座大巴", "53", "52", "2000", "6"},
    };

    /** Rental cars: category, car, brand, model, engine, gearbox, seats, price a day, insurance a day, deposit. */
    static final String[][] CARS = {
            {"K1", "R1", "大众", "朗逸", "1.5L", "自动挡", "5", "150", "30", "2000"},
            {"K2", "R2", "丰田", "卡罗拉", "1.2T", "自动挡", "5", "180", "30", "2000"},
            {"K3", "R3", "别克", "GL8", "2.0T", "自动挡", "7", "380", "50", "5000"},
    };

    static String[] carType(String id) {
        for (String[] t : CAR_TYPES) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        throw new Fail("isv.charter-service-error:CAR_TYPE_NULL", "请选择车型");
    }

    /** Total and prepaid price of a charter: days and km (both ways) at the car type's rates. */
    static double[] charterPrice(Map<String, String> p) {
        String[] t = carType(p.get("carTypeId"));
        double km = (dbl(p.get("orderMile")) + dbl(p.get("orderBackMile"))) / 1000;
        double total = Math.max(1, num(p.get("carNum"), 1))
                * (Math.max(1, num(p.get("chartDays"), 1)) * Double.parseDouble(t[4]) + km * Double.parseDouble(t[5]));
        total = OrderApi.round(total);
        return new double[]{total, OrderApi.round(total * 0.3)};
    }

    /** A charter order as the list and detail screens read it. */
    static Rec charter(Rec o) {
        int payState = "1".equals(o.s("payStatus")) ? 2 : o.d("settled") > 0 ? 1 : 0;
        return o.with("orderState", o.d("orderStatus") >= 2 ? 3 : payState > 0 ? 1 : 0, "payState", payState,
                "payMoney", o.d("settled"), "totalMoney", OrderApi.total(o));
    }

    static Rec newOrder(Map<String, String> p, String kind) {
        Rec u = AccountApi.user(p);
        Rec o = new Rec();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!Arrays.asList("method", "sign", "appKey", "v", "messageFormat", "tokenId").contains(e.getKey())) {
                o.put(e.getKey(), e.getValue());
            }
        }
        for (String k : new String[]{"chartDays", "carNum", "passNum", "roungStatus", "waitStatus", "invoiceSatus", "rentDays"}) {
            if (o.containsKey(k)) {
                o.put(k, num(o.s(k), 0));
            }
        }
        String id = db.id("O");
        o.with("orderId", id, "genId", id, "kind", kind, "passId", u.s("passId"), "loginMobile", u.s("loginMobile"),
                "orderStatus", 0, "payStatus", "0", "createTime", WalletApi.now(), "orderMile", dbl(p.get("orderMile")));
        db.orders.put(id, o);
        return o;
    }

    static void register() {
        METHODS.put("charter.getCarTypeList", p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] t : CAR_TYPES) {
                out.add(Db.rec("carTypeId", t[0], "carTypeName", t[1], "manNum", t[2], "maxManNum", t[3]));
            }
            return ok(out);
        });
        METHODS.put("charter.predictTripMoney", p -> {
            double[] price = charterPrice(p);
            return ok(Db.rec("totalPrePrice", price[0], "prepaidPrice", price[1]));
        });
        METHODS.put("charter.createOrder", p -> {
            double[] price = charterPrice(p);
            Rec o = newOrder(p, "charter");
            o.with("tripMoney", price[0], "prepaidPrice", price[1], "chartType", carType(p.get("carTypeId"))[1]);
            return ok(Db.rec("orderId", o.s("orderId")));
        });
        METHODS.put("charter.createLongBagOrder", p -> {
            String[] t = carType(p.get("carTypeId"));
            Rec o = newOrder(p, "charter");
            double total = Math.max(1, num(p.get("chartDays"), 30)) * Double.parseDouble(t[4]) * 0.8;
            o.with("tripMoney", OrderApi.round(total), "prepaidPrice", OrderApi.round(total * 0.3), "chartType", t[1],
                    "fullBagType", "1", "carNum", 1);
            return ok(Db.rec("orderId", o.s("orderId")));
        });
        METHODS.put("charter.getPassCharterOrderInfo", p -> {
            // The lists (BusJourneyActivity, ContractCarOrderQuery) read the states as texts.
            List<Rec> rows = new ArrayList<>();
            for (Rec o : OrderApi.orders(AccountApi.user(p), "charter")) {
                Rec r = new Rec();
                r.putAll(charter(o));
                int pay = (int) r.d("payState");
                rows.add(r.with("payState", pay == 0 ? "未支付" : pay == 1 ? "预付金已支付" : "已支付",
                        "orderState", o.d("orderStatus") >= 2 ? "乘客取消" : pay > 0 ? "已确认" : "未确认"));
            }
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("charter.getOrderDetailInfoByOrderId", p -> ok(charter(OrderApi.order(p))));
        METHODS.put("charter.examineOrder", p -> {
            Rec o = OrderApi.order(p);
            if (p.getOrDefault("imgUrl", "").isEmpty()) {
                throw new Fail("isv.charter-examineOrder-service-error:IMG_NULL", "请上传转账凭证");
            }
            o.with("examine", "1", "examineStatus", "0", "examineMsg", "转账凭证审核中", "payItem", p.get("payItem"),
                    "examineImg", p.get("imgUrl"), "examineNote", p.get("note"));
            return ok("已提交，等待审核");
        });
        METHODS.put("charter.cancelOrder", p -> {
            Rec o = OrderApi.order(p);
            if (o.d("orderStatus") >= 2) {
                throw new Fail("isv.charter-cancelOrder-service-error:ORDER_CANCELED", "订单已经被取消");
            }
            o.with("orderStatus", 2, "cancelReason", p.get("reasonLabel"));
            WalletApi.refund(o);
            return ok(null);
        });

        METHODS.put("rent.getCmpyInfo", p -> {
            Rec c = AccountApi.city(p.get("code"));
            String[] centre = SeatApi.centre(c == null ? p.get("code") : c.s("cityCode"));
            String city = centre == null ? "本市" : centre[0];
            String code = centre == null ? p.getOrDefault("code", "") : centre[1];
            List<Rec> rows = Arrays.asList(
                    Db.rec("storeId", "S" + code + "1", "name", city + "火车站店", "storeAddr", city + "火车站东广场",
                            "districtCode", code, "districtName", city, "cmpyId", "M1"),
                    Db.rec("storeId", "S" + code + "2", "name", city + "机场店", "storeAddr", city + "机场停车楼",
                            "districtCode", code, "districtName", city, "cmpyId", "M1"));
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("rent.getRentCarList", p -> {
            List<Rec> cars = new ArrayList<>();
            for (String[] c : CARS) {
                boolean rented = false;
                for (Rec o : db.orders.values()) {
                    rented |= "rent".equals(o.s("kind")) && c[1].equals(o.s("carId")) && o.d("orderStatus") < 2
                            && p.getOrDefault("storeId", "").equals(o.s("storeId"));
                }
                if (!rented) {
                    cars.add(car(c));
                }
            }
            return ok(Db.rec("result", cars));
        });
        METHODS.put("rent.rentCarOrderAdd", p -> {
            String[] c = null;
            for (String[] x : CARS) {
                c = x[1].equals(p.get("carId")) ? x : c;
            }
            if (c == null) {
                throw new Fail("isv.rent-rentCarOrderAdd-service-error:CAR_NULL", "车辆不存在");
            }
            if (p.getOrDefault("contactName", "").isEmpty()) {
                throw new Fail("isv.rent-rentCarOrderAdd-service-error:NAME_NULL", "请输入租车人姓名");
            }
            int days = Math.max(1, num(p.get("rentDays"), 1));
            Rec o = newOrder(p, "rent");
            o.putAll(car(c));
            int total = (int) (Double.parseDouble(c[7]) * days);
            o.with("orderId", o.s("genId"), "rentDays", days, "tripMoney", (double) total, "rentAmount", (double) total);
            return ok(Db.rec("orderId", o.s("orderId"), "totalAmount", total));
        });
        METHODS.put("rent.getRentOrderInfoByPassId", p -> {
            List<Rec> rows = OrderApi.orders(AccountApi.user(p), "rent");
            for (Rec o : rows) {
                o.with("payStatusStr", "1".equals(o.s("payStatus")) ? "2" : "1",
                        "orderStatusStr", o.d("orderStatus") >= 2 ? "3" : "1");
            }
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("rent.cancelOrder", p -> {
            Rec o = OrderApi.order(p);
            if (o.d("orderStatus") >= 2) {
                return ok(Db.rec("code", "fail", "msg", "订单已取消"));
            }
            o.with("orderStatus", 2, "refundDescription", p.get("refundDescription"));
            WalletApi.refund(o);
            return ok(Db.rec("code", "success", "msg", "取消成功"));
        });
    }

    static Rec car(String[] c) {
        return Db.rec("categoryId", c[0], "carId", c[1], "brand", c[2], "model", c[3], "engineOutVol", c[4],
                "speedChangingTypeStr", c[5], "seats", Integer.parseInt(c[6]), "imgPath", ApiServer.base + "/img/car" + c[1] + ".png",
                "price", Double.parseDouble(c[7]), "insurPrice", Double.parseDouble(c[8]), "sdew", 0.0,
                "depositPrice", Double.parseDouble(c[9]));
    }
}
