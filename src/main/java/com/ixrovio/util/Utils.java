/*
 * Shared helpers: string settings kept in one SharedPreferences file, a login flag stored there,
 * toasts that can be raised from any thread, string cleanup, unwrapping of server JSON, and bitmap
 * decoding, cropping and saving. Avatar loading ties several static pieces together. These are an
 * LRU bitmap cache keyed by member id, a map of the URL each cached bitmap came from, and a weak
 * map of the last URL requested for each ImageView. A three-thread download pool and a lazily
 * created main-thread Handler post results back to the UI.
 */
package com.ixrovio.util;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共工具: 设置(SharedPreferences "user_info")、登录状态、提示、JSON、图片
 */
public class Utils {
    /** 所有设置存在同一个文件中 */
    public static final String PREFERENCES_NAME = "user_info";
    /** 登录状态: 非空即已登录 (StartGoalActivity / StartActivity 写 "" 退出) */
    private static final String LOGIN = "LOGIN";

    /**
     * Created on first use by mainHandler, under the class lock.
     */
    private static Handler sMainHandler;
    /**
     * At most three avatar downloads run at a time; further requests wait in the pool's queue.
     */
    private static final ExecutorService sAvatarLoader = Executors.newFixedThreadPool(3);
    /** 头像缓存, key: avatar_会员id, 值对应的地址保存在 sAvatarUrls */
    private static final LruCache<String, Bitmap> sAvatars = new LruCache<String, Bitmap>(64);
    /**
     * Guarded together with sAvatars by synchronizing on this map; setAvatar uses it to reject a
     * cached bitmap once a member's URL has changed.
     */
    private static final Map<String, String> sAvatarUrls = new HashMap<String, String>();
    /** 每个ImageView最后一次请求的地址, 防止列表复用时显示旧头像 */
    private static final Map<ImageView, String> sAvatarRequests = new WeakHashMap<ImageView, String>();

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ========================= 设置 =========================

    public static void WriteSharedPreferences(Map<String, String> map, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public static void WriteSharedPreferences(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** 没有保存时返回 null */
    public static String ReadSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static Map<String, String> ReadSharedPreferences(Context context, List<String> keys) {
        SharedPreferences sp = prefs(context);
        Map<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            // Keys that were never saved map to null rather than being left out.
            values.put(key, sp.getString(key, null));
        }
        return values;
    }

    public static String getPreferencesString(Context context, String key) {
        return ReadSharedPreferences(context, key);
    }

    public static String getUserId(Context context) {
        return ReadSharedPreferences(context, "USER_ID");
    }

    public static String getPhoneNumber(Context context) {
        return ReadSharedPreferences(context, "PHONE_NUMBER");
    }

    // ========================= 登录状态 =========================

    public static void loginSuccess(Context context) {
        WriteSharedPreferences(LOGIN, "1", context);
    }

    public static boolean isLogin(Context context) {
        String login = ReadSharedPreferences(context, LOGIN);
        // Both an absent key and the empty string written by exitLogin count as logged out.
        return login != null && login.length() > 0;
    }

    /**
     * 退出登录
     *
     * @param clearAccount true: 同时清除保存的密码和用户信息(手机号保留用于登录页); false: 只改登录状态, 可用保存的账号重新登录
     */
    public static void exitLogin(Context context, boolean clearAccount) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Writes "" rather than removing the key; PHONE_NUMBER is never touched, whatever the
        // value of clearAccount.
        editor.putString(LOGIN, "");
        if (clearAccount) {
            editor.remove("PASSWORD");
            editor.remove("USER_ID");
            editor.remove("MEMBER_NAME");
        }
        editor.commit();
    }

    // ========================= 提示 =========================

    /** 提示信息, 可在任意线程调用 */
    public static void DialogShow(Context context, final String message) {
        if (context == null) return;
        // Uses the application context, so a queued toast does not hold an Activity.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, since a Toast needs a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler().post(show);
        }
    }

    /** 修改通知栏颜色 */
    public static void setTintColor(Activity activity) {
        // setStatusBarColor exists from API 21; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the draw-system-bar flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF0092E9);
        }
    }

    // ========================= 字符串 =========================

    /**
     * 空值处理: null 或 "null" 时, 数字返回 "0", 文字返回 ""
     */
    public static String null2value(String value, boolean isNumber) {
        // Null, blank or "null" after trimming count as empty; any other value is returned
        // untrimmed, e.g. " 12 " stays " 12 ".
        if (value == null || value.trim().length() == 0 || value.trim().equals("null")) {
            return isNumber ? "0" : "";
        }
        return value;
    }

    /** 去掉换行、制表等空白字符(保留空格), 用于拼到请求的json中 */
    public static String getStringNoBlank(String str) {
        if (str == null) return "";
        // The character class means whitespace except a plain space, so "a\tb\nc d" becomes "abc
        // d".
        return str.replaceAll("[\\s&&[^ ]]", "");
    }

    /** 过滤服务器返回文字中的html转义字符, 还原为显示文字 */
    public static String getGLStr(String str) {
        if (str == null) return null;
        // &amp; is replaced last, so "&amp;lt;" ends as the text "&lt;" and not "<".
        return str.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    public static boolean isMobileNO(String mobiles) {
        // Exactly 11 digits: a 1, then 3 to 9, then nine more digits.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /** 0 到 size-1 的随机数 */
    public static int getRandom(int size) {
        // nextInt throws IllegalArgumentException when size is 0 or negative.
        return new Random().nextInt(size);
    }

    /** 复制到剪贴板 */
    public static void copy(String content, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    // ========================= JSON =========================

    /** 服务器返回 {"Data": {...}} 中的 Data 对象, 解析失败返回 null */
    public static JSONObject getJSONObject(String result) {
        try {
            // Skips any text before the first '{'; with no '{', indexOf gives -1 and substring
            // throws. That case, null input and a missing or non-object Data all end in the catch
            // and return null.
            return new JSONObject(result.substring(result.indexOf('{'))).getJSONObject("Data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 服务器返回 {"Data": [...]} 中的 Data 数组 (或 {"Data": {"res"/"result": [...]}} 中的列表), 解析失败返回 null */
    public static JSONArray getJSONArray(String result) {
        try {
            JSONObject json = new JSONObject(result.substring(result.indexOf('{')));
            // optJSONObject returns null when Data is an array, which sends {"Data":[...]} to the
            // line after the if.
            JSONObject data = json.optJSONObject("Data");
            if (data != null) {
                // Inside an object, "res" takes precedence; otherwise "result" must exist, or the
                // exception path returns null.
                return data.has("res") ? data.getJSONArray("res") : data.getJSONArray("result");
            }
            return json.getJSONArray("Data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ========================= 图片 =========================

    /** 读取本地图片并按比例压缩(最长边不超过800), 用于显示和上传 */
    public static Bitmap getimage(String srcPath) {
        return decodeScaled(srcPath, 800);
    }

    /** 读取本地图片的小图(最长边不超过160) */
    public static Bitmap getimage160(String srcPath) {
        return decodeScaled(srcPath, 160);
    }

    private static Bitmap decodeScaled(String path, int maxSide) {
        if (path == null) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // An unreadable or non-image file leaves the size non-positive and returns null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        int sample = 1;
        // Doubles the sample until the longest side divided by it fits; e.g. 3000x2000 with max
        // 800 tries 1 (3000), then 2 (1500), then 4 (750), so the image decodes near 750x500.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 保存为jpg文件 */
    public static boolean saveBitmap2file(Bitmap bmp, String filename) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // JPEG at quality 80; the result of compress is returned.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 裁剪为圆形图片 */
    public static Bitmap getToRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The square uses the shorter edge and is centred; e.g. 400x300 gives side 300, left 50,
        // top 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, side, side), paint);
        return output;
    }

    /** 通知媒体库扫描该文件 */
    public static void SMsdForFile(Context context, String path) {
        if (path == null) return;
        // Asks the media scanner to index this file so gallery apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** 保存图片到相册 */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // A folder named after the package inside the public Pictures directory; the mkdirs result
        // is ignored, so any failure shows up as saveBitmap2file returning false.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getPackageName());
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (bmp != null && saveBitmap2file(bmp, file.getPath())) {
            SMsdForFile(context, file.getPath());
            DialogShow(context, "保存成功");
        } else {
            DialogShow(context, "保存失败");
        }
    }

    /**
     * 显示头像: 地址为空显示默认头像, 否则显示缓存或从网络加载
     */
    public static void setAvatar(final String url, final ImageView imageView, String memberId, Context context) {
        // A null, empty or literal "null" URL shows the default image and drops the view's pending
        // request, so a download still in flight will not overwrite it.
        if (url == null || url.length() == 0 || url.equals("null")) {
            synchronized (sAvatarRequests) {
                sAvatarRequests.remove(imageView);
            }
            imageView.setImageResource(R.mipmap.pc_1);
            return;
        }
        final String key = "avatar_" + memberId;
        Bitmap cached;
        synchronized (sAvatarUrls) {
            // A cache hit counts only when the bitmap was stored for this same URL; if the
            // member's URL changed, the old bitmap is ignored and fetched again.
            cached = url.equals(sAvatarUrls.get(key)) ? sAvatars.get(key) : null;
        }
        synchronized (sAvatarRequests) {
            // Recorded before the cache return or the download, so the latest call for a view wins
            // when list rows are reused.
            sAvatarRequests.put(imageView, url);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The default image stays visible while the download runs.
        imageView.setImageResource(R.mipmap.pc_1);
        sAvatarLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadNetBitmap(url);
                // On a failed download the placeholder stays and nothing is cached.
                if (bitmap == null) return;
                synchronized (sAvatarUrls) {
                    sAvatarUrls.put(key, url);
                    sAvatars.put(key, bitmap);
                }
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sAvatarRequests) {
                            // Checked on the main thread: if the view has since been asked for
                            // another URL, or cleared, this result is dropped.
                            if (!url.equals(sAvatarRequests.get(imageView))) return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap loadNetBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            // decodeStream yields null for data that is not an image, and setAvatar treats that as
            // a failure.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
