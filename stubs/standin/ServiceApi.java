// Part of the stand-in for the app's API server (see ApiServer): uploads (common.appUpload) and
// the files, images and pages the stand-in serves itself, notices, adverts, feedback, FAQ,
// complaints and SOS.
package standin;

import standin.ApiServer.Fail;
import standin.Db.Rec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.ApiServer.METHODS;
import static standin.ApiServer.PATHS;
import static standin.ApiServer.db;
import static standin.ApiServer.ok;

class ServiceApi {

    /** FAQ: category picture name, then question and answer pairs. */
    static final String[][] FAQ = {
            {"faq1", "如何叫车？", "在首页选择服务类型，输入目的地后点击呼叫即可。", "如何取消订单？", "在等待页点击取消订单并选择原因。"},
            {"faq2", "如何支付？", "行程结束后可用余额、微信或支付宝支付。", "如何开发票？", "在行程订单中点击开发票，选择已支付的订单。"},
            {"faq3", "如何设置紧急联系人？", "设置中心-紧急联系人中添加。", "什么是赠费金额？", "平台赠送的金额，每单最多抵扣订单金额的20%。"},
    };

    static final String[][] COMPLAIN_LABELS = {
            {"多收费用", "未按计价收费", "绕路"}, {"态度恶劣", "车内脏乱", "拒载"}, {"迟到", "未到上车点", "接驾太慢"}};

    static void notice(Rec u, String title, String content) {
        db.table("notices").add(Db.rec("passId", u.s("passId"), "noticeId", db.id("N"), "title", title,
                "content", content, "createTime", WalletApi.now()));
    }

    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] pdf(String text) throws Exception {
        String stream = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 400 144]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1");
    }

    /** Any GET: uploaded files, invoices, pages, else an image (also for addresses fetched through the proxy). */
    static Object get(Map<String, String> p, String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/") && db.files.containsKey(name)) {
            return db.files.get(name);
        }
        if (path.startsWith("/invoice/")) {
            Rec inv = db.row("invoices", "invoiceId", name.replace(".pdf", ""));
            return inv == null ? "<html><body>发票不存在</body></html>"
                    : pdf("Invoice " + inv.s("invoiceId") + " amount " + ApiServer.money(inv.d("amount")));
        }
        if (path.contains("myTaxiCoupons")) {
            StringBuilder html = new StringBuilder("<html><body><h3>我的优惠券</h3><ul>");
            Rec u = db.users.get(p.get("phonenumber"));
            for (Rec c : u == null ? new ArrayList<Rec>() : db.rows("coupons", u)) {
                html.append("<li>").append(c.s("coupon_name")).append(" ").append(c.s("amount")).append("元 ")
                        .append(c.s("used").isEmpty() ? "可用" : "已使用").append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        }
        if (path.startsWith("/page/") || name.endsWith(".html") || name.endsWith(".jsp") || name.isEmpty()) {
            return "<html><body><h3>" + name + "</h3><p>出行服务，安全便捷。客服电话 4000000000</p></body></html>";
        }
        return png(name);
    }

    static void register() {
        METHODS.put("common.appUpload", p -> {
            AccountApi.user(p);
            List<Rec> files = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("files", "[]")).getAsJsonArray()) {
                String suffix = e.getAsJsonObject().has("suffix") ? e.getAsJsonObject().get("suffix").getAsString() : "jpg";
                String content = e.getAsJsonObject().get("content").getAsString();
                String name = db.id("F") + "." + suffix;
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(content);
                } catch (IllegalArgumentException notBase64) {
                    bytes = content.getBytes("UTF-8");
                }
                db.files.put(name, bytes);
                files.add(Db.rec("filePath", ApiServer.base + "/files/" + name));
            }
            if (files.isEmpty()) {
                throw new Fail("isv.common-appUpload-service-error:NO_FILE", "没有上传的文件");
            }
            return ok(Db.rec("files", files));
        });
        PATHS.put("GET", p -> get(p, p.get("__path")));

        METHODS.put("common.noticeInfoList", p -> {
            Rec u = db.userBy("passId", p.get("userId"));
            List<Rec> rows = u == null ? new ArrayList<>() : db.rows("notices", u);
            int size = ApiServer.num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("common.delNotice", p -> {
            Rec n = db.row("notices", "noticeId", p.get("noticeId"));
            if (n == null) {
                throw new Fail("isv.common-delNotice-service-error:NOT_FIND", "消息不存在");
            }
            db.table("notices").remove(n);
            return ok(null);
        });
        ApiServer.Handler ads = p -> {
            List<Rec> obj = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                obj.add(Db.rec("flag", "0", "url", ApiServer.base + "/img/ad" + i + ".png",
                        "adurl", ApiServer.base + "/page/ad" + i + ".html"));
            }
            return ok(Db.rec("obj", obj));
        };
        METHODS.put("adv.getAdvertisingList", ads);
        METHODS.put("adv.getAdvPic", ads);

        METHODS.put("user.savefeedInfo", p -> {
            if (p.getOrDefault("content", "").trim().isEmpty()) {
                throw new Fail("isv.user-savefeedInfo-service-error:CONTENT_NULL", "请输入您的宝贵意见");
            }
            db.table("feedback").add(Db.rec("backMobile", p.get("backMobile"), "name", p.get("name"),
                    "content", p.get("content"), "img", p.get("img"), "createTime", WalletApi.now()));
            return ok(null);
        });
        METHODS.put("user.getFaqInfo", p -> {
            List<Rec> out = new ArrayList<>();
            for (int i = 0; i < FAQ.length; i++) {
                List<Rec> list = new ArrayList<>();
                for (int j = 1; j + 1 < FAQ[i].length; j += 2) {
                    String id = "Q" + i + j;
                    Rec count = db.row("helps", "faqId", id);
                    list.add(Db.rec("faqId", id, "faq", FAQ[i][j], "answer", FAQ[i][j + 1],
                            "helpNum", count == null ? 0 : count.get("yes")));
                }
                out.add(Db.rec("img", ApiServer.base + "/img/" + FAQ[i][0] + ".png", "list", list));
            }
            return ok(out);
        });
        METHODS.put("user.updateHelpNum", p -> {
            Rec count = db.row("helps", "faqId", p.get("faqId"));
            if (count == null) {
                count = Db.rec("faqId", p.get("faqId"), "yes", 0, "no", 0);
                db.table("helps").add(count);
            }
            String k = "1".equals(p.get("choice")) ? "yes" : "no";
            count.put(k, ((Number) count.get(k)).intValue() + 1);
            return ok(null);
        });
        // ComplainActivity shows value3 under "cost" and value1 under "wrong car"
        METHODS.put("user.getComplainLabel", p -> ok(Db.rec("value1", COMPLAIN_LABELS[2], "value2", COMPLAIN_LABELS[1],
                "value3", COMPLAIN_LABELS[0])));
        METHODS.put("user.userCompliant", p -> {
            Rec u = AccountApi.user(p);
            Rec o = OrderApi.order(p);
            if (p.getOrDefault("complainLabel", "").replace(";", "").isEmpty() && p.getOrDefault("complainCotent", "").isEmpty()) {
                throw new Fail("isv.user-userCompliant-service-error:EMPTY", "请选择投诉原因或填写投诉内容");
            }
            db.table("complaints").add(Db.rec("passId", u.s("passId"), "orderId", o.s("orderId"),
                    "complainCotent", p.get("complainCotent"), "complainLabel", p.get("complainLabel"),
                    "createTime", System.currentTimeMillis(), "dealerStatus", 0));
            return ok(null);
        });
        METHODS.put("user.getComplaintList", p -> {
            List<Rec> rows = db.rows("complaints", AccountApi.user(p));
            int size = ApiServer.num(p.get("pageSize"), 10);
            return ok(ApiServer.page(p, rows).with("totalPage", (rows.size() + size - 1) / size));
        });
        METHODS.put("user.userSeekHelpInfo", p -> {
            Rec u = AccountApi.user(p);
            List<Rec> contacts = db.rows("contacts", u);
            if (contacts.isEmpty()) {
                throw new Fail("isv.user-userSeekHelpInfo-service-error:NOT_FIND_MAN", "您尚未设置紧急联系人");
            }
            for (Rec c : contacts) {
                ApiServer.log("SOS of " + u.s("loginMobile") + " at " + p.get("helpAddr") + " (" + p.get("helpLat") + ","
                        + p.get("helpLng") + ") sent to " + c.s("name") + " " + c.s("phone"));
            }
            db.table("sos").add(Db.rec("passId", u.s("passId"), "orderId", p.get("orderId"), "helpType", p.get("helpType"),
                    "helpAddr", p.get("helpAddr"), "createTime", WalletApi.now()));
            return ok("求助信息已发送给" + contacts.size() + "位紧急联系人");
        });
    }
}
