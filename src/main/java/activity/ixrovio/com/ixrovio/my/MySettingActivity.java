/*
 * Builds the settings screen and runs its two network flows. init gives each row in the layout a
 * click handler. A row either closes the screen, opens a sub-screen, clears the cache or logs out,
 * or starts background work. The privacy row runs load on a worker thread, and mHandler then opens
 * the privacy screen with the two flags it read. The update row calls checkVersion, which compares
 * the stored "LastVersion" value with the one kept in lastversion.txt. When they differ,
 * getUpdateText fetches the release notes and posts message 3 to handler. That shows
 * showUpdataDialog, and confirming it runs downLoadApk, which posts 1 or 0 back. checkVersion sets
 * apkPath and fileHelper, which the later update steps read, so it must run first.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.GlobeAPP;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.login.LoginActivity;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.service.UpdataService;
import com.ixrovio.util.DataCleanManager;
import com.ixrovio.util.FileHelper;
import com.ixrovio.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingActivity extends Activity {
    private RelativeLayout mBackRela;
    private RelativeLayout mZHYAQRela;
    private RelativeLayout mYSRela;
    private RelativeLayout mYQHYRela;
    private RelativeLayout mQCHCRela;
    private TextView mHCtextView;
    private RelativeLayout mGYLURela;
    private RelativeLayout mYJFKRela;
    private RelativeLayout mExitRela;
    private RelativeLayout mCheckRela;
    private AlertDialog mAlertDialog;

    private File mFile;
    private Context mContext;

    /**
     * Full download URL, set by checkVersion and later read by downLoadApk and by handler case 1.
     */
    private String apkPath;
    /**
     * Release-note text filled in by getUpdateText on a worker thread and shown by
     * showUpdataDialog.
     */
    private String apkText;
    /**
     * The two privacy flags are written by load on a worker thread and read back in mHandler on
     * the main thread; if parsing fails they keep their earlier values.
     */
    private String isCPHCancel;
    private String isTXLCancel;
    /**
     * Loading dialog from ApplicationController, which may be null, so every use is guarded; it is
     * shown before the release-note fetch and dismissed on both outcomes.
     */
    private Dialog mDialog;
    /**
     * Stays null until handler case 1 registers it, and onDestroy only unregisters it when it is
     * set.
     */
    private DownloadCompleteReceiver receiver;
    /**
     * Created by checkVersion; handler case 1 writes through it, so it relies on a prior version
     * check.
     */
    FileHelper fileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_main);
        mContext = this;
        // Obtained before init so that the update row's handler can show it.
        mDialog = ApplicationController.getDialog(this);

        init();
        PhoneInfo  phoneInfo = new  PhoneInfo( this);
        phoneInfo.getPhoneInfo();
    }

    private void init() {
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_back);
        mBackRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mZHYAQRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_zhyaq);
        mZHYAQRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySettingZHYAQActivity.class);
                startActivity(intent);
            }
        });
        mYSRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yinsi);
        mYSRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // load does blocking network I/O, so it runs off the main thread and hands its
                // result back through mHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        load();
                    }
                }).start();

            }
        });
        mYQHYRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yaoqinghaoyou);
        mYQHYRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySettingYQHYActivity.class);
                startActivity(intent);
            }
        });
        mHCtextView = (TextView) findViewById(R.id.activity_my_setting_main_huanchun_number);
        // If the cache size cannot be computed, the label keeps the text from the layout.
        try {
            mHCtextView.setText(DataCleanManager.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mQCHCRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_qingchuhuanchun);
        mQCHCRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, cancelDialog asks the user to confirm clearing the cache.
                cancelDialog();
            }
        });
        mGYLURela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_guanyuluyu);
        mGYLURela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySettingGYLYActivity.class);
                startActivity(intent);
            }
        });
        mYJFKRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yijian);
        mYJFKRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySettingYjfkActivity.class);
                startActivity(intent);
            }
        });
        mExitRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_tuichu);
        mExitRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否退出登录?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout order: clear the login state, open the login screen, finish the
                        // activities tracked by AppManager under the given key, then close this
                        // screen.
                        Utils.exitLogin(mContext, true);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        dialog.dismiss();
                        startActivity(intent);
                        AppManager.getAppManager().finishAllActivity("MAINACTIVITY");
                        finish();
                    }

                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        mCheckRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_checkapk);
        mCheckRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes fetch only starts when the stored version and the one in
                // lastversion.txt differ; otherwise a "no newer version" dialog is shown.
                if (checkVersion()) {
                    if (mDialog != null) {
                        mDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getUpdateText();
                        }
                    }).start();
                } else {
                    Utils.DialogShow(mContext, "无最新版本");
                }
            }
        });
    }

    /**
     * 判断版本号
     */
    private boolean checkVersion() {
        // The host prefix is joined to a stored relative path and then trimmed, so stray
        // whitespace in the stored value does not reach the URL.
        apkPath = "http://m.app-host.example" + GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "apkPath");
        apkPath = apkPath.trim();
        String version = null;
        String lastVersion;
        try {
            version = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion");
            // An empty or missing stored version falls back to the running build's
            // MainActivity.BANBEN.
            if(version == null||version.length()==0) {
                version = MainActivity.BANBEN;
            }
            fileHelper = new FileHelper(mContext);
            // Creates the file if it is absent, so the read below has something to open.
            fileHelper.createSDFile("lastversion.txt");
            lastVersion = fileHelper.readSDFile("lastversion.txt");
            // The file is reset to BANBEN when the stored version equals BANBEN or the file is
            // empty. Example: with BANBEN "1.0", LastVersion "1.1" and an empty file, lastVersion
            // becomes "1.0", it is written out, and the method returns true.
            if (MainActivity.BANBEN.equals(version)||lastVersion==null||lastVersion.length()==0) {
                lastVersion = MainActivity.BANBEN;
                fileHelper.writeSDFile(lastVersion, "lastversion.txt");
            }
        } catch (IOException e) {
            lastVersion = MainActivity.BANBEN;
            try {
                fileHelper.writeSDFile(lastVersion, "lastversion.txt");
            } catch (Exception e1) {

            }
        }
        // Returns true only when both values are non-null and differ. Once handler case 1 has
        // written "1.1" to the file, the next check compares "1.1" with "1.1" and returns false.
        if (version != null && lastVersion != null && !version.equals(lastVersion)) {
            return true;
        } else {
            return false;
        }
    }

    protected void cancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setMessage("是否清除缓存?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // On confirm, both ACache stores are cleared along with DataCleanManager's caches,
                // and the label is set to "0KB" rather than recomputed.
                ApplicationController.getACacheInstance.clear();
                ApplicationController.mACacheManager.clear();
                DataCleanManager.clearAllCache(mContext);
                mHCtextView.setText("0KB");

                dialog.dismiss();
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
     * 加载http
     */
    private void load() {
        // The request carries a JSON object in the s query parameter; for user id 42 the URL ends
        // in &s={"user_id":"42"}.
        StringBuilder sb = new StringBuilder();
        String mUserId = Utils.getUserId(this);
        sb.append("http://app.app-host.example/json");
        sb.append("?mod=personal_center&method=privacy&s=");
        sb.append("{\"user_id\":\"");
        sb.append(mUserId);
        sb.append("\"}");
        String result = null;
        try {
            // An IOException leaves result null, so nothing further happens and no screen opens.
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("@@@privacy@@==", "@@@@@@===" + result);
        // A null response or the literal "0" is ignored. Any text before the first '{' is cut off.
        // A body containing "Error", or lacking "Data", stops here without opening the screen.
        if (result != null && !"0".equals(result)) {
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            if (result.indexOf("Error") < 0) {
                if (result.indexOf("Data") >= 0) {
                    JSONObject jSONObject = Utils.getJSONObject(result);
                    try {
                        isTXLCancel = jSONObject.getString("can_search");
                        isCPHCancel = jSONObject.getString("is_recommended");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            }
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may start an
     * activity; the message content is not read.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(mContext, MySettingYinsiActivity.class);
            intent.putExtra(MySettingYinsiActivity.CPHCANCEL, isCPHCancel);
            intent.putExtra(MySettingYinsiActivity.TXLCANCEL, isTXLCancel);
            startActivity(intent);
            super.handleMessage(msg);
        }

    };

    /**
     * 显示更新对话框
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        // The notes arrive as one line with '|' as a separator, so "1. a|2. b" is shown as two
        // lines.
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
     * 检测更新否
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 版本更新
                case 1:
                    // Records the newest version in lastversion.txt so that the next checkVersion
                    // returns false for it.
                    String version = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion");
                    fileHelper.writeSDFile(version, "lastversion.txt");
                    Intent regIntent = new Intent(mContext, UpdataService.class);
                    regIntent.putExtra(UpdataService.PATH, apkPath);
                    startService(regIntent);
                    // The receiver is kept in a field so that onDestroy can unregister it.
                    registerReceiver(receiver = new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    break;
                // 版本更新失败
                case 0:
                    // On failure, a toast is shown and the download web page opens in a browser.
                    Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("http://m.app-host.example/download/android");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                case 3:
                    showUpdataDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取更新后的文本
     */
    private void getUpdateText() {
        try {
            String urlStr = "http://app.app-host.example/last_version.txt";
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("contentType", "UTF-8");
            // Sets a five-second connect timeout; no read timeout is set, so a stalled read keeps
            // the worker thread busy.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine strips line breaks, so the lines are joined directly; this is why
            // showUpdataDialog turns '|' into breaks.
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
     * 跳转下载-更新
     */
    protected void downLoadApk() {
        // The progress dialog is passed into getFileFromServer, which receives it along with the
        // URL; the downloaded file is stored in mFile.
        final ProgressDialog pd = new ProgressDialog(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新...");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    mFile = ApplicationController.getFileFromServer(mContext, apkPath, pd);
                    // The one-second pause comes before the dialog is dismissed; any exception,
                    // including an interrupted sleep, is reported as code 0.
                    sleep(1000);
                    pd.dismiss();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    pd.dismiss(); // 结束掉进度条对话框
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 安装新版本
     */
    protected void installApk(File file) {
        // Builds a NEW_TASK view intent for the fixed-name apk at the root of external storage
        // with the package-archive MIME type, then kills the current process and calls
        // startActivity.
        Intent intents = new Intent();
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents.setDataAndType(Uri.fromFile(
                new File(Environment.getExternalStorageDirectory(),
                        "2131165198.apk")),
                "application/vnd.android.package-archive");
        android.os.Process.killProcess(android.os.Process.myPid());
        startActivity(intents);
    }

    @Override
    public void onDestroy() {
        // 完成后，解除注册
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Registered in handler case 1. It checks only the broadcast action, so any DownloadManager
     * completion triggers installAPK.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                installAPK();
            }
        }

        // 启动已下载好的apk

        private void installAPK() {
            Intent intents = new Intent();
            intents.setAction(Intent.ACTION_VIEW);
            intents.addCategory(Intent.CATEGORY_DEFAULT);
            intents.setType("application/vnd.android.package-archive");
            // setData clears the type set just before, so the setDataAndType call below is what
            // leaves the intent with both the file URI and the MIME type.
            intents.setData(Uri
                    .fromFile(new File(Environment.getExternalStorageDirectory(),
                            "2131165198.apk")));

            intents.setDataAndType(Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory(),
                            "2131165198.apk")),
                    "application/vnd.android.package-archive");
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            android.os.Process.killProcess(android.os.Process.myPid());
            startActivity(intents);
        }
    }
}
