/*
 * Shows one ride's details to the passenger and lets them pay the fare, rate the driver, and reach
 * the invoice, route share, complaint, help and blacklist screens. onCreate reads the trip state
 * from the launching Intent and the login, fee and notify data from the "config"
 * SharedPreferences. initViews then starts a server fetch, and showJourneyDetail or orderCancel
 * fills the screen from the reply. Paying runs from orderPayListener to payPopup to
 * getConsumeRuleByParam, which hands off to balancePay, PayDataInfo (Alipay through pay and
 * mHandler), wxPay (WeChat through requestForWX) or cashPay. The coupon fields and the
 * gift-balance fields are shared by the coupon switch, onActivityResult and every payment builder.
 * A successful balance, cash or Alipay payment, or the PayReceiver4 broadcast, resets the stored
 * "feeMoney" to "0" and closes the screen.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.JourneyDetail;
import com.calridex.XYNetCarPassenger.bean.LoadEvaluateData;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageInfo;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CommentLabelFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Unicode2Utf8;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * The activity is its own click listener for the call, message, commit, consume-detail and
 * edit-area views. The title-bar hooks initViews, initEvents and confirmClick come from
 * BaseTitleActivity, and onCreate calls the first two itself in that order. Several separate
 * anonymous listeners cover the pay button, the coupon switch, the label chips, the rating bar and
 * the more-actions popup. All of them share the activity's fields, so the order in which the user
 * acts decides which values a payment request reads.
 */
public class JourneyDetailsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Passed as the app_id of the Alipay order parameters built in pay; SELLER is not referenced
     * anywhere in the code shown.
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
    public static final String SELLER = "seller@merchant.example";

    private ImageView photoIv;
    /**
     * lable1..lable6 are the six selectable evaluation chips used while rating.
     * lableShow1..lableShow6 are the read-only chips that show labels already submitted earlier.
     * payStatusTv and warinCancleTv carry the status text and the cancelled-trip warning.
     */
    private TextView carColorTv, carTypeTv, carNumberTv, carBrandTv, checkDetailTv, evaluateTv, evaluateNumberTv, typeTv, lable1, lable2, lable3, lable4, lable5, lable6, payStatusTv, warinCancleTv, lableShow1, lableShow2, lableShow3, lableShow4, lableShow5, lableShow6, orderPayTv, order_pay_coupon, nameTv;
    /**
     * money_tv_ed holds the amount the payment builders parse with Double.parseDouble, so it must
     * contain a plain number whenever a payment is sent. For carNat 1 the passenger types it; for
     * carNat 0, payPopup copies the formatted fare into it.
     */
    private EditText money_tv_ed, evaluateEd;
    private LinearLayout shareLl, editBgLl, evaluateAllLl, visableLl, lableLl, initialShowLl, lableLl2, feeMoneyLay, deductibleCountLay;
    private ScrollView completeOrderSl;
    private RelativeLayout pay0;
    private ImageView pay0Switch;
    private ImageView sendMessageIv;
    private ImageView checkDetailImg;
    private ImageView callNumber;
    private Button commitBt;
    private RatingBar showEvaluate, userEvaluate;
    private SharedPreferences sp;
    public TextView confirmJourney;
    private TextView deductibleCountTv, deductibleCountMoney, feeMoneyTv;
    /**
     * payStatus and tripStatus come from the Intent and are compared with .equals without a null
     * check, so the launching screen must supply both. orderId, driverId and loginMobile are
     * filled by showJourneyDetail or orderCancel once the server replies.
     */
    private String orderId, driverId, payStatus, tripStatus, passId, tokenId, loginMobile, resultStatus;
    private PopupWindow joutneyPopupWindow, payWindow;
    /**
     * Label texts for ratings one to five stars, filled by loadEvaluate and read by showEvaluat,
     * which indexes 0 to 5. Each array therefore needs at least six entries.
     */
    private String[] start1, start2, start3, start4, start5;
    private String driverNum, driverName, invoiceTitle, invoiceTaxNumber, invoiceContactName, invoiceContactMobile, invoiceEmail;
    private int invoiceFlag, carBusnfrommujour;
    private ImageView waringIv;
    /**
     * A true value means the next tap on that chip selects it. textState receives the flag before
     * it is flipped, and nomalColor resets all six flags to true.
     */
    private boolean isSelect1 = true, isSelect2 = true, isSelect3 = true, isSelect4 = true, isSelect5 = true, isSelect6 = true;
    private CommentLabelFile commentLabelFile;
    private CodeData codeData;
    /**
     * labelsText keeps collecting selected labels, starting from null; strIndex is the ";"-joined
     * string that changeUi sends as evalLabel.
     */
    private String labelsText,strIndex;
    private WaitingLayer waitingLayer;
    private String cityCode1, carBusn;
    private AlertDialog dialog;
    /**
     * Static because the static buildOrderParamMap reads it as the Alipay notify_url. onCreate
     * loads it from preferences, so it must run before any order map is built.
     */
    private static String mNotifyUrl;
    private SharedPreferences flagSp;
    /**
     * feeMoney is the extra charge, kept as a numeric string after onCreate strips the "元" suffix.
     * Every payment builder adds it with Double.parseDouble.
     */
    private String feeMoney, cityCode, payFlag, startAddress, endAddress, genIdStr;
    private int carNat;
    /**
     * True while a coupon chosen in CouponListActivity applies. The payment builders then subtract
     * mAmount and send a zero gift-balance deduction.
     */
    private boolean userCouponFlag = false;
    /**
     * mAmount is the coupon value, couponCode the chosen coupon, and orderamount the amount the
     * coupon list was opened with, which verificationCoupon sends back.
     */
    private String mAmount = "0", couponCode = "", orderamount;
    /**
     * Mirrors the on/off image of the coupon switch; pay0's click handler uses it to decide
     * whether to clear the coupon or pick one.
     */
    private boolean pay0SwitchFlag = false;
    private String recvCasherName;
    private IWXAPI api;
    /**
     * Percentage string from pass.getConsumeRuleByParam. getConsumeRuleByBalancePay divides it by
     * 100 to cap the gift-balance deduction.
     */
    private String mVirtualConsumeProportion = "0";
    private PayReceiver4 payReceiver;

    /**
     * mVistualMoney is the gift balance on hand and mVirtualCasherMoney the most of it this order
     * may use. The deduction sent with a payment is the smaller of the two; for example, 8 and 5
     * give 5.
     */
    private double mVistualMoney = 0, mVirtualCasherMoney = 0;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Runs on the main thread and receives the Alipay result map that the background thread in pay
     * posts with what == SDK_PAY_FLAG. Views can only be updated safely from here, not from the
     * paying thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // 判断resultStatus 为9000则代表支付成功
                    resultStatus = payResult.getResultStatus();

                    // Hides the pay controls and clears the stored fee before calling
                    // sendOrderMessage, which reads resultStatus set just above. finish() is
                    // called right away, so sendOrderMessage's network reply arrives after the
                    // screen has begun closing.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        orderPayTv.setVisibility(View.GONE);
                        pay0.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("feeMoney", "0");
                        editor.commit();

                        Toast.makeText(JourneyDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        sendOrderMessage();

                        finish();
                    } else {
                        // PayDataInfo disabled the pay button before asking the server, so every
                        // result other than success must enable it again.
                        orderPayTv.setEnabled(true);
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(JourneyDetailsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(JourneyDetailsActivity.this, "订单支付取消", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(JourneyDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    Handler handler = new Handler();

    /**
     * Static handle so other code can reach the open details screen; onDestroy sets it back to
     * null.
     */
    public static JourneyDetailsActivity journeyDetailsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_journey_details);
        journeyDetailsActivity = this;

        // The receiver is not exported, so only broadcasts sent inside this app with the intercity
        // action reach PayReceiver4. It is registered here and unregistered in onDestroy, and the
        // two calls must stay paired.
        AppApplication.getApp().addActivity(this);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.intercity");
        payReceiver = new PayReceiver4();
        this.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Handle for the WeChat SDK; requestForWX uses it to check the installed version and send
        // the pay request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        Intent intent = getIntent();
        genIdStr = intent.getStringExtra("genId");
        payStatus = intent.getStringExtra("payStatus");
        endAddress = intent.getStringExtra("endAddress");
        startAddress = intent.getStringExtra("startAddress");
        tripStatus = intent.getStringExtra("tripStatus");
        // A value of 1 hides the consume-detail link in initViews.
        carBusnfrommujour = intent.getIntExtra("carBusn", 0);
        payFlag = intent.getStringExtra("payFlag");
        // carNat picks the fare mode. 0 uses the server fare, hides the fee and the cash option,
        // and forces feeMoney to "0". 1 lets the passenger type the metered amount and offers cash
        // as a fourth payment way. 3 only matters for the detail link in onClick.
        carNat = intent.getIntExtra("carNat", 0);

        invoiceFlag = intent.getIntExtra("invoiceFlag", 0);

        // Sets the title and the title-bar "more" button; confirmClick then opens the actions
        // popup from that button.
        initHead(getResources().getString(R.string.journey_evaluate_title), true, getResources().getString(R.string.journey_evaluate_more));
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");

        mNotifyUrl = sp.getString("alipayNotifyurl","");
        // initViews must run before initEvents because initEvents attaches listeners to the views
        // that initViews looks up. initViews also starts the network load, so the trip data
        // arrives later and asynchronously.
        initViews();
        initEvents();

        // 行程状态为3或4时，不再显示马上支付按钮和支付金额
        if (tripStatus.equals("3") || tripStatus.equals("4")) {
            orderPayTv.setVisibility(View.GONE);
            pay0.setVisibility(View.GONE);
            feeMoneyLay.setVisibility(View.GONE);
        }
        // Normalises the stored fee. For example, "5元" becomes "5" and is shown as "5 元", while an
        // empty value becomes "0". carNat 0 then forces "0" after the text is set, but initViews
        // has already hidden that row for carNat 0.
        feeMoney = sp.getString("feeMoney", "");
        if (feeMoney != null && feeMoney.contains("元")){
            feeMoney = feeMoney.replace("元","");
        }
        if (!"".equals(feeMoney)){
            feeMoneyTv.setText(feeMoney + " 元");
        }else {
            feeMoney = 0 + "";
        }
        if (carNat == 0){
            feeMoney = 0 + "";
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; skipping this would leak the receiver
        // when the activity is destroyed.
        unregisterReceiver(payReceiver);
        journeyDetailsActivity = null;
    }

    @Override
    public void initViews() {
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        pay0 = findViewById(R.id.order_pay_pay0);
        pay0Switch = (ImageView) findViewById(R.id.setting_switch_icon);
        order_pay_coupon = (TextView) findViewById(R.id.order_pay_coupon);
        evaluateAllLl = (LinearLayout) findViewById(R.id.evaluate_all_ll);
        visableLl = (LinearLayout) findViewById(R.id.ll_visable);
        confirmJourney = (TextView) findViewById(R.id.base_confirm_tv);
        carColorTv = (TextView) findViewById(R.id.car_color_tv);
        carBrandTv = (TextView) findViewById(R.id.car_brand_tv);
        carTypeTv = (TextView) findViewById(R.id.car_type_tv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        carNumberTv = (TextView) findViewById(R.id.car_number_tv);
        checkDetail = (LinearLayout) findViewById(R.id.check_detail_lay);
        checkDetailTv = (TextView) findViewById(R.id.check_detail_tv);
        checkDetailImg = (ImageView) findViewById(R.id.check_detail_img);
        callNumber = (ImageView) findViewById(R.id.call_number_iv);
        sendMessageIv = (ImageView) findViewById(R.id.send_message_iv);
        evaluateNumberTv = (TextView) findViewById(R.id.evaluate_number_tv);
        showEvaluate = (RatingBar) findViewById(R.id.show_evaluate_rb);
        userEvaluate = (RatingBar) findViewById(R.id.user_evaluate_rb);
        evaluateTv = (TextView) findViewById(R.id.evaluate_tv);
        evaluateEd = (EditText) findViewById(R.id.evaluate_ed);
        shareLl = (LinearLayout) findViewById(R.id.share_ll);
        commitBt = (Button) findViewById(R.id.commit_bt);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        lable1 = (TextView) findViewById(R.id.label_1);
        lable2 = (TextView) findViewById(R.id.label_2);
        lable3 = (TextView) findViewById(R.id.label_3);
        lable4 = (TextView) findViewById(R.id.label_4);
        lable5 = (TextView) findViewById(R.id.label_5);
        lable6 = (TextView) findViewById(R.id.label_6);
        feeMoneyTv = (TextView) findViewById(R.id.order_pay_fee_money);
        feeMoneyLay = (LinearLayout) findViewById(R.id.order_pay_fee_money_lay);
        deductibleCountTv = (TextView) findViewById(R.id.order_pay_deductible_count_tv);
        deductibleCountMoney = (TextView) findViewById(R.id.order_pay_deductible_count);
        deductibleCountLay = (LinearLayout) findViewById(R.id.order_pay_deductible_count_lay);

        lableLl = (LinearLayout) findViewById(R.id.lable_ll);
        typeTv = (TextView) findViewById(R.id.type_tv);
        initialShowLl = (LinearLayout) findViewById(R.id.initial_show_ll);
        editBgLl = (LinearLayout) findViewById(R.id.edit_bg_ll);
        payStatusTv = (TextView) findViewById(R.id.pay_status_tv);
        completeOrderSl = (ScrollView) findViewById(R.id.complete_order_sl);
        waringIv = (ImageView) findViewById(R.id.warning_iv);
        warinCancleTv = (TextView) findViewById(R.id.warning_cancle_tv);
        lableShow1 = (TextView) findViewById(R.id.label_show1);
        lableShow2 = (TextView) findViewById(R.id.label_show2);
        lableShow3 = (TextView) findViewById(R.id.label_show3);
        lableShow4 = (TextView) findViewById(R.id.label_show4);
        lableShow5 = (TextView) findViewById(R.id.label_show5);
        lableShow6 = (TextView) findViewById(R.id.label_show6);

        lableLl2 = (LinearLayout) findViewById(R.id.lable_ll2);
        orderPayTv = (TextView) findViewById(R.id.order_pay_tv);

        money_tv_ed = findViewById(R.id.money_tv_ed);
        // Keeps the typed amount to at most two decimals or at most five integer digits. It also
        // drops any chosen coupon, because that coupon was picked for the amount entered before.
        money_tv_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Traces: "12.345" has its dot at 2, and 2 + 3 = 5 < 6, so it becomes "12.34".
                // "123456" has length 6 and becomes "12345". Calling setText starts this watcher
                // again, but the shortened text passes both checks, so it does not loop.
                String temp = s.toString().trim();
                    if (temp.contains(".")) { // 保留小数点后2位的处理
                        if (temp.indexOf(".") + 3 < temp.length()) {
                            temp = temp.substring(0, temp.indexOf(".") + 3);
                            money_tv_ed.setText(temp);
                            money_tv_ed.setSelection(temp.length());
                        }
                    } else { // 整数只能输入5位数
                        if (temp.length() >= 6) {
                            temp = temp.substring(0, 5);
                            money_tv_ed.setText(temp);
                            money_tv_ed.setSelection(temp.length());
                        }
                    }
                // 如果当前有优惠卷即取消优惠卷
                if (userCouponFlag && carNat == 1) {
                    order_pay_coupon.setText("使用打车劵");
                    userCouponFlag = false;
                    pay0Switch.setImageResource(R.drawable.setting_safe_switch_off);
                    pay0SwitchFlag = false;
                    mAmount = "0";
                    couponCode = "";
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The coupon switch. For carNat 1 it first checks the typed amount the same way
        // orderPayListener does. Then it either turns the coupon off and clears the stored coupon,
        // or starts choosing one.
        pay0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carNat == 1){
                    if (money_tv_ed.getText().toString().equals("")) {
                        Toast.makeText(JourneyDetailsActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // A non-numeric amount such as "1.2.3" is caught here and stops the click
                        // with a toast. Valid input also updates tripMoney, which pay later uses
                        // for the Alipay total.
                        try {
                            // 输入非法数字类型时弹出提示
                            tripMoney = Double.parseDouble(money_tv_ed.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(JourneyDetailsActivity.this, "支付金额格式不对", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        if (tripMoney < 0) {
                            Toast.makeText(JourneyDetailsActivity.this, "金额不能小于0", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (tripMoney == 0) {
                            Toast.makeText(JourneyDetailsActivity.this, "金额不能等于0", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Switching off restores the gift-balance deduction row and blanks the coupon keys
                // saved in preferences, so a later verificationCoupon call has no stale coupon to
                // redeem.
                if (pay0SwitchFlag){
                    pay0Switch.setImageResource(R.drawable.setting_safe_switch_off);
                    mAmount = "0";
                    couponCode = "";
                    order_pay_coupon.setText("使用打车劵");
                    deductibleCountLay.setVisibility(View.VISIBLE);
                    pay0SwitchFlag = false;
                    userCouponFlag = false;
                    if (sp == null) {
                        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("couponCode", "");
                    editor.putString("orderamount", "");
                    editor.commit();
                }else {
                    // A non-zero gift-balance cap means the passenger must confirm giving it up
                    // before a coupon can be chosen; initVirtualCasherDialog then opens the same
                    // coupon list.
                    if (mVirtualCasherMoney != 0) {
                        // 优惠券和赠送金额不能同时使用，先询问是否使用优惠券
                        initVirtualCasherDialog(R.layout.setting_dialog_logout);
                    } else {
                        Intent intent = new Intent(JourneyDetailsActivity.this, CouponListActivity.class);

                        String amount = money_tv_ed.getText().toString();
                        // An empty box, which is possible for carNat 0 before payPopup fills it,
                        // falls back to the server fare held in tripMoney.
                        if (TextUtils.isEmpty(amount)) {
                            intent.putExtra("orderamount", Util.getDecimalFormat(tripMoney));
                        } else {
                            intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(money_tv_ed.getText().toString())));
                        }
                        // Request code 86 is the one onActivityResult checks before it applies the
                        // returned coupon.
                        startActivityForResult(intent, 86);
                    }
                }
            }
        });

        // For carNat 1, tripMoney starts at 0 so the only amount used is the one the passenger
        // types. The detail text points to the taxi meter and the arrow is hidden.
        if (carNat == 0){
            feeMoneyLay.setVisibility(View.GONE);
        }else if (carNat == 1){
            tripMoney = 0;
            money_tv_ed.setVisibility(View.VISIBLE);
            moneyTv.setVisibility(View.GONE);
            checkDetailTv.setText("以出租车计价器为准");
            checkDetailImg.setVisibility(View.GONE);
        }
        if (carBusnfrommujour == 1) {
            checkDetail.setVisibility(View.GONE);
        }

        // The six labels for a five-star rating are cached in preferences after the first
        // successful GetCommentTask, so later visits skip that request.
        if (TextUtils.isEmpty(sp.getString("commentLabel1", ""))) {
            GetCommentTask();
        } else {
            lable1.setText(sp.getString("commentLabel1", ""));
            lable2.setText(sp.getString("commentLabel2", ""));
            lable3.setText(sp.getString("commentLabel3", ""));
            lable4.setText(sp.getString("commentLabel4", ""));
            lable5.setText(sp.getString("commentLabel5", ""));
            lable6.setText(sp.getString("commentLabel6", ""));
        }

        // Starts the trip fetch last, after all views are bound, because its callbacks write into
        // those views.
        initShow();
    }

    /**
     * Confirmation shown before choosing a coupon when a gift balance applies. The width is two
     * thirds of the screen with integer division done first; for example, a width of 1080 gives
     * 1080 / 3 * 2 = 720.
     */
    private void initVirtualCasherDialog(int layout) {
        dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 3 * 2;
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.setting_dialog_title);
        title.setText("优惠券和赠送金额不能同时使用,确定使用优惠券吗?");
        // 为确认按钮添加事件
        TextView ok = (TextView) window.findViewById(R.id.setting_dialog_ok);
        TextView cancel = (TextView) window.findViewById(R.id.setting_dialog_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(JourneyDetailsActivity.this, CouponListActivity.class);

                String amount = money_tv_ed.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    intent.putExtra("orderamount", Util.getDecimalFormat(tripMoney));
                } else {
                    intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(money_tv_ed.getText().toString())));
                }
                startActivityForResult(intent, 86);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides the whole evaluation block until the server reply shows it. Order type "3" in the
     * Intent uses the order-id lookup; every other type uses the trip genId lookup.
     */
    private void initShow() {
        evaluateAllLl.setVisibility(View.GONE);
        // 是代驾
        if ("3".equals(this.getIntent().getStringExtra("orderType"))) {
            daijiaDetail();
        } else {
            userJourneyDetail();
        }
    }

    /**
     * Looks the order up by the Intent's orderId and shows the single response object. Any code
     * other than "0000", or a JSON error, leaves the screen hidden, and only a stack trace is
     * printed.
     */
    private void daijiaDetail() {
        HttpRequestParams params = new HttpRequestParams();
        String orderId = getIntent().getStringExtra("orderId");
        params.put("orderId", orderId);
        params.put("method", "dsnorder.getPassOrderDetails");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Gson gson = new Gson();
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        JourneyDetail.ResponseBean responseBean = gson.fromJson(jsonObject.getJSONObject("response").toString(), JourneyDetail.ResponseBean.class);
                        showJourneyDetail(responseBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Looks the trip up by genId and the stored session. The reply is Unicode-decoded only for the
     * CodeData check; the raw content is parsed into JourneyDetail, and only the first response
     * entry is shown.
     */
    private void userJourneyDetail() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "order.getPassHistoryTripInfo");
        params.put("genId", genIdStr);
        params.put("tokenId", tokenId);
        params.put("passId", passId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                String content1 = Unicode2Utf8.decodeUnicode(content);
                Gson gson = new Gson();
                codeData = gson.fromJson(content1, CodeData.class);
                if (codeData.getCode().equals("0000")) {
                    if (tripStatus.equals("3") || tripStatus.equals("4")) {
                        orderCancel(content1);
                    } else {
                        JourneyDetail journeyDetail = new Gson().fromJson(content, JourneyDetail.class);
                        JourneyDetail.ResponseBean responseBean = journeyDetail.getResponse().get(0);
                        showJourneyDetail(responseBean);
                    }
                } else {
                    showJourneyFailure(content);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Disables the title-bar actions and shows every sub-error message from the server reply as
     * its own toast.
     */
    protected void showJourneyFailure(String content) {

        confirmJourney.setEnabled(false);
        orderError orderError1 = new Gson().fromJson(content, orderError.class);
        List<orderError.SubErrorsBean> subErrorsBeen = orderError1.getSub_errors();
        for (orderError.SubErrorsBean subErrorsBean : subErrorsBeen) {
            String s = subErrorsBean.getMessage();
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    protected void orderCancel(String content) {
        JourneyDetail journeyDetail = new Gson().fromJson(content, JourneyDetail.class);
        List<JourneyDetail.ResponseBean> responseBeanList = journeyDetail.getResponse();
        for (JourneyDetail.ResponseBean responseBean : responseBeanList) {
            String brand = responseBean.getBrand();
            String carModel = responseBean.getCarModel();
            String plateNum = responseBean.getPlateNum();
            String carColor = responseBean.getCarColor();
            String name = responseBean.getName();
            String imgAvator = responseBean.getImgAvator();
            double level = responseBean.getLevel();
            loginMobile = responseBean.getLoginMobile();
            confirmJourney.setEnabled(false);
            payStatusTv.setText("行程取消");
            completeOrderSl.setVisibility(View.GONE);
            shareLl.setVisibility(View.GONE);
            waringIv.setVisibility(View.VISIBLE);
            warinCancleTv.setVisibility(View.VISIBLE);
            // A name with two or more characters is shown as its first character plus "师傅"; a
            // one-character name leaves the view unchanged.
            if (name != null && name.length() > 1) {
                nameTv.setText(name.substring(0, 1) + "师傅");
            }
            carColorTv.setText(carColor);
            carBrandTv.setText(brand);
            carTypeTv.setText("" + carModel);
            showEvaluate.setRating((float) level);
            evaluateNumberTv.setText("" + level);
            if (!TextUtils.isEmpty(imgAvator)) {
                Picasso.with(this).load(imgAvator).error(R.drawable.driver_default_icon).resize(50, 50).centerCrop().into(photoIv);
            } else {
                photoIv.setImageResource(R.drawable.driver_default_icon);
            }
            carNumberTv.setText(plateNum);

            evaluateAllLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the trip into both views and fields. orderId, driverId, driverNum, driverName,
     * carBusn, cityCode1, tripMoney and the gift-balance values are read later by the payment,
     * evaluation and invoice requests. Then it applies the unpaid or paid layout and the not-rated
     * (flag 0) or already-rated (flag 1) layout.
     */
    protected void showJourneyDetail(JourneyDetail.ResponseBean responseBean) {
        responseBean.getCarType();
        String brand = responseBean.getBrand();
        double level = responseBean.getLevel();
        String carColor = responseBean.getCarColor();
        String carModel = responseBean.getCarModel();
        String evalContent = responseBean.getEvalContent();
        String evalLabel = responseBean.getEvalLabel();
        int evalLevel = responseBean.getEvalLevel();
        String imgAvator = responseBean.getImgAvator();
        loginMobile = responseBean.getLoginMobile();
        String name = responseBean.getName();
        orderId = responseBean.getOrderId();
        String plateNum = responseBean.getPlateNum();
        tripMoney = responseBean.getTripMoney();
        int flag = responseBean.getFlag();
        driverId = responseBean.getDriverId();
        recvCasherName = responseBean.getCasherNum();

        cityCode1 = responseBean.getCityCode();
        carBusn = responseBean.getCarBusn();
        //司机端手机号用来打款
        driverNum = responseBean.getCasherNum();
        driverName = responseBean.getName();

        // mVistualMoney takes getVirtualCasherMoney and mVirtualCasherMoney takes getDecoCount.
        // Every deduction in this class uses the smaller of the two.
        mVistualMoney = responseBean.getVirtualCasherMoney();
        mVirtualCasherMoney = responseBean.getDecoCount();
        if (name != null && name.length() > 1) {
            nameTv.setText(name.substring(0, 1) + "师傅");
        }
        moneyTv.setText(Util.moneyFormat(tripMoney));
        // 如果有可用账户展示使用账户 未支付的情况才展示 支付之后不展示
        if (mVistualMoney > 0 && mVirtualCasherMoney > 0) {
            if (payStatus.equals("0") && tripStatus.equals("2")) {
                deductibleCountLay.setVisibility(View.VISIBLE);
            } else {
                // 不再展示
                deductibleCountLay.setVisibility(View.GONE);
            }
            double virtualConsume = mVistualMoney > mVirtualCasherMoney ? (mVirtualCasherMoney) : (mVistualMoney);
            String s = Util.getDecimalFormat(virtualConsume);
            deductibleCountMoney.setText(s + " 元");
        } else {
            // 不再展示
            deductibleCountLay.setVisibility(View.GONE);
        }
        carColorTv.setText(carColor);
        carBrandTv.setText(brand);
        carTypeTv.setText(carModel);
        showEvaluate.setRating((float) level);
        evaluateNumberTv.setText("" + level);

        if (!TextUtils.isEmpty(imgAvator)) {
            Picasso.with(this).load(imgAvator).error(R.drawable.driver_default_icon).resize(80, 80).centerCrop().into(photoIv);
        } else {
            photoIv.setImageResource(R.drawable.driver_default_icon);
        }

        carNumberTv.setText(plateNum);

        // Payment controls appear only when payStatus is "0" and tripStatus is "2"; the fee row
        // appears only for carNat 1.
        if (payStatus.equals("0") && tripStatus.equals("2")) {
            orderPayTv.setVisibility(View.VISIBLE);
            pay0.setVisibility(View.VISIBLE);
            if (carNat == 1){
                feeMoneyLay.setVisibility(View.VISIBLE);
            }
        } else {
            feeMoneyLay.setVisibility(View.GONE);
            orderPayTv.setVisibility(View.GONE);
            pay0.setVisibility(View.GONE);

            // Once a carNat 1 trip is settled, the box shows the server fare (12.5 shows as
            // "12.5") and can no longer be edited.
            if (carNat == 1){
                double tripMoney1 = tripMoney;
                String s = String.valueOf(tripMoney1);
                money_tv_ed.setText(s);
                money_tv_ed.setFocusable(false);
            }
        }
        // Flag 0 shows the editable rating and starts loadEvaluate. Flag 1 shows the stored rating
        // and labels read-only. Any other flag leaves the evaluation views as they are.
        switch (flag) {
            case 0:
                if (payStatus.equals("0") && tripStatus.equals("2")) {
                    payStatusTv.setText("未支付");
                }
                loadEvaluate();
                evaluateAllLl.setVisibility(View.VISIBLE);
                commitBt.setVisibility(View.VISIBLE);
                editBgLl.setVisibility(View.VISIBLE);
                editBgLl.setOnClickListener(this);
                visableLl.setVisibility(View.VISIBLE);
                userEvaluate.setIsIndicator(false);
                waringIv.setVisibility(View.GONE);
                warinCancleTv.setVisibility(View.GONE);
                lableLl2.setVisibility(View.GONE);
                break;
            case 1:
                List<String> journey = new ArrayList<String>();

                // Labels are stored ";"-joined; "a;b;" splits into two entries because split drops
                // trailing empty strings. A count of 0, or more than 6, matches no case below, so
                // no read-only chip is changed.
                if (evalLabel != null) {
                    String[] labels = evalLabel.split(";");
                    for (int i = 0; i < labels.length; i++) {
                        journey.add(labels[i]);
                    }
                    lableLl.setVisibility(View.GONE);
                    lableLl2.setVisibility(View.VISIBLE);
                } else {
                    lableLl.setVisibility(View.GONE);
                    lableLl2.setVisibility(View.GONE);
                }

                switch (journey.size()) {
                    case 1:
                        lableShow1.setText(journey.get(0));
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow1.setEnabled(false);
                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setVisibility(View.GONE);
                        lableShow3.setVisibility(View.GONE);
                        lableShow4.setVisibility(View.GONE);
                        lableShow5.setVisibility(View.GONE);
                        lableShow6.setVisibility(View.GONE);
                        break;
                    case 2:
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow2.setTextColor(Color.WHITE);
                        lableShow1.setText(journey.get(0));
                        lableShow2.setText(journey.get(1));
                        lableShow1.setEnabled(false);
                        lableShow2.setEnabled(false);

                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));

                        lableShow3.setVisibility(View.GONE);
                        lableShow4.setVisibility(View.GONE);
                        lableShow5.setVisibility(View.GONE);
                        lableShow6.setVisibility(View.GONE);
                        break;
                    case 3:
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow2.setTextColor(Color.WHITE);
                        lableShow3.setTextColor(Color.WHITE);
                        lableShow1.setEnabled(false);
                        lableShow2.setEnabled(false);
                        lableShow3.setEnabled(false);
                        lableShow1.setText(journey.get(0));
                        lableShow2.setText(journey.get(1));
                        lableShow3.setText(journey.get(2));
                        lableShow4.setVisibility(View.GONE);
                        lableShow5.setVisibility(View.GONE);
                        lableShow6.setVisibility(View.GONE);

                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        break;
                    case 4:
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow2.setTextColor(Color.WHITE);
                        lableShow3.setTextColor(Color.WHITE);
                        lableShow4.setTextColor(Color.WHITE);
                        lableShow1.setEnabled(false);
                        lableShow2.setEnabled(false);
                        lableShow3.setEnabled(false);
                        lableShow4.setEnabled(false);
                        lableShow1.setText(journey.get(0));
                        lableShow2.setText(journey.get(1));
                        lableShow3.setText(journey.get(2));
                        lableShow4.setText(journey.get(3));
                        lableShow5.setVisibility(View.GONE);
                        lableShow6.setVisibility(View.GONE);

                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));

                        break;
                    case 5:
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow2.setTextColor(Color.WHITE);
                        lableShow3.setTextColor(Color.WHITE);
                        lableShow4.setTextColor(Color.WHITE);
                        lableShow5.setTextColor(Color.WHITE);
                        lableShow1.setEnabled(false);
                        lableShow2.setEnabled(false);
                        lableShow3.setEnabled(false);
                        lableShow4.setEnabled(false);
                        lableShow5.setEnabled(false);
                        lableShow1.setText(journey.get(0));
                        lableShow2.setText(journey.get(1));
                        lableShow3.setText(journey.get(2));
                        lableShow4.setText(journey.get(3));
                        lableShow5.setText(journey.get(4));
                        lableShow6.setVisibility(View.GONE);
                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        break;
                    case 6:
                        lableShow1.setTextColor(Color.WHITE);
                        lableShow2.setTextColor(Color.WHITE);
                        lableShow3.setTextColor(Color.WHITE);
                        lableShow4.setTextColor(Color.WHITE);
                        lableShow5.setTextColor(Color.WHITE);
                        lableShow6.setTextColor(Color.WHITE);
                        lableShow1.setEnabled(false);
                        lableShow2.setEnabled(false);
                        lableShow3.setEnabled(false);
                        lableShow4.setEnabled(false);
                        lableShow5.setEnabled(false);
                        lableShow6.setEnabled(false);
                        lableShow1.setText(journey.get(0));
                        lableShow2.setText(journey.get(1));
                        lableShow3.setText(journey.get(2));
                        lableShow4.setText(journey.get(3));
                        lableShow5.setText(journey.get(4));
                        lableShow6.setText(journey.get(5));
                        lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        lableShow6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                        break;
                }
                if (!TextUtils.isEmpty(evalContent)) {
                    evaluateTv.setVisibility(View.VISIBLE);
                    evaluateTv.setText(evalContent);
                } else {
                    evaluateTv.setVisibility(View.GONE);
                }
                if (payStatus.equals("0") && tripStatus.equals("2")) {
                    payStatusTv.setText("未支付");
                }

                // Maps the stored star count to its caption; a level outside 1 to 5 leaves the
                // caption unchanged.
                switch (evalLevel) {
                    case 1:
                        typeTv.setText(getResources().getString(R.string.journey_evaluate_start1));
                        break;
                    case 2:
                        typeTv.setText(getResources().getString(R.string.journey_evaluate_start2));
                        break;
                    case 3:
                        typeTv.setText(getResources().getString(R.string.journey_evaluate_start3));
                        break;
                    case 4:
                        typeTv.setText(getResources().getString(R.string.journey_evaluate_start4));
                        break;
                    case 5:
                        typeTv.setText(getResources().getString(R.string.journey_evaluate_start5));
                        break;
                }
                visableLl.setVisibility(View.VISIBLE);
                waringIv.setVisibility(View.GONE);
                warinCancleTv.setVisibility(View.GONE);
                userEvaluate.setIsIndicator(true);
                userEvaluate.setRating(evalLevel);
                evaluateEd.setText(evalLabel);
                evaluateEd.setEnabled(false);
                evaluateEd.setTextColor(Color.BLACK);
                evaluateAllLl.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Copies the five per-star label lists into start1..start5. It attaches the rating listener
     * only after all arrays are filled, so showEvaluat never runs on null arrays. If the request
     * fails, the listener is never attached and moving the stars has no effect.
     */
    private void loadEvaluate() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "user.getEvaluateLabel");
        params.put("paramType", "passEval");
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LoadEvaluateData evaluateData = new Gson().fromJson(content, LoadEvaluateData.class);
                LoadEvaluateData.ResponseBean responseBean = evaluateData.getResponse();
                List<String> value1 = responseBean.getValue1();
                List<String> value2 = responseBean.getValue2();
                List<String> value3 = responseBean.getValue3();
                List<String> value4 = responseBean.getValue4();
                List<String> value5 = responseBean.getValue5();

                start1 = new String[value1.size()];
                start2 = new String[value2.size()];
                start3 = new String[value3.size()];
                start4 = new String[value4.size()];
                start5 = new String[value5.size()];

                for (int i = 0; i < value1.size(); i++) {
                    start1[i] = value1.get(i);
                }
                for (int i = 0; i < value2.size(); i++) {
                    start2[i] = value2.get(i);
                }
                for (int i = 0; i < value3.size(); i++) {
                    start3[i] = value3.get(i);
                }
                for (int i = 0; i < value4.size(); i++) {
                    start4[i] = value4.get(i);
                }
                for (int i = 0; i < value5.size(); i++) {
                    start5[i] = value5.get(i);
                }
                // The listener goes on only now, so moving the rating bar earlier does not change
                // the labels.
                userEvaluate.setOnRatingBarChangeListener(RatingBarChangeListener);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Wires click handlers and the default chip background. orderPayTv gets its own listener
     * because it validates the amount and opens the payment popup rather than going through
     * onClick.
     */
    @Override
    public void initEvents() {
        checkDetail.setOnClickListener(this);
        commitBt.setOnClickListener(this);
        callNumber.setOnClickListener(this);
        sendMessageIv.setOnClickListener(this);
        orderPayTv.setOnClickListener(orderPayListener);
        lable1.setOnClickListener(lableListener);
        lable2.setOnClickListener(lableListener);
        lable3.setOnClickListener(lableListener);
        lable4.setOnClickListener(lableListener);
        lable5.setOnClickListener(lableListener);
        lable6.setOnClickListener(lableListener);
        lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

        if (payStatus.equals("0")) {
            if (tripStatus.equals("2")) {
            }
        }
    }

    /**
     * Popup height is a tenth of the screen height times this count; for example, 1920 / 10 * 3 =
     * 576 pixels for carNat 0.
     */
    private int mPayItem = 4; // 支付方式的个数，用于计算支付弹窗高度

    /**
     * Builds a new payment-method popup on each call and stores it in payWindow, which the row
     * handlers dismiss. For carNat 0 it copies the formatted fare into money_tv_ed, because every
     * builder parses that box, and hides the cash row.
     */
    private void payPopup(int layout) {

        View view = LayoutInflater.from(JourneyDetailsActivity.this).inflate(layout, null);
        LinearLayout pay1 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay1);
        LinearLayout pay2 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay2);
        LinearLayout pay3 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay3);
        LinearLayout pay4 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay4);

        if (carNat == 0){
            moneyTv.setText(Util.moneyFormat(tripMoney));
            String s = moneyTv.getText().toString();
            money_tv_ed.setText(s);
            pay4.setVisibility(View.GONE);
            mPayItem = 3;
            Log.e("TAG" + "money_tv",money_tv_ed.getText().toString() + moneyTv.getText().toString());

        }else if (carNat == 1){

            money_tv_ed.setVisibility(View.VISIBLE);
            moneyTv.setVisibility(View.GONE);
            Log.e("TAG" + "money_tv_ed",money_tv_ed.getText().toString());
            pay4.setVisibility(View.VISIBLE);
            mPayItem = 4;
        }


        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = manager.getDefaultDisplay().getHeight() / 10;

        payWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                height * mPayItem, true);

        payWindow.setAnimationStyle(R.style.PopBottom);
        // Any touch on the popup's root area closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (payWindow != null && payWindow.isShowing()) {
                    payWindow.dismiss();
                }
                return false;
            }
        });
        // Alipay asks for payMethod "1" and then goes to PayDataInfo. It shows no waiting layer,
        // because PayDataInfo disables the pay button instead.
        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConsumeRuleByParam("1");
                payWindow.dismiss();
            }
        });
        // WeChat asks for payMethod "2" and then goes to wxPay; the waiting layer stays up until
        // wxPay's reply arrives.
        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingLayerShow();
                getConsumeRuleByParam("2");
                payWindow.dismiss();
            }
        });
        // Balance asks for payMethod "0" and then goes to balancePay.
        pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingLayerShow();
                getConsumeRuleByParam("0");
                payWindow.dismiss();
            }
        });

        // Cash ignores coupons, so a chosen coupon triggers a confirmation first; without one,
        // cashPay runs directly.
        pay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(couponCode)) {
                    // 已选优惠券时提示现金支付不能使用优惠券
                    initDialog(R.layout.setting_dialog_logout);
                } else {
                    waitingLayerShow();
                    cashPay();
                }
                payWindow.dismiss();
            }
        });
    }

    /**
     * Same layout as initVirtualCasherDialog but uses the delete_ok and delete_cancel ids for its
     * buttons. Confirming pays in cash even though a coupon is chosen.
     */
    private void initDialog(int layout) {

        dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 3 * 2;
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.setting_dialog_title);
        title.setText("使用现金支付不能使用优惠券,确定继续支付吗?");
        // 为确认按钮添加事件
        TextView ok = (TextView) window.findViewById(R.id.setting_dialog_delete_ok);
        TextView cancel = (TextView) window.findViewById(R.id.setting_dialog_delete_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingLayerShow();
                cashPay();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates a new layer on each call; only the most recent one is kept in waitingLayer for the
     * callbacks to dismiss.
     */
    public void waitingLayerShow() {
        waitingLayer = new WaitingLayer(JourneyDetailsActivity.this, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        waitingLayer.show();
    }


    /**
     * Recomputes the shown deduction from the server's percentage: the smaller of the gift balance
     * and tripMoney × proportion / 100. For example, a fare of 40 with "10" gives 4, so a balance
     * of 6 deducts 4. The row is hidden when the result formats as "0.0" or no response comes
     * back.
     */
    private void getConsumeRuleByBalancePay() {
        HttpRequestParams params = new HttpRequestParams();
        String orderId = getIntent().getStringExtra("orderId");

        params.put("orderId", orderId);
        params.put("flag", "0");
        params.put("payMethod", "0");
        params.put("method", "pass.getConsumeRuleByParam");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        if (!jsonObject.isNull("response")) {
                            JSONObject response = new JSONObject(jsonObject.getString("response"));
                            response.getString("accountConsumeProportion");
                            mVirtualConsumeProportion = response.getString("virtualConsumeProportion");
                            double mConsumeProportion = tripMoney * Double.parseDouble(mVirtualConsumeProportion) / 100;
                            double virtualConsume = mVistualMoney > mConsumeProportion ? (mConsumeProportion) : (mVistualMoney);
                            String s = Util.getDecimalFormat(virtualConsume);
                            if ("0.0".equals(s)) {
                                deductibleCountLay.setVisibility(View.GONE);
                            } else {
                                deductibleCountLay.setVisibility(View.VISIBLE);
                                // 可抵扣金额取赠送余额与打车金额按比例计算所得中的较小者
                                deductibleCountMoney.setText(s + " 元");
                            }

                        } else {
                            deductibleCountLay.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 获取使用账户余额和金额的扣率
     */
    private void getConsumeRuleByParam(String payType) {
        HttpRequestParams params = new HttpRequestParams();
        String orderId = getIntent().getStringExtra("orderId");

        params.put("orderId", orderId);
        params.put("flag", "0");
        params.put("payMethod", payType);
        params.put("method", "pass.getConsumeRuleByParam");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        if (!jsonObject.isNull("response")) {
                        JSONObject response = new JSONObject(jsonObject.getString("response"));
                        response.getString("accountConsumeProportion");
                        mVirtualConsumeProportion = response.getString("virtualConsumeProportion");
                    }
                        if ("0".equals(payType)) {
                            balancePay();
                        } else if ("1".equals(payType)) {
                            PayDataInfo();
                        } else if ("2".equals(payType)) {
                            wxPay();
                        }
                    } else {
                        dismissWaitingLayer();
                        ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitingLayer();
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dismissWaitingLayer();
                ToastUtils.showTaost(JourneyDetailsActivity.this, "网络错误，请检查网络");
            }
        });
    }

    private void dismissWaitingLayer() {
        if (waitingLayer != null) {
            waitingLayer.dismiss();
        }
    }

    /**
     * 现金支付
     */
    private void cashPay() {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherId = sp.getString("casherNum", "");
        // 行程支付金额需要加上附加的费用
        Double aDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.cashConsume");
        params.put("flag", "0");
        params.put("payCasherId", casherId);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverNum);
        params.put("recvCasherName", driverName);
        params.put("payMoneyCount", Util.getDecimalFormat(aDouble));
        params.put("orderId", orderId);
        params.addSecret();

        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                TLog.d("cashConsume" + "\t\t" + content);
                GsonFrame<CancelOrderFile> frame = new GsonFrame<CancelOrderFile>();
                CancelOrderFile cashConsume = frame.parseDataWithGson(content, CancelOrderFile.class);
                if (cashConsume.getCode().equals("0000")) {
                    waitingLayer.dismiss();
                    orderPayTv.setVisibility(View.GONE);
                    pay0.setVisibility(View.GONE);
                    feeMoneyLay.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    editor.putString("feeMoney", "0");
                    editor.commit();

                    Toast.makeText(JourneyDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    waitingLayer.dismiss();
                    Log.e("TAG" + "123", cashConsume.getCode());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(JourneyDetailsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 余额支付
     */
    private void balancePay() {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        if (money_tv_ed.getText().toString().equals("0.0")) {
            return;
        }

        String casherId = sp.getString("casherNum", "");
        JSONObject jsonObject = new JSONObject();
        Double asDouble;
        String couponId = "";
        String deductibleCount;
        // With a coupon, couponList becomes "[{\"couponId\":...,\"couponAmt\":...}]" and
        // deductibleCount is "0". Without one, couponList is "[]" and the gift deduction is sent,
        // so the two discounts never apply together.
        if (userCouponFlag) {
            asDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney) - Double.parseDouble(mAmount);
            deductibleCount = "0";
            try {
                jsonObject.put("couponId", couponCode);
                jsonObject.put("couponAmt", mAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponId = jsonObject.toString();
        } else {
            deductibleCount = mVistualMoney > mVirtualCasherMoney ? Util.getDecimalFormat(mVirtualCasherMoney) : Util.getDecimalFormat(mVistualMoney);
            asDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney) - Double.parseDouble(deductibleCount);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("tokenId", tokenId);
        params.put("flag", "0");
        params.put("couponList", "[" + couponId + "]");
        params.put("payCasherId", casherId);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverNum);
        params.put("recvCasherName", driverName);
        params.put("payMoneyCount", Util.getDecimalFormat(asDouble));
        params.put("normBusn", carBusn);
        params.put("cityCode", cityCode1);
        params.put("orderId", orderId);
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", deductibleCount);
        params.addSecret();

        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                GsonFrame<CancelOrderFile> frame = new GsonFrame<CancelOrderFile>();
                CancelOrderFile cashConsume = frame.parseDataWithGson(content, CancelOrderFile.class);
                // On success the coupon is redeemed through verificationCoupon, the stored fee is
                // reset and the screen closes. On code "0009" the first sub-error message is
                // shown. Any other code shows a generic failure.
                if (cashConsume.getCode().equals("0000")) {
                    waitingLayer.dismiss();
                    if (!TextUtils.isEmpty(couponCode)) {
                        // 使用了优惠券时进行核销
                        verificationCoupon(couponCode, orderamount);
                    }
                    orderPayTv.setVisibility(View.GONE);
                    pay0.setVisibility(View.GONE);
                    feeMoneyLay.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    editor.putString("feeMoney", "0");
                    editor.commit();

                    Toast.makeText(JourneyDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    finish();
                } else if (cashConsume.getCode().equals("0009")) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        jsonObject1.getString("code");
                        String message = jsonObject1.getString("message");
                        ToastUtils.showTaost(JourneyDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    waitingLayer.dismiss();
                } else {
                    waitingLayer.dismiss();
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                waitingLayer.dismiss();
                ToastUtils.showTaost(JourneyDetailsActivity.this, "网络错误，请检查网络");
                error.printStackTrace();
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        // 优惠卷列表
        JSONObject jsonObject = new JSONObject();
        String couponId = "";
        Double asDouble;
        String deductibleCount;
        if (userCouponFlag) {
            try {
                jsonObject.put("couponId", couponCode);
                jsonObject.put("couponAmt", mAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponId = jsonObject.toString();
            asDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney) - Double.parseDouble(mAmount);
            deductibleCount = "0";
        } else {
            deductibleCount = mVistualMoney > mVirtualCasherMoney ? Util.getDecimalFormat(mVirtualCasherMoney) : Util.getDecimalFormat(mVistualMoney);
            asDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney)- Double.parseDouble(deductibleCount);
        }
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("totalFee", Util.getDecimalFormat(asDouble));
        params.put("tokenId", tokenId);
        params.put("couponList", "[" + couponId + "]");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverNum);
        params.put("recvCasherName", driverName);
        params.put("flag", "0");
        params.put("orderId", orderId);
        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", deductibleCount);

        params.addSecret();

        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("微信支付=", " " + content);

                Gson gson = new Gson();

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");

                    // Only a "0000" reply with a response object reaches requestForWX. The waiting
                    // layer is removed after the pay request has been handed to the WeChat SDK.
                    if ("0000".equals(code)) {
                        JSONObject response = jsonObject.getJSONObject("response");
                        WXinfo info = gson.fromJson(response.toString(), WXinfo.class);
                        // package 字段单独读取后设置
                        String packag = response.getString("package");
                        info.setPackag(packag);
                        requestForWX(info);
                        waitingLayer.dismiss();
                    } else {
                        ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                        waitingLayer.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ToastUtils.showTaost(JourneyDetailsActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * Turns the server's prepay fields into a PayReq and sends it through the WeChat SDK. When
     * sending succeeds, it saves the pending trade number, the amount, the driver and order ids to
     * preferences and sets CheckIsCity.ISCITY to 3. The saved money is amount plus fee with no
     * deduction; for example, 30 and 5 store 35.
     */
    private void requestForWX(WXinfo response) {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // 取乘客自己的casherNum
        String casherNum = sp.getString("casherNum", "");
        String appId = response.getAppid();
        String noncestr = response.getNoncestr();
        String packageValue = response.getPackag();
        String partnerid = response.getPartnerid();
        String prepayid = response.getPrepayid();
        String sign = response.getSign();
        String timestamp = response.getTimestamp();
        String outTradeNo = response.getOutTradeNo();
        // Kept in the field as well, because sendOrderMessage sends outTradeNo with its request.
        this.outTradeNo = response.getOutTradeNo();

        // 判断微信版本是否支持支付，570425345 为支持支付的最低 SDK 版本
        if (api.getWXAppSupportAPI() >= 570425345) {
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.packageValue = packageValue;
            req.sign = sign;
            req.extData = "app data"; // optional
            boolean sendReq = api.sendReq(req);
            if (sendReq) {
                if (flagSp == null) {
                    flagSp = getSharedPreferences("config", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = flagSp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo);
                editor.putString("flag", "0");
                editor.putString("money", Util.getDecimalFormat(Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney)));
                editor.putString("recvCasherId", driverNum);
                editor.putString("recvCasherName", driverName);
                editor.putString("casherNum", casherNum);
                editor.putString("orderId", orderId);
                editor.commit();
                CheckIsCity.ISCITY = 3;
            }
        } else {
            Toast.makeText(JourneyDetailsActivity.this, "您的微信版本暂时不支持支付",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by sendOrderMessage's reply: 0 after a "0000" code and 1 otherwise.
     */
    int checkPaySuccess = 1;  //0为成功   1为失败

    /**
     * Called from the rating bar with the star count. It resets chip colours, selections and
     * enablement, then shows the six labels for that rating. Ratings 1 to 4 read start1..start4; 5
     * goes through initLable. A rating of 0 matches no case and changes nothing.
     */
    private void showEvaluat(int evaluat) {
        switch (evaluat) {
            case 1:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start1));
                lable1.setText(start1[0]);
                lable2.setText(start1[1]);
                lable3.setText(start1[2]);
                lable4.setText(start1[3]);
                lable5.setText(start1[4]);
                lable6.setText(start1[5]);
                break;
            case 2:
                nomalColor();

                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start2));
                lable1.setText(start2[0]);
                lable2.setText(start2[1]);
                lable3.setText(start2[2]);
                lable4.setText(start2[3]);
                lable5.setText(start2[4]);
                lable6.setText(start2[5]);

                break;
            case 3:
                nomalColor();

                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start3));
                lable1.setText(start3[0]);
                lable2.setText(start3[1]);
                lable3.setText(start3[2]);
                lable4.setText(start3[3]);
                lable5.setText(start3[4]);
                lable6.setText(start3[5]);

                break;
            case 4:
                nomalColor();

                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start4));
                lable1.setText(start4[0]);
                lable2.setText(start4[1]);
                lable3.setText(start4[2]);
                lable4.setText(start4[3]);
                lable5.setText(start4[4]);
                lable6.setText(start4[5]);
                break;
            case 5:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                initLable();
                break;
        }
    }

    // 初始化标签到默认状态
    private void nomalColor() {
        lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

        lable1.setTextColor(Color.BLACK);
        lable2.setTextColor(Color.BLACK);
        lable3.setTextColor(Color.BLACK);
        lable4.setTextColor(Color.BLACK);
        lable5.setTextColor(Color.BLACK);
        lable6.setTextColor(Color.BLACK);

        isSelect1 = true;
        isSelect2 = true;
        isSelect3 = true;
        isSelect4 = true;
        isSelect5 = true;
        isSelect6 = true;
    }

    /**
     * When currFlag is true, the chip is highlighted and its text is added to list; otherwise the
     * chip is unhighlighted and the first equal entry is removed. Every caller passes the same
     * chip as both textView and textView2.
     */
    protected void textState(TextView textView, String content, boolean currFlag,
                             TextView textView2) {
        if (currFlag) {
            textView.setTextColor(Color.WHITE);
            textView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));

            list.add(content);
        } else {
            textView.setTextColor(Color.BLACK);
            textView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

            list.remove(content);
        }
    }


    // 重置标签为可点击
    private void resetLable() {
        lable1.setEnabled(true);
        lable2.setEnabled(true);
        lable3.setEnabled(true);
        lable4.setEnabled(true);
        lable5.setEnabled(true);
        lable6.setEnabled(true);
    }

    // 提交评价后标签不可再点击
    private void doNotClick() {
        lable1.setEnabled(false);
        lable2.setEnabled(false);
        lable3.setEnabled(false);
        lable4.setEnabled(false);
        lable5.setEnabled(false);
        lable6.setEnabled(false);
    }

    // 初始化标签
    private void initLable() {
        typeTv.setText(getResources().getString(R.string.journey_evaluate_start5));
        lable1.setText(start5[0]);
        lable2.setText(start5[1]);
        lable3.setText(start5[2]);
        lable4.setText(start5[3]);
        lable5.setText(start5[4]);
        lable6.setText(start5[5]);
    }

    /**
     * Checks the amount for carNat 1, which also sets tripMoney to the typed value. Then it builds
     * the payment popup and shows it at the bottom of the screen, anchored to the evaluation
     * block.
     */
    private View.OnClickListener orderPayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // carNat为1时需校验手动输入的金额
            if (carNat == 1){
                if (money_tv_ed.getText().toString().equals("")) {
                    Toast.makeText(JourneyDetailsActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // 输入非法数字类型时弹出提示
                        tripMoney = Double.parseDouble(money_tv_ed.getText().toString());
                    } catch (Exception e) {
                        Toast.makeText(JourneyDetailsActivity.this, "支付金额格式不对", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    if (tripMoney < 0) {
                        Toast.makeText(JourneyDetailsActivity.this, "金额不能小于0", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (tripMoney == 0) {
                        Toast.makeText(JourneyDetailsActivity.this, "金额不能等于0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            payPopup(R.layout.callcar_intercity_paypopup);
            payWindow.showAtLocation(evaluateAllLl, Gravity.BOTTOM, 0, 0);

        }
    };

    /**
     * Labels selected for the evaluation, in the order they were tapped; changeUi joins them and
     * then clears the list.
     */
    List<String> list = new ArrayList<String>();
    // 设置标签的监听
    private View.OnClickListener lableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.label_1:
                    String text = (String) lable1.getText();
                    textState(lable1, text, isSelect1, lable1);
                    isSelect1 = !isSelect1;
                    break;
                case R.id.label_2:
                    String text2 = (String) lable2.getText();
                    textState(lable2, text2, isSelect2, lable2);
                    isSelect2 = !isSelect2;
                    break;
                case R.id.label_3:
                    String text3 = (String) lable3.getText();
                    textState(lable3, text3, isSelect3, lable3);
                    isSelect3 = !isSelect3;
                    break;
                case R.id.label_4:
                    String text4 = (String) lable4.getText();
                    textState(lable4, text4, isSelect4, lable4);
                    isSelect4 = !isSelect4;
                    break;
                case R.id.label_5:
                    String text5 = (String) lable5.getText();
                    textState(lable5, text5, isSelect5, lable5);
                    isSelect5 = !isSelect5;
                    break;
                case R.id.label_6:
                    String text6 = (String) lable6.getText();
                    textState(lable6, text6, isSelect6, lable6);
                    isSelect6 = !isSelect6;
                    break;
            }
        }
    };
    /**
     * Keeps the bar at the chosen value and rebuilds the label set; the fractional rating is
     * truncated, so 3.5 shows the labels for 3.
     */
    private RatingBar.OnRatingBarChangeListener RatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            switch (ratingBar.getId()) {
                case R.id.user_evaluate_rb:
                    userEvaluate.setRating(rating);
                    showEvaluat((int) rating);
                    break;
            }
        }
    };

    /**
     * The title-bar "more" button opens the actions popup below it.
     */
    @Override
    public void confirmClick(View view) {
        showJourneyPopupWin(view);
    }

    /**
     * Checks the comment text, joins the selected labels and locks the evaluation UI. Then it
     * posts the rating, comment and labels for the driver. list is cleared only after lableNumber
     * and selectLable have read it.
     */
    protected void changeUi() {

        // A non-empty comment must pass Util.isInputChinese; failing it stops the submit with the
        // emoji warning.
        if (!TextUtils.isEmpty(evaluateEd.getText().toString())) {
            if (!Util.isInputChinese(evaluateEd.getText().toString())) {
                ToastUtils.showTaost(JourneyDetailsActivity.this, "评价内容里不能含有表情符号");
                return;
            }
        }

        // For example, null + "a;" + "b;" gives "nulla;b;", which splits into "" and "a;b;", so
        // strIndex becomes "a;b;".
        if (list != null && !list.isEmpty()) {
            // labelsText 初始为 null，拼接后以 "null" 分割取出标签串
            for (String item : list) {
                item = item + ";";
                labelsText += item;
            }
            String[] labelSplite = labelsText.split("null");
            strIndex = labelSplite[1];
        }

        // With nothing selected, strIndex stays null and the submit stops here.
        if (TextUtils.isEmpty(strIndex)) {
            Toast.makeText(getApplicationContext(), "请选择标签", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (list.size() == 0) {
                lableLl.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(evaluateEd.getText())) {
                evaluateTv.setVisibility(View.GONE);
            } else {
                evaluateTv.setVisibility(View.VISIBLE);
                Editable text = evaluateEd.getText();
                evaluateTv.setText(text);
            }
            userEvaluate.setIsIndicator(true);
            float rating = userEvaluate.getRating();
            userEvaluate.setRating(rating);
            editBgLl.setVisibility(View.GONE);
            commitBt.setVisibility(View.GONE);
            // lableNumber hides the chips beyond the selection count and selectLable rewrites the
            // first ones with the selected texts, so the chosen labels end up packed at the front.
            lableNumber();
            selectLable(list);
            String evaluateText = evaluateEd.getText().toString();

            // 点击确认后使得之后不可再次调
            doNotClick();

            list.clear();
            int evaluateFra = (int) userEvaluate.getRating();
            HttpRequestParams params = new HttpRequestParams();
            params.put("method", "user.SubmitJujde");
            params.put("evalType", "1");
            params.put("orderId", orderId);
            params.put("tokenId", tokenId);
            params.put("beUserId", driverId);
            params.put("fromUserId", passId);
            params.put("evalLevel", "" + evaluateFra);
            params.put("anousStatus", "1");
            params.put("evalContent", evaluateText);
            params.put("evalLabel", strIndex);
            params.addSecret();
            HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "评价成功");
                }

                @Override
                public void onFailure(Throwable error) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "评价提交失败，请重试");
                    editBgLl.setVisibility(View.VISIBLE);
                    commitBt.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // 隐藏多余的标签
    private void lableNumber() {
        switch (list.size()) {
            case 1:
                lable2.setVisibility(View.GONE);
                lable3.setVisibility(View.GONE);
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 2:
                lable3.setVisibility(View.GONE);
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 3:
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 4:
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 5:
                lable6.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetches the five-star label list and uses its first six entries as the default chips,
     * caching them in preferences for initViews. If the list is shorter or missing, the exception
     * is caught, nothing is cached, and the next visit fetches again.
     */
    private void GetCommentTask() {

        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "user.getEvaluateLabel");
        params.put("tokenId", tokenId);
        params.put("paramType", "passEval");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                TLog.e("设置黑名单" + "    \t" + content);
                GsonFrame<CommentLabelFile> frame = new GsonFrame<CommentLabelFile>();
                commentLabelFile = frame.parseDataWithGson(content, CommentLabelFile.class);
                try {
                    if (commentLabelFile != null) {

                        lable1.setText(commentLabelFile.getResponse().getValue5().get(0));
                        lable2.setText(commentLabelFile.getResponse().getValue5().get(1));
                        lable3.setText(commentLabelFile.getResponse().getValue5().get(2));
                        lable4.setText(commentLabelFile.getResponse().getValue5().get(3));
                        lable5.setText(commentLabelFile.getResponse().getValue5().get(4));
                        lable6.setText(commentLabelFile.getResponse().getValue5().get(5));
                        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("commentLabel1", commentLabelFile.getResponse().getValue5().get(0));
                        editor.putString("commentLabel2", commentLabelFile.getResponse().getValue5().get(1));
                        editor.putString("commentLabel3", commentLabelFile.getResponse().getValue5().get(2));
                        editor.putString("commentLabel4", commentLabelFile.getResponse().getValue5().get(3));
                        editor.putString("commentLabel5", commentLabelFile.getResponse().getValue5().get(4));
                        editor.putString("commentLabel6", commentLabelFile.getResponse().getValue5().get(5));
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });

    }

    /**
     * Writes the i-th selected label into the i-th chip with the highlight style; entries past the
     * sixth are ignored.
     */
    private void selectLable(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            switch (i) {
                case 0:
                    lable1.setText(text);
                    lable1.setTextColor(Color.WHITE);
                    lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 1:
                    lable2.setText(text);
                    lable2.setTextColor(Color.WHITE);
                    lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 2:
                    lable3.setText(text);
                    lable3.setTextColor(Color.WHITE);
                    lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 3:
                    lable4.setText(text);
                    lable4.setTextColor(Color.WHITE);
                    lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 4:
                    lable5.setText(text);
                    lable5.setTextColor(Color.WHITE);
                    lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 5:
                    lable6.setText(text);
                    lable6.setTextColor(Color.WHITE);
                    lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
            }
        }
    }

    /**
     * The call button needs the CALL_PHONE permission; without it, a request is made with code
     * 10001. The detail link opens ConsumeDetailActivity only for carNat 0 or 3. The edit area
     * focuses the comment box and toggles the soft keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_number_iv:
                boolean hasPermission = hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE);
                if (hasPermission) {
                    callPhoneNumber();
                } else {
                    requestPermission(10001, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.send_message_iv:
                sendMessage();
                break;
            case R.id.commit_bt:
                changeUi();
                break;
            case R.id.check_detail_lay:
                if (carNat == 0 || carNat == 3){
                    Intent intent = new Intent(this, ConsumeDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    String orderType = this.getIntent().getStringExtra("orderType");
                    intent.putExtra("orderType", orderType);
                    startActivity(intent);
                }
                break;
            case R.id.edit_bg_ll:
                evaluateEd.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) evaluateEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * Opens the dialer for the driver's number, which comes from the trip reply and stays null
     * until that arrives. When the permission is missing, it requests code 1 here instead of
     * 10001.
     */
    private void callPhoneNumber() {
        Intent intent_call = new Intent(Intent.ACTION_DIAL);
        intent_call.setData(Uri.parse("tel:" + loginMobile));
        boolean hasPermission = hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE);
        if (hasPermission) {
            startActivity(intent_call);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an SMS composer addressed to the driver's number.
     */
    private void sendMessage() {
        Uri uri = Uri.parse("smsto:" + loginMobile);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(it);
    }

    /**
     * Shows the actions popup under the title-bar button. The transparent background drawable lets
     * a touch outside the popup close it.
     */
    private void showJourneyPopupWin(View view) {
        View popupView = View.inflate(view.getContext(), R.layout.view_journey_many_popupwin, null);
        joutneyPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        joutneyPopupWindow.setOutsideTouchable(true);
        joutneyPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        joutneyPopupWindow.showAsDropDown(confirmJourney);
        showJourneyManyPopup(popupView);
    }

    private void showJourneyManyPopup(View popupView) {
        LinearLayout openLl = (LinearLayout) popupView.findViewById(R.id.open_ll);
        LinearLayout pathLl = (LinearLayout) popupView.findViewById(R.id.path_ll);
        LinearLayout complainLl = (LinearLayout) popupView.findViewById(R.id.complain_ll);
        LinearLayout seekHelpLl = (LinearLayout) popupView.findViewById(R.id.seek_help_ll);
        LinearLayout blackListlLl = (LinearLayout) popupView.findViewById(R.id.blacklist_ll);
        openLl.setOnClickListener(journeyManyPopupClick);
        pathLl.setOnClickListener(journeyManyPopupClick);
        complainLl.setOnClickListener(journeyManyPopupClick);
        seekHelpLl.setOnClickListener(journeyManyPopupClick);
        blackListlLl.setOnClickListener(journeyManyPopupClick);

    }

    private TextView moneyTv;
    private LinearLayout checkDetail;

    /**
     * Fare for the trip: set from the server in showJourneyDetail, set to 0 for carNat 1 in
     * initViews, and replaced by the typed amount when carNat 1 input passes validation. pay uses
     * it for the Alipay total.
     */
    private double tripMoney;

    /**
     * Each row opens its screen with the order id and closes the popup. The blacklist needs
     * driverId; if the trip has not loaded yet, it fetches again, asks the passenger to retry and
     * leaves the popup open.
     */
    private View.OnClickListener journeyManyPopupClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.open_ll:
                    joutneyPopupWindow.dismiss();
                    showBillDialog();
                    break;
                case R.id.path_ll:
                    intent = new Intent(v.getContext(), JourneyShareActivity.class);
                    intent.putExtra("endAddress", endAddress);
                    intent.putExtra("startAddress", startAddress);
                    intent.putExtra("genId", genIdStr);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    joutneyPopupWindow.dismiss();
                    break;
                case R.id.complain_ll:
                    intent = new Intent(v.getContext(), ComplainActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "JoureyDetailsActivity");
                    startActivity(intent);
                    joutneyPopupWindow.dismiss();
                    break;
                case R.id.seek_help_ll:
                    intent = new Intent(v.getContext(), UrgencyLinkmanActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    joutneyPopupWindow.dismiss();
                    break;
                case R.id.blacklist_ll:
                    if(TextUtils.isEmpty(driverId)){
                        userJourneyDetail();
                        ToastUtils.showTaost(JourneyDetailsActivity.this, "数据加载中，请稍后重试");
                        break;
                    }
                    intent = new Intent(v.getContext(), BlacklistActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("driverId", driverId);
                    startActivity(intent);
                    joutneyPopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * 弹出开票信息填写框
     */
    public void showBillDialog() {
        View v = View.inflate(this, R.layout.contractbill_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(v);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (display.getWidth() / 4) * 3 + 40;
        window.setAttributes(lp);

        final EditText bill1_et, bill2_et, bill3_et, bill4_et, bill5_et;
        bill1_et = (EditText) v.findViewById(R.id.bill1_et);
        bill2_et = (EditText) v.findViewById(R.id.bill2_et);
        bill3_et = (EditText) v.findViewById(R.id.bill3_et);
        bill4_et = (EditText) v.findViewById(R.id.bill4_et);
        bill5_et = (EditText) v.findViewById(R.id.bill5_et);
        // 获取保留的信息
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sharedPreferences.getString("invoiceTitle", ""))) {
            invoiceTitle = sharedPreferences.getString("invoiceTitle", "");
            invoiceTaxNumber = sharedPreferences.getString("invoiceTaxNumber", "");
            invoiceContactName = sharedPreferences.getString("invoiceContactName", "");
            invoiceContactMobile = sharedPreferences.getString("invoiceContactMobile", "");
            invoiceEmail = sharedPreferences.getString("invoiceEmail", "");
        }
        // Checks the phone format as soon as 11 characters are typed, warning early without
        // blocking input.
        bill4_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11位时判断验证手机号格式
                int length = s.toString().trim().length();
                if (length == 11) {
                    boolean chinaPhoneLegal = Util.isChinaPhoneLegal(s.toString());
                    // 手机号格式不正确
                    if (!chinaPhoneLegal) {
                        ToastUtils.showTaost(JourneyDetailsActivity.this, "手机号格式不对");
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(invoiceTaxNumber)) {
            bill1_et.setText(invoiceTaxNumber);
        }
        if (!TextUtils.isEmpty(invoiceTitle)) {
            bill2_et.setText(invoiceTitle);
        }
        if (!TextUtils.isEmpty(invoiceContactName)) {
            bill3_et.setText(invoiceContactName);
        }
        if (!TextUtils.isEmpty(invoiceContactMobile)) {
            bill4_et.setText(invoiceContactMobile);
        }
        if (!TextUtils.isEmpty(invoiceEmail)) {
            bill5_et.setText(invoiceEmail);
        }
        Button cancelBn, confirmBn;
        cancelBn = (Button) v.findViewById(R.id.cancle_bn);
        confirmBn = (Button) v.findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: phone, tax number, title, email present, email format.
                // The contact name is not checked. Only valid input is saved and sent.
                if (!Util.isChinaPhoneLegal(bill4_et.getText().toString())) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "手机号格式不对");
                } else if (TextUtils.isEmpty(bill1_et.getText().toString())) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "发票税号不能为空");
                } else if (TextUtils.isEmpty(bill2_et.getText().toString())) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "发票抬头不能为空");
                } else if (TextUtils.isEmpty(bill5_et.getText().toString())) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "邮箱不能为空");
                } else if (!Util.isEmail(bill5_et.getText().toString())) {
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "邮箱格式不正确");
                } else {
                    invoiceTaxNumber = bill1_et.getText().toString();
                    invoiceTitle = bill2_et.getText().toString();
                    invoiceContactName = bill3_et.getText().toString();
                    invoiceContactMobile = bill4_et.getText().toString();
                    invoiceEmail = bill5_et.getText().toString();
                    SharedPreferences.Editor edit = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    edit.putString("invoiceTitle", invoiceTitle);
                    edit.putString("invoiceTaxNumber", invoiceTaxNumber);
                    edit.putString("invoiceContactName", invoiceContactName);
                    edit.putString("invoiceContactMobile", invoiceContactMobile);
                    edit.putString("invoiceEmail", invoiceEmail);
                    edit.commit();


                    applyBillInvoice();
                    alertDialog.dismiss();
                }
            }
        });
        cancelBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 申请开票
     */
    protected void applyBillInvoice() {

        HttpRequestParams params = new HttpRequestParams();
        params.put("orderId", orderId);
        // 开票来源类型
        params.put("orderType", "100");
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String applyTime = simpleDateFormat.format(date);
        params.put("applyTime", applyTime);
        params.put("receiveMethod", "2");
        params.put("title", invoiceTitle);
        params.put("taxNumber", invoiceTaxNumber);
        params.put("contactName", invoiceContactName);
        params.put("contactMobile", invoiceContactMobile);
        params.put("addr", invoiceEmail);

        params.put("method", "bill.applyBillInvoice");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        jsonObject.getJSONObject("response");
                        Toast.makeText(JourneyDetailsActivity.this, "开票成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(JourneyDetailsActivity.this, "访问异常", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(JourneyDetailsActivity.this, "网络请求超时", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Re-enables the pay button that PayDataInfo disabled, for example after returning from the
     * Alipay screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 恢复支付按钮可点击
        orderPayTv.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private String keyPrivate;

    /**
     * Asks the server for a signed Alipay request, using the same total and deduction rules as
     * balancePay. The pay button stays disabled until a failure, an error or onResume enables it
     * again.
     */
    private void PayDataInfo() {
        orderPayTv.setEnabled(false);
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // 算行程费和附加费用之和，再减去余额或者卷的金额
        Double aDouble;
        JSONObject jsonObject = new JSONObject();
        String couponId = "";
        String deductibleCount;
        if (userCouponFlag) {
            aDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney) - Double.parseDouble(mAmount);
            try {
                jsonObject.put("couponId", couponCode);
                jsonObject.put("couponAmt", mAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponId = jsonObject.toString();
            deductibleCount = "0";
        } else {
            deductibleCount = mVistualMoney > mVirtualCasherMoney ? Util.getDecimalFormat(mVirtualCasherMoney) : Util.getDecimalFormat(mVistualMoney);
            aDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney)  - Double.parseDouble(deductibleCount);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");
        params.put("tokenId", tokenId);
        params.put("couponList", "[" + couponId + "]");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverNum);
        params.put("recvCasherName", driverName);
        params.put("totalFee", Util.getDecimalFormat(aDouble));
        params.put("flag", "0");
        params.put("orderId", orderId);
        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        params.put("payVistualCasherId", sp.getString("vistualCasherNum",""));
        params.put("deductibleCount", deductibleCount);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    PayResponseInfo payResponseInfo = gson.fromJson(content, PayResponseInfo.class);
                    String code = payResponseInfo.getCode();
                    // A "0000" reply provides the signed request string and the trade number,
                    // which pay combines with the locally built order parameters.
                    if ("0000".equals(code)) {
                        keyPrivate = payResponseInfo.getResponse().getPayRequest();
                        outTradeNo = payResponseInfo.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);
                    } else {
                        orderPayTv.setEnabled(true);
                        ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    orderPayTv.setEnabled(true);
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                ToastUtils.showTaost(JourneyDetailsActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 支付宝支付成功后，通知服务端记录此次第三方支付
     */

    protected void sendOrderMessage() {

        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherId = sp.getString("casherNum", "");

        String deduction = userCouponFlag ? mAmount : (mVistualMoney > mVirtualCasherMoney ? Util.getDecimalFormat(mVirtualCasherMoney) : Util.getDecimalFormat(mVistualMoney));
        Double aDouble = Double.parseDouble(money_tv_ed.getText().toString()) + Double.parseDouble(feeMoney) - Double.parseDouble(deduction);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", tokenId);
        // resultStatus was set by mHandler before this call; "9000" maps to cashStatus "1" and
        // anything else to "0".
        if (resultStatus.equals("9000")) {
            // 成功
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("flag", "0");
        params.put("payCasherId", casherId);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverNum);
        params.put("recvCasherName", driverName);
        params.put("payMoneyCount", Util.getDecimalFormat(aDouble));
        params.put("cashMethod", "1");
        params.put("otherCashTime", "");
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", outTradeNo);
        params.put("orderId", orderId);
        params.put("normBusn", carBusn);
        params.put("cityCode", sp.getString("cityCode", "3401"));

        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                CodeData codeData = new Gson().fromJson(content, CodeData.class);
                if (codeData.getCode().equals("0000")) {
                    checkPaySuccess = 0;

                    if (!TextUtils.isEmpty(couponCode)) {
                        // 使用了优惠券时进行核销
                        verificationCoupon(couponCode, orderamount);
                    }

                    SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    editor.putString("feeMoney", "0");
                    editor.commit();

                    ToastUtils.showTaost(JourneyDetailsActivity.this, "支付成功");

                } else {
                    checkPaySuccess = 1;
                    ToastUtils.showTaost(JourneyDetailsActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(JourneyDetailsActivity.this, "网络错误，请检查网络");
            }
        });
    }

    String orderInfo;

    /**
     * Builds the Alipay order string and runs PayTask.payV2 on a new thread, because that call
     * blocks until the Alipay UI returns. The result map goes to mHandler. The total comes from
     * tripMoney, so for carNat 1 it matches the validated typed amount.
     */
    public void pay(String keyPrivate, String outTradeNo) {

        // 订单等信息
        String deduction = userCouponFlag ? mAmount : (mVistualMoney > mVirtualCasherMoney ? Util.getDecimalFormat(mVirtualCasherMoney) : Util.getDecimalFormat(mVistualMoney));
        // Formats and re-parses the total to round it as Util.getDecimalFormat does before it goes
        // into biz_content.
        double totalAmount = Double.parseDouble(Util.getDecimalFormat(tripMoney + Double.parseDouble(feeMoney) - Double.parseDouble(deduction)));
        Map<String, String> params = buildOrderParamMap(PARTNER, "支付", totalAmount, "打车支付", outTradeNo);
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        sp.getString("alipayKey", "");

        // 构造支付订单参数列表
        String orderParam = buildOrderParam(params, true);

        // The server-supplied part is appended after the encoded parameters; orderInfo is a field
        // so the Runnable can read it.
        orderInfo = orderParam + "&" + keyPrivate;

        Log.e("rsaSign3", orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(JourneyDetailsActivity.this);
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

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 构造支付订单参数列表
     *
     * @param app_id
     * @param subject
     * @param total_amount
     * @param body
     * @param outTradeNo
     * @return
     */
    public static Map<String, String> buildOrderParamMap(String app_id,
                                                         String subject, double total_amount, String body,String outTradeNo) {
        // 业务参数
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dataTime = simpleDateFormat.format(date);

        Map<String, String> keyValues = new HashMap<String, String>();

        // 公共参数
        keyValues.put("app_id", app_id);
        // 业务参数
        keyValues.put(
                "biz_content",
                "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                        + total_amount + "\",\"subject\":\"" + subject
                        + "\",\"body\":\"" + body + "\",\"out_trade_no\":\"" + outTradeNo
                        + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("notify_url", mNotifyUrl);
        // 默认RSA
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", dataTime);
        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * 构造支付订单参数信息
     *
     * @param map 支付订单参数
     * @param isEncode 是否对参数值进行URL编码
     * @return
     */
    public static String buildOrderParam(Map<String, String> map, boolean isEncode) {
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, isEncode));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, isEncode));

        return sb.toString();
    }

    /**
     * 拼接键值对
     *
     * @param key
     * @param value
     * @param isEncode
     * @return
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
     * Applies a coupon only for request 86 with result 88, and expects data to carry "code",
     * "amount" and "orderamount". A non-empty code turns the switch on and hides the gift
     * deduction; an empty code turns it off and shows the deduction again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.a("onActivityResult", "onActivityResult" + requestCode + "- " + resultCode);
        if (86 == requestCode && 88 == resultCode) {
            couponCode = data.getStringExtra("code");
            mAmount = data.getStringExtra("amount");
            orderamount = data.getStringExtra("orderamount");

            if (sp == null) {
                sp = getSharedPreferences("config", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("couponCode", couponCode);
            editor.putString("orderamount", orderamount);
            editor.commit();
            if (!TextUtils.isEmpty(couponCode)) {
                order_pay_coupon.setText("打车劵已抵扣" + mAmount + "元");
                userCouponFlag = true;
                pay0Switch.setImageResource(R.drawable.setting_safe_switch_on);
                pay0SwitchFlag = true;
                deductibleCountLay.setVisibility(View.GONE);
            } else {
                order_pay_coupon.setText("使用打车劵");
                userCouponFlag = false;
                pay0Switch.setImageResource(R.drawable.setting_safe_switch_off);
                pay0SwitchFlag = false;
                deductibleCountLay.setVisibility(View.VISIBLE);
            }
        }
    }

    private String outTradeNo;

    /**
     * Redeems a used coupon in two steps. user.takeSignCore first returns a signature for the
     * coupon data, then WebServiceClient sends the same data with that signature. Success blanks
     * the stored coupon keys.
     */
    public void verificationCoupon(String couponCode, final String orderamount) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "user.takeSignCore");
        requestParams.put("v", "1.0");
        JSONObject jsonObject = new JSONObject();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // A yyyyMMddHHmmss timestamp with a fixed suffix; the same value goes into both the
        // signing request and the WebServiceClient call.
        final String keepData = simpleDateFormat.format(date) + "321654";
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        final String phoneNumber = sp.getString("phoneNumber", "");
        try {
            jsonObject.put("code", couponCode);
            jsonObject.put("keep", keepData);
            jsonObject.put("order_no", orderId);
            jsonObject.put("orderamount", orderamount);
            jsonObject.put("pay_order_no", orderId);
            jsonObject.put("phonenumber", phoneNumber);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.put("sign", jsonObject.toString());
        // This request uses plain RequestParams without addSecret, unlike the other calls in this
        // class.
        HttpUtil.post("https://api.carservice.example", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                TakeSignInfo signInfo = gson.fromJson(content, TakeSignInfo.class);
                if (signInfo.getCode().equals("0000")) {
                    String mysign = signInfo.getResponse().getMysign();
                    WebServiceClient.getSharedClient(JourneyDetailsActivity.this).verificationCoupon(keepData, orderamount, orderId, couponCode, "1", phoneNumber, orderId, mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse baseResponse) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("couponCode", "");
                            editor.putString("orderamount", "");
                            editor.commit();
                            "".equals(baseResponse.getError_msg());
                        }

                        @Override
                        public void failure(RetrofitError error, String message) {
                            Toast.makeText(JourneyDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(JourneyDetailsActivity.this, "调用出错", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles the intercity broadcast registered in onCreate the same way a successful payment is
     * handled here: it hides the pay controls, resets the stored fee and closes the screen.
     */
    public class PayReceiver4 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            orderPayTv.setVisibility(View.GONE);
            pay0.setVisibility(View.GONE);
            feeMoneyLay.setVisibility(View.GONE);

            SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
            editor.putString("feeMoney", "0");
            editor.commit();

            Toast.makeText(JourneyDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * Fetches the gift balance for the stored account numbers, using 0 when the reply has no list.
     * It then calls getConsumeRuleByBalancePay to recompute the deduction shown for the order.
     */
    private void getVistualMoney() {
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.selectAccountInfo");
        params.put("casherNum", sp.getString("casherNum", ""));
        params.put("vistualCasherNum", sp.getString("vistualCasherNum",""));
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                MoneyPackageBean myWalletBean = new Gson().fromJson(content, MoneyPackageBean.class);
                String code = myWalletBean.getCode();
                if (code.equals("0000")) {
                    MoneyPackageInfo file = new Gson().fromJson(content, MoneyPackageInfo.class);
                    final MoneyPackageInfo.ResponseBean response = file.getResponse();
                    if(response.getList() != null){
                        mVistualMoney = response.getList().getVistualMoney();
                    }else {
                        mVistualMoney = 0;
                    }
                    getConsumeRuleByBalancePay();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }
}
