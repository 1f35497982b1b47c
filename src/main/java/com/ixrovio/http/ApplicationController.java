package com.ixrovio.http;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.util.ACache;
import com.ixrovio.util.ACacheManager;
import com.ixrovio.widget.ZProgressHUD;
import com.ixrovio.widget.kyloading.KyLoadingBuilder;
import com.ixrovio.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import activity.ixrovio.com.ixrovio.R;

/**
 * 应用入口：启动时建立全局缓存，提供加载框、图片下载与加载、文件下载
 */
public class ApplicationController extends Application {
    /** 全局缓存（与 ACache.get(context) 为同一份） */
    public static ACache getACacheInstance;
    /** 应用级缓存：计数、图片、语音文件 */
    public static ACacheManager mACacheManager;
    public static ZProgressHUD progressHUD;

    private static ApplicationController instance;

    /** 图片下载队列（后台线程） */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-loader");
            t.setDaemon(true);
            return t;
        }
    });

    /** 正在下载的缓存 key，避免重复下载 */
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    /** imageLoad 的内存缓存，按 url */
    private LruCache<String, Bitmap> imageCache;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getACacheInstance = ACache.get(this);
        mACacheManager = new ACacheManager(this);
        // QQ/微信分享入口：启动页不经过 WXEntryActivity 时也要有
        WXEntryActivity.mTencent = Tencent.createInstance(WXEntryActivity.QQ_APP_ID, this);
        WXEntryActivity.mWxapi = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, false);
        mainHandler = new Handler(Looper.getMainLooper());
        imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    /** 加载中对话框，默认提示“加载中...” */
    public static Dialog getDialog(Context context) {
        return getDialog(context, "加载中...");
    }

    /** 加载中对话框，文字在 R.id.id_tv_loadingmsg */
    public static Dialog getDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static KyLoadingBuilder getmBuilder(Context context) {
        return new KyLoadingBuilder(context);
    }

    /**
     * 后台下载图片，存入 getACacheInstance 的 key 下，之后从缓存读取
     */
    public void getNetWorkBitmap(final String url, final String key) {
        fetch(url, null, key);
    }

    /**
     * 后台下载文件（图片、语音）到本地路径 sdPath，并把内容存入 mACacheManager 的 key 下
     */
    public void getNetWorkBitmap(final String url, final String sdPath, final String key) {
        if (sdPath != null) {
            fetch(url, sdPath, key);
        }
    }

    /** 后台下载 url：sdPath 为 null 时解码为图片存入 getACacheInstance，否则写到 sdPath 并存入 mACacheManager */
    private void fetch(final String url, final String sdPath, final String key) {
        if (url == null || key == null || !loading.add(key)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = download(url);
                    if (sdPath == null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            getACacheInstance.put(key, bitmap);
                        }
                        return;
                    }
                    File file = new File(sdPath);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    mACacheManager.putAsFile(key, file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    loading.remove(key);
                }
            }
        });
    }

    /**
     * 把 url 的图片加载到 view：内存缓存命中则直接显示，否则后台下载，存入缓存（也存到 mACacheManager 的 key 下），
     * 回到主线程后若 view 仍对应该 url（tag）则显示
     */
    public void imageLoad(final ImageView view, final String url, final String key) {
        Bitmap cached = imageCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = download(url);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        return;
                    }
                    imageCache.put(url, bitmap);
                    if (key != null) {
                        mACacheManager.putAsBitmap(key, bitmap);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载安装包到存储卡根目录 (R.string.app_name).apk，进度显示在 pd 上
     */
    public static File getFileFromServer(Context context, String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(10 * 1000);
        try {
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
                is.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        try {
            return HttpPost.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
