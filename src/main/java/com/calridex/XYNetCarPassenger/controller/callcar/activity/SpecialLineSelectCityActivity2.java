/*
 * Lets the user pick a departure or destination city for an intercity line, chosen by the "type"
 * extra. onCreate wires the views and then calls getCityAreaInfo, which fetches the cities, turns
 * each response item into a SpecialLineAddressBean, and hands the list to filledData with a null
 * filter so each bean gets a pinyin initial. The list is then sorted, given to the adapter, and
 * passed to initIndextBar, which builds the sticky headers and the side letter index. Typing in
 * the search box filters the same beans through filledData again. A tap either returns the bean to
 * the caller, first checking the line over the network in one case, or starts the address screen.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SpecialLineSelectCityAdapter1;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CharacterParser;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PinyinComparator2;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressMapBean;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import qdx.indexbarlayout.IndexBar;
import qdx.indexbarlayout.IndexLayout;
import qdx.stickyheaderdecoration.NormalDecoration;

/**
 * Fields below carry state between the network callbacks, the text watcher and the item click
 * listener, so their values depend on the order these run in.
 */
public class SpecialLineSelectCityActivity2 extends BaseActivity implements View.OnClickListener{

    //清空输入布局
    private RelativeLayout clearInputLayout;
    //输入框
    private EditText edittextCity;
    //全部城市信息
    private List<SpecialLineAddressBean> cityAreaBeanList;
    //当前页面类型
    private String type;
    //传入的cityCode
    private String code;
    //出发地cityName
    private String fromCityName;
    //返回
    private ImageView backImage;
    /**
     * filledData also returns pyCityList itself, so sortedList, pyCityList and the list the
     * adapter last received can all be the same object; clearing one clears the others.
     */
    private TextView toobarTitle;
    private HanyuPinyinOutputFormat format;
    private String pinyin;
    private String[] pin_yin;
    private List<SpecialLineAddressBean> pyCityList;
    private PinyinComparator2 pinyinComparator;
    private SpecialLineSelectCityAdapter1 adapter;
    private CharacterParser characterParser;
    /**
     * True until the first initIndextBar call, which attaches the decoration, layout manager and
     * adapter exactly once.
     */
    private boolean isFirst=true;
    private RecyclerView recView;
    private IndexLayout indexLayout;
    private Context context;
    private Intent intent;
    private WaitingLayer waitingLayer;
    private LinearLayoutManager manager;
    /**
     * Never assigned in the shown code; the destination code travels through intent extras
     * instead.
     */
    private String toCode;
    List<SpecialLineAddressBean> sortedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_line_select_city_activity);
        //设置汉语拼音格式化字符格式
        format = new HanyuPinyinOutputFormat();
        //设置汉语拼音格式输出 -- 没有声调
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        //城市列表初始化
        cityAreaBeanList = new ArrayList<>();
        //汉字转换成拼音的类
        characterParser = CharacterParser.getInstance();
        //根据拼音排序的类
        pinyinComparator = new PinyinComparator2();
        pyCityList = new ArrayList<>();

        // type must be present: the equals calls below and in getCityAreaInfo would throw on a
        // null type; "start" selects departure mode and any other value destination mode.
        type = getIntent().getStringExtra("type");
        code = getIntent().getStringExtra("code");
        backImage= findViewById(R.id.callcar_special_back);
        toobarTitle=findViewById(R.id.callcar_main_currentcity);
        edittextCity=findViewById(R.id.edittext_city);
        clearInputLayout=findViewById(R.id.clear_input_layout);
        recView=findViewById(R.id.recView);
        indexLayout=findViewById(R.id.index_layout);
        context=this;

        //加载框内容
        waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);

        // The title shows 出发地 (departure) for "start" and 目的地 (destination) for every other type.
        if (type.equals("start")){
            toobarTitle.setText("出发地");
        }else {
            toobarTitle.setText("目的地");
        }
        backImage.setOnClickListener(this);
        clearInputLayout.setOnClickListener(this);
        //创建适配器
        adapter=new SpecialLineSelectCityAdapter1(this);
        adapter.setOnItemClickListener(new SpecialLineSelectCityAdapter1.OnItemClickListener() {
            @Override
            public void onClick(int position, SpecialLineAddressBean bean) {
                // Built into the field rather than a local so that GetPassInfoTask and showDialog
                // can reach the same intent later.
                intent=new Intent(mContext,CallCarSpecialLineAddressActivity1.class);
                intent.putExtra("responseBean",bean);
                // Only destination picks with a non-null city code add toCode; fromCode is always
                // the incoming code.
                if (type.equalsIgnoreCase("end")&&bean.getCityCode()!=null){
                    intent.putExtra("toCode",bean.getCityCode());
                }

                intent.putExtra("type",type);
                intent.putExtra("code",code);
                intent.putExtra("fromCode",code);
                // When opened from the address screen (from = SpecialLineAddress, any case), the
                // pick is sent back with setResult instead of opening a new screen.
                if (getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equalsIgnoreCase("SpecialLineAddress")){
                    if (type.equalsIgnoreCase("start")){
                        // A departure pick with both its own code and an existing toCode is not
                        // returned at once: GetPassInfoTask first checks whether a line exists
                        // between the two, and the screen stays open until that reply arrives.
                        if (bean.getCityCode()!=null&&getIntent().getStringExtra("toCode")!=null){
                            fromCityName=bean.getCityName();
                            GetPassInfoTask(bean.getCityCode());
                        }else {
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                    }else {
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                }else {
                    // Any other caller gets CallCarSpecialLineAddressActivity1 started fresh, and
                    // this screen is closed.
                    startActivity(intent);
                    finish();
                }
                Log.i("aaaa",bean.toString());
            }
        });
        edittextCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The bean list already carries initials from the load pass, because filledData
                // sets them on the shared beans, so filtered results keep their index letters.
                if (cityAreaBeanList!=null){
                    // An empty box restores the full list; filledData is not used here because
                    // with an empty filter it would return an empty list.
                    if (s.toString().equals("")){
                        pyCityList.clear();
                        pyCityList.addAll(cityAreaBeanList);
                    }else {
                        pyCityList = filledData(cityAreaBeanList, s.toString());
                    }
                    if (pyCityList != null) {
                        Collections.sort(pyCityList, pinyinComparator);
                        adapter.addDatas(pyCityList);
                        initIndextBar(pyCityList);
                    }
                }
            };

        });
        //请求网络获取数据
        getCityAreaInfo();

    }

    /**
     * Called after both the load and each text change; it dismisses the waiting layer again, which
     * is harmless when it is already hidden.
     */
    private void initIndextBar(final List<SpecialLineAddressBean> cityList) {
        if (waitingLayer!=null){
            waitingLayer.dismiss();
        }

        indexLayout.getIndexBar().setIndexTextSize(25);
        if(isFirst){
            // The header name for a row is its bean's initial, so rows sharing a letter fall under
            // one sticky header; this relies on the list being sorted first.
            NormalDecoration decoration=new NormalDecoration() {
                @Override
                public String getHeaderName(int pos) {
                    return cityList.get(pos).getInitial();
                }
            };
            decoration.setHeaderHeight(70);
            decoration.setTextSize(25);
            //布局管理
            manager=new LinearLayoutManager(this);
            recView.addItemDecoration(decoration);
            recView.setLayoutManager(manager);
            recView.setAdapter(adapter);
            isFirst=false;
        }

        // Distinct initials in the order they first appear in the sorted list, e.g. [B, B, S, #]
        // gives index letters B, S, #.
        final List<String> list=new ArrayList<>();
        for (SpecialLineAddressBean bean:cityList){
            if(!list.contains(bean.getInitial())){
                list.add(bean.getInitial());
            }
        }
        indexLayout.setIndexBarHeightRatio(0.9f);
        indexLayout.getIndexBar().setIndexsList(list);
        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String text) {
                // Jumping to a letter scrolls to the first row with that initial and puts it at
                // the top; a letter with no row does nothing.
                for (int i=0;i<cityList.size();i++){
                    if (text.equals(cityList.get(i).getInitial())){
                        manager.scrollToPositionWithOffset(i,0);
                        return;
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.callcar_special_back:
                finish();
                break;
            case R.id.clear_input_layout:
                edittextCity.setText("");
                break;
            default:
                break;
        }
    }

    //请求网络获取数据
    private void getCityAreaInfo() {
        waitingLayer.show();
        HttpRequestParams requestParams = new HttpRequestParams();
        // Departure mode asks for all departure cities; destination mode asks for destinations
        // reachable from the passed code, which is sent only when present.
        if(type.equals("start")){
            requestParams.put("method", "dedicatedLine.getDepartureCityAndArea");
        }else {
            requestParams.put("method", "dedicatedLine.getDestinationByFromCity");
            if (code!=null){
                requestParams.put("code", code);
                Log.i("aaaaaa",code+"code");
            }

        }
        requestParams.addSecret();

        HttpUtil.post("https://api.example", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Log.i("aaaaaa",s);
                if (waitingLayer!=null){
                    waitingLayer.dismiss();
                }
                Gson gson=new Gson();
                CityBean bean=gson.fromJson(s,CityBean.class);
                // Only a reply whose code equals "0000" is used; anything else, an empty response
                // list, or a failure just leaves the list empty with the waiting layer dismissed.
                if (bean!=null&&bean.getCode().equals("0000")){
                    List<CityBean.ResponseBean> beanList=bean.getResponse();
                    if (beanList!=null&&beanList.size()>0){
                        for (CityBean.ResponseBean responseBean:beanList){
                            if (type.equals("start")){
                                SpecialLineAddressBean addressBean = new SpecialLineAddressBean();
                                // An area code that is present and non-empty wins over the city
                                // code, so the row then shows the area name; otherwise the city
                                // name and code are used.
                                if (responseBean.getFromAreaCode()!=null&&!responseBean.getFromAreaCode().equalsIgnoreCase("")){
                                    addressBean.setCityCode(responseBean.getFromAreaCode());
                                    addressBean.setCityName(responseBean.getFromAreaName());
                                }else {
                                    addressBean.setCityName(responseBean.getFromCityName());
                                    addressBean.setCityCode(responseBean.getFromCityCode());
                                }
                                // Beans are appended, never cleared first, so the list holds
                                // exactly what this one request returned only because the request
                                // runs once per screen.
                                cityAreaBeanList.add(addressBean);
                            }else {
                                SpecialLineAddressBean addressBean = new SpecialLineAddressBean();
                                if (responseBean.getToAreaCode()!=null&&!responseBean.getToAreaCode().equalsIgnoreCase("")){
                                    addressBean.setCityCode(responseBean.getToAreaCode());
                                    addressBean.setCityName(responseBean.getToAreaName());
                                }else {
                                    addressBean.setCityName(responseBean.getToCityName());
                                    addressBean.setCityCode(responseBean.getToCityCode());
                                }
                                cityAreaBeanList.add(addressBean);
                            }

                        }
                        if (cityAreaBeanList != null&&cityAreaBeanList.size()>0) {
                            // A null filter tells filledData to assign initials rather than
                            // filter, and the list it returns is then sorted before display.
                            sortedList=filledData(cityAreaBeanList,null);
                            Collections.sort(sortedList, pinyinComparator);
                            adapter.addDatas(sortedList);
                            initIndextBar(sortedList);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                if (waitingLayer!=null){
                    waitingLayer.dismiss();
                }
            }
        });
    }

    //为了对实例化为汉语拼音的list进行排序、筛选返回的筛选后的城市列表
    private List<SpecialLineAddressBean> filledData(List<SpecialLineAddressBean> dateList, String filterStr) {
        //判断是否为null
        if(filterStr!=null){
            // pyCityList is reused as the result, so previous results are discarded here.
            if (pyCityList!=null){
                pyCityList.clear();
            }
            //筛选出符合的
            for (SpecialLineAddressBean sortModel : dateList) {
                // A null city name is matched as an empty string rather than skipped.
                String name="";
                //判断过滤条件是否为空
                if(!filterStr.equals("")){
                    //是否等于null
                    if(sortModel.getCityName()!=null){
                        name=sortModel.getCityName();
                    }else {
                        name="";
                    }

                    //筛选
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        pyCityList.add(sortModel);
                    }
                }
            }

        }else {
            // Null filter: indexing mode, which sets each bean's initial in place and copies every
            // bean, unfiltered, into pyCityList.
            pyCityList.clear();
            for (int i = 0; i < dateList.size(); i++) {
                String str=dateList.get(i).getCityName();
                pinyin=null;
                //循环截取第一个字符，取得拼音
                if (null!=str&&str!=null&&str.length()>0){
                    String s1=str.substring(0, 1);//每次截取第一个字符
                    char c=s1.toCharArray()[0];//格式化为字符
                    pinyin=getCharacterPinYin(c);//开始格式化截取字符串
                }

                //没有拼音时归入 #
                String sortString = pinyin != null && pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    dateList.get(i).setInitial(sortString.toUpperCase());
                } else {
                    dateList.get(i).setInitial("#");
                }
                pyCityList.add(dateList.get(i));
            }
        }

        //返回处理过的数据
        return pyCityList;
    }

    /**
     * 返回输入字符的汉语拼音格式/null
     * @param input 汉字字符
     */
    public String getCharacterPinYin(char input) {
        try {
            //用来接收汉字转换得到的汉语拼音
            pin_yin = PinyinHelper.toHanyuPinyinStringArray(input, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pin_yin == null) {
            return null;
        } else {
            // For characters with several readings only the first one is used, so the chosen
            // initial follows the library's reading order.
            return pin_yin[0];
        }
    }


    //获取站点信息
    private void GetPassInfoTask(String bean) {
        HttpRequestParams requestParams=new HttpRequestParams();
        // The intent and city name are captured now because another tap could overwrite the fields
        // before the reply arrives; the else branch puts them back before the dialog reads them.
        final Intent checkedIntent=intent;
        final String checkedCityName=fromCityName;
        requestParams.put("method", "dedicatedLine.getLinePointList");
        requestParams.put("fromCode", bean);
        // Checks the line from the picked departure code to the caller's toCode; type is sent as
        // "0".
        requestParams.put("toCode", getIntent().getStringExtra("toCode"));
        requestParams.put("type", "0");
        requestParams.addSecret();
        Log.i("aaaaaa","data---"+requestParams.toString());
        HttpUtil.post("https://api.example", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String s) {
                Log.i("aaaaaa","data---"+s);
                Gson gson=new Gson();
                SpecialLineAddressMapBean  mapBean=gson.fromJson(s,SpecialLineAddressMapBean.class);
                // A "0000" reply returns the pick at once; any other code asks the user through
                // showDialog whether to switch anyway.
                if (mapBean.getCode().equals("0000")){
                    setResult(RESULT_OK,checkedIntent);
                    finish();
                }else {
                    intent=checkedIntent;
                    fromCityName=checkedCityName;
                    showDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Log.i("aaaaaa","s---"+s);
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Asks whether to switch the departure city even though no intercity line from
        // fromCityName to the caller's toCityName extra is open.
        builder.setMessage("未开通"+fromCityName+"至"+getIntent().getStringExtra("toCityName")+"城际线路，是否继续切换出发地城市？");
        builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 切换 (switch) returns the pick as if the line existed; 取消 (cancel) only closes the
                // dialog, leaving the list open.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


}
