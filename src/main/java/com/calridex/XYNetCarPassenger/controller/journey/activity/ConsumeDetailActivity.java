/*
 * Shows the fare breakdown of one order. onCreate reads the saved token, binds the views, then
 * calls initData, which posts a bill-details request whose method name depends on the "orderType"
 * intent extra. The success callback parses the reply with one of two response models and fills
 * the text views, formatting each amount with Util.getDecimalFormat and a 元 suffix. The coupon and
 * paid-amount rows appear only when the coupon amount is positive, and the paid amount is the
 * total minus the coupon. A failed request goes only to the base handler, so the views keep their
 * layout text.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.DetailCostInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.OrderDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.model.OrderDetailFile2;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 消费明细页面
 */
public class ConsumeDetailActivity extends BaseTitleActivity {
    /**
     * Shows the same total as countMoney in both response branches.
     */
    private TextView detailMonTv;//明细金额
    private TextView startingFareTv;//起步费
    private TextView mileageTv;//里程费
    private TextView waitTv;//等待费
    private TextView farTv;//远程费
    private TextView discountRateTv;//折扣率
    private TextView discountTv;//折扣
    private TextView couponTv;//优惠卷
    /**
     * Row holding couponTv; it is hidden or shown together with payMoneyView.
     */
    private RelativeLayout couponView;//优惠卷
    private TextView longTv;//时长费
    private TextView serviceTv;//服务费
    private TextView smallTv;//小费
    private TextView extraMoneyTv;//额外费用
    private TextView countMoney;//总计
    private TextView payMoney;//实付金额
    /**
     * Row holding payMoney; it is visible only when a positive coupon amount arrives.
     */
    private RelativeLayout payMoneyView;
    /**
     * Set once in onCreate and sent with the request; it is an empty string when the "tocken" key
     * is absent.
     */
    private String tokenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_consume_detail);
        initHead(getResources().getString(R.string.journey_look_detail), false, "");
        AppApplication.getApp().addActivity(this);
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Must come before initData, which puts tokenId into the request.
        tokenId = sp.getString("tocken", "");
        // initViews runs before initData so the fields are bound before the async callback writes
        // to them.
        initViews();
        initEvents();
        initData();
    }

    @Override
    public void confirmClick(View v) {

    }

    /**
     * A missing "orderType" extra (null) takes the else branch, because "3".equals(null) is false;
     * orderId is sent as read, without a check.
     */
    private void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        HttpRequestParams params = new HttpRequestParams();
        String orderType = getIntent().getStringExtra("orderType");
        //orderType为3时走不同的接口
        if ("3".equals(orderType)) {
            params.put("method", "dsnpassengers.getPassBillDetails");
        } else {
            params.put("method", "user.getPassBillDetails");
        }
        params.put("orderId", orderId);//订单Id
        params.put("tokenId", tokenId);//当前用户的token
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("TAGdata", content);
                // Rereads the same intent extra, so the response model always matches the method
                // chosen for the request.
                if ("3".equals(getIntent().getStringExtra("orderType"))) {
                    GsonFrame<OrderDetailFile2> gsonFrame = new GsonFrame<OrderDetailFile2>();
                    OrderDetailFile2 orderDetailFile = gsonFrame.parseDataWithGson(content, OrderDetailFile2.class);
                    // Only code "0000" with a non-null response and priceBean fills the views; any
                    // other outcome returns silently and leaves the layout text.
                    if (orderDetailFile.getCode().equals("0000")) {
                        if (orderDetailFile.getResponse() != null) {
                            if (orderDetailFile.getResponse().getPriceBean() != null) {
                                OrderDetailFile2.ResponseBean.PriceBeanBean priceBeanBean = orderDetailFile.getResponse().getPriceBean();
                                // In this branch the prices arrive as strings and are parsed to
                                // double before formatting. Mileage, discount rate, discount and
                                // extra fee are not set here; the coupon is set only when positive.
                                startingFareTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getStartPrice())) + "元");
                                waitTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getWaitMoney())) + "元");
                                farTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getFarAwayMoney())) + "元");
                                longTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getTimeDurationPrice())) + "元");
                                serviceTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getServiceMoney())) + "元");
                                smallTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getFeeMoney())) + "元");
                                countMoney.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getTotalMoney())) + "元");
                                detailMonTv.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getTotalMoney())) + "元");
                                // couponAmt is a string here. Null, or a value of zero or less,
                                // hides both rows. For example, total "30" and coupon "5" show
                                // coupon -5 and a paid amount formatted from 25.
                                if (priceBeanBean.getCouponAmt() != null) {
                                    double quanJin = Double.parseDouble(priceBeanBean.getCouponAmt());
                                    if (quanJin > 0) {
                                        payMoney.setText(Util.getDecimalFormat(Double.parseDouble(priceBeanBean.getTotalMoney()) - quanJin) + "元");
                                        couponTv.setText("-" + Util.getDecimalFormat(quanJin) + "元");
                                        couponView.setVisibility(View.VISIBLE);
                                        payMoneyView.setVisibility(View.VISIBLE);
                                    } else {
                                        couponView.setVisibility(View.GONE);
                                        payMoneyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    couponView.setVisibility(View.GONE);
                                    payMoneyView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    // For other order types, OrderDetailFile serves only for the code and the
                    // null-response check. The amounts come from parsing the same content again as
                    // DetailCostInfo, whose fields are already doubles.
                    GsonFrame<OrderDetailFile> gsonFrame = new GsonFrame<OrderDetailFile>();
                    OrderDetailFile orderDetailFile = gsonFrame.parseDataWithGson(content, OrderDetailFile.class);
                    if (orderDetailFile.getCode().equals("0000")) {
                        if (orderDetailFile.getResponse() != null) {
                            Gson gson = new Gson();
                            DetailCostInfo costInfo = gson.fromJson(content, DetailCostInfo.class);
                            DetailCostInfo.ResponseBean costInfoResponse = costInfo.getResponse();
                            //远程费
                            double remoeCost = costInfoResponse.getFarAwayMoney();
                            //小费
                            double priceCost = costInfoResponse.getFeeMoney();
                            //额外费
                            double totalCost = costInfoResponse.getExtraMoney();
                            //里程费
                            double updataCost = costInfoResponse.getMileagePirce();
                            //服务费
                            double servierCost = costInfoResponse.getServiceMoney();
                            //折扣率
                            double rateCost = costInfoResponse.getDiscountRate();
                            //折扣
                            double discountCost = costInfoResponse.getDiscountMiunsMoney();
                            //优惠券金额
                            double couponPrice = costInfoResponse.getCouponAmt();
                            //起步价
                            double cost = costInfoResponse.getStartPrice();
                            //时长费
                            double longTime = costInfoResponse.getTimeDurationPrice();
                            //等待费
                            double waitCost = costInfoResponse.getWaitMoney();
                            //总金额
                            double totalMoney = costInfoResponse.getTotalMoney();

                            detailMonTv.setText(Util.getDecimalFormat(totalMoney) + "元");
                            startingFareTv.setText(Util.getDecimalFormat(cost) + "元");
                            mileageTv.setText(Util.getDecimalFormat(updataCost) + "元");
                            waitTv.setText(Util.getDecimalFormat(waitCost) + "元");
                            farTv.setText(Util.getDecimalFormat(remoeCost) + "元");
                            // The rate is formatted without scaling and followed by a % sign
                            // instead of 元.
                            discountRateTv.setText(Util.getDecimalFormat(rateCost) + "%");
                            // The discount and coupon amounts are shown with a leading minus
                            // because they reduce the total.
                            discountTv.setText("-" + Util.getDecimalFormat(discountCost) + "元");
                            // Same rule as the string branch: total 40 and coupon 8 show the rows
                            // with paid 32; a coupon of 0 hides them.
                            if (couponPrice > 0) {
                                payMoney.setText(Util.getDecimalFormat(totalMoney - couponPrice) + "元");
                                couponView.setVisibility(View.VISIBLE);
                                payMoneyView.setVisibility(View.VISIBLE);
                            } else {
                                couponView.setVisibility(View.GONE);
                                payMoneyView.setVisibility(View.GONE);
                            }
                            // Unlike the other branch, couponTv is filled even when its row is
                            // hidden.
                            couponTv.setText("-" + Util.getDecimalFormat(couponPrice) + "元");
                            longTv.setText(Util.getDecimalFormat(longTime) + "元");
                            serviceTv.setText(Util.getDecimalFormat(servierCost) + "元");
                            smallTv.setText(Util.getDecimalFormat(priceCost) + "元");
                            extraMoneyTv.setText(Util.getDecimalFormat(totalCost) + "元");
                            countMoney.setText(Util.getDecimalFormat(totalMoney) + "元");
                        }
                    }
                }
            }

            // Only delegates to the base handler; no message is shown and the views stay
            // unchanged.
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Each id must exist in activity_journey_consume_detail, since the cast and later setText
     * calls rely on a found view.
     */
    @Override
    public void initViews() {
        detailMonTv = (TextView) findViewById(R.id.detail_money_tv);
        startingFareTv = (TextView) findViewById(R.id.starting_fare_tv);
        mileageTv = (TextView) findViewById(R.id.mileage_tv);
        waitTv = (TextView) findViewById(R.id.wait_tv);
        farTv = (TextView) findViewById(R.id.far_tv);
        discountRateTv = (TextView) findViewById(R.id.discount_rate_tv);
        discountTv = (TextView) findViewById(R.id.discount_tv);
        couponTv = (TextView) findViewById(R.id.coupon_tv);
        couponView = (RelativeLayout) findViewById(R.id.coupon_view);
        payMoney = (TextView) findViewById(R.id.pay_money);
        payMoneyView = (RelativeLayout) findViewById(R.id.pay_money_view);

        longTv = (TextView) findViewById(R.id.long_tv);
        serviceTv = (TextView) findViewById(R.id.service_tv);
        smallTv = (TextView) findViewById(R.id.small_tv);
        extraMoneyTv = (TextView) findViewById(R.id.extra_money_tv);
        countMoney = (TextView) findViewById(R.id.count_money);
    }

    @Override
    public void initEvents() {

    }

    /**
     * The analytics calls here and in onPause are paired so that page-stay tracking starts and
     * stops with visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);   //友盟的统计，此处是统计页面，不是方法
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    //友盟统计，页面停留
    }
}
