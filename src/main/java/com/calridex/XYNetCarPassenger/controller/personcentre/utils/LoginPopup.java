/*
 * Shows a full-screen popup where a passenger enters a phone number, requests an SMS verification
 * code and logs in, using signed POST requests sent through HttpUtil. showLoginPopupWindow
 * inflates the layout and showView binds the widgets, so the click listener and the response
 * callbacks rely on those fields having been set there first. One shared listener handles the
 * close area, the code button and the login button: the code button leads to gainSecurityCode and
 * the login button to initLoading. The success path of initLoading stores the token and pass id,
 * sends login details over the push channel, then chains into initSuccress to fetch passenger
 * info. The fields tokenId, sp and message carry state between these asynchronous callbacks.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.LoginBean;
import com.calridex.XYNetCarPassenger.bean.LoginInvalid;
import com.calridex.XYNetCarPassenger.bean.LoginSuccess;
import com.calridex.XYNetCarPassenger.bean.LoginSuccessBean;
import com.calridex.XYNetCarPassenger.bean.ScuccessCodeBean;
import com.calridex.XYNetCarPassenger.bean.SecurityCodeData;
import com.calridex.XYNetCarPassenger.bean.UserInfo;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ACache;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

//封装的自定义的PopipWindow悬浮框类
public class LoginPopup extends Activity {

    /**
     * Static, so it always refers to the code field of the popup shown most recently, and it can
     * be reached without an instance.
     */
    public static EditText verifyNumber;
    private PopupWindow loginPopupWindow;
    private EditText phoneNumber;
    private TimeButton timeButton;
    private ProgressBar loginPb;
    private TextView statusTv;

    /**
     * Created on the first successful response from the "config" preferences file, then reused by
     * both login callbacks.
     */
    private SharedPreferences sp;
    private String tokenId;
    /**
     * Holds the text of the last sub-error read in initErrors.
     */
    private String message;
    /**
     * A second store, written alongside sp, that keeps passId and the token under the "Login"
     * name.
     */
    private SPUtil spUtil = new SPUtil();

    public interface LoginBack {
        void loginSeccess();
    }

    /**
     * Must run before any click or response arrives, because it creates every widget that the
     * listener and the callbacks touch.
     */
    public void showLoginPopupWindow(View v) {
        View view = View.inflate(v.getContext(), R.layout.view_log_in_popup, null);
        timeButton = (TimeButton) view.findViewById(R.id.login_time_button);
        statusTv = (TextView) view.findViewById(R.id.login_state_tv);
        // The code button starts disabled, and no line in this class calls setEnabled(true) on it.
        timeButton.setEnabled(false);
        // The fourth argument, true, makes the window focusable, so the EditText fields inside it
        // can take keyboard input.
        loginPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        loginPopupWindow.setOutsideTouchable(true);
        // 0x000000 has zero alpha, so the background is fully transparent. A non-null background
        // is what lets setOutsideTouchable dismiss the window on older Android versions.
        loginPopupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        loginPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        showView(view);
    }

    private void showView(View view) {
        loginPb = (ProgressBar) view.findViewById(R.id.login_pb);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.close_ll);
        phoneNumber = (EditText) view.findViewById(R.id.pop_phone_number_ed);
        verifyNumber = (EditText) view.findViewById(R.id.verify_number_ed);

        Button loginBnt = (Button) view.findViewById(R.id.log_in_bt);
        linearLayout.setOnClickListener(closePopupListener);
        // The countdown lasts 60 * 1000 = 60000 ms, which is 60 seconds. "获取验证码" (get code) is the
        // text before the countdown and "秒可重发" (seconds to resend) the text after it.
        timeButton.setTextAfter("秒可重发").setTextBefore("获取验证码").setLenght(60 * 1000);
        // All three clickable views share one listener, which tells them apart by view id.
        timeButton.setOnClickListener(closePopupListener);
        loginBnt.setOnClickListener(closePopupListener);

    }

    @Override
    protected void onDestroy() {
        timeButton.onDestroy();
        super.onDestroy();

    }

    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.close_ll:
                    loginPopupWindow.dismiss();
                    break;
                case R.id.login_time_button:
                    // Each branch sets the static TimeButton.flag: false for an empty or badly
                    // formatted number before returning, and true just before the code request is
                    // sent. The emptiness check here uses the untrimmed text.
                    if (phoneNumber.getText().toString().length() == 0) {
                        TimeButton.flag = false;
                        ToastUtils.showTaost(v.getContext(), "手机号码不能为空");
                        return;
                    } else if (!StringUtils.isPhoneNumberValid(phoneNumber.getText().toString())) {
                        ToastUtils.showTaost(v.getContext(), "手机号码格式不对");
                        TimeButton.flag = false;
                        return;
                    } else {
                        TimeButton.flag = true;
                        gainSecurityCode(v);
                    }
                    break;
                case R.id.log_in_bt:
                    // Both values are trimmed, so surrounding spaces do not count toward the
                    // length checks below.
                    String yanzhengnima = verifyNumber.getText().toString().trim();
                    String shoujihaoma = phoneNumber.getText().toString().trim();

                    // A number passes only if it has at least 11 characters and
                    // StringUtils.isPhoneNumberValid accepts it. For example, a 10-character entry
                    // is rejected by the length check alone.
                    if (shoujihaoma.length() < 11 | !StringUtils.isPhoneNumberValid(shoujihaoma)) {
                        ToastUtils.showTaost(v.getContext(), "号码不满足要求");
                    } else if (yanzhengnima.isEmpty() | yanzhengnima.length() < 6) {
                        ToastUtils.showTaost(v.getContext(), "验证码为空或不满足要求");
                    } else {
                        initLoading(v, shoujihaoma, yanzhengnima);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * The same parameters are built twice. The map is the only input to ApiUtils.sign, and the
     * RequestParams object is what is actually sent. A key added to params but not to map would
     * therefore be sent without being covered by the sign.
     */
    protected void initLoading(final View v, String phoneNumber, String code) {
        // 1.加载进度条效果
        loginPb.setVisibility(View.VISIBLE);
        // 2. 请求数据（post请求）
        String deviceId = GetUUID.getUDID(v.getContext());
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "passager.logon");
        map.put("loginMobile", phoneNumber);
        map.put("code", code);
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("deviceId", deviceId);
        map.put("messageFormat", "json");
        RequestParams params = new RequestParams();
        params.put("method", "passager.logon");
        params.put("loginMobile", phoneNumber);
        params.put("code", code);
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("deviceId", deviceId);
        params.put("messageFormat", "json");

        String sign = ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER");
        // The sign is added only after signing, so it is not part of its own input.
        params.put("sign", sign);

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responsePost) {

                Log.i("test","登录返回----------------");
                // The response is parsed as LoginBean only to read its code. Only "0000" takes the
                // success path; any other code goes to initErrors.
                LoginBean loginBean = new Gson().fromJson(responsePost, LoginBean.class);
                if (loginBean.getCode().equals("0000")) {
                    LoginSuccess loginSuccess = new Gson().fromJson(responsePost, LoginSuccess.class);
                    String msg = loginSuccess.getMsg();
                    LoginSuccess.ResponseBean response = loginSuccess.getResponse();
                    String passId = response.getPassId();
                    // passId is written to three places: ACache, the "config" preferences, and
                    // spUtil's "Login" store. Code that reads these back must use the same key
                    // spellings, including "tocken".
                    ACache.get(BaseApplication.getAppContext()).put("passId",passId);
                    tokenId = response.getTokenId();
                    String loginMobile = response.getLoginMobile();
                    if (sp == null) {
                        sp = v.getContext().getSharedPreferences("config", MODE_PRIVATE);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("tocken", tokenId);
                    editor.putString("phoneNumber", loginMobile);
                    editor.putString("passId", passId);
                    // commit writes synchronously on the callback's thread, unlike apply.
                    editor.commit();
                    //获取当前登录的值保存本地。
                    spUtil.put(BaseApplication.getAppContext(),"Login","passId",passId);
                    spUtil.put(BaseApplication.getAppContext(),"Login","tocken",tokenId);
                    //连接推送服务
                    PushManager.getInstance().Connect();
                    //通过推送通道发送登录信息
                    HashMap<String, String> rawParams = new HashMap<>();
                    // This map exists only to compute signMD5. The JSON in pushInfo repeats the
                    // same fields and adds the sign.
                    rawParams.put("loginMobile", loginMobile);
                    rawParams.put("appKey", "android");
                    rawParams.put("messageFormat", "json");

                    rawParams.put("userType", "2");
                    rawParams.put("tokenId", tokenId);
                    rawParams.put("icu", "0");
                    rawParams.put("version", "1.0");
                    String signMD5 = ApiUtils.sign(rawParams, "SIGN_SECRET_PLACEHOLDER");
                    // Double.valueOf("1.0") prints as "1.0", so the version in pushInfo equals the
                    // "1.0" that was signed. Likewise, the int 0 for icu concatenates to "0".
                    Double o = Double.valueOf(1.0 + "");
                    // Every key and value in this JSON has to match rawParams, because signMD5 was
                    // computed from that map.
                    String pushInfo = " {\"loginMobile\":\"" + loginMobile + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + signMD5 + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"" + 0 + "\",\"version\":\"" + o + "\"}";

                    // The push message is sent only when the server returned a non-empty mobile
                    // number. initSuccress runs in either case.
                    if (loginMobile != null && !loginMobile.equals("")) {

                        PushManager.getInstance().sendMsg(256, 0, pushInfo);
                    }
                    // initSuccress parses the same response again to get passId and tokenId before
                    // it requests the passenger info.
                    initSuccress(v, responsePost);
                } else {
                    initErrors(responsePost);
                }
            }

            @Override
            public void onFailure(Throwable error) {

                // A network failure sets the bar to GONE. The other paths use INVISIBLE, which
                // keeps the bar's layout space.
                loginPb.setVisibility(View.GONE);
                ToastUtils.showTaost(v.getContext(), "登录失败");
            }

            // The loop visits every sub-error but overwrites message each time, so only the last
            // one's text ends up in statusTv, which is made visible here.
            private void initErrors(String json) {
                LoginInvalid loginInvalid = new Gson().fromJson(json, LoginInvalid.class);
                List<LoginInvalid.SubErrorsBean> sub_errors = loginInvalid.getSub_errors();
                for (LoginInvalid.SubErrorsBean subErrorsBean : sub_errors) {
                    message = subErrorsBean.getMessage();
                }
                loginPb.setVisibility(View.INVISIBLE);
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText(message);

            }
        });
    }

    /**
     * Unlike the other two requests, this one computes no sign itself and calls addSecret on
     * HttpRequestParams instead.
     */
    private void initSuccress(final View v, String json) {
        LoginSuccess loginSuccess = new Gson().fromJson(json, LoginSuccess.class);
        String msg = loginSuccess.getMsg();
        LoginSuccess.ResponseBean response = loginSuccess.getResponse();
        final String passId = response.getPassId();
        tokenId = response.getTokenId();
        final String phoneNumber = response.getLoginMobile();
        HttpRequestParams params1 = new HttpRequestParams();
        params1.put("method", "passager.showPassInfo");
        params1.put("tokenId", tokenId);
        params1.put("passId", passId);
        params1.addSecret();
        HttpUtil.post("https://api.example", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responseGet) {
                Log.i("test",responseGet + "ID----------");
                LoginSuccessBean bean = new Gson().fromJson(responseGet, LoginSuccessBean.class);
                String code = bean.getCode();
                // Only a "0000" code dismisses the popup; any other code or a failure hides the
                // progress bar and shows "登录失败".
                if (code.equals("0000")) {
                    UserInfo userInfo = new Gson().fromJson(responseGet, UserInfo.class);
                    UserInfo.ResponseBean responseBean = userInfo.getResponse();
                    String casherNum = responseBean.getCasherNum();
                    if (sp == null) {
                        sp = v.getContext().getSharedPreferences("config", MODE_PRIVATE);
                    }
                    // The three login keys are written again and casherNum is added, so after both
                    // requests "config" holds the latest values together.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("tocken",tokenId);
                    editor.putString("phoneNumber", phoneNumber);
                    editor.putString("passId", passId);
                    editor.putString("casherNum",casherNum);
                    editor.commit();
                    loginPb.setVisibility(View.INVISIBLE);
                    ToastUtils.showTaost(v.getContext(), "登录成功");
                    loginPopupWindow.dismiss();
               } else {
                    loginPb.setVisibility(View.INVISIBLE);
                    ToastUtils.showTaost(v.getContext(), "登录失败");
               }
            }
            @Override
            public void onFailure(Throwable error) {
                loginPb.setVisibility(View.INVISIBLE);
                ToastUtils.showTaost(v.getContext(), "登录失败");
            }
        });
    }

    /**
     * Follows the same sign-then-send pattern as initLoading, with method common.getCodeByPhone.
     * The listener calls it only after the number passes both of its checks.
     */
    protected void gainSecurityCode(View v) {

        String phoneNumber = this.phoneNumber.getText().toString().trim();

        HashMap<String, String> rawParams = new HashMap<>();
        rawParams.put("method", "common.getCodeByPhone");
        rawParams.put("v", "1.0");
        rawParams.put("messageFormat", "json");
        rawParams.put("appKey", "android");
        rawParams.put("loginMobile", phoneNumber);

        RequestParams params = new RequestParams();
        params.put("method", "common.getCodeByPhone");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("appKey", "android");
        params.put("loginMobile", phoneNumber);

        String sign = ApiUtils.sign(rawParams, "SIGN_SECRET_PLACEHOLDER");
        params.put("sign", sign);

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responsePost) {
                Log.i("test","info--------------------" + responsePost);
                ScuccessCodeBean scuccessCodeBean = new Gson().fromJson(responsePost,
                        ScuccessCodeBean.class);
                String code = scuccessCodeBean.getCode();
                // As in the login request, only the code "0000" counts as success.
                if (code.equals("0000")) {
                    messageSendSuccress(responsePost);
                } else {
                    messageError(responsePost);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure only shows a toast and leaves statusTv unchanged.
                ToastUtils.showTaost(BaseApplication.getAppContext(), "验证码发送失败");
            }
        });
    }

    /**
     * Each sub-error's text is written into statusTv in turn, so only the last one stays. Unlike
     * initErrors, this method does not make statusTv visible; the text shows only if the layout or
     * an earlier login error already made it visible.
     */
    protected void messageError(String json) {

        LoginInvalid loginInvalid = new Gson().fromJson(json, LoginInvalid.class);
        List<LoginInvalid.SubErrorsBean> sub_errors = loginInvalid.getSub_errors();
        for (LoginInvalid.SubErrorsBean subErrorsBean : sub_errors) {
            String message = subErrorsBean.getMessage();
            statusTv.setText(message);
        }
    }

    protected void messageSendSuccress(String json) {
        SecurityCodeData securityCodeData = new Gson().fromJson(json, SecurityCodeData.class);
        String msg = securityCodeData.getMsg();
    }
}
