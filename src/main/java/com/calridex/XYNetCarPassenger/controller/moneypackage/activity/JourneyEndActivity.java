/*
 * Shows a fixed introduction screen for the end of a journey; onCreate only inflates the layout,
 * and no data is loaded.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calridex.XYNetCarPassenger.R;

public class JourneyEndActivity extends Activity {
	/**
	 * 行程结束介绍
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneypack_journey_end);
	}
}
