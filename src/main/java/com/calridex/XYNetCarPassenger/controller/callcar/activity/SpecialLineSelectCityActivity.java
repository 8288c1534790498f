/*
 * Lets the user pick a departure or destination city or area for a dedicated-line trip and returns
 * the choice to the calling screen. onCreate reads the "type" and "code" extras, wires the views
 * and the search box, then getCityAreaInfo posts a request whose method depends on type. The reply
 * is flattened into cityAreaBeanList, tagged with pinyin initials by filledData, sorted and shown
 * with sticky letter headers and an index bar. Typing in the search box reruns filledData as a
 * filter and redraws the list. filledData always fills and returns the single pyCityList instance,
 * so the header decoration, which keeps the first list it was given, keeps reading current
 * contents. Tapping a row finishes with result code 1 for a departure pick and 2 otherwise,
 * carrying the bean as "responseBean".
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class SpecialLineSelectCityActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recView;
    private LinearLayoutManager manager;
    private IndexLayout indexLayout;
    private EditText edittextCity;
    private ImageView backImage;
    private TextView toobarTitle;
    private RelativeLayout clearInputLayout;

    /**
     * Shown while the request is in flight and dismissed on success, on failure, or when the index
     * bar is rebuilt.
     */
    private WaitingLayer waitingLayer;
    // 输入汉字或字母获取匹配的城市时会用到 List
    private List<CityAreaBean> pyCityList;
    /**
     * Flat list of every city and area from the reply, with each city bean followed by one bean
     * per entry of its code list; it is never cleared, so it is the source for restoring the list
     * when the search box is emptied.
     */
    private List<CityAreaBean> cityAreaBeanList;
    // 接收上一个界面所传过来的值
    private String type;
    /**
     * Sent as the "code" parameter only in destination mode, and only when it is not null.
     */
    private String code;

    /**
     * Supplies the spelling of a name, which the search filter compares with the typed prefix.
     */
    private CharacterParser characterParser;
    // 根据拼音来排列列表里面的数据类
    private PinyinComparator1 pinyinComparator;
    private SpecialLineSelectCityAdapter adapter;
    /**
     * Built fresh on each row tap to carry the chosen bean back.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_line_select_city_activity);
        //设置输出格式
        format = new HanyuPinyinOutputFormat();
        //不加声调
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        cityAreaBeanList = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator1();
        pyCityList = new ArrayList<CityAreaBean>();
        // The caller must pass "type", since it is compared with equals here and below; "start"
        // selects departure mode, and any other value selects destination mode.
        type = getIntent().getStringExtra("type");
        code = getIntent().getStringExtra("code");
        backImage = (ImageView) findViewById(R.id.callcar_special_back);
        toobarTitle = (TextView) findViewById(R.id.callcar_main_currentcity);
        edittextCity = (EditText) findViewById(R.id.edittext_city);
        clearInputLayout = (RelativeLayout) findViewById(R.id.clear_input_layout);
        recView = (RecyclerView) findViewById(R.id.recView);
        indexLayout = (IndexLayout) findViewById(R.id.index_layout);
        waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
        // Lets the user dismiss the waiting dialog with back; the request is not cancelled, so a
        // late reply still fills the list.
        waitingLayer.setCancelable(true);
        if (type.equals("start")) {
            toobarTitle.setText("出发地");
        } else {
            toobarTitle.setText("目的地");
        }
        backImage.setOnClickListener(this);
        clearInputLayout.setOnClickListener(this);
        adapter = new SpecialLineSelectCityAdapter(this);
        // The result code tells the caller which end of the trip was picked: 1 for departure, 2
        // for destination.
        adapter.setOnItemClickListener(new SpecialLineSelectCityAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, CityAreaBean bean) {
                intent = new Intent();
                intent.putExtra("responseBean", bean);
                if (type.equals("start")) {
                    setResult(1, intent);
                } else {
                    setResult(2, intent);
                }
                finish();
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        edittextCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if(cityAreaBeanList != null) {
                    // Clearing restores every loaded bean; the initials set during loading are
                    // still on those beans, so the headers and index remain correct.
                    if (s.toString().equals("")) {
                        pyCityList.clear();
                        pyCityList.addAll(cityAreaBeanList);
                    } else {
                        // filledData clears, refills and returns the same pyCityList instance, so
                        // this assignment keeps the reference the header decoration holds; matched
                        // beans keep the initials assigned at load time.
                        pyCityList = filledData(cityAreaBeanList, s.toString());
                    }
                    if (pyCityList != null) {
                        // Sorting is needed because the headers and the index both expect rows
                        // with the same initial to be adjacent, and the index scrolls to the first
                        // row of each initial.
                        Collections.sort(pyCityList, pinyinComparator);
                        adapter.addDatas(pyCityList);
                        // Rebuilding the index drops letters with no match; for example, a filter
                        // leaving only rows under B and S gives an index of just B and S.
                        initIndextBar(pyCityList);
                    }
                }
            }
        });
        getCityAreaInfo();
    }

    /**
     * Refreshes the sticky headers and the letter index for cityList, which must already be sorted
     * so that equal initials sit together; it also dismisses the waiting dialog because it runs
     * once data is ready.
     */
    private void initIndextBar(final List<CityAreaBean> cityList) {
        if(waitingLayer != null){
            waitingLayer.dismiss();
        }
        indexLayout.getIndexBar().setIndexTextSize(25);
        // The decoration, layout manager and adapter are attached only once, since each
        // addItemDecoration call would stack another decoration on the RecyclerView.
        if (isFirst) {
            NormalDecoration decoration = new NormalDecoration() {
                @Override
                public String getHeaderName(int i) {
                    // The header text for row i is that row's initial, a letter A to Z or "#".
                    return cityList.get(i).getInitial();
                }
            };
            //设置分割栏的高度和文字大小
            decoration.setHeaderHeight(70);
            decoration.setTextSize(25);
            manager = new LinearLayoutManager(this);
            recView.addItemDecoration(decoration);
            recView.setLayoutManager(manager);
            recView.setAdapter(adapter);
            isFirst = false;
        }

        // Collects each distinct initial once, in row order; for example, rows with initials A, A,
        // B, C, C give the index A, B, C.
        List<String> indexDatasList = new ArrayList<>();
        for (CityAreaBean cityBean : cityList) {
            if(!indexDatasList.contains(cityBean.getInitial()))
                indexDatasList.add(cityBean.getInitial());
        }

        indexLayout.setIndexBarHeightRatio(0.9f);
        indexLayout.getIndexBar().setIndexsList(indexDatasList);
        // Choosing a letter scrolls so that the first row with that initial is at the top; the
        // loop stops at the first match, and a tag with no row does nothing.
        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                for (int i = 0; i < cityList.size(); i++) {
                    if (tag.equals(cityList.get(i).getInitial())) {
                        manager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
    }


    /**
     * True until initIndextBar has attached the adapter and decoration to the RecyclerView.
     */
    private boolean isFirst = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.callcar_special_back: //返回
                this.finish();
                break;
            case R.id.clear_input_layout: //清除输入框
                // Setting empty text triggers afterTextChanged, which restores the full list.
                edittextCity.setText("");
                break;
        }
    }

    /**
     * 获取城市专线信息
     */
    private void getCityAreaInfo() {
        waitingLayer.show();
        HttpRequestParams params = new HttpRequestParams();
        // Departure mode calls one list method with no code, while destination mode calls another
        // and adds code when present.
        if (type.equals("start")) {
            params.put("method", "dedicatedLine.getCityAreaList");
        } else {
            params.put("method", "dedicatedLine.getEndCityByFromCity");
            if (code != null) {
                params.put("code", code);
            }
        }
        params.addSecret();
        HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // The dialog is closed before parsing, so a reply that yields nothing still clears
                // it.
                if(waitingLayer != null){
                    waitingLayer.dismiss();
                }
                Gson gson = new Gson();
                CityBean cityBean = gson.fromJson(content, CityBean.class);
                // Gson returns null for an empty body, and nothing is shown then.
                if (cityBean == null) {
                    return;
                }
                // A reply with any other code leaves the list empty.
                if (cityBean.getCode().equals("0000")) {
                    List<CityBean.ResponseBean> response = cityBean.getResponse();
                    if (response != null) {
                        if (response.size() > 0) {
                            for (CityBean.ResponseBean responseBean : response) {
                                // Each city becomes one bean with only its from- or to-city fields
                                // set, followed by one bean per area with only the matching area
                                // fields set; filledData tells them apart by whether the city name
                                // is null.
                                if (type.equals("start")) {
                                    CityAreaBean cityAreaBean = new CityAreaBean();
                                    cityAreaBean.setFromCityName(responseBean.getFromCityName());
                                    cityAreaBean.setFromCityCode(responseBean.getFromCityCode());
                                    cityAreaBeanList.add(cityAreaBean);
                                    List<CityBean.ResponseBean.CodeListBean> codeList = responseBean.getCodeList();
                                    if (codeList != null) {
                                        if (codeList.size() > 0) {
                                            for (int i = 0; i < codeList.size(); i++) {
                                                CityAreaBean temp = new CityAreaBean();
                                                temp.setFromAreaName(codeList.get(i).getFromAreaName());
                                                temp.setFromAreaCode(codeList.get(i).getFromAreaCode());
                                                cityAreaBeanList.add(temp);
                                            }
                                        }
                                    }
                                } else {
                                    CityAreaBean cityAreaBean = new CityAreaBean();
                                    cityAreaBean.setToCityName(responseBean.getToCityName());
                                    cityAreaBean.setToCityCode(responseBean.getToCityCode());
                                    cityAreaBeanList.add(cityAreaBean);
                                    List<CityBean.ResponseBean.CodeListBean> codeList = responseBean.getCodeList();
                                    if (codeList != null) {
                                        if (codeList.size() > 0) {
                                            for (int i = 0; i < codeList.size(); i++) {
                                                CityAreaBean temp = new CityAreaBean();
                                                temp.setToAreaName(codeList.get(i).getToAreaName());
                                                temp.setToAreaCode(codeList.get(i).getToAreaCode());
                                                cityAreaBeanList.add(temp);
                                            }
                                        }
                                    }
                                }
                            }
                            if (cityAreaBeanList != null) {
                                if (cityAreaBeanList.size() > 0) {
                                    // The returned list is pyCityList holding the same beans, now
                                    // with initials; it is sorted in place before the adapter and
                                    // index see it.
                                    List<CityAreaBean> tempCityLisst = filledData(cityAreaBeanList, null);
                                    Collections.sort(tempCityLisst, pinyinComparator);
                                    adapter.addDatas(tempCityLisst);
                                    initIndextBar(tempCityLisst);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure only the dialog is closed; the list stays empty and no retry is made.
                if(waitingLayer != null){
                    waitingLayer.dismiss();
                }
            }
        });
    }

    /**
     * 为列表填充的城市数据
     *
     * @param cityAreaBeanList 全部城市数据
     * @param filterStr 过滤内容，为 null 时设置首字母
     * @return 填充后的城市数据
     */
    private List<CityAreaBean> filledData(List<CityAreaBean> cityAreaBeanList, String filterStr) {
        // With a non-null filter, rebuilds pyCityList from the beans whose display name contains
        // filterStr or whose spelling starts with it, and an empty filter gives an empty list.
        // With null, gives every bean its initial and copies all beans into pyCityList. Either way
        // the returned list is pyCityList itself.
        if (filterStr != null) {
            // 过滤后的城市数据列表
            if (pyCityList != null) {
                pyCityList.clear();
            }
            for (CityAreaBean cityAreaBean : cityAreaBeanList) {
                String cityName = null;
                if (!filterStr.equals("")) {
                    // The display name is the city name when set, otherwise the area name,
                    // matching how getCityAreaInfo fills the beans.
                    if (type.equals("start")) {
                        if (cityAreaBean.getFromCityName() != null) {
                            cityName = cityAreaBean.getFromCityName();
                        } else {
                            cityName = cityAreaBean.getFromAreaName();
                        }
                    } else {
                        if (cityAreaBean.getToCityName() != null) {
                            cityName = cityAreaBean.getToCityName();
                        } else {
                            cityName = cityAreaBean.getToAreaName();
                        }
                    }
                    // 列表的名字匹配输入框的内容
                    if (cityName.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(cityName)
                            .startsWith(filterStr.toString())) {
                        pyCityList.add(cityAreaBean);
                    }
                }
            }
        } else {
            pyCityList.clear();
            for (int i = 0; i < cityAreaBeanList.size(); i++) {
                // pinyin is a field, so it is reset for each bean; without this, a bean with a
                // null or empty name would take the previous bean's letter.
                pinyin = null;
                //得到要转换的汉字的首字符
                if (type.equals("start")) {
                    String name = cityAreaBeanList.get(i).getFromCityName();
                    if (name != null) {
                        if(name != null) {
                            if (name.length() > 0)
                                pinyin = getCharacterPinYin(name.substring(0, 1).toCharArray()[0]);
                        }
                    } else {
                        String name1 = cityAreaBeanList.get(i).getFromAreaName();
                        if (name1 != null) {
                            if (name1 != null) {
                                if (name1.length() > 0) {
                                    pinyin = getCharacterPinYin(name1.substring(0, 1).toCharArray()[0]);
                                }
                            }
                        }
                    }
                } else {
                    String name = cityAreaBeanList.get(i).getToCityName();
                    if (name != null) {
                        if(name != null) {
                            if (name.length() > 0)
                                pinyin = getCharacterPinYin(name.substring(0, 1).toCharArray()[0]);
                        }
                    } else {
                        String name1 = cityAreaBeanList.get(i).getToAreaName();
                        if (name1 != null) {
                            if (name1 != null) {
                                if (name1.length() > 0) {
                                    pinyin = getCharacterPinYin(name1.substring(0, 1).toCharArray()[0]);
                                }
                            }
                        }
                    }
                }
                // 首字符不是汉字时没有拼音，归入 "#"
                String sortString = (pinyin != null && pinyin.length() > 0)
                        ? pinyin.substring(0, 1).toUpperCase() : "#";
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    cityAreaBeanList.get(i).setInitial(
                            sortString.toUpperCase());
                } else {
                    cityAreaBeanList.get(i).setInitial("#");
                }
                // Beans are added in input order; the caller does the sorting.
                pyCityList.add(cityAreaBeanList.get(i));
            }
        }
        return pyCityList;
    }


    /**
     * Holds the reading array from the latest getCharacterPinYin call.
     */
    private String[] pin_yin;
    /**
     * Scratch value for the bean filledData is currently processing, set from getCharacterPinYin's
     * result.
     */
    private String pinyin;
    /**
     * Set up in onCreate without tones, so getCharacterPinYin must not run before onCreate.
     */
    private HanyuPinyinOutputFormat format;

    /**
     * 获取字母
     */
    public String getCharacterPinYin(char word) {
        try {
            pin_yin = PinyinHelper.toHanyuPinyinStringArray(word, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pin_yin == null) {
            return null;
        } else return pin_yin[0];
    }
}
