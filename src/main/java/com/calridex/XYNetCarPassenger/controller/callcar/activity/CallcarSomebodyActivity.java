/*
 * Collects a name and phone number for booking a ride for someone else and returns them as "name"
 * and "number" with result code 2. The fields are prefilled from the "otherName" and "otherPhone"
 * extras, typed by hand, or picked from the contacts app. Picking goes through checkPermissions:
 * with READ_CONTACTS granted it opens the picker at once; otherwise it asks with request code 3,
 * and onRequestPermissionsResult posts message 1 or 2 to handler after 500 ms. onActivityResult
 * then reads the picked contact's name and phone numbers, cleans the number and validates it with
 * isPhoneNumber before filling the fields.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.ncpackage.hyutils.DialogUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class CallcarSomebodyActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private EditText name;
	private EditText number;
	private TextView contacts;
	private ImageView back;
	private TextView ok;
	private String username;
	private String usernumber;
	/**
	 * Message 1 opens the contact picker with request code 0, the same path a granted permission
	 * takes directly. Message 2 shows a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

				startActivityForResult(intent, 0);
			} else if (msg.what == 2) {

				ToastUtils.showTaost(CallcarSomebodyActivity.this, "您的网络异常");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcar_somebody);
		AppApplication.getApp().addActivity(this);
		initView();
		initListener();
		// The phone extra is applied only when the name extra is non-empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("otherName"))){
			name.setText(getIntent().getStringExtra("otherName"));
			number.setText(getIntent().getStringExtra("otherPhone"));
		}
	}

	private void initView() {
		name = (EditText) findViewById(R.id.callcar_somebody_name);
		number = (EditText) findViewById(R.id.callcar_somebody_number);
		contacts = (TextView) findViewById(R.id.callcar_somebody_contacts);
		back = (ImageView) findViewById(R.id.callcar_somebody_back);
		ok = (TextView) findViewById(R.id.callcar_somebody_ok);
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check runs only once the trimmed text is exactly 11 characters, so shorter
				// numbers draw no warning while typing.
				if (s.toString().trim().length() == 11) {
					boolean chinaPhoneLegal = Util.isChinaPhoneLegal(s.toString());
					if (!chinaPhoneLegal) {
						ToastUtils.showTaost(CallcarSomebodyActivity.this,"手机号格式不对");
					}
				}
			}
		});

	}

	private void initListener() {
		contacts.setOnClickListener(this);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is ever started here, so the result is handled without checking
		// requestCode.
		if (resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();

			username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
					null,
					null);
			// a contact without phone numbers must not keep the previously picked number
			usernumber = null;
			// Each row overwrites the last, so a contact with several numbers yields the last one
			// the query returns.
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close();
			if (usernumber != null) {
				// Spaces and dashes are removed before validation; for example, "138 1234-5678"
				// becomes "13812345678".
				usernumber = usernumber.replaceAll(" ", "");
				usernumber = usernumber.replaceAll("-", "");
				boolean phoneNumber = isPhoneNumber(usernumber);
				if (phoneNumber) {
					number.setText(usernumber);
					name.setText(username);
				}else{
					// An invalid number shows an alert and clears both fields instead of keeping a
					// partial pick.
					DialogUtils.ShowAlert(CallcarSomebodyActivity.this,"手机号:"+usernumber,"手机号格式不对，请检查之后再试");
					number.setText("");
					name.setText("");
				}
			}
		}

	}

	/**
	 * An empty string is false. A string without commas is matched against the mobile-number
	 * pattern, and a comma-separated string is split and each part is checked recursively.
	 */
	private boolean isPhoneNumber(String number) {
		if (number.length() == 0) {
			return false;
		} else {
			boolean isNumb = false;
			String tempNumb[] = number.split(",");
			if (tempNumb.length == 1) {
				// Requires an allowed three-digit prefix followed by exactly 8 digits. For
				// example, "13812345678" passes, but "15412345678" fails because the 15 class
				// excludes 4.
				isNumb = Pattern.matches("^((13[0-9])|(14[5,7,9])|(15[^4,\\D])|(17[0,1,3,5-8])|(18[0-9]))\\d{8}$", number);


			} else {
				// the result of the last comma-separated entry decides
				for (int i = 0; i < tempNumb.length; i++) {
					isNumb = isPhoneNumber(tempNumb[i]);

				}
			}

			return isNumb;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.callcar_somebody_contacts:
				checkPermissions();
				break;
			case R.id.callcar_somebody_back:
				finish();
				break;
			case R.id.callcar_somebody_ok:
				Intent intent = new Intent();
				// Only the number is validated; the name is returned as typed, even when empty.
				boolean phoneNum = Util.isChinaPhoneLegal(number.getText().toString());
				if (!phoneNum){
					ToastUtils.showTaost(this,"手机号输入不正确，请检查之后再试");
					return;
				}
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("number", number.getText().toString());
				setResult(2, intent);
				finish();
				break;
		}
	}

	private void checkPermissions() {
		// Checks the grant for the package name given here, then either launches the picker or
		// asks for the permission.
		int i = getPackageManager().checkPermission("android.permission.READ_CONTACTS", "com.calridex.XYNetCarPassenger");
		boolean hasLocationPermission = (i == PackageManager.PERMISSION_GRANTED);

		if (hasLocationPermission) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 3);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 3) {
			// A grant leads to the picker and a denial to the toast, both after a 500 ms delay
			// through handler.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handler.sendEmptyMessageDelayed(1, 500);
			} else {
				handler.sendEmptyMessageDelayed(2, 500);
			}
		}
	}

	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
