/*
 * Shows a titled screen with a back button and a radio group preset to its road-query option, and
 * reports resume and pause to the analytics agent. The radio listener is empty, so switching
 * options changes nothing else.
 */
package com.calridex.XYNetCarPassenger.busquery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class BusSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search);

		((TextView) findViewById(R.id.title_tv)).setText("公交线路");

		findViewById(R.id.back_bn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusSearchActivity.this.finish();
			}
		});
		final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);

		// Called before the listener is attached, so this initial selection is not delivered to
		// it.
		radioGroup.check(R.id.roadQuery_rb);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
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
