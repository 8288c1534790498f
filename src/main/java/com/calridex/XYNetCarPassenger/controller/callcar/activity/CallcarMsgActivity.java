/*
 * Lets the user compose a short message for a ride request by toggling six preset chips and typing
 * free text, then returns it to the calling screen. On start, any "leaveword" extra is parsed back
 * into this state. Each chip's selection lives in its own checkBG flag, which setcheck flips while
 * restyling the chip. On confirm, the selected chip texts are joined, each followed by ";", the
 * typed text is appended, and the result goes back as "comment" with result code 4. The lists list
 * and list2 pair each flag with its chip by index.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CallcarMsgActivity extends Activity implements TextWatcher, View.OnClickListener {
	private EditText input;
	private TextView inputHint;
	private TextView ok;
	private ImageView back;
	private TextView hint1;
	private TextView hint2;
	private TextView hint3;
	private TextView hint4;
	private TextView hint5;
	private TextView hint6;
	private  boolean checkBG1 = false;
	private  boolean checkBG2 = false;
	private  boolean checkBG3 = false;
	private  boolean checkBG4 = false;
	private  boolean checkBG5 = false;
	private  boolean checkBG6 = false;
	/**
	 * Created in onCreate and only appended to in onClick, so it holds the text of a single
	 * confirm.
	 */
	private StringBuffer commentString;
	/**
	 * list holds the flag values at confirm time and list2 the chips in the same order, so index i
	 * in one matches index i in the other.
	 */
	private List<Boolean> list;
	private List<TextView> list2;
	private String mLeaveword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcar_msg);
		initView();
		initListener();

		AppApplication.getApp().addActivity(this);
		commentString = new StringBuffer();

		mLeaveword = getIntent().getStringExtra("leaveword");
		if (!TextUtils.isEmpty(mLeaveword)){
			// Leading pieces that equal a chip's text select that chip. For example, if hint1
			// reads "A" and leaveword is "A;hello;world", hint1 is selected, start becomes 2,
			// "hello" matches no chip, and the input gets "hello;world".
			String[] split = mLeaveword.split(";");
			int start = 0;
			for (int i = 0; i < split.length; i++) {
				// A chip text that appears twice is toggled twice and ends up unselected.
				if (hint1.getText().toString().equals(split[i])){
					checkBG1 = setcheck(hint1, checkBG1);
				}else if (hint2.getText().toString().equals(split[i])){
					checkBG2 = setcheck(hint2, checkBG2);
				}else if (hint3.getText().toString().equals(split[i])){
					checkBG3 = setcheck(hint3, checkBG3);
				}else if (hint4.getText().toString().equals(split[i])){
					checkBG4 = setcheck(hint4, checkBG4);
				}else if (hint5.getText().toString().equals(split[i])){
					checkBG5 = setcheck(hint5, checkBG5);
				}else if (hint6.getText().toString().equals(split[i])){
					checkBG6 = setcheck(hint6, checkBG6);
				}else{
					// The first piece that matches no chip starts the typed text, which runs to the
					// end of the string, separators included.
					input.setText(mLeaveword.substring(start));
					break;
				}
				// Adds one for the ";" that split removed, so start stays the index where the next
				// piece begins in mLeaveword.
				start += split[i].length() + 1;
			}
		}
		list = new ArrayList<>();
		list2 = new ArrayList<>();
		list2.add(hint1);
		list2.add(hint2);
		list2.add(hint3);
		list2.add(hint4);
		list2.add(hint5);
		list2.add(hint6);
	}

	private void initView() {
		input = (EditText) findViewById(R.id.callcar_msg_input);
		inputHint = (TextView) findViewById(R.id.callcar_msg_inputHint);
		ok = (TextView) findViewById(R.id.callcar_msg_ok);
		back = (ImageView) findViewById(R.id.callcar_msg_back);
		hint1 = (TextView) findViewById(R.id.callcar_msg_hint1);
		hint2 = (TextView) findViewById(R.id.callcar_msg_hint2);
		hint3 = (TextView) findViewById(R.id.callcar_msg_hint3);
		hint4 = (TextView) findViewById(R.id.callcar_msg_hint4);
		hint5 = (TextView) findViewById(R.id.callcar_msg_hint5);
		hint6 = (TextView) findViewById(R.id.callcar_msg_hint6);
	}

	private void initListener() {
		input.addTextChangedListener(this);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		hint1.setOnClickListener(this);
		hint2.setOnClickListener(this);
		hint3.setOnClickListener(this);
		hint4.setOnClickListener(this);
		hint5.setOnClickListener(this);
		hint6.setOnClickListener(this);
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Shows how many of 15 characters are left; with 4 characters typed, the hint shows 11.
		int leaveNum  = 15 - editable.length();
		inputHint.setText("您还可输入" + leaveNum + "字");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.callcar_msg_ok:
				// Only non-empty text is checked; text failing Util.isInputChinese gets an emoji
				// warning toast, and the screen stays open.
				if (!TextUtils.isEmpty(input.getText().toString()) && !Util.isInputChinese(input.getText().toString())) {
					ToastUtils.showTaost(this,"捎话内容里不能含有表情符号");
					return;
				}
				// The flags are read here, at click time, so chip taps made after onCreate are
				// included.
				list.add(checkBG1);
				list.add(checkBG2);
				list.add(checkBG3);
				list.add(checkBG4);
				list.add(checkBG5);
				list.add(checkBG6);
				for (int i = 0; i< list.size(); i++) {
					if (list.get(i)) {
						// With hint2 and hint5 selected and "hi" typed, the result is
						// "<hint2>;<hint5>;hi". With no text typed, it keeps a trailing ";".
						commentString.append(list2.get(i).getText().toString()+";");
					}
				}

				commentString.append(input.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("comment", commentString.toString());
				// The caller must check for result code 4, not RESULT_OK.
				setResult(4, intent);
				finish();
				break;
			case R.id.callcar_msg_back:
				finish();
				break;
			case R.id.callcar_msg_hint1:
				checkBG1 = setcheck(hint1, checkBG1);
				break;
			case R.id.callcar_msg_hint2:
				checkBG2 = setcheck(hint2, checkBG2);
				break;
			case R.id.callcar_msg_hint3:
				checkBG3 = setcheck(hint3, checkBG3);
				break;
			case R.id.callcar_msg_hint4:
				checkBG4 = setcheck(hint4, checkBG4);
				break;
			case R.id.callcar_msg_hint5:
				checkBG5 = setcheck(hint5, checkBG5);
				break;
			case R.id.callcar_msg_hint6:
				checkBG6 = setcheck(hint6, checkBG6);
				break;
		}

	}
	/**
	 * Java passes the boolean by value, so every caller has to store the returned flag back into
	 * its checkBG field for the toggle to stick.
	 */
	private boolean setcheck(TextView hint,boolean flag) {
		if (!flag) {
			flag = true;
			hint.setBackgroundResource(R.drawable.btndown);
			hint.setTextColor(getResources().getColor(R.color.white));
		}else {
			hint.setBackgroundResource(R.drawable.btnup);
			hint.setTextColor(getResources().getColor(R.color.black));
			flag = false;
		}
		return flag;
	}
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	/**
	 * Pairs with the MobclickAgent.onResume call so analytics sees this screen's session end.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
