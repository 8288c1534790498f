/*
 * Lets the passenger pick a departure or destination city or area for a dedicated line, depending
 * on the "type" extra, where "start" means departure and anything else means destination. onCreate
 * wires up the views and starts getCityAreaInfo, which turns the server response into CityAreaBean
 * items. filledData gives each item a pinyin initial, and the sorted list then goes to the adapter
 * and to initIndextBar for the sticky headers and the letter index. Typing in the search box runs
 * filledData again as a filter. Tapping an item either opens CallCarSpecialLineAddressActivity or
 * returns the choice as an activity result, checking first through GetPassInfoTask that a
 * departure has a line.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SpecialLineSelectCityAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CharacterParser;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PinyinComparator1;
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

public class SpecialLineSelectCityActivity1 extends BaseActivity implements View.OnClickListener{
    private ImageView backImage;
    private TextView toobarTitle;
    private EditText edittextCity;
    private RelativeLayout clearInputLayout;
    private RecyclerView recView;
    private IndexLayout indexLayout;
    /**
     * Built on each item tap and kept as the pending result, so GetPassInfoTask and showDialog can
     * return it later.
     */
    private Intent intent;
    private Context context;
    /**
     * Read from the launching intent with no default, and equals is called on it, so the caller
     * must always supply the "type" extra.
     */
    private String type;
    /**
     * In destination mode this is sent as the request's "code"; on a tap it is forwarded as both
     * "code" and "fromCode".
     */
    private String code;
    private List<CityAreaBean> cityAreaBeanList;
    /**
     * filledData clears and refills this same object and returns it, so list_, this field and the
     * list held by the header decoration all refer to one list.
     */
    private List<CityAreaBean> pyCityList;
    private SpecialLineSelectCityAdapter adapter;
    private CharacterParser characterParser;
    private String pinyin;
    /**
     * Holds the readings from the latest pinyin lookup; getCharacterPinYin returns its first
     * element.
     */
    private String[] pin_yin;
    private HanyuPinyinOutputFormat format;
    private PinyinComparator1 pinyinComparator;
    private WaitingLayer waitingLayer;
    private String toCode;
    List<CityAreaBean> list_;
    private LinearLayoutManager manager;
    /**
     * Makes sure the decoration, layout manager and adapter are attached to the RecyclerView once,
     * even though initIndextBar runs after every load and every filter change.
     */
    private boolean isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_line_select_city_activity);
        format = new HanyuPinyinOutputFormat();
        // Without tone marks, a reading such as "bei3" comes back as "bei", so its first letter
        // can serve as the index initial.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        cityAreaBeanList=new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator1();
        pyCityList=new ArrayList<>();
        type=getIntent().getStringExtra("type");
        code=getIntent().getStringExtra("code");
        backImage=findViewById(R.id.callcar_special_back);
        toobarTitle=findViewById(R.id.callcar_main_currentcity);
        edittextCity=findViewById(R.id.edittext_city);
        clearInputLayout=findViewById(R.id.clear_input_layout);
        recView = findViewById(R.id.recView);
        indexLayout = findViewById(R.id.index_layout);
        context=this;
        waitingLayer=new WaitingLayer(this,R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        // The toolbar reads "departure" in start mode and "destination" otherwise.
        if (type.equals("start")){
            toobarTitle.setText("出发地");
        }else {
            toobarTitle.setText("目的地");
        }
        backImage.setOnClickListener(this);
        clearInputLayout.setOnClickListener(this);


        adapter = new SpecialLineSelectCityAdapter(this);
        adapter.setOnItemClickListener(new SpecialLineSelectCityAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, CityAreaBean item) {
                intent=new Intent(mContext, CallCarSpecialLineAddressActivity.class);
                intent.putExtra("responseBean",item);
                // A destination sends its city code as "toCode" when one is set; otherwise the
                // area code is used, because getCityAreaInfo fills only one of the two.
                if (type.equalsIgnoreCase("end") ){

                    if (item.getToCityCode()!=null){
                        intent.putExtra("toCode",item.getToCityCode());
                        }else
                            {
                                intent.putExtra("toCode",item.getToAreaCode());
                            }}
                intent.putExtra("type",type);
                intent.putExtra("code",code);
                intent.putExtra("fromCode",code);

                // A "from" extra of SpecialLineAddress means the caller is waiting for a result,
                // so the choice goes back through setResult; any other launch opens the address
                // screen directly.
                if (getIntent().getStringExtra("from")!=null &&getIntent().getStringExtra("from").equalsIgnoreCase("SpecialLineAddress")){


                    // A departure is not returned at once: GetPassInfoTask first checks for a line
                    // to the destination the caller passed in, and its callback sets the result.
                    if (type.equalsIgnoreCase("start")){

                         if (item.getFromCityCode()!=null){
                             GetPassInfoTask(item.getFromCityCode());
                         }else
                         {
                             GetPassInfoTask(item.getFromAreaCode());

                         }

                     }else{

                         setResult(RESULT_OK, intent);

                         finish();
                        }

                }else {
                    startActivity(intent);
                    finish();
                    }

                Log.i("aaaa",item.toString());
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
                // An empty field puts back the full list, whose beans already carry initials from
                // the first filledData pass; any other text filters by name or pinyin.
                if (cityAreaBeanList==null) return;

                if (s.toString().equals("")){
                    pyCityList.clear();
                    pyCityList.addAll(cityAreaBeanList);
                }else {
                    pyCityList = filledData(cityAreaBeanList, s.toString());
                }
                if (pyCityList!=null){

                    // Sorting is repeated because cityAreaBeanList, the source for both branches,
                    // is kept in server order.
                    Collections.sort(pyCityList, pinyinComparator);
                    adapter.addDatas(pyCityList);
                    initIndextBar(pyCityList);
                }

            }
        });
        getCityAreaInfo();
    }
   /**
    * Closes the waiting layer, attaches the list widgets on the first call, and rebuilds the
    * letter index from the list it is given.
    */
   private void initIndextBar(final List<CityAreaBean> cityList) {

        if (waitingLayer!=null) {
            waitingLayer.dismiss();
        }

        indexLayout.getIndexBar().setIndexTextSize(25);
        if(isFirst){
            // The header for each row is its initial. The decoration keeps the list from the first
            // call, but every call passes the same pyCityList object, so the headers follow later
            // filtering.
            NormalDecoration decoration = new NormalDecoration() {
                @Override
                public String getHeaderName(int pos) {
                    return cityList.get(pos).getInitial();
                }
            };
            decoration.setHeaderHeight(70);//item 头部高度
            decoration.setTextSize(25);//字体大小
            manager = new LinearLayoutManager(this);
            recView.addItemDecoration(decoration);
            recView.setLayoutManager(manager);
            recView.setAdapter(adapter);
            isFirst=false;
        }

        List<String> strings = new ArrayList<>();

        // Keeps each initial once, in order of first appearance; for a sorted list with initials
        // A, A, B, # the index is [A, B, #].
        for (CityAreaBean car : cityList) {
            if (!strings.contains(car.getInitial())) {
                strings.add(car.getInitial());
            }
        }

        indexLayout.setIndexBarHeightRatio(0.9f);
        indexLayout.getIndexBar().setIndexsList(strings);
        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String index) {
                // Jumps to the first row with the touched initial and puts it at the top; if no
                // row matches, the list stays where it is.
                for (int i = 0; i < cityList.size(); i++) {
                    if (index.equals(cityList.get(i).getInitial())) {
                        manager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }

        });


    }

    @Override
    public void onClick(View v) {
        // Back closes the screen with no result. Clearing sets the text to "", which fires
        // afterTextChanged and restores the full list.
        switch (v.getId()){
            case R.id.callcar_special_back:
                finish();
                break;
            case R.id.clear_input_layout:
                edittextCity.setText("");
                break;
        }
    }
    private void getCityAreaInfo(){
        waitingLayer.show();
        final HttpRequestParams params = new HttpRequestParams();
        // Departure mode asks for all departure cities and areas. Destination mode asks for
        // destinations reachable from the given code, and sends it only when it is non-null.
        if (type.equals("start")){
            params.put("method", "dedicatedLine.getDepartureCityAndArea");

        }else {
            params.put("method", "dedicatedLine.getDestinationByFromCity");
            if (code!=null) {
                params.put("code", code);
                Log.i("aaaaaa", code + "code");
            }
        }

        // The signature is added after every parameter has been put in.
        params.addSecret();

        HttpUtil.post("https://service.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error) {
                // On failure only the waiting layer closes, leaving an empty list.
                if(waitingLayer!=null) {
                    waitingLayer.dismiss();
                }
            }

            @Override
            public void onSuccess(String text) {
                Log.i("aaaaaa", text);
                if(waitingLayer!=null) {
                    waitingLayer.dismiss();
                }

                Gson gson = new Gson();
                CityBean cityBean = gson.fromJson(text, CityBean.class);
                // A response code of "0000" counts as success; any other code, or an empty
                // response list, leaves the list empty.
                if (cityBean!=null&&cityBean.getCode().equals("0000")){
                    List<CityBean.ResponseBean> responseBeanList=cityBean.getResponse();
                    if (responseBeanList!=null&&responseBeanList.size()>0){
                        for (CityBean.ResponseBean responseBean:responseBeanList){
                            if (type.equals("start")){
                                CityAreaBean cityAreaBean=new CityAreaBean();
                                // An item with a non-empty area code becomes an area entry;
                                // otherwise it is built from the city fields. The start or end
                                // title uses the matching name.
                                if (responseBean.getFromAreaCode()!=null&&!responseBean.getFromAreaCode().equalsIgnoreCase("")){
                                    cityAreaBean.setFromAreaCode(responseBean.getFromAreaCode());
                                    cityAreaBean.setFromAreaName(responseBean.getFromAreaName());
                                    cityAreaBean.setStartTitle(responseBean.getFromAreaName());

                                }else {
                                    cityAreaBean.setFromCityName(responseBean.getFromCityName());
                                    cityAreaBean.setFromCityCode(responseBean.getFromCityCode());
                                    cityAreaBean.setStartTitle(responseBean.getFromCityName());
                                }
                                cityAreaBeanList.add(cityAreaBean);

                            }else {
                                CityAreaBean cityAreaBean=new CityAreaBean();
                                if (responseBean.getToAreaCode()!=null&&!responseBean.getToAreaCode().equalsIgnoreCase("")){
                                    cityAreaBean.setToAreaCode(responseBean.getToAreaCode());
                                    cityAreaBean.setToAreaName(responseBean.getToAreaName());
                                    cityAreaBean.setTitle(responseBean.getToAreaName());

                                }else {
                                    cityAreaBean.setToCityName(responseBean.getToCityName());
                                    cityAreaBean.setToCityCode(responseBean.getToCityCode());
                                    cityAreaBean.setTitle(responseBean.getToCityName());
                                }
                                cityAreaBeanList.add(cityAreaBean);
                            }

                        }

                        // Passing null as the filter makes filledData assign initials and fill
                        // pyCityList, and that list is then sorted and shown.
                        if (cityAreaBeanList!=null&&cityAreaBeanList.size()>0){
                            list_=filledData(cityAreaBeanList,null);
                            Collections.sort(list_, pinyinComparator);
                            adapter.addDatas(list_);

                            initIndextBar(list_);
                        }
                    }
                }

            }
        });
    }

    /**
     * 为列表填充数据：有过滤词时按名称或拼音筛选，否则设置首字母
     */
    private List<CityAreaBean> filledData(List<CityAreaBean> date, String filterStr){
        // With a filter, this keeps items whose name contains the text or whose characterParser
        // spelling starts with it; an empty filter leaves the list empty. The name is the city
        // name when present, else the area name.
        if (filterStr!=null){
            if (pyCityList!=null) {
                pyCityList.clear();
            }
            for(CityAreaBean sortModel : date){
                if (!filterStr.equals("")){
                    String name;

                    if (type.equals("start")){
                        if (sortModel.getFromCityName()!=null){
                            name = sortModel.getFromCityName();
                        }else {
                            name = sortModel.getFromAreaName();
                        }
                    }else {
                        if (sortModel.getToCityName()!=null){
                            name = sortModel.getToCityName();
                        }else {
                            name = sortModel.getToAreaName();
                        }
                    }
                    if (name.contains(filterStr.toString()) || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        pyCityList.add(sortModel);
                    }
                }
            }
        }else {
            // Without a filter, every item is kept, and its initial comes from the pinyin of the
            // first character of its name, city name first and area name otherwise.
            pyCityList.clear();
            for(int i=0; i<date.size(); i++){
                pinyin=null;

                if (type.equals("start")){
                    String name = date.get(i).getFromCityName();
                    if (name!=null){
                        if (name != null && name.length() > 0) {
                            // For a name such as "北京" the first character is '北', its pinyin is
                            // "bei", and the item gets initial "B".
                            char[] chars = name.substring(0, 1).toCharArray();
                            pinyin = getCharacterPinYin(chars[0]);
                        }
                    }else {
                        String name1 = date.get(i).getFromAreaName();
                        if (name1!=null){
                            if (name1 != null && name1 != null && name1.length() > 0) {
                                char[] chars1 = name1.substring(0, 1).toCharArray();
                                pinyin = getCharacterPinYin(chars1[0]);
                            }
                        }

                    }
                }else {
                    String name = date.get(i).getToCityName();
                    if (name!=null){
                        if (name != null && name.length() > 0) {
                            char[] chars = name.substring(0, 1).toCharArray();
                            pinyin = getCharacterPinYin(chars[0]);
                        }
                    }else {
                        String name1 = date.get(i).getToAreaName();
                        if (name1!=null){
                            if (name1 != null && name1 != null && name1.length() > 0) {
                                char[] chars1 = name1.substring(0, 1).toCharArray();
                                pinyin = getCharacterPinYin(chars1[0]);
                            }
                        }
                    }
                }

                // If neither name of an item is set or non-empty, or its first character has no
                // pinyin, the item goes under "#".
                String sortString1 = pinyin != null ? pinyin.substring(0, 1).toUpperCase() : "#";

                // A reading that starts with a letter outside A–Z also goes under "#".
                if (sortString1.matches("[A-Z]")) {
                    date.get(i).setInitial(sortString1.toUpperCase());
                }else {
                    date.get(i).setInitial("#");
                }
                // Every item is added here, so the unfiltered result has as many entries as the
                // input.
                pyCityList.add(date.get(i));
            }
        }


        return pyCityList;

    }
    /**
     * 获取单个汉字的拼音（不带声调）
     * <p>
     *  @param str
     *            汉字
     *  @return 汉字拼音，无法转换时为 null
     */
    public String getCharacterPinYin(char str) {
        // pinyin4j returns every reading of a character, and this method returns only the first.
        // It returns null for a character with no reading, such as a digit.
        try {
            pin_yin = PinyinHelper.toHanyuPinyinStringArray(str, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        if(pin_yin==null) return null;
        return pin_yin[0];
    }
    /**
     * Asks the server for the line points between the chosen departure code and the "toCode" extra
     * from the launching intent, then decides whether the departure can be returned without
     * asking.
     */
    private void GetPassInfoTask(String fromCode) {
        HttpRequestParams params=new HttpRequestParams();
        params.put("method", "dedicatedLine.getLinePointList");
        params.put("fromCode", fromCode);
        params.put("toCode", getIntent().getStringExtra("toCode"));
        params.put("type", "0");
        params.addSecret();
        // Keeps the intent of the tap that started this request, so the result matches that tap
        // even if a later tap replaces the field before the response arrives.
        final Intent checkedIntent=intent;
        Log.i("aaaaaa","data---"+params.toString());
        HttpUtil.post("https://service.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                Log.i("aaaaaa","s---"+content);
            }

            @Override
            public void onSuccess(String text) {
                Log.i("aaaaaa","data---"+text);
                SpecialLineAddressMapBean specialLineAddressMapBeans = new Gson().fromJson(text,SpecialLineAddressMapBean.class);
               // "0000" means a line exists, so the choice is returned at once. Any other code
               // restores the field to this tap's intent and asks the user.
               if (specialLineAddressMapBeans.getCode().equals("0000")){
                   setResult(RESULT_OK, checkedIntent);
                   finish();
               }else {
                   intent=checkedIntent;
                   showDialog();
               }

            }
        });
    }

    /**
     * The message says there is no dedicated line between the chosen departure and destination,
     * and asks whether to keep this departure anyway.
     */
    private void showDialog(){
        androidx.appcompat.app.AlertDialog.Builder  builder=new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setMessage("您此次选择出发地与目的地之间没有专线，是否继续选择此出发地");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming returns the pending intent from the tap that started the check.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // "Choose again" only closes the dialog, so the list stays open for another pick.
        builder.setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }
}
