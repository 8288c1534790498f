/*
 * Message list screen. A tap on any row opens MessageDetailActivity, whatever its position. The
 * back image finishes the screen. Resume and pause are reported to Umeng analytics.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calridex.XYNetCarPassenger.R;
import com.umeng.analytics.MobclickAgent;

public class MessageActivity extends Activity  implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView messageLv;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_message);
		initViews();
	}
	private void initViews() {
		messageLv = (ListView) findViewById(R.id.message_lv);
		messageLv.setOnItemClickListener(this);
		back = (ImageView)findViewById(R.id.message_back);
		back.setOnClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row position and id are ignored; the detail screen is started without extras.
		startActivity(new Intent(this,MessageDetailActivity.class));
	}
	@Override
	public void onClick(View v) {
	      // Only the back image registers this listener, so any click here closes the screen.
	      finish();		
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
