/*
 * Runs the ticket purchase screen for a dedicated-line trip. Trip details arrive as Intent extras,
 * and the passenger picks 1 to 4 seats, a coupon, a note and an optional other rider. confirmOrder
 * then places the order and pays in one of three ways: by balance (balancePay), by WeChat (wxPay,
 * then requestForWX) or by Alipay (initData, then pay, with the answer handled in mHandler).
 * Payment failures call submitCancelTask with the orderId that the order call returned. Balance
 * and Alipay successes pass through verificationCoupon when a coupon is set and lead on to
 * startOrderWaitAcitivity, as does the success broadcast handled by PayReceiver. mCompayCount,
 * filled by getCompanyAccount, must be set before confirmOrder will proceed.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * 专线购票
 *
 */
public class CallcarSpecialLinePayActivity extends BaseActivity implements OnClickListener {
    private ImageView mBack;
    private TextView mCurrentcity, mOrderTime, mStartCity, mEndCity, mStartAddress, mEndAddress,
            mPrice, mBuyKnow, fpsmTv, mSomebodyTv, mPNumberTv, mDiscountTv, mMessageTv,
            mZhifubaoTv, mWeixinTv, mBalanceTv, mPayMoney, mConfrimPay;
    private LinearLayout mSomebodyLv, mPNumberLv, mMessageLv;
    private RelativeLayout mDiscountLv, mZhifubaoRl, mWeixinRl, mBalanceRl;

    /**
     * Opened on the "config" preferences, which supply the token, passenger id, casher numbers and
     * web page URLs read throughout this screen; payment steps also write order context back into
     * them.
     */
    private SharedPreferences sp;
    private Activity mActivity;
    private String orderTime,
            addressDetail, earlistArriveTime, lastArriveTime, lineId, price, cityName,
            districtName, provinceName, provinceName1, startString, terminiString;
    /**
     * countPass holds the seat count as a digit string such as "2" and is parsed as a double in
     * every price calculation, so it must stay numeric. orderId stays null until the place-order
     * call succeeds. mAmount is the coupon amount string; null or empty means no coupon.
     */
    private String countPass = "1", orderId, orderStartAddress, orderStartLng, orderStartLat,
            orderEndAddress, orderEndLng, orderEndLat, orderEndCityCode, orderEndCityName, mAmount;
    private String orderLng, orderLat, tokenId;
    /**
     * Selected payment method: 1 is Alipay, 2 is WeChat and 3 is balance. confirmOrder branches on
     * this after the order is created. It starts at 3, so balance is used unless another row is
     * tapped.
     */
    private int mPayType = 3;
    /**
     * keyPrivate and outTradeNo are filled from the cash.alipay response. orderInfo is the full
     * string handed to the Alipay PayTask. orderPrescptType is only forwarded to the waiting
     * screen.
     */
    private String orderPrescptType = "1", couponCode, keyPrivate, orderInfo, outTradeNo,
            phoneNumber = "";
    private boolean userCouponFlag = false;

    /**
     * isOther is "1" when a contact with a phone number was returned from the other-rider screen,
     * and "0" otherwise. mCompayCount is the receiving casher number from getCompanyAccount and is
     * sent as recvCasherId in every payment call. resultStatus keeps the last Alipay status for
     * sendOrderMessage.
     */
    private String isOther = "0", otherName = "", otherPhone = "", mCompayCount, carNat = "0",
            resultStatus;
    /**
     * Static so that the static buildOrderParamMap can read it; onCreate fills it from
     * preferences, so it must run before any Alipay order string is built.
     */
    private static String mNotifyUrl;

    private TextView wheel_cancel, wheel_ok;
    /**
     * Label of the wheel item the user last scrolled to, such as "3人"; it only takes effect when
     * the OK button copies it into mPNumberTv.
     */
    private String selectedPNum;
    /**
     * Each label ends in "人"; the seat count is recovered by cutting the label just before that
     * character.
     */
    private static final String[] PNUM1 = new String[]{"1人", "2人", "3人",
            "4人"};

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as this screen.
     */
    private PayReceiver payReceiver;

    /**
     * Passed as app_id when pay builds the Alipay order parameters.
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
    public static final String SELLER = "seller@example.com";
    /** 支付结果消息 */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 弹窗选择人数
     */
    private View pViewPNum;// 弹窗布局
    private WheelView wvaPNum;// 下拉列表控件
    private PopupWindow peopleWindow;// 人数选择弹窗

    /**
     * money is the amount actually charged (total minus coupon), and totalMoney is price times
     * seat count before the coupon. confirmOrder sets both, and the payment calls and coupon
     * verification then read them.
     */
    private double money = 0.0d;
    private double totalMoney = 0.0d;
    /**
     * Shown when an order is submitted. Each failure branch dismisses it, and on success it stays
     * up until the chosen payment call answers.
     */
    private WaitingLayer waitingLayer;
    private AlertDialog dialog;
    private IWXAPI api;
    /**
     * Last coupon JSON object built by a payment call; it is rebuilt on each call, so a stale
     * value is never sent.
     */
    private String jsStr;

    /**
     * Reused for both web-view launches from onClick.
     */
    private Intent intent;

    /**
     * 支付宝支付结果 0表示支付成功 1表示支付失败或取消 2表示结果确认中
     */
    private int checkAlipayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcar_special_line_pay);
        mActivity = this;
        sp = mActivity.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // Read once at creation into the static field, so a notify URL changed later in
        // preferences is not seen until this screen is recreated.
        mNotifyUrl = sp.getString("alipayNotifyurl", "");
        tokenId = sp.getString("tocken", "");
        // 获取intent值
        orderTime = getIntent().getStringExtra("orderTime");
        provinceName = getIntent().getStringExtra("provinceName");
        cityName = getIntent().getStringExtra("cityName");
        districtName = getIntent().getStringExtra("districtName");
        addressDetail = getIntent().getStringExtra("addressDetail");
        orderLng = getIntent().getStringExtra("orderLng");
        orderLat = getIntent().getStringExtra("orderLat");
        orderStartLng = getIntent().getStringExtra("orderStartLng");
        orderStartLat = getIntent().getStringExtra("orderStartLat");
        orderStartAddress = getIntent().getStringExtra("orderStartAddress");
        orderEndLng = getIntent().getStringExtra("orderEndLng");
        orderEndLat = getIntent().getStringExtra("orderEndLat");
        orderEndCityCode = getIntent().getStringExtra("orderEndCityCode");
        orderEndCityName = getIntent().getStringExtra("orderEndCityName");
        orderEndAddress = getIntent().getStringExtra("orderEndAddress");
        earlistArriveTime = getIntent().getStringExtra("earlistArriveTime");
        lastArriveTime = getIntent().getStringExtra("lastArriveTime");
        lineId = getIntent().getStringExtra("lineId");
        // The price must be a numeric string: initView and every total calculation pass it to
        // Double.parseDouble, which throws on null or non-numeric text.
        price = getIntent().getStringExtra("price");

        // Order matters: initView finds the wheel views and buttons that initListener and
        // initPeoplePopup then use, so swapping these calls would hit null views.
        initView();
        initListener();
        initPeoplePopup();
        // The tips dialog appears on every creation of this screen.
        showTipsDialog();
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);
        waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);// 可以用"返回键"取消
        waitingLayer.setCanceledOnTouchOutside(false);// 点击外部不能取消
        // Fetched at start so that mCompayCount is ready by the time the user confirms. If it is
        // still missing, confirmOrder asks again and refuses to continue.
        getCompanyAccount();
        // Listens for the WeChat success and failure notices as well as the shared success action
        // that PayReceiver maps to the waiting screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.airport");
        intentFilter.addAction("WXPAyFail");
        intentFilter.addAction("WXPAyCancel");
        payReceiver = new PayReceiver();
        // The three-argument registerReceiver with a flag exists from API 33;
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(payReceiver, intentFilter);
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.callcar_special_pay_back);
        mCurrentcity = (TextView) findViewById(R.id.callcar_special_pay_currentcity);
        mOrderTime = (TextView) findViewById(R.id.special_line_pay_order_time_tv);
        mStartCity = (TextView) findViewById(R.id.special_line_pay_start_city_tv);
        mEndCity = (TextView) findViewById(R.id.special_line_pay_end_city_tv);
        mStartAddress = (TextView) findViewById(R.id.special_line_pay_start_address_tv);
        mEndAddress = (TextView) findViewById(R.id.special_line_pay_end_address_tv);
        mPrice = (TextView) findViewById(R.id.special_line_pay_price_tv);
        mBuyKnow = (TextView) findViewById(R.id.special_line_pay_need_know_tv);
        fpsmTv = (TextView) findViewById(R.id.fpsm_tv);
        mSomebodyLv = (LinearLayout) findViewById(R.id.special_line_pay_somebody_lv);
        mSomebodyTv = (TextView) findViewById(R.id.special_line_pay_somebody_tv);
        mPNumberLv = (LinearLayout) findViewById(R.id.special_line_pay_pnumber_lv);
        mPNumberTv = (TextView) findViewById(R.id.special_line_pay_pnumber_tv);
        mDiscountLv = (RelativeLayout) findViewById(R.id.special_line_pay_discount_lv);
        mDiscountTv = (TextView) findViewById(R.id.special_line_pay_discount_tv);
        mMessageLv = (LinearLayout) findViewById(R.id.special_line_pay_message_lv);
        mMessageTv = (TextView) findViewById(R.id.special_line_pay_message_tv);
        mZhifubaoRl = (RelativeLayout) findViewById(R.id.special_line_pay_zhifubao_rl);
        mWeixinRl = (RelativeLayout) findViewById(R.id.special_line_pay_weixin_rl);
        mBalanceRl = (RelativeLayout) findViewById(R.id.special_line_balance_pay_rl);
        mZhifubaoTv = (TextView) findViewById(R.id.special_line_pay_zhifubao_tv);
        mWeixinTv = (TextView) findViewById(R.id.special_line_pay_weixin_tv);
        mBalanceTv = (TextView) findViewById(R.id.special_line_pay_balance_pay_tv);
        mPayMoney = (TextView) findViewById(R.id.special_line_pay_money);
        mConfrimPay = (TextView) findViewById(R.id.special_line_pay_confrim_pay);
        // The wheel layout is inflated without a parent because the PopupWindow built in
        // initPeoplePopup hosts it.
        pViewPNum = LayoutInflater.from(mActivity).inflate(
                R.layout.callcar_intercity_wheelview, null);
        wvaPNum = (WheelView) pViewPNum.findViewById(R.id.intercity_wvaPNum);
        wheel_cancel = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_cancel);
        wheel_ok = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_ok);
        mPrice.setText(price + "元/人");
        mCurrentcity.setText("行程订单");
        mOrderTime.setText(earlistArriveTime);
        // The area names are optional extras; when one is absent its label keeps whatever text the
        // layout defines.
        if (getIntent().getStringExtra("fromAreaName") != null) {
            mStartCity.setText(getIntent().getStringExtra("fromAreaName"));
        }
        if (getIntent().getStringExtra("toAreaName") != null) {
            mEndCity.setText(getIntent().getStringExtra("toAreaName"));
        }
        mStartAddress.setText(orderStartAddress);
        mEndAddress.setText(orderEndAddress);
        // Starts the total at one seat, matching countPass "1". For a price of "35" the amount
        // label shows the formatted 35 followed by "(1人)".
        totalMoney = Double.parseDouble(price);
        mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(Double.parseDouble(price))
                + "元(1人)");
    }

    private void initListener() {
        fpsmTv.setOnClickListener(this);
        mBuyKnow.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSomebodyLv.setOnClickListener(this);
        mPNumberLv.setOnClickListener(this);
        mDiscountLv.setOnClickListener(this);
        mMessageLv.setOnClickListener(this);
        mZhifubaoRl.setOnClickListener(this);
        mWeixinRl.setOnClickListener(this);
        mBalanceRl.setOnClickListener(this);
        mConfrimPay.setOnClickListener(this);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_special_pay_back:
                finish();
                break;
            // Cancel in the seat picker resets to one seat and recomputes the label as price minus
            // any coupon; for a price of 30 and a coupon of 5 it shows 25 for one seat.
            case R.id.callcar_intercity_wheelview_cancel:
                countPass = "1";
                mPNumberTv.setText(countPass + "人");
                peopleWindow.dismiss();
                totalMoney = Double.parseDouble(price);
                mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney - (TextUtils.isEmpty(mAmount) ? 0 : Double.parseDouble(mAmount)))
                        + "元(" + countPass + "人)");
                break;
            case R.id.callcar_intercity_wheelview_ok:
                mPNumberTv.setText(selectedPNum);
                peopleWindow.dismiss();
                // Recovers the number from the label: for "3人", indexOf("人") is 1, so substring(0,
                // 1) yields "3".
                countPass = mPNumberTv
                        .getText()
                        .toString()
                        .substring(
                                0,
                                mPNumberTv.getText().toString()
                                        .indexOf("人"));
                // For a price of 30 and 3 seats the total is 90; with a coupon of 10 the label
                // shows 80 and "(3人)". totalMoney itself keeps the pre-coupon 90.
                totalMoney = Double.parseDouble(price) * Double.parseDouble(countPass);
                if (mAmount != null && !mAmount.equals("")) {
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount))
                            + "元(" + countPass + "人)");
                } else {
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney)
                            + "元(" + countPass + "人)");
                }
                break;
            case R.id.special_line_pay_confrim_pay:
                confirmOrder();
                break;
            case R.id.special_line_pay_need_know_tv:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", "购票须知");
                intent.putExtra("loadUrl", sp.getString("dedicatedLineContractUrl", ""));
                startActivity(intent);
                break;

            // The coupon list receives the current pre-coupon total as the order amount and use
            // range "3"; its answer comes back through onActivityResult as request 87 with result
            // 88.
            case R.id.special_line_pay_discount_lv:
                final Intent i2 = new Intent(this, CouponListActivity.class);
                i2.putExtra("orderamount", Util.getDecimalFormat(totalMoney));
                i2.putExtra("use_range", "3");
                startActivityForResult(i2, 87);
                break;
            // The note screen answers with request 4 and result 4, handled in onActivityResult.
            case R.id.special_line_pay_message_lv:
                Intent intentMessage = new Intent(mActivity,
                        CallcarMsgActivity.class);
                startActivityForResult(intentMessage, 4);
                break;
            case R.id.fpsm_tv:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", "发票说明");
                intent.putExtra("loadUrl", sp.getString("invoiceContractUrl", ""));//通过Intent传递data数据
                startActivity(intent);
                break;
            // The seat popup opens at the bottom of the window; mConfrimPay only supplies a window
            // token for the anchor.
            case R.id.special_line_pay_pnumber_lv:
                peopleWindow.showAtLocation(mConfrimPay,
                        Gravity.BOTTOM, 0, 0);
                break;
            // The other-rider screen answers with request 5 and result 2.
            case R.id.special_line_pay_somebody_lv:
                Intent intentSomebody = new Intent(mActivity,
                        CallcarSomebodyActivity.class);
                startActivityForResult(intentSomebody, 5);
                break;
            // Choosing a payment row only updates mPayType and the three selection indicators;
            // nothing is sent until the pay button is pressed.
            case R.id.special_line_pay_zhifubao_rl:
                mPayType = 1;
                mZhifubaoTv
                        .setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                mWeixinTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mBalanceTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                break;
            case R.id.special_line_pay_weixin_rl:
                mPayType = 2;
                mZhifubaoTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mWeixinTv
                        .setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                mBalanceTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                break;
            case R.id.special_line_balance_pay_rl:
                mPayType = 3;
                mZhifubaoTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mWeixinTv
                        .setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mBalanceTv
                        .setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                break;
        }
    }

    /**
     * 弹窗选择人数(人数1~4)
     */
    private void initPeoplePopup() {
        // 下方数字选择列表
        selectedPNum = "1人";

        // While the wheel scrolls, only selectedPNum follows the item. countPass is recomputed
        // here from mPNumberTv, which still shows the last confirmed label, so the real seat-count
        // change happens in the OK button handler.
        wvaPNum.setItems(Arrays.asList(PNUM1));
        wvaPNum.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isSelected, int selectedIndex,
                                   String item) {
                if (isSelected) {
                    selectedPNum = item;
                    countPass = mPNumberTv
                            .getText()
                            .toString()
                            .substring(
                                    0,
                                    mPNumberTv.getText().toString()
                                            .indexOf("人"));
                }
            }
        });
        WindowManager windowManager = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // The popup is focusable and as wide as the screen; its height wraps the wheel layout.
        peopleWindow = new PopupWindow(pViewPNum,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                true);
        peopleWindow.setAnimationStyle(R.style.PopBottom);
        peopleWindow.setBackgroundDrawable(new BitmapDrawable());
        peopleWindow.setTouchable(true);
        peopleWindow.setFocusable(true);
        peopleWindow.setOutsideTouchable(false);
        // A touch that reaches the popup's root layout rather than a child control closes the
        // popup. Returning false lets the touch continue through normal handling.
        pViewPNum.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (peopleWindow != null && peopleWindow.isShowing()) {
                    peopleWindow.dismiss();
                }
                return false;
            }
        });
    }

    public void showTipsDialog() {
        View dialogView = View.inflate(CallcarSpecialLinePayActivity.this,
                R.layout.special_line_tips_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(
                CallcarSpecialLinePayActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(dialogView);
        // Clearing FLAG_ALT_FOCUSABLE_IM allows the soft keyboard to appear for the dialog's
        // window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 获取屏幕宽高
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Integer division happens first: on a 1080 px wide display, 1080 / 4 = 270, times 3 is
        // 810, plus 120 gives 930 px.
        lp.width = display.getWidth() / 4 * 3 + 120;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        LinearLayout confirmLv = (LinearLayout) dialogView
                .findViewById(R.id.tips_confirm_lv);
        TextView confirmTv = (TextView) dialogView
                .findViewById(R.id.tips_confirm_tv);
        // The confirm row is the only tap target that closes the dialog, since touches outside are
        // disabled; the back key can still cancel it.
        confirmLv
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Intent must be non-null for matching codes. An empty phone clears the
        // other-rider flag and leaves the label untouched; otherwise the name and phone are shown
        // and sent with the order.
        if (requestCode == 5 && resultCode == 2) {
            otherName = data.getStringExtra("name");
            otherPhone = data.getStringExtra("number");
            if (TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
            } else {
                isOther = "1";
                mSomebodyTv.setText(otherName + " " + otherPhone);
            }
        } else if (requestCode == 4 && resultCode == 4) {
            String moreMessage = data.getStringExtra("comment");
            if (!TextUtils.isEmpty(moreMessage)) {
                mMessageTv.setText(moreMessage);
            } else {
                mMessageTv.setText("");
            }
        } else if (requestCode == 87 && resultCode == 88) {
            couponCode = data.getStringExtra("code");
            String data1 = data.getStringExtra("amount");
            mAmount = data1;
            String mOrderamount = data.getStringExtra("orderamount");
            Editor editor = sp.edit();
            editor.putString("couponCode", couponCode);
            editor.putString("orderamount", mOrderamount);
            editor.commit();

            if (!TextUtils.isEmpty(couponCode)) {
                // The amount must be numeric whenever a code is present. With a total of 60 and an
                // amount of "10", the discount shows "-10" and the pay label shows 50.
                mDiscountTv.setText("-" + Util.getDecimalFormat(Double.parseDouble(data1)) + "元");

                mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(data1))
                        + "元(" + countPass + "人)");
                userCouponFlag = true;
            } else {
                mDiscountTv.setText("");
                userCouponFlag = false;
            }
        }
    }

    /**
     * 优惠券的核销功能
     */
    public void verificationCoupon(final String code, final String orderamount) {
        RequestParams verificationParams = new RequestParams();
        verificationParams.put("method", "user.takeSignCore");
        verificationParams.put("v", "1.0");
        JSONObject object = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String times = format.format(date);
        // keepData is a yyyyMMddHHmmss timestamp with a fixed suffix; the same value is passed to
        // both steps, so the signed fields and the verification call agree.
        final String keepData = times+"321654";
        // This local copy of the phone number, read from preferences, is used for both the
        // signature request and the verification call.
        final String phoneNumber = sp.getString("phoneNumber", "");
        try {
            object.put("code", code);
            object.put("keep", keepData);
            object.put("order_no", orderId);
            object.put("orderamount", orderamount);
            // The order number and the payment order number are both the orderId returned when the
            // order was placed.
            object.put("pay_order_no", orderId);
            object.put("phonenumber", phoneNumber);
            object.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        verificationParams.put("sign", object.toString());
        HttpUtil.post("https://api.example", verificationParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        TakeSignInfo takeSignInfo = new Gson().fromJson(s, TakeSignInfo.class);
                        String signCode = takeSignInfo.getCode();
                        if (signCode.equals("0000")) {
                            String mysign = takeSignInfo.getResponse().getMysign();
                            WebServiceClient.getSharedClient(CallcarSpecialLinePayActivity.this)
                                    .verificationCoupon(keepData
                                            ,orderamount
                                            , orderId
                                            , code
                                            , "1"
                                            , phoneNumber
                                            , orderId,
                                            mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
                                        @Override
                                        public void success(BaseResponse baseResponse) {
                                            TLog.e("couponVerify" + baseResponse);
                                            // Clears the coupon values that onActivityResult
                                            // stored, so a later order does not reuse them.
                                            Editor editor = sp.edit();
                                            editor.putString("couponCode", "");
                                            editor.putString("orderamount", "");
                                            editor.commit();
                                            "".equals(baseResponse.getError_msg());
                                            startOrderWaitAcitivity();

                                        }

                                        @Override
                                        public void failure(RetrofitError error, String message) {
                                            ToastUtils.showTaost(CallcarSpecialLinePayActivity.this, message);
                                            startOrderWaitAcitivity();
                                        }
                                    });
                        } else {
                            ToastUtils.showTaost(CallcarSpecialLinePayActivity.this, "优惠券核销失败");
                            startOrderWaitAcitivity();
                        }

                    }

                    // A network failure here only shows a toast, although the payment has already
                    // gone through; the user stays on this screen.
                    @Override
                    public void onFailure(Throwable arg) {
                        ToastUtils.showTaost(CallcarSpecialLinePayActivity.this, "调用出错");
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        if (null != payReceiver) {
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Strips a leading U+FEFF byte order mark so JSON parsing can start at the first real
     * character; null and other input are returned unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * 专线下单
     */
    private void confirmOrder() {
        // The order cannot be paid without the platform's receiving account. The fetch is retried
        // here and the method returns, so the user must tap pay again once it has arrived.
        if (TextUtils.isEmpty(mCompayCount)) {
            getCompanyAccount();
            ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            return;
        }
        // From here the waiting layer stays up until an error branch or the chosen payment call
        // dismisses it.
        waitingLayer.show();
        HttpRequestParams lineOrderParams = new HttpRequestParams();
        lineOrderParams.put("method", "dedicatedLine.placeOrder");
        lineOrderParams.put("passId", sp.getString("passId", ""));
        lineOrderParams.put("lineId", lineId);
        // An empty orderId here, together with the response's new orderId, shows each tap creates
        // a fresh order.
        lineOrderParams.put("orderId", "");
        lineOrderParams.put("isOther", isOther);
        lineOrderParams.put("otherName", otherName);
        lineOrderParams.put("otherPhone", otherPhone);
        lineOrderParams.put("provinceName", provinceName);
        lineOrderParams.put("cityName", cityName);
        lineOrderParams.put("districtName", districtName);
        lineOrderParams.put("addressDetail", addressDetail);
        // Concatenating with "" turns a missing coordinate into the text "null" rather than an
        // empty value.
        lineOrderParams.put("orderLng", "" + orderLng);
        lineOrderParams.put("orderLat", "" + orderLat);
        lineOrderParams.put("orderStartLng", "" + orderStartLng);
        lineOrderParams.put("orderStartLat", "" + orderStartLat);
        lineOrderParams.put("orderStartAddress", orderStartAddress);
        lineOrderParams.put("orderEndLng", "" + orderEndLng);
        lineOrderParams.put("orderEndLat", "" + orderEndLat);
        lineOrderParams.put("orderEndCityCode", orderEndCityCode);
        lineOrderParams.put("orderEndCityName", orderEndCityName);
        lineOrderParams.put("orderEndAddress", orderEndAddress);
        lineOrderParams.put("earlistArriveTime", earlistArriveTime);
        lineOrderParams.put("lastArriveTime", lastArriveTime);
        lineOrderParams.put("orderTime", orderTime);
        lineOrderParams.put("carBusn", "2");
        lineOrderParams.put("orderPrescptType", "1");
        lineOrderParams.put("carNat", "1");
        lineOrderParams.put("carType", "1");
        lineOrderParams.put("isAddFee", "");
        lineOrderParams.put("feeMoney", "");
        lineOrderParams.put("carNum", "");
        lineOrderParams.put("preStartTime", "");
        lineOrderParams.put("preEndTime", "");
        lineOrderParams.put("preMile", "");
        lineOrderParams.put("countPass", countPass);
        // Totals are recomputed from price and countPass rather than taken from the labels. For a
        // price of 30, 2 seats and a coupon of 10, totalMoney is 60.0 and money is 50.0. preMoney
        // sends the pre-coupon "60.0", while the payment calls send money.
        totalMoney = Double.parseDouble(price)
                * Double.parseDouble(countPass);

        if (mAmount != null && !mAmount.equals("")) {
            money = totalMoney - Double.parseDouble(mAmount);
        } else {
            money = totalMoney;
        }
        lineOrderParams.put("preMoney", totalMoney + "");
        // The note label's placeholder text counts as no note, so it is sent as an empty comment.
        lineOrderParams.put("comment", mMessageTv.getText().toString().equals("捎话给司机") ? "" : mMessageTv.getText().toString());
        lineOrderParams.put("carNum", "");
        lineOrderParams.put("tokenId", tokenId);
        lineOrderParams.put("deviceId",
                GetUUID.getUDID(mActivity));
        lineOrderParams.put("orderType", "1");
        lineOrderParams.put("orderIp", sp.getString("ipAddress", ""));
        lineOrderParams.put("orderPort", "");
        lineOrderParams.put("orderMac",
                Util.getMacAddress());
        lineOrderParams.put("orderImei",
                Util.getPhoneIMEI(this));
        lineOrderParams.put("orderImsi",
                Util.getPhoneIMSI(this));
        // addSecret is the last call before posting, after every parameter has been put.
        lineOrderParams.addSecret();
        HttpUtil.post("https://api.example", lineOrderParams,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String arg0) {
                        JSONObject object;
                        try {
                            object = new JSONObject(arg0);
                            // "0000" means success. The response field is itself a JSON string, so
                            // it is parsed a second time to read orderId, which every later
                            // payment and cancel call depends on.
                            if (object.getString("code").equals("0000")) {

                                String response = object
                                        .getString("response");
                                JSONObject responseObj = new JSONObject(response);
                                orderId = responseObj.getString("orderId");

                                // The payment step starts only after orderId is set, because the
                                // payment, cancel and coupon calls all send it.
                                if (mPayType == 3) {
                                    balancePay();
                                } else if (mPayType == 2) {
                                    wxPay();
                                } else if (mPayType == 1) {
                                    initData();
                                }
                            } else {
                                if (waitingLayer != null) {
                                    waitingLayer.dismiss();
                                }
                                // Shows the first server sub-error message. A response without
                                // sub_errors throws JSONException, which falls through to the
                                // generic failure toast below.
                                JSONArray sub_errors = object
                                        .getJSONArray("sub_errors");
                                JSONObject oj = sub_errors.getJSONObject(0);
                                String mMessage = oj.getString("message");
                                ToastUtils.showTaost(mActivity, mMessage);
                            }
                        } catch (JSONException e) {
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            ToastUtils.showTaost(mActivity, "下单失败，请稍后重试");
                            e.printStackTrace();
                        }
                    }

                    // A network failure only hides the waiting layer; no message is shown and no
                    // order exists yet to cancel.
                    @Override
                    public void onFailure(Throwable arg0) {
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        super.onFailure(arg0);
                    }
                });
    }

    /**
     * 余额支付
     */
    private void balancePay() {
        // Reloads preferences if the field is unset, since every parameter below reads from them.
        if (sp == null) {
            sp = mActivity.getSharedPreferences(
                    "config", Context.MODE_PRIVATE);
        }
        final String casherNum = sp.getString("casherNum", "");
        HttpRequestParams balancePayParams = new HttpRequestParams();
        balancePayParams.put("method", "cash.balanceConsume");
        balancePayParams.put("tokenId", tokenId);
        balancePayParams.put("flag", "4");
        balancePayParams.put("payCasherId", casherNum);
        balancePayParams.put("payVistualCasherId",
                sp.getString("vistualCasherNum", ""));
        balancePayParams.put("deductibleCount", "0");
        balancePayParams.put("payCasherName",
                sp.getString("name", ""));
        balancePayParams.put("recvCasherId", mCompayCount);
        balancePayParams.put("recvCasherName", "示例平台");

        // With a coupon, couponList is a one-element JSON array such as
        // [{"couponAmt":"10","couponId":"..."}]; without one it is "[]". The same shape is used by
        // the WeChat and Alipay calls.
        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
                balancePayParams.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            balancePayParams.put("couponList", "[]");
        }
        // Charges the post-coupon money computed in confirmOrder, not totalMoney.
        balancePayParams.put("payMoneyCount", Util.getDecimalFormat(money));
        balancePayParams.put("normBusn", "0");
        // cityCode falls back to a fixed code here, whereas sendOrderMessage falls back to an
        // empty string.
        balancePayParams.put("cityCode", sp.getString("cityCode", "3401"));
        balancePayParams.put("orderId", orderId);
        balancePayParams.addSecret();
        HttpUtil.post("https://api.example", balancePayParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        CancelOrderFile mCancelOrder = new GsonFrame<CancelOrderFile>()
                                .parseDataWithGson(arg0, CancelOrderFile.class);
                        // On success, a coupon is redeemed against the pre-coupon total, sent as
                        // text such as "60.0", before moving on; without a coupon the waiting
                        // screen opens at once. The success toast appears while redemption is
                        // still in flight.
                        if (mCancelOrder.getCode().equals("0000")) {
                            if (!TextUtils.isEmpty(couponCode)) {
                                verificationCoupon(couponCode, totalMoney + "");
                            } else {

                                startOrderWaitAcitivity();
                            }
                            ToastUtils.showTaost(CallcarSpecialLinePayActivity.this, "支付成功");
                        } else if (mCancelOrder.getCode().equals("0009")) {
                            String subErrorCode = "", subMessage = "";
                            try {
                                JSONObject obj = new JSONObject(arg0);
                                JSONArray subErrors = obj
                                        .getJSONArray("sub_errors");
                                JSONObject subErrorObj = subErrors
                                        .getJSONObject(0);
                                subErrorCode = subErrorObj
                                        .getString("code");
                                subMessage = subErrorObj
                                        .getString("message");
                                ToastUtils.showTaost(mActivity, subMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            submitCancelTask("余额支付失败");
                        } else {
                            submitCancelTask("余额支付失败");
                            ToastUtils.showTaost(mActivity, "支付失败");
                        }
                        // The pay button is re-enabled in every outcome of the balance call,
                        // success or failure.
                        mConfrimPay.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        submitCancelTask("余额支付失败");
                        mConfrimPay.setEnabled(true);
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                    }
                });
    }

    /**
     * Asks the server for a signed WeChat prepay request covering money, then hands it to
     * requestForWX. A refused or unreadable response, or a network failure, cancels the order.
     */
    private void wxPay() {
        HttpRequestParams wxParams = new HttpRequestParams();
        wxParams.put("method", "cash.wxPay");
        wxParams.put("payVistualCasherId",
                sp.getString("vistualCasherNum", ""));
        wxParams.put("deductibleCount", "0");
        wxParams.put("payCasherId", sp.getString("casherNum", ""));
        wxParams.put("payCasherName", sp.getString("name", ""));
        wxParams.put("recvCasherId", mCompayCount);
        wxParams.put("recvCasherName", "示例平台");
        wxParams.put("tokenId",
                tokenId);
        wxParams.put("orderId", orderId);

        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
                wxParams.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            wxParams.put("couponList", "[]");
        }

        wxParams.put("flag", "4");
        wxParams.put("totalFee", "" + Util.getDecimalFormat(money));
        wxParams.addSecret();
        HttpUtil.post("https://api.example", wxParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        Log.e("微信支付OrderPayActivity=", " " + arg0);
                        Gson gson = new Gson();
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(arg0);
                            String code = responseObj.getString("code");
                            if ("0000".equals(code)) {
                                // The JSON key "package" does not match the WXinfo field name for
                                // Gson's default mapping, so it is read separately and copied in
                                // with setPackag.
                                JSONObject resObj = responseObj.getJSONObject("response");
                                WXinfo info = gson.fromJson(resObj.toString(), WXinfo.class);
                                String packageStr = resObj.getString("package");
                                info.setPackag(packageStr);
                                requestForWX(info);
                            } else {
                                submitCancelTask("微信支付失败,调用签名不成功");
                                ToastUtils.showTaost(mActivity, "支付失败,服务器开小差啦");
                            }
                            // The waiting layer is dismissed after the WeChat hand-off attempt,
                            // whatever the code; the payment outcome itself arrives later.
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                        } catch (JSONException e1) {
                            submitCancelTask("微信支付失败,调用签名不成功");
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        super.onFailure(arg0);
                        submitCancelTask("微信支付失败,调用签名不成功");
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(mActivity,
                                "网络错误，请检查网络");
                    }
                });
    }

    /**
     * 调起微信支付
     */
    private void requestForWX(WXinfo info) {
        if (sp == null) {
            sp = mActivity.getSharedPreferences(
                    "config", Context.MODE_PRIVATE);
        }
        final String casherNum = sp.getString("casherNum", "");

        String appId = info.getAppid();
        String nonceStr = info.getNoncestr();
        String packageName = info.getPackag();
        String partnerId = info.getPartnerid();
        String sign = info.getSign();
        String timeStamp = info.getTimestamp();
        String prepayId = info.getPrepayid();
        String outTradeNo = info.getOutTradeNo();

        // 微信版本需支持支付
        if (api.getWXAppSupportAPI() >= 570425345) {
            // Every PayReq field comes from the server's signed response; this method only copies
            // them, and the sign must match exactly.
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.packageValue = packageName;
            request.sign = sign;
            request.extData = "app data"; // optional
            boolean success = api
                    .sendReq(request);

            // sendReq returning true only means the request reached WeChat, not that payment
            // succeeded. The outcome is handled later through the broadcasts that PayReceiver
            // listens for.
            if (success) {
                if (sp == null) {
                    sp = mActivity.getSharedPreferences(
                            "config", Context.MODE_PRIVATE);
                }
                // Saves the order and payment context to preferences, since this screen does not
                // receive the WeChat result directly.
                Editor editor = sp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo);
                editor.putString("money", money + "");
                editor.putString("recvCasherId", mCompayCount);
                editor.putString("recvCasherName", "示例平台");
                editor.putString("casherNum", casherNum);
                editor.putString("orderId", orderId);
                editor.putString("flag", "1");
                editor.commit();

                CheckIsCity.ISCITY = 2;
            } else {
                // If WeChat could not be opened, the freshly placed order is cancelled.
                submitCancelTask("微信支付失败");
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }

        } else {
            // A WeChat version below the required API level cancels the order instead of
            // attempting payment.
            submitCancelTask("微信支付失败,调用签名不成功");
            Toast.makeText(mActivity, "您的微信版本暂时不支持支付",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the server-built Alipay payment request and outTradeNo for money, then calls pay.
     * The catch covers Gson errors and a missing response object, and both cancel the order.
     */
    private void initData() {
        HttpRequestParams loginParams = new HttpRequestParams();
        loginParams.put("method", "cash.alipay");
        loginParams.put("tokenId", tokenId);
        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
                loginParams.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loginParams.put("couponList", "[]");
        }
        loginParams.put("payVistualCasherId",
                sp.getString("vistualCasherNum", ""));
        loginParams.put("deductibleCount", "0");
        loginParams.put("payCasherId", sp.getString("casherNum", ""));
        loginParams.put("payCasherName", sp.getString("name", ""));
        loginParams.put("recvCasherId", mCompayCount);
        loginParams.put("recvCasherName", "示例平台");
        loginParams.put("totalFee",  "" + Util.getDecimalFormat(money));
        loginParams.put("flag", "4");
        loginParams.put("orderId", orderId);
        loginParams.addSecret();
        HttpUtil.post("https://api.example", loginParams,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        try {
                            PayResponseInfo info = new Gson().fromJson(arg0,
                                    PayResponseInfo.class);
                            String code = info.getCode();
                            if ("0000".equals(code)) {
                                keyPrivate = info.getResponse().
                                        getPayRequest();
                                // outTradeNo is kept in a field because sendOrderMessage reports
                                // it back after the Alipay result arrives.
                                outTradeNo = info.getResponse().getOutTradeNo();
                                pay(keyPrivate, outTradeNo);
                            } else {
                                submitCancelTask("支付宝取消支付");
                                if (waitingLayer != null) {
                                    waitingLayer.dismiss();
                                }
                                ToastUtils.showTaost(mActivity, "业务逻辑出错,请稍后重新支付");
                            }
                        } catch (Exception e) {
                            submitCancelTask("支付宝取消支付");
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        super.onFailure(arg0);
                        submitCancelTask("支付宝取消支付");
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(mActivity,
                                "网络错误，请检查网络");
                    }
                });
    }

    /**
     * 获取我方账号
     */
    private void getCompanyAccount() {
        // Asks for the receiving account of platform "1"; only a "0000" answer sets mCompayCount.
        HttpRequestParams lJourneyMsgParams = new HttpRequestParams();
        lJourneyMsgParams.put("method", "pass.getPlatformCasherNum");
        lJourneyMsgParams.put("platformId", "1");
        lJourneyMsgParams.addSecret();
        HttpUtil.post("https://api.example", lJourneyMsgParams,
                new AsyncHttpResponseHandler() {
                    // Failure leaves mCompayCount unset, which makes confirmOrder retry this
                    // request.
                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        TLog.e("MyJourney getPassHistoryTrip\t" + result);
                        CompanyAccountInfo account = new Gson().fromJson(result, CompanyAccountInfo.class);
                        String code = account.getCode();
                        if (code.equals("0000")) {
                            mCompayCount = account.getResponse().getCasherNum();
                        }
                    }
                });
    }

    /**
     * 取消订单
     */
    private void submitCancelTask(String message) {
        String deviceId = GetUUID.getUDID(mActivity);
        HttpRequestParams cancelParams = new HttpRequestParams();
        cancelParams.put("method", "intercity.cancelOrder");
        cancelParams.put("tokenId",
                tokenId);
        cancelParams.put("userId", sp.getString("passId", ""));
        cancelParams.put("userType", "1");
        cancelParams.put("orderId", orderId);
        cancelParams.put("reasonLabel", "");
        cancelParams.put("reasonComment", message);
        cancelParams.put("icu", "");
        cancelParams.put("deviceId", deviceId);
        cancelParams.addSecret();
        HttpUtil.post("https://api.example", cancelParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        CancelOrderFile mCancelOrder = new GsonFrame<CancelOrderFile>()
                                .parseDataWithGson(arg0, CancelOrderFile.class);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        super.onFailure(arg0);
                    }
                });
    }

    /**
     * Created on the main thread as the activity is built, so handleMessage runs on the UI thread
     * and can show toasts for results posted from pay's worker thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status 9000 counts as success and is reported through sendOrderMessage.
                    // Status 8000 (pending) neither reports nor cancels. Status 6001 (user cancel)
                    // and every other status cancel the order. checkAlipayResult records 0, 2 or 1
                    // for those outcomes.
                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkAlipayResult = 0;
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        submitCancelTask("支付宝取消支付");
                        Toast.makeText(mActivity, "订单支付取消",
                                Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    } else {
                        submitCancelTask("支付宝支付失败");
                        Toast.makeText(mActivity, "支付失败",
                                Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    break;
                }
            }
        }

    };

    /**
     * The order string is the locally built parameters with the server-signed payRequest appended
     * after "&". payV2 blocks until Alipay returns, so it runs on a new thread, and its result map
     * reaches mHandler as an SDK_PAY_FLAG message.
     */
    public void pay(String payRequest, String outTradeNum) {
        // The local total amount is 0; the charged amount is carried by the server's payRequest
        // part.
        Map<String, String> paramsMap = buildOrderParamMap(PARTNER, "支付", Double.valueOf(0), "城际支付", outTradeNum);
        String orderParam = buildOrderParam(paramsMap, true);
        orderInfo = orderParam + "&" + payRequest;

        Log.e("rsaSign3", orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // result comes from payV2 and is read here and posted as the message object for
                // mHandler.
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
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 构造支付订单参数列表
     */
    public static Map<String, String> buildOrderParamMap(String appId, String subject, double totalAmount, String body, String tradeNo) {
        // Reads the static mNotifyUrl, so onCreate must already have run. The timestamp uses
        // yyyy-MM-dd HH:mm:ss in the China locale.
        Date now = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);// 时间格式
        String tim = f.format(now);
        String charset = "utf-8";
        // 目标服务器url
        String notifyUrl = mNotifyUrl;
        String timeout_express = "30m";  // 支付超时，定义为30分钟
        String product_code = "QUICK_MSECURITY_PAY"; // 销售产品码

        // biz_content is assembled by string concatenation into a JSON object; a double total of 0
        // appears as "0.0".
        String bizcontent = "{\"timeout_express\":\"" + timeout_express + "\"," + "\"product_code\":\"" + product_code + "\","
                + "\"total_amount\":\"" + totalAmount + "\"," + "\"subject\":\"" + subject + "\"," + "\"body\":\"" + body + "\","
                + "\"out_trade_no\":\"" + tradeNo + "\"}";
        String method = "alipay.trade.app.pay";
        String sign_type = "RSA";
        String version = "1.0";

        // A HashMap, so the later join order follows its iteration order rather than alphabetical
        // key order.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", bizcontent);
        keyValues.put("charset", charset);
        keyValues.put("method", method);
        keyValues.put("notify_url", notifyUrl);
        keyValues.put("sign_type", sign_type);
        keyValues.put("timestamp", tim);
        keyValues.put("version", version);

        return keyValues;
    }

    /**
     * 构造支付订单参数信息
     *
     * @param map 支付订单参数
     * @param rsa2 是否对值做URL编码
     */
    public static String buildOrderParam(Map<String, String> map, boolean rsa2) {
        // Joins pairs with "&" and leaves no trailing separator: {a=1, b=2} becomes "a=1&b=2". An
        // empty map makes keys.get(-1) throw IndexOutOfBoundsException.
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
     * 拼接键值对
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // URL-encodes the value as UTF-8, so a space becomes "+" and ":" becomes "%3A"; the raw
        // value is used only if that encoding throws.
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
     * 要求外部订单号必须唯一
     */
    private static String getOutTradeNo() {
        // Ten digits of MMddHHmmss are followed by a random int, and the result is cut to 15
        // characters. A random value of 123456789 keeps only its first five characters "12345". A
        // random value shorter than five characters makes substring throw
        // StringIndexOutOfBoundsException.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * 支付结束后将回调结果传送给服务器
     */

    protected void sendOrderMessage() {
        HttpRequestParams loginParams = new HttpRequestParams();
        loginParams.put("method", "cash.thirdPartyConsume");
        loginParams.put("tokenId", tokenId);
        // Within this class the method is reached only from the 9000 branch of mHandler.
        // resultStatus must be non-null here, or equals throws.
        if (resultStatus.equals("9000")) {
            loginParams.put("cashStatus", "1");
        } else {
            loginParams.put("cashStatus", "0");
        }
        loginParams.put("flag", "1");
        loginParams.put("payCasherId", sp.getString("casherNum", ""));
        loginParams.put("payCasherName", sp.getString("name", ""));
        loginParams.put("recvCasherId", mCompayCount);
        loginParams.put("recvCasherName", "示例平台");
        loginParams.put("payMoneyCount", Util.getDecimalFormat(money));
        loginParams.put("cashMethod", "1");// 1支付宝
        loginParams.put("otherCashTime", "");
        loginParams.put("otherCashTransNum", "");
        // outTradeNo comes from the cash.alipay response in initData and ties this report to that
        // payment.
        loginParams.put("outTradeNo", outTradeNo);
        loginParams.put("orderId", orderId);
        loginParams.put("normBusn", "0");
        loginParams.put("cityCode", sp.getString("cityCode", ""));
        loginParams.addSecret();
        HttpUtil.post("https://api.example", loginParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        CodeData info = new Gson().fromJson(arg0,
                                CodeData.class);
                        String code = info.getCode();
                        // After a confirmed report, coupon redemption or the waiting screen
                        // follows only when the Alipay status was success. A refused report
                        // cancels the order.
                        if (code.equals("0000")) {

                            if (checkAlipayResult == 0) {
                                if (!TextUtils.isEmpty(couponCode)) {
                                    verificationCoupon(couponCode, totalMoney + "");

                                } else {
                                    startOrderWaitAcitivity();
                                }
                            }
                        } else {
                            submitCancelTask("支付宝回调不成功取消订单");
                            ToastUtils.showTaost(mActivity, "支付失败");
                        }
                        mConfrimPay.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                        mConfrimPay.setEnabled(true);
                    }
                });
    }

    /**
     * Each action is checked separately. The shared success action opens the waiting screen, and
     * the two WeChat actions cancel the order with a reason. getAction must be non-null.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.calridex.XYNetCarPassenger.broadcast.airport")) {
                startOrderWaitAcitivity();
            }
            if (intent.getAction().equals("WXPAyFail")) {
                submitCancelTask("微信支付失败");
            }
            if (intent.getAction().equals("WXPAyCancel")) {
                submitCancelTask("微信支付取消");
            }
        }
    }

    /**
     * Opens the waiting screen with the route and orderId, then finishes so the back key cannot
     * return to a paid order. The four coordinate extras must be numeric strings, or
     * Double.parseDouble throws before the screen opens.
     */
    private void startOrderWaitAcitivity() {
        Intent intent = new Intent(mActivity, OrderWaitActivity.class);
        intent.putExtra("type", "CallcarIntercityActivity");
        intent.putExtra("type1", "CallcarSpecialLinePayActivity");
        intent.putExtra("orderPrescptType", orderPrescptType);
        intent.putExtra("startString", orderStartAddress);
        intent.putExtra("terminiString", orderEndAddress);
        intent.putExtra("startLat", Double.parseDouble(orderStartLat));
        intent.putExtra("startLon", Double.parseDouble(orderStartLng));
        intent.putExtra("endLat", Double.parseDouble(orderEndLat));
        intent.putExtra("endLon", Double.parseDouble(orderEndLng));
        intent.putExtra("orderId", orderId);
        intent.putExtra("Servi", "1");
        intent.putExtra("orderType", "1");
        intent.putExtra("carNat", carNat);
        startActivity(intent);
        finish();
    }
}
