/*
 * Address picker screen that merges three sources into one list: the saved home and company
 * entries, the stored pick history and live input tips from the map search service. Each edit of
 * the box runs afterTextChanged, which either brings the history back or starts an async tip
 * query; the answer goes through onGetInputtips into showList and the one shared adapter. A tap on
 * any row calls choose, which first records the pick through saveHistory, so home and company
 * picks enter the history too. choose then builds the result intent, and resultCode picks its code
 * from the from and fromWhere extras that onCreate read.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SelectAddressAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.model.HistoryAddressBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Address picker of the booking tabs, the charter forms and the common-address settings. It lists
 * the addresses picked before (newest first) and, while a keyword is typed, the input tips for it
 * in the "cityName" extra's city (anywhere when that is empty). A pick is kept in the history and
 * returned as extras nameResult, address, cityName, cityCode (4 digits), areaCode (6 digits),
 * district, cityLat, cityLon and type, with the result code the caller (extras "from" and
 * "fromWhere") waits for. An intercity destination is also sent as the "EndAddressChice" broadcast,
 * because the city list that opened this screen has already closed.
 */
public class CallcarChoiceAddressActivity extends BaseActivity implements Inputtips.InputtipsListener {

    /**
     * Upper bound for stored history entries. saveHistory drops the oldest past it, so an eleventh
     * distinct pick pushes the last one out.
     */
    private static final int HISTORY_SIZE = 10;

    private EditText searchEdit;
    private TextView listTitle;
    private TextView emptyTv;
    private SelectAddressAdapter adapter;
    /**
     * Preferences file "historyAddress". Its key "list" holds the history as a JSON array.
     */
    private SharedPreferences historySp;
    /**
     * Caller name; resultCode reads it to choose the result code.
     */
    private String from;
    /**
     * Caller's sub-purpose. It sets the hint, the contract-car and long-car result codes, and
     * whether the broadcast is sent.
     */
    private String fromWhere;
    /**
     * City that tips are limited to. When it is null or empty the limit is lifted, and cityOf
     * derives each tip's city instead.
     */
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_address);
        from = getIntent().getStringExtra("from");
        fromWhere = getIntent().getStringExtra("fromWhere");
        cityName = getIntent().getStringExtra("cityName");
        historySp = getSharedPreferences("historyAddress", Context.MODE_PRIVATE);

        findViewById(R.id.choice_address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.choice_address_city)).setText(cityName);
        listTitle = (TextView) findViewById(R.id.choice_address_title);
        emptyTv = (TextView) findViewById(R.id.choice_address_empty);
        searchEdit = (EditText) findViewById(R.id.choice_address_edit);
        // A fromWhere ending in "Start" marks a pickup point, e.g.
        // "contractCarActivityReturnStart". Any other value, or none, gets the destination hint.
        searchEdit.setHint(fromWhere != null && fromWhere.endsWith("Start") ? "您从哪儿上车" : "您要去哪儿");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.choice_address_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // One adapter serves both the history and the search results; showList swaps the data it
        // shows.
        adapter = new SelectAddressAdapter(this);
        adapter.setOnItemClickListener(new SelectAddressAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, HistoryAddressBean historyAddressBean) {
                choose(historyAddressBean);
            }
        });
        recyclerView.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so a box holding only spaces counts as empty and shows
                // the history.
                final String keyword = s.toString().trim();
                if (keyword.length() == 0) {
                    showHistory();
                } else {
                    InputtipsQuery query = new InputtipsQuery(keyword, cityName);
                    // The search is limited to the city only when one was passed; otherwise tips
                    // from any city may come back.
                    query.setCityLimit(!TextUtils.isEmpty(cityName));
                    // A new Inputtips is made on each edit and earlier requests are not cancelled,
                    // so their answers can still arrive; the listener below filters them.
                    Inputtips inputtips = new Inputtips(CallcarChoiceAddressActivity.this, query);
                    inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> tips, int resultCode) {
                            // Only the answer for the keyword still in the box is shown.
                            if (keyword.equals(searchEdit.getText().toString().trim())) {
                                CallcarChoiceAddressActivity.this.onGetInputtips(tips, resultCode);
                            }
                        }
                    });
                    inputtips.requestInputtipsAsyn();
                }
            }
        });
        // Fills the list before any typing, so the screen opens on home, company and history.
        showHistory();
    }

    private void showHistory() {
        // Common addresses come first, then the history in its saved order, newest first. The list
        // is a new one, so adding to it leaves the stored history untouched.
        List<HistoryAddressBean> list = commonAddresses();
        list.addAll(readHistory());
        showList("历史记录", list);
    }

    /**
     * Home and company, first, as the common-address settings keep them ("homeAndCompyAddress":
     * homeName, homeAddress, homeLat, homeLon, homeCityCode with 6 digits, homeCityName, and the
     * same with "compy").
     */
    private List<HistoryAddressBean> commonAddresses() {
        SharedPreferences sp = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE);
        List<HistoryAddressBean> list = new ArrayList<HistoryAddressBean>();
        // Home is checked before company, so home is listed first when both are set.
        for (String kind : new String[]{"home", "compy"}) {
            String name = sp.getString(kind + "Name", "");
            // An entry without a name counts as unset and is skipped, whatever its other keys
            // hold.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String code = sp.getString(kind + "CityCode", "");
            HistoryAddressBean bean = new HistoryAddressBean();
            bean.setNameResult(name);
            bean.setAddress(sp.getString(kind + "Address", ""));
            bean.setTitle("home".equals(kind) ? "家" : "公司");
            bean.setCityName(sp.getString(kind + "CityName", ""));
            bean.setAreaCode(code);
            // The stored 6-digit code also gives the 4-digit city code, e.g. "123456" gives
            // "1234". A code shorter than four characters is used whole.
            bean.setCityCode(code.length() >= 4 ? code.substring(0, 4) : code);
            bean.setCityLat(sp.getString(kind + "Lat", ""));
            bean.setCityLon(sp.getString(kind + "Lon", ""));
            list.add(bean);
        }
        return list;
    }

    private void showList(String title, List<HistoryAddressBean> list) {
        listTitle.setText(title);
        // The empty notice shows only when there is nothing to list, for history and search alike.
        emptyTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.changeData(list);
    }

    @Override
    public void onGetInputtips(List<Tip> tips, int resultCode) {
        // A late answer for a keyword that has since been erased is dropped.
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || searchEdit.getText().toString().trim().length() == 0) {
            // On failure the list is left as it was, so the earlier rows stay visible.
            return;
        }
        List<HistoryAddressBean> list = new ArrayList<HistoryAddressBean>();
        for (Tip tip : tips) {
            // Tips without a point (bus lines, keywords) cannot be a place to go.
            if (tip.getPoint() == null || TextUtils.isEmpty(tip.getAdcode())) {
                continue;
            }
            HistoryAddressBean bean = new HistoryAddressBean();
            bean.setNameResult(tip.getName());
            // The district is put in front, e.g. district "X区" and address "Y路" give "X区Y路".
            bean.setAddress(tip.getDistrict() + tip.getAddress());
            bean.setTitle(tip.getDistrict());
            // Without a caller city, the city name is taken from the tip's district text through
            // cityOf.
            bean.setCityName(TextUtils.isEmpty(cityName) ? cityOf(tip.getDistrict()) : cityName);
            bean.setAreaCode(tip.getAdcode());
            // The check above makes sure the adcode is not empty. Its first four characters become
            // the city code, e.g. "123456" gives "1234".
            bean.setCityCode(tip.getAdcode().substring(0, 4));
            // Coordinates are kept as strings, in the same form as the saved common addresses.
            bean.setCityLat(String.valueOf(tip.getPoint().getLatitude()));
            bean.setCityLon(String.valueOf(tip.getPoint().getLongitude()));
            list.add(bean);
        }
        // Even an empty result replaces the old rows and brings up the empty notice.
        showList("搜索结果", list);
    }

    /**
     * The city in a tip's district text: "广东省广州市越秀区" gives "广州市", "北京市东城区" gives
     * "北京市".
     */
    private static String cityOf(String district) {
        // Starts after a province or autonomous-region prefix if there is one, and otherwise at
        // the beginning. The +3 skips the three characters of "自治区".
        int start = 0;
        if (district.contains("省")) {
            start = district.indexOf("省") + 1;
        } else if (district.contains("自治区")) {
            start = district.indexOf("自治区") + 3;
        }
        // The first "市" after the start ends the city, e.g. "内蒙古自治区呼和浩特市" gives "呼和浩特市".
        int end = district.indexOf("市", start);
        // Without a "市", everything after the prefix is returned, e.g. "某省某县" gives "某县".
        return end < 0 ? district.substring(start) : district.substring(start, end + 1);
    }

    private void choose(HistoryAddressBean bean) {
        // The pick is saved first, so the history holds it even though the screen closes right
        // after.
        saveHistory(bean);
        Intent intent = new Intent();
        intent.putExtra("nameResult", bean.getNameResult());
        intent.putExtra("address", bean.getAddress());
        intent.putExtra("cityName", bean.getCityName());
        intent.putExtra("cityCode", bean.getCityCode());
        intent.putExtra("areaCode", bean.getAreaCode());
        intent.putExtra("district", bean.getTitle());
        intent.putExtra("cityLat", bean.getCityLat());
        intent.putExtra("cityLon", bean.getCityLon());
        intent.putExtra("type", "address");
        // Only the intercity destination case also sends the broadcast; every other caller gets
        // just the result.
        if ("CallcarIntercityActivityTermini".equals(fromWhere)) {
            Intent broadcast = new Intent("EndAddressChice");
            // setPackage limits delivery to this app's own receivers.
            broadcast.setPackage(getPackageName());
            // The broadcast copies the result extras, so its receiver reads the same keys.
            broadcast.putExtras(intent);
            sendBroadcast(broadcast);
        }
        setResult(resultCode(), intent);
        finish();
    }

    /**
     * The result code each caller checks for.
     */
    private int resultCode() {
        // Example: from "LongCarActivity" with fromWhere "LongCarActivityEnd" gives 1002, and with
        // any other fromWhere 1001. A null or unknown from falls through to 1.
        if ("CallcarIntercityActivity".equals(from)) {
            return 3;
        } else if ("SettingAddressActivity".equals(from)) {
            return 2;
        } else if ("CallcarAirportActivity".equals(from)) {
            return 4;
        } else if ("LongCarActivity".equals(from)) {
            return "LongCarActivityEnd".equals(fromWhere) ? 1002 : 1001;
        } else if ("contractCarActivity".equals(from)) {
            if ("contractCarActivityEnd".equals(fromWhere)) {
                return 102;
            } else if ("contractCarActivityhalfAddr".equals(fromWhere)) {
                return 103;
            } else if ("takeAddress".equals(fromWhere)) {
                return 104;
            } else if ("contractCarActivityReturnStart".equals(fromWhere)) {
                return 105;
            } else if ("contractCarActivityReturnEnd".equals(fromWhere)) {
                return 106;
            }
            // Any other contract-car fromWhere, including null, gets 101.
            return 101;
        }
        return 1;
    }

    private List<HistoryAddressBean> readHistory() {
        // The empty default means no history is saved yet, and an empty list is returned.
        String json = historySp.getString("list", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<HistoryAddressBean>();
        }
        // The TypeToken tells Gson the element type, so the list holds HistoryAddressBean objects
        // rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<List<HistoryAddressBean>>() {
        }.getType());
    }

    /**
     * Puts the address first in the history, once, and keeps the newest HISTORY_SIZE.
     */
    private void saveHistory(HistoryAddressBean bean) {
        List<HistoryAddressBean> history = readHistory();
        // The loop walks backward so that a removal does not skip the next entry. Every entry that
        // matches on both name and address is removed, not only the first.
        for (int i = history.size() - 1; i >= 0; i--) {
            HistoryAddressBean old = history.get(i);
            if (TextUtils.equals(old.getNameResult(), bean.getNameResult())
                    && TextUtils.equals(old.getAddress(), bean.getAddress())) {
                history.remove(i);
            }
        }
        // With ten entries saved and a new pick, the list grows to eleven, and the loop below then
        // drops the oldest.
        history.add(0, bean);
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        // commit writes synchronously, so the history is on disk before choose calls finish.
        historySp.edit().putString("list", new Gson().toJson(history)).commit();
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
