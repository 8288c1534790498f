/*
 * Shows an order's fare breakdown: onCreate inflates the layout, registers the activity with the
 * application object, binds the views, then copies string extras from the launching Intent into
 * the text views. Tapping the back image finishes the activity, and resume and pause are reported
 * to the Umeng analytics agent.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.umeng.analytics.MobclickAgent;

/***
 * 费用明细
 */
public class OrderExpenseDetailActivity extends Activity implements View.OnClickListener {
	
	/**返回*/
	private ImageView back;
	
	/**
	 * Seven breakdown rows plus a total line; priceNum7 and total both show the same TotalMoney
	 * extra.
	 */
	private TextView priceNum1, priceNum2, priceNum3,priceNum4,priceNum5,priceNum6,priceNum7,total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_expense_detail);
		AppApplication.getApp().addActivity(this);
		// initView must run before initListener and initDate, because both use the fields it
		// assigns and would otherwise hit null views.
		initView();
		initListener();
		initDate();
	}

	/**
	 * Each value is read by its extra key exactly as written; a missing extra gives null, which
	 * setText shows as empty text.
	 */
	private void initDate() {
		priceNum1.setText(getIntent().getStringExtra("StartPrice"));
		priceNum2.setText(getIntent().getStringExtra("MileagePirce"));
		priceNum3.setText(getIntent().getStringExtra("FarAwayMoney"));
		priceNum4.setText(getIntent().getStringExtra("ServiceMoney"));
		priceNum5.setText(getIntent().getStringExtra("TimeDurationPrice"));
		priceNum6.setText(getIntent().getStringExtra("FeeMoney"));
		priceNum7.setText(getIntent().getStringExtra("TotalMoney"));
		total.setText(getIntent().getStringExtra("TotalMoney"));
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.order_expense_detail_back);
		total = (TextView) findViewById(R.id.order_expdetail_total);
		priceNum1 = (TextView) findViewById(R.id.order_expdetail_priceNum1);
		priceNum2 = (TextView) findViewById(R.id.order_expdetail_priceNum2);
		priceNum3 = (TextView) findViewById(R.id.order_expdetail_priceNum3);
		priceNum4 = (TextView) findViewById(R.id.order_expdetail_priceNum4);
		priceNum5 = (TextView) findViewById(R.id.order_expdetail_priceNum5);
		priceNum6 = (TextView) findViewById(R.id.order_expdetail_priceNum6);
		priceNum7 = (TextView) findViewById(R.id.order_expdetail_priceNum7);
	}

	/**
	 * 初始化响应事件
	 */
	private void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image uses this listener, so any click closes the screen without checking
		// v.
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking relies on this call being paired with MobclickAgent.onPause
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
