/*
 * Runs a passenger's phone-number and SMS-code login. On creation it checks for su binaries, binds
 * the views, starts continuous AMap location updates, fetches system parameters and the public IP
 * in the background, and asks for location, storage and phone-state permissions. A logon request
 * carries the IP, city and coordinates those background steps have filled in; any not yet arrived
 * are sent as empty strings or "0.0". A "0000" reply stores the token and passId, connects the
 * push channel, then fetches the passenger profile, and only that second success opens the
 * call-car screen. Each rejected logon reply raises a counter, and after the fourth the login
 * button stops sending requests.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.LoginBean;
import com.calridex.XYNetCarPassenger.bean.LoginInvalid;
import com.calridex.XYNetCarPassenger.bean.LoginSuccess;
import com.calridex.XYNetCarPassenger.bean.LoginSuccessBean;
import com.calridex.XYNetCarPassenger.bean.ScuccessCodeBean;
import com.calridex.XYNetCarPassenger.bean.UserInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.manager.UserManager;
import com.calridex.XYNetCarPassenger.ncpackage.bean.SysRunParamsBean;
import com.calridex.XYNetCarPassenger.ncpackage.hyutils.DialogUtils;
import com.calridex.XYNetCarPassenger.ncpackage.hyutils.SharedPreferencesUtils;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ACache;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginMainActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressBar progressBar;
    private LinearLayout agreementHtml;
    private EditText phone_textview;
    private TimeButton getkey_button;
    //勾选
    private CheckBox agreement_cb;
    //用户协议
    private TextView agreement_tv, server_url;
    private TextView privacy_tv;//隐私政策
    private EditText verif_code_textview;
    /**
     * The "config" preferences shared by the login, profile, parameter and location callbacks;
     * each callback reloads it if it is null before writing.
     */
    private SharedPreferences sp;
    /**
     * Set from the logon reply, set again in initSuccress, and read later by the profile callback
     * when it saves the token.
     */
    private String tokenId;
    private String message;
    /**
     * The only request code onRequestPermissionsResult acts on; any other code reaches the empty
     * default branch.
     */
    private final int REQUESTCODE = 101;
    private SPUtil spUtil = new SPUtil();
    /**
     * Raised once per rejected logon reply in initErrors; onClick refuses to log in once it
     * exceeds 3, i.e. after the fourth rejection. Network failures and profile failures do not
     * raise it.
     */
    private int LoginCount = 0;
    //城市名称，城市编码，ip地址
    private String cityName = "",cityCode = "",ipAddress = "";
    /**
     * Doubles default to 0.0, so before the first fix initLoading sends "0.0" for both.
     */
    private double loginLat, loginLng;
    /**
     * Created in onCreate, configured and started by setMapOption, and stopped and released in
     * onDestroy.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Loaded before the root check so later callbacks can use it.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // The su check runs only when read-storage permission is already granted. Returning here
        // skips view binding and every request below, so none of the later fields are set.
        if(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            if(isRoot()){
                ToastUtils.showTaost(this,"当前设备已被root，无法运行程序");
                return;
            }

        }

        // Must run before any click or callback, since those use the view fields it assigns.
        initView();
        check();

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        setMapOption();
        //获取系统参数
        getProjectParam();
        //获取ip地址
        getNetIp();

        // The three permissions are requested together; the crash folder is made only when all are
        // granted, using mkdirs so a missing "crash" parent is created as well.
        PermissionX.init(this)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE,
                             Manifest.permission.READ_PHONE_STATE
                             ).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (allGranted) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath()+"/crash/XYNetCarPassenger/");
                    if(!file.exists()){
                        //如果不存在,就直接创建路径就行了
                        file.mkdirs();
                    }
                }
            }
        });
    }
    /**
     * 动态申请了SD卡读写权限
     *  判断是否已经打开权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of permissions and grantResults is examined, so the folder is made
        // only when the write-storage permission is first in the list and granted. Unlike the
        // PermissionX path it calls mkdir, which makes just the last folder of the path.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUESTCODE:
                if (permissions.length > 0 && grantResults.length > 0) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //判断本地是否有这个crash文件夹
                        //sd卡路径
                        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/crash/XYNetCarPassenger/");
                        if(!file.exists()){
                            //如果不存在,就直接创建路径就行了
                            file.mkdir();
                        }
                    }
                }
                break;
                default:
                    break;
        }

    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Looks up every view and registers this activity as the click handler for the login
        // button, both agreement links and the code button.
        agreementHtml = (LinearLayout) findViewById(R.id.agreement_html);
        //服务器地址
        server_url = (TextView) findViewById(R.id.server_url);
        //用户协议
        agreement_tv = (TextView) findViewById(R.id.agreement_tv);
        agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
        privacy_tv =  findViewById(R.id.privacy_tv);
        privacy_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
        //加载，旋转等待框
        progressBar = (ProgressBar) findViewById(R.id.pb);

        progressBar.setVisibility(View.GONE); // 隐藏ProgressBar
        //手机号
        phone_textview = (EditText) findViewById(R.id.phone_textview);
        //获取验证码
        getkey_button = (TimeButton) findViewById(R.id.getkey_button);
        //同意协议勾选
        agreement_cb = (CheckBox) findViewById(R.id.agreement_cb);
        //验证码
        verif_code_textview = (EditText) findViewById(R.id.verif_code_textview);
        //登录
        Button login_button =  findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
        //协议显示
        agreement_tv.setOnClickListener(this);
        privacy_tv.setOnClickListener(this);
        //获取验证码
        getkey_button.setOnClickListener(this);
        //点击发送验证码重新设置获取验证码方法
        getkey_button.setTextAfter("秒后重试").setTextBefore("获取验证码").setLenght(60 * 1000);
        server_url.setText("服务器地址:"+"server.example");
    }

    /**
     * On first run the stored value is empty, so the literal "key" is saved; when the value is
     * already "key" the branch does nothing.
     */
    private void check() {
        String key = SharedPreferencesUtils.getString(this, "key", "");//""是默认值
        if (TextUtils.isEmpty(key)) {
            SharedPreferencesUtils.saveString(this, "key", "key");
        } else if (key.equals("key")) {
        }
    }
    /**
     * Returns false at the first permission not granted; with no arguments the loop is skipped and
     * it returns true.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * The toast is shown as soon as the system dialog is requested, before the user answers; the
     * result arrives in onRequestPermissionsResult under the given code.
     */
    protected void requestPermission(int permissionCode, String... permission) {
        ActivityCompat.requestPermissions(this, permission, permissionCode);
        Toast.makeText(this,"如果拒绝授权,会导致应用无法正常使用",Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断是否获取root权限
     */
    public boolean isRoot() {
        // Reports true when either su path exists; if the File checks throw, the exception is
        // swallowed and false is returned.
        boolean bool = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {

        }
        return bool;
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                // LoginCount counts rejected replies, so with 4 rejections (4 > 3) this branch
                // only shows the ban toast and no request is sent.
                if(LoginCount>3){
                    ToastUtils.showTaost(this,"您的验证码已连续输错4次,已被禁止登录");
                }else{
                    login();
                }

                break;
            case R.id.getkey_button:
                String mobile = phone_textview.getText().toString();
                // TimeButton.flag is read through the class name, so it is static and shared by
                // every TimeButton; it is cleared on each rejected number and set only just before
                // a code is requested.
                if (mobile.length() == 0) {
                    TimeButton.flag = false;
                    ToastUtils.showTaost(this,"手机号码不能为空");
                } else {
                    if (!Util.isChinaPhoneLegal(mobile)) {
                        ToastUtils.showTaost(this,"手机号码格式不对");
                        TimeButton.flag = false;
                    } else {
                        //发送验证码并弹出键盘
                        TimeButton.flag = true;
                        // The request is sent first, then focus moves to the code field and the
                        // soft keyboard is toggled so the user can type the code straight away.
                        gainSecurityCode();
                        verif_code_textview.requestFocus();
                        InputMethodManager imm = (InputMethodManager) verif_code_textview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            case R.id.agreement_tv: //软件使用协议
                // flag is cleared before leaving for the agreement page; the privacy link does the
                // same.
                flag = false;
                Intent in =  new Intent(this, AgreementDetailActivity.class);
                in.putExtra("title", "用户协议");
                in.putExtra("webUrl", "https://api.example/agreement/passSoftwareApplication.html");
                startActivity(in);
                break;
            case R.id.privacy_tv: //隐私政策
                flag = false;
                Intent in1 =  new Intent(this, AgreementDetailActivity.class);
                in1.putExtra("title", "隐私政策");
                in1.putExtra("webUrl", "https://api.example/agreement/passPrivacy.html");
                startActivity(in1);
                break;
        }
    }

    /**
     * 用户的登陆
     * 进行相关条件的判断
     */
    private void login() {
        // Both inputs are trimmed here, whereas the code button checks the raw phone text.
        String code = verif_code_textview.getText().toString().trim();//验证码
        String mobile = phone_textview.getText().toString().trim();//手机号码
        // The non-short-circuit | evaluates both checks. A 10-digit "1380013800" fails on length
        // alone; 11 digits must also pass StringUtils.isPhoneNumberValid.
        if (mobile.length() < 11 | !StringUtils.isPhoneNumberValid(mobile)) {

            ToastUtils.showTaost(this,"手机号码格式不对");
        } else if (code.isEmpty() | code.length() < 6) {

            // Rejects empty or short codes, e.g. "12345" (5 chars); codes of six or more
            // characters pass this check.
            ToastUtils.showTaost(this,"验证码为空或不满足要求");
        } else {
            // The request is posted asynchronously, so showing the spinner after the call still
            // happens before any reply; every reply path hides it again.
            initLoading(mobile, code);//传递参数
            progressBar.setVisibility(View.VISIBLE); //显示旋转框
        }
    }

    /**
     * Builds the logon request from the inputs plus device identifiers, the last known IP, city
     * and coordinates; "port" and "cooperativeAccountType" are sent empty. addSecret is called
     * only after every field is put.
     */
    protected void initLoading(String mobile, String code) {
        String deviceId = GetUUID.getUDID(this);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.logon");
        params.put("loginMobile", mobile);//登录手机号码
        params.put("code", code);
        params.put("deviceId", deviceId);
        params.put("ip", ipAddress);
        params.put("port", "");
        params.put("mac", Util.getMacAddress());
        params.put("imei", Util.getPhoneIMEI(mContext));
        params.put("imsi", Util.getPhoneIMSI(mContext));
        params.put("city", cityName);
        // String concatenation turns the double into text, e.g. 0.0 becomes "0.0" before any
        // location fix.
        params.put("loginLat", "" + loginLat);
        params.put("loginLng", "" + loginLng);
        params.put("loginType", "1");
        params.put("cooperativeAccountType", "");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("testss", "登录返回----------------");
                LoginBean beans = new Gson().fromJson(content, LoginBean.class);
                String code = beans.getCode();
                // "0000" takes the success path, "0010" shows the deregistered-account dialog, and
                // any other code is treated as a wrong code.
                if (code.equals("0000")) {
                    LoginSuccess beanSuccess = new Gson().fromJson(content, LoginSuccess.class);
                    beanSuccess.getMsg();
                    LoginSuccess.ResponseBean responseBean = beanSuccess.getResponse();
                    String passId = responseBean.getPassId();
                    // passId is written to three stores: ACache, the "config" preferences below
                    // and the SPUtil "Login" file.
                    ACache.get(BaseApplication.getAppContext()).put("passId", passId);//保存passId
                    tokenId = responseBean.getTokenId();
                    String loginMobile = responseBean.getLoginMobile();
                    if (sp == null) {
                        sp = getSharedPreferences("config", MODE_PRIVATE);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("tocken", tokenId);
                    editor.putString("phoneNumber", loginMobile);
                    spUtil.put(BaseApplication.getAppContext(), "Login", "passId", passId);
                    editor.putString("passId", passId);
                    editor.putString("ipAddress", ipAddress);
                    // commit writes synchronously on the callback thread, so the values are on
                    // disk before the push message and profile request.
                    editor.commit();
                    spUtil.put(BaseApplication.getAppContext(), "Login", "tocken", tokenId);

                    // The push channel is connected before sendMsg below uses it.
                    PushManager.getInstance().Connect();

                    // The map holds the same fields the JSON string carries except "sign"; the
                    // sign is computed from this map and spliced into the hand-built JSON.
                    HashMap<String, String> map = new HashMap<>();

                    map.put("loginMobile", loginMobile);

                    map.put("appKey", "android");
                    map.put("messageFormat", "json");
                    map.put("userType", "2");

                    map.put("tokenId", tokenId);
                    map.put("icu", "0");
                    map.put("version", "1.0");

                    // The version is concatenated from the double 1.0, which prints as "1.0" and
                    // so matches the "1.0" put in the map.
                    String json = " {\"loginMobile\":\"" + loginMobile
                            + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + ApiUtils.sign(map, "YOUR_SIGN_KEY")
                            + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";


                    // The push message is sent only for a non-null, non-empty mobile; the profile
                    // fetch below runs either way.
                    if (loginMobile != null && !loginMobile.equals("")) {
                        PushManager.getInstance().sendMsg(0x0100, 0, json);
                    }
                    // Passes the raw reply so initSuccress re-parses passId, token and mobile from
                    // it instead of reading preferences.
                    initSuccress(content);
                } else if (code.equals("0010")) {
                    // The spinner is hidden right after the dialog is shown; LoginCount is not
                    // raised for this code.
                    showZhuXiaoDialog();
                    progressBar.setVisibility(View.GONE);
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Any code other than "0000" and "0010" lands here.
                    initErrors(content);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Network failures only toast and hide the spinner; they do not count toward the
                // four-rejection limit.
                error.printStackTrace();
                ToastUtils.showTaost(LoginMainActivity.this,"登录失败");
                progressBar.setVisibility(View.GONE);
            }

            //错误异常消息
            private void initErrors(String content) {
                // Parses the sub-errors and keeps only the last message in the field. Every such
                // reply raises LoginCount and shows the same wrong-code toast, whatever the
                // server's actual error was.
                progressBar.setVisibility(View.GONE);
                LoginInvalid invalidate = new Gson().fromJson(content, LoginInvalid.class);
                List<LoginInvalid.SubErrorsBean> subErrors = invalidate.getSub_errors();
                for (LoginInvalid.SubErrorsBean subErrorsBean : subErrors) {
                    message = subErrorsBean.getMessage();
                }
                LoginCount++;

                ToastUtils.showTaost(LoginMainActivity.this,"验证码输入错误");
            }
        });
    }

    //被注销的账号不能进行登录
    public void showZhuXiaoDialog() {
        // The dialog cannot be cancelled by back or an outside tap; only the confirm button
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //    设置Title的图标
        builder.setIcon(android.R.drawable.ic_dialog_info);
        //    设置Title的内容
        builder.setTitle("提示");
        //   设置Content来显示一个信息
        builder.setMessage("该账号已被注销，申请开通请联系客服！");
        builder.setCancelable(false);
        //    显示一个按钮，点击关闭对话框
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
//    显示一个普通窗口
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }
    /**
     * 登录成功后跳转
     */
    private void initSuccress(String content) {

        // With non-empty content the ids come from the logon reply; with empty content they fall
        // back to the values saved earlier in "config" under "passId", "tocken" and "phoneNumber".
        String passId = "";
        String tokens = "";
        String phonenumber = "";
        SharedPreferences sp1 = getSharedPreferences("config", MODE_PRIVATE);
        if (!TextUtils.isEmpty(content)) {
            LoginSuccess beanSuccess = new Gson().fromJson(content, LoginSuccess.class);
            LoginSuccess.ResponseBean responseBean = beanSuccess.getResponse();
            passId = responseBean.getPassId();
            tokens = responseBean.getTokenId();
            // tokenId is updated in both branches because the profile callback saves tokenId, not
            // the local copy.
            tokenId = tokens;
            phonenumber = responseBean.getLoginMobile();
        } else {
            passId = sp1.getString("passId", "");
            tokens = sp1.getString("tocken", "");
            tokenId = tokens;
            phonenumber = sp1.getString("phoneNumber", "");
        }

        // Second request of the login flow: fetches the passenger profile with the token and
        // passId from the first.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.showPassInfo");
        params.put("tokenId", tokens);
        params.put("passId", passId);
        params.addSecret();
        // Final copies so the anonymous callback can capture them.
        String finalPhonenumber = phonenumber;
        String finalPassId = passId;
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("testss", "个人信息展示----------------" + content);
                LoginSuccessBean bean = new Gson().fromJson(content, LoginSuccessBean.class);
                String code = bean.getCode();
                // Only "0000" saves the user and opens the main screen. Any other code hides the
                // spinner and shows a message.
                if (code.equals("0000")) {
                    // The parsed UserInfo gets the token, while UserManager is handed the raw
                    // reply and the token separately.
                    UserInfo users = new Gson().fromJson(content, UserInfo.class);
                    //将token值也保存
                    users.setTokenId(tokenId);
                    //保存用户信息类
                    UserManager.getInstance().getUserString(content,tokenId);

                    users.getResponse();
                    if (sp == null) {
                        sp = getSharedPreferences("config", MODE_PRIVATE);
                    }
                    // Saves the same token, phone and passId keys the logon callback wrote, now
                    // taken from this flow's values.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("tocken", tokenId);
                    editor.putString("phoneNumber", finalPhonenumber);
                    editor.putString("passId", finalPassId);
                    editor.commit();
                    // The token is also stored through SharedPreferencesUtils.
                    SharedPreferencesUtils share = new SharedPreferencesUtils(mContext);
                    share.setToken(tokenId);

                    //防抖设置
                    flag = false;
                    startActivity(new Intent(LoginMainActivity.this, CallcarMainActivity.class));
                    progressBar.setVisibility(View.GONE);
                    // finish removes this screen so back from the main screen does not return to
                    // login.
                    finish();
                } else {
                    // A profile failure leaves the user on this screen without raising LoginCount.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showTaost(LoginMainActivity.this,"登录失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showTaost(LoginMainActivity.this,"登录失败");
                error.printStackTrace();
            }
        });
    }

    /**
     * 获取验证码
     */
    protected void gainSecurityCode() {
        // Reads and trims the phone field again; onClick already checked the raw text.
        String number = phone_textview.getText().toString().trim();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getCodeByPhone");
        params.put("loginMobile", number);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ScuccessCodeBean successlgCode = new Gson().fromJson(content, ScuccessCodeBean.class);
                final String codes = successlgCode.getCode();
                // A "0000" reply only toasts; any other code shows one alert per sub-error, so
                // several sub-errors open several alerts.
                if (codes.equals("0000")) {
                    Toast.makeText(LoginMainActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                } else {
                    LoginInvalid invalidate = new Gson().fromJson(content, LoginInvalid.class);
                    List<LoginInvalid.SubErrorsBean> subErrors = invalidate.getSub_errors();
                    for (LoginInvalid.SubErrorsBean subErrorsBean : subErrors) {
                        String messages = subErrorsBean.getMessage();
                        DialogUtils.ShowAlert(LoginMainActivity.this, "发送验证码失败", messages);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                DialogUtils.ShowAlert(LoginMainActivity.this, "提示", "发送验证码失败，网络超时");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls the application's exit and returns false without calling super, so the
        // activity's own back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppApplication.getApp().exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取配置ON类参数
     */
    protected void getProjectParam() {
        // paramId is one comma-separated list of parameter ids fetched in a single request.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getSysDataValue");
        params.put("paramId", "aboutUsInfo,alipayKey.ios,alipay.notifyurl,charterContractUrl,couponapi.address,customerServicePhone,softwareContractUrl.pass,taxiContractUrl.pass,alipayNo.ios,wechat.MCH_ID,wechat.APPID,shareWebsite,shareLogo,dedicatedLineContractUrl,invoiceContractUrl");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                SysRunParamsBean paramsBean = new Gson().fromJson(content, SysRunParamsBean.class);
                // The reply is parsed twice: the bean supplies the code and two nested values, and
                // JsontoMap supplies the rest keyed by parameter id.
                Map<String, String> map = JsontoMap(content);
                Log.i("paramsBean", "content：" + content);
                Log.i("paramsBean", "paramsBean" + paramsBean.toString());
                String code = paramsBean.getCode();
                if (code.equals("0000")) {
                    if (sp == null) {
                        sp = getSharedPreferences("config", MODE_PRIVATE);
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    // Some keys are renamed on save, e.g. "softwareContractUrl.pass" is stored as
                    // "softwareContractUrl". When an id is missing, map.get gives null and
                    // putString with null removes that key.
                    edit.putString("aboutUsInfo", map.get("aboutUsInfo"));
                    edit.putString("charterContractUrl", map.get("charterContractUrl"));
                    edit.putString("customerServicePhone", map.get("customerServicePhone"));
                    edit.putString("softwareContractUrl", map.get("softwareContractUrl.pass"));
                    edit.putString("taxiContractUrl", map.get("taxiContractUrl.pass"));
                    edit.putString("couponapi", map.get("couponapi.address"));
                    edit.putString("alipayNotifyurl", map.get("alipay.notifyurl"));
                    edit.putString("alipayNo", map.get("alipayNo.ios"));
                    edit.putString("alipayKey", map.get("alipayKey.ios"));
                    edit.putString("wechatAppId", map.get("wechat.APPID"));
                    edit.putString("shareWebsite", map.get("shareWebsite"));
                    edit.putString("shareLogo", map.get("shareLogo"));
                    // These two values come from the bean with null checks, so when absent the
                    // stored key is left as it was rather than removed.
                    if (paramsBean.getResponse() != null && paramsBean.getResponse().getDedicatedLineContractUrl() != null
                            && paramsBean.getResponse().getDedicatedLineContractUrl().getParamVal() != null) {
                        edit.putString("dedicatedLineContractUrl", paramsBean.getResponse().getDedicatedLineContractUrl().getParamVal());
                    }
                    if (paramsBean.getResponse() != null && paramsBean.getResponse().getInvoiceContractUrl() != null
                            && paramsBean.getResponse().getInvoiceContractUrl().getParamVal() != null){
                        edit.putString("invoiceContractUrl", paramsBean.getResponse().getInvoiceContractUrl().getParamVal());
                    }
                    edit.commit();
                } else {
                    Toast.makeText(LoginMainActivity.this, "获取参数失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });

    }

    //     解析参数
    public Map<String, String> JsontoMap(String content) {
        // Copies each top-level key as text, except "response", whose entries are each parsed as a
        // MapBean and reduced to paramVal. Example:
        // {"code":"0000","response":{"shareLogo":{"paramVal":"x"},"a":null}} gives {code=0000,
        // shareLogo=x}; "a" is skipped as "null". On any exception the map filled so far is
        // returned.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            Iterator iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.get(key).toString();

                if ("response".equals(key)) {
                    JSONObject o = new JSONObject(value);
                    Iterator<String> keys = o.keys();
                    while (keys.hasNext()) {
                        String k = keys.next().toString();
                        String v = o.get(k).toString();
                        if (!TextUtils.isEmpty(v) && !"null".equals(v)) {
                            SysRunParamsBean.MapBean bean = new Gson().fromJson(v, SysRunParamsBean.MapBean.class);
                            String paramVal = bean.getParamVal();
                            map.put(k, paramVal);
                        }
                    }
                } else {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    //配置地图参数
    private void setMapOption() {
        // Continuous high-accuracy updates every 3000 ms with address data, cached results allowed
        // and no active Wi-Fi scan.
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();//声明mLocationOption对象
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式

        locationClientOption.setOnceLocation(false);
        locationClientOption.setInterval(3000);// 定位间隔时间  ms

        locationClientOption.setNeedAddress(true);//设置是否返回地址信息

        locationClientOption.setWifiActiveScan(false);
        locationClientOption.setLocationCacheEnable(true);
        //给定位客户端对象newOption
        mLocationClient.setLocationOption(locationClientOption);
        // The listener is set after startLocation; every later fix goes through it.
        mLocationClient.startLocation();//开启定位
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes are ignored once onDestroy has nulled the client, and fixes with a
                // non-zero error code change nothing.
                if(null != aMapLocation && null != mLocationClient){
                    if(aMapLocation.getErrorCode() == 0){
                        //解析定位结果
                        cityName = aMapLocation.getCity();
                        // Keeps the first four digits of the area code and appends "00", e.g.
                        // "110105" becomes "110100".
                        cityCode = aMapLocation.getAdCode().substring(0,4)+"00";
                        loginLat = aMapLocation.getLatitude();
                        loginLng = aMapLocation.getLongitude();
                        //保存城市名称
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("currentCity",cityName);
                        edit.commit();
                    }else {
                        int errorCode = aMapLocation.getErrorCode();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The client is stopped before it is released, then the field is nulled so the location
        // listener ignores any later callback.
        super.onDestroy();
        //销毁定位客户端
        if(mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
    //ip地址
    public void getNetIp(){
        // Runs the lookup off the main thread and writes ipAddress directly from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL infoUrl = null;
                InputStream inStream = null;
                HttpURLConnection httpConnection = null;
                try {
                    infoUrl = new URL(HttpUtil.url("http://pv.sohu.com/cityjson?ie=utf-8"));
                    URLConnection connection = infoUrl.openConnection();
                    httpConnection = (HttpURLConnection)connection;
                    int responseCode = httpConnection.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        inStream = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                        StringBuilder builder = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine())!=null){
                            builder.append(line + "\n");
                        }
                        inStream.close();
                        // Takes the text from the first "{" to the first "}" inclusive, e.g. 'var
                        // x = {"cip":"…"};' yields just the braced object, then reads "cip";
                        // optString gives "" when the key is missing.
                        int start = builder.indexOf("{");
                        int end = builder.indexOf("}");
                        String ipLine = null;
                        if (start >= 0 && end > start) {
                            ipLine = builder.substring(start, end + 1);
                        }
                        String ip = null;
                        if(ipLine != null){
                            try {
                                JSONObject json = new JSONObject(ipLine);
                                ip = json.optString("cip");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When there are no braces or the JSON fails to parse, ip stays null and
                        // ipAddress is set to null.
                        ipAddress = ip;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally too, covering the error paths; the
                    // connection is always disconnected.
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            }
        }).start();

    }


    /**
     * Every speech callback is empty, so synthesis events change nothing here.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * 实现多个重复点击防抖
     */
    boolean flag = true;
    /**
     * Reports the resume to the MobclickAgent analytics agent.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Reports the pause to the analytics agent; flag keeps its value.
        super.onPause();
        flag = flag;
        MobclickAgent.onPause(this);
    }
}
