/*
 * Drives the car-rental flow end to end under Robolectric against the server that AppRun.start
 * brings up; its base URL is kept in the static base so that standIn can reach the server's own
 * side. Each test logs in with its own phone number and finds the rental tab's fragment. It fills
 * the store and the pick-up and return times through the popup wheels, then orders the first car.
 * One test then pays, first failing and then topping up the balance, and reads the rental order
 * list; the other checks the form's refusals and cancels the order. The helpers share one pattern:
 * click a control, catch the screen it started with AppRun.follow or nextStarted, and drive that
 * screen; drain empties queued starts so that a later check sees only new ones.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.AllJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Renting a car from the main screen's rental tab, paying or cancelling it, and the rental orders. */
@RunWith(RobolectricTestRunner.class)
public class RentCarJobTest {

    /**
     * Set by each test from AppRun.start's return value and read by standIn; it is static because
     * every helper that uses it is static.
     */
    private static String base;

    @After
    public void stop() {
        // JUnit runs this after every test, including one that failed, so whatever AppRun.start
        // set up is torn down each time.
        AppRun.stop();
    }

    @Test
    public void rentACarPayItAndFindItInTheRentalOrders() throws Exception {
        base = AppRun.start();
        CallcarMainActivity main = AppRun.logIn("13800000141");
        RentCarFragment rent = rentalTab(main);
        View form = rent.getView();
        pickStore(main, form, R.id.takeCar_tv);
        pickTime(rent, R.id.getCarTime_ll, 1, "09点", "30分");
        pickTime(rent, R.id.endtime_ll, 3, "18点", "00分");
        // Day index 1 at 09:30 to index 3 at 18:00 is two days and eight and a half hours, and the
        // form shows it as three days.
        assertEquals("3天", text(form, R.id.dayNum_tv));
        // With "3" days, order expects a total of 180 × 3 = 540 on the confirm screen.
        RentCatOrderDetailActivity detail = order(form, "3");
        // another app's broadcast doesn't pass the order as paid: its receiver takes this app's alone
        assertTrue(AppRun.notExported(RentCatOrderDetailActivity.PayReceiver4.class));

        // WeChat and Alipay answer "not paid"; the balance pays once there is money in it.
        payBy(detail, R.id.callcar_intercity_pay2);
        // The pay2 option leads to WXPayEntryActivity; following it takes that start off the queue
        // so later follows don't meet it.
        AppRun.follow(com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity.class);
        payBy(detail, R.id.callcar_intercity_pay1);
        // The Alipay refusal arrives asynchronously, so the test waits up to 10000 ms for this
        // toast, which reads "order payment cancelled".
        assertTrue(AppRun.waitFor(() -> "订单支付取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        payBy(detail, R.id.callcar_intercity_pay3);
        // With an empty balance, the balance option refuses with a toast that mentions the balance
        // (余额) instead of paying.
        assertTrue(AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("余额"), 10000));
        // Credits 1000 to this phone's balance on the server's side, so the next balance payment
        // goes through.
        standIn("credit?phone=13800000141&amount=1000");
        payBy(detail, R.id.callcar_intercity_pay3);
        // A successful payment returns to the main screen.
        AppRun.follow(CallcarMainActivity.class);

        // The rental orders, from the all-orders screen (opened by its manifest entry).
        AllJourneyActivity all = AppRun.open(AllJourneyActivity.class, new Intent());
        // four_bn is the all-orders screen's entry to the rental orders.
        all.findViewById(R.id.four_bn).performClick();
        RentCarHistoryOrderActivity orders = AppRun.follow(RentCarHistoryOrderActivity.class);
        ListView list = orders.findViewById(R.id.xListView);
        // The test waits for the list to load from the server before it reads row 1.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
        // getView builds row 1 afresh from the adapter's data, so its status text reflects what
        // the server returned.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("已支付", text(row, R.id.orderStatus_tv));
        // The click starts the detail screen; buildActivity runs it with the started intent, and
        // the controller is kept so the test can end its lifecycle later.
        list.performItemClick(row, 1, 0);
        ActivityController<RentCatOrderDetailActivity> shown =
                Robolectric.buildActivity(RentCatOrderDetailActivity.class, AppRun.nextStarted(10000)).setup();
        RentCatOrderDetailActivity paid = shown.get();
        // The server's own record confirms the payment, and the detail screen hides its pay button
        // for a paid order.
        assertTrue(standIn("orders?phone=13800000141").contains("\"payStatus\":\"1\""));
        assertEquals(View.GONE, paid.findViewById(R.id.confirmcar_bn).getVisibility());
        // leaving the details releases their payment receiver
        int receivers = payReceivers();
        shown.pause().stop().destroy();
        assertEquals(receivers - 1, payReceivers());
    }

    @Test
    public void formMistakesAreRefusedAndAnOrderIsCancelled() throws Exception {
        base = AppRun.start();
        CallcarMainActivity main = AppRun.logIn("13800000142");
        RentCarFragment rent = rentalTab(main);
        View form = rent.getView();
        // With nothing filled in, the choose-car button is refused with the toast "information
        // must not be empty".
        form.findViewById(R.id.choisecar_bn).performClick();
        assertEquals("信息填写不能为空", ShadowToast.getTextOfLatestToast());
        pickStore(main, form, R.id.takeCar_tv);
        pickTime(rent, R.id.getCarTime_ll, 2, "10点", "00分");
        // A return on day 1 before a pick-up on day 2 is refused at the wheel's OK, with the toast
        // "pick-up time may not be after return time".
        pickTime(rent, R.id.endtime_ll, 1, "10点", "00分");
        assertEquals("用车时间不可大于还车时间", ShadowToast.getTextOfLatestToast());
        // A return at 09:50 on the same day, ten minutes before pick-up, passes the wheel and
        // shows as one day; only the choose-car button refuses it.
        pickTime(rent, R.id.endtime_ll, 2, "09点", "50分");
        assertEquals("1天", text(form, R.id.dayNum_tv));
        // Emptying the queue first lets the assertion below see only a start caused by this click.
        drain();
        form.findViewById(R.id.choisecar_bn).performClick();
        assertEquals("还车时间不能早于或等于用车时间", ShadowToast.getTextOfLatestToast());
        // No car list was started by the refused click.
        assertEquals(null, AppRun.nextStarted(200));
        // 10:00 to 10:10 on the same day passes and counts as one day.
        pickTime(rent, R.id.endtime_ll, 2, "10点", "10分");
        RentCatOrderDetailActivity detail = order(form, "1");

        // Calling the detail screen's confirmClick handler directly, with no view, leads to the
        // order-cancel screen.
        detail.confirmClick(null);
        OrderCancelOrderActivity cancel = AppRun.follow(OrderCancelOrderActivity.class);
        cancel.findViewById(R.id.order_cancelorder_cancel).performClick();
        // Cancelling without a reason is refused with the toast "please fill in a reason".
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.order_cancelorder_otherreason_edit)).setText("行程有变");
        cancel.findViewById(R.id.order_cancelorder_cancel).performClick();
        AppRun.follow(CallcarMainActivity.class);
        // The cancellation is checked on the server's side rather than in the UI.
        assertTrue(standIn("orders?phone=13800000142").contains("\"orderStatus\":2"));
    }

    /**
     * Finds the pager tab titled 租赁, switches to it without animation and returns the
     * RentCarFragment held by the fragment manager, or null if none is attached.
     */
    private static RentCarFragment rentalTab(CallcarMainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10000));
        int tab = 0;
        while (!"租赁".equals(String.valueOf(pager.getAdapter().getPageTitle(tab)))) {
            tab++;
        }
        pager.setCurrentItem(tab, false);
        // A condition that is never true makes waitFor simply wait 100 ms, giving the pager time
        // to attach the tab's fragment.
        AppRun.waitFor(() -> false, 100);
        RentCarFragment rent = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If several RentCarFragments are attached, the last one in the list is kept.
            rent = f instanceof RentCarFragment ? (RentCarFragment) f : rent;
        }
        return rent;
    }

    /** Chooses the first store on the store list the control opens. */
    private static void pickStore(CallcarMainActivity main, View form, int control) throws Exception {
        form.findViewById(control).performClick();
        // The store list is started for a result, and its intent is taken from the shadow so the
        // store screen can be built with that exact intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Takes the same start off AppRun's queue, so later follow and nextStarted calls don't
        // meet it.
        AppRun.nextStarted(10);
        RentCarChoiseAddressActivity stores = AppRun.open(RentCarChoiseAddressActivity.class, asked.intent);
        ListView list = stores.findViewById(R.id.xListView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
        // Position 1 is clicked; performItemClick accepts a null view.
        list.performItemClick(null, 1, 0);
        // Hands the store screen's result code and intent back to the main screen by hand, as if
        // that screen had finished.
        shadowOf(main).receiveResult(asked.intent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
    }

    /** Sets the time popup's wheels (day as an index of its list, 0 today) and taps OK. */
    private static void pickTime(RentCarFragment rent, int control, int day, String hour, String minute) throws Exception {
        rent.getView().findViewById(control).performClick();
        // The wheels are the content of the latest popup window recorded by the application
        // shadow, that is, the one this click opened.
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.main_wv)).setSelectedItem(rent.dayList.get(day));
        // Lets the day change settle for 30 ms before the hour and minute wheels are set.
        AppRun.waitFor(() -> false, 30);
        ((WheelView) wheels.findViewById(R.id.main_wv1)).setSelectedItem(hour);
        ((WheelView) wheels.findViewById(R.id.main_wv2)).setSelectedItem(minute);
        AppRun.waitFor(() -> false, 30);
        wheels.findViewById(R.id.callcar_main_wheelview_ok).performClick();
    }

    /** Chooses the first car, checks the price the confirm screen shows and orders it. */
    private static RentCatOrderDetailActivity order(View form, String days) throws Exception {
        form.findViewById(R.id.choisecar_bn).performClick();
        RentGetCarActivity cars = AppRun.follow(RentGetCarActivity.class);
        ListView list = cars.findViewById(R.id.rent_get_car_list);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
        list.performItemClick(null, 0, 0);
        RentCatConfirmActivity confirm = AppRun.follow(RentCatConfirmActivity.class);
        // car 150 + insurance 30 a day
        assertEquals(String.valueOf(180 * Integer.parseInt(days)), text(confirm.getWindow().getDecorView(), R.id.pay_sum_tv));
        // either service option keeps the insurance in the total
        confirm.findViewById(R.id.radioButton2).performClick();
        assertEquals(String.valueOf(180 * Integer.parseInt(days)), text(confirm.getWindow().getDecorView(), R.id.pay_sum_tv));
        confirm.findViewById(R.id.confirmcar_bn).performClick();
        // Without a contact name, the order is refused with the toast "please enter the contact's
        // name".
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.username_tv)).setText("张三");
        // Emptying the queue here makes the follow below meet the detail screen's start rather
        // than an earlier one.
        drain();
        confirm.findViewById(R.id.confirmcar_bn).performClick();
        return AppRun.follow(RentCatOrderDetailActivity.class);
    }

    private static void payBy(RentCatOrderDetailActivity detail, int way) throws Exception {
        // Empties earlier starts, so whatever the payment starts can be followed as its own.
        drain();
        detail.findViewById(R.id.confirmcar_bn).performClick();
        // The pay button opens a popup of payment ways, and the chosen one is tapped inside that
        // latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(way).performClick();
    }

    private static int payReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers of type PayReceiver4 are counted, whichever screen registered them.
            n += w.broadcastReceiver instanceof RentCatOrderDetailActivity.PayReceiver4 ? 1 : 0;
        }
        return n;
    }

    private static void drain() throws Exception {
        // Takes started intents one by one until none arrives within 10 ms.
        while (AppRun.nextStarted(10) != null) {
        }
    }

    /** A control of the stand-in server (see ApiServer): its side of the back end. */
    private static String standIn(String pathAndQuery) throws Exception {
        // Requests base + "/standin/" + pathAndQuery and returns the whole reply read as UTF-8;
        // try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL(base + "/standin/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String text(View root, int id) {
        // The id must name a TextView inside root, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
