/*
 * Shows and edits the trip-safety auto-share settings: an on/off switch, a list of contacts that
 * can be ticked, and a share time range picked from two hour wheels in a bottom popup. On create
 * it reads the ids from the "config" preferences and queries the server with
 * "passager.selectShare". The reply fills both the edited contact list and a separate snapshot
 * list, and sets the init* baseline values. Clicks change only memory and views. When the user
 * leaves, save() compares the current state with the snapshot and either finishes at once or posts
 * "passager.share", finishing only after a successful reply.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.SearchSafeFile;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.SetSafeFile;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingSafeSwitchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back, safeSwitch;
	private RelativeLayout contactmanager;
	/**
	 * Mirrors the switch image; autoShareTrip is set to "1" or "0" at the same time, and that
	 * string is what gets sent.
	 */
	private boolean checkSwitch = false;
	private ListView list;
	private SafeAdapter adapter;
	private TextView shareTime;

	private String passId, tokenId, phoneNumber;
	/**
	 * Snapshot from the last query, built from ContactsFile objects separate from contactsList, so
	 * ticking a row in contactsList leaves this copy unchanged for the comparison in save().
	 */
	private List<ContactsFile> intiContactsList = new ArrayList<ContactsFile>();
	/**
	 * Kind of the latest request from searchSwitchTask: 0 for a query, 1 for a save.
	 */
	private int check;
	/**
	 * Baseline values from the last query; when the server holds no settings they become "0",
	 * "00:00" and "00:00".
	 */
	private String initAutoShareName, initAutoSharePhone, initAutoShareTimeBegin, initAutoShareTimeEnd, 
	               initAutoShareTrip;
	private String autoShareName, autoSharePhone;
	private String autoShareTrip = "0";
	private String autoShareTimeBegin = "", autoShareTimeEnd = "";

	/**
	 * The list the adapter shows and onItemClick changes; a query reply either refills it in place
	 * or replaces it with a new empty list.
	 */
	private List<ContactsFile> contactsList = new ArrayList<ContactsFile>();
	private boolean saveFlag = false;
	private View space;

	private WheelView wva1, wva2;

	private View pView;
	private PopupWindow popupWindow;

	/**
	 * Each entry is two digits followed by "点"; the wheel listeners keep the text before "点" and
	 * append ":00", so "08点" becomes "08:00".
	 */
	public static final String[] HOUR = new String[] { "00点", "01点", "02点",
			"03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点",
			"12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点",
			"21点", "22点", "23点"};
	/**
	 * Begin and end hours as "HH:00"; they stay "00:00" until a wheel reports a selection.
	 */
	private String hour1, hour2;
	private TextView ok, cancel;
	private SharedPreferences sp;
	private int check2;
	private int startIndex;
	private int endIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_safe_switch);
		initView();
		initListener();
		// This local reader is separate from the sp field, which the save reply fills on first
		// use.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		phoneNumber = sp.getString("phoneNumber", "");
		// Must run before any click on the time text, because that click shows popupWindow.
		initPopup(R.layout.setting_safe_wheelview);
		// 初始化自动分享开关的状态
		searchSwitchTask("0", passId, null, null, null, null, null);
	}

	private void initView() {
		// 返回
		back = (ImageView) findViewById(R.id.setting_safe_back);
		safeSwitch = (ImageView) findViewById(R.id.setting_switch_icon);
		contactmanager = (RelativeLayout) findViewById(R.id.setting_safe_switch_manager);
		list = (ListView) findViewById(R.id.setting_safe_contact_list);
		shareTime = (TextView) findViewById(R.id.setting_safe_share_time);
		space = findViewById(R.id.setting_safe_space);
	}

	private void initListener() {
		back.setOnClickListener(this);
		safeSwitch.setOnClickListener(this);
		contactmanager.setOnClickListener(this);
		shareTime.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_safe_back:
			// saveFlag keeps save() from running twice, whether it is first triggered by the back
			// button or by onDestroy. A failed save clears it so that back can try again.
			if (!saveFlag) {
				saveFlag = true;
				save();
			}

			break;

		case R.id.setting_switch_icon:
			// Each click flips the switch, e.g. off to on sets autoShareTrip to "1".
			if (!checkSwitch) {
				safeSwitch.setImageResource(R.drawable.setting_safe_switch_on);
				checkSwitch = true;
				autoShareTrip = "1";
			} else if (checkSwitch) {
				safeSwitch
						.setImageResource(R.drawable.setting_safe_switch_off);
				checkSwitch = false;
				autoShareTrip = "0";
			}
			break;

		case R.id.setting_safe_share_time:
			// Opens the hour picker anchored at the bottom of the space view.
			popupWindow.showAtLocation(space, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.setting_safe_switch_manager:
			Intent intent = new Intent(SettingSafeSwitchActivity.this,
					SettingContactActivity.class);
			intent.putExtra("from", "SettingSafeSwitchActivity");
			// Request code 1; onActivityResult re-queries only when the contact screen also
			// returns result code 1.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same guard as the back button, so changed settings are still sent when the screen closes
		// another way.
		if (!saveFlag) {
			saveFlag = true;
			save();
		}
	}

	private void save() {
		// Names and phones of ticked contacts are joined with commas in list order, e.g. A (1), B
		// (0), C (1) gives "A,C"; with none ticked both stay empty strings.
		autoShareName = "";
		autoSharePhone = "";
		for (int i = 0; i < contactsList.size(); i++) {
			if (contactsList.get(i).getStatus().equals("1")) {
				if (TextUtils.isEmpty(autoShareName)) {
					autoShareName = contactsList.get(i).getName();
					autoSharePhone = contactsList.get(i).getPhone();
				} else {
					autoShareName += ("," + contactsList.get(i).getName());
					autoSharePhone += ("," + contactsList.get(i).getPhone());
				}
			}
		}
		// Empty time text means "00:00" for both ends; otherwise the text is split at the first
		// "-" and trimmed, so "08:00 - 20:00" and "08:00-20:00" both give "08:00" and "20:00".
		if (TextUtils.isEmpty(shareTime.getText().toString())) {
			autoShareTimeBegin = "00:00";
			autoShareTimeEnd = "00:00";
		} else {
			String time = shareTime.getText().toString();
			autoShareTimeBegin = time.substring(0, time.indexOf("-")).trim();
			autoShareTimeEnd = time.substring(time.indexOf("-") + 1,
					time.length()).trim();
		}

		// Stays 1 only if both lists have the same size and every name, phone and status matches
		// at the same index; both lists are rebuilt together by the query, in the same order.
		int checkFlag = 1; // 判断分享是否有修改
		if (intiContactsList.size() != contactsList.size()) {
			checkFlag = 0;
		}
		for (int i = 0; i < intiContactsList.size(); i++) {// 遍历所有分享人，判断是否有修改；
			if (!intiContactsList.get(i).getName()
					.equals(contactsList.get(i).getName())) {
				checkFlag = 0;
			}
			if (!intiContactsList.get(i).getPhone()
					.equals(contactsList.get(i).getPhone())) {
				checkFlag = 0;
			}
			if (!intiContactsList.get(i).getStatus()
					.equals(contactsList.get(i).getStatus())) {
				checkFlag = 0;
			}
		}
		// Nothing changed: close without a request. Otherwise send the save; the screen then
		// closes only from a successful reply.
		if (autoShareTrip.equals(initAutoShareTrip)
				&& autoShareTimeBegin.equals(initAutoShareTimeBegin)
				&& autoShareTimeEnd.equals(initAutoShareTimeEnd)
				&& checkFlag == 1) {
			finish();
		} else {
			searchSwitchTask("1", passId, autoShareTrip, autoShareName,
					autoSharePhone, autoShareTimeBegin, autoShareTimeEnd);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The contact screen reported a change, so the list is fetched again; this replaces
		// unsaved ticks and, if the server holds settings, the switch and time as well.
		if (requestCode == 1 && resultCode == 1) {
			searchSwitchTask("0", passId, null, null, null, null, null);
		}
	}

	/**
	 * searchAll "0" builds a query that ignores the share arguments; "1" builds a save request
	 * carrying them.
	 */
	private void searchSwitchTask(String searchAll, String passId,
			String shareTrip, String shareName, String sharePhone,
			String shareTimeBegin, String shareTimeEnd) {

		HttpRequestParams params = new HttpRequestParams();

		if (searchAll.equals("0")) {
			check = 0;
			params.put("passId", passId);
			params.put("tokenId", tokenId);
			params.put("messageFormat", "json");
			params.put("method", "passager.selectShare");
		} else if (searchAll.equals("1")) {
			check = 1;
			params.put("passId", passId);
			params.put("tokenId", tokenId);
			params.put("autoShareTrip", shareTrip);
			params.put("autoShareName", shareName);
			params.put("autoSharePhone", sharePhone);
			params.put("autoShareTimeBegin", shareTimeBegin);
			params.put("autoShareTimeEnd", shareTimeEnd);
			params.put("method", "passager.share");
		}
		params.addSecret();
		final int requestCheck = check;
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				TLog.e("行程安全	" + content);
				// check is copied when the request starts, so each reply is parsed as the query or
				// the save result it answers.
				if (requestCheck == 0) {
					GsonFrame<SearchSafeFile> gsonFrame = new GsonFrame<SearchSafeFile>();
					SearchSafeFile result = gsonFrame.parseDataWithGson(
							content, SearchSafeFile.class);
					// Only code "0000" changes state; any other query reply leaves the screen as
					// it was.
					if (result.getCode().equals("0000")) {
						// 遍历所有分享人
						if (result.getResponse().getList() != null) {
							if (contactsList.size() != 0) {
								contactsList.clear();
							}
							intiContactsList.clear();
							for (int i = 0; i < result.getResponse().getList()
									.size(); i++) {
								// Two objects per entry: tempFile is edited through the list,
								// tempFile2 stays as the baseline.
								ContactsFile tempFile = new ContactsFile();
								ContactsFile tempFile2 = new ContactsFile();
								tempFile.setName(result.getResponse().getList()
										.get(i).getName());
								tempFile.setPhone(result.getResponse().getList()
										.get(i).getPhone());
								tempFile.setStatus(result.getResponse().getList()
										.get(i).getStatus());
								tempFile2.setName(result.getResponse().getList()
										.get(i).getName());
								tempFile2.setPhone(result.getResponse().getList()
										.get(i).getPhone());
								tempFile2.setStatus(result.getResponse().getList()
										.get(i).getStatus());
								contactsList.add(tempFile);
								intiContactsList.add(tempFile2);
							}

							adapter = new SafeAdapter(
									SettingSafeSwitchActivity.this,
									contactsList);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else { // 没有分享人
							// Without a list both sides become empty, so save() sees no contact
							// change.
							intiContactsList = new ArrayList<ContactsFile>();
							contactsList = new ArrayList<ContactsFile>();
							adapter = new SafeAdapter(
									SettingSafeSwitchActivity.this,
									contactsList);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// 用户是否有安全设置信息
						if(!TextUtils.isEmpty(result.getResponse().getAutoShareTrip())){// 有
							autoShareTrip = result.getResponse().getAutoShareTrip();
							initAutoShareTrip = result.getResponse().getAutoShareTrip();
							autoShareTimeBegin = result.getResponse().getAutoShareTimeBegin();
							initAutoShareTimeBegin = result.getResponse().getAutoShareTimeBegin();
							autoShareTimeEnd = result.getResponse().getAutoShareTimeEnd();
							initAutoShareTimeEnd = result.getResponse().getAutoShareTimeEnd();
							if (autoShareTrip.equals("1")) {
								safeSwitch.setImageResource(R.drawable.setting_safe_switch_on);
								checkSwitch = true;
							} else {
								safeSwitch.setImageResource(R.drawable.setting_safe_switch_off);
								checkSwitch = false;
							}
							String timeShow = autoShareTimeBegin+"-"+autoShareTimeEnd;
							shareTime.setText(timeShow);
						}else{// 没有
							// These defaults match what save() derives from an untouched screen
							// (switch off, empty time text), so leaving without edits sends
							// nothing.
							initAutoShareTrip = "0";
							initAutoShareTimeBegin = "00:00";
							initAutoShareTimeEnd = "00:00";
						}
					}
				} else if (requestCheck == 1) {
					GsonFrame<SetSafeFile> gsonFrame = new GsonFrame<SetSafeFile>();
					SetSafeFile result = gsonFrame.parseDataWithGson(content,
							SetSafeFile.class);
					// On success the sent values are stored under the same keys in "config", the
					// server message is shown and the screen closes; any other code clears
					// saveFlag so back can send again.
					if (result.getCode().equals("0000")) {
						if(sp==null){
							sp = getSharedPreferences("config", MODE_PRIVATE);
						}
						SharedPreferences.Editor edt = sp.edit();
						edt.putString("autoShareTimeBegin", autoShareTimeBegin);
						edt.putString("autoShareTimeEnd", autoShareTimeEnd);
						edt.putString("autoShareTrip", autoShareTrip);
						edt.commit();
						
						ToastUtils.showTaost(SettingSafeSwitchActivity.this,
								result.getResponse().getMsg());
						finish();
					} else {
						saveFlag = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Runs for a failed query or save alike; clearing saveFlag lets back retry a save.
				saveFlag = false;
				Toast.makeText(SettingSafeSwitchActivity.this,
						"网络请求超时 " + error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the bottom popup once; the two wheels share the HOUR list and write to hour1 and
	 * hour2, which the ok button copies into the time text.
	 */
	private void initPopup(int xml) {
		// 加载布局
		pView = LayoutInflater.from(this).inflate(xml, null);
		// popupWindow关联的控件初始化
		wva1 = (WheelView) pView.findViewById(R.id.setting_safe_wv1);
		wva2 = (WheelView) pView.findViewById(R.id.setting_safe_wv2);
		ok = (TextView) pView.findViewById(R.id.setting_safe_wheelview_ok);
		cancel = (TextView) pView
				.findViewById(R.id.setting_safe_wheelview_cancel);
		hour1 = "00:00";
		hour2 = "00:00";
		// 调用WheelView的方法，设置数据
		wva1.setItems(Arrays.asList(HOUR));
		wva2.setItems(Arrays.asList(HOUR));
		wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex,
					String item) {
				startIndex = selectedIndex;
				hour1 = item.substring(0, item.indexOf("点")) + ":" + "00";

			}
		});

		wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex,
					String item) {
				endIndex = selectedIndex;
				hour2 = item.substring(0, item.indexOf("点")) + ":" + "00";
			}
		});

		// 设置setting_popupwindow的各个属性
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The popup is one third of the display height and is created focusable.
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT,
				height / 3, true);
		popupWindow.setAnimationStyle(R.style.PopBottom);
		// Any touch reaching the popup root closes it; returning false leaves the event
		// unconsumed.
		pView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {// 判断popupWindow是否正在显示，若为true则关闭
					popupWindow.dismiss();
				}
				return false;
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes "HH:00 - HH:00" with spaces; save() trims around the "-". Begin is not
				// checked against end.
				shareTime.setText(hour1 + " - " + hour2);
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}
	/**
	 * Row data for the contact list; status "1" means ticked and "0" not ticked.
	 */
	class ContactsFile {
		private String name;
		private String phone;
		private String status;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Holds the list reference it is given, so changes made to contactsList objects show after
	 * notifyDataSetChanged.
	 */
	class SafeAdapter extends BaseAdapter {

		private Context context;
		private List<ContactsFile> list;

		public SafeAdapter(Context context, List<ContactsFile> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 布局加载器
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.setting_safe_contact_item,
					null);
			// 获取元素
			TextView name = (TextView) convertView
					.findViewById(R.id.setting_contact_item_name);
			ImageView tick = (ImageView) convertView
					.findViewById(R.id.setting_contact_item_tick);
			// 设置元素

			name.setText(list.get(position).getName());
			// Status "1" shows the checked box; any other value shows the default box.
			if (list.get(position).getStatus().equals("1")) {
				tick.setImageResource(R.drawable.checkbox_checked);
			} else {
				tick.setImageResource(R.drawable.checkbox_default);
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the tick: "0" becomes "1", any other value becomes "0".
		if (contactsList.get(position).getStatus().equals("0")) {
			contactsList.get(position).setStatus("1");
		} else {
			contactsList.get(position).setStatus("0");
		}
		adapter.notifyDataSetChanged();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
