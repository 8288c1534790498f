/*
 * Drives the passenger app under Robolectric through taxi and designated-driver bookings the way a
 * user taps through them, then checks the order the server recorded. Each test gets an app started
 * by start and torn down by stop, and logs in with its own phone number. It selects a tab with
 * tab, fills the screens, and hands each finished screen's result back with pick or giveBack. It
 * then reads the next started Intent and fetches the stored order by id with order. Robolectric
 * does not deliver activity results on its own, so every finished screen must be passed back
 * through giveBack before its opener is used again.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.ApiServer;

/** Calling a taxi and booking a designated driver from the main screen's tabs, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TaxiAndDesignatedDriverTest {

    /**
     * Base URL returned by AppRun.start; get appends a path to it, so it is set before any test
     * body runs.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test works on a freshly started app; stop runs after
        // each one, whether the test passed or failed.
        base = AppRun.start();
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void taxiForTomorrowForSomeoneElseWithARemark() throws Exception {
        // Each test in this class logs in with a different phone number.
        CallcarMainActivity main = AppRun.logIn("13800000021");
        CallcarTaxiFragment1 taxi = tab(main, "出租车", CallcarTaxiFragment1.class);
        TextView start = taxi.getView().findViewById(R.id.callcar_main_start);
        // The pickup field fills in once the map has a location. The order's start address is
        // compared with this text at the end, so the test waits for it first.
        assertTrue(AppRun.waitFor(() -> start.getText().length() > 0, 10000));
        // later: tomorrow 09:30 on the time wheels
        taxi.getView().findViewById(R.id.callcar_main_pretime).performClick();
        taxi.getView().findViewById(R.id.callcar_choice_time).performClick();
        // DAY[1] is the second entry of the day wheel. The date assertion below expects today's
        // date plus one day, so this entry has to be tomorrow.
        this.<WheelView>popupView(main, R.id.main_wv).setSelectedItem(CallcarTaxiFragment1.DAY[1]);
        // A waitFor whose condition never holds is a plain pause of up to 100 ms, giving posted UI
        // work time to run before the next wheels are set.
        AppRun.waitFor(() -> false, 100);
        this.<WheelView>popupView(main, R.id.main_wv1).setSelectedItem("09点");
        this.<WheelView>popupView(main, R.id.main_wv2).setSelectedItem("30分");
        AppRun.waitFor(() -> false, 100);
        // popupView searches the windows attached to the WindowManager, because the time wheels
        // and their OK button are in a popup, not in the activity's own view tree.
        popupView(main, R.id.callcar_main_wheelview_ok).performClick();
        taxi.getView().findViewById(R.id.callcar_main_termini).performClick();
        // pick finishes the address picker and returns its result to main; the selected-trip
        // screen that follow takes next is opened after that.
        pick(main, "天安门");

        CallcarTaxiSelectedActivity selected = AppRun.follow(CallcarTaxiSelectedActivity.class);
        selected.findViewById(R.id.callcar_main_somebody).performClick();
        CallcarSomebodyActivity somebody = AppRun.follow(CallcarSomebodyActivity.class);
        ((EditText) somebody.findViewById(R.id.callcar_somebody_name)).setText("李四");
        ((EditText) somebody.findViewById(R.id.callcar_somebody_number)).setText("13912345678");
        somebody.findViewById(R.id.callcar_somebody_ok).performClick();
        // The other person's name and number reach the selected screen only through giveBack;
        // without it selected never sees them.
        giveBack(selected, somebody);
        // On this screen callcar_main_money opens the remark screen, as the follow of
        // CallcarMsgActivity on the next line shows.
        selected.findViewById(R.id.callcar_main_money).performClick();
        CallcarMsgActivity remark = AppRun.follow(CallcarMsgActivity.class);
        ((EditText) remark.findViewById(R.id.callcar_msg_input)).setText("请到东门");
        remark.findViewById(R.id.callcar_msg_ok).performClick();
        giveBack(selected, remark);
        selected.findViewById(R.id.callcar_main_call).performClick();

        // Takes the next Intent the app starts within 10 s. The order fields are then read back
        // from the server by the orderId extra, not from the screen.
        Intent wait = AppRun.nextStarted(10000);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals("天安门", wait.getStringExtra("terminiString"));
        JsonObject order = order(wait.getStringExtra("orderId"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The expected time is tomorrow's calendar date in yyyy-MM-dd, followed by the wheel
        // choice 09:30 with zero seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime()) + " 09:30:00",
                order.get("orderTime").getAsString());
        // The value is 1 here, after a time was chosen on the wheels. The other-city test, which
        // makes no time choice, expects 0.
        assertEquals("1", order.get("orderPrescptType").getAsString());
        assertEquals("1", order.get("carNat").getAsString());
        assertEquals(start.getText().toString(), order.get("orderStartAddress").getAsString());
        // Compared within 0.001 degrees, so a small rounding of the located pickup's latitude
        // still passes.
        assertEquals(39.9087, order.get("orderStartLat").getAsDouble(), 0.001);
        assertEquals("13912345678", order.get("otherPhone").getAsString());
        assertEquals("1", order.get("isOther").getAsString());
        // The server stores the remark with the fixed prefix "捎话:" ahead of the typed text.
        assertEquals("捎话:请到东门", order.get("comment").getAsString());
    }

    @Test
    public void taxiInAnotherCityWithThePickupFromThePicker() throws Exception {
        CallcarMainActivity main = AppRun.logIn("13800000022");
        tab(main, "出租车", CallcarTaxiFragment1.class);
        // The user looks at the screen a moment: a tab's banner answer that reaches it after the
        // city pick has replaced the tab stops the app (CallCarSpecialLineFragment3).
        AppRun.waitFor(() -> false, 6000);
        // Opens the city picker. The taxi tab is looked up again afterwards because a different
        // fragment class, CallcarOtherTaxiFragment1, serves it once another city is chosen.
        main.findViewById(R.id.callcar_main_currentcity).performClick();
        CallcarChoiceBusnCityActivity cities = AppRun.follow(CallcarChoiceBusnCityActivity.class);
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // The filter is typed only once the city list has rows; the click then takes the first row
        // the filter leaves.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
        ((EditText) cities.findViewById(R.id.fillter_edit)).setText("上海");
        // A null view and id 0 with position 0 clicks the first city matching the filter.
        list.performItemClick(null, 0, 0);
        giveBack(main, cities);

        CallcarOtherTaxiFragment1 taxi = tab(main, "出租车", CallcarOtherTaxiFragment1.class);
        // The current-city label shows "上海市", although the filter typed was "上海".
        assertEquals("上海市", ((TextView) main.findViewById(R.id.callcar_main_currentcity)).getText().toString());
        taxi.getView().findViewById(R.id.callcar_main_start).performClick();
        pick(main, "人民广场");
        taxi.getView().findViewById(R.id.callcar_main_termini).performClick();
        pick(main, "外滩");
        // No time was chosen here, so the call is made as soon as the selected-trip screen opens.
        AppRun.follow(CallcarTaxiSelectedActivity.class).findViewById(R.id.callcar_main_call).performClick();

        Intent wait = AppRun.nextStarted(10000);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        JsonObject order = order(wait.getStringExtra("orderId"));
        assertEquals("人民广场", order.get("orderStartAddress").getAsString());
        assertEquals("外滩", order.get("orderEndAddress").getAsString());
        assertEquals("0", order.get("orderPrescptType").getAsString());
    }

    @Test
    public void designatedDriverQuotedFromTheRoute() throws Exception {
        CallcarMainActivity main = AppRun.logIn("13800000023");
        CallcarDsnDriverFragment1 dsn = tab(main, "代驾", CallcarDsnDriverFragment1.class);
        TextView start = dsn.getView().findViewById(R.id.callcar_main_start);
        assertTrue(AppRun.waitFor(() -> start.getText().length() > 0, 10000));
        dsn.getView().findViewById(R.id.callcar_main_termini).performClick();
        pick(main, "首都机场");
        CallcarDsnSelectActivity selected;
        // While the quote is still on its way, calling is refused. (The stand-in answers under its
        // class lock: holding it keeps the quote on its way.)
        synchronized (ApiServer.class) {
            selected = AppRun.follow(CallcarDsnSelectActivity.class);
            selected.findViewById(R.id.callcar_main_call).performClick();
            // ShadowToast reports only the newest toast, so this check has to come before anything
            // else shows one.
            assertEquals("未获取到预估价格", ShadowToast.getTextOfLatestToast());
        }
        TextView price = selected.findViewById(R.id.price);
        // Once the lock is released, the price label fills in with a "约" prefix; the second call
        // is made only after that.
        assertTrue(AppRun.waitFor(() -> price.getText().toString().startsWith("约"), 10000));
        selected.findViewById(R.id.callcar_main_call).performClick();

        Intent wait = AppRun.nextStarted(10000);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        JsonObject order = order(wait.getStringExtra("orderId"));
        assertEquals("3", order.get("carBusn").getAsString());
        assertEquals("首都机场", order.get("orderEndAddress").getAsString());
        // The label is "约" + preMoney + "元"; for example, a preMoney of 58 must show as 约58元.
        assertEquals(price.getText().toString(), "约" + order.get("preMoney").getAsString() + "元");
        assertTrue(order.get("preMile").getAsDouble() > 0);
    }

    @Test
    public void leavingTheMainScreenEndsTheDesignatedDriverCarRefresh() throws Exception {
        CallcarMainActivity main = AppRun.logIn("13800000026");
        CallcarDsnDriverFragment1 dsn = tab(main, "代驾", CallcarDsnDriverFragment1.class);
        // once its map has loaded, the tab refreshes the cars around the pickup every 15 s
        assertTrue(AppRun.waitFor(() -> dsn.handler.hasMessages(1), 10000));
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are driven in the order Android uses when the screen is left.
        // The refresh message must be gone once destroy has run.
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        android.callActivityOnDestroy(main);
        assertFalse(dsn.handler.hasMessages(1));
    }

    @Test
    public void noDestinationBeforeThePickupIsKnown() throws Exception {
        // The user taps "where to" on the designated-driver tab as it appears, before the map has
        // found the pickup.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity a, Bundle state) {
                if (a instanceof CallcarMainActivity) {
                    ((CallcarMainActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                                  @NonNull View v, Bundle s) {
                                    if (f instanceof CallcarDsnDriverFragment1) {
                                        v.findViewById(R.id.callcar_main_termini).performClick();
                                    }
                                }
                            }, false);
                }
            }

            // The remaining lifecycle steps are not needed, so their overrides do nothing.
            public void onActivityStarted(@NonNull Activity a) { }
            public void onActivityResumed(@NonNull Activity a) { }
            public void onActivityPaused(@NonNull Activity a) { }
            public void onActivityStopped(@NonNull Activity a) { }
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle state) { }
            public void onActivityDestroyed(@NonNull Activity a) { }
        });
        CallcarMainActivity main = AppRun.logIn("13800000024");
        tab(main, "代驾", CallcarDsnDriverFragment1.class);
        assertEquals("请选择上车点", ShadowToast.getTextOfLatestToast());
        // A null from nextStarted within 500 ms shows that no destination screen was opened.
        assertNull(AppRun.nextStarted(500));
    }

    @Test
    public void orderingAfterTheLoginHasEnded() throws Exception {
        CallcarMainActivity main = AppRun.logIn("13800000025");
        CallcarTaxiFragment1 taxi = tab(main, "出租车", CallcarTaxiFragment1.class);
        taxi.getView().findViewById(R.id.callcar_main_termini).performClick();
        pick(main, "天安门");
        CallcarTaxiSelectedActivity selected = AppRun.follow(CallcarTaxiSelectedActivity.class);
        // the server ends the session, as it does when a login expires
        AppRun.post("method=passager.logout&tokenId=" + config().getString("tocken", ""));
        selected.findViewById(R.id.callcar_main_call).performClick();

        // A call made with the ended token leads to the login screen instead of the wait screen.
        Intent login = AppRun.nextStarted(10000);
        assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("您的登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(selected.isFinishing());
        // passId is cleared from config, and the server's order list reads as the empty JSON array
        // "[]".
        assertEquals("", config().getString("passId", ""));
        assertEquals("[]", get("/standin/orders"));
    }

    /** A control of the stand-in, as a run's operator reads it. */
    private String get(String path) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream even when
        // the read fails.
        try (java.io.InputStream in = new java.net.URL(base + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * The app's "config" preferences, from which orderingAfterTheLoginHasEnded reads the session
     * token and passId.
     */
    private static android.content.SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The order as the stand-in keeps it (its trip details). */
    private static JsonObject order(String id) throws Exception {
        // Asks the server for the trip details of genId and returns the first element of its
        // "response" array; a missing or empty array makes this throw and fail the test.
        return JsonParser.parseString(AppRun.post("method=order.getPassHistoryTripInfo&genId=" + id)).getAsJsonObject()
                .getAsJsonArray("response").get(0).getAsJsonObject();
    }

    /** Selects the tab of that title on the main screen and returns its fragment. */
    private static <T extends Fragment> T tab(CallcarMainActivity main, String title, Class<T> type) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Waits up to 10 s until the TabLayout has at least one tab.
        assertTrue(AppRun.waitFor(() -> tabs.getTabCount() > 0, 10000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the tab's CharSequence text by content. Every tab with that
            // title gets selected; if none matches, nothing is selected and the search below times
            // out.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // A one-element array lets the lambda store the fragment, since a lambda can only read
        // effectively final locals.
        Fragment[] found = new Fragment[1];
        AppRun.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view exists counts, so callers can use getView() at once;
                // if several match, the last in the list wins.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 10000);
        // waitFor's result is not checked; this assertion fails instead and names the fragment
        // class that was not found.
        assertNotNull("no " + type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /** On the address picker the screen opened: types the keyword and picks the first tip. */
    private static void pick(Activity opener, String keyword) throws Exception {
        CallcarChoiceAddressActivity picker = AppRun.follow(CallcarChoiceAddressActivity.class);
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText(keyword);
        RecyclerView list = picker.findViewById(R.id.choice_address_list);
        // The tip list fills after the keyword is typed; row 0 is the first tip.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
        list.getChildAt(0).performClick();
        giveBack(opener, picker);
    }

    /** Hands the result a finished screen set to the screen that opened it, as Android does. */
    private static void giveBack(Activity opener, Activity done) throws Exception {
        // The finished screen must already have called finish, or its result is not set yet.
        assertTrue(done.isFinishing());
        // receiveResult takes the request Intent, here the done screen's own starting Intent, plus
        // the screen's result code and data.
        shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // A short pause lets the opener act on the result before the test continues.
        AppRun.waitFor(() -> false, 200);
    }

    /** A view in a popup window shown over the screen. */
    @SuppressWarnings("unchecked")
    private <V extends View> V popupView(Activity screen, int id) {
        WindowManager wm = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        // Looks through every window root the shadow WindowManager holds and returns the first
        // shown view with that id; views in hidden popups are skipped.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return (V) v;
            }
        }
        // The message carries the resource entry name of id, so a failure says which view was
        // missing.
        throw new AssertionError("no popup shows " + screen.getResources().getResourceEntryName(id));
    }
}
