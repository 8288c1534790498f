// Part of the stand-in for the app's API server (see ApiServer): intercity seat orders (routes
// and seat prices), intercity special lines (lines, their areas and fixed points, prices, orders),
// airports, and a car-pool's extra seats or charter.
package standin;

import standin.ApiServer.Fail;
import standin.Db.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.db;
import static standin.ApiServer.dbl;
import static standin.ApiServer.num;
import static standin.ApiServer.ok;

class SeatApi {

    /** City centres: name, code, lat, lng. */
    static final String[][] CENTRES = {
            {"合肥市", "340100", "31.8206", "117.2272"}, {"北京市", "110100", "39.9087", "116.3975"},
            {"上海市", "310100", "31.2304", "121.4737"}, {"南京市", "320100", "32.0603", "118.7969"},
            {"杭州市", "330100", "30.2741", "120.1551"}, {"天津市", "120100", "39.0842", "117.2010"},
            {"武汉市", "420100", "30.5928", "114.3055"}, {"成都市", "510100", "30.5728", "104.0668"},
            {"重庆市", "500100", "29.5630", "106.5516"}, {"苏州市", "320500", "31.2990", "120.5853"},
    };

    /** Intercity seat routes: from, to, price of a seat. */
    static final String[][] ROUTES = {
            {"合肥市", "南京市", "90"}, {"合肥市", "上海市", "180"}, {"合肥市", "杭州市", "160"},
            {"合肥市", "武汉市", "150"}, {"南京市", "合肥市", "90"}, {"北京市", "天津市", "60"},
            {"天津市", "北京市", "60"}, {"上海市", "杭州市", "80"}, {"上海市", "苏州市", "40"},
            {"成都市", "重庆市", "120"}, {"重庆市", "成都市", "120"},
    };

    /** Special lines: id, from city, to city, seat price, charter price, business charter price. */
    static final String[][] LINES = {
            {"L1", "合肥市", "南京市", "80", "300", "400"}, {"L2", "南京市", "合肥市", "80", "300", "400"},
            {"L3", "合肥市", "上海市", "160", "600", "800"}, {"L4", "北京市", "天津市", "60", "240", "320"},
            {"L5", "天津市", "北京市", "60", "240", "320"}, {"L6", "上海市", "杭州市", "90", "360", "480"},
    };

    static String[] centre(String nameOrCode) {
        for (String[] c : CENTRES) {
            if (c[0].equals(nameOrCode) || c[1].equals(nameOrCode)) {
                return c;
            }
        }
        return null;
    }

    static double seatPrice(String from, String to) {
        for (String[] r : ROUTES) {
            if (from != null && to != null && from.contains(r[0].replace("市", "")) && to.contains(r[1].replace("市", ""))) {
                return Double.parseDouble(r[2]);
            }
        }
        throw new Fail("isv.intercity-service-error:ROUTE_NULL", "该线路暂未开通");
    }

    static String[] line(String fromCode, String toCode) {
        for (String[] l : LINES) {
            if (centre(l[1])[1].equals(fromCode) && centre(l[2])[1].equals(toCode)) {
                return l;
            }
        }
        return null;
    }

    static String[] lineById(String id) {
        for (String[] l : LINES) {
            if (l[0].equals(id)) {
                return l;
            }
        }
        throw new Fail("DEDICATED_LINE_NULL", "该线路暂未开通");
    }

    /** A square service area around a city centre, as "[[lng,lat],...]". */
    static String area(String[] c) {
        double lat = Double.parseDouble(c[2]), lng = Double.parseDouble(c[3]), r = 0.05;
        return "[[" + (lng - r) + "," + (lat - r) + "],[" + (lng + r) + "," + (lat - r) + "],[" + (lng + r) + ","
                + (lat + r) + "],[" + (lng - r) + "," + (lat + r) + "]]";
    }

    static List<Rec> points(String[] c) {
        double lat = Double.parseDouble(c[2]), lng = Double.parseDouble(c[3]);
        return Arrays.asList(
                Db.rec("shuttleType", 1, "rangeArea", area(c), "name", c[0] + "服务区", "areaName", c[0], "provinceName", "", "areaCode", c[1]),
                Db.rec("shuttleType", 0, "rangeArea", "[[" + (lng + 0.01) + "," + (lat + 0.01) + "]]", "name", "火车站",
                        "areaName", c[0], "provinceName", "", "areaCode", c[1]),
                Db.rec("shuttleType", 0, "rangeArea", "[[" + (lng - 0.01) + "," + (lat - 0.005) + "]]", "name", "市政府",
                        "areaName", c[0], "provinceName", "", "areaCode", c[1]));
    }

    static Rec lineRow(String[] l, boolean withCodes) {
        String[] f = centre(l[1]), t = centre(l[2]);
        Rec r = Db.rec("lineId", l[0], "lineName", l[1] + "-" + l[2], "price", Double.parseDouble(l[3]), "isBack", 0,
                "lineComment", "每日 06:00-22:00 发车", "fromCityName", f[0], "fromCityCode", f[1], "fromAreaName", "",
                "fromAreaCode", "", "toCityName", t[0], "toCityCode", t[1], "toAreaName", "", "toAreaCode", "");
        if (withCodes) {
            r.put("codeList", new ArrayList<>());
        }
        return r;
    }

    static void register() {
        // intercity seats
        METHODS.put("intercity.getRoute", p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] r : ROUTES) {
                out.add(Db.rec("fromName", r[0], "toName", r[1], "price", Double.parseDouble(r[2])));
            }
            return ok(out);
        });
        METHODS.put("intercity.getToCityByFromCity", p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] r : ROUTES) {
                if (p.getOrDefault("fromCity", "").contains(r[0].replace("市", ""))) {
                    out.add(Db.rec("toName", r[1], "toCode", centre(r[1])[1], "price", Double.parseDouble(r[2])));
                }
            }
            return ok(out);
        });
        METHODS.put("intercity.getPrice", p -> ok(Db.rec("totalMoney", ApiServer.money(
                OrderApi.fare(OrderApi.RATES[0], dbl(p.get("preMile")), dbl(p.get("duration")))[4]
                        * Math.max(1, num(p.get("countPass"), 1))))));
        METHODS.put("intercity.placeIntercityOrder", p -> {
            double seat = seatPrice(p.get("cityName"), p.get("orderEndCityName"));
            Rec o = OrderApi.place(p, "intercity");
            o.with("carBusn", 1, "tripMoney", OrderApi.round(seat * Math.max(1, num(p.get("countPass"), 1)) + o.d("feeMoney")));
            return ok(Db.rec("orderId", o.s("orderId")));
        });
        METHODS.put("intercity.getOrderListByPassId", p -> {
            List<Rec> rows = new ArrayList<>();
            for (Rec o : OrderApi.orders(AccountApi.user(p), "intercity")) {
                rows.add(Db.rec("ORDER_ID", o.s("orderId"), "GEN_ID", o.s("genId"), "COUNT_PASS", o.s("countPass"),
                        "ORDER_TYPE", o.s("orderType"), "CREATE_TIME", o.s("createTime"), "ORDER_TIME", o.s("orderTime"),
                        "LAST_ARRIVE_TIME", o.s("lastArriveTime"), "EARLIST_ARRIVE_TIME", o.s("earlistArriveTime"),
                        "ORDER_START_ADDRESS", o.s("orderStartAddress"), "ORDER_END_ADDRESS", o.s("orderEndAddress"),
                        "ORDER_PRESCPT_TYPE", o.s("orderPrescptType"), "CASH_STATUS", o.s("payStatus"),
                        "PRE_MONEY", ApiServer.money(OrderApi.total(o)), "ORDER_STATUS", o.s("orderStatus"),
                        "TRIP_STATUS", o.s("tripStatus")));
            }
            int size = num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("total", rows.size(), "totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("intercity.getOrderInfoByOrderId", p -> ok(OrderApi.status(OrderApi.order(p))));
        METHODS.put("intercity.passEndTrip", p -> {
            Rec o = OrderApi.order(p);
            if (!"1".equals(o.s("tripStatus"))) {
                throw new Fail("isv.intercity-passEndTrip-service-error:NOT_IN_TRIP", "行程未开始");
            }
            OrderApi.state(o, "tripStatus", "2", "endTime", WalletApi.now(), "actualDistance", p.get("actualDistance"));
            return ok(null);
        });

        // special lines
        ApiServer.Handler departures = p -> {
            List<Rec> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (String[] l : LINES) {
                if (!seen.contains(l[1])) {
                    seen.add(l[1]);
                    out.add(lineRow(l, true));
                }
            }
            return ok(out);
        };
        ApiServer.Handler destinations = p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] l : LINES) {
                if (centre(l[1])[1].equals(p.get("code")) || p.get("code") == null) {
                    out.add(lineRow(l, true));
                }
            }
            return ok(out);
        };
        METHODS.put("dedicatedLine.getDepartureCityAndArea", departures);
        METHODS.put("dedicatedLine.getCityAreaList", departures);
        METHODS.put("dedicatedLine.getDestinationByFromCity", destinations);
        METHODS.put("dedicatedLine.getEndCityByFromCity", destinations);
        METHODS.put("dedicatedLine.getLinePointList", p -> {
            String[] l = line(p.get("fromCode"), p.get("toCode"));
            if (l == null) {
                throw new Fail("DEDICATED_LINE_NULL", "该线路暂未开通");
            }
            return ok(points(centre("1".equals(p.get("type")) ? l[2] : l[1])));
        });
        METHODS.put("dedicatedLine.getLinePriceByFromToCode", p -> {
            String[] l = line(p.get("fromCode"), p.get("toCode"));
            if (l == null) {
                throw new Fail("DEDICATED_LINE_NULL", "该线路暂未开通");
            }
            return ok(Db.rec("lineId", l[0], "price", Double.parseDouble(l[3]), "totalPrice", Double.parseDouble(l[4]),
                    "businessPrice", Double.parseDouble(l[5]), "dispatchFee", 0.0, "carpoolRate", 100.0,
                    "dispatchFeeComment", "", "dispatchTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new java.util.Date(System.currentTimeMillis() + 30 * 60000)), // the earliest car
                    "lineOpenTime", "06:00", "lineCloseTime", "22:00",
                    "lineCarType", 0, "servicePhoneNum", "4000000000"));
        });
        METHODS.put("dedicatedLine.getLineInfoByFromToCode", p -> {
            String[] l = line(p.get("fromCode"), p.get("toCode"));
            if (l == null) {
                throw new Fail("DEDICATED_LINE_NULL", "该线路暂未开通");
            }
            return ok(Arrays.asList(lineRow(l, false)));
        });
        METHODS.put("dedicatedLine.getLineInfoByCityCode", p -> {
            List<Rec> out = new ArrayList<>();
            for (String[] l : LINES) {
                if (centre(l[1])[1].equals(p.get("cityCode"))) {
                    out.add(lineRow(l, false));
                }
            }
            if (out.isEmpty()) {
                throw new Fail("DEDICATED_LINE_NULL", "该城市暂未开通专线");
            }
            return ok(out);
        });
        METHODS.put("dedicatedLine.getLineAllInfoById", p -> {
            String[] l = lineById(p.get("lineId"));
            String[] f = centre(l[1]), t = centre(l[2]);
            Rec r = lineRow(l, false);
            return ok(r.with("departArea", area(f), "arriveArea", area(t),
                    "departPointList", "[[" + f[3] + "," + f[2] + "]]", "arrivePointList", "[[" + t[3] + "," + t[2] + "]]",
                    "lineOpenTime", "06:00", "lineCloseTime", "22:00", "callCarPhoneNum", "4000000000",
                    "servicePhoneNum", "4000000000"));
        });
        METHODS.put("dedicatedLine.placeOrder", p -> {
            String[] l = lineById(p.get("lineId"));
            int count = Math.max(1, num(p.get("countPass"), 1));
            double price = "1".equals(p.get("orderType")) ? Double.parseDouble(l[3]) * count
                    : Double.parseDouble("2".equals(p.get("carType")) ? l[5] : l[4]);
            Rec o = OrderApi.place(p, "line");
            o.with("carBusn", 2, "lineId", l[0], "tripMoney", OrderApi.round(price + o.d("feeMoney")));
            return ok(Db.rec("orderId", o.s("orderId")));
        });

        // airports (the airport tab) and a car-pool's extra seats or charter
        METHODS.put("airport.getAirportInfo", p -> {
            String[] c = centre(p.get("cityCode"));
            if (c == null) {
                return ok(new ArrayList<>());
            }
            double lat = Double.parseDouble(c[2]) + 0.2, lng = Double.parseDouble(c[3]) + 0.2;
            return ok(Arrays.asList(Db.rec("cityCode", c[1], "cityName", c[0], "busnStatus", 1, "name", c[0] + "机场",
                    "address", c[0] + "机场航站楼", "lat", lat, "lng", lng, "flyId", "A" + c[1], "linePrice", 100.0)));
        });
        METHODS.put("passenger.passPayOrderLimit", p -> {
            Rec u = AccountApi.user(p);
            for (Rec o : OrderApi.orders(u, "car", "intercity", "line")) {
                if (OrderApi.open(o)) {
                    throw new Fail("isv.passenger-passPayOrderLimit-service-error:PASS_NO_PLACE", "您有未完成的订单");
                }
            }
            return ok(null);
        });
        METHODS.put("passenger.passGetOrderId", p -> {
            AccountApi.user(p);
            return ok(Db.rec("orderId", db.id("O")));
        });
        METHODS.put("order.getCityFuturePrice", p -> {
            if (p.getOrDefault("fromCity", "").isEmpty()) {
                // asked for a resumed car-pool, whose screens no longer hold the cities: the user's open one
                for (Rec o : OrderApi.orders(AccountApi.user(p), "intercity")) {
                    if (OrderApi.open(o)) {
                        p.put("fromCity", o.s("cityName"));
                        p.put("toCity", o.s("orderEndCityName"));
                        break;
                    }
                }
            }
            return ok(Db.rec("totalPrice", ApiServer.money(seatPrice(p.get("fromCity"), p.get("toCity")) * 4)));
        });
        METHODS.put("order.getFlyPrice", p -> ok(Db.rec("totalPrice",
                ApiServer.money(seatPrice(p.get("fromName"), p.get("toName")) * 4))));
        METHODS.put("passenger.updOrder", p -> {
            Rec o = OrderApi.order(p);
            if ("2".equals(p.get("type"))) {
                o.put("orderType", 0);
            } else {
                o.put("countPass", String.valueOf(num(o.s("countPass"), 1) + Math.max(0, num(p.get("num"), 0))));
            }
            return ok(null);
        });
    }
}
