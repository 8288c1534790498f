package com.calridex.XYNetCarPassenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen WeChat returns to after a payment (it must sit in the app's wxapi package). It has no
 * view. The pay screen that sent the request left the payment in the "config" preferences
 * (payMods, outTradeNo, money, casherNum, recvCasherId, recvCasherName, orderId, flag; secondPay
 * for extra seats) and its kind in CheckIsCity.ISCITY.
 * <p>
 * Every result is reported to the server the way the Alipay paths do it, with cashMethod 2
 * (WeChat) and cashStatus 1 when paid, 0 when not: cash.rechargeUser for a top-up (payMods
 * "true"), cash.thirdPartyConsume for an order. A paid order, once the server answers "0000",
 * gets the broadcast its pay screen waits for (see CheckIsCity). A payment that was not made sends
 * "WXPAyCancel" (cancelled by the user) or "WXPAyFail" (any other error) at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Implemented by the pay screens that take a WeChat result.
     */
    public interface WXPayResponse {
        void res();
    }

    private static final String ACTION_CITY = "com.calridex.XYNetCarPassenger.broadcast.city";
    private static final String ACTION_INTERCITY = "com.calridex.XYNetCarPassenger.broadcast.intercity";
    private static final String ACTION_AIRPORT = "com.calridex.XYNetCarPassenger.broadcast.airport";
    private static final String ACTION_SECOND_PAY = "com.calridex.XYNetCarPassenger.broadcast.secondPay";

    private IWXAPI api;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
        boolean topUp = "true".equals(sp.getString("payMods", ""));
        String action = successAction();
        if (topUp) {
            confirmTopUp(paid);
        } else {
            confirmOrder(paid, action);
        }
        if (!paid) {
            boolean cancelled = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL;
            send(cancelled ? "WXPAyCancel" : "WXPAyFail");
            ToastUtils.showTaost(this, cancelled ? "支付已取消" : "支付失败");
            finish();
        }
    }

    /**
     * The broadcast a paid order's screen waits for. The secondPay mark is used up here.
     */
    private String successAction() {
        if (sp.getBoolean("secondPay", false)) {
            sp.edit().putBoolean("secondPay", false).commit();
            return ACTION_SECOND_PAY;
        }
        switch (CheckIsCity.ISCITY) {
            case 0:
                return ACTION_CITY;
            case 2:
                return ACTION_AIRPORT;
            default:
                return ACTION_INTERCITY;
        }
    }

    private void confirmOrder(final boolean paid, final String action) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", sp.getString("tocken", ""));
        params.put("cashStatus", paid ? "1" : "0");
        params.put("flag", sp.getString("flag", "0"));
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", sp.getString("recvCasherId", ""));
        params.put("recvCasherName", sp.getString("recvCasherName", ""));
        params.put("payMoneyCount", sp.getString("money", ""));
        params.put("cashMethod", "2");
        params.put("otherCashTime", Util.nowStr());
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", sp.getString("outTradeNo", ""));
        params.put("orderId", sp.getString("orderId", ""));
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", "3401"));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                TLog.d("wxpay thirdPartyConsume\t" + content);
                if (!paid) {
                    return;
                }
                if ("0000".equals(code(content))) {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "支付成功");
                    send(action);
                } else {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "网络繁忙");
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                if (paid) {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "网络错误，请检查网络");
                    finish();
                }
            }
        });
    }

    private void confirmTopUp(final boolean paid) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.rechargeUser");
        params.put("recvCasherId", sp.getString("casherNum", ""));
        params.put("cashStatus", paid ? "1" : "0");
        params.put("recvCasherName", sp.getString("name", ""));
        params.put("payMoneyCount", sp.getString("money", ""));
        params.put("cashMethod", "2");
        params.put("otherCashTime", "");
        params.put("outTradeNo", sp.getString("outTradeNo", ""));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                TLog.d("wxpay rechargeUser\t" + content);
                if (!paid) {
                    return;
                }
                if ("0000".equals(code(content))) {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "支付成功");
                } else {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "网络繁忙");
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                if (paid) {
                    ToastUtils.showTaost(WXPayEntryActivity.this, "网络错误，请检查网络");
                    finish();
                }
            }
        });
    }

    /** Only this app's receivers get it, including those registered as not exported. */
    private void send(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private static String code(String content) {
        try {
            return new JSONObject(content).getString("code");
        } catch (JSONException e) {
            return null;
        }
    }
}
