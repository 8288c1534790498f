/*
 * Checkout screen that lets a passenger pay an amount received in the launching Intent by account
 * balance, Alipay, WeChat Pay or a transfer screen. Each backend call builds the same fields
 * twice: a HashMap that only feeds ApiUtils.sign, and a RequestParams that is actually posted with
 * the resulting "sign" added. The Alipay path runs in order: initData fetches and decodes a key,
 * pay signs an order and runs PayTask on a worker thread, mHandler reads the result on the main
 * thread, and sendOrderMessage reports a success to the backend. The WeChat path asks the backend
 * for prepay data, launches the WeChat SDK and saves the transaction details in the "config"
 * preferences. onCreate must finish first because every path reads total, tokenId or api.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.OrderInfoUtil2_0;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.Base64;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
 * A single onClick serves the four payment buttons, the back button and the expense-detail row, so
 * each clickable view registered in initListener needs a matching case there.
 */
public class TeamActivity extends Activity implements View.OnClickListener {

    /**
     * The only message code handleMessage reacts to; the Alipay worker thread tags its result with
     * it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private ImageView back;
    private TextView pay1;
    private TextView pay2;
    private TextView pay3;
    private TextView pay4;
    private TextView total_mongey;
    private ProgressBar payPb;
    /**
     * Amount as text from the "totalmoney" extra; pay and wxPay parse it as a double, while
     * balancePay and requestForWX send or store the text unchanged.
     */
    private String total;
    private String passId;
    private String tokenId;
    /**
     * The WeChat amount in the smallest currency unit, computed by wxPay before it is signed and
     * sent.
     */
    private int mon;
    private String keyPrivate;
    /**
     * Alipay outcome set by mHandler: 0 success, 1 failure, 2 still confirming; sendOrderMessage
     * closes the screen only when it is 0.
     */
    private int checkAlipayResult;
    private LinearLayout expenseDetail;
    /**
     * Last Alipay status string; sendOrderMessage reads it to pick cashStatus, so mHandler must
     * set it first.
     */
    private String resultStatus;
    /**
     * Both preference fields are loaded lazily from the same "config" file that onCreate reads.
     */
    private SharedPreferences sp;
    private SharedPreferences flagSp;
    /**
     * 微信支付
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_layout);
        // Read before initView because initView copies total into the amount TextView.
        total = getIntent().getStringExtra("totalmoney");
        Log.e("TAG", total);
        initView();
        initListener();
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);

        passId = sharedPreferences.getString("passId", "");
        // The key is spelled "tocken" in the stored preferences, so it must stay that way here.
        tokenId = sharedPreferences.getString("tocken", "");
        // requestForWX calls api directly, so WeChat payment depends on this assignment having
        // run.
        api = WXAPIFactory.createWXAPI(TeamActivity.this, "YOUR_WX_APP_ID", false);
    }

    private void initView() {
        pay1 = (TextView) findViewById(R.id.order_pay_pa1);
        pay2 = (TextView) findViewById(R.id.order_pay_pa2);
        pay3 = (TextView) findViewById(R.id.order_pay_pa3);
        pay4 = (TextView) findViewById(R.id.order_pay_pa4);
        total_mongey = (TextView) findViewById(R.id.order_pay_tota);
        back = (ImageView) findViewById(R.id.order_pay_bac);
        payPb = (ProgressBar) findViewById(R.id.order_pay_p);
        expenseDetail = (LinearLayout) findViewById(R.id.order_pay_expensedetai);
        // Concatenating with "" shows whatever text total holds, without number formatting.
        total_mongey.setText(total + "");
    }

    private void initListener() {
        pay1.setOnClickListener(this);
        pay2.setOnClickListener(this);
        pay3.setOnClickListener(this);
        pay4.setOnClickListener(this);
        back.setOnClickListener(this);
        expenseDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the balance and transfer branches show payPb here; the Alipay and WeChat branches
        // start their requests without it.
        switch (v.getId()) {
            case R.id.order_pay_pa1://余额支付
                payPb.setVisibility(View.VISIBLE);
                balancePay();
                break;
            case R.id.order_pay_pa2://支付宝支付
                //1.初始化，获取后台秘钥
                initData();
                break;
            case R.id.order_pay_pa3://转账
                payPb.setVisibility(View.VISIBLE);
                //跳转至转账界面
                cashPay();
                break;
            case R.id.order_pay_pa4://微信支付
                wxPay();
                break;
            case R.id.order_pay_bac:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 余额支付
     */
    private void balancePay() {
        // Lazy load; balancePay, requestForWX and sendOrderMessage each repeat this check before
        // reading the casher number.
        if (null == sp) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        String cashNum = sp.getString("casherNum", "");
        // This map exists only to be signed; every key and value here must also be put into
        // params1 below, or the posted fields no longer match what the sign covers.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cash.balanceConsume");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("messageFormat", "json");
        params.put("flag", "2");
        params.put("payCasherId", cashNum);
        params.put("payCasherName", sp.getString("name", ""));
        //商户账号
        params.put("recvCasherId", "161124135653735000");

        params.put("recvCasherName", "demomerchant");
        params.put("payMoneyCount", total);
        params.put("normBusn", "0");

        params.put("cityCode", "3401");
        // The order id comes from the launching Intent's "orderId" extra and is sent unchanged.
        params.put("orderId", getIntent().getStringExtra("orderId"));

        //发请求

        RequestParams params1 = new RequestParams();

        params1.put("method", "cash.balanceConsume");
        params1.put("appKey", "android");

        params1.put("v", "1.0");

        params1.put("tokenId", tokenId);

        params1.put("messageFormat", "json");
        params1.put("flag", "2");
        params1.put("payCasherId", cashNum);

        params1.put("payCasherName", sp.getString("name", ""));

        params1.put("recvCasherId", "161124135653735000");

        params1.put("recvCasherName", "demomerchant");
        params1.put("payMoneyCount", total);
        params1.put("normBusn", "0");

        params1.put("cityCode", "3401");
        params1.put("orderId", getIntent().getStringExtra("orderId"));

        //签名
        String sign = ApiUtils.sign(params, "YOUR_SIGN_KEY");

        // The sign is added only to params1, so it is never part of the map it was computed over.
        params1.put("sign", sign);

        HttpUtil.post("https://api.example", params1,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        payPb.setVisibility(View.GONE);
                        Log.e("市内网约车余额支付= ", response + "");
                        // The response code picks the branch: "0000" closes the screen, "0009"
                        // shows the server's detailed message, and any other code shows a generic
                        // failure.
                        CancelOrderFile orderFile = new GsonFrame<CancelOrderFile>().parseDataWithGson(response,
                                CancelOrderFile.class);
                        if (orderFile.getCode().equals("0000")) {
                            Toast.makeText(TeamActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (orderFile.getCode().equals("0009")) {

                            try {
                                JSONObject object = new JSONObject(response);
                                // Only the first sub_errors entry is shown; a missing array or
                                // field throws JSONException, which is only printed, so no toast
                                // appears.
                                JSONArray errorsArray = object.getJSONArray("sub_errors");

                                JSONObject obj = errorsArray.getJSONObject(0);
                                String code = obj.getString("code");
                                String message = obj.getString("message");
                                ToastUtils.showTaost(TeamActivity.this, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showTaost(TeamActivity.this, "支付失败");
                        }


                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        payPb.setVisibility(View.GONE);
                        ToastUtils.showTaost(TeamActivity.this, "网络错误，请检查网络");
                    }
                });
    }

    /**
     * 支付宝支付开始
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";//这里填写partner
    public static final String SELLER = "seller@example.com";//这里填写sell

    String orderInfo;

    /**
     * Builds the order map from total, serializes it URL-encoded, appends the signature made with
     * the key from initData, then hands the string to a worker thread.
     */
    public void pay(final String rsaSign) {
        Map<String, String> params = buildOrderParamMap(PARTNER, "充值", Double.parseDouble(total), "打车充值");

        //客户端本地对参数进行签名（参考Demo中的OrderInfoUtil2_0类里的getSign签名方法）
        orderInfo = buildOrderParam(params, true) + "&" + OrderInfoUtil2_0.getSign
                (params, rsaSign);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(TeamActivity.this);
                // payV2 blocks until the Alipay SDK returns, which is why this runs on payThread
                // and not the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));
                Log.e("rsaSign4", "= " + result.get("msg"));
                // The result map travels as msg.obj; mHandler casts it back to Map<String,
                // String>.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31", result.toString());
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
    public static Map<String, String> buildOrderParamMap(String app_id, String subject, double
            money, String body) {

        Date currentDate = new Date();

        // Formatted with the default locale; the result fills the timestamp field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateString = formatter.format(currentDate);


        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", app_id);

        // Built by string concatenation, so subject and body must not contain double quotes. The
        // amount uses Double.toString, so 12.5 becomes "12.5" and 10 becomes "10.0".
        keyValues.put("biz_content",

                "{" + "\"timeout_express\":\"30m\"," + "\"product_code\":\"QUICK_MSECURITY_PAY\"," + "\"total_amount\":" + "\"" + money + "\"," + "\"subject\":\"" + subject + "\"," + "\"body\":\"" + body + "\"," + "\"out_trade_no\":\"" + getOutTradeNo() + "\"}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        // Marks the signature algorithm as RSA for the signature that getSign appends in pay.
        keyValues.put("sign_type", "RSA");

        keyValues.put("timestamp", dateString);

        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * build the order scheme. 构造支付订单参数信息
     *
     * @param map 支付订单参数
     */
    public static String buildOrderParam(Map<String, String> map, boolean rsa2) {
        // Keys follow HashMap iteration order, not sorted order, and are joined with "&" without a
        // trailing one. An empty map makes keys.get(-1) throw, so at least one entry is required.
        List<String> keys = new ArrayList<String>(map.keySet());
        StringBuilder sb = new StringBuilder();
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
     * build key&value pair
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // The boolean passed as rsa2 controls URL encoding only; pay passes true, so values such
        // as the JSON biz_content are percent-encoded.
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
     * get the out_trade_no for an order. 获取外部订单号
     */
    private static String getOutTradeNo() {
        // Ten time digits plus the decimal text of a random int, cut to 15 characters. For
        // example, a random value of 987654321 adds "98765" to the time digits, and a negative
        // value adds "-" followed by four digits.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and show toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.e("支付成功回调", "payResult==   " + msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Saved in the field so sendOrderMessage can read it once the report request
                    // is built.
                    resultStatus = payResult.getResultStatus();
                    payPb.setVisibility(View.GONE);
                    // "9000" records success and reports it to the backend, "8000" only warns that
                    // the result is still being confirmed, and any other status counts as failure.
                    // Only the success branch calls the backend.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkAlipayResult = 0;
                        Toast.makeText(TeamActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(TeamActivity.this, "支付结果确认中", Toast
                                .LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else {
                        Toast.makeText(TeamActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };

    //------------------------------------------微信支付----------------------------------------------------

    private void wxPay() {
        //将价格换算成分
        mon = (int) Math.round(Double.parseDouble(total) * 100);
        //签名参数
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cash.wxPay");
        params.put("totalFee", "" + mon);
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);

        //发请求
        RequestParams params1 = new RequestParams();
        params1.put("method", "cash.wxPay");
        params1.put("totalFee", "" + mon);
        params1.put("appKey", "android");

        params1.put("v", "1.0");

        params1.put("messageFormat", "json");

        params1.put("tokenId", tokenId);
        //签名
        String sign = ApiUtils.sign(params, "YOUR_SIGN_KEY");

        params1.put("sign", sign);

        HttpUtil.post("https://api.example", params1,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Log.e("微信支付OrderPayActivity=", " " + response);
                        Gson gson = new Gson();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only code "0000" leads to payment, and its "response" object is
                            // re-serialized to text so Gson can map it onto WXinfo. A body that is
                            // not JSON or lacks "code" ends in the catch with no toast.
                            if ("0000".equals(object.getString("code"))) {
                                //获取参数信息
                                String data = object.getJSONObject("response").toString();

                                WXinfo wXinfo = gson.fromJson(data, WXinfo.class);
                                //调用微信支付
                                requestForWX(wXinfo);

                            } else {
                                // payPb is left as it was on both this branch and the success
                                // branch; only onFailure hides it.
                                ToastUtils.showTaost(TeamActivity.this, "支付失败,服务器开小差啦-^-");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        payPb.setVisibility(View.GONE);
                        ToastUtils.showTaost(TeamActivity.this, "网络错误，请检查网络");
                    }
                });
    }

    /**
     * 微信支付
     *
     * @param wXinfo
     */
    private void requestForWX(WXinfo wXinfo) {
        if (null == sp) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        // Read here so it can be saved next to the WeChat transaction details below.
        String cashNum = sp.getString("casherNum", "");
        //微信app的appid
        String appid = wXinfo.getAppid();
        //十位以上的随机数：
        String noncestr = wXinfo.getNoncestr();
        String packages = wXinfo.getPackag();
        //商户号:
        String partnerid = wXinfo.getPartnerid();
        //签名
        String sign = wXinfo.getSign();
        //时间戳：自1970年以来的秒数
        String timestamp = wXinfo.getTimestamp();
        //预支付交易会话标识
        String prepayid = wXinfo.getPrepayid();
        //返回的交易号
        String outTradeNo = wXinfo.getOutTradeNo();
        /**检查是否支持微信支付*/
        if (api.getWXAppSupportAPI() >= 570425345) {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = packages;
            request.sign = sign;
            request.extData = "app data"; // optional
            // The details are saved only when sendReq returns true, so a request that was never
            // handed to WeChat leaves the stored values untouched.
            if (api.sendReq(request)) {
                //保存是否是余额支付的标记
                if (null == flagSp) {
                    flagSp = getSharedPreferences("config", MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = flagSp.edit();
                // "false" records that this payment was not a balance payment, according to the
                // original note.
                editor.putString("payMods", "false");
                //输入交易号此交易号是返回的交易号
                editor.putString("outTradeNo", outTradeNo);
                //输入订单的实际钱数
                editor.putString("money", total);
                //输入收款方的id
                editor.putString("recvCasherId", "");
                editor.putString("casherNum", cashNum);
                editor.putString("orderId", getIntent().getStringExtra("orderId"));
                // commit writes synchronously, so the values are on disk before control moves to
                // WeChat.
                editor.commit();

                payPb.setVisibility(View.GONE);
                CheckIsCity.ISCITY = 0;

            }
        } else {
            Toast.makeText(TeamActivity.this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }
    }

//---------------------------------------微信支付结束-----------------------------------------------


    //------------------------支付宝开始----------------------------------------------

    /**
     * 第一步，初始化，获取私钥
     */
    private void initData() {
        // First Alipay step: the backend returns the signing key as Base64 in the "response"
        // field. onSuccess decodes it and immediately calls pay with it.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cash.getPrivateKey");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);

        //发请求

        RequestParams params1 = new RequestParams();

        params1.put("method", "cash.getPrivateKey");
        params1.put("appKey", "android");

        params1.put("v", "1.0");

        params1.put("messageFormat", "json");

        params1.put("tokenId", tokenId);
        //签名
        String sign = ApiUtils.sign(params, "YOUR_SIGN_KEY");

        params1.put("sign", sign);

        HttpUtil.post("https://api.example", params1,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Log.e("支付宝 ", "=  " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String data = object.getString("response");
                            byte[] decode = Base64.decode(data);
                            // Decoded with the platform default charset; the text goes straight to
                            // pay and is also kept in keyPrivate.
                            String str = new String(decode);
                            keyPrivate = str;

                            pay(keyPrivate);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showTaost(TeamActivity.this, "支付失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        payPb.setVisibility(View.GONE);
                        //获取失败的操作
                        ToastUtils.showTaost(TeamActivity.this, "网络错误，请检查网络");

                    }
                });
    }

    /**
     * 支付宝支付完成后提交消费记录
     */
    protected void sendOrderMessage() {

        if (null == sp) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        String cashNum = sp.getString("casherNum", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cash.thirdPartyConsume");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        // resultStatus must already be set by mHandler; calling this before any Alipay result
        // would dereference null.
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("flag", "2");
        params.put("payCasherId", cashNum);
        params.put("payCasherName", "zzz");
        // The receiver comes from the "cashernum" extra, not from the fixed id used by balancePay.
        params.put("recvCasherId", getIntent().getStringExtra("cashernum"));
        params.put("recvCasherName", "");

        params.put("payMoneyCount", total);
        params.put("cashMethod", "1");
        params.put("otherCashTime", "");
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", "");
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("normBusn", "0");

        params.put("cityCode", "3401");
        //发请求

        RequestParams params1 = new RequestParams();

        params1.put("method", "cash.thirdPartyConsume");
        params1.put("appKey", "android");

        params1.put("v", "1.0");

        params1.put("messageFormat", "json");

        params1.put("tokenId", tokenId);
        // Must mirror the cashStatus choice above so the sign matches the posted fields.
        if (resultStatus.equals("9000")) {
            params1.put("cashStatus", "1");
        } else {
            params1.put("cashStatus", "0");
        }
        params1.put("flag", "2");
        params1.put("payCasherId", cashNum);
        params1.put("payCasherName", "zzz");
        params1.put("recvCasherId", getIntent().getStringExtra("cashernum"));

        params1.put("recvCasherName", "");
        params1.put("payMoneyCount", total);
        params1.put("cashMethod", "1");
        params1.put("otherCashTime", "");
        params1.put("otherCashTransNum", "");
        params1.put("outTradeNo", "");
        params1.put("orderId", getIntent().getStringExtra("orderId"));
        params1.put("normBusn", "0");

        params1.put("cityCode", "3401");

        //签名
        String sign = ApiUtils.sign(params, "YOUR_SIGN_KEY");

        params1.put("sign", sign);

        HttpUtil.post("https://api.example", params1,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        CancelOrderFile orderFile = new GsonFrame<CancelOrderFile>().parseDataWithGson(response,
                                CancelOrderFile.class);
                        if (orderFile.getCode().equals("0000")) {
                            // Closes the screen only when the stored outcome is success; a
                            // successful report for any other outcome leaves the screen open.
                            if (checkAlipayResult == 0) {
                                Log.e("支付成功回调orderpay", "=  " + response);
                                finish();
                            }
                        } else {
                            ToastUtils.showTaost(TeamActivity.this, "网络繁忙");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtils.showTaost(TeamActivity.this, "网络错误，请检查网络");
                    }
                });

    }

//--------------------------------------------------------转账--------------------------------


    private void cashPay() {
        // Transfer opens a separate screen and passes only the amount, under the extra name
        // "total".
        Intent intent = new Intent(this, Zhuangzhang.class);
        intent.putExtra("total", total);
        startActivity(intent);
    }

//--------------------------------------------转账结束----------------------------
}
