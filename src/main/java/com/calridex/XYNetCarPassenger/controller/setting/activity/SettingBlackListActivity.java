/*
 * Shows the passenger's driver blacklist fetched from the server and opens a detail screen for a
 * tapped driver. The list is requested in onResume, so it reloads each time the screen comes back
 * to the front, for example when returning from the detail screen. The reply is kept in
 * blackListFile, which both the adapter and onItemClick read by position. empty_tv appears when
 * the reply has no entries.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.GetBlackListFile;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 设置司机黑名单
 *
 */
public class SettingBlackListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView listView;
	private ImageView back;
	/**
	 * Holds the latest parsed reply. onItemClick indexes its response list with the clicked
	 * position, so it must hold the same list the adapter shows.
	 */
	private GetBlackListFile blackListFile ;	
	private TextView empty_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist);
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(SettingBlackListActivity.this);
		getBlackList();
	}
	
	private void initView() {
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		// Hidden until a reply arrives, so a pending or failed first request shows neither the
		// empty text nor any entries.
		empty_tv.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.setting_blacklist_back);
		listView = (ListView) findViewById(R.id.setting_blacklist);
	}
	private void initListener() {
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_blacklist_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void getBlackList(){
		// Session ids are read from the "config" preferences on each call, so a changed login is
		// picked up on the next resume.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String passId = sp.getString("passId", "");
		String token = sp.getString("tocken", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("tokenId", token);
		params.put("passId", passId);
		params.put("method", "passager.selectblacklist");
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			public void onSuccess(String content){
				TLog.e("设置黑名单    	"+content);
				blackListFile = new GsonFrame<GetBlackListFile>().parseDataWithGson(content, GetBlackListFile.class);
				List<GetBlackListFile.Response> list = blackListFile.getResponse();
				// The adapter and the item listener are set anew on each reply, replacing the
				// previous list.
				InfoAdapter adapter =new InfoAdapter(SettingBlackListActivity.this,list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(SettingBlackListActivity.this);
				// The empty text is driven by the same response list the adapter was given.
				if (blackListFile.getResponse().size()==0) {
					empty_tv.setVisibility(View.VISIBLE);
				} else {
					empty_tv.setVisibility(View.GONE);
				}
			}
			
			public void onFailure(Throwable error){
				Toast.makeText(SettingBlackListActivity.this, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new Gson();
		Intent intent = new Intent (SettingBlackListActivity.this,SettingBlackListDetailsActivity.class);
		// The driver entry at the clicked position is cast to Serializable and passed under the
		// "driver" extra.
		intent.putExtra("driver", (Serializable)blackListFile.getResponse().get(position));
		startActivity(intent);
	}
	
	/**
	 * Binds the driver rows: each row shows the driver's name and plate with the default avatar.
	 */
	class InfoAdapter extends BaseAdapter{

		private Context context;
		private List<GetBlackListFile.Response> list;

		public InfoAdapter (Context context,List<GetBlackListFile.Response> list){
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
			// A fresh row is inflated for every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.setting_blacklist_item, null);
			CircleImageView headPhoto = (CircleImageView) view.findViewById(R.id.driver_photo_iv);
			TextView driverName = (TextView) view.findViewById(R.id.setting_blacklist_name);
			TextView driverPlate = (TextView) view.findViewById(R.id.setting_blacklist_carnum);
			headPhoto.setImageResource(R.drawable.driver_default_icon);
			driverName.setText(list.get(position).getName());
			driverPlate.setText(list.get(position).getPlateNum());
			return view;
		}

	}
	//页面统计
	@Override
	public void onPause(){
		// Paired with MobclickAgent.onResume in onResume for page statistics.
		super.onPause();
		MobclickAgent.onPause(SettingBlackListActivity.this);
	}
}
