/*
 * Shows an AMap 2D map with either problem markers or driver markers around the user's position,
 * and keeps them refreshed. Location fixes and the centre the camera settles on both update the
 * static meLat/meLng, and each refresh goes through send(). send() picks the mode from isProClick
 * and runs load() or loadCars() on a new thread. Those methods build a query URL, post it, keep
 * the parsed JSON array and the raw result, then call sendMessage() so that mHandler clears the
 * old markers and draws new ones. A repeating runnable on the same handler polls a cached
 * unread-message count every refershTime milliseconds and updates the badge.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.GlobeAPP;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.map.MapPopupWindows;
import activity.ixrovio.com.ixrovio.map.ProblemDetailsActivity;
import activity.ixrovio.com.ixrovio.map.ProblemListActivity;
import activity.ixrovio.com.ixrovio.map.ProblemMessageActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the map as the location source, the location client's callback, the marker
 * and info-window click handler, the info-window view factory and the camera listener, so most map
 * events end up in this class.
 */
public class MapFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

    private AMap aMap;
    private Gson mGson;
    private Context mContext;
    private MapView mapView;
    private ImageView mListImageView;
    private ImageView mLocationImage;
    private ImageView mConditionImage;
    private RelativeLayout mMessageRela;
    private TextView mMessageNumTv;
    private TextView mCarHeadTv;
    private TextView mProblemHeadTv;
    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private Dialog mDialog;
    private AMapLocation mAMapLocation;
    private View mFragmentView;
    private LayoutInflater mInflater;
    private String moveTimeNum;
    private String mIndex;
    /**
     * Every camera callback checks this flag first; it starts true, and only while it is true do
     * camera moves pause location and start the reload countdown.
     */
    private boolean isMarkerClick = true;
    private boolean isProClick = true;
    /**
     * Delay in milliseconds between polls of the unread-message count by runnable.
     */
    private long refershTime = 3000;
    private String mMapMessageNum;
    /**
     * Reads the unread count from the shared ACache under "MAIN_MAP_MESSAGE_NUM" and hides the
     * badge when it is null or "0". It then re-posts itself, so it repeats every refershTime ms
     * until onDestroyView or onDestroy removes it from mHandler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mMapMessageNum = ApplicationController.getACacheInstance.getAsString("MAIN_MAP_MESSAGE_NUM");
            mMapMessageNum = Utils.null2value(mMapMessageNum, true);
            if (mMapMessageNum == null || mMapMessageNum.equals("0")) {
                mMessageNumTv.setText("");
                mMessageNumTv.setVisibility(View.INVISIBLE);
            } else {
                mMessageNumTv.setText(mMapMessageNum);
                mMessageNumTv.setVisibility(View.VISIBLE);
            }
            mHandler.postDelayed(this, refershTime);
        }
    };
    /**
     * Runs on the looper of the thread that built the fragment and receives what=0 after load()
     * and what=1 after loadCars(). Both marker lists are removed before drawing, so switching tabs
     * leaves only the markers of the current mode. The same handler also carries runnable and
     * runnableMoveTime, which is why onDestroy clears all of its callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 先清后添加
            if (markerProList != null && markerProList.size() > 0) {
                for (Marker marker : markerProList) {
                    marker.remove();
                }
            }
            if (markerCarList != null && markerCarList.size() > 0) {
                for (Marker marker : markerCarList) {
                    marker.remove();
                }
            }
            if (msg.what == 0) {
                addProblemMarker();
            } else if (msg.what == 1) {
                addCarMarker();
            }
        }
    };
    /** 问题标注 **/
    private JSONArray mProblemJsonArray;
    /**
     * Set to null each time a request succeeds.
     */
    private String mError;
    /**
     * Null until the first addProblemMarker call; each call then replaces the list and the options
     * list with new ones.
     */
    List<Marker> markerProList = null;
    List<MarkerOptions> markerProOptionses = null;
    /** 交通标注 **/
    private JSONArray mCarJsonArray;
    /**
     * Same lifecycle as markerProList, for the driver markers built by addCarMarker.
     */
    List<Marker> markerCarList = null;
    List<MarkerOptions> markerCarOptionses = null;
    /**
     * Tick counter for the reload countdown that starts after a camera move; onCameraChange and
     * the countdown itself reset it to 0.
     */
    private double moveTime = 0;
    /**
     * Each tick adds one and re-posts itself 1 ms later until moveTime equals moveTimeNum * 3000.
     * It then stops location, reloads with the camera centre now held in meLat/meLng, resets the
     * counter and stops posting.
     */
    Runnable runnableMoveTime = new Runnable() {
        @Override
        public void run() {
            moveTime++;
            boolean isOk = false;
            if (moveTimeNum == null || moveTimeNum.length() == 0) {
                moveTimeNum = "6";
            }
            // With the default "6" the target is 6 * 3000 = 18000 ticks. Because moveTime starts
            // at 0 and rises by exactly 1 each tick, the equality check on the next line hits once
            // the count reaches that number.
            double time = Double.parseDouble(moveTimeNum) * 3000;
            if (moveTime == time) {
                stopLocation();
                MapFragment.this.send();
                moveTime = 0;
                isOk = true;
            }
            if (isOk) {
                mHandler.removeCallbacks(runnableMoveTime);
            } else {
                mHandler.postDelayed(this, 1);
            }
        }
    };
    /**
     * Handed to MapPopupWindows when the condition icon is tapped. Any message it receives reruns
     * send() in the current mode, so a changed mCarCondition takes effect right away.
     */
    public Handler mPopupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            MapFragment.this.send();
            super.handleMessage(msg);
        }

    };
    /** 交通条件 **/
    public static String mCarCondition = "-1";
    /** 上次坐标 ==问题== **/
    public static String mProLastLat;
    /**
     * These three hold the coordinates and raw response of the last problem query whose result
     * contained "Data"; the list button passes them on when the problem tab is active.
     */
    public static String mProLastLng;
    public static String mProLastProResult;
    /** 上次坐标 ==交通== **/
    public static String mCarLastLat;
    /**
     * These three do the same for the last driver query, which the list button passes on when the
     * car tab is active.
     */
    public static String mCarLastLng;
    public static String mCarLastResult;
    /** 判断Fragment是否是可见状态 **/
    public static boolean isLook = false;
    /** 当前经纬度 **/
    public static String meLat;
    /**
     * Position used by every query: onLocationChanged writes the fix here and onCameraChangeFinish
     * writes the map centre, so whichever of them ran last decides the query point.
     */
    public static String meLng;
    public static Double LocationLat;
    /**
     * Unlike meLat/meLng, these come only from real location fixes. The my-location button uses
     * them, so it does nothing until the first successful fix.
     */
    public static Double LocationLng;
    /** 城区编码、街道信息 **/
    public static String cityCode;
    public static String cityRoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化
     */
    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 是否是可见状态
     */
    @Override
    protected void lazyLoad() {
        if (isVisible) {
            Log.e("=====MapFragment==", "==可见===");
            Log.e("==Map===", "===mIndex==" + mIndex);
            isLook = true;
        } else {
            Log.e("=====MapFragment==", "==不可见===");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once per instance and reused when the view is recreated. All
        // the lookups, listeners and maps below are still redone on every call.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_main_map, container, false);
        }
        // 初始化
        mInflater = inflater;
        mContext = getActivity();
        mGson = new Gson();
        // Both lookup maps start empty again on every view creation, so markers drawn before that
        // point can no longer be matched by id or question.
        problemMarkData = new HashMap<String, Map<String, String>>();
        carMarkData = new HashMap<String, String>();
        mDialog = ApplicationController.getDialog(mContext);
        mapView = (MapView) mFragmentView.findViewById(R.id.fragment_main_map_map);
        // MapView requires the host's onCreate to be forwarded before getMap is called in
        // mapLocation.
        mapView.onCreate(savedInstanceState);
        // Stored setting for the reload countdown length; runnableMoveTime replaces a null or
        // empty value with "6".
        moveTimeNum = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "MoveMapLoad");

        // 问题
        mCarHeadTv = (TextView) mFragmentView.findViewById(R.id.fragment_main_map_head_car);
        mProblemHeadTv = (TextView) mFragmentView.findViewById(R.id.fragment_main_map_head_problem);
        mConditionImage = (ImageView) mFragmentView.findViewById(R.id.fragment_main_map_head_condition);
        mLocationImage = (ImageView) mFragmentView.findViewById(R.id.fragment_main_map_buttom_list_location);
        mMessageRela = (RelativeLayout) mFragmentView.findViewById(R.id.fragment_main_map_head_message);
        mMessageRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageNumTv.setText("");
                mMessageNumTv.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(mContext, ProblemMessageActivity.class);
                startActivity(intent);
            }
        });
        mMessageNumTv = (TextView) mFragmentView.findViewById(R.id.fragment_main_map_head_message_number);
        mListImageView = (ImageView) mFragmentView.findViewById(R.id.fragment_main_map_buttom_list);
        // The map and its listeners must exist before init, and init must run before location().
        // init's performClick only queries when meLat is already set, so on a first start the
        // first fix is what triggers a reload.
        this.mapLocation();
        init();
        // 开启定位
        this.location();
        // 消息推送数量Handler
        mHandler.postDelayed(runnable, refershTime);
        return mFragmentView;
    }

    private void init() {
        // 交通条件
        mCarHeadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProClick = false;
                // ===车
                mCarHeadTv.setTextColor(Color.parseColor("#0092e9"));
                mProblemHeadTv.setTextColor(Color.parseColor("#FFFFFF"));
                mCarHeadTv.setBackgroundResource(R.mipmap.fx_44);
                mProblemHeadTv.setBackgroundResource(R.mipmap.fx_45);
                mMessageRela.setVisibility(View.GONE);
                mConditionImage.setVisibility(View.VISIBLE);
                // 发送搜车请求
                if (meLat != null && meLng != null) {
                    MapFragment.this.send();
                }
            }
        });
        // 问题
        mProblemHeadTv.setOnClickListener(new View.OnClickListener() {
            // Switches back to problem mode: send() will call load(), the message badge is shown
            // and the condition icon is hidden.
            @Override
            public void onClick(View v) {
                isProClick = true;
                mCarHeadTv.setBackgroundResource(R.mipmap.fx_46);
                mProblemHeadTv.setBackgroundResource(R.mipmap.fx_47);
                mProblemHeadTv.setTextColor(Color.parseColor("#0092e9"));
                mCarHeadTv.setTextColor(Color.parseColor("#FFFFFF"));
                mMessageRela.setVisibility(View.VISIBLE);
                mConditionImage.setVisibility(View.GONE);
                // 发送问题请求
                if (meLat != null && meLng != null) {
                    MapFragment.this.send();
                }
            }
        });

        // 首次执行交通点click事件
        mCarHeadTv.performClick();

        // 条件
        mConditionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets mPopupHandler so it can ask for a reload after the condition
                // changes.
                new MapPopupWindows(mContext, mFragmentView, mPopupHandler);
            }
        });
        // ListView
        mListImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProblemListActivity.class);
                // The list screen gets the last stored result of the active mode instead of
                // running a new query. "0" marks a problem list and "1" marks a driver list, which
                // also receives the condition.
                if (isProClick) {
                    intent.putExtra(ProblemListActivity.PROLAT, mProLastLat);
                    intent.putExtra(ProblemListActivity.PROLNG, mProLastLng);
                    intent.putExtra(ProblemListActivity.PRORESULT, mProLastProResult);
                    intent.putExtra(ProblemListActivity.PROORCARRESULT, "0");
                } else {
                    intent.putExtra(ProblemListActivity.PROLAT, mCarLastLat);
                    intent.putExtra(ProblemListActivity.PROLNG, mCarLastLng);
                    intent.putExtra(ProblemListActivity.CARRESULT, mCarLastResult);
                    intent.putExtra(ProblemListActivity.PROORCARRESULT, "1");
                    intent.putExtra(ProblemListActivity.CARCONDITION, mCarCondition);
                }
                startActivity(intent);
            }
        });
        // 我的位置
        mLocationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values stay null until the first successful fix, and the camera moves only
                // after that.
                if (LocationLat != null && LocationLng != null) {
                    // 方式一
                    LatLng mLatLng = new LatLng(LocationLat, LocationLng);
                    CameraUpdate mUpdate = CameraUpdateFactory.changeLatLng(mLatLng);
                    aMap.moveCamera(mUpdate);
                }
            }
        });
    }

    /**
     * 初始化设置地图, 缩放地图, 周边显示
     */
    private void mapLocation() {
        // The map and its listeners are set up once per fragment instance; later calls only
        // restyle and clear it.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        // 地图类型
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Clears anything left on the map from an earlier view; the marker lists are not updated
        // here.
        aMap.clear();

        // 设置定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.fx_14));
        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(5f);
        aMap.setMyLocationStyle(myLocationStyle);
        // The map calls activate() with its listener. onLocationChanged forwards fixes to that
        // listener, which draws the position dot styled above.
        aMap.setLocationSource(this);// 设置定位监听
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        aMap.getUiSettings().setZoomControlsEnabled(false);// 隐藏+-加减号

        // 显示定位层
        aMap.setMyLocationEnabled(true);

        // Zoom level 16 is applied first; the saved centre, if any, is then animated to at that
        // zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));


        // =========camera 设置中心点 位置=========

        double cameraLat = Double.parseDouble(Utils.null2value(Utils.getPreferencesString(mContext, "MAP_LAT"), true));
        double cameraLng = Double.parseDouble(Utils.null2value(Utils.getPreferencesString(mContext, "MAP_LNG"), true));

        if (cameraLat != 0 && cameraLng != 0) {
            LatLng cameraLatLng = new LatLng(cameraLat, cameraLng);
            CameraUpdate mUpdate = CameraUpdateFactory.changeLatLng(cameraLatLng);
            aMap.animateCamera(mUpdate);
        }

    }

    /**
     * 查询条件. 开启定位
     */
    private void location() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    private void setUpMap() {
        // Registers this fragment for map-loaded, marker-click, info-window-click,
        // info-window-view and camera events.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onMapLoaded() {// Maploaded 地图加载成功

    }

    @Override
    public void onResume() {
        // Map lifecycle calls are forwarded only once onCreateView has created the map view.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // deactivate holds no logic, so pausing stops only the map view and not the location
        // client.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        // Resumes location updates whenever the fragment becomes started again; this also restarts
        // fixes that a camera move had stopped.
        super.onStart();
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Passing null removes every pending runnable and message on mHandler, including the badge
        // poll, the countdown and any undelivered marker messages.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 消息数量刷新随视图停止, onCreateView 重新开始
        mHandler.removeCallbacks(runnable);
        // Stops location when the view goes, even if the fragment itself stays alive.
        mLocationClient.stopLocation();
        // 关闭定位
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Saved so onLocationChanged can forward fixes to the map's position layer.
        mListener = listener;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {

                amapLocation.getLocationType();

                meLat = String.valueOf(amapLocation.getLatitude());
                meLng = String.valueOf(amapLocation.getLongitude());
                LocationLat = amapLocation.getLatitude();
                LocationLng = amapLocation.getLongitude();

                if (meLat != null && meLng != null) {
                    // Caches the position in the form "lat#lng"; for example 30.5 and 114.3 become
                    // "30.5#114.3".
                    String mlatLng = meLat + "#" + meLng;
                    ACache.get(mContext).put("MY_LAT_LNG", mlatLng);
                }

                amapLocation.getAccuracy();// 获取精度信息

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);// 定位时间
                String address = amapLocation.getAddress();
                amapLocation.getCountry();// 国家信息
                amapLocation.getProvince();// 省信息
                amapLocation.getCity();// 城市信息
                amapLocation.getDistrict();// 城区信息
                amapLocation.getRoad();// 街道信息

                cityCode = amapLocation.getCityCode();// 城区编码
                cityRoad = amapLocation.getRoad();// 街道信息
                amapLocation.getAdCode();// 地区编码

                Log.e(
                        "=11==isLook===" + isLook,
                        "===String====getLatitude=" + amapLocation.getLatitude() + "==getLongitude=="
                                + amapLocation.getLongitude() + "==getAddress==" + amapLocation.getAddress()
                                + "==getAccuracy==" + amapLocation.getAccuracy() + "==getAltitude=="
                                + amapLocation.getAltitude());

                Map<String, String> map = new HashMap<String, String>();
                // Zero coordinates are not written, so a zero fix cannot replace the saved camera
                // centre that mapLocation reads. The address, province and city are written on
                // every fix.
                if (amapLocation.getLatitude() != 0 && amapLocation.getLongitude() != 0) {
                    map.put("MAP_LAT", String.valueOf(amapLocation.getLatitude()));
                    map.put("MAP_LNG", String.valueOf(amapLocation.getLongitude()));
                }
                map.put("MAP_ADDRESS_", address);
                map.put("MAP_ADDRESS_PROVINCE", String.valueOf(amapLocation.getProvince()));
                map.put("MAP_ADDRESS_CITY", String.valueOf(amapLocation.getCity()));
                Utils.WriteSharedPreferences(map, mContext);

                // With a 2000 ms interval, each fix while isLook is true starts a new background
                // query at the new position.
                if (isLook == true) {
                    // 按当前经纬度查询
                    MapFragment.this.send();
                }

            } else {
                String errText = "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo();
                Log.e("AmapError", errText);
            }
        }
        // The fix is forwarded to the map even when it carries an error code, as long as the map
        // has called activate().
        if (mListener != null && amapLocation != null) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            mAMapLocation = amapLocation;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {// 信息窗点击事件

    }

    private Map<String, Map<String, String>> problemMarkData;
    private Map<String, String> carMarkData;

    @Override
    public boolean onMarkerClick(Marker marker) {
        String marker_id = marker.getId();
        String member_id = carMarkData.get(marker_id);
        if (member_id != null) {
            MainActivity.headImageIntent(mContext, member_id);
        } else {
            // 切换信息窗口显示
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();// 隐藏信息窗口
            } else {
                marker.showInfoWindow();// 显示信息窗口
            }
        }
        return true;

    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = mInflater.inflate(R.layout.marker_infowindow_view, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * These two are shared fields, so the info-window click always uses the marker that was
     * rendered most recently.
     */
    private String infowindowtext;
    private String question_id;

    /**
     * The title is the question text and the snippet is the question id for problem markers;
     * driver markers have no title, so render leaves the title blank and a tap on their window
     * does nothing. Only the plain trimmed text of the span reaches the TextView.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        question_id = marker.getSnippet();
        TextView titleUi = ((TextView) view.findViewById(R.id.marker_infowindow_view_title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
            titleUi.setTextSize(13);
            titleUi.setText(titleText.toString().trim());
        } else {
            titleUi.setText("");
        }
        infowindowtext = titleUi.getText().toString();


        // InfoWindow信息点击
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored unless both a question id and a title are present.
                if (question_id == null || question_id.length() == 0 || infowindowtext == null
                        || infowindowtext.length() == 0) {

                } else {
                    // 进入问题详情页
                    Intent intent = new Intent(mContext, ProblemDetailsActivity.class);
                    intent.putExtra(ProblemDetailsActivity.PROLAT, meLat);
                    intent.putExtra(ProblemDetailsActivity.PROLNG, meLng);
                    intent.putExtra(ProblemDetailsActivity.QUESTIONID, question_id);

                    // Reads the poster's name that addProblemMarker stored under this question id.
                    String member_name = problemMarkData.get(question_id).get("member_name");
                    intent.putExtra(ProblemDetailsActivity.MEMBERNAME, member_name);
                    intent.putExtra(ProblemDetailsActivity.JULI, "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View getInfoContents(com.amap.api.maps2d.model.Marker marker) {
        // Returning null leaves the full window to getInfoWindow.
        return null;
    }


    /**
     * 路况条件查询=====
     */
    private void send() {
        if (isProClick == true) {
            // 问题
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MapFragment.this.load();
                }
            }).start();
        } else {
            // 交通
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MapFragment.this.loadCars();
                }
            }).start();
        }
    }

    /**
     * 停止定位====
     */
    private void stopLocation() {
        // 停止定位
        mLocationClient.stopLocation();
    }

    /**
     * 发送标注消息
     *
     * @param what ====== msg.what
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    /**
     * Builds the question_list query. The s parameter is a JSON object holding lat, lng, count 0,
     * id 0, province and city. Only the province and city are URL-encoded; the coordinates are
     * inserted as they are.
     */
    private void load() {
        // 问题列表相关
        // s={"lat","lng"（经纬度）,"count"（条数）,"id"（最小ID）}
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.service.example/json");
        sb.append("?mod=discovery&method=question_list");
        sb.append("&s=");
        sb.append("{");
        sb.append("\"lat\":\"");
        sb.append(meLat);
        sb.append("\",");
        sb.append("\"lng\":\"");
        sb.append(meLng);
        sb.append("\",");
        sb.append("\"count\":\"");
        sb.append(0);
        sb.append("\",");
        sb.append("\"id\":\"");
        sb.append("0");
        sb.append("\",");
        sb.append("\"provance\":\"");
        // 省份
        String mAddress = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE"), false);
        // indexOf finds the first occurrence, so the suffix is removed only when the first 省 or 市
        // is the last character. For example "浙江省" becomes "浙江" before it is encoded.
        if (mAddress.length() > 0
                && (mAddress.indexOf("省") == (mAddress.length() - 1) || mAddress.indexOf("市") == (mAddress.length() - 1))) {
            mAddress = mAddress.substring(0, mAddress.length() - 1);
        }
        try {
            mAddress = URLEncoder.encode(mAddress, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(mAddress);
        // 市区
        String mAddressCity = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_CITY"), false);
        // The same trim applies to the city with 市 or 区; for example "杭州市" becomes "杭州".
        if (mAddressCity.length() > 0
                && (mAddressCity.indexOf("市") == (mAddressCity.length() - 1) || mAddressCity.indexOf("区") == (mAddressCity.length() - 1))) {
            mAddressCity = mAddressCity.substring(0, mAddressCity.length() - 1);
        }
        try {
            mAddressCity = URLEncoder.encode(mAddressCity, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("\",");
        sb.append("\"city\":\"");
        sb.append(mAddressCity);
        sb.append("\"");
        sb.append("}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result (from a failed post) or the text "0" means no data, and nothing changes.
        if ((result != null) && !result.equals("0")) {
            // Anything before the first '{' is cut off so that the rest parses as JSON.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            Log.e("@@@question_list@@==", "@@@@@@@@@@===" + result);
            // Any response containing "Error" is dropped and the old markers stay in place.
            if (result.indexOf("Error") >= 0) {
                return;
            }
            // The stored result and coordinates are updated only here, so the list screen always
            // gets the last result that contained "Data".
            if (result.indexOf("Data") >= 0) {
                // 记录上次经纬度和请求结果
                mProLastLat = meLat;
                mProLastLng = meLng;
                mProLastProResult = result;
                mError = null;
                mProblemJsonArray = Utils.getJSONArray(result);
                sendMessage(0);
            }
        }
    }

    /**
     * Builds the same kind of query for member_list, with the road condition in place of count. An
     * empty response is also treated as no data.
     */
    private void loadCars() {
        // 司机列表相关
        // s={"lat","lng"(经纬度),"condition"(路况),"id"}
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.service.example/json");
        sb.append("?mod=discovery&method=member_list");
        sb.append("&s=");
        sb.append("{");
        sb.append("\"lat\":\"");
        sb.append(meLat);
        sb.append("\",");
        sb.append("\"lng\":\"");
        sb.append(meLng);
        sb.append("\",");
        sb.append("\"condition\":\"");
        sb.append(mCarCondition);
        sb.append("\",");
        sb.append("\"id\":\"");
        sb.append("0");
        sb.append("\",");
        sb.append("\"provance\":\"");
        // 省份
        String mAddress = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE"), false);
        if (mAddress.length() > 0
                && (mAddress.indexOf("省") == (mAddress.length() - 1) || mAddress.indexOf("市") == (mAddress.length() - 1))) {
            // Drops a trailing province or city suffix exactly as load() does.
            mAddress = mAddress.substring(0, (mAddress.length() - 1));
        }
        try {
            mAddress = URLEncoder.encode(mAddress, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(mAddress);
        // 市区
        String mAddressCity = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_CITY"), false);
        if (mAddressCity.length() > 0
                && (mAddressCity.indexOf("市") == (mAddressCity.length() - 1) || mAddressCity.indexOf("区") == (mAddressCity.length() - 1))) {
            mAddressCity = mAddressCity.substring(0, mAddressCity.length() - 1);
        }
        sb.append("\",");
        sb.append("\"city\":\"");
        try {
            mAddressCity = URLEncoder.encode(mAddressCity, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(mAddressCity);
        sb.append("\"");
        sb.append("}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if ((result != null) && !result.equals("0") && result.length() > 0) {
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            Log.e("@@@member_list@@==" + "mCarCondition===" + mCarCondition, "@@@@@@@@@@===" + result);
            if (result.indexOf("Error") >= 0) {
                return;
            }
            if (result.indexOf("Data") >= 0) {
                // 保存上次经纬度和请求数据
                mCarLastLat = meLat;
                mCarLastLng = meLng;
                mCarLastResult = result;
                mError = null;
                mCarJsonArray = Utils.getJSONArray(result);
                sendMessage(1);
            }
        }
    }

    /**
     * 问题标注
     */
    private void addProblemMarker() {
        // An empty or missing array leaves the map empty, since the handler has already removed
        // the old markers. An entry missing a field is skipped through the JSONException catch.
        if (mProblemJsonArray != null && mProblemJsonArray.length() != 0) {
            markerProOptionses = new ArrayList<MarkerOptions>();
            markerProList = new ArrayList<Marker>();
            for (int i = 0; i < mProblemJsonArray.length(); i++) {
                JSONObject jo = (JSONObject) mProblemJsonArray.opt(i);
                // 标点view
                RelativeLayout headRelaView = (RelativeLayout) mInflater.inflate(
                        R.layout.fragment_map_problem_marker_view, null);
                ImageView imageView = (ImageView) headRelaView.findViewById(R.id.fragment_map_problem_marker_view_image);
                try {
                    String url = jo.getString("label_pic");
                    String question_id = jo.getString("question_id");

                    String member_name = jo.getString("member_name");

                    if (url == null || url.length() <= 0 || url.equals("null")) {
                        imageView.setImageResource(R.mipmap.fx_10);
                    } else {
                        // The cache key is the file name between the last "/" and the last ".";
                        // for example ".../a12.png" gives "wtbq_b_a12". On a cache miss a download
                        // is started under that key and the placeholder is shown until a later
                        // redraw finds the bitmap.
                        String imageName = url.substring(url.lastIndexOf("/") + 1, (url.lastIndexOf(".")));
                        String key = "wtbq_b_" + imageName;
                        Bitmap bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
                        Log.e("=====key==" + key, "=====url===" + url);
                        if (bitmap == null) {
                            ApplicationController.getInstance().getNetWorkBitmap(url, key);
                            imageView.setImageResource(R.mipmap.fx_10);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    // 经纬度
                    double lat = Double.parseDouble(jo.getString("lat"));
                    double lng = Double.parseDouble(jo.getString("lng"));
                    String title = jo.getString("question_contents");
                    title = Utils.getGLStr(title);
                    // Titles of 10 or more characters are broken after the tenth; a 14-character
                    // text becomes 10 characters, a newline, then 4.
                    if (title != null && title.length() >= 10) {
                        String va1 = title.substring(0, 10);
                        String va2 = title.substring(10);
                        title = va1 + "\n" + va2;
                    }
                    // 位置
                    LatLng latLng = new LatLng(lat, lng);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(latLng);
                    markerOption.title(title);
                    markerOption.snippet(question_id);
                    markerOption.draggable(false);// 控制是否准许点击移动
                    // fromView captures the layout as it looks at this moment, so an icon loaded
                    // later does not change this marker.
                    markerOption.icon(BitmapDescriptorFactory.fromView(headRelaView));
                    markerProOptionses.add(markerOption);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("question_id", question_id);
                    map.put("member_name", member_name);
                    // Keyed by question id, which render() also reads from the marker snippet.
                    problemMarkData.put(question_id, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If no entry parsed, markerProList stays an empty list.
            if (markerProOptionses == null || markerProOptionses.size() == 0) {
                return;
            }
            for (int i = 0; i < markerProOptionses.size(); i++) {
                MarkerOptions markerOption = markerProOptionses.get(i);
                Marker marker = aMap.addMarker(markerOption);

                markerProList.add(marker);

            }

        }
    }

    /**
     * 交通标注
     */
    private void addCarMarker() {
        // Builds a marker for each driver from the last reported position. For the signed-in user
        // the position saved in preferences is used instead, so their marker matches the local
        // fix.
        if (mCarJsonArray != null && mCarJsonArray.length() != 0) {
            markerCarOptionses = new ArrayList<MarkerOptions>();
            markerCarList = new ArrayList<Marker>();
            for (int i = 0; i < mCarJsonArray.length(); i++) {
                JSONObject jo = (JSONObject) mCarJsonArray.opt(i);
                try {

                    String memberId = jo.getString("member_id");
                    String url = jo.getString("member_avatar");
                    String userId = Utils.getUserId(mContext);

                    double lat = Double.parseDouble(jo.getString("last_lat"));
                    double lng = Double.parseDouble(jo.getString("last_lng"));
                    if (userId.equals(memberId)) {

                        lat = Double.parseDouble(Utils.null2value(
                                Utils.getPreferencesString(mContext, "MAP_LAT"), true));
                        lng = Double.parseDouble(Utils.null2value(
                                Utils.getPreferencesString(mContext, "MAP_LNG"), true));
                    }

                    // 位置
                    LatLng latLng = new LatLng(lat, lng);

                    Log.e("=====111=====", "memberId===" + memberId + "==url==" + url);

                    // 标点view
                    RelativeLayout headRelaView = (RelativeLayout) mInflater.inflate(
                            R.layout.fragment_map_car_head_imageview, null);
                    ImageView imageView = (ImageView) headRelaView.findViewById(R.id.fragment_map_car_head_image);

                    // The avatar is set before fromView snapshots the layout below, so it appears
                    // on the icon only if it is already in place at that moment.
                    Utils.setAvatar(url, imageView, memberId, mContext);

                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(latLng);
                    markerOption.snippet(memberId);
                    markerOption.draggable(false);// 控制是否准许点击移动
                    markerOption.icon(BitmapDescriptorFactory.fromView(headRelaView));
                    markerCarOptionses.add(markerOption);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (markerCarOptionses == null || markerCarOptionses.size() == 0) {
                return;
            }

            for (int i = 0; i < markerCarOptionses.size(); i++) {
                MarkerOptions markerOption = markerCarOptionses.get(i);
                Marker marker = aMap.addMarker(markerOption);

                // ------记录=============
                String member_id = markerOption.getSnippet();
                String mark_Id = marker.getId();// markerId

                carMarkData.put(mark_Id, member_id);

                markerCarList.add(marker);
            }

        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (isMarkerClick == true) {
            mLocationClient.stopLocation();
            moveTime = 0;
            mHandler.removeCallbacks(runnableMoveTime);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        if (isMarkerClick == true) {
            // Starts the countdown again and records the new centre as the query point. Location
            // stays stopped until onStart restarts it, so later queries use this centre.
            mHandler.postDelayed(runnableMoveTime, 1);
            // 这里将地图最新位置的经纬度记录
            CameraPosition cp = aMap.getCameraPosition();
            LatLng latlng = cp.target;
            double lat = latlng.latitude;
            double lng = latlng.longitude;
            meLat = String.valueOf(lat);
            meLng = String.valueOf(lng);
            float zoom = cp.zoom; // 当前地图缩放级别
            Log.e("@@@移动地图后@@==", "===lat===" + lat + "==lng==" + lng + "===" + zoom);
        }
    }

    /**
     * 计算两点距离
     *
     * @param startLatlng 起点经纬度
     * @param endLatlng   终点经纬度
     * @return 距离(单位M)
     */
    public static float getDistance(LatLng startLatlng, LatLng endLatlng) {
        return AMapUtils.calculateLineDistance(startLatlng, endLatlng);
    }

}
