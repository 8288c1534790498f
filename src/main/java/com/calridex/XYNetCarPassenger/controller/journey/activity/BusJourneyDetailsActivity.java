/*
 * Shows a charter bus order's details and the button for its next payment step. initView reads the
 * pay, order and review statuses from the launching Intent and uses them to set the button's label
 * and visibility before any data arrives. getBusJourneyData then posts a signed request, and
 * setViewData fills the rows and stores the two amounts. A click goes either to
 * BusOrderPayActivity with computed amounts or, when examineStatus is "1", to PublicActivity. The
 * detailLoaded flag keeps the BusOrderPayActivity branch inactive until a successful response has
 * set the prices.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.bean.BusDetailBean;
import com.calridex.XYNetCarPassenger.bean.BusDetailInfo;
import com.calridex.XYNetCarPassenger.ncpackage.activity.PublicActivity;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大巴士订单详情
 */

public class BusJourneyDetailsActivity extends BaseActivity {

    /**
     * Most of these are filled only by setViewData from the response; examine_msg_tv is filled
     * earlier, in initView, from the examineMsg extra.
     */
    private TextView bus_detail_order_id, bus_detail_start_place, bus_detail_end_place, bus_detail_start_time, bus_detail_end_time,
            bus_detail_order_create_time, bus_detail_link_man, bus_detail_telphome,examine_msg_tv,
            bus_detail_up_place, bus_detail_up_time, bus_detail_bus_type, bus_detail_bus_num, bus_detail_people_num;
    private Button order_confirm_pay;
    /**
     * Each of these rows is paired with a divider view in the next field list, and setViewData
     * hides the pairs together when the order has no start time.
     */
    private LinearLayout bus_detail_start_time_layout,examine_msg_layout,bus_detail_end_time_layout,bus_detail_link_man_layout,bus_detail_up_time_layout;
    private View bus_detail_start_time_view,examine_msg_view,bus_detail_end_time_view,bus_detail_link_man_view,bus_detail_up_time_view;
    /**
     * Assigned in onCreate after initView has run. Only the PublicActivity branch of the click
     * listener reads this field; the other branch reads "orderId" from the Intent again.
     */
    private String orderId;
    /**
     * Boxed amounts from the response; both stay 0.0 until setViewData assigns them.
     */
    private Double prepaidPrice = 0.0, totalMoney = 0.0;
    /**
     * Becomes true only in setViewData, after both prices are stored; until then the
     * BusOrderPayActivity branch of the click returns at once.
     */
    private boolean detailLoaded = false;
    /**
     * Both come from Intent extras; examineStatus also decides which branch a click on the pay
     * button takes.
     */
    private String examineStatus,examineMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_journey_detail);
        AppApplication.getApp().addActivity(this);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("订单详情");
        ImageButton back_ibn = (ImageButton) findViewById(R.id.back_bn);
        back_ibn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView runs before orderId is read. This works because the click listener reads
        // orderId only when tapped, not when it is registered.
        initView();
        orderId = getIntent().getStringExtra("orderId");
        // Must follow the orderId assignment, because both the signed map and the posted params
        // include orderId.
        getBusJourneyData();
    }

    private void initView() {
        bus_detail_order_id = (TextView) findViewById(R.id.bus_detail_order_id);
        bus_detail_start_place = (TextView) findViewById(R.id.bus_detail_start_place);
        bus_detail_end_place = (TextView) findViewById(R.id.bus_detail_end_place);
        bus_detail_start_time = (TextView) findViewById(R.id.bus_detail_start_time);
        bus_detail_end_time = (TextView) findViewById(R.id.bus_detail_end_time);
        bus_detail_order_create_time = (TextView) findViewById(R.id.bus_detail_order_create_time);
        bus_detail_link_man = (TextView) findViewById(R.id.bus_detail_link_man);
        bus_detail_telphome = (TextView) findViewById(R.id.bus_detail_telphome);
        bus_detail_up_place = (TextView) findViewById(R.id.bus_detail_up_place);
        bus_detail_up_time = (TextView) findViewById(R.id.bus_detail_up_time);
        bus_detail_bus_type = (TextView) findViewById(R.id.bus_detail_bus_type);
        bus_detail_bus_num = (TextView) findViewById(R.id.bus_detail_bus_num);
        bus_detail_people_num = (TextView) findViewById(R.id.bus_detail_people_num);
        order_confirm_pay = (Button) findViewById(R.id.order_confirm_pay);
        examine_msg_tv=(TextView)findViewById(R.id.examine_msg);
        examine_msg_layout=(LinearLayout)findViewById(R.id.examine_msg_layout);
        examine_msg_view=findViewById(R.id.examine_msg_view);

        bus_detail_start_time_layout=(LinearLayout)findViewById(R.id.bus_detail_start_time_layout);
        bus_detail_end_time_layout=(LinearLayout)findViewById(R.id.bus_detail_end_time_layout);
        bus_detail_link_man_layout=(LinearLayout)findViewById(R.id.bus_detail_link_man_layout);
        bus_detail_up_time_layout=(LinearLayout)findViewById(R.id.bus_detail_up_time_layout);

        bus_detail_start_time_view=findViewById(R.id.bus_detail_start_time_view);
        bus_detail_end_time_view=findViewById(R.id.bus_detail_end_time_view);
        bus_detail_link_man_view=findViewById(R.id.bus_detail_link_man_view);
        bus_detail_up_time_view=findViewById(R.id.bus_detail_up_time_view);


        // The button state comes from the extras alone, and the first matching check wins. For
        // example, payState "未支付" with examineStatus "1" keeps the layout's default label and
        // leaves the examine message rows as the layout defines them.
        String payState = getIntent().getStringExtra("payState");
        examineStatus=getIntent().getStringExtra("examineStatus");
        examineMsg=getIntent().getStringExtra("examineMsg");
        String orderState = getIntent().getStringExtra("orderState");
        if ("未支付".equals(payState)&&!"乘客取消".equals(orderState)){
            order_confirm_pay.setVisibility(View.VISIBLE);
        }else if ("预付金已支付".equals(payState) && "已确认".equals(orderState)) {
            order_confirm_pay.setText("支付剩余金额");
            order_confirm_pay.setVisibility(View.VISIBLE);
        }else if ("对公转账(预付金已支付)".equals(payState) && "已确认".equals(orderState)) {
            order_confirm_pay.setText("支付剩余金额");
            order_confirm_pay.setVisibility(View.VISIBLE);
        }else if ("1".equals(examineStatus)) {
            order_confirm_pay.setVisibility(View.VISIBLE);
            order_confirm_pay.setText("对公转账");
            examine_msg_layout.setVisibility(View.VISIBLE);
            examine_msg_view.setVisibility(View.VISIBLE);
            examine_msg_tv.setText(examineMsg);
        } else {
            // No status matched, so the review rows and the pay button are all hidden.
            examine_msg_view.setVisibility(View.GONE);
            examine_msg_layout.setVisibility(View.GONE);
            order_confirm_pay.setVisibility(View.GONE);
        }
        order_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only examineStatus "1" skips the detailLoaded check, so the PublicActivity
                // branch works even before the response arrives.
                if (!"1".equals(examineStatus)) {
                    if (!detailLoaded) {
                        return;
                    }
                    Intent intent = new Intent(BusJourneyDetailsActivity.this, com.calridex.XYNetCarPassenger.controller.order.activity.BusOrderPayActivity.class);
                    // If the deposit is paid and the order is confirmed, either directly or by
                    // bank transfer, advancePaymentFlag is "1" and the balance is sent. Any other
                    // state sends flag "0" with the full total.
                    if ("预付金已支付".equals(getIntent().getStringExtra("payState")) && "已确认".equals(getIntent().getStringExtra("orderState"))) {
                        intent.putExtra("advancePaymentFlag", "1");
                        // Only the remaining balance is sent. For example, totalMoney 1000.0 and
                        // prepaidPrice 300.0 pass 700.0 through Util.getDecimalFormat. Both fields
                        // stay 0.0 until setViewData runs, so a tap before the response arrives
                        // is ignored.
                        intent.putExtra("totalPrePrice", Util.getDecimalFormat(totalMoney - prepaidPrice));
                    } else if ("对公转账(预付金已支付)".equals(getIntent().getStringExtra("payState")) && "已确认".equals(getIntent().getStringExtra("orderState"))) {
                        intent.putExtra("advancePaymentFlag", "1");
                        intent.putExtra("totalPrePrice", Util.getDecimalFormat(totalMoney - prepaidPrice));
                    } else {
                        // For example, with totalMoney 1000.0 this branch sends the formatted
                        // 1000.0 as totalPrePrice.
                        intent.putExtra("advancePaymentFlag", "0");
                        intent.putExtra("totalPrePrice", Util.getDecimalFormat(totalMoney));
                    }
                    // prepaidPrice is sent in every branch, including the one whose totalPrePrice
                    // is the full total.
                    intent.putExtra("prepaidPrice", Util.getDecimalFormat(prepaidPrice));
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(BusJourneyDetailsActivity.this, PublicActivity.class);
                    // A paid deposit on a confirmed order forces payItem "25". Otherwise the
                    // caller's own payItem extra is forwarded, which is null if the caller did not
                    // supply it.
                    if ("预付金已支付".equals(getIntent().getStringExtra("payState")) && "已确认".equals(getIntent().getStringExtra("orderState"))) {
                        intent.putExtra("payItem","25");
                    }else {
                        intent.putExtra("payItem",getIntent().getStringExtra("payItem"));
                    }
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取数据
     *
     */
    private void getBusJourneyData() {
        // This map repeats the five RequestParams entries so that the signature covers exactly
        // what is posted. A key added to or changed in one must be mirrored in the other.
        HashMap<String, String> paramsObject = new HashMap<>();
        paramsObject.put("method", "charter.getOrderDetailInfoByOrderId");          //调用方法名
        paramsObject.put("appKey", "android");                    //appKey
        paramsObject.put("v", "1.0");                                                //版本号
        paramsObject.put("messageFormat", "json");                                   //返回消息格式
        paramsObject.put("orderId", orderId);                         //传递参数

        RequestParams params = new RequestParams();
        params.put("method", "charter.getOrderDetailInfoByOrderId");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("orderId", orderId);
        // The signature is computed over the map, which does not contain sign itself.
        params.put("sign", ApiUtils.sign(paramsObject, "YOUR_SIGN_SECRET"));
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                TLog.e("MyJourney getPassHistoryTrip\t" + responseBody);
                Gson gson = new Gson();
                // The response is parsed whole into BusDetailInfo; only code "0000" leads on to
                // setViewData.
                BusDetailInfo busDetailInfo = gson.fromJson(responseBody, BusDetailInfo.class);
                // Any other code leaves the rows empty and detailLoaded false, so the
                // BusOrderPayActivity branch of the button stays inactive.
                if (busDetailInfo.getCode().equals("0000")) {
                    BusDetailBean busDetailBean = busDetailInfo.getResponse();
                    setViewData(busDetailBean);
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Runs only after a successful response. It copies the bean into the text views and stores the
     * amounts the click handler needs.
     */
    private void setViewData(BusDetailBean bean) {
        Map<String, String> urlMap = new HashMap<>();
        List<String> titles = new ArrayList<>();
        String title = "";
        for (String value : urlMap.values()) {
            titles.add(value);
            if (title.equals("")) {
                title = value;
            } else {
                title = title + "," + value;
            }
            System.out.println("value= " + value);
        }
        String[] BANNERS = titles.toArray(new String[titles.size()]);
        for (int i = 0; i < titles.size(); i++) {
            BANNERS[i] = titles.get(i);
        }
        // The bean's strings are set directly on the views; getCarNum and getPassNum are converted
        // with toString.
        bus_detail_order_id.setText(bean.getOrderId());
        bus_detail_start_place.setText(bean.getOrderStartAddr());
        bus_detail_end_place.setText(bean.getOrderEndAddr());
        bus_detail_start_time.setText(bean.getOrderStartTime());
        bus_detail_end_time.setText(bean.getOrderEndTime());
        bus_detail_order_create_time.setText(bean.getCreateTime());
        bus_detail_link_man.setText(bean.getContactName());
        bus_detail_telphome.setText(bean.getContactMobile());
        bus_detail_up_place.setText(bean.getTakeAddr());
        bus_detail_up_time.setText(bean.getTakeTime());
        bus_detail_bus_type.setText(bean.getChartType());
        bus_detail_bus_num.setText(bean.getCarNum().toString());
        bus_detail_people_num.setText(bean.getPassNum().toString());
        // Both prices are assigned before detailLoaded is set, so a click that sees the flag also
        // sees both amounts.
        prepaidPrice = bean.getPrepaidPrice();
        totalMoney = bean.getTotalMoney();
        detailLoaded = true;
        // An empty or null start time hides the time, contact and boarding rows with their
        // dividers. It also hides the pay button, overriding any visibility that initView chose.
        if (TextUtils.isEmpty(bean.getOrderStartTime())){
            bus_detail_start_time_layout.setVisibility(View.GONE);
            bus_detail_end_time_layout.setVisibility(View.GONE);
            bus_detail_link_man_layout.setVisibility(View.GONE);
            bus_detail_up_time_layout.setVisibility(View.GONE);

            bus_detail_start_time_view.setVisibility(View.GONE);
            bus_detail_end_time_view.setVisibility(View.GONE);
            bus_detail_link_man_view.setVisibility(View.GONE);
            bus_detail_up_time_view.setVisibility(View.GONE);
            order_confirm_pay.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the MobclickAgent session for this screen; onPause below ends it, so the two calls
     * stay paired.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Pairs with the onResume call above; removing either one leaves the analytics session
     * unbalanced.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
