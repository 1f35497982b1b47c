/*
 * Sends a JSON string to the server as a form POST on a new daemon thread and delivers the outcome
 * on the main thread. sendPostJson builds the query from mod and method and calls post off the
 * main thread. It then posts either onSuccess with the response body or onFailure with the
 * IOException to a main-looper Handler. post opens an HttpURLConnection, passes it to
 * HttpPost.session before the request goes out, writes the single field s, and treats any status
 * other than 200 as an IOException. The singleton holds no fields, and sendPostJson is static.
 */
package com.ixrovio.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 以 POST 方式把 JSON 发给服务器：http://app.example/json?mod=M&method=F，正文为表单字段 s=JSON，
 * 结果在主线程回调
 */
public class XutilsConnect {
    private static final String BASE_URL = "http://app.example/json";
    private static XutilsConnect instance;

    private XutilsConnect() {
    }

    public static synchronized XutilsConnect getInstance() {
        if (instance == null) {
            instance = new XutilsConnect();
        }
        return instance;
    }

    /**
     * @param json     请求参数 JSON
     * @param method   接口方法名
     * @param callBack 主线程回调
     * @param mod      接口模块名
     */
    public static void sendPostJson(final String json, final String method,
                                    final RequestCallBack<String> callBack, final String mod) {
        // Bound to the main looper, so both callbacks run on the UI thread whichever thread called
        // sendPostJson.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = post(BASE_URL + "?mod=" + mod + "&method=" + method, json);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        });
        // A daemon thread does not hold up shutdown of the process's VM while a request is still
        // pending.
        thread.setDaemon(true);
        thread.start();
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        // Runs while the connection is still unconnected, before any request property is set or
        // the body is written.
        HttpPost.session(conn);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The JSON is URL-encoded as UTF-8 so that an & or = inside it stays part of the one
            // field s; for example {"a":1} becomes s=%7B%22a%22%3A1%7D.
            byte[] body = ("s=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any other status, such as 404, becomes IOException("HTTP 404") and so reaches
            // onFailure with that message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return new String(HttpPost.readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and failure alike; on success the body has already been fully read
            // into the returned String.
            conn.disconnect();
        }
    }
}
