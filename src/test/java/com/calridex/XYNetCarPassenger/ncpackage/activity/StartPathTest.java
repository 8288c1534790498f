/*
 * Checks what LoadingActivity does on a launcher start when a token is already stored. With the
 * server up, it leads to the main screen, whose service tabs, push service start and side-menu
 * screens are checked. With the server down, it shows a network dialog: cancel closes the splash,
 * and OK with Wi-Fi on checks the token again. Pressing back before the check fails leaves no
 * dialog. Every test gets AppRun.start before and AppRun.stop after; dialogOf finds the dialog
 * that belongs to one screen, and menu opens the main screen's side-menu popup.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.PersionMessageActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.CustomerServiceCenterActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.FeedBackSuggestionsActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.OneKeyPlicemanActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingActivity;
import com.calridex.XYNetCarPassenger.controller.share.activity.RecommendActivity;
import com.calridex.XYNetCarPassenger.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiServer;

/** The start path from the launcher, with a stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void start() throws Exception {
        // Every test begins with the server up; some stop it with ApiServer.stop themselves.
        AppRun.start();
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void storedTokenOpensTheMainScreenItsCityTabsSocketAndMenu() throws Exception {
        // Logging in first leaves a stored token for the launcher start below.
        AppRun.logIn("13800000071");
        AppRun.waitFor(() -> false, 3500); // that main screen has started the push service too: forget it
        // Empties the application's queue of started services, so the wait below sees only a start
        // made by the new main screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // ACTION_MAIN makes this a launcher start of the splash.
        AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        CallcarMainActivity main = AppRun.follow(CallcarMainActivity.class);
        // the stand-in's city list gives 北京市 (where the device is) the service codes 1,2,3,4,5,7
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null, 10000));
        List<String> tabs = new ArrayList<>();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.add(adapter.getPageTitle(i).toString());
        }
        // Six tabs for the six service codes, in this order.
        assertEquals(Arrays.asList("网约快车", "出租车", "城际", "租赁", "代驾", "城际网约"), tabs);
        Intent[] service = new Intent[1];
        // The one-element array lets the lambda keep the service it took; each try takes the next
        // queued start, so starts of other services are passed over until PushService comes.
        assertTrue(AppRun.waitFor(() -> (service[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(PushService.class.getName()), 5000));

        List<Class<? extends Activity>> items = Arrays.asList(MyJourneyActivity.class, MoneyPackageActivity.class,
                FeedBackSuggestionsActivity.class, CustomerServiceCenterActivity.class, SettingActivity.class);
        // Each item is clicked at position i on a freshly opened menu, with its row built by the
        // adapter; items holds the screen expected for each position, in order.
        for (int i = 0; i < items.size(); i++) {
            ListView list = menu(main).findViewById(R.id.person_center_lv);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            AppRun.follow(items.get(i));
        }
        int[] controls = {R.id.persion_photo_iv, R.id.recommender_tv, R.id.safe_tv};
        List<Class<? extends Activity>> screens = Arrays.asList(PersionMessageActivity.class, RecommendActivity.class,
                OneKeyPlicemanActivity.class);
        for (int i = 0; i < controls.length; i++) {
            // The photo, recommender and safety controls each lead to the screen at the same index
            // in screens.
            menu(main).findViewById(controls[i]).performClick();
            AppRun.follow(screens.get(i));
        }
    }

    @Test
    public void serverDownShowsTheNetworkDialog() throws Exception {
        // The splash's token check reads the token from the config preferences under the key
        // tocken.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("tocken", "T1").commit();
        ApiServer.stop(); // the setting still points at it
        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits up to 30000 ms, because the request to the stopped server has to fail before the
        // dialog appears.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        assertEquals("网络错误，请检查网络", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.findViewById(R.id.callcar_main_network_dialog2_ok));
        dialog.findViewById(R.id.callcar_main_network_dialog2_cancel).performClick();
        // Cancel closes the splash.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void okWithWifiOnChecksTheTokenAgain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("tocken", "T1").commit();
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Wi-Fi is switched on above, so the dialog's OK retries the check instead of leaving it.
        ApiServer.stop();
        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        // dialogOf matches only this splash's dialog, not one left over from an earlier test.
        assertTrue(AppRun.waitFor(() -> dialogOf(loading) != null, 30000));
        AppRun.start(); // the server is back
        dialogOf(loading).findViewById(R.id.callcar_main_network_dialog2_ok).performClick();
        // the stand-in never issued T1: the check sends the user to log in
        Intent next = AppRun.nextStarted(10000);
        assertNotNull(next);
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashShowsNoDialogWhenTheTokenCheckFails() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("tocken", "T1").commit();
        ApiServer.stop();
        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        // Back is pressed before the token check has answered.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isFinishing());
        // the splash's token check still goes out, and fails after the screen has closed
        assertTrue(AppRun.waitFor(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The closed splash never shows its dialog, even though the failure toast appears.
        assertNull(dialogOf(loading));
    }

    /** The dialog the screen showed, or null (screens of an earlier test may still show their own). */
    private static Dialog dialogOf(Activity screen) {
        // ShadowDialog lists every dialog shown so far; each dialog's context wraps its activity,
        // so the base context is compared to the screen by identity.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) shown.getContext()).getBaseContext() == screen) {
                return shown;
            }
        }
        return null;
    }

    /** Opens the main screen's side menu (the user icon) and returns its view. */
    private static View menu(CallcarMainActivity main) {
        // The user icon opens the side menu as a popup, and the latest popup's content is taken as
        // the menu.
        main.findViewById(R.id.callcar_main_login).performClick();
        return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }
}
