/*
 * Binds an email address to the passenger account. Each edit of the address field is copied into
 * the static emailNum and enables the countdown button only when it matches the email pattern.
 * Tapping that button requests a code through passager.sendEmail. The Next button checks the
 * address and the code length, shows a progress bar and, two seconds later, posts a signed
 * passager.getEmailVerifyByCode request. On success the address is posted on the shared Otto bus,
 * saved under "email" in the "config" preferences, and the screen finishes. An SMS receiver,
 * registered in onCreate and unregistered in onDestroy, fills the code field when a message
 * arrives.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BindMailboxActivity extends BaseTitleActivity implements
		View.OnClickListener,SMSReceiver.ISMSListener {
	private TimeEmailButton mailBtton;
	/**
	 * Written by the text watcher on every change and read by both requests, so they send the last
	 * typed text rather than re-reading the field; it stays null until the field first changes.
	 */
	public static String emailNum;
	private EditText mailEdit,authCodeEd;
	private Button nextBt;
	private SharedPreferences sp;
	private SMSReceiver mReceiver;
	private String passId,tokenId;
	private ProgressBar bindMailBoxPb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_bind_mailbox);
		// The activity is the receiver's listener, so onSmsReceive is called with the extracted
		// code.
		mReceiver=new SMSReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(
				"android.provider.Telephony.SMS_RECEIVED"
		);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
		initHead(getIntent().getStringExtra("BindMailbox"), false, "");
		
		initViews();
		initEvents();
		// Stays disabled until the watcher sees an address that matches the email pattern.
		mailBtton.setEnabled(false);
		if(sp == null){
			sp=getSharedPreferences("config", MODE_PRIVATE);
		}
		// Both values default to an empty string when absent; the token is stored under the key
		// "tocken".
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
	}

	@Override
	public void initViews() {
		mailBtton = (TimeEmailButton) findViewById(R.id.mailbox_bt);
		mailEdit = (EditText) findViewById(R.id.mailbox_et);
		authCodeEd =(EditText) findViewById(R.id.auth_code_ed);
		mailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		nextBt = (Button) findViewById(R.id.next_bt);
		bindMailBoxPb = (ProgressBar)findViewById(R.id.bind_mailbox_pb);
	}

	@Override
	public void initEvents() {
		// The countdown lasts 60 * 1000 = 60000 ms.
		mailBtton.setTextAfter("秒可重发").setTextBefore("获取验证码")
				.setLenght(60 * 1000);
		mailEdit.addTextChangedListener(new MyEditWatcher());
		nextBt.setOnClickListener(this);
		mailBtton.setOnClickListener(this);
		
	}

	@Override
	public void onBackPressed() {
		// Sets the static TimeButton.time to 0 before the screen is left.
		TimeButton.time = 0;
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mailbox_bt:
			changeMailBoxCode();
			break;
		case R.id.next_bt:
			String authCode = authCodeEd.getText().toString().trim();
			String mailBox = mailEdit.getText().toString().trim();
			boolean matchEmail = StringUtils.matchEmail(mailBox);
			// The non-short-circuit | evaluates both checks; an empty or non-matching address
			// shows a toast and sends nothing.
			if(mailBox.isEmpty()|!matchEmail){
				ToastUtils.showTaost(v.getContext(), "邮箱为空或不满足要求");
				break;
			}
			// The code must have at least 6 characters; for example, "12345" has length 5 and is
			// rejected.
			if (authCode.isEmpty() | authCode.length()<6) {
				ToastUtils.showTaost(v.getContext(), "验证码为空或不满足要求");
				break;
			}else{
				bindMailBoxPb.setVisibility(View.VISIBLE);
				// After 2 s the request is issued, and the progress bar is hidden as soon as
				// confirmChangeMail returns, not when its response arrives.
				handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	confirmChangeMail();
                        bindMailBoxPb.setVisibility(View.GONE);
                    }

                }, 2 * 1000);
				
			}
			
			break;
		default:
			break;
		}
	};
	/**
	 * Created with the activity; onDestroy removes its pending runnables so that none runs after
	 * the screen is gone.
	 */
	Handler handler=new Handler();
	private void confirmChangeMail() {
		String authCode = authCodeEd.getText().toString().trim();
		final String email = emailNum.trim();
		 // The map repeats every request parameter except sign, because the signature is computed
		 // over it; both must carry the same keys and values.
		 HashMap<String, String> map=new HashMap<String, String>();
		 map.put("method", "passager.getEmailVerifyByCode");
	     map.put("messageFormat", "json");
		 map.put("appKey", "android");
		 map.put("v", "1.0");
		 // The address is the static emailNum, trimmed the same way as the value
		 // checked in onClick.
		 map.put("email", email);
		 map.put("passId", passId);
		 map.put("code", authCode);
		 map.put("tokenId", tokenId);
		 RequestParams params = new RequestParams();
		 params.put("method", "passager.getEmailVerifyByCode");
	     params.put("messageFormat", "json");
		 params.put("appKey", "android");
		 params.put("v", "1.0");
		 params.put("email", email);
		 params.put("passId", passId);
		 params.put("code", authCode);
		 params.put("tokenId", tokenId);
		 params.put("sign",  ApiUtils.sign(map, "YOUR_SIGN_SECRET"));    
		 HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			 @Override
			 public void onSuccess(String result) {
			     CodeData data=new Gson().fromJson(result, CodeData.class);
			     // Code "0000" is the success value; any other code shows the failure toast.
			     if (data.getCode().equals("0000")) {
				     // Subscribers on the shared bus receive the newly bound address.
				     BusFactory.getInstance().post(email);
					 data.getMsg();
					 Toast.makeText(getApplicationContext(),"绑定成功", Toast.LENGTH_SHORT).show();
					 SharedPreferences.Editor edit = sp.edit();
					 edit.putString("email", email);
					 // commit writes synchronously before finish closes the screen.
					 edit.commit();
					 finish();
				}else{
					Toast.makeText(getApplicationContext(),"更换失败，请重试!", Toast.LENGTH_SHORT).show();
				}
			}
			 @Override
			 public void onFailure(Throwable error) {
				 Toast.makeText(getApplicationContext(),"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
			 }
		 });
		
	}
	
	private void changeMailBoxCode() {
		HttpRequestParams params=new HttpRequestParams();
		params.put("method","passager.sendEmail");
		// Sends emailNum untrimmed, while the confirm request trims it.
		params.put("email", emailNum);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example",params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				CodeData data=new Gson().fromJson(result, CodeData.class);
				if (data.getCode().equals("0000")) {
					data.getMsg();
					Toast.makeText(getApplicationContext(),"发送成功，请查收", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"发送失败，请重试!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(),"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}

	private class MyEditWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
			// Each change overwrites the static address and hands it to the button through
			// setTemp.
			BindMailboxActivity.emailNum=sequence.toString();
			mailBtton.setTemp(emailNum);
			boolean isNum = StringUtils.matchEmail(emailNum);
			if (isNum) {
				// A matching address re-enables the button only while the static
				// TimeEmailButton.time is at most 1; a non-matching one always disables it.
				if (TimeEmailButton.time <= 1) {
					mailBtton.setEnabled(true);
				}
			} else {
				mailBtton.setEnabled(false);
			}
		}
	}

	@Override
	public void confirmClick(View v) {
		
		
	}

	@Override
	public void onSmsReceive(String code) {
		Toast.makeText(this, "验证码为："+ code, Toast.LENGTH_SHORT).show();
		authCodeEd.setText(code);
	}
	@Override
	protected void onDestroy() {
		
		// Unregisters the receiver, drops the delayed submit, then stops the countdown button
		// before the base teardown runs.
		unregisterReceiver(mReceiver);
		handler.removeCallbacksAndMessages(null);
		mailBtton.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session, paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
