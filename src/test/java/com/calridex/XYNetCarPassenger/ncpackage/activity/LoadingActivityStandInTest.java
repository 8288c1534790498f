package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;

/** The splash screen's token check goes to the API stand-in and follows its answer. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityStandInTest {

    @After
    public void stopStandIns() {
        AppRun.stop();
    }

    @Test
    public void tokenCheckFollowsTheStandInsAnswer() throws Exception {
        AppRun.start();
        AppRun.post("method=common.getCodeByPhone&loginMobile=13800000001");
        String logon = AppRun.post("method=passager.logon&loginMobile=13800000001&code=" + ApiServer.smsCode("13800000001"));
        String token = JsonParser.parseString(logon).getAsJsonObject().getAsJsonObject("response").get("tokenId").getAsString();

        assertEquals(CallcarMainActivity.class.getName(), screenAfterTokenCheck(token));
        assertEquals(LoginMainActivity.class.getName(), screenAfterTokenCheck("a token the stand-in never issued"));
    }

    /** An answer queued for the main thread still reaches its anonymous handler after a garbage collection. */
    @Test
    public void queuedAnswerOutlivesAGarbageCollection() throws Exception {
        AppRun.start();
        AtomicReference<String> answer = new AtomicReference<>();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getCodeByPhone");
        params.put("loginMobile", "13800000001");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                answer.set(content);
            }
        });
        // The pause lets the answer come back and be queued before System.gc() runs, so the
        // collection happens while only the queued answer refers to the handler.
        Thread.sleep(1500);
        System.gc();
        assertTrue(AppRun.waitFor(() -> answer.get() != null, 5000));
        // A getCodeByPhone answer is JSON whose top-level "code" is "0000" here.
        assertEquals("0000", JsonParser.parseString(answer.get()).getAsJsonObject().get("code").getAsString());
    }

    private static String screenAfterTokenCheck(String token) throws Exception {
        // The token goes under the key "tocken" in "config", and commit() writes synchronously, so
        // LoadingActivity reads it when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("tocken", token).commit();
        AppRun.open(LoadingActivity.class, new Intent());
        // Waits up to 10000 ms for the activity the splash screen starts and returns that
        // activity's class name.
        return AppRun.nextStarted(10000).getComponent().getClassName();
    }
}
