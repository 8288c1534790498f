/*
 * Lists the airports (or lines) of one city, fetched from a remote API, and hands the tapped entry
 * back to the calling activity. onCreate registers a connectivity receiver that swaps the list and
 * the no-network hint, reads the city code from the "config" preferences and calls getAirportList.
 * That callback fills `list` (record per row) and `listString` (adapter row) in the same order, so
 * one row position indexes both. A result from request 1 re-queries by city name through
 * AirportListTaskUtils, which rebuilds both collections or, when the city's busnStatus is not 1,
 * opens a dialog chosen by the "checkTogether" extra.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AirportListFile.Response;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallcarChoiceAirportActivity extends Activity implements OnClickListener, OnItemClickListener {
    /**
     * Per-row records read by onItemClick; entry i belongs to adapter row i. Stays null until the
     * first "0000" response is parsed.
     */
    private List<Response> list;
    /**
     * Replaced by a new list on every loop pass in both fill methods, so after a fill it holds at
     * most the last entry's name.
     */
    private List<String> airportlist;
    private SimpleAdapter aAdapter;
    private TextView dialogCancel;
    /**
     * Shared by all three dialog builders; each call overwrites it, and the button listeners
     * dismiss whatever dialog it refers to when clicked.
     */
    private AlertDialog dialog;
    //网络
    private NetWorkReceiver3 netWorkReceiver;
    //没网络的给的提示
    private TextView networkHint;
    //地址列表
    private ListView addressList;
    //标题
    private TextView titleText;
    private ImageView titleBack;
    private SharedPreferences sp;
    private String cityCode = "";
    private TextView dialogOk;
    /**
     * Adapter rows; each map's keys must match the from-array of the SimpleAdapter built over it.
     * getAirportList appends to it, while AirportListTaskUtils clears it first.
     */
    private List<HashMap<String, String>> listString = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_choice_airport);
        initView();
        initListener();
        AppApplication.getApp().addActivity(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired on the
        // same instance.
        netWorkReceiver = new NetWorkReceiver3();
        IntentFilter filter = new IntentFilter();
        // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which the receiver
        // compares against.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkReceiver, filter);
        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        // A user-chosen city code wins; when it is absent or empty the stored "cityCode" is used,
        // and "340100" only when that key is missing altogether. An empty stored "cityCode" stays
        // empty.
        cityCode = sp.getString("choiceCityCode", "");
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = sp.getString("cityCode", "340100");
        }
        // Runs after initView, since the response callback writes to addressList.
        getAirportList();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        addressList = (ListView) findViewById(R.id.callcar_choice_airport_addresslist);
        networkHint = (TextView) findViewById(R.id.callcar_choice_airport_hint);
        titleBack = (ImageView) findViewById(R.id.callcar_airport_info_back);
        titleText = (TextView) findViewById(R.id.callcar_airport_info_title);
    }

    //设置监听
    private void initListener() {
        addressList.setOnItemClickListener(this);
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_airport_info_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // The tapped position is used directly as an index into list, so list must have an entry
        // at every row the adapter shows.
        intent.putExtra("cityCode", list.get(position).getCityCode());
        intent.putExtra("cityName", list.get(position).getCityName());
        intent.putExtra("nameResult", list.get(position).getFlyName());
        intent.putExtra("address", list.get(position).getFlyAddress());
        // Prefixing "" turns each value into its string form; a null value becomes the text
        // "null".
        intent.putExtra("flyCode", "" + list.get(position).getFlyCode());
        intent.putExtra("cityLon", "" + list.get(position).getLng());
        intent.putExtra("cityLat", "" + list.get(position).getLat());
        String linePrice = Util.moneyFormat(Double.valueOf(list.get(position).getLinePrice()));
        intent.putExtra("linePrice", linePrice);
        // The caller gets result code 3 with these extras, and finish() returns to it at once.
        setResult(3, intent);
        finish();
    }

    /**
     * 定义地址选择框
     */
    private void initDialog1(int layout) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = LayoutParams.WRAP_CONTENT;
        // Integer division happens first: a 1080-pixel display gives 1080/3*2 = 720, and 1000
        // gives 333*2 = 666.
        params.width = d.getWidth() / 3 * 2;
        window.setAttributes(params);
        dialogCancel = (TextView) window.findViewById(R.id.callcar_choice_address_dialog_cancel);

        dialogCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 定义地址选择框
     */
    private void initDialog2(int layout) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = d.getWidth() / 3 * 2;
        window.setAttributes(params);
        dialogOk = (TextView) window.findViewById(R.id.callcar_choice_address_dialog2_ok);

        dialogOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 1 is handled; every other combination is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        String locationCity = data.getStringExtra("choiceCity");
                        // The city name is cut before the first "市", e.g. "合肥市" becomes "合肥".
                        // Without that character indexOf returns -1 and substring throws
                        // StringIndexOutOfBoundsException.
                        AirportListTaskUtils(locationCity.substring(0, locationCity.indexOf("市")));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netWorkReceiver);
    }

    /**
     * 网络信号的广播接收者
     */
    class NetWorkReceiver3 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one reported unavailable, hides the list and shows the
                // hint; otherwise the list comes back.
                if (activeInfo == null || !activeInfo.isAvailable()) {
                    addressList.setVisibility(View.GONE);
                    networkHint.setVisibility(View.VISIBLE);
                } else {
                    addressList.setVisibility(View.VISIBLE);
                    networkHint.setVisibility(View.GONE);
                }
            }
        }
    }

    //机场列表信息
    private void getAirportList() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "airport.getAirportInfo");
        params.put("cityCode", cityCode);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    Gson gson = new Gson();
                    AirportListFile file = gson.fromJson(content, AirportListFile.class);
                    if ("0000".equals(file.getCode())) {
                        addressList.setVisibility(View.VISIBLE);
                        list = new ArrayList<Response>();
                        AirportListFile.Response response;
                        // The response names its fields name, address and flyId; they are stored
                        // as flyName, flyAddress and flyCode so onItemClick reads the same getters
                        // as for rows built by AirportListTaskUtils.
                        for (int i = 0; i < file.getResponse().size(); i++) {
                            response = new AirportListFile().new Response();
                            response.setCityCode(file.getResponse().get(i).getCityCode());
                            response.setCityName(file.getResponse().get(i).getCityName());
                            response.setBusnStatus(file.getResponse().get(i).getBusnStatus());
                            response.setFlyName(file.getResponse().get(i).getName());
                            response.setFlyAddress(file.getResponse().get(i).getAddress());
                            response.setLat(file.getResponse().get(i).getLat());
                            response.setLng(file.getResponse().get(i).getLng());
                            response.setFlyCode(file.getResponse().get(i).getFlyId());
                            response.setLinePrice(file.getResponse().get(i).getLinePrice());
                            list.add(response);
                            airportlist = new ArrayList<>();
                            if (file.getResponse().get(i).getName() != null) {
                                airportlist.add(file.getResponse().get(i).getName());
                            }
                            HashMap<String, String> map = new HashMap<>();
                            map.put("lineTypeName", file.getResponse().get(i).getLineTypeName());
                            map.put("name", file.getResponse().get(i).getName());
                            // The formatted price gets a " 元" suffix for display only; onItemClick
                            // formats the price again from list.
                            String money = Util.moneyFormat(file.getResponse().get(i).getLinePrice()) + " 元";
                            map.put("linePrice", money);
                            // Appended without clearing, so rows already in listString stay ahead
                            // of the new ones.
                            listString.add(map);
                        }
                        // The three keys map in order onto the name, address and price views: the
                        // line type fills the name view and the airport name fills the address
                        // view.
                        aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.callcar_choice_special_line_item, new String[]{"lineTypeName", "name", "linePrice"}, new int[]{R.id.address_list_name, R.id.address_list_address, R.id.address_list_price});
                        addressList.setAdapter(aAdapter);
                        aAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showTaost(CallcarChoiceAirportActivity.this, file.getMsg());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Failure is only passed to the superclass; the screen shows no message.
                super.onFailure(e);
            }

        });
    }

    /**
     * Posts "passager.getCityList" for a city name and, if the first entry's busnStatus is 1,
     * replaces the list with that city's airports; otherwise it may open a dialog.
     */
    private void AirportListTaskUtils(String cityName) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.getCityList");
        params.put("paramType", "passCancel");
        params.put("cityName", cityName);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame<AirportListFile> gson = new GsonFrame<>();
                AirportListFile file = gson.parseDataWithGson(content, AirportListFile.class);
                if (file.getCode().equals("0000")) {
                    // Only the first entry's busnStatus decides the branch; an empty response list
                    // makes get(0) throw IndexOutOfBoundsException.
                    if (file.getResponse().get(0).getBusnStatus() == 1) {
                        addressList.setVisibility(View.VISIBLE);
                        list = new ArrayList<Response>();
                        // Cleared before refilling so rows from the previous query do not remain
                        // under the new ones.
                        listString.clear();
                        for (int i = 0; i < file.getResponse().size(); i++) {
                            AirportListFile.Response response = new AirportListFile().new Response();
                            response.setCityCode(file.getResponse().get(i).getCityCode());
                            response.setCityName(file.getResponse().get(i).getCityName());
                            response.setBusnStatus(file.getResponse().get(i).getBusnStatus());
                            response.setFlyName(file.getResponse().get(i).getFlyName());
                            response.setFlyAddress(file.getResponse().get(i).getFlyAddress());
                            response.setLat(file.getResponse().get(i).getLat());
                            response.setLng(file.getResponse().get(i).getLng());
                            response.setFlyCode(file.getResponse().get(i).getFlyCode());
                            list.add(response);
                            airportlist = new ArrayList<>();
                            if (file.getResponse().get(i).getFlyName() != null) {
                                airportlist.add(file.getResponse().get(i).getFlyName());
                            }
                            HashMap<String, String> map = new HashMap<>();
                            // An empty cityArea leaves the second text view blank; rows from this
                            // path carry no price.
                            map.put("cityArea", "");
                            map.put("name", file.getResponse().get(i).getFlyName());
                            listString.add(map);
                        }
                        // Only two keys are bound, so the price view of the item layout is not
                        // filled.
                        aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.callcar_choice_special_line_item, new String[]{"name", "cityArea"}, new int[]{R.id.address_list_name, R.id.address_list_address});
                        addressList.setAdapter(aAdapter);
                        aAdapter.notifyDataSetChanged();
                    } else if (getIntent().getStringExtra("checkTogether") != null) {
                        if (getIntent().getStringExtra("checkTogether").equals("1")) {
                            addressList.setVisibility(View.VISIBLE);
                            initDialog2(R.layout.callcar_choice_address_dialog2);
                        } else {
                            addressList.setVisibility(View.GONE);
                            initDialog(R.layout.callcar_choice_address_dialog);
                        }
                    }
                } else {
                    ToastUtils.showTaost(CallcarChoiceAirportActivity.this, file.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * AsyncTask that builds and signs the city-list request in doInBackground, then handles the
     * reply on the main thread in onPostExecute. A busnStatus of 1 finishes the activity instead
     * of showing a list; other statuses follow the same "checkTogether" rules as
     * AirportListTaskUtils.
     */
    private class CityBusnTaskUtils extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(
                    "appKey", "android"));
            nameValuePairs.add(new BasicNameValuePair(
                    "v", "1.0"));
            nameValuePairs.add(new BasicNameValuePair(
                    "messageFormat", "json"));
            nameValuePairs.add(new BasicNameValuePair(
                    "paramType", "passCancel"));
            nameValuePairs.add(new BasicNameValuePair(
                    "cityName", arg0[0]));
            nameValuePairs.add(new BasicNameValuePair(
                    "method", "passager.getCityList"));


            // Holds the same fields as nameValuePairs except sign, because the signature is
            // computed over them and then added as one more pair.
            Map<String, String> map = new HashMap<>();
            map.put("appKey", "android");
            map.put("method", "passager.getCityList");
            map.put("v", "1.0");
            map.put("messageFormat", "json");
            map.put("paramType", "passCancel");
            map.put("cityName", arg0[0]);

            String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");
            nameValuePairs.add(new BasicNameValuePair("sign", sign));

            // Blocking network call; it is safe only because doInBackground runs off the main
            // thread.
            String textResult = GsonFrame.getData("https://api.example", nameValuePairs);

            return textResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            GsonFrame<AirportListFile> gson = new GsonFrame<>();
            AirportListFile file = gson.parseDataWithGson(result, AirportListFile.class);
            // "0000" means success; any other code shows the server's message.
            if (file.getCode().equals("0000")) {
                if (file.getResponse().get(0).getBusnStatus() == 1) {
                    finish();
                } else if (getIntent().getStringExtra("checkTogether") != null) {
                    if (getIntent().getStringExtra("checkTogether").equals("1")) {
                        addressList.setVisibility(View.VISIBLE);
                        initDialog2(R.layout.callcar_choice_address_dialog2);
                    } else {
                        addressList.setVisibility(View.GONE);
                        initDialog1(R.layout.callcar_choice_address_dialog);
                    }
                }
            } else {
                ToastUtils.showTaost(CallcarChoiceAirportActivity.this, file.getMsg());
            }
        }

    }

    /**
     * Same behaviour as initDialog1: a two-thirds-width dialog whose cancel button only dismisses
     * it.
     */
    private void initDialog(int layout) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = d.getWidth() / 3 * 2;
        window.setAttributes(params);
        dialogCancel = (TextView) window.findViewById(R.id.callcar_choice_address_dialog_cancel);

        dialogCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; onResume here and onPause below must stay paired in the matching
        // lifecycle callbacks.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
