/*
 * Drives the passenger app's trip history end to end under Robolectric. Each test logs in with its
 * own phone number, seeds orders through the app's API with driver events, then opens the side
 * menu and walks the screens that follow. The helpers share the logged-in main screen and the
 * token, so logIn must run before order, post or menu. Screen changes are followed through next,
 * which drains started intents until one for the wanted class appears and opens it; shown and
 * waitFor poll until the async loads have rendered. Text checks compare the bracketed flattening
 * of the view tree that texts builds.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.journey.activity.BlacklistActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ConsumeDetailActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.JourneyDetailsNewActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.JourneyShareActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.CustomerServiceCenterActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingBlackListActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingBlackListDetailsActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ApiServer;

/** My trips from the side menu: the list, a trip's details, route, fare, complaints and the black list. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Set by logIn and used by menu to open the side menu; it is null until a test logs in.
     */
    private CallcarMainActivity main;
    /**
     * Session token read after login; order and post send it as tokenId on every form.
     */
    private String token;

    /**
     * Runs after every test, so the app started in logIn does not carry over into the next test.
     */
    @After
    public void stop() {
        AppRun.stop();
    }

    /**
     * Starts the app and logs in with the given phone. The token is then read back from the
     * "config" preferences under the key "tocken", where the app keeps it.
     */
    private void logIn(String phone) throws Exception {
        AppRun.start();
        main = AppRun.logIn(phone);
        token = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("tocken", "");
    }

    /** An order placed as the booking screens place it; each driver event then moves it on. */
    private String order(int... driverEvents) throws Exception {
        return order("order.placeCarOrder", driverEvents);
    }

    /**
     * Posts the booking form to method and reads orderId from the JSON response object. It then
     * feeds each driver event to ApiServer in the given order. For example, events 1, 4, 5 leave a
     * trip awaiting payment, as the first test's list shows for the order that gets no
     * cashConsume.
     */
    private String order(String method, int... driverEvents) throws Exception {
        String a = AppRun.post("method=" + method + "&tokenId=" + token + "&carBusn=0&carNat=0&carType=1&orderType=0"
                + "&orderPrescptType=1&orderStartLat=39.91&orderStartLng=116.40&orderEndLat=39.95&orderEndLng=116.46"
                + "&orderStartAddress=天安门&orderEndAddress=国贸&preMile=8000&preTime=900");
        // Throws if the reply has no response object or no orderId, so the test fails at
        // placement.
        String id = JsonParser.parseString(a).getAsJsonObject().getAsJsonObject("response").get("orderId").getAsString();
        for (int e : driverEvents) {
            ApiServer.driverEvent(id, e);
        }
        return id;
    }

    /**
     * Adds the session token to a bare form, so callers pass only the method and its parameters.
     */
    private void post(String form) throws Exception {
        AppRun.post(form + "&tokenId=" + token);
    }

    /** Taps an item of the side menu. */
    private void menu(int item) {
        // Tapping the login area on the main screen shows the side-menu popup. The lookup below
        // reads the latest popup, so this click must come first.
        main.findViewById(R.id.callcar_main_login).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.person_center_lv);
        // Builds the row view from the adapter and passes the index as both position and id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    /** The next screen the app opened of this kind (permission requests and the like are passed over). */
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        return AppRun.open(screen, nextIntent(screen));
    }

    static Intent nextIntent(Class<? extends Activity> screen) throws Exception {
        // Each call waits up to 10000 ms for a started intent. Intents for other screens are
        // consumed and dropped, so a later call never sees them again.
        for (Intent i = AppRun.nextStarted(10000); i != null; i = AppRun.nextStarted(10000)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        // Reached when nextStarted yields null before any matching intent.
        throw new AssertionError(screen.getSimpleName() + " did not open");
    }

    /**
     * Flattens a view tree depth first into "[text]" pieces. A view that is not VISIBLE adds
     * nothing, and neither do its children. Buttons, edit texts and check boxes are TextViews, so
     * their text is included.
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            b.append('[').append(((TextView) v).getText()).append(']');
        }
        // The instanceof check in the loop condition stops the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Polls up to 8000 ms until the window's text contains the marker. It then returns the whole
     * flattened text, so callers can assert on other parts.
     */
    static String shown(Activity a, String text) throws Exception {
        AppRun.waitFor(() -> texts(a.getWindow().getDecorView()).contains(text), 8000);
        return texts(a.getWindow().getDecorView());
    }

    static void tapRow(ListView list, int row) {
        // Positions count header views: with one header, row 2 is clicked at position 3.
        int at = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    @Test
    public void tripsListDetailsRouteFareAndBlackList() throws Exception {
        logIn("13800000161");
        // Places three orders in this order: a paid trip at 26, a cancelled one, and a finished
        // but unpaid one. The list is expected newest first, so the unpaid trip is row 0 and the
        // paid one is row 2.
        String paid = order(1, 4, 5);
        post("method=cash.cashConsume&orderId=" + paid + "&payMoneyCount=26");
        post("method=order.submitCancelOrder&orderId=" + order());
        order(1, 4, 5);
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        String list = shown(trips, "已完成");
        // The regex fixes the order of the status labels in the list and puts the 26 fare after
        // the completed label.
        assertTrue(list, list.matches(".*\\[待支付].*\\[已取消].*\\[已完成].*\\[26元].*"));

        tapRow(trips.journeyLv, 2);
        JourneyDetailsNewActivity details = next(JourneyDetailsNewActivity.class);
        assertTrue(shown(details, "王师傅").contains("[京A12345]"));
        assertTrue(shown(details, "[26]").contains("[网络支付]"));

        // The route map is checked by counting, through reflection, the polylines drawn on it;
        // exactly one is expected for the trip.
        details.findViewById(R.id.travel_path_tv).performClick();
        JourneyShareActivity route = next(JourneyShareActivity.class);
        AppRun.waitFor(() -> polylines(route) > 0, 8000);
        assertEquals(1, polylines(route));

        // Black-listing from the details screen. After the success text appears, the button is
        // disabled and the driver shows once in the black list. The driver's details show both
        // trip addresses, and removing the driver empties the list.
        details.findViewById(R.id.journey_blacklist_tv).performClick();
        BlacklistActivity black = next(BlacklistActivity.class);
        black.findViewById(R.id.black_ll).performClick();
        shown(black, "操作成功");
        assertFalse(black.findViewById(R.id.black_ll).isEnabled());
        black.findViewById(R.id.black_look).performClick();
        SettingBlackListActivity blackList = next(SettingBlackListActivity.class);
        ListView drivers = blackList.findViewById(R.id.setting_blacklist);
        AppRun.waitFor(() -> drivers.getCount() == 1, 8000);
        tapRow(drivers, 0);
        SettingBlackListDetailsActivity driver = next(SettingBlackListDetailsActivity.class);
        assertTrue(shown(driver, "天安门").contains("[国贸]"));
        driver.findViewById(R.id.setting_blacklistdetail_remove).performClick();
        // Confirms the removal in the dialog that the remove button shows. The screen finishing
        // marks that the request returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();
        AppRun.waitFor(driver::isFinishing, 8000);
        // A new list screen, opened with an empty intent, loads the black list again after the
        // removal.
        SettingBlackListActivity again = AppRun.open(SettingBlackListActivity.class, new Intent());
        AppRun.waitFor(() -> again.findViewById(R.id.empty_tv).isShown(), 8000);
        assertTrue(again.findViewById(R.id.empty_tv).isShown());

        // the unpaid trip opens its pay screen, and that its fare breakdown
        tapRow(trips.journeyLv, 0);
        // trips is the list screen opened at the start of the test, so its row 0 is still the
        // unpaid trip.
        OrderPayActivity pay = next(OrderPayActivity.class);
        assertTrue(shown(pay, "26元").contains("[天安门]"));
        pay.findViewById(R.id.order_pay_detail_tv).performClick();
        ConsumeDetailActivity fare = next(ConsumeDetailActivity.class);
        // The breakdown must add up to the total: 10 + 10 + 6 + 0 = 26.
        assertTrue(shown(fare, "[合计：][26元]").matches(".*\\[起步价：]\\[10元].*\\[里程费：]\\[10元].*\\[时长费：]\\[6元]\\[等候费：]\\[0元].*\\[26元].*"));
    }

    /**
     * Reads the map's private polylines list by reflection. Any reflection failure becomes an
     * AssertionError, so the test fails with the cause.
     */
    private static int polylines(JourneyShareActivity route) {
        try {
            Object map = ((com.amap.api.maps.MapView) route.findViewById(R.id.journey_map)).getMap();
            java.lang.reflect.Field f = map.getClass().getDeclaredField("polylines");
            f.setAccessible(true);
            return ((List<?>) f.get(map)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void complaintNeedsALabelOrTextAndShowsInTheRecords() throws Exception {
        logIn("13800000162");
        String paid = order(1, 4, 5);
        post("method=cash.cashConsume&orderId=" + paid + "&payMoneyCount=26");
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        shown(trips, "已完成");
        tapRow(trips.journeyLv, 0);
        JourneyDetailsNewActivity details = next(JourneyDetailsNewActivity.class);
        shown(details, "王师傅");

        // Submits the cost complaint twice, each time from a new complaint screen opened from the
        // same details. The first round chooses nothing and must fail; the second checks one
        // reason and writes text and must succeed.
        for (boolean filled : new boolean[]{false, true}) {
            details.findViewById(R.id.journey_complaint_tv).performClick();
            ComplainActivity complain = next(ComplainActivity.class);
            AppRun.waitFor(() -> false, 1000);
            complain.findViewById(R.id.cost_problem_rl).performClick();
            // The cost-problem row shows its options in a popup, so the form is read from the
            // latest popup window.
            View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(texts(form), texts(form).contains("[多收费用][未按计价收费][绕路]"));
            if (filled) {
                ((CheckBox) form.findViewById(R.id.detour1_cb)).setChecked(true);
                ((EditText) form.findViewById(R.id.state_et)).setText("多收了十元");
            }
            form.findViewById(R.id.cost_submit_bt).performClick();
            AppRun.waitFor(complain::isFinishing, 8000);
            // Submitting finishes the screen in both rounds, and only the toast tells the outcomes
            // apart.
            assertEquals(filled ? "投诉成功" : "投诉失败", ShadowToast.getTextOfLatestToast());
        }

        // Side-menu item 3 leads to the service centre, whose complaint entry lists the records.
        // Only the successful complaint may appear, so exactly one row is expected, carrying the
        // written text.
        menu(3);
        CustomerServiceCenterActivity service = next(CustomerServiceCenterActivity.class);
        service.findViewById(R.id.ts_lin).performClick();
        ComplaintRecordActivity records = next(ComplaintRecordActivity.class);
        ListView rows = records.findViewById(R.id.journey_lv);
        AppRun.waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 8000);
        // Header and footer views are subtracted, so only complaint rows are counted.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(texts(rows), texts(rows).contains("多收了十元"));
    }

    @Test
    public void emptyListThenAnOpenTripResumesItsWaitingScreen() throws Exception {
        logIn("13800000163");
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        // The empty view may not exist until loading ends, so it is checked for null before
        // isShown.
        AppRun.waitFor(() -> trips.findViewById(R.id.rv_empty) != null && trips.findViewById(R.id.rv_empty).isShown(), 8000);
        assertTrue(trips.findViewById(R.id.rv_empty).isShown());
        // With no trips, the confirm button stays disabled.
        assertFalse(trips.findViewById(R.id.base_confirm_tv).isEnabled());

        // A single driver event leaves the order open and awaiting pickup, as the list text
        // checks. Tapping the empty view reloads the list.
        String open = order(1);
        trips.findViewById(R.id.rv_empty).performClick();
        assertTrue(shown(trips, "等待接驾").contains("[天安门]"));
        tapRow(trips.journeyLv, 0);
        OrderWaitActivity wait = next(OrderWaitActivity.class);
        // The waiting screen must be for the very order just placed.
        assertEquals(open, wait.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void tripsListAfterTheLoginHasEndedShowsTheError() throws Exception {
        logIn("13800000166");
        // the server ends the session, as it does when a login expires
        post("method=passager.logout");
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        // The list is requested only after the session has ended, so its first load fails. The
        // error view shows, the expiry toast appears and confirm stays disabled.
        AppRun.waitFor(() -> trips.findViewById(R.id.rv_error).isShown(), 8000);
        assertTrue(trips.findViewById(R.id.rv_error).isShown());
        assertTrue(ShadowToast.showedToast("您的登录信息已过期，请重新登录"));
        assertFalse(trips.findViewById(R.id.base_confirm_tv).isEnabled());
    }

    @Test
    public void designatedDriverTripShowsItsDetails() throws Exception {
        logIn("13800000165");
        // The designated-driver order goes through dsnorder.placeCarOrder with the extra event 3
        // and is paid at 38. Its list row carries the 代驾 label, and its details receive orderType
        // "3".
        String paid = order("dsnorder.placeCarOrder", 1, 3, 4, 5);
        post("method=cash.cashConsume&orderId=" + paid + "&payMoneyCount=38");
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        assertTrue(shown(trips, "已完成").contains("[代驾]"));
        tapRow(trips.journeyLv, 0);
        JourneyDetailsNewActivity details = next(JourneyDetailsNewActivity.class);
        assertEquals("3", details.getIntent().getStringExtra("orderType"));
        assertTrue(shown(details, "王师傅").contains("[38]"));
    }

    @Test
    public void tripsComePageByPage() throws Exception {
        logIn("13800000164");
        // Twelve cancelled orders fill more than one page: 10 rows on the first load and 2 more
        // after one tap on the footer.
        for (int i = 0; i < 12; i++) {
            post("method=order.submitCancelOrder&orderId=" + order());
        }
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        ListView list = trips.journeyLv;
        // Header and footer views are counted once here and subtracted from every count.
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        AppRun.waitFor(() -> list.getCount() - frame == 10, 8000);
        assertEquals(10, list.getCount() - frame);
        // The footer is the last adapter position. Its "查看更多" view is found by exact text and
        // tapped.
        View more = byText(list.getAdapter().getView(list.getCount() - 1, null, list), "查看更多");
        more.performClick();
        AppRun.waitFor(() -> list.getCount() - frame == 12, 8000);
        assertEquals(12, list.getCount() - frame);
        // A second tap finds no more trips: the count stays at 12 and the toast says there is no
        // more data.
        more.performClick();
        AppRun.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals(12, list.getCount() - frame);
    }

    /**
     * Searches depth first for the first TextView whose text equals the given string exactly;
     * contentEquals compares any CharSequence, styled text included. Returns null when nothing
     * matches, so a caller that taps the result would throw.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
