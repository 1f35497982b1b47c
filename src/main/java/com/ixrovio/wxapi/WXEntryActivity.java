/*
 * Serves as the app's splash screen and as the WeChat SDK callback screen. onCreate stores a QQ
 * SDK instance, a WeChat API handle and this activity as the context in static fields, then passes
 * the launch intent to the WeChat SDK; if that leads onResp to finish the page, nothing else runs.
 * Otherwise it starts AMap location and, after three seconds, opens the main or welcome screen,
 * starting a background login when the user is logged in. The first location callback starts a
 * background start-up request, whose data is cached and used to prefetch images. The static
 * QQShare and WXShare methods depend on the handles onCreate sets, and WXShare's handler is
 * messaged from onResp on success.
 */
package com.ixrovio.wxapi;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.GlobeAPP;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.StartGoalActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.FileHelper;
import com.ixrovio.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives both WeChat SDK requests and responses and AMap position fixes, so the
 * splash flow and the share callbacks share the same static state.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, AMapLocationListener{

    /**
     * Replaced on each location() call and stopped in onDestroy, which ends the repeating fixes.
     */
    public static AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private Handler mHandler = new Handler();
    /**
     * Set to this activity in onCreate and read by the static login, QQShare and WXShare methods,
     * so those need onCreate to have run first; QQShare also casts it to Activity.
     */
    private static Context mContext;
    private static Gson mGson;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WXACTIVITYID = "WXACTIVITYID";
    /**
     * Used by WXShare to send requests and by onNewIntent to route later callbacks, so it holds
     * whatever handle the latest onCreate registered.
     */
    public static IWXAPI mWxapi;

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static Tencent mTencent;
    
    /**
     * Holds the handler from the latest WXShare call; onResp sends it an empty message only when
     * errCode is 0.
     */
    private static Handler mShareHandler;

    /**
     * load sets this to a message on failure and back to null on success.
     */
    private String mError;

    /**
     * Both stay 0 until a fix succeeds, so a request built before that sends "0.0" as its
     * coordinates.
     */
    private static double lat = 0;
    private static double lng = 0;
    /**
     * Starts true and is set false at the first location callback, so load runs at most once per
     * instance.
     */
    private boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app_layout);

        mContext = WXEntryActivity.this;
        mGson = new Gson();

        AppManager.getAppManager().addActivity(WXACTIVITYID, this);

        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        mWxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxapi.registerApp(WX_APP_ID);
        // When the intent carries an SDK response, onResp shows the result and calls finish(),
        // which is why the isFinishing check below stops the splash flow.
        mWxapi.handleIntent(getIntent(), this);
        if (isFinishing()) {
            return; // 分享、授权的回调已处理完（onResp 已结束本页）
        }

        // Location starts before the timed routing so the first fix can trigger load in parallel.
        location();

        /**
         * 故意使屏幕停3秒才进行判断
         */
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // login does a blocking HTTP post, so it runs on its own thread, and the main
                // screen opens at once without waiting for its result.
                boolean islogin = Utils.isLogin(mContext);
                if (islogin) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            login();
                        }
                    }).start();// 登陆

                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                } else {
                    // 跳转到欢迎页面
                    Intent intent = new Intent(mContext, StartGoalActivity.class);
                    startActivity(intent);
                }
            }
        }, 3000);
    }

    /**
     * Builds a request URL with mod=comm, method=start and a hand-built JSON object in the s
     * parameter, posts it on the calling worker thread, and on success caches the Data object and
     * prefetches its images.
     */
    private void load() {

        StringBuilder sb = new StringBuilder();
        sb.append("http://app.example/json");// 网络地址
        PhoneInfo ph = new PhoneInfo(this);

        // 动态读取手机号码
        SharedPreferences prefs = mContext.getSharedPreferences(
                Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is an empty string, so an unset number falls back to the number reported by
        // PhoneInfo.
        String phone = prefs.getString("PHONE_NUMBER", "");
        if (phone == null || phone.length() == 0) {
            phone = null2value(ph.getNativePhoneNumber());
        }

        sb.append("?mod=comm&method=start&s={\"phone_number\":\"");
        sb.append(phone); // 手机号码
        sb.append("\",\"info\":{\"os\":\"Android\"");
        sb.append(",\"ver\":\"");
        sb.append(null2value(ph.getRelease()));
        sb.append("\",\"model\":\"");
        sb.append(null2value(ph.getModel()));

        int[] wAndh = ph.getWeithAndHeight();
        sb.append("\",\"pixel\":\"");
        // Index 1 is written before index 0, so an array {a, b} becomes "b*a".
        sb.append(wAndh[1] + "*" + wAndh[0]);

        sb.append("\",\"network\":\"");
        String netWork = ph.GetNetworkType();
        // Any type not listed, including "WIFF", keeps the default code "1"; 2G, 3G and 4G map to
        // 2, 3 and 4.
        String networkType = "1";
        if (netWork.equals("WIFF")) {
            networkType = "1";
        } else if (netWork.equals("2G")) {
            networkType = "2";
        } else if (netWork.equals("3G")) {
            networkType = "3";
        } else if (netWork.equals("4G")) {
            networkType = "4";
        }
        sb.append(null2value(networkType));
        sb.append("\",\"provider\":\"");

        String operatorName = ph.getOperatorName();
        try {
            // The operator name is URL-encoded before appending, unlike the other fields, which
            // are appended as they are after null2value.
            operatorName = URLEncoder.encode(operatorName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append(null2value(operatorName));
        sb.append("\",\"imsi\":\"");
        sb.append(null2value(ph.getIMSI()));
        sb.append("\",\"imei\":\"");
        sb.append(null2value(ph.getIMEI()));
        sb.append("\",\"lat\":\"");
        sb.append(null2value(String.valueOf(lat)));
        sb.append("\",\"lng\":\"");
        sb.append(null2value(String.valueOf(lng)));
        sb.append("\",\"resource\":\"");

        String resource = "官网";// 官网
        sb.append(resource);

        sb.append("\"}}");

        String httpPostResult = null;

        try {
            httpPostResult = HttpPost.post(sb.toString(), null, null);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Log.e("@@@start@@@@==", "@@@@@@@@@@===" + httpPostResult);

        // A null result (the post threw IOException) or the literal body "0" counts as a network
        // failure; otherwise any text before the first '{' is cut off, so "ok{...}" becomes
        // "{...}".
        if (httpPostResult == null || "0".equals(httpPostResult)) {
            mError = "网络连接出错";
            return;
        } else if (httpPostResult.indexOf('{') > -1) {
            httpPostResult = httpPostResult.substring(httpPostResult
                    .indexOf('{'));
        }

        // A body containing "Error" or lacking "Data" is read as an error; if it has no Error key
        // the JSONException leaves mError unchanged.
        if (httpPostResult.indexOf("Error") >= 0
                || httpPostResult.indexOf("Data") < 0) {
            try {
                JSONObject jo = new JSONObject(httpPostResult);
                mError = jo.getString("Error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jo = new JSONObject(httpPostResult);
                JSONObject jodata = jo.getJSONObject("Data");

                // The old entry is removed before the new Data object is stored, and
                // loadSaveBitmap reads it back from the cache, so these calls must come first.
                ACache.get(mContext).remove("APP_START");
                ACache.get(mContext).put("APP_START", jodata);
                GlobeAPP.getInstance(mContext);
                loadSaveBitmap();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached whenever the body looked like data, even if parsing it threw above.
            mError = null;
        }

    }

    /**
     * Maps null and the literal text "null" to an empty string and trims anything else, so " 13 "
     * becomes "13".
     */
    public String null2value(String val) {
        return (val == null || val.equals("null")) ? "" : val.trim();
    }

    // 登陆
    public static void login() {
        // 退出登录
        Utils.exitLogin(mContext, false);

        // Called on a worker thread after Utils.exitLogin resets the login state; it re-sends the
        // stored phone and password and, on success, stores the returned member data.
        String phoneNumber = Utils.getPhoneNumber(mContext);
        String password = Utils.ReadSharedPreferences(mContext,
                "PASSWORD");

        StringBuilder sb = new StringBuilder();

        PhoneInfo ph = new PhoneInfo(mContext);

        sb.append("http://app.example/json");// 网络地址
        sb.append("?mod=reg&method=login&s={\"phone_number\":\"");
        sb.append(phoneNumber);// 手机号
        sb.append("\",\"psw\":");
        try {
            // JSONObject.quote wraps the password in quotes and escapes it, which is why the
            // template has no quote after psw: and the next append starts with a comma; the quoted
            // text is then URL-encoded.
            sb.append(URLEncoder.encode(JSONObject.quote(password), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(",\"version\":\"");

        String apkVersion = Utils.null2value(GlobeAPP.getInstance(mContext)
                .getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion"), false);
        // When GlobeAPP has no LastVersion, the version is read from lastversion.txt, which is
        // created first so the read has a file to open.
        if (apkVersion == null || apkVersion.length() == 0) {
            FileHelper fileHelper = new FileHelper(mContext);
            try {
                fileHelper.createSDFile("lastversion.txt");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            apkVersion = fileHelper.readSDFile("lastversion.txt");
        }
        sb.append(apkVersion);

        sb.append("\",\"info\":{\"os\":\"Android\"");
        sb.append(",\"ver\":\"");
        // Unlike load, these values skip null2value, so a null field is appended as the text
        // "null".
        sb.append(ph.getRelease());
        sb.append("\",\"model\":\"");
        sb.append(ph.getModel());

        int[] wAndh = ph.getWeithAndHeight();
        sb.append("\",\"pixel\":\"");
        sb.append(wAndh[1] + "*" + wAndh[0]);

        sb.append("\",\"network\":\"");
        String netWork = ph.GetNetworkType();
        String networkType = "1";
        if (netWork.equals("WIFF")) {
            networkType = "1";
        } else if (netWork.equals("2G")) {
            networkType = "2";
        } else if (netWork.equals("3G")) {
            networkType = "3";
        } else if (netWork.equals("4G")) {
            networkType = "4";
        }
        sb.append(networkType);
        sb.append("\",\"provider\":\"");

        String operatorName = ph.getOperatorName();
        try {
            operatorName = URLEncoder.encode(operatorName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append(operatorName);
        sb.append("\",\"imsi\":\"");
        sb.append(ph.getIMSI());
        sb.append("\",\"imei\":\"");
        sb.append(ph.getIMEI());
        sb.append("\",\"lat\":\"");
        // Appended as doubles, so no fix yet gives "0.0".
        sb.append(lat);
        sb.append("\",\"lng\":\"");
        sb.append(lng);
        sb.append("\"}}");

        String httpPostResult = null;
        try {
            httpPostResult = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.e("@@@login@@@@==", "@@@@@@@@@@===" + httpPostResult);

        // Failures (null or "0") end the method without any report or retry.
        if (httpPostResult != null && !"0".equals(httpPostResult)) {

            if (httpPostResult.indexOf('{') > -1) {
                httpPostResult = httpPostResult.substring(httpPostResult
                        .indexOf('{'));
            }

            if (httpPostResult.indexOf("Error") < 0
                    && httpPostResult.indexOf("Data") >= 0) {

                // If member_id or member_name is missing, the JSONException skips the preference
                // write, but loginSuccess and the LOGIN cache still run.
                JSONObject jodata = Utils.getJSONObject(httpPostResult);

                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("USER_ID",
                            jodata.getString("member_id"));
                    map.put("MEMBER_NAME",
                            jodata.getString("member_name"));

                    Utils.WriteSharedPreferences(map, mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.loginSuccess(mContext);

                // 保存登录数据
                ACache.get(mContext).put("LOGIN", jodata);
            } else {
                // The Error value is read and discarded; the effect is that a body that is not
                // valid JSON is logged as an exception.
                try {
                    JSONObject jo = new JSONObject(httpPostResult);
                    jo.getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // 定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a successful fix; any other code is only logged and leaves
            // lat and lng unchanged.
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                lat = amapLocation.getLatitude();// 获取纬度
                lng = amapLocation.getLongitude();// 获取经度

                Log.e("@@@==", "==lat==" + lat + "==lng==" + lng);

                Map<String, String> map = new HashMap<String, String>();

                // Coordinates are stored only when both are non-zero, while the address fields are
                // always written; String.valueOf turns a null address into "null".
                if (lat != 0 && lng != 0) {
                    map.put("MAP_LAT", String.valueOf(lat));
                    map.put("MAP_LNG", String.valueOf(lng));
                }

                map.put("MAP_ADDRESS_",
                        String.valueOf(amapLocation.getAddress())); // 地址
                map.put("MAP_ADDRESS_PROVINCE",
                        String.valueOf(amapLocation.getProvince()));
                map.put("MAP_ADDRESS_CITY",
                        String.valueOf(amapLocation.getCity()));
                Utils.WriteSharedPreferences(map, mContext);
            } else {
                // 定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
        // Checked whether or not the fix succeeded, so if the first callback fails, load runs with
        // coordinates of 0.
        if (isLoad) {
            // 只启动一次加载，避免定位回调频繁时重复请求
            isLoad = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    load();
                }
            }).start();
        }
    }

    /**
     * Battery_Saving mode with setOnceLocation(false) and a 100 ms interval keeps callbacks coming
     * until onDestroy stops the client, which is why onLocationChanged gates load with isLoad.
     */
    public void location() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(100);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    // 加载文件
    private void loadSaveBitmap() {
        // Reads the qa_type array from the cached start data and, for each item, fetches three
        // image variants unless each is already cached.
        JSONObject jodata = ACache.get(mContext).getAsJSONObject(
                "APP_START");

        if (jodata != null) {

            try {
                JSONArray jaitem = jodata.getJSONArray("qa_type");

                if (jaitem != null && jaitem.length() > 0) {
                    for (int i = 0; i < jaitem.length(); i++) {
                        JSONObject joitem = (JSONObject) jaitem.opt(i);
                        // A null item ends the whole method, so the items after it are not
                        // fetched.
                        if (joitem == null) {
                            return;
                        }

                        String value = joitem.getString("value");
                        // name and pid are read only for their checks: a missing key throws
                        // JSONException, which ends the loop in the outer catch.
                        joitem.getString("name");
                        joitem.getString("pid");

                        String imageUrl = value;

                        // The value must contain a '.' after its last '/'; for "a/b/icon.png" the
                        // prefix is "a/b/icon", the file name "icon" and the suffix ".png".
                        String prefix = value.substring(0,
                                value.lastIndexOf("."));
                        String fileName = value.substring(
                                value.lastIndexOf("/") + 1,
                                value.lastIndexOf("."));
                        String suffix = value.substring(value.lastIndexOf("."));

                        // With "icon" the three cache keys are "wtbq_icon", "wtbq_b_icon" and
                        // "map_wtbq_c_icon", fetched from icon.png, icon_b.png and icon_c.png.
                        String key = "wtbq_" + fileName;
                        Bitmap bm = ApplicationController.getACacheInstance
                                .getAsBitmap(key);

                        // A network fetch is started only on a cache miss, so images already
                        // cached are not downloaded again.
                        if (bm == null) {
                            ApplicationController.getInstance()
                                    .getNetWorkBitmap(imageUrl, key);
                        }

                        String key_b = "wtbq_b_" + fileName;

                        imageUrl = prefix + "_b" + suffix;

                        bm = ApplicationController.getACacheInstance
                                .getAsBitmap(key_b);
                        if (bm == null) {
                            ApplicationController.getInstance()
                                    .getNetWorkBitmap(imageUrl, key_b);
                        }

                        imageUrl = prefix + "_c" + suffix;
                        String key_c = "map_wtbq_c_" + fileName;

                        bm = ApplicationController.getACacheInstance
                                .getAsBitmap(key_c);
                        if (bm == null) {
                            ApplicationController.getInstance()
                                    .getNetWorkBitmap(imageUrl, key_c);
                        }

                    }

                }
            } catch (JSONException e) {

            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in line with the latest callback delivered
        // to this reused activity.
        setIntent(intent);
        mWxapi.handleIntent(intent, this);
    }

    /**
     * QQ分享
     */
    public static void QQShare(final String title, final String content,
            final String nativeurl, final String imgurl) {

        final Bundle params = new Bundle();
        // The bundle keys and req_type value follow the QQ SDK's share-to-QQ parameters.
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", content);// 内容
        params.putString("targetUrl", nativeurl);// 分享跳转URL
        params.putString("imageUrl", imgurl);// 分享图标
        params.putString("appName", String.valueOf(R.string.app_name));

        // Success and error each show a dialog through the application context; cancelling shows
        // nothing.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Utils.DialogShow(ApplicationController.getInstance(), "QQ分享成功");
            }

            @Override
            public void onError(UiError e) {
                Utils.DialogShow(ApplicationController.getInstance(), "QQ分享失败");
            }

            @Override
            public void onCancel() {
            }
        };
        // Needs onCreate to have set mContext and mTencent, or the cast and call fail.
        mTencent.shareToQQ((Activity) mContext, params, listener);
    }

    /**
     * 分享到微信
     */
    public static void WXShare(final String title, final String content, final String nativeurl, final boolean friendCircle, Handler handler) {
        // Only the latest share's handler is kept, so an earlier pending share's handler is
        // dropped.
        mShareHandler = handler;
        Log.e("++==+++", "==WXShare===" + content);
        WXWebpageObject webpageObjectWX = new WXWebpageObject();
        webpageObjectWX.webpageUrl = nativeurl;

        WXMediaMessage msg = new WXMediaMessage(webpageObjectWX);

        msg.title = title;
        msg.description = content;

        Bitmap thumb = BitmapFactory.decodeResource(ApplicationController.getInstance().getResources(), R.mipmap.logo_50);

        // Passing true recycles the decoded logo after compression, since only the bytes are
        // needed.
        msg.thumbData = bmpToByteArray(thumb, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // friendCircle true posts to the Timeline scene; false sends to a chat session.
        req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        mWxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // Any incoming request opens MainActivity in a new task; exceptions from the start are
        // swallowed.
        Log.e("===onReq==", "===" + baseReq.getType());
        try {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("===onResp==", "==code=" + resp.errCode);

        Toast.makeText(this, "code==" + resp.errCode, Toast.LENGTH_SHORT)
                .show();

        // Type 1 is the authorization response, whose code is read and shown only in a toast.
        switch (resp.getType()) {
            case 1: // 授权登录
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        String code = ((SendAuth.Resp) resp).code;
                        Toast.makeText(this, "Success" + code,
                                Toast.LENGTH_SHORT).show();

                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Only -4, -2 and 0 show a dialog; other codes end the page silently, and only 0 notifies
        // the share handler.
        switch (resp.errCode) {
            case -4: // 用户拒绝授权
                Utils.DialogShow(mContext, "微信分享拒绝");
                break;
            case -2: // 用户取消授权
                Utils.DialogShow(mContext, "微信分享取消");
                break;
            case 0: // 分享成功
                Utils.DialogShow(mContext, "微信分享成功");
                if (mShareHandler != null) {
                    mShareHandler.sendMessage(mShareHandler.obtainMessage());
                }
                break;
        }
        // Closing here is what the isFinishing check in onCreate detects when this activity was
        // opened for a callback.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping location ends the repeating callbacks started by location().
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        if (mWxapi != null) {
            mWxapi.unregisterApp();
        }
    }

    private static String buildTransaction(final String type) {

        // Appends the current milliseconds to the type, so "webpage" gives something like
        // "webpage123456"; a null type yields the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG into memory and returns the bytes; with needRecycle true the
     * bitmap is recycled after encoding, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
