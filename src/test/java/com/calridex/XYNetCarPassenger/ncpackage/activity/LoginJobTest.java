package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingActivity;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.push.PushService;
import com.calridex.XYNetCarPassenger.utils.ACache;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Log in with an SMS code from the app's start, stay logged in, be logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * The number that logIn() types and whose code is looked up in ApiServer.smsCode.
     */
    private static final String PHONE = "13800000081";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one running PushService, or null once socketStopped() has destroyed it.
     */
    private ServiceController<PushService> push;

    @Before
    public void start() throws Exception {
        AppRun.start();
        services(); // the push socket the app opened at its start
    }

    @After
    public void stop() {
        // It is null if the test already saw the service stopped.
        if (push != null) {
            push.destroy();
        }
        AppRun.stop();
    }

    /** Some devices and emulators report no Android ID: logging in still works. */
    @Test
    public void aDeviceWithoutAnAndroidIdLogsIn() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // GetUUID keeps its id in a static field "uuid". Clearing it makes the login build a fresh
        // id while the Android ID is null.
        java.lang.reflect.Field cached = GetUUID.class.getDeclaredField("uuid");
        cached.setAccessible(true);
        Object id = cached.get(null);
        cached.set(null, null); // a new install has no id yet
        try {
            AppRun.logIn("13800000082");
            assertEquals("13800000082", config().getString("phoneNumber", ""));
        } finally {
            // Puts back the cached id so later tests in the same run see the value they had
            // before.
            cached.set(null, id);
        }
    }

    @Test
    public void logInStayLoggedInAndHearLoginElsewhere() throws Exception {
        AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        LoginMainActivity login = AppRun.follow(LoginMainActivity.class);
        // Waits up to 10 s for the start-up flow to store a non-empty "couponapi" value before the
        // login starts.
        assertTrue(AppRun.waitFor(() -> !config().getString("couponapi", "").isEmpty(), 10000));
        logIn(login, null);
        TimeButton key = login.findViewById(R.id.getkey_button);
        // Once a code has been asked for, the key button is disabled and counts down, for example
        // "60秒后重试".
        assertFalse(key.isEnabled());
        assertTrue(key.getText().toString().matches("\\d+秒后重试"));
        AppRun.follow(CallcarMainActivity.class);
        assertEquals(PHONE, config().getString("phoneNumber", ""));
        // The token is also kept in SPUtil's "Login" store, and passId is kept in ACache. Both
        // must match the "config" copies.
        assertEquals(config().getString("tocken", ""), new SPUtil().get(app, "Login", "tocken", ""));
        assertEquals(config().getString("passId", ""), ACache.get(app).getAsString("passId"));
        socketStarted();

        // the same number logs in on another device: the push socket hears optionType 8
        AppRun.post("method=common.getCodeByPhone&loginMobile=" + PHONE);
        AppRun.post("method=passager.logon&deviceId=another&loginMobile=" + PHONE + "&code=" + ApiServer.smsCode(PHONE));
        AppRun.follow(CallcarMainActivity.class);
        // The cast shows that this warning is an androidx dialog. The settings dialogs are read
        // through ShadowAlertDialog as platform dialogs.
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，请退出或重新登录！", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        // The token is cleared as soon as the warning shows, before the user presses anything.
        assertEquals("", config().getString("tocken", ""));
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(socketStopped());
        logIn(AppRun.follow(LoginMainActivity.class), null);
        AppRun.follow(CallcarMainActivity.class);

        // started again: the stored token passes passager.verifyToken
        AppRun.open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.follow(CallcarMainActivity.class);
    }

    /** The push server can't be reached when the push service starts: the main thread goes on, the socket retries. */
    @Test
    public void pushServerDownDoesNotHoldTheMainThread() throws Exception {
        // The current push port is saved so it can be restored after it is pointed at a dead one.
        int pushPort = HttpUtil.socket("", 0).getPort();
        // An ephemeral port is bound and closed at once, so it is free with nothing listening.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        HttpUtil.standIn(HttpUtil.standInBase, closed.getLocalPort()); // nothing listens there
        PushManager.pushManager = null; // a new process's push socket
        long started = System.currentTimeMillis();
        // Uses the controller that start() built. Connecting must not block, so the command has to
        // return in under 1000 ms.
        push.startCommand(0, 2);
        assertTrue(System.currentTimeMillis() - started < 1000);
        // The real port is restored so the socket's retry can connect.
        HttpUtil.standIn(HttpUtil.standInBase, pushPort);
        // A condition that is always false turns waitFor into a plain 4 s pause.
        AppRun.waitFor(() -> false, 4000); // its retry connects and ends
    }

    @Test
    public void logOutAndCloseTheAccountFromSettings() throws Exception {
        // AppRun.logIn returns the main screen, and settings() opens the settings screen from it.
        // The quit item asks for confirmation, which the negative button gives here.
        settings(AppRun.logIn(PHONE)).findViewById(R.id.setting_qiut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        LoginMainActivity login = AppRun.follow(LoginMainActivity.class);
        assertEquals("", config().getString("tocken", ""));
        assertTrue(socketStopped());

        logIn(login, null);
        CallcarMainActivity main = AppRun.follow(CallcarMainActivity.class);
        socketStarted();
        settings(main).findViewById(R.id.setting_zhuxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        login = AppRun.follow(LoginMainActivity.class);
        assertEquals("", config().getString("tocken", ""));
        assertTrue(socketStopped());
        // the closed account is refused with code 0010: the code's dialog
        logIn(login, null);
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该账号已被注销，申请开通请联系客服！".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        // The refusal keeps the user on the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginScreenChecksTheNumberTheCodeAndCountsFailures() throws Exception {
        LoginMainActivity login = AppRun.open(LoginMainActivity.class, new Intent());
        TimeButton key = login.findViewById(R.id.getkey_button);
        key.performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_textview, "12800000081");
        key.performClick();
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        assertTrue(key.isEnabled()); // no countdown: no code was asked for
        login.findViewById(R.id.login_button).performClick();
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());

        // A five-digit code is refused on the phone without being sent.
        logIn(login, "12345");
        assertEquals("验证码为空或不满足要求", ShadowToast.getTextOfLatestToast());
        // The wrong code takes a first digit the real code lacks. For example, a real 912345 gets
        // 000000 and a real 123456 gets 999999, so it can never match.
        String wrong = ApiServer.smsCode(PHONE).startsWith("9") ? "000000" : "999999";
        for (int i = 1; i <= 4; i++) {
            int shown = ShadowToast.shownToastCount();
            type(login, R.id.verif_code_textview, wrong);
            login.findViewById(R.id.login_button).performClick();
            // Each attempt waits for one more toast than were shown before its click, so the
            // assertion reads that attempt's toast.
            assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown, 10000));
            assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        }
        String code = ApiServer.smsCode(PHONE);
        type(login, R.id.verif_code_textview, code);
        login.findViewById(R.id.login_button).performClick();
        // After four server-rejected codes, even the correct code is stopped on the phone.
        assertEquals("您的验证码已连续输错4次,已被禁止登录", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor(() -> false, 2000);
        assertEquals(code, ApiServer.smsCode(PHONE)); // not sent: the stand-in still holds the code
        assertFalse(login.isFinishing());
    }

    /** Types the number, asks for a code, types the one the stand-in sent (or the one given) and taps login. */
    private static void logIn(LoginMainActivity login, String code) throws InterruptedException {
        type(login, R.id.phone_textview, PHONE);
        login.findViewById(R.id.getkey_button).performClick();
        assertTrue(AppRun.waitFor(() -> ApiServer.smsCode(PHONE) != null, 10000));
        type(login, R.id.verif_code_textview, code == null ? ApiServer.smsCode(PHONE) : code);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Opens the settings screen from the main screen's side menu. */
    static SettingActivity settings(CallcarMainActivity main) throws Exception {
        main.findViewById(R.id.callcar_main_login).performClick();
        // The side menu opens in a popup window, and its list is taken from the latest popup.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.person_center_lv);
        // Position 4 (id 4) is the settings entry. The row view comes from the adapter because
        // Robolectric has not laid out the list.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        return AppRun.follow(SettingActivity.class);
    }

    private SharedPreferences config() {
        // The same "config" file where the app keeps the token, the phone number and couponapi.
        return app.getSharedPreferences("config", 0);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the push service the app started, as Android would: one instance, a command per start. */
    private void services() {
        // Drains every start intent still queued. The first one creates the service, and each
        // intent then runs one onStartCommand, as repeated startService calls would.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (push == null) {
                push = Robolectric.buildService(PushService.class, i).create();
            }
            push.withIntent(i).startCommand(0, 1);
        }
    }

    /** The main screen starts the push service (BaseApplication.startSocket()); it runs. */
    private void socketStarted() throws InterruptedException {
        // peekNextStartedService leaves the intent in the queue, so services() still takes it.
        assertTrue(AppRun.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        services();
    }

    /** Whether the app stopped the push service; it is then destroyed, as Android would. */
    private boolean socketStopped() throws InterruptedException {
        // A one-element array lets the lambda hand the stopped intent out.
        Intent[] stopped = new Intent[1];
        AppRun.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null, 5000);
        // The result is false if nothing stopped within 5 s or a different service was stopped.
        if (stopped[0] == null || !PushService.class.getName().equals(stopped[0].getComponent().getClassName())) {
            return false;
        }
        push.destroy();
        // Clearing the field keeps stop() from destroying it twice and makes the next services()
        // build a new instance.
        push = null;
        return true;
    }
}
