/*
 * Lets the user pick a start or end address by typing. Text changes are debounced for 200 ms and
 * then sent as an AMap input-tips query limited to the current city. Each tip that has a location
 * becomes a HistoryAddressBean row in the list. Tapping a row posts it on RxBus with the type and
 * closes the screen. The city name and code come from the CityAreaBean extra, and whether type is
 * "start" decides which of its fields are used. onCreate sets cityName and weiYiCode once, and the
 * query and the row-building code both reuse them.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SelectAddressAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.HistoryAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.xw.repo.XEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener ,Inputtips.InputtipsListener{

    private RecyclerView recyclerview;
    private XEditText endAddressEdit;
    private CityAreaBean cityAreaBean;
    private SelectAddressAdapter adapter;
    private List<HistoryAddressBean> historyAddressBeanList;
    private TextView titleTextView,cancleTextView;
    /**
     * cityName bounds every query and is written as the title of the chosen row. weiYiCode is
     * copied onto every result row.
     */
    private String cityName,type,weiYiCode,code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_address_activity);
        recyclerview= (RecyclerView) findViewById(R.id.recyclerview);
        endAddressEdit= (XEditText) findViewById(R.id.end_address_edit);
        // When the "responseBean" extra is missing, no title is set, cityName stays null and the
        // text handler sends no queries.
        cityAreaBean = (CityAreaBean) getIntent().getSerializableExtra("responseBean");
        type=getIntent().getStringExtra("type");
        code=getIntent().getStringExtra("code");
        titleTextView= (TextView) findViewById(R.id.callcar_main_currentcity);
        titleTextView.setOnClickListener(this);
        cancleTextView= (TextView) findViewById(R.id.cancle_btn);
        cancleTextView.setOnClickListener(this);
        if (cityAreaBean!=null){
            // type must be non-null whenever the bean is present. Any value other than "start" is
            // treated as the end address.
            if (type.equals("start")){
                // A non-empty start title is used for both the heading and cityName. Otherwise the
                // from-city name is used, or the from-area name when the city name is null.
                if (cityAreaBean.getStartTitle()!=null&&!cityAreaBean.getStartTitle().equalsIgnoreCase("")){
                    titleTextView.setText(cityAreaBean.getStartTitle());
                    cityName=cityAreaBean.getStartTitle();
                }else {
                    cityName=cityAreaBean.getFromCityName()==null?cityAreaBean.getFromAreaName():cityAreaBean.getFromCityName();
                    if (cityAreaBean.getFromCityName()!=null){
                        titleTextView.setText(cityAreaBean.getFromCityName());
                    }else {
                        titleTextView.setText(cityAreaBean.getFromAreaName());
                    }

                }
                // The code prefers the from-city code and falls back to the from-area code when it
                // is null.
                if (cityAreaBean.getFromCityCode()!=null){
                    weiYiCode=cityAreaBean.getFromCityCode();
                }else {
                    weiYiCode=cityAreaBean.getFromAreaCode();
                }
            }else {
                // The end side takes the bean's title directly and has no fallback.
                titleTextView.setText(cityAreaBean.getTitle());
                cityName=cityAreaBean.getTitle();
                if (cityAreaBean.getToCityCode()!=null){
                    weiYiCode=cityAreaBean.getToCityCode();
                }else {
                    weiYiCode=cityAreaBean.getToAreaCode();
                }
            }
            Log.i("aaaaaa","weiYiCode"+weiYiCode+"cityAreaBean"+cityAreaBean.toString());
        }

        // One list is reused for every response and cleared before it is refilled.
        historyAddressBeanList=new ArrayList<>();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL);
        recyclerview.addItemDecoration(dividerItemDecoration);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectAddressAdapter(mContext);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new SelectAddressAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, HistoryAddressBean historyAddressBean) {
                // A row without a name is ignored, so tapping it does nothing.
                if (endAddressEdit!=null&&historyAddressBean!=null&&historyAddressBean.getNameResult()!=null){
                    RxBusBean rxBusBean = new RxBusBean();
                    // The current cityName overwrites the row's title before posting, and type
                    // tells the subscriber whether this is the start or the end.
                    historyAddressBean.setTitle(cityName);
                    rxBusBean.bean = historyAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);
                    Log.i("aaaaaa",historyAddressBean.getCityCode()+"weiYiCode"+weiYiCode);
                    // The screen closes right after posting, so the choice is returned only
                    // through the bus.
                    finish();
                }
            }
        });
        // Debounces on the io scheduler, then switches to the main thread before views and the
        // adapter are touched. The subscription is tied to the activity lifecycle.
        RxTextView.textChanges(endAddressEdit)
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mContext.bindToLifecycle())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence keywords) {
                        // When the field is emptied, the list is cleared and no query is sent.
                        if (keywords.length() > 0) {
                            if (endAddressEdit!=null&&cityAreaBean!=null) {
                                // The keyword has the city name in front and the same city name as
                                // the bound. For example, city "乙市" with the text "车站" queries
                                // "乙市车站".
                                InputtipsQuery Query =new InputtipsQuery(cityName+endAddressEdit.getText().toString(),cityName);
                                Query.setCityLimit(true);//限制在当前城市
                                Inputtips inputTips = new Inputtips(mContext,Query);
                                inputTips.setInputtipsListener(SearchAddressActivity.this);
                                // The request is asynchronous, and its results arrive in
                                // onGetInputtips.
                                inputTips.requestInputtipsAsyn();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.clear();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.showTaost(mContext,"请求失败");
                    }
                });
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.cancle_btn:
                finish();
                break;
        }

    }

    @Override
    public void onGetInputtips(List<Tip> tips, int i) {
        // 1000 is AMap's success code. Any other code leaves the current list untouched.
        if (i==1000){
            // Both the adapter and the list are cleared so that rows from the previous keyword do
            // not remain.
            if (adapter!=null&&historyAddressBeanList!=null){
                adapter.clear();
                historyAddressBeanList.clear();
            }
            for (int index = 0; index < tips.size(); index++) {
                if(tips.get(index).getPoint() == null){
                    // drop tips without a location and re-check the same index
                    tips.remove(tips.get(index));
                    index--;
                    continue;
                }
                // The tip's district text becomes the row's address and is also the source of the
                // city name below.
                String address = tips.get(index).getDistrict();
                double lng= tips.get(index).getPoint().getLongitude();
                double lat= tips.get(index).getPoint().getLatitude();
                HistoryAddressBean historyAddressBean = new HistoryAddressBean();
                historyAddressBean.setAddress(address);
                historyAddressBean.setAreaCode(tips.get(index).getAdcode());
                historyAddressBean.setCityLat(""+lat);
                historyAddressBean.setCityLon(""+lng);
                String cityCode =tips.get(index).getAdcode();
                // The city code is the first four characters of the adcode followed by "00". For
                // example, "110105" gives "110100". An adcode shorter than four characters would
                // throw.
                historyAddressBean.setCityCode(cityCode.substring(0, 4)+"00");
                // Takes the text after the first 省 up to and including the first 市, for example
                // "甲省乙市丙区" gives "乙市". Without a 省 it starts at index 0. Without a 市 it is empty.
                String cityName=address.substring(address.indexOf("省") + 1,  Math.max(address.indexOf("省") + 1, address.indexOf("市") + 1));
                historyAddressBean.setCityName(""+cityName);
                historyAddressBean.setNameResult(tips.get(index).getName());
                // Every row carries the same weiYiCode that onCreate chose.
                historyAddressBean.setWeiYiCode(weiYiCode);
                historyAddressBeanList.add(historyAddressBean);
            }
            // With no usable tips the adapter stays cleared, so the list shows nothing.
            if (adapter!=null&&historyAddressBeanList!=null&&historyAddressBeanList.size()>0){
                adapter.changeData(historyAddressBeanList);
            }
        }
    }
}
