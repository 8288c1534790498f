/*
 * Books a dedicated-line trip and pays for it, on one screen with a carpool tab priced per person
 * and a charter tab priced per car for two car types. Start and end addresses arrive as RxBus
 * events, either from AMap location fixes or from the address pickers; an end change calls
 * getSpecialLinePrice, which refills prices, fees, line hours and car types. Passenger count,
 * coupon state and the chosen start time feed the total label, and getOrderBtnStatus enables
 * submission once all are set. confirmOrder places the order and stores orderId, then Alipay,
 * WeChat or balance payment runs; failures call submitCancelTask, and the success paths open
 * OrderWaitActivity.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.qqtheme.framework.picker.LinkagePicker;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AdvertisingListBean;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.GetSpecialLinePriceBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.ChangeDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.ChangeDialogFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity1;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
 * Booking state lives in fields shared by the click handlers, the network callbacks and the RxBus
 * consumer. Most money values are doubles, while the per-person price and the coupon amount are
 * kept as text and parsed again at each use, so those strings must always hold numeric text.
 */
public class CallCarSpecialLineFragment3 extends Fragment implements View.OnClickListener {
    /**
     * Set once onCreate has run; setUserVisibleHint checks it and returns early before creation.
     */
    protected boolean isCreated = false;
    /**
     * True while tab 0 (carpool, priced per person) is selected and false for tab 1 (charter,
     * priced per car). It picks which price feeds totals and coupon amounts, and confirmOrder
     * sends orderType "1" when it is true and "0" otherwise.
     */
    private boolean isFlag = true;
    private View rootView;
    private TabLayout tabLayout;
    private TextView startTime, submitOrder, personCount, totalPrice, textViewCancel, textViewOk,
            textViewXiaoFei, textViewTiShi, textViewChangeOrder, otherInfo, textViewShuShi, textViewHaoHua, textViewComfortable, textViewLuxurious, textViewCallCar;
    private ImageView jianButton, addButton;
    private View viewForGone, carType, orderRange, getViewForGone, pViewMoney;
    private LinearLayout linearLayout, linearLayoutTips, hcLay, linearLayoutPrice, linearLayoutXiaoFei;
    /**
     * Passenger count shown as "N人". It starts at 1; the plus button caps it at 4 when lineCarType
     * is 1 and at 6 otherwise, and the minus button never takes it below 1. Carpool subtotals and
     * dispatch fees are multiplied by it, and confirmOrder sends it as countPass.
     */
    private int person_count = 1;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * String state shared across requests. isOther is "1" only when another rider with a phone
     * number was chosen. mAmount is the coupon amount as text: "0.01" marks a percentage coupon
     * that applies carpoolRate, any other value is subtracted as yuan. dingDian* hold the end and
     * start coordinates last priced. startDate is the chosen departure as a date plus HH:mm.
     */
    private String isOther = "0", mAmount = "0", dingDianLat, phoneNumber, resultStatus, dingDianLon, cityCode, outTradeNo, orderInfo, orderId, passId, tokenId,
            dingDianLatStart, dingDianLonStart, lineCloseTime, lineOpenTime, dispatchTime, servicePhoneNum, kefuPhone, diaoDuFeiTiShi, sum, addressDetail, districtCode, districtName, provinceCode, provinceName, currentCity, currentCityCode, startDate;
    private Intent intent;
    private boolean userCouponFlag = false;
    /**
     * All four start at 0.0 through the chained initializers; lat2 and lon2 are later replaced
     * from the config preferences and by each location fix, and confirmOrder sends them as
     * orderLat and orderLng.
     */
    private Double lat = (double) 0, lon = lat, lat2 = lon, lon2 = lon;
    /**
     * useRange "3" makes getCoupon sign the full payload and query getCoupon1. keepData is a
     * timestamp plus suffix that must be identical in the signing request and in the coupon
     * request that follows it.
     */
    private String couponCode, orderamount, endCityCode, jsStr, startCityCode, keyPrivate, keepData, useRange = "3";
    String otherName, otherPhone, lineId;
    private List<CouponResultResponse.ResponseBean> mList;
    private TextView yhqTv, priceTv, bclxTv, shaohuaTv, ycxyTv;
    private EditText startAddress, endAddress;
    private RadioButton radioButtonShuShi, radioButtonShangWu;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private CheckBox checkBox;
    private PopupWindow popupWindow, popupWindow2, popupWindow3, payWindow;
    private WheelView wvaMoney;
    /**
     * Items for the fee wheel; the selected index equals the yuan amount, so index 3 is "3元", and
     * initPopup2 stores that index in feeMoneyss.
     */
    private static final String[] MONEY = {"0元", "1元", "2元", "3元", "4元", "5元", "6元", "7元", "8元", "9元", "10元"};
    /**
     * Message.what used by the Alipay worker thread to deliver its result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Static so the static buildOrderParamMap can read it; loaded from the alipayNotifyurl
     * preference in onCreateView, so it is empty until a view has been created.
     */
    private static String mNotifyUrl;
    public static final String PARTNER = "ALIPAY_APP_ID";
    public static final String SELLER = "seller@merchant.example";
    private RelativeLayout relativeLayoutDiaoDu;
    /**
     * totalMoney is the carpool subtotal, price times person_count, before fee and coupon; many
     * branches treat totalMoney > 0 as meaning a price has been loaded. dispatchFee is the
     * per-seat fee from the price response.
     */
    private double totalMoney = 0, dispatchFee;
    /**
     * Per-car charter prices from the price response: totalPrices for the comfortable type and
     * businessPrice for the business type. changeAllStatus resets both to 0 whenever the route
     * changes.
     */
    double businessPrice, totalPrices;
    private IWXAPI api;
    /**
     * Per-person carpool price as text, "0.0" until a price response arrives; it is parsed with
     * Double.parseDouble wherever a subtotal is needed.
     */
    String price = "0.0";
    private PayReceiver payReceiver;
    /**
     * dispatchFeeShow is the fee actually charged: dispatchFee times person_count in carpool,
     * times 4 for a comfortable charter and times 6 for a business charter. money is the payable
     * amount read back from the total label in confirmOrder. carpoolRate is the percentage kept
     * under a percentage coupon, so 85 charges 85 percent of the fare.
     */
    private double dispatchFeeShow, money, carpoolRate;
    /**
     * Page number sent by the getCoupon2 branch of getCoupon.
     */
    private Integer pageNo = 1;
    /**
     * Platform receiving account filled by getCompanyAccount; every payment method sends it as
     * recvCasherId, so payments rely on that request having answered first.
     */
    private String mCompayCount;
    private WaitingLayer waitingLayer;
    /**
     * mPayType records the chosen method (1 Alipay, 2 WeChat, 3 balance) for confirmOrder's reply.
     * lineCarType comes from the server: 0 offers both types, 1 comfortable only, any other value
     * business only; its initial 5 allows up to 6 passengers before a price arrives.
     * checkAlipayResult is 0 after an Alipay "9000" result, which sendOrderMessage requires before
     * continuing. carTypeFlag is sent as carType.
     */
    private int mPayType, feeMoney, flagToYouHuiQuan, feeMoneyss, lineCarType = 5, checkAlipayResult, carTypeFlag;
    /**
     * flag mirrors the selected tab (0 carpool, 1 charter) for changeOrderStatus; flagCarType is
     * the charter type in use, 1 comfortable or 2 business.
     */
    int flag, flagCarType = 1;
    /**
     * Counts start-address events posted from location fixes; after three, fixes stop posting
     * start events.
     */
    private int locationPostCount;
    /**
     * Set only when the ad request is actually sent, so a recreated view does not request and add
     * the ad images again.
     */
    private boolean advertisingRequested;
    /**
     * Runs the 5-second ad retries; onDestroyView removes all its pending callbacks.
     */
    private final Handler advertisingHandler = new Handler();
    /**
     * Set only by the RxBus consumer. getSpecialLinePrice, confirmOrder and
     * startOrderWaitAcitivity dereference both, so both must be set before pricing, ordering or
     * opening the waiting screen.
     */
    private SpecialLineAddressBean startBean, endBean;
    /**
     * One instance reused by every location fix. Because it is posted as the start bean, startBean
     * can be this same object, and its fields then keep following later fixes even after the three
     * posts are used up.
     */
    SpecialLineAddressBean specialLineAddressBean;
    ChangeDialog changeDialog;
    ChangeDialogFragment changeDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so the lookups and listener setup
        // below run again on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.callcar_choice_special_line2, container, false);
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID", false);
        // A reused root may still be attached to the previous container; Android lets a view have
        // only one parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView); //移除当前View
        }

        // A new client is made on every view creation because onDestroyView destroys and nulls the
        // previous one; setMapOption configures and starts it further down.
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 支付结果通知
        IntentFilter filter = new IntentFilter();
        // The three actions route payment outcomes to PayReceiver: the first opens the waiting
        // screen, the WeChat fail and cancel actions cancel the order.
        filter.addAction("com.calridex.XYNetCarPassenger.broadcast.airport");
        filter.addAction("WXPAyFail");
        filter.addAction("WXPAyCancel");
        payReceiver = new PayReceiver();
        // Registered as not exported, so other apps cannot deliver these actions; each
        // registration here is paired with the unregister in onDestroyView.
        getActivity().registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Asynchronous; its answer fills mCompayCount for the later payment requests.
        getCompanyAccount();
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        edit = sp.edit();
        // Session values read once per view: the Alipay notify URL, passId and the token stored
        // under "tocken", which the order, coupon and payment requests send.
        mNotifyUrl = sp.getString("alipayNotifyurl", "");
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        String choiceCity = sp.getString("choiceCity", "");
        String choice_city_code = sp.getString("choice_city_code", "");
        // Copies the chosen city into the start keys, so the start city preferences match the
        // current choice before any location fix arrives.
        edit.putString("startCode", choice_city_code);
        edit.putString("startCityName", choiceCity);
        edit.commit();
        // Shared progress layer: confirmOrder shows it, and each terminal path of the payment
        // flows dismisses it.
        waitingLayer = new WaitingLayer(getActivity(), R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        TextView ckxz_tv = rootView.findViewById(R.id.ckxz_tv);
        ckxz_tv.setOnClickListener(this);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        endAddress = rootView.findViewById(R.id.end_address);
        startAddress = rootView.findViewById(R.id.start_address);
        startAddress.setOnClickListener(this);
        endAddress.setOnClickListener(this);
        startTime = rootView.findViewById(R.id.start_time);
        otherInfo = rootView.findViewById(R.id.other_info);
        startTime.setOnClickListener(this);
        // Time selection stays disabled until a price response carries lineOpenTime, because the
        // slot list needs dispatchTime and the line hours.
        startTime.setEnabled(false);
        otherInfo.setOnClickListener(this);
        // These locals, not the hcLay field, are what the tab listener captures to switch between
        // the carpool and charter blocks.
        LinearLayout hcLay = rootView.findViewById(R.id.hc_lay); // 拼车
        hcLay.setOnClickListener(this);
        relativeLayoutDiaoDu = rootView.findViewById(R.id.diaodu_rl);
        relativeLayoutDiaoDu.setOnClickListener(this);
        jianButton = rootView.findViewById(R.id.jian_button);
        personCount = rootView.findViewById(R.id.person_count);
        addButton = rootView.findViewById(R.id.add_button);
        jianButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        LinearLayout bcLay = rootView.findViewById(R.id.bc_lay); // 包车
        bcLay.setOnClickListener(this);
        LinearLayout bclxLin = rootView.findViewById(R.id.bclx_lin);
        bclxLin.setOnClickListener(this);
        bclxTv = rootView.findViewById(R.id.bclx_tv);
        shaohuaTv = rootView.findViewById(R.id.shaohua_tv);
        shaohuaTv.setOnClickListener(this);
        linearLayoutPrice = rootView.findViewById(R.id.everyone_price);
        textViewXiaoFei = rootView.findViewById(R.id.xiaofei_tv);
        textViewXiaoFei.setOnClickListener(this);
        linearLayoutXiaoFei = rootView.findViewById(R.id.diaodufei_price);
        linearLayoutXiaoFei.setOnClickListener(this);
        viewForGone = rootView.findViewById(R.id.view_togone);
        getViewForGone = rootView.findViewById(R.id.diaoduview_gone);
        priceTv = rootView.findViewById(R.id.price_tv);
        LinearLayout yhqLay = rootView.findViewById(R.id.yhq_lin);
        yhqLay.setOnClickListener(this);
        yhqTv = rootView.findViewById(R.id.yhq_tv);
        checkBox = rootView.findViewById(R.id.check_box);
        checkBox.setOnClickListener(this);
        ycxyTv = rootView.findViewById(R.id.ycxy_tv);
        ycxyTv.setOnClickListener(this);
        totalPrice = rootView.findViewById(R.id.total_price);
        submitOrder = rootView.findViewById(R.id.submit_order);
        submitOrder.setOnClickListener(this);
        // Stays disabled until getOrderBtnStatus sees both addresses, a start time, a priced total
        // and the checked agreement.
        submitOrder.setEnabled(false);
        // Guards against adding the two tabs again when the kept root view is reused.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("拼车"));
            tabLayout.addTab(tabLayout.newTab().setText("包车"));
        }
        // Detached layouts that initPopup2 wraps in popups; their buttons share this fragment's
        // onClick.
        pViewMoney = LayoutInflater.from(getActivity()).inflate(
                R.layout.callcar_main_wheelview2, null);
        carType = LayoutInflater.from(getActivity()).inflate(
                R.layout.callcar_main_specialline_cartype, null);
        orderRange = LayoutInflater.from(getActivity()).inflate(
                R.layout.callcar_main_specialline_order_range, null);

        wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
        textViewCancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
        textViewCancel.setOnClickListener(this);
        textViewOk = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);
        textViewOk.setOnClickListener(this);

        // 车型选择
        textViewComfortable = (TextView) carType.findViewById(R.id.car_type_comfortable_tv);
        textViewComfortable.setOnClickListener(this);
        textViewLuxurious = (TextView) carType.findViewById(R.id.car_type_luxurious_tv);
        textViewLuxurious.setOnClickListener(this);

        radioButtonShuShi = rootView.findViewById(R.id.rg_group_call_shushi);
        radioButtonShuShi.setOnClickListener(this);
        radioButtonShangWu = rootView.findViewById(R.id.rg_call_shangwu);
        radioButtonShangWu.setOnClickListener(this);

        // 选择服务范围
        textViewChangeOrder = (TextView) orderRange.findViewById(R.id.order_range_change_tv);
        textViewChangeOrder.setOnClickListener(this);
        textViewCallCar = (TextView) orderRange.findViewById(R.id.order_range_callcar_tv);
        textViewCallCar.setOnClickListener(this);

        // 广告
        linearLayout = rootView.findViewById(R.id.ll_forguanggao);
        // Both popups must exist before onClick can show payWindow, and initPopup2 needs wvaMoney
        // and the layouts found above.
        payPopup(R.layout.callcar_intercity_paypopup);
        initPopup2();
        // Tab 0 selects carpool and tab 1 charter; flag and isFlag change together before
        // changeOrderStatus redraws the price labels.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    isFlag = true;
                    hcLay.setVisibility(View.VISIBLE);
                    bcLay.setVisibility(View.GONE);
                    flag = 0;
                    changeOrderStatus();
                } else {
                    isFlag = false;
                    hcLay.setVisibility(View.GONE);
                    bcLay.setVisibility(View.VISIBLE);
                    flag = 1;
                    changeOrderStatus();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Every RxBusBean carries an address bean and a type: "start" replaces the start address,
        // anything else the end. A start change reprices only when an end exists and type1 is
        // null, so location-driven posts, which set type1, update the start without a request; an
        // end change always reprices, which needs startBean already set. Both reset the total to
        // "--.--", which keeps submission off until a new price arrives.
        compositeDisposable.add(RxBus.get().toFlowable().map(new Function<Object, RxBusBean>() {
            @Override
            public RxBusBean apply(Object t) throws Exception {
                return (RxBusBean) t;
            }
        }).subscribe(new Consumer<RxBusBean>() {
            @Override
            public void accept(RxBusBean rxBusBean) throws Exception {
                if (rxBusBean != null) {
                    SpecialLineAddressBean bean = (SpecialLineAddressBean) rxBusBean.bean;
                    if (rxBusBean.type.equalsIgnoreCase("start")) {
                        startBean = (SpecialLineAddressBean) rxBusBean.bean;
                        startAddress.setText(startBean.getAddress());
                        startCityCode = startBean.getCityCode();
                        totalPrice.setText("--.--");
                        Log.i("aaaaaabb", "startBean" + startBean.toString());
                        if (endBean != null && rxBusBean.type1 == null) {
                            getSpecialLinePrice();
                        }
                        getOrderBtnStatus();
                    } else {
                        endBean = (SpecialLineAddressBean) rxBusBean.bean;
                        endAddress.setText(endBean.getAddress());
                        Log.i("aaaaaabb", "endBean" + endBean.toString());
                        totalPrice.setText("--.--");
                        getSpecialLinePrice();
                        getOrderBtnStatus();
                    }
                }
            }
        }));
        // Starts continuous location; the first successful fix sets cityCode, which
        // getAdvertisingList waits for.
        setMapOption();
        // Skips the ad request when an earlier view of this fragment already sent it.
        if (!advertisingRequested) {
            getAdvertisingList();
        }
        // Restores saved region values; confirmOrder reads them again and falls back to startBean
        // when provinceCode is empty.
        provinceCode = sp.getString("provinceCode", "");
        provinceName = sp.getString("provinceName", "");
        districtCode = sp.getString("districtCode", "");
        districtName = sp.getString("districtName", "");
        addressDetail = sp.getString("addressDetail", "");
        String s1 = sp.getString("lat2", "0");
        // Double.parseDouble needs numeric text; the default "0" gives 0.0 when nothing was
        // stored.
        lat2 = Double.parseDouble(s1);
        TLog.e("street" + "\t" + lat2);
        String s2 = sp.getString("lon2", "0");
        lon2 = Double.parseDouble(s2);
        TLog.e("street" + "\t" + lon2 + "aaaaaaaaaaaaaaaa");
        return rootView;
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    /**
     * True until the first successful fix, which alone writes the current-city keys.
     */
    private boolean isFirst = true;

    /**
     * Configures the client for high-accuracy continuous fixes every 2000 ms with address data and
     * a 20000 ms network timeout, then registers the listener that turns each fix into region
     * state, preferences and a start-address event.
     */
    private void setMapOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(false); // 持续定位
        option.setOnceLocationLatest(true);
        option.setInterval(2000);

        // 地址
        option.setNeedAddress(true);
        option.setMockEnable(true);
        //定位请求超时时间
        option.setHttpTimeOut(20000);
        option.setWifiActiveScan(false);
        option.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(option);
        // Stopping before starting makes the new option take effect even if the client was already
        // running.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();

        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    Log.e("定位城市信息", "=  " + aMapLocation.toString());
                    // Error code 0 is a successful fix; every other code goes to the logging
                    // branch below.
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        //省份code
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);
                        //省份name
                        provinceName = aMapLocation.getProvince();
                        // 获取城市的code
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                        // The codes above come from the six-digit area code: for "123456",
                        // provinceCode is "12", cityCode is "123400" and districtCode is the full
                        // code. startCityCode is only filled while empty, so a city already chosen
                        // is kept.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        // 获取城市name
                        currentCity = aMapLocation.getCity();
                        currentCityCode = aMapLocation.getCityCode();
                        // 区域code
                        districtCode = aMapLocation.getAdCode();
                        //区域name
                        districtName = aMapLocation.getDistrict();
                        // 详细地址
                        startAddress.setText(aMapLocation.getAoiName());
                        // 纬度
                        lat2 = aMapLocation.getLatitude();
                        // 经度
                        lon2 = aMapLocation.getLongitude();
                        // A local editor on the same config preferences; it stores longitude under
                        // halfDistrictCode and latitude under halfDistrictName, and addressDetail
                        // is the value read earlier, not one taken from this fix.
                        SharedPreferences.Editor edit = getActivity().getSharedPreferences("config", 0).edit();
                        edit.putString("cityCode", cityCode);
                        edit.putString("choice_city_code", cityCode);
                        edit.putString("halfDistrictCode", Double.toString(lon2));
                        edit.putString("halfDistrictName", Double.toString(lat2));
                        edit.putString("addressDetail", addressDetail);
                        edit.putString("provinceCode", provinceCode);
                        edit.putString("provinceName", provinceName);
                        edit.putString("districtCode", districtCode);
                        edit.putString("districtName", districtName);
                        edit.commit();
                        // The start field text follows every successful fix, while the bean below
                        // is posted as a start event at most three times.
                        if (specialLineAddressBean == null) {
                            specialLineAddressBean = new SpecialLineAddressBean();
                        }
                        specialLineAddressBean.setAddress(aMapLocation.getAoiName());
                        specialLineAddressBean.setCityCode(cityCode);
                        specialLineAddressBean.setCityLat("" + lat2);
                        specialLineAddressBean.setCityLon("" + lon2);
                        specialLineAddressBean.setCityName(aMapLocation.getCity());
                        // type1 "location" tells the RxBus consumer not to request a price for
                        // this start change.
                        RxBusBean rxBusBean = new RxBusBean();
                        rxBusBean.bean = specialLineAddressBean;
                        rxBusBean.type = "start";
                        rxBusBean.type1 = "location";
                        // Limits location-driven start events to the first three fixes, so later
                        // fixes stop posting over a start address the user chose.
                        if (locationPostCount < 3) {
                            RxBus.get().post(rxBusBean);
                            Log.i("aaaa", "RxBus" + rxBusBean.toString() + "specialLineAddressBean" + specialLineAddressBean.toString());
                            locationPostCount++;
                        }
                        // Only the first successful fix writes the current-city and city-name
                        // keys; later fixes update cityCode and choice_city_code through the
                        // writes above.
                        if (isFirst) {
                            edit.putString("currentCity", currentCity);
                            edit.putString("cityName", currentCity);
                            edit.putString("cityCode", cityCode);
                            edit.putString("choiceCityCode", cityCode);
                            edit.putString("choice_city_code", cityCode);
                            edit.commit();
                        }
                        isFirst = false;
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // Error code 12 also shows a toast asking the user to turn location on;
                        // other error codes are only logged.
                        if(aMapLocation.getErrorCode() == 12){
                            ToastUtils.showTaost(getActivity(), "请开启定位功能");
                        }
                    }
                }
            }
        };
        //设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
    }

    /**
     * Undoes what onCreateView set up, so the next view creation can repeat it without doubling
     * subscriptions, retries or receivers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (compositeDisposable != null) {
            // clear disposes the RxBus subscription but keeps the container usable, so the next
            // onCreateView can add a new one.
            compositeDisposable.clear();
        }
        // Drops pending ad retries that would otherwise run getAdvertisingList after the view is
        // gone.
        advertisingHandler.removeCallbacksAndMessages(null);
        // The client is stopped, destroyed and nulled; onCreateView makes a fresh one.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        // 注销支付广播
        getActivity().unregisterReceiver(payReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-evaluates the submit button on each agreement toggle.
            case R.id.check_box:
                getOrderBtnStatus();
                break;
            // 舒适型
            case R.id.car_type_comfortable_tv:
                bclxTv.setText("舒适型");
                carTypeFlag = 1;
                flagCarType = 1;
                if (changeDialog != null) {
                    changeDialog.dismiss();
                }
                changeDialogFragment.dismiss();
                changeOrderStatus();
                break;
            // 商务型
            case R.id.car_type_luxurious_tv:
                bclxTv.setText("商务型");
                if (changeDialog != null) {
                    changeDialog.dismiss();
                }
                changeDialogFragment.dismiss();
                flagCarType = 2;
                changeOrderStatus();
                carTypeFlag = 2;
                break;
            // 直接用车
            case R.id.order_range_callcar_tv:
                popupWindow3.dismiss();
                break;
            // 修改订单
            case R.id.order_range_change_tv:
                popupWindow3.dismiss();
                break;
            // 提示
            case R.id.ckxz_tv:
                showTipsDialog();
                break;
            // 加一
            case R.id.add_button:
                // Plus raises the count within the line's cap, then recomputes the fee and, once a
                // price is loaded, the total. With price 30, dispatchFee 5 and 2 passengers:
                // subtotal 60, fee 10; no coupon (mAmount "0") gives 70, a 10-yuan coupon gives
                // 60, and a percentage coupon with carpoolRate 90 gives 60/100*90 + 10 = 64.
                addButton.setSelected(true);
                jianButton.setSelected(false);
                // Lines of type 1 allow at most 4 passengers, all others 6.
                if (lineCarType == 1) {
                    if (person_count < 4) {
                        person_count++;
                    }
                } else {
                    if (person_count < 6) {
                        person_count++;
                    }
                }
                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                // totalMoney stays 0 until a price is loaded, so the total label keeps "--.--"
                // before that while the fee and count labels still update.
                if (totalMoney > 0) {
                    // 总价个数
                    totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                    if (!mAmount.equalsIgnoreCase("0.01")) {
                        totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount) + dispatchFeeShow));
                    } else {
                        // 总价个数
                        totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                    }
                }
                textViewXiaoFei.setText(dispatchFeeShow + "元");
                personCount.setText(person_count + "人");
                break;
            // 减一
            case R.id.jian_button:
                jianButton.setSelected(true);
                addButton.setSelected(false);
                // Minus only refreshes the labels at 1 passenger; from 2 upwards it decrements and
                // applies the same fee and total formulas as plus.
                if (person_count > 1) {
                    person_count--;
                    dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                    if (totalMoney > 0) {
                        totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                        if (!mAmount.equalsIgnoreCase("0.01")) {
                            totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount) + dispatchFeeShow));
                        } else {
                            totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                        }
                    }
                }
                textViewXiaoFei.setText(dispatchFeeShow + "元");
                personCount.setText(person_count + "人");
                break;
            // 备注
            case R.id.shaohua_tv:
                // Request codes 5 and 4 are matched in onActivityResult with result codes 4 and 2.
                startActivityForResult(new Intent(getActivity(), CallcarMsgActivity.class), 5);
                break;
            // 接其他人
            case R.id.other_info:
                startActivityForResult(new Intent(getActivity(), CallcarSomebodyActivity.class), 4);
                break;
            // 出发时间
            case R.id.start_time:
                showStartTime();
                break;
            // 下单
            case R.id.submit_order:
                // A departure at or before now is refused with a dialog that also disables
                // submission; otherwise the payment chooser opens, and choosing a method places
                // the order.
                if (DataUtils.getTimeStringsToLong(startDate) <= System.currentTimeMillis()) {
                    Log.i("aaaaaa", startDate + DataUtils.getTimeStringsToLong(startDate) + "-----" + System.currentTimeMillis());
                    showDialogForYouHuiQuan("下单时间不可小于当前时间，请重新选择");
                } else {
                    payWindow.showAtLocation(submitOrder, Gravity.BOTTOM, 0, 0);
                }
                break;
            // 乘客协议
            case R.id.ycxy_tv:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "用车协议");
                intent.putExtra("loadUrl", sp.getString("dedicatedLineContractUrl", ""));
                startActivity(intent);
                break;
            // 优惠券
            case R.id.yhq_lin: {
                // The order amount handed to the coupon list depends on mode: carpool sends price
                // times passengers, charter sends the per-car price of the selected type. The
                // reply arrives with request code 87 and result code 88.
                Intent intent = new Intent(getActivity(), CouponListActivity1.class);
                if (isFlag) {
                    totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                    intent.putExtra("orderamount", "" + totalMoney);
                } else {
                    if (flagCarType == 1) {
                        intent.putExtra("orderamount", "" + totalPrices);
                    } else if (flagCarType == 2) {
                        intent.putExtra("orderamount", "" + businessPrice);
                    }
                }
                intent.putExtra("use_range", "3");
                startActivityForResult(intent, 87);
                break;
            }
            // 车型选择
            case R.id.rg_group_call_shushi:
                // Radio selection of the charter type; same flags and redraw as choosing it from
                // the car-type layout, without closing any dialog.
                carTypeFlag = 1;
                flagCarType = 1;
                changeOrderStatus();
                break;
            case R.id.rg_call_shangwu:
                flagCarType = 2;
                changeOrderStatus();
                carTypeFlag = 2;
                break;
            // 结束地点
            case R.id.end_address:
                // End field: without a start text it only asks for a start; with no end yet it
                // opens city selection limited by the start city's code; otherwise it opens
                // address editing with both city codes, the current end bean and the last priced
                // end coordinates.
                if (startAddress.getText().toString().equals("")) {
                    ToastUtils.showTaost(getActivity(), "请选择上车地点");
                } else if (endAddress.getText().toString().equals("")) {
                    intent = new Intent(getActivity(), SpecialLineSelectCityActivity2.class);
                    intent.putExtra("type", "end");
                    intent.putExtra("code", startBean.getCityCode());
                    startActivity(intent); // 选择目的地
                } else {
                    Intent intent1 = new Intent();
                    intent1.putExtra("fromCode", startBean.getCityCode());
                    intent1.putExtra("toCode", endBean.getCityCode());
                    intent1.putExtra("responseBean", endBean);
                    intent1.putExtra("type", "end");
                    intent1.putExtra("dingDianLat", dingDianLat);
                    intent1.putExtra("dingDianLon", dingDianLon);
                    Log.i("bbbbbb", "endBean----" + endBean.toString());
                    intent1.setClass(getContext(), CallCarSpecialLineAddressActivity1.class);
                    startActivity(intent1);
                }
                break;
            // 开始地点
            case R.id.start_address:
                // Start field: empty text opens start city selection; otherwise address editing
                // gets the start bean, the end city code and name when an end exists, and the last
                // priced start coordinates.
                if (startAddress.getText().toString().equals("")) {
                    intent = new Intent(getActivity(), SpecialLineSelectCityActivity2.class);
                    intent.putExtra("type", "start");
                    startActivity(intent); // 选择上车城市
                } else {
                    Intent intent1 = new Intent();
                    intent1.putExtra("fromCode", startBean.getCityCode());
                    if (endBean != null) {
                        intent1.putExtra("toCode", endBean.getCityCode());
                        intent1.putExtra("toCityName", endBean.getCityName());
                    }
                    intent1.putExtra("responseBean", startBean);
                    intent1.putExtra("type", "start");
                    intent1.putExtra("dingDianLat", dingDianLatStart);
                    intent1.putExtra("dingDianLon", dingDianLonStart);
                    intent1.setClass(getContext(), CallCarSpecialLineAddressActivity1.class);
                    startActivity(intent1);
                }
                break;
            // 调度费提示
            case R.id.diaodu_rl:
                // The fee explanation only opens when the line charges a dispatch fee.
                if (dispatchFee > 0) {
                    showDialogForDiaoDuFei();
                }
                break;
        }
    }

    /**
     * Ads need the city code from the first location fix; until it exists, this reschedules itself
     * on advertisingHandler every 5000 ms. Once sent, each returned item whose flag is "0" becomes
     * a full-width image with a 15-pixel top margin, loaded by Glide, that opens its link in
     * WebViewActivity when tapped.
     */
    private void getAdvertisingList() {
        if (cityCode != null && !cityCode.equals("")) {
            advertisingRequested = true;
            HttpRequestParams params = new HttpRequestParams();
            params.put("method", "adv.getAdvertisingList");
            params.put("cityCode", cityCode);  //城市Code
            params.put("advSys", "3");  // 广告使用方
            params.addSecret();
            HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    Log.e("aaaaaa", data);
                    Gson gson = new Gson();
                    AdvertisingListBean advertisingListBean = gson.fromJson(data, AdvertisingListBean.class);
                    // Only code "0000" with a non-empty list adds images; other replies and
                    // network failures add nothing and are not retried.
                    if (advertisingListBean.getCode().equals("0000")) {
                        if (advertisingListBean.getResponse() != null) {
                            if (advertisingListBean.getResponse().getObj() != null && advertisingListBean.getResponse().getObj().size() > 0) {
                                for (int i = 0; i < advertisingListBean.getResponse().getObj().size(); i++) {
                                    if (advertisingListBean.getResponse().getObj().get(i).getFlag().equalsIgnoreCase("0")) {
                                        ImageView imageView = new ImageView(linearLayout.getContext());
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                                        // 设置Margin
                                        params.setMargins(0, 15, 0, 0);

                                        imageView.setAdjustViewBounds(true);
                                        imageView.setLayoutParams(params);
                                        Glide.with(linearLayout.getContext()).asBitmap().load(advertisingListBean.getResponse().getObj().get(i).getUrl()).into(imageView);

                                        // 获取广告路由地址
                                        String url = advertisingListBean.getResponse().getObj().get(i).getAdurl();
                                        // url is captured per item, so each image opens its own
                                        // link.
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("type", "广告");
                                                intent.putExtra("loadUrl", url);
                                                startActivity(intent);  //点击广告跳转对应路由地址事件
                                            }
                                        });
                                        linearLayout.addView(imageView);
                                    }

                                }
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }
            });
        } else {
            // 城市未定位到时，5秒后重试
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getAdvertisingList();
                }
            };
            // The retry is cancelled in onDestroyView through removeCallbacksAndMessages.
            advertisingHandler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Thin alias called after a price response when carpoolRate differs from 100.
     */
    private void getYouHuiQuan() {
        getCoupon();
    }

    /**
     * 获取可用优惠券
     */
    public void getCoupon() {
        // Fetching coupons takes two requests: user.takeSignCore signs a JSON payload and returns
        // mysign, then WebServiceClient sends the same values with that signature. sp is reloaded
        // here in case the view has not set it.
        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", 0);
        }
        phoneNumber = sp.getString("phoneNumber", "");
        // The order amount is chosen as in the coupon click: carpool price times passengers, or
        // the per-car price of the charter type; with flagCarType outside 1 and 2 the previous
        // orderamount is kept.
        if (isFlag) {
            totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
            orderamount = "" + totalMoney;
        } else {
            if (flagCarType == 1) {
                orderamount = "" + totalPrices;
            } else if (flagCarType == 2) {
                orderamount = "" + businessPrice;
            }
        }
        // The city code must have six digits; a shorter code gets "00" appended, so "1234" becomes
        // "123400".
        final String couponCityCode = startCityCode != null && startCityCode.length() == 6 ? startCityCode : startCityCode + "00";
        RequestParams params = new RequestParams();
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0");
        JSONObject jsonObject1 = new JSONObject();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String s = simpleDateFormat.format(date);
        // keep is the current time as yyyyMMddHHmmss plus a fixed suffix; the same keepData must
        // reach getCoupon1 because the signature covers it.
        keepData = s + "654321";
        try {
            // With a use range the payload has five fields and the phone key is phonenumber;
            // without one only the phone number is signed, under the key phoneNumber.
            if (useRange != null && !useRange.equals("")) {
                jsonObject1.put("use_range", useRange);
                jsonObject1.put("city", couponCityCode);
                jsonObject1.put("keep", keepData);
                jsonObject1.put("orderamount", orderamount);
                jsonObject1.put("phonenumber", phoneNumber);
            } else {
                jsonObject1.put("phoneNumber", phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String signJson = jsonObject1.toString();
        params.put("sign", signJson);
        TLog.e("aaaaaajsStr----" + signJson);
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                TLog.e("aaaaaadata----" + data);
                Gson gson = new Gson();
                TakeSignInfo takeSignInfo = gson.fromJson(data, TakeSignInfo.class);
                // Only a "0000" signing reply leads to the coupon query; any other reply changes
                // nothing.
                if (takeSignInfo.getCode().equals("0000")) {
                    String mysign = takeSignInfo.getResponse().getMysign();
                    WebServiceClient sharedClient = WebServiceClient.getSharedClient(getActivity());
                    if (useRange != null && !useRange.equals("")) {
                        // Coupons for this range and city go to setYouHuiQuan; a failure only
                        // clears userCouponFlag.
                        sharedClient.getCoupon1(phoneNumber, orderamount, couponCityCode, useRange, mysign, keepData, new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                            @Override
                            public void success(CouponResultResponse couponResultResponse) {
                                TLog.e("aaaaaaCouponResultResponse1----" + couponResultResponse);
                                setYouHuiQuan(couponResultResponse);
                            }

                            @Override
                            public void failure(RetrofitError error, String message) {
                                TLog.e("aaaaaaRetrofitError----" + message);
                                userCouponFlag = false;
                            }
                        });
                    } else {
                        // Paged query by phone number; its result is only logged.
                        sharedClient.getCoupon2(phoneNumber, mysign, "" + pageNo, new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                            @Override
                            public void success(CouponResultResponse couponResultResponse) {
                                TLog.e("aaaaaaCouponResultResponse2----" + couponResultResponse);
                            }

                            @Override
                            public void failure(RetrofitError error, String message) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                TLog.e("aaaaaa" + content);
            }
        });
    }

    // 优惠券 数据
    private void setYouHuiQuan(CouponResultResponse couponResultResponse) {
        // Only a percentage coupon, recognised by amount "0.01", is applied automatically; the
        // first one in the list wins and fixed-amount coupons are passed over. The label shows the
        // discount as 100 minus carpoolRate, so a rate of 85 reads as 15 percent.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList = couponResultResponse.getCouponList();
        if (mList != null && mList.size() != 0) {
            // 只使用折扣券（金额为0.01），没有则不处理
            boolean hasDiscountCoupon = false;
            for (CouponResultResponse.ResponseBean responseBean : mList) {
                if (responseBean.getAmount().equalsIgnoreCase("0.01")) {
                    mAmount = responseBean.getAmount();
                    couponCode = responseBean.getBar_code();
                    yhqTv.setText("折扣:" + (100 - carpoolRate) + "%");
                    hasDiscountCoupon = true;
                    break;
                }
            }
            // Without a percentage coupon the method returns before touching the flag, the
            // preferences or the totals.
            if (!hasDiscountCoupon) {
                return;
            }
            // couponCode and the order amount are saved to preferences before the total is
            // recomputed.
            userCouponFlag = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("couponCode", couponCode);
            if (isFlag) {
                totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                editor.putString("orderamount", "" + totalMoney);
            } else {
                if (flagCarType == 1) {
                    editor.putString("orderamount", "" + totalPrices);
                } else if (flagCarType == 2) {
                    editor.putString("orderamount", "" + businessPrice);
                }
            }
            editor.commit();
            // Carpool example: price 40, 2 passengers, dispatchFee 5, carpoolRate 85 gives
            // 80/100*85 + 10 = 78. Charter uses 4 fee units for comfortable and 6 for business;
            // both charter branches test totalPrices > 0.
            if (totalMoney > 0 && isFlag) {
                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                getOrderBtnStatus();
            } else if (totalPrices > 0 && !isFlag && flagCarType == 1) {
                dispatchFeeShow = dispatchFee * 4;
                totalPrice.setText("￥" + Util.getDecimalFormat((totalPrices / 100) * (carpoolRate) + dispatchFeeShow));
            } else if (totalPrices > 0 && !isFlag && flagCarType == 2) {
                dispatchFeeShow = dispatchFee * 6;
                totalPrice.setText("￥" + Util.getDecimalFormat((businessPrice / 100) * (carpoolRate) + dispatchFeeShow));
            }
        }
    }

    /**
     * 判断下单按钮状态
     */
    private void getOrderBtnStatus() {
        // All five conditions must hold: both address texts longer than one character, a start
        // time other than the placeholder "出发时间", a total other than "--.--", and the agreement
        // box checked. Callers run it after each change to any of these.
        if (startAddress.getText().length() > 1 && endAddress.getText().length() > 1 && (!startTime.getText().toString().equalsIgnoreCase("出发时间"))
                && !totalPrice.getText().toString().equalsIgnoreCase("--.--") && checkBox.isChecked()) {
            submitOrder.setEnabled(true);
        } else {
            submitOrder.setEnabled(false);
        }
    }

    /**
     * 变更下单状态
     */
    private void changeOrderStatus() {
        // Carpool: the per-person label updates from price; the total is rebuilt only once a price
        // has made totalMoney positive, using the same coupon rules as the plus and minus buttons.
        if (flag == 0) {
            if (price != null && !price.equalsIgnoreCase("")) {
                priceTv.setText("¥" + price + "/人");
            }
            if (totalMoney > 0) {
                totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                textViewXiaoFei.setText(dispatchFeeShow + "元");
                if (!mAmount.equalsIgnoreCase("0.01")) {
                    totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount) + dispatchFeeShow));
                } else {
                    // 总价个数
                    totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                }
            }
        } else {
            // Charter: nothing changes before a per-car price arrives. Comfortable is shown when
            // flagCarType is 1 and the line is not business-only; otherwise business is shown
            // unless the line is comfortable-only, where the labels stay as they were. Example:
            // totalPrices 300, dispatchFee 5, mAmount "10" gives 300 - 10 + 20 = 310.
            if (totalPrices > 0) {
                if (flagCarType == 1 && lineCarType != 2) {
                    priceTv.setText("¥" + totalPrices + "/车");
                    dispatchFeeShow = dispatchFee * 4;
                    textViewXiaoFei.setText(dispatchFeeShow + "元");
                    // 总价个数
                    if (!mAmount.equalsIgnoreCase("0.01")) {
                        totalPrice.setText("￥" + Util.getDecimalFormat(totalPrices - Double.parseDouble(mAmount) + dispatchFeeShow));
                    } else {
                        // 总价个数
                        totalPrice.setText("￥" + Util.getDecimalFormat((totalPrices / 100) * (carpoolRate) + dispatchFeeShow));
                    }
                } else {
                    if (lineCarType != 1) {
                        priceTv.setText("¥" + businessPrice + "/车");
                        dispatchFeeShow = dispatchFee * 6;
                        textViewXiaoFei.setText(dispatchFeeShow + "元");
                        // 总价个数
                        if (!mAmount.equalsIgnoreCase("0.01")) {
                            totalPrice.setText("￥" + Util.getDecimalFormat(businessPrice - Double.parseDouble(mAmount) + dispatchFeeShow));
                        } else {
                            // 总价个数
                            totalPrice.setText("￥" + Util.getDecimalFormat((businessPrice / 100) * (carpoolRate) + dispatchFeeShow));
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询乘客未完成的订单
     */
    private void reconnectionTask() {
        // Looks up the passenger's unfinished order with passId and token, builds the intent for
        // the screen that matches its state and offers it in a dialog.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.remindPassOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.i("TAGdata", data);
                try {
                    if (data != null) {
                        JSONTokener(data);
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = null;
                        JSONObject jsonObject1 = null;
                        // Only the first response element's orderInfo decides the route; a null
                        // response leaves jsonArray null and falls through to the unpaid-order
                        // check.
                        if (!jsonObject.isNull("response")) {
                            jsonArray = jsonObject.getJSONArray("response");
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                jsonObject1 = jsonObject2.getJSONObject("orderInfo");
                            }
                        }
                        if (jsonObject.getString("code").equals("0000")) {
                            Intent reconnectionIntent;
                            List<Response> resDvdInfo = new ArrayList<>();
                            String contentString = "";
                            if (jsonArray != null && jsonArray.length() != 0) {
                                // Status 0 goes to OrderWaitActivity, except a carpool order
                                // (orderType 1) with carBusn other than 0 and a seatNumber, which
                                // goes to OrderMatchingActivity with the seat count and single
                                // price.
                                if (jsonObject1.getInt("orderStatus") == 0) {
                                    if (jsonObject1.getInt("orderType") != 1 || jsonObject1.getInt("carBusn") == 0) {
                                        reconnectionIntent = new Intent(getActivity(), OrderWaitActivity.class);
                                    } else if (!jsonObject1.isNull("seatNumber")) {
                                        reconnectionIntent = new Intent(getActivity(), OrderMatchingActivity.class);
                                        reconnectionIntent.putExtra("seatNumber", jsonObject1.getString("seatNumber"));
                                        reconnectionIntent.putExtra("singlePrice", jsonObject1.getString("price"));
                                    } else {
                                        reconnectionIntent = new Intent(getActivity(), OrderWaitActivity.class);
                                    }
                                } else {
                                    JSONObject jsonObject2;
                                    // For other statuses every response element contributes driver
                                    // and car details to resDvdInfo, passed on as a Serializable
                                    // list together with a checkCode marker.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject2 = jsonArray.getJSONObject(i);
                                        Response resDvdInfo1 = new Response();
                                        if (jsonObject2.has("name")) {
                                            resDvdInfo1.setName(jsonObject2.getString("name"));
                                        }
                                        if (jsonObject2.has("loginMobile")) {
                                            resDvdInfo1.setLoginMobile(jsonObject2.getString("loginMobile"));
                                        }
                                        if (jsonObject2.has("plateNum")) {
                                            resDvdInfo1.setPlateNum(jsonObject2.getString("plateNum"));
                                        }
                                        // A null avatar becomes an empty string rather than being
                                        // left unset.
                                        if (!jsonObject2.isNull("imgAvator")) {
                                            resDvdInfo1.setImgAvator(jsonObject2.getString("imgAvator"));
                                        } else {
                                            resDvdInfo1.setImgAvator("");
                                        }
                                        if (jsonObject2.has("driverId")) {
                                            resDvdInfo1.setDriverId(jsonObject2.getString("driverId"));
                                        }
                                        // casherNum, carColor and carModel are detected by
                                        // searching the element's JSON text, while the other keys
                                        // are detected with has.
                                        if (jsonObject2.toString().contains("casherNum")) {
                                            resDvdInfo1.setCasherNum(jsonObject2.getString("casherNum"));
                                        }
                                        if (jsonObject2.toString().contains("carColor")) {
                                            resDvdInfo1.setPlateColor(jsonObject2.getString("carColor"));
                                        }
                                        if (jsonObject2.has("brand")) {
                                            resDvdInfo1.setBrand(jsonObject2.getString("brand"));
                                        }
                                        if (jsonObject2.toString().contains("carModel")) {
                                            resDvdInfo1.setCarModel(jsonObject2.getString("carModel"));
                                        }
                                        if (jsonObject2.has("level")) {
                                            resDvdInfo1.setAvgEvalStar(jsonObject2.getDouble("level"));
                                        }
                                        if (jsonObject2.has("tripStatus")) {
                                            resDvdInfo1.setTripStatus(jsonObject2.getString("tripStatus"));
                                        }
                                        resDvdInfo.add(resDvdInfo1);
                                    }

                                    reconnectionIntent = new Intent(getActivity(), OrderWaitActivity.class);
                                    reconnectionIntent.putExtra("checkCode", "checkCode");
                                    reconnectionIntent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                }
                                // These extras are read from orderInfo with typed getters, so a
                                // missing key throws JSONException; the outer catch logs it and no
                                // dialog appears.
                                reconnectionIntent.putExtra("carType", jsonObject1.getInt("carType") + "");
                                reconnectionIntent.putExtra("orderId", jsonObject1.getString("orderId"));
                                reconnectionIntent.putExtra("orderPrescptType", jsonObject1.getInt("orderPrescptType"));
                                reconnectionIntent.putExtra("orderType", jsonObject1.getInt("orderType") + "");
                                reconnectionIntent.putExtra("orderStatus", jsonObject1.getInt("orderStatus"));
                                reconnectionIntent.putExtra("startString", jsonObject1.getString("orderStartAddress"));
                                reconnectionIntent.putExtra("startLat", jsonObject1.getDouble("orderStartLat"));
                                reconnectionIntent.putExtra("startLon", jsonObject1.getDouble("orderStartLng"));
                                reconnectionIntent.putExtra("terminiString", jsonObject1.getString("orderEndAddress"));
                                reconnectionIntent.putExtra("endLat", jsonObject1.getDouble("orderEndLat"));
                                reconnectionIntent.putExtra("endLon", jsonObject1.getDouble("orderEndLng"));
                                reconnectionIntent.putExtra("orderTime", jsonObject1.getString("orderTime") + "");
                                reconnectionIntent.putExtra("carNat", jsonObject1.getInt("carNat") + "");
                                // carBusn 0 or 3 sends type "CallcarMainActivity"; 1 and 2 send
                                // "CallcarIntercityActivity", and 2 also sends type1 for the
                                // special-line pay screen.
                                if (jsonObject1.getInt("carBusn") == 0 || jsonObject1.getInt("carBusn") == 3) {
                                    reconnectionIntent.putExtra("type", "CallcarMainActivity");
                                } else if (jsonObject1.getInt("carBusn") == 1) {
                                    reconnectionIntent.putExtra("type", "CallcarIntercityActivity");
                                } else if (jsonObject1.getInt("carBusn") == 2) {
                                    reconnectionIntent.putExtra("type", "CallcarIntercityActivity");
                                    reconnectionIntent.putExtra("type1", "CallcarSpecialLinePayActivity");
                                }
                                String ss;
                                // orderPrescptType 0 leaves the time out of the message; any other
                                // value puts orderTime first.
                                if (jsonObject1.getInt("orderPrescptType") == 0) {
                                    ss = "您有未完成订单：起点：" + jsonObject1.getString("orderStartAddress") + ",终点：" + jsonObject1.getString("orderEndAddress");
                                } else {
                                    ss = "您有未完成订单：时间：" + jsonObject1.getString("orderTime") + ",起点：" + jsonObject1.getString("orderStartAddress") + ",终点：" + jsonObject1.getString("orderEndAddress");
                                }
                                contentString = ss;
                                if (!TextUtils.isEmpty(contentString)) {
                                    // getString returns a number's text, so an integer orderStatus
                                    // compares equal to "1", "0" or "6". The dialog opens for
                                    // status 1 with type 0, for status 0, and for status 6 with
                                    // carBusn 3; other combinations build the intent without
                                    // showing it.
                                    if (("1").equals(jsonObject1.getString("orderStatus")) && jsonObject1.getInt("orderPrescptType") == 0) {
                                        initDialog2(R.layout.order_reconnection_dialog, contentString, reconnectionIntent);
                                    } else if (("0").equals(jsonObject1.getString("orderStatus"))) {
                                        initDialog2(R.layout.order_reconnection_dialog, contentString, reconnectionIntent);
                                    } else if ("6".equals(jsonObject1.getString("orderStatus")) && jsonObject1.getInt("carBusn") == 3) {
                                        initDialog2(R.layout.order_reconnection_dialog, contentString, reconnectionIntent);
                                    }
                                }
                            } else {
                                // An empty response list means no unfinished order, so the
                                // unpaid-order check runs next.
                                getNoPayOrderTask();
                            }
                        } else {
                            // The service error toast appears only when a passId is stored.
                            if (passId != null && !passId.equals("")) {
                                ToastUtils.showTaost(getActivity(), "调用后端服务passengers.remindPassOrder错误，服务不可用。");
                            }
                        }

                    } else {
                        ToastUtils.showTaost(getActivity(), "网络错误,请检查网络！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TAG", e.toString());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Returns the input minus a leading U+FEFF character; null and text without that character are
     * returned as given.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    private void initDialog2(int layout, String content, Intent intent) {

        try {
            // The dialog is shown before setContentView so the custom layout replaces the alert's
            // own content; the buttons are then looked up in that window.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            int height = d.getHeight() / 3;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is three quarters of the screen width, dividing first: a 1080-pixel screen
            // gives 1080/4*3 = 810.
            p.width = d.getWidth() / 4 * 3;
            window.setAttributes(p);
            // Touches outside do not close it; only the two buttons do, and the confirm button
            // starts the prepared intent before closing.
            dialog.setCanceledOnTouchOutside(false);
            TextView order_reconnection_dialog_info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            order_reconnection_dialog_info.setText(content);
            TextView order_reconnection_dialog_cancle_btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
            TextView order_reconnection_dialog_btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            order_reconnection_dialog_cancle_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            order_reconnection_dialog_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception while building the dialog is printed and setup stops at that point.
            e.printStackTrace();
        }
    }

    // 判断是否有未支付的订单
    private void getNoPayOrderTask() {
        // Asks whether the passenger has an unpaid order; state "1" under code "0000" opens a
        // dialog whose confirm button opens MyJourneyActivity.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.passNoPayOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String data) {
                NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(data, NoPayDetailFile.class);
                if ("0000".equals(noPayDetailFile.getCode())) {
                    if ("1".equals(noPayDetailFile.getResponse().getState())) { // 有未支付订单
                        // 弹窗提示
                        initDialog(R.layout.order_nopay_dialog);
                    }
                } else {
                    // Non-success replies toast the first sub_errors message; a reply without that
                    // array ends in the JSONException catch.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String message = obj.getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showTaost(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    private void initDialog(int layout) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same three-quarter width and wrapped height as initDialog2.
        p.width = d.getWidth() / 4 * 3;
        window.setAttributes(p);
        TextView order_reconnection_dialog_cancle_btn = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
        TextView order_reconnection_dialog_btn = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
        order_reconnection_dialog_cancle_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        order_reconnection_dialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyJourneyActivity.class));
                dialog.dismiss();
            }
        });
    }

    //出发时间
    private void showStartTime() {
        // The picker has two linked columns: three day labels, and for the chosen day the
        // half-hour times produced by getTimeSegment.
        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
            private List<Date> list;

            @Override
            public List<String> provideFirstData() {
                // Each day label ends with a two-character word; onPicked relies on those last two
                // characters to tell the days apart.
                ArrayList<String> firstList = new ArrayList<>();
                firstList.add(DataUtils.getCurrentMD() + "今天");
                firstList.add(DataUtils.getSecondMD() + "明天");
                firstList.add(DataUtils.getThirdMD() + "后天");
                return firstList;
            }

            @Override
            public List<String> provideSecondData(int firstIndex) {
                ArrayList<String> secondList = new ArrayList<>();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "HH:mm");
                // Today starts from the line's dispatchTime rounded up to the next half hour and
                // ends at 23:30: 14:40 gives 15:00 to 23:30, 18 slots; 14:10 gives 14:30 to 23:30,
                // 19 slots. After 23:00 only 23:30 is offered, and after 23:30 only the
                // placeholder "--:--".
                if (firstIndex == 0) {
                    secondList.clear();
                    Log.i("aaaaaa", DataUtils.getHour(DataUtils.getTiemDate()) + "///" + DataUtils.getMinute(DataUtils.getTiemDate()));
                    if (DataUtils.getTimeLong(dispatchTime) > DataUtils.getTimeStringToLong("23:30")) {
                        Log.i("aaaaaa", "DataUtils.getTimeLong(dispatchTime)" + DataUtils.getTimeLong(dispatchTime));
                        Log.i("aaaaaa", "DataUtils.getTimeStringToLong(lineOpenTime)" + DataUtils.getTimeStringToLong(lineOpenTime));
                        secondList.add("--:--");
                    } else if ((DataUtils.getTimeLong(dispatchTime) > DataUtils.getTimeStringToLong("23:00")) && (DataUtils.getTimeLong(dispatchTime) <= DataUtils.getTimeStringToLong("23:30"))) {
                        secondList.add("23:30");
                    } else if (DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)) >= 30) {
                        Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)" + DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
                        list = getTimeSegment(30, DataUtils.getCurrentYMD() + " " + (DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + 1) + ":00", DataUtils.getCurrentYMD() + " 23:30");
                        for (Date date : list) {
                            secondList.add(simpleDateFormat.format(date));
                        }
                    } else if (DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)) < 30) {
                        Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(30)" + DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
                        list = getTimeSegment(30, DataUtils.getCurrentYMD() + " " + DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + ":30", DataUtils.getCurrentYMD() + " 23:30");
                        for (Date date : list) {
                            secondList.add(simpleDateFormat.format(date));
                        }
                    }
                } else if (firstIndex == 1){
                    // Tomorrow and the day after offer all 48 slots from 00:00 to 23:30; the line
                    // hours are checked only after picking.
                    secondList.clear();
                    Log.i("aaaaaa", "test"+firstIndex);
                    list = getTimeSegment(30, DataUtils.getSecondYMD() + " 00:00", DataUtils.getSecondYMD() + " 23:30");
                    for (Date date : list) {
                        secondList.add(simpleDateFormat.format(date));
                    }
                }else {
                    secondList.clear();
                    Log.i("aaaaaa", "test"+firstIndex);
                    list = getTimeSegment(30, DataUtils.getThirdYMD() + " 00:00", DataUtils.getThirdYMD() + " 23:30");
                    for (Date date : list) {
                        secondList.add(simpleDateFormat.format(date));
                    }
                }
                return secondList;
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                // isOnlyTwo returns true, so the picker asks for no third column.
                return null;
            }

            @Override
            public boolean isOnlyTwo() {
                return true;
            }
        };
        LinkagePicker picker = new LinkagePicker(getActivity(), provider);
        picker.setDividerVisible(true);
        picker.setLineSpaceMultiplier(3f);
        picker.setLineColor(getResources().getColor(R.color.line_color));
        picker.setCancelTextColor(getResources().getColor(R.color.text2_deep_gray));
        picker.setSubmitTextColor(getResources().getColor(R.color.text_deep_black));
        picker.setCanceledOnTouchOutside(false);
        // The span range 4 to 23 covers the newline and the hours line, which is exactly 23
        // characters long when both times are five-character HH:mm values: 4 + 1 + 18. A shorter
        // text makes setSpan throw.
        String s2 = "(营运时间:" + lineOpenTime + "—" + lineCloseTime + ")";
        SpannableString spStr = new SpannableString("出发时间" + "\n" + s2);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#9151E2"));
        spStr.setSpan(new RelativeSizeSpan(0.6f), 4, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(greenSpan, 4, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        picker.setTitleText(spStr);
        picker.setTopLineColor(getResources().getColor(R.color.line_color));
        picker.setTextColor(getResources().getColor(R.color.text_deep_black), getResources().getColor(R.color.text2_deep_gray));
        // Cycling off stops the lists wrapping; the picker opens on the first day and the first
        // slot.
        picker.setCycleDisable(true);
        picker.setSelectedIndex(0, 0);
        picker.setTextSize(14);// 字体大小
        picker.setContentPadding(15, 10);// 内容填充空间
        // The label joins the day word and the time, so "今天" with "15:00" shows "今天15:00", and
        // startDate becomes that day's date plus the time. A time after lineCloseTime opens the
        // call-service dialog; tomorrow and the day after also reject times before lineOpenTime.
        picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
            @Override
            public void onPicked(String firstValue, String secondValue, String thirdValue) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                startTime.setText(firstValue.substring(firstValue.length() - 2, firstValue.length()) + secondValue);
                getOrderBtnStatus();
                Log.i("aaaaaa", "date" + firstValue.substring(firstValue.length() - 2, firstValue.length()));
                if (firstValue.substring(firstValue.length() - 2, firstValue.length()).equalsIgnoreCase("今天")) {
                    String s1 = DataUtils.getCurrentYMD() + " " + secondValue;
                    if (DataUtils.getTimeStringToLong(secondValue) > DataUtils.getTimeStringToLong(lineCloseTime)) {
                        showDialogForTime();
                    }
                    // startDate is set even when the time dialog opens; that dialog resets the
                    // label, which keeps submission disabled.
                    startDate = s1;
                    Log.i("aaaaaa", "date" + s1);
                    try {
                        simpleDateFormat.parse(s1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if (firstValue.substring(firstValue.length() - 2, firstValue.length()).equalsIgnoreCase("明天")){
                    String s1 = DataUtils.getSecondYMD() + " " + secondValue;
                    if (DataUtils.getTimeStringToLong(secondValue) > DataUtils.getTimeStringToLong(lineCloseTime)) {
                        showDialogForTime();
                    }
                    if (DataUtils.getTimeStringToLong(secondValue) < DataUtils.getTimeStringToLong(lineOpenTime)) {
                        showDialogForTime();
                    }
                    startDate = s1;
                    Log.i("aaaaaa", "date" + s1);
                    try {
                        simpleDateFormat.parse(s1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if (firstValue.substring(firstValue.length() - 2, firstValue.length()).equalsIgnoreCase("后天")){
                    // For the day after, startDate is assigned before the hour checks; the result
                    // is the same as on the other days.
                    String s1 = DataUtils.getThirdYMD() + " " + secondValue;
                    startDate = s1;
                    if (DataUtils.getTimeStringToLong(secondValue) > DataUtils.getTimeStringToLong(lineCloseTime)) {
                        showDialogForTime();
                    }
                    if (DataUtils.getTimeStringToLong(secondValue) < DataUtils.getTimeStringToLong(lineOpenTime)) {
                        showDialogForTime();
                    }
                    Log.i("aaaaaa", "date" + s1);
                    try {
                        simpleDateFormat.parse(s1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        picker.show();

    }

    /**
     * Preselects the earliest bookable slot today from dispatchTime. A time after lineCloseTime
     * opens the call-service dialog instead. Otherwise it rounds up to the next half hour: 14:40
     * gives "今天15:00" and 14:10 gives "今天14:30". The hour is concatenated as a number, so 8:10
     * gives 8:30 without a leading zero.
     */
    private void setTime(String date){
        if (DataUtils.getTimeLong(date) > DataUtils.getTimeStringToLong(lineCloseTime)) {
            Log.i("aaaaaa", "DataUtils.getTimeLong(dispatchTime)" + DataUtils.getTimeLong(date));
            Log.i("aaaaaa", "DataUtils.getTimeStringToLong(lineOpenTime)" + DataUtils.getTimeStringToLong(lineOpenTime));
            showDialogForTime();
        } else if (DataUtils.getMinute(DataUtils.getTimeDate(date)) >= 30) {
            Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)" + DataUtils.getHour(DataUtils.getTimeDate(date)));
            String s1 = DataUtils.getCurrentYMD() + " " + (DataUtils.getHour(DataUtils.getTimeDate(date)) + 1) + ":00";
            startTime.setText("今天" + (DataUtils.getHour(DataUtils.getTimeDate(date)) + 1) + ":00");
            startDate = s1;
            getOrderBtnStatus();
        } else if (DataUtils.getMinute(DataUtils.getTimeDate(date)) < 30) {
            Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(30)" + DataUtils.getHour(DataUtils.getTimeDate(date)));
            String s1 = DataUtils.getCurrentYMD() + " " + DataUtils.getHour(DataUtils.getTimeDate(date)) + ":30";
            startTime.setText("今天" + DataUtils.getHour(DataUtils.getTimeDate(date)) + ":30");
            startDate = s1;
            getOrderBtnStatus();
        }
    }

    /**
     * Lists every timeUnit-minute step from start_time to end_time inclusive; both are "yyyy-MM-dd
     * HH:mm" text. With 30 minutes from 22:00 to 23:30 of one day it returns 22:00, 22:30, 23:00
     * and 23:30. end_time must not precede start_time, or the list capacity can go negative.
     */
    public static List<Date> getTimeSegment(int timeUnit, String start_time, String end_time) {
        Log.i("aaaaaa", "start_time" + start_time + "end_time" + end_time);
        List<Date> result = null;//所有的时间段返回值
        Calendar cal = Calendar.getInstance();
        //==========获取start_time起始时间的毫秒值==========
        long time = 0;
        // 先将时间转化
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If a parse fails, the Calendar keeps its previous fields, initially the current time,
        // for that end.
        try {
            cal.set(Integer.parseInt(start_time.substring(0, 4)), // year
                    DataUtils.getMonth(simpleDateFormat.parse(start_time)) - 1, // month (0-based)
                    DataUtils.getDay(simpleDateFormat.parse(start_time)),
                    DataUtils.getHour(simpleDateFormat.parse(start_time)),
                    DataUtils.getMinute(simpleDateFormat.parse(start_time)),
                    0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Milliseconds are cleared once; the second set call leaves them at zero, so both ends
        // differ only in whole minutes.
        cal.set(Calendar.MILLISECOND, 0);
        time = cal.getTimeInMillis();
        // 后将时间转化
        try {
            cal.set(Integer.parseInt(end_time.substring(0, 4)), // year
                    DataUtils.getMonth(simpleDateFormat.parse(end_time)) - 1, // month (0-based)
                    DataUtils.getDay(simpleDateFormat.parse(end_time)),
                    DataUtils.getHour(simpleDateFormat.parse(end_time)),
                    DataUtils.getMinute(simpleDateFormat.parse(end_time)),
                    0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time1 = cal.getTimeInMillis();
        // 最后将毫秒数转化为list
        result = new ArrayList<>((int) ((time1 - time) / (timeUnit * 60 * 1000) + 1));
        // The capacity above is the exact step count: 90 minutes at 30 per step is 90/30 + 1 = 4
        // entries.
        long timeUnitMillis = timeUnit * 60 * 1000;
        for (; time <= time1; time = time + timeUnitMillis) {
            result.add(new Date(time));
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The remark screen (request 5, result 4) returns the comment shown in shaohuaTv;
        // confirmOrder sends it unless it is the placeholder text.
        if (requestCode == 5 && resultCode == 4) {
            String comment = data.getStringExtra("comment");
            shaohuaTv.setText(comment);
        } else if (requestCode == 4 && resultCode == 2) {
            // The rider screen (request 4, result 2): an empty phone means the passenger rides,
            // isOther "0"; otherwise isOther is "1" and the name and phone are shown and sent with
            // the order.
            otherName = data.getStringExtra("name");
            otherPhone = data.getStringExtra("number");
            if (TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
                otherInfo.setText("换乘车人");
            } else {
                isOther = "1";
                otherInfo.setText(otherName + " " + otherPhone);
            }
        } else if (requestCode == 87 && resultCode == 88) {
            // The coupon list (request 87, result 88): code, amount and order amount are saved
            // first. A fixed amount shows as minus that many yuan and is subtracted; "0.01" shows
            // a percentage and applies carpoolRate. Comfortable charter example: totalPrices 300,
            // dispatchFee 5, amount 10 gives 300 - 10 + 20 = 310.
            couponCode = data.getStringExtra("code");
            mAmount = data.getStringExtra("amount");
            String orderamount = data.getStringExtra("orderamount");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("couponCode", couponCode);
            editor.putString("orderamount", orderamount);
            editor.commit();
            if (!TextUtils.isEmpty(couponCode)) {
                if (!mAmount.equalsIgnoreCase("0.01")){
                    yhqTv.setText("-" + Util.getDecimalFormat(Double.parseDouble(mAmount)) + "元");
                }else {
                    if (carpoolRate != 100) {
                        yhqTv.setText("折扣:" + (100 - carpoolRate) + "%");
                    }
                }
                if (!mAmount.equalsIgnoreCase("0.01")) {
                    if (totalMoney > 0 && isFlag) {
                        dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                        totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount) + dispatchFeeShow));
                        getOrderBtnStatus();
                    } else if (totalPrices > 0 && !isFlag && flagCarType == 1) {
                        dispatchFeeShow = dispatchFee * 4;
                        totalPrice.setText("￥" + Util.getDecimalFormat(totalPrices - Double.parseDouble(mAmount) + dispatchFeeShow));
                    } else if (totalPrices > 0 && !isFlag && flagCarType == 2) {
                        dispatchFeeShow = dispatchFee * 6;
                        totalPrice.setText("￥" + Util.getDecimalFormat(businessPrice - Double.parseDouble(mAmount) + dispatchFeeShow));
                    }
                } else {
                    // A percentage coupon only recomputes the total when carpoolRate differs from
                    // 100.
                    if (carpoolRate != 100) {
                        if (totalMoney > 0 && isFlag) {
                            dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                            totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                            getOrderBtnStatus();
                        } else if (totalPrices > 0 && !isFlag && flagCarType == 1) {
                            dispatchFeeShow = dispatchFee * 4;
                            totalPrice.setText("￥" + Util.getDecimalFormat((totalPrices / 100) * (carpoolRate) + dispatchFeeShow));
                        } else if (totalPrices > 0 && !isFlag && flagCarType == 2) {
                            dispatchFeeShow = dispatchFee * 6;
                            totalPrice.setText("￥" + Util.getDecimalFormat((businessPrice / 100) * (carpoolRate) + dispatchFeeShow));
                        }
                    }
                }
                userCouponFlag = true;
                // With carpoolRate 100 a percentage coupon leaves the price unchanged, since
                // x/100*100 = x, so it is dropped: flag cleared, code emptied, mAmount reset to
                // "0.0" and a dialog explains it.
                if (mAmount.equalsIgnoreCase("0.01") && carpoolRate == 100){
                    userCouponFlag = false;
                    yhqTv.setText("选择优惠券");
                    couponCode = "";
                    mAmount = "0.0";
                    showDialogForYouHuiQuan("您此次出行的目的地无法使用打折券！");
                }
            } else {
                // An empty code from the list means no coupon is in use.
                yhqTv.setText("选择优惠券");
                userCouponFlag = false;
            }
        }
    }

    /**
     * 获取价格
     */

    private void getSpecialLinePrice() {
        // Needs both startBean and endBean. Their coordinates are kept in the dingDian* fields so
        // the address screens can reopen at the priced points.
        dingDianLat = endBean.getCityLat();
        dingDianLon = endBean.getCityLon();
        dingDianLatStart = startBean.getCityLat();
        dingDianLonStart = startBean.getCityLon();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "dedicatedLine.getLinePriceByFromToCode");
        params.put("fromCode", startBean.getCityCode());
        params.put("startLng", startBean.getCityLon());
        params.put("startLat", startBean.getCityLat());
        params.put("toCode", endBean.getCityCode());
        params.put("endLng", endBean.getCityLon());
        params.put("endLat", endBean.getCityLat());
        Log.i("aaaaaa", "test///////////" + startBean.getCityLon() + "///////////" + startBean.getCityLat() + "///////////"
                + endBean.getCityCode() + "///////////" + endBean.getCityLon() + "///////////" + endBean.getCityLat());
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.i("aaaaaa", "data---------" + data);
                if (data != null) {
                    Gson gson = new Gson();
                    GetSpecialLinePriceBean getSpecialLinePriceBean = gson.fromJson(data, GetSpecialLinePriceBean.class);
                    // On "0000" all derived state is reset first by changeAllStatus and then
                    // refilled from the response, so values from the previous route cannot carry
                    // over.
                    if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("0000")) {
                        changeAllStatus();
                        price = "" + getSpecialLinePriceBean.getResponse().getPrice();
                        lineId = getSpecialLinePriceBean.getResponse().getLineId();
                        // Example: price "30" with 2 passengers gives totalMoney 60.
                        totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
                        totalPrices = getSpecialLinePriceBean.getResponse().getTotalPrice();
                        businessPrice = getSpecialLinePriceBean.getResponse().getBusinessPrice();
                        dispatchFee = getSpecialLinePriceBean.getResponse().getDispatchFee();
                        carpoolRate = getSpecialLinePriceBean.getResponse().getCarpoolRate();
                        diaoDuFeiTiShi = getSpecialLinePriceBean.getResponse().getDispatchFeeComment();
                        dispatchTime = getSpecialLinePriceBean.getResponse().getDispatchTime();
                        lineOpenTime = getSpecialLinePriceBean.getResponse().getLineOpenTime();
                        lineCloseTime = getSpecialLinePriceBean.getResponse().getLineCloseTime();
                        // setTime uses lineCloseTime, so it must run after the line hours are
                        // stored above.
                        setTime(dispatchTime);
                        lineCarType = getSpecialLinePriceBean.getResponse().getLineCarType();
                        servicePhoneNum = getSpecialLinePriceBean.getResponse().getServicePhoneNum();
                        kefuPhone = getSpecialLinePriceBean.getResponse().getServicePhoneNum();
                        // lineCarType 0 shows both types with comfortable checked; 1 hides
                        // business and fixes comfortable; any other value hides comfortable and
                        // fixes business. bclxTv is disabled for single-type lines.
                        if (lineCarType == 0) {
                            radioButtonShangWu.setVisibility(View.VISIBLE);
                            radioButtonShuShi.setVisibility(View.VISIBLE);
                            radioButtonShuShi.setChecked(true);
                            carTypeFlag = 1;
                            flagCarType = 1;
                        } else if (lineCarType == 1) {
                            // 舒适型
                            bclxTv.setText("舒适型");
                            carTypeFlag = lineCarType;
                            bclxTv.setEnabled(false);
                            radioButtonShangWu.setVisibility(View.GONE);
                            radioButtonShuShi.setChecked(true);
                        } else {
                            // 商务型
                            bclxTv.setText("商务型");
                            carTypeFlag = lineCarType;
                            bclxTv.setEnabled(false);
                            radioButtonShuShi.setVisibility(View.GONE);
                            radioButtonShangWu.setChecked(true);
                        }
                        // Time selection unlocks only when the response includes opening hours.
                        if (lineOpenTime != null) {
                            startTime.setEnabled(true);
                        }
                        // Same coupon rules as elsewhere; without a percentage coupon the charter
                        // choice here tests lineCarType rather than flagCarType, and any case not
                        // matched earlier is priced as business with 6 fee units.
                        if (!mAmount.equalsIgnoreCase("0.01")) {
                            if (totalMoney > 0 && isFlag) {
                                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                                totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney - Double.parseDouble(mAmount) + dispatchFeeShow));
                                getOrderBtnStatus();
                            } else if (totalPrices > 0 && !isFlag && lineCarType != 2) {
                                dispatchFeeShow = dispatchFee * 4;
                                totalPrice.setText("￥" + Util.getDecimalFormat(totalPrices - Double.parseDouble(mAmount) + dispatchFeeShow));
                                priceTv.setText("¥" + totalPrices + "/车");
                            } else {
                                dispatchFeeShow = dispatchFee * 6;
                                totalPrice.setText("￥" + Util.getDecimalFormat(businessPrice - Double.parseDouble(mAmount) + dispatchFeeShow));
                                priceTv.setText("¥" + businessPrice + "/车");
                            }
                        } else {
                            // 总价个数
                            if (totalMoney > 0 && isFlag) {
                                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                                totalPrice.setText("￥" + Util.getDecimalFormat((totalMoney / 100) * (carpoolRate) + dispatchFeeShow));
                                getOrderBtnStatus();
                            } else if (totalPrices > 0 && !isFlag && flagCarType == 1) {
                                dispatchFeeShow = dispatchFee * 4;
                                totalPrice.setText("￥" + Util.getDecimalFormat((totalPrices / 100) * (carpoolRate) + dispatchFeeShow));
                            } else {
                                dispatchFeeShow = dispatchFee * 6;
                                totalPrice.setText("￥" + Util.getDecimalFormat((businessPrice / 100) * (carpoolRate) + dispatchFeeShow));
                            }
                        }

                        // The fee row appears only for a positive fee; changeAllStatus has already
                        // hidden it for fee-free lines.
                        if (dispatchFee > 0) {
                            linearLayoutXiaoFei.setVisibility(View.VISIBLE);
                            getViewForGone.setVisibility(View.VISIBLE);
                            if (isFlag) {
                                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                                textViewXiaoFei.setText(dispatchFeeShow + "元");
                            } else if (!isFlag && flagCarType == 1) {
                                dispatchFeeShow = dispatchFee * 4;
                                textViewXiaoFei.setText(dispatchFeeShow + "元");
                            } else {
                                dispatchFeeShow = dispatchFee * 6;
                                textViewXiaoFei.setText(dispatchFeeShow + "元");
                            }
                        }
                        // Re-evaluated once the total label holds its final value.
                        getOrderBtnStatus();
                        if (price != null && !price.equalsIgnoreCase("") && isFlag) {
                            priceTv.setText("¥" + price + "/人");
                        }
                        // When carpoolRate differs from 100 a percentage coupon changes the price,
                        // so the available coupons are fetched and setYouHuiQuan applies the first
                        // percentage one.
                        if (carpoolRate != 100){
                            getYouHuiQuan();
                        }
                    } else if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("0009")){
                        // Code "0009" drops the end address and its bean so the user must choose
                        // another; no dialog is shown.
                        kefuPhone = null;
                        endBean = null;
                        endAddress.setText("");
                        changeAllStatus();
                    } else if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("99999")){
                        // Codes 99999 to 99996 store msg in kefuPhone, which the service button
                        // dials, reset prices and explain the problem: start outside the area, end
                        // outside the area, no price set, or no line area set.
                        kefuPhone = getSpecialLinePriceBean.getMsg();
                        changeAllStatus();
                        showDialog("start");
                        kefuPhone = getSpecialLinePriceBean.getMsg();
                    }else if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("99998")){
                        kefuPhone = getSpecialLinePriceBean.getMsg();
                        changeAllStatus();
                        showDialog("end");
                    }else if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("99997")){
                        kefuPhone = getSpecialLinePriceBean.getMsg();
                        changeAllStatus();
                        showDialog("noPrice");
                    }else if (getSpecialLinePriceBean.getCode().equalsIgnoreCase("99996")){
                        kefuPhone = getSpecialLinePriceBean.getMsg();
                        changeAllStatus();
                        showDialog("noSpecial");
                    }
                }
                Log.i("aaaaaa", data);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.i("aaaaaa", content);
                // A network failure locks time selection; the total already shows "--.--" from the
                // RxBus handler.
                startTime.setEnabled(false);
            }
        });
    }

    // 当地址变更后，清空所有数据
    private void changeAllStatus() {
        // Resets every value a price response fills, so the total shows "--.--" and
        // getOrderBtnStatus keeps submission off until a new price arrives. The fee note falls
        // back to a default text.
        dispatchFee = 0;
        linearLayoutXiaoFei.setVisibility(View.GONE);
        getViewForGone.setVisibility(View.GONE);
        textViewXiaoFei.setText("0元");
        totalPrice.setText("--.--");
        startTime.setEnabled(false);
        price = "0.0";
        lineId = null;
        totalMoney = 0;
        mAmount = "0.0";
        totalPrices = 0;
        businessPrice = 0;
        servicePhoneNum = "";
        dispatchFee = 0;
        diaoDuFeiTiShi = "天气影响";
        yhqTv.setText("选择优惠券");
    }

    // 支付弹窗
    private void payPopup(int layout) {
        View paypopup = LayoutInflater.from(getActivity()).inflate(layout, null);
        LinearLayout paylayone = (LinearLayout) paypopup.findViewById(R.id.callcar_intercity_pay1);
        LinearLayout paylaytwo = (LinearLayout) paypopup.findViewById(R.id.callcar_intercity_pay2);
        LinearLayout paylaythree = (LinearLayout) paypopup.findViewById(R.id.callcar_intercity_pay3);
        // 得到窗体的高宽
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        int height = wm.getDefaultDisplay().getHeight();
        // The chooser is a focusable popup a third of the screen high, sliding in from the bottom.
        payWindow = new PopupWindow(paypopup, WindowManager.LayoutParams.MATCH_PARENT, height / 3, true);
        payWindow.setAnimationStyle(R.style.PopBottom);
        // Any touch that reaches the popup root closes it; returning false leaves the event
        // unconsumed.
        paypopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (payWindow != null && payWindow.isShowing()) {
                    payWindow.dismiss();
                }
                return false;
            }
        });
        // 点击支付宝
        paylayone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWindow.dismiss();
                // Each method sets mPayType before confirmOrder, whose reply dispatches on it once
                // orderId is known.
                mPayType = 1;
                confirmOrder();
            }
        });
        // 点击微信
        paylaytwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWindow.dismiss();
                mPayType = 2;
                confirmOrder();
            }
        });
        // 点击余额
        paylaythree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWindow.dismiss();
                mPayType = 3;
                confirmOrder();
            }
        });
    }

    // 点击去下单
    private void confirmOrder() {

        // Places the order, then starts payment. Region values come from preferences; when
        // provinceCode is empty they are rebuilt from startBean, taking the first two digits of
        // its city code as the province code.
        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        provinceCode = sp.getString("provinceCode", "");
        provinceName = sp.getString("provinceName", "");
        districtCode = sp.getString("districtCode", "");
        districtName = sp.getString("districtName", "");
        addressDetail = sp.getString("addressDetail", "");
        String s1 = sp.getString("lat2", "0");
        lat2 = Double.parseDouble(s1);
        String s2 = sp.getString("lon2", "0");
        lon2 = Double.parseDouble(s2);
        if (TextUtils.isEmpty(provinceCode)){
            provinceCode = startBean.getCityCode().substring(0, 2);
            provinceName = startBean.getCityName();
            districtCode = startBean.getCityCode();
            districtName = startBean.getAddress();
            addressDetail = startBean.getAddress();
            lat2 = Double.parseDouble(startBean.getCityLat());
            lon2 = Double.parseDouble(startBean.getCityLon());
        }
        Log.i("aaaaaa", "provinceCode"+provinceCode + "provinceName"+provinceName + "districtCode"+districtCode + "districtName"+districtName + "addressDetail"+addressDetail + "lat2"+lat2 + "lon2"+lon2);
        // The waiting layer stays up through the whole payment chain; each failure path dismisses
        // it.
        waitingLayer.show();
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "dedicatedLine.placeOrder");
        httpRequestParams.put("passId", sp.getString("passId", ""));
        httpRequestParams.put("lineId", lineId);
        httpRequestParams.put("orderId", "");
        httpRequestParams.put("isOther", isOther);
        httpRequestParams.put("otherName", otherName);
        httpRequestParams.put("otherPhone", otherPhone);
        httpRequestParams.put("provinceName", provinceName);
        httpRequestParams.put("cityName", startBean.getCityName());
        httpRequestParams.put("districtName", districtName);
        httpRequestParams.put("addressDetail", addressDetail);
        httpRequestParams.put("orderLng", "" + lon2);
        httpRequestParams.put("orderLat", "" + lat2);
        httpRequestParams.put("orderStartLng", "" + startBean.getCityLon());
        httpRequestParams.put("orderStartLat", "" + startBean.getCityLat());
        httpRequestParams.put("orderStartAddress", startBean.getAddress());
        httpRequestParams.put("orderEndLng", "" + endBean.getCityLon());
        httpRequestParams.put("orderEndLat", "" + endBean.getCityLat());
        httpRequestParams.put("orderEndCityCode", endBean.getCityCode());
        httpRequestParams.put("orderEndCityName", endBean.getCityName());
        httpRequestParams.put("orderEndAddress", endBean.getAddress());
        // Every time field sends startDate with seconds added, so a departure chosen as 15:00 goes
        // out ending in 15:00:00.
        httpRequestParams.put("earlistArriveTime", startDate+":00");
        httpRequestParams.put("lastArriveTime", startDate+":00");
        httpRequestParams.put("orderTime", startDate+":00");
        httpRequestParams.put("carBusn", "2");
        httpRequestParams.put("orderPrescptType", "1");
        httpRequestParams.put("carNat", "0");
        httpRequestParams.put("carType", "" + carTypeFlag);
        // isAddFee is "0" exactly when feeMoney is 0.
        if (feeMoney == 0){
            httpRequestParams.put("isAddFee", "0");  // 是否加价订单 0-否、1-是
        }else {
            httpRequestParams.put("isAddFee", "1");
        }
        httpRequestParams.put("feeMoney", "" + feeMoney);
        httpRequestParams.put("preStartTime", startDate+":00");
        httpRequestParams.put("preEndTime", startDate+":00");
        httpRequestParams.put("preMile", "100");
        httpRequestParams.put("countPass", "" + person_count);
        totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
        // The payable amount is read back from the total label without its currency sign, so a
        // label of ￥78 gives 78.0; the label must hold a number, which is the case once a price is
        // loaded and submission is enabled.
        money = Double.valueOf(totalPrice.getText().toString().replace("￥", ""));
        Log.i("aaaaaa", carTypeFlag+"carTypeFlag");
        httpRequestParams.put("preMoney", "" + money);
        // The placeholder "捎话给司机" means no remark and is sent as an empty comment.
        httpRequestParams.put("comment", shaohuaTv.getText().toString().equals("捎话给司机") ? "" : shaohuaTv.getText().toString());
        httpRequestParams.put("carNum", "1");
        httpRequestParams.put("tokenId", tokenId);
        httpRequestParams.put("deviceId", GetUUID.getUDID(getActivity()));
        if (isFlag){
            httpRequestParams.put("orderType", "1");
        }else {
            httpRequestParams.put("orderType", "0");
        }
        httpRequestParams.put("orderIp", sp.getString("ipAddress", ""));
        httpRequestParams.put("orderPort", "");
        httpRequestParams.put("orderMac", Util.getMacAddress());
        httpRequestParams.put("orderImei", Util.getPhoneIMEI(getActivity()));
        httpRequestParams.put("orderImsi", Util.getPhoneIMSI(getActivity()));
        httpRequestParams.addSecret();
        Log.i("aaaaaa", httpRequestParams.toString());
        HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.i("aaaaaa", data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // On "0000" the new orderId is stored and the chosen payment runs; any other
                    // code dismisses the layer and toasts the first sub_errors message.
                    if (jsonObject.getString("code").equals("0000")) {
                        String response = jsonObject.getString("response");
                        JSONObject jsonObject1 = new JSONObject(response);
                        orderId = jsonObject1.getString("orderId");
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
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String message = obj.getString("message");
                        ToastUtils.showTaost(getActivity(), message);
                    }
                } catch (JSONException e) {
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                super.onFailure(error);
            }
        });
    }

    /**
     * 余额支付
     */

    private void balancePay() {
        // Pays from the passenger's balance for orderId and money. couponList carries one coupon
        // object whenever mAmount is non-empty, including the default "0", and an empty JSON array
        // otherwise.
        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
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
        params.put("recvCasherName", "示例平台");

        if (mAmount != null && !mAmount.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
                params.put("couponList", "[" + jsStr + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            params.put("couponList", "[]");
        }
        params.put("payMoneyCount", Util.getDecimalFormat(money));
        params.put("normBusn", "0");
        // cityCode falls back to a fixed code when none is stored.
        params.put("cityCode", sp.getString("cityCode", "3401"));
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                GsonFrame<CancelOrderFile> gsonFrame = new GsonFrame<>();
                CancelOrderFile codeFile = gsonFrame.parseDataWithGson(data, CancelOrderFile.class);
                // On success the coupon is redeemed when a code exists, otherwise the waiting
                // screen opens at once; the success toast shows either way.
                if (codeFile.getCode().equals("0000")) {
                    if (!TextUtils.isEmpty(couponCode)) {
                        Log.i("aaaaaa", "couponCode" + couponCode);
                        verificationCoupon(couponCode, ""+totalMoney);
                    }else {
                        startOrderWaitAcitivity();
                    }
                    ToastUtils.showTaost(getActivity(), "支付成功");
                } else if (codeFile.getCode().equals("0009")) {
                    // Code "0009" toasts the server's first sub-error and then cancels the order;
                    // other codes and network failures cancel with the same reason.
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        JSONArray sub_errors = jsonObject.getJSONArray("sub_errors");
                        JSONObject object = sub_errors.getJSONObject(0);
                        String code = object.getString("code");
                        String message = object.getString("message");
                        ToastUtils.showTaost(getActivity(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitCancelTask("余额支付失败");
                } else {
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    submitCancelTask("余额支付失败");
                    ToastUtils.showTaost(getActivity(), "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                submitCancelTask("余额支付失败");
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");
            }

        });
    }

    /**
     * 微信支付
     */

    private void wxPay() {
        // Asks the server for WeChat payment parameters for orderId and money, using the same
        // coupon list rule as balancePay.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);
        if (mAmount != null && !mAmount.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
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
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.e("微信支付OrderPayActivity=", " " + data);
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if ("0000".equals(jsonObject.getString("code"))) {
                        JSONObject response = jsonObject.getJSONObject("response");
                        WXinfo wxInfo = gson.fromJson(response.toString(), WXinfo.class);
                        // The JSON key "package" is copied by hand into the packag field, since
                        // Gson matches fields by name.
                        wxInfo.setPackag(response.getString("package"));
                        requestForWX(wxInfo);
                    } else {
                        submitCancelTask("微信支付失败,调用签名不成功");
                        ToastUtils.showTaost(getActivity(), "支付失败,服务器开小差啦");
                    }
                    // The layer is dismissed after either outcome here; the WeChat result arrives
                    // later through PayReceiver.
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                } catch (JSONException e) {
                    submitCancelTask("微信支付失败,调用签名不成功");
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A failed signing request cancels the order that was already placed.
                submitCancelTask("微信支付失败,调用签名不成功");
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");
            }

        });
    }

    /**
     * 微信支付
     *
     * @param wxInfo 微信返回数据
     */

    private void requestForWX(WXinfo wxInfo) {
        // Sends the signed request to WeChat when the installed app's API level reaches the
        // required value; otherwise the order is cancelled and a toast explains why.
        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherNum = sp.getString("casherNum", "");
        String appid = wxInfo.getAppid();
        String noncestr = wxInfo.getNoncestr();
        String packag = wxInfo.getPackag();
        String partnerid = wxInfo.getPartnerid();
        String sign = wxInfo.getSign();
        String timestamp = wxInfo.getTimestamp();
        String prepayid = wxInfo.getPrepayid();
        String outTradeNo1 = wxInfo.getOutTradeNo();
        // 微信版本是否支持支付
        if (api.getWXAppSupportAPI() >= 570425345) {

            PayReq payReq = new PayReq();
            payReq.appId = appid;
            payReq.partnerId = partnerid;
            payReq.prepayId = prepayid;
            payReq.nonceStr = noncestr;
            payReq.timeStamp = timestamp;
            payReq.packageValue = packag;
            payReq.sign = sign;
            payReq.extData = "app data"; // optional
            // sendReq reports whether the request was handed to WeChat; only then is the payment
            // context saved.
            boolean flag = api.sendReq(payReq);
            if (flag) {
                if (sp == null) {
                    sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                }
                // Saves the trade number, money, receiver, payer, orderId and flag "1" to the
                // config preferences, then sets CheckIsCity.ISCITY to 2.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("payMods", "false");
                editor.putString("outTradeNo", outTradeNo1);
                editor.putString("money", "" + money);
                editor.putString("recvCasherId", mCompayCount);
                editor.putString("recvCasherName", "示例平台");
                editor.putString("casherNum", casherNum);
                editor.putString("orderId", orderId);
                editor.putString("flag", "1");
                editor.commit();
                CheckIsCity.ISCITY = 2;
            }
        } else {
            submitCancelTask("微信支付失败,调用签名不成功");
            Toast.makeText(getActivity(), "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alipay step one: the server returns a signed payRequest and outTradeNo for the order, which
     * pay hands to the SDK; the coupon list and amount follow the same rules as the other methods.
     */
    private void initData() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");
        params.put("tokenId", tokenId);

        if (mAmount != null && !mAmount.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("couponAmt", mAmount);
                jsonObject.put("couponId", couponCode);
                jsStr = jsonObject.toString();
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
        params.put("recvCasherName", "示例平台");
        params.put("totalFee", "" + Util.getDecimalFormat(money));
        params.put("flag", "4");
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    Gson gson = new Gson();
                    PayResponseInfo payResponseInfo = gson.fromJson(data, PayResponseInfo.class);
                    if ("0000".equals(payResponseInfo.getCode())) {
                        keyPrivate = payResponseInfo.getResponse().getPayRequest();
                        outTradeNo = payResponseInfo.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);
                    } else {
                        submitCancelTask("支付宝取消支付");
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(getActivity(), "业务逻辑出错,请稍后重新支付");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including a missing response object,
                    // cancels the order and dismisses the layer.
                    submitCancelTask("支付宝取消支付");
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                submitCancelTask("支付宝取消支付");
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");
            }
        });
    }

    /**
     * 获取平台收款账户
     */
    private void getCompanyAccount() {
        // Fetches the platform's receiving account number once per view; failures leave
        // mCompayCount unchanged.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "pass.getPlatformCasherNum");
        params.put("platformId", "1");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(String data) {
                TLog.e("MyJourney getPassHistoryTrip\t" + data);
                Gson gson = new Gson();
                CompanyAccountInfo companyAccountInfo = gson.fromJson(data, CompanyAccountInfo.class);
                if (companyAccountInfo.getCode().equals("0000")) {
                    mCompayCount = companyAccountInfo.getResponse().getCasherNum();
                }
            }
        });
    }

    /**
     * Redeems the coupon after payment in two steps, signing then verifying, with a keep value
     * built from the time plus a suffix different from getCoupon's. Every outcome ends in
     * startOrderWaitAcitivity, so a failed redemption does not stop the trip from proceeding.
     */
    public void verificationCoupon(String voucher, String total) {
        RequestParams params = new RequestParams();//创建参数对象
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0"); //添加参数
        JSONObject jsonObject1 = new JSONObject();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = simpleDateFormat.format(date);
        final String keepData = s + "321654";
        final String phoneNumber = sp.getString("phoneNumber", "");   // 乘客手机号
        try {
            // order_no and pay_order_no both carry orderId; total is the caller's text, which both
            // callers build from totalMoney.
            jsonObject1.put("code", voucher);   // 优惠券码
            jsonObject1.put("keep", keepData);   // 业务共用参数
            jsonObject1.put("order_no", orderId);  //订单号
            jsonObject1.put("orderamount", total);   // 订单价格
            jsonObject1.put("pay_order_no", orderId);  //订单支付号
            jsonObject1.put("phonenumber", phoneNumber);
            jsonObject1.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String signJson = jsonObject1.toString();
        params.put("sign", signJson);
        Log.i("aaaaaa", "jsStr" + signJson);
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                TakeSignInfo takeSignInfo = gson.fromJson(data, TakeSignInfo.class);
                if (takeSignInfo.getCode().equals("0000")) {
                    String mysign = takeSignInfo.getResponse().getMysign();
                    WebServiceClient sharedClient = WebServiceClient.getSharedClient(getActivity());
                    // 核销优惠券
                    sharedClient.verificationCoupon(keepData, total, orderId, voucher, "1", phoneNumber, orderId, mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse baseResponse) {
                            TLog.e("verifyCoupon" + baseResponse);
                            Log.i("aaaaaa", "response" + baseResponse.toString());
                            // Clears the saved coupon so later code sees none, then restores
                            // undiscounted totals: a carpool subtotal of 60 with fee 10 shows 70.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("couponCode", "");
                            editor.putString("orderamount", "");
                            editor.commit();
                            if (!TextUtils.isEmpty(baseResponse.getError_msg())) {
                                ToastUtils.showTaost(getActivity(), baseResponse.getError_msg());
                            }
                            startOrderWaitAcitivity();
                            if (totalMoney > 0 && isFlag){
                                dispatchFeeShow = dispatchFee * Double.parseDouble("" + person_count);
                                // 总价个数
                                totalPrice.setText("￥" + Util.getDecimalFormat(totalMoney + dispatchFeeShow));
                                getOrderBtnStatus();
                            }else if (totalPrices > 0 && !isFlag && flagCarType == 1){
                                dispatchFeeShow = dispatchFee * 4;
                                totalPrice.setText("￥" + Util.getDecimalFormat(totalPrices + dispatchFeeShow));
                            }else {
                                dispatchFeeShow = dispatchFee * 6;
                                totalPrice.setText("￥" + Util.getDecimalFormat(businessPrice + dispatchFeeShow));
                            }
                            yhqTv.setText("选择优惠券");
                            mAmount = "0.0";
                        }

                        @Override
                        public void failure(RetrofitError error, String message) {
                            ToastUtils.showTaost(getActivity(), message);
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            startOrderWaitAcitivity();
                        }
                    });
                } else {
                    startOrderWaitAcitivity();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(getActivity(), "调用出错");
                startOrderWaitAcitivity();
            }
        });
    }

    /**
     * Opens the order waiting screen for orderId with the start and end addresses and coordinates;
     * the coordinates are parsed from the beans' text, so they must be numeric. servicePhoneNum is
     * saved to preferences first.
     */
    private void startOrderWaitAcitivity() {
        if (waitingLayer != null) {
            waitingLayer.dismiss();
        }
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("servicePhoneNum", servicePhoneNum);
        editor.commit();
        Intent orderWaitIntent = new Intent(getActivity(), OrderWaitActivity.class);
        orderWaitIntent.putExtra("type", "CallcarIntercityActivity");
        orderWaitIntent.putExtra("type1", "CallcarSpecialLinePayActivity");
        orderWaitIntent.putExtra("orderPrescptType", "1");
        orderWaitIntent.putExtra("startString", startBean.getAddress());
        orderWaitIntent.putExtra("terminiString", endBean.getAddress());
        orderWaitIntent.putExtra("startLat", Double.parseDouble(startBean.getCityLat()));
        orderWaitIntent.putExtra("startLon", Double.parseDouble(startBean.getCityLon()));
        orderWaitIntent.putExtra("endLat", Double.parseDouble(endBean.getCityLat()));
        orderWaitIntent.putExtra("endLon", Double.parseDouble(endBean.getCityLon()));
        orderWaitIntent.putExtra("orderId", orderId);
        orderWaitIntent.putExtra("servicePhoneNum", servicePhoneNum);
        orderWaitIntent.putExtra("Servi", "1");
        orderWaitIntent.putExtra("orderType", "1");
        orderWaitIntent.putExtra("carNat", "0");
        startActivity(orderWaitIntent);
    }

    /**
     * 取消订单task
     */
    private void submitCancelTask(String content) {
        // Cancels orderId as the passenger (userType "1") with the given reason text; the reply is
        // only parsed.
        String deviceId = GetUUID.getUDID(getActivity());
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.cancelOrder");
        params.put("tokenId", tokenId);
        params.put("userId", sp.getString("passId", ""));  // passId
        params.put("userType", "1");
        params.put("orderId", orderId);   // 订单编号
        params.put("reasonLabel", "");
        params.put("reasonComment", content);  // 取消原因
        params.put("icu", "");
        params.put("deviceId", deviceId);  // 设备号
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                GsonFrame<CancelOrderFile> gsonFrame = new GsonFrame<>();
                CancelOrderFile cancelOrderFile = gsonFrame.parseDataWithGson(data, CancelOrderFile.class);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * call alipay sdk pay
     */
    public void pay(String payRequest, String outTradeno) {
        // Builds the app-pay parameters with a fixed subject, amount 0.00 and body, URL-encodes
        // them, then appends the server's signed payRequest.
        Map<String, String> value = buildOrderParamMap(PARTNER, "支付", 0.00, "城际支付", outTradeno);
        String str = buildOrderParam(value, true);
        orderInfo = str + "&" + payRequest;
        Log.e("rsaSign3", orderInfo);

        // payV2 blocks until the payment UI finishes, so it runs on a new thread and posts the
        // result map to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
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
     * The biz_content JSON is built by string concatenation with a 30-minute timeout; amount 0.00
     * appears as 0.0 because a double is concatenated.
     */
    public static Map<String, String> buildOrderParamMap(String app_id, String subject, double amount, String body, String outTradeno) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timestamp = sdf.format(date);
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", app_id);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + amount + "\"," +
                "\"subject\":\"" + subject + "\",\"body\":\"" + body + "\"," + "\"out_trade_no\":\"" + outTradeno + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        // Reads the static notify URL, so it depends on onCreateView having loaded it.
        keyValues.put("notify_url", mNotifyUrl);
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    public static String buildOrderParam(Map<String, String> map, boolean isEncoder) {
        // HashMap key order is unspecified, so parameters come out in no fixed order. Pairs are
        // joined with "&" and the last has none; an empty map would fail at keys.get(-1).
        List<String> keys = new ArrayList<>(map.keySet());
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            param.append(buildKeyValue(key, map.get(key), isEncoder));
            param.append("&");
        }
        String key = keys.get(keys.size() - 1);
        param.append(buildKeyValue(key, map.get(key), isEncoder));
        return param.toString();
    }

    private static String buildKeyValue(String key, String value, boolean isEncoder) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("=");
        // Values are URL-encoded as UTF-8; if that charset were unsupported the raw value is used.
        if (isEncoder) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Ten characters of MMddHHmmss followed by the random int's text, cut to 15 characters, so
     * five characters of the number remain, possibly starting with a minus sign.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Reports the Alipay outcome for the order: cashStatus "1" for result "9000" and "0"
     * otherwise, with the trade number and amount.
     */
    protected void sendOrderMessage() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", tokenId);
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("flag", "1");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("payMoneyCount", Util.getDecimalFormat(money));
        params.put("cashMethod", "1");
        params.put("otherCashTime", "");
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", outTradeNo);
        params.put("orderId", orderId);
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", ""));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                CodeData codeData = gson.fromJson(data, CodeData.class);

                // On "0000" and an earlier "9000" result, the coupon is redeemed or the waiting
                // screen opens; a rejected report cancels the order.
                if (codeData.getCode().equals("0000")) {
                    if (checkAlipayResult == 0) {
                        if (!TextUtils.isEmpty(couponCode)) {
                            verificationCoupon(couponCode, ""+totalMoney);
                        }else {
                            startOrderWaitAcitivity();
                        }
                    }
                } else {
                    submitCancelTask("支付宝回调不成功取消订单");
                    ToastUtils.showTaost(getActivity(), "支付失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");
            }
        });
    }

    // Handler
    private Handler mHandler = new Handler() {
        // Receives the Alipay result from the worker thread, dismisses the layer and branches on
        // resultStatus.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    resultStatus = payResult.getResultStatus();
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkAlipayResult = 0;
                        // Only a "9000" status reports the payment to the server; that report then
                        // decides whether to continue.
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Status "8000" leaves the order as it is, shows a pending toast and sets
                        // checkAlipayResult to 2.
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Status "6001" and every unmatched status cancel the order, each with its
                        // own reason text.
                        submitCancelTask("支付宝取消支付");
                        Toast.makeText(getActivity(), "订单支付取消", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    } else {
                        submitCancelTask("支付宝支付失败");
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each action is checked separately: the first opens the waiting screen, and the WeChat fail
     * and cancel actions cancel orderId with matching reasons.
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

    private void initPopup2() {
        sum = "0元";
        // The wheel lists MONEY; a selection stores the text in sum and the index in feeMoneyss.
        wvaMoney.setItems(Arrays.asList(MONEY));
        wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                sum = item;
                feeMoneyss = selectedIndex;
            }

        });

        // 得到窗体的高宽
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        int height = wm.getDefaultDisplay().getHeight();
        // Popup heights are fractions of the screen height: a third for the fee wheel, a fifth for
        // the car type, a quarter for the order range.
        popupWindow2 = new PopupWindow(pViewMoney, WindowManager.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        // Any touch reaching the wheel popup's root closes it, as with the payment chooser.
        pViewMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                return false;
            }
        });
        popupWindow = new PopupWindow(carType, WindowManager.LayoutParams.MATCH_PARENT, height / 5, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        popupWindow3 = new PopupWindow(orderRange, WindowManager.LayoutParams.MATCH_PARENT, height / 4, true);
        popupWindow3.setAnimationStyle(R.style.PopBottom);
    }

    /**
     * Builds the route-problem dialog: the message depends on type, the service button dials
     * kefuPhone, and the back button reopens the end picker for "end" and "no" and the start
     * picker for "start"; other types only close.
     */
    private void showDialog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (type.equals("start")) {
            builder.setMessage("您此次出行上车区域不在接送范围内，您可以返回修改或联系客服下单");
        } else if (type.equals("no")) {
            builder.setMessage("您此次出行线路暂未开通，请重新选择城市下单");
        } else if (type.equals("end")) {
            builder.setMessage("您此次出行下车区域不在接送范围内，您可以返回修改或联系客服下单");
        } else if (type.equals("noSpecial")) {
            builder.setMessage("您此次出行地点未设置专线范围，您可以返回修改或联系客服下单");
        } else if (type.equals("noPrice")) {
            builder.setMessage("您此次出行线路未设置价格，您可以返回修改或联系客服下单");
        }
        builder.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // kefuPhone holds the response msg stored just before this dialog opened.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + kefuPhone));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("end")) {
                    endAddress.callOnClick();
                } else if (type.equals("start")) {
                    startAddress.callOnClick();
                } else if (type.equals("no")) {
                    endAddress.callOnClick();
                }
            }
        });
        builder.show();
    }

    /**
     * Disables submission as soon as it opens; both buttons reset the time label to the
     * placeholder, so getOrderBtnStatus keeps submission off until a valid time is picked.
     */
    private void showDialogForTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您此次出行的预约时间不在接送时间范围内，需要拨打客服电话下单");
        submitOrder.setEnabled(false);
        builder.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startTime.setText("出发时间");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + kefuPhone));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startTime.setText("出发时间");
            }
        });
        builder.show();
    }

    /**
     * Shows the notice layout in a transparent dialog three quarters of the screen wide plus 80
     * pixels; only its confirm area closes it.
     */
    public void showTipsDialog() {
        View view = View.inflate(getActivity(), R.layout.special_line_one_tongzhi_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置透明背景和窗口的内容页面
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets an input method show for this window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth() / 4 * 3 + 80;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        linearLayoutTips = view.findViewById(R.id.tips_confirm_lv);
        linearLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 选择车型
    private void showBottomSheet() {
        // Car type chooser in its own dialog; each option sets the type flags, redraws prices and
        // closes the dialog.
        View view = View.inflate(getActivity(), R.layout.callcar_main_specialline_cartype, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置透明背景和窗口的内容页面
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth() / 4 * 3 + 80;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        textViewShuShi = view.findViewById(R.id.car_type_comfortable_tv);
        textViewHaoHua = view.findViewById(R.id.car_type_luxurious_tv);
        textViewShuShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bclxTv.setText("舒适型");
                carTypeFlag = 1;
                flagCarType = 1;
                changeOrderStatus();
                dialog.dismiss();
            }
        });
        textViewHaoHua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bclxTv.setText("商务型");
                flagCarType = 2;
                changeOrderStatus();
                carTypeFlag = 2;
                dialog.dismiss();
            }
        });
    }

    /**
     * Fee explanation dialog with the same sizing; diaoDuFeiTiShi comes from the price response or
     * the default set by changeAllStatus.
     */
    private void showDialogForDiaoDuFei() {
        View view = View.inflate(getActivity(), R.layout.special_line_one_diaodufei_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置透明背景和窗口的内容页面
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth() / 4 * 3 + 80;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        textViewTiShi = view.findViewById(R.id.diaodufei_tishi_tv);
        // Two full-width spaces indent the first line of the note.
        textViewTiShi.setText("　　" + diaoDuFeiTiShi);
        linearLayoutTips = view.findViewById(R.id.tips_confirm_lv);
        linearLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Generic notice with one button that only closes it; submission is disabled while it is
     * built, and the next getOrderBtnStatus call decides again.
     */
    private void showDialogForYouHuiQuan(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        submitOrder.setEnabled(false);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
