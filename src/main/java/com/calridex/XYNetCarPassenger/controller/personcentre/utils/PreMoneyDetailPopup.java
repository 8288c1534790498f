/*
 * Shows a full-screen popup with a fare breakdown and a button that opens the pricing-rule page in
 * AgreementDetailActivity. Callers push the fare values, car type and driving type through the
 * setters, then call showDetailPopupWindow, which reads the chosen city code from the "config"
 * preferences, binds the views and writes the values into them once. The rule button builds its
 * page address from the same type fields and city code when it is tapped.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
import com.calridex.XYNetCarPassenger.utils.Util;

public class PreMoneyDetailPopup extends PopupWindow {
    private Activity mActivity;
    /**
     * The window actually shown and dismissed; the PopupWindow this class extends is not
     * displayed.
     */
    private PopupWindow detailPopupWindow;
    private TextView startingFareTv, mileageTv, farTv, discountRateTv,
            discountTv, couponTv, payMoney, longTv, countMoney,lookBtn,detailMonTv;
    private SharedPreferences sp;
    private String startPrice; //起步价
    private String mileagePrice; //里程费
    private String farAwayMoney;//远途费
    private String aMoney;//抵用券
    private String discountMoney;//实际付款
    private String discountRate;//折扣
    private String timeDurationPrice; //时长费
    private RelativeLayout couponView, payMoneyView;
    private String carType;
    private String drviceType;
    /**
     * Read from the "choiceCityCode" preference on each show, falling back to the fixed default in
     * that call.
     */
    private String cityCode;
    private String distCode;
    private String tokenId;

    /**
     * The fare setters must be called before this, since the values are copied into the views only
     * here.
     */
    public void showDetailPopupWindow(View view, Activity activity) {
        View inflate = View.inflate(view.getContext(),
                R.layout.view_premoney_detail_popup, null);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole screen.
        detailPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        detailPopupWindow.setOutsideTouchable(true);
        detailPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        detailPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.backgroundAlpha(mActivity, 1f);
            }
        });
        // The dismiss listener above reads mActivity only when a dismissal happens, by which time
        // this line has assigned it.
        mActivity = activity;
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        cityCode = sp.getString("choiceCityCode", "340100");
        // Reset to "" on every show, so the rule link always ends with an empty distCode.
        distCode = "";

        //初始化组件的监听，UI
        showView(inflate);
        //显示费用明细
        initData();
    }

    /**
     * Only startPrice is tested: when it is empty, every label keeps its layout text; otherwise
     * all seven labels are written, and a null value shows as "null". For example, startPrice "8"
     * and discountRate "90" display "8元" and "90%", with the rate appended unconverted.
     */
    private void initData() {
        if (!TextUtils.isEmpty(startPrice)) {
            startingFareTv.setText(startPrice + "元");
            mileageTv.setText(mileagePrice + "元");
            farTv.setText(farAwayMoney + "元");
            discountRateTv.setText(discountRate + "%");
            discountTv.setText(aMoney + "元");
            longTv.setText(timeDurationPrice + "元");
            countMoney.setText(discountMoney + "元");
        }
    }

    private void showView(View inflate) {
        TextView close = (TextView) inflate.findViewById(R.id.close_ll);
        close.setOnClickListener(closePopupListener);

        startingFareTv = (TextView) inflate.findViewById(R.id.starting_fare_tv);
        mileageTv = (TextView) inflate.findViewById(R.id.mileage_tv);
        farTv = (TextView) inflate.findViewById(R.id.far_tv);
        discountRateTv = (TextView) inflate.findViewById(R.id.discount_rate_tv);
        discountTv = (TextView) inflate.findViewById(R.id.discount_tv);
        couponTv = (TextView) inflate.findViewById(R.id.coupon_tv);
        couponView = (RelativeLayout) inflate.findViewById(R.id.coupon_view);
        payMoney = (TextView) inflate.findViewById(R.id.pay_money);
        payMoneyView = (RelativeLayout) inflate.findViewById(R.id.pay_money_view);
        longTv = (TextView) inflate.findViewById(R.id.long_tv);
        countMoney = (TextView) inflate.findViewById(R.id.count_money);
        lookBtn=(TextView)inflate.findViewById(R.id.look_price_rule_btn);
        // The query joins its parameters with "&&" and inserts the values as they stand. With
        // drviceType "1", carType "2" and no stored city, the link ends
        // "drviceType=1&&carType=2&&cityCode=340100&&distCode=".
        lookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, AgreementDetailActivity.class);
                intent.putExtra("title","计价规则详情");
                intent.putExtra("webUrl","https://apicar.example/priceRuleDetail.jsp?" +
                        "drviceType="+drviceType+
                        "&&carType="+carType+
                        "&&cityCode="+cityCode+
                        "&&distCode="+distCode);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Restores the alpha before dismissing; the dismiss listener then sets the same value again.
     */
    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.close_ll) {
                Util.backgroundAlpha(mActivity, 1f);
                detailPopupWindow.dismiss();
            }
        }
    };

    public String getaMoney() {
        return aMoney;
    }

    public void setaMoney(String aMoney) {
        this.aMoney = aMoney;
    }

    public String getStartPrice() {
        return startPrice;
    }

    /**
     * Its emptiness decides whether initData writes any of the fare labels at all.
     */
    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getMileagePrice() {
        return mileagePrice;
    }

    public void setMileagePrice(String mileagePrice) {
        this.mileagePrice = mileagePrice;
    }

    public String getFarAwayMoney() {
        return farAwayMoney;
    }

    public void setFarAwayMoney(String farAwayMoney) {
        this.farAwayMoney = farAwayMoney;
    }

    public String getTimeDurationPrice() {
        return timeDurationPrice;
    }

    public void setTimeDurationPrice(String timeDurationPrice) {
        this.timeDurationPrice = timeDurationPrice;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDrviceType() {
        return drviceType;
    }

    /**
     * Read when the rule button is tapped, so a change after showing still affects the link.
     */
    public void setDrviceType(String drviceType) {
        this.drviceType = drviceType;
    }
}
