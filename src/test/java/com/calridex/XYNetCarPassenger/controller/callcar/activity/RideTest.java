/*
 * Robolectric tests of the ride after an order. Each test logs a phone in and runs the push
 * service by hand. It then places an order through the screens or straight through API posts.
 * ApiServer.driverEvent sends driver events by number, and the test follows the screens the app
 * starts. Two fields carry state between the helpers. base is the address AppRun.start returns,
 * used by standIn for control requests. orderId is set by order or matching and read by driver and
 * trip, so one of those must run first. next skips started intents that have no component, and tap
 * waits for a showing dialog that holds a given button.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCommentAcitvity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderSecondPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderTaxiPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.push.PushService;
import com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The ride after an order (express car, taxi, a car-pool seat): following the driver over push, cancelling,
 * resuming; paying (balance, coupon, cash, extra seats; WeChat and Alipay stay unpaid) and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /**
     * Static because standIn is static; it is set again before each test.
     */
    private static String base;
    /**
     * The order the current test follows; driver and trip read it, so it must be set by order or
     * matching first.
     */
    private String orderId;

    @Before
    public void start() throws Exception {
        base = AppRun.start();
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void followTheDriverToThePayScreen() throws Exception {
        OrderWaitActivity wait = order("13800000051");
        // Event 1 gives the waiting screen the 等待接驾 title and the driver's name; the distance line
        // starting with 距您 comes later, so it is waited for.
        driver(1);
        TextView title = wait.findViewById(R.id.order_wait_title);
        TextView info = wait.findViewById(R.id.order_wait_info);
        assertEquals("等待接驾", title.getText().toString());
        assertEquals("王师傅", ((TextView) wait.findViewById(R.id.order_wait_driver_name)).getText().toString());
        assertTrue(AppRun.waitFor(() -> info.getText().toString().startsWith("距您"), 10000));
        // The map must show at least one marker once the driver is known.
        assertTrue(((com.amap.api.maps.MapView) wait.findViewById(R.id.order_wait_map)).getMap().getMapScreenMarkers().size() > 0);
        driver(3);
        driver(4);
        // Events 3 and 4 move the title to 行程中.
        assertEquals("行程中", title.getText().toString());
        driver(5);
        // Event 5 ends the trip, and the app starts the pay screen for the same order.
        Intent pay = next(OrderPayActivity.class);
        assertEquals(orderId, pay.getStringExtra("orderId"));
    }

    /** 6: the driver gave the order up, it waits again; 7: the app asks whether to keep waiting. */
    @Test
    public void driverCancelsThenKeepWaiting() throws Exception {
        OrderWaitActivity wait = order("13800000052");
        driver(1);
        driver(6);
        assertEquals("等待接单", ((TextView) wait.findViewById(R.id.order_wait_title)).getText().toString());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        driver(7);
        // Event 7's choice dialog is found by its button, and btn1 is tapped.
        tap(R.id.order_choicewait_dialog_btn1);
    }

    @Test
    public void cancelWithAReason() throws Exception {
        OrderWaitActivity wait = order("13800000053");
        wait.findViewById(R.id.callcar_wait_cancle).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView reason = popup.getContentView().findViewById(R.id.order_cancelorder_reason11);
        // The cancel reasons load after the popup opens; reason11 having text shows that they have
        // loaded.
        assertTrue(AppRun.waitFor(() -> reason.getText().length() > 0, 10000));
        popup.getContentView().findViewById(R.id.order_cancelorder_cancel).performClick();
        // Confirming with no reason ticked only shows a toast.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        String picked = reason.getText().toString();
        popup.getContentView().findViewById(R.id.order_cancelorder_reason1).performClick();
        // Tapping the reason row ticks its checkbox.
        assertTrue(((CheckBox) popup.getContentView().findViewById(R.id.order_cancelorder_checkbox1)).isChecked());
        popup.getContentView().findViewById(R.id.order_cancelorder_cancel).performClick();
        next(CallcarMainActivity.class);
        assertTrue(wait.isFinishing());
        // The server stores the reason text followed by ";": a reason "X" must appear as
        // "cancelReason":"X;". The trip text is the failure message.
        assertTrue(trip(), AppRun.waitFor(() -> trip().contains("\"cancelReason\":\"" + picked + ";\""), 10000));
    }

    /** Opening the main screen again with the order open offers it and reopens the waiting screen; so does the network coming back. */
    @Test
    public void resumeAnOpenOrder() throws Exception {
        order("13800000054");
        driver(1);
        // Opening the main screen again while the order is open brings up the reconnection dialog.
        AppRun.open(CallcarMainActivity.class, new Intent());
        tap(R.id.order_reconnection_dialog_btn);
        OrderWaitActivity again = AppRun.open(OrderWaitActivity.class, next(OrderWaitActivity.class));
        assertEquals(orderId, again.getIntent().getStringExtra("orderId"));
        // A long pause lets the reopened waiting screen fetch the order's state before its title
        // is checked.
        AppRun.waitFor(() -> false, 6000);
        assertEquals("等待接驾", ((TextView) again.findViewById(R.id.order_wait_title)).getText().toString());
        // A connectivity broadcast also starts the waiting screen for the open order again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(orderId, next(OrderWaitActivity.class).getStringExtra("orderId"));
    }

    /** The bill, the balance (too little, then enough, less the gift money), rating the driver. */
    @Test
    public void payFromTheBalanceAndRate() throws Exception {
        OrderPayActivity pay = endTrip("13800000055", false);
        TextView amount = pay.findViewById(R.id.order_pay_amount_tv);
        assertTrue(AppRun.waitFor(() -> amount.getText().toString().endsWith("元"), 10000));
        double total = Double.parseDouble(amount.getText().toString().replace("元", ""));
        pay.findViewById(R.id.order_pay_balance_pay_rl).performClick();
        pay.findViewById(R.id.confirm_pay_button).performClick();
        // With the starting balance, paying from the balance shows the 余额不足 toast.
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Credits 100 to this phone's balance through the server's control path, then pays again.
        standIn("/standin/credit?phone=13800000055&amount=100");
        pay.findViewById(R.id.confirm_pay_button).performClick();
        OrderCommentAcitvity rate = AppRun.open(OrderCommentAcitvity.class, next(OrderCommentAcitvity.class));
        // The expected gift is 20% of the total rounded to cents and capped at 10: a total of
        // 23.45 gives round(469)/100 = 4.69, and a total of 80 gives 16, capped to 10.
        double gift = Math.min(10, Math.round(total * 20) / 100.0);
        // The balance after paying is 100 − total + gift rounded to cents, for example 100 − 23.45
        // + 4.69 = 81.24; the trailing comma makes the whole number match, not just a prefix.
        assertTrue(AppRun.post("method=cash.selectAccountInfo&casherNum=C1001")
                .contains("\"countMoney\":" + Math.round((100 - total + gift) * 100) / 100.0 + ","));
        TextView label = rate.findViewById(R.id.order_comment_hint1);
        assertTrue(AppRun.waitFor(() -> label.getText().length() > 0, 10000));
        rate.findViewById(R.id.order_comment_submit).performClick();
        // Submitting before a rating or label is chosen is refused with a toast.
        assertEquals("请进行评价或选择评价标签", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.order_comment_ratingbar)).setRating(4);
        String picked = label.getText().toString();
        label.performClick();
        rate.findViewById(R.id.order_comment_submit).performClick();
        next(CallcarMainActivity.class);
        // The saved rating holds level 4, the label text followed by ";", and payStatus "1".
        assertTrue(trip(), AppRun.waitFor(() -> trip().contains("\"evalLevel\":4,") && trip().contains("\"evalLabel\":\"" + picked + ";\"")
                && trip().contains("\"payStatus\":\"1\""), 10000));
    }

    /** A coupon replaces the gift money (the code asks first); WeChat and Alipay leave the order unpaid. */
    @Test
    public void couponInsteadOfGiftMoneyThenWeChatAndAlipayUnpaid() throws Exception {
        // The luxury car is taken for this trip.
        OrderPayActivity pay = endTrip("13800000056", true);
        assertTrue(AppRun.notExported(OrderPayActivity.PayReceiver2.class)); // another app's broadcast doesn't pass the trip as paid
        TextView amount = pay.findViewById(R.id.order_pay_amount_tv);
        assertTrue(AppRun.waitFor(() -> amount.getText().toString().endsWith("元"), 10000));
        pay.findViewById(R.id.order_pay_use_coupon_tv).performClick();
        // Using a coupon first asks in a dialog, because it replaces the gift money.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("优惠券和赠送金额不能同时使用,确定使用优惠券吗?",
                ((TextView) ask.findViewById(R.id.setting_dialog_title)).getText().toString());
        ask.findViewById(R.id.setting_dialog_ok).performClick();
        Intent pick = next(CouponListActivity.class);
        CouponListActivity coupons = AppRun.open(CouponListActivity.class, pick);
        android.view.View use = coupons.findViewById(R.id.coupon_lv);
        assertTrue(AppRun.waitFor(() -> use.findViewById(R.id.affirm_btn) != null, 10000));
        use.findViewById(R.id.affirm_btn).performClick();
        // The coupon list's result is handed back to the pay screen by hand, with the intent that
        // started the list as the request.
        shadowOf(pay).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The coupon line shows the amount the coupon list returned.
        assertEquals("打车劵已抵扣" + shadowOf(coupons).getResultIntent().getStringExtra("amount") + "元",
                ((TextView) pay.findViewById(R.id.order_pay_use_coupon_tv)).getText().toString());
        pay.findViewById(R.id.order_pay_weixin_rl).performClick();
        pay.findViewById(R.id.confirm_pay_button).performClick();
        // Opening the WeChat entry screen the app started ends in the 支付已取消 toast.
        AppRun.open(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.order_pay_zhifubao_rl).performClick();
        pay.findViewById(R.id.confirm_pay_button).performClick();
        // The Alipay path ends in the 订单支付取消 toast.
        assertTrue(AppRun.waitFor(() -> "订单支付取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After both attempts the server still holds the order as unpaid (payStatus "0"), and the
        // no-pay query reports state "1".
        assertTrue(standIn("/standin/orders?phone=13800000056").contains("\"payStatus\":\"0\""));
        assertTrue(AppRun.post("method=passengers.passNoPayOrder&tokenId=" + token()).contains("\"state\":\"1\""));
    }

    /** A taxi trip ends in rating; the unpaid trip is offered on the main screen, the metered fare typed and paid in cash. */
    @Test
    public void taxiFareTypedAndPaidInCash() throws Exception {
        // The taxi tab and its confirm screen are used here instead of the net-car ones.
        order("13800000057", CallcarTaxiFragment1.class, CallcarTaxiSelectedActivity.class, false);
        // Without event 3, the taxi trip still ends, and the app starts the comment screen rather
        // than a pay screen.
        for (int event : new int[]{1, 4, 5}) {
            driver(event);
        }
        next(OrderCommentAcitvity.class);
        AppRun.open(CallcarMainActivity.class, new Intent());
        // Back on the main screen, the unpaid trip is offered in a dialog whose button opens the
        // trip list.
        tap(R.id.order_nopay_dialog_btn);
        MyJourneyActivity trips = AppRun.open(MyJourneyActivity.class, next(MyJourneyActivity.class));
        android.widget.ListView list = trips.findViewById(R.id.journey_lv);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        // The list must hold more than one entry; the entry at position 1 is clicked.
        list.performItemClick(null, 1, 0);
        OrderTaxiPayActivity pay = AppRun.open(OrderTaxiPayActivity.class, next(OrderTaxiPayActivity.class));
        // The taxi pay screen opens with a dialog for the metered fare.
        Dialog fare = ShadowDialog.getLatestDialog();
        EditText money = fare.findViewById(R.id.et_money);
        money.append(".");
        fare.findViewById(R.id.tips_confirm_tv).performClick();
        // A lone "." is refused as no amount.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        money.setText("");
        for (String key : new String[]{"1", "2", "a", ".", "3", "4", "5"}) {
            money.append(key);
        }
        // Of the keys 1, 2, a, ., 3, 4, 5, the field keeps "12.34": the letter is dropped, and so
        // is any digit past two decimals.
        assertEquals("12.34", money.getText().toString());
        fare.findViewById(R.id.tips_confirm_tv).performClick();
        // The confirmed fare becomes the pay screen's amount.
        assertEquals("12.34元", ((TextView) pay.findViewById(R.id.order_pay_amount_tv)).getText().toString());
        pay.findViewById(R.id.order_pay_xianjin_rl).performClick();
        pay.findViewById(R.id.confirm_pay_button).performClick();
        next(OrderCommentAcitvity.class);
        String trip = AppRun.post("method=order.getPassHistoryTripInfo&genId=" + orderId);
        // Cash payment marks the trip paid, with payFlag 现金.
        assertTrue(trip, trip.contains("\"payStatus\":\"1\"") && trip.contains("\"payFlag\":\"现金\""));
    }

    /**
     * A car-pool seat order (placed as the intercity tab sends it) resumed from the main screen opens the
     * matching screen; chartering the rest of the car: Alipay answers unpaid, the balance pays and the order grows.
     */
    @Test
    public void carPoolResumedAndRestOfTheCarBought() throws Exception {
        // One rider, not paid beforehand.
        OrderMatchingActivity matching = matching("13800000058", 1, false);
        // Credits 500 to the balance, so the later balance payment can succeed.
        standIn("/standin/credit?phone=13800000058&amount=500");
        assertEquals("已有1人合乘", ((TextView) matching.findViewById(R.id.order_matching_personnum)).getText().toString());
        matching.findViewById(R.id.order_matching_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.order_matching_pop_item1).performClick();
        OrderSecondPayActivity seats = AppRun.open(OrderSecondPayActivity.class, next(OrderSecondPayActivity.class));
        assertTrue(AppRun.notExported(OrderSecondPayActivity.PayReceiver.class)); // another app's broadcast buys no seats
        TextView total = seats.findViewById(R.id.order_secondpay_total);
        // The charter total for the rest of the car arrives later; it must read 180.0.
        assertTrue(AppRun.waitFor(() -> "180.0".contentEquals(total.getText()), 10000));
        seats.findViewById(R.id.order_secondpay_pay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.callcar_intercity_pay1).performClick();
        // The first pay choice, Alipay, answers 支付失败 and leaves the seats unbought.
        assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        seats.findViewById(R.id.order_secondpay_pay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.callcar_intercity_pay3).performClick();
        // Paying with the third choice, the balance, returns to the waiting screen.
        next(OrderWaitActivity.class);
        String trip = AppRun.post("method=order.getPassHistoryTripInfo&genId=" + orderId);
        // The order now counts 7 riders, and 180.0 has been paid.
        assertTrue(trip, trip.contains("\"countPass\":\"7\"") && trip.contains("\"paidMoney\":180.0"));
    }

    /** A paid car-pool of two buys the car's other five seats from the balance: the order's riders and money grow. */
    @Test
    public void paidCarPoolBuysMoreSeats() throws Exception {
        OrderMatchingActivity matching = matching("13800000060", 2, true);
        assertEquals("已有2人合乘", ((TextView) matching.findViewById(R.id.order_matching_personnum)).getText().toString());
        matching.findViewById(R.id.order_matching_more).performClick();
        TextView more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.order_matching_pop_item1);
        assertEquals("多买票", more.getText().toString());
        more.performClick();
        OrderSecondPayActivity seats = AppRun.open(OrderSecondPayActivity.class, next(OrderSecondPayActivity.class));
        // For two riders who have paid, the extra seats cost 300.0.
        assertEquals("300.0", ((TextView) seats.findViewById(R.id.order_secondpay_total)).getText().toString());
        seats.findViewById(R.id.order_secondpay_pay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.callcar_intercity_pay3).performClick();
        next(OrderWaitActivity.class);
        // 120 paid up front (60 × 2) plus 300.0 gives paidMoney 420.0, with 7 riders.
        assertTrue(trip(), trip().contains("\"countPass\":\"7\"") && trip().contains("\"paidMoney\":420.0"));
    }

    /** Extra seats paid by WeChat: the pay order the stand-in is asked for is the shown total, in fen. */
    @Test
    public void moreSeatsByWeChatAskForTheShownTotal() throws Exception {
        OrderMatchingActivity matching = matching("13800000061", 2, true);
        matching.findViewById(R.id.order_matching_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.order_matching_pop_item1).performClick();
        OrderSecondPayActivity seats = AppRun.open(OrderSecondPayActivity.class, next(OrderSecondPayActivity.class));
        String total = ((TextView) seats.findViewById(R.id.order_secondpay_total)).getText().toString();
        seats.findViewById(R.id.order_secondpay_pay).performClick();
        // System.out is swapped for a buffer, so the server's request log can be searched.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream(); // the stand-in's log of the requests
        System.setOut(new java.io.PrintStream(log, true));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.callcar_intercity_pay2).performClick();
            next(WXPayEntryActivity.class);
        } finally {
            System.setOut(out);
        }
        // The shown total converted to fen: "300.0" gives 30000.
        long fen = Math.round(Double.parseDouble(total) * 100);
        // (?s) lets . cross line breaks, and the [,}] after the number stops 30000 from matching a
        // longer value such as 300000.
        assertTrue(log.toString(), log.toString().matches("(?s).*cash\\.wxPay .*totalFee=" + fen + "[,}].*"));
    }

    /** Cancelling from the matching screen's menu: a reason is required, then the order is cancelled and the screen closes. */
    @Test
    public void carPoolCancelledWithAReason() throws Exception {
        OrderMatchingActivity matching = matching("13800000059", 1, false);
        matching.findViewById(R.id.order_matching_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.order_matching_pop_item2).performClick();
        Intent ask = next(OrderCancelOrderActivity.class);
        OrderCancelOrderActivity cancel = AppRun.open(OrderCancelOrderActivity.class, ask);
        // The reasons load after the screen opens; reason22 having text shows that they have
        // loaded.
        TextView reason = cancel.findViewById(R.id.order_cancelorder_reason22);
        assertTrue(AppRun.waitFor(() -> reason.getText().length() > 0, 10000));
        cancel.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        String picked = reason.getText().toString();
        cancel.findViewById(R.id.order_cancelorder_reason2).performClick();
        cancel.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertTrue(AppRun.waitFor(cancel::isFinishing, 10000));
        // The cancel screen's result is handed back to the matching screen by hand, which makes
        // the matching screen finish.
        shadowOf(matching).receiveResult(ask, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertTrue(matching.isFinishing());
        // orderStatus 2 and the reason with its trailing ";" must reach the server.
        assertTrue(trip(), AppRun.waitFor(() -> trip().contains("\"orderStatus\":2,") && trip().contains("\"cancelReason\":\"" + picked + ";\""), 10000));
    }

    /**
     * Logs in, has a car-pool seat order placed (and paid from the balance) as the intercity tab sends it,
     * and resumes it from the main screen.
     */
    private OrderMatchingActivity matching(String phone, int riders, boolean paid) throws Exception {
        // Logs in and runs the push service first, so the event 7 sent below can reach the app.
        push(AppRun.logIn(phone));
        String placed = AppRun.post("method=intercity.placeIntercityOrder&tokenId=" + token() + "&cityName=北京市"
                + "&orderEndCityName=天津市&countPass=" + riders + "&orderType=1&carType=2&orderStartAddress=东长安街63号"
                + "&orderEndAddress=天津站&orderStartLat=39.9087&orderStartLng=116.3975&orderEndLat=39.0842&orderEndLng=117.2010");
        // Takes the orderId out of the JSON reply with a regex; if the reply has no orderId,
        // replaceAll leaves the whole reply in orderId.
        orderId = placed.replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        if (paid) {
            standIn("/standin/credit?phone=" + phone + "&amount=500");
            // Paying 60 per rider from the freshly credited balance: two riders pay 120.
            AppRun.post("method=cash.balanceConsume&tokenId=" + token() + "&flag=1&couponList=[]&orderId=" + orderId
                    + "&payMoneyCount=" + 60 * riders);
        }
        // Event 7 is sent before the main screen opens, and the reconnection dialog then leads to
        // the matching screen.
        driver(7);
        AppRun.open(CallcarMainActivity.class, new Intent());
        tap(R.id.order_reconnection_dialog_btn);
        return AppRun.open(OrderMatchingActivity.class, next(OrderMatchingActivity.class));
    }

    /** Orders, lets the driver take, drive and end the trip, and opens the pay screen the app starts. */
    private OrderPayActivity endTrip(String phone, boolean luxury) throws Exception {
        // Events 1, 4 and 5 are the same as in the taxi test; here event 5 leads to the pay
        // screen.
        order(phone, CallcarNetCarFragment.class, CallcarNetCarSelectedActivity.class, luxury);
        for (int event : new int[]{1, 4, 5}) {
            driver(event);
        }
        return AppRun.open(OrderPayActivity.class, next(OrderPayActivity.class));
    }

    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("tocken", "");
    }

    /** A control of the stand-in (as a run's operator uses it). */
    private static String standIn(String path) throws Exception {
        // A GET to the server's control path; the body is read whole as UTF-8, and the stream is
        // closed after.
        try (java.io.InputStream in = new java.net.URL(base + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private OrderWaitActivity order(String phone) throws Exception {
        return order(phone, CallcarNetCarFragment.class, CallcarNetCarSelectedActivity.class, false);
    }

    /** Logs in, lets the push service connect, orders on the tab to 天安门 and opens the waiting screen. */
    private OrderWaitActivity order(String phone, Class<? extends Fragment> tab, Class<? extends Activity> confirm,
            boolean luxury) throws Exception {
        // Starting the push service before ordering lets driver events reach the app during the
        // ride.
        CallcarMainActivity main = push(AppRun.logIn(phone));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertTrue(AppRun.waitFor(() -> tabs.getTabCount() > 0, 10000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Only the taxi case switches tabs; the net-car case uses the tab selected at login.
            if (tab == CallcarTaxiFragment1.class && "出租车".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // After the pause, the fragment list is searched for an instance of the wanted tab class;
        // if several match, the last one is used.
        AppRun.waitFor(() -> false, 500);
        Fragment car = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            car = tab.isInstance(f) ? f : car;
        }
        TextView start = car.getView().findViewById(R.id.callcar_main_start);
        assertTrue(AppRun.waitFor(() -> start.getText().length() > 0, 10000));
        car.getView().findViewById(R.id.callcar_main_termini).performClick();
        CallcarChoiceAddressActivity picker = AppRun.open(CallcarChoiceAddressActivity.class, next(CallcarChoiceAddressActivity.class));
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText("天安门");
        RecyclerView list = picker.findViewById(R.id.choice_address_list);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
        list.getChildAt(0).performClick();
        // The picker's result is handed to the main screen by hand, which starts the confirm
        // screen.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Activity selected = AppRun.open(confirm, next(confirm));
        // A fixed pause before the luxury and call taps.
        AppRun.waitFor(() -> false, 1000);
        if (luxury) {
            selected.findViewById(R.id.haohua_car).performClick();
        }
        selected.findViewById(R.id.callcar_main_call).performClick();
        Intent wait = next(OrderWaitActivity.class);
        // The order id comes from the waiting screen's intent, so later driver events and trip
        // queries target this order.
        orderId = wait.getStringExtra("orderId");
        return AppRun.open(OrderWaitActivity.class, wait);
    }

    /** Runs the push service the main screen started, as Android would, so driver events reach the app. */
    static CallcarMainActivity push(CallcarMainActivity main) throws Exception {
        Intent[] service = new Intent[1];
        // The one-slot array lets the lambda store the service intent it polls for, with a limit
        // of 10000.
        assertTrue(AppRun.waitFor(() -> (service[0] = shadowOf(main.getApplication()).getNextStartedService()) != null, 10000));
        // Creates the service from the app's own intent and delivers one start command (flags 0,
        // start id 1), since Robolectric does not run started services itself.
        Robolectric.buildService(PushService.class, service[0]).create().startCommand(0, 1);
        AppRun.waitFor(() -> false, 1000);
        return main;
    }

    /** Taps the button of the dialog showing it, once one shows. */
    private static void tap(int button) throws Exception {
        android.view.View[] found = new android.view.View[1];
        // Scans all shown dialogs on each poll and keeps the last showing one that holds the
        // button; it gives up after the 30000 limit.
        assertTrue(AppRun.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.findViewById(button) != null ? d.findViewById(button) : found[0];
            }
            return found[0] != null;
        }, 30000));
        found[0].performClick();
    }

    /** The next screen the app started, passing over the permission requests of the system. */
    private static Intent next(Class<? extends Activity> screen) throws Exception {
        Intent next;
        do {
            // Intents with no component are passed over; an intent that has one must name the
            // expected screen.
            next = AppRun.nextStarted(10000);
        } while (next != null && next.getComponent() == null);
        // When nothing was started, null is compared with the expected name, so the test fails
        // naming the screen it waited for.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The driver acts (ApiServer.driverEvent); the app hears it over push and the screen follows. */
    private void driver(int optionType) throws Exception {
        // driverEvent must report success for the current orderId.
        assertTrue(ApiServer.driverEvent(orderId, optionType));
        // The pause gives the push message time to reach the app and the screen time to update
        // before the caller asserts.
        AppRun.waitFor(() -> false, 1500);
    }

    /** The order as the stand-in holds it. */
    private String trip() {
        try {
            return AppRun.post("method=order.getPassHistoryTripInfo&genId=" + orderId);
        } catch (Exception e) {
            // The checked exception is rethrown unchecked, so callers can use trip() without a try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
