/*
 * Confirms and pays for a dedicated-line trip booking. Trip details come from the launching
 * Intent, and the user picks a passenger count, a coupon, a note, an optional contact to ride for,
 * and one of three pay channels. confirmOrder places the order, stores the returned orderId, then
 * branches on mPayType to balancePay, wxPay or initData (Alipay). Alipay results return on a
 * worker thread through mHandler to sendOrderMessage, and WeChat results arrive as broadcasts to
 * PayReceiver. Every failed or cancelled payment calls submitCancelTask for the placed order, and
 * success ends in optional coupon verification and then startOrderWaitAcitivity.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

/**<p>包车确认支付/<p>
 **/
public class CallcarSpecialLinePayActivity1 extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Intent intent;
    private SharedPreferences sp;

    /**
     * Static so the static buildOrderParamMap can read it as notify_url. It is loaded from
     * preferences in onCreate, before any payment can start.
     */
    private static String mNotifyUrl;

    /**
     * Sent as app_id in the Alipay parameter map built by pay().
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";

    public static final String SELLER = "seller@mail.example";

    /**
     * JSON text of the single coupon object most recently built by one of the three pay methods.
     */
    private String jsStr;//优惠券集合

    /**
     * Message.what used by the Alipay worker thread when it posts its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Coupon discount as text, taken from the coupon list result. While it is null or empty, no
     * discount is subtracted anywhere. Otherwise it is parsed as a double and subtracted from
     * totalMoney.
     */
    private String mAmount = "";

    /**
     * Session token read from the "tocken" preference key and sent with every server request.
     */
    private String tokenId;
    /**
     * Payment request string returned by cash.alipay, appended unchanged to the Alipay order info.
     */
    private String keyPrivate;
    private String orderInfo;
    /**
     * Last Alipay status code, set in mHandler and read by sendOrderMessage to choose cashStatus.
     */
    private String resultStatus;
    /**
     * 0 after an Alipay success, 2 while the result is pending, 1 after a cancel or failure.
     * sendOrderMessage only moves on to the coupon or wait screen when this is 0.
     */
    private int checkAlipayResult;
    /**
     * Empty until dedicatedLine.placeOrder succeeds. Every later payment, cancel and coupon
     * request sends this value.
     */
    private String orderId;

    /**
     * Trade number from the cash.alipay response, passed to pay and reported again in
     * sendOrderMessage.
     */
    private String outTradeNo;
    private PayReceiver payReceiver;

    private ImageView mBack; //返回
    private TextView mCurrentcity; //当前城市
    private TextView mOrderTime;//订单时间
    private TextView mStartCity; //起点城市
    private TextView mEndCity; //终点城市
    private TextView mStartAddress; //起点的详细地址
    private TextView mEndAddress; //终点的详细地址
    private TextView mPrice; //每站价格
    private TextView mBuyKnow; //购票须知
    private TextView fpsmTv;//发票说明

    private LinearLayout mSomebodyLv;
    private TextView mSomebodyTv;

    private LinearLayout mPNumberLv; //人数布局
    private TextView mPNumberTv; //人数

    private RelativeLayout mDiscountLv; //优惠券布局
    private TextView mDiscountTv; //优惠券

    private LinearLayout mMessageLv; //留言布局
    private TextView mMessageTv; //留言

    private RelativeLayout mZhifubaoRl; //支付宝支付布局
    private TextView mZhifubaoTv;

    private RelativeLayout mWeixinRl; //微信支付布局
    private TextView mWeixinTv;

    private RelativeLayout mBalanceRl;
    private TextView mBalanceTv;

    private TextView mPayMoney; //支付金额
    private TextView mConfrimPay; //确认支付
    /**
     * Every item ends in "人" because the count is taken as the text before that character, e.g.
     * "3人" gives "3".
     */
    private static final String[] PNUM1 = { "1人", "2人", "3人", "4人" }; //备选数据

    /**
     * "1" only when the contact screen returned a non-empty phone number.
     */
    private String isOther = "0"; // default is  self
    private String otherName = "";
    private String otherPhone = "";

    /**
     * Passenger count kept as digit text so it can be sent as-is and parsed for price math.
     */
    private String countPass = "1";  // 乘车人数

    /**
     * Amount actually charged: totalMoney minus the coupon amount. confirmOrder sets it before any
     * pay method reads it.
     */
    private double money;  // 订单总价格

    /**
     * Fare times passenger count, before the coupon discount.
     */
    private double totalMoney = 0;  //  包车价格

    /**
     * Defaults to balance payment until one of the channel rows is tapped.
     */
    private int mPayType = 3; // 1.支付宝 2.微信 3.余额

    /**
     * Receiving account number from getCompanyAccount. confirmOrder will not place an order while
     * this is empty.
     */
    private String mCompayCount;//接收方id

    private IWXAPI api;
    /**
     * Forwarded only to the wait screen. The placeOrder request sends its own literal value.
     */
    private String carNat = "0";

    private WaitingLayer waitingLayer;
    private String orderTime = "";
    /**
     * Forwarded to the wait screen as orderPrescptType.
     */
    private String orderPrescptType = "1";

    private String price;

    //预订
    private String provinceName;
    private String provinceName1;
    private String cityName;
    private String districtName;
    private String addressDetail;

    private String orderLng;
    private String orderLat;
    private String orderStartLng;
    private String orderStartLat;
    private String orderStartAddress;
    private String orderEndLng;
    private String orderEndLat;
    private String orderEndCityCode;
    private String orderEndCityName;
    private String orderEndAddress;

    private String earlistArriveTime;
    private String lastArriveTime;
    private String lineId;
    private String phoneNumber = "";
    /**
     * Code of the chosen coupon. When non-empty, a successful payment goes through
     * verificationCoupon before the wait screen opens.
     */
    private String couponCode;//优惠券码
    private boolean userCouponFlag = false;

    /**
     * Created during activity construction on the main thread, so it binds to the main looper. The
     * Alipay worker thread can therefore hand its result back here for toasts and further
     * requests.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (waitingLayer != null)
                        waitingLayer.dismiss();
                    // Success marks checkAlipayResult 0, then reports the payment to the server,
                    // which then continues to the coupon or wait screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkAlipayResult = 0;
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        submitCancelTask("支付宝取消支付");
                        Toast.makeText(mActivity, "订单支付取消", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    } else {
                        submitCancelTask("支付宝支付失败");
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    private WheelView wvaPNum;
    private View pViewPNum;
    private TextView wheel_cancel, wheel_ok;

    private String startString;
    private String terminiString;
    /**
     * Item last chosen on the wheel. It starts as "1人" and is copied to the count label only when
     * OK is tapped.
     */
    private String pNumText;
    /**
     * Bottom popup that holds the passenger count wheel, built in initPeoplePopup.
     */
    private PopupWindow peopleWindow; // 乘车人数弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcar_special_line_pay);
        mActivity = CallcarSpecialLinePayActivity1.this;
        sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Needed before pay() runs, because buildOrderParamMap reads it through the static field.
        mNotifyUrl = sp.getString("alipayNotifyurl", "");
        tokenId = sp.getString("tocken", "");

        // Every trip value arrives as a String extra. price must parse as a double for initView,
        // and the four start and end coordinates must parse as doubles for
        // startOrderWaitAcitivity.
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
        price = getIntent().getStringExtra("price");



        // The order matters: initListener and initPeoplePopup use views, including the popup
        // content, that initView looks up.
        initView();
        initListener();
        initPeoplePopup();
        // Opens the tips dialog every time this screen is created.
        showTipsDialog();
        // 创建微信支付接口
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);

        // Shared progress overlay. confirmOrder shows it, and each payment path dismisses it on
        // its own outcome.
        waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        waitingLayer.setCanceledOnTouchOutside(false);

        // Fetched early so the receiving account is usually ready by the time the user confirms.
        getCompanyAccount();

        // The airport action opens the wait screen, and the two WeChat actions cancel the order.
        // PayReceiver handles all three.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.airport");
        intentFilter.addAction("WXPAyFail");
        intentFilter.addAction("WXPAyCancel");

        payReceiver = new PayReceiver();
        // From Android 13, a dynamically registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(payReceiver, intentFilter);
        }
    }

    /**
     * Looks up every view, fills in the static trip text, and sets the starting one-passenger
     * amount.
     */
    private void initView() {

        mBack = findViewById(R.id.callcar_special_pay_back);
        mCurrentcity = findViewById(R.id.callcar_special_pay_currentcity);
        mOrderTime = findViewById(R.id.special_line_pay_order_time_tv);
        mStartCity = findViewById(R.id.special_line_pay_start_city_tv);
        mEndCity = findViewById(R.id.special_line_pay_end_city_tv);
        mStartAddress = findViewById(R.id.special_line_pay_start_address_tv);
        mEndAddress = findViewById(R.id.special_line_pay_end_address_tv);
        mPrice = findViewById(R.id.special_line_pay_price_tv);
        mBuyKnow = findViewById(R.id.special_line_pay_need_know_tv);
        fpsmTv = findViewById(R.id.fpsm_tv);

        mSomebodyLv = findViewById(R.id.special_line_pay_somebody_lv);
        mSomebodyTv = findViewById(R.id.special_line_pay_somebody_tv);

        mPNumberLv = findViewById(R.id.special_line_pay_pnumber_lv);
        mPNumberTv = findViewById(R.id.special_line_pay_pnumber_tv);
        mDiscountLv = findViewById(R.id.special_line_pay_discount_lv);
        mDiscountTv = findViewById(R.id.special_line_pay_discount_tv);
        mMessageLv = findViewById(R.id.special_line_pay_message_lv);
        mMessageTv = findViewById(R.id.special_line_pay_message_tv);

        mZhifubaoRl = findViewById(R.id.special_line_pay_zhifubao_rl);
        mWeixinRl = findViewById(R.id.special_line_pay_weixin_rl);
        mBalanceRl = findViewById(R.id.special_line_balance_pay_rl);
        mZhifubaoTv = findViewById(R.id.special_line_pay_zhifubao_tv);
        mWeixinTv = findViewById(R.id.special_line_pay_weixin_tv);
        mBalanceTv = findViewById(R.id.special_line_pay_balance_pay_tv);


        mPayMoney = findViewById(R.id.special_line_pay_money);
        mConfrimPay = findViewById(R.id.special_line_pay_confrim_pay);

        // The wheel layout is inflated here, but it only becomes a popup in initPeoplePopup.
        pViewPNum = LayoutInflater.from(mActivity).inflate(R.layout.callcar_intercity_wheelview, null);
        wvaPNum = pViewPNum.findViewById(R.id.intercity_wvaPNum);
        wheel_cancel = pViewPNum.findViewById(R.id.callcar_intercity_wheelview_cancel);
        wheel_ok = pViewPNum.findViewById(R.id.callcar_intercity_wheelview_ok);


        mPrice.setText(price + "元/人");
        mCurrentcity.setText("行程订单");
        mOrderTime.setText(earlistArriveTime);


        // The area name extras are optional. When one is missing, that label keeps its layout
        // text.
        if (getIntent().getStringExtra("fromAreaName")!= null){
            mStartCity.setText(getIntent().getStringExtra("fromAreaName"));
        }
        if (getIntent().getStringExtra("toAreaName")!= null){
            mEndCity.setText(getIntent().getStringExtra("toAreaName"));
        }
        mStartAddress.setText(orderStartAddress);
        mEndAddress.setText(orderEndAddress);


        // Starts as a single fare, e.g. price "35" gives totalMoney 35.0 and a label for one
        // person. A non-numeric price throws NumberFormatException here.
        totalMoney = Double.parseDouble(price);
        mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(Double.parseDouble(price)) + "元(1人)");




    }

    /**
     * All listeners go to this activity's onClick, which dispatches by view id, including the
     * popup's OK and cancel buttons.
     */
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
            case R.id.callcar_special_pay_back: //返回
                finish();
                break;
            case R.id.fpsm_tv://发票说明
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", "发票说明");
                intent.putExtra("loadUrl", sp.getString("invoiceContractUrl", ""));
                startActivity(intent);
                break;
            case R.id.special_line_pay_need_know_tv: //购票须知
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", "购票须知");
                intent.putExtra("loadUrl", sp.getString("dedicatedLineContractUrl", ""));
                startActivity(intent);
                break;
            case R.id.special_line_pay_somebody_lv: //代人叫车
                Intent intent1 = new Intent(mActivity, CallcarSomebodyActivity.class);
                startActivityForResult(intent1, 5);
                break;
            case R.id.special_line_pay_pnumber_lv: //乘车人数
                // Anchored to the confirm button's window and shown at the bottom edge.
                peopleWindow.showAtLocation(mConfrimPay, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.special_line_pay_discount_lv:// 优惠券布局
                Intent intent3 = new Intent(this, CouponListActivity.class);  // 进入优惠券列表页面
                // Passes the current pre-discount total, so coupons are offered against the amount
                // for the chosen passenger count.
                intent3.putExtra("orderamount", Util.getDecimalFormat(totalMoney));// 传过去订单金额
                intent3.putExtra("use_range", "3");// 优惠券使用范围
                startActivityForResult(intent3, 87);
                break;
            case R.id.special_line_pay_message_lv: //留言给司机
                Intent intent2 = new Intent(mActivity, CallcarMsgActivity.class);
                startActivityForResult(intent2, 4);
                break;
            // Each channel row sets mPayType and swaps the three backgrounds so exactly one shows
            // the selected drawable.
            case R.id.special_line_pay_zhifubao_rl://支付宝支付
                mPayType = 1;
                mZhifubaoTv.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                mWeixinTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mBalanceTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                break;
            case R.id.special_line_pay_weixin_rl:
                mPayType = 2;
                mZhifubaoTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mWeixinTv.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                mBalanceTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                break;
            case R.id.special_line_balance_pay_rl:
                //余额支付
                mPayType = 3;
                mZhifubaoTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mWeixinTv.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                mBalanceTv.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                break;
            case R.id.special_line_pay_confrim_pay: //确认支付

                confirmOrder();
                break;
            // Copies the wheel choice to the label, then reparses the count and reprices. Example:
            // price 35, item "3人", coupon "10" gives 35 × 3 − 10 = 95.
            case R.id.callcar_intercity_wheelview_ok: //提交
                mPNumberTv.setText(pNumText);
                peopleWindow.dismiss();

                countPass = mPNumberTv.getText().toString().substring(0, mPNumberTv.getText().toString().indexOf("人"));
                totalMoney = Double.parseDouble(price) * Double.parseDouble(countPass);
                if (mAmount != null && !mAmount.equals(""))
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney-Double.parseDouble(mAmount)) + "元(" + countPass + "人)");
                else
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney) + "元(" + countPass + "人)");
                break;
            // Cancel drops any wheel choice and goes back to one passenger, still subtracting a
            // coupon if one is set.
            case R.id.callcar_intercity_wheelview_cancel: //取消
                countPass = "1";
                mPNumberTv.setText(countPass + "人");
                peopleWindow.dismiss();
                totalMoney = Double.parseDouble(price);
                if (mAmount != null && !mAmount.equals(""))
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney-Double.parseDouble(mAmount)) + "元(" + countPass + "人)");
                else
                    mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney) + "元(" + countPass + "人)");

                break;
            default:
                break;
        }
    }

    /**
     * Fills the wheel with PNUM1 and wraps the inflated wheel layout in a focusable bottom popup.
     */
    private void initPeoplePopup() {
        pNumText = "1人";
        wvaPNum.setItems(Arrays.asList(PNUM1));
        wvaPNum.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isSelected, int selectedIndex, String item) {
                if (isSelected){
                    pNumText = item;
                    countPass = mPNumberTv.getText().toString().substring(0, mPNumberTv.getText().toString().indexOf("人"));
                }
            }
        });

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        peopleWindow = new PopupWindow(pViewPNum, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置弹出窗体动画效果
        peopleWindow.setAnimationStyle(R.style.PopBottom);
        // 设置弹出窗体的背景
        peopleWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        peopleWindow.setTouchable(true);

        peopleWindow.setFocusable(true);// 设置popWindow弹出窗体可点击
        peopleWindow.setOutsideTouchable(false);// 设置popWindow弹出窗体外点击无效
        // A touch that reaches the popup's root view closes the popup. Returning false leaves the
        // event unconsumed.
        pViewPNum.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (peopleWindow != null && peopleWindow.isShowing()) {
                    peopleWindow.dismiss();

                }
                return false;
            }
        });
    }

    /**
     * Modal tips dialog. Touching outside does not close it, and its confirm row dismisses it.
     */
    public void showTipsDialog() {
        View view = View.inflate(this, R.layout.special_line_tips_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is replaced, so the custom view takes the
        // place of the built-in AlertDialog layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);
        // Clearing this flag lets the input method interact with views in the dialog window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //获取当前Activity所在的窗体
        Display display = getWindowManager().getDefaultDisplay();
        //获取当前Activity所在窗体的对象设置布局参数
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer math runs left to right: a 1080-pixel display gives 1080 / 4 = 270, × 3 = 810, +
        // 120 = 930 pixels.
        params.width = display.getWidth() / 4 * 3 + 120;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        LinearLayout confirmLv = view.findViewById(R.id.tips_confirm_lv);
        TextView confirmTv = view.findViewById(R.id.tips_confirm_tv);

        confirmLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ride-for-someone result. An empty phone keeps isOther at "0" and leaves the label
        // unchanged.
        if (requestCode == 5 && resultCode == 2) {
            otherName = data.getStringExtra("name");
            otherPhone = data.getStringExtra("number");
            if (TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
            } else {
                isOther = "1";
                mSomebodyTv.setText(otherName + " " + otherPhone);
            }
        } else if (requestCode == 4 && resultCode == 4) {  //留言给司机
            String comment = data.getStringExtra("comment");
            if (!TextUtils.isEmpty(comment)) {
                mMessageTv.setText(comment);
            } else {
                mMessageTv.setText("");
            }
        } else if (requestCode == 87 && resultCode == 88) {  //优惠券

            this.couponCode = data.getStringExtra("code");
            mAmount = data.getStringExtra("amount");
            String orderamount = data.getStringExtra("orderamount");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("couponCode", couponCode);
            editor.putString("orderamount", orderamount);
            editor.commit();
            if (!TextUtils.isEmpty(couponCode)) {
                mDiscountTv.setText("-" + Util.getDecimalFormat(Double.parseDouble(mAmount)) + "元");
                mPayMoney.setText("金额 ￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount)) + "元(" + countPass + "人)");
                userCouponFlag = true;
            } else {
                mDiscountTv.setText("");
                userCouponFlag = false;
            }
        }
    }

    /**
     * Verifies a coupon after payment, in two steps. First user.takeSignCore signs a JSON payload,
     * then WebServiceClient sends the same values with the returned mysign. Every outcome except a
     * transport failure of the first request ends on the wait screen.
     */
    public void verificationCoupon(final String code, final String orderamount) {

        RequestParams requestParams = new RequestParams();

        requestParams.put("method", "user.takeSignCore");
        requestParams.put("v", "1.0");
        JSONObject jsonObj = new JSONObject();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // A 14-digit local timestamp plus a fixed suffix. The same value goes into both requests,
        // so the signature matches what is verified.
        final String keep = sdf.format(date) + "321654";
        final String phoneNumber = sp.getString("phoneNumber", "");
        try {
            jsonObj.put("code", code);
            jsonObj.put("keep", keep);
            jsonObj.put("order_no", orderId);
            jsonObj.put("orderamount", orderamount);
            jsonObj.put("pay_order_no", orderId);
            jsonObj.put("phonenumber", phoneNumber);
            jsonObj.put("type", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("sign", jsonObj.toString());

        HttpUtil.post("https://api.carservice.example", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                TakeSignInfo info = gson.fromJson(content, TakeSignInfo.class);
                // "0000" is the success code checked throughout this class. Any other code skips
                // verification and opens the wait screen.
                if (info.getCode().equals("0000")) {
                    String mysign = info.getResponse().getMysign();
                    WebServiceClient.getSharedClient(CallcarSpecialLinePayActivity1.this).verificationCoupon(keep, orderamount, orderId, code, "1", phoneNumber, orderId, mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse res) {
                            TLog.e("demo_user" + res);
                            // Clears the coupon values that onActivityResult stored.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("couponCode", "");
                            editor.putString("orderamount", "");
                            editor.commit();
                            // Both branches open the wait screen, so the verification result never
                            // changes navigation after a payment.
                            if ("".equals(res.getError_msg())) {
                                startOrderWaitAcitivity();
                            }else {
                                startOrderWaitAcitivity();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error, String message) {
                            ToastUtils.showTaost(CallcarSpecialLinePayActivity1.this, message);
                            startOrderWaitAcitivity();
                        }
                    });
                } else {
                    startOrderWaitAcitivity();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(CallcarSpecialLinePayActivity1.this, "调用出错");
            }
        });
    }


    /**
     * Each action is tested separately, and since an intent has a single action, at most one
     * branch runs per broadcast.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calridex.XYNetCarPassenger.broadcast.airport")) {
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
     * Pairs with the registration in onCreate. The null check covers a destroy before registration
     * happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payReceiver != null)
            unregisterReceiver(payReceiver);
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
     * Strips one leading U+FEFF byte order mark. Null and strings without one come back unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }


    /**
     * 确认订单操作
     */
    private void confirmOrder() {
        // Without the receiving account no payment can be addressed. The account is requested
        // again and the user has to tap confirm once more.
        if (TextUtils.isEmpty(mCompayCount)) {
            getCompanyAccount();
            ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            return;
        }
        waitingLayer.show();
        HttpRequestParams params = new HttpRequestParams();

        params.put("method", "dedicatedLine.placeOrder");

        params.put("passId", sp.getString("passId", ""));
        params.put("lineId", lineId);
        // Sent empty. The server's response supplies the new orderId.
        params.put("orderId", "");

        params.put("isOther", isOther);
        params.put("otherName", otherName);
        params.put("otherPhone", otherPhone);

        params.put("provinceName", provinceName);
        params.put("cityName", cityName);
        params.put("districtName", districtName);
        params.put("addressDetail", addressDetail);

        params.put("orderLng", orderLng+"");
        params.put("orderLat", orderLat + "");
        params.put("orderStartLng", orderStartLng+"");
        params.put("orderStartLat", orderStartLat+"");
        params.put("orderStartAddress", orderStartAddress);
        params.put("orderEndLng", orderEndLng + "");
        params.put("orderEndLat", orderEndLat + "");
        params.put("orderEndCityCode", orderEndCityCode);
        params.put("orderEndCityName", orderEndCityName);
        params.put("orderEndAddress", orderEndAddress);

        params.put("earlistArriveTime", earlistArriveTime);
        params.put("lastArriveTime", lastArriveTime);
        params.put("orderTime", orderTime);

        params.put("carBusn", "2"); //业务类型

        params.put("orderPrescptType", "1");

        params.put("carNat", "1");
        params.put("carType", "1");

        params.put("isAddFee", "");
        params.put("feeMoney", "");
        params.put("carNum", "");
        params.put("preStartTime", "");
        params.put("preEndTime", "");
        params.put("preMile", "");

        // The total is recomputed here from countPass, so preMoney matches the count being sent.
        // Example: price 40, countPass "2" gives 80, and a coupon "15" makes money 65.
        params.put("countPass", countPass);
        totalMoney = Double.parseDouble(price) * Double.parseDouble(countPass);

        if (mAmount != null && !mAmount.equals(""))
            money = totalMoney - Double.parseDouble(mAmount);
        else
            money = totalMoney;

        // preMoney carries the pre-discount total. The pay methods charge money instead.
        params.put("preMoney", totalMoney + "");
        // The label's default prompt text is sent as an empty note.
        params.put("comment", mMessageTv.getText().toString().equals("捎话给司机") ? "" : mMessageTv.getText().toString());
        params.put("carNum", "");
        params.put("tokenId", tokenId);
        params.put("deviceId", GetUUID.getUDID(mActivity));
        params.put("orderType", "1");

        params.put("orderIp", sp.getString("ipAddress", ""));
        params.put("orderPort", "");
        params.put("orderMac", Util.getMacAddress());
        params.put("orderImei", Util.getPhoneIMEI(CallcarSpecialLinePayActivity1.this));
        params.put("orderImsi", Util.getPhoneIMSI(CallcarSpecialLinePayActivity1.this));
        // Called after every other parameter has been put.
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jo = new JSONObject(content);
                    // On success the overlay stays up. The chosen pay method takes over and
                    // dismisses it on its own outcome.
                    if (jo.getString("code").equals("0000")) {
                        JSONObject jsonOrder = new JSONObject(jo.getString("response"));
                        orderId = jsonOrder.getString("orderId");
                        if (mPayType == 3) {
                            balancePay();
                        } else if (mPayType == 2) {
                            wxPay();
                        }else if (mPayType == 1){
                            //支付宝支付
                            initData();
                        }
                    } else {
                        // Shows the first entry of sub_errors. If that array is missing, the
                        // JSONException path shows a generic failure toast.
                        if (waitingLayer != null)
                            waitingLayer.dismiss();
                        JSONArray jsonArray = jo.getJSONArray("sub_errors");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    }
                } catch (JSONException e) {
                    if (waitingLayer != null)
                        waitingLayer.dismiss();
                    ToastUtils.showTaost(mActivity, "下单失败，请稍后重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                super.onFailure(throwable);
            }
        });
    }

    /**
     * 余额支付接口
     */
    private void balancePay() {
        // Charges money from the user's balance to mCompayCount, sending any coupon as a
        // one-element JSON array.
        if (sp == null)
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        String casherNum = sp.getString("casherNum", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("tokenId", tokenId);
        params.put("flag", "4");
        params.put("payCasherId", casherNum);
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("couponAmt", mAmount);
                jsonObj.put("couponId", couponCode);
                jsStr = jsonObj.toString();
                // Example: couponAmt "10" and couponId "ABC" give
                // [{"couponAmt":"10","couponId":"ABC"}]. Without a coupon the list is "[]".
                params.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            params.put("couponList", "[]");
        }

        params.put("payMoneyCount", Util.getDecimalFormat(money));
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", "3401"));
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                GsonFrame<CancelOrderFile> gsonFrame = new GsonFrame<CancelOrderFile>();
                CancelOrderFile thereSkyFleetFile = gsonFrame.parseDataWithGson(content, CancelOrderFile.class);
                // On success, a set coupon is verified against the pre-discount total, otherwise
                // the wait screen opens directly. The success toast follows either way.
                if (thereSkyFleetFile.getCode().equals("0000")) {
                    if (!TextUtils.isEmpty(couponCode)) {
                        verificationCoupon(couponCode, totalMoney + "");
                    } else
                        startOrderWaitAcitivity();
                    ToastUtils.showTaost(CallcarSpecialLinePayActivity1.this,"支付成功");
                } else if (thereSkyFleetFile.getCode().equals("0009")) {
                    try {
                        JSONObject jo = new JSONObject(content);
                        JSONArray jsonArray = jo.getJSONArray("sub_errors");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitCancelTask("余额支付失败");
                } else {
                    submitCancelTask("余额支付失败");
                    ToastUtils.showTaost(mActivity, "支付失败");
                }
                // Re-enabled on every response outcome, success included.
                mConfrimPay.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // 付款失败则取消订单
                submitCancelTask("余额支付失败");
                mConfrimPay.setEnabled(true);
                if (waitingLayer != null)
                    waitingLayer.dismiss();

                ToastUtils.showTaost(mActivity,"网络错误，请检查网络");
            }
        });
    }


    /**
     * Asks the server for WeChat prepay parameters for money and hands them to requestForWX. A
     * non-success code, unparsable JSON or a transport failure cancels the placed order.
     */
    private void wxPay() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("payVistualCasherId",  sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId",  mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("tokenId",  tokenId);
        params.put("orderId", orderId);

        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("couponAmt", mAmount);
                jsonObj.put("couponId", couponCode);
                jsStr = jsonObj.toString();
                params.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            params.put("couponList", "[]");
        }


        params.put("flag", "4");
        params.put("totalFee", "" + Util.getDecimalFormat(money));
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("微信支付OrderPayActivity=", " " + content);

                Gson gson = new Gson();
                try {
                    JSONObject jObject = new JSONObject(content);
                    if ("0000".equals(jObject.getString("code"))) {
                        jObject = jObject.getJSONObject("response");
                        WXinfo wxInfo = gson.fromJson(jObject.toString(), WXinfo.class);
                        // The JSON key is "package", a Java keyword that cannot be a field name,
                        // so Gson cannot map it and it is copied by hand.
                        wxInfo.setPackag(jObject.getString("package"));
                        requestForWX(wxInfo);
                    }else {
                        submitCancelTask("微信支付失败,调用签名不成功");
                        ToastUtils.showTaost(mActivity,"支付失败,服务器开小差啦");
                    }
                    // Reached after both code branches, so the overlay closes whether or not the
                    // prepay request succeeded.
                    if (waitingLayer != null)
                        waitingLayer.dismiss();
                } catch (JSONException e) {
                    submitCancelTask("微信支付失败,调用签名不成功");
                    if (waitingLayer != null)
                        waitingLayer.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                submitCancelTask("微信支付失败,调用签名不成功");
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                ToastUtils.showTaost(mActivity,"网络错误，请检查网络");
            }
        });
    }

    /**
     * 微信支付请求
     */
    private void requestForWX(WXinfo result) {
        if (sp == null)
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);

        String casherNum = sp.getString("casherNum", "");

        String appId = result.getAppid();
        String nonceStr = result.getNoncestr();
        String packageValue = result.getPackag();
        String partnerId = result.getPartnerid();
        String sign = result.getSign();
        String timeStamp = result.getTimestamp();
        String prepayId = result.getPrepayid();
        // This local shadows the field and is only saved to preferences below.
        String outTradeNo = result.getOutTradeNo();
        // 微信版本需支持支付
        if (api.getWXAppSupportAPI() >= 570425345) {
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;
            req.extData = "app data"; // optional
            // sendReq returns true once the request is handed to WeChat. The payment context is
            // then saved to preferences and CheckIsCity.ISCITY is set to 2.
            if(api.sendReq(req)){
                if (sp == null)
                    sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo);
                editor.putString("money", money+"");
                editor.putString("recvCasherId", mCompayCount);
                editor.putString("recvCasherName", "示例公司");
                editor.putString("casherNum", casherNum);
                editor.putString("orderId", orderId);
                editor.putString("flag", "1");
                editor.commit();
                CheckIsCity.ISCITY = 2;
            } else {
                // If WeChat refuses the request, the order is cancelled at once.
                submitCancelTask("微信支付失败");
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a WeChat version that is too old, the order is cancelled and payment is not
            // attempted.
            submitCancelTask("微信支付失败,调用签名不成功");//取消订单
            Toast.makeText(mActivity, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Requests an Alipay payment string and trade number for money, then launches the Alipay SDK
     * through pay. Any non-success code, exception or transport failure cancels the order.
     */
    private void initData() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");
        params.put("tokenId", tokenId);
        if (mAmount != null && !mAmount.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("couponAmt", mAmount);
                jsonObj.put("couponId", couponCode);
                jsStr = jsonObj.toString();
                params.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            params.put("couponList", "[]");
        }
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("totalFee", "" + Util.getDecimalFormat(money));
        params.put("flag", "4");
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    // The catch below also covers a null response or a missing field, so such a
                    // reply cancels the order instead of crashing.
                    PayResponseInfo orderSkyFleetResult = gson.fromJson(content, PayResponseInfo.class);
                    if ("0000".equals(orderSkyFleetResult.getCode())) {
                        keyPrivate = orderSkyFleetResult.getResponse().getPayRequest();
                        outTradeNo = orderSkyFleetResult.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);
                    } else {
                        submitCancelTask("支付宝取消支付");
                        if (waitingLayer != null)
                            waitingLayer.dismiss();
                        ToastUtils.showTaost(mActivity, "业务逻辑出错,请稍后重新支付");
                    }

                } catch (Exception e) {
                    submitCancelTask("支付宝取消支付");
                    if (waitingLayer != null)
                        waitingLayer.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                submitCancelTask("支付宝取消支付");
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                ToastUtils.showTaost(mActivity,"网络错误，请检查网络");
            }
        });
    }

    /**
     * Fetches the platform's receiving account for platform id "1". A failure or a non-success
     * code leaves mCompayCount as it was, and confirmOrder then asks again.
     */
    private void getCompanyAccount() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "pass.getPlatformCasherNum");//根据平台ID获取平台电子账户
        params.put("platformId", "1");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                TLog.e("MyJourney getPassHistoryTrip\t" + content);
                Gson gson = new Gson();
                CompanyAccountInfo accountInfo = gson.fromJson(content, CompanyAccountInfo.class);
                if (accountInfo.getCode().equals("0000")) {
                    mCompayCount = accountInfo.getResponse().getCasherNum();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Cancels the current orderId on the server with a reason text. The reply is parsed but
     * nothing depends on it, and a failure is silent.
     */
    private void submitCancelTask(String cancelMessage) {
        String udID = GetUUID.getUDID(mActivity);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.cancelOrder");
        params.put("tokenId", tokenId);
        params.put("userId", sp.getString("passId", ""));
        params.put("userType", "1");
        params.put("orderId", orderId);
        params.put("reasonLabel", "");
        params.put("reasonComment", cancelMessage);
        params.put("icu", "");
        params.put("deviceId", udID);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                GsonFrame<CancelOrderFile> gsonFrame = new GsonFrame<CancelOrderFile>();
                final CancelOrderFile cancelFile = gsonFrame.parseDataWithGson(content, CancelOrderFile.class);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);

            }
        });

    }


    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(String payRequest, String outTradeNo) {
        // The encoded parameter string, then "&", then the server's payRequest string, e.g.
        // "...&version=1.0&" followed by payRequest.
        orderInfo = buildOrderParam(buildOrderParamMap(PARTNER, "支付", Double.valueOf(0.00), "城际支付", outTradeNo), true) + "&" + payRequest;
        Log.e("rsaSign3", orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));
                Log.e("rsaSign4", "= " + result.get("msg"));

                // The result is handed to the main thread, where mHandler interprets resultStatus.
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
     * 构造支付宝订单参数列表
     */
    public static Map<String, String> buildOrderParamMap(String pid, String subject, double money, String msg, String tradeNo) {
        Date stime = new Date();
        //格式化时间
        String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(stime);

        final Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", pid);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""+String.valueOf(money)+"\",\"subject\":\""+subject+"\",\"body\":\""+msg+"\",\"out_trade_no\":\""+tradeNo+"\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");//支付宝支付
        keyValues.put("notify_url", mNotifyUrl);
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", formatTime);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * build the order param with map
     *
     * @param keyValues the key-value pairs
     * @param keyURIEncode whether the values need to be uri encoded
     * @return the final order param
     */
    public static String buildOrderParam(Map<String, String> keyValues,
                                         boolean keyURIEncode) {
        List<String> keys = new ArrayList<>(keyValues.keySet());
        StringBuilder stringBuilder = new StringBuilder();
        // Every key except the last is followed by "&". The last key is appended separately after
        // the loop.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            stringBuilder.append(buildKeyValue(key, keyValues.get(key), keyURIEncode));
            stringBuilder.append("&");
        }
        String leftKey = keys.get(keys.size() - 1);
        stringBuilder.append(buildKeyValue(leftKey, keyValues.get(leftKey), keyURIEncode));
        return stringBuilder.toString();
    }

    /**
     * build key=value and return the pair
     *
     * @param key the key
     * @param value the value
     * @param isEncode the boolean value indicating whether the value
     *            needs to be uri encoded
     * @return the build key-value pair
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key);
        stringBuilder.append("=");
        if (isEncode) {
            try {
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset on every Java platform, so this raw fallback follows
                // only from the checked exception.
                stringBuilder.append(value);
            }
        } else {
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }

    /**
     * Ten timestamp digits (month, day, hour, minute, second) followed by r.nextInt(), which may
     * be negative and add a "-", cut to 15 characters. Example: timestamp digits T plus
     * "123456789" gives T + "12345".
     */
    private static String getOutTradeNo() {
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
     * Reports the Alipay payment to the server as a third-party consume for money and outTradeNo.
     * On success with checkAlipayResult 0 it continues to coupon verification or the wait screen.
     * Any other code cancels the order.
     */
    protected void sendOrderMessage() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", tokenId);
        // resultStatus must be set before this runs. "9000" maps to cashStatus "1", anything else
        // to "0".
        if (resultStatus.equals("9000"))
            params.put("cashStatus", "1");
        else
            params.put("cashStatus", "0");
        params.put("flag", "1");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例公司");
        params.put("payMoneyCount", "" + Util.getDecimalFormat(money));
        params.put("cashMethod", "1");//交易方式
        params.put("otherCashTime", "");
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", outTradeNo);
        params.put("orderId", orderId);
        params.put("normBusn", "0" );
        params.put("cityCode", sp.getString("cityCode", ""));
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                CodeData info = gson.fromJson(content, CodeData.class);
                if (info.getCode().equals("0000")) {
                    // A server success alone does not navigate. The Alipay result must also have
                    // been a success.
                    if (checkAlipayResult == 0) {
                        if (!TextUtils.isEmpty(couponCode)) {
                            verificationCoupon(couponCode, totalMoney + "");
                        } else
                            startOrderWaitAcitivity();
                    }
                } else {
                    submitCancelTask("支付宝回调不成功取消订单");//取消订单
                    ToastUtils.showTaost(mActivity, "支付失败");
                }
                mConfrimPay.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                mConfrimPay.setEnabled(true);
            }
        });
    }

    /**
     * 跳转等待页面
     */
    private void startOrderWaitAcitivity() {
        Intent intent1 = new Intent(mActivity, OrderWaitActivity.class);
        intent1.putExtra("type", "CallcarIntercityActivity");
        intent1.putExtra("type1", "CallcarSpecialLinePayActivity");
            intent1.putExtra("orderPrescptType", orderPrescptType);
            intent1.putExtra("startString", orderStartAddress);
            intent1.putExtra("terminiString", orderEndAddress);
                // These parses throw NumberFormatException or NullPointerException if a coordinate
                // extra was missing or non-numeric.
                intent1.putExtra("startLat", Double.parseDouble(orderStartLat));
                intent1.putExtra("startLon", Double.parseDouble(orderStartLng));
                intent1.putExtra("endLat", Double.parseDouble(orderEndLat));
                intent1.putExtra("endLon", Double.parseDouble(orderEndLng));

        intent1.putExtra("orderId", orderId);
        intent1.putExtra("Servi", "1");
        intent1.putExtra("orderType", "1");
        intent1.putExtra("carNat", carNat);
        startActivity(intent1);
        finish();
    }

}
