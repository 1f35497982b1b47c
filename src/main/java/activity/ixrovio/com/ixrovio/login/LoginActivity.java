/*
 * Runs a phone-number and password sign-in screen, but first checks whether a newer app version is
 * recorded and, if so, offers and installs that update instead of logging in. A tap on the login
 * image runs checkVersion on the UI thread. If the versions differ, getUpdateText runs on a worker
 * thread and reports through the handler field, which leads to showUpdataDialog, downLoadApk and,
 * after a successful download, UpdataService and a download-complete receiver. Otherwise logins
 * builds a request URL from the credentials, device details and the latest coordinates, posts it
 * on a worker thread, sets mError and signals mHandler, which opens MainActivity or shows the
 * error. The coordinates come from a location client started in onCreate and stopped in onDestroy.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.GlobeAPP;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.StartGoalActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.service.UpdataService;
import com.ixrovio.util.ACache;
import com.ixrovio.util.FileHelper;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.ZProgressHUD;
import com.ixrovio.widget.kyloading.KyLoadingBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements AMapLocationListener {

    private EditText mPhoneNumerEt;
    private EditText mPassWordEt;

    private TextView mMessage;

    private TextView mForgetPwd;
    private ImageView mLogin;
    private Gson mGson;
    private Dialog mDialog;
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String PASSWORD = "PASSWORD";
    private Context mContext;
    /**
     * Written by logins on a worker thread and read by mHandler on the main thread; null or empty
     * means the login succeeded, and any other text is shown in mMessage.
     */
    private String mError;
    private ImageView mQQLoginImage;
    private ImageView mWBLoginImage;
    private ImageView mWXLoginImage;
    private static IWXAPI wxApi;
    private ImageView mBackImage;
    /**
     * Static, so it is replaced by location() on every onCreate and stopped in onDestroy.
     */
    public static AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private KyLoadingBuilder mBuilder;
    /**
     * Stay "0.0" until onLocationChanged receives a successful fix; logins inserts them into the
     * request exactly as stored.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    private File mFile;
    private Button mZCID;
    private DownloadCompleteReceiver receiver;

    /**
     * Created during construction on the main thread, so handleMessage runs where views may be
     * touched; msg.what is ignored and only mError decides the outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mError == null || mError.length() == 0) {
                Utils.DialogShow(LoginActivity.this, "登录成功!");
                Utils.loginSuccess(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            } else {
                mMessage.setText(mError);
            }

            super.handleMessage(msg);
        }
    };

    //================================更新=======================
    private String apkPath;
    /**
     * Filled by getUpdateText with the lines of the remote text joined without separators;
     * showUpdataDialog turns each '|' into a line break.
     */
    private String apkText;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        mGson = new Gson();
        // May be null, which is why most show and dismiss calls are guarded; it stays visible
        // while the worker threads run.
        mDialog = ApplicationController.getDialog(this);
        // Started before the views are bound so that a fix can arrive before the user taps login.
        location();
        mLogin = (ImageView) findViewById(R.id.activity_login_login_image);
        mForgetPwd = (TextView) findViewById(R.id.activity_login_forget);
        mPhoneNumerEt = (EditText) findViewById(R.id.activity_login_phone);
        mPassWordEt = (EditText) findViewById(R.id.activity_login_password);
        mMessage = (TextView) findViewById(R.id.activity_login_message);

        String phoneNumber = Utils.getPhoneNumber(this);
        // A null result leaves the field empty; a non-null number is prefilled.
        if (phoneNumber != null) mPhoneNumerEt.setText(phoneNumber);

        // Reads the value that logins stores under the PASSWORD key after a successful login, so a
        // returning user sees both fields filled.
        String password = Utils.ReadSharedPreferences(this, PASSWORD);
        if (password != null) {
            mPassWordEt.setText(password);
        }


        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, UpdatePWDActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // The version check takes priority: while it returns true, each tap fetches the
                // update text and never logs in. Login becomes possible once handler case 1 has
                // written the server version into lastversion.txt, or once the versions match.
                if (checkVersion()) {
                    if (mDialog != null) mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getUpdateText();
                        }
                    }).start();
                } else {
                    // Input is validated only on the non-update path, and the request runs off the
                    // UI thread because logins does blocking network I/O.
                    if (notNull()) {
                        mDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                logins();
                            }
                        }).start();
                    }
                }
            }
        });
        mBackImage = (ImageView) findViewById(R.id.activity_login_back);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StartGoalActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Sets up the shared progress HUD, replaces the forget-password click with one that opens
     * RegisterActivity without finishing this screen, and links the WeChat image to weiXinLogin.
     */
    private void init() {
        ApplicationController.progressHUD = ZProgressHUD.getInstance(this);
        ApplicationController.progressHUD.setSpinnerType(0);

        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        mWXLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiXinLogin();
            }
        });
    }

    /**
     * Sends an authorisation request through the static wxApi with the user-info scope and a fixed
     * state string.
     */
    public static void weiXinLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    /**
     * Checks the phone field first and stops at the first empty field, so when both are empty only
     * the account prompt is shown.
     */
    private boolean notNull() {
        boolean flag = true;
        if (mPhoneNumerEt.getText() == null || mPhoneNumerEt.getText().length() == 0) {
            mMessage.setText("请输入账号");
            flag = false;
        } else if (mPassWordEt.getText() == null || mPassWordEt.getText().length() == 0) {
            mMessage.setText("请输入密码");
            flag = false;
        }
        return flag;
    }

    private void logins() {

        StringBuilder sb = new StringBuilder();
        PhoneInfo phoneInfo = new PhoneInfo(this);
        sb.append("http://app.meetapp.example/json");
        sb.append("?mod=reg&method=login&s={\"phone_number\":\"");
        sb.append(mPhoneNumerEt.getText().toString());
        sb.append("\",\"psw\":");
        try {
            sb.append(URLEncoder.encode(JSONObject.quote(mPassWordEt.getText().toString()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(",\"version\":\"");
        // Uses the global LastVersion and falls back to lastversion.txt. fileHelper is non-null
        // here because login only starts after checkVersion has assigned it on the UI thread.
        String lastVersion = Utils.null2value(GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion"), false);
        if (lastVersion == null || lastVersion.length() == 0) {
            lastVersion = fileHelper.readSDFile("lastversion.txt");
        }
        sb.append(lastVersion);

        sb.append("\",\"info\":{\"os\":\"Android\"");
        sb.append(",\"ver\":\"").append(phoneInfo.null2value(phoneInfo.getRelease(), false));
        sb.append("\",\"model\":\"").append(phoneInfo.null2value(phoneInfo.getModel(), false));
        int[] wh = phoneInfo.getWeithAndHeight();
        // Writes the second element, then the first, joined by '*'; {1080,1920} becomes
        // "1920*1080".
        sb.append("\",\"pixel\":\"").append(wh[1] + "*" + wh[0]);
        sb.append("\",\"network\":\"");
        String netWork = phoneInfo.GetNetworkType();
        // Maps "WIFF" to 1, 2G to 2, 3G to 3 and 4G to 4; every other value also falls back to the
        // default "1".
        String netWorkNum = "1";
        if (netWork.equals("WIFF")) netWorkNum = "1";
        else if (netWork.equals("2G")) netWorkNum = "2";
        else if (netWork.equals("3G")) netWorkNum = "3";
        else if (netWork.equals("4G")) netWorkNum = "4";
        sb.append(netWorkNum);
        sb.append("\",\"provider\":\"");
        String provider = phoneInfo.getOperatorName();
        try {
            // The operator name is URL-encoded because it may contain spaces or non-ASCII text; if
            // encoding fails, the raw name is appended.
            provider = URLEncoder.encode(provider, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append(provider);
        sb.append("\",\"imsi\":\"").append(phoneInfo.null2value(phoneInfo.getIMSI(), false));
        sb.append("\",\"imei\":\"").append(phoneInfo.null2value(phoneInfo.getIMEI(), false));
        sb.append("\",\"lat\":\"").append(lat);
        sb.append("\",\"lng\":\"").append(lng);
        sb.append("\"}}");

        String result = null;
        try {
            // An IOException leaves result null, which leads to the network-error branch below.
            result = HttpPost.post(sb.toString(), null, null);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("@@@login@@@@==", "@@@@@@@@@@===" + result);
        // Preset so that any failure path that does not assign mError still reports a network
        // error.
        mError = "网络连接出错";
        // A reply of "0" is handled the same way as no reply at all.
        if (result != null && !"0".equals(result)) {
            // Drops any text before the first '{', so "ok{...}" is parsed as "{...}".
            if (result.indexOf('{') > -1) result = result.substring(result.indexOf('{'));
            // A reply counts as failed if it contains "Error" or lacks "Data". For {"Error":"bad
            // psw"}, mError becomes "bad psw"; if that parse throws, the preset network message
            // remains.
            if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
                try {
                    mError = new JSONObject(result).getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mError = null;
                JSONObject jsonObject = Utils.getJSONObject(result);
                try {
                    String member_is_valid = jsonObject.getString("member_is_valid");
                    if (member_is_valid != null && member_is_valid.length() > 0) {
                        // A member_is_valid of "0" sets the suspended-account message. The profile
                        // is still stored and cached, but mHandler then shows the message instead
                        // of opening MainActivity.
                        if (member_is_valid.equals("0")) {
                            mError = "您的账号已被封，请联系客服";
                        }
                    }
                    // If any getString throws because a key is missing, the remaining puts and the
                    // preferences write are skipped, yet the JSON is still cached below.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("USER_ID", jsonObject.getString("member_id"));
                    map.put("MEMBER_NAME", jsonObject.getString("member_name"));
                    map.put("PHONE_NUMBER", mPhoneNumerEt.getText().toString());
                    map.put("PASSWORD", mPassWordEt.getText().toString());
                    Utils.WriteSharedPreferences(map, getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Caches the whole login reply under "LOGIN" for other screens to read.
                ACache.get(mContext).put("LOGIN", jsonObject);
            }
        } else {
            mError = "网络连接出错";
        }
        // Dismissed before posting, so the dialog closes on both success and failure.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the continuous updates started in location(); the receiver exists only if handler
        // case 1 registered it.
        mLocationClient.stopLocation();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Requests continuous low-power fixes every 100 ms with addresses, with mock locations
     * refused; this activity receives each result.
     */
    public void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //声明AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        //持续定位，不只获取一次定位结果
        mLocationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔
        mLocationOption.setInterval(100);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 update lat and lng; failed fixes are only logged and keep
        // the previous values.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                lat = String.valueOf(amapLocation.getLatitude());//获取纬度
                lng = String.valueOf(amapLocation.getLongitude());//获取经度
                Log.e("@@@==", "==lat==" + lat + "==lng==" + lng);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Assigned in checkVersion and used later by logins and handler case 1.
     */
    FileHelper fileHelper;

    // 服务端最新版本与本地记录的版本不同时返回true，需要更新
    private boolean checkVersion() {
        // Built from a fixed host plus the global "apkPath" value and trimmed; it is later passed
        // to both the download and UpdataService.
        apkPath = "http://m.meetapp.example" + GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "apkPath");
        apkPath = apkPath.trim();
        String lastVersion;
        String serverVersion = null;
        try {
            serverVersion = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion");
            if (serverVersion == null || serverVersion.length() == 0) {
                serverVersion = MainActivity.BANBEN;
            }

            fileHelper = new FileHelper(mContext);
            fileHelper.createSDFile("lastversion.txt");
            lastVersion = fileHelper.readSDFile("lastversion.txt");
            if (MainActivity.BANBEN.equals(serverVersion) || lastVersion == null || lastVersion.length() == 0) {
                lastVersion = MainActivity.BANBEN;
                fileHelper.writeSDFile(lastVersion, "lastversion.txt");
            }
        } catch (IOException e) {
            lastVersion = MainActivity.BANBEN;
            try {
                fileHelper.writeSDFile(lastVersion, "lastversion.txt");
            } catch (Exception exe) {

            }
        }
        return serverVersion == null || lastVersion == null || serverVersion.equals(lastVersion) ? false : true;
    }

    /**
     * Reached through handler case 3 on the UI thread; confirming starts the download, while
     * cancelling only closes the dialog and leaves the user on the login screen.
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        apkText = apkText.replace("|", "\n");
        builder.setMessage(apkText);
        builder.setTitle("版本更新");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    /**
     * Performs a blocking GET with a 5-second connect timeout on a worker thread. Success posts
     * what=3 to show the text; an IOException posts what=0, which shows the failure toast and
     * opens the download page in a browser.
     */
    private void getUpdateText() {
        try {
            String urlStr = "http://app.meetapp.example/last_version.txt";
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestProperty("contentType", "UTF-8");
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            apkText = sb.toString();

            if (mDialog != null) {
                mDialog.dismiss();
            }
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            if (mDialog != null) {
                mDialog.dismiss();
            }
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Shows a horizontal progress dialog and passes it to getFileFromServer on a new thread. After
     * a successful fetch it waits one second before dismissing and posts what=1; any exception
     * posts what=0.
     */
    protected void downLoadApk() {
        final ProgressDialog pd = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新...");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    mFile = ApplicationController.getFileFromServer(mContext, apkPath, pd);
                    sleep(1000);
                    pd.dismiss();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    pd.dismiss();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Handles the update flow: 0 means failure (toast plus browser download page), 1 means a
     * finished download, and 3 means the update text is ready. Any other value is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("http://m.meetapp.example/download/android");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                case 1:
                    String version = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion");
                    // Recording the server version locally makes the next checkVersion return
                    // false, so the following tap proceeds to login.
                    fileHelper.writeSDFile(version, "lastversion.txt");
                    Intent regIntent = new Intent(mContext, UpdataService.class);
                    regIntent.putExtra(UpdataService.PATH, apkPath);
                    startService(regIntent);
                    // The receiver is kept in a field so that onDestroy can unregister it.
                    registerReceiver(receiver = new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    break;
                case 3:
                    showUpdataDialog();
                    break;
            }
        }
    };
    /**
     * Listens for download-complete broadcasts registered by handler case 1 and launches the
     * package installer for the downloaded file.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                installAPK();
            }
        }
        private void installAPK() {
            Intent intents = new Intent();
            intents.setAction(Intent.ACTION_VIEW);
            intents.addCategory(Intent.CATEGORY_DEFAULT);
            intents.setType("application/vnd.android.package-archive");
            intents.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk")));
            // setDataAndType is required here because setData clears the type set just before it;
            // the intent needs both the file URI and the package MIME type.
            intents.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk")), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start in its own task.
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            android.os.Process.killProcess(android.os.Process.myPid());
            startActivity(intents);
        }
    }
    /**
     * A first Back press (repeat count 0) behaves like the back image, opening StartGoalActivity
     * and finishing; repeats from a held key fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(mContext, StartGoalActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
