/*
 * Shows a finished trip on an AMap map, trying three sources of track points in turn. setupRecord
 * reads a locally stored PathRecord for the order. A usable record is drawn in green and sent to
 * LBSTraceClient, whose corrected points return through onFinished and are drawn in blue with
 * start and end markers. A missing or short record, or a failed correction, moves to
 * getTripMilePoint, which draws the driver's points from the server. An empty list or failed
 * request there moves to initData, which fetches points by genId and draws them or a planned
 * driving route.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.JourneyTrackData;
import com.calridex.XYNetCarPassenger.bean.TripPathPointResponse;
import com.calridex.XYNetCarPassenger.controller.order.model.Route;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import overlay.AMapDBUtil;
import overlay.DbAdapter;
import overlay.PathRecord;

/**
 * Listens for the driving-route result started by initNavi and for the trace-correction result
 * started by setupRecord.
 */
public class JourneyShareActivity extends BaseTitleActivity implements RouteSearch.OnRouteSearchListener, TraceListener {

    /**
     * Opened in onCreate under the name config; initData reads passId and tocken from it.
     */
    private SharedPreferences sp;
    private String passId, tokenId;
    private String genIdStr;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClient mLocationClient;
    private TextView startJourneyTv, endJourneyTv;
    private MapView mapView;
    private AMap aMap;
    /**
     * Points gathered by initData; drawLine always draws this field, whatever list it is passed.
     */
    private List<LatLng> latLngs;
    private RelativeLayout trackRl;
    private ProgressBar trackPb;
    private String orderId;//根据订单id判断是否有轨迹，没有就请求服务器
    private DbAdapter DbHepler;
    /**
     * Corrected trace delivered by onFinished; getBounds frames the camera on it.
     */
    private List<LatLng> mGraspLatLngList;
    /**
     * Raw points from the local PathRecord; getRealBounds frames the camera on them.
     */
    private List<LatLng> mOriginLatLngList;
    private List<LatLng> mDriverLatLngList; //里程点轨迹
    private Marker mOriginStartMarker;
    private Marker mOriginEndMarker;
    private Marker mOriginRoleMarker;
    private Polyline mOriginPolyline;
    /**
     * Set only in setupRecord from the stored record, and reused by onFinished as the corrected
     * trace's start and end markers.
     */
    private LatLng startLatLng;
    private LatLng endLatLng;
    private TripPathPointResponse tripPathPoint; //路程点

    private Polyline mGraspPolyline;

    /**
     * mapView.onCreate needs the MapView found in initViews, and setupRecord needs both the map
     * from initMap and the orderId read in initViews, so this order must hold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_journey_journey_pashseek);
        AppApplication.getApp().addActivity(this);
        latLngs = new ArrayList<LatLng>();
        this.initHead("行程查看", false, "");
        this.initViews();
        mapView.onCreate(savedInstanceState);
        initEvents();
        if (sp == null)
            sp = getSharedPreferences("config", MODE_PRIVATE);
        initMap();
        setupRecord();
    }

    /**
     * Third source: history coordinates for genIdStr, reached only as a fallback from
     * getTripMilePoint.
     */
    private void initData() {
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "order.getPassHistoryTripInfo");
        params.put("genId", genIdStr);
        params.put("tokenId", tokenId);
        params.put("passId", passId);
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Gson gson = new Gson();
                        CodeData codeData = gson.fromJson(content, CodeData.class);
                        if (codeData.getCode().equals("0000")) {
                            JourneyTrackData resultData = gson.fromJson(
                                    content, JourneyTrackData.class);
                            List<JourneyTrackData.ResponseBean> coorLists = resultData
                                    .getResponse();
                            for (JourneyTrackData.ResponseBean listBean : coorLists) {
                                List<JourneyTrackData.ResponseBean.CoorListBean> latlngList = listBean
                                        .getCoorList();
                                for (JourneyTrackData.ResponseBean.CoorListBean beans : latlngList) {
                                    double start_RCRD_LAT = beans
                                            .getSTART_RCRD_LAT();
                                    double start_RCRD_LNG = beans
                                            .getSTART_RCRD_LNG();
                                    double end_RCRD_LAT = beans.getEND_RCRD_LAT();
                                    double end_RCRD_LNG = beans.getEND_RCRD_LNG();
                                    // Each entry adds at most one point: the end when the start
                                    // latitude is 0, otherwise the start when the end latitude is
                                    // 0, and nothing when both are non-zero. For example START (0,
                                    // 0) with END (30.5, 114.3) adds (30.5, 114.3); when both
                                    // latitudes are 0 the first branch adds the end point.
                                    if (start_RCRD_LAT == 0) {
                                        latLngs.add(new LatLng(end_RCRD_LAT,
                                                end_RCRD_LNG));
                                    } else if (end_RCRD_LAT == 0) {
                                        latLngs.add(new LatLng(start_RCRD_LAT,
                                                start_RCRD_LNG));
                                    }
                                }
                            }
                            // Fewer than two points draws nothing, though the map is still made
                            // visible below. When the first two latitudes match, the points are
                            // drawn as they are; otherwise a driving route is planned from the
                            // second point to the first.
                            if (latLngs.size() >= 2) {
                                if (latLngs.get(0).latitude == latLngs.get(1).latitude) {
                                    drawLine(latLngs);
                                } else {
                                    initNavi(new LatLonPoint(latLngs.get(1).latitude, latLngs.get(1).longitude), new LatLonPoint(latLngs.get(0).latitude, latLngs.get(0).longitude));
                                }
                            }
                            // The progress bar is hidden here for code "0000", below for other
                            // codes, or in onFailure.
                            mapView.setVisibility(View.VISIBLE);
                            trackPb.setVisibility(View.GONE);
                        } else {
                            trackPb.setVisibility(View.GONE);
                            Toast.makeText(JourneyShareActivity.this, "获取轨迹点数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Only hides the progress bar; no message is shown and no further source is
                    // tried.
                    @Override
                    public void onFailure(Throwable arg0) {
                        trackPb.setVisibility(View.GONE);
                        super.onFailure(arg0);
                    }
                });
    }

    /**
     * Second source: the driver's recorded path points for orderId. A null or empty point list
     * falls through to initData.
     */
    private void getTripMilePoint() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "order.getTripPathPoints");
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                super.onSuccess(statusCode, response);
                // A text search, not a parse of the code field: the reply is accepted when 0000
                // appears after its first character, as inside {"code":"0000",...}.
                if ((response.indexOf("0000")) > 0) {
                    mDriverLatLngList = new ArrayList<LatLng>();
                    Gson gson = new Gson();
                    tripPathPoint = gson.fromJson(response, TripPathPointResponse.class);
                    // A reply with no response list falls back to the genId source.
                    if (tripPathPoint.getResponse() == null){
                        initData();
                        return;
                    }
                    List<AMapLocation> driverPathlineSdsayong = new ArrayList<AMapLocation>();
                    for (int i = 0; i < tripPathPoint.getResponse().size(); i++) {
                        // Each server point becomes an AMapLocation, with gsensor as bearing, so
                        // the same AMapDBUtil.parseLatLngList conversion used for local records
                        // can build the LatLng list.
                        AMapLocation location = new AMapLocation("gps");
                        location.setLatitude(tripPathPoint.getResponse().get(i).getRcrdLat());
                        location.setLongitude(tripPathPoint.getResponse().get(i).getRcrdLng());
                        location.setSpeed(tripPathPoint.getResponse().get(i).getSpeed());
                        location.setBearing(tripPathPoint.getResponse().get(i).getGsensor());
                        location.setTime(tripPathPoint.getResponse().get(i).getRcrdTime());
                        driverPathlineSdsayong.add(location);
                    }
                    mDriverLatLngList = AMapDBUtil.parseLatLngList(driverPathlineSdsayong);
                    int count = mDriverLatLngList.size();
                    if (count == 0) {
                        initData();
                        return;
                    }

                    trackPb.setVisibility(View.GONE);
                    // First and last points become the start and end markers; because
                    // mDriverLatLngList itself is passed, addOriginTrace frames the camera with
                    // getDriverBounds.
                    addOriginTrace(mDriverLatLngList.get(0), mDriverLatLngList
                            .get(count - 1), mDriverLatLngList);
                } else {
                    trackPb.setVisibility(View.GONE);
                    Toast.makeText(JourneyShareActivity.this, "获取轨迹点数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                Toast.makeText(JourneyShareActivity.this, "获取轨迹点数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                initData();
            }
        });
    }

    @Override
    public void initEvents() {
    }

    /**
     * Besides finding views, reads genId, orderId and the two address labels from the launching
     * Intent; a missing extra gives null.
     */
    @Override
    public void initViews() {

        startJourneyTv = (TextView) findViewById(R.id.start_journey_tv);
        endJourneyTv = (TextView) findViewById(R.id.end_journey_tv);
        mapView = (MapView) findViewById(R.id.journey_map);
        trackRl = (RelativeLayout) findViewById(R.id.track_rl);
        trackPb = (ProgressBar) findViewById(R.id.track_pb);
        Intent intent = getIntent();
        genIdStr = intent.getStringExtra("genId");
        orderId = intent.getStringExtra("orderId");
        String startStr = intent.getStringExtra("startAddress");
        String endStr = intent.getStringExtra("endAddress");
        startJourneyTv.setText(startStr);
        endJourneyTv.setText(endStr);
        aMap = mapView.getMap();
    }

    /**
     * Creates mLocationClient, released in onDestroy, and turns on the my-location layer in locate
     * mode with the zoom buttons hidden.
     */
    private void initMap() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置定位的类型为定位模式
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * Starts an asynchronous driving-route search whose result arrives in onDriveRouteSearched
     * with this activity as listener; no waypoints or avoid areas are passed.
     */
    private void initNavi(LatLonPoint startPoint, LatLonPoint endPoint) {
        // 初始化routeSearch 对象
        RouteSearch routeSearch = new RouteSearch(this);
        // 注册监听
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // 构造 DriveRouteQuery 类，传入路径规划的起点、终点、驾车模式以及避让区域和避让道路
        RouteSearch.DriveRouteQuery drivequery = new RouteSearch.DriveRouteQuery(
                fromAndTo, 2, null, null, "");
        // 异步路径规划驾车模式查询
        routeSearch.calculateDriveRouteAsyn(drivequery);
    }

    @Override
    public void confirmClick(View v) {

    }

    /**
     * Called only with the latLngs field, so the size check below passes and the end marker is
     * added; the start marker needs at least two points. The camera centres on the field's first
     * point at zoom 14 and the polyline is built from the field, not the parameter.
     */
    private void drawLine(List<LatLng> latLngs) {
        ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
        if (latLngs.size() > 1) {
            MarkerOptions start = new MarkerOptions().position(latLngs.get(0)).title("起点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_point)));
            markerOptions.add(start);
        }
        if (latLngs.size() == this.latLngs.size()) {
            MarkerOptions end = new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).title("终点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end_point)));
            markerOptions.add(end);
        }
        aMap.addMarkers(markerOptions, true);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                this.latLngs.get(0), 14));
        PolylineOptions options = new PolylineOptions().addAll(this.latLngs)
                .width(10).color(0xff34b9dd);
        aMap.addPolyline(options);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult dResult, int rCode) {
        // Only rCode 1000 with at least one path is drawn; any other result leaves the map as it
        // was.
        if (rCode == 1000) {
            if (dResult != null && dResult.getPaths() != null) {
                if (dResult.getPaths().size() > 0) {
                    final DrivePath drivePath = dResult.getPaths().get(0);
                    // Clearing also removes overlays drawn by earlier sources, so only the planned
                    // route remains.
                    aMap.clear();// 清理地图上的所有覆盖物
                    Route route = new Route(
                            JourneyShareActivity.this, aMap, drivePath,
                            dResult.getStartPos(),
                            dResult.getTargetPos(), null, true, "0", JourneyShareActivity.this,"");

                    drivePath.getDistance();
                    drivePath.getDuration();
                    dResult.getTaxiCost();

                    route.removeFromMap();
                    route.addToMap();
                    // The route overlay hides its node icons and then zooms the camera to fit the
                    // whole path.
                    route.setNodeIconVisibility(false);
                    route.zoomToSpan();
                }
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }

    /**
     * Map view and analytics session follow the activity lifecycle here and in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before super.onDestroy, and the location client is released
        // when initMap created it.
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * First source: the locally saved record for orderId. Database errors are printed and handled
     * like a missing record.
     */
    private void setupRecord() {
        LBSTraceClient mTraceClient = null;

        mTraceClient = new LBSTraceClient(getApplicationContext());

        PathRecord record = null;
        try {
            DbHepler = new DbAdapter(this);
            DbHepler.open();
            // The adapter is closed right after the single query; an exception before close skips
            // it.
            record = DbHepler.queryRecordByOrderId(orderId);
            DbHepler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (record != null) {
            List<AMapLocation> pathline = record.getPathline();
            AMapLocation startpoint = record.getStartpoint();
            AMapLocation endpoint = record.getEndpoint();
            // A record needs a start, an end and at least three path points; otherwise the server
            // points are tried and the method returns before hiding the progress bar.
            if (pathline == null || startpoint == null || endpoint == null || pathline.size() <= 2) {
                getTripMilePoint();
                return;
            } else {
                // startLatLng and endLatLng must be set before queryProcessedTrace, because
                // onFinished uses them for the corrected trace's markers.
                startLatLng = new LatLng(startpoint.getLatitude(),startpoint.getLongitude());
                endLatLng = new LatLng(endpoint.getLatitude(),endpoint.getLongitude());
                mOriginLatLngList = AMapDBUtil.parseLatLngList(pathline);
                // The raw trace is drawn at once in green; the corrected one is added on top in
                // blue when onFinished runs.
                addRealOriginTrace(startLatLng, endLatLng, mOriginLatLngList);
                mTraceClient.queryProcessedTrace(1, AMapDBUtil.parseTraceLocationList(pathline), LBSTraceClient.TYPE_AMAP, JourneyShareActivity.this);
                //整理过的轨迹需要服务器返回之后添加
            }
        } else {
            getTripMilePoint();
        }
        // Reached for a usable record and when no record exists, even though getTripMilePoint has
        // only just started its request in the latter case.
        trackPb.setVisibility(View.GONE);
    }

    /**
     * Shared by the server-point path and the corrected trace; each call adds a new blue polyline
     * and two markers without removing earlier ones.
     */
    private void addOriginTrace(LatLng start, LatLng end, List<LatLng> originList) {
        PolylineOptions mOriginTracePolylineOptions = new PolylineOptions();
        mOriginTracePolylineOptions.color(Color.BLUE);
        mOriginTracePolylineOptions.addAll(originList);
        mOriginPolyline = aMap.addPolyline(mOriginTracePolylineOptions);//* 增长轨迹线

        mOriginStartMarker = aMap.addMarker(new MarkerOptions()
                .position(start).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.start_point)));//添加起点Marker

        mOriginEndMarker = aMap.addMarker(new MarkerOptions()
                .position(end).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.end_point)));//添加终点Marker

        try {
            // The bounds are built from mDriverLatLngList for the server points and from
            // mGraspLatLngList otherwise. A failure here leaves the camera where it was and does
            // not stop the drawing.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(originList == mDriverLatLngList ? getDriverBounds() : getBounds(), 50));//设置轨迹范围
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Green raw trace with no markers, framed by getRealBounds over mOriginLatLngList.
     */
    private void addRealOriginTrace(LatLng start, LatLng end, List<LatLng> originList) {
        PolylineOptions mOriginTracePolylineOptions = new PolylineOptions();
        mOriginTracePolylineOptions.color(Color.GREEN);
        mOriginTracePolylineOptions.addAll(originList);
        mOriginPolyline = aMap.addPolyline(mOriginTracePolylineOptions);//* 增长轨迹线
        try {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getRealBounds(), 50));//设置轨迹范围
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Includes every point of mDriverLatLngList; with a null list the builder is built with no
     * points, and any exception from that reaches the caller's catch.
     */
    private LatLngBounds getDriverBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mDriverLatLngList == null) {
            return b.build();
        }
        for (int i = 0; i < mDriverLatLngList.size(); i++) {
            b.include(mDriverLatLngList.get(i));
        }
        return b.build();
    }

    /**
     * Same as getDriverBounds, over mGraspLatLngList.
     */
    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mGraspLatLngList == null) {
            return b.build();
        }
        for (int i = 0; i < mGraspLatLngList.size(); i++) {
            b.include(mGraspLatLngList.get(i));
        }
        return b.build();
    }

    /**
     * Same as getDriverBounds, over mOriginLatLngList.
     */
    private LatLngBounds getRealBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mOriginLatLngList == null) {
            return b.build();
        }
        for (int i = 0; i < mOriginLatLngList.size(); i++) {
            b.include(mOriginLatLngList.get(i));
        }
        return b.build();
    }

    /**
     * 轨迹纠偏完成后绘制纠偏后的轨迹
     */
    @Override
    public void onFinished(int traceStatus, List<LatLng> latLngs, int distance, int waittime) {
        // traceStatus, distance and waittime are not used; the corrected list must replace
        // mGraspLatLngList before addOriginTrace reads it through getBounds.
        mGraspLatLngList = latLngs;
        addOriginTrace(startLatLng, endLatLng, mGraspLatLngList);
    }

    @Override
    public void onRequestFailed(int arg0, String arg1) {
        // A failed correction falls back to the server points, while the green raw trace stays on
        // the map.
        getTripMilePoint();
    }

    @Override
    public void onTraceProcessing(int arg0, int arg1, List<LatLng> arg2) {

    }


}
