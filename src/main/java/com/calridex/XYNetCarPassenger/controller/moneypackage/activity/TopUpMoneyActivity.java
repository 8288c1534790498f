/*
 * Lets a passenger top up an account balance by picking a preset amount of 100, 200 or 500, or by
 * typing one into a bottom popup, and then paying through either the Alipay SDK or the WeChat SDK.
 * The amount is kept as text in payMoneyCount, and the two checkboxes together with the isWhich
 * flag decide which payment branch the pay button takes. The Alipay branch asks the backend for a
 * signature part with cash.alipay and builds the order string. It runs PayTask on a worker thread
 * and hands the result to mHandler, which reports the outcome back with cash.rechargeUser. The
 * WeChat branch asks the backend for prepay data with cash.wxPay, sends a PayReq through IWXAPI
 * and records the pending payment in the config preferences. Shared fields such as outTradeNo,
 * cashMethod and resultStatus are written by one step and read by the next, so the steps depend on
 * running in that order.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.SignUtils;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for both checkbox changes and view clicks, and dispatches on the view
 * id in onCheckedChanged and onClick.
 */
public class TopUpMoneyActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "seller@shop.example";
    /**
     * Alipay checkbox. onCheckedChanged keeps it mutually exclusive with weiXinBox, so checking
     * one unchecks the other.
     */
    private CheckBox zhifuBox;
    private CheckBox weiXinBox;
    private Button payBt;
    /**
     * Arrow images for the four amount tiles. Whenever a tile is selected, every handler hides all
     * four arrows except the selected tile's arrow.
     */
    private ImageView top_up_money1_img, top_up_money2_img, top_up_money5_img, top_up_money_other_img;
    /**
     * The preset tiles, the custom-amount tile and the two payment-method rows, all of which route
     * their clicks to onClick.
     */
    private RelativeLayout top_up_money1, top_up_money2, top_up_money5, top_up_money_other, weiXinRl, zhifubaoRl;
    private TextView top_up_money_other_tv;
    /**
     * Shows the chosen amount with a 元 suffix for display only. Payment reads payMoneyCount and
     * never reads this label.
     */
    private TextView topUpMoney;
    /**
     * A single flag shared by both payment-row click handlers. Each tap on either row flips it,
     * and its value decides whether that tap checks or unchecks the row's box.
     */
    private boolean isSelector = true;
    /**
     * True only while the WeChat box is checked: checking WeChat sets it, and unchecking WeChat or
     * checking Alipay clears it. The pay button combines it with the box states to pick a branch.
     */
    private boolean isWhich = false;
    private SharedPreferences sp;
    private PopupWindow otherThanksMoneyWindow;
    /**
     * Set by mHandler from the Alipay result and read afterwards by sendOrderMessage to choose the
     * cashStatus it reports.
     */
    private String resultStatus;
    /**
     * Read once in onCreate from the casherNum preference. sendOrderMessage sends it as the
     * receiver, and requestForWX writes it back to the preferences.
     */
    private String casherNum;
    /**
     * Records the Alipay outcome: 0 after status 9000, 2 after 8000, and 1 for cancel or any other
     * status. sendOrderMessage only logs the response when it is 0.
     */
    private int checkAlipayResult;
    /**
     * Static so that the static buildOrderParamMap can read it. It is loaded in onCreate, so
     * onCreate must run before pay builds an order.
     */
    private static String mNotifyUrl;
    /**
     * Created in onCreate. registerApp is only called later, when the WeChat branch of the pay
     * button runs.
     */
    private IWXAPI api;

    /*
     * 微信支付部分
     */
    private SharedPreferences flagSp;
    /**
     * The amount in yuan as text. An empty value means no amount is chosen, and the pay button
     * rejects it. The starting value matches the first preset, so paying without tapping a tile
     * charges 100.
     */
    private String payMoneyCount = "100";
    /**
     * Order number of the latest payment. It is written by getalipaySign's response, by
     * getOrderInfo and by requestForWX, and sendOrderMessage reads whichever value was written
     * last.
     */
    private String outTradeNo;
    /**
     * Set to "1" or "2" just before the Alipay or WeChat branch starts, and later sent to
     * cash.rechargeUser.
     */
    private String cashMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up_money_activity);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // The same lazy open of the config preferences is repeated in PayWXInfo, getalipaySign and
        // pay, so each of them works even if it is reached with sp still null.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        // Both values fall back to an empty string when the preference is absent. They are read
        // once here and never refreshed while the activity lives.
        casherNum = sp.getString("casherNum", "");
        mNotifyUrl = sp.getString("alipayNotifyurl", "");

        initHead("账户充值", false, "");
        initViews();
        // Builds the custom-amount popup a single time. The other-amount tile only calls
        // showAtLocation on it, so the window must exist before any click can arrive.
        otherThanksPopup(R.layout.callcar_intercity_other_thanks_money_popup);
        initEvents();

        // Runs after initEvents so that the listener fires: it sets isWhich to true, enables the
        // pay button and unchecks Alipay. WeChat is therefore the starting method.
        weiXinBox.setChecked(true);
    }

    @Override
    public void initViews() {
        topUpMoney = (TextView) findViewById(R.id.top_up_money_ed);

        zhifuBox = (CheckBox) findViewById(R.id.zhifubao_cb);
        weiXinBox = (CheckBox) findViewById(R.id.weixin_cb);

        top_up_money1_img = (ImageView) findViewById(R.id.top_up_money1_img);
        top_up_money2_img = (ImageView) findViewById(R.id.top_up_money2_img);
        top_up_money5_img = (ImageView) findViewById(R.id.top_up_money5_img);
        top_up_money_other_img = (ImageView) findViewById(R.id.top_up_money_other_img);

        top_up_money_other_tv = (TextView) findViewById(R.id.top_up_money_other_tv);

        top_up_money1 = (RelativeLayout) findViewById(R.id.top_up_money1);
        top_up_money2 = (RelativeLayout) findViewById(R.id.top_up_money2);
        top_up_money5 = (RelativeLayout) findViewById(R.id.top_up_money5);
        top_up_money_other = (RelativeLayout) findViewById(R.id.top_up_money_other);

        weiXinRl = (RelativeLayout) findViewById(R.id.weixin_rl);
        zhifubaoRl = (RelativeLayout) findViewById(R.id.zhifubao_rl);
        payBt = (Button) findViewById(R.id.pay_bt);
    }

    @Override
    public void initEvents() {
        // Both checkboxes report to onCheckedChanged, which keeps them exclusive and maintains
        // isWhich.
        zhifuBox.setOnCheckedChangeListener(this);
        weiXinBox.setOnCheckedChangeListener(this);

        top_up_money1.setOnClickListener(this);
        top_up_money2.setOnClickListener(this);
        top_up_money5.setOnClickListener(this);
        top_up_money_other.setOnClickListener(this);
        weiXinRl.setOnClickListener(this);
        zhifubaoRl.setOnClickListener(this);
        payBt.setOnClickListener(this);
    }

    /**
     * Inflates the custom-amount popup, wires its input validation and its cancel and confirm
     * buttons, and stores the window in otherThanksMoneyWindow. Typed text reaches payMoneyCount
     * only when confirm is tapped.
     */
    private void otherThanksPopup(int resId) {
        View otherMoneyPopView = LayoutInflater.from(this).inflate(resId, null);
        final EditText moneyEd = (EditText) otherMoneyPopView.findViewById(R.id.other_money_ed);
        final TextView otherThanksConfirm = (TextView) otherMoneyPopView.findViewById(R.id.other_thanks_confirm);
        TextView otherThanksCancel = (TextView) otherMoneyPopView.findViewById(R.id.other_thanks_cancle);

        // 一开始 输入框内没有值 按钮默认不能点击
        otherThanksConfirm.setEnabled(false);

        // 计算pop高度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The popup is one third of the display height, so a 1920-pixel-tall display gives a
        // 640-pixel window. The true flag passed to the constructor makes the window focusable so
        // the EditText can take typing.
        int height = wm.getDefaultDisplay().getHeight();
        // 创建PopupWindow对象
        otherThanksMoneyWindow = new PopupWindow(otherMoneyPopView, FrameLayout.LayoutParams.FILL_PARENT, height / 3, true);
        // 弹出动画
        otherThanksMoneyWindow.setAnimationStyle(R.style.PopBottom);

        // Undoes the 0.5 dimming that onClick applies when it shows the popup, whichever way the
        // popup is closed.
        otherThanksMoneyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(TopUpMoneyActivity.this, 1f);
            }
        });

        // This listener runs for touches that no child view consumes, so tapping an empty part of
        // the popup closes it. Returning false leaves the event unconsumed.
        otherMoneyPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((otherThanksMoneyWindow != null) && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                return false;
            }
        });

        moneyEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only input disables confirm and greys the button.
                if (s.toString().trim().length() == 0) {
                    otherThanksConfirm.setEnabled(false);
                    otherThanksConfirm.setBackgroundResource(R.color.graylight);
                } else {
                    // Blocks a leading zero followed by a digit: "05" is reset to "0" with the
                    // cursor after it, while "0.5" is kept. The setText call runs this watcher
                    // again on the new text.
                    if (s.toString().trim().length() > 1) {
                        String firstString = s.toString().trim().substring(0, 1);

                        if ("0".equals(firstString) && s.toString().trim().charAt(1) != '.') {
                            moneyEd.setText(firstString);
                            moneyEd.setSelection(1);
                        }
                    }

                    // Confirm is enabled only for values above 0 and up to 1000. For example,
                    // "1000" enables it, while "1000.01" and "0.00" disable it. compareTo ignores
                    // scale, so "0.00" counts as zero.
                    String money = s.toString().trim();
                    try {
                        if (BigDecimal.valueOf(Double.parseDouble(money)).compareTo(new BigDecimal(1000)) > 0) {
                            otherThanksConfirm.setEnabled(false);
                            otherThanksConfirm.setBackgroundResource(R.color.graylight);
                        } else if (BigDecimal.valueOf(Double.parseDouble(money)).compareTo(new BigDecimal(0)) == 0) {
                            otherThanksConfirm.setEnabled(false);
                            otherThanksConfirm.setBackgroundResource(R.color.graylight);
                        } else {
                            otherThanksConfirm.setEnabled(true);
                            otherThanksConfirm.setBackgroundResource(R.color.text_violet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // 取消
        otherThanksCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup and then deselects every tile, presets included.
                if ((otherThanksMoneyWindow != null) && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                // 取消后数据全部清空
                // 背景恢复灰色
                top_up_money1.setBackgroundResource(R.drawable.background_up_money);
                // 箭头消失
                top_up_money1_img.setVisibility(View.GONE);
                // 背景恢复灰色
                top_up_money2.setBackgroundResource(R.drawable.background_up_money);
                // 箭头消失
                top_up_money2_img.setVisibility(View.GONE);
                // 背景恢复灰色
                top_up_money5.setBackgroundResource(R.drawable.background_up_money);
                // 箭头消失
                top_up_money5_img.setVisibility(View.GONE);
                // 背景恢复灰色
                top_up_money_other.setBackgroundResource(R.drawable.background_up_money);
                // 箭头消失
                top_up_money_other_img.setVisibility(View.GONE);
                // Clearing the amount makes the pay button answer with its "请选择充值金额" toast until a
                // new amount is chosen.
                payMoneyCount = "";
                topUpMoney.setText("");
                top_up_money_other_tv.setText("其他");
            }
        });

        // 确定
        otherThanksConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((otherThanksMoneyWindow != null) && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                // 输入金额也应该是选中的状态
                payMoneyCount = moneyEd.getText().toString();

                topUpMoney.setText(payMoneyCount + "元");
                top_up_money_other_tv.setText(payMoneyCount + "元");
            }
        });
    }

    /**
     * 该方法可以设置背景色，其中a就是所要设置的透明度，1为不透明，0全透明。
     *
     * @param a
     */
    public void backgroundAlpha(Activity context, float a) {
        // Changes the alpha of the whole activity window. It is lowered to 0.5 while the popup
        // shows and set back to 1 when the popup is dismissed.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = a;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.weixin_cb:
                if (isChecked) {
                    isWhich = true;
                    payBt.setEnabled(true);
                    // Unchecking Alipay re-enters this method for zhifubao_cb with isChecked
                    // false, which that case ignores.
                    zhifuBox.setChecked(false);
                } else {
                    // Unchecking WeChat clears the flag but leaves the pay button enabled. The pay
                    // button then checks the box states itself.
                    isWhich = false;
                }
                break;

            case R.id.zhifubao_cb:
                if (isChecked) {
                    isWhich = false;
                    // Unchecking WeChat re-enters this method for weixin_cb with isChecked false,
                    // which clears isWhich once more.
                    weiXinBox.setChecked(false);
                    payBt.setEnabled(true);
                }

                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each preset case resets all four tiles and then marks one. For example, tapping the
            // 200 tile sets payMoneyCount to "200" and the label to "200元".
            case R.id.top_up_money1:
                top_up_money1.setBackgroundResource(R.drawable.background_up_money_selected);// 背景变蓝
                top_up_money1_img.setVisibility(View.VISIBLE);// 箭头出现

                top_up_money2.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money2_img.setVisibility(View.GONE);// 箭头消失

                top_up_money5.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money5_img.setVisibility(View.GONE);// 箭头消失

                top_up_money_other.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money_other_img.setVisibility(View.GONE);// 箭头消失

                // 重置填写的金额
                payMoneyCount = "100";
                topUpMoney.setText("100元");
                break;
            case R.id.top_up_money2:
                top_up_money1.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money1_img.setVisibility(View.GONE);// 箭头消失

                top_up_money2.setBackgroundResource(R.drawable.background_up_money_selected);// 背景变蓝
                top_up_money2_img.setVisibility(View.VISIBLE);// 箭头出现

                top_up_money5.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money5_img.setVisibility(View.GONE);// 箭头消失

                top_up_money_other.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money_other_img.setVisibility(View.GONE);// 箭头消失

                // 重置填写的金额
                payMoneyCount = "200";
                topUpMoney.setText("200元");
                break;
            case R.id.top_up_money5:
                top_up_money1.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money1_img.setVisibility(View.GONE);// 箭头消失

                top_up_money2.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money2_img.setVisibility(View.GONE);// 箭头消失

                top_up_money5.setBackgroundResource(R.drawable.background_up_money_selected);// 背景变蓝
                top_up_money5_img.setVisibility(View.VISIBLE);// 箭头出现

                top_up_money_other.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money_other_img.setVisibility(View.GONE);// 箭头消失

                // 重置填写的金额
                payMoneyCount = "500";
                topUpMoney.setText("500元");
                break;
            // Selecting this tile does not change payMoneyCount. The earlier amount stays in
            // effect until the popup's confirm or cancel button replaces it.
            case R.id.top_up_money_other:
                top_up_money1.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money1_img.setVisibility(View.GONE);// 箭头消失

                top_up_money2.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money2_img.setVisibility(View.GONE);// 箭头消失

                top_up_money5.setBackgroundResource(R.drawable.background_up_money);// 背景恢复灰色
                top_up_money5_img.setVisibility(View.GONE);// 箭头消失

                top_up_money_other.setBackgroundResource(R.drawable.background_up_money_selected);// 背景变蓝
                top_up_money_other_img.setVisibility(View.VISIBLE);// 箭头出现

                // 选中其他时弹出输入框 让用户输入数字
                otherThanksMoneyWindow.showAtLocation(payBt, Gravity.CENTER_VERTICAL, 0, 0);
                backgroundAlpha(TopUpMoneyActivity.this, 0.5f);
                break;

            // 微信支付
            case R.id.weixin_rl:
                // The first tap on the WeChat row checks WeChat and unchecks Alipay, and the next
                // tap unchecks WeChat. The flag it flips is also read by the Alipay row handler.
                if (isSelector) {
                    weiXinBox.setChecked(true);
                    zhifuBox.setChecked(false);
                    isSelector = false;
                } else {
                    weiXinBox.setChecked(false);
                    isSelector = true;
                }
                break;

            // 支付宝支付
            case R.id.zhifubao_rl:
                if (!isSelector) {
                    zhifuBox.setChecked(true);
                    weiXinBox.setChecked(false);
                    isSelector = true;
                } else {
                    zhifuBox.setChecked(false);
                    isSelector = false;
                }
                break;

            case R.id.pay_bt:
                // The checks run in order: an amount must be set, then a method must be checked,
                // then the amount must parse, and then it must be non-zero.
                if (TextUtils.isEmpty(payMoneyCount)) {
                    ToastUtils.showTaost(this, "请选择充值金额");
                } else if (!zhifuBox.isChecked() && !weiXinBox.isChecked()) {
                    ToastUtils.showTaost(this, "请选择支付方式");
                } else {
                    Double flodCash = 0.0;

                    try {
                        // Text such as "abc" fails to parse, shows the format toast and ends the
                        // click without paying.
                        flodCash = Double.parseDouble(payMoneyCount);
                    } catch (Exception e) {
                        Toast.makeText(this, "充值金额格式不对", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }

                    //判断提交的金额是否大于0
                    if (flodCash == 0) {
                        // Inputs such as "0" or "0.00" parse to 0.0 and are rejected here.
                        ToastUtils.showTaost(this, "充值金额应大于0元");
                        return;
                    }
                    // The Alipay branch needs isWhich false and the Alipay box checked, while the
                    // WeChat branch needs isWhich true and the WeChat box checked. Any other
                    // combination does nothing.
                    if (!isWhich & zhifuBox.isChecked()) {//支付宝
                        if (!TextUtils.isEmpty(payMoneyCount)) {
                            Log.e("支付=", "isChecked ");
                            cashMethod = "1";
                            getalipaySign();
                        }
                    } else if (isWhich & weiXinBox.isChecked() & !TextUtils.isEmpty(payMoneyCount)) { //微信
                        // The app is registered with the WeChat client right before the prepay
                        // request, so it is done by the time requestForWX calls sendReq.
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        cashMethod = "2";
                        PayWXInfo();
                    }
                }
                break;
        }
    }

    /**
     * Asks the backend for WeChat prepay data for payMoneyCount and hands a successful response to
     * requestForWX. Any other response code shows a toast.
     */
    private void PayWXInfo() {
        // Disabled while the request is outstanding. requestForWX enables it again once the
        // installed WeChat passes its version check.
        payBt.setEnabled(false);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("totalFee", payMoneyCount);

        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        // The session token is stored under the preference key "tocken".
        params.put("tokenId", sp.getString("tocken", ""));
        // For a top-up the payer and the receiver are the same casher, so the same preference
        // values fill both pairs of fields.
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", sp.getString("casherNum", ""));
        params.put("recvCasherName", sp.getString("name", ""));
        params.put("couponList", "[]");
        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("微信支付=", " " + content);
                Gson gson = new Gson();
                try {
                    // Only code "0000" continues. A response missing the code or response fields
                    // throws JSONException, which is only logged.
                    JSONObject jsonMain = new JSONObject(content);
                    String code = jsonMain.getString("code");
                    if ("0000".equals(code)) {
                        JSONObject jsonResponse = jsonMain.getJSONObject("response");
                        WXinfo WXInfo = gson.fromJson(jsonResponse.toString(), WXinfo.class);
                        // package is a Java keyword, so WXinfo stores that field as packag, and
                        // its value is copied over from the JSON by hand.
                        WXInfo.setPackag(jsonResponse.getString("package"));

                        // 重要 像微信发送请求 让微信启动支付
                        requestForWX(WXInfo);
                    } else {
                        ToastUtils.showTaost(TopUpMoneyActivity.this, "支付失败,服务器开小差啦-^-");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Turns the server's prepay data into a PayReq and sends it to the WeChat client, provided the
     * installed client reports a high enough API level.
     */
    private void requestForWX(WXinfo WXinfo) {
        String wx_appId = WXinfo.getAppid();
        String wx_nonceStr = WXinfo.getNoncestr();
        String wx_package = WXinfo.getPackag();
        String wx_partnerId = WXinfo.getPartnerid();
        String wx_sign = WXinfo.getSign();
        String wx_timeStamp = WXinfo.getTimestamp();
        String wx_prepayId = WXinfo.getPrepayid();
        String wx_outTradeNo = WXinfo.getOutTradeNo();
        // Overwrites the shared order number so that later steps see the WeChat order rather than
        // an earlier Alipay one.
        outTradeNo = WXinfo.getOutTradeNo();
        // 重要 像微信发送请求 让微信启动支付（570425345 为支持支付的最低微信 SDK 版本）
        if (api.getWXAppSupportAPI() >= 570425345) {
            // 执行请求，发送支付请求
            PayReq payReq = new PayReq();
            // Every field is copied from the server response unchanged, because sign was computed
            // by the server over these values.
            payReq.appId = wx_appId;
            payReq.partnerId = wx_partnerId;
            payReq.prepayId = wx_prepayId;
            payReq.nonceStr = wx_nonceStr;
            payReq.timeStamp = wx_timeStamp;
            payReq.packageValue = wx_package;
            payReq.sign = wx_sign;
            payReq.extData = "app data"; // optional
            // sendReq returns whether the request was handed to the WeChat client. It does not
            // report whether the payment itself succeeded.
            boolean isSend = api.sendReq(payReq);
            if (isSend) {
                // After a successful hand-off, this records payMods "true", the amount, the casher
                // and the order number in the config preferences. commit writes them synchronously
                // before the method goes on.
                if (flagSp == null) {
                    flagSp = getSharedPreferences("config", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = flagSp.edit();
                editor.putString("payMods", "true");
                editor.putString("money", payMoneyCount);
                editor.putString("casherNum", casherNum);
                editor.putString("outTradeNo", wx_outTradeNo);
                editor.commit();
            }
            // Enabled again after any send attempt, whether sendReq returned true or false.
            payBt.setEnabled(true);
        } else {
            Toast.makeText(this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void confirmClick(View v) {

    }

    /**
     * The message code that both Alipay runnables use to tag their result, matched in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Builds an order string in the key="value" form, signs it through SignUtils with keyPrivate,
     * and runs payV2 on a worker thread. The result is posted to mHandler, the same way pay does
     * it.
     */
    private void topUpPay() {
        // 订单
        String orderInfo = getOrderInfo("充值", "充值", payMoneyCount);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // The result is handed to mHandler rather than handled here, because toasts and finish
        // must run on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(TopUpMoneyActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));// 返回码：10000是请求成功。
                Log.e("rsaSign4", "= " + result.get("msg"));// 返回信息,例如：Success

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
        // 签约合作者身份ID
        String orderInfo = "partner=\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=\"" + SELLER + "\"";

        // 商户网站唯一订单号
        outTradeNo = getOutTradeNo();
        // Also stores the generated number in the shared outTradeNo field as a side effect of
        // building the string.
        orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"" + "http://notify.msp.hk/notify.htm" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result is a chain of key="value" pairs joined by "&", starting with partner and
        // ending with return_url.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content   待签名订单信息
     */
    private String sign(String content) {
        // keyPrivate is only assigned in getalipaySign's success callback, so signing depends on
        // that call having completed first.
        return SignUtils.sign(content, keyPrivate);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // topUpPay appends this after the sign pair, which makes it the last parameter of payInfo.
        return "sign_type=\"RSA\"";
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    private static String getOutTradeNo() {
        // Starts with the ten digits of month, day, hour, minute and second, and then appends a
        // random int.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Keeps the date digits plus the first five characters of the integer's text, which may
        // include a minus sign. For example, "0312154530" with "123456789" gives
        // "031215453012345".
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Built while the activity's fields are initialised on the main thread, so handleMessage runs
     * on the main looper. That is what makes the toasts and finish here legal.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast matches what both payment runnables put into obj, which is the map
                    // returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // Stored in the field so that sendOrderMessage can map it to a cashStatus.
                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 成功 支付宝充值成功后返回码 0
                        checkAlipayResult = 0;
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(TopUpMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Posts the paid amount string on the bus returned by
                        // BusFactory.getInstance().
                        BusFactory.getInstance().post(payMoneyCount);
                        Intent returnIntent = new Intent();
                        // The activity that launched this one receives result code 250 with an
                        // empty Intent.
                        setResult(250, returnIntent);
                        // 发布消息刷新个人中心页后finish()
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(TopUpMoneyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(TopUpMoneyActivity.this, "订单支付取消", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    } else {
                        Toast.makeText(TopUpMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    // Runs for every status, including after finish(), because finish does not end
                    // this method. The backend is therefore told about cancelled and failed
                    // attempts too.
                    sendOrderMessage();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reports an Alipay outcome to the backend. It relies on resultStatus, casherNum,
     * payMoneyCount, cashMethod and outTradeNo already being set by the earlier steps.
     */
    protected void sendOrderMessage() {
        payBt.setEnabled(true);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.rechargeUser");
        params.put("recvCasherId", casherNum);
        // Only "9000" counts as paid. Status "8000", which the handler shows as still being
        // confirmed, is reported as 0 as well.
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("recvCasherName", sp.getString("name", ""));
        params.put("payMoneyCount", payMoneyCount);
        params.put("cashMethod", cashMethod);//充值途径，1:支付宝，2:微信
        params.put("otherCashTime", "");
        // Sends whichever order number was written last, which for the Alipay flow is the one
        // returned by cash.alipay.
        params.put("outTradeNo", outTradeNo);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame gsonFrame = new GsonFrame<CancelOrderFile>();
                // GsonFrame parses the body into CancelOrderFile, and a code of "0000" is treated
                // as success.
                CancelOrderFile cancelOrderFile = (CancelOrderFile) gsonFrame.parseDataWithGson(content, CancelOrderFile.class);
                if (cancelOrderFile.getCode().equals("0000")) {
                    if (checkAlipayResult == 0) {
                        Log.e("支付成功回调orderpay", "=  " + content);
                    }
                } else {
                    ToastUtils.showTaost(TopUpMoneyActivity.this, "网络繁忙");
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * The parameter map from the latest call to pay.
     */
    private Map<String, String> paramss;
    /**
     * Holds the payRequest string from the cash.alipay response. pay appends it to the order
     * parameters, and sign hands it to SignUtils.
     */
    private String keyPrivate;

    // 支付宝
    private void getalipaySign() {
        // First Alipay step. It asks the backend for the signed part of the order and, on success,
        // calls pay with that part and the backend's order number.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");

        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        // The same "tocken" key that PayWXInfo reads.
        String tockens = sp.getString("tocken", "");
        // 支付人发行证件号
        params.put("payCasherId", sp.getString("casherNum", ""));
        // 支付人发行证件名称
        params.put("payCasherName", sp.getString("name", ""));
        // 接受人发行证件号
        params.put("recvCasherId", sp.getString("casherNum", ""));
        // 接受人发行证件名称
        params.put("recvCasherName", sp.getString("name", ""));
        // 支付总金额
        params.put("totalFee", payMoneyCount);
        // 优惠券号列表
        params.put("couponList", "[]");
        params.put("tokenId", tockens);
        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));//用车时传充值时的虚拟账户的增值账户发行证件号。
        params.addSecret();

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("支付=", " " + content);
                Gson gson = new Gson();
                PayResponseInfo payResponseInfo;
                try {
                    // Only code "0000" moves on to pay. A body that Gson cannot map, or that lacks
                    // a response object, throws an exception that is only logged.
                    payResponseInfo = gson.fromJson(content, PayResponseInfo.class);
                    if ("0000".equals(payResponseInfo.getCode())) {
                        keyPrivate = payResponseInfo.getResponse().getPayRequest();
                        outTradeNo = payResponseInfo.getResponse().getOutTradeNo();

                        pay(keyPrivate, outTradeNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Network failures show a toast and leave the activity waiting for another tap on
                // the pay button.
                ToastUtils.showTaost(TopUpMoneyActivity.this, "网络错误，请检查网络");
            }
        });
    }


    /**
     * The parameters shadow the fields with the same names, so the field keyPrivate and the field
     * outTradeNo are not touched here. The order string is stored in the orderInfo field for the
     * worker thread to read.
     */
    public void pay(final String keyPrivate, String outTradeNo) {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // The app id comes from the alipayKey preference. The amount is parsed again here, so
        // "12.5" becomes 12.5.
        paramss = buildOrderParamMap(sp.getString("alipayKey", ""), "充值", Double.parseDouble(payMoneyCount), "打车充值",
                outTradeNo);

        try {
            // The parameters are URL-encoded in HashMap iteration order.
            orderNoencod = buildOrderParam(paramss, true);
            Log.e("rsaSign2001", "" + orderNoencod);
        } catch (Exception e1) {
            Log.e("rsaSign2222", "" + orderNoencod);
            e1.printStackTrace();
        }

        Log.e("rsaSign2111", "" + orderNoencod);

        // 拼接服务端返回的签名部分
        orderInfo = orderNoencod + "&" + keyPrivate;

        // The final order string is the encoded parameters, then "&", then the server's part
        // appended exactly as received.
        Log.e("rsaSign3", orderInfo);

        // The worker thread reads the orderInfo field when it runs, and that field was assigned
        // just before the thread was created.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(TopUpMoneyActivity.this);
                // 调用支付接口，获取支付结果
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));// 返回码：10000是请求成功。
                Log.e("rsaSign4", "= " + result.get("msg"));// 返回信息,例如：Success

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31", result.toString());
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shared between pay and its worker thread. topUpPay uses a local variable with the same name
     * instead.
     */
    String orderInfo;
    String orderNoencod;

    /**
     * Collects the parameters of an alipay.trade.app.pay request into a HashMap. For example, an
     * amount of 100.0 is written into biz_content as "total_amount":"100.0".
     */
    public static Map<String, String> buildOrderParamMap(String alipay_appid, String subject, double total_amount,
                                                         String body, String out_trade_no) {

        //公共传递参数信息
        Date date = new Date();
        // The timestamp uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = sdf.format(date);
        // HashMap iteration order is unspecified, and buildOrderParam keeps that order rather than
        // sorting.
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", alipay_appid); //	应用ID
        // biz_content is a JSON object built by concatenating strings, holding timeout_express
        // 30m, product_code, total_amount, subject, body and out_trade_no.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":" + "\"" + total_amount + "\"" + ",\"subject\":" + "\"" + subject + "\"" + ","
                + "\"body\":" + "\"" + body + "\"" + "," + "\"out_trade_no\":" + "\"" + out_trade_no + "\"" + "}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");//	接口名称
        // Reads the static field that onCreate loads from the alipayNotifyurl preference.
        keyValues.put("notify_url", mNotifyUrl);//	服务器异步通知地址
        keyValues.put("sign_type", "RSA");//	签名类型
        keyValues.put("timestamp", timestamp);//	时间戳，时间(yyyy-MM-dd HH:mm:ss)
        keyValues.put("version", "1.0");//	调用的接口版本，固定为：1.0

        return keyValues;
    }

    /**
     * Joins key=value pairs with "&", with no trailing separator, in the map's iteration order.
     * With encoding on, {a=1, b=x y} can give "a=1&b=x+y". An empty map makes keys.get(-1) throw.
     */
    public static String buildOrderParam(Map<String, String> map, boolean Encoding) {

        List<String> keys = new ArrayList<String>(map.keySet());
        StringBuilder builder = new StringBuilder();
        // The loop stops one key short so that the last pair can be appended without a following
        // "&".
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);

            builder.append(buildKeyValue(key, value, Encoding));
            builder.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        builder.append(buildKeyValue(tailKey, tailValue, Encoding));

        return builder.toString();
    }

    /**
     * Builds a single key=value pair. With encoding on, URLEncoder turns a space into "+" and a
     * colon into "%3A", so "12:30 x" becomes "12%3A30+x".
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("=");
        if (isEncode) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 were reported as unsupported, the raw value would be used.
                builder.append(value);
            }
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Like buildOrderParam, but the keys are sorted by String ordering first and no value is
     * encoded. For example, {sign_type=RSA, app_id=x} gives "app_id=x&sign_type=RSA". An empty map
     * throws the same way.
     */
    public static String sortAlipay(Map<String, String> paramMap) {
        List<String> keys = new ArrayList<String>(paramMap.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = paramMap.get(key);
            builder.append(buildKeyValue(key, value, false));
            builder.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = paramMap.get(tailKey);
        builder.append(buildKeyValue(tailKey, tailValue, false));

        String orderParam = builder.toString();

        return orderParam;
    }

}
