/*
 * Lets a passenger view, set and clear a home and a company address kept on the server. onCreate
 * first shows names cached in shared preferences, then sends a query; the query reply fills
 * settingId, switches each row between its empty and filled view, and caches the address details.
 * Tapping a row opens the address picker with request code 1 or 2, and the picked result is sent
 * as an add. Long-pressing a filled row opens a confirm dialog that sends a delete. Each
 * successful add or delete re-runs the query, so the screen and settingId follow the server.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.AddAddressFile;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.SearchAddressFile;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设置常用地址界面
 *
 */
public class SettingAddressActivity extends Activity implements View.OnClickListener,View.OnLongClickListener {

	/**
	 * home and company are the empty-state rows; home1 and company1 are the filled rows that show
	 * the name, and only they take a long press to delete.
	 */
	private RelativeLayout home,company;
	private LinearLayout home1,company1;
	private TextView homeName,companyName;
	private ImageView back;
	/**
	 * Server id of the passenger's address setting, filled only by a query reply, or set to ""
	 * when that reply has no response object. It stays null until then, and add and delete send
	 * whatever it holds.
	 */
	private String settingId;
	/**
	 * passId, tokenId and phoneNumber are read from the "config" preferences in onCreate; cityCode
	 * and cityName hold the last picker result.
	 */
	private String passId,tokenId,phoneNumber,cityCode,cityName;
	/**
	 * The delete-confirm dialog is replaced on each long press, and both of its buttons dismiss
	 * it.
	 */
	private AlertDialog dialog;
	private TextView dialogOk,dialogCancel;
	/**
	 * Holds which operation the latest SearchAddressTask call started: 0 query, 1 delete, 2 add.
	 * Each request keeps its own copy of it, taken when the request is sent, for the reply handler.
	 */
	private int check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners and cached names are applied. The session ids are
		// read before the query because it sends passId and tokenId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_address);
		initView();
		initListener();
		initData();
		SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		passId = prefs.getString("passId", "");
		tokenId = prefs.getString("tocken", "");
		phoneNumber = prefs.getString("phoneNumber", "");
		SearchAddressTask("0", passId, null, null, null, null, null, null, null);	//查询常用地址
	}
	private void initData() {
		// Reads names cached under the "homeAddress" and "companyAddress" preferences; a missing
		// key gives "", which leaves that row in its empty view.
		String homeAddressResult = getSharedPreferences("homeAddress", Context.MODE_PRIVATE).getString("homeName", "");
		String homeAddressAddress = getSharedPreferences("homeAddress", Context.MODE_PRIVATE).getString("homeAddress", "");
		String companyAddressResult = getSharedPreferences("companyAddress", Context.MODE_PRIVATE).getString("companyName", "");
		String companyAddressAddr = getSharedPreferences("companyAddress", Context.MODE_PRIVATE).getString("companyAddress", "");
		// Each row switches to its filled view only when its own name is stored.
		if (!homeAddressResult.equals("")) {	//家地址
			homeName.setText(homeAddressResult);
			home.setVisibility(View.GONE);
			home1.setVisibility(View.VISIBLE);
		}
		if (!companyAddressResult.equals("")) {
			companyName.setText(companyAddressResult);
			company.setVisibility(View.GONE);
			company1.setVisibility(View.VISIBLE);
		}
	}
	private void initView() {
		home = (RelativeLayout) findViewById(R.id.setting_address_home);
		home1 = (LinearLayout) findViewById(R.id.setting_address_home1);
		company = (RelativeLayout) findViewById(R.id.setting_address_company);
		company1 = (LinearLayout) findViewById(R.id.setting_address_company1);
		homeName =(TextView) findViewById(R.id.setting_address_home_name);
		companyName =(TextView) findViewById(R.id.setting_address_company_name);
		
		back = (ImageView) findViewById(R.id.setting_address_back);
	}
	private void initListener() {
		home.setOnClickListener(this);
		home1.setOnClickListener(this);
		company.setOnClickListener(this);
		company1.setOnClickListener(this);
		home1.setOnLongClickListener(this);
		company1.setOnLongClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Request code 1 marks the home slot and 2 the company slot; onActivityResult reads the
		// code back.
		Intent intent = new Intent(SettingAddressActivity.this,CallcarChoiceAddressActivity.class);
		intent.putExtra("from", "SettingAddressActivity");
		intent.putExtra("fromWhere","");
		intent.putExtra("cityName","");
		switch (v.getId()) {
		// Both the empty and the filled row of a slot open the picker, so tapping a filled row
		// replaces that address.
		case R.id.setting_address_home:
		case R.id.setting_address_home1:
			startActivityForResult(intent, 1);
			break;
		case R.id.setting_address_company:
		case R.id.setting_address_company1:
			startActivityForResult(intent,2);
			break;
		case R.id.setting_address_back:
			finish();
			break;
		default:
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.e("requestCode\t= "+requestCode +"\t: resultCode =  " + resultCode);
		// With no data intent, nothing is sent.
		if (data != null) {
			cityName =data.getStringExtra("cityName");
			// The picker's code gets "00" appended, so "3701" is sent as "370100".
			cityCode =data.getStringExtra("cityCode")+"00";
			String addressResult = data.getStringExtra("nameResult");
			String addressAddr = data.getStringExtra("address");
			String addressLat = data.getStringExtra("cityLat");
			String addressLon = data.getStringExtra("cityLon");
			// Only resultCode 2 from the picker counts as a chosen address. The last argument
			// tells the server which slot the name fills: 1 for home, 2 for company.
			if (requestCode == 1 && resultCode == 2) {	//家
				SearchAddressTask("2", passId, addressResult, addressAddr, addressLat, addressLon, cityCode, cityName,"1");	// 添加家地址或公司
			}else if(requestCode == 2 && resultCode == 2){	//公司
				SearchAddressTask("2", passId, addressResult, addressAddr, addressLat, addressLon, cityCode, cityName,"2");
			}
		}
	}
	
	//弹出Dialog
	private void initDialog(final int i,int resource){
        // The dialog is shown before its content is set. Its width is then fixed at two thirds of
        // the display, using integer division first: a 1000-pixel display gives 1000/3 = 333,
        // times 2 = 666.
        dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(resource);
		Window window = dialog.getWindow();
		Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = display.getWidth() / 3 * 2;
		window.setAttributes(params);
		// Only the delete layout gets button handlers; with any other resource the dialog shows
		// with no listeners set.
		if (resource == R.layout.setting_dialog_delete) {
			dialogOk = (TextView) window.findViewById(R.id.setting_dialog_delete_ok);
			dialogOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// i is the slot passed from onLongClick: 1 deletes home and any other value
					// deletes company. The slot is sent as the type argument.
					if (i==1) {	//家删除
						SearchAddressTask("1", passId, "1", null, null, null, null, null, null);
					}else{	//公司删除
						SearchAddressTask("1", passId, "2", null, null, null, null, null, null);
					}
					dialog.dismiss();
				}
			});
			dialogCancel =  (TextView) window.findViewById(R.id.setting_dialog_delete_cancel);
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.setting_address_home1:
			initDialog(1,R.layout.setting_dialog_delete);
			break;
		case R.id.setting_address_company1:
			initDialog(2,R.layout.setting_dialog_delete);
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so the row's click handler does not also open
		// the picker.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 常用地址设置--用于查询、添加和删除操作
	 * @param resource	设置类型 0-查询，1-删除常用地址，2-添加常用地址
	 * @param passId  	乘客id
	 * @param type		删除时为地址类型 1-家 ，2-公司；添加时为地址名称
	 * @param addressDel	详细地址
	 * @param addressLat	纬度
	 * @param addressLng	经度
	 * @param cityCode		城市编码
	 * @param cityName		城市名称
	 * @param isHome		添加时的地址类型 1-家 ，2-公司
	 */
	private void SearchAddressTask(String resource,String passId,final String type,String addressDel,String addressLat,String addressLng,String cityCode,String cityName,String isHome){
		// A resource other than "0", "1" or "2" sends the params with no method put and leaves
		// check unchanged.
		HttpRequestParams params = new HttpRequestParams();
		if (resource.equals("0")) {	//查询常用地址
			check =0;
			
			params.put("tokenId", tokenId);
			params.put("passId", passId);
			params.put("method", "passager.showAdress");
		}else if(resource.equals("1")){	//删除常用地址
			check = 1;
			// Delete clears the cached slot in "homeAndCompyAddress" before the request is sent,
			// so the cache stays cleared even if the server call fails. Any type other than "1"
			// clears the company keys.
			SharedPreferences.Editor editor = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).edit();
			if ("1".equals(type)) {		//家
				editor.putString("homeName", "");
				editor.putString("homeAddress", "");
				editor.putString("homeLat", "");
				editor.putString("homeLon", "");
				editor.putString("homeCityCode", "");
				editor.putString("homeCityName", "");
				editor.commit();
			}else {						//公司
				editor.putString("compyName", "");
				editor.putString("compyAddress", "");
				editor.putString("compyLat", "");
				editor.putString("compyLon", "");
				editor.putString("compyCityCode", "");
				editor.putString("compyCityName", "");
				editor.commit();
			}
			
			params.put("passId", passId);
			params.put("settingId", settingId);
			params.put("type", type);
			params.put("tokenId", tokenId);
			params.put("method", "passager.deleteAddress");
		}else if(resource.equals("2")){	//添加地址
			check = 2;
			Log.e("添加常用地址", "params= "+params.toString());
			params.put("passId", passId);
			params.put("tokenId", tokenId);
			// settingId comes from the last query reply. Here type is the place name and isHome is
			// the slot.
			params.put("settingId", settingId);
			params.put("addrHomeOrCompy", type);
			params.put("addrHomeOrCompyDel", addressDel);
			params.put("addrHomeOrCompyLat", addressLat);
			params.put("addrHomeOrCompyLng", addressLng);
			params.put("addrHomeOrCompyCityCode", cityCode);
			params.put("addrHomeOrCompyCityName", cityName);
			params.put("type", isHome);
			params.put("method", "passager.setAdress");
		}
		params.addSecret();
		final int requestCheck = check;
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			public void onSuccess(String content){
				JSONObject resultJS;
				try {
					resultJS = new JSONObject(content);
					String rspCode = resultJS.getString("code");
					if (rspCode.equals("0000")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TLog.a("TAG", "设置常用地址	 "+content);
				// A query reply with no response object sets settingId to "" and leaves both rows
				// as they were.
				if (requestCheck ==0	){	//查询常用地址
					SearchAddressFile addressFile = new GsonFrame<SearchAddressFile>().parseDataWithGson(content, SearchAddressFile.class);
					if (addressFile.getResponse()==null) {
						settingId = "";
					}else {
						settingId = addressFile.getResponse().getSettingId();
						// Each slot is written to the cache only when its name is non-empty. An
						// empty name flips the row back to its empty view but keeps the old cached
						// keys.
						SharedPreferences.Editor editor = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).edit();
						if (!TextUtils.isEmpty(addressFile.getResponse().getAddrHome())) {
							home.setVisibility(View.GONE);
							home1.setVisibility(View.VISIBLE);
							homeName.setText(addressFile.getResponse().getAddrHome());
							editor.putString("homeName", addressFile.getResponse().getAddrHome());
							editor.putString("homeAddress", addressFile.getResponse().getAddrHomeDel());
							editor.putString("homeLat", addressFile.getResponse().getAddrHomeLat()+"");
							editor.putString("homeLon", addressFile.getResponse().getAddrHomeLng()+"");
							editor.putString("homeCityCode",addressFile.getResponse().getHomeCityCode() );
							editor.putString("homeCityName", addressFile.getResponse().getHomeCityName());
							editor.commit();
						}else{
							home.setVisibility(View.VISIBLE);
							home1.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(addressFile.getResponse().getAddrCmpy())) {
							company.setVisibility(View.GONE);
							company1.setVisibility(View.VISIBLE);
							companyName.setText(addressFile.getResponse().getAddrCmpy());
							editor.putString("compyName", addressFile.getResponse().getAddrCmpy());
							editor.putString("compyAddress", addressFile.getResponse().getAddrCmpyDel());
							editor.putString("compyLat", addressFile.getResponse().getAddrCmpyLat()+"");
							editor.putString("compyLon", addressFile.getResponse().getAddrCmpyLng()+"");
							editor.putString("compyCityCode",addressFile.getResponse().getCmpyCityCode() );
							editor.putString("compyCityName", addressFile.getResponse().getCmpyCityName());
							editor.commit();
						}else{
							company.setVisibility(View.VISIBLE);
							company1.setVisibility(View.GONE);
						}
					}
				}else{	//添加或删除常用地址
					// Add and delete replies share one shape. Code "0000" re-runs the query with
					// the field passId, which refreshes settingId and both rows. The reply's
					// message is toasted whether or not the operation succeeded.
					AddAddressFile addAddressFile = new GsonFrame<AddAddressFile>().parseDataWithGson(content, AddAddressFile.class);
					if (addAddressFile.getCode().equals("0000")) {
						SearchAddressTask("0", SettingAddressActivity.this.passId, null, null, null, null, null, null, null);
					}
					ToastUtils.showTaost(SettingAddressActivity.this, addAddressFile.getResponse().getMsg());
				}
			}
			
			public void onFailure(Throwable error){
				// The toast shows the error text. For a delete, the local cache has already been
				// cleared by this point.
				Toast.makeText(SettingAddressActivity.this, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	//页面统计
	@Override
	public void onResume(){
		super.onResume();
		// Page statistics: each MobclickAgent.onResume here is paired with MobclickAgent.onPause
		// in onPause.
		MobclickAgent.onResume(SettingAddressActivity.this);
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(SettingAddressActivity.this);
	}
}
