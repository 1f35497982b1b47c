/*
 * Runs the splash screen: onCreate starts continuous location updates, reads the stored phone
 * number and password, and after three seconds opens StartGoalActivity and finishes. The first
 * location callback, whether it succeeds or fails, starts a background thread that runs load().
 * load() builds a start request holding device details and the current lat/lng, posts it, caches
 * the returned "Data" object under APP_START and then prefetches images through loadSaveBitmap().
 * The lat and lng fields are shared between the location callback and the two request builders.
 * onDestroy stops the static location client that location() created.
 */
package activity.ixrovio.com.ixrovio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.ixrovio.bean.ErrorBean;
import com.ixrovio.bean.LogingBean;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartAppActivity extends Activity implements AMapLocationListener{
    /**
     * Set to this activity in onCreate; it is used for preferences, the cache, dialogs and
     * PhoneInfo.
     */
    private Context mContext;
    
    /**
     * Used only by logins() to map responses onto LogingBean or ErrorBean.
     */
    private Gson mGson;

    /**
     * Both values are read once in onCreate; logins() sends them and writes them back to
     * preferences on success.
     */
    private String phoneNumber;
    private String password;

    //声明AMapLocationClient类对象
    public static AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * The request builders send these strings as they stand, so a request sent before any
     * successful fix carries "0.0" for both.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    /**
     * Created on the main thread, so the delayed runnable posted in onCreate runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Lets only the first location callback start load(); later callbacks, which arrive about
     * every 100 ms, leave it false.
     */
    private boolean isLoad = true;

    /*
     * 通过网络请求start接口的错误信息
     */
    private String mError;

    /**
     * The three-second jump to StartGoalActivity does not wait for location or load(), so the
     * start request may still be running when this activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app_layout);
        mContext = this;
        mGson = new Gson();
        // Must run before any callback can arrive, because onLocationChanged relies on mContext
        // and mGson set above it.
        location();
        
        phoneNumber = Utils.getPhoneNumber(mContext);
        password = Utils.ReadSharedPreferences(mContext, "PASSWORD");
        
        // finish() after startActivity removes the splash from the back stack, so Back from the
        // next screen does not return here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartAppActivity.this,StartGoalActivity.class);
                startActivity(intent);
                finish();
            }

            //跳转到目标页面
        }, 3000);
    }

    /**
     * 通知服务器启动APP，并缓存返回的启动信息
     */
    private void load() {
        String baseUrl = "http://api.example/json";
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(baseUrl);
        sbuilder.append("?mod=comm&method=start");

        PhoneInfo phoneInfo = new PhoneInfo(StartAppActivity.this);

        // The s parameter is JSON text built by hand and appended without URL-encoding; only the
        // provider value is encoded, so other values containing quotes or '&' would change the
        // query.
        sbuilder.append("&s={\"phone_number\":");
        sbuilder.append("\""+phoneInfo.getNativePhoneNumber()+"\"");

        sbuilder.append(",\"info\":{\"os\":");
        sbuilder.append("\"Android\"");

        sbuilder.append(",\"ver\":");
        sbuilder.append("\"" + phoneInfo.getRelease() + "\"");

        sbuilder.append(",\"model\":");
        sbuilder.append("\"" + phoneInfo.getModel() + "\"");

        // The pixel field writes element 1 first and element 0 second; {720, 1280} gives
        // "1280*720".
        int[] widthAndHeight = phoneInfo.getWeithAndHeight();

        sbuilder.append(",\"pixel\":");
        sbuilder.append("\"");
        sbuilder.append(widthAndHeight[1] + "*" + widthAndHeight[0]);
        sbuilder.append("\"");

        sbuilder.append(",\"network\":");
        sbuilder.append("\"");
        String networkType = phoneInfo.GetNetworkType();
        // Any type other than the four matched strings keeps the default of 1, so an unknown
        // network is reported the same as "WIFF".
        int num = 1;
        if (networkType.equals("WIFF")) {
            num = 1;
        } else if (networkType.equals("2G")) {
            num = 2;
        } else if (networkType.equals("3G")) {
            num = 3;
        } else if (networkType.equals("4G")) {
            num = 4;
        }
        sbuilder.append(num);
        sbuilder.append("\"");

        sbuilder.append(",\"provider\":");
        sbuilder.append("\"");
        String provider = phoneInfo.getOperatorName();
        try {
            // If encoding fails, the raw operator name is appended instead.
            provider = URLEncoder.encode(provider, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        sbuilder.append(provider);
        sbuilder.append("\"");

        sbuilder.append(",\"imsi\":");
        sbuilder.append("\"" + phoneInfo.getIMSI() + "\"");

        sbuilder.append(",\"imei\":");
        sbuilder.append("\"" + phoneInfo.getIMEI() + "\"");

        //地理位置
        sbuilder.append(",\"lat\":");
        sbuilder.append("\"" + lat + "\"");

        sbuilder.append(",\"lng\":");
        sbuilder.append("\"" + lng + "\"");

        sbuilder.append("}}");

        String data = null;
        try {
            // The IOException is only printed, so a failed post leaves data null and takes the
            // network-error branch below.
            data = HttpPost.post(sbuilder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("@@@start@@@@==", "@@@@@@@@@@===" + data);
        // A literal "0" reply is treated the same as no reply.
        if (data == null || "0".equals(data)) {
            mError = "网络连接出错";
        } else {
            // Drops anything before the first '{'; "ok{\"Data\":{}}" becomes "{\"Data\":{}}". Text
            // with no '{' is left unchanged and then fails JSON parsing.
            if(data.indexOf('{') > -1) {
				data = data.substring(data.indexOf('{'));
            }
			// These are plain substring checks over the whole reply, so a reply whose payload
			// contains the word "Error" anywhere is handled as an error, even when "Data" is
			// present.
			if(data.indexOf("Error") < 0 && data.indexOf("Data") >= 0) {
				//解析json
				try {
					JSONObject dataJson = new JSONObject(data);
					JSONObject jo = dataJson.getJSONObject("Data");

					// loadSaveBitmap() reads this entry back from the cache, so the put has to
					// come before that call.
					ACache.get(mContext).put("APP_START", jo);
					GlobeAPP.getInstance(mContext);

					// Runs on this background thread; a JSONException here or in the parse above
					// is only printed, and mError is still cleared.
					loadSaveBitmap();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mError = null;
            } else {
				//提示错误
				try {
					// If the reply is not valid JSON or has no "Error" key, mError keeps its
					// earlier value, which is null on the first run, and no dialog is shown.
					JSONObject errorJson = new JSONObject(data);
					mError = errorJson.getString("Error");

				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }


        // A successful response sets mError to null, so the dialog appears only for the network
        // case or a parsed "Error" string.
        if (mError != null) {

            Utils.DialogShow(mContext, mError);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location skips the preference write but still falls through to the one-time
        // load() trigger.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //解析定位结果
                lat = String.valueOf(amapLocation.getLatitude());
                lng = String.valueOf(amapLocation.getLongitude());
                Map<String,String> map = new HashMap<String, String>();

                // Coordinates that are exactly zero are kept out of preferences, although lat and
                // lng above are still updated to them.
                if (amapLocation.getLatitude() != 0 && amapLocation.getLongitude() != 0) {
                    map.put("MAP_LAT", String.valueOf(amapLocation.getLatitude()));
                    map.put("MAP_LNG", String.valueOf(amapLocation.getLongitude()));
                }
                // String.valueOf turns a null address, province or city into the text "null" in
                // preferences.
                map.put("MAP_ADDRESS_", String.valueOf(amapLocation.getAddress()));
                map.put("MAP_ADDRESS_PROVINCE", String.valueOf(amapLocation.getProvince()));
                map.put("MAP_ADDRESS_CITY", String.valueOf(amapLocation.getCity()));
                Utils.WriteSharedPreferences(map, mContext);

                Log.e("@@@==","==lat=="+lat+"==lng=="+lng);
            } else {
                //定位失败
                Log.e("AmapError","location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            }
        }

        if (isLoad) {
            // 只启动一次请求，避免定位回调重复触发
            isLoad = false;
            // load() does blocking network I/O, so it runs on a new thread rather than on the
            // callback's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }).start();
        }
    }


    /**
     * The client is kept in a static field so that onDestroy can stop it; calling this again
     * replaces the field and leaves the earlier client without a reference.
     */
    public void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位，不只获取一次定位结果
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI。每次定位主动刷新WIFI模块会提升WIFI定位精度，但相应的会多耗费手机电量。
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(100);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    private void loadSaveBitmap() {
        JSONObject jo = ACache.get(mContext).getAsJSONObject("APP_START");
        try {
            // A missing qa_type key throws JSONException and ends the method, so no images are
            // fetched.
            JSONArray jaq = jo.getJSONArray("qa_type");
            if (jaq != null && jaq.length() > 0) {
                for (int i = 0; i < jaq.length(); i++) {
                    jo = (JSONObject) jaq.opt(i);
                    String value = jo.getString("value");
                    // The results are discarded, but a missing name or pid still throws and stops
                    // the loop at that entry.
                    jo.getString("name");
                    jo.getString("pid");

                    // A value with no '.' makes lastIndexOf return -1, and substring then throws
                    // StringIndexOutOfBoundsException, which the JSONException handler does not
                    // catch.
                    String baseUrl = value.substring(0, value.lastIndexOf("."));
                    String imgId = value.substring(value.lastIndexOf("/") + 1, value.lastIndexOf("."));
                    String tp = value.substring(value.lastIndexOf("."));
                    String path = "wtbq_" + imgId;
                    ApplicationController.getInstance().getNetWorkBitmap(value, path);

                    String bUrl = baseUrl + "_b" + tp;
                    path = "wtbq_b" + "_" + imgId;
                    ApplicationController.getInstance().getNetWorkBitmap(bUrl, path);

                    String cUrl = baseUrl + "_c" + tp;
                    path = "wtbq_c" + "_" + imgId;

                    ApplicationController.getInstance().getNetWorkBitmap(cUrl, path);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the same device block as load() plus the phone number and password, then posts a
     * login request. On success it stores the user id, member name, phone number and password in
     * preferences and caches the whole reply under LOGIN.
     */
    private void logins() {
        StringBuilder sbuilder = new StringBuilder();
        PhoneInfo phoneInfo = new PhoneInfo(StartAppActivity.this);
        String baseUrl = "http://api.example/json";
        sbuilder.append(baseUrl);
        sbuilder.append("?mod=reg&method=login");

        sbuilder.append("&s={\"phone_number\":");
        sbuilder.append("\""+phoneNumber+"\"");

        sbuilder.append(",\"psw\":");
        try {
            // JSONObject.quote adds the surrounding quotes and escapes the password before
            // URL-encoding, so unlike the other fields no manual quotes are appended.
            sbuilder.append(URLEncoder.encode(JSONObject.quote(password), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        sbuilder.append(",\"info\":{\"os\":");
        sbuilder.append("\"Android\"");

        sbuilder.append(",\"ver\":");
        sbuilder.append("\"" + phoneInfo.getRelease() + "\"");

        sbuilder.append(",\"model\":");
        sbuilder.append("\"" + phoneInfo.getModel() + "\"");

        int[] widthAndHeight = phoneInfo.getWeithAndHeight();

        sbuilder.append(",\"pixel\":");
        sbuilder.append("\"");
        sbuilder.append(widthAndHeight[1] + "*" + widthAndHeight[0]);
        sbuilder.append("\"");

        sbuilder.append(",\"network\":");
        sbuilder.append("\"");
        String networkType = phoneInfo.GetNetworkType();
        int num = 1;
        if (networkType.equals("WIFF")) {
            num = 1;
        } else if (networkType.equals("2G")) {
            num = 2;
        } else if (networkType.equals("3G")) {
            num = 3;
        } else if (networkType.equals("4G")) {
            num = 4;
        }
        sbuilder.append(num);
        sbuilder.append("\"");

        sbuilder.append(",\"provider\":");
        sbuilder.append("\"");
        String provider = phoneInfo.getOperatorName();
        try {
            provider = URLEncoder.encode(provider, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        sbuilder.append(provider);
        sbuilder.append("\"");

        sbuilder.append(",\"imsi\":");
        sbuilder.append("\"" + phoneInfo.getIMSI() + "\"");

        sbuilder.append(",\"imei\":");
        sbuilder.append("\"" + phoneInfo.getIMEI() + "\"");

        //地理位置
        sbuilder.append(",\"lat\":");
        sbuilder.append("\"" + lat + "\"");

        sbuilder.append(",\"lng\":");
        sbuilder.append("\"" + lng + "\"");

        sbuilder.append("}}");


        String data = null;
        try {
            data = HttpPost.post(sbuilder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("@@@login@@@@==", "@@@@@@@@@@===" + data);
        if (data == null || "0".equals(data)) {
            mError = "网络连接出错";
        } else {
            if (data.indexOf('{') > -1) {
                data = data.substring(data.indexOf('{'));
            }
            if (data.indexOf("Error") <0 && data.indexOf("Data") >= 0) {
                LogingBean bean = mGson.fromJson(data,LogingBean.class);
                Map<String,String> map = new HashMap<String, String>();
                // These early returns skip the handler message at the end, so a reply that parses
                // without Data sends no notification.
                if(bean == null) {
                    return;
                }
                if(bean.getData() == null) {
                    return;
                }
                // Reads getRes() without a null check, so a Data object that has no res part
                // throws NullPointerException here.
                map.put("USER_ID", String.valueOf(bean.getData().getRes().getMember_id()));
                map.put("MEMBER_NAME", String.valueOf(bean.getData().getRes().getMember_name()));
                map.put("PHONE_NUMBER", phoneNumber);
                map.put("PASSWORD",password);
                Utils.WriteSharedPreferences(map, getApplicationContext());

                JSONObject jo = Utils.getJSONObject(data);
                ACache.get(mContext).put("LOGIN", jo);

                mError = null;
            } else {
                // If the reply is not valid JSON, Gson throws; if it parses to null, getError()
                // throws NullPointerException.
                ErrorBean bean = mGson.fromJson(data,ErrorBean.class);
                mError = bean.getError();
            }
        }
        Message msg = new Message();
        msg.what = 0x00;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the static client; if another instance has since replaced it through location(),
        // this stops that newer client.
        mLocationClient.stopLocation();//停止定位
    }

}
