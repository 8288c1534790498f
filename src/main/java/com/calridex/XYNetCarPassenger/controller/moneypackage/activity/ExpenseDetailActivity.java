/*
 * Shows the details of one wallet spending record, identified by the logCashRcrdId extra. onCreate
 * reads the record id and cashMethod first, because initViews uses cashMethod to choose which of
 * the deductible and rebate rows to show. Then initData posts cash.getPassCashDetails and fills
 * the views. The reply is parsed twice: first as MoneyPackBean just to check the code, then as
 * MoneyPackExpenseBean for the fields. A network failure only shows a toast.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.MoneyPackBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackExpenseBean;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class ExpenseDetailActivity extends BaseTitleActivity {

    private String logCashRcrdId;
    private String casherNum;

    private ImageView ivExpensePay;
    private TextView tvExpensePay;
    private TextView tvExpenseTime;
    private TextView tvExpense;
    private TextView tvExpenseMoney;
    private TextView tvDeductiblMoney;
    private TextView tvRebateMoney;
    private TextView tvExpensePayAccount;
    private TextView tvExpenseTransNum;
    private TextView tvExpenseGatheringAccount;

    private RelativeLayout vDeductiblMoney;
    private RelativeLayout vRebateMoney;
    /**
     * Defaults to 0 when the extra is missing, which shows the rebate row and hides the deductible
     * row.
     */
    private int cashMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_expense_detail);
        initHead("消费明细", false, "");
        Intent intent = getIntent();
        logCashRcrdId = intent.getStringExtra("logCashRcrdId");
        cashMethod=intent.getIntExtra("cashMethod", 0);
        initViews();
        initData();
        initEvents();
    }

    @Override
    public void initViews() {
        ivExpensePay = ((ImageView) findViewById(R.id.iv_expense_pay));
        tvExpensePay = ((TextView) findViewById(R.id.tv_expense_pay));
        tvExpenseTime = ((TextView) findViewById(R.id.tv_expense_time));
        tvExpense = ((TextView) findViewById(R.id.tv_expense));
        tvExpenseMoney = ((TextView) findViewById(R.id.tv_expense_money));
        tvDeductiblMoney = ((TextView) findViewById(R.id.tv_deductibl_money));
        tvRebateMoney = ((TextView) findViewById(R.id.tv_rebate_money));
        tvExpensePayAccount = ((TextView) findViewById(R.id.tv_expense_pay_account));
        tvExpenseTransNum = ((TextView) findViewById(R.id.tv_expense_transNum));
        tvExpenseGatheringAccount = ((TextView) findViewById(R.id.tv_expense_gathering_account));

        vDeductiblMoney = (RelativeLayout) findViewById(R.id.view_deductibl_money);
        vRebateMoney = (RelativeLayout) findViewById(R.id.view_rebate_money);
        // 0 shows only the rebate row, 5 relabels the amount heading and hides both rows, and any
        // other value shows only the deductible row.
        if (cashMethod==0){
            vDeductiblMoney.setVisibility(View.GONE);
            vRebateMoney.setVisibility(View.VISIBLE);
        }else if (cashMethod==5){
            // This label can still be replaced in initData; for example, cashMethod 5 with
            // payMethod 1 ends up reading "支付宝支付金额".
            tvExpense.setText("交易金额");
            vDeductiblMoney.setVisibility(View.GONE);
            vRebateMoney.setVisibility(View.GONE);
        }else {
            vDeductiblMoney.setVisibility(View.VISIBLE);
            vRebateMoney.setVisibility(View.GONE);
        }
    }

    private void initData() {

        HttpRequestParams params = new HttpRequestParams();
        params.put("logCashRcrdId", logCashRcrdId);
        params.put("method", "cash.getPassCashDetails");
        params.addSecret();
        HttpUtil.post("https://service.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("test", "消费明细      \t    "+data);
                // This first parse reads only the code; the full fields are parsed again below
                // only when the code is "0000".
                MoneyPackBean bean = new Gson().fromJson(data, MoneyPackBean.class);
                String code = bean.getCode();
                if (code.equals("0000")) {
                    MoneyPackExpenseBean expenseBean = new Gson().fromJson(data, MoneyPackExpenseBean.class);
                    MoneyPackExpenseBean.ResponseBean responseBean = expenseBean.getResponse();
                    // With no response body, every view keeps its layout default.
                    if (responseBean!=null){
                        String transNum = responseBean.getTransNum();
                        String cashTime = responseBean.getCashTime();
                        String payCasherId = responseBean.getPayCasherId();
                        int payMethod = responseBean.getPayMethod();
                        double payNum = responseBean.getPayNum();
                        double deductibleMoney = responseBean.getDeductibleMoney();
                        double rebateMoney = responseBean.getRebateMoney();
                        String recvCasherId = responseBean.getRecvCasherId();
                        // Stays "" for any payMethod outside 0 to 4, so the payment label is left
                        // blank.
                        String pay = "";
                        //消费金额在付款方式这里显示
                        //0:余额 1:支付宝 2:微信
                        if (payMethod == 0) {
                            tvExpense.setText("余额账户支付金额");
                            ivExpensePay.setBackgroundResource(R.drawable.yuepay);
                            pay = "余额";
                        } else if (payMethod == 1) {
                            tvExpense.setText("支付宝支付金额");
                            ivExpensePay.setBackgroundResource(R.drawable.zfbpay);
                            pay = "支付宝";
                        } else if (payMethod == 2) {
                            tvExpense.setText("微信支付金额");
                            ivExpensePay.setBackgroundResource(R.drawable.wxpay);
                            pay = "微信";
                        } else if (payMethod == 3){
                            //3:银联
                            pay = "银联";
                        } else if (payMethod == 4){
                            //4:现金
                            pay = "现金";
                        }
                        tvExpensePay.setText(pay);
                        tvExpenseTime.setText(cashTime);
                        // All three amounts are formatted and set even when their rows were hidden
                        // in initViews.
                        tvExpenseMoney.setText(Util.moneyFormat(payNum)+"元");
                        tvDeductiblMoney.setText(Util.moneyFormat(deductibleMoney)+"元");
                        tvRebateMoney.setText(Util.moneyFormat(rebateMoney)+"元");
                        tvExpensePayAccount.setText(payCasherId);
                        tvExpenseTransNum.setText(transNum);
                        tvExpenseGatheringAccount.setText(recvCasherId);
                    }


                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request leaves every field at its layout default; only this toast is
                // shown.
                Toast.makeText(ExpenseDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause to be reported as a pair for session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
