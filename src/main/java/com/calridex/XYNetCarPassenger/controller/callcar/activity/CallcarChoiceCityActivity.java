/*
 * Lets the user pick a city from a letter-indexed, searchable list, then either returns it to the
 * caller or opens address selection for it. The "fromWhere" extra picks the source of names:
 * "CallcarIntercityActivityStart" asks the server for intercity routes and keeps their departure
 * cities, "CallcarIntercityActivityTermini" asks for the destinations reachable from the passed
 * cityName along with their codes, and any other value reads names from a SQLite file bundled in
 * the assets. In the two network modes initViews runs only from the success callback, because it
 * reads getInterCity, which those callbacks fill. initViews turns the names into SortModel rows
 * through filledData, sorts them by pinyin and wires up the side bar, the search box and item
 * clicks. filterData then swaps the shown list as the search text changes.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.InterCityListInfo;
import com.calridex.XYNetCarPassenger.bean.InterCityRouteBean;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.SortModel;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CharacterParser;
import com.calridex.XYNetCarPassenger.controller.callcar.model.ClearEditText;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PinyinComparator;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SideBar;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SortAdapter;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallcarChoiceCityActivity extends Activity {
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private TextView back;
    /**
     * Names fetched from the server in either intercity mode; it must be filled before initViews
     * reads it.
     */
    private String[] getInterCity;
    private SharedPreferences sp;
    private TextView callcar_current_city_tv;
    private String mFromString;
    private List<String> interCityList;
    private String cityName;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Full, unfiltered list built once by initViews; filterData always filters from this, never
     * from the list currently on screen.
     */
    private List<SortModel> SourceDateList;
    /**
     * Rows currently handed to the adapter; click positions index into this list, so it must be
     * reassigned every time the adapter gets a new list.
     */
    private List<SortModel> cityList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private ListView sortListView;
    /**
     * Built only by getInterCityList (Termini mode); in every other mode it stays null, so clicks
     * send no cityCode.
     */
    private Map<String,String> cityPriceMap;//城市名与城市代号的map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_choice_city);
        back = (TextView) findViewById(R.id.callcar_choice_city_back);
        callcar_current_city_tv = (TextView) findViewById(R.id.callcar_current_city_tv);
        mFromString = getIntent().getStringExtra("fromWhere");
        sp=getSharedPreferences("config", 0);
        cityName=getIntent().getStringExtra("cityName");
        // Network modes defer initViews until their response arrives; the local-database mode
        // builds the list at once.
        if (!TextUtils.isEmpty(mFromString) && mFromString.equals("CallcarIntercityActivityStart")) {
            getIntercityRoute();
        }else if(!TextUtils.isEmpty(mFromString) && mFromString.equals("CallcarIntercityActivityTermini")){
            getInterCityList();
        }else {
            initViews();
        }
        AppApplication.getApp().addActivity(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the city stored under "cityName" in the "config" preferences, or an empty name if
        // none is stored.
        callcar_current_city_tv.setText("当前城市: " + sp.getString("cityName", ""));
        callcar_current_city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In Termini mode, tapping the current city opens address selection for the
                // cityName and cityCode the caller passed in; in other modes it returns the stored
                // city and code with result code 1.
                if (!TextUtils.isEmpty(mFromString) && mFromString.equals("CallcarIntercityActivityTermini")) {
                    Intent intent=new Intent(CallcarChoiceCityActivity.this, CallcarChoiceAddressActivity.class);
                    intent.putExtra("from", "CallcarIntercityActivity");
                    intent.putExtra("fromWhere","CallcarIntercityActivityTermini");
                    intent.putExtra("checkTogether","0");
                    intent.putExtra("cityName",cityName);
                    intent.putExtra("cityCode",getIntent().getStringExtra("cityCode"));
                    startActivityForResult(intent, 2);

                }else{
                    Intent intent=new Intent();
                    intent.putExtra("choiceCity",sp.getString("cityName", ""));
                    intent.putExtra("cityCode",sp.getString("cityCode", ""));
                    setResult(1, intent);
                }
                finish();
            }
        });
    }
    /***********
     * 获取城际路线，收集所有出发城市
     ***********/
    private void getIntercityRoute() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.getRoute");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                Gson gson = new Gson();
                try {
                    JSONObject object=new JSONObject(arg0);
                    // Only code "0000" builds the list; for any other code nothing happens and the
                    // list views are never set up.
                    if (object.getString("code").equals("0000")) {
                        InterCityRouteBean route = gson.fromJson(object.toString(), InterCityRouteBean.class);
                        interCityList = new ArrayList<String>();
                        if (route.getResponse()!=null) {
                            for (int i = 0; i < route.getResponse().size(); i++) {
                                // Several routes can share a departure city, so only its first
                                // appearance is kept, in response order. Example: routes A→B, A→C,
                                // D→A give [A, D].
                                if (!interCityList.contains(route.getResponse().get(i).getFromName())) {
                                    interCityList.add(route.getResponse().get(i).getFromName());
                                }
                            }
                            getInterCity=new String[interCityList.size()];
                            interCityList.toArray(getInterCity);
                            // An empty result still runs initViews, so the screen shows an empty
                            // list along with the toast.
                            if(interCityList.size()==0){
                                ToastUtils.showTaost(CallcarChoiceCityActivity.this, "当前城市没有开通城际线路");
                            }
                            initViews();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTaost(CallcarChoiceCityActivity.this, "获取城市列表失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                ToastUtils.showTaost(CallcarChoiceCityActivity.this, "获取城市列表失败，请稍后重试");
            }
        });
    }
    /**
     * 获取对应行程的终点列表(城际线路)
     */
    private void getInterCityList() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.getToCityByFromCity");
        params.put("fromCity",cityName);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.getString("code").equals("0000")) {
                        InterCityListInfo cityint = gson.fromJson(object.toString(), InterCityListInfo.class);
                        interCityList = new ArrayList<String>();
                        cityPriceMap=new HashMap<String, String>();
                        if (cityint.getResponse()!=null) {
                            for (int i = 0; i < cityint.getResponse().size(); i++) {
                                // Names go into the list as received, duplicates included, while
                                // the map keeps only the last code seen for a repeated name.
                                interCityList.add(cityint.getResponse().get(i).getToName());
                                cityPriceMap.put(cityint.getResponse().get(i).getToName(), cityint.getResponse().get(i).getToCode());
                            }
                        }
                        getInterCity=new String[interCityList.size()];
                        interCityList.toArray(getInterCity);
                        if(interCityList.size()==0){
                            ToastUtils.showTaost(CallcarChoiceCityActivity.this, "当前城市没有开通城际线路");
                        }
                        initViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTaost(CallcarChoiceCityActivity.this, "获取城市列表失败，请稍后重试");
                }
                Log.e("获取城市列表", "= " + content);
            }

            @Override
            public void onFailure(Throwable arg0) {
                arg0.printStackTrace();
                Log.e("获取城市列表faile", "= " + arg0);
                ToastUtils.showTaost(CallcarChoiceCityActivity.this, "获取城市列表失败，请稍后重试");
            }
        });
    }

    private void initViews() {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The letter side bar is hidden for destination lists.
        if (!TextUtils.isEmpty(mFromString) && mFromString.equals("CallcarIntercityActivityTermini")) {
            sideBar.setVisibility(View.GONE);
        }
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        String fromString = getIntent().getStringExtra("fromWhere");
        // Both intercity modes read the server-filled array; any other mode reads the bundled
        // database.
        if (!TextUtils.isEmpty(fromString) && (fromString.equals("CallcarIntercityActivityStart") || fromString.equals("CallcarIntercityActivityTermini"))) {
            SourceDateList = filledData(getInterCity);

        }else{
            SourceDateList = filledData(getDBData());
        }
        // 根据a-z进行排序源数据
        cityList=SourceDateList;
        Collections.sort(cityList, pinyinComparator);
        adapter = new SortAdapter(CallcarChoiceCityActivity.this, cityList);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                // The position refers to cityList, which filterData replaces, so a click on a
                // filtered list still picks the row that was tapped.
                intent.putExtra("choiceCity", cityList.get(position).getName());
                // cityCode is added only when the map exists, that is, in Termini mode.
                if (cityPriceMap!=null) {
                    intent.putExtra("cityCode",cityPriceMap.get(cityList.get(position).getName()));
                }
                if (!TextUtils.isEmpty(mFromString) && mFromString.equals("CallcarIntercityActivityTermini")) {
                    Intent intent2=new Intent(CallcarChoiceCityActivity.this, CallcarChoiceAddressActivity.class);
                    intent2.putExtra("from", "CallcarIntercityActivity");
                    intent2.putExtra("fromWhere","CallcarIntercityActivityTermini");
                    intent2.putExtra("checkTogether","0");
                    intent2.putExtra("cityName",cityList.get(position).getName());
                    intent2.putExtra("cityCode",cityPriceMap.get(cityList.get(position).getName()));
                    startActivityForResult(intent2, 2);
                }else{
                    setResult(1, intent);
                }
                finish();
            }
        });

        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) findViewById(R.id.fillter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Copies the asset "citylist.db" over "city.db" in the app's database folder on every call,
     * then returns the CityName column of every row in table city, in cursor order.
     */
    private String[] getDBData() {
        //判断是否存在database文件夹
        File file = new File("data/data/com.calridex.XYNetCarPassenger/database");
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, "city.db");

        //将文件导入到database目录下
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(getAssets().open("citylist.db"));
            // FileOutputStream truncates any earlier copy, so each call rewrites the file from the
            // asset.
            bos = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buff = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read returns -1 at end of stream, writing only the
            // len bytes actually read.
            while ((len = bis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        List<String> list = new ArrayList<String>();
        //获取数据库
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        //游标
        Cursor cursor = db.rawQuery("select * from city", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("CityName")));
        }

        cursor.close();
        db.close();

        //数组
        String[] cityname = new String[list.size()];
        list.toArray(cityname);

        return cityname;
    }

    /**
     * Wraps each name in a SortModel whose sort letter is the uppercased first character of its
     * pinyin, or "#" if that is not A–Z. Example: if getSelling returns "beijing", the letter is
     * "B". A name whose pinyin is empty makes substring throw.
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter restores the full list. Otherwise a row is kept when the name contains
        // the text or its pinyin starts with it; both checks are case-sensitive, so "sh" matches
        // pinyin "shanghai" but "SH" does not.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        cityList=filterDateList;
        Collections.sort(cityList, pinyinComparator);
        adapter.updateListView(cityList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
