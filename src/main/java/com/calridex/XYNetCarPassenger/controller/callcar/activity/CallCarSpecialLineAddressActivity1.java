/*
 * Lets the passenger pick a boarding or alighting point for a dedicated line on an AMap map,
 * either inside a drawn service area or from a list of fixed stops. onCreate reads the city and
 * line codes from the Intent, then GetPassInfoTask asks the server for the line's points: area
 * entries become polygons and fixed entries fill the RecyclerView. Each time the camera stops, the
 * map centre is reverse-geocoded into chooseSpecialLineAddressBean, which the OK button or a list
 * tap posts on RxBus with type before finishing. A city picked in onActivityResult, or a bean
 * arriving through RxBus, replaces that shared bean and moves or redraws the map.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SelectGuDingAddressAdapter1;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressMapBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.DensityUtil;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 专线上下车地址选择页面
 */

public class CallCarSpecialLineAddressActivity1 extends BaseActivity implements GeoFenceListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, Inputtips.InputtipsListener {

    private AMap aMap;
    private MapView mMapView;
    private ImageView imageViewBack;
    private TextView textViewAddress, textViewAddressDetails, xEditText;
    private TextView textViewOk;
    private GeocodeSearch geocoderSearch;
    private GeoFenceClient mClientInAndStayAction;
    private UiSettings mUiSettings;

    private RecyclerView recyclerview;
    private SelectGuDingAddressAdapter1 adapter;
    private List<SpecialLineAddressBean> historyAddressBeanList;
    private SpecialLineAddressBean specialLineAddressBean;
    /**
     * The current selection, shared by every path: set from the Intent, replaced by the city
     * picker result or an RxBus event, and given a new address and coordinates by each
     * reverse-geocode result.
     */
    private SpecialLineAddressBean chooseSpecialLineAddressBean;

    /**
     * Vertices of the service area being drawn, as LatLng; cleared for each server entry, filled
     * by drawPolygon, then read for centroid and containment checks.
     */
    private List<LatLng> departAreaLatList;
    /**
     * Raw area parsed from the server's rangeArea JSON, a list of [longitude, latitude] pairs.
     */
    private List<List<Double>> departAreaList;

    private static final int zoomNumber = 11;// 地图默认中心点缩放级别
    /**
     * Camera centre rounded to six decimals by getLatLon when the camera stops moving.
     */
    private double td_lat = 0.0D;
    private double td_lon = 0.0D;
    private String orderStartLat, orderStartLng;
    /**
     * Holds the RxBus subscription; cleared in onStart and disposed in onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The value "start" selects the boarding end; any other value selects the other end, both for
     * the request and for which code onActivityResult updates.
     */
    private String type;
    private String fromCode, toCode;
    private String toCityName;
    private TextView textViewTitle;

    /**
     * Fixed-point coordinates passed in by the caller; onRegeocodeSearched keeps these exact
     * strings when the camera sits on that point.
     */
    private String dingDianLat;
    private String dingDianLon;

    private ImageView imageViewLocation;
    /**
     * True while the location button would zoom in; toggled on each press.
     */
    private boolean flag = true;
    private boolean isFrist = true;
    /**
     * Limits the retry after a host-related request failure to one; reset on every successful
     * response.
     */
    private boolean retriedHost = false;
    private String weiYicode;
    /**
     * Server entry most recently handled in GetPassInfoTask.
     */
    private SpecialLineAddressMapBean.ResponseBean responseBean;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcar_special_line_address);

        mMapView = (MapView) findViewById(R.id.callcar_special_map);
        // MapView must get onCreate with the saved state before getMap is used; the onResume,
        // onPause and onDestroy calls below keep it in step with the activity lifecycle.
        mMapView.onCreate(savedInstanceState);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnCameraChangeListener(this);

        // initView must run before initData, because initData writes the city name into
        // textViewTitle, which initView looks up.
        initView();
        initData();
        // GetPassInfoTask reads fromCode, toCode and type, which initData has just taken from the
        // Intent, so the request has to follow it.
        GetPassInfoTask();
        departAreaLatList = new ArrayList<>();//配置装载圈内的坐标点
    }

    private void initView() {
        textViewAddress = (TextView) findViewById(R.id.address);
        textViewAddressDetails = (TextView) findViewById(R.id.address_detail);
        xEditText = (TextView) findViewById(R.id.end_address_edit);
        xEditText.setOnClickListener(this);

        imageViewBack = (ImageView) findViewById(R.id.callcar_special_back);
        imageViewBack.setOnClickListener(this);

        textViewOk = (TextView) findViewById(R.id.ok_btn);
        textViewOk.setOnClickListener(this);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        textViewTitle = (TextView) findViewById(R.id.callcar_main_currentcity);
        textViewTitle.setOnClickListener(this);

        imageViewLocation = (ImageView) findViewById(R.id.callcar_special_location);
        imageViewLocation.setOnClickListener(this);

        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        historyAddressBeanList = new ArrayList<>();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        recyclerview.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectGuDingAddressAdapter1(mContext);
        recyclerview.setAdapter(adapter);

        // Tapping a fixed stop returns it directly: the bean is posted with the current type so
        // the receiver can tell which line end it fills, and the page closes without waiting for
        // OK. Entries with no address are ignored.
        adapter.setOnItemClickListener(new SelectGuDingAddressAdapter1.OnItemClickListener() {
            @Override
            public void onClick(int position, final SpecialLineAddressBean historyAddressBean) {
                if (historyAddressBean != null && historyAddressBean.getAddress() != null) {
                    RxBusBean<SpecialLineAddressBean> rxBusBean = new RxBusBean<>();
                    rxBusBean.bean = historyAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);

                    Log.i("aaaaaabb", "historyAddressBean------------" + historyAddressBean.toString() + "type" + type);
                    finish();
                }
            }
        });
    }

    private void initData() {
        departAreaList = new ArrayList<>();
        chooseSpecialLineAddressBean = new SpecialLineAddressBean();

        // The bean created on the line above is replaced by the Intent extra, so it is null when
        // the caller passed no responseBean.
        chooseSpecialLineAddressBean = (SpecialLineAddressBean) getIntent().getSerializableExtra("responseBean");
        type = getIntent().getStringExtra("type");
        fromCode = getIntent().getStringExtra("fromCode");
        toCode = getIntent().getStringExtra("toCode");
        toCityName = getIntent().getStringExtra("toCityName");
        dingDianLat = getIntent().getStringExtra("dingDianLat");
        dingDianLon = getIntent().getStringExtra("dingDianLon");

        Log.i("abcdef", chooseSpecialLineAddressBean.toString());

        if (this.chooseSpecialLineAddressBean != null) {
            textViewTitle.setText(chooseSpecialLineAddressBean.getCityName());
            if (chooseSpecialLineAddressBean.getCityLat() != null) {
                // Centres on the city at zoom 14; the coordinates are strings and must parse as
                // doubles, or Double.valueOf throws.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(chooseSpecialLineAddressBean.getCityLat()), Double.valueOf(chooseSpecialLineAddressBean.getCityLon())), 14));
            }
        }

    }

    /**
     * 添加进出地点的围栏
     */
    private void addFenceInAndStay() {
        mClientInAndStayAction = new GeoFenceClient(this);
        // Fence events would be delivered through a pending intent with this action string; this
        // method only configures the client and adds no fences.
        mClientInAndStayAction.createPendingIntent("com.amap.geofence");
        mClientInAndStayAction.setGeoFenceListener(this);
        //侦测进入、停留和退出围栏的行为
        mClientInAndStayAction.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_STAYED | GeoFenceClient.GEOFENCE_OUT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_main_currentcity:

                // Opens the city picker with request code 2, the only code onActivityResult
                // handles; the extras tell the picker which line end is being chosen.
                Intent intent1 = new Intent(this, SpecialLineSelectCityActivity2.class);
                intent1.putExtra("type", type);
                intent1.putExtra("code", fromCode);
                intent1.putExtra("toCode", toCode);
                intent1.putExtra("toCityName", toCityName);
                intent1.putExtra("from","SpecialLineAddress");
                startActivityForResult(intent1, 2);

                break;

            case R.id.callcar_special_location:
                // Without city coordinates there is nothing to centre on, so the button does
                // nothing.
                if (chooseSpecialLineAddressBean == null || chooseSpecialLineAddressBean.getCityLat() == null || chooseSpecialLineAddressBean.getCityLon() == null) {
                    break;
                }
                // Alternates between zoom 16 and the default zoom 11 around the city point,
                // swapping the icon to match; flag records which step comes next.
                if (flag) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(chooseSpecialLineAddressBean.getCityLat()), Double.valueOf(chooseSpecialLineAddressBean.getCityLon())), 16));
                    imageViewLocation.setImageResource(R.drawable.suoxiao);
                    flag = false;
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(chooseSpecialLineAddressBean.getCityLat()), Double.valueOf(chooseSpecialLineAddressBean.getCityLon())), zoomNumber));
                    imageViewLocation.setImageResource(R.drawable.fangda);
                    flag = true;
                }
                break;

            case R.id.callcar_special_back:

                finish();

                break;

            case R.id.end_address_edit:

                //点击搜索跳转到搜索页面
                Intent intent = new Intent(this, SearchAddressActivity1.class);
                // No result is requested here; this page receives later selections only through
                // the RxBus subscription made in onStart.
                intent.putExtra("responseBean", chooseSpecialLineAddressBean);
                intent.putExtra("type", type);
                startActivity(intent);
                break;

            case R.id.ok_btn:

                // The address is set only by onRegeocodeSearched or by a bean from RxBus, the
                // Intent or the city picker, so pressing OK before any of these shows an error
                // instead of posting.
                if (chooseSpecialLineAddressBean != null && chooseSpecialLineAddressBean.getAddress() != null) {


                    RxBusBean<SpecialLineAddressBean> rxBusBean = new RxBusBean<>();
                    rxBusBean.bean = chooseSpecialLineAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);
                    Log.i("bbbbbb", "historyAddressBeansssssssss----" + chooseSpecialLineAddressBean.toString() + "type" + type);
                    finish();

                } else {
                    ToastUtils.showTaost(this, "选择地点异常，请重新选择！");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the city picker is handled; the returned bean replaces the
        // current selection entirely.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Log.i("aaaaaa", "data" + data);
            chooseSpecialLineAddressBean = (SpecialLineAddressBean) data.getSerializableExtra("responseBean");
            textViewTitle.setText(chooseSpecialLineAddressBean.getCityName());
            // The new city code updates the line end this page edits, fromCode for type start and
            // toCode otherwise, so the next request asks for the right points.
            if (type.equalsIgnoreCase("start")) {
                if (chooseSpecialLineAddressBean.getCityCode() != null) {
                    fromCode = chooseSpecialLineAddressBean.getCityCode();
                }
            } else {
                if (chooseSpecialLineAddressBean.getCityCode() != null) {
                    toCode = chooseSpecialLineAddressBean.getCityCode();
                }
            }
            // Removes the old polygons before GetPassInfoTask draws the areas for the new city
            // pair.
            aMap.clear();
            GetPassInfoTask();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 绘制电子围栏
     *
     * @param regeoAddress
     */
    private void drawPolygon(List<List<Double>> regeoAddress, LatLng latLng, String area) {
        // Nothing is drawn for a missing or empty area.
        if (regeoAddress == null || regeoAddress.size() == 0) {
            return;
        }
        PolygonOptions polygonOption;
        // Each point is [longitude, latitude], so index 1 becomes the latitude; points with fewer
        // than two numbers are skipped. Points are appended, so the caller clears
        // departAreaLatList first to keep areas apart.
        for (int i = 0; i < regeoAddress.size(); i++) {// 绘制电子围栏
            List<Double> point = regeoAddress.get(i);
            if (point != null && point.size() > 1) {
                LatLng lng = new LatLng(point.get(1), point.get(0));
                departAreaLatList.add(lng);
            }
        }
        polygonOption = new PolygonOptions();
        polygonOption.addAll(departAreaLatList);
        polygonOption.fillColor(getResources().getColor(R.color.fill)); // 填充区域
        polygonOption.strokeColor(getResources().getColor(R.color.stroke));// 边框线
        polygonOption.strokeWidth(4);
        aMap.addPolygon(polygonOption);
        Log.i("aaaaaa", "LatLng" + getCenterOfGravityPoint(departAreaLatList).latitude + getCenterOfGravityPoint(departAreaLatList).longitude);
    }

    //地理围栏校验每个点是否在地图区域
    public static boolean polygonCon(AMap amap, List<LatLng> latLngs, LatLng currentLatlng) {
        // Containment is tested by adding a temporary polygon to the map, asking it whether the
        // point lies inside, and removing it again before returning.
        PolygonOptions polygonOpt = new PolygonOptions();

        for (LatLng latLng : latLngs) {
            polygonOpt.add(latLng);
        }
        polygonOpt.visible(true);
        Polygon polygon = amap.addPolygon(polygonOpt);

        boolean isContain = polygon.contains(currentLatlng);
        polygon.remove();
        return isContain;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The centre is rounded to six decimals before it is stored and geocoded, for example
        // 39.90871234 becomes 39.908712.
        td_lat = getLatLon(cameraPosition.target.latitude);
        td_lon = getLatLon(cameraPosition.target.longitude);
        Log.i("aaaaaa", "cameraPosition.target.latitude------------:" + cameraPosition.target.latitude);
        Log.i("aaaaaa", "cameraPosition.target.longitude------------:" + cameraPosition.target.longitude);
        orderStartLng = "" + td_lon;
        orderStartLat = "" + td_lat;

        LatLonPoint latLonPoint = new LatLonPoint(td_lat, td_lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // The answer arrives asynchronously in onRegeocodeSearched, which updates the address
        // labels and the selected bean.
        geocoderSearch.getFromLocationAsyn(query);

        if (isFrist) {
            isFrist = false;
        }
    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int i, String s) {

    }

    private void movePoint(int number) {
        // Acts only for 0 or 100. The centroid of a concave area can lie outside it, so the camera
        // goes to the centroid only when polygonCon confirms it is inside, otherwise to the first
        // vertex; orderStartLat and orderStartLng follow the chosen target.
        if (number == 0 || number == 100) {
            if (polygonCon(aMap, departAreaLatList, getCenterOfGravityPoint(departAreaLatList))) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
                orderStartLat = "" + getCenterOfGravityPoint(departAreaLatList).latitude;
                orderStartLng = "" + getCenterOfGravityPoint(departAreaLatList).longitude;

            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(departAreaLatList.get(0), zoomNumber));
                orderStartLat = "" + departAreaLatList.get(0).latitude;
                orderStartLng = "" + departAreaLatList.get(0).longitude;
            }
        }
    }

    /**
     * Area-weighted centroid by the shoelace formula, treating latitude as x and longitude as y
     * and wrapping from the last vertex to the first. For the square (0,0),(0,2),(2,2),(2,0) the
     * terms give area 4 and sums Gx = Gy = 4, so the result is (1,1). Reversing vertex order flips
     * the sign of area and both sums, which cancels. An empty list or one of zero area divides by
     * zero and yields NaN.
     */
    public static LatLng getCenterOfGravityPoint(List<LatLng> mPoints) {
        double area = 0.0;//多边形面积
        double Gx = 0.0, Gy = 0.0;// 重心的x、y
        for (int i = 1; i <= mPoints.size(); i++) {
            double iLat = mPoints.get(i % mPoints.size()).latitude;
            double iLng = mPoints.get(i % mPoints.size()).longitude;
            double nextLat = mPoints.get(i - 1).latitude;
            double nextLng = mPoints.get(i - 1).longitude;
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gx += temp * (iLat + nextLat) / 3.0;
            Gy += temp * (iLng + nextLng) / 3.0;
        }

        Gx = Gx / area;
        Gy = Gy / area;
        return new LatLng(Gx, Gy);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // 1000 is the AMap services success code; any other code or a missing address leaves
        // labels and bean unchanged.
        if (i != 1000 || result == null || result.getRegeocodeAddress() == null) {
            return;
        }

        // Shows the formatted address after its first "市" character; if there is none, indexOf
        // gives -1 and substring(0) shows the whole address.
        textViewAddress.setText(result.getRegeocodeAddress().getFormatAddress().substring((result.getRegeocodeAddress().getFormatAddress().indexOf("市") + 1)));
        textViewAddressDetails.setText(result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship());
        // The full formatted address becomes the selection's address, which the OK button
        // requires.
        this.chooseSpecialLineAddressBean.setAddress(result.getRegeocodeAddress().getFormatAddress());

        if (dingDianLat != null && dingDianLon != null) {
            // If the reverse-geocoded point matches the passed-in fixed point on its first seven
            // characters (e.g. "39.9087"), the exact fixed coordinates are kept instead of the
            // rounded camera centre. Strings shorter than seven characters are compared whole.
            if (firstSeven(dingDianLat).equalsIgnoreCase(firstSeven("" + result.getRegeocodeQuery().getPoint().getLatitude()))
                    && firstSeven(dingDianLon).equalsIgnoreCase(firstSeven("" + result.getRegeocodeQuery().getPoint().getLongitude()))) {
                this.chooseSpecialLineAddressBean.setCityLat(dingDianLat);
                this.chooseSpecialLineAddressBean.setCityLon(dingDianLon);
            } else {
                this.chooseSpecialLineAddressBean.setCityLat("" + this.getLatLon(result.getRegeocodeQuery().getPoint().getLatitude()));
                this.chooseSpecialLineAddressBean.setCityLon("" + this.getLatLon(result.getRegeocodeQuery().getPoint().getLongitude()));
            }
        } else {
            // With no fixed point passed in, the queried point rounded to six decimals is stored.
            this.chooseSpecialLineAddressBean.setCityLat("" + this.getLatLon(result.getRegeocodeQuery().getPoint().getLatitude()));
            this.chooseSpecialLineAddressBean.setCityLon("" + this.getLatLon(result.getRegeocodeQuery().getPoint().getLongitude()));
        }

        Log.i("aaaaaa", "historyAddressBean-------" + this.chooseSpecialLineAddressBean.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first means a later onStart, after returning from another page, replaces the
        // subscription rather than adding a second one.
        compositeDisposable.clear();
        compositeDisposable.add(RxBus.get().toFlowable().map(new Function<Object, RxBusBean>() {
            @Override
            public RxBusBean apply(Object o) throws Exception {
                return ((RxBusBean) o);
            }
        }).subscribe(new Consumer<RxBusBean>() {
            @Override
            public void accept(RxBusBean rxBusBean) throws Exception {

                if (rxBusBean != null) {
                    // Any RxBusBean on the bus replaces the selection whatever its type field, and
                    // the camera moves to its coordinates, which must parse as doubles.
                    chooseSpecialLineAddressBean = (SpecialLineAddressBean) rxBusBean.bean;
                    Log.i("bbbbbb", "historyAddressBean123" + String.valueOf(chooseSpecialLineAddressBean));
                    latLng = new LatLng(Double.valueOf(chooseSpecialLineAddressBean.getCityLat()), Double.valueOf(chooseSpecialLineAddressBean.getCityLon()));
                    Log.i("bbbbbb", "latLng" + latLng.toString());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomNumber));
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription first stops RxBus events from reaching this page's map once
        // it is being destroyed.
        compositeDisposable.dispose();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 获取专线上下车点
     */
    private void GetPassInfoTask() {
        HttpRequestParams params = new HttpRequestParams();
        // Asks the server for the points of the line between fromCode and toCode; type is sent as
        // 0 for the start end and 1 otherwise.
        params.put("method", "dedicatedLine.getLinePointList");
        params.put("fromCode", fromCode);
        params.put("toCode", toCode);
        if (type.equals("start")) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }

        params.addSecret();
        Log.i("aaaaaa", "data---" + params.toString());
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String data) {
                Log.i("aaaaaa", "data---" + data);
                // A success resets the guard, so a later host failure may retry once again.
                retriedHost = false;

                SpecialLineAddressMapBean responseAddressBean = new Gson().fromJson(data, SpecialLineAddressMapBean.class);

                String code = responseAddressBean.getCode();
                // The stop list is rebuilt on every reply, so switching cities drops the old
                // stops.
                historyAddressBeanList.clear();
                // "0000" is the server's success code; any other code leaves the list empty and
                // runs the tips search in GetPassInfoTaskss.
                if (code.equals("0000")) {
                    for (int i = 0; i < responseAddressBean.getResponse().size(); i++) {
                        // Cleared for every entry, so each polygon holds only its own vertices
                        // and, after the loop, the list holds only what the last entry added.
                        departAreaLatList.clear();
                        responseBean = responseAddressBean.getResponse().get(i);

                        // Type 1 entries are service areas drawn as polygons; type 0 entries are
                        // fixed stops shown in the list.
                        if (responseBean.getShuttleType() == 1) {
                            departAreaList = new Gson().fromJson(responseBean.getRangeArea(), new TypeToken<List<List<Double>>>() {
                            }.getType());

                            if (departAreaList != null && departAreaList.size() > 0) {
                                drawPolygon(departAreaList, null, "0");
                                // The camera jumps to the area's centroid only when no coordinates
                                // are known yet, so an existing selection keeps its position.
                                if (chooseSpecialLineAddressBean.getCityLat() == null) {
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
                                }
                                Log.i("aaaaaa", "LatLng" + departAreaList.get(0).get(0) + departAreaList.get(0).get(1));
                            }
                        } else if (responseBean.getShuttleType() == 0) {
                            departAreaList = new Gson().fromJson(responseBean.getRangeArea(), new TypeToken<List<List<Double>>>() {
                            }.getType());

                            SpecialLineAddressBean bean = new SpecialLineAddressBean();
                            bean.setAddress(responseBean.getAreaName() + responseBean.getName());
                            bean.setAddressXiangq(responseBean.getProvinceName() + responseBean.getAreaName());
                            bean.setCityName(chooseSpecialLineAddressBean.getCityName());
                            // A fixed stop's position is the first pair of its rangeArea, stored
                            // [longitude, latitude], so index 1 is latitude; city name and code
                            // come from the current selection.
                            bean.setCityLat("" + departAreaList.get(0).get(1));
                            bean.setCityLon("" + departAreaList.get(0).get(0));
                            bean.setCityCode(chooseSpecialLineAddressBean.getCityCode());
                            historyAddressBeanList.add(bean);
                            Log.i("cccccc", "bean" + bean.toString());
                            Log.i("cccccc", "cityAreaBean" + chooseSpecialLineAddressBean.toString());
                            adapter.changeData(historyAddressBeanList);

                        }
                    }
                    if (adapter != null) {
                        adapter.changeData(historyAddressBeanList);
                    }
                } else {
                    GetPassInfoTaskss();
                }
                // The list height is recalculated after every reply, including non-success codes,
                // where the list is empty.
                changeHeigh();
            }

            @Override
            public void onFailure(Throwable e, String data) {
                Log.i("aaaaaa", "s---" + data);

                // Retries only when the failure text contains "host", once until the next
                // success.
                if (data != null && data.contains("host") && !retriedHost) {
                    retriedHost = true;
                    GetPassInfoTask();
                }
            }
        });
    }

    // 没有专线点时，将地图移到当前城市的人民政府
    private void GetPassInfoTaskss() {

        // Searches input tips for the city name followed by "人民政府", limited to that city, using
        // the title text set from the selected bean.
        InputtipsQuery inputquery = new InputtipsQuery(textViewTitle.getText() + "人民政府", textViewTitle.getText().toString());
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(mContext, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }


    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // 1000 is the AMap services success code. The first tip is used when present and located.
        if (i == 1000 && list != null && !list.isEmpty() && list.get(0).getPoint() != null) {
            LatLng lng = new LatLng(list.get(0).getPoint().getLatitude(), list.get(0).getPoint().getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));
        }
    }

    /**
     * Up to three stops get 45 dp each, so two stops give 90 dp and none gives 0; more than three
     * are capped at 128 dp and the list scrolls.
     */
    private void changeHeigh() {
        ViewGroup.LayoutParams layoutParams = recyclerview.getLayoutParams();
        if (historyAddressBeanList != null && historyAddressBeanList.size() > 3) {
            layoutParams.height = DensityUtil.dip2px(mContext, 128);
        } else {
            layoutParams.height = DensityUtil.dip2px(mContext, historyAddressBeanList.size() * 45);

        }
        recyclerview.setLayoutParams(layoutParams);
    }

    /**
     * Returns the first seven characters, or the whole string when it is seven or fewer long.
     */
    private static String firstSeven(String s) {
        return s.length() > 7 ? s.substring(0, 7) : s;
    }

    // 保留六位小数
    private double getLatLon(double latlon) {

        // Locale.US forces a "." decimal separator, which Double.valueOf needs to parse the text
        // back; for example 116.3974321 becomes 116.397432.
        return Double.valueOf(String.format(Locale.US, "%.6f", latlon));

    }
}
