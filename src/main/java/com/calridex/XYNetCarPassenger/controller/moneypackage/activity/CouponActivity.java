/*
 * Shows the passenger's coupon web page after a three-step server exchange. onCreate reads the
 * stored profile from the "config" preferences and calls getSign. On success, getSign's signature
 * is passed to registerUser. A successful registration triggers getHtml, which fetches a fresh
 * signature, saves it under "sign" and has loadUrl open the page in the WebView. The profile
 * fields, createTime and keepData are shared by these steps, so registerUser must run after
 * getSign has set the two timestamps. The back control walks the WebView's history before closing
 * the screen.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Description: 优惠券界面
 */
public class CouponActivity extends Activity implements View.OnClickListener {
    /**
     * Hosts the coupon page; initView configures it and loadUrl gives it a client that keeps links
     * inside it.
     */
    private WebView mWebView;
    private LinearLayout back_layout;
    private String phoneNumber;
    private SharedPreferences sp;
    /**
     * getHtml loads the page only while this is false.
     */
    private boolean openFlag = false;
    private String imageUrl;
    private String nickName;
    /**
     * Compact timestamp written by getSign; registerUser sends it again with the same fixed
     * suffix, so both requests carry an identical "keep" value.
     */
    private String keepData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // The same "config" file holds the login profile, the coupon base address and the sign
        // saved by getHtml.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initView();
        String sign = sp.getString("sign", "");
        phoneNumber = sp.getString("phoneNumber", "");
        nickName = sp.getString("name","");
        imageUrl = sp.getString("imageUrl","");
        // Falls back to a default display name ("乘客", passenger) so that user_name and nick_name
        // are never sent empty.
        if(TextUtils.isEmpty(nickName)){
            nickName = "乘客";
        }
        // With no profile image, the shared logo address is used as the head portrait instead;
        // that value may itself be empty.
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = sp.getString("shareLogo","");
        }
        // Type "2" is sent when a sign was stored on an earlier visit and "1" when none exists;
        // the same type is passed on to registerUser.
        if (!TextUtils.isEmpty(sign)) {
            getSign("2");
        }else{
            getSign("1");
        }
    }
    /**
     * Set in getSign and reused by registerUser, so the register call repeats the exact
     * create_time that was signed.
     */
    private String createTime;
    /**
     * 获取sign
     */
    public void getSign(final String type) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("method", "user.takeSignCore");

        map.put("appKey", "android");

        map.put("v", "1.0");

        map.put("messageFormat", "json");

        map.put("phonenumber", phoneNumber);

        map.put("user_name", nickName);
        map.put("nick_name", nickName);
        map.put("signature", "");
        map.put("sex", sp.getString("sex", ""));
        // One Date instance feeds both formats, so create_time and keep describe the same second.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        createTime = formatter.format(currentTime);
        map.put("create_time", createTime);


        map.put("head_portrait", imageUrl);
        map.put("type", type);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        // keep is the 14-digit yyyyMMddHHmmss form of that moment, followed by a fixed six-digit
        // suffix.
        keepData = formatter1.format(currentTime);
        map.put("keep", keepData + "123456");
        // Only method, v and sign go into the POST; the whole profile travels inside sign as a
        // single JSON string.
        RequestParams params = new RequestParams();
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0");
        String pwd  = keepData+"123456";
        JSONObject mySign = new JSONObject();
        try {
            mySign.put("phonenumber", phoneNumber);
            mySign.put("user_name", nickName);
            mySign.put("nick_name", nickName);
            mySign.put("signature", "");
            mySign.put("sex", sp.getString("sex", ""));
            mySign.put("create_time", createTime);
            mySign.put("head_portrait", imageUrl);
            mySign.put("type", type);
            mySign.put("keep", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("sign", mySign.toString());
        HttpUtil.post("https://api.example", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        // The reply is parsed with Gson; only code "0000" continues to
                        // registration, and any other code ends the chain without a message.
                        Gson gson = new Gson();
                        TakeSignInfo result = gson.fromJson(content, TakeSignInfo.class);
                        if (result.getCode().equals("0000")) {
                            String mysign = result.getResponse().getMysign();
                            registerUser(mysign,type);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure shows a retry toast and ends the chain; nothing is
                        // retried automatically.
                        Toast.makeText(CouponActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * 注册手机号码
     *
     * @param mySign 获取到的sign
     * @param type
     */
    public void registerUser(String mySign,String type) {
        // Sends the profile again together with the server's signature, reusing createTime and
        // keepData from getSign so they match the values that were signed.
        WebServiceClient.getSharedClient(this).register(
                phoneNumber,
                nickName,
                nickName,
                "",
                sp.getString("sex", ""),
                createTime,
                imageUrl,
                type,
                mySign,
                keepData + "123456", new WebServiceClient.WebServiceCallback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse) {
                        TLog.e("liming" + baseResponse);
                        // Only a success flag of "1" moves on to loading the page; any other value
                        // stops silently.
                        if (baseResponse.getSuccess().equals("1")) {
                            getHtml();


                        }
                    }

                    @Override
                    public void failure(RetrofitError error, String failReason) {
                        Toast.makeText(CouponActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }


                });

    }
    /**获取sign后加载优惠券页面*/
    public void getHtml() {
        // Unlike getSign, this payload holds only the phone number.
        RequestParams params = new RequestParams();
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0");
        JSONObject mySign = new JSONObject();
        try {
            mySign.put("phonenumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("sign", mySign.toString());
        HttpUtil.post("https://api.example", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        Gson gson = new Gson();
                        TakeSignInfo result = gson.fromJson(content, TakeSignInfo.class);
                        if (result.getCode().equals("0000")) {
                            String mysign = result.getResponse().getMysign();
                            // Saving the new sign makes the next onCreate choose type "2"; commit
                            // writes it synchronously before the page is loaded.
                            SharedPreferences.Editor loginEditor = sp.edit();
                            loginEditor.putString("sign", mysign);
                            loginEditor.commit();
                            if(!openFlag){
                                loadUrl(phoneNumber,mysign);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Toast.makeText(CouponActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Runs from onCreate before any request starts, so mWebView is ready by the time getHtml's
     * callback calls loadUrl.
     */
    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);//返回按钮
        mWebView = (WebView) findViewById(R.id.result_web);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient());
        // JavaScript, built-in zoom and wide viewport are turned on for the coupon page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        back_layout.setOnClickListener(this);

    }

    /**
     * Builds the address from the stored "couponapi" base, the fixed coupon page path and the
     * phone number as a query parameter.
     */
    public void loadUrl(String phoneNumber,String sign){
       String url = sp.getString("couponapi","") + "/page/app/coupons/myTaxiCoupons.jsp?phonenumber="+phoneNumber;
        if (mWebView != null) {
            mWebView.loadUrl(url);
            // Replaces the client set in initView so that tapped links load inside this WebView
            // rather than being handed to another app.
            mWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout://点击返回按钮
                // The back control steps through the page history first and closes the screen only
                // when no earlier page remains.
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); // goBack()表示返回webView的上一页面
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
