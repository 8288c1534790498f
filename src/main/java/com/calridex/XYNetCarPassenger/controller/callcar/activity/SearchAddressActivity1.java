/*
 * Lets the user pick an address inside one city for a special-line trip. Typed text is debounced
 * for 200 ms and then sent as an AMap input-tips query limited to that city. The city name and
 * code come only from the SpecialLineAddressBean extra, and every result row copies them rather
 * than taking values from its tip. Tapping a row posts it unchanged on RxBus with the type and
 * closes the screen.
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
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SelectAddressAdapter1;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.xw.repo.XEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchAddressActivity1 extends BaseActivity implements View.OnClickListener ,Inputtips.InputtipsListener{

    private RecyclerView recyclerview;
    private XEditText endAddressEdit;
    /**
     * Supplies the city name and code for the query and for every row. Queries run only when it is
     * non-null, so onGetInputtips can read it without a check.
     */
    private SpecialLineAddressBean specialLineAddressBean;
    private SelectAddressAdapter1 adapter;
    private List<SpecialLineAddressBean> historyAddressBeanList;
    private TextView titleTextView,cancleTextView;
    /**
     * cityName is both the title shown and the bound for every query.
     */
    private String cityName,type,weiYiCode,code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_address_activity);
        recyclerview= (RecyclerView) findViewById(R.id.recyclerview);
        endAddressEdit= (XEditText) findViewById(R.id.end_address_edit);
        specialLineAddressBean = (SpecialLineAddressBean) getIntent().getSerializableExtra("responseBean");
        type=getIntent().getStringExtra("type");
        code=getIntent().getStringExtra("code");
        titleTextView= (TextView) findViewById(R.id.callcar_main_currentcity);
        titleTextView.setOnClickListener(this);
        cancleTextView= (TextView) findViewById(R.id.cancle_btn);
        cancleTextView.setOnClickListener(this);
        // When the extra is missing, no title is set and the text handler sends no queries.
        if (specialLineAddressBean!=null){
            titleTextView.setText(specialLineAddressBean.getCityName());
            cityName=specialLineAddressBean.getCityName();
            Log.i("aaaaaa","weiYiCode"+weiYiCode+"cityAreaBean"+specialLineAddressBean.toString());
        }

        historyAddressBeanList=new ArrayList<>();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL);
        recyclerview.addItemDecoration(dividerItemDecoration);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectAddressAdapter1(mContext);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new SelectAddressAdapter1.OnItemClickListener() {
            @Override
            public void onClick(int position, SpecialLineAddressBean historyAddressBean) {
                // A row without an address is ignored, so tapping it does nothing.
                if (endAddressEdit!=null&&historyAddressBean!=null&&historyAddressBean.getAddress()!=null){
                    RxBusBean rxBusBean = new RxBusBean();
                    // The row is posted as built, and type tells the subscriber which end it
                    // fills.
                    rxBusBean.bean = historyAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);
                    Log.i("aaaaaa",historyAddressBean.toString());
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
                        if (keywords.length() > 0) {
                            if (endAddressEdit!=null&&specialLineAddressBean!=null) {
                                // The keyword has the city name in front and the same city as the
                                // bound. For example, "乙市" with the text "车站" queries "乙市车站".
                                InputtipsQuery Query =new InputtipsQuery(cityName+endAddressEdit.getText().toString(),cityName);
                                Query.setCityLimit(true);//限制在当前城市
                                Inputtips inputTips = new Inputtips(mContext,Query);
                                inputTips.setInputtipsListener(SearchAddressActivity1.this);
                                inputTips.requestInputtipsAsyn();
                            }
                        } else {
                            if (adapter != null) {
                                // When the field is emptied, the list is cleared and no query is
                                // sent.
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
                // The tip's district text becomes the row's address, and the tip's name is stored
                // as the detailed address.
                String address = tips.get(index).getDistrict();
                double lng= tips.get(index).getPoint().getLongitude();
                double lat= tips.get(index).getPoint().getLatitude();
                SpecialLineAddressBean historyAddressBean = new SpecialLineAddressBean();
                historyAddressBean.setAddress(address);
                // The city code and name come from the passed-in bean, so every row shares them
                // whatever district the tip is in.
                historyAddressBean.setCityCode(specialLineAddressBean.getCityCode());
                historyAddressBean.setCityLat(""+lat);
                historyAddressBean.setCityLon(""+lng);
                historyAddressBean.setAddressXiangq(tips.get(index).getName());
                historyAddressBean.setCityName(specialLineAddressBean.getCityName());
                historyAddressBeanList.add(historyAddressBean);
            }
            // With no usable tips the adapter stays cleared, so the list shows nothing.
            if (adapter!=null&&historyAddressBeanList!=null&&historyAddressBeanList.size()>0){
                adapter.changeData(historyAddressBeanList);
            }
        }
    }
}
