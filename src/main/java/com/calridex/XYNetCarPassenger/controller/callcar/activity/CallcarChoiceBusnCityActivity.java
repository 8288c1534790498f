/*
 * City picker that fetches the served cities once, in onCreate, and keeps two lists:
 * sourceDateList with every city, and cityList with the filtered, sorted view the adapter shows.
 * The fetch fills cityCodeMap with each name and its code while it builds sourceDateList, then
 * calls filterData with an empty filter to show everything. Row taps, the current-city label and
 * the filter box all read these shared lists and the map. Until the reply arrives the list is
 * empty, and the current-city label reports its city as not served. choose returns the name
 * together with the code looked up in the map.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BusnCityDataBean;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.SortModel;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CharacterParser;
import com.calridex.XYNetCarPassenger.controller.callcar.model.ClearEditText;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PinyinComparator;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SideBar;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SortAdapter;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-city picker of the main screen: the cities where the service runs
 * (passager.getBusnCityList), sorted by pinyin with a letter index and a filter box. The located
 * city is offered at the top. A pick returns result code 1 with "choiceCity" and
 * "choiceCityCode".
 */
public class CallcarChoiceBusnCityActivity extends Activity {

    private SortAdapter adapter;
    private ListView sortListView;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Every served city, unfiltered; it is replaced whole when a fetch succeeds.
     */
    private List<SortModel> sourceDateList = new ArrayList<SortModel>();
    /**
     * What the list shows. filterData swaps it, so a click position always indexes the list on
     * screen.
     */
    private List<SortModel> cityList = new ArrayList<SortModel>();
    /**
     * City name to city code. It also serves as the set used to skip names the reply repeats.
     */
    private Map<String, String> cityCodeMap = new HashMap<String, String>();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_choice_city);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        findViewById(R.id.callcar_choice_city_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read once, when the screen is created; it is empty when nothing was saved.
        final String currentCity = sp.getString("currentCity", "");
        TextView currentCityTv = (TextView) findViewById(R.id.callcar_current_city_tv);
        currentCityTv.setText("当前城市: " + currentCity);
        currentCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a city present in the fetched list can be picked, so a pick always has a
                // code.
                if (cityCodeMap.containsKey(currentCity)) {
                    choose(currentCity);
                } else {
                    ToastUtils.showTaost(CallcarChoiceBusnCityActivity.this, "当前城市暂未开通服务");
                }
            }
        });

        final TextView dialog = (TextView) findViewById(R.id.dialog);
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the letter to the first row under it. -1 means no city has that letter, and
                // the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        // The adapter starts with the empty cityList; updateListView gives it each new list after
        // filtering.
        adapter = new SortAdapter(this, cityList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cityList, which is the list currently shown.
                choose(cityList.get(position).getName());
            }
        });

        ClearEditText filterEdit = (ClearEditText) findViewById(R.id.fillter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, including clearing the box, which shows all cities
                // again.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // One fetch per screen.
        getBusnCityList();
    }

    private void choose(String city) {
        Intent intent = new Intent();
        intent.putExtra("choiceCity", city);
        // The code comes from the map; any name that reaches here was put there by the fetch or
        // checked by the label's handler.
        intent.putExtra("choiceCityCode", cityCodeMap.get(city));
        setResult(1, intent);
        finish();
    }

    private void getBusnCityList() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.getBusnCityList");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                BusnCityDataBean bean = new Gson().fromJson(content, BusnCityDataBean.class);
                // Any code other than "0000" leaves the list as it was, with no message.
                if (!"0000".equals(bean.getCode())) {
                    return;
                }
                // The list is built anew, so the previous list is replaced, not added to.
                sourceDateList = new ArrayList<SortModel>();
                for (BusnCityDataBean.ResponseBean city : bean.getResponse()) {
                    // A name seen before is skipped, so a city listed twice keeps the code from
                    // its first entry.
                    if (cityCodeMap.containsKey(city.getCityName())) {
                        continue;
                    }
                    cityCodeMap.put(city.getCityName(), city.getCityCode());
                    SortModel model = new SortModel();
                    model.setName(city.getCityName());
                    // Takes the first letter of the pinyin, upper-cased, e.g. "guangzhou" gives
                    // "G". Anything outside A to Z is filed under "#".
                    String letter = characterParser.getSelling(city.getCityName()).substring(0, 1).toUpperCase();
                    model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
                    sourceDateList.add(model);
                }
                // An empty filter shows every city, sorted.
                filterData("");
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure there is only a toast; the list stays empty.
                ToastUtils.showTaost(CallcarChoiceBusnCityActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * Shows the cities whose name contains the text or whose pinyin starts with it, sorted.
     */
    private void filterData(String filterStr) {
        List<SortModel> filtered = new ArrayList<SortModel>();
        for (SortModel model : sourceDateList) {
            // "guang" matches by pinyin prefix and "广" by name. The pinyin is compared with the
            // text exactly as typed, with no change of case.
            if (TextUtils.isEmpty(filterStr) || model.getName().contains(filterStr)
                    || characterParser.getSelling(model.getName()).startsWith(filterStr)) {
                filtered.add(model);
            }
        }
        // Sorting comes after filtering, so every list shown is in pinyin order.
        Collections.sort(filtered, pinyinComparator);
        cityList = filtered;
        adapter.updateListView(cityList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen's resume to the analytics library; it pairs with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
