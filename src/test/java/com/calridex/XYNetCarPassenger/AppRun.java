package com.calridex.XYNetCarPassenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Test support: runs the app as a user would, under Robolectric, with the stand-in servers on
 * 127.0.0.1 and the app's setting pointing at them.
 */
public final class AppRun {

    private static String base;

    private AppRun() {
    }

    /** Starts the stand-ins and turns the setting on; the device gets an id and the permissions the screens ask for. */
    public static String start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        base = ApiServer.startForApp();
        return base;
    }

    /**
     * Stops the stand-ins. The app's statics outlive a test in Robolectric's sandbox: the push
     * manager of this run is dropped, as a new process would not have it, since its reconnect loop
     * holds its one connect thread once its server is gone.
     */
    public static void stop() {
        ApiServer.stop();
        HttpUtil.standIn(null, 0);
        PushManager.pushManager = null;
    }

    /** Lets the main looper run, with its clock following real time, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The next screen the app started within the time, or null; the system's permission prompts are passed over. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next[0] != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction())) {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** Opens a screen the way Android does: created, started, resumed and visible. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the next screen the app started, checking it is the one expected. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent next = nextStarted(10000);
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + next);
        }
        return open(expected, next);
    }

    /** Logs in on the login screen with the code the stand-in sent, and opens the main screen it leads to. */
    public static CallcarMainActivity logIn(String phone) throws Exception {
        LoginMainActivity login = open(LoginMainActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.phone_textview)).setText(phone);
        login.findViewById(R.id.getkey_button).performClick();
        waitFor(() -> ApiServer.smsCode(phone) != null, 10000);
        ((EditText) login.findViewById(R.id.verif_code_textview)).setText(ApiServer.smsCode(phone));
        login.findViewById(R.id.login_button).performClick();
        return follow(CallcarMainActivity.class);
    }

    /** A raw request to the API stand-in, as a run's operator would make it. */
    public static String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finished trip (26 yuan) of the token's user, paid with the given form fields unless they are null. */
    public static String trip(String token, String payment) throws Exception {
        String a = post("method=order.placeCarOrder&tokenId=" + token + "&carBusn=0&carNat=0&carType=1&orderType=0"
                + "&orderPrescptType=1&orderStartLat=39.91&orderStartLng=116.40&orderEndLat=39.95&orderEndLng=116.46"
                + "&orderStartAddress=天安门&orderEndAddress=国贸&preMile=8000&preTime=900");
        String id = JsonParser.parseString(a).getAsJsonObject().getAsJsonObject("response").get("orderId").getAsString();
        for (int e : new int[]{1, 4, 5}) {
            ApiServer.driverEvent(id, e);
        }
        if (payment != null) {
            post("method=cash.cashConsume&tokenId=" + token + "&orderId=" + id + payment);
        }
        return id;
    }

    /** Whether a receiver of this class is registered so that only this app's broadcasts reach it. */
    public static boolean notExported(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> receiver.isInstance(r.broadcastReceiver) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
    }
}
