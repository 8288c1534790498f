/*
 * Changes the passenger's phone number in two steps. The timer button requests an SMS code for the
 * typed number, and the confirm button sends that code with the stored passId and token. An
 * SMSReceiver registered in onCreate calls back onSmsReceive to fill the code field, and onDestroy
 * unregisters it. On a "0000" reply the new number is written to the "config" preferences, and two
 * seconds later the screen opens the profile activity and finishes. Other replies become toasts
 * built from the server's sub-errors.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.ChangeNumberError;
import com.calridex.XYNetCarPassenger.bean.ChangeNumberSuccress;
import com.calridex.XYNetCarPassenger.bean.SecurityCodeData;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.List;

/**
 * 作用：更换手机号
 */

public class ReplaceNumberActivity extends BaseTitleActivity implements View.OnClickListener, SMSReceiver.ISMSListener {

    private EditText phoneNumberEd;
    private EditText authCodeEd;
    private TimeButton timeButton;
    private Button confirmChangeBt;
    /**
     * Holds the number captured when a code was last requested; the change request sends this
     * value, not the field's text at confirm time.
     */
    private String number;
    private SharedPreferences sp;
    private String passId;
    private String tokenId;
    private ProgressBar commitPb;
    private SMSReceiver mReceiver;
    /**
     * Built during construction on the main thread, so the delayed navigation in ChangeSuccress
     * runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_replace_number);
        // Registered before any code can be requested, so an SMS arriving during the countdown is
        // caught; the matching unregister is in onDestroy.
        mReceiver = new SMSReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mReceiver, filter);

        initHead("手机号", false, "");
        initViews();
        initEvents();

        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        // Read after initEvents; both values are used only by the network requests, which need a
        // tap first. The token is stored under the key "tocken".
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");

    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void initViews() {
        phoneNumberEd = findViewById(R.id.replace_phone_number);

        authCodeEd = findViewById(R.id.auth_code_ed);
        timeButton = findViewById(R.id.time_button_bt);
        confirmChangeBt = findViewById(R.id.confirm_change_bt);

        commitPb = findViewById(R.id.commit_pb);
    }

    @Override
    public void initEvents() {
        timeButton.setOnClickListener(this);
        // Sets the button's two texts and a length of 60 * 1000, that is 60 000 ms.
        timeButton.setTextAfter("秒可重发").setTextBefore("获取验证码")
                .setLenght(60 * 1000);
        confirmChangeBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_button_bt:       //获取验证码后倒计时
                // A number under 11 characters is rejected before the Util.isChinaPhoneLegal
                // check. Only input passing both checks sets TimeButton.flag true and requests a
                // code; every rejection sets it false.
                if (phoneNumberEd.getText().toString().length()<11) {
                    TimeButton.flag = false;
                    ToastUtils.showTaost(ReplaceNumberActivity.this,"手机号格式不对");
                } else if (!Util.isChinaPhoneLegal(phoneNumberEd.getText().toString())) {
                    TimeButton.flag = false;
                    ToastUtils.showTaost(ReplaceNumberActivity.this,"手机号格式不对");
                } else {
                    TimeButton.flag = true;
                    ChackedNumber();//请求发送验证码
                }
                break;
            case R.id.confirm_change_bt:          ///确认更改按钮
                String authCode = authCodeEd.getText().toString().trim();
                String mobile = phoneNumberEd.getText().toString().trim();
                // isMobile holds the too-short case. The non-short-circuit | means
                // StringUtils.isPhoneNumberValid runs on every input, and either failure shows the
                // format toast.
                boolean isMobile = mobile.length() < 11;
                if  (isMobile|!StringUtils.isPhoneNumberValid(mobile)){
                    ToastUtils.showTaost(ReplaceNumberActivity.this,"手机号格式不对");
                } else if  (authCode.isEmpty()|(authCode.length()<6)){
                    ToastUtils.showTaost(ReplaceNumberActivity.this,"验证码为空或不满足要求");
                } else {
                    String code = authCodeEd.getText().toString().trim();
                    HttpRequestParams params = new HttpRequestParams();
                    params.put("method","passager.changeMobileNumber");
                    params.put("loginMobile", number);
                    params.put("passId", passId);
                    params.put("code", code);
                    params.put("tokenId", tokenId);
                    // addSecret is called after every parameter is put, as in ChackedNumber.
                    params.addSecret();
                    HttpUtil.post("https://api.example",params, new AsyncHttpResponseHandler(){
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonobject = new JSONObject(s);
                                String status = jsonobject.getString("code");
                                // Only the code "0000" counts as success; ChangeSuccress hides the
                                // progress bar shown here after its delay. Any exception thrown
                                // while parsing, including inside ChangeSuccress or ChangeFailure,
                                // lands in the catch below.
                                if (status.equals("0000")) {
                                    commitPb.setVisibility(View.VISIBLE);
                                    ChangeSuccress(s);
                                } else {
                                    ChangeFailure(s);
                                }

                            }catch (Exception e){
                                commitPb.setVisibility(View.GONE);
                                Toast.makeText(ReplaceNumberActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();

                            }
                        }
                        @Override
                        public void onFailure(Throwable throwable) {
                            // A transport failure only shows a toast; the progress bar is never
                            // shown on this path.
                            Toast.makeText(ReplaceNumberActivity.this, "网络异常，修改失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }
    /**
     * Parses the success reply into ChangeNumberSuccress and shows its message. It commits the new
     * number under "phoneNumber" so PhoneNumberActivity shows it. After 2000 ms it hides the
     * progress bar, opens PersionMessageActivity with CLEAR_TOP, posts the number through
     * BusFactory and finishes.
     */
    protected void ChangeSuccress(String s) {
        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        //Gson解析
        Gson gson = new Gson();
        ChangeNumberSuccress changeNumberSuccress = gson.fromJson(s, ChangeNumberSuccress.class);
        ChangeNumberSuccress.ResponseBean responseBean = changeNumberSuccress.getResponse();
        final String msg = responseBean.getMsg();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("phoneNumber", number);
        // commit writes synchronously, so the number is saved before the toast and the delayed
        // navigation.
        edit.commit();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commitPb.setVisibility(View.GONE);
                Intent intent = new Intent(ReplaceNumberActivity.this, PersionMessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                BusFactory.getInstance().post(number);
                finish();
            }
        }, 2000);
    }
    /**
     * Parses the error reply and shows one toast per sub-error. A message containing the
     * already-registered phrase is shown as sent; any other message is replaced by a generic
     * wrong-code toast. An empty list shows nothing.
     */
    protected void ChangeFailure(String s) {
        //Gson解析
        Gson gson = new Gson();
        //封装到javabean对象中
        ChangeNumberError changeNumberError = gson.fromJson(s, ChangeNumberError.class);
        List<ChangeNumberError.SubErrorsBean> subErrors = changeNumberError.getSub_errors();
        for (ChangeNumberError.SubErrorsBean subErr : subErrors) {
            String msg = subErr.getMessage();
            if (msg.contains("该手机号已经被注册")) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 请求向输入的手机号发送验证码
     */
    private void ChackedNumber() {
        // Saves the trimmed number that the confirm request sends and ChangeSuccress stores.
        number = phoneNumberEd.getText().toString().trim();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getCodeByPhone");
        params.put("tokenId", tokenId);
        params.put("loginMobile", number);
        params.addSecret();
        HttpUtil.post("https://api.example",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                SecurityCodeData SecurityCodeData = gson.fromJson(s, SecurityCodeData.class);
                // A reply without a response object is treated as failure; otherwise the server's
                // message is shown as is.
                if (SecurityCodeData.getResponse() == null) {
                    ToastUtils.showTaost(ReplaceNumberActivity.this,"获取验证码失败");
                    return;
                }
                final String msg = SecurityCodeData.getResponse().getMsg();
                ToastUtils.showTaost(ReplaceNumberActivity.this,msg);
            }
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtils.showTaost(ReplaceNumberActivity.this,"验证码发送失败");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Stops the timer button, resets the static TimeButton.time to 0, then unregisters the
        // receiver registered in onCreate before the superclass teardown.
        timeButton.onDestroy();
        TimeButton.time = 0;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Leaving via back also resets the shared static TimeButton.time before the activity
        // closes.
        TimeButton.time = 0;
        super.onBackPressed();

    }

    @Override
    public void onSmsReceive(final String code) {
        // code is null when the SMS held no six-digit run; the field is set either way.
        Toast.makeText(this, "验证码为：" + code, Toast.LENGTH_SHORT).show();
        authCodeEd.setText(code);
    }

    public static String temp;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
