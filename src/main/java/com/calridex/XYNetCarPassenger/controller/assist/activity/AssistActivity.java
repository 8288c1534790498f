/*
 * Builds a help screen with a fixed list of five question texts shown through an ArrayAdapter, a
 * back button, and two ways to reach support: one row opens ServiceActivity and a text view opens
 * AssistCustomerServiceActivity. onCreate registers the activity with the application object, then
 * finds the views and attaches the service row's listener inline, then wires the remaining clicks
 * to this activity, then fills the list. The list rows themselves get no click handler here.
 */
package com.calridex.XYNetCarPassenger.controller.assist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.ncpackage.activity.ServiceActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AssistActivity extends Activity implements OnClickListener{
	private List<String> list;
	private ListView listView;
	private TextView textView;
	private ArrayAdapter<String> adapter;
	private RelativeLayout service_bn;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_layout);
		AppApplication.getApp().addActivity(this);
		initView();
		initListener();
		init();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.assist_question_list);
		textView = (TextView) findViewById(R.id.assist_sevice);
		back = (ImageView) findViewById(R.id.assist_main_back);
		service_bn = (RelativeLayout) findViewById(R.id.service_bn);
		
		service_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AssistActivity.this,ServiceActivity.class));
			}
		});
	}

	private void initListener() {
		textView.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Adds the questions in display order; the adapter places each string into the assist_item_txt
	 * text view of one assist_item row.
	 */
	private void init(){
		list = new ArrayList<String>();
		list.add("当第一笔订单遇到问题");
		list.add("未上车产生费用");
		list.add("重复支付车费");
		list.add("订单无法支付");
		list.add("出行券无法使用");
		adapter = new ArrayAdapter<String>(this, R.layout.assist_item, R.id.assist_item_txt,list);
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		// Only the back image and the service text reach this method; the service row uses its own
		// anonymous listener.
		switch (v.getId()) {
		case R.id.assist_main_back:
			this.finish();
			break;
		case R.id.assist_sevice:
			Intent intent = new Intent(AssistActivity.this,AssistCustomerServiceActivity.class);
			startActivity(intent);
			break;

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
