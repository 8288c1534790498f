/*
 * Lets a passenger pick a start or end point for a dedicated-line trip on an AMap map, using the
 * trip type and the from and to codes passed in the intent. On creation it asks the server for the
 * line's points, draws each service area as a filled polygon and lists fixed pickup points under
 * the map. Whenever the camera stops, the map centre is reverse-geocoded into historyAddressBean.
 * The OK button, or a tap on a list item, posts the chosen HistoryAddressBean with its type on
 * RxBus and closes the screen. Choosing another city in the title clears the map and reloads the
 * points, and beans arriving on RxBus while the screen is started move the camera to their stored
 * coordinates.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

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
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SelectGuDingAddressAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.HistoryAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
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

/**
 * Acts as its own listener for geofence, camera, geocoding, click and input-tip callbacks, so all
 * of them share the fields below.
 */
public class CallCarSpecialLineAddressActivity extends BaseActivity implements GeoFenceListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, Inputtips.InputtipsListener {
    private MapView mMapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Default zoom used whenever the camera is centred on a service area or a received point.
     */
    private static final int zoomNumber = 11;
    private ImageView imageViewBack, imageViewLocation;
    private TextView textViewAddress, textViewAddressDetails, textViewOk;
    private TextView xEditText, textViewTitle;
    private CityAreaBean cityAreaBean;
    /**
     * Either "start" or another value; only "start" is tested for, and it selects fromCode, the
     * start title and request type "0", while every other value selects toCode and type "1".
     */
    private String type;
    private String fromCode, toCode, weiYicode;
    //地理坐标编码
    private GeocodeSearch geocoderSearch;
    /**
     * Camera centre as strings, refreshed on every finished camera move and by movePoint.
     */
    private String orderStartLng, orderStartLat;
    //动态县划线
    private List<List<Double>> departAreaList;
    /**
     * The last server entry handled in the response loop.
     */
    private SpecialLineAddressMapBean.ResponseBean responseBean;


    //围栏
    private GeoFenceClient mClientInAndStayAction;

    /**
     * Latitude and longitude of the camera target from the most recent finished move.
     */
    private double td_lat = 0;
    private double td_lon = 0;

    /**
     * The point that the OK button posts; its fields are filled by reverse geocoding, and the
     * object is replaced by any bean received on RxBus.
     */
    private HistoryAddressBean historyAddressBean;
    private LatLng latLng;

    private SelectGuDingAddressAdapter adapter;
    private List<HistoryAddressBean> historyAddressBeanList;
    private RecyclerView recyclerview;
    /**
     * Vertices of the service-area polygon as map coordinates; drawPolygon appends to it and the
     * centroid, camera and containment code read it.
     */
    private List<LatLng> departAreaLatList;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Zoom toggle for the location button: true means the next press zooms in to 17, false means
     * it goes back to the default zoom.
     */
    private boolean flag = true;
    /**
     * Set once a failed request has been retried, and reset by the next successful reply, so a run
     * of failures triggers only one extra request.
     */
    private boolean retriedHost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The MapView must get onCreate with the saved state before getMap is called, or the map
        // is not ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcar_special_line_address);
        mMapView = (MapView) findViewById(R.id.callcar_special_map);
        mMapView.onCreate(savedInstanceState);
        // 此方法必须重写
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnCameraChangeListener(this);   // 对amap添加移动地图事件监听器

        // initView must run before initData, because initData writes into textViewTitle.
        initView();
        initData();
        // The request needs type, fromCode and toCode, which initData has just read from the
        // intent.
        GetPassInfoTask();
        departAreaLatList = new ArrayList<>();
        addFenceInAndStay();
    }

    private void initView() {
        // Binds the views and sets up the list of fixed points, whose item clicks send the tapped
        // point back in the same way as the OK button.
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
        mUiSettings.setZoomControlsEnabled(false);
        historyAddressBeanList = new ArrayList<>();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        recyclerview.addItemDecoration(dividerItemDecoration);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectGuDingAddressAdapter(mContext);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new SelectGuDingAddressAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, HistoryAddressBean historyAddressBean) {
                // Items without a name are ignored. The tapped bean is the one posted; the title
                // and code are copied onto it, and the screen closes after posting.
                if (historyAddressBean != null && historyAddressBean.getNameResult() != null) {
                    RxBusBean rxBusBean = new RxBusBean();
                    historyAddressBean.setTitle(textViewTitle.getText().toString());
                    if (type.equalsIgnoreCase("start")) {
                        historyAddressBean.setWeiYiCode(fromCode);
                        // Only the title of this activity's own current bean is updated here; it
                        // is not the object that gets posted.
                        CallCarSpecialLineAddressActivity.this.historyAddressBean.setTitle(textViewTitle.getText().toString());
                    } else {
                        historyAddressBean.setWeiYiCode(toCode);
                        CallCarSpecialLineAddressActivity.this.historyAddressBean.setTitle(cityAreaBean.getTitle());
                    }
                    rxBusBean.bean = historyAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);
                    Log.i("aaaaaabb", "historyAddressBean------------" + CallCarSpecialLineAddressActivity.this.historyAddressBean.toString() + "type" + CallCarSpecialLineAddressActivity.this.type);
                    finish();
                }
            }
        });
    }


    private void initData() {
        // Reads the trip details from the intent. For a start point the title is the start title
        // if it is non-empty, else the from-city name, else the from-area name; for any other type
        // it is the bean's title. With no bean, the title text stays as laid out.
        departAreaList = new ArrayList<>();
        historyAddressBean = new HistoryAddressBean();
        cityAreaBean = (CityAreaBean) getIntent().getSerializableExtra("responseBean");
        Log.i("bbbbbb", "cityArea" + cityAreaBean);
        type = getIntent().getStringExtra("type");
        fromCode = getIntent().getStringExtra("fromCode");
        toCode = getIntent().getStringExtra("toCode");
        weiYicode = getIntent().getStringExtra("code");
        if (cityAreaBean != null) {
            if (type.equals("start")) {
                if (cityAreaBean.getStartTitle() != null && !cityAreaBean.getStartTitle().equalsIgnoreCase("")) {
                    textViewTitle.setText(cityAreaBean.getStartTitle());

                } else if (cityAreaBean.getFromCityName() != null) {
                    textViewTitle.setText(cityAreaBean.getFromCityName());
                } else {
                    textViewTitle.setText(cityAreaBean.getFromAreaName());
                }
            } else {
                textViewTitle.setText(cityAreaBean.getTitle());
            }

        }

    }

    private void addFenceInAndStay() {
        // The client registers a pending intent under a fixed action name and reports creation
        // results to onGeoFenceCreateFinished.
        mClientInAndStayAction = new GeoFenceClient(this);
        mClientInAndStayAction.createPendingIntent("com.amap.geofence");
        mClientInAndStayAction.setGeoFenceListener(this);
        // 进入、离开、停留
        mClientInAndStayAction.setActivateAction(7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the city picker with request code 2; its answer is handled in
            // onActivityResult.
            case R.id.callcar_main_currentcity:
                Intent intent5 = new Intent(this, SpecialLineSelectCityActivity1.class);
                intent5.putExtra("type", type);
                intent5.putExtra("code", fromCode);
                intent5.putExtra("toCode", toCode);
                intent5.putExtra("from", "SpecialLineAddress");
                startActivityForResult(intent5, 2);
                break;
            case R.id.callcar_special_back:
                finish();
                break;
            case R.id.callcar_special_location:
                // Each press toggles between a close view at zoom 17 and the default zoom, both
                // centred on the centroid of the current service area.
                if (flag) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), 17));
                    flag = false;
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
                    flag = true;
                }


                break;
            case R.id.end_address_edit:
                // Opens the address search without waiting for a result; any RxBusBean posted
                // while this screen is started is handled by the subscription made in onStart.
                Intent intent = new Intent(this, SearchAddressActivity.class);
                intent.putExtra("responseBean", cityAreaBean);
                intent.putExtra("code", fromCode);
                intent.putExtra("checkCode", weiYicode);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.ok_btn:
                // A name is only present after a successful reverse geocode or a bean received on
                // RxBus, so without one a toast is shown and the screen stays open.
                if (historyAddressBean != null && historyAddressBean.getNameResult() != null) {
                    RxBusBean rxBusBean = new RxBusBean();
                    // The title comes from cityAreaBean, so this needs the bean passed in the
                    // intent or returned by the city picker.
                    historyAddressBean.setTitle(cityAreaBean.getTitle());
                    if (type.equalsIgnoreCase("start")) {
                        historyAddressBean.setWeiYiCode(fromCode);
                    } else {
                        historyAddressBean.setWeiYiCode(toCode);
                    }
                    rxBusBean.bean = historyAddressBean;
                    rxBusBean.type = type;
                    RxBus.get().post(rxBusBean);
                    Log.i("bbbbbb", "historyAddressBeansssssssss----" + historyAddressBean.toString() + "type" + type);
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
        // Request code 2 is the city picker opened from the title.
        // The city code is preferred, with the area code as fallback.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.i("aaaaaa", "data" + data);
            // The returned bean replaces the current one, and the title is chosen with the same
            // rules as in initData.
            cityAreaBean = (CityAreaBean) data.getSerializableExtra("responseBean");
            if (type.equalsIgnoreCase("start")) {
                if (cityAreaBean.getStartTitle() != null && !cityAreaBean.getStartTitle().equalsIgnoreCase("")) {
                    this.textViewTitle.setText(cityAreaBean.getStartTitle());
                } else if (cityAreaBean.getFromCityName() != null) {
                    this.textViewTitle.setText(cityAreaBean.getFromCityName());
                } else {
                    this.textViewTitle.setText(cityAreaBean.getFromAreaName());
                }
                if (cityAreaBean.getFromCityCode() != null) {
                    fromCode = cityAreaBean.getFromCityCode();
                } else {
                    fromCode = cityAreaBean.getFromAreaCode();
                }
            } else {
                this.textViewTitle.setText(cityAreaBean.getTitle());
                if (cityAreaBean.getToCityCode() != null) {
                    toCode = cityAreaBean.getToCityCode();
                } else {
                    toCode = cityAreaBean.getToAreaCode();
                }
            }
            // Removes the old polygons from the map before the points for the new codes are
            // requested.
            aMap.clear();
            GetPassInfoTask();
        }

    }


    //绘制多边形
    private void drawPolygon(List<List<Double>> shopPoints, LatLng latLng, String type) {

        // shopPoints holds [longitude, latitude] pairs, so [116.4, 39.9] becomes LatLng(39.9,
        // 116.4); pairs with fewer than two numbers are skipped. Vertices are appended to
        // departAreaLatList, so the caller clears it first when a fresh polygon is wanted.
        if (shopPoints == null || shopPoints.size() == 0) {
            return;
        }


        for (int i = 0; i < shopPoints.size(); i++) {
            List<Double> item = shopPoints.get(i);
            if (item != null && item.size() > 1) {
                departAreaLatList.add(new LatLng(item.get(1), item.get(0)));
            }
        }
        PolygonOptions mPolygonOptions = new PolygonOptions();
        mPolygonOptions.addAll(departAreaLatList);
        mPolygonOptions.fillColor(getResources().getColor(R.color.fill));
        mPolygonOptions.strokeColor(getResources().getColor(R.color.stroke));
        mPolygonOptions.strokeWidth(4);
        // Centres the camera on the polygon's centroid at the default zoom before the polygon is
        // added.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
        aMap.addPolygon(mPolygonOptions);
        Log.i("aaaaaa", "LatLng" + getCenterOfGravityPoint(departAreaLatList).latitude + getCenterOfGravityPoint(departAreaLatList).longitude);
    }

    /**
     * Tests whether latLng lies inside the polygon by adding a temporary polygon to the map,
     * asking it, then removing it straight away so nothing stays drawn.
     */
    public static boolean polygonCon(AMap map, List<LatLng> lenlist, LatLng latLng) {
        boolean isShopPoint = false;
        PolygonOptions pOption = new PolygonOptions();
        for (LatLng item :
                lenlist) {
            pOption.add(item);
        }
        pOption.visible(true);
        Polygon p = map.addPolygon(pOption);
        isShopPoint = p.contains(latLng);
        p.remove();
        return isShopPoint;
    }

    private boolean isFrist = true;

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every finished move, including ones made in code, stores the new centre and starts a
        // reverse geocode whose answer arrives in onRegeocodeSearched.
        td_lat = cameraPosition.target.latitude;
        td_lon = cameraPosition.target.longitude;
        Log.i("aaaaaa", "cameraPosition.target.latitude------------:" + cameraPosition.target.latitude);
        Log.i("aaaaaa", "cameraPosition.target.longitude------------:" + cameraPosition.target.longitude);

        orderStartLng = td_lon + "";
        orderStartLat = td_lat + "";
        LatLonPoint latLonPoint = new LatLonPoint(td_lat, td_lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200F, GeocodeSearch.AMAP);//第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
        // Runs once, on the first finished move, to centre the camera on the service area at the
        // default zoom.
        if (isFrist) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
            isFrist = false;
        }
    }

    /**
     * For page 0 or 100 only, centres on the area's centroid if that point lies inside the
     * polygon, or else on its first vertex, and stores the chosen point as the order start; any
     * other page does nothing.
     */
    private void movePoint(int mPage) {
        if (mPage == 0 || mPage == 100) {
            if (polygonCon(aMap, departAreaLatList, getCenterOfGravityPoint(departAreaLatList))) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));

                orderStartLat = getCenterOfGravityPoint(departAreaLatList).latitude + "";
                orderStartLng = getCenterOfGravityPoint(departAreaLatList).longitude + "";
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(departAreaLatList.get(0), zoomNumber));
                orderStartLat = departAreaLatList.get(0).latitude + "";
                orderStartLng = departAreaLatList.get(0).longitude + "";
            }
        }

    }

    /**
     * Polygon centroid by the shoelace formula, with latitude as x and longitude as y. Each edge
     * adds a signed area term, and the weighted sums are divided by the total area, so vertex
     * order does not change the result. For the square (0,0),(0,2),(2,2),(2,0), the terms are 0,
     * 2, 2, 0, the area is 4, Gx = 4/4 = 1 and Gy = 4/4 = 1, giving (1,1).
     */
    public static LatLng getCenterOfGravityPoint(List<LatLng> list) {
        double area = 0.0;//多边形面积
        double Gx = 0.0, Gy = 0.0;// 重心的x、y
        // Index i % size wraps the last step back to the first vertex, which closes the polygon.
        for (int i = 1; i <= list.size(); i++) {
            double iLat = list.get(i % list.size()).latitude;
            double iLng = list.get(i % list.size()).longitude;
            double nextLat = list.get(i - 1).latitude;
            double nextLng = list.get(i - 1).longitude;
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
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 1000 with a formatted address is used, as in onGetInputtips; any other
        // answer leaves the labels and historyAddressBean unchanged.
        if (i != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null || regeocodeResult.getRegeocodeAddress().getFormatAddress() == null) {
            return;
        }
        // Keeps the text after the first city character; if there is none, indexOf returns -1 and
        // the whole address is kept.
        textViewAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress().substring(regeocodeResult.getRegeocodeAddress().getFormatAddress().indexOf("市") + 1));
        textViewAddressDetails.setText(regeocodeResult.getRegeocodeAddress().getProvince() + regeocodeResult.getRegeocodeAddress().getCity() + regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getTownship());
        // Filling the name is what lets the OK button post this bean; the coordinates come from
        // the query point, which is the camera centre.
        historyAddressBean.setNameResult(regeocodeResult.getRegeocodeAddress().getFormatAddress().substring(regeocodeResult.getRegeocodeAddress().getFormatAddress().indexOf("市") + 1));
        historyAddressBean.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        historyAddressBean.setCityName(regeocodeResult.getRegeocodeAddress().getCity());
        historyAddressBean.setCityLat(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() + "");
        historyAddressBean.setCityLon(regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() + "");
        historyAddressBean.setAreaCode(regeocodeResult.getRegeocodeAddress().getAdCode());
        // Same four-character rule as for fixed points; an adcode shorter than four characters
        // is kept as it is.
        String adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
        // For example, adcode "123456" gives city code "1234".
        historyAddressBean.setCityCode(adCode != null && adCode.length() >= 4 ? adCode.substring(0, 4) : adCode);

        Log.i("aaaaaa", "historyAddressBean-------" + historyAddressBean.toString());

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int i, String s) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first stops a second onStart from stacking another subscription on the bus.
        compositeDisposable.clear();
        compositeDisposable.add(RxBus.get().toFlowable().map(new Function<Object, RxBusBean>() {
            @Override
            public RxBusBean apply(Object o) throws Exception {
                return (RxBusBean) o;
            }
        }).subscribe(new Consumer<RxBusBean>() {
            @Override
            public void accept(RxBusBean rxBusBean) throws Exception {
                if (rxBusBean != null) {
                    // Any bean received replaces the current pick, and the camera moves to its
                    // stored coordinates, which may not be null. The move ends in
                    // onCameraChangeFinish, whose reverse geocode then overwrites the name and
                    // address fields of this new bean.
                    historyAddressBean = (HistoryAddressBean) rxBusBean.bean;
                    Log.i("bbbbbb", "historyAddressBean123" + historyAddressBean);
                    latLng = new LatLng(Double.valueOf(historyAddressBean.getCityLat()), Double.valueOf(historyAddressBean.getCityLon()));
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
        // Disposing stops bus events from reaching the map after it is destroyed.
        compositeDisposable.dispose();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Asks the server for the line's points. The request type is "0" for a start point and "1"
     * otherwise, and the parameters are signed by addSecret before sending.
     */
    private void GetPassInfoTask() {
        HttpRequestParams params = new HttpRequestParams();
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
            public void onSuccess(String s) {
                Log.i("aaaaaa", "data---" + s);
                retriedHost = false;
                Gson gson = new Gson();
                SpecialLineAddressMapBean specialLineAddressMapBean = gson.fromJson(s, SpecialLineAddressMapBean.class);
                // Code "0000" means success; any other code falls back to an input-tip search for
                // the title's place.
                if (specialLineAddressMapBean.getCode().equals("0000")) {
                    // Both lists are emptied so a reload after a city change does not keep the old
                    // points.
                    historyAddressBeanList.clear();
                    departAreaLatList.clear();
                    for (int i = 0; i < specialLineAddressMapBean.getResponse().size(); i++) {
                        responseBean = specialLineAddressMapBean.getResponse().get(i);
                        // Shuttle type 1 is a service area drawn as a polygon; type 0 is a fixed
                        // point added to the list.
                        if (responseBean.getShuttleType() == 1) {
                            Gson gson1 = new Gson();
                            departAreaList = gson1.fromJson(responseBean.getRangeArea(), new TypeToken<List<List<Double>>>() {
                            }.getType());
                            if (departAreaList != null && departAreaList.size() > 0) {
                                // Cleared before each drawn area, so after the loop the list holds
                                // the last service area's polygon.
                                departAreaLatList.clear();
                                drawPolygon(departAreaList, null, "0");
                                // The camera follows each area as it is drawn, so it ends up on
                                // the last one.
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), zoomNumber));
                                Log.i("aaaaaa", "LatLng" + departAreaList.get(0).get(0) + departAreaList.get(0).get(1));
                            }

                        } else if (responseBean.getShuttleType() == 0) {
                            Gson gson1 = new Gson();
                            // For a fixed point, its first coordinate pair, in [longitude,
                            // latitude] order, is used as its position.
                            departAreaList = gson1.fromJson(responseBean.getRangeArea(), new TypeToken<List<List<Double>>>() {
                            }.getType());
                            HistoryAddressBean addressBean = new HistoryAddressBean();
                            addressBean.setNameResult(responseBean.getName());
                            // The address is province plus the city name from cityAreaBean plus
                            // area name, or province plus area name when no city name is known; a
                            // type other than "start" or "end" leaves it unset.
                            if (type.equals("start")) {
                                if (cityAreaBean.getFromCityName() != null) {
                                    addressBean.setAddress(responseBean.getProvinceName() + cityAreaBean.getFromCityName() + responseBean.getAreaName());
                                } else {
                                    addressBean.setAddress(responseBean.getProvinceName() + responseBean.getAreaName());
                                }
                            } else if (type.equals("end")) {
                                if (cityAreaBean.getToCityName() != null) {
                                    addressBean.setAddress(responseBean.getProvinceName() + cityAreaBean.getToCityName() + responseBean.getAreaName());
                                } else {
                                    addressBean.setAddress(responseBean.getProvinceName() + responseBean.getAreaName());
                                }
                            }
                            addressBean.setCityName(type.equals("start") ? cityAreaBean.getFromCityName() : cityAreaBean.getToCityName());
                            addressBean.setCityLat(departAreaList.get(0).get(1) + "");
                            addressBean.setCityLon(departAreaList.get(0).get(0) + "");
                            addressBean.setAreaCode(responseBean.getAreaCode());
                            // The city code is the first four characters of the area code, for
                            // example "123456" gives "1234".
                            addressBean.setCityCode(responseBean.getAreaCode().substring(0, 4));
                            addressBean.setWeiYiCode(weiYicode);
                            historyAddressBeanList.add(addressBean);
                            Log.i("cccccc", "bean" + addressBean.toString());
                            Log.i("cccccc", "cityAreaBean" + cityAreaBean.toString());
                            adapter.changeData(historyAddressBeanList);
                        }

                    }

                    // Shows the final list and resizes the list view to match it.
                    if (adapter != null) {
                        adapter.changeData(historyAddressBeanList);
                        changeHeigh();
                    }

                } else {
                    GetPassInfoTaskss();
                }
            }

            @Override
            public void onFailure(Throwable error, String s) {
                Log.i("aaaaaa", "s---" + s);
                // Only failures whose message mentions host are retried, once until the next
                // success. The retry is a new full request.
                if (s != null && s.contains("host") && !retriedHost) {
                    retriedHost = true;
                    GetPassInfoTask();
                }
            }

        });
    }


    /**
     * Looks up place suggestions for the title text with a fixed suffix appended, limited to the
     * city named by the title, and moves the map in onGetInputtips.
     */
    private void GetPassInfoTaskss() {
        InputtipsQuery inputquery = new InputtipsQuery(textViewTitle.getText() + "人民政府", textViewTitle.getText().toString());
        inputquery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(mContext, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Centres on the first suggestion at zoom 16, closer than the default, and only when it
        // has coordinates.
        if (i == 1000 && list != null && !list.isEmpty() && list.get(0).getPoint() != null) {// 正确返回
            LatLng latLng = new LatLng(list.get(0).getPoint().getLatitude(), list.get(0).getPoint().getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    /**
     * Up to three rows get 45 dp each, so 2 items give 90 dp and an empty list gives height 0;
     * more than three rows are capped at 128 dp and the list scrolls.
     */
    private void changeHeigh() {
        ViewGroup.LayoutParams layoutParams = recyclerview.getLayoutParams();
        if (historyAddressBeanList.size() > 3) {
            layoutParams.height = DensityUtil.dip2px(mContext, 128);
        } else {
            layoutParams.height = DensityUtil.dip2px(mContext, historyAddressBeanList.size() * 45);
        }
        recyclerview.setLayoutParams(layoutParams);
    }
}
