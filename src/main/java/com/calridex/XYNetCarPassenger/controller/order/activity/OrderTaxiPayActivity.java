/*
 * Payment screen for a finished ride: it settles the fare through Alipay, WeChat Pay, account
 * balance or cash, then hands off to the order comment screen. onCreate chooses how the fare is
 * obtained from the carBusn extra: passed in, fetched from the server, or typed by the passenger
 * in a dialog. The result is stored in preMoney and in the string total, which the payment methods
 * share. The confirm button shows a waiting layer and dispatches on mPayType; each method applies
 * a coupon or virtual-cash deduction, posts a request, and dismisses the layer on its outcomes.
 * Alipay results come back through mHandler and are reported by sendOrderMessage, and a coupon
 * chosen via onActivityResult is redeemed by verificationCoupon after payment.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BaseDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.OrderDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.OrderDetailFile1;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ConsumeDetailActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.ShareTripPopup;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.EditInputFilter;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * All clicks, including the three popup menu items wired in find, are routed to this activity's
 * single onClick switch and told apart by view id.
 */
public class OrderTaxiPayActivity extends BaseTitleActivity implements
        OnClickListener, WXPayEntryActivity.WXPayResponse {

    /**
     * Message.what tag that mHandler uses to recognise the Alipay result map posted from the
     * payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    private ImageView backImg;
    private TextView more;
    private TextView orderNoTv;
    private TextView startAddressTv;
    private TextView endAddressTv;

    private CircleImageView driverImg;
    private TextView driverNameTv;
    private TextView carIdTv;

    private TextView payMoneyTv;
    private TextView useCouponTv;
    private TextView detailTv;

    private RelativeLayout zhifubaoRl;
    private RelativeLayout weixinRl;
    private RelativeLayout balanceRl;

    private RelativeLayout xianjinRl;

    private Button confirmPayBtn;

    /**
     * The preferences file named config, which holds the session ids, cashier numbers, region
     * codes and coupon state that this screen reads and writes.
     */
    private SharedPreferences sp;

    private String passId;
    private String tokenId;
    private String orderId;

    private TextView zhifubaoCb;
    private TextView weixinCb;
    private TextView balanceCb;

    private TextView xianjinCb;


    // 支付方式类型，1：支付宝，2：微信，3：余额,4:现金
    private int mPayType = 3;
    /**
     * Compared as text against "0" and "0.0" when the coupon row is tapped; any other value routes
     * to the confirmation dialog instead of opening the coupon list.
     */
    private String mVirtualCasherMoney = "0";
    private WaitingLayer waitingLayer;
    /**
     * Set together with pay0SwitchFlag when a coupon with a non-empty code comes back. While it is
     * true, every payment path subtracts mAmount from preMoney and sends deductibleCount as "0".
     */
    private boolean userCouponFlag = false;
    /**
     * Coupon amount as returned by the coupon list, kept as text and parsed with
     * Double.parseDouble in every payment path; it is reset to "0" when the coupon is removed.
     */
    private String mAmount = "0";
    private String couponCode = "";
    /**
     * Tracks whether the coupon row currently shows an applied coupon: a tap while it is true
     * clears the coupon, and a tap while it is false opens the picker.
     */
    private boolean pay0SwitchFlag = false;
    private IWXAPI api;


    private View pView;// 弹出菜单

    private LinearLayout pop2_item1;
    private LinearLayout pop2_item2;
    private LinearLayout pop2_item3;
    private LinearLayout pop2_item4;

    private PopupWindow popupWindow;

    /**
     * When no coupon is applied, the smaller of these two values is used as the virtual-cash
     * deduction; with both left at 0.0 the deduction is 0.
     */
    private double mVistualMoney;
    private double mBalanceVistual;

    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast carrying its action
     * moves the passenger to the comment screen.
     */
    private PayReceiver2 payReceiver;
    /**
     * Outcome of the last Alipay result: 0 after status 9000, 2 after 8000, and 1 for anything
     * else. sendOrderMessage opens the comment screen only when it is 0.
     */
    private int checkAlipayResult;

    private ShareTripPopup mShareTripPopup;
    private AlertDialog dialog;
    private List<Response> driverInfo;
    private String carNat = "1";
    private OrderDetailFile orderDetail;
    private OrderDetailFile1 orderDetail1;

    /**
     * Fare as text, shared by the payment methods, pay() and sendOrderMessage. It is overwritten
     * by the fare dialog, the server reply, the coupon list result, wxPay (with the discounted
     * amount) and zhifubaoPay (with the undiscounted amount), so its value depends on which of
     * these ran last.
     */
    private String total;

    /**
     * Read from the carBusn intent extra, default 0. For 2 the fare comes in the preMoney extra,
     * for 3 it is fetched from the server, and for anything else the passenger types it.
     */
    private int carBusn;

    private EditText editText;
    /**
     * Boxed fare used as the base amount for every payment. Arithmetic on it unboxes, so it must
     * be set by the extra, the server reply or the fare dialog before a payment starts.
     */
    private Double preMoney;
    private TextView textViewPay;

    @Override
    public void initViews() {

    }


    @Override
    public void initEvents() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_taxi);
        // The WeChat API object is created once here; requestForWX later uses it to check the
        // installed client's supported API level and to send the pay request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        AppApplication.getApp().addActivity(this);
        // Views must be bound before initPopup, initListener and initData, because those methods
        // attach listeners to them and fill them in.
        initView();
        initPopup(R.layout.order_wait_popup2);
        initListener();
        initData();

        // Broadcasts with this action end the payment screen. On Android 13 and later the receiver
        // is registered as not exported, so only this app's own broadcasts reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calridex.XYNetCarPassenger.broadcast.city");
        payReceiver = new PayReceiver2();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
        carBusn = getIntent().getIntExtra("carBusn", 0);


        // Chooses the fare source by business type. For 2, the preMoney extra is shown and the
        // detail link is hidden; for 3, the fare is fetched and shown in a breakdown dialog;
        // otherwise a non-cancelable dialog asks for the amount. Example: carBusn 2 with preMoney
        // 36.5 sets total to "36.5".
        if (carBusn == 2) {
            preMoney = getIntent().getDoubleExtra("preMoney", 0.00);
            total = preMoney + "";
            payMoneyTv.setText(Util.moneyFormat(preMoney) + "元");
            detailTv.setVisibility(View.GONE);
        } else if (carBusn == 3) {
            getDsnPayMoney();
        } else {
            showTipsDialog();

        }

        // Runs after the fare setup and may post an auto-share request for this order, depending
        // on the stored schedule.
        doAutoShareTrip();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; the onResume and onPause calls are kept as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.e("OrderPay\tonDestroy");
        // Matches the registration in onCreate, so the receiver does not outlive the destroyed
        // activity.
        unregisterReceiver(payReceiver);
    }


    private void getPayMoney() {


    }

    @Override
    public void res() {
    }

    /**
     * Binds fields to the order_pay_taxi layout; it must run after setContentView, or findViewById
     * finds nothing.
     */
    private void initView() {

        backImg = (ImageView) findViewById(R.id.order_pay_back);
        more = (TextView) findViewById(R.id.order_pay_more);

        orderNoTv = (TextView) findViewById(R.id.order_no);
        startAddressTv = (TextView) findViewById(R.id.start_address_tv);
        endAddressTv = (TextView) findViewById(R.id.end_address_tv);

        driverImg = (CircleImageView) findViewById(R.id.order_pay_driver_img);

        driverNameTv = (TextView) findViewById(R.id.order_pay_driver_name_tv);
        carIdTv = (TextView) findViewById(R.id.order_pay_car_id_tv);

        payMoneyTv = (TextView) findViewById(R.id.order_pay_amount_tv);
        useCouponTv = (TextView) findViewById(R.id.order_pay_use_coupon_tv);
        detailTv = (TextView) findViewById(R.id.order_pay_detail_tv);

        zhifubaoRl = (RelativeLayout) findViewById(R.id.order_pay_zhifubao_rl);
        weixinRl = (RelativeLayout) findViewById(R.id.order_pay_weixin_rl);
        balanceRl = (RelativeLayout) findViewById(R.id.order_pay_balance_pay_rl);
        xianjinRl = (RelativeLayout) findViewById(R.id.order_pay_xianjin_rl);

        zhifubaoCb = (TextView) findViewById(R.id.order_pay_zhifubao_cb);
        weixinCb = (TextView) findViewById(R.id.order_pay_weixin_cb);
        balanceCb = (TextView) findViewById(R.id.order_pay_balance_pay_cb);
        xianjinCb = (TextView) findViewById(R.id.order_pay_xianjin_cb);

        confirmPayBtn = (Button) findViewById(R.id.confirm_pay_button);
    }

    /**
     * Every control shares this activity as its listener, and the switch in onClick tells them
     * apart by view id.
     */
    private void initListener() {
        backImg.setOnClickListener(this);
        more.setOnClickListener(this);
        useCouponTv.setOnClickListener(this);
        detailTv.setOnClickListener(this);
        confirmPayBtn.setOnClickListener(this);

        zhifubaoRl.setOnClickListener(this);
        weixinRl.setOnClickListener(this);
        balanceRl.setOnClickListener(this);
        xianjinRl.setOnClickListener(this);

    }

    private void initData() {
        // Session values come from the config preferences, and a missing key reads as an empty
        // string. The stored Alipay notify URL is kept in the static mNotifyUrl for
        // buildOrderParamMap.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        mNotifyUrl=sp.getString("alipayNotifyurl","");

        orderId = getIntent().getStringExtra("orderId");
        carNat = getIntent().getStringExtra("carNat");
        // Unchecked cast of the serialized driver list. Only its first entry is read anywhere in
        // this class, so callers must pass a non-empty list or leave the extra out.
        driverInfo = (List<Response>) getIntent().getSerializableExtra("driverInfo");
        // A missing carNat extra falls back to "0".
        if (TextUtils.isEmpty(carNat)) {
            carNat = "0";
        }

        orderNoTv.setText(orderId);
        startAddressTv.setText(getIntent().getStringExtra("startString"));
        endAddressTv.setText(getIntent().getStringExtra("terminiString"));

        // The driver header is filled only when the intent carried driver info.
        if (driverInfo != null) {
            if (!TextUtils.isEmpty(driverInfo.get(0).getImgAvator())) {
                // A photo cached on external storage is decoded directly. Otherwise the avatar URL
                // is downloaded on a background task, which keeps the default image if the
                // download yields nothing.
                boolean exists = new File(Environment.getExternalStorageDirectory().getPath() + "/crash/XYNetCarPassenger/driverPhoto.png").exists();
                if (exists) {
                    try {
                        FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/crash/XYNetCarPassenger/driverPhoto.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);

                        driverImg.setImageBitmap(bitmap);
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    new getImageTask().execute(driverInfo.get(0).getImgAvator());
                }
            }

            // A name of two or more characters is shown as its first character followed by the 师傅
            // suffix; a one-character name leaves the view unchanged. Example: a three-character
            // name keeps only its first character.
            if (driverInfo.get(0).getName().length() > 1) {
                driverNameTv.setText(driverInfo.get(0).getName().substring(0, 1)
                        + "师傅");
            }
            carIdTv.setText(driverInfo.get(0).getPlateNum());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_pay_back:
                // Back goes to CallcarMainActivity explicitly and finishes this screen, the same
                // as the hardware back key in onKeyDown.
                startActivity(new Intent(this, CallcarMainActivity.class));
                finish();
                break;
            case R.id.order_pay_more:
                popupWindow.showAsDropDown(more);
                break;
            case R.id.order_pay_use_coupon_tv:
                // A second tap on an applied coupon resets the amount, the code and both flags. It
                // also blanks the coupon keys in preferences, so nothing stale is redeemed later.
                if (pay0SwitchFlag) {
                    mAmount = "0";
                    couponCode = "";
                    useCouponTv.setText("使用打车劵");
                    pay0SwitchFlag = false;
                    userCouponFlag = false;

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("couponCode", "");
                    editor.putString("orderamount", "");
                    editor.commit();
                } else {
                    // The coupon picker opens only when no virtual cash is recorded. Otherwise
                    // initVirtualCasherDialog asks first, because its text says coupons and the
                    // gift amount cannot be combined.
                    if ("0".equals(mVirtualCasherMoney) || "0.0".equals(mVirtualCasherMoney)) {

                        // The use_range sent to the picker depends on carBusn: "3" for 2, "6" for
                        // 3, and "2" otherwise. For 2 the amount comes from preMoney; the other
                        // branches parse total, so total must already hold numeric text.
                        // onActivityResult matches request code 87.
                        if (carBusn == 2) {
                            Intent intent = new Intent(this, CouponListActivity.class);

                            intent.putExtra("orderamount", Util.getDecimalFormat(preMoney));
                            intent.putExtra("use_range", "3");
                            startActivityForResult(intent, 87);

                        } else {

                            if (carBusn == 3) {
                                Intent intent = new Intent(this, CouponListActivity.class);

                                intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(total)));
                                intent.putExtra("use_range", "6");
                                startActivityForResult(intent, 87);

                            } else {


                                Intent intent = new Intent(this, CouponListActivity.class);

                                intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(total)));
                                intent.putExtra("use_range", "2");
                                startActivityForResult(intent, 87);
                            }
                        }
                    } else {
                        initVirtualCasherDialog(R.layout.setting_dialog_logout);
                    }
                }
                break;
            case R.id.order_pay_detail_tv:
                // orderType is "3" for carBusn 3 and "1" for every other type.
                Intent intent1=new Intent(this, ConsumeDetailActivity.class);
                intent1.putExtra("orderId",orderId);
                if (carBusn==3){
                    intent1.putExtra("orderType","3");

                }else {
                    intent1.putExtra("orderType","1");
                }

                startActivity(intent1);
                break;
            case R.id.order_pay_zhifubao_rl:
                // Each payment row sets mPayType to a value from 1 to 4 and repaints all four
                // markers so that exactly one shows as selected. The choice is read only when the
                // confirm button is pressed.
                mPayType = 1;
                zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                weixinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                balanceCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                xianjinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                break;
            case R.id.order_pay_weixin_rl:
                mPayType = 2;
                zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                weixinCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                balanceCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                xianjinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);


                break;
            case R.id.order_pay_balance_pay_rl:
                mPayType = 3;
                zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                weixinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                balanceCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
                xianjinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);

                break;
            case R.id.order_pay_xianjin_rl:
                mPayType = 4;
                zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                weixinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                balanceCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
                xianjinCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);

                break;
            case R.id.confirm_pay_button:
                // The waiting layer is created before dispatch. Each payment path dismisses it,
                // and the last branch dismisses it directly when no type matches.
                waitingLayerShow();

                if (mPayType == 1) {
                    zhifubaoPay();
                } else if (mPayType == 2) {
                    wxPay();
                } else if (mPayType == 3) {
                    balancePay();
                } else if (mPayType == 4) {
                    xianJinPay();
                } else {
                    waitingLayer.dismiss();
                    ToastUtils.showTaost(this, "选择支付方式");
                }

                break;
            // Popup item 2 closes the menu, creates the share popup the first time it is needed,
            // dims the window to half alpha and anchors the popup to the confirm button.
            case R.id.order_wait_pop2_item2:
                popupWindow.dismiss();

                if (mShareTripPopup == null) {
                    mShareTripPopup = new ShareTripPopup();
                }
                Util.backgroundAlpha(this, 0.5f);
                mShareTripPopup.showTripWindow(confirmPayBtn,this);
                break;
            case R.id.order_wait_pop2_item3:
                // Starts the complaint screen for a result with request code 3, which
                // onActivityResult does not handle.
                Intent complainIntent = new Intent(this, ComplainActivity.class);
                complainIntent.putExtra("orderId", orderId);
                complainIntent.putExtra("type", "OrderWaitActivity");
                startActivityForResult(complainIntent, 3);
                this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                break;
            case R.id.order_wait_pop2_item4:

                // Dials the stored customer service number only when CALL_PHONE is granted;
                // otherwise it asks for the permission with request code 10001. ACTION_DIAL opens
                // the dialer with the number instead of placing the call.
                try {
                    if (
                            hasPermission(
                                    Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("customerServicePhone", ""))));
                    } else {
                        requestPermission(10001, Manifest.permission.CALL_PHONE);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Cash settlement posts cash.cashConsume with the full preMoney and no coupon or deduction,
     * naming the passenger as payer and the first driver entry as receiver. A "0000" reply goes
     * straight to the comment screen; any other code shows the server message.
     */
    private void xianJinPay() {
        String casherNum = sp.getString("casherNum", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.cashConsume");
        params.put("orderId", orderId);
        params.put("flag", "0");
        // The boxed fare is concatenated into a string, so 25.0 is sent as "25.0" rather than
        // through Util.getDecimalFormat.
        params.put("payMoneyCount",preMoney+"");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());

        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                Log.e("TAGdata", content);
                waitingLayer.dismiss();
                orderDetail1 = new GsonFrame<OrderDetailFile1>().parseDataWithGson(content, OrderDetailFile1.class);
                if (orderDetail1.getCode().equals("0000")) {
                    startOrderCommentActivity();
                } else {
                    ToastUtils.showTaost(OrderTaxiPayActivity.this, orderDetail1.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure only dismisses the waiting layer; no message is shown.
                waitingLayer.dismiss();
                super.onFailure(error);
            }
        });
    }

    /**
     * Content is set after show(). The window width is two thirds of the screen by integer
     * arithmetic, so a 1080-pixel screen gives 1080 / 3 * 2 = 720 pixels.
     */
    private void initVirtualCasherDialog(int layout) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();

        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 3 * 2;
        dialogWindow.setAttributes(lp);

        TextView title = (TextView) dialogWindow
                .findViewById(R.id.setting_dialog_title);

        title.setText("优惠券和赠送金额不能同时使用,确定使用优惠券吗?");
        TextView okBtn = (TextView) dialogWindow.findViewById(R.id.setting_dialog_ok);
        TextView cancelBtn = (TextView) dialogWindow.findViewById(R.id.setting_dialog_cancel);

        // Confirming opens the coupon picker with only orderamount and no use_range. It still uses
        // request code 87, so the result reaches onActivityResult.
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(OrderTaxiPayActivity.this, CouponListActivity.class);
                intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(total)));
                startActivityForResult(intent, 87);

            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Downloads the driver avatar off the main thread and sets it in onPostExecute, which runs on
     * the main thread. A null bitmap leaves the current image in place.
     */
    class getImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = getImageForJava(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                driverImg.setImageBitmap(result);
            }

        }

    }

    /**
     * Blocking fetch used by the background task. It decodes the body only for HTTP 200 and
     * returns null for any other status, an IOException or undecodable data; the connection is
     * always disconnected in finally.
     */
    private Bitmap getImageForJava(String path) {
        URL url = null;
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(path);
            connection = (HttpURLConnection) url
                    .openConnection();
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * 市内网约车-获取订单费用
     */
    private void getDsnPayMoney() {
        // Unlike the layer from waitingLayerShow, this one can be cancelled by the passenger.
        waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        waitingLayer.show();

        // Reads orderId again from the intent into a local that hides the field; both come from
        // the same extra.
        String orderId = getIntent().getStringExtra("orderId");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "dsnpassengers.getPassBillDetails");
        params.put("orderId", orderId);
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("TAGdata", content);
                waitingLayer.dismiss();
                orderDetail1 = new GsonFrame<OrderDetailFile1>().parseDataWithGson(content, OrderDetailFile1.class);
                // Only a "0000" reply with a price bean updates the screen: the displayed fare,
                // total and preMoney all come from totalMoney, and then the breakdown dialog
                // opens. If the response or the price bean is missing, nothing is set and no
                // message appears.
                if (orderDetail1.getCode().equals("0000")) {
                    if (orderDetail1.getResponse() != null) {
                        if (orderDetail1.getResponse().getPriceBean() != null) {
                            payMoneyTv.setText(Util.moneyFormat(Double.parseDouble(orderDetail1.getResponse().getPriceBean().getTotalMoney())) + "元");
                            total=orderDetail1.getResponse().getPriceBean().getTotalMoney();
                            preMoney = Double.parseDouble(total);
                            showDjOrderDetailDialog(orderDetail1);

                        }
                    }

                } else {
                    ToastUtils.showTaost(OrderTaxiPayActivity.this, orderDetail1.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                waitingLayer.dismiss();
                super.onFailure(error);
            }
        });


    }

    /**
     * 网约车-余额消费
     */
    private void balancePay() {

        // 开网约车支付获取方式
        String casherNum = sp.getString("casherNum", "");
        Double money = 0.00;
        String couponAnts = "";
        String couponList = "";
        JSONObject coupons = new JSONObject();
        // With a coupon, the paid amount is preMoney minus mAmount, and the coupon goes out as a
        // JSON object; without one, the deduction is the smaller virtual-cash value. Example:
        // preMoney 30 with a coupon of 5 pays 25 with deductibleCount "0". With no coupon and
        // values 3 and 2, it deducts 2 and pays 28.
        if (userCouponFlag) {
            money = preMoney - Double.parseDouble(mAmount);
            try {
                coupons.put("couponId", couponCode);
                coupons.put("couponAmt", mAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponList = coupons.toString();
            couponAnts = "0";
        } else {
            //使用赠送金额

            if (mVistualMoney > mBalanceVistual) {
                couponAnts = Util.getDecimalFormat(mBalanceVistual);

            } else {
                couponAnts = Util.getDecimalFormat(mVistualMoney);

            }
            money = preMoney - Double.parseDouble(couponAnts);
        }

        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("tokenId", tokenId);
        params.put("flag", "0");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());
        // couponList is wrapped in brackets here, so with no coupon the server receives "[]".
        params.put("couponList", "[" + couponList + "]");
        params.put("payMoneyCount", Util.getDecimalFormat(money));
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", couponAnts);

        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                waitingLayer.dismiss();
                Log.e("市内网约车余额支付= ","" + content);

                CancelOrderFile file = new GsonFrame<CancelOrderFile>().parseDataWithGson(content, CancelOrderFile.class);
                // On "0000", the coupon, if any, is redeemed before moving to the comment screen.
                // On "0009", the first sub_errors message is shown, and a message containing the
                // already-paid text also moves on, so a repeated attempt still leaves this screen.
                if (file.getCode().equals("0000")) {
                    if (!TextUtils.isEmpty(couponCode)) {
                        verificationCoupon(couponCode, total);
                    }

                    ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付成功");
                    startOrderCommentActivity();
                } else if (file.getCode().equals("0009")) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        jsonObject1.getString("code");
                        String message = jsonObject1.getString("message");
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, message);
                        if (message.contains("订单已支付")) {
                            startOrderCommentActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                waitingLayer.dismiss();
                ToastUtils.showTaost(OrderTaxiPayActivity.this, "网络错误，请检查网络");
            }
        });

    }


    private void wxPay() {

        String couponAnts = "";

        Double money = 0.00;
        String couponList = "";
        JSONObject coupons = new JSONObject();

        // Uses the same amount rule as balancePay. The result is also stored in total as formatted
        // text, which requestForWX later saves under the money preference key.
        if (userCouponFlag) {

            try {
                coupons.put("couponId", couponCode);
                coupons.put("couponAmt", mAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponList = coupons.toString();
            money = preMoney - Double.parseDouble(mAmount);
            couponAnts = "0";

        } else {
            //获取虚拟现金券支付金额

            if (mVistualMoney > mBalanceVistual) {
                couponAnts = Util.getDecimalFormat(mBalanceVistual);
            } else {
                couponAnts = Util.getDecimalFormat(mVistualMoney);
            }


            money = preMoney - Double.parseDouble(couponAnts);
        }


        total = Util.getDecimalFormat(money);


        // 开网约车支付获取方式
        String casherNum = sp.getString("casherNum", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("totalFee", Util.getDecimalFormat(money));
        params.put("couponList", "[" + couponList + "]");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);
        params.put("flag", "0");

        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        //虚拟现金券支付编码
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        //虚拟现金券支付金额
        params.put("deductibleCount", couponAnts);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("微信支付OrderPayActivity=", " " + content);
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // On "0000", the response object is mapped to WXinfo and handed to
                    // requestForWX, which dismisses the waiting layer itself. The other branches,
                    // including a reply that is not valid JSON, dismiss it here.
                    if ("0000".equals(jsonObject.getString("code"))) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                        WXinfo wXinfo = gson.fromJson(jsonObject1.toString(), WXinfo.class);
                        // The package value is copied by hand from the raw JSON onto the WXinfo
                        // object before the pay request is built.
                        wXinfo.setPackag(jsonObject1.getString("package"));
                        requestForWX(wXinfo);
                    } else if (jsonObject.getString("code").equals("0009")) {
                        waitingLayer.dismiss();
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            String message = jsonObject1.getString("message");
                            ToastUtils.showTaost(OrderTaxiPayActivity.this, message);
                            if (message.contains("订单已支付")) {
                                startOrderCommentActivity();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitingLayer.dismiss();
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付失败,服务器开小差啦");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    waitingLayer.dismiss();
                    ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付失败,服务器开小差啦");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                waitingLayer.dismiss();
                ToastUtils.showTaost(OrderTaxiPayActivity.this, "网络错误，请检查网络");

            }
        });


    }

    /**
     * 微信支付请求
     */
    private void requestForWX(WXinfo mWXInfo) {

        // 开网约车支付获取方式
        String casherNum = sp.getString("casherNum", "");

        // The fields from the server reply map one to one onto PayReq; outTradeNo is also kept in
        // the activity field.
        String appid = mWXInfo.getAppid();
        String noncestr = mWXInfo.getNoncestr();
        String packageValue = mWXInfo.getPackag();
        String partnerid = mWXInfo.getPartnerid();
        String sign = mWXInfo.getSign();
        String timestamp = mWXInfo.getTimestamp();
        String prepayid = mWXInfo.getPrepayid();
        String outTradeNo = mWXInfo.getOutTradeNo();
        this.outTradeNo = mWXInfo.getOutTradeNo();
        // The pay request is sent only if the installed WeChat client reports an API level of at
        // least this threshold; otherwise a toast says the version cannot pay.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x22000001) {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.packageValue = packageValue;
            req.sign = sign;
            req.extData = "app data"; // optional
            // sendReq reports whether the request was passed to the WeChat app, not whether the
            // payment succeeded. Only when it returns true is the payment context (trade number,
            // amount, receiver and order id) written to preferences.
            boolean b = api.sendReq(req);
            if (b) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo);
                editor.putString("flag", "0");
                editor.putString("money", total);
                editor.putString("recvCasherName", driverInfo.get(0).getName());
                editor.putString("recvCasherId", driverInfo.get(0).getCasherNum());
                editor.putString("casherNum", casherNum);
                editor.putString("orderId", getIntent().getStringExtra("orderId"));
                editor.putString("flag", "0");
                editor.commit();
                CheckIsCity.ISCITY = 0;
            }
        } else {
            ToastUtils.showTaost(this, "您的微信版本暂时不支持支付");
        }
        // Reached on both branches, after sendReq has returned.
        waitingLayer.dismiss();
    }

    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    /**
     * Static so that the static buildOrderParamMap can read it. It is set from preferences in
     * initData and is shared by every instance of this activity.
     */
    private static String mNotifyUrl;
    /**
     * The server-provided payRequest string from the Alipay reply, appended unchanged after the
     * encoded parameters in pay().
     */
    private String keyPrivate;
    /**
     * Trade number from the latest Alipay or WeChat reply; sendOrderMessage sends it back to the
     * server.
     */
    private String outTradeNo;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.e("支付成功回调", "payResult==   " + msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Kept in a field because sendOrderMessage reads it to choose cashStatus.
                    resultStatus = payResult.getResultStatus();
                    waitingLayer.dismiss();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkAlipayResult = 0;

                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付成功");
                        // Only status 9000 reports the payment to the server. The confirming,
                        // cancelled and failed branches only record checkAlipayResult and leave
                        // the passenger on this screen.
                        sendOrderMessage();

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付结果确认中");
                        checkAlipayResult = 2;

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 该笔订单支付取消
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, "订单支付取消");
                        checkAlipayResult = 1;
                    } else {
                        // 其他状态值则为支付失败
                        ToastUtils.showTaost(OrderTaxiPayActivity.this, "支付失败");
                        checkAlipayResult = 1;
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    private String resultStatus;

    /**
     * Package-visible field, so the payment Runnable in pay() can read the finished order string.
     */
    String orderInfo;

    private void zhifubaoPay() {
        String couponAnts = "";
        Double money = 0.00;
        String couponList = "";
        JSONObject coupons = new JSONObject();

        // Uses the same amount rule as balancePay: a coupon subtracts mAmount, otherwise the
        // smaller virtual-cash value is deducted. The result is sent as totalFee.
        if (userCouponFlag) {
            try {
                coupons.put("couponId", couponCode);
                coupons.put("couponAmt", mAmount);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            couponList = coupons.toString();
            money = preMoney - Double.parseDouble(mAmount);
            couponAnts = "0";

        } else {
            //获取虚拟现金券支付金额

            if (mVistualMoney > mBalanceVistual) {
                couponAnts = Util.getDecimalFormat(mBalanceVistual);
            } else {
                couponAnts = Util.getDecimalFormat(mVistualMoney);

            }


            money = preMoney - Double.parseDouble(couponAnts);
        }

        // Unlike in wxPay, total is reset here to the undiscounted fare, and pay() subtracts the
        // coupon from it itself. Example: preMoney 30 with a coupon of 5 sends totalFee 25, sets
        // total to "30.0", and pay() computes 25 again for total_amount.
        String payMoney = preMoney + "";


        total = payMoney;

        // 开网约车支付获取方式
        String casherNum = sp.getString("casherNum", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);
        params.put("totalFee", Util.getDecimalFormat(money));
        params.put("couponList", "[" + couponList + "]");
        params.put("flag", "0");
        params.put("prvCode", sp.getString("provinceCode", ""));
        params.put("cityCode", sp.getString("cityCode", ""));
        params.put("distCode", sp.getString("districtCode", ""));
        //虚拟现金券支付编码
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        //虚拟现金券支付金额
        params.put("deductibleCount", couponAnts);

        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("aaaaaa", "alipay:" + content);
                try {
                    Gson gson = new Gson();
                    PayResponseInfo payResponseInfo = gson.fromJson(content, PayResponseInfo.class);
                    // On "0000", the payRequest and outTradeNo from the reply start the SDK
                    // payment, and the method returns with the waiting layer still showing;
                    // mHandler dismisses it when the SDK result arrives.
                    if ("0000".equals(payResponseInfo.getCode())) {
                        keyPrivate = payResponseInfo.getResponse().getPayRequest();
                        outTradeNo = payResponseInfo.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);

                        return;
                    } else if (payResponseInfo.getCode().equals("0009")) {
                        waitingLayer.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            String message = jsonObject1.getString("message");


                            ToastUtils.showTaost(OrderTaxiPayActivity.this, message);

                            // For the already-paid message, the comment screen is opened directly,
                            // without the CLEAR_TOP and SINGLE_TOP flags that
                            // startOrderCommentActivity adds.
                            if (message.contains("订单已支付")) {
                                Intent intentComment = new Intent(OrderTaxiPayActivity.this, OrderCommentAcitvity.class);
                                intentComment.putExtra("orderId", getIntent().getStringExtra("orderId"));
                                intentComment.putExtra("driverInfo", (Serializable) driverInfo);
                                startActivity(intentComment);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitingLayer.dismiss();
                    }
                } catch (Exception e) {
                    waitingLayer.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                waitingLayer.dismiss();
            }
        });
    }

    /**
     * call alipay sdk pay. 调用支付宝支付
     */
    public void pay(String keyPrivate,String outTraNo) {
        Double orderamount = preMoney;

        // Sets the Alipay amount from total: with a coupon it subtracts mAmount, otherwise it uses
        // total as is, so the virtual-cash deduction is not taken off here.
        if (userCouponFlag) {
            orderamount= Double.parseDouble(total) - Double.parseDouble(mAmount);
        } else {
            orderamount=Double.parseDouble(total);
        }

        // The stored alipayKey preference fills app_id, and the server's trade number fills
        // out_trade_no.
        Map<String,String>  mMap=buildOrderParamMap(sp.getString("alipayKey", ""), "支付", orderamount, "打车支付", outTraNo);

         // The parameters are URL-encoded and joined with &, then the server-provided payRequest
         // is appended after a final &. The SDK receives this whole string.
         orderInfo = buildOrderParam(mMap, true) + "&" + keyPrivate;

        Log.e("rsaSign3",orderInfo);

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result
        // map to mHandler with what set to SDK_PAY_FLAG. The true argument asks the SDK to show
        // its loading UI.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderTaxiPayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31",result.toString());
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
    public static Map<String, String> buildOrderParamMap(String appId, String subject, double preMoney, String body,String orderId) {

        // Reads the static mNotifyUrl, so initData must have run first. biz_content is JSON
        // assembled by string concatenation with a 30-minute timeout, and timestamp is device
        // local time in this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = format.format(new Date());

        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + Util.getDecimalFormat(preMoney) + "\",\"subject\":\"" + subject + "\",\"body\":\"" + body + "\",\"out_trade_no\":\"" + orderId + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("notify_url", mNotifyUrl);
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", nowTime);
        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * build the order scheme. 构建支付订单参数信息
     *
     * @param map 支付订单参数
     * @return
     */
    public static String buildOrderParam(Map<String, String> map, boolean keyValueEncode) {
        // Keys come in HashMap iteration order, which is unspecified. Each pair is joined with &,
        // and the last pair is appended without a trailing separator. The map needs at least one
        // entry, since an empty map makes keys.get(-1) throw.
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            sb.append(buildKeyValue(key, map.get(key), keyValueEncode)).append("&");
        }

        String lastKey = keys.get(keys.size() - 1);
        sb.append(buildKeyValue(lastKey, map.get(lastKey), keyValueEncode));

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
        // With isEncode, the value is URL-encoded as UTF-8, so a space becomes + and & becomes
        // %26. If UTF-8 were unsupported, the raw value would be used instead.
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=");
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


    protected void sendOrderMessage() {
        // 开网约车支付获取方式
        String casherNum = sp.getString("casherNum", "");
        Double money = preMoney;

        // Amount reported to the server: total minus mAmount with a coupon, total alone otherwise.
        // After zhifubaoPay, total is the undiscounted preMoney, so 30 with a coupon of 5 reports
        // 25.
        if (userCouponFlag) {
            money = Double.parseDouble(total) - Double.parseDouble(mAmount);
        } else {
            money = Double.parseDouble(total);
        }


        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", tokenId);
        // mHandler calls this only on status 9000, so cashStatus is "1" on that path.
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("flag", "0");
        params.put("payCasherId", casherNum);
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", driverInfo.get(0).getCasherNum());
        params.put("recvCasherName", driverInfo.get(0).getName());
        params.put("payMoneyCount", Util.getDecimalFormat(money));
        params.put("cashMethod", "1");
        params.put("otherCashTime", Util.nowStr());
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", outTradeNo);
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("normBusn", "0");
        // Unlike the other requests, cityCode defaults to "3401" when no city is stored.
        params.put("cityCode", sp.getString("cityCode", "3401"));
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                CancelOrderFile file = new GsonFrame<CancelOrderFile>().parseDataWithGson(content, CancelOrderFile.class);
                // Navigates only when the server accepts and the SDK reported success
                // (checkAlipayResult 0). SINGLE_TOP reuses a comment screen that is already on
                // top.
                if (file.getCode().equals("0000")) {
                    if (checkAlipayResult == 0) {
                        if (!TextUtils.isEmpty(couponCode)) {
                            verificationCoupon(couponCode, total);
                        }

                        Intent intentComment = new Intent(OrderTaxiPayActivity.this, OrderCommentAcitvity.class);

                        intentComment.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentComment.putExtra("orderId", getIntent().getStringExtra("orderId"));
                        intentComment.putExtra("driverInfo", (Serializable) driverInfo);
                        startActivity(intentComment);
                        finish();
                    }
                } else {
                    ToastUtils.showTaost(OrderTaxiPayActivity.this, "网络繁忙");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure shows a toast and leaves the passenger on this screen.
                ToastUtils.showTaost(OrderTaxiPayActivity.this, "网络错误，请检查网络");
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TLog.a("onActivityResult", "onActivityResult" + requestCode + "- " + resultCode);

        // Only the coupon picker (request 87) returning result code 88 is handled. data is read
        // without a null check, so that result must carry an Intent. The returned code, amount and
        // orderamount replace couponCode, mAmount and total and are saved to preferences.
        if (requestCode == 87) {

            if (resultCode == 88) {


                couponCode = data.getStringExtra("code");
                mAmount = data.getStringExtra("amount");
                total = data.getStringExtra("orderamount");

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("couponCode", couponCode);
                editor.putString("orderamount", total);
                editor.commit();

                // An empty code, for example when the picker returns no coupon, resets the row
                // text and both flags, so the payment paths ignore mAmount.
                if (!TextUtils.isEmpty(couponCode)) {
                    useCouponTv.setText("打车劵已抵扣" + mAmount + "元");
                    userCouponFlag = true;
                    pay0SwitchFlag = true;
                } else {
                    useCouponTv.setText("使用打车劵");
                    userCouponFlag = false;
                    pay0SwitchFlag = false;
                }
            }
        }
    }


    public void verificationCoupon(String code, String orderamount) {

        // Redemption takes two steps. First this posts user.takeSignCore with the coupon details
        // as a JSON sign parameter. Then, on a "0000" reply, it passes the returned mysign and the
        // same data to WebServiceClient.verificationCoupon.
        RequestParams params = new RequestParams();
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0");

        JSONObject jsonObject = new JSONObject();
        String nowTime = null;

        // keep is a 14-digit yyyyMMddHHmmss timestamp followed by a fixed six-character suffix, 20
        // characters in all. It is captured in keepData so the second call sends exactly the value
        // that was signed.
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        nowTime = sdf.format(nowDate);
        final String postfix = "321654";
        nowTime += postfix;
        final String keepData = nowTime;

        final String phone = sp.getString("phoneNumber", "");

        try {
            jsonObject.put("code", code);
            jsonObject.put("keep", nowTime);
            jsonObject.put("order_no", orderId);
            jsonObject.put("orderamount", orderamount);
            jsonObject.put("pay_order_no", orderId);
            jsonObject.put("phonenumber", phone);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses plain RequestParams without addSecret, unlike the other requests in this class.
        params.put("sign", jsonObject.toString());

        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                Gson gson = new Gson();
                TakeSignInfo takeSignInfo = gson.fromJson(content, TakeSignInfo.class);

                if (takeSignInfo.getCode().equals("0000")) {
                    String mysign = takeSignInfo.getResponse().getMysign();

                    WebServiceClient.getSharedClient(OrderTaxiPayActivity.this).verificationCoupon(keepData, orderamount, orderId, code, "1", phone, orderId, mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {

                        @Override
                        public void success(BaseResponse response) {

                            TLog.e("zhangsan" + response);
                            // Any successful callback clears the stored coupon keys, whatever
                            // error_msg contains.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("couponCode", "");
                            editor.putString("orderamount", "");
                            editor.commit();

                            if ("".equals(response.getError_msg())) {

                            } else {


                            }
                        }

                        @Override
                        public void failure(RetrofitError error, String codeString) {
                            ToastUtils.showTaost(OrderTaxiPayActivity.this, codeString);
                        }
                    });


                }
            }

            @Override
            public void onFailure(Throwable error) {

                ToastUtils.showTaost(OrderTaxiPayActivity.this, "调用出错");
            }

        });

    }


    @Override
    public void confirmClick(View v) {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 拦截返回键，返回叫车主页
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key leaves for the main call-car screen and finishes this one, the same as
            // the back icon.
            Intent back = new Intent(this, CallcarMainActivity.class);
            startActivity(back);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void waitingLayerShow() {
        // Creates a new layer on each call and stores it in the field, so later dismiss calls act
        // on the most recent layer. Touching outside does not close it.
        waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
        waitingLayer.setCanceledOnTouchOutside(false);
        waitingLayer.show();
    }

    // 初始化相关内容
    private void initPopup(int layoutID) {

        // 获取屏幕宽度
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The popup is one third of the screen width, for example 1080 / 3 = 360 pixels. The true
        // argument makes it focusable, so outside touches can close it.
        int screenWidth = manager.getDefaultDisplay().getWidth();
        pView = LayoutInflater.from(this).inflate(layoutID, null);

        // 根据布局文件动态显示相关内容
        find(layoutID, pView);

        // 新建PopupWindow对象 并指定布局文件,宽度,高度
        popupWindow = new PopupWindow(pView, screenWidth / 3,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        // 设定popupWindow以外部分可点击
        popupWindow.setOutsideTouchable(true);

        popupWindow
                .setAnimationStyle(R.style.CityListAnimation);

        // 给popwindow的布局文件注册一个触摸监听 当触摸了pView的时候 消失弹出窗口
        pView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed after the popup is dismissed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    // 根据布局文件初始化相关内容的处理
    private void find(int layoutID, View layout) {

        // 第二种布局
        if (layoutID == R.layout.order_wait_popup2) {
            // Only the order_wait_popup2 layout is handled: item 1 is hidden, and items 2 to 4
            // report to onClick, which matches their ids.
            pop2_item1 = (LinearLayout) layout
                    .findViewById(R.id.order_wait_pop2_item1);
            pop2_item2 = (LinearLayout) layout
                    .findViewById(R.id.order_wait_pop2_item2);
            pop2_item3 = (LinearLayout) layout
                    .findViewById(R.id.order_wait_pop2_item3);
            pop2_item4 = (LinearLayout) layout
                    .findViewById(R.id.order_wait_pop2_item4);

            // 设置点击监听
            pop2_item1.setVisibility(View.GONE);
            pop2_item2.setOnClickListener(this);
            pop2_item3.setOnClickListener(this);
            pop2_item4.setOnClickListener(this);
        }
    }

    // 显示行程分享的相关信息
    private void showJourneyShare() {
        // The share link is the stored shareWebsite with the passenger phone, userFlag 0 and the
        // region codes as query parameters. Fixed defaults are used when a code is missing, and
        // the values are concatenated without URL encoding.
        String shareWebsite = sp.getString("shareWebsite", "")
                + "?invitePhone=" + sp.getString("phoneNumber", "")
                + "&userFlag=" + "0" //司机为1，乘客为0
                + "&inviterPrvCode="
                + sp.getString("provinceCode", "340000")
                + "&inviterCityCode="
                + sp.getString("cityCode", "340100")
                + "&inviterDistCode="
                + sp.getString("districtCode", "340104");

        // The same link serves as the title URL, content URL and site URL of the OnekeyShare
        // dialog.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("快捷打车乘客端");

        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareWebsite);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("开启网约车,享受新体验");
        oks.setImageUrl(sp.getString("shareLogo", ""));

        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(shareWebsite);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("快捷打车就是好");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("快捷打车");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareWebsite);

        // 启动分享GUI
        oks.show(this);
    }

    private void doAutoShareTrip() {
        String autoShareTrip = sp.getString("autoShareTrip", "");
        String autoShareTimeBegin = sp.getString("autoShareTimeBegin", "");
        String autoShareTimeEnd = sp.getString("autoShareTimeEnd", "");

        // Nothing happens unless autoShareTrip is "1"; an empty or any other value returns without
        // sharing.
        if (TextUtils.isEmpty(autoShareTrip)) {
            return;
        }
        if ("1".equals(autoShareTrip)) {
            // When the begin and end strings are equal, sharing happens at any hour.
            if (autoShareTimeBegin.trim().equals(autoShareTimeEnd.trim())) {
                autoShareTrip();
            } else {
                // A same-day window shares when begin <= now < end, for example 8 to 18 at hour 9.
                // An overnight window (begin > end) shares when now >= begin or now < end, for
                // example 22 to 6 at hour 23 or 5. The two conditions cannot both hold, so at most
                // one request is sent.
                int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int begin = getShareHour(autoShareTimeBegin.trim());
                int end = getShareHour(autoShareTimeEnd.trim());

                if (begin <= nowHour && end > nowHour) {
                    autoShareTrip();
                }

                if (begin > end && (nowHour >= begin || end > nowHour)) {
                    autoShareTrip();
                }
            }
        }

    }

    private void autoShareTrip() {
        // Fire-and-forget request: the reply is only parsed and a failure is only logged, so the
        // payment flow does not wait on it.
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("method", "passager.autoShare");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject json = new JSONObject(arg0);
                    if ("0000".equals(json.getString("code"))) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
            }
        });

    }

    private int getShareHour(String string) {

        // Turns an hour string into an int: ":00" is removed, "00" becomes 0, and a leading zero
        // is dropped. For example, "08:00" gives 8, "00:00" gives 0 and "20:00" gives 20. A string
        // with other minutes leaves text that parseInt rejects with NumberFormatException.
        string = string.replace(":00", "");


        if ("00".equals(string)) {
            string = "0";
        } else if ("0".equals(string.substring(0, 1))) {
            string = string.replace("0", "");
        }
        return Integer.parseInt(string);
    }

    private void startOrderCommentActivity() {
        // Central exit after payment. It passes the order id and driver list, clears activities
        // above an existing comment screen and reuses it if it is on top, then finishes this
        // screen.
        Intent intentComment = new Intent(this, OrderCommentAcitvity.class);
        intentComment.putExtra("orderId",
                orderId);
        intentComment.putExtra("driverInfo", (Serializable) driverInfo);
        intentComment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentComment);
        finish();
    }

    public class PayReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent contents are not inspected; any matching broadcast leaves the screen.
            startOrderCommentActivity();
        }
    }

    private void showDjOrderDetailDialog(OrderDetailFile1 orderDetail) {
        // Fare summary from the server reply, showing distance, waiting time and total as text.
        // The dialog closes only through its close row, and the pricing-rule link opens the
        // itemised dialog.
        final BaseDialog dialog = new BaseDialog(this, R.style.BaseDialog, R.layout.order_pay_detail_layout);
        TextView tvDistance = (TextView) dialog.findViewById(R.id.distance);
        TextView tvWaitTime = (TextView) dialog.findViewById(R.id.wait_time);
        LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.ll_close);
        TextView total_money_tv = (TextView) dialog.findViewById(R.id.total_money);
        TextView jjgzTv = (TextView) dialog.findViewById(R.id.jjgz_tv);

        tvDistance.setText("" + orderDetail.getResponse().getTripMile());
        tvWaitTime.setText("" + orderDetail.getResponse().getWaitTime());
        total_money_tv.setText("" + orderDetail.getResponse().getPriceBean().getTotalMoney());

        llClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
        //计价规则
        jjgzTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showJjOrderDetailDialog(orderDetail);
            }
        });
    }

    private void showJjOrderDetailDialog(OrderDetailFile1 orderDetail) {

        // Itemised fare dialog. The fourth row is relabelled as the waiting fee and shows
        // waitMoney.
        final BaseDialog dialog = new BaseDialog(this, R.style.BaseDialog, R.layout.view_premoney_detail_popup2);
        TextView tvStartingPrice = (TextView) dialog.findViewById(R.id.starting_fare_tv);
        TextView tvFarAwayMoney = (TextView) dialog.findViewById(R.id.far_tv);
        TextView timeDurationPrice = (TextView) dialog.findViewById(R.id.long_tv);
        TextView Labileupmoney = (TextView) dialog.findViewById(R.id.lcf_tv);
        TextView lcf_name_tv = (TextView) dialog.findViewById(R.id.lcf_name_tv);
        lcf_name_tv.setText("等待费");
        TextView totalMoney = (TextView) dialog.findViewById(R.id.total_money);
        TextView close_ll = (TextView) dialog.findViewById(R.id.close_ll);

        // Each price is parsed with Double.parseDouble and formatted as #0.00, so "12.5" shows as
        // "12.50元". Every price field must therefore hold numeric text.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        tvStartingPrice.setText(decimalFormat.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getStartPrice())) + "元");
        tvFarAwayMoney.setText(decimalFormat.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getFarAwayMoney())) + "元");
        timeDurationPrice.setText(decimalFormat.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getTimeDurationPrice())) + "元");
        Labileupmoney.setText(decimalFormat.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getWaitMoney())) + "元");
        totalMoney.setText(decimalFormat.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getTotalMoney())) + "元");


        close_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }


    public void showTipsDialog() {
        // Manual fare entry, used when carBusn is neither 2 nor 3. The dialog is neither
        // cancelable nor closed by outside touches, so the passenger must enter an amount to
        // continue.
        View view = View.inflate(this, R.layout.special_line_taxi_pay, null);
        final AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();


        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的后面
        // An AlertDialog window keeps the soft keyboard away while this flag is set, and the
        // amount field needs the keyboard, so the flag is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值
        // Example: a 1080-pixel-wide screen gives 1080 / 4 * 3 + 80 = 890 pixels.
        p.width = (display.getWidth() / 4) * 3 + 80; // 宽度设置为屏幕的3/4再加80
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        window.setAttributes(p);


        textViewPay = (TextView) view.findViewById(R.id.tips_confirm_tv);
        editText = (EditText) view.findViewById(R.id.et_money);
        EditInputFilter editInputFilter = new EditInputFilter();
        InputFilter[] inputFilters = new InputFilter[]{editInputFilter};
        // EditInputFilter restricts what can be typed before the amount is parsed.
        editText.setFilters(inputFilters);
        textViewPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and a lone "." are rejected. Any other text is shown as typed and
                // parsed with Double.valueOf, so "25.5" sets preMoney to 25.5 and total to "25.5".
                if (editText.getText() != null && !editText.getText().toString().equalsIgnoreCase("") && !editText.getText().toString().equalsIgnoreCase(".")) {

                    payMoneyTv.setText(editText.getText() + "元");
                    preMoney = Double.valueOf(editText.getText().toString());
                    total = preMoney + "";
                    alertDialog.dismiss();
                } else {
                    ToastUtils.showTaost(v.getContext(), "请输入金额");
                    return;
                }

            }
        });


    }

}
