/*
 * Runs the payment screen for a bus order and offers four ways to pay: account balance, Alipay, a
 * company-to-company transfer handed off to PublicActivity, and WeChat Pay. onCreate reads the
 * passenger's token and Alipay notify URL from the "config" preferences and the amounts from the
 * intent. It then fetches the receiving cashier account and the balance in parallel; balance,
 * Alipay and WeChat stay blocked until the account arrives. The pay0 toggle and advancePaymentFlag
 * decide both the amount and the payItem code in every request. Alipay goes server request, then
 * PayTask on a worker thread, then mHandler, then sendOrderMessage; WeChat goes server request,
 * then PayReq, then saved preferences.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageInfo;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.SignUtils;
import com.calridex.XYNetCarPassenger.ncpackage.activity.PublicActivity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 *
 */
public class BusOrderPayActivity extends BaseTitleActivity implements View.OnClickListener, WXPayEntryActivity.WXPayResponse {

    /**
     * Prepaid-deposit row: shown when prepaidPrice is above zero or the deposit is already paid;
     * tapping it switches the amount between deposit and full fare.
     */
    private RelativeLayout pay0;
    private ImageView back;
    private ImageView pay0Switch;
    /**
     * total_mongey holds the amount currently chosen for payment; balance payment parses its text
     * to compare with the balance.
     */
    private TextView pay1, pay2, pay3, pay4, total_mongey, cancle_tv, order_pay_total_tv, order_advance_payment;
    private ProgressBar payPb;
    private SharedPreferences sp;
    /**
     * tokenId comes from the "tocken" preferences key in onCreate; orderId from the intent extra
     * of the same name.
     */
    private String tokenId, orderId;
    /**
     * Account balance; it stays null until getMoney succeeds, and the balance button treats null
     * as "not loaded yet" and re-requests it.
     */
    private Double money;
    private int mMoney = -2;
    private int mon;
    /**
     * Last balance entry read by getMoney; its countMoney becomes money.
     */
    private MoneyPackageInfo.ResponseBean.ListBean listMonInfo;
    /**
     * mCompayCount is the receiving cashier number from getCompanyAccount and is null until that
     * call succeeds. The price fields are raw intent strings. advancePaymentFlag "1" marks a
     * deposit already paid, so the remaining fare is due.
     */
    private String mCompayCount, totalPrePrice, prepaidPrice, advancePaymentFlag, casherNum;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private PayReceiver2 payReceiver;

    private String passId;

    /**
     * True while the deposit is selected. Every request then sends payItem 20 with prepaidPrice
     * instead of the full fare.
     */
    private boolean pay0SwitchFlag = false;//0不选中 1选中

    /**
     * Message code shared by both Alipay paths so mHandler can recognise their results.
     */
    private static final int SDK_PAY_FLAG = 1;

	/**
	 * WeChat API handle used by requestForWX for the version check and sendReq.
	 */
	private IWXAPI api;
	/**
	 * Lazily opened view of the same "config" file, used only for the WeChat hand-off data.
	 */
	private SharedPreferences flagSp;

    /**
     * Created on the thread that builds the activity, so Alipay results posted from the worker
     * thread are handled there, where toasts and views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Expects a Map as the payload, which is what payV2 in pay returns.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.e("支付成功回调", "payResult==   " + msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Kept in a field because sendOrderMessage reads it to choose cashStatus.
                    resultStatus = payResult.getResultStatus();

                    payPb.setVisibility(View.GONE);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkAlipayResult = 0;
                        // Only status 9000 sets checkAlipayResult to 0, which sendOrderMessage
                        // needs before it leaves the screen.
                        Toast.makeText(BusOrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Reports the third-party payment to the server; the 8000, 6001 and other
                        // branches send no report.
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。

                        Toast.makeText(BusOrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        // 2 marks "result pending"; the user stays on this screen.
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {

                        Toast.makeText(BusOrderPayActivity.this, "订单支付取消", Toast.LENGTH_SHORT).show();
                        // 1 marks a cancelled payment, treated like a failure.
                        checkAlipayResult = 1;
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(BusOrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    break;
                }
            }
        }
    };


    /**
     * The order matters here. Views must be bound before listeners and before the intent-driven
     * visibility changes. The preferences must be read before the network calls that use tokenId
     * and the notify URL.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.long_bus_order_pay);
        // Only creates the handle; no registration with WeChat happens in this method.
        api = WXAPIFactory.createWXAPI(BusOrderPayActivity.this, "YOUR_WECHAT_APP_ID", false);

        // Adds this screen to the app-wide activity list kept by AppApplication.
        AppApplication.getApp().addActivity(this);

        initView();
        initListener();
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        passId = sharedPreferences.getString("passId", "");
        tokenId = sharedPreferences.getString("tocken", "");
        // Stored in a static field because the static buildOrderParamMap reads it for notify_url.
        mNotifyUrl = sharedPreferences.getString("alipayNotifyurl", "");

        // Any broadcast with this action reaches PayReceiver2, which closes the screen and opens
        // the main map.
        IntentFilter filter = new IntentFilter("com.calridex.XYNetCarPassenger.broadcast.city");
        payReceiver = new PayReceiver2();

        // From API 33 the flag overload is available; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }

        // May be null when the extra is absent; total_mongey then shows empty text.
        totalPrePrice = getIntent().getStringExtra("totalPrePrice");
        if (getIntent().hasExtra("prepaidPrice")) {
            prepaidPrice = getIntent().getStringExtra("prepaidPrice");
        }
        if (getIntent().hasExtra("advancePaymentFlag")) {
            advancePaymentFlag = getIntent().getStringExtra("advancePaymentFlag");
        }
        // prepaidPrice must parse as a number: "30" shows the deposit row, "0" hides it. When the
        // extra is absent, the row keeps its layout visibility.
        if (!TextUtils.isEmpty(prepaidPrice)) {
            if (Double.parseDouble(prepaidPrice) > 0) {
                pay0.setVisibility(View.VISIBLE);
            } else {
                pay0.setVisibility(View.GONE);
            }
        }
        // When the deposit is already paid, the row is forced visible with the switch drawn on.
        // The label changes to the remaining amount, and tapping the row later does nothing.
        if ("1".equals(advancePaymentFlag)) {
            pay0.setVisibility(View.VISIBLE);
            order_advance_payment.setText("预付金已支付");
            pay0Switch.setImageResource(R.drawable.setting_safe_switch_on);
            total_mongey.setText(totalPrePrice);
            order_pay_total_tv.setText("剩余金额");
        }
        orderId = getIntent().getStringExtra("orderId");
        // Reset here even when the branch above already set it, so the total fare always shows
        // first.
        total_mongey.setText(totalPrePrice);
        // Both requests run asynchronously; their results may arrive after the user has tapped a
        // payment button.
        getCompanyAccount();
        getMoney();
    }

    /**
     * Fetches the platform's receiving cashier number. Only response code "0000" fills
     * mCompayCount; any other response or a failure leaves it null, so onClick triggers another
     * fetch.
     */
    private void getCompanyAccount() {
        // The signature is computed over this map, while the server receives params. Both must
        // carry the same keys and values.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "pass.getPlatformCasherNum");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("platformId", "1");

        RequestParams params = new RequestParams();
        params.put("method", "pass.getPlatformCasherNum");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("platformId", "1");
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                TLog.e("MyJourney getPassHistoryTrip\t" + content);
                Gson gson = new Gson();
                CompanyAccountInfo companyAccountInfo = gson.fromJson(content, CompanyAccountInfo.class);
                // "0000" is the success code used by every call on this screen.
                if (companyAccountInfo.getCode().equals("0000")) {
                    mCompayCount = companyAccountInfo.getResponse().getCasherNum();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                ToastUtils.showTaost(BusOrderPayActivity.this, "网络错误，请检查网络");
            }

        });

    }

    /**
     * Umeng session tracking; it must stay paired with the onPause call below.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void initViews() {

    }

    /**
     * Unregisters the receiver from onCreate. Skipping this would leak it past the activity's
     * life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.e("OrderPay\tonDestroy");
        unregisterReceiver(payReceiver);
    }

    private void initView() {
        cancle_tv = (TextView) findViewById(R.id.cancle_tv);
        pay0 = (RelativeLayout) findViewById(R.id.order_pay_pay0);
        pay0Switch = (ImageView) findViewById(R.id.setting_switch_icon);
        order_advance_payment = (TextView) findViewById(R.id.order_advance_payment);
        order_pay_total_tv = (TextView) findViewById(R.id.order_pay_total_tv);//支付金额属性
        pay1 = (TextView) findViewById(R.id.order_pay_pay1);
        pay2 = (TextView) findViewById(R.id.order_pay_pay2);
        pay3 = (TextView) findViewById(R.id.order_pay_pay3);
        pay4 = (TextView) findViewById(R.id.order_pay_pay4);
        total_mongey = (TextView) findViewById(R.id.order_pay_total);

        back = (ImageView) findViewById(R.id.order_pay_back);

        payPb = (ProgressBar) findViewById(R.id.order_pay_pb);
    }

    private void initListener() {
        cancle_tv.setOnClickListener(this);
        pay0.setOnClickListener(this);
        pay1.setOnClickListener(this);
        pay2.setOnClickListener(this);
        pay3.setOnClickListener(this);
        pay4.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Balance, Alipay and WeChat all send recvCasherId, so they wait for the account. Cancel,
        // the deposit toggle and the company transfer do not need it.
        if (mCompayCount == null && (id == R.id.order_pay_pay1 || id == R.id.order_pay_pay2 || id == R.id.order_pay_pay4)) {
            getCompanyAccount();
            ToastUtils.showTaost(this, "收款账户获取中，请稍后重试");
            return;
        }
        switch (id) {

            // Opens cancellation with request code 4; onActivityResult closes this screen when the
            // result carries finishCheckCode 12.
            case R.id.cancle_tv: {//取消订单
                Intent intent = new Intent(this, OrderCancelOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderType", "1");
                intent.putExtra("type", "BusOrderPayActivity");
                startActivityForResult(intent, 4);
                break;
            }
            case R.id.order_pay_back://返回键
                // Leaves for the main map rather than the previous screen, then clears the views
                // tracked by BaseApplication.
                startActivity(new Intent(this, CallcarMainActivity.class));  //返回按钮
                finish();
                BaseApplication.getInstance().clearView();
                break;

            // Toggle example with totalPrePrice "50" and prepaidPrice "10". The first tap shows 10
            // and sets the flag. The second tap shows 50 and clears it. It is ignored once the
            // deposit is paid.
            case R.id.order_pay_pay0: {
                if ("1".equals(advancePaymentFlag)) {
                    break;
                }
                if (!pay0SwitchFlag) {
                    pay0Switch.setImageResource(R.drawable.setting_safe_switch_on);
                    total_mongey.setText(prepaidPrice);
                    order_pay_total_tv.setText("预付金");
                    pay0SwitchFlag = true;
                } else {
                    pay0Switch.setImageResource(R.drawable.setting_safe_switch_off);
                    total_mongey.setText(totalPrePrice);
                    order_pay_total_tv.setText("车费");
                    pay0SwitchFlag = false;
                }
                break;
            }
            // Spinner is shown first and hidden again on every early exit below, and by the
            // response handlers otherwise.
            case R.id.order_pay_pay1: {//余额支付
                payPb.setVisibility(View.VISIBLE);
                //先判断余额是否足够
                if (!TextUtils.isEmpty(total_mongey.getText().toString())) {
                    if (money == null) {
                        payPb.setVisibility(View.GONE);
                        getMoney();
                        Toast.makeText(this, "余额获取中，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Compares the amount on screen, which follows the toggle, with the balance:
                    // 50 against a balance of 30 stops with "余额不足"; 50 against 80 proceeds.
                    if (Double.parseDouble(total_mongey.getText().toString()) > money) {
                        payPb.setVisibility(View.GONE);
                        Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        balancePay();
                    }
                } else {
                    balancePay();
                }
                break;
            }
            case R.id.order_pay_pay2://支付宝支付
                initData();
                break;
            // Company transfer needs no receiving account here; it only forwards the payItem and
            // order id to PublicActivity.
            case R.id.order_pay_pay3: {//公对公支付
                //公对公  全款  fullBagType = 0
                Intent intent = new Intent(this, PublicActivity.class);
                intent.putExtra("fullBagType", "0");
                // Same payItem rule as the network requests: 20 for the deposit, 25 for the
                // remainder after a paid deposit, 10 for the full fare.
                if (pay0SwitchFlag) {
                    intent.putExtra("payItem", "20");//20预付金
                } else {
                    if ("1".equals(advancePaymentFlag)) {
                        intent.putExtra("payItem", "25");
                    } else {
                        intent.putExtra("payItem", "10");//公对公支付
                    }
                }
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            }
            case R.id.order_pay_pay4: {///微信支付

                wxPay();
                break;
            }
        }
    }

    /**
     * Handles results from any request code. Only an extra finishCheckCode of 12 sends the user to
     * the main map and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.a("onActivityResult", "onActivityResult" + requestCode + "- " + resultCode);
        try {
            if (data != null) {
                int i = data.getIntExtra("finishCheckCode", 0);
                if (i == 12) {
                    startActivity(new Intent(this, CallcarMainActivity.class));
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 余额支付
     */
    private void balancePay() {
        // Balance payment: debits the passenger's account for the selected amount and sends it to
        // the platform cashier. The local casherNum shadows the field of the same name.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherNum = sp.getString("casherNum", "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "cash.balanceConsume");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("tokenId", tokenId);
        map.put("messageFormat", "json");
        // flag "2" marks the payer as a passenger, as in the other requests.
        map.put("flag", "2");//用户类型为乘客2
        map.put("payCasherId", casherNum);
        map.put("payCasherName", sp.getString("name", ""));
        map.put("recvCasherId", mCompayCount);
        map.put("recvCasherName", "示例公司");
        map.put("couponList", "[]");
        map.put("normBusn", "0");
        map.put("cityCode", "3401");
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("fullBagType", "0");
        // payMoneyCount follows the toggle: prepaidPrice under payItem 20, otherwise totalPrePrice
        // under 25 or 10.
        if (pay0SwitchFlag) {
            map.put("payItem", "20");//20预付金
            map.put("payMoneyCount", prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                map.put("payItem", "25");
            } else {
                map.put("payItem", "10");//余额支付
            }
            map.put("payMoneyCount", totalPrePrice);
        }
        RequestParams params = new RequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("messageFormat", "json");
        params.put("flag", "2");//用户类型为乘客2
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("couponList", "[]");
        params.put("normBusn", "0");
        params.put("cityCode", "3401");
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("fullBagType", "0");
        if (pay0SwitchFlag) {
            params.put("payItem", "20");//20预付金
            params.put("payMoneyCount", prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                params.put("payItem", "25");
            } else {
                params.put("payItem", "10");//余额支付
            }
            params.put("payMoneyCount", totalPrePrice);
        }
        // Signs the map, not params, so any key added to params must also go into the map.
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                payPb.setVisibility(View.GONE);
                Log.e("网约定制公交= ", "" + content);
                GsonFrame<CancelOrderFile> frame = new GsonFrame<CancelOrderFile>();
                CancelOrderFile order = frame.parseDataWithGson(content, CancelOrderFile.class);
                // "0000" opens the main map. "0009" shows the first entry's message from
                // sub_errors. Anything else shows a generic failure. A malformed "0009" body is
                // logged and nothing is shown.
                if (order.getCode().equals("0000")) {
                    //支付成功
                    Toast.makeText(BusOrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BusOrderPayActivity.this, CallcarMainActivity.class);
                    // Passes the paid order on to the main map.
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    startActivity(intent);     //扣款成功后跳到首页地图
                    finish();
                    BaseApplication.getInstance().clearView();
                } else if (order.getCode().equals("0009")) {
                    try {
                        JSONObject o = new JSONObject(content);
                        JSONArray subErr = o.getJSONArray("sub_errors");
                        JSONObject error = subErr.getJSONObject(0);
                        error.getString("code");
                        String message = error.getString("message");
                        ToastUtils.showTaost(BusOrderPayActivity.this, message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ToastUtils.showTaost(BusOrderPayActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                payPb.setVisibility(View.GONE);
                ToastUtils.showTaost(BusOrderPayActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        // WeChat payment: same layout as balance payment, but the amount goes under totalFee. A
        // "0000" response is turned into a WXinfo and handed to requestForWX.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "cash.wxPay");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("payCasherId", sp.getString("casherNum", ""));

        map.put("payCasherName", sp.getString("name", ""));
        map.put("recvCasherId", mCompayCount);
        map.put("recvCasherName", "示例公司");
        map.put("tokenId", tokenId);
        map.put("orderId", orderId);
        map.put("couponList", "[]");
        map.put("flag", "2");
        map.put("fullBagType", "0");
        // Deposit or fare is chosen by the same rule as the other payment paths.
        if (pay0SwitchFlag) {
            map.put("payItem", "20");//20预付金
            map.put("totalFee", "" + prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                map.put("payItem", "25");
            } else {
                map.put("payItem", "10");//微信支付
            }
            map.put("totalFee", totalPrePrice);
        }

        RequestParams params = new RequestParams();
        params.put("method", "cash.wxPay");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);
        params.put("couponList", "[]");
        params.put("flag", "2");
        params.put("fullBagType", "0");
        if (pay0SwitchFlag) {
            params.put("payItem", "20");//20预付金
            params.put("totalFee", prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                params.put("payItem", "25");
            } else {
                params.put("payItem", "10");//微信支付
            }
            params.put("totalFee", totalPrePrice);
        }
        // Signature over the map, which holds each key once.
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("微信支付OrderPayActivity=", " " + content);
                Gson gson = new Gson();
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("code");
                    if ("0000".equals(result)) {
                        // Only the nested "response" object is mapped onto WXinfo.
                        JSONObject re = object.getJSONObject("response");
                        WXinfo info = gson.fromJson(re.toString(), WXinfo.class);
                        // The JSON key "package" is copied into the bean by hand because its field
                        // carries a different name.
                        info.setPackag(re.getString("package"));
                        requestForWX(info);
                    } else {
                        ToastUtils.showTaost(BusOrderPayActivity.this, "支付失败,服务器开小差啦-^-");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable error) {
                super.onFailure(error);
                payPb.setVisibility(View.GONE);
                ToastUtils.showTaost(BusOrderPayActivity.this, "网络错误，请检查网络");
            }
        });

    }

    /**
     * Builds a WeChat PayReq from the server's prepay data. After the request is handed to WeChat,
     * it writes the trade details to the shared "config" preferences.
     */
    private void requestForWX(WXinfo info) {
        if (sp == null)
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String casherId = sp.getString("casherNum", "");
        String appid = info.getAppid();
        String noncestr = info.getNoncestr();
        String packag = info.getPackag();
        String partnerid = info.getPartnerid();
        String sign = info.getSign();
        String timestamp = info.getTimestamp();
        String prepayid = info.getPrepayid();
        String outTradeNo1 = info.getOutTradeNo();
        // 微信客户端支持支付的最低 API 版本
        if (api.getWXAppSupportAPI() >= 570425345) {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.packageValue = packag;
            req.sign = sign;
            req.extData = "app data"; // optional
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            if (api.sendReq(req)) {
                if (flagSp == null) {
                    flagSp = getSharedPreferences("config", BusOrderPayActivity.this.MODE_PRIVATE);
                }
                // Stores the trade number, amount, account ids and order id under fixed keys in
                // the shared config file.
                SharedPreferences.Editor editor = flagSp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo1);
                editor.putString("flag", "2");
                //透传支付金额给服务器
                if (pay0SwitchFlag) {
                    // The saved amount follows the toggle, like the request that created the
                    // prepay order.
                    editor.putString("money", prepaidPrice);
                } else {
                    editor.putString("money", totalPrePrice);
                }
                editor.putString("recvCasherId", mCompayCount);
                editor.putString("casherNum", casherId); //用户id
                editor.putString("orderId", getIntent().getStringExtra("orderId"));
                // commit writes synchronously, so the values are on disk before the user switches
                // to WeChat.
                editor.commit();
                payPb.setVisibility(View.GONE);
                // Resets the app-wide static flag held by CheckIsCity.
                CheckIsCity.ISCITY = 0;
            }
        } else {
            Toast.makeText(BusOrderPayActivity.this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付宝支付
     */
    private void initData() {
        // Alipay payment, step one: asks the server for a signed pay request and trade number,
        // then passes both to pay.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "cash.alipay");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("payCasherId", sp.getString("casherNum", ""));

        map.put("payCasherName", sp.getString("name", ""));
        map.put("recvCasherId", mCompayCount);
        map.put("recvCasherName", "示例公司");
        map.put("tokenId", tokenId);
        map.put("orderId", orderId);

        map.put("couponList", "[]");
        map.put("flag", "2");
        map.put("fullBagType", "0");
        if (pay0SwitchFlag) {
            map.put("payItem", "20");//20预付金
            map.put("totalFee", prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                map.put("payItem", "25");
            } else {
                map.put("payItem", "10");//支付宝支付
            }
            // The full fare is also sent under payItem 25, the remainder after a paid deposit.
            map.put("totalFee", totalPrePrice);
        }
        RequestParams params = new RequestParams();
        params.put("method", "cash.alipay");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);

        params.put("couponList", "[]");
        params.put("flag", "2");
        params.put("fullBagType", "0");
        if (pay0SwitchFlag) {
            params.put("payItem", "20");//20预付金
            params.put("totalFee", prepaidPrice);
        } else {
            if ("1".equals(advancePaymentFlag)) {
                params.put("payItem", "25");
            } else {
                params.put("payItem", "10");//支付宝支付
            }
            params.put("totalFee", totalPrePrice);
        }
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    PayResponseInfo info = gson.fromJson(content, PayResponseInfo.class);
                    if ("0000".equals(info.getCode())) {

                        // The server's pay request string is kept in keyPrivate; outTradeNo is
                        // kept for sendOrderMessage, which reports it.
                        keyPrivate = info.getResponse().getPayRequest();
                        outTradeNo = info.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);
                    } else {
                        ToastUtils.showTaost(BusOrderPayActivity.this, "支付失败,服务器开小差啦-^-");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showTaost(BusOrderPayActivity.this, "支付失败,服务器开小差啦-^-");
                }

            }

            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Network failure only hides the spinner; no message is shown.
                payPb.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Alipay payment, step two: prefixes the server's pay request with the locally built order
     * parameters. payV2 blocks, so it runs on a new thread, and the result goes back through
     * mHandler.
     */
    public void pay(String payInfo, String outTradeNo) {
        Double money = 0.0;
        // The amount is parsed from whichever price the toggle selects: with the switch on and
        // prepaidPrice "10", total_amount in biz_content becomes "10.0".
        orderInfo = buildOrderParam(buildOrderParamMap(PARTNER, "支付", pay0SwitchFlag ? Double.parseDouble(prepaidPrice) : Double.parseDouble(totalPrePrice), "订单支付", outTradeNo), true) + "&" + payInfo;
        Log.e("rsaSign3", orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BusOrderPayActivity.this);
                // Blocks this worker thread until the user finishes or leaves the Alipay flow.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));
                Log.e("rsaSign4", "= " + result.get("msg"));
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31", result.toString());

                // Posts to the handler's thread, so all UI work stays off the worker thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * PARTNER is passed as app_id by pay and as partner by getOrderInfo; SELLER is used only by
     * getOrderInfo.
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
    public static final String SELLER = "seller@shop.example";
    public static final String RSA_PUBLIC = "";

    /**
     * create the order info. 创建订单信息
     */
    public static Map<String, String> buildOrderParamMap(String app_id, String subject_, double amount, String body, String outTradeNo) {
        // Static, so it reads the static mNotifyUrl; onCreate must have run first or notify_url is
        // null. The timestamp uses the device's current time zone.
        Date date = new Date();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        // biz_content is built by plain concatenation: subject, body and outTradeNo are inserted
        // unescaped, and the amount uses Double's text form, such as 10.0.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + subject_ + "\",\"body\":\"" + body + "\"," +
                "\"out_trade_no\":\"" + outTradeNo + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("notify_url", mNotifyUrl);
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", time);
        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * Joins the map as key=value pairs separated by "&", with no trailing separator. The pair
     * order is the HashMap's iteration order. The rsa2 argument only switches URL-encoding of the
     * values. An empty map makes keys.get(-1) throw IndexOutOfBoundsException.
     */
    public static String buildOrderParam(Map<String, String> map, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();

        // Stops one entry short so the last pair is appended without "&": {a=1, b=2} gives
        // "a=1&b=2".
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, rsa2));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, rsa2));

        return sb.toString();
    }

    /**
     * With isEncode, the value is URL-encoded as UTF-8: a space becomes "+" and ":" becomes "%3A".
     * UTF-8 is always supported, so the catch branch only keeps the code compiling.
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Reports a finished Alipay payment to the server, with cashMethod 1 and the stored
     * outTradeNo. resultStatus must already be set, because equals is called on it. The screen
     * closes only when the server answers "0000" and checkAlipayResult is still 0.
     */
    protected void sendOrderMessage() {
        if (sp == null) {
            sp = getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        String casherId = sp.getString("casherNum", "");
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "cash.thirdPartyConsume");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId", tokenId);
        // In the shown callers this runs only after status 9000, so cashStatus is "1" in practice.
        if (resultStatus.equals("9000")) {
            map.put("cashStatus", "1");
        } else {
            map.put("cashStatus", "0");
        }
        map.put("flag", "2");//用户类型为乘客2
        map.put("payCasherId", casherId);
        map.put("payCasherName", sp.getString("name", ""));
        map.put("recvCasherId", mCompayCount);
        map.put("recvCasherName", "示例公司");
        if (pay0SwitchFlag) {
            map.put("payMoneyCount", prepaidPrice);
        } else {
            map.put("payMoneyCount", totalPrePrice);
        }
        map.put("cashMethod", "1");

        map.put("otherCashTime", "");

        map.put("otherCashTransNum", "");

        // Set by initData from the server response; it is null if no Alipay request succeeded
        // first.
        map.put("outTradeNo", outTradeNo);
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("normBusn", "0");
        map.put("cityCode", "3401");
        RequestParams params = new RequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("appKey", "android");

        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }

        params.put("flag", "2");//用户类型为乘客2
        params.put("payCasherId", casherId);

        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        if (pay0SwitchFlag) {
            params.put("payMoneyCount", prepaidPrice);
        } else {
            params.put("payMoneyCount", totalPrePrice);
        }

        params.put("cashMethod", "1");

        params.put("otherCashTime", "");

        params.put("otherCashTransNum", "");

        params.put("outTradeNo", outTradeNo);

        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("normBusn", "0");
        params.put("cityCode", "3401");
        // Signed over the map; params must mirror it key for key.
        params.put("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET"));

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame<CancelOrderFile> frame = new GsonFrame<CancelOrderFile>();
                CancelOrderFile order = frame.parseDataWithGson(content,
                        CancelOrderFile.class);
                // On "0000" the screen leaves only for a confirmed payment; a pending or failed
                // status keeps the user here.
                if (order.getCode().equals("0000")) {
                    //扣款成功
                    if (checkAlipayResult == 0) {
                        Log.e("支付成功回调orderpay", "=  " + content);
                        Intent intent = new Intent(BusOrderPayActivity.this, CallcarMainActivity.class);
                        intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                        startActivity(intent);//跳到首页
                        finish();
                    }
                } else {
                    ToastUtils.showTaost(BusOrderPayActivity.this, "网络繁忙");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(BusOrderPayActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * Written in pay on the UI thread and read by the worker runnable started afterwards.
     */
    String orderInfo;
    private String outTradeNo;
    /**
     * 0 means success (9000), 1 cancel or failure, 2 pending (8000); as an int field it starts at
     * 0.
     */
    private int checkAlipayResult;//支付宝支付返回8000 6001 9000 是否成功
    /**
     * Raw Alipay status text from the last result, read by sendOrderMessage.
     */
    private String resultStatus;

    /**
     * Static because buildOrderParamMap is static; it is shared by every instance and overwritten
     * by each onCreate.
     */
    private static String mNotifyUrl;
    /**
     * Holds the server's pay request in the payV2 path; topUpPay also passes it to SignUtils.sign
     * as the key.
     */
    private String keyPrivate;


    /**
     * Builds a quoted key-value order string, signs it with keyPrivate, and URL-encodes only the
     * signature. It appends the sign and sign_type, then runs the older PayTask.pay call on a
     * worker thread.
     */
    private void topUpPay() {
        // Amount fixed at "0.01"; getOrderInfo also replaces outTradeNo with a locally generated
        // one.
        String orderParm = getOrderInfo("打车", "行车所付费用", "0.01");

        String sign = sign(orderParm);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderParm + "&sign=\"" + sign + "\"&"
                + getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BusOrderPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // Uses the same message code as pay, so both results go to the same handler
                // branch; here the payload is the String returned by pay.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price) {
        // Side effect: overwrites the outTradeNo field, which sendOrderMessage later reports.
        outTradeNo = getOutTradeNo();
        // // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间 一旦超时，该笔交易就会自动被关闭。 取值范围：1m～15d。 m-分钟， h-小时， d-天
        // 1c-当天（无论交易何时创建，都在0点关闭）。 该参数数值不接受小数点， 如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付成功跳转页
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Appended after the signature as a complete sign_type="RSA" pair.
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        // Uses keyPrivate, which is only filled after initData's request has succeeded.
        return SignUtils.sign(content, keyPrivate);
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    private static String getOutTradeNo() {
        // Ten characters from month, day, hour, minute and second, followed by nextInt's decimal
        // text. The result is cut to 15 characters, so five characters of the random part remain.
        // A negative draw such as -123456789 contributes "-1234".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Back goes to the main map like the on-screen back arrow. The event still reaches super after
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, CallcarMainActivity.class));  //返回按钮
            finish();
            BaseApplication.getInstance().clearView();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the passenger's balance for the account stored as casherNum. Only code "0000" sets
     * money, to the list's countMoney or 0.0 when there is no list; a failure leaves money
     * unchanged.
     */
    private void getMoney() {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        casherNum = sp.getString("casherNum", "");

        // Unlike the other requests here, no sign parameter is added.
        RequestParams params = new RequestParams();
        params.put("method", "cash.selectAccountInfo");
        params.put("casherNum", casherNum);

        params.put("appKey", "android");
        params.put("v", "1.0");

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                Log.i("获取余额= ", response);
                Gson gson = new Gson();
                MoneyPackageBean moneyBean = gson.fromJson(response, MoneyPackageBean.class);
                String money1 = moneyBean.getCode();
                // A body without a code field would throw here, since getCode is dereferenced
                // directly.
                if (money1.equals("0000")) {
                    MoneyPackageInfo moneyPackinfo = gson.fromJson(response, MoneyPackageInfo.class);
                    Log.i("获取余额money2 ", "= " + moneyPackinfo.toString());

                    MoneyPackageInfo.ResponseBean responseBn = moneyPackinfo.getResponse();
                    Log.i("获取余额money1 ", "= " + responseBn.toString());
                    listMonInfo = responseBn.getList();

                    if (listMonInfo != null) {
                        money = listMonInfo.getCountMoney();
                    } else {
                        money = 0.0;
                    }
                }
            }

            public void onFailure(Throwable error) {
                error.printStackTrace();
            }

        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void res() {

    }

    /**
     * Reacts to any broadcast on the city action by opening the main map and closing this screen;
     * the intent's contents are not read.
     */
    public class PayReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the order id so the close can be traced.
            TLog.d("PayReceiver2  orderId   " + orderId);
            Intent mainIntent = new Intent(BusOrderPayActivity.this, CallcarMainActivity.class);
            startActivity(mainIntent);
            finish();
            BaseApplication.getInstance().clearView();
        }

    }
}
