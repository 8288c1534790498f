/*
 * Shows the user's wallet balance and routes to the coupon, top-up, FAQ, bill and detail screens.
 * onCreate registers with the event bus, binds views, requests the account balance, then attaches
 * click listeners. The balance request fills the cash and gift amounts, and the screen shows their
 * sum. Returning from top-up repeats that request, and a chosen coupon can forward to the
 * ride-calling screen. Bus events add a pushed amount to the cash part while the activity is
 * registered, and onDestroy unregisters it.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

public class MoneyPackageActivity extends BaseTitleActivity implements View.OnClickListener {
    private RelativeLayout voiceManagerRl;
    private TextView problemTv;
    private RelativeLayout couponRl;
    private TextView topUpLl;
    private LinearLayout moneyLl;
    private TextView money;
    private SharedPreferences sp;
    private MoneyPackageInfo.ResponseBean.ListBean listMonInfo;
    private TextView mVistualMoneyTv;
    /**
     * Cash part of the balance from the last successful request; setMoney adds bus amounts to this
     * value, not to the gift part.
     */
    private double mone;
    private double mVistualMoney = 0.00;
    /**
     * One flag shared by all four buttons, so a click on any of them blocks every other button
     * until a delayed reset clears it.
     */
    private boolean mClickFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_money_package);

        // Needed before any bus post can reach setMoney; it pairs with the unregister in
        // onDestroy.
        BusFactory.getInstance().register(this);
        initHead("钱包", true, "明细");
        initViews();
        initNetData();
        initEvents();
    }

    /**
     * 获取余额
     */
    private void initNetData() {
        // The preferences object is created lazily here, and because onCreate calls this method,
        // sp is set before onActivityResult reads "choiceCity".
        if (sp == null){
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.selectAccountInfo");
        params.put("casherNum", sp.getString("casherNum", ""));
        params.put("vistualCasherNum", sp.getString("vistualCasherNum", ""));
        params.addSecret();

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("获取余额= ", content);
                Gson gson = new Gson();
                // The body is parsed twice: first only to read the status code, then, only when
                // that code equals "0000", into the full info type.
                MoneyPackageBean fromJson = gson.fromJson(content, MoneyPackageBean.class);
                String code = fromJson.getCode();
                if (code.equals("0000")) {
                    MoneyPackageInfo fromJson2 = gson.fromJson(content, MoneyPackageInfo.class);
                    Log.i("获取余额money2 ", "= " + fromJson2.toString());
                    MoneyPackageInfo.ResponseBean response = fromJson2.getResponse();
                    Log.i("获取余额money1 ", "= " + response.toString());
                    listMonInfo = response.getList();
                    if (listMonInfo != null) {
                        // The stored total splits into countMoney (cash) and vistualMoney (gift),
                        // kept in fields for later bus updates.
                        mone = listMonInfo.getCountMoney();
                        mVistualMoney = listMonInfo.getVistualMoney();
                        SharedPreferences.Editor edit = sp.edit();
                        // The gift amount is saved as a formatted string under "vistualMoney" so
                        // other screens can read it without a request.
                        edit.putString("vistualMoney", Util.getDecimalFormat(mVistualMoney));
                        edit.commit();
                        // The displayed figure is cash plus gift; for example, 10.0 cash and 2.5
                        // gift display the formatted 12.5 after "￥ ".
                        money.setText("￥ " + Util.getDecimalFormat(mone + mVistualMoney));
                        // The gift line is only made visible when the gift amount is positive;
                        // otherwise its visibility is left as the layout set it.
                        if (mVistualMoney > 0) {
                            mVistualMoneyTv.setText("其中赠费金额 " + Util.getDecimalFormat(mVistualMoney));
                            mVistualMoneyTv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Without a list the text is set to "0" with no "￥" prefix, and the gift
                        // label's visibility is not changed.
                        money.setText("0");
                        mVistualMoneyTv.setText("其中赠费金额 0");
                    }

                }

            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request only prints the trace, so the previous amounts stay on screen.
                error.printStackTrace();
            }
        });
    }

    @Override
    public void initViews() {
        problemTv = (TextView) findViewById(R.id.problem_tv);
        voiceManagerRl = (RelativeLayout) findViewById(R.id.voice_manager_ll);
        couponRl = (RelativeLayout) findViewById(R.id.coupon_rl);
        topUpLl = (TextView) findViewById(R.id.top_up_ll);
        moneyLl = (LinearLayout) findViewById(R.id.money_ll);
        money = (TextView) findViewById(R.id.money);
        mVistualMoneyTv = (TextView) findViewById(R.id.vistual_money);
    }

    @Override
    public void initEvents() {
        voiceManagerRl.setOnClickListener(this);
        problemTv.setOnClickListener(this);
        couponRl.setOnClickListener(this);
        topUpLl.setOnClickListener(this);

    }

    /**
     * 右上角明细
     * @param view
     */
    @Override
    public void confirmClick(View view) {
        startActivity(new Intent(view.getContext(), MoneyPackageDetailActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity directly and returns false instead of handing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 优惠券
             */
            case R.id.coupon_rl:
                // Every click posts a new 2000 ms reset, even an ignored one; a click at 0 s opens
                // the screen, a click at 1.5 s is ignored, and the first reset clears the flag at
                // 2 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickFlag = false;
                    }
                }, 2000);
                if (!mClickFlag) {
                    mClickFlag = true;
                    Intent intent = new Intent(this, CouponListActivity1.class);
                    // The coupon list always receives 100 formatted as the order amount, whatever
                    // the wallet holds.
                    intent.putExtra("orderamount", Util.getDecimalFormat(100) + "");
                    startActivityForResult(intent, 87);
                }
                break;
            /**
             * 充值
             */
            case R.id.top_up_ll:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickFlag = false;
                    }
                }, 2000);
                if (!mClickFlag) {
                    mClickFlag = true;     //充值
                    Intent intent = new Intent(this, TopUpMoneyActivity.class);
                    startActivityForResult(intent, 250);

                }
                break;
            /**
             * 常见问题
             */
            case R.id.problem_tv:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickFlag = false;
                    }
                }, 2000);
                if (!mClickFlag) {
                    mClickFlag = true;
                    startActivity(new Intent(v.getContext(), CommonProblemActivity.class));
                }
                break;
            /**
             * 账单管理
             */
            case R.id.voice_manager_ll:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickFlag = false;
                    }
                }, 2000);
                if (!mClickFlag) {
                    mClickFlag = true;
                    startActivity(new Intent(v.getContext(), BillManagerActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 250 with result 250 reloads the balance, while request 87 with result 88
        // handles a coupon picked from the list.
        if (requestCode == 250 && resultCode == 250) {
            initNetData();
        } else if (requestCode == 87 && resultCode == 88) {
            String use_range = data.getStringExtra("use_range");
            String coupon_area = data.getStringExtra("coupon_area");
            // A coupon with no area is rejected with the same toast as one from another city.
            if (coupon_area == null || coupon_area.equals("")) {
                ToastUtils.showTaost(this, "该优惠券在当前城市不可用");
            } else {
                // The coupon area has to match the city saved under "choiceCity", compared as
                // exact strings.
                if (coupon_area.equals(sp.getString("choiceCity", ""))) {
                    // When the area matches but use_range is empty, nothing happens and the wallet
                    // stays open; otherwise the ride screen opens with use_range and this activity
                    // finishes.
                    if (use_range != null && !use_range.equals("")) {
                        Intent intent = new Intent(this, CallcarMainActivity.class);
                        intent.putExtra("use_range", use_range);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showTaost(this, "该优惠券在当前城市不可用");
                }
            }
        }
    }

    /**
     * otto 钱
     *
     * @param text
     */
    @Subscribe
    public void setMoney(String text) {
        Log.i("test", text + "money");
        // The bus string must parse as a number; text such as "abc" makes Double.valueOf throw
        // inside the subscriber.
        Double dou = Double.valueOf(text.toString());
        Log.i("test", dou + "double");
        // Only the cash field is added, so with mone 10 and an event "5" the display becomes the
        // formatted 15, and the gift amount drops out of the total.
        money.setText("￥ " + Util.getDecimalFormat(dou + mone));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a finished
        // activity's views.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();//Umeng统计页面
        // Each MobclickAgent.onResume call here is paired with the onPause call below so the
        // analytics library can time the page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();//Umeng统计页面
        MobclickAgent.onPause(this);
    }
}
