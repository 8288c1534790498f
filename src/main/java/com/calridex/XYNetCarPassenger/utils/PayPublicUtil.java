/*
 * Pays for a ride order by account balance, Alipay, WeChat or cash through one HTTP endpoint, then
 * redeems an attached coupon and opens the order comment screen. The caller fills shared state
 * through the setters first (progress bar, driver list, order id, token, amount, coupon fields),
 * because the pay methods read these fields directly instead of taking arguments. Each request's
 * fields are built twice: once in a plain map that ApiUtils.sign turns into the sign value, and
 * once in the RequestParams that is actually posted. For Alipay, the server returns a signed
 * request, PayTask runs it on a worker thread, mHandler receives the result on the constructing
 * thread, and sendOrderMessage reports the outcome back to the server. For WeChat, the server
 * returns prepay data and requestForWX hands a PayReq to the WeChat app. gotoCommentFlag stops the
 * comment screen from being started twice.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCommentAcitvity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * 公共支付工具类（余额、支付宝、微信、现金支付）
 */

public class PayPublicUtil {

    /**
     * Host activity used for toasts, preferences and PayTask, and to start the comment screen
     * before finishing itself after a successful payment.
     */
    private Activity mActivity;

    /**
     * Shown when a request starts and hidden when it resolves; it must be set through setPayPb
     * before any pay method runs, since none of them checks it for null.
     */
    private ProgressBar payPb;
    /**
     * Only the first element is read, for the receiving driver's casher number and name; a null or
     * empty list makes the pay methods throw before anything is posted.
     */
    private List<Response> driverInfo;
    private String orderId;
    private String tokenId;
    private String outTradeNo;
    /**
     * Amount as text, posted unchanged; pay also parses it with Double.parseDouble, so it must be
     * a plain decimal such as "12.5".
     */
    private String totalMay;

    /**
     * Written in pay before the worker thread starts and read inside that thread by PayTask.payV2.
     */
    protected String orderInfo;
    /**
     * Server-provided Alipay request string from zfbPay's response, passed on to pay.
     */
    private String keyPrivate;
    /**
     * 调用SDK接收回调处理的flag
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Last Alipay resultStatus stored by mHandler; sendOrderMessage compares it to "9000" without
     * a null check.
     */
    protected String resultStatus;
    /**
     * 0 means success, 1 failure and 2 pending confirmation, as set in mHandler;
     * sendOrderMessage's callback continues to coupon redemption and the comment screen only when
     * it is 0.
     */
    protected int checkAlipayResult;
    private SharedPreferences sp;
    private SharedPreferences flagSp;
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
    private String driverName;
    private IWXAPI api;
    private String casherNum;
    /**
     * Coupon redeemed after a successful balance payment or an accepted Alipay report; an empty
     * value skips verificationCoupon.
     */
    private String couponCode = "";
    private String orderamount;

    /**
     * Each request wraps this value as "[" + jsStr + "]" for couponList, so the default sends
     * "[]".
     */
    private String jsStr = "";
    /**
     * Becomes true in the first success callback that starts the comment screen, so a later
     * callback cannot start it again; only setGotoCommentFlag resets it.
     */
    private boolean gotoCommentFlag = false;

    public PayPublicUtil(Activity mActivity) {
        this.mActivity = mActivity;
        // WeChat API handle created once here and reused by requestForWX. Both preference handles
        // below point to the same private "config" file.
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);
        sp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
        flagSp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
    }

    // 余额支付
    public void balancePay() {
        // Stays visible until one of the callbacks below hides it.
        payPb.setVisibility(View.VISIBLE);
        String casherNum = sp.getString("casherNum", "");

        // The sign is computed from this map alone, so any field added to or changed in the posted
        // params must also be added or changed here.
        Map<String, String> oneparam = new HashMap<>();
        oneparam.put("method", "cash.balanceConsume");
        oneparam.put("appKey", "android");
        oneparam.put("v", "1.0");
        oneparam.put("tokenId", tokenId);
        oneparam.put("messageFormat", "json");
        oneparam.put("flag", "0");
        oneparam.put("payCasherId", sp.getString("casherNum", ""));
        oneparam.put("payCasherName", sp.getString("name", ""));
        oneparam.put("recvCasherId", driverInfo.get(0).getCasherNum());
        oneparam.put("recvCasherName", driverInfo.get(0).getName());
        oneparam.put("couponList", "[" + jsStr + "]");
        oneparam.put("payMoneyCount", totalMay);
        oneparam.put("normBusn", "0");
        oneparam.put("cityCode", "3401");
        oneparam.put("orderId", orderId);

        // Posted fields: the same keys and values as oneparam, plus the sign.
        RequestParams params = new RequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("messageFormat", "json");
        params.put("flag", "0");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());
        params.put("couponList", "[" + jsStr + "]");
        params.put("payMoneyCount", totalMay);
        params.put("normBusn", "0");
        params.put("cityCode", "3401");
        params.put("orderId", orderId);
        params.put("sign", ApiUtils.sign(oneparam, "YOUR_SIGN_KEY"));

        HttpUtil.post("https://api.ridehail.example", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        payPb.setVisibility(View.GONE);

                        Log.e("市内网约车余额支付= ", "" + result);
                        CancelOrderFile cf = new GsonFrame<CancelOrderFile>().parseDataWithGson(result, CancelOrderFile.class);
                        // "0000" counts as success. The coupon is redeemed if one is set, then the
                        // comment screen opens with the order id and driver list, and this
                        // activity finishes.
                        if (cf.getCode().equals("0000")) {
                            if (!TextUtils.isEmpty(couponCode)) {
                                verificationCoupon(couponCode, orderamount);
                            }
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                            if (!gotoCommentFlag) {
                                gotoCommentFlag = true;
                                Intent intent = new Intent(mActivity, OrderCommentAcitvity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("driverInfo", (Serializable) driverInfo);
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }
                        } else if (cf.getCode().equals("0009")) {
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONArray subErrors = object.getJSONArray("sub_errors");
                                JSONObject jsonObject = subErrors.getJSONObject(0);
                                String code1 = jsonObject.getString("code");
                                String message = jsonObject.getString("message");
                                ToastUtils.showTaost(mActivity, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showTaost(mActivity, "支付失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure hides the bar and shows a toast without changing any
                        // state, so calling balancePay again resends the same request.
                        error.printStackTrace();
                        payPb.setVisibility(View.GONE);
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                    }
                });

    }

    // 支付宝支付
    public void zfbPay() {
        // After a good server response the bar stays visible until mHandler receives the Alipay
        // result and hides it.
        payPb.setVisibility(View.VISIBLE);

        // Signing map for cash.alipay. Here the amount goes as totalFee rather than payMoneyCount,
        // and the posted params must mirror it.
        Map<String, String> oneparam2 = new HashMap<>();
        oneparam2.put("method", "cash.alipay");
        oneparam2.put("appKey", "android");
        oneparam2.put("v", "1.0");
        oneparam2.put("messageFormat", "json");
        oneparam2.put("payCasherId", sp.getString("casherNum", ""));
        oneparam2.put("payCasherName", sp.getString("name", ""));
        oneparam2.put("recvCasherId", driverInfo.get(0).getCasherNum());
        oneparam2.put("recvCasherName", driverInfo.get(0).getName());
        oneparam2.put("tokenId", tokenId);
        oneparam2.put("orderId", orderId);
        oneparam2.put("couponList", "[" + jsStr + "]");
        oneparam2.put("totalFee", totalMay);
        oneparam2.put("flag", "0");

        RequestParams paramsAlipay = new RequestParams();
        paramsAlipay.put("method", "cash.alipay");
        paramsAlipay.put("appKey", "android");
        paramsAlipay.put("v", "1.0");
        paramsAlipay.put("messageFormat", "json");
        paramsAlipay.put("payCasherId", sp.getString("casherNum", ""));
        paramsAlipay.put("payCasherName", sp.getString("name", ""));
        paramsAlipay.put("recvCasherId", driverInfo.get(0).getCasherNum());
        paramsAlipay.put("recvCasherName", driverInfo.get(0).getName());
        paramsAlipay.put("tokenId", tokenId);
        paramsAlipay.put("orderId", orderId);
        paramsAlipay.put("totalFee", totalMay);
        paramsAlipay.put("couponList", "[" + jsStr + "]");
        paramsAlipay.put("flag", "0");
        paramsAlipay.put("sign", ApiUtils.sign(oneparam2, "YOUR_SIGN_KEY"));

        HttpUtil.post("https://api.ridehail.example", paramsAlipay,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.e("支付宝 ", "=  received");

                        try {
                            // getJSONObject throws instead of returning null when "response" is
                            // absent. That case, and missing payRequest or outTradeNo keys, end in
                            // the catch below, which hides the bar and reports failure.
                            JSONObject jsonObject = new JSONObject(content);
                            JSONObject response = jsonObject.getJSONObject("response");
                            if (response != null) {
                                // 响应：服务端签好的签名串(payRequest)与订单号
                                keyPrivate = response.getString("payRequest");
                                // Kept in the field so that sendOrderMessage later reports the
                                // same trade number to the server.
                                outTradeNo = response.getString("outTradeNo");
                                pay(keyPrivate, outTradeNo);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            payPb.setVisibility(View.GONE);
                            ToastUtils.showTaost(mActivity, "支付失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // On network failure the bar is hidden and nothing is shown to the user.
                        payPb.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Builds the local Alipay order parameters, appends the server's payRequest unchanged after an
     * "&", and runs PayTask on a new thread; totalMay must already be set.
     */
    public void pay(String payRequest, String outTradeNo) {
        boolean rsa2 = true;
        // Example: totalMay "12" parses to 12.0, so biz_content carries total_amount "12.0". A
        // non-numeric amount throws NumberFormatException here, before any thread starts.
        final Map<String, String> params = buildOrderParamMap(PARTNER, "支付", Double.parseDouble(totalMay), "打车支付", outTradeNo);
        String orderParam = buildOrderParam(params, rsa2);
        orderInfo = orderParam + "&" + payRequest;
        Log.e("rsaSign3", orderInfo);

        // payV2 blocks until the user leaves the Alipay flow, so it runs off the calling thread.
        // The result map travels to mHandler in a Message, and mHandler does all the UI work.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));
                Log.e("rsaSign4", "= " + result.get("msg"));
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31", result.toString());
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handler
     * 支付成功失败处理
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that created this
        // object, so this code runs there. Only SDK_PAY_FLAG messages are handled.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.e("支付成功回调", "payResult==   " + msg.obj);
                    String resultInfo = payResult.getResult();

                    // Example: "9000" sets checkAlipayResult to 0, shows success and calls
                    // sendOrderMessage; "8000" sets it to 2 with a pending toast; any other status
                    // sets it to 1 with a failure toast. Only the "9000" branch reports to the
                    // server.
                    resultStatus = payResult.getResultStatus();
                    payPb.setVisibility(View.GONE);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkAlipayResult = 0;
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        sendOrderMessage();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mActivity, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                            checkAlipayResult = 2;
                        } else {
                            Toast.makeText(mActivity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            checkAlipayResult = 1;
                        }
                    }

                    break;

            }
        }

    }
            ;

    /**
     * Reports an Alipay outcome as cash.thirdPartyConsume with cashMethod "1" and the stored
     * outTradeNo. It depends on zfbPay having stored outTradeNo and on mHandler having stored
     * resultStatus and checkAlipayResult.
     */
    public void sendOrderMessage() {
        HashMap<String, String> oneparam3 = new HashMap<>();
        oneparam3.put("method", "cash.thirdPartyConsume");
        oneparam3.put("appKey", "android");
        oneparam3.put("v", "1.0");
        oneparam3.put("messageFormat", "json");
        oneparam3.put("tokenId", tokenId);

        // Example: "9000" gives cashStatus "1" and anything else gives "0"; a null resultStatus
        // throws NullPointerException here. The same mapping is repeated for the posted params so
        // the sign matches.
        if (resultStatus.equals("9000")) {

            oneparam3.put("cashStatus", "1");
        } else {

            oneparam3.put("cashStatus", "0");
        }
        oneparam3.put("flag", "0");
        oneparam3.put("payCasherId", sp.getString("casherNum", ""));
        oneparam3.put("payCasherName", sp.getString("name", ""));
        oneparam3.put("recvCasherId", driverInfo.get(0).getCasherNum());
        oneparam3.put("recvCasherName", driverInfo.get(0).getName());
        oneparam3.put("payMoneyCount", totalMay);
        oneparam3.put("cashMethod", "1");
        oneparam3.put("otherCashTime", "");
        oneparam3.put("otherCashTransNum", "");
        oneparam3.put("outTradeNo", outTradeNo);
        oneparam3.put("orderId", orderId);
        oneparam3.put("normBusn", "0");
        oneparam3.put("cityCode", "3401");

        // Posted fields mirror oneparam3 plus the sign. The empty otherCashTime and
        // otherCashTransNum are included in both.
        RequestParams params4 = new RequestParams();
        params4.put("method", "cash.thirdPartyConsume");
        params4.put("appKey", "android");
        params4.put("v", "1.0");
        params4.put("messageFormat", "json");
        params4.put("tokenId", tokenId);

        if (resultStatus.equals("9000")) {
            params4.put("cashStatus", "1");
        } else {
            params4.put("cashStatus", "0");
        }
        params4.put("flag", "0");
        params4.put("payCasherId", sp.getString("casherNum", ""));
        params4.put("payCasherName", sp.getString("name", ""));
        params4.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params4.put("recvCasherName", driverInfo.get(0).getName());
        params4.put("payMoneyCount", totalMay);
        params4.put("cashMethod", "1");
        params4.put("otherCashTime", "");
        params4.put("otherCashTransNum", "");
        params4.put("outTradeNo", outTradeNo);
        params4.put("orderId", orderId);
        params4.put("normBusn", "0");
        params4.put("cityCode", "3401");
        params4.put("sign", ApiUtils.sign(oneparam3, "YOUR_SIGN_KEY"));
        HttpUtil.post("https://api.ridehail.example", params4,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String str) {

                        CancelOrderFile cf = new GsonFrame<CancelOrderFile>().parseDataWithGson(str, CancelOrderFile.class);
                        // Server acceptance alone does not navigate; checkAlipayResult must also
                        // be 0. mHandler sets it to 0 before calling this method, so the path from
                        // a "9000" result meets the condition.
                        if (cf.getCode().equals("0000")) {
                            if (checkAlipayResult == 0) {
                                Log.e("支付成功回调orderpay", "=  " + str);
                                if (!TextUtils.isEmpty(couponCode)) {
                                    verificationCoupon(couponCode, orderamount);
                                }
                                if (!gotoCommentFlag) {
                                    gotoCommentFlag = true;
                                    Intent intent = new Intent(mActivity, OrderCommentAcitvity.class);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("driverInfo", (Serializable) driverInfo);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }
                            }
                        } else {
                            // Any code other than "0000" gets a generic busy toast, and the
                            // payment is not reported again.
                            ToastUtils.showTaost(mActivity, "网络繁忙");
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                    }
                });

    }

    /**
     * create the order info. 创建订单信息
     *
     * @param appId        业务方的应用App ID
     * @param subject      商品简单描述
     * @param totalAmount  订单收取总金额
     * @param body         商品描述
     * @param outTradeNo   商户网站唯一订单号
     */
    public static Map<String, String> buildOrderParamMap(String appId,
                                                         String subject, double totalAmount, String body, String outTradeNo) {

        // Local time in yyyy-MM-dd HH:mm:ss; buildOrderParam URL-encodes its space and colons.
        Date date = new Date();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        Map<String, String> keyValues = new HashMap<>();

        keyValues.put("app_id", appId);

        // Values are spliced in by string concatenation without JSON escaping, so subject, body
        // and outTradeNo must not contain double quotes or backslashes. The double prints in Java
        // form, so 12.5 becomes "12.5".
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + totalAmount + "\","
                + "\"subject\":\"" + subject + "\","
                + "\"body\":\"" + body + "\","
                + "\"out_trade_no\":\"" + outTradeNo + "\"}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("notify_url", "");

        keyValues.put("sign_type", "RSA");

        keyValues.put("timestamp", timestamp);

        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * build the order scring. 构造支付订单参数列表
     *
     * @param map 支付订单参数
     */
    public static String buildOrderParam(Map<String, String> map, boolean rsa2) {
        // Pairs follow the map's key iteration order. For the HashMap from buildOrderParamMap that
        // order is unspecified. An empty map makes keys.get(-1) throw IndexOutOfBoundsException.
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();

        // Every pair except the last gets a trailing "&", so there is no leading or trailing
        // separator; for example, a map holding a=1 and b=2 yields "a=1&b=2" or "b=2&a=1".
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
     * build key&value pair. 拼接键值对
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        // With isEncode true the value is URL-encoded as UTF-8 (for example, "a b:c" becomes
        // "a+b%3Ac") and the key is appended as is. A null value makes URLEncoder.encode throw
        // NullPointerException, while the unencoded path appends "null". The catch falls back to
        // the raw value.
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
     * wx pay 微信支付
     */
    public void wxPay() {
        // The bar is hidden at the end of onSuccess whatever the outcome, so it does not wait for
        // the WeChat app.
        payPb.setVisibility(View.VISIBLE);

        // Signing map for cash.wxPay. The posted paramsWX carries the same keys in a different
        // written order.
        Map<String, String> oneparams = new HashMap<String, String>();
        oneparams.put("method", "cash.wxPay");
        oneparams.put("totalFee", totalMay + "");

        oneparams.put("appKey", "android");
        oneparams.put("v", "1.0");
        oneparams.put("messageFormat", "json");
        oneparams.put("payCasherId", sp.getString("casherNum", ""));
        oneparams.put("payCasherName", sp.getString("name", ""));
        oneparams.put("recvCasherId", driverInfo.get(0).getCasherNum());
        oneparams.put("recvCasherName", driverInfo.get(0).getName());
        oneparams.put("tokenId", tokenId);
        oneparams.put("orderId", orderId);
        oneparams.put("couponList", "[" + jsStr + "]");
        oneparams.put("flag", "0");

        RequestParams paramsWX = new RequestParams();
        paramsWX.put("method", "cash.wxPay");
        paramsWX.put("totalFee", totalMay);
        paramsWX.put("couponList", "[" + jsStr + "]");
        paramsWX.put("appKey", "android");
        paramsWX.put("v", "1.0");
        paramsWX.put("payCasherId", sp.getString("casherNum", ""));
        paramsWX.put("payCasherName", sp.getString("name", ""));
        paramsWX.put("recvCasherId", driverInfo.get(0).getCasherNum());
        paramsWX.put("recvCasherName", driverInfo.get(0).getName());
        paramsWX.put("messageFormat", "json");
        paramsWX.put("tokenId", tokenId);
        paramsWX.put("orderId", orderId);
        paramsWX.put("flag", "0");

        paramsWX.put("sign", ApiUtils.sign(oneparams, "YOUR_SIGN_KEY"));
        HttpUtil.post("https://api.ridehail.example", paramsWX,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Log.e("微信支付OrderPayActivity=", " " + response);
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // "0000" means the prepay data is under "response". Gson maps it onto
                            // WXinfo, the "package" value is copied in explicitly through
                            // setPackag, and the result goes to requestForWX. Any other code or an
                            // unparsable body shows the same failure toast.
                            if ("0000".equals(code)) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                                WXinfo wxinfo = gson.fromJson(jsonObject1.toString(),
                                        WXinfo.class);
                                wxinfo.setPackag(jsonObject1.getString("package"));
                                requestForWX(wxinfo);
                            } else {
                                ToastUtils.showTaost(mActivity, "支付失败,服务器开小差啦-^-");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showTaost(mActivity, "支付失败,服务器开小差啦-^-");
                        }
                        payPb.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        payPb.setVisibility(View.GONE);
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                    }
                });

    }

    /**
     * Hands the server's prepay fields to the WeChat app unchanged, including its sign. outTradeNo
     * is stored both in this object and, after a successful hand-off, in preferences.
     */
    public void requestForWX(WXinfo wxBean) {
        String casherNum = sp.getString("casherNum", "");
        String appId = wxBean.getAppid();
        String nonceStr = wxBean.getNoncestr();
        String packag = wxBean.getPackag();
        String partnerId = wxBean.getPartnerid();
        String sign = wxBean.getSign();
        String timeStamp = wxBean.getTimestamp();
        String prepay = wxBean.getPrepayid();
        String outTradeNo = wxBean.getOutTradeNo();
        this.outTradeNo = wxBean.getOutTradeNo();
        // 检查微信版本是否支持支付
        if (api.getWXAppSupportAPI() >= 570425345) {
            PayReq req = new PayReq();

            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepay;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packag;
            req.sign = sign;
            req.extData = "app data";
            // 向微信发送请求并检查返回的值
            if (api.sendReq(req)) {
                if (flagSp == null) {
                    flagSp = mActivity.getSharedPreferences(
                            "config", Activity.MODE_PRIVATE);
                }
                SharedPreferences.Editor edit = flagSp.edit();
                edit.putString("payMods", "false");
                edit.putString("outTradeNo", outTradeNo);
                edit.putString("flag", "0");
                edit.putString("money", totalMay);
                edit.putString("recvCasherId", driverInfo.get(0).getCasherNum());
                edit.putString("casherNum", casherNum);
                edit.putString("orderId", orderId);

                // commit writes synchronously, so the values are stored before this method
                // returns.
                edit.commit();
                payPb.setVisibility(View.GONE);
                CheckIsCity.ISCITY = 0;
            }
        } else {
            Toast.makeText(mActivity, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a cash payment with cash.cashConsume. Unlike the other methods it sends no
     * couponList and redeems no coupon.
     */
    public void cashPay() {
        payPb.setVisibility(View.VISIBLE);

        String casherNum = sp.getString("casherNum", "");

        HashMap<String, String> oneparameters = new HashMap<>();
        oneparameters.put("method", "cash.cashConsume");
        oneparameters.put("appKey", "android");
        oneparameters.put("v", "1.0");
        oneparameters.put("payCasherId", casherNum);
        oneparameters.put("payCasherName", sp.getString("name", ""));
        oneparameters.put("recvCasherId", driverInfo.get(0).getCasherNum());
        oneparameters.put("recvCasherName", driverInfo.get(0).getName());
        oneparameters.put("payMoneyCount", totalMay);
        oneparameters.put("orderId", orderId);
        oneparameters.put("flag", "0");

        RequestParams paramcasCon = new RequestParams();
        paramcasCon.put("method", "cash.cashConsume");
        paramcasCon.put("appKey", "android");
        paramcasCon.put("v", "1.0");
        paramcasCon.put("payCasherId", casherNum);
        paramcasCon.put("payCasherName", sp.getString("name", ""));
        paramcasCon.put("recvCasherId", driverInfo.get(0).getCasherNum());
        paramcasCon.put("recvCasherName", driverInfo.get(0).getName());
        paramcasCon.put("payMoneyCount", totalMay);
        paramcasCon.put("orderId", orderId);
        paramcasCon.put("flag", "0");

        // The sign comes from oneparameters, which mirrors paramcasCon field for field.
        paramcasCon.put("sign", ApiUtils.sign(oneparameters, "YOUR_SIGN_KEY"));
        HttpUtil.post("https://api.ridehail.example", paramcasCon,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        TLog.d("cashConsume\t\t" + response);
                        CancelOrderFile cf = new GsonFrame<CancelOrderFile>().parseDataWithGson(response, CancelOrderFile.class);
                        // On "0000" the comment screen also receives the payer's casher number as
                        // the "cashernum" extra.
                        if (cf.getCode().equals("0000")) {
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                            if (!gotoCommentFlag) {
                                gotoCommentFlag = true;
                                Intent intent = new Intent(mActivity, OrderCommentAcitvity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("driverInfo", (Serializable) driverInfo);
                                intent.putExtra("cashernum", casherNum);
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }
                        } else {
                            Log.e("TAG123", cf.getCode());
                            ToastUtils.showTaost(mActivity, "支付失败");
                        }
                        // Runs after both branches. onFailure below hides the bar without any
                        // message.
                        payPb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        payPb.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 校验优惠券
     */
    public void verificationCoupon(final String code, final String orderamount) {
        // Two steps: first user.takeSignCore, with the coupon JSON posted as "sign", returns
        // mysign; then WebServiceClient.verificationCoupon sends the same values with that mysign.
        // The order id is used as both order_no and pay_order_no.
        RequestParams map1 = new RequestParams();
        map1.put("method", "user.takeSignCore");
        map1.put("v", "1.0");
        JSONObject jsonObject = new JSONObject();
        Date date = new Date();
        // Current time to the second (14 digits) followed by a fixed suffix. It is final so the
        // same value reaches both requests.
        final String keep = new SimpleDateFormat("yyyyMMddHHmmss").format(date) + "321654";
        final String phoneNumber = sp.getString("phoneNumber", "");
        try {
            jsonObject.put("code", code);
            jsonObject.put("keep", keep);
            jsonObject.put("order_no", orderId);
            jsonObject.put("orderamount", orderamount);
            jsonObject.put("pay_order_no", orderId);
            jsonObject.put("phonenumber", phoneNumber);
            jsonObject.put("type", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        map1.put("sign", jsonObject.toString());
        // 获取优惠券核销签名
        HttpUtil.post("https://api.ridehail.example", map1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                Gson gs = new Gson();
                TakeSignInfo takesign = gs.fromJson(arg0, TakeSignInfo.class);
                // A code other than "0000" ends the redemption without a message.
                if (takesign.getCode().equals("0000")) {
                    String mysign = takesign.getResponse().getMysign();
                    WebServiceClient.getSharedClient(mActivity).verificationCoupon(keep, orderamount, orderId,
                            code, "1", phoneNumber, orderId,
                            mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
                                @Override
                                public void success(BaseResponse baseResponse) {
                                    // On success the couponCode and orderamount keys in "config"
                                    // are blanked. This object's couponCode and orderamount fields
                                    // are left as they are.
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("couponCode", "");
                                    edit.putString("orderamount", "");
                                    edit.commit();
                                    // Any error_msg other than the empty string is shown to the
                                    // user, even though the call itself succeeded.
                                    if (!"".equals(baseResponse.getError_msg())) {
                                        ToastUtils.showTaost(mActivity, baseResponse.getError_msg());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error, String message) {
                                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure of the first step is only toasted, and the coupon stays recorded in
                // preferences.
                Toast.makeText(mActivity, "调用出错", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public List<Response> getDriverInfo() {
        return driverInfo;
    }

    /**
     * Must hold at least one driver before any pay method is called; only index 0 is read.
     */
    public void setDriverInfo(List<Response> driverInfo) {
        this.driverInfo = driverInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public boolean isGotoCommentFlag() {
        return gotoCommentFlag;
    }

    /**
     * Resetting to false lets the next successful callback start the comment screen again.
     */
    public void setGotoCommentFlag(boolean gotoCommentFlag) {
        this.gotoCommentFlag = gotoCommentFlag;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTotalMay() {
        return totalMay;
    }

    /**
     * Posted as given; pay also parses it as a double, so it must be numeric before Alipay is
     * used.
     */
    public void setTotalMay(String totalMay) {
        this.totalMay = totalMay;
    }

    public ProgressBar getPayPb() {
        return payPb;
    }

    /**
     * Must be called before any pay method, since each one changes the bar's visibility without a
     * null check.
     */
    public void setPayPb(ProgressBar payPb) {
        this.payPb = payPb;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public String getJsStr() {
        return jsStr;
    }

    /**
     * Pass the coupon entries without surrounding brackets; each request adds "[" and "]".
     */
    public void setJsStr(String jsStr) {
        this.jsStr = jsStr;
    }

    public void setCasherNum(String casherNum) {
        this.casherNum = casherNum;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
