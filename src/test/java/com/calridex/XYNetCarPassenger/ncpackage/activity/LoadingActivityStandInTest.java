package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.ApiServer;

/** The splash screen's token check goes to the API stand-in and follows its answer. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityStandInTest {

    @After
    public void stopStandIns() {
        ApiServer.stop();
        HttpUtil.standIn(null, 0);
    }

    @Test
    public void tokenCheckFollowsTheStandInsAnswer() throws Exception {
        // A device has an Android id (GetUUID reads it); Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "0123456789abcdef");
        String base = ApiServer.startForApp();
        post(base, "method=common.getCodeByPhone&loginMobile=13800000001");
        String logon = post(base, "method=passager.logon&loginMobile=13800000001&code=" + ApiServer.smsCode("13800000001"));
        String token = JsonParser.parseString(logon).getAsJsonObject().getAsJsonObject("response").get("tokenId").getAsString();

        assertEquals(CallcarMainActivity.class.getName(), screenAfterTokenCheck(token));
        assertEquals(LoginMainActivity.class.getName(), screenAfterTokenCheck("a token the stand-in never issued"));
    }

    private static String screenAfterTokenCheck(String token) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("tocken", token).commit();
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = null;
        for (int i = 0; next == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    private static String post(String base, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
