/*
 * Robolectric tests that drive the logged-in main screen by clicks and check which orders reach
 * the server that AppRun posts to. Each test starts from logIn and ends with stop. The helpers
 * chain the screens. destination taps the destination field and pick types a keyword and taps the
 * first result. returnTo hands the finished screen's result back to its caller. waitingFor checks
 * the started waiting screen against the first order in the passenger's trip history. placed and
 * token read the server's order count and the saved login token.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.StandInArea;
import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.google.android.material.tabs.TabLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The main screen and booking an express net car, from the login on: the tabs of the home city,
 * the city picker, the side menu, and an order now or later through the address picker and the
 * confirm screen up to the waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCarBookingTest {

    /**
     * The main screen returned by the login; tabTitles, pagerFragment, destination and city all
     * act on this one instance.
     */
    private CallcarMainActivity main;

    @Before
    public void logIn() throws Exception {
        AppRun.start();
        main = AppRun.logIn("13800000021");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab row fills after login, and tests read tab titles and pager fragments at once, so
        // setup waits, with a limit of 10000, until at least one tab exists.
        AppRun.waitFor(() -> tabs.getTabCount() > 0, 10000);
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void bookExpressCarNowForSomeoneElse() throws Exception {
        TextView start = main.findViewById(R.id.callcar_main_start);
        // The start field is filled in after the screen opens, so the test waits until it begins
        // with the expected street before picking a destination.
        assertTrue(AppRun.waitFor(() -> start.getText().toString().startsWith("东长安街"), 10000));
        CallcarNetCarSelectedActivity confirm = destination("故宫博物院");
        TextView price = confirm.findViewById(R.id.haojua_price);
        // A price text ending in 元 means the route quote has arrived; calling before that is
        // refused, as noPriceAnOpenOrderOrNoDestinationStopTheOrder shows.
        assertTrue(AppRun.waitFor(() -> price.getText().toString().endsWith("元"), 10000));
        // The luxury car, and its price in detail (order.getFuturePrice).
        confirm.findViewById(R.id.haohua_car).performClick();
        confirm.findViewById(R.id.haohua_lin).performClick();
        // The detail dialog opens later, so the test waits for a dialog that holds count_money
        // rather than taking whatever dialog is latest.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.count_money) != null, 10000));
        Dialog detail = ShadowDialog.getLatestDialog();
        // The dialog shows the same price with two decimals: a shown "36元" parses to 36 and must
        // read "36.00元".
        assertEquals(String.format("%.2f元", Double.parseDouble(price.getText().toString().replace("元", ""))),
                ((TextView) detail.findViewById(R.id.count_money)).getText().toString());
        detail.findViewById(R.id.close_ll).performClick();

        confirm.findViewById(R.id.callcar_main_somebody).performClick();
        CallcarSomebodyActivity somebody = AppRun.follow(CallcarSomebodyActivity.class);
        ((EditText) somebody.findViewById(R.id.callcar_somebody_name)).setText("王五");
        ((EditText) somebody.findViewById(R.id.callcar_somebody_number)).setText("13912345678");
        somebody.findViewById(R.id.callcar_somebody_ok).performClick();
        // Only after the result is handed back does the confirm screen show the name and number,
        // joined by one space.
        returnTo(confirm, somebody);
        assertEquals("王五 13912345678", ((TextView) confirm.findViewById(R.id.callcar_main_somebody)).getText().toString());

        confirm.findViewById(R.id.callcar_main_call).performClick();
        JsonObject order = waitingFor();
        assertEquals("故宫博物院", order.get("orderEndAddress").getAsString());
        // preMoney is stored without the unit, so 元 is appended before comparing it with the shown
        // price.
        assertEquals(price.getText().toString(), order.get("preMoney").getAsString() + "元");
        // isOther "1" marks the order as placed for someone else, with otherName and otherPhone
        // carrying the typed values.
        assertEquals("1", order.get("isOther").getAsString());
        assertEquals("王五", order.get("otherName").getAsString());
        assertEquals("13912345678", order.get("otherPhone").getAsString());
        // orderPrescptType 0 is what an order placed now carries; the later order in the tab test
        // carries 1.
        assertEquals(0, order.get("orderPrescptType").getAsInt());
        // carType 3 is what the order carries after the haohua_car tap.
        assertEquals(3, order.get("carType").getAsInt());
    }

    /** A tip scrolled to on the wheel and then cancelled is not sent with the order. */
    @Test
    public void cancelledTipIsNotSent() throws Exception {
        TextView start = main.findViewById(R.id.callcar_main_start);
        assertTrue(AppRun.waitFor(() -> start.getText().toString().startsWith("东长安街"), 10000));
        CallcarNetCarSelectedActivity confirm = destination("故宫博物院");
        TextView price = confirm.findViewById(R.id.shushi_price);
        assertTrue(AppRun.waitFor(() -> price.getText().toString().endsWith("元"), 10000));
        confirm.findViewById(R.id.callcar_main_money).performClick();
        // The tip popup is the latest popup window the app opened, which here is the one
        // callcar_main_money opened.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) tip.getContentView().findViewById(R.id.main_wvaMoney)).setSelectedItem("5元");
        // A condition that never holds turns waitFor into a plain pause of its limit, so the
        // wheel's selection can be applied before cancel is tapped.
        AppRun.waitFor(() -> false, 100);
        tip.getContentView().findViewById(R.id.callcar_main_wheelview2_cancel).performClick();
        confirm.findViewById(R.id.callcar_main_call).performClick();
        JsonObject order = waitingFor();
        // Even with 5元 selected on the wheel, the cancelled tip leaves isAddFee "0" and feeMoney
        // 0.
        assertEquals("0", order.get("isAddFee").getAsString());
        assertEquals(0, order.get("feeMoney").getAsInt());
    }

    @Test
    public void tabsFollowTheCityAndALaterOrderGoesOutWithItsTime() throws Exception {
        // The six tabs offered for the city the login lands in; the order of this list is checked
        // as well as its content.
        assertEquals("[网约快车, 出租车, 城际, 租赁, 代驾, 城际网约]", tabTitles().toString());
        // A coupon for the special line (use_range 3) from the wallet opens that tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(main, CallcarMainActivity.class).putExtra("use_range", "3"));
        // A use_range of 3 on a new intent selects pager index 5, the sixth and last tab in the
        // list above.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        city("广州");
        assertEquals("广州市", ((TextView) main.findViewById(R.id.callcar_main_currentcity)).getText().toString());
        // Switching city rebuilds the tabs: only three remain, and page 0 becomes the other-city
        // fragment.
        assertEquals("[网约快车, 出租车, 代驾]", tabTitles().toString());
        assertTrue(pagerFragment(0) instanceof CallcarNetCarOtherCityFragment);
        AppRun.waitFor(() -> false, 6000); // the removed tabs' banners are answered late, with no exception

        main.findViewById(R.id.callcar_main_pretime).performClick();
        main.findViewById(R.id.callcar_choice_time).performClick();
        PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) wheels.getContentView().findViewById(R.id.main_wv)).setSelectedItem(CallcarNetCarOtherCityFragment.DAY[1]);
        // Each pause lets a wheel's selection be applied before the next wheel is set and before
        // ok is tapped.
        AppRun.waitFor(() -> false, 100);
        ((WheelView) wheels.getContentView().findViewById(R.id.main_wv1)).setSelectedItem("09点");
        ((WheelView) wheels.getContentView().findViewById(R.id.main_wv2)).setSelectedItem("30分");
        AppRun.waitFor(() -> false, 100);
        wheels.getContentView().findViewById(R.id.callcar_main_wheelview_ok).performClick();

        CallcarNetCarSelectedActivity confirm = destination("白云山");
        TextView price = confirm.findViewById(R.id.shushi_price);
        assertTrue(AppRun.waitFor(() -> price.getText().toString().endsWith("元"), 10000));
        confirm.findViewById(R.id.callcar_main_call).performClick();
        JsonObject order = waitingFor();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The expected time is tomorrow's date in yyyy-MM-dd plus " 09:30:00", matching the
        // DAY[1], 09点 and 30分 picks; Locale.CHINA fixes the formatting.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime()) + " 09:30:00",
                order.get("orderTime").getAsString());
        // orderPrescptType 1 marks the booked-for-later order, unlike the 0 of an order placed
        // now.
        assertEquals(1, order.get("orderPrescptType").getAsInt());
        assertEquals("广州市", order.get("orderEndCityName").getAsString());

        // Back on the map after the order, a drag names the new start point.
        View page = ((Fragment) pagerFragment(0)).getView();
        // The start field is looked up in page 0's own view, because the other-city fragment holds
        // it after the switch.
        TextView start = page.findViewById(R.id.callcar_main_start);
        ((MapView) page.findViewById(R.id.callcar_main_map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.135, 113.27), 17));
        // The expected text comes from StandInArea for the same point the camera moves to, so the
        // assertion does not depend on a fixed street name.
        String street = StandInArea.nearest(23.135, 113.27).streetAddress(23.135, 113.27);
        assertTrue(AppRun.waitFor(() -> start.getText().toString().equals(street), 5000));

        // Another city, left again before its banner is asked for: the late answer finds no screen.
        city("深圳");
        // Leaving 深圳 at once for 北京 ends on the first city again, and the pause below lets any
        // late replies arrive.
        city("北京");
        AppRun.waitFor(() -> false, 6000);
    }

    @Test
    public void noPriceAnOpenOrderOrNoDestinationStopTheOrder() throws Exception {
        // Calling before the route has a price is refused.
        main.findViewById(R.id.callcar_main_termini).performClick();
        // The destination is picked before the price can arrive; the block below makes the call
        // tap land first.
        returnTo(main, pick(AppRun.follow(CallcarChoiceAddressActivity.class), "北京南站"));
        CallcarNetCarSelectedActivity confirm;
        synchronized (ApiServer.class) { // the server answers after the tap
            confirm = AppRun.follow(CallcarNetCarSelectedActivity.class);
            confirm.findViewById(R.id.callcar_main_call).performClick();
        }
        // The refusal shows a toast, and the order count stays 0.
        assertEquals("未获取到价格", ShadowToast.getTextOfLatestToast());
        assertEquals(0, placed());

        // With an order still open, the call offers that order instead of placing a second one.
        String open = JsonParser.parseString(AppRun.post("method=order.placeCarOrder&tokenId=" + token()
                + "&orderStartAddress=A&orderEndAddress=B&orderTime=&orderPrescptType=0&carType=1"))
                .getAsJsonObject().getAsJsonObject("response").get("orderId").getAsString();
        // The open order was placed straight through the API with the same token, so the server
        // now holds one open order for this passenger.
        TextView price = confirm.findViewById(R.id.shushi_price);
        assertTrue(AppRun.waitFor(() -> price.getText().toString().endsWith("元"), 10000));
        // With a price present, the call goes ahead, but the open order makes the app show the
        // reconnection dialog instead of placing a second order.
        confirm.findViewById(R.id.callcar_main_call).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.order_reconnection_dialog_info) != null, 10000));
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) resume.findViewById(R.id.order_reconnection_dialog_info)).getText().toString().contains("您有未完成订单"));
        resume.findViewById(R.id.order_reconnection_dialog_btn).performClick();
        // The dialog's button starts the waiting screen for the existing order, whose id is the
        // one the direct post returned.
        Intent wait = AppRun.nextStarted(5000);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(open, wait.getStringExtra("orderId"));
        // Still one order: the call did not add another.
        assertEquals(1, placed());

        // The picker offers the address picked before; leaving it without a pick opens no confirm screen.
        main.findViewById(R.id.callcar_main_termini).performClick();
        CallcarChoiceAddressActivity picker = AppRun.follow(CallcarChoiceAddressActivity.class);
        RecyclerView history = picker.findViewById(R.id.choice_address_list);
        // The history list holds exactly the one address picked earlier.
        assertTrue(AppRun.waitFor(() -> history.getChildCount() == 1, 5000));
        assertEquals("北京南站", ((TextView) history.getChildAt(0).findViewById(R.id.address)).getText().toString());
        picker.findViewById(R.id.choice_address_back).performClick();
        returnTo(main, picker);
        // Drains every intent started after leaving the picker, each with a limit of 1000, until
        // none comes; none may open the confirm screen.
        for (Intent next; (next = AppRun.nextStarted(1000)) != null; ) {
            assertNotEquals(new ComponentName(main, CallcarNetCarSelectedActivity.class), next.getComponent());
        }
    }

    @Test
    public void sideMenuAndMessageIconOpenTheirScreens() throws Exception {
        main.findViewById(R.id.callcar_main_login).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.person_center_lv);
        List<String> opened = new ArrayList<>();
        // Each menu row is clicked by position through its adapter view, and the screen it starts
        // is recorded.
        for (int i = 0; i < items.getCount(); i++) {
            items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            // The regex strips everything up to the last dot, so
            // ".controller.journey.activity.MyJourneyActivity" becomes "MyJourneyActivity".
            opened.add(AppRun.nextStarted(1000).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // These three views sit in the menu popup itself; the menu is opened again before each one
        // is clicked.
        for (int id : new int[]{R.id.recommender_tv, R.id.safe_tv, R.id.persion_photo_iv}) {
            main.findViewById(R.id.callcar_main_login).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            opened.add(AppRun.nextStarted(1000).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        main.findViewById(R.id.callcar_main_msg).performClick();
        opened.add(AppRun.nextStarted(1000).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The list fixes the order: the five rows, then the three popup views, then the message
        // icon.
        assertEquals("[MyJourneyActivity, MoneyPackageActivity, FeedBackSuggestionsActivity, CustomerServiceCenterActivity,"
                + " SettingActivity, RecommendActivity, OneKeyPlicemanActivity, PersionMessageActivity, MoreNoticeActivity]",
                opened.toString());
    }

    /** Taps the destination, searches the keyword in the address picker, picks the first tip and opens the confirm screen. */
    private CallcarNetCarSelectedActivity destination(String keyword) throws Exception {
        // Shared flow for the destination field: open the picker, pick, hand the result back, then
        // take the confirm screen the result starts.
        main.findViewById(R.id.callcar_main_termini).performClick();
        returnTo(main, pick(AppRun.follow(CallcarChoiceAddressActivity.class), keyword));
        return AppRun.follow(CallcarNetCarSelectedActivity.class);
    }

    /**
     * Returns the picker so the caller can hand its result back with returnTo; typing the keyword
     * starts the search, and the first row is tapped once one appears.
     */
    private static CallcarChoiceAddressActivity pick(CallcarChoiceAddressActivity picker, String keyword) throws Exception {
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText(keyword);
        RecyclerView list = picker.findViewById(R.id.choice_address_list);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 5000));
        list.getChildAt(0).performClick();
        return picker;
    }

    /** Picks the city from the main screen's city list. */
    private void city(String name) throws Exception {
        main.findViewById(R.id.callcar_main_currentcity).performClick();
        CallcarChoiceBusnCityActivity cities = AppRun.follow(CallcarChoiceBusnCityActivity.class);
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // The city list loads after the screen opens; the filter is typed only after it has
        // entries.
        AppRun.waitFor(() -> list.getCount() > 0, 5000);
        ((EditText) cities.findViewById(R.id.fillter_edit)).setText(name);
        // The filter must narrow the list to exactly one city, so position 0 is that city.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        returnTo(main, cities);
    }

    /** Hands the result the finished screen set to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) throws Exception {
        // The screen must have finished itself, so its result code and intent are final before
        // they are handed on.
        assertTrue(finished.isFinishing());
        // The finished screen's own starting intent is passed as the request, and its result code
        // and data go to the caller as Android would deliver them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppRun.waitFor(() -> false, 200);
    }

    /** The waiting screen the confirm screen opened, and the order it names as the stand-in holds it. */
    private static JsonObject waitingFor() throws Exception {
        // The waiting screen must be the next started screen, with a limit of 10000.
        Intent wait = AppRun.nextStarted(10000);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        // Exactly one order must exist, so the first entry of the history page is the order just
        // placed.
        assertEquals(1, placed());
        JsonObject trips = JsonParser.parseString(AppRun.post("method=order.getPassHistoryTrip&pageNo=1&pageSize=10&tokenId=" + token()))
                .getAsJsonObject().getAsJsonObject("response");
        JsonObject order = trips.getAsJsonArray("result").get(0).getAsJsonObject();
        // The history entry's orderId must equal the id the waiting screen was started with.
        assertEquals(order.get("orderId").getAsString(), wait.getStringExtra("orderId"));
        return order;
    }

    /** How many orders the stand-in holds for the logged-in passenger. */
    private static int placed() throws Exception {
        // totalCount of the history query counts this passenger's orders; history page 1 of size
        // 10 is requested only to get that field.
        return JsonParser.parseString(AppRun.post("method=order.getPassHistoryTrip&pageNo=1&pageSize=10&tokenId=" + token()))
                .getAsJsonObject().getAsJsonObject("response").get("totalCount").getAsInt();
    }

    private static String token() {
        // The login token is saved under the key "tocken" in the "config" preferences; without a
        // login this gives "", and queries carry an empty tokenId.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("tocken", "");
    }

    private List<String> tabTitles() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf makes a tab with no text appear as "null" in the list.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private Object pagerFragment(int index) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The pager's adapter is cast to FragmentPagerAdapter and asked for the fragment at the
        // index.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }
}
