/*
 * Robolectric tests that drive the main screen's intercity and special-line tabs as a user would,
 * then check the orders the test server recorded. Each test logs in its own phone number, so
 * orders and balances from one test do not count in another. A system property places the device
 * in Hefei; it is set before AppRun.start and cleared after AppRun.stop. The user's-step helpers
 * click views, fill fields and open each next activity with AppRun.follow. The back end's helpers
 * read orders over HTTP from base. Popups are found by reflection on the fragment's PopupWindow
 * fields.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.SortModel;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity1;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCommentAcitvity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Booking an intercity seat (城际) and an intercity special-line seat (城际网约) from the main
 * screen's tabs, with the device in Hefei, whose routes the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercityBookingTest {

    /**
     * Base URL returned by AppRun.start, used by get for the /standin paths.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // Latitude then longitude; cleared in stop so other test classes do not inherit it.
        System.setProperty("standin.location", "31.8206,117.2272");
        base = AppRun.start();
    }

    @After
    public void stop() {
        AppRun.stop();
        System.clearProperty("standin.location");
    }

    @Test
    public void intercitySeatPaidFromBalance() throws Exception {
        // The balance is credited after login for the phone just logged in; 500 covers the 270
        // total paid below.
        CallcarIntercityFragment tab = tab(RideTest.push(AppRun.logIn("13800000041")), "城际", CallcarIntercityFragment.class);
        get("/standin/credit?phone=13800000041&amount=500");
        View v = tab.getView();
        TextView start = v.findViewById(R.id.callcar_intercity_start);
        // Waits for the located start before choosing a destination.
        assertTrue(AppRun.waitFor(() -> start.getText().length() > 0, 10000));
        TextView total = destination(tab, "南京市");
        // One seat to Nanjing is priced 90.
        assertEquals("90", total.getText().toString());
        v.findViewById(R.id.callcar_intercity_pnumber).performClick();
        View seats = shown(tab);
        // Dragging two rows moves the seat wheel from 1 to 3, as the next assertion checks.
        drag(seats, seats.findViewById(R.id.intercity_wvaPNum), 2);
        seats.findViewById(R.id.callcar_intercity_wheelview_ok).performClick();
        assertEquals("3人", ((TextView) v.findViewById(R.id.callcar_intercity_p_number)).getText().toString());
        // The total follows the seat count: 3 × 90 = 270.
        assertTrue(AppRun.waitFor(() -> "270".contentEquals(total.getText()), 5000));
        time(tab, R.id.callcar_intercity_earliest_time, "08点");
        time(tab, R.id.callcar_intercity_latest_time, "10点");
        v.findViewById(R.id.callcar_intercity_call).performClick();
        // pay3 is the balance choice, which the credit above can cover.
        shown(tab).findViewById(R.id.callcar_intercity_pay3).performClick();
        AppRun.follow(OrderWaitActivity.class);
        JsonObject order = lastOrder("13800000041");
        // payStatus 1 with the full 270 shows the balance payment was recorded against the order.
        assertEquals("1", order.get("payStatus").getAsString());
        assertEquals(270, order.get("total").getAsDouble(), 0.001);

        // the trip ends on the waiting screen, which opens the rating; the rating is stored for the order
        String id = order.get("orderId").getAsString();
        // Events are sent one by one with 1.5 s between them so the waiting screen handles each
        // before the next; the last leads to the rating screen.
        for (int event : new int[]{1, 3, 4, 5}) {
            assertTrue(ApiServer.driverEvent(id, event));
            AppRun.waitFor(() -> false, 1500);
        }
        OrderCommentAcitvity rate = AppRun.follow(OrderCommentAcitvity.class);
        ((RatingBar) rate.findViewById(R.id.order_comment_ratingbar)).setRating(5);
        TextView label = rate.findViewById(R.id.order_comment_hint1);
        // Waits for the first tag to get its text before tapping it.
        assertTrue(AppRun.waitFor(() -> label.getText().length() > 0, 10000));
        label.performClick();
        rate.findViewById(R.id.order_comment_submit).performClick();
        // The rating screen finishing marks the end of the submission.
        assertTrue(AppRun.waitFor(rate::isFinishing, 10000));
        // The stored trip must carry evalLevel 5.
        assertTrue(AppRun.post("method=order.getPassHistoryTripInfo&genId=" + id).contains("\"evalLevel\":5,"));
    }

    /** A charter of the third car type after the six-seat one is priced again for four seats. */
    @Test
    public void charterThirdCarAfterTheSixSeatIsPricedForFour() throws Exception {
        CallcarIntercityFragment tab = tab(AppRun.logIn("13800000046"), "城际", CallcarIntercityFragment.class);
        View v = tab.getView();
        assertTrue(AppRun.waitFor(() -> ((TextView) v.findViewById(R.id.callcar_intercity_start)).length() > 0, 10000));
        TextView total = destination(tab, "南京市");
        v.findViewById(R.id.callcar_intercity_single).performClick();
        // Chartering the whole car prices it at 360; car4 raises it to 540 and car3 brings it back
        // to 360.
        assertTrue(AppRun.waitFor(() -> "360".contentEquals(total.getText()), 5000));
        v.findViewById(R.id.callcar_intercity_car4).performClick();
        assertTrue(AppRun.waitFor(() -> "540".contentEquals(total.getText()), 5000));
        v.findViewById(R.id.callcar_intercity_car3).performClick();
        assertTrue(AppRun.waitFor(() -> "360".contentEquals(total.getText()), 5000));
    }

    @Test
    public void intercityStopsOnMissingFieldsAndCancelsWhatIsNotPaid() throws Exception {
        CallcarIntercityFragment tab = tab(AppRun.logIn("13800000042"), "城际", CallcarIntercityFragment.class);
        View v = tab.getView();
        View call = v.findViewById(R.id.callcar_intercity_call);
        assertTrue(AppRun.waitFor(() -> ((TextView) v.findViewById(R.id.callcar_intercity_start)).length() > 0, 10000));
        // Each click stops at the first missing field, in the order destination, earliest time,
        // latest time.
        call.performClick();
        assertEquals("请填入目的地", ShadowToast.getTextOfLatestToast());
        destination(tab, "上海市");
        call.performClick();
        assertEquals("请填入最早出发时间", ShadowToast.getTextOfLatestToast());
        time(tab, R.id.callcar_intercity_earliest_time, "08点");
        // An equal latest time is refused at once, so the latest field stays empty and the next
        // call stops on it.
        time(tab, R.id.callcar_intercity_latest_time, "08点");
        assertEquals("最早出发时间不能等于最晚出发时间", ShadowToast.getTextOfLatestToast());
        call.performClick();
        assertEquals("请填入最晚出发时间", ShadowToast.getTextOfLatestToast());
        // A time popup is still showing here; cancel closes it before the latest time is chosen
        // again.
        shown(tab).findViewById(R.id.callcar_main_wheelview_cancel).performClick();
        time(tab, R.id.callcar_intercity_latest_time, "09点");

        // too little balance, then WeChat and Alipay, whose stand-ins leave the order unpaid: each order is cancelled
        int[] ways = {R.id.callcar_intercity_pay3, R.id.callcar_intercity_pay2, R.id.callcar_intercity_pay1};
        // before is taken fresh for each way, so each wait needs one more cancelled order than
        // this round started with; no credit is given to this phone.
        for (int way : ways) {
            int before = orders("13800000042").size();
            call.performClick();
            shown(tab).findViewById(way).performClick();
            if (way == R.id.callcar_intercity_pay2) {
                // The WeChat way starts WXPayEntryActivity, which has to be opened here for its
                // unpaid result to be reported.
                AppRun.follow(WXPayEntryActivity.class);
            }
            assertTrue(AppRun.waitFor(() -> cancelledOrders("13800000042") > before, 10000));
            JsonObject order = lastOrder("13800000042");
            assertEquals("0", order.get("payStatus").getAsString());
            // Each unpaid order keeps its full price of 180.
            assertEquals(180, order.get("total").getAsDouble(), 0.001);
        }
        // One order per way, three in all.
        assertEquals(3, orders("13800000042").size());
    }

    @Test
    public void intercityDestinationsInPinyinOrder() throws Exception {
        CallcarIntercityFragment tab = tab(AppRun.logIn("13800000043"), "城际", CallcarIntercityFragment.class);
        assertTrue(AppRun.waitFor(() -> ((TextView) tab.getView().findViewById(R.id.callcar_intercity_start)).length() > 0, 10000));
        tab.getView().findViewById(R.id.callcar_intercity_termini).performClick();
        CallcarChoiceCityActivity cities = AppRun.follow(CallcarChoiceCityActivity.class);
        ListView list = cities.findViewById(R.id.country_lvcountry);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 10000));
        // the stand-in answers 南京, 上海, 杭州, 武汉 in that order
        assertEquals(Arrays.asList("杭州市", "南京市", "上海市", "武汉市"), names(list));
        ((EditText) cities.findViewById(R.id.fillter_edit)).setText("s");
        // Typing s leaves only 上海市.
        assertEquals(Arrays.asList("上海市"), names(list));
        ((EditText) cities.findViewById(R.id.fillter_edit)).setText("");
        // Clearing the filter brings back all four cities.
        assertEquals(4, names(list).size());
    }

    @Test
    public void specialLineSeatWithCouponPaidFromBalance() throws Exception {
        CallCarSpecialLineFragment3 tab = tab(AppRun.logIn("13800000044"), "城际网约", CallCarSpecialLineFragment3.class);
        get("/standin/credit?phone=13800000044&amount=500");
        TextView total = lineTo(tab, "南京市");
        // One seat is ￥80; add_button makes it two seats at ￥160.
        assertEquals("￥80", total.getText().toString());
        tab.getView().findViewById(R.id.add_button).performClick();
        assertEquals("￥160", total.getText().toString());

        tab.getView().findViewById(R.id.yhq_lin).performClick();
        CouponListActivity1 coupons = AppRun.follow(CouponListActivity1.class);
        ListView list = coupons.findViewById(R.id.coupon_lv);
        int[] row = {-1};
        // Scans the loaded rows until a coupon of amount 15 appears; if several match, the last
        // one is used.
        assertTrue(AppRun.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object coupon = list.getAdapter().getItem(i);
                if (coupon instanceof CouponResultResponse.ResponseBean && "15".equals(((CouponResultResponse.ResponseBean) coupon).getAmount())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 10000));
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.affirm_btn).performClick();
        // Activities built by Robolectric are not linked, so the coupon screen's result is handed
        // to the tab's activity by hand.
        shadowOf(tab.getActivity()).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        // 160 - 15 = 145.
        assertEquals("￥145", total.getText().toString());

        placeLineOrder(tab, R.id.callcar_intercity_pay3);
        AppRun.follow(OrderWaitActivity.class);
        JsonObject order = lastOrder("13800000044");
        assertEquals("1", order.get("payStatus").getAsString());
        // The order stores 160, the price before the coupon, while the screen shows 145.
        assertEquals(160, order.get("total").getAsDouble(), 0.001);
    }

    @Test
    public void specialLineCancelsWhatIsNotPaid() throws Exception {
        CallCarSpecialLineFragment3 tab = tab(AppRun.logIn("13800000045"), "城际网约", CallCarSpecialLineFragment3.class);
        lineTo(tab, "南京市");
        placeLineOrder(tab, R.id.callcar_intercity_pay3);
        // With no credit the balance payment fails and the first order is cancelled.
        assertTrue(AppRun.waitFor(() -> cancelledOrders("13800000045") == 1, 10000));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        placeLineOrder(tab, R.id.callcar_intercity_pay2);
        // WeChat's unpaid result cancels the second order.
        AppRun.follow(WXPayEntryActivity.class);
        assertTrue(AppRun.waitFor(() -> cancelledOrders("13800000045") == 2, 10000));
        assertEquals("0", lastOrder("13800000045").get("payStatus").getAsString());
    }

    // ---- the user's steps ----

    /** The tab of that title, selected, and its fragment. */
    private static <T extends Fragment> T tab(CallcarMainActivity main, String title, Class<T> type) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertTrue(AppRun.waitFor(() -> tabs.getTabCount() > 0, 10000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches the tab text exactly; every matching tab is selected.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // Half a second of looper time lets the selected tab's fragment attach.
        AppRun.waitFor(() -> false, 500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Destination city from the city list, then the first address found there; returns the total once priced. */
    private static TextView destination(CallcarIntercityFragment tab, String city) throws Exception {
        tab.getView().findViewById(R.id.callcar_intercity_termini).performClick();
        CallcarChoiceCityActivity cities = AppRun.follow(CallcarChoiceCityActivity.class);
        ListView list = cities.findViewById(R.id.country_lvcountry);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 10000));
        // indexOf gives -1 when the city is not in the list.
        shadowOf(list).performItemClick(names(list).indexOf(city));
        CallcarChoiceAddressActivity picker = AppRun.follow(CallcarChoiceAddressActivity.class);
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText("火车站");
        RecyclerView found = picker.findViewById(R.id.choice_address_list);
        assertTrue(AppRun.waitFor(() -> found.getChildCount() > 0, 10000));
        found.getChildAt(0).performClick();
        TextView total = tab.getView().findViewById(R.id.callcar_intercity_total);
        // The total reads 0 until the route is priced.
        assertTrue(AppRun.waitFor(() -> !"0".contentEquals(total.getText()), 10000));
        return total;
    }

    /** Tomorrow at the hour on the time wheels the field opens. */
    private static void time(CallcarIntercityFragment tab, int field, String hour) throws Exception {
        tab.getView().findViewById(field).performClick();
        View wheels = shown(tab);
        ((WheelView) wheels.findViewById(R.id.main_wv)).setSelectedItem(CallcarIntercityFragment.DAY[1]);
        // A short pause after each wheel lets its selection settle before the next step.
        AppRun.waitFor(() -> false, 200);
        ((WheelView) wheels.findViewById(R.id.main_wv1)).setSelectedItem(hour);
        AppRun.waitFor(() -> false, 200);
        wheels.findViewById(R.id.callcar_main_wheelview_ok).performClick();
    }

    /** The special line's destination city and its first boarding point; returns the total once priced. */
    private static TextView lineTo(CallCarSpecialLineFragment3 tab, String city) throws Exception {
        View v = tab.getView();
        assertTrue(AppRun.waitFor(() -> ((TextView) v.findViewById(R.id.start_address)).length() > 0, 10000));
        AppRun.waitFor(() -> false, 5000); // the tab sets the located start three times, clearing the price each time
        v.findViewById(R.id.end_address).performClick();
        SpecialLineSelectCityActivity2 cities = AppRun.follow(SpecialLineSelectCityActivity2.class);
        RecyclerView list = cities.findViewById(R.id.recView);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.city_name);
            if (city.contentEquals(name.getText())) {
                name.performClick();
            }
        }
        CallCarSpecialLineAddressActivity1 points = AppRun.follow(CallCarSpecialLineAddressActivity1.class);
        RecyclerView found = points.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitFor(() -> found.getChildCount() > 0, 10000));
        found.getChildAt(0).performClick();
        TextView total = v.findViewById(R.id.total_price);
        // The price shows -- until the route is priced.
        assertTrue(AppRun.waitFor(() -> !total.getText().toString().contains("--"), 10000));
        return total;
    }

    /** Tomorrow 10:00, the agreement, submit, and the way to pay. */
    private static void placeLineOrder(CallCarSpecialLineFragment3 tab, int way) throws Exception {
        View v = tab.getView();
        v.findViewById(R.id.start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        find(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        // setValue does not call the value-change listener, so it is invoked by hand to make the
        // second wheel follow day 1.
        wheels.get(0).setValue(1);
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, 1);
        // Picks 10:00 by its index among the displayed times.
        wheels.get(1).setValue(Arrays.asList(wheels.get(1).getDisplayedValues()).indexOf("10:00"));
        List<TextView> texts = new ArrayList<>();
        find(picker.getWindow().getDecorView(), TextView.class, texts);
        texts.stream().filter(t -> "确定".contentEquals(t.getText())).findFirst().get().performClick();
        assertEquals("明天10:00", ((TextView) v.findViewById(R.id.start_time)).getText().toString());
        TextView agree = v.findViewById(R.id.check_box);
        // A click toggles the box, so it is clicked only when unchecked.
        if (!((android.widget.Checkable) agree).isChecked()) {
            agree.performClick();
        }
        assertTrue(v.findViewById(R.id.submit_order).isEnabled());
        v.findViewById(R.id.submit_order).performClick();
        shown(tab).findViewById(way).performClick();
    }

    /** Drags a wheel up by rows, as a finger does, and lets it come to rest on an item. */
    private static void drag(View popup, View wheel, int rows) throws Exception {
        AppRun.waitFor(() -> false, 300);
        // Row height in pixels: at scaledDensity 2, 2 × 16 × 2.5 = 80, so two rows move the finger
        // 160 px up from y 300.
        float row = wheel.getResources().getDisplayMetrics().scaledDensity * 16 * 2.5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 300 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 300 - rows * row, 0));
        Canvas frame = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing the popup on every step for a second gives the wheel frames while it comes to
        // rest.
        AppRun.waitFor(() -> {
            popup.draw(frame);
            return false;
        }, 1000);
    }

    /** The content of the screen's popup window that is showing. */
    private static View shown(Fragment screen) throws Exception {
        // Only fields declared by the fragment's own class are searched, and the first showing
        // window is used.
        for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == PopupWindow.class) {
                field.setAccessible(true);
                PopupWindow window = (PopupWindow) field.get(screen);
                if (window != null && window.isShowing()) {
                    return window.getContentView();
                }
            }
        }
        throw new AssertionError("no popup showing");
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Items are cast to SortModel, the city list's item type.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    // ---- the back end's side ----

    private String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JsonArray orders(String phone) {
        try {
            return JsonParser.parseString(get("/standin/orders?phone=" + phone)).getAsJsonArray();
        } catch (Exception e) {
            // Wrapped unchecked so it can run inside waitFor conditions, which cannot throw
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    private JsonObject lastOrder(String phone) {
        JsonArray all = orders(phone);
        // The last entry of the server's list; an empty list throws.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private int cancelledOrders(String phone) {
        int n = 0;
        for (int i = 0; i < orders(phone).size(); i++) {
            // orderStatus 2 counts as cancelled; the list is fetched again for each index.
            n += orders(phone).get(i).getAsJsonObject().get("orderStatus").getAsInt() == 2 ? 1 : 0;
        }
        return n;
    }
}
